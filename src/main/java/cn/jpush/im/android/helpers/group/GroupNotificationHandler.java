/*
 * Applies batches of synced group events to the stored group record and then shows them as
 * notification messages in the group conversation. onEventsReceived orders the events by sort key
 * and keeps one per key. It folds each event into six uid sets, ownerUid and pendingRefresh, and
 * an event that adds a uid to one set removes it from that set's opposite. prepareSync fetches
 * names for every uid in those sets and then calls syncGroup. syncGroup either refetches the whole
 * group when needFullUpdate is set, or merges the sets into the stored member, extra and id
 * columns and into ConversationCache. On success both paths hand the events to EventDispatcher and
 * dispatchOfflineEvents and then report to the callback.
 */
package cn.jpush.im.android.helpers.group;

import android.content.ContentValues;

import cn.jpush.im.android.ClientSession;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.protocol.pb.sync.ContactSyncMessage;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.GroupEventNotice;
import cn.jpush.im.android.database.ConversationCache;
import cn.jpush.im.android.database.EventDispatcher;
import cn.jpush.im.android.database.GroupDao;
import cn.jpush.im.android.image.ApiUtils;
import cn.jpush.im.android.image.HashUtils;
import cn.jpush.im.android.image.JsonUtil;
import cn.jpush.im.android.image.Logger;
import cn.jpush.im.android.image.UserIdHelper;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * 群组通知消息是带操作的群组消息
 * 这类消息要过滤掉之后，批量执行更新群组状态信息后再发布
 */
public class GroupNotificationHandler extends BaseEventHandler {
    private static final String logTag;
    /**
     * Decoded text used by position: 0 is the column read as the silence flag, 3 is passed to
     * receiveMessage, 4 is the success message, 5 to 8 are ContentValues keys, and the rest are
     * log text.
     */
    private static final String[] strings;

    /**
     * removedUids and addedUids stay disjoint, because each event type that adds to one removes
     * the same uids from the other.
     */
    private final Set<Long> removedUids = new LinkedHashSet<Long>();
    private final Set<Long> addedUids = new LinkedHashSet<Long>();
    /**
     * silencedUids and unsilencedUids are kept disjoint the same way by types 65, 9 and 11.
     */
    private final Set<Long> silencedUids = new LinkedHashSet<Long>();
    private final Set<Long> unsilencedUids = new LinkedHashSet<Long>();
    /**
     * In syncGroup, keeperUids are added to the stored id set read by GroupDao.getIdSet and
     * ownerUids are removed from it.
     */
    private final Set<Long> keeperUids = new LinkedHashSet<Long>();
    private final Set<Long> ownerUids = new LinkedHashSet<Long>();
    /**
     * A value of 0 means no owner is known, and then the owner column is not written. Types 9 and
     * 11 set it from the description text, and type 82 sets it from the first uid.
     */
    private long ownerUid = 0;
    /**
     * Set by type 12. It makes the non-full sync start a GetGroupInfoTask with no callback.
     */
    private boolean pendingRefresh = false;

