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
  private static final String[] STRINGS;
  private static final Object lock = new Object();

  // Builds the string table used by this class.
  static
  {
    String[] decoded = new String[62];
    String encoded = "";
    int state = -1;
    int index = 0;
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

  public static int countWhere(String paramString, String[] paramArrayOfString)
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(STRINGS[40]);
    if (!TextUtils.isEmpty(paramString))
    {
      localStringBuilder.append(STRINGS[43]);
      localStringBuilder.append(paramString);
    }
    return readCountColumn(DbExecutor.rawQuery(localStringBuilder.toString(), paramArrayOfString));
  }

  private static ContentValues toContentValues(ConversationImpl paramConversationImpl)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put(STRINGS[28], paramConversationImpl.getId());
    localContentValues.put(STRINGS[27], paramConversationImpl.getType().toString());
    localContentValues.put(STRINGS[26], paramConversationImpl.getTargetId());
    localContentValues.put(STRINGS[22], Integer.valueOf(paramConversationImpl.getUnReadMsgCnt()));
    localContentValues.put(STRINGS[17], paramConversationImpl.getTableName());
    localContentValues.put(STRINGS[18], paramConversationImpl.getTitle());
    localContentValues.put(STRINGS[25], paramConversationImpl.getTargetAppKey());
    localContentValues.put(STRINGS[24], Long.valueOf(paramConversationImpl.getReadMarker()));
    localContentValues.put(STRINGS[21], paramConversationImpl.getExtra());
    File localFile = paramConversationImpl.getAvatarFile();
    if ((localFile != null) && (localFile.exists()))
      localContentValues.put(STRINGS[23], localFile.getAbsolutePath());
    ChatMessage localChatMessage = (ChatMessage) paramConversationImpl.getLatestMessage();
    if (localChatMessage != null)
    {
      localContentValues.put(STRINGS[29], localChatMessage.getContentType().toString());
      if (localChatMessage.getContentType().compareTo(ContentType.text) == 0)
      {
        TextContent localTextContent = (TextContent) localChatMessage.getContent();
        localContentValues.put(STRINGS[19], localTextContent.getText());
      }
      else
      {
        localContentValues.put(STRINGS[19], "");
      }
      localContentValues.put(STRINGS[20], Long.valueOf(localChatMessage.getCreateTime()));
      return localContentValues;
    }
    localContentValues.put(STRINGS[29], ContentType.text.toString());
    localContentValues.put(STRINGS[19], "");
    localContentValues.put(STRINGS[20], Long.valueOf(paramConversationImpl.getLastMsgDate()));
    return localContentValues;
  }

  protected static Task<Boolean> updateConversation(final ConversationType paramConversationType, final String paramString1, final String paramString2, final ContentValues paramContentValues)
  {
    if (!ApiUtils.isInitialized(STRINGS[10]))
      return Task.forResult(Boolean.valueOf(false));
    if (paramString1 == null)
    {
      Logger.warn(STRINGS[8], STRINGS[12] + paramConversationType + STRINGS[13] + paramString1);
      return Task.forResult(Boolean.valueOf(false));
    }
    return DbExecutor.updateAsync(STRINGS[11], paramContentValues, buildSelection(paramConversationType), buildWhereArgs(paramConversationType, paramString1, paramString2));
  }

  protected static Task<Boolean> updateLatestMessage(ConversationType paramConversationType, String paramString1, String paramString2, Message paramMessage)
  {
    ContentValues localContentValues = new ContentValues();
    if (paramMessage != null)
    {
      localContentValues.put(STRINGS[29], paramMessage.getContentType().toString());
      String str;
      if (ContentType.text == paramMessage.getContentType())
        str = ((TextContent) paramMessage.getContent()).getText();
      else if (ContentType.prompt == paramMessage.getContentType())
        str = ((PromptContent) paramMessage.getContent()).getPromptText();
      else
        str = "";
      localContentValues.put(STRINGS[19], str);
      localContentValues.put(STRINGS[20], Long.valueOf(paramMessage.getCreateTime()));
    }
    else
    {
      localContentValues.put(STRINGS[29], ContentType.text.toString());
      localContentValues.put(STRINGS[19], "");
    }
    return updateConversation(paramConversationType, paramString1, paramString2, localContentValues);
  }

  protected static ConversationImpl getConversation(ConversationType paramConversationType, String paramString1, String paramString2)
  {
    return obtainConversation(paramConversationType, paramString1, paramString2, null, ApiUtils.getCurrentTime(), true);
  }

  protected static ConversationImpl obtainConversation(ConversationType paramConversationType, String paramString1, String paramString2, String paramString3, long paramLong, boolean paramBoolean)
  {
    if (!ApiUtils.isInitialized(STRINGS[47], null))
      return null;
    if ((paramConversationType != null) && (!TextUtils.isEmpty(paramString1)))
    {
      if ((paramConversationType == ConversationType.group) || (paramConversationType == ConversationType.chatroom))
        try
        {
          Long.parseLong(paramString1);
        }
        catch (NumberFormatException localNumberFormatException)
        {
          Logger.error(STRINGS[8], STRINGS[46], localNumberFormatException);
          return null;
        }
      if ((ConversationType.single == paramConversationType) && (TextUtils.isEmpty(paramString2)))
        paramString2 = JCoreInterface.getAppKey();
      synchronized (lock)
      {
        ConversationImpl localConversationImpl = ConversationCache.getInstance().getOrCreateConversation(paramConversationType, paramString1, paramString2);
        if (localConversationImpl == null)
        {
          if ((paramConversationType != ConversationType.single) && (paramConversationType != ConversationType.group))
          {
            if (paramConversationType == ConversationType.chatroom)
            {
              localConversationImpl = new ChatRoomConversation();
              localConversationImpl.setType(paramConversationType);
              localConversationImpl.setTargetId(paramString1);
              localConversationImpl.setLastMsgDate(paramLong);
            }
          }
          else
          {
            localConversationImpl = new ConversationImpl();
            localConversationImpl.setType(paramConversationType);
            localConversationImpl.setTargetId(paramString1);
            localConversationImpl.setLastMsgDate(paramLong);
            localConversationImpl.setTargetAppKey(paramString2);
            String str1 = hashOf(localConversationImpl.getTargetId(), localConversationImpl.getTargetAppKey());
            String str2 = hashOf(localConversationImpl.getTargetId(), localConversationImpl.getTargetAppKey());
            localConversationImpl.setTableName(STRINGS[49] + str1);
            localConversationImpl.setOwnerKey(STRINGS[38] + str2);
            Logger.debug(STRINGS[8], STRINGS[45] + localConversationImpl.getOwnerKey());
            String str3 = localConversationImpl.getTableName();
            DbExecutor.execSQL(STRINGS[39] + str3 + STRINGS[42]);
            DbExecutor.execSQL(MessageIdHelper.createTableSql(localConversationImpl.getOwnerKey()));
          }
          resolveTitle(localConversationImpl, paramString3);
          if (paramBoolean)
          {
            final ContentValues localContentValues = toContentValues(localConversationImpl);
            ConversationType localConversationType = localConversationImpl.getType();
            String str4 = localConversationImpl.getTargetId();
            String str5 = localConversationImpl.getTargetAppKey();
            Task localTask;
            if (!ApiUtils.isInitialized(STRINGS[48]))
            {
              localTask = Task.forResult(Boolean.valueOf(false));
            }
            else if ((localConversationType != null) && (str4 != null))
            {
              String str6 = buildSelection(localConversationType);
              String[] arrayOfString = buildWhereArgs(localConversationType, str4, str5);
              String str7 = STRINGS[40];
              localTask = DbExecutor.rawQueryAsync(!TextUtils.isEmpty(str6) ? str7 + STRINGS[43] + str6 : str7, arrayOfString).onSuccess(new Continuation()
              {
                public final Object then(Task paramAnonymousTask)
                  throws Exception
                {
                  return Integer.valueOf(readCountColumn((Cursor) paramAnonymousTask.getResult()));
                }
              }).onSuccess(new Continuation()
              {
                public final Object then(Task paramAnonymousTask)
                  throws Exception
                {
                  return Boolean.valueOf(((Integer) paramAnonymousTask.getResult()).intValue() > 0);
                }
              });
            }
            else
            {
              Logger.warn(STRINGS[8], STRINGS[36] + localConversationType + STRINGS[31] + str4 + STRINGS[32] + str5);
              localTask = Task.forResult(Boolean.valueOf(false));
            }
            final ConversationImpl localNewConversation = localConversationImpl;
            // Update the row if it already exists, insert it otherwise.
            localTask.continueWith(new Continuation()
            {
              public final Object then(Task paramAnonymousTask)
                throws Exception
              {
                if (Boolean.TRUE.equals(paramAnonymousTask.getResult()))
                  DbExecutor.update(STRINGS[11], localContentValues, STRINGS[35], new String[] { localNewConversation.getId() });
                else
                  DbExecutor.insert(STRINGS[11], localContentValues);
                return null;
              }
            });
          }
          else
          {
            ContentValues localContentValues = toContentValues(localConversationImpl);
            ConversationType localConversationType = localConversationImpl.getType();
            String str4 = localConversationImpl.getTargetId();
            String str5 = localConversationImpl.getTargetAppKey();
            int i;
            if (ApiUtils.isInitialized(STRINGS[41]))
            {
              if ((localConversationType != null) && (str4 != null))
              {
                if (countWhere(buildSelection(localConversationType), buildWhereArgs(localConversationType, str4, str5)) > 0)
                  i = 1;
                else
                  i = 0;
              }
              else
              {
                Logger.warn(STRINGS[8], STRINGS[44] + localConversationType + STRINGS[31] + str4 + STRINGS[32] + str5);
                i = 0;
              }
            }
            else
            {
              i = 0;
            }
            if (i != 0)
              DbExecutor.update(STRINGS[11], localContentValues, STRINGS[35], new String[] { localConversationImpl.getId() });
            else
              DbExecutor.insert(STRINGS[11], localContentValues);
          }
        }
        return localConversationImpl;
      }
    }
    Logger.info(STRINGS[8], STRINGS[37] + paramConversationType + STRINGS[31] + paramString1);
    return null;
  }

  private static String buildSelection(ConversationType paramConversationType)
  {
    if ((ConversationType.group == paramConversationType) || (ConversationType.chatroom == paramConversationType))
      return HashUtils.buildSelection(new String[] { STRINGS[27], STRINGS[26] });
    return HashUtils.buildSelection(new String[] { STRINGS[27], STRINGS[26], STRINGS[25] });
  }

  public static String hashOf(String paramString1, String paramString2)
  {
    Logger.debug(STRINGS[8], STRINGS[56] + paramString1 + STRINGS[55] + paramString2);
    Logger.debug(STRINGS[8], STRINGS[57] + String.valueOf(Math.abs((paramString1 + paramString2).hashCode())));
    return String.valueOf(Math.abs((paramString1 + paramString2).hashCode()));
  }

  public static List<String> listAllKeys()
  {
    return readTitles(DbExecutor.query(STRINGS[11], new String[] { STRINGS[17] }, null, null, null, null));
  }

  private static <T extends Conversation> List<T> fillConversations(Cursor paramCursor, List<T> paramList)
  {
    if ((paramCursor != null) && (paramCursor.getCount() > 0))
    {
      try
      {
        while (paramCursor.moveToNext())
          ((List) paramList).add(readConversation(paramCursor));
      }
      catch (Throwable localThrowable)
      {
        paramCursor.close();
        throw localThrowable;
      }
    }
    else if (paramCursor == null)
    {
      return paramList;
    }
    paramCursor.close();
    return paramList;
  }

  protected static <T extends Conversation> List<T> loadAllSorted(List<T> paramList)
  {
    return fillConversations(DbExecutor.query(STRINGS[11], null, null, null, STRINGS[30], null), paramList);
  }

  private static void resolveTitle(ConversationImpl paramConversationImpl, String paramString)
  {
    ConversationType localConversationType = paramConversationImpl.getType();
    String str = paramConversationImpl.getTargetId();
    String str1 = paramConversationImpl.getTargetAppKey();
    File localFile = null;
    if (ConversationType.single == localConversationType)
    {
      UserInfoStore.getInstance();
      UserInfo localUserInfo = UserInfoStore.getUserByName(str, str1);
      if (localUserInfo != null)
      {
        localFile = localUserInfo.getAvatarFile();
        if (!TextUtils.isEmpty(paramString))
        {
          Logger.debug(STRINGS[8], STRINGS[1] + paramString);
          paramConversationImpl.setTitle(paramString);
        }
        else if (!TextUtils.isEmpty(localUserInfo.getNotename()))
        {
          Logger.debug(STRINGS[8], STRINGS[0] + localUserInfo.getNotename());
          paramString = localUserInfo.getNotename();
          paramConversationImpl.setTitle(paramString);
        }
        else if (TextUtils.isEmpty(localUserInfo.getNickname()))
        {
          Logger.debug(STRINGS[8], STRINGS[5]);
          paramConversationImpl.setTitle(str);
        }
        else
        {
          Logger.debug(STRINGS[8], STRINGS[6] + localUserInfo.getNickname());
          paramString = localUserInfo.getNickname();
          paramConversationImpl.setTitle(paramString);
        }
      }
      else if (!TextUtils.isEmpty(paramString))
      {
        Logger.debug(STRINGS[8], STRINGS[1] + paramString);
        paramConversationImpl.setTitle(paramString);
      }
      else
      {
        Logger.debug(STRINGS[8], STRINGS[9]);
        paramConversationImpl.setTitle(str);
      }
    }
    else if (ConversationType.group != localConversationType)
    {
      if (ConversationType.chatroom == localConversationType)
      {
        if (TextUtils.isEmpty(paramString))
        {
          paramConversationImpl.setTitle(str);
        }
        else
        {
          Logger.debug(STRINGS[8], STRINGS[1] + paramString);
          paramConversationImpl.setTitle(paramString);
        }
      }
    }
    else
    {
      long l = Long.parseLong(paramConversationImpl.getTargetId());
      GroupInfo localGroupInfo = GroupDao.queryGroup(l);
      if (localGroupInfo != null)
        localFile = localGroupInfo.getAvatarFile();
      if (!TextUtils.isEmpty(paramString))
      {
        Logger.debug(STRINGS[8], STRINGS[1] + paramString);
        paramConversationImpl.setTitle(paramString);
      }
      else if ((localGroupInfo != null) && (!TextUtils.isEmpty(localGroupInfo.getGroupName())))
      {
        Logger.debug(STRINGS[8], STRINGS[7] + localGroupInfo.getGroupName());
        paramString = String.valueOf(localGroupInfo.getGroupName());
        paramConversationImpl.setTitle(paramString);
      }
      else if (localGroupInfo == null)
      {
        Logger.debug(STRINGS[8], STRINGS[2]);
        paramConversationImpl.setTitle(str);
      }
      else
      {
        Logger.debug(STRINGS[8], STRINGS[3]);
        paramString = GroupDao.buildGroupName(l, paramString);
        paramConversationImpl.setTitle(paramString);
      }
    }
    if ((localFile != null) && (localFile.exists()))
    {
      Logger.debug(STRINGS[8], STRINGS[4] + localFile.getAbsolutePath());
      paramConversationImpl.setAvatar(localFile.getAbsolutePath());
    }
  }

  protected static boolean updateExtra(ConversationType paramConversationType, String paramString1, String paramString2, String paramString3)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put(STRINGS[21], paramString3);
    return updateValues(paramConversationType, paramString1, paramString2, localContentValues);
  }

  protected static int getUnreadCount(ConversationType paramConversationType, String paramString1, String paramString2)
  {
    return readUnreadCount(DbExecutor.query(STRINGS[11], new String[] { STRINGS[22] }, buildSelection(paramConversationType), buildWhereArgs(paramConversationType, paramString1, paramString2), null, null));
  }

  protected static Task<Boolean> updateAvatar(ConversationType paramConversationType, String paramString1, String paramString2, String paramString3)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put(STRINGS[23], paramString3);
    return updateConversation(paramConversationType, paramString1, paramString2, localContentValues);
  }

  private static ConversationImpl readConversation(Cursor paramCursor)
  {
    ConversationImpl localConversationImpl = null;
    if (paramCursor == null)
      return null;
    String str = paramCursor.getString(paramCursor.getColumnIndex(STRINGS[26]));
    ConversationType localConversationType = ConversationType.valueOf(paramCursor.getString(paramCursor.getColumnIndex(STRINGS[27])));
    String localTitle;
    if ((localConversationType != ConversationType.single) && (localConversationType != ConversationType.group))
    {
      if (localConversationType == ConversationType.chatroom)
      {
        localConversationImpl = new ChatRoomConversation();
        localTitle = paramCursor.getString(paramCursor.getColumnIndex(STRINGS[18]));
      }
      else
      {
        localTitle = null;
      }
    }
    else
    {
      localConversationImpl = new ConversationImpl();
      localTitle = null;
    }
    localConversationImpl.setUuid(paramCursor.getString(paramCursor.getColumnIndex(STRINGS[28])));
    localConversationImpl.setTargetId(str);
    localConversationImpl.setType(localConversationType);
    localConversationImpl.setLatestType(ContentType.valueOf(paramCursor.getString(paramCursor.getColumnIndex(STRINGS[29]))));
    localConversationImpl.setLatestText(paramCursor.getString(paramCursor.getColumnIndex(STRINGS[19])));
    localConversationImpl.setLastMsgDate(paramCursor.getLong(paramCursor.getColumnIndex(STRINGS[20])));
    localConversationImpl.setUnReadMsgCnt(paramCursor.getInt(paramCursor.getColumnIndex(STRINGS[22])));
    localConversationImpl.setTableName(paramCursor.getString(paramCursor.getColumnIndex(STRINGS[17])));
    localConversationImpl.setExtra(paramCursor.getString(paramCursor.getColumnIndex(STRINGS[21])));
    String str1 = paramCursor.getString(paramCursor.getColumnIndex(STRINGS[25]));
    if ((TextUtils.isEmpty(str1)) && (localConversationType == ConversationType.single))
    {
      JCoreInterface.getAppKey();
      localConversationImpl.setTargetAppKey(JCoreInterface.getAppKey());
      if (ApiUtils.isInitialized(STRINGS[58]))
      {
        if (str != null)
        {
          ContentValues localContentValues = new ContentValues();
          localContentValues.put(STRINGS[25], JCoreInterface.getAppKey());
          DbExecutor.updateAsync(STRINGS[11], localContentValues, HashUtils.buildSelection(new String[] { STRINGS[27], STRINGS[26] }), new String[] { ConversationType.single.toString(), str });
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
      localConversationImpl.setTargetAppKey(str1);
    }
    resolveTitle(localConversationImpl, localTitle);
    String str2 = hashOf(localConversationImpl.getTargetId(), localConversationImpl.getTargetAppKey());
    localConversationImpl.setOwnerKey(STRINGS[38] + str2);
    localConversationImpl.setReadMarker(paramCursor.getLong(paramCursor.getColumnIndex(STRINGS[24])));
    Logger.debug(STRINGS[8], STRINGS[61] + localConversationImpl.getOwnerKey());
    Logger.debug(STRINGS[8], STRINGS[59] + localConversationImpl);
    return localConversationImpl;
  }

  protected static boolean updateValues(ConversationType paramConversationType, String paramString1, String paramString2, ContentValues paramContentValues)
  {
    if (!ApiUtils.isInitialized(STRINGS[53]))
      return false;
    if (paramString1 == null)
    {
      Logger.warn(STRINGS[8], STRINGS[54] + paramConversationType + STRINGS[13] + paramString1);
      return false;
    }
    Logger.debug(STRINGS[8], STRINGS[52] + paramContentValues);
    return DbExecutor.update(STRINGS[11], paramContentValues, buildSelection(paramConversationType), buildWhereArgs(paramConversationType, paramString1, paramString2));
  }

  private static int readUnreadCount(Cursor paramCursor)
  {
    int i = 0;
    if ((paramCursor != null) && (paramCursor.getCount() > 0))
    {
      try
      {
        while (paramCursor.moveToNext())
          i = paramCursor.getInt(paramCursor.getColumnIndex(STRINGS[22]));
      }
      catch (Throwable localThrowable)
      {
        paramCursor.close();
        throw localThrowable;
      }
    }
    else if (paramCursor == null)
    {
      return 0;
    }
    paramCursor.close();
    return i;
  }

  protected static Task<Boolean> clearUnread(ConversationType paramConversationType, String paramString1, String paramString2)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put(STRINGS[22], Integer.valueOf(0));
    return updateConversation(paramConversationType, paramString1, paramString2, localContentValues);
  }

  protected static Task<Boolean> updateTitle(ConversationType paramConversationType, String paramString1, String paramString2, String paramString3)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put(STRINGS[18], paramString3);
    return updateConversation(paramConversationType, paramString1, paramString2, localContentValues);
  }

  static Task<Boolean> deleteConversation(final ConversationType paramConversationType, final String paramString1, final String paramString2, final String paramString3)
  {
    if ((paramConversationType != null) && (paramString1 != null))
    {
      String str1 = STRINGS[11];
      String str2 = buildSelection(paramConversationType);
      String[] arrayOfString = buildWhereArgs(paramConversationType, paramString1, paramString2);
      return (!ApiUtils.isInitialized(STRINGS[15] + str1)
          ? Task.forResult(Boolean.valueOf(false))
          : TaskExecutor.getInstance(AppContextHolder.appContext).getDatabase().delete(Task.forResult((Object) null), str1, str2, arrayOfString)).onSuccess(new Continuation()
      {
        public final Object then(Task paramAnonymousTask)
          throws Exception
        {
          if (((Boolean) paramAnonymousTask.getResult()) && (paramString3 != null))
          {
            ConversationFiles.remove(paramString3);
            FileStorage.deleteConversationFiles(paramConversationType, paramString1, paramString2);
          }
          return Boolean.valueOf(true);
        }
      });
    }
    Logger.warn(STRINGS[8], STRINGS[16] + paramConversationType + STRINGS[13] + paramString1 + STRINGS[14] + paramString2);
    return Task.forResult(Boolean.valueOf(false));
  }

  private static ConversationImpl readFirstConversation(Cursor paramCursor)
  {
    ConversationImpl localConversationImpl = null;
    if ((paramCursor != null) && (paramCursor.getCount() > 0))
    {
      try
      {
        if (paramCursor.moveToFirst())
          localConversationImpl = readConversation(paramCursor);
      }
      catch (Throwable localThrowable)
      {
        paramCursor.close();
        throw localThrowable;
      }
    }
    else if (paramCursor == null)
    {
      return null;
    }
    paramCursor.close();
    return localConversationImpl;
  }

  protected static ConversationImpl queryConversation(ConversationType paramConversationType, String paramString1, String paramString2)
  {
    if ((paramConversationType != null) && (paramString1 != null))
    {
      String str = buildSelection(paramConversationType);
      String[] arrayOfString = buildWhereArgs(paramConversationType, paramString1, paramString2);
      if (!ApiUtils.isInitialized(STRINGS[33]))
        return null;
      return readFirstConversation(DbExecutor.query(STRINGS[11], null, str, arrayOfString, STRINGS[30], null));
    }
    Logger.warn(STRINGS[8], STRINGS[34] + paramConversationType + STRINGS[31] + paramString1 + STRINGS[32] + paramString2);
    return null;
  }

  private static List<String> readTitles(Cursor paramCursor)
  {
    List<String> localArrayList = new ArrayList<>();
    if ((paramCursor != null) && (paramCursor.getCount() > 0))
    {
      try
      {
        while (paramCursor.moveToNext())
          localArrayList.add(paramCursor.getString(paramCursor.getColumnIndex(STRINGS[17])));
      }
      catch (Throwable localThrowable)
      {
        paramCursor.close();
        throw localThrowable;
      }
    }
    else if (paramCursor == null)
    {
      return localArrayList;
    }
    paramCursor.close();
    return localArrayList;
  }

  private static String[] buildWhereArgs(ConversationType paramConversationType, String paramString1, String paramString2)
  {
    if ((ConversationType.group == paramConversationType) || (ConversationType.chatroom == paramConversationType))
      return new String[] { paramConversationType.toString(), paramString1 };
    return new String[] { paramConversationType.toString(), paramString1, paramString2 };
  }

  static int readCountColumn(Cursor paramCursor)
  {
    int i = 0;
    if ((paramCursor != null) && (paramCursor.getCount() > 0))
    {
      try
      {
        while (paramCursor.moveToNext())
          i = paramCursor.getInt(paramCursor.getColumnIndex(STRINGS[51]));
      }
      catch (Throwable localThrowable)
      {
        paramCursor.close();
        throw localThrowable;
      }
      paramCursor.close();
    }
    else if (paramCursor != null)
    {
      paramCursor.close();
    }
    Logger.debug(STRINGS[8], STRINGS[50] + i);
    return i;
  }
}
