/*
 * Collects contact and group sync events into pending id sets and writes them to local storage
 * once fresh data has been fetched. handleResponse either records the request type from a key
 * (response mode) or replays messages in sort-key order, moving ids between paired sets through
 * updateIdLists and caching contact info. executeRequest then either starts a full list fetch for
 * the recorded type, or fetches the pending users and groups and, only after those succeed, calls
 * applyRequestResult to write the sets to the stores. requestType and the sets are instance state
 * shared across these calls, so handleResponse has to run before executeRequest.
 */
package cn.jpush.im.android.helpers.group;

import android.content.ContentValues;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ClientSession;
import cn.jpush.im.android.database.EventDispatcher;
import cn.jpush.im.android.database.GroupDao;
import cn.jpush.im.android.database.UserInfoStore;
import cn.jpush.im.android.image.CallbackUtils;
import cn.jpush.im.android.image.JsonUtil;
import cn.jpush.im.android.image.Logger;
import cn.jpush.im.android.image.UserIdHelper;
import cn.jpush.im.android.proto.message.sync.ContactSyncMessage;
import cn.jpush.im.android.tasks.GetBlackListTask;
import cn.jpush.im.android.tasks.GetBlockedGroupsTask;
import cn.jpush.im.android.tasks.GetFriendListTask;
import cn.jpush.im.android.tasks.GetGroupInfoListTask;
import cn.jpush.im.android.tasks.GetGroupInfoListTaskMng;
import cn.jpush.im.android.tasks.GetNoDisturbListTask;
import cn.jpush.im.android.tasks.JsonModels;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 同步好友、黑名单、免打扰及屏蔽群组的变更
 */
public class ContactSyncHelper extends BaseEventHandler {

    private static final String logTag = "";
    /**
     * Decoded once at class load with decode; entries are referenced only by index.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };
    /**
     * Last request type seen. It is set by handleResponse and read by applyRequestResult and
     * executeRequest to choose which stores to update or which list to fetch.
     */
    private int requestType; //请求类型

    // 好友操作暂存
    private final Set<Long> pendingAddIds = new LinkedHashSet<Long>();
    /**
     * Each pair of sets stays disjoint because updateIdLists is the only place they change, and it
     * adds ids to one set while removing them from the other.
     */
    private final Set<Long> pendingRemoveIds = new LinkedHashSet<Long>();
    /**
     * Contact info parsed from event 7 payloads, keyed by user id. It is merged on repeat events,
     * dropped on event 6, and imported into UserInfoStore for request type 100.
     */
    private final Map<Long, JsonModels.ContactInfoEntity> contactInfoById = new HashMap<Long, JsonModels.ContactInfoEntity>();

    // 组操作暂存
    private final Set<Long> pendingUnblockIds = new LinkedHashSet<Long>();
    private final Set<Long> pendingBlockIds = new LinkedHashSet<Long>();

    // 按位置与五位密钥逐字符异或还原字符串
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its position modulo 5, so the key pattern
        // repeats every five characters; the result is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Moves ids between the paired sets so the latest event wins. add selects the user sets over
     * the group sets, and pending selects the remove/block side. Example: id 7 with (true, true)
     * and then (true, false) ends in pendingAddIds only.
     */
    private void updateIdLists(boolean add, boolean pending, List<Long> idList) {
        if (add && pending) {
            pendingAddIds.removeAll(idList);
            pendingRemoveIds.addAll(idList);
        } else if (add) {
            pendingAddIds.addAll(idList);
            pendingRemoveIds.removeAll(idList);
        } else if (pending) {
            pendingUnblockIds.removeAll(idList);
            pendingBlockIds.addAll(idList);
        } else {
            pendingUnblockIds.addAll(idList);
            pendingBlockIds.removeAll(idList);
        }
    }

    /**
     * Any type other than 103 routes events 1 and 2 to the user sets instead of the group sets.
     */
    private static boolean isNotGroupsType(int requestType) {
        return 103 != requestType;
    }

    /**
     * Accepts 100 through 103 inclusive, the same values that applyRequestResult and
     * executeRequest switch on.
     */
    static boolean isValidRequestType(int requestType) {
        return requestType >= 100
                && requestType <= 103;
    }

