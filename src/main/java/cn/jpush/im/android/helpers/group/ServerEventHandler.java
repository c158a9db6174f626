/*
 * Handles batches of server-pushed sync events for the signed-in account. Each event passes an
 * API-enabled check and a duplicate check keyed by group id, or by 0 for non-group types. It is
 * then routed by numeric type to session teardown, contact notification, list refetch, group
 * membership and role changes, or message retraction, and is marked processed right after
 * dispatch. Group events first resolve target user names through UserIdHelper, and
 * GroupEventCallback then calls the matching handler. Each handler rewrites the group row through
 * GroupDao and mirrors that change into ConversationCache only when the row update succeeded. It
 * then inserts a notice into the group conversation when the receive column reads 0 or the current
 * user is a target.
 */
package cn.jpush.im.android.helpers.group;

import android.content.ContentValues;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ClientSession;
import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.event.MessageRetractEvent;
import cn.jpush.im.android.api.event.UserDeletedEvent;
import cn.jpush.im.android.api.event.UserLogoutEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.common.MessageNotifier;
import cn.jpush.im.android.database.ConversationCache;
import cn.jpush.im.android.database.EventDispatcher;
import cn.jpush.im.android.database.GroupDao;
import cn.jpush.im.android.database.UserInfoStore;
import cn.jpush.im.android.image.ApiUtils;
import cn.jpush.im.android.image.HashUtils;
import cn.jpush.im.android.image.JsonUtil;
import cn.jpush.im.android.image.Logger;
import cn.jpush.im.android.image.UserIdHelper;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.DataReset;
import cn.jpush.im.android.helpers.SessionReset;
import cn.jpush.im.android.conversation.ChatMessage;
import cn.jpush.im.android.conversation.ContactInfo;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.GroupEventNotice;
import cn.jpush.im.android.conversation.GroupInfoImpl;
import cn.jpush.im.android.protocol.pb.sync.ContactSyncMessage;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Entry point is processEvents. The instance handlers for join, removal, exit, keeper change and
 * silence change are synchronized on this handler, so they never run concurrently with each other.
 * The static handlers for added members, dissolution, group update and owner change take no lock.
 */
public class ServerEventHandler extends BaseEventHandler {

    /**
     * Tag passed to every Logger call here and in both nested callbacks, which read it through the
     * enclosing class.
     */
    static final String logTag;

    /**
     * Table of 36 entries filled by the static initializer. Entries serve as log text,
     * ContentValues column keys and receiveMessage arguments, so changing an entry or index
     * changes which column a handler writes or reads.
     */
    static final String[] strings;

