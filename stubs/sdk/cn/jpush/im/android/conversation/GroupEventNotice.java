package cn.jpush.im.android.conversation;

import cn.jpush.im.android.ClientSession;
import cn.jpush.im.android.api.content.EventNotificationContent;

import java.util.Collection;
import java.util.List;

// Stand-in for the IM SDK's notice of a group event, the content of the message it puts in the group's
// conversation: who did it, to which users, and whether the signed-in user is among them.
public class GroupEventNotice extends EventNotificationContent {
    private final long groupId, operator;
    private final List<Long> userIds;
    private final List<String> userNames;
    private final boolean includesMe;
    private final Collection<Long> memberIds;

    public GroupEventNotice(long groupId, long operator, EventNotificationType type, List<Long> userIds, List<String> userNames,
                            boolean includesMe, Collection<Long> memberIds) {
        this.groupId = groupId;
        this.operator = operator;
        this.eventNotificationType = type;
        this.userIds = userIds;
        this.userNames = userNames;
        this.includesMe = includesMe;
        this.memberIds = memberIds;
    }

    // null for an event of no known type.
    public static GroupEventNotice create(long groupId, long operator, EventNotificationType type, List<Long> userIds,
                                          List<String> userNames, Collection<Long> memberIds) {
        if (type == null) return null;
        boolean includesMe = userIds != null && userIds.contains(ClientSession.getMyUid());
        return new GroupEventNotice(groupId, operator, type, userIds, userNames, includesMe, memberIds);
    }
}