    static {
        logTag = "";
        String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        // 解码字符串常量：每个字符与按位置循环的密钥异或
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            do {
                int key;
                // There is no case 0, so positions 0 and 4 both take the default key 43.
                switch (position % 5) {
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (position < chars.length);
            strings[index] = new String(chars).intern();
        }
    }

    @Override
    protected final void onEventsReceived(final String uuid, final List<ContactSyncMessage> events, final int flag) {
        final long myUid = ClientSession.getMyUid();
        // 按键排序，相同键的事件只保留最后一个
        final TreeMap<String, ContactSyncMessage> uuidEventMap = new TreeMap<String, ContactSyncMessage>();
        for (ContactSyncMessage event : events) {
            uuidEventMap.put(event.getSortKey(), event);
        }
        // Only the set updates use the de-duplicated events; the list later passed to prepareSync
        // and dispatched is a separate argument.
        final Collection<ContactSyncMessage> uuidEvents = uuidEventMap.values();
        for (final ContactSyncMessage msg : uuidEvents) {
            Logger.verbose(logTag, new StringBuilder(strings[13]).append(msg.getEventId()).append(strings[15]).append(msg.getCtime()).append(strings[12]).append(msg.getEventType()).append(strings[9]).append(msg.getToUidList()).toString());
            final List<Long> memberIds = msg.getToUidList();
            switch (msg.getEventType()) {
                // Removes the uids from the group and unsilences them. It also moves both the
                // parsed owner and the uids into ownerUids, so syncGroup drops them from the
                // stored id set.
                case 9:
                    removedUids.addAll(memberIds);
                    addedUids.removeAll(memberIds);
                    ownerUid = HashUtils.parseLong(msg.getDescription().toStringUtf8());
                    silencedUids.removeAll(memberIds);
                    unsilencedUids.addAll(memberIds);
                    keeperUids.remove(ownerUid);
                    ownerUids.add(ownerUid);
                    keeperUids.removeAll(memberIds);
                    ownerUids.addAll(memberIds);
                    break;
                // Touches only the membership sets; silence and id sets keep their state for these
                // uids.
                case 10:
                    removedUids.removeAll(memberIds);
                    addedUids.addAll(memberIds);
                    break;
                // Same as type 9, except the parsed owner is not moved between keeperUids and
                // ownerUids.
                case 11:
                    removedUids.addAll(memberIds);
                    addedUids.removeAll(memberIds);
                    ownerUid = HashUtils.parseLong(msg.getDescription().toStringUtf8());
                    silencedUids.removeAll(memberIds);
                    unsilencedUids.addAll(memberIds);
                    keeperUids.removeAll(memberIds);
                    ownerUids.addAll(memberIds);
                    break;
                case 12:
                    pendingRefresh = true;
                    break;
                case 65:
                    // Extra 1 silences the uids and extra 2 unsilences them; any other value
                    // leaves both sets unchanged.
                    if (1 == msg.getExtra()) {
                        silencedUids.addAll(memberIds);
                        unsilencedUids.removeAll(memberIds);
                    } else if (2 == msg.getExtra()) {
                        unsilencedUids.addAll(memberIds);
                        silencedUids.removeAll(memberIds);
                    }
                    break;
                case 80:
                    // Extra 1 puts the uids in keeperUids and extra 2 in ownerUids; other values
                    // change nothing.
                    if (1 == msg.getExtra()) {
                        keeperUids.addAll(memberIds);
                        ownerUids.removeAll(memberIds);
                    } else if (2 == msg.getExtra()) {
                        ownerUids.addAll(memberIds);
                        keeperUids.removeAll(memberIds);
                    }
                    break;
                case 82:
                    ownerUids.addAll(memberIds);
                    keeperUids.removeAll(memberIds);
                    // The first uid becomes ownerUid; for example, [42, 7] gives 42, and an empty
                    // list gives 0.
                    ownerUid = memberIds.isEmpty() ? 0 : memberIds.get(0);
                    break;
            }
        }
        // addedUids accumulates across batches, so a past add of the current user still sets the
        // inherited needFullUpdate flag, and nothing here resets it.
        if (addedUids.contains(myUid)) {
            needFullUpdate = true;
        }
        Logger.verbose(logTag, new StringBuilder(strings[14]).append(addedUids).append(strings[11]).append(removedUids).append(strings[10]).append(needFullUpdate).toString());
    }

    @Override
    protected final void prepareSync(final List<ContactSyncMessage> events, final BasicCallback callback) {
        // The union means each uid's name is fetched once. dispatchOfflineEvents later reads those
        // names through UserIdHelper.getUserName.
        final Set<Long> users = new LinkedHashSet<Long>(addedUids);
        users.addAll(removedUids);
        users.addAll(silencedUids);
        users.addAll(unsilencedUids);
        users.addAll(keeperUids);
        users.addAll(ownerUids);
        // Takes the group id from the first event, so an empty list throws
        // IndexOutOfBoundsException, and all events are treated as belonging to that group.
        final long groupId = events.get(0).getGid();

        if (!users.isEmpty()) {
            UserIdHelper.fetchUserNames(users, new UserIdHelper.UserInfoCallback() {
                @Override
                public final void gotResult(int responseCode, String responseMessage, List<String> list) {
                    // If the name fetch fails, the callback gets the fetch's code and message, and
                    // the group is neither updated nor are its events dispatched.
                    if (0 != responseCode) {
                        ApiUtils.invokeCallback(callback, responseCode, responseMessage);
                        return;
                    }

                    syncGroup(groupId, events, needFullUpdate, callback);
                }
            });
        } else {
            // With no uids to name, for example a batch of only type-12 events, the fetch is
            // skipped and the sync runs at once.
            syncGroup(groupId, events, needFullUpdate, callback);
        }
    }

    private void syncGroup(final long groupId, final List<ContactSyncMessage> events, boolean forceUpdate, final BasicCallback callback) {
        // Copied into a local variable that shadows the field for the rest of this method.
        final long ownerUid = this.ownerUid;
        // 需要完整刷新时，重新获取整个群的信息
        if (forceUpdate) {
            // In the full-refresh path the local merge is skipped, events are dispatched only when
            // the fetch returns 0, and the callback gets the task's code either way.
            GetGroupInfoTask getGroupInfoTask = new GetGroupInfoTask(groupId, new GetGroupInfoCallback(false) {
                @Override
                public final void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo) {
                    if (0 == responseCode) {
                        EventDispatcher.getInstance().dispatchGroupEvents(groupId, events);
                        dispatchOfflineEvents(groupId, events);
                    }
                    ApiUtils.invokeCallback(callback, responseCode, responseMessage);
                }
            }, true, false, false);
            getGroupInfoTask.execute();
            return;
        }

        // This refresh is started without waiting for it; the merge below runs right away.
        if (pendingRefresh) {
            GetGroupInfoTask getGroupInfoTask = new GetGroupInfoTask(groupId, null, false, false);
            getGroupInfoTask.execute();
        }

        // 构建要更新的群组状态信息来更新出群聊成员列表
        final Set<Long> members = GroupDao.getMemberIds(groupId);
        final Set<Long> extras = GroupDao.getExtraIds(groupId);
        final Set<Long> keepers = GroupDao.getIdSet(groupId);
        // With no stored members, nothing is written to the database or the cache, but the events
        // are still dispatched and the callback still gets 0.
        if (members != null && !members.isEmpty()) {
            // For example, stored {1, 2, 3} with added {4} and removed {2} becomes {1, 3, 4}.
            members.addAll(addedUids);
            members.removeAll(removedUids);
            ContentValues values = new ContentValues();
            if (0 != ownerUid) {
                values.put(strings[5], ownerUid);
            }
            values.put(strings[8], JsonUtil.toJson(members));
            // A null set from GroupDao leaves that column out of the update; the same rule holds
            // for the id set below.
            if (extras != null) {
                extras.addAll(silencedUids);
                extras.removeAll(unsilencedUids);
                values.put(strings[6], JsonUtil.toJson(extras));
            }
            if (keepers != null) {
                keepers.addAll(keeperUids);
                keepers.removeAll(ownerUids);
                values.put(strings[7], JsonUtil.toJson(keepers));
            }
            // ConversationCache is changed only when the database update reports success.
            if (GroupDao.updateGroupById(groupId, values)) {
                ConversationCache.getInstance().addGroupMemberIds(groupId, members);
                if (null != extras) {
                    ConversationCache.getInstance().removeGroupMemberIds(groupId, extras);
                }

                if (null != keepers) {
                    ConversationCache.getInstance().removeGroupAdminIds(groupId, keepers);
                }
            }
        }
        EventDispatcher.getInstance().dispatchGroupEvents(groupId, events);
        dispatchOfflineEvents(groupId, events);

        // Reached after both the merge and the dispatch; code 0 is reported even when no stored
        // members existed.
        ApiUtils.invokeCallback(callback, 0, strings[4]);
    }

