/*
 * Reads and writes rows of one group table through DbExecutor and updates ConversationCache after
 * writes succeed. Most public entry points first call ApiUtils.isReady and return a neutral value
 * (false, 0 or null) when it refuses. Synchronous reads pass their Cursor to a private read helper
 * that maps the first row and closes the cursor. Writes build ContentValues, often with
 * toContentValues, and on success call notifyGroupChanged, which turns the touched columns into
 * title, avatar, no-disturb and cache updates. The async variants return Task chains whose
 * continuations run the same notification once the database result arrives.
 */
package cn.jpush.im.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.jpush.im.android.AppContextHolder;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.conversation.GroupInfoImpl;
import cn.jpush.im.android.entity.UserInfoImpl;
import cn.jpush.im.android.image.ApiUtils;
import cn.jpush.im.android.image.FileStorage;
import cn.jpush.im.android.image.HashUtils;
import cn.jpush.im.android.image.JsonUtil;
import cn.jpush.im.android.image.Logger;
import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;

import com.google.gson.jpush.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class GroupDao {
    /**
     * Table of table name, SQL text, selections, column keys, log tags and log messages, read by
     * index throughout the class. It is assigned once, when the static initializer finishes, and
     * no method here writes to it afterwards.
     */
    static final String[] STRINGS;

    // Decodes the obfuscated string table.
    static {
        // Fills a 50-slot array, one entry per pass of the outer loop. Each pass turns the current
        // source string into a char array, XORs every char with one of five keys chosen by its
        // position modulo 5, interns the result and stores it at the current index.
        String[] strings = new String[50];
        String encoded = "";
        int state = -1;
        int index = 0;
        outer: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decode;
            if (length <= 1) {
                pos = 0;
                decode = 1;
            } else {
                pos = 0;
                decode = 0;
            }
            // Alternates between two phases. When decode is set it transforms characters starting
            // at pos; otherwise it checks whether pos has reached the end and, if so, stores the
            // finished string.
            while (true) {
                if (decode != 0) {
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int key;
                        // The key repeats with period 5 over the character position, so position 7
                        // uses the same key as position 2.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 74;
                                break;
                            case 1:
                                key = 19;
                                break;
                            case 2:
                                key = 31;
                                break;
                            case 3:
                                key = 15;
                                break;
                            default:
                                key = 84;
                                break;
                        }
                        chars[pos] = (char) (ch ^ key);
                        keyIndex++;
                        // For a non-empty array this breaks after one character. Control then
                        // returns to the phase switch, which re-enters this branch until pos
                        // reaches length.
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    pos = keyIndex;
                    decode = 0;
                    continue;
                }
                if (length <= pos) {
                    String decoded = new String(chars).intern();
                    // Each case stores the string, moves index to the next slot and advances
                    // state. The default branch handles the first pass (state -1) and writes slot
                    // 0. Case 48 writes slot 49, publishes the array to STRINGS and leaves the
                    // outer loop.
                    switch (state) {
                        case 0:
                            strings[index] = decoded;
                            index = 2;
                            encoded = "";
                            state = 1;
                            break;
                        case 1:
                            strings[index] = decoded;
                            index = 3;
                            encoded = "";
                            state = 2;
                            break;
                        case 2:
                            strings[index] = decoded;
                            index = 4;
                            encoded = "";
                            state = 3;
                            break;
                        case 3:
                            strings[index] = decoded;
                            encoded = "";
                            state = 4;
                            index = 5;
                            break;
                        case 4:
                            strings[index] = decoded;
                            index = 6;
                            encoded = "";
                            state = 5;
                            break;
                        case 5:
                            strings[index] = decoded;
                            index = 7;
                            encoded = "";
                            state = 6;
                            break;
                        case 6:
                            strings[index] = decoded;
                            index = 8;
                            encoded = "";
                            state = 7;
                            break;
                        case 7:
                            strings[index] = decoded;
                            index = 9;
                            encoded = "";
                            state = 8;
                            break;
                        case 8:
                            strings[index] = decoded;
                            index = 10;
                            encoded = "";
                            state = 9;
                            break;
                        case 9:
                            strings[index] = decoded;
                            index = 11;
                            encoded = "";
                            state = 10;
                            break;
                        case 10:
                            strings[index] = decoded;
                            index = 12;
                            encoded = "";
                            state = 11;
                            break;
                        case 11:
                            strings[index] = decoded;
                            index = 13;
                            encoded = "";
                            state = 12;
                            break;
                        case 12:
                            strings[index] = decoded;
                            index = 14;
                            encoded = "";
                            state = 13;
                            break;
                        case 13:
                            strings[index] = decoded;
                            encoded = "";
                            state = 14;
                            index = 15;
                            break;
                        case 14:
                            strings[index] = decoded;
                            index = 16;
                            encoded = "";
                            state = 15;
                            break;
                        case 15:
                            strings[index] = decoded;
                            index = 17;
                            encoded = "";
                            state = 16;
                            break;
                        case 16:
                            strings[index] = decoded;
                            index = 18;
                            encoded = "";
                            state = 17;
                            break;
                        case 17:
                            strings[index] = decoded;
                            encoded = "";
                            state = 18;
                            index = 19;
                            break;
                        case 18:
                            strings[index] = decoded;
                            index = 20;
                            encoded = "";
                            state = 19;
                            break;
                        case 19:
                            strings[index] = decoded;
                            index = 21;
                            encoded = "";
                            state = 20;
                            break;
                        case 20:
                            strings[index] = decoded;
                            index = 22;
                            encoded = "";
                            state = 21;
                            break;
                        case 21:
                            strings[index] = decoded;
                            index = 23;
                            encoded = "";
                            state = 22;
                            break;
                        case 22:
                            strings[index] = decoded;
                            index = 24;
                            encoded = "";
                            state = 23;
                            break;
                        case 23:
                            strings[index] = decoded;
                            index = 25;
                            encoded = "";
                            state = 24;
                            break;
                        case 24:
                            strings[index] = decoded;
                            index = 26;
                            encoded = "";
                            state = 25;
                            break;
                        case 25:
                            strings[index] = decoded;
                            index = 27;
                            encoded = "";
                            state = 26;
                            break;
                        case 26:
                            strings[index] = decoded;
                            index = 28;
                            encoded = "";
                            state = 27;
                            break;
                        case 27:
                            strings[index] = decoded;
                            index = 29;
                            encoded = "";
                            state = 28;
                            break;
                        case 28:
                            strings[index] = decoded;
                            index = 30;
                            encoded = "";
                            state = 29;
                            break;
                        case 29:
                            strings[index] = decoded;
                            encoded = "";
                            state = 30;
                            index = 31;
                            break;
                        case 30:
                            strings[index] = decoded;
                            index = 32;
                            encoded = "";
                            state = 31;
                            break;
                        case 31:
                            strings[index] = decoded;
                            index = 33;
                            encoded = "";
                            state = 32;
                            break;
                        case 32:
                            strings[index] = decoded;
                            index = 34;
                            encoded = "";
                            state = 33;
                            break;
                        case 33:
                            strings[index] = decoded;
                            index = 35;
                            encoded = "";
                            state = 34;
                            break;
                        case 34:
                            strings[index] = decoded;
                            index = 36;
                            encoded = "";
                            state = 35;
                            break;
                        case 35:
                            strings[index] = decoded;
                            index = 37;
                            encoded = "";
                            state = 36;
                            break;
                        case 36:
                            strings[index] = decoded;
                            index = 38;
                            encoded = "";
                            state = 37;
                            break;
                        case 37:
                            strings[index] = decoded;
                            index = 39;
                            encoded = "";
                            state = 38;
                            break;
                        case 38:
                            strings[index] = decoded;
                            encoded = "";
                            state = 39;
                            index = 40;
                            break;
                        case 39:
                            strings[index] = decoded;
                            encoded = "";
                            state = 40;
                            index = 41;
                            break;
                        case 40:
                            strings[index] = decoded;
                            encoded = "";
                            index = 42;
                            state = 41;
                            break;
                        case 41:
                            strings[index] = decoded;
                            encoded = "";
                            state = 42;
                            index = 43;
                            break;
                        case 42:
                            strings[index] = decoded;
                            encoded = "";
                            state = 43;
                            index = 44;
                            break;
                        case 43:
                            strings[index] = decoded;
                            encoded = "";
                            state = 44;
                            index = 45;
                            break;
                        case 44:
                            strings[index] = decoded;
                            encoded = "";
                            state = 45;
                            index = 46;
                            break;
                        case 45:
                            strings[index] = decoded;
                            encoded = "";
                            state = 46;
                            index = 47;
                            break;
                        case 46:
                            strings[index] = decoded;
                            encoded = "";
                            state = 47;
                            index = 48;
                            break;
                        case 47:
                            strings[index] = decoded;
                            index = 49;
                            encoded = "";
                            state = 48;
                            break;
                        case 48:
                            strings[index] = decoded;
                            STRINGS = strings;
                            break outer;
                        default:
                            strings[index] = decoded;
                            encoded = "";
                            index = 1;
                            state = 0;
                            break;
                    }
                    break;
                }
                decode = 1;
            }
        }
    }

    /**
     * Splices colName between two fixed query fragments and binds groupID as the only argument. It
     * returns that column's int from the first row, or 0 when not ready, when there is no cursor
     * or when no row matches. readIntColumn looks the value up under the same colName, so the
     * query must return a column with that name.
     */
    public static int getIntColumn(long groupID, String colName) {
        if (!ApiUtils.isReady(STRINGS[6]))
            return 0;
        Cursor cursor = DbExecutor.rawQuery(STRINGS[5] + colName + STRINGS[7], new String[]{String.valueOf(groupID)});
        return readIntColumn(cursor, colName);
    }

    /**
     * Updates the row matched by selection STRINGS[39] with groupID bound. It resolves to false at
     * once when not ready or when values is null; otherwise it resolves to DbExecutor's update
     * result. Cache notification happens in the continuation, so it follows the write instead of
     * racing it.
     */
    public static Task<Boolean> updateGroup(final long groupID, final ContentValues values) {
        if (!ApiUtils.isReady(STRINGS[36]))
            return Task.forResult(false);
        if (values == null) {
            Logger.error(STRINGS[17], STRINGS[38]);
            return Task.forResult(false);
        }
        return DbExecutor.updateAsync(STRINGS[0], values, STRINGS[39], new String[]{String.valueOf(groupID)})
                .continueWith(new Continuation<Boolean, Boolean>() {
                    // Separate three-entry table holding this continuation's log tag and the two
                    // message fragments. It is filled by the same pass-by-pass scheme, with its
                    // own key cycle.
                    private static final String[] STRINGS;

                    // Decodes the obfuscated string table.
                    static {
                        String[] strings = new String[3];
                        String encoded = "";
                        int state = -1;
                        int index = 0;
                        outer: while (true) {
                            char[] chars = encoded.toCharArray();
                            int length = chars.length;
                            int pos;
                            int decode;
                            if (length <= 1) {
                                pos = 0;
                                decode = 1;
                            } else {
                                pos = 0;
                                decode = 0;
                            }
                            while (true) {
                                if (decode != 0) {
                                    int keyIndex = pos;
                                    while (true) {
                                        char ch = chars[pos];
                                        // Slots 0 and 2 keep the default key, and slots 1, 3 and 4
                                        // each get their own.
                                        int slot = keyIndex % 5;
                                        int key = 103;
                                        switch (slot) {
                                            case 0:
                                            case 2:
                                                break;
                                            case 1:
                                                key = 7;
                                                break;
                                            case 3:
                                                key = 68;
                                                break;
                                            default:
                                                key = 49;
                                                break;
                                        }
                                        chars[pos] = (char) (ch ^ key);
                                        keyIndex++;
                                        if (length != 0) {
                                            break;
                                        }
                                        pos = length;
                                    }
                                    pos = keyIndex;
                                    decode = 0;
                                    continue;
                                }
                                if (length <= pos) {
                                    String decoded = new String(chars).intern();
                                    switch (state) {
                                        case 0:
                                            strings[index] = decoded;
                                            index = 2;
                                            encoded = "";
                                            state = 1;
                                            break;
                                        case 1:
                                            strings[index] = decoded;
                                            STRINGS = strings;
                                            break outer;
                                        default:
                                            strings[index] = decoded;
                                            encoded = "";
                                            state = 0;
                                            index = 1;
                                            break;
                                    }
                                    break;
                                }
                                decode = 1;
                            }
                        }
                    }

                    @Override
                    public Boolean then(Task<Boolean> e) throws Exception {
                        // Logs the outcome together with the full values map whether or not the
                        // update succeeded. Only a true result goes on to notifyGroupChanged.
                        boolean update = e.getResult();
                        Logger.info(STRINGS[0], STRINGS[1] + update + STRINGS[2] + values);
                        if (update) {
                            notifyGroupChanged(groupID, values);
                        }
                        return update;
                    }
                });
    }

    /**
     * Asynchronous upsert. The existence query STRINGS[33] feeds GroupQueryCallback, which yields
     * a boolean; when ApiUtils.isReady refuses, that first stage is simply false. The cover flags
     * only affect the update branch, because the insert branch always writes the no-disturb and
     * blocked fields from groupInfo.
     */
    public static Task<Boolean> updateGroupInfo(final GroupInfoImpl groupInfo, final boolean coverNoDisturb, final boolean coverGroupBlock) {
        if (groupInfo == null) {
            Logger.error(STRINGS[17], STRINGS[22]);
            return Task.forResult(false);
        }
        final long groupID = groupInfo.getGroupID();
        return (ApiUtils.isReady(STRINGS[42]) ? DbExecutor.rawQueryAsync(STRINGS[33], new String[]{String.valueOf(groupID)}).continueWith(new GroupQueryCallback()) : Task.forResult(false))
                .continueWithTask(new Continuation<Boolean, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(Task<Boolean> e) throws Exception {
                        // True means a row exists. It is updated through updateGroup with the
                        // caller's cover flags, so columns the flags leave out keep their stored
                        // values, and updateGroup handles the cache notification.
                        if (e.getResult()) {
                            if (groupInfo == null) {
                                Logger.error(STRINGS[17], STRINGS[21]);
                                return Task.forResult(false);
                            } else {
                                return updateGroup(groupInfo.getGroupID(),
                                        toContentValues(groupInfo, coverNoDisturb, coverGroupBlock));
                            }
                        } else {
                            // False means a fresh row is inserted with both cover flags on.
                            // GroupUpdateCallback receives groupInfo and the exact values
                            // inserted, and LogCallback ends the chain.
                            ContentValues contentValues = toContentValues(groupInfo, true, true);
                            return DbExecutor.insertAsync(STRINGS[0], contentValues)
                                    .continueWith(new GroupUpdateCallback(groupInfo, contentValues))
                                    .continueWith(new LogCallback());
                        }
                    }
                });
    }

    /**
     * Maps the first row of query STRINGS[13], with groupID bound, into a GroupInfoImpl. Returns
     * null when not ready or when no row comes back.
     */
    public static GroupInfoImpl queryGroup(long groupID) {
        if (!ApiUtils.isReady(STRINGS[14]))
            return null;
        return readGroup(DbExecutor.rawQuery(STRINGS[13], new String[]{String.valueOf(groupID)}));
    }

    /**
     * Runs STRINGS[24] with no arguments and collects the group-ID column of every row. It returns
     * null, never an empty list, when not ready or when no rows come back.
     */
    public static List<Long> getAllGroupIds() {
        if (!ApiUtils.isReady(STRINGS[23]))
            return null;
        return readGroupIds(DbExecutor.rawQuery(STRINGS[24], null));
    }

    /**
     * Synchronous upsert. When isGroupExists reports the ID absent, it inserts and counts any
     * positive row ID as success. Otherwise it updates with both cover flags off, so the stored
     * no-disturb and blocked values are left as they are. Both paths notify the cache only on
     * success.
     */
    public static boolean insertOrUpdateGroup(GroupInfoImpl groupInfo) {
        if (groupInfo == null) {
            Logger.error(STRINGS[17], STRINGS[22]);
            return false;
        }
        if (!isGroupExists(groupInfo.getGroupID())) {
            return insertGroup(groupInfo) > 0;
        } else if (groupInfo == null) {
            Logger.error(STRINGS[17], STRINGS[21]);
            return false;
        } else {
            return updateGroupById(groupInfo.getGroupID(), toContentValues(groupInfo, false, false));
        }
    }

    /**
     * Applies one set of values to every group whose ID is in groups. The selection is an IN
     * clause over the group-ID column built by HashUtils.buildInClause, with no bound arguments. A
     * null or empty collection returns false before the database is touched.
     */
    public static boolean updateGroups(Collection<Long> groups, ContentValues values) {
        if (groups == null || groups.isEmpty()) {
            Logger.warn(STRINGS[17], STRINGS[37]);
            return false;
        }
        if (!ApiUtils.isReady(STRINGS[36]))
            return false;
        boolean update = DbExecutor.update(STRINGS[0], values,
                HashUtils.buildInClause(STRINGS[16], groups), null);
        // On success, each ID in groups goes through notifyGroupChanged with the same values, one
        // call per ID in iteration order.
        if (update) {
            Iterator groupIt = groups.iterator();
            while (groupIt.hasNext()) {
                notifyGroupChanged(((Long) groupIt.next()).longValue(), values);
            }

        }
        return update;
    }

    /**
     * Inserts every mapped field, including no-disturb and blocked, and returns DbExecutor's row
     * ID. Only a positive result triggers notifyGroupChanged. groupInfo must be non-null because
     * toContentValues reads it directly.
     */
    public static long insertGroup(GroupInfoImpl groupInfo) {
        ContentValues contentValues = toContentValues(groupInfo, true, true);
        long result = DbExecutor.insert(STRINGS[0], contentValues);
        if (result > 0) {
            notifyGroupChanged(groupInfo.getGroupID(), contentValues);
        }
        return result;
    }

    /**
     * Sets the no-disturb column STRINGS[3] to 0 on the rows matched by selection STRINGS[2], with
     * no arguments.
     */
    public static Task<Boolean> resetNoDisturb() {
        if (!ApiUtils.isReady(STRINGS[1]))
            return Task.forResult(Boolean.valueOf(false));
        ContentValues contentValues = new ContentValues();
        contentValues.put(STRINGS[3], Integer.valueOf(0));
        return DbExecutor.updateAsync(STRINGS[0], contentValues, STRINGS[2], null)
                .continueWith(new Continuation<Boolean, Boolean>() {
                    @Override
                    public Boolean then(Task<Boolean> e) throws Exception {
                        Boolean update = e.getResult();
                        // Success calls ConversationCache.clearGroupAtFlags instead of
                        // notifyGroupChanged, so neither per-group cache updates nor
                        // onNoDisturbChanged fire from this path.
                        if (update.booleanValue()) {
                            ConversationCache.getInstance().clearGroupAtFlags();
                        }
                        return update;
                    }
                });
    }

    /**
     * Sets the blocked column STRINGS[9] to 0 on the rows matched by selection STRINGS[10], with
     * no arguments. On success it calls ConversationCache.clearGroupMute rather than notifying
     * each group.
     */
    public static Task<Boolean> resetBlocked() {
        if (!ApiUtils.isReady(STRINGS[8]))
            return Task.forResult(Boolean.valueOf(false));
        ContentValues contentValues = new ContentValues();
        contentValues.put(STRINGS[9], Integer.valueOf(0));
        return DbExecutor.updateAsync(STRINGS[0], contentValues, STRINGS[10], null)
                .continueWith(new Continuation<Boolean, Boolean>() {
                    @Override
                    public Boolean then(Task<Boolean> e) throws Exception {
                        Boolean update = e.getResult();
                        if (update.booleanValue()) {
                            ConversationCache.getInstance().clearGroupMute();
                        }
                        return update;
                    }
                });
    }

    /**
     * Reads the JSON set in column STRINGS[4] from the first row of query STRINGS[44]. A null JSON
     * value yields an empty set. When not ready or when no row matches, the result is null.
     */
    public static Set<Long> getMemberIds(long groupId) {
        if (!ApiUtils.isReady(STRINGS[43]))
            return null;
        return readIdSet(DbExecutor.rawQuery(STRINGS[44], new String[]{String.valueOf(groupId)}));
    }

    /**
     * Same pattern for column STRINGS[15] through query STRINGS[12]. Whatever JsonUtil.fromJson
     * returns, null included, is passed back unchanged.
     */
    public static Set<Long> getExtraIds(long id) {
        if (!ApiUtils.isReady(STRINGS[11])) {
            return null;
        }
        return readMemberIds(DbExecutor.rawQuery(STRINGS[12], new String[]{String.valueOf(id)}));
    }

    /**
     * Same pattern for column STRINGS[35] through query STRINGS[40], also returning JsonUtil's
     * result unchanged.
     */
    public static Set<Long> getIdSet(long groupId) {
        if (!ApiUtils.isReady(STRINGS[41]))
            return null;
        return readIdSetFromDb(DbExecutor.rawQuery(STRINGS[40], new String[]{String.valueOf(groupId)}));
    }

    /**
     * Always sets the seven group ID and profile columns. No-disturb and blocked are added only
     * when their flag is true, so an update built with false leaves those columns as stored.
     * notifyGroupChanged branches on which keys are present, so a false flag also suppresses the
     * matching side effect, such as onNoDisturbChanged. The member column STRINGS[4] is never set
     * here, so the title rebuild in notifyGroupChanged runs only for values built elsewhere.
     */
    static ContentValues toContentValues(GroupInfoImpl groupInfo, boolean cover_no_disturb, boolean cover_group_block) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(STRINGS[16], Long.valueOf(groupInfo.getGroupID()));
        contentValues.put(STRINGS[29], groupInfo.getGroupName());
        contentValues.put(STRINGS[27], groupInfo.getGroupDescription());
        contentValues.put(STRINGS[30], Integer.valueOf(groupInfo.getGroupLevel()));
        contentValues.put(STRINGS[32], Integer.valueOf(groupInfo.getGroupFlag()));
        contentValues.put(STRINGS[31], Integer.valueOf(groupInfo.getMaxMemberCount()));
        contentValues.put(STRINGS[28], groupInfo.getAvatar());
        if (cover_no_disturb)
            contentValues.put(STRINGS[3], Integer.valueOf(groupInfo.getNoDisturb()));
        if (cover_group_block)
            contentValues.put(STRINGS[9], Integer.valueOf(groupInfo.isGroupBlocked()));
        return contentValues;
    }

    // Builds a title from the display names of at most five members.
    public static String buildGroupName(long groupId, String fallbackTitle) {
        // Example: with eight member IDs, the array keeps the first five in the set's iteration
        // order before users are fetched. Five or fewer IDs are used as they are, and a null
        // collection is passed on unchanged.
        StringBuilder builder = new StringBuilder();
        Collection<Long> memberIds = getMemberIds(groupId);
        if (memberIds != null && memberIds.size() > 5) {
            Long[] ids = new Long[memberIds.size()];
            memberIds.toArray(ids);
            memberIds = Arrays.asList(Arrays.copyOf(ids, 5));
        }
        UserDao.getInstance();
        List<UserInfoImpl> users = UserDao.queryUsers(memberIds);
        // Display names are used only when the list is non-empty and holds no null entry.
        // Otherwise the fallback title is used when non-empty, else the numeric group ID, so group
        // 1001 with no title yields "1001".
        if (users != null && !users.isEmpty() && !users.contains(null)) {
            Iterator<UserInfoImpl> iterator = users.iterator();
            while (iterator.hasNext()) {
                builder.append(iterator.next().getDisplayName(true));
                if (iterator.hasNext()) {
                    builder.append("");
                }
            }
        } else if (!TextUtils.isEmpty(fallbackTitle)) {
            Logger.info(STRINGS[17], STRINGS[19]);
            builder.append(fallbackTitle);
        } else {
            Logger.info(STRINGS[17], STRINGS[18]);
            builder.append(groupId);
        }
        return builder.toString();
    }

    /**
     * Turns the keys a write touched into cache updates. Mostly the presence of a key decides, but
     * an empty new name is not pushed as a title. values must be non-null. Whatever branches run,
     * the last step always forwards the full values to ConversationCache.updateGroupInfo.
     */
    static void notifyGroupChanged(long groupId, ContentValues values) {
        if (values.containsKey(STRINGS[29])) {
            if (!TextUtils.isEmpty(values.getAsString(STRINGS[29]))) {
                Logger.info(STRINGS[17], STRINGS[46]);
                ConversationCache.getInstance().updateTitle(ConversationType.group, String.valueOf(groupId), "", values.getAsString(STRINGS[29]));
            }
        }
        // A member-list change rebuilds the title only when the stored group has an empty name and
        // a conversation exists. In addition, its title must be empty, equal the target ID
        // ignoring case, or belong to a group of five or fewer members.
        // getOrCreateGroupConversation runs before these checks, so it is called even when no
        // rebuild follows. The current title becomes buildGroupName's fallback.
        if (values.containsKey(STRINGS[4])) {
            GroupInfo groupInfo = queryGroup(groupId);
            Conversation conversation = ConversationCache.getInstance().getOrCreateGroupConversation(groupId);
            if (groupInfo != null && TextUtils.isEmpty(groupInfo.getGroupName()))
                if ((conversation != null) && (TextUtils.isEmpty(conversation.getTitle())
                        || conversation.getTitle().equalsIgnoreCase(conversation.getTargetId())
                        || groupInfo.getGroupMembers().size() <= 5)) {
                    Logger.info(STRINGS[17], STRINGS[45]);
                    ConversationCache.getInstance().updateTitle(ConversationType.group, String.valueOf(groupId), "", buildGroupName(groupId, conversation.getTitle()));
                }
        }
        // The conversation's extra is set to the FileStorage cache path derived from the new
        // avatar value.
        if (values.containsKey(STRINGS[28])) {
            ConversationCache.getInstance().setExtra(ConversationType.group, String.valueOf(groupId), "", FileStorage.getCachePath(values.getAsString(STRINGS[28])));
        }
        // Only writes that carry the no-disturb column fire AppContextHolder.onNoDisturbChanged.
        if (values.containsKey(STRINGS[3]))
            AppContextHolder.onNoDisturbChanged();
        ConversationCache.getInstance().updateGroupInfo(groupId, values);
    }

    /**
     * Reads column STRINGS[47] from the first row of query STRINGS[20], with the same readiness
     * key as getIntColumn. Returns 0 when not ready or when no row matches.
     */
    public static long getOwnerId(long groupID) {
        if (!ApiUtils.isReady(STRINGS[6]))
            return 0L;
        return readOwnerId(DbExecutor.rawQuery(STRINGS[20], new String[]{String.valueOf(groupID)}));
    }

    /**
     * Closes the cursor on every path and returns 0 for a null or empty cursor. The while loop
     * acts as an if, because it returns on its first row.
     */
    private static int readIntColumn(Cursor cursor, String colName) {
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor == null) {
                return 0;
            }
            cursor.close();
            return 0;
        }
        try {
            while (cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex(colName));
            }
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Collects one long per row in cursor order. An empty cursor gives null, so callers see null
     * rather than an empty list when there are no groups.
     */
    private static List<Long> readGroupIds(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        try {
            ArrayList<Long> ids = new ArrayList<Long>();
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(
                        cursor.getColumnIndex(STRINGS[16])));
            }
            return ids;
        } finally {
            cursor.close();
        }
    }

    /**
     * Maps only the first row. The three ID sets are parsed from JSON columns while the cursor is
     * still open, so the close in finally must stay after them. The member set comes back empty
     * rather than null when its JSON is null.
     */
    private static GroupInfoImpl readGroup(Cursor c) {
        if (c == null || c.getCount() <= 0) {
            if (c == null) {
                return null;
            }
            c.close();
            return null;
        }
        GroupInfoImpl owner = null;
        try {
            if (c.moveToNext() && c != null) {
                owner = new GroupInfoImpl();
                owner.setRowId(c.getInt(c.getColumnIndex(STRINGS[49])));
                owner.setGroupID(c.getLong(c.getColumnIndex(STRINGS[16])));
                owner.setOwnerName(c.getString(c.getColumnIndex(STRINGS[48])));
                owner.setGroupName(c.getString(c.getColumnIndex(STRINGS[29])));
                owner.setGroupDescription(c.getString(c.getColumnIndex(STRINGS[27])));
                owner.setGroupLevel(c.getInt(c.getColumnIndex(STRINGS[30])));
                owner.setGroupFlag(c.getInt(c.getColumnIndex(STRINGS[32])));
                owner.setOwnerId(c.getLong(c.getColumnIndex(STRINGS[47])));
                owner.setNoDisturb(c.getInt(c.getColumnIndex(STRINGS[3])));
                owner.setMaxMemberCount(c.getInt(c.getColumnIndex(STRINGS[31])));
                owner.setGroupBlocked(c.getInt(c.getColumnIndex(STRINGS[9])));
                owner.setGroupMemberIds(parseMemberIds(c));
                owner.setExtraIds(parseExtraIds(c));
                owner.setIdSet(parseIdSet(c));
                owner.setAvatar(c.getString(c.getColumnIndex(STRINGS[28])));
            }
            return owner;
        } finally {
            c.close();
        }
    }

    /**
     * Runs STRINGS[33] and lets hasRows judge the result by a count column. Returns false when not
     * ready, when no row comes back or when the count is 0.
     */
    public static boolean isGroupExists(long groupID) {
        if (!ApiUtils.isReady(STRINGS[34]))
            return false;
        Cursor cursor = DbExecutor.rawQuery(STRINGS[33],
                new String[]{String.valueOf(groupID)});
        return hasRows(cursor);
    }

    /**
     * Parses column STRINGS[15] of the first row through parseExtraIds. It backs getExtraIds and
     * returns null for a null or empty cursor.
     */
    private static Set<Long> readMemberIds(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor == null) {
                return null;
            }
            cursor.close();
            return null;
        }
        Set<Long> set = null;
        try {
            if (cursor.moveToNext()) {
                set = parseExtraIds(cursor);
            }
            return set;
        } finally {
            cursor.close();
        }
    }

    /**
     * Parses column STRINGS[4] of the first row through parseMemberIds, so a null JSON value
     * becomes an empty set. It backs getMemberIds.
     */
    private static Set<Long> readIdSet(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor == null) {
                return null;
            }
            cursor.close();
            return null;
        }
        Set<Long> set = null;
        try {
            if (cursor.moveToNext()) {
                set = parseMemberIds(cursor);
            }
            return set;
        } finally {
            cursor.close();
        }
    }

    /**
     * Parses column STRINGS[35] of the first row through parseIdSet and backs getIdSet. A null or
     * empty cursor gives null.
     */
    private static Set<Long> readIdSetFromDb(Cursor c) {
        if (c == null || c.getCount() <= 0) {
            if (c == null) {
                return null;
            }
            c.close();
            return null;
        }
        Set<Long> result = null;
        try {
            if (c.moveToNext()) {
                result = parseIdSet(c);
            }
            return result;
        } finally {
            c.close();
        }
    }

    /**
     * Reads the long in column STRINGS[47] from the first row and closes the cursor on every path.
     * It defaults to 0L.
     */
    private static long readOwnerId(Cursor cursor) {
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor == null) {
                return 0L;
            }
            cursor.close();
            return 0L;
        }
        long ownerId = 0L;
        try {
            if (cursor.moveToNext()) {
                ownerId = cursor.getLong(
                        cursor.getColumnIndex(STRINGS[47]));
            }
            return ownerId;
        } finally {
            cursor.close();
        }
    }

    /**
     * Expects the cursor to be positioned on a row already, and neither moves nor closes it. It
     * reads the STRINGS[4] text as a JSON set of longs through a Gson TypeToken, and replaces a
     * null result with an empty LinkedHashSet.
     */
    private static Set<Long> parseMemberIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        Set<Long> set = JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex(STRINGS[4])),
                new TypeToken<Set<Long>>() {
                });
        if (set == null) {
            set = new LinkedHashSet<Long>();
        }
        return set;
    }

    /**
     * Same row contract as parseMemberIds, for column STRINGS[15], but without the empty-set
     * substitution.
     */
    private static Set<Long> parseExtraIds(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        return JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex(STRINGS[15])),
                new TypeToken<Set<Long>>() {
                });
    }

    /**
     * Same row contract for column STRINGS[35], also returning JsonUtil's result as it is.
     */
    private static Set<Long> parseIdSet(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        return JsonUtil.fromJson(cursor.getString(cursor.getColumnIndex(STRINGS[35])),
                new TypeToken<Set<Long>>() {
                });
    }

    /**
     * Decides by the integer in column STRINGS[25], not by how many rows came back. With several
     * rows, the last row's value wins. Example: a single row holding 0 gives false, and one
     * holding 3 gives true. The cursor is closed and the count logged on every path, including
     * null and empty cursors, which leave count at 0.
     */
    static boolean hasRows(Cursor cursor) {
        int count = 0;
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            try {
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex(STRINGS[25]));
                }
            } finally {
                cursor.close();
            }
        }
        Logger.warn(STRINGS[17], STRINGS[26] + count);
        return count > 0;
    }

    /**
     * Synchronous counterpart of updateGroup, with the same readiness key, null check and
     * selection STRINGS[39]. It returns the boolean directly and runs notifyGroupChanged on the
     * calling thread, only after a successful update.
     */
    public static boolean updateGroupById(long groupId, ContentValues contentValues) {
        if (!ApiUtils.isReady(STRINGS[36]))
            return false;
        if (contentValues == null) {
            Logger.error(STRINGS[17], STRINGS[38]);
            return false;
        }
        boolean updated = DbExecutor.update(STRINGS[0], contentValues, STRINGS[39], new String[]{String.valueOf(groupId)});
        if (updated) {
            notifyGroupChanged(groupId, contentValues);
        }
        return updated;
    }
}
