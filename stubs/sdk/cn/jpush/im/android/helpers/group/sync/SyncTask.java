package cn.jpush.im.android.helpers.group.sync;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.proto.message.sync.ContactSyncMessage;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

// Stand-in for the IM SDK's sync of friends or groups after a sync message. The in-memory service holds the
// lists themselves, so there is nothing to copy: a sync succeeds at once.
public class SyncTask {
    protected final List<ContactSyncMessage> messages;

    public SyncTask(List<ContactSyncMessage> messages) {
        this.messages = messages;
    }

    public void start() {
        start(null);
    }

    public void start(BasicCallback callback) {
        StandInService.reply(callback, 0, "");
    }
}