    /**
     * Walks the batch in order and handles each event synchronously or by starting an asynchronous
     * lookup, then marks it processed. The callback is invoked once with code 0 after the loop,
     * whatever each event did, so lookups and tasks started here may still be running when the
     * caller hears back.
     */
    @Override
    protected final void processEvents(List<ContactSyncMessage> msgArray, BasicCallback callback) {
        for (final ContactSyncMessage msg : msgArray) {
            // A disabled API skips the event with continue, before markProcessed, so the event is
            // not recorded as processed.
            if (!ApiUtils.isApiEnabled(strings[25])) {
                Logger.warning(logTag, strings[22]);
                continue;
            }
            // Group events are tracked per group id, all others under 0.
            long groupId = 0;
            // This list matches the group cases of the switch below. A group event type added to
            // the switch must also be added here, or its duplicate check falls under key 0 and can
            // collide with unrelated events that share its event id.
            if (msg.getEventType() == 8
                    || msg.getEventType() == 10
                    || msg.getEventType() == 11
                    || msg.getEventType() == 9
                    || msg.getEventType() == 12
                    || msg.getEventType() == 65
                    || msg.getEventType() == 80
                    || msg.getEventType() == 82) {
                groupId = msg.getGid();
            }
            Logger.verbose(logTag, strings[17] + msg.getEventId());
            // Already-processed events are skipped before any side effect and are not marked
            // again.
            if (EventDispatcher.getInstance().isProcessed(groupId, msg.getEventId())) {
                Logger.debug(logTag, strings[27] + msg.getEventId());
                continue;
            }
            switch (msg.getEventType()) {
                case 2:
                    // The current user info is read before logout is called, so the posted event
                    // carries the account as it was before logout.
                    UserInfo info = JMessageClient.getMyInfo();
                    Logger.verbose(logTag, strings[21]);
                    EventBus.getDefault().post(new LoginStateChangeEvent(info,LoginStateChangeEvent.Reason.user_password_change));
                    JMessageClient.logout();
                    break;
                case 1:
                    info = JMessageClient.getMyInfo();
                    // A nonzero sender id takes the logout path. A zero sender id takes the
                    // account-action path, where extra 1 posts the disabled reason and any other
                    // value posts the deleted events.
                    if (0L != msg.getFromUid()) {
                        Logger.debug(logTag, strings[26]);
                        EventBus.getDefault().post(new UserLogoutEvent(info));
                        EventBus.getDefault().post(new LoginStateChangeEvent(info, LoginStateChangeEvent.Reason.user_logout));
                        JMessageClient.logout();
                    } else {
                        Logger.debug(logTag, strings[23]);
                        if (msg.getExtra() == 1) { // Account frozen
                            EventBus.getDefault().post(new LoginStateChangeEvent(info, LoginStateChangeEvent.Reason.user_disabled));
                        } else { // Account deleting.
                            EventBus.getDefault().post(new UserDeletedEvent(info));
                            EventBus.getDefault().post(new LoginStateChangeEvent(info, LoginStateChangeEvent.Reason.user_deleted));
                        }
                        // This branch does not call JMessageClient.logout. It resets the session
                        // and clears local data directly after posting the events.
                        SessionReset.reset();
                        DataReset.clear();
                    }
                    break;
                case 5:
                case 6:
                    // Types 5 and 6 share this path. ContactNotifyCallback looks at the type again
                    // and also clears the sender's mark and notes for type 6 only.
                    Logger.info(logTag, strings[24] + msg.getFromUid() + strings[16] + msg.getGid() + strings[20]
                            + msg.getTargetIds() + strings[15] + msg.getExtra() + strings[18] + msg.getReturnCode());
                    // The event is posted from the callback once the sender's user info lookup
                    // returns, not here.
                    UserIdHelper.fetchUserInfo(msg.getFromUid(), new ContactNotifyCallback(msg));
                    break;
                case 7:
                    // Types 7, 37, 38 and 39 each refetch one list with a null callback, so
                    // nothing in this class sees the result.
                    ContactManager.getFriendList(null);
                    break;
                case 37:
                    JMessageClient.getNoDisturblist(null);
                    break;
                case 38:
                    JMessageClient.getBlacklist(null);
                    break;
                case 39:
                    JMessageClient.getBlockedGroupsList(null);
                    break;
                case 40:
                    // Type 40 fetches the signed-in user's own info by user name, and the callback
                    // leaves the result unused.
                    JMessageClient.getUserInfo(ClientSession.getUsername(),
                            new GetUserInfoCallback() {
                                @Override
                                public void gotResult(int responseCode, String responseMsg, UserInfo userInfo) {
                                }
                            });
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 65:
                case 80:
                case 82:
                    // Group events need the user names of the target ids first.
                    UserIdHelper.fetchUserInfo(msg.getTargetIds(), new GroupEventCallback(this, msg));
                    break;
                case 55:
                {
                    // When the signed-in user sent the retracted message, the other party is the
                    // first target id. Otherwise it is the sender. For example, with my uid 100:
                    // fromUid 100 and targets [200] gives targetUid 200, while fromUid 300 keeps
                    // targetUid 300.
                    long fromUid = msg.getFromUid();
                    long targetUid = fromUid;
                    List<Long> targetIds = msg.getTargetIds();
                    if (fromUid == ClientSession.getMyUid() && targetIds != null && targetIds.size() > 0) {
                        targetUid = targetIds.get(0);
                    }
                    UserInfoStore.getInstance();
                    // fromUser may be null here. The task callback below substitutes the fetched
                    // target user in that case.
                    final ContactInfo fromUser = UserInfoStore.getUser(fromUid);
                    UserInfoStore.getInstance();
                    ContactInfo targetUser = UserInfoStore.getUser(targetUid);
                    // When the other party is not stored locally, it is fetched first. Only status
                    // 0 goes on to handleMessageRetract, so a failed fetch leaves the retraction
                    // unapplied while the event is still marked processed below.
                    if (null == targetUser) {
                        Logger.debug(logTag, strings[19]);
                        GetUserInfoTask task = new GetUserInfoTask(targetUid, new GetUserInfoCallback() {
                            @Override
                            public void gotResult(int status, String desc, UserInfo extra) {
                                if (status == 0) {
                                    ContactInfo targetUser = (ContactInfo) extra;
                                    handleMessageRetract(msg, null != fromUser ? fromUser : targetUser, targetUser);
                                }
                            }
                        }, false, false, true);
                        // The task runs asynchronously, so markProcessed below can run before the
                        // retraction is applied.
                        task.execute();
                    } else {
                        // When both users are stored locally, the retraction is applied
                        // synchronously within this loop iteration.
                        handleMessageRetract(msg, fromUser, targetUser);
                    }
                }
                    break;
                default:
                    // Unknown types are only logged. They still reach markProcessed, so they are
                    // not offered again.
                    Logger.warning(logTag, strings[28] + msg.getEventType());
                    break;
            }
            // The same key chosen above (group id or 0) is used with the event's ctime, so the
            // duplicate check on later batches matches this record.
            EventDispatcher.getInstance().markProcessed(groupId, msg.getEventId(), msg.getCtime());
        }
        // Reported as success with code 0 even when events were skipped, unknown or still pending.
        ApiUtils.invokeCallback(callback, 0, strings[8]);
    }

    @Override
    protected final void handleEventBatch(String description, List<ContactSyncMessage> eventList,
                                          int length) {

    }

    /**
     *  Handle event that group members added.
     */
    final synchronized void handleMembersJoin(final long fromUid,final long gid, final long eventId,
            final List<Long> targetIds, final List<String> userInfo, final long ctime) {
        // A myUid of 0, or a target list without the current user, takes the local path. When the
        // current user is among the targets, the member list is fetched from the server instead of
        // trusting the local row.
        long myUid = ClientSession.getMyUid();
        if (0 == myUid || !targetIds.contains(myUid)) {
            // addAll mutates the returned set in place. For example, stored {1, 2} with targets
            // [3] gives {1, 2, 3}. A null set reaches handleMembersAdded as null and skips the
            // database write, and an empty set stays empty.
            final Set<Long> gmIdSet = GroupDao.getMemberIds(gid);
            if (gmIdSet != null && !gmIdSet.isEmpty()) {
                gmIdSet.addAll(targetIds);
            }
            handleMembersAdded(fromUid, gid, eventId, ctime, targetIds, userInfo, gmIdSet, false);
        } else { // If *I* joined a new group, will get group info from server in order to get the group member ids.
            Logger.info(logTag, strings[13]);
            // On success the server's full member id set is used. On failure the stored set merged
            // with the targets is used, or a new empty set when nothing is stored.
            // isNewGroupWithId is true, so the cache takes the whole set rather than only the
            // targets.
            GetGroupInfoTask task = new GetGroupInfoTask(gid, new GetGroupInfoCallback(false) {
                @Override
                public final void gotResult(final int status, String desc, GroupInfo extra) {
                    Set<Long> gmIds = null;
                    if (status == 0) {
                        GroupInfoImpl groupInfo = (GroupInfoImpl) extra;
                        gmIds = groupInfo.getMemberIds();
                    } else {
                        gmIds = GroupDao.getMemberIds(gid);
                        if (gmIds != null && !gmIds.isEmpty()) {
                            gmIds.addAll(targetIds);
                        } else {
                            // A non-null empty set keeps handleMembersAdded on its database write
                            // path, so the member column is written.
                            gmIds = new LinkedHashSet<Long>();
                        }
                    }
                    handleMembersAdded(fromUid, gid, eventId, ctime, targetIds, userInfo, gmIds, true);
                }
            }, true, false);
            task.execute();
        }
    }

