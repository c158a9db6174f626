package cn.jpush.im.android.helpers.group.sync;

import cn.jpush.im.android.proto.message.sync.ContactSyncMessage;

import java.util.List;

// Stand-in for the IM SDK's sync of the friends (see SyncTask).
public class FriendSyncTask extends SyncTask {

    public FriendSyncTask(List<ContactSyncMessage> messages) {
        super(messages);
    }
}
