/*
 * Its content type is always eventNotification.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

// Stand-in for the IM SDK's content of a group event notice.
public class EventNotificationContent extends MessageContent {
    public enum EventNotificationType {
        group_member_added, group_member_removed, group_member_exit, group_dissolved, group_info_updated,
        group_owner_changed, group_keeper_added, group_keeper_removed, group_member_keep_silence,
        group_member_keep_silence_cancel
    }

    protected EventNotificationType eventNotificationType;

    @Override
    public ContentType getContentType() {
        return ContentType.eventNotification;
    }
}
