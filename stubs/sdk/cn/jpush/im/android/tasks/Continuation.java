package cn.jpush.im.android.tasks;

// Stand-in for the IM SDK's continuation of a Task: what runs on its result.
public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}
