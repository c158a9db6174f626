/*
 * A plain holder: the notification shows by default, custom notification is off, and the three
 * texts start null.
 */
package cn.jpush.im.android.api.options;

// Stand-in for the IM SDK's options of a message's notification.
public class MessageSendingOptions {
    private boolean showNotification = true, customNotificationEnabled;
    private String notificationTitle, notificationText, notificationAtPrefix;

    public boolean isShowNotification() { return showNotification; }
    public boolean isCustomNotficationEnabled() { return customNotificationEnabled; }
    public String getNotificationTitle() { return notificationTitle; }
    public String getNotificationText() { return notificationText; }
    public String getNotificationAtPrefix() { return notificationAtPrefix; }

    public void setShowNotification(boolean showNotification) { this.showNotification = showNotification; }
    public void setCustomNotificationEnabled(boolean enabled) { this.customNotificationEnabled = enabled; }
    public void setNotificationTitle(String title) { this.notificationTitle = title; }
    public void setNotificationText(String text) { this.notificationText = text; }
    public void setNotificationAtPrefix(String atPrefix) { this.notificationAtPrefix = atPrefix; }
}
