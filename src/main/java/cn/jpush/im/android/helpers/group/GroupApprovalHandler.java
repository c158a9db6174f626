/*
 * Turns synced contact events of types 56, 57 and 58 into group approval events posted on the
 * default EventBus. onEventsReceived first gathers each event's sender and recipient uids into
 * pendingUids. prepareSync then fetches user info for that set. In the fetch callback it walks the
 * events, skips any that EventDispatcher already records as handled, builds and posts the matching
 * event, and marks the event handled. It finishes by invoking the caller's callback with code 0.
 * Nothing in this class clears pendingUids, so uids from earlier batches stay in it.
 */
package cn.jpush.im.android.helpers.group;

import android.text.TextUtils;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.event.GroupApprovalRefuseEvent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.protocol.pb.sync.ContactSyncMessage;
import cn.jpush.im.android.database.EventDispatcher;
import cn.jpush.im.android.image.ApiUtils;
import cn.jpush.im.android.image.JsonUtil;
import cn.jpush.im.android.image.Logger;
import cn.jpush.im.android.image.UserIdHelper;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 加群审批相关事件（审批、拒绝、已通过）的处理。
 */
public class GroupApprovalHandler extends BaseEventHandler {
    private static final String logTag;
    /**
     * Decoded text used by position: index 1 is passed to ApiUtils.isInitialized, index 5 is the
     * JSON key read from type-58 descriptions, and the rest are log messages.
     */
    private static final String[] strings;
    /**
     * Message passed with code 0 to the caller's callback once prepareSync has walked every event.
     */
    private static final String callbackMessage;

    static {
        logTag = "";
        String[] encoded = new String[]{"", "", "", "", "", ""};
        strings = new String[encoded.length];
        // 解码字符串常量：每个字符与按位置循环的密钥异或
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            do {
                int key;
                // The key repeats every five characters, so position 7 uses 7 % 5 = 2 and gets key
                // 114.
                switch (position % 5) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 89;
                        break;
                    case 2:
                        key = 114;
                        break;
                    case 3:
                        key = 86;
                        break;
                    default:
                        key = 6;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < chars.length);
            // Interning makes equal decoded strings share one instance.
            strings[index] = new String(chars).intern();
        }