    /**
     * 将群组事件转换为群会话中的通知消息，并以离线消息事件发布。
     */
    private static void dispatchOfflineEvents(long groupId, List<ContactSyncMessage> events) {
        // Messages are built only when the silence column reads 0. A missing conversation is then
        // created and flagged as new, so it can be deleted later if no message results.
        ConversationImpl conversation = ConversationCache.getInstance().getOrCreateGroupConversation(groupId);
        int isSilence = GroupDao.getIntColumn(groupId, strings[0]);
        boolean isExisted = true;
        if ((conversation == null) && isSilence == 0) {
            conversation = ConversationCache.getInstance().createConversation(ConversationType.group, String.valueOf(groupId), "", null, 0);
            isExisted = false;
        }
        List<Message> messages = new ArrayList<Message>();
        if (conversation != null && isSilence == 0) {
            GroupEventNotice eventNotice;
            // The member set is read after syncGroup's write, and it is passed to
            // GroupEventNotice.create for types 9, 10 and 11.
            final Set<Long> members = GroupDao.getMemberIds(groupId);
            for (final ContactSyncMessage contactSyncMessage : events) {
                EventNotificationContent.EventNotificationType gNoticeType = null;
                // Copying the uids lets unnamed ones be removed without changing the event.
                final List<Long> gUserIds = new ArrayList<Long>(contactSyncMessage.getToUidList());
                final List<String> gUserNames = new ArrayList<String>();
                Iterator<Long> userIdIterator = gUserIds.iterator();
                while (userIdIterator.hasNext()) {
                    long userId = userIdIterator.next();
                    // Zero uids stay in gUserIds but get no name, so the two lists can differ in
                    // length.
                    if (0L == userId) {
                        continue;
                    }

                    // Uids with no known name are removed. For example, [5, 0, 8] with a name only
                    // for 5 leaves ids [5, 0] and one name.
                    if (UserIdHelper.getUserName(userId) != null) {
                        gUserNames.add(UserIdHelper.getUserName(userId));
                    } else {
                        userIdIterator.remove();
                    }
                }
                // Types 9 and 12 always go on; any other type with no uids left is logged and
                // produces no message.
                if (12 != contactSyncMessage.getEventType()
                        && gUserIds.isEmpty()
                        && 9 != contactSyncMessage.getEventType()) {
                    Logger.verbose(logTag, new StringBuilder(strings[1]).append(contactSyncMessage.getEventType()).toString());
                    continue;
                }
                switch (contactSyncMessage.getEventType()) {
                    case 9:
                        long adminId = contactSyncMessage.getFromUid();
                        // A type-9 event whose sender uid is 0 becomes a dissolved notice; any
                        // other sender becomes a member-exit notice.
                        if (adminId == 0) {
                            eventNotice = new GroupEventNotice(groupId, adminId, EventNotificationContent.EventNotificationType.group_dissolved, null, null, true, null);
                        } else {
                            eventNotice = GroupEventNotice.create(groupId, contactSyncMessage.getFromUid(), EventNotificationContent.EventNotificationType.group_member_exit, gUserIds, gUserNames, members);
                        }
                        break;
                    case 10:
                        // Besides the member-added notice, type 10 is also handed to
                        // GroupApprovedNotificationEvent for its own processing.
                        GroupApprovedNotificationEvent.processAndSendGroupApprovedEvent(contactSyncMessage);
                        eventNotice = GroupEventNotice.create(groupId, contactSyncMessage.getFromUid(), EventNotificationContent.EventNotificationType.group_member_added, gUserIds, gUserNames, members);
                        break;
                    case 11:
                        eventNotice = GroupEventNotice.create(groupId, contactSyncMessage.getFromUid(), EventNotificationContent.EventNotificationType.group_member_removed, gUserIds, gUserNames, members);
                        break;
                    case 12:
                        eventNotice = new GroupEventNotice(groupId, contactSyncMessage.getFromUid(), EventNotificationContent.EventNotificationType.group_info_updated, null, null, false, null);
                        break;
                    case 65:
                        if (1 == contactSyncMessage.getExtra()) {
                            gNoticeType = EventNotificationContent.EventNotificationType.group_member_keep_silence;
                        } else if (2 == contactSyncMessage.getExtra()) {
                            gNoticeType = EventNotificationContent.EventNotificationType.group_member_keep_silence_cancel;
                        }
                        eventNotice = GroupEventNotice.create(groupId, contactSyncMessage.getFromUid(), gNoticeType, gUserIds, gUserNames, null);
                        break;
                    case 80:
                        if (1 == contactSyncMessage.getExtra()) {
                            gNoticeType = EventNotificationContent.EventNotificationType.group_keeper_added;
                        } else if (2 == contactSyncMessage.getExtra()) {
                            gNoticeType = EventNotificationContent.EventNotificationType.group_keeper_removed;
                        }
                        // An extra other than 1 or 2 is logged and yields no message.
                        if (null == gNoticeType) {
                            Logger.verbose(logTag, strings[2]);
                            eventNotice = null;
                        } else {
                            eventNotice = GroupEventNotice.create(groupId, contactSyncMessage.getFromUid(), gNoticeType, gUserIds, gUserNames, null);
                        }
                        break;
                    case 82:
                        adminId = contactSyncMessage.getFromUid();
                        eventNotice = GroupEventNotice.create(groupId, adminId, EventNotificationContent.EventNotificationType.group_owner_changed, gUserIds, gUserNames, null);
                        break;
                    default:
                        eventNotice = null;
                        break;
                }
                if (eventNotice != null) {
                    // The event's sort key and event id are passed along to the received message.
                    Message message = conversation.receiveMessage(eventNotice, "", strings[3], "", contactSyncMessage.getSortKey(), contactSyncMessage.getEventId(), "");
                    messages.add(message);
                }
            }
            // All messages from one call go out in a single OfflineMessageEvent. A conversation
            // created by this call is deleted when it got no messages.
            if (!messages.isEmpty()) {
                EventBus.getDefault().post(new OfflineMessageEvent(conversation, messages));
            } else if (!isExisted) {
                JMessageClient.deleteGroupConversation(groupId);
            }
        }
    }
}