    /**
     * Handle event that group members added, add those members to cache and database.
     */
    private static void handleMembersAdded(long fromUid, long gid, long eventId, long ctime, List<Long> targetIds,
            List<String> userInfo, Collection<Long> gmIds, boolean isNewGroupWithId) {
        // A null gmIds skips both the row write and the cache update, but a notice is still built
        // and delivered below.
        if (gmIds != null) {
            ContentValues values = new ContentValues();
            // The whole member set is serialized to JSON and replaces the stored column value. It
            // is not a delta.
            values.put(strings[4], JsonUtil.toJson(gmIds));
            boolean isUpdated = GroupDao.updateGroupById(gid, values);
            if (isUpdated) {
                // The cache is touched only after the row update succeeds, keeping the two in
                // step. A new group loads every member id, while an existing group adds only the
                // joined targets.
                if (isNewGroupWithId) {
                    ConversationCache.getInstance().addGroupMemberIds(gid, gmIds);
                } else {
                    ConversationCache.getInstance().addGroupMembers(gid, targetIds);
                }
            } else {
                Logger.warning(logTag, strings[35]);
            }
        }
        // create may return null, and a null notice suppresses delivery below.
        GroupEventNotice notice = GroupEventNotice.create(gid, fromUid,
                EventNotificationContent.EventNotificationType.group_member_added, targetIds, userInfo, gmIds);
        ConversationImpl conversation = ConversationCache.getInstance().getOrCreateGroupConversation(gid);
        // Notices are delivered only when the group's column under strings[1] reads exactly 0. Any
        // other stored value silences this event type.
        boolean allowReceived = GroupDao.getIntColumn(gid, strings[1])
            == 0;
        // getOrCreateGroupConversation can return null, so a plain lookup is tried as a fallback.
        // The same two-step lookup recurs in every handler below.
        if (conversation == null && allowReceived && notice != null) {
            conversation = ConversationCache.getInstance().getGroupConversation(gid);
        }
        if (conversation != null && allowReceived && notice != null) {
            // The notice is stored with the event's ctime and eventId, and the resulting message
            // is then posted to listeners with code 0.
            Message message = conversation.receiveMessage(notice, "", strings[3],
                    "", ctime, eventId, "");
            MessageNotifier.getInstance();
            MessageNotifier.postMessageEvent(0, strings[8], message);
        }
    }

    /**
     * Handle event that a group was dissolved.
     */
    private static void handleGroupDissolved(long fromUid, long gid, long eventId, long ctime) {
        // Unlike the other handlers, dissolution checks neither the receive column nor the target
        // list. It delivers the notice whenever a conversation is found.
        ConversationImpl conversation = ConversationCache.getInstance()
                .getOrCreateGroupConversation(gid);
        if (conversation == null) {
            conversation = ConversationCache.getInstance()
                    .getGroupConversation(gid);
        }
        if (conversation != null) {
            Message message = conversation.receiveMessage(
                    new GroupEventNotice(gid, fromUid,
                            EventNotificationContent.EventNotificationType.group_dissolved, null,
                            null, true, null), "", strings[3], "",
                       ctime, eventId, "");
            MessageNotifier.getInstance();
            MessageNotifier.postMessageEvent(0, strings[8], message);
            // Returns early so the debug log below runs only when no conversation exists.
            return;
        }
        Logger.debug(logTag, strings[14]);
    }

    /**
     * Handle event that group info was updated.
     */
    private static void handleGroupUpdated(ContactSyncMessage msg) {
        // To refresh group info.
        new GetGroupInfoTask(msg.getGid(), null, false, false).execute();
        // The notice is constructed directly rather than through create, so it cannot be null and
        // needs no null check. The refresh task above runs asynchronously and does not block this
        // insertion.
        GroupEventNotice notice = new GroupEventNotice(msg.getGid(),
                msg.getFromUid(), EventNotificationContent.EventNotificationType.group_info_updated,
                null, null, false, null);
        ConversationImpl conversation = ConversationCache.getInstance()
                .getOrCreateGroupConversation(msg.getGid());
        boolean allowReceived = GroupDao.getIntColumn(msg.getGid(), strings[1])
                == 0;
        if (conversation == null && allowReceived) {
            conversation = ConversationCache.getInstance().getGroupConversation(msg.getGid());
        }
        if (conversation != null && allowReceived) {
            // Timestamp here is msg.getTimestamp(), matching what GroupEventCallback passes to the
            // other handlers as ctime.
            Message message = conversation.receiveMessage(notice, "", strings[3], "",
                    msg.getTimestamp(), msg.getEventId(), "");
            MessageNotifier.getInstance();
            MessageNotifier.postMessageEvent(0, strings[8], message);
        }
    }

    /**
     *  Handle event that group owner changed.
     */
    private static void handleOwnerChanged(long fromUid, long gid, long eventId, List<Long> targetIds,
            List<String> userInfo, long ctime) {
        // The first target becomes the owner in column strings[10] and is removed from the set
        // read by getIdSet, written back under strings[7]. For example, ids {5, 7} with targets
        // [7] gives owner 7 and set {5}. An empty target list skips the row update but still
        // reaches the notice code below.
        if (!targetIds.isEmpty()) {
            ContentValues values = new ContentValues();
            Long newOwnerId = targetIds.get(0);
            values.put(strings[10], newOwnerId);
            Set<Long> keeperIds = GroupDao.getIdSet(gid);
            if (keeperIds != null) {
                keeperIds.removeAll(targetIds);
                values.put(strings[7], JsonUtil.toJson(keeperIds));
            }
            boolean isUpdated = GroupDao.updateGroupById(gid, values);
            // The cache drops the targets only when the row update succeeded and a stored set
            // existed to change.
            if (isUpdated && keeperIds != null) {
                ConversationCache.getInstance().removeGroupKeepers(gid, targetIds);
            }
        }
        // When the current user is a target, the notice is delivered even if the receive column is
        // nonzero.
        boolean isMemberBlocked = targetIds.contains(ClientSession.getMyUid());
        ConversationImpl conversation = ConversationCache.getInstance()
                .getOrCreateGroupConversation(gid);
        boolean allowReceived = GroupDao.getIntColumn(gid, strings[1])
                == 0;
        if (conversation == null && (allowReceived || isMemberBlocked)) {
            conversation = ConversationCache.getInstance().getGroupConversation(gid);
        }
        if (conversation != null && (allowReceived || isMemberBlocked)) {
            GroupEventNotice notice = GroupEventNotice.create(gid, fromUid,
                    EventNotificationContent.EventNotificationType.group_owner_changed, targetIds, userInfo,
                    null);
            if (notice != null) {
                Message message = conversation.receiveMessage(notice, "",
                        strings[3], "", ctime, eventId, "");
                MessageNotifier.getInstance();
                MessageNotifier.postMessageEvent(0, strings[8], message);
            }
        } else {
            Logger.debug(logTag,strings[11]);
        }
    }