    @Override
    protected final void handleResponse(String key, List<ContactSyncMessage> syncMsgs, int eventType) {
        // In response mode only the request type is taken from the key, and the messages are not
        // replayed. A null key or a non-numeric part keeps the previous requestType.
        if (isResponse) {
            Logger.d(logTag, STRINGS[11]);
            if (null != key) {
                try {
                    requestType = Integer.parseInt(key.split("")[1]);
                } catch (NumberFormatException e) {
                    Logger.e(logTag, STRINGS[10]);
                    return;
                }
            }

            return;
        }

        // The TreeMap orders messages by ascending sort key. When two messages share a key, only
        // the later one in the list is kept.
        TreeMap<Long, ContactSyncMessage> syncMsgMap = new TreeMap<Long, ContactSyncMessage>();
        for (ContactSyncMessage syncMsg : syncMsgs) {
            syncMsgMap.put(syncMsg.getSortKey(), syncMsg);
        }

        // 按排序键的顺序处理上面的message
        for (ContactSyncMessage syncMsg : syncMsgMap.values()) {
            // 如果是当前uid发出去的就跳过
            if (JCoreInterface.getUid() == syncMsg.getTargetUid()) {
                Logger.i(logTag, STRINGS[4]);
                continue;
            }
            Logger.d(logTag, STRINGS[5]
                    + syncMsg.getMsgId()
                    + STRINGS[7] + syncMsg.getSource()
                    + STRINGS[3] + syncMsg.getRequestType()
                    + STRINGS[13] + syncMsg.getEventType()
                    + STRINGS[1] + syncMsg.getPayload().toStringUtf8()
                    + STRINGS[15] + syncMsg.getUserIds());
            List<Long> idList = syncMsg.getUserIds();

            // Updated for each processed message, so after the loop it holds the type of the last
            // message handled.
            requestType = syncMsg.getRequestType();
            switch (syncMsg.getEventType()) {
                case 1:
                    // Event 1 moves ids into pendingRemoveIds, or into pendingBlockIds for type
                    // 103; event 2 does the reverse.
                    updateIdLists(isNotGroupsType(requestType), true, idList);
                    break;
                case 2:
                    updateIdLists(isNotGroupsType(requestType), false, idList);
                    break;
                case 7:
                    updateIdLists(true, true, idList);
                    // Only the first id is used for the payload. If info for that user is already
                    // cached, only its non-null memo fields replace the cached ones, so a later
                    // event carrying only memo_name keeps the earlier memo_others.
                    long userId = idList.get(0);
                    JsonModels.ContactInfoEntity contactInfo = JsonUtil.fromJson(syncMsg.getPayload().toStringUtf8(), JsonModels.ContactInfoEntity.class);
                    JsonModels.ContactInfoEntity cachedInfo = contactInfoById.get(userId);
                    if (cachedInfo != null) {
                        if (contactInfo.memo_name != null) {
                            cachedInfo.memo_name = contactInfo.memo_name;
                        }
                        if (contactInfo.memo_others != null) {
                            cachedInfo.memo_others = contactInfo.memo_others;
                        }
                    } else {
                        contactInfoById.put(userId, contactInfo);
                    }
                    break;
                case 5:
                case 31:
                    updateIdLists(true, true, idList);
                    break;
                case 32:
                    updateIdLists(true, false, idList);
                    break;
                case 33:
                    updateIdLists(false, true, idList);
                    break;
                case 34:
                    updateIdLists(false, false, idList);
                    break;
                case 6:
                    // Event 6 moves ids to pendingAddIds and discards their cached contact info,
                    // so type 100 will not import it.
                    updateIdLists(true, false, idList);
                    for (Long userId2 : idList) {
                        contactInfoById.remove(userId2);
                    }
                    break;
                case 35:
                    // Events 35 and 36 only set the ClientSession flag and leave the sets
                    // untouched.
                    ClientSession.setFlag(1);
                    break;
                case 36:
                    ClientSession.setFlag(0);
                    break;
                default:
                    break;
            }
        }

        Logger.d(logTag, STRINGS[8] + eventType
                + STRINGS[6] + requestType
                + STRINGS[14] + pendingRemoveIds
                + STRINGS[2] + pendingAddIds
                + STRINGS[0] + pendingBlockIds
                + STRINGS[12] + pendingUnblockIds
                + STRINGS[9]);
    }