        // The single callback message uses the same positional scheme but with its own five keys.
        char[] messageChars = "".toCharArray();
        int position = 0;
        do {
            int key;
            switch (position % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 29;
                    break;
            }
            messageChars[position] = (char) (messageChars[position] ^ key);
            position++;
        } while (position < messageChars.length);
        callbackMessage = new String(messageChars).intern();
    }

    /**
     * Matches exactly the three types that get their own branch in prepareSync; any other type
     * reaches the default branch there and is only logged.
     */
    static boolean isApprovalEvent(int eventType) {
        return eventType == 56
                || eventType == 57
                || eventType == 58;
    }

    /**
     * A LinkedHashSet drops duplicates and keeps first-seen order, so a uid that is the sender of
     * one event and a recipient of another is fetched once.
     */
    private final Set<Long> pendingUids = new LinkedHashSet<Long>();

    @Override
    protected final void onEventsReceived(String uuid, List<ContactSyncMessage> events, int flag) {
        // For example, events from 5 to [6, 7] and from 6 to [5] leave the set as {5, 6, 7}.
        for (final ContactSyncMessage msg : events) {
            pendingUids.add(msg.getFromUid());
            pendingUids.addAll(msg.getToUidList());
        }
    }

    @Override
    protected final void prepareSync(final List<ContactSyncMessage> events, final BasicCallback callback) {
        // The response code and user list are never read, so the events are processed whether or
        // not this fetch succeeds.
        UserIdHelper.fetchUserInfoList(pendingUids, new GetUserInfoListCallback(false) {
            @Override
            public final void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfo) {
                for (ContactSyncMessage msg : events) {
                    // An event skipped here is also not marked handled by this method.
                    if (!ApiUtils.isInitialized(strings[1])) {
                        Logger.warn(logTag, strings[0]);
                        continue;
                    }

                    Logger.info(logTag, strings[4] + msg.getEventId());
                    // Events are de-duplicated by event id under key 0; an event already recorded
                    // is neither posted nor marked again.
                    if (EventDispatcher.getInstance().isEventHandled(0, msg.getEventId())) {
                        Logger.debug(logTag, strings[2] + msg.getEventId());
                        continue;
                    }
                    switch (msg.getEventType()) {
                        case 56: {
                            GroupApprovalEvent.Builder builder = new GroupApprovalEvent.Builder();
                            // A type-56 event with a null or empty recipient list posts nothing,
                            // but it still reaches markEventHandled below.
                            if (msg.getToUidList() != null && !msg.getToUidList().isEmpty()) {
                                builder.setcTime(msg.getCtime())
                                        .setDesc(msg.getDescription().toStringUtf8())
                                        .setEventId(msg.getEventId())
                                        .setEventType(msg.getEventType())
                                        .setExtra(msg.getExtra())
                                        .setGid(msg.getGid())
                                        .setFromUid(msg.getFromUid())
                                        .setToUidList(msg.getToUidList())
                                        .setFromGid(msg.getFromGid())
                                        .setReturnCode(msg.getReturnCode());
                                // The event is posted only from inside this callback, so posting
                                // follows the second fetch rather than the loop order or the outer
                                // callback.
                                UserIdHelper.fetchUserInfo(msg.getFromUid(), new GetUserInfoListCallback() {
                                    @Override
                                    public void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfos) {
                                        // Every returned user name is appended and the response
                                        // code is not checked; an empty list posts the event
                                        // without names.
                                        for (UserInfo info : userInfos) {
                                            builder.addFromUsername(info.getUserName());
                                        }
                                        EventBus.getDefault().post(builder.build());
                                    }
                                });
                            }
                            break;
                        }
                        case 57: {
                            GroupApprovalRefuseEvent.Builder builder = new GroupApprovalRefuseEvent.Builder();
                            // Unlike type 56, this event is built and posted even when the
                            // recipient list is empty.
                            builder.setcTime(msg.getCtime())
                                    .setDesc(msg.getDescription().toStringUtf8())
                                    .setEventId(msg.getEventId())
                                    .setEventType(msg.getEventType())
                                    .setExtra(msg.getExtra())
                                    .setGid(msg.getGid())
                                    .setFromUid(msg.getFromUid())
                                    .setToUidList(msg.getToUidList())
                                    .setFromGid(msg.getFromGid())
                                    .setReturnCode(msg.getReturnCode());
                            UserIdHelper.fetchUserInfo(msg.getFromUid(), new GetUserInfoListCallback() {
                                @Override
                                public void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfos) {
                                    for (UserInfo info : userInfos) {
                                        // setFromUsername is called once per entry, so when
                                        // several infos come back the last one wins.
                                        builder.setFromUsername(info.getUserName());
                                    }
                                    EventBus.getDefault().post(builder.build());
                                }
                            });
                            break;
                        }
                        case 58: {
                            // The description is parsed as JSON. appKey stays 0 when the text is
                            // empty or lacks the key; a value of 123 under that key yields appKey
                            // 123.
                            String title = msg.getDescription().toStringUtf8();
                            long appKey = 0;
                            if (!TextUtils.isEmpty(title)) {
                                JsonObject jObject = JsonUtil.fromJson(title, JsonObject.class);
                                if (jObject.has(strings[5])) {
                                    appKey = jObject.getAsJsonPrimitive(strings[5]).getAsLong();
                                }
                            }
                            GroupApprovedNotificationEvent groupApprovedNotificationEvent = new GroupApprovedNotificationEvent(false, appKey, msg.getFromGid(), msg.getFromUid(), msg.getToUidList());
                            EventBus.getDefault().post(groupApprovedNotificationEvent);
                            break;
                        }
                        default:
                            Logger.warn(logTag, strings[3] + msg.getEventType());
                            break;
                    }
                    // Every event that reaches this line is marked with its ctime, including
                    // unknown types and type-56 events with no recipients.
                    EventDispatcher.getInstance().markEventHandled(0, msg.getEventId(), msg.getCtime());
                }

                // Called once after the loop, always with code 0, even when events were skipped.
                ApiUtils.invokeCallback(callback, 0, callbackMessage);
            }
        });
    }
}