    /**
     * Handle event that group members removed, remove members from cache and database.
     */
    private synchronized void handleMemberRemoved(long fromUid, long gid, long eventId,
            List<Long> targetIds, List<String> userInfo, long ctime, String desc) {
        // A null member set skips every row and cache change. Otherwise the targets are removed
        // from the member set, the extra-id set and the id set, and all three go into one
        // ContentValues so a single update writes them together.
        Set<Long> gmIds = GroupDao.getMemberIds(gid);
        if (gmIds != null) {
            gmIds.removeAll(targetIds);
            ContentValues values = new ContentValues();
            values.put(strings[4], JsonUtil.toJson(gmIds));

            Set<Long> cccIdSet = GroupDao.getExtraIds(gid);
            if (cccIdSet != null) {
                cccIdSet.removeAll(targetIds);
                values.put(strings[2], JsonUtil.toJson(cccIdSet));
            }
            Set<Long> ccIdSet = GroupDao.getIdSet(gid);
            if (ccIdSet != null) {
                ccIdSet.removeAll(targetIds);
                values.put(strings[7], JsonUtil.toJson(ccIdSet));
            }
            // Adds the value derived from desc into column strings[10], the same column
            // handleOwnerChanged writes, only when that value is nonzero.
            putHashedGroupId(values, desc);
            boolean isUpdated = GroupDao.updateGroupById(gid, values);
            // Each cache removal mirrors only a set that existed and was written, and none runs
            // when the update fails.
            if (isUpdated) {
                ConversationCache.getInstance().removeGroupMembers(gid, targetIds);
                if (cccIdSet != null) {
                    ConversationCache.getInstance().removeSilencedMembers(gid, targetIds);
                }
                if (ccIdSet != null) {
                    ConversationCache.getInstance().removeGroupKeepers(gid, targetIds);
                }
            }
        }
        boolean isMemberBlocked = targetIds.contains(ClientSession.getMyUid());
        // allowReceived is read before the reset below, so notice delivery follows the value
        // stored before this event. When the current user is removed, the strings[1] and
        // strings[5] columns are set to 0 through updateGroup.
        boolean allowReceived = GroupDao.getIntColumn(gid, strings[1]) == 0;
        if (isMemberBlocked) {
            ContentValues values = new ContentValues();
            values.put(strings[1], 0);
            values.put(strings[5], 0);
            GroupDao.updateGroup(gid, values);
        }
        ConversationImpl conversation = ConversationCache.getInstance().getOrCreateGroupConversation(gid);
        // When the current user is a target, the notice is delivered even if the receive column
        // was nonzero.
        if (conversation == null && (allowReceived || isMemberBlocked)) {
            conversation = ConversationCache.getInstance().getGroupConversation(gid);
        }
        if (conversation != null && (allowReceived || isMemberBlocked)) {
            GroupEventNotice notice = GroupEventNotice.create(gid, fromUid,
                    EventNotificationContent.EventNotificationType.group_member_removed, targetIds, userInfo, null);
            if (notice != null) {
                Message message = conversation.receiveMessage(notice, "", strings[3],
                        "", ctime, eventId, "");
                MessageNotifier.getInstance();
                MessageNotifier.postMessageEvent(0, strings[8], message);
            }
        } else {
            Logger.debug(logTag, strings[9]);
        }
    }

    /**
     * Handle keeper changed event, update local cache and database.
     * A change type of 1 adds keepers, 2 removes them.
     */
    private synchronized void handleKeeperChange(long fromUid, long gid, long eventId,
            List<Long> targetIds, List<String> userInfo, long ctime, int changeType) {
        // Everything in this method, including the notice, runs only when a stored id set exists.
        // handleSilenceChange, by contrast, posts its notice regardless.
        Set<Long> ccIds = GroupDao.getIdSet(gid);
        if (ccIds != null) {
            ContentValues values = new ContentValues();
            // changeType 1 adds the targets, for example {4} plus [6] gives {4, 6}, and 2 removes
            // them. Any other value leaves the set unchanged but still writes it back.
            if (changeType == 1) {
                ccIds.addAll(targetIds);
            } else if (changeType == 2) {
                ccIds.removeAll(targetIds);
            }
            values.put(strings[7], JsonUtil.toJson(ccIds));
            boolean isUpdated = GroupDao.updateGroupById(gid, values);
            if (isUpdated) {
                // The cache mirrors the same change only after a successful write, so a failed
                // update leaves both stores as they were.
                if (changeType == 1) {
                    ConversationCache.getInstance().addGroupKeepers(gid, targetIds);
                } else if (changeType == 2) {
                    ConversationCache.getInstance().removeGroupKeepers(gid, targetIds);
                }
            }
            boolean isMemberBlocked = targetIds.contains(ClientSession.getMyUid());
            ConversationImpl conversation = ConversationCache.getInstance().getOrCreateGroupConversation(gid);
            boolean allowReceived = GroupDao.getIntColumn(gid, strings[1])
                == 0;
            if (conversation == null && (allowReceived || isMemberBlocked)) {
                conversation = ConversationCache.getInstance().getGroupConversation(gid);
            }
            if (conversation != null && (allowReceived || isMemberBlocked)) {
                // For a changeType other than 1 or 2 the type passed is null. Delivery then
                // depends on whether create returns a notice.
                GroupEventNotice notice = GroupEventNotice.create(gid, fromUid,
                        changeType == 1 ? EventNotificationContent.EventNotificationType.group_keeper_added
                        : changeType == 2 ? EventNotificationContent.EventNotificationType.group_keeper_removed : null,
                        targetIds, userInfo, null);
                if (notice != null) {
                    Message message = conversation.receiveMessage(notice, "", strings[3],
                            "", ctime, eventId, "");
                    MessageNotifier.getInstance();
                    MessageNotifier.postMessageEvent(0, strings[8], message);
                }
            } else {
                Logger.debug(logTag, strings[29]);
            }
        }
    }

