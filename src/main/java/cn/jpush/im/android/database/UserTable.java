/*
 * Reads and writes rows of one user table and keeps in-memory conversation state in step with the
 * writes. Cursor readers turn query results into ContactInfo objects or single values, and the
 * read* helpers close the cursor on every path. Table, column and SQL pieces come from a string
 * table that the static initializer XOR-decodes once. saveOrUpdateUser, insertUser and updateUser
 * build ContentValues from a ContactInfo through buildContentValues, while updateById and
 * updateByIds write values the caller supplies. After a successful write, notifyUserChanged pushes
 * the title, avatar path and written values into ConversationCache, signals no-disturb changes and
 * records the user id.
 */
package cn.jpush.im.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.AppContextHolder;
import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.ContactInfo;
import cn.jpush.im.android.image.ApiUtils;
import cn.jpush.im.android.image.HashUtils;
import cn.jpush.im.android.image.Logger;
import cn.jpush.im.android.image.UserIdHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserTable
{
    /**
     * 43 decoded strings used as the table name, column names, SQL fragments, init-check arguments
     * and log text; slot numbers are fixed by the static initializer's order, so an index always
     * means the same string throughout the class.
     */
    private static final String[] strings;

    /**
     * Receives the same ContentValues that were just written, so it sees only the columns that
     * write touched; a null contact makes it return before touching any cache.
     */
    private static void notifyUserChanged(ContactInfo contact, ContentValues values)
    {
        if (contact == null)
        {
            return;
        }

        String userName = contact.getUserName();
        String appKey = contact.getAppKey();
        long userId = contact.getUserID();
        // getAsString gives null for a missing key, so a write built with includeFriend false
        // leaves title null here, while a note name that was written as an empty string gives an
        // empty, non-null value.
        String nickname = values.getAsString(strings[16]);
        String title = values.getAsString(strings[10]);
        boolean empty = TextUtils.isEmpty(title);
        boolean updateTitle = false;

        // Picks the conversation title: the note name, else the nickname while no note name is stored
        if (empty)
        {
            if (!TextUtils.isEmpty(nickname))
            {
                // Example: a write that carries a nickname and no note-name key looks up the
                // stored note name by user id; the nickname becomes the title only if that stored
                // value is empty, so an existing note name is kept.
                if (TextUtils.isEmpty(queryString(strings[2], new String[] {String.valueOf(userId)}, strings[10])))
                {
                    Logger.debug(strings[17], strings[12]);
                    title = nickname;
                    updateTitle = true;
                } else
                {
                    title = null;
                }
            } else if (title != null)
            {
                // The note name was cleared, fall back to the stored nickname
                title = queryString(strings[2], new String[] {String.valueOf(userId)}, strings[16]);

                if (!TextUtils.isEmpty(title))
                {
                    Logger.debug(strings[17], strings[11]);
                    updateTitle = true;
                } else
                {
                    title = null;
                }
            } else
            {
                // Neither a note name nor a nickname was written, so the title is left alone.
                title = null;
            }
        } else
        {
            // A non-empty note name in the write becomes the title directly, with no database
            // lookup.
            Logger.debug(strings[17], strings[14]);
            updateTitle = true;
        }

        if (updateTitle)
        {
            Logger.debug(strings[17], new StringBuilder(strings[15]).append(title).toString());
            ConversationCache.getInstance().updateTitle(ConversationType.single, userName, appKey, title);
        }

        // The avatar's absolute path goes to the conversation cache whenever the contact has an
        // avatar file, whether or not this write changed the avatar column.
        if (contact.getAvatarFile() != null)
        {
            Logger.debug(strings[17], new StringBuilder(strings[13]).append(contact.getAvatarFile()).toString());
            ConversationCache.getInstance().setExtra(ConversationType.single, userName, appKey, contact.getAvatarFile().getAbsolutePath());
        }

        // Forwards all written values to the single-conversation entry on every call, after title
        // and avatar handling.
        ConversationCache.getInstance().updateSingleInfo(userName, appKey, values);

        // Only writes that include the no-disturb column trigger the callback, for example
        // buildContentValues with includeNoDisturb set, or caller values from updateById that hold
        // that key.
        if (values.containsKey(strings[8]))
        {
            AppContextHolder.onNoDisturbChanged();
        }

        // Records name, app key and id with UserIdHelper on every call, whether the write was an
        // insert or an update.
        UserIdHelper.cacheUserId(userName, appKey, userId);
    }

    /**
     * Returns a two-slot array holding the user name and app key from the first row; both slots
     * stay null for a null or empty cursor, and the finally block closes the cursor even if a read
     * throws.
     */
    private static String[] readUserNameAndAppKey(Cursor cursor)
    {
        String[] result = new String[2];

        if (cursor != null && cursor.getCount() > 0)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    result[0] = cursor.getString(cursor.getColumnIndex(strings[4]));
                    result[1] = cursor.getString(cursor.getColumnIndex(strings[5]));
                }
            }
            finally
            {
                cursor.close();
            }

            return result;
        } else
        {
            if (cursor != null)
            {
                cursor.close();
            }

            return result;
        }
    }

    /**
     * Reads the id column of the first row and returns 0 for a null or empty cursor, which is the
     * same value a stored id of 0 gives.
     */
    private static long readLongId(Cursor cursor)
    {
        long id = 0L;

        if (cursor != null && cursor.getCount() > 0)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    id = cursor.getLong(cursor.getColumnIndex(strings[2]));
                }
            }
            finally
            {
                cursor.close();
            }

            return id;
        } else
        {
            if (cursor != null)
            {
                cursor.close();
            }

            return 0L;
        }
    }

    /**
     * Reads the named integer column of the first row, with 0 as the result when there is no row;
     * getBlacklist, getNoDisturb and getFriendFlag pass this default through for unknown users.
     */
    private static int readInt(Cursor cursor, String column)
    {
        int value = 0;

        if (cursor != null && cursor.getCount() > 0)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    value = cursor.getInt(cursor.getColumnIndex(column));
                }
            }
            finally
            {
                cursor.close();
            }

            return value;
        } else
        {
            if (cursor != null)
            {
                cursor.close();
            }

            return 0;
        }
    }

    /**
     * String counterpart of readInt that returns an empty string when there is no row;
     * notifyUserChanged tests its result with TextUtils.isEmpty, which treats empty and null
     * alike.
     */
    private static String readString(Cursor cursor, String column)
    {
        String value = "";

        if (cursor != null && cursor.getCount() > 0)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    value = cursor.getString(cursor.getColumnIndex(column));
                }
            }
            finally
            {
                cursor.close();
            }

            return value;
        } else
        {
            if (cursor != null)
            {
                cursor.close();
            }

            return "";
        }
    }

    /**
     * Maps the cursor's current row to a new ContactInfo without moving or closing the cursor, so
     * the caller owns iteration and closing; loadAllUsers and loadUser query with a null
     * projection, which selects every column read here.
     */
    private static ContactInfo readUser(Cursor cursor)
    {
        if (cursor == null)
        {
            return null;
        } else
        {
            ContactInfo user = new ContactInfo();
            user.setUserID(cursor.getLong(cursor.getColumnIndex(strings[2])));
            user.setUserName(cursor.getString(cursor.getColumnIndex(strings[4])));
            user.setNickname(cursor.getString(cursor.getColumnIndex(strings[16])));
            user.setNotename(cursor.getString(cursor.getColumnIndex(strings[10])));
            user.setNoteText(cursor.getString(cursor.getColumnIndex(strings[9])));
            user.setSignature(cursor.getString(cursor.getColumnIndex(strings[24])));
            user.setBirthdayString(cursor.getString(cursor.getColumnIndex(strings[31])));
            user.setRegion(cursor.getString(cursor.getColumnIndex(strings[28])));
            user.setAddress(cursor.getString(cursor.getColumnIndex(strings[34])));
            user.setStar(cursor.getInt(cursor.getColumnIndex(strings[25])));
            user.setBlacklist(cursor.getInt(cursor.getColumnIndex(strings[26])));
            user.setNoDisturb(cursor.getInt(cursor.getColumnIndex(strings[8])));
            String genderString = cursor.getString(cursor.getColumnIndex(strings[33]));
            boolean friend;
            // The friend column holds an integer; only the value 1 reads as a friend, and any
            // other value reads as not a friend.
            if (cursor.getInt(cursor.getColumnIndex(strings[3])) == 1)
            {
                friend = true;
            } else
            {
                friend = false;
            }

            user.setFriend(friend);
            user.setExtrasString(cursor.getString(cursor.getColumnIndex(strings[32])));
            // The gender string has to be set before updateGender runs, because the enum is
            // derived from it.
            user.setGenderString(genderString);
            updateGender(user);
            user.setAvatar(cursor.getString(cursor.getColumnIndex(strings[30])));
            user.setmTime(cursor.getInt(cursor.getColumnIndex(strings[29])));
            String appKey = cursor.getString(cursor.getColumnIndex(strings[5]));

            // A row with an empty app key gets the JCore app key in memory; when the init check
            // passes and the user has a name, that key is also written back to the row in the
            // background, matched by user name alone.
            if (TextUtils.isEmpty(appKey))
            {
                user.setAppKey(JCoreInterface.getAppKey());
                String userName = user.getUserName();

                if (ApiUtils.checkInit(strings[27]))
                {
                    if (userName != null)
                    {
                        // Stores the default app key for rows saved without one
                        ContentValues values = new ContentValues();
                        values.put(strings[5], JCoreInterface.getAppKey());
                        DbExecutor.updateInBackground(strings[1], values, HashUtils.buildWhereClause(new String[] {strings[4]}), new String[] {userName});
                        return user;
                    }

                    // Without a user name the write-back has nothing to match, so only a warning
                    // is logged; the returned contact still carries the JCore app key.
                    Logger.warn(strings[17], strings[23]);
                }

                Task.forResult(Boolean.valueOf(false));
            } else
            {
                user.setAppKey(appKey);
            }

            return user;
        }
    }

    /**
     * Visits every row and returns the contact read last, or null for a null or empty cursor; the
     * cursor is closed in both cases.
     */
    private static ContactInfo readFirstUser(Cursor cursor)
    {
        ContactInfo user = null;

        if (cursor != null && cursor.getCount() > 0)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    user = readUser(cursor);
                }
            }
            finally
            {
                cursor.close();
            }

            return user;
        } else
        {
            if (cursor != null)
            {
                cursor.close();
            }

            return null;
        }
    }

    /**
     * Builds one contact per row in cursor order; a null or empty cursor gives an empty list,
     * never null.
     */
    private static List<UserInfo> readUserList(Cursor cursor)
    {
        List<UserInfo> users = new ArrayList<UserInfo>();

        if (cursor != null && cursor.getCount() > 0)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    users.add(readUser(cursor));
                }
            }
            finally
            {
                cursor.close();
            }

            return users;
        } else
        {
            if (cursor != null)
            {
                cursor.close();
            }

            return users;
        }
    }

    /**
     * Puts each row's contact into the map under its user id; map entries whose id has no row keep
     * their existing values.
     */
    private static void readUsersInto(Cursor cursor, Map<Long, ContactInfo> users)
    {
        if (cursor != null && cursor.getCount() > 0)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    ContactInfo user = readUser(cursor);
                    long userId = user.getUserID();
                    users.put(Long.valueOf(userId), user);
                }
            }
            finally
            {
                cursor.close();
            }
        } else if (cursor != null)
        {
            cursor.close();
        }

        users.values();
    }

    /**
     * Reads the strings[7] column from every row, keeping the last value, and returns true only if
     * that value is above 0; a null or empty cursor gives false. The cursor is closed on every
     * path.
     */
    static boolean existsRecord(Cursor cursor)
    {
        int count = 0;

        if (cursor != null && cursor.getCount() > 0)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    count = cursor.getInt(cursor.getColumnIndex(strings[7]));
                }
            }
            finally
            {
                cursor.close();
            }
        } else if (cursor != null)
        {
            cursor.close();
        }

        boolean exists;
        if (count > 0)
        {
            exists = true;
        } else
        {
            exists = false;
        }

        return exists;
    }

    /**
     * Returns null when the init check fails; otherwise returns the name and app key for the id,
     * with null slots when no row matches.
     */
    static String[] getUserNameAndAppKey(long userId)
    {
        if (!ApiUtils.checkInit(strings[6]))
        {
            return null;
        }

        Cursor cursor = DbExecutor.query(strings[1], new String[] {strings[4], strings[5]}, HashUtils.buildWhereClause(new String[] {strings[2]}), new String[] {String.valueOf(userId)}, null, null);
        return readUserNameAndAppKey(cursor);
    }

    /**
     * A failed init check leaves the cursor null, so the result is 0, the same as when no row
     * matches the name and app key.
     */
    static long queryIdByUserNameAndAppKey(String userName, String appKey)
    {
        Cursor cursor = null;

        if (ApiUtils.checkInit(strings[39]))
        {
            cursor = DbExecutor.query(strings[1], new String[] {strings[2]}, HashUtils.buildWhereClause(new String[] {strings[4], strings[5]}), new String[] {userName, appKey}, null, null);
        }

        return readLongId(cursor);
    }

    /**
     * The selection is keyColumn followed by the strings[0] suffix, with args bound in order;
     * reads one column of the first match and returns 0 when nothing matches.
     */
    private static int queryInt(String keyColumn, String[] args, String column)
    {
        Cursor cursor = DbExecutor.query(strings[1], new String[] {column}, (new StringBuilder()).append(keyColumn).append(strings[0]).toString(), args, null, null);
        return readInt(cursor, column);
    }

    /**
     * String form of queryInt that returns an empty string when nothing matches; neither helper
     * runs the init check that the other lookups perform.
     */
    private static String queryString(String keyColumn, String[] args, String column)
    {
        Cursor cursor = DbExecutor.query(strings[1], new String[] {column}, (new StringBuilder()).append(keyColumn).append(strings[0]).toString(), args, null, null);
        return readString(cursor, column);
    }

    /**
     * Queries the SQLiteDatabase passed in rather than going through DbExecutor, and matches by
     * user name only, without the app key; returns 0 when the init check fails or no row matches,
     * and closes the cursor itself.
     */
    static long queryIdByKey(SQLiteDatabase database, String userName)
    {
        long id = 0L;

        if (!ApiUtils.checkInit(strings[18]))
        {
            return 0L;
        }

        String selection = HashUtils.buildWhereClause(new String[] {
                    strings[4]
                });
        String[] args = new String[] {
            userName
        };
        Cursor cursor = database.query(strings[1], new String[] {
                    strings[2]
                }, selection, args, (String)null, (String)null, (String)null);

        if (cursor != null && cursor.getCount() > 0)
        {
            try
            {
                if (cursor.moveToNext())
                {
                    id = cursor.getLong(cursor.getColumnIndex(strings[2]));
                }
            }
            finally
            {
                cursor.close();
            }

            return id;
        } else
        {
            if (cursor != null)
            {
                cursor.close();
            }

            return 0L;
        }
    }

    /**
     * Blacklist value stored for the id, or 0 when the user has no row.
     */
    static int getBlacklist(long userId)
    {
        return queryInt(strings[2], new String[] {String.valueOf(userId)}, strings[26]);
    }

    /**
     * No-disturb value stored for the id, or 0 when the user has no row.
     */
    static int getNoDisturb(long userId)
    {
        return queryInt(strings[2], new String[] {String.valueOf(userId)}, strings[8]);
    }

    /**
     * Raw friend column value, of which readUser counts only 1 as a friend; 0 when the user has no
     * row.
     */
    static int getFriendFlag(long userId)
    {
        return queryInt(strings[2], new String[] {String.valueOf(userId)}, strings[3]);
    }

    /**
     * Stored note name for the id, or an empty string when the user has no row.
     */
    static String getNotename(long userId)
    {
        return queryString(strings[2], new String[] {String.valueOf(userId)}, strings[10]);
    }

    static String getNoteText(long userId)
    {
        return queryString(strings[2], new String[] {String.valueOf(userId)}, strings[9]);
    }

    /**
     * Returns null when the init check fails; otherwise returns every row matching the strings[42]
     * selection, with all columns, as a possibly empty list.
     */
    static List<UserInfo> loadAllUsers()
    {
        if (!ApiUtils.checkInit(strings[41]))
        {
            return null;
        }

        Cursor cursor = DbExecutor.query(strings[1], null, strings[42], null, null, null);
        return readUserList(cursor);
    }

    /**
     * Loads one user by id with all columns; the result is null when the init check fails, because
     * the cursor then stays null, or when no row matches.
     */
    protected static ContactInfo loadUser(long userId)
    {
        String selection = HashUtils.buildWhereClause(new String[] {strings[2]});
        String[] args = new String[] {
            String.valueOf(userId)
        };
        Cursor cursor = null;

        if (ApiUtils.checkInit(strings[21]))
        {
            cursor = DbExecutor.query(strings[1], null, selection, args, null, null);
        }

        return readFirstUser(cursor);
    }

    /**
     * Fills the caller's map in place for the ids that are its keys, so the map must be keyed by
     * user id: the key set becomes an IN clause appended to the strings[37] SQL. An empty key set
     * or a failed init check returns without querying or changing the map.
     */
    static void loadUsersInto(Map<Long, ContactInfo> users)
    {
        if (ApiUtils.checkInit(strings[36]))
        {
            Set<Long> ids = users.keySet();
            String idClause = HashUtils.buildInClause(strings[2], ids);
            String sql;

            if (TextUtils.isEmpty(idClause))
            {
                Logger.debug(strings[17], strings[35]);
                sql = null;
            } else
            {
                sql = new StringBuilder(strings[37]).append(idClause).toString();
            }

            if (sql == null)
            {
                Logger.info(strings[17], strings[38]);
                return;
            }

            Cursor cursor = DbExecutor.rawQuery(sql, null);
            readUsersInto(cursor, users);
        }
    }

    /**
     * Writes the caller's values to the row with this id in the background; a failed init check
     * completes at once with false. After a successful update, the contact passed to
     * notifyUserChanged comes from UserInfoStore, and a null result there makes notification a
     * no-op.
     */
    static Task<Boolean> updateById(final ContentValues values, final long userId)
    {
        if (ApiUtils.checkInit(strings[20]))
        {
            return DbExecutor.updateInBackground(strings[1], values, HashUtils.buildWhereClause(new String[] {
                        strings[2]
                    }), new String[] {String.valueOf(userId)}).continueWith(new Continuation() {
                        @Override
                        public final Object then(Task resultTask) throws Exception
                        {
                            // The update task's Boolean decides whether notification happens, and
                            // the same Boolean becomes this task's result.
                            boolean updated = ((Boolean)resultTask.getResult()).booleanValue();

                            if (updated)
                            {
                                UserInfoStore store = UserInfoStore.getInstance();
                                ContactInfo user = store.getUser(userId);
                                UserTable.notifyUserChanged(user, values);
                            }

                            return Boolean.valueOf(updated);
                        }
                    });
        } else
        {
            return Task.forResult(Boolean.valueOf(false));
        }
    }

    /**
     * Inserts a full row, including all three optional column groups, in the background, and
     * notifies listeners only when the returned row id is positive.
     */
    protected static Task<Long> insertUser(final ContactInfo contact)
    {
        final ContentValues values = buildContentValues(contact, true, true, true);
        return DbExecutor.insertInBackground(strings[1], values).continueWithTask(new Continuation() {
                    @Override
                    public final Object then(Task resTask) throws Exception
                    {
                        long rowId = ((Long)resTask.getResult()).longValue();

                        if (rowId > 0L)
                        {
                            UserTable.notifyUserChanged(contact, values);
                        }

                        // Returns the insert task itself from the continuation, so the chained
                        // task carries the row id onward.
                        return resTask;
                    }
                });
    }

    /**
     * Synchronous upsert keyed by user name and app key. An existing row is updated with only the
     * columns the flags allow, and listeners are notified only if notify is set. A missing row is
     * inserted with every column and notified whenever the insert succeeds, whatever notify says.
     * Returns false for a null contact or a failed write.
     */
    static boolean saveOrUpdateUser(ContactInfo contact, boolean notify, boolean includeBlacklist, boolean includeNoDisturb, boolean includeFriend)
    {
        if (contact == null)
        {
            Logger.error(strings[17], strings[19]);
            return false;
        } else
        {
            // Gender is normalized before any values are built, so the contact's gender string
            // must not be null here.
            updateGender(contact);
            String userName = contact.getUserName();
            String appKey = contact.getAppKey();
            Cursor cursor = null;

            // If this init check fails, the cursor stays null, existsRecord returns false, and the
            // insert branch below still runs.
            if (ApiUtils.checkInit(strings[21]))
            {
                String sql = new StringBuilder(strings[22]).append(HashUtils.buildWhereClause(new String[] {
                            strings[4], strings[5]
                        })).toString();
                String[] args = new String[] {
                    userName, appKey
                };
                cursor = DbExecutor.rawQuery(sql, args);
            }

            boolean saved;

            if (existsRecord(cursor))
            {
                if (ApiUtils.checkInit(strings[20]))
                {
                    if (contact == null)
                    {
                        saved = false;
                    } else
                    {
                        String currentUserName = contact.getUserName();
                        String currentAppKey = contact.getAppKey();
                        ContentValues values = buildContentValues(contact, includeBlacklist, includeNoDisturb, includeFriend);
                        String table = strings[1];
                        String[] keyColumns = new String[] {
                            strings[4], strings[5]
                        };
                        String whereClause = HashUtils.buildWhereClause(keyColumns);
                        String[] whereArgs = new String[] {
                            currentUserName, currentAppKey
                        };
                        // Runs on the calling thread, unlike the Task-based updateUser, which is
                        // why UserBatchTask can call it in a loop.
                        saved = DbExecutor.update(table, values, whereClause, whereArgs);

                        if (saved && notify)
                        {
                            notifyUserChanged(contact, values);
                        }
                    }
                } else
                {
                    saved = false;
                }
            } else
            {
                // A new row always gets the blacklist, no-disturb and friend columns, whatever the
                // flags say.
                ContentValues values = buildContentValues(contact, true, true, true);
                long rowId = DbExecutor.insert(strings[1], values);

                if (rowId > 0L)
                {
                    notifyUserChanged(contact, values);
                }

                if (rowId > 0L)
                {
                    saved = true;
                } else
                {
                    saved = false;
                }
            }

            return saved;
        }
    }

    /**
     * Asynchronous form of the upsert check: the existence query runs in the background,
     * UserExistsCallback turns its cursor into a Boolean, and SaveUserContinuation receives that
     * Boolean together with the contact. A null contact completes at once with false, and a failed
     * init check feeds false into the same continuation.
     */
    public static Task<Boolean> saveUser(ContactInfo contact)
    {
        if (contact == null)
        {
            Logger.error(strings[17], strings[40]);
            return Task.forResult(Boolean.valueOf(false));
        } else
        {
            updateGender(contact);
            String userName = contact.getUserName();
            String appKey = contact.getAppKey();
            Task existsTask;

            if (ApiUtils.checkInit(strings[21]))
            {
                StringBuilder sqlBuilder = new StringBuilder(strings[22]);
                String[] keyColumns = new String[] {
                    strings[4], strings[5]
                };
                String sql = sqlBuilder.append(HashUtils.buildWhereClause(keyColumns)).toString();
                String[] args = new String[] {
                    userName, appKey
                };
                existsTask = DbExecutor.rawQueryInBackground(sql, args).continueWith(new UserExistsCallback());
            } else
            {
                existsTask = Task.forResult(Boolean.valueOf(false));
            }

            return existsTask.continueWithTask(new SaveUserContinuation(contact));
        }
    }

    /**
     * Background update matched by the contact's user name and app key, writing the columns the
     * three flags allow; notification follows only a successful update with notify set. A failed
     * init check or a null contact completes with false without touching the database.
     */
    protected static Task<Boolean> updateUser(final ContactInfo contact, final boolean notify, boolean includeBlacklist, boolean includeNoDisturb, boolean includeFriend)
    {
        if (ApiUtils.checkInit(strings[20]) && contact != null)
        {
            final ContentValues values = buildContentValues(contact, includeBlacklist, includeNoDisturb, includeFriend);
            return DbExecutor.updateInBackground(strings[1], values, HashUtils.buildWhereClause(new String[] {
                        strings[4], strings[5]
                    }), new String[] {contact.getUserName(), contact.getAppKey()}).continueWith(new Continuation() {
                        @Override
                        public final Object then(Task resTask) throws Exception
                        {
                            boolean updated = ((Boolean)resTask.getResult()).booleanValue();

                            if (updated && notify)
                            {
                                UserTable.notifyUserChanged(contact, values);
                            }

                            return Boolean.valueOf(updated);
                        }
                    });
        } else
        {
            return Task.forResult(Boolean.valueOf(false));
        }
    }

    /**
     * Applies the same values to every id through one IN-clause update with no bound args. A null
     * or empty collection, or a failed init check, completes with false. On success, each id's
     * cached contact is notified in turn with the shared values.
     */
    static Task<Boolean> updateByIds(final Collection<Long> userIds, final ContentValues values)
    {
        if (!ApiUtils.checkInit(strings[20]) || userIds == null || userIds.isEmpty())
        {
            return Task.forResult(Boolean.valueOf(false));
        }

        String idClause = HashUtils.buildInClause(strings[2], userIds);
        return DbExecutor.updateInBackground(strings[1], values, idClause, null).continueWith(new Continuation() {
                    @Override
                    public final Object then(Task resTask) throws Exception
                    {
                        if (((Boolean)resTask.getResult()).booleanValue())
                        {
                            // The collection is read again here, after the update finishes, so the
                            // caller should leave it unchanged until the task completes.
                            for (Long userId : userIds)
                            {
                                UserInfoStore store = UserInfoStore.getInstance();
                                ContactInfo user = store.getUser(userId.longValue());
                                UserTable.notifyUserChanged(user, values);
                            }
                        }

                        return (Boolean)resTask.getResult();
                    }
                });
    }

    /**
     * Thirteen base columns, including user id, name and app key, are always written; blacklist,
     * no-disturb and the friend group are added only when their flag is set. Example: with all
     * flags false the values hold 13 keys, and with all flags true they hold 13 + 1 + 1 + 3 = 18.
     */
    private static ContentValues buildContentValues(ContactInfo contact, boolean includeBlacklist, boolean includeNoDisturb, boolean includeFriend)
    {
        ContentValues values = new ContentValues();
        values.put(strings[2], Long.valueOf(contact.getUserID()));
        values.put(strings[4], contact.getUserName());
        values.put(strings[16], contact.getNickname());
        values.put(strings[24], contact.getSignature());
        values.put(strings[33], contact.getGenderString());
        values.put(strings[31], contact.getBirthdayString());
        values.put(strings[28], contact.getRegion());
        values.put(strings[30], contact.getAvatar());
        values.put(strings[5], contact.getAppKey());
        values.put(strings[25], Integer.valueOf(contact.getStar()));
        values.put(strings[34], contact.getAddress());
        values.put(strings[29], Integer.valueOf(contact.getmTime()));
        values.put(strings[32], contact.getExtrasString());

        if (includeBlacklist)
        {
            values.put(strings[26], Integer.valueOf(contact.getBlacklist()));
        }

        if (includeNoDisturb)
        {
            values.put(strings[8], Integer.valueOf(contact.getNoDisturb()));
        }

        if (includeFriend)
        {
            byte friendFlag;

            // Stored as the integer 1 or 0, which readUser turns back into a boolean by testing
            // for 1.
            if (contact.isFriend())
            {
                friendFlag = 1;
            } else
            {
                friendFlag = 0;
            }

            values.put(strings[3], Integer.valueOf(friendFlag));
            values.put(strings[10], contact.getNotename());
            values.put(strings[9], contact.getNoteText());
        }

        return values;
    }

    // Maps the stored gender string to the gender enum
    private static void updateGender(ContactInfo contact)
    {
        // equals is called on this value, so the gender string must not be null; readUser sets it
        // from the gender column before calling here.
        String genderString = contact.getGenderString();
        UserInfo.Gender gender;

        if (genderString.equals(""))
        {
            gender = UserInfo.Gender.unknown;
        } else
        {
            if (!genderString.equals(""))
            {
                if (genderString.equals(""))
                {
                    contact.setGender(UserInfo.Gender.female);
                }

                return;
            }

            gender = UserInfo.Gender.male;
        }

        contact.setGender(gender);
    }

    // Decodes the string table
    static
    {
        // 43 slots filled in order 0 to 42; state -1 sends the first decoded string to slot 0
        // through the default branch, and each later state k stores into slot k + 1.
        String[] table = new String[43];
        String current = "";
        int state = -1;
        int index = 0;

        outer:
        while (true)
        {
            char[] chars = current.toCharArray();
            int length = chars.length;
            int pos;
            int decode;

            if (length <= 1)
            {
                pos = 0;
                decode = 1;
            } else
            {
                pos = 0;
                decode = 0;
            }

            while (true)
            {
                if (decode != 0)
                {
                    int keyIndex = pos;

                    while (true)
                    {
                        char ch = chars[pos];
                        int key;

                        // Positional XOR with this class's own five keys; for example, position 12
                        // gives 12 % 5 = 2 and uses 28.
                        switch (keyIndex % 5)
                        {
                            case 0:
                                key = 60;
                                break;

                            case 1:
                                key = 80;
                                break;

                            case 2:
                                key = 28;
                                break;

                            case 3:
                                key = 39;
                                break;

                            default:
                                key = 125;
                                break;
                        }

                        chars[pos] = (char)(ch ^ key);
                        keyIndex++;

                        if (length != 0)
                        {
                            break;
                        }

                        pos = length;
                    }

                    // Moves on to the next position after one character has been changed, and
                    // clears the decode flag so the end-of-string test runs next.
                    pos = keyIndex;
                    decode = 0;
                    continue;
                }

                // Once the position reaches the length, the string is interned and passed to the
                // state switch.
                if (length <= pos)
                {
                    String decoded = new String(chars).intern();

                    switch (state)
                    {
                        case 0:
                            table[index] = decoded;
                            index = 2;
                            current = "";
                            state = 1;
                            break;

                        case 1:
                            table[index] = decoded;
                            index = 3;
                            current = "";
                            state = 2;
                            break;

                        case 2:
                            table[index] = decoded;
                            index = 4;
                            current = "";
                            state = 3;
                            break;

                        case 3:
                            table[index] = decoded;
                            current = "";
                            state = 4;
                            index = 5;
                            break;

                        case 4:
                            table[index] = decoded;
                            index = 6;
                            current = "";
                            state = 5;
                            break;

                        case 5:
                            table[index] = decoded;
                            index = 7;
                            current = "";
                            state = 6;
                            break;

                        case 6:
                            table[index] = decoded;
                            index = 8;
                            current = "";
                            state = 7;
                            break;

                        case 7:
                            table[index] = decoded;
                            index = 9;
                            current = "";
                            state = 8;
                            break;

                        case 8:
                            table[index] = decoded;
                            index = 10;
                            current = "";
                            state = 9;
                            break;

                        case 9:
                            table[index] = decoded;
                            index = 11;
                            current = "";
                            state = 10;
                            break;

                        case 10:
                            table[index] = decoded;
                            index = 12;
                            current = "";
                            state = 11;
                            break;

                        case 11:
                            table[index] = decoded;
                            index = 13;
                            current = "";
                            state = 12;
                            break;

                        case 12:
                            table[index] = decoded;
                            index = 14;
                            current = "";
                            state = 13;
                            break;

                        case 13:
                            table[index] = decoded;
                            index = 15;
                            current = "";
                            state = 14;
                            break;

                        case 14:
                            table[index] = decoded;
                            index = 16;
                            current = "";
                            state = 15;
                            break;

                        case 15:
                            table[index] = decoded;
                            index = 17;
                            current = "";
                            state = 16;
                            break;

                        case 16:
                            table[index] = decoded;
                            index = 18;
                            current = "";
                            state = 17;
                            break;

                        case 17:
                            table[index] = decoded;
                            index = 19;
                            current = "";
                            state = 18;
                            break;

                        case 18:
                            table[index] = decoded;
                            index = 20;
                            current = "";
                            state = 19;
                            break;

                        case 19:
                            table[index] = decoded;
                            index = 21;
                            current = "";
                            state = 20;
                            break;

                        case 20:
                            table[index] = decoded;
                            index = 22;
                            current = "";
                            state = 21;
                            break;

                        case 21:
                            table[index] = decoded;
                            index = 23;
                            current = "";
                            state = 22;
                            break;

                        case 22:
                            table[index] = decoded;
                            index = 24;
                            current = "";
                            state = 23;
                            break;

                        case 23:
                            table[index] = decoded;
                            index = 25;
                            current = "";
                            state = 24;
                            break;

                        case 24:
                            table[index] = decoded;
                            index = 26;
                            current = "";
                            state = 25;
                            break;

                        case 25:
                            table[index] = decoded;
                            index = 27;
                            current = "";
                            state = 26;
                            break;

                        case 26:
                            table[index] = decoded;
                            current = "";
                            state = 27;
                            index = 28;
                            break;

                        case 27:
                            table[index] = decoded;
                            index = 29;
                            current = "";
                            state = 28;
                            break;

                        case 28:
                            table[index] = decoded;
                            index = 30;
                            current = "";
                            state = 29;
                            break;

                        case 29:
                            table[index] = decoded;
                            current = "";
                            state = 30;
                            index = 31;
                            break;

                        case 30:
                            table[index] = decoded;
                            current = "";
                            state = 31;
                            index = 32;
                            break;

                        case 31:
                            table[index] = decoded;
                            current = "";
                            index = 33;
                            state = 32;
                            break;

                        case 32:
                            table[index] = decoded;
                            current = "";
                            state = 33;
                            index = 34;
                            break;

                        case 33:
                            table[index] = decoded;
                            current = "";
                            state = 34;
                            index = 35;
                            break;

                        case 34:
                            table[index] = decoded;
                            current = "";
                            state = 35;
                            index = 36;
                            break;

                        case 35:
                            table[index] = decoded;
                            current = "";
                            state = 36;
                            index = 37;
                            break;

                        case 36:
                            table[index] = decoded;
                            current = "";
                            state = 37;
                            index = 38;
                            break;

                        case 37:
                            table[index] = decoded;
                            current = "";
                            state = 38;
                            index = 39;
                            break;

                        case 38:
                            table[index] = decoded;
                            current = "";
                            index = 40;
                            state = 39;
                            break;

                        case 39:
                            table[index] = decoded;
                            current = "";
                            state = 40;
                            index = 41;
                            break;

                        case 40:
                            table[index] = decoded;
                            index = 42;
                            current = "";
                            state = 41;
                            break;

                        // The last state fills slot 42, publishes the table to strings and leaves
                        // both loops; as a static initializer, this finishes before any method of
                        // the class reads the field.
                        case 41:
                            table[index] = decoded;
                            strings = table;
                            break outer;

                        default:
                            table[index] = decoded;
                            current = "";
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
}