    /**
     * 应用请求结果
     */
    private static void applyRequestResult(ContactSyncHelper syncHelper) {
        // One ContentValues is reused within a branch. Putting the same key again replaces its
        // value, so the second updateGroups call writes 0 rather than 1.
        ContentValues cv = new ContentValues();
        switch (syncHelper.requestType) {
            case 100:
                // Type 100 imports all cached contact info and clears notes for the ids in
                // pendingAddIds.
                UserInfoStore.getInstance().importContacts(syncHelper.contactInfoById);
                UserInfoStore.getInstance().clearNotes(syncHelper.pendingAddIds);
                break;
            case 101:
                // Ids in pendingRemoveIds get the flag set to true and ids in pendingAddIds get it
                // set to false; type 102 follows the same pattern for the starred flag.
                UserInfoStore.getInstance().updateBlacklistedBatch(syncHelper.pendingRemoveIds, true);
                UserInfoStore.getInstance().updateBlacklistedBatch(syncHelper.pendingAddIds, false);
                break;
            case 102:
                UserInfoStore.getInstance().updateStarredBatch(syncHelper.pendingRemoveIds, true);
                UserInfoStore.getInstance().updateStarredBatch(syncHelper.pendingAddIds, false);
                // Type 102 also writes the group column named by STRINGS[16]: 1 for
                // pendingBlockIds and 0 for pendingUnblockIds.
                cv.put(STRINGS[16], 1);
                GroupDao.updateGroups(syncHelper.pendingBlockIds, cv);

                cv.put(STRINGS[16], 0);
                GroupDao.updateGroups(syncHelper.pendingUnblockIds, cv);
                break;
            case 103:
                // Type 103 writes only the group column named by STRINGS[17], with the same 1/0
                // split.
                cv.put(STRINGS[17], 1);
                GroupDao.updateGroups(syncHelper.pendingBlockIds, cv);

                cv.put(STRINGS[17], 0);
                GroupDao.updateGroups(syncHelper.pendingUnblockIds, cv);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void executeRequest(List<ContactSyncMessage> syncMsgs, final BasicCallback callback) {
        // In response mode a new task fetches the full list for the recorded type, and status 0 is
        // reported right after the task is started rather than when it finishes. Other types start
        // nothing but still report 0.
        if (isResponse) {
            Logger.d(logTag, STRINGS[19] + requestType);

            switch (requestType) {
                case 100:
                    new GetFriendListTask(null, false).execute();
                    break;
                case 101:
                    new GetBlackListTask(null, false).execute();
                    break;
                case 102:
                    new GetNoDisturbListTask(false).execute();
                    break;
                case 103:
                    new GetBlockedGroupsTask(null, false).execute();
                default:
                    break;
            }

            CallbackUtils.notifyResult(callback, 0, STRINGS[18]);
        } else {
            // Remove/block ids come before add/unblock ids. No id appears twice in either list,
            // because each pair of sets is disjoint.
            List<Long> userIds = new ArrayList<Long>(pendingRemoveIds);
            userIds.addAll(pendingAddIds);
            List<Long> groupIds = new ArrayList<Long>(pendingBlockIds);
            groupIds.addAll(pendingUnblockIds);
            // With nothing pending, success is reported at once and the method returns before the
            // dispatch at the end.
            if (userIds.isEmpty() && groupIds.isEmpty()) {
                CallbackUtils.notifyResult(callback, 0, STRINGS[18]);
                return;
            }
            // The result is applied and reported once: when the last fetch succeeds, or at the first failure.
            final AtomicInteger pendingFetches = new AtomicInteger((userIds.isEmpty() ? 0 : 1) + (groupIds.isEmpty() ? 0 : 1));

            if (!userIds.isEmpty()) {
                UserIdHelper.fetchUserInfos(userIds, new UserIdHelper.UserInfoCallback() {

                    @Override
                    public final void gotResult(int status, String desc, List<String> unresolvedNames) {
                        // A success decrements the counter, and only the success that brings it to
                        // 0 applies the sets. A failure reports only if no report has been made
                        // yet, and never applies.
                        if (status == 0 ? pendingFetches.decrementAndGet() == 0 : pendingFetches.getAndSet(0) > 0) {
                            if (status == 0) {
                                ContactSyncHelper.applyRequestResult(ContactSyncHelper.this);
                            }
                            CallbackUtils.notifyResult(callback, status, desc);
                        }
                    }
                });
            }
            if (!groupIds.isEmpty()) {
                Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups = new LinkedHashMap<Long, GetGroupInfoListTaskMng.GroupEntity>();
                for (long gid : groupIds) {
                    // Each group is requested with only its id. The entities passed back are not
                    // read, because applyRequestResult works from the pending sets.
                    GetGroupInfoListTaskMng.GroupEntity group = new GetGroupInfoListTaskMng.GroupEntity(gid, null);
                    groups.put(gid, group);
                }
                new GetGroupInfoListTask(ClientSession.getContext(), groups, new GetGroupInfoListTask.GetGroupInfoInBatchCallback() {

                    @Override
                    public final void gotResult(int status, String desc, Map<Long, GetGroupInfoListTaskMng.GroupEntity> groupEntities) {
                        if (status == 0 ? pendingFetches.decrementAndGet() == 0 : pendingFetches.getAndSet(0) > 0) {
                            if (status == 0) {
                                ContactSyncHelper.applyRequestResult(ContactSyncHelper.this);
                            }
                            CallbackUtils.notifyResult(callback, status, desc);
                        }
                    }
                }, false).execute();
            }
        }

        // Runs in response mode and whenever at least one fetch was started, right after starting
        // them and independent of their results.
        EventDispatcher.getInstance().dispatch(0L, syncMsgs);

    }

}