    /**
     * Handle silence change event, update local cache and database.
     * A change type of 1 silences the members, 2 cancels it.
     */
    private synchronized void handleSilenceChange(long fromUid, long gid, long eventId, List<Long> targetIds,
            List<String> userInfo, long ctime, int changeType) {
        // Same flow as keeper change, but on the extra-id set stored under strings[2]. A null set
        // skips only the row and cache update, and the notice code below still runs.
        Set<Long> cccIdSet = GroupDao.getExtraIds(gid);
        if (cccIdSet != null) {
            ContentValues values = new ContentValues();
            // changeType 1 adds the targets to the set and 2 removes them. Other values write the
            // set back unchanged.
            if (changeType == 1) {
                cccIdSet.addAll(targetIds);
            } else if (changeType == 2) {
                cccIdSet.removeAll(targetIds);
            }
            values.put(strings[2], JsonUtil.toJson(cccIdSet));
            boolean isUpdated = GroupDao.updateGroupById(gid, values);
            if (isUpdated) {
                if (changeType == 1) {
                    ConversationCache.getInstance().addSilencedMembers(gid, targetIds);
                } else if (changeType == 2) {
                    ConversationCache.getInstance().removeSilencedMembers(gid, targetIds);
                }
            }
        }
        boolean isMemberBlocked = targetIds.contains(ClientSession.getMyUid());
        ConversationImpl conversation = ConversationCache.getInstance().getOrCreateGroupConversation(gid);
        boolean allowReceived = GroupDao.getIntColumn(gid, strings[1])
            == 0;
        if (conversation == null && (allowReceived || isMemberBlocked)) {
            conversation = ConversationCache.getInstance().getGroupConversation(gid);
        }
        if (conversation != null && (allowReceived || isMemberBlocked)) {
            // The notice type follows changeType, and any value other than 1 or 2 passes null to
            // create.
            GroupEventNotice notice = GroupEventNotice.create(gid, fromUid,
                    changeType == 1 ? EventNotificationContent.EventNotificationType.group_member_keep_silence
                    : changeType == 2 ? EventNotificationContent.EventNotificationType.group_member_keep_silence_cancel
                    : null, targetIds, userInfo, null);
            if (notice != null) {
                Message message = conversation.receiveMessage(notice, "", strings[3],
                        "", ctime, eventId, "");
                MessageNotifier.getInstance();
                MessageNotifier.postMessageEvent(0, strings[8], message);
            }
        } else {
            Logger.debug(logTag, strings[12]);
        }
    }

    /**
     * Handle event that group members exited, remove members from cache and database.
     */
    private synchronized void handleMemberExit(long fromUid, long gid, long eventId,
            List<Long> targetIds, List<String> userInfo, long ctime, String desc) {
        // Same steps as handleMemberRemoved, except that the value derived from desc is also
        // removed from the id set and from the cache's keepers. That value is computed before the
        // id set is handled so it can be removed there.
        Set<Long> gmIds = GroupDao.getMemberIds(gid);
        if (gmIds != null) {
            gmIds.removeAll(targetIds);
            ContentValues values = new ContentValues();
            values.put(strings[4], JsonUtil.toJson(gmIds));

            Set<Long> cccIdSet = GroupDao.getExtraIds(gid);
            if (cccIdSet != null) {
                cccIdSet.removeAll(targetIds);
                values.put(strings[2], JsonUtil.toJson(cccIdSet));
            }
            // When the hash is 0, nothing is written to strings[10], yet 0 is still passed to
            // remove and to the cache list below.
            long groupHashedId = putHashedGroupId(values, desc);
            Set<Long> ccIdSet = GroupDao.getIdSet(gid);
            if (ccIdSet != null) {
                ccIdSet.removeAll(targetIds);
                ccIdSet.remove(groupHashedId);
                values.put(strings[7], JsonUtil.toJson(ccIdSet));
            }
            boolean isUpdated = GroupDao.updateGroupById(gid, values);
            if (isUpdated) {
                ConversationCache.getInstance().removeGroupMembers(gid, targetIds);
                if (cccIdSet != null) {
                    ConversationCache.getInstance().removeSilencedMembers(gid, targetIds);
                }
                if (ccIdSet != null) {
                    // Removes the hashed id together with the targets in one cache call. For
                    // example, hash 9 with targets [3, 4] removes [9, 3, 4].
                    List<Long> idsNeedRemoved = new ArrayList<Long>();
                    idsNeedRemoved.add(groupHashedId);
                    idsNeedRemoved.addAll(targetIds);
                    ConversationCache.getInstance().removeGroupKeepers(gid, idsNeedRemoved);
                }
            } else {
                Logger.warning(logTag, strings[6]);
            }
        }
        boolean isMemberBlocked = targetIds.contains(ClientSession.getMyUid());
        // Read before the reset, as in handleMemberRemoved, so the pre-event value decides whether
        // the notice is delivered.
        boolean allowReceived = GroupDao.getIntColumn(gid, strings[1]) == 0;
        if (isMemberBlocked) {
            ContentValues values = new ContentValues();
            values.put(strings[1], 0);
            values.put(strings[5], 0);
            GroupDao.updateGroup(gid, values);
        }
        ConversationImpl conversation = ConversationCache.getInstance().getOrCreateGroupConversation(gid);
        if (conversation == null && (allowReceived || isMemberBlocked)) {
            conversation = ConversationCache.getInstance().getGroupConversation(gid);
        }
        if (conversation != null && (allowReceived || isMemberBlocked)) {
            GroupEventNotice notice = GroupEventNotice.create(gid, fromUid,
                    EventNotificationContent.EventNotificationType.group_member_exit, targetIds, userInfo, null);
            if (notice != null) {
                Message message = conversation.receiveMessage(notice, "", strings[3],
                        "", ctime, eventId, "");
                MessageNotifier.getInstance();
                MessageNotifier.postMessageEvent(0, strings[8], message);
            }
        } else {
            Logger.debug(logTag, strings[0]);
        }
    }

