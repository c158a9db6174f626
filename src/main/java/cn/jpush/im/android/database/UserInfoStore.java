/*
 * Keeps user contact records in the database and mirrors them in a process-wide in-memory cache
 * keyed by user id. Reads check the cache first, fall back to UserTable, and cache what they find.
 * Writes go to the database first and then patch the cached ContactInfo if one exists, without
 * loading users that are not cached. Column names come from a string table decoded once at class
 * load and indexed by position, so every update depends on those indexes staying aligned. Nearly
 * every member is static; the singleton instance is needed only for importContacts.
 */
package cn.jpush.im.android.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.ContactInfo;
import cn.jpush.im.android.image.JsonUtil;
import cn.jpush.im.android.image.Logger;
import cn.jpush.im.android.image.UserIdHelper;
import cn.jpush.im.android.tasks.JsonModels;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UserInfoStore {

    /**
     * Shared by all threads and never bounded or evicted except by clearUserCache.
     * ConcurrentHashMap rejects null keys and values, which is why each put below is guarded by a
     * null check. Entries are the same ContactInfo objects returned by getUser, so setter calls on
     * them change what later readers see.
     */
    private static Map<Long, ContactInfo> userCache = new ConcurrentHashMap<Long, ContactInfo>();
    private static UserInfoStore instance;
    /**
     * Read by position throughout: index 4 is written wherever the star flag changes, 1 for the
     * blacklist flag, 8 for the marked flag, and 6 and 3 for the note name and note text.
     */
    private static final String[] columnNames;

    static {
        // column names are stored XOR-encoded and decoded once on class load
        columnNames = decodeStrings(new String[]{
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        }, new int[]{6, 116, 75, 66, 66});
    }

    private UserInfoStore() {}

    /**
     * XORs each character with the key entry chosen by its position modulo the key length,
     * restarting at key[0] for every string; with a 5-int key, position 6 uses key[1]. Results are
     * interned, so equal decoded strings share one instance.
     */
    private static String[] decodeStrings(String[] encoded, int[] key) {
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * A cache hit returns at once. On a miss the database is queried and a found user is cached;
     * an absent user yields null and hits the database again on every later call, since nothing is
     * cached for it.
     */
    public static ContactInfo getUser(long userId){

        ContactInfo info = getCachedUser(userId);

        if(null == info){
            //find from database
            info = UserTable.loadUser(userId);
            //cache it
            if(null != info) cacheUser(info);
        }

        return info;
    }

    public static ContactInfo getUserByName(String userName, String avatarId){

        // The id is derived from the name and avatarId pair, after which the path is the same
        // cache-then-database lookup as getUser.
        long userId = UserIdHelper.getUserId(userName, avatarId);

        ContactInfo info = getCachedUser(userId);

        if(null == info){
            //find from database
            info = UserTable.loadUser(userId);
            //cache it
            if(null != info) cacheUser(info);
        }

        return info;
    }


    public static List<ContactInfo> getUsers(Collection<Long> userIds){

        if(null != userIds){
            // LinkedHashMap keeps the caller's order and collapses duplicate ids; ids missing from
            // the cache are stored with a null value as placeholders for the database pass.
            Map<Long, ContactInfo> map = new LinkedHashMap<Long, ContactInfo>();
            List<ContactInfo> lst = new ArrayList<ContactInfo>();

            for(Long userId: userIds){
                ContactInfo info = getCachedUser(userId);
                map.put(userId, info);
            }

            // The database is skipped entirely when every id was already cached.
            if(map.containsValue(null)){
                //find from database
                UserTable.loadUsersInto(map);
                //cache them
                cacheUsers(map);
            }
            lst.addAll(map.values());
            // Drops ids the database did not resolve either, so the list can be shorter than the
            // input; for example [5, 3, 5] yields at most two users, in first-seen order.
            lst.removeAll(Collections.singleton(null));
            return lst;
        }
        // A null collection returns null rather than an empty list.
        return null;
    }

    public static void clearUserCache(){
        UserInfoStore.userCache.clear();
    }

    /**
     * Lazily created under the class lock, so concurrent first calls still get a single instance.
     */
    public static synchronized UserInfoStore getInstance() {
        if (instance == null) {
            instance = new UserInfoStore();
        }
        return instance;
    }

    public static boolean clearAllStarred(){

        // Resets the star flag for every row with one DbExecutor.update call instead of per-id
        // updates, then clears it on each cached entry so cache and database agree.
        ContentValues values = new ContentValues();
        values.put(columnNames[4], 0);
        DbExecutor.update(columnNames[7], values, columnNames[14], null);

        for(ContactInfo userInfo: UserInfoStore.userCache.values()){
            if(null != userInfo) userInfo.setStarFlag(0);
        }
        return true;
    }

    public static boolean updateStarred(long id, boolean isStarred) {
        ContentValues values = new ContentValues();
        // The database row is written before the cache, so if the write throws, the cached copy
        // keeps its old value. Uncached users are not loaded and will read the new value on their
        // next lookup.
        values.put(columnNames[4], isStarred? 1: 0);

        UserTable.updateById(values, id);

        ContactInfo userInfo = getCachedUser(id);
        if(null != userInfo) userInfo.setStarFlag(isStarred?1:0);

        return true;
    }

    public static boolean updateStarredBatch(
            Collection<Long> userIds, boolean isStarred) {
        ContentValues values = new ContentValues();
        values.put(columnNames[4], isStarred? 1: 0);

        UserTable.updateByIds(userIds, values);

        // Each id is unboxed, so a null element throws only after the database update has already
        // run.
        for(long id: userIds){
            ContactInfo userInfo = getCachedUser(id);
            if(null != userInfo) userInfo.setStarFlag(isStarred?1:0);
        }

        return true;
    }


    public static long getUserIdFromDb(SQLiteDatabase db, String uName){
        return UserTable.queryIdByKey(db, uName);
    }

    public static boolean saveUser(ContactInfo userInfo) {

        if (null != userInfo) {
            // After the database save, an existing cached copy is refreshed with all three
            // copyFrom flags false, so the blacklist, mark and mode parts are not copied on this
            // path.
            UserTable.saveUser(userInfo);
            //check cache
            ContactInfo cache = getCachedUser(userInfo.getUserID());
            if (null != cache) {
                cache.copyFrom(userInfo, false, false, false);
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean saveUsers(List<ContactInfo> userInfos, boolean saveStarFlag, boolean saveBlackFlag, boolean saveMarkFlag, boolean saveMode) {
        if(null != userInfos){

            //save to database
            UserBatchTask task = new UserBatchTask(userInfos, saveStarFlag, saveBlackFlag, saveMarkFlag, saveMode);
            // All rows are written inside one transaction by UserBatchTask before any cached copy
            // is touched.
            DbExecutor.runInTransaction(task);

            for(ContactInfo info: userInfos){
                //check cache
                ContactInfo cache = getCachedUser(info.getUserID());
                if(null != cache){
                    //copy others
                    cache.copyFrom(info, saveBlackFlag, saveMarkFlag, saveMode);
                }
            }

            return true;
        }else{
            return false;
        }
    }

    public static long getUserId(String userName, String appKey) {
        return UserTable.queryIdByUserNameAndAppKey(userName, appKey);
    }

    public static List<UserInfo> getAllUsers() {
        return UserTable.loadAllUsers();
    }

    /**
     * Map keys are used directly as column names, so they must match the table's columns.
     */
    public static void updateUserInfo(long id, Map<String, Object> fields){
        ContentValues values = new ContentValues();
        for(Map.Entry<String, Object> entry : fields.entrySet()){

            String field = entry.getKey();
            String value;
            // The extras value is stored as JSON, while every other value is stored through
            // String.valueOf, which turns a null value into the text "null".
            if(UserInfo.Field.extras.toString().equals(field)){
                value = JsonUtil.toJson(entry.getValue());
            }else {
                value = String.valueOf(entry.getValue());
            }

            values.put(field, value);

        }

        UserTable.updateById(values, id);

        ContactInfo userInfo = getCachedUser(id);
        // The cache patch casts by field: gender must be an Integer, extras a Map, the rest
        // Strings. A wrong type throws ClassCastException after the database row has already been
        // updated.
        if(null != userInfo){
            if(fields.containsKey(UserInfo.Field.address.toString())) userInfo.setAddress((String)fields.get(UserInfo.Field.address.toString()));
            if(fields.containsKey(UserInfo.Field.birthday.toString())) userInfo.setBirthday((String)fields.get(UserInfo.Field.birthday.toString()));
            if(fields.containsKey(UserInfo.Field.gender.toString())) userInfo.setGender(UserInfo.Gender.get((Integer) fields.get(UserInfo.Field.gender.toString())));
            if(fields.containsKey(UserInfo.Field.region.toString())) userInfo.setRegion((String)fields.get(UserInfo.Field.region.toString()));
            if(fields.containsKey(UserInfo.Field.nickname.toString())) userInfo.setNickname((String)fields.get(UserInfo.Field.nickname.toString()));
            if(fields.containsKey(UserInfo.Field.signature.toString())) userInfo.setSignature((String)fields.get(UserInfo.Field.signature.toString()));
            if(fields.containsKey(UserInfo.Field.extras.toString())) userInfo.setUserExtras((Map<String, String>)fields.get(UserInfo.Field.extras.toString()));
        }
    }

    public static boolean updateGender(long id, UserInfo.Gender gender){
        // Stored as the enum ordinal in string form; a null gender throws here, before anything is
        // written.
        String value = String.valueOf(gender.ordinal());
        ContentValues values = new ContentValues();
        values.put(columnNames[17], value);

        UserTable.updateById(values, id);

        ContactInfo info = getCachedUser(id);
        if(null != info) info.setGender(gender);

        return true;
    }
    public static boolean updateNickname(long id, String nickName){

        ContentValues values = new ContentValues();
        values.put(columnNames[10], nickName);

        UserTable.updateById(values, id);


        ContactInfo info = getCachedUser(id);
        if(null != info) info.setNickname(nickName);

        return true;
    }
    public static boolean updateRegion(long id, String region) {
        ContentValues values = new ContentValues();
        values.put(columnNames[0], region);

        UserTable.updateById(values, id);

        ContactInfo info = getCachedUser(id);
        if(null != info) info.setRegion(region);

        return true;
    }
    public static boolean updateSignature(long id, String signature) {

        ContentValues values = new ContentValues();
        values.put(columnNames[11], signature);

        UserTable.updateById(values, id);

        ContactInfo info = getCachedUser(id);
        if(null != info) info.setSignature(signature);

        return true;
    }

    public static String getUserAvatar(long id) {
        return UserTable.getNotename(id);
    }

    public static boolean clearAllBlacklisted() {
        ContentValues values = new ContentValues();
        // Same whole-table pattern as clearAllStarred, applied to the blacklist flag.
        values.put(columnNames[1], 0);
        DbExecutor.update(columnNames[7], values, columnNames[16], null);

        for(ContactInfo info: UserInfoStore.userCache.values()){
            if(null != info) info.setBlacklistFlag(0);
        }
        return true;
    }
    public static boolean updateAlias(long id, String alias) {

        ContentValues values = new ContentValues();
        values.put(columnNames[2], alias);

        UserTable.updateById(values, id);

        ContactInfo info = getCachedUser(id);
        if(null != info) info.setAlias(alias);

        return true;
    }

    public static int getBlacklistFlag(long id) {
        return UserTable.getBlacklist(id);
    }

    public static boolean updateBlacklistedBatch(
            Collection<Long> userIds, boolean isBackListed) {
        ContentValues values = new ContentValues();
        // One batched database update for all ids, then each cached user is patched with the same
        // 0 or 1 value.
        values.put(columnNames[1], isBackListed? 1: 0);

        UserTable.updateByIds(userIds, values);

        for(long id:userIds){
            ContactInfo info = getCachedUser(id);
            if(null != info) info.setBlacklistFlag(isBackListed? 1: 0);
        }

        return true;
    }

    private static boolean cacheUsers(Map<Long, ContactInfo> info){
        // Entries whose key or value is null are skipped, which keeps the unresolved placeholders
        // from getUsers out of the cache.
        for(Map.Entry<Long, ContactInfo> item: info.entrySet()){
            if(null != item.getKey() && null != item.getValue()){
                UserInfoStore.userCache.put(item.getKey(), item.getValue());
            }
        }
        return true;
    }

    private static boolean cacheUser(ContactInfo info){
        if(null != info){
            UserInfoStore.userCache.put(info.getUserID(), info);
            return true;
        }
        return false;
    }

    /**
     * The long is boxed for the lookup; callers that unbox a Long id first will throw on a null
     * id.
     */
    private static ContactInfo getCachedUser(long userId){
        return UserInfoStore.userCache.get(userId);
    }

    public static boolean clearNotes(Collection<Long> userIds){

        ContentValues values = new ContentValues();
        // Clearing notes means writing marked = 0 and empty strings for both note columns,
        // matching the in-memory reset below.
        values.put(columnNames[8], 0);
        values.put(columnNames[6], "");
        values.put(columnNames[3], "");
        UserTable.updateByIds(userIds, values);

        for(long id: userIds){
            ContactInfo info = getCachedUser(id);
            if(null != info){
                info.setMarked(false);
                info.setNotename("");
                info.setNoteText("");
            }
        }
        return true;
    }

    public static boolean clearAllNotes(){

        ContentValues values = new ContentValues();
        values.put(columnNames[8], 0);
        values.put(columnNames[6], "");
        values.put(columnNames[3], "");

        // Same reset as clearNotes but applied to every row through one update, followed by every
        // cached entry.
        DbExecutor.update(columnNames[7], values, columnNames[9], null);

        for(ContactInfo info: UserInfoStore.userCache.values()){
            if(null != info){
                info.setMarked(false);
                info.setNotename("");
                info.setNoteText("");
            }
        }
        return true;
    }

    public static int getUserState(long id) {
        return UserTable.getNoDisturb(id);
    }
    public static boolean updateBlacklisted(long id, boolean isBlacklisted) {
        ContentValues values = new ContentValues();
        values.put(columnNames[1], isBlacklisted? 1: 0);

        UserTable.updateById(values, id);


        ContactInfo info = getCachedUser(id);
        if(null != info) info.setBlacklistFlag(isBlacklisted? 1: 0);

        return true;
    }
    public static boolean updateBirthday(long id, String birthday) {
        ContentValues values = new ContentValues();
        values.put(columnNames[15], birthday);

        UserTable.updateById(values, id);

        ContactInfo info = getCachedUser(id);
        if(null != info) info.setBirthday(birthday);

        return true;
    }

    public static String getUserRegion(long id) {
        return UserTable.getNoteText(id);
    }
    public static boolean updateRemark(long id, String remark) {
        ContentValues values = new ContentValues();
        values.put(columnNames[12], remark);

        UserTable.updateById(values, id);


        ContactInfo info = getCachedUser(id);
        if(null != info) info.setRemark(remark);

        return true;
    }

    public static int getUserMode(long id) {
        return UserTable.getFriendFlag(id);
    }

    public static boolean updateAddress(long id, String address){

        ContentValues values = new ContentValues();
        values.put(columnNames[5], address);

        UserTable.updateById(values, id);


        ContactInfo info = getCachedUser(id);
        if(null != info) info.setAddress(address);

        return true;
    }

    public static boolean updateFlags(long userId, int flags){
        ContentValues values = new ContentValues();
        values.put(columnNames[13], flags);

        UserTable.updateById(values, userId);

        ContactInfo info = getCachedUser(userId);
        if(null != info) info.setFlags(flags);

        return true;
    }

    public static String[] getUserGroups(long id) {
        return UserTable.getUserNameAndAppKey(id);
    }
    public static boolean updateMarked(long id, boolean isMarked) {

        ContentValues values = new ContentValues();
        values.put(columnNames[8], isMarked? 1: 0);

        UserTable.updateById(values, id);


        ContactInfo info = getCachedUser(id);
        if(null != info) info.setMarked(isMarked);

        return true;
    }
    public static boolean updateNoteName(long id, String noteName) {

        ContentValues values = new ContentValues();
        values.put(columnNames[6], noteName);

        UserTable.updateById(values, id);

        ContactInfo info = getCachedUser(id);
        if(null != info) info.setNotename(noteName);

        return true;
    }
    public static boolean updateNoteText(long id, String noteText) {

        ContentValues values = new ContentValues();
        values.put(columnNames[3], noteText);

        UserTable.updateById(values, id);

        ContactInfo info = getCachedUser(id);
        if(null != info) info.setNoteText(noteText);

        return true;
    }
    /**
     * Marks each imported user and sets the note name and note text from memo_name and
     * memo_others, all inside one database transaction. Returns false only for a null map. A null
     * map key throws when unboxed to long.
     */
    public final boolean importContacts(final Map<Long, JsonModels.ContactInfoEntity> map){

        if(null == map){
            return false;
        }

        // One ContentValues is reused for every entry; the marked flag set here stays in it for
        // the whole loop.
        final ContentValues values = new ContentValues();

        values.put(columnNames[8], 1);

        DbExecutor.runInTransaction(new DbExecutor.Transaction() {
            @Override
            public Object execInTransaction() {
                for(Map.Entry<Long, JsonModels.ContactInfoEntity> entry: map.entrySet()){
                    long userId = entry.getKey();
                    JsonModels.ContactInfoEntity item = entry.getValue();
                    // The two note keys are removed before each entry so values from the previous
                    // user do not leak into this one when the current item lacks them.
                    values.remove(strings[4]);
                    values.remove(strings[1]);
                    // A null item or null memo leaves that column out of the update, so an
                    // existing note is kept rather than blanked.
                    if(null != item && null != item.memo_name){
                        values.put(strings[4], item.memo_name);
                    }
                    if(null != item && null != item.memo_others){
                        values.put(strings[1], item.memo_others);
                    }

                    UserTable.updateById(values, userId);

                    ContactInfo info = getCachedUser(userId);

                    // Only users already cached are patched; others pick up the new values from
                    // the database on their next lookup.
                    if(null != info){
                        info.setMarked(true);
                        if(null != item && null != item.memo_name){
                            info.setNotename(item.memo_name);
                        }
                        if(null != item && null != item.memo_others){
                            info.setNoteText(item.memo_others);
                        }
                    }

                    // Logs the user id and the exact values written for each entry.
                    Logger.debug(strings[3], new StringBuilder(strings[0]).append(userId).append(strings[2]).append(values).toString());
                }

                return null;
            }

            // Instance field of the anonymous transaction, initialised when it is constructed, so
            // it is ready before runInTransaction calls execInTransaction.
            private final String[] strings = decodeStrings(
                    new String[]{"", "", "", "", ""}, new int[]{67, 111, 6, 70, 84});

        });
        return true;
    }
}
