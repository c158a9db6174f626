package cn.jpush.im.android.tasks;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.callback.RequestCallback;

import java.util.Set;

// Stand-in for the IM SDK's task fetching chat rooms' info. The in-memory service keeps no chat rooms, so
// the callback hears that they are not found.
public class GetChatRoomInfoTask {
    private final RequestCallback callback;

    public GetChatRoomInfoTask(Set<Long> roomIds, RequestCallback callback, boolean flag) {
        this.callback = callback;
    }

    public void execute() {
        StandInService.reply(callback, 2, "chat room not found");
    }
}