    /**
     * Handle message retract event.
     */
    static void handleMessageRetract(ContactSyncMessage msg, ContactInfo fromUser, ContactInfo targetUser) {
        // A target group id of 0 means a one-to-one chat keyed by targetUser's name and app key,
        // so targetUser must be non-null there. Any other id selects the group conversation.
        long groupId = msg.getTargetGid();
        long serverMsgId = msg.getServerMsgId();
        ConversationImpl conversation = null;
        if (groupId == 0) {
            conversation = ConversationCache.getInstance()
                    .getOrCreateConversation(targetUser.getUserName(), targetUser.getAppKey());
        } else {
            conversation = ConversationCache.getInstance()
                    .getOrCreateGroupConversation(groupId);
        }
        if (null == conversation) {
            Logger.warning(logTag, strings[34]);
            return;
        }
        // Looks up the stored message by its server id. When it is absent, only the pending id is
        // recorded below.
        Message message = conversation.getMessage(serverMsgId);
        if (null != message) {
            ChatMessage chatMsg = (ChatMessage) message;
            // When someone else retracted the message, the prompt is the sender's display name
            // plus strings[32], which needs a non-null fromUser. When the current user retracted
            // it, the prompt is strings[30].
            String content = ClientSession.getMyUid() != msg.getFromUid() ?
                    fromUser.getDisplayName(true) + strings[32]: strings[30];
            PromptContent retractContent =
                    new PromptContent(content, PromptContent.PromptType.message_retract);
            Logger.info(logTag, strings[33] + retractContent.getPromptText());
            // The stored content is replaced in place before the event is posted, so listeners
            // receive the updated message.
            conversation.updateMessageContent(chatMsg, retractContent);
            EventBus.getDefault().post(new MessageRetractEvent(conversation, chatMsg));
            // When the retracted message is the conversation's latest, the notification and the
            // cached last message are refreshed. This comparison dereferences getLatestMessage, so
            // it must return a message whenever a stored message was found.
            if (serverMsgId == conversation.getLatestMessage().getServerMessageId()) {
                MessageNotifier.getInstance().notifyMessage(chatMsg);
                ConversationCache.getInstance().updateLastMessage(conversation.getType(),
                        conversation.getTargetId(), conversation.getTargetAppKey(), chatMsg);
            }
        } else {
            Logger.info(logTag, strings[31]);
        }
        // Runs whether or not the message was found locally, recording the server id with the
        // event's ctime.
        conversation.addPendingId(serverMsgId, msg.getCtime());
    }

    /**
     * Puts the id derived from desc into the values when it is non-zero, and returns it.
     */
    private static long putHashedGroupId(ContentValues values, String desc) {
        // Callers rely on the return value even when it is 0, and 0 means nothing was written to
        // the values.
        long groupHashedId = HashUtils.hash(desc);
        if (0 != groupHashedId) {
            values.put(strings[10], groupHashedId);
        }
        return groupHashedId;
    }

