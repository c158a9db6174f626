package cn.jpush.im.android.tasks;

import cn.jpush.im.android.api.model.GroupInfo;

// Stand-in for the IM SDK's batch fetch of groups' info, as the IM code names it.
public final class GetGroupInfoListTaskMng {

    // A group to fetch, with its info once known.
    public static class GroupEntity {
        final long groupId;
        GroupInfo info;

        public GroupEntity(long groupId, GroupInfo info) {
            this.groupId = groupId;
            this.info = info;
        }
    }
}
