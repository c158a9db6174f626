package cn.jpush.im.android.tasks;

// Stand-in for the IM SDK's task fetching the no-disturb list. The in-memory service keeps none, so there
// is nothing to fetch.
public class GetNoDisturbListTask {

    public GetNoDisturbListTask(boolean flag) {
    }

    public void execute() {
    }
}