    static {
        // Fills all 36 slots of the table before any method can read strings.
        logTag = "";
        String[] decodedStrings = new String[36];
        int count = 0;
        String key = "";
        int keyPos = -1;

        decode:
        while (true) {
            // Each character is XORed with a value from a five-entry cycle chosen by index mod 5,
            // so positions 0, 5, 10 and so on share one value.
            char[] dataChars = key.toCharArray();
            // 解密算法
            for (int index = 0; index < dataChars.length; index++) {
                int decryptionKey;
                switch (index % 5) {
                    case 0:
                        decryptionKey = 4;
                        break;
                    case 1:
                        decryptionKey = 75;
                        break;
                    case 2:
                        decryptionKey = 87;
                        break;
                    case 3:
                        decryptionKey = 68;
                        break;
                    default:
                        decryptionKey = 40;
                        break;
                }
                dataChars[index] = (char) (dataChars[index] ^ decryptionKey);
            }
            // Interning makes every entry the canonical instance of its string.
            String decryptedString = new String(dataChars).intern();
            // A state machine on keyPos. The first pass, with keyPos -1, takes the default branch
            // and fills slot 0, then sets keyPos 0 and count 1. Each case k fills slot k+1 and
            // moves to k+1. Case 34 fills slot 35 and leaves the loop, so slots 0 through 35 are
            // filled in order.
            switch (keyPos) {
                case 0:
                    decodedStrings[count] = decryptedString;
                    keyPos = 1;
                    key = "";
                    count = 2;
                    break;
                case 1:
                    decodedStrings[count] = decryptedString;
                    keyPos = 2;
                    key = "";
                    count = 3;
                    break;
                case 2:
                    decodedStrings[count] = decryptedString;
                    keyPos = 3;
                    key = "";
                    count = 4;
                    break;
                case 3:
                    decodedStrings[count] = decryptedString;
                    keyPos = 4;
                    key = "";
                    count = 5;
                    break;
                case 4:
                    decodedStrings[count] = decryptedString;
                    keyPos = 5;
                    key = "";
                    count = 6;
                    break;
                case 5:
                    decodedStrings[count] = decryptedString;
                    keyPos = 6;
                    key = "";
                    count = 7;
                    break;
                case 6:
                    decodedStrings[count] = decryptedString;
                    keyPos = 7;
                    key = "";
                    count = 8;
                    break;
                case 7:
                    decodedStrings[count] = decryptedString;
                    keyPos = 8;
                    key = "";
                    count = 9;
                    break;
                case 8:
                    decodedStrings[count] = decryptedString;
                    keyPos = 9;
                    key = "";
                    count = 10;
                    break;
                case 9:
                    decodedStrings[count] = decryptedString;
                    keyPos = 10;
                    key = "";
                    count = 11;
                    break;
                case 10:
                    decodedStrings[count] = decryptedString;
                    keyPos = 11;
                    key = "";
                    count = 12;
                    break;
                case 11:
                    decodedStrings[count] = decryptedString;
                    keyPos = 12;
                    key = "";
                    count = 13;
                    break;
                case 12:
                    decodedStrings[count] = decryptedString;
                    keyPos = 13;
                    key = "";
                    count = 14;
                    break;
                case 13:
                    decodedStrings[count] = decryptedString;
                    keyPos = 14;
                    key = "";
                    count = 15;
                    break;
                case 14:
                    decodedStrings[count] = decryptedString;
                    keyPos = 15;
                    key = "";
                    count = 16;
                    break;
                case 15:
                    decodedStrings[count] = decryptedString;
                    keyPos = 16;
                    key = "";
                    count = 17;
                    break;
                case 16:
                    decodedStrings[count] = decryptedString;
                    keyPos = 17;
                    key = "";
                    count = 18;
                    break;
                case 17:
                    decodedStrings[count] = decryptedString;
                    keyPos = 18;
                    key = "";
                    count = 19;
                    break;
                case 18:
                    decodedStrings[count] = decryptedString;
                    keyPos = 19;
                    key = "";
                    count = 20;
                    break;
                case 19:
                    decodedStrings[count] = decryptedString;
                    keyPos = 20;
                    key = "";
                    count = 21;
                    break;
                case 20:
                    decodedStrings[count] = decryptedString;
                    keyPos = 21;
                    key = "";
                    count = 22;
                    break;
                case 21:
                    decodedStrings[count] = decryptedString;
                    keyPos = 22;
                    key = "";
                    count = 23;
                    break;
                case 22:
                    decodedStrings[count] = decryptedString;
                    keyPos = 23;
                    key = "";
                    count = 24;
                    break;
                case 23:
                    decodedStrings[count] = decryptedString;
                    keyPos = 24;
                    key = "";
                    count = 25;
                    break;
                case 24:
                    decodedStrings[count] = decryptedString;
                    keyPos = 25;
                    key = "";
                    count = 26;
                    break;
                case 25:
                    decodedStrings[count] = decryptedString;
                    keyPos = 26;
                    key = "";
                    count = 27;
                    break;
                case 26:
                    decodedStrings[count] = decryptedString;
                    keyPos = 27;
                    key = "";
                    count = 28;
                    break;
                case 27:
                    decodedStrings[count] = decryptedString;
                    keyPos = 28;
                    key = "";
                    count = 29;
                    break;
                case 28:
                    decodedStrings[count] = decryptedString;
                    keyPos = 29;
                    key = "";
                    count = 30;
                    break;
                case 29:
                    decodedStrings[count] = decryptedString;
                    keyPos = 30;
                    key = "";
                    count = 31;
                    break;
                case 30:
                    decodedStrings[count] = decryptedString;
                    keyPos = 31;
                    key = "";
                    count = 32;
                    break;
                case 31:
                    decodedStrings[count] = decryptedString;
                    keyPos = 32;
                    key = "";
                    count = 33;
                    break;
                case 32:
                    decodedStrings[count] = decryptedString;
                    keyPos = 33;
                    key = "";
                    count = 34;
                    break;
                case 33:
                    decodedStrings[count] = decryptedString;
                    keyPos = 34;
                    key = "";
                    count = 35;
                    break;
                case 34:
                    decodedStrings[count] = decryptedString;
                    break decode;
                default:
                    decodedStrings[count] = decryptedString;
                    keyPos = 0;
                    key = "";
                    count = 1;
                    break;
            }
        }
        // Assigned only after the loop completes, so the final field never refers to a partly
        // filled table.
        strings = decodedStrings;
    }

    /**
     * Posts a contact notify event once the sender's user name is known.
     */
    static final class ContactNotifyCallback extends UserIdHelper.UserInfoCallback {
        /**
         * Two-entry table used only for this callback's log lines.
         */
        private static final String[] strings;
        /**
         * The event that triggered the lookup. It supplies every field of the posted
         * ContactNotifyEvent.
         */
        final ContactSyncMessage msg;

        static {
            String[] decodedStrings = new String[2];
            int count = 0;
            String key = "";
            int keyPos = -1;

            // The first pass, with keyPos -1, fills slot 0 and continues. The second pass, with
            // keyPos 0, fills slot 1 and breaks.
            while (true) {
                char[] dataChars = key.toCharArray();
                // 解密算法
                for (int index = 0; index < dataChars.length; index++) {
                    int decryptionKey;
                    switch (index % 5) {
                        case 0:
                            decryptionKey = 7;
                            break;
                        case 1:
                            decryptionKey = 64;
                            break;
                        case 2:
                            decryptionKey = 89;
                            break;
                        case 3:
                            decryptionKey = 85;
                            break;
                        default:
                            decryptionKey = 95;
                            break;
                    }
                    dataChars[index] = (char) (dataChars[index] ^ decryptionKey);
                }
                String decryptedString = new String(dataChars).intern();
                if (keyPos != 0) {
                    decodedStrings[count] = decryptedString;
                    key = "";
                    count = 1;
                    keyPos = 0;
                    continue;
                }
                decodedStrings[count] = decryptedString;
                break;
            }
            strings = decodedStrings;
        }

        ContactNotifyCallback(ContactSyncMessage msg) {
            this.msg = msg;
        }

