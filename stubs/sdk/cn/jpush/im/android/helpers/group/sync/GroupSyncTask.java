package cn.jpush.im.android.helpers.group.sync;

import cn.jpush.im.android.proto.message.sync.ContactSyncMessage;

import java.util.List;

// Stand-in for the IM SDK's sync of the groups (see SyncTask).
public class GroupSyncTask extends SyncTask {

    public GroupSyncTask(List<ContactSyncMessage> messages) {
        super(messages);
    }
}
