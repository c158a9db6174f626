/*
 * Keeps the conversation table in the local SQLite store in step with the in-memory
 * ConversationImpl and ChatRoomConversation objects: it builds rows from conversations, reads rows
 * back into them, and runs counts, updates and deletes keyed by type, target id and, for single
 * chats, app key. obtainConversation is the main entry point. Under a shared lock it asks
 * ConversationCache for the conversation, and if none comes back it builds one, creates the
 * per-conversation message tables, resolves its title and avatar, then inserts the row or updates
 * the existing one. The cursor readers each close the cursor they are given. Every column name,
 * SQL fragment and log text comes from the STRINGS table by fixed index.
 */
package cn.jpush.im.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.AppContextHolder;
import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.ChatMessage;
import cn.jpush.im.android.conversation.ChatRoomConversation;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.database.async.TaskExecutor;
import cn.jpush.im.android.database.table.MessageIdHelper;
import cn.jpush.im.android.image.ApiUtils;
import cn.jpush.im.android.image.FileStorage;
import cn.jpush.im.android.image.HashUtils;
import cn.jpush.im.android.image.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ConversationDao
{
  /**
   * Every column key, table name, SQL fragment and log message in the class is read from this
   * array by a fixed index, so the indices used below must stay aligned with the slots the static
   * block fills; the array is assigned only after the last slot has been written.
   */
  private static final String[] STRINGS;
  /**
   * Serializes the cache lookup, table creation and row insert or update in obtainConversation, so
   * that two threads asking for the same new conversation are handled one after the other.
   */
  private static final Object lock = new Object();

  // Builds the string table used by this class.
  static
  {
    String[] decoded = new String[62];
    String encoded = "";
    int state = -1;
    int index = 0;
    // The loop is a state machine: each pass turns the current char array into one interned
    // string, stores it at the current slot, and advances both the slot index and the state; the
    // final state publishes the array and leaves the labeled loop.
    decodeLoop: while (true)
    {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos;
      int pending;
      if (length <= 1)
      {
        pos = 0;
        pending = 1;
      }
      else
      {
        pos = 0;
        pending = 0;
      }
      while (true)
      {
        if (pending != 0)
        {
          int keyIndex = pos;
          while (true)
          {
            char ch = chars[pos];
            int key;
            // The key applied to each character cycles through five values, chosen by the
            // character's position modulo 5.
            switch (keyIndex % 5)
            {
              case 0:
                key = 29;
                break;
              case 1:
                key = 16;
                break;
              case 2:
                key = 55;
                break;
              case 3:
                key = 97;
                break;
              default:
                key = 99;
                break;
            }
            chars[pos] = (char) (ch ^ key);
            keyIndex++;
            if (length != 0)
              break;
            pos = length;
          }
          pos = keyIndex;
          pending = 0;
          continue;
        }
        if (length <= pos)
        {
          // A string is complete once the position has reached the array length.
          String value = new String(chars).intern();
          switch (state)
          {
            case 0:
              decoded[index] = value;
              index = 2;
              encoded = "";
              state = 1;
              break;
            case 1:
              decoded[index] = value;
              index = 3;
              encoded = "";
              state = 2;
              break;
            case 2:
              decoded[index] = value;
              index = 4;
              encoded = "";
              state = 3;
              break;
            case 3:
              decoded[index] = value;
              encoded = "";
              state = 4;
              index = 5;
              break;
            case 4:
              decoded[index] = value;
              index = 6;
              encoded = "";
              state = 5;
              break;
            case 5:
              decoded[index] = value;
              index = 7;
              encoded = "";
              state = 6;
              break;
            case 6:
              decoded[index] = value;
              index = 8;
              encoded = "";
              state = 7;
              break;
            case 7:
              decoded[index] = value;
              index = 9;
              encoded = "";
              state = 8;
              break;
            case 8:
              decoded[index] = value;
              index = 10;
              encoded = "";
              state = 9;
              break;
            case 9:
              decoded[index] = value;
              index = 11;
              encoded = "";
              state = 10;
              break;
            case 10:
              decoded[index] = value;
              index = 12;
              encoded = "";
              state = 11;
              break;
            case 11:
              decoded[index] = value;
              index = 13;
              encoded = "";
              state = 12;
              break;
            case 12:
              decoded[index] = value;
              index = 14;
              encoded = "";
              state = 13;
              break;
            case 13:
              decoded[index] = value;
              index = 15;
              encoded = "";
              state = 14;
              break;
            case 14:
              decoded[index] = value;
              encoded = "";
              state = 15;
              index = 16;
              break;
            case 15:
              decoded[index] = value;
              index = 17;
              encoded = "";
              state = 16;
              break;
            case 16:
              decoded[index] = value;
              index = 18;
              encoded = "";
              state = 17;
              break;
            case 17:
              decoded[index] = value;
              index = 19;
              encoded = "";
              state = 18;
              break;
            case 18:
              decoded[index] = value;
              index = 20;
              encoded = "";
              state = 19;
              break;
            case 19:
              decoded[index] = value;
              index = 21;
              encoded = "";
              state = 20;
              break;
            case 20:
              decoded[index] = value;
              index = 22;
              encoded = "";
              state = 21;
              break;
            case 21:
              decoded[index] = value;
              index = 23;
              encoded = "";
              state = 22;
              break;
            case 22:
              decoded[index] = value;
              index = 24;
              encoded = "";
              state = 23;
              break;
            case 23:
              decoded[index] = value;
              index = 25;
              encoded = "";
              state = 24;
              break;
            case 24:
              decoded[index] = value;
              index = 26;
              encoded = "";
              state = 25;
              break;
            case 25:
              decoded[index] = value;
              index = 27;
              encoded = "";
              state = 26;
              break;
            case 26:
              decoded[index] = value;
              index = 28;
              encoded = "";
              state = 27;
              break;
            case 27:
              decoded[index] = value;
              encoded = "";
              state = 28;
              index = 29;
              break;
            case 28:
              decoded[index] = value;
              index = 30;
              encoded = "";
              state = 29;
              break;
            case 29:
              decoded[index] = value;
              index = 31;
              encoded = "";
              state = 30;
              break;
            case 30:
              decoded[index] = value;
              index = 32;
              encoded = "";
              state = 31;
              break;
            case 31:
              decoded[index] = value;
              index = 33;
              encoded = "";
              state = 32;
              break;
            case 32:
              decoded[index] = value;
              index = 34;
              encoded = "";
              state = 33;
              break;
            case 33:
              decoded[index] = value;
              index = 35;
              encoded = "";
              state = 34;
              break;
            case 34:
              decoded[index] = value;
              index = 36;
              encoded = "";
              state = 35;
              break;
            case 35:
              decoded[index] = value;
              index = 37;
              encoded = "";
              state = 36;
              break;
            case 36:
              decoded[index] = value;
              index = 38;
              encoded = "";
              state = 37;
              break;
            case 37:
              decoded[index] = value;
              index = 39;
              encoded = "";
              state = 38;
              break;
            case 38:
              decoded[index] = value;
              index = 40;
              encoded = "";
              state = 39;
              break;
            case 39:
              decoded[index] = value;
              index = 41;
              encoded = "";
              state = 40;
              break;
            case 40:
              decoded[index] = value;
              index = 42;
              encoded = "";
              state = 41;
              break;
            case 41:
              decoded[index] = value;
              index = 43;
              encoded = "";
              state = 42;
              break;
            case 42:
              decoded[index] = value;
              index = 44;
              encoded = "";
              state = 43;
              break;
            case 43:
              decoded[index] = value;
              index = 45;
              encoded = "";
              state = 44;
              break;
            case 44:
              decoded[index] = value;
              index = 46;
              encoded = "";
              state = 45;
              break;
            case 45:
              decoded[index] = value;
              index = 47;
              encoded = "";
              state = 46;
              break;
            case 46:
              decoded[index] = value;
              index = 48;
              encoded = "";
              state = 47;
              break;
            case 47:
              decoded[index] = value;
              index = 49;
              encoded = "";
              state = 48;
              break;
            case 48:
              decoded[index] = value;
              index = 50;
              encoded = "";
              state = 49;
              break;
            case 49:
              decoded[index] = value;
              encoded = "";
              state = 50;
              index = 51;
              break;
            case 50:
              decoded[index] = value;
              encoded = "";
              state = 51;
              index = 52;
              break;
            case 51:
              decoded[index] = value;
              encoded = "";
              index = 53;
              state = 52;
              break;
            case 52:
              decoded[index] = value;
              encoded = "";
              state = 53;
              index = 54;
              break;
            case 53:
              decoded[index] = value;
              encoded = "";
              state = 54;
              index = 55;
              break;
            case 54:
              decoded[index] = value;
              encoded = "";
              index = 56;
              state = 55;
              break;
            case 55:
              decoded[index] = value;
              encoded = "";
              state = 56;
              index = 57;
              break;
            case 56:
              decoded[index] = value;
              encoded = "";
              state = 57;
              index = 58;
              break;
            case 57:
              decoded[index] = value;
              encoded = "";
              state = 58;
              index = 59;
              break;
            case 58:
              decoded[index] = value;
              encoded = "";
              state = 59;
              index = 60;
              break;
            case 59:
              decoded[index] = value;
              index = 61;
              encoded = "";
              state = 60;
              break;
            case 60:
              decoded[index] = value;
              // STRINGS is assigned only here, so the table is either fully filled or never
              // published.
              STRINGS = decoded;
              break decodeLoop;
            default:
              decoded[index] = value;
              encoded = "";
              index = 1;
              state = 0;
              break;
          }
          break;
        }
        pending = 1;
      }
    }
  }

  /**
   * Appends the optional where fragment to the base count statement and runs it synchronously;
   * with a null or empty selection the count covers every row. The result comes from
   * readCountColumn, which also closes the cursor, and is 0 when no row comes back.
   */
  public static int countWhere(String selection, String[] selectionArgs)
  {
    StringBuilder sql = new StringBuilder();
    sql.append(STRINGS[40]);
    if (!TextUtils.isEmpty(selection))
    {
      sql.append(STRINGS[43]);
      sql.append(selection);
    }
    return readCountColumn(DbExecutor.rawQuery(sql.toString(), selectionArgs));
  }

  /**
   * Builds the full row for a conversation, with id, type, target id, unread count, table name,
   * title, app key, read marker and extra. The avatar path is written only when the file is
   * present on disk, so a missing file leaves that column out of the values rather than clearing
   * it.
   */
  private static ContentValues toContentValues(ConversationImpl conversation)
  {
    ContentValues values = new ContentValues();
    values.put(STRINGS[28], conversation.getId());
    values.put(STRINGS[27], conversation.getType().toString());
    values.put(STRINGS[26], conversation.getTargetId());
    values.put(STRINGS[22], Integer.valueOf(conversation.getUnReadMsgCnt()));
    values.put(STRINGS[17], conversation.getTableName());
    values.put(STRINGS[18], conversation.getTitle());
    values.put(STRINGS[25], conversation.getTargetAppKey());
    values.put(STRINGS[24], Long.valueOf(conversation.getReadMarker()));
    values.put(STRINGS[21], conversation.getExtra());
    File avatarFile = conversation.getAvatarFile();
    if ((avatarFile != null) && (avatarFile.exists()))
      values.put(STRINGS[23], avatarFile.getAbsolutePath());
    // Only text messages contribute their text to the preview column; every other content type
    // stores an empty string, though its type and creation time are still saved.
    ChatMessage latestMessage = (ChatMessage) conversation.getLatestMessage();
    if (latestMessage != null)
    {
      values.put(STRINGS[29], latestMessage.getContentType().toString());
      if (latestMessage.getContentType().compareTo(ContentType.text) == 0)
      {
        TextContent textContent = (TextContent) latestMessage.getContent();
        values.put(STRINGS[19], textContent.getText());
      }
      else
      {
        values.put(STRINGS[19], "");
      }
      values.put(STRINGS[20], Long.valueOf(latestMessage.getCreateTime()));
      return values;
    }
    // With no latest message the row still gets a text type and an empty preview, and the time
    // falls back to the conversation's own last message date.
    values.put(STRINGS[29], ContentType.text.toString());
    values.put(STRINGS[19], "");
    values.put(STRINGS[20], Long.valueOf(conversation.getLastMsgDate()));
    return values;
  }

  /**
   * Asynchronous partial update of a single conversation row. It resolves to false without
   * touching the database when the SDK is not initialized or the target id is null. Otherwise it
   * matches on the columns chosen by buildSelection, with arguments from buildWhereArgs in the
   * same order.
   */
  protected static Task<Boolean> updateConversation(final ConversationType type, final String targetId, final String appKey, final ContentValues values)
  {
    if (!ApiUtils.isInitialized(STRINGS[10]))
      return Task.forResult(Boolean.valueOf(false));
    if (targetId == null)
    {
      Logger.warn(STRINGS[8], STRINGS[12] + type + STRINGS[13] + targetId);
      return Task.forResult(Boolean.valueOf(false));
    }
    return DbExecutor.updateAsync(STRINGS[11], values, buildSelection(type), buildWhereArgs(type, targetId, appKey));
  }

  /**
   * Rewrites the latest-message columns of a row. Text and prompt messages supply their visible
   * text and all others an empty string. With a null message the type is reset to text and the
   * preview emptied, but the stored time is left as it was, because no time value is put.
   */
  protected static Task<Boolean> updateLatestMessage(ConversationType type, String targetId, String appKey, Message message)
  {
    ContentValues values = new ContentValues();
    if (message != null)
    {
      values.put(STRINGS[29], message.getContentType().toString());
      String latestText;
      if (ContentType.text == message.getContentType())
        latestText = ((TextContent) message.getContent()).getText();
      else if (ContentType.prompt == message.getContentType())
        latestText = ((PromptContent) message.getContent()).getPromptText();
      else
        latestText = "";
      values.put(STRINGS[19], latestText);
      values.put(STRINGS[20], Long.valueOf(message.getCreateTime()));
    }
    else
    {
      values.put(STRINGS[29], ContentType.text.toString());
      values.put(STRINGS[19], "");
    }
    return updateConversation(type, targetId, appKey, values);
  }

  /**
   * Convenience form of obtainConversation with no preset title, the current time as the last
   * message date and the asynchronous persistence path.
   */
  protected static ConversationImpl getConversation(ConversationType type, String targetId, String appKey)
  {
    return obtainConversation(type, targetId, appKey, null, ApiUtils.getCurrentTime(), true);
  }

  /**
   * Returns the cached conversation, or creates, stores and returns a new one. It returns null
   * when the SDK is not initialized, when the type is null or the target id empty, or when a group
   * or chatroom target id is not a decimal long. A conversation that the cache already holds is
   * returned without any database write.
   */
  protected static ConversationImpl obtainConversation(ConversationType type, String targetId, String appKey, String title, long lastMsgDate, boolean async)
  {
    if (!ApiUtils.isInitialized(STRINGS[47], null))
      return null;
    if ((type != null) && (!TextUtils.isEmpty(targetId)))
    {
      if ((type == ConversationType.group) || (type == ConversationType.chatroom))
        try
        {
          // Group and chatroom ids must parse as a long because resolveTitle later calls
          // Long.parseLong on group ids for the group lookup.
          Long.parseLong(targetId);
        }
        catch (NumberFormatException e)
        {
          Logger.error(STRINGS[8], STRINGS[46], e);
          return null;
        }
      // An empty app key on a single chat is replaced with the app's own key before the cache
      // lookup, so the key that is cached, hashed and stored is always non-empty for single chats.
      if ((ConversationType.single == type) && (TextUtils.isEmpty(appKey)))
        appKey = JCoreInterface.getAppKey();
      synchronized (lock)
      {
        ConversationImpl conversation = ConversationCache.getInstance().getOrCreateConversation(type, targetId, appKey);
        if (conversation == null)
        {
          if ((type != ConversationType.single) && (type != ConversationType.group))
          {
            if (type == ConversationType.chatroom)
            {
              // Chatroom conversations get no app key, no derived table names and no message
              // tables.
              conversation = new ChatRoomConversation();
              conversation.setType(type);
              conversation.setTargetId(targetId);
              conversation.setLastMsgDate(lastMsgDate);
            }
          }
          else
          {
            conversation = new ConversationImpl();
            conversation.setType(type);
            conversation.setTargetId(targetId);
            conversation.setLastMsgDate(lastMsgDate);
            conversation.setTargetAppKey(appKey);
            // The table name and owner key come from the same hash of target id plus app key and
            // differ only by their prefixes. readConversation recomputes the owner key the same
            // way, so the inputs must stay identical for both paths to agree.
            String tableHash = hashOf(conversation.getTargetId(), conversation.getTargetAppKey());
            String ownerHash = hashOf(conversation.getTargetId(), conversation.getTargetAppKey());
            conversation.setTableName(STRINGS[49] + tableHash);
            conversation.setOwnerKey(STRINGS[38] + ownerHash);
            Logger.debug(STRINGS[8], STRINGS[45] + conversation.getOwnerKey());
            String tableName = conversation.getTableName();
            // Creates the conversation's message table and its message id table before the row is
            // stored; the table statement wraps the derived table name between two fixed
            // fragments.
            DbExecutor.execSQL(STRINGS[39] + tableName + STRINGS[42]);
            DbExecutor.execSQL(MessageIdHelper.createTableSql(conversation.getOwnerKey()));
          }
          // The title and avatar are resolved before toContentValues runs, so the stored row
          // carries them.
          resolveTitle(conversation, title);
          if (async)
          {
            // The values are captured before the asynchronous chain starts, so later changes to
            // the conversation object do not reach this write.
            final ContentValues values = toContentValues(conversation);
            ConversationType convType = conversation.getType();
            String convTargetId = conversation.getTargetId();
            String convAppKey = conversation.getTargetAppKey();
            Task existsTask;
            if (!ApiUtils.isInitialized(STRINGS[48]))
            {
              existsTask = Task.forResult(Boolean.valueOf(false));
            }
            else if ((convType != null) && (convTargetId != null))
            {
              String selection = buildSelection(convType);
              String[] selectionArgs = buildWhereArgs(convType, convTargetId, convAppKey);
              String countSql = STRINGS[40];
              // Builds the same statement as countWhere, run asynchronously. The cursor is turned
              // into a count by readCountColumn, and the count into true when it is above zero.
              existsTask = DbExecutor.rawQueryAsync(!TextUtils.isEmpty(selection) ? countSql + STRINGS[43] + selection : countSql, selectionArgs).onSuccess(new Continuation()
              {
                public final Object then(Task task)
                  throws Exception
                {
                  return Integer.valueOf(readCountColumn((Cursor) task.getResult()));
                }
              }).onSuccess(new Continuation()
              {
                public final Object then(Task task)
                  throws Exception
                {
                  return Boolean.valueOf(((Integer) task.getResult()).intValue() > 0);
                }
              });
            }
            else
            {
              // Reached only when the type or target id on the conversation is null; the row is
              // then treated as absent and inserted.
              Logger.warn(STRINGS[8], STRINGS[36] + convType + STRINGS[31] + convTargetId + STRINGS[32] + convAppKey);
              existsTask = Task.forResult(Boolean.valueOf(false));
            }
            final ConversationImpl localNewConversation = conversation;
            // Update the row if it already exists, insert it otherwise.
            existsTask.continueWith(new Continuation()
            {
              // Uses continueWith rather than onSuccess, so the insert or update still runs when
              // the existence check fails. A failed check returns a null result, which does not
              // equal TRUE and so leads to an insert.
              public final Object then(Task task)
                throws Exception
              {
                // An existing row is updated by the conversation id, not by type and target, so
                // the id column must match the id already stored.
                if (Boolean.TRUE.equals(task.getResult()))
                  DbExecutor.update(STRINGS[11], values, STRINGS[35], new String[] { localNewConversation.getId() });
                else
                  DbExecutor.insert(STRINGS[11], values);
                return null;
              }
            });
          }
          else
          {
            // Synchronous counterpart of the branch above, with the same existence rule: not
            // initialized, or a null type or target, counts as absent and leads to an insert.
            ContentValues values = toContentValues(conversation);
            ConversationType convType = conversation.getType();
            String convTargetId = conversation.getTargetId();
            String convAppKey = conversation.getTargetAppKey();
            int exists;
            if (ApiUtils.isInitialized(STRINGS[41]))
            {
              if ((convType != null) && (convTargetId != null))
              {
                if (countWhere(buildSelection(convType), buildWhereArgs(convType, convTargetId, convAppKey)) > 0)
                  exists = 1;
                else
                  exists = 0;
              }
              else
              {
                Logger.warn(STRINGS[8], STRINGS[44] + convType + STRINGS[31] + convTargetId + STRINGS[32] + convAppKey);
                exists = 0;
              }
            }
            else
            {
              exists = 0;
            }
            if (exists != 0)
              DbExecutor.update(STRINGS[11], values, STRINGS[35], new String[] { conversation.getId() });
            else
              DbExecutor.insert(STRINGS[11], values);
          }
        }
        // Returns the cached instance or the newly built one. The database write on the
        // asynchronous path may still be pending at this point.
        return conversation;
      }
    }
    Logger.info(STRINGS[8], STRINGS[37] + type + STRINGS[31] + targetId);
    return null;
  }

  /**
   * Group and chatroom rows are matched on type and target id only, and single chats also on app
   * key. buildWhereArgs returns arguments in this same column order. For example, a group with id
   * 42 is matched with the arguments group and 42, while a single chat with user bob under key k
   * uses single, bob and k.
   */
  private static String buildSelection(ConversationType type)
  {
    if ((ConversationType.group == type) || (ConversationType.chatroom == type))
      return HashUtils.buildSelection(new String[] { STRINGS[27], STRINGS[26] });
    return HashUtils.buildSelection(new String[] { STRINGS[27], STRINGS[26], STRINGS[25] });
  }

  /**
   * Derives the decimal string of the absolute hashCode of target id concatenated with app key.
   * For example, "42" and "k" give "42k", whose hashCode is 52*961 + 50*31 + 107 = 51629, so the
   * result is "51629". A null app key is concatenated as the text null.
   */
  public static String hashOf(String targetId, String appKey)
  {
    Logger.debug(STRINGS[8], STRINGS[56] + targetId + STRINGS[55] + appKey);
    Logger.debug(STRINGS[8], STRINGS[57] + String.valueOf(Math.abs((targetId + appKey).hashCode())));
    return String.valueOf(Math.abs((targetId + appKey).hashCode()));
  }

  /**
   * Reads one column from every conversation row, the column that toContentValues fills from
   * getTableName, and returns its values in query order.
   */
  public static List<String> listAllKeys()
  {
    return readTitles(DbExecutor.query(STRINGS[11], new String[] { STRINGS[17] }, null, null, null, null));
  }

  /**
   * Appends one conversation per row to the given list and returns that same list. A null cursor
   * leaves the list unchanged. The cursor is closed on both the normal and the exception path, and
   * the exception is rethrown.
   */
  private static <T extends Conversation> List<T> fillConversations(Cursor cursor, List<T> conversations)
  {
    if ((cursor != null) && (cursor.getCount() > 0))
    {
      try
      {
        while (cursor.moveToNext())
          ((List) conversations).add(readConversation(cursor));
      }
      catch (Throwable t)
      {
        cursor.close();
        throw t;
      }
    }
    else if (cursor == null)
    {
      return conversations;
    }
    cursor.close();
    return conversations;
  }

  /**
   * Loads every conversation row in the fixed sort order that queryConversation also uses and
   * appends them to the caller's list.
   */
  protected static <T extends Conversation> List<T> loadAllSorted(List<T> conversations)
  {
    return fillConversations(DbExecutor.query(STRINGS[11], null, null, null, STRINGS[30], null), conversations);
  }

  /**
   * Sets the display title and, when the file exists, the avatar path. An explicit title always
   * wins. For single chats the fallbacks are the user's note name, then the nickname, then the
   * target id. For groups they are the stored group name, then the target id when the group is
   * unknown, then GroupDao.buildGroupName. Chatrooms fall back only to the target id. Other types
   * are left without a title.
   */
  private static void resolveTitle(ConversationImpl conversation, String title)
  {
    ConversationType type = conversation.getType();
    String targetId = conversation.getTargetId();
    String appKey = conversation.getTargetAppKey();
    File avatarFile = null;
    if (ConversationType.single == type)
    {
      // getInstance is called only for its side effect; the lookup itself is a static method.
      UserInfoStore.getInstance();
      UserInfo userInfo = UserInfoStore.getUserByName(targetId, appKey);
      if (userInfo != null)
      {
        avatarFile = userInfo.getAvatarFile();
        if (!TextUtils.isEmpty(title))
        {
          Logger.debug(STRINGS[8], STRINGS[1] + title);
          conversation.setTitle(title);
        }
        else if (!TextUtils.isEmpty(userInfo.getNotename()))
        {
          Logger.debug(STRINGS[8], STRINGS[0] + userInfo.getNotename());
          title = userInfo.getNotename();
          conversation.setTitle(title);
        }
        else if (TextUtils.isEmpty(userInfo.getNickname()))
        {
          Logger.debug(STRINGS[8], STRINGS[5]);
          conversation.setTitle(targetId);
        }
        else
        {
          Logger.debug(STRINGS[8], STRINGS[6] + userInfo.getNickname());
          title = userInfo.getNickname();
          conversation.setTitle(title);
        }
      }
      else if (!TextUtils.isEmpty(title))
      {
        Logger.debug(STRINGS[8], STRINGS[1] + title);
        conversation.setTitle(title);
      }
      else
      {
        Logger.debug(STRINGS[8], STRINGS[9]);
        conversation.setTitle(targetId);
      }
    }
    else if (ConversationType.group != type)
    {
      if (ConversationType.chatroom == type)
      {
        if (TextUtils.isEmpty(title))
        {
          conversation.setTitle(targetId);
        }
        else
        {
          Logger.debug(STRINGS[8], STRINGS[1] + title);
          conversation.setTitle(title);
        }
      }
    }
    else
    {
      // Throws NumberFormatException for a non-numeric id; obtainConversation checks this before
      // calling.
      long groupId = Long.parseLong(conversation.getTargetId());
      GroupInfo groupInfo = GroupDao.queryGroup(groupId);
      if (groupInfo != null)
        avatarFile = groupInfo.getAvatarFile();
      if (!TextUtils.isEmpty(title))
      {
        Logger.debug(STRINGS[8], STRINGS[1] + title);
        conversation.setTitle(title);
      }
      else if ((groupInfo != null) && (!TextUtils.isEmpty(groupInfo.getGroupName())))
      {
        Logger.debug(STRINGS[8], STRINGS[7] + groupInfo.getGroupName());
        title = String.valueOf(groupInfo.getGroupName());
        conversation.setTitle(title);
      }
      else if (groupInfo == null)
      {
        Logger.debug(STRINGS[8], STRINGS[2]);
        conversation.setTitle(targetId);
      }
      else
      {
        Logger.debug(STRINGS[8], STRINGS[3]);
        title = GroupDao.buildGroupName(groupId, title);
        conversation.setTitle(title);
      }
    }
    // The avatar comes from the user or group record found above and is applied only when that
    // file exists, so an older avatar on the conversation is kept otherwise.
    if ((avatarFile != null) && (avatarFile.exists()))
    {
      Logger.debug(STRINGS[8], STRINGS[4] + avatarFile.getAbsolutePath());
      conversation.setAvatar(avatarFile.getAbsolutePath());
    }
  }

  /**
   * Synchronous write of the extra column for one conversation, through updateValues.
   */
  protected static boolean updateExtra(ConversationType type, String targetId, String appKey, String extra)
  {
    ContentValues values = new ContentValues();
    values.put(STRINGS[21], extra);
    return updateValues(type, targetId, appKey, values);
  }

  /**
   * Reads the unread count column of the matching row, or 0 when no row matches or the cursor is
   * null.
   */
  protected static int getUnreadCount(ConversationType type, String targetId, String appKey)
  {
    return readUnreadCount(DbExecutor.query(STRINGS[11], new String[] { STRINGS[22] }, buildSelection(type), buildWhereArgs(type, targetId, appKey), null, null));
  }

  /**
   * Asynchronously stores the given avatar path, with the same guards as updateConversation.
   */
  protected static Task<Boolean> updateAvatar(ConversationType type, String targetId, String appKey, String avatarPath)
  {
    ContentValues values = new ContentValues();
    values.put(STRINGS[23], avatarPath);
    return updateConversation(type, targetId, appKey, values);
  }

  /**
   * Builds a conversation from the cursor's current row without moving the cursor. Single and
   * group rows become ConversationImpl and chatroom rows become ChatRoomConversation. Only
   * chatrooms reuse the stored title; for the others the title is passed as null so that
   * resolveTitle derives it again from current user or group data.
   */
  private static ConversationImpl readConversation(Cursor cursor)
  {
    ConversationImpl conversation = null;
    if (cursor == null)
      return null;
    String targetId = cursor.getString(cursor.getColumnIndex(STRINGS[26]));
    ConversationType type = ConversationType.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[27])));
    String title;
    if ((type != ConversationType.single) && (type != ConversationType.group))
    {
      if (type == ConversationType.chatroom)
      {
        conversation = new ChatRoomConversation();
        title = cursor.getString(cursor.getColumnIndex(STRINGS[18]));
      }
      else
      {
        title = null;
      }
    }
    else
    {
      conversation = new ConversationImpl();
      title = null;
    }
    conversation.setUuid(cursor.getString(cursor.getColumnIndex(STRINGS[28])));
    conversation.setTargetId(targetId);
    conversation.setType(type);
    // ContentType.valueOf and ConversationType.valueOf throw IllegalArgumentException when the
    // stored text is not an enum constant name, so these columns must hold exactly the toString
    // values written by toContentValues.
    conversation.setLatestType(ContentType.valueOf(cursor.getString(cursor.getColumnIndex(STRINGS[29]))));
    conversation.setLatestText(cursor.getString(cursor.getColumnIndex(STRINGS[19])));
    conversation.setLastMsgDate(cursor.getLong(cursor.getColumnIndex(STRINGS[20])));
    conversation.setUnReadMsgCnt(cursor.getInt(cursor.getColumnIndex(STRINGS[22])));
    conversation.setTableName(cursor.getString(cursor.getColumnIndex(STRINGS[17])));
    conversation.setExtra(cursor.getString(cursor.getColumnIndex(STRINGS[21])));
    String appKey = cursor.getString(cursor.getColumnIndex(STRINGS[25]));
    // Single-chat rows stored with an empty app key are given the app's own key in memory and,
    // when initialized, have that key written back asynchronously. The write-back matches on type
    // and target id only, because the stored key is empty.
    if ((TextUtils.isEmpty(appKey)) && (type == ConversationType.single))
    {
      JCoreInterface.getAppKey();
      conversation.setTargetAppKey(JCoreInterface.getAppKey());
      if (ApiUtils.isInitialized(STRINGS[58]))
      {
        if (targetId != null)
        {
          ContentValues values = new ContentValues();
          values.put(STRINGS[25], JCoreInterface.getAppKey());
          DbExecutor.updateAsync(STRINGS[11], values, HashUtils.buildSelection(new String[] { STRINGS[27], STRINGS[26] }), new String[] { ConversationType.single.toString(), targetId });
        }
        else
        {
          Logger.warn(STRINGS[8], STRINGS[60]);
          Task.forResult(Boolean.valueOf(false));
        }
      }
      else
      {
        Task.forResult(Boolean.valueOf(false));
      }
    }
    else
    {
      conversation.setTargetAppKey(appKey);
    }
    resolveTitle(conversation, title);
    // The owner key is derived again from the hash rather than read from the row, using the same
    // prefix as obtainConversation, so both paths give the same key for the same target and app
    // key.
    String ownerHash = hashOf(conversation.getTargetId(), conversation.getTargetAppKey());
    conversation.setOwnerKey(STRINGS[38] + ownerHash);
    conversation.setReadMarker(cursor.getLong(cursor.getColumnIndex(STRINGS[24])));
    Logger.debug(STRINGS[8], STRINGS[61] + conversation.getOwnerKey());
    Logger.debug(STRINGS[8], STRINGS[59] + conversation);
    return conversation;
  }

  /**
   * Synchronous counterpart of updateConversation with the same guards, returning false when not
   * initialized or when the target id is null, and otherwise the result of DbExecutor.update.
   */
  protected static boolean updateValues(ConversationType type, String targetId, String appKey, ContentValues values)
  {
    if (!ApiUtils.isInitialized(STRINGS[53]))
      return false;
    if (targetId == null)
    {
      Logger.warn(STRINGS[8], STRINGS[54] + type + STRINGS[13] + targetId);
      return false;
    }
    Logger.debug(STRINGS[8], STRINGS[52] + values);
    return DbExecutor.update(STRINGS[11], values, buildSelection(type), buildWhereArgs(type, targetId, appKey));
  }

  /**
   * Reads the unread count column from each row and keeps the last one, so with several matching
   * rows the last row's value wins. It returns 0 for an empty or null cursor, and closes a
   * non-null cursor, including when an exception is rethrown.
   */
  private static int readUnreadCount(Cursor cursor)
  {
    int unreadCount = 0;
    if ((cursor != null) && (cursor.getCount() > 0))
    {
      try
      {
        while (cursor.moveToNext())
          unreadCount = cursor.getInt(cursor.getColumnIndex(STRINGS[22]));
      }
      catch (Throwable t)
      {
        cursor.close();
        throw t;
      }
    }
    else if (cursor == null)
    {
      return 0;
    }
    cursor.close();
    return unreadCount;
  }

  /**
   * Asynchronously sets the stored unread count of the matching row to 0; the in-memory
   * conversation is not changed here.
   */
  protected static Task<Boolean> clearUnread(ConversationType type, String targetId, String appKey)
  {
    ContentValues values = new ContentValues();
    values.put(STRINGS[22], Integer.valueOf(0));
    return updateConversation(type, targetId, appKey, values);
  }

  /**
   * Asynchronously stores a new title. resolveTitle still derives the title again when single and
   * group rows are read back.
   */
  protected static Task<Boolean> updateTitle(ConversationType type, String targetId, String appKey, String title)
  {
    ContentValues values = new ContentValues();
    values.put(STRINGS[18], title);
    return updateConversation(type, targetId, appKey, values);
  }

  /**
   * Deletes the matching row through the task executor's database and then, when the delete
   * reports true and a files key is given, drops the ConversationFiles entry and the
   * conversation's files on disk. A null type or target id resolves to false with nothing deleted.
   * When not initialized the chain starts from false, so no file cleanup runs.
   */
  static Task<Boolean> deleteConversation(final ConversationType type, final String targetId, final String appKey, final String filesKey)
  {
    if ((type != null) && (targetId != null))
    {
      String table = STRINGS[11];
      String selection = buildSelection(type);
      String[] selectionArgs = buildWhereArgs(type, targetId, appKey);
      return (!ApiUtils.isInitialized(STRINGS[15] + table)
          ? Task.forResult(Boolean.valueOf(false))
          : TaskExecutor.getInstance(AppContextHolder.appContext).getDatabase().delete(Task.forResult((Object) null), table, selection, selectionArgs)).onSuccess(new Continuation()
      {
        public final Object then(Task task)
          throws Exception
        {
          if (((Boolean) task.getResult()) && (filesKey != null))
          {
            ConversationFiles.remove(filesKey);
            FileStorage.deleteConversationFiles(type, targetId, appKey);
          }
          // Once the delete step has succeeded as a task, the chain resolves to true whether or
          // not a row was removed; a failed task skips this step and keeps its error.
          return Boolean.valueOf(true);
        }
      });
    }
    Logger.warn(STRINGS[8], STRINGS[16] + type + STRINGS[13] + targetId + STRINGS[14] + appKey);
    return Task.forResult(Boolean.valueOf(false));
  }

  /**
   * Reads only the first row, or returns null for a null or empty cursor, and closes any non-null
   * cursor.
   */
  private static ConversationImpl readFirstConversation(Cursor cursor)
  {
    ConversationImpl conversation = null;
    if ((cursor != null) && (cursor.getCount() > 0))
    {
      try
      {
        if (cursor.moveToFirst())
          conversation = readConversation(cursor);
      }
      catch (Throwable t)
      {
        cursor.close();
        throw t;
      }
    }
    else if (cursor == null)
    {
      return null;
    }
    cursor.close();
    return conversation;
  }

  /**
   * Synchronous lookup of one stored conversation by type, target and, for single chats, app key.
   * When several rows match, the first in the shared sort order is returned. A null type or target
   * id, or an uninitialized SDK, gives null.
   */
  protected static ConversationImpl queryConversation(ConversationType type, String targetId, String appKey)
  {
    if ((type != null) && (targetId != null))
    {
      String selection = buildSelection(type);
      String[] selectionArgs = buildWhereArgs(type, targetId, appKey);
      if (!ApiUtils.isInitialized(STRINGS[33]))
        return null;
      return readFirstConversation(DbExecutor.query(STRINGS[11], null, selection, selectionArgs, STRINGS[30], null));
    }
    Logger.warn(STRINGS[8], STRINGS[34] + type + STRINGS[31] + targetId + STRINGS[32] + appKey);
    return null;
  }

  /**
   * Collects the string value of one column from every row, as listAllKeys needs. It returns an
   * empty list for a null or empty cursor and closes any non-null cursor.
   */
  private static List<String> readTitles(Cursor cursor)
  {
    List<String> tableNames = new ArrayList<>();
    if ((cursor != null) && (cursor.getCount() > 0))
    {
      try
      {
        while (cursor.moveToNext())
          tableNames.add(cursor.getString(cursor.getColumnIndex(STRINGS[17])));
      }
      catch (Throwable t)
      {
        cursor.close();
        throw t;
      }
    }
    else if (cursor == null)
    {
      return tableNames;
    }
    cursor.close();
    return tableNames;
  }

  /**
   * The argument order must match buildSelection: type and target id, plus the app key for any
   * type other than group or chatroom. A null app key on a single chat is passed through as a null
   * argument.
   */
  private static String[] buildWhereArgs(ConversationType type, String targetId, String appKey)
  {
    if ((ConversationType.group == type) || (ConversationType.chatroom == type))
      return new String[] { type.toString(), targetId };
    return new String[] { type.toString(), targetId, appKey };
  }

  /**
   * Takes the count column from each row and keeps the last value, which for a single-row count
   * query is the count itself. It returns 0 for a null or empty cursor, closes any non-null
   * cursor, and logs the result before returning.
   */
  static int readCountColumn(Cursor cursor)
  {
    int count = 0;
    if ((cursor != null) && (cursor.getCount() > 0))
    {
      try
      {
        while (cursor.moveToNext())
          count = cursor.getInt(cursor.getColumnIndex(STRINGS[51]));
      }
      catch (Throwable t)
      {
        cursor.close();
        throw t;
      }
      cursor.close();
    }
    else if (cursor != null)
    {
      cursor.close();
    }
    Logger.debug(STRINGS[8], STRINGS[50] + count);
    return count;
  }
}