        @Override
        public final void gotResult(int responseCode, String responseMsg, List<String> userInfo) {
            // For type 6, the sender's marked flag is cleared and the note text and note name are
            // set to empty strings.
            if (6 == msg.getEventType()) {
                Logger.info(logTag, strings[0]);
                UserInfoStore.getInstance();
                UserInfoStore.updateMarked(msg.getFromUid(), false);
                UserInfoStore.getInstance();
                UserInfoStore.updateNoteText(msg.getFromUid(), "");
                UserInfoStore.getInstance();
                UserInfoStore.updateNoteName(msg.getFromUid(), "");
            }
            // Runs after the type 6 block, so a type 6 event with extra 2 and return code 0 ends
            // with the sender marked true, not cleared.
            if (2 == msg.getExtra() && msg.getReturnCode() == 0) {
                Logger.info(logTag, strings[1]);
                UserInfoStore.getInstance();
                UserInfoStore.updateMarked(msg.getFromUid(), true);
            }
            // An empty app key for the sender falls back to the application's own key from
            // JCoreInterface.
            String appKey = UserIdHelper.getAppKey(msg.getFromUid());
            ContactNotifyEvent.Builder eventBuilder = new ContactNotifyEvent.Builder();
            eventBuilder
                    .setcTime(msg.getCtime())
                    .setDesc(msg.getDesc().toStringUtf8())
                    .setEventId(msg.getEventId())
                    .setEventType(msg.getEventType())
                    .setExtra(msg.getExtra())
                    .setGid(msg.getGid())
                    .setReturnCode(msg.getReturnCode());
            // The from-username is set only when the lookup returned a non-empty first entry.
            // Otherwise the builder keeps its default.
            if (userInfo != null && !userInfo.isEmpty()
                    && !TextUtils.isEmpty(userInfo.get(0))) {
                eventBuilder.setFromUsername(userInfo.get(0));
            }
            eventBuilder.setfromUserAppKey(TextUtils.isEmpty(appKey) ?
                    JCoreInterface.getAppKey() : appKey);
            ContactNotifyEvent event = eventBuilder.build();
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Dispatches a group event once the user names of its target ids are known.
     */
    static final class GroupEventCallback extends UserIdHelper.UserInfoCallback {
        /**
         * Four-entry table used only for this callback's log lines.
         */
        private static final String[] strings;
        /**
         * The handler is held because the join, removal, exit, keeper and silence handlers are
         * synchronized instance methods. The static handlers are called directly.
         */
        final ServerEventHandler handler;
        final ContactSyncMessage msg;

        static {
            String[] decodedStrings = new String[4];
            int count = 0;
            String key = "";
            int keyPos = -1;

            decode:
            while (true) {
                char[] dataChars = key.toCharArray();
                // 解密算法
                for (int index = 0; index < dataChars.length; index++) {
                    int decryptionKey;
                    switch (index % 5) {
                        case 0:
                            decryptionKey = 31;
                            break;
                        case 1:
                            decryptionKey = 22;
                            break;
                        case 2:
                            decryptionKey = 116;
                            break;
                        case 3:
                            decryptionKey = 71;
                            break;
                        default:
                            decryptionKey = 24;
                            break;
                    }
                    dataChars[index] = (char) (dataChars[index] ^ decryptionKey);
                }
                String decryptedString = new String(dataChars).intern();
                switch (keyPos) {
                    case 0:
                        decodedStrings[count] = decryptedString;
                        key = "";
                        count = 2;
                        keyPos = 1;
                        break;
                    case 1:
                        decodedStrings[count] = decryptedString;
                        count = 3;
                        key = "";
                        keyPos = 2;
                        break;
                    case 2:
                        decodedStrings[count] = decryptedString;
                        break decode;
                    default:
                        decodedStrings[count] = decryptedString;
                        key = "";
                        keyPos = 0;
                        count = 1;
                        break;
                }
            }
            strings = decodedStrings;
        }

        GroupEventCallback(ServerEventHandler handler, ContactSyncMessage msg) {
            this.handler = handler;
            this.msg = msg;
        }

        @Override
        public final void gotResult(int responseCode, String responseMsg, List<String> userInfo) {
            Logger.info(logTag, strings[3] + msg.getTargetIds() + strings[1] +
                    userInfo + strings[2] + msg.getEventType());
            // Dispatches only on a successful lookup with a non-null name list. Otherwise it logs
            // a warning and drops the event, which processEvents has already marked processed.
            if (responseCode == 0 && userInfo != null) {
                switch (msg.getEventType()) {
                    case 65:
                        handler.handleSilenceChange(msg.getFromUid(), msg.getGid(), msg.getEventId(),
                                msg.getTargetIds(), userInfo, msg.getTimestamp(), msg.getExtra());
                        break;
                    case 80:
                        handler.handleKeeperChange(msg.getFromUid(), msg.getGid(), msg.getEventId(),
                                msg.getTargetIds(), userInfo, msg.getTimestamp(), msg.getExtra());
                        break;
                    case 82:
                        handleOwnerChanged(msg.getFromUid(), msg.getGid(), msg.getEventId(), msg.getTargetIds(),
                                userInfo, msg.getTimestamp());
                        break;
                    case 9:
                        if (msg.getFromUid() == 0L) { // group dissolved
                            // The break inside the if keeps a dissolution from also running
                            // handleMemberExit.
                            handleGroupDissolved(msg.getFromUid(), msg.getGid(), msg.getEventId(),
                                    msg.getTimestamp());
                            break;
                        }
                        handler.handleMemberExit(msg.getFromUid(), msg.getGid(), msg.getEventId(),
                                msg.getTargetIds(), userInfo, msg.getTimestamp(), msg.getDesc().toStringUtf8());
                        break;
                    case 10:
                        // The approval event is sent before membership is updated, so its
                        // listeners run before the group row changes.
                        GroupApprovedNotificationEvent.processAndSendGroupApprovedEvent(msg);
                        handler.handleMembersJoin(msg.getFromUid(), msg.getGid(), msg.getEventId(),
                                msg.getTargetIds(), userInfo, msg.getTimestamp());
                        break;
                    case 11:
                        handler.handleMemberRemoved(msg.getFromUid(), msg.getGid(), msg.getEventId(),
                                msg.getTargetIds(), userInfo, msg.getTimestamp(), msg.getDesc().toStringUtf8());
                        break;
                    case 12:
                        handleGroupUpdated(msg);
                        break;
                    default:
                        break;
                }
                return;
            }
            Logger.warning(logTag, strings[0]);
        }
    }
}
