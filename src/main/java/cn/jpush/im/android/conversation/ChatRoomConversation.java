/*
 * Chat room conversation that keeps no unread counts and stores nothing beyond the cached latest
 * message: the count methods log and report nothing done, and each message-editing method sets
 * fields on the ChatMessage passed in once ApiUtils.checkState passes. saveMessage only refreshes
 * ConversationCache's latest-message entry, and markMessagesRead and updateReceipts act only on
 * that latest message. getTargetInfo builds a ChatRoomDetail on first use and returns it at once.
 * A GetChatRoomInfoTask callback later fills that object in place, updates title and posts a
 * ConversationRefreshEvent, so targetInfo and title are shared between callers and that callback.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.proto.im.MessageReceipts;
import cn.jpush.im.android.database.ConversationCache;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.image.ApiUtils;
import cn.jpush.im.android.image.Logger;
import cn.jpush.im.android.tasks.GetChatRoomInfoTask;
import cn.jpush.im.api.BasicCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatRoomConversation extends ConversationImpl {
    static final String TAG = "";
    private static final String[] STRINGS;
    private static final String ROOM_INFO_FAILED_LOG;

    // decodes the obfuscated log strings
    static {
        String[] rawString = new String[29];
        String encodedString = "";
        int exception = -1;
        int index = 0;
        decoding:
        while (true) {
            char[] chars = encodedString.toCharArray();
            final int LENGTH = chars.length;
            int i = 0;
            // the first character is always decoded
            do {
                char enc = chars[i];
                int seed = 0;
                switch (i % 5) {
                    case 0:seed = 96;break;
                    case 1:seed = 63;break;
                    case 2:seed = 59;break;
                    case 3:seed = 55;break;
                    default:seed = 35;break;
                }
                chars[i] = ((char) (enc ^ seed));
                i++;
            } while (i < LENGTH);
            String destring = new String(chars).intern();
            switch (exception) {
                case 0:encodedString = "";rawString[index] = destring;
                    index = 2;
                    exception = 1;
                    break;
                case 1:encodedString = "";rawString[index] = destring;
                    index = 3;
                    exception = 2;
                    break;
                case 2:encodedString = "";rawString[index] = destring;
                    index = 4;
                    exception = 3;
                    break;
                case 3:encodedString = "";rawString[index] = destring;
                    index = 5;
                    exception = 4;
                    break;
                case 4:encodedString = "";rawString[index] = destring;
                    index = 6;
                    exception = 5;
                    break;
                case 5:encodedString = "";rawString[index] = destring;
                    index = 7;
                    exception = 6;
                    break;
                case 6:encodedString = "";rawString[index] = destring;
                    index = 8;
                    exception = 7;
                    break;
                case 7:encodedString = "";rawString[index] = destring;
                    index = 9;
                    exception = 8;
                    break;
                case 8:encodedString = "";rawString[index] = destring;
                    index = 10;
                    exception = 9;
                    break;
                case 9:encodedString = "";rawString[index] = destring;
                    index = 11;
                    exception = 10;
                    break;
                case 10:encodedString = "";rawString[index] = destring;
                    index = 12;
                    exception = 11;
                    break;
                case 11:encodedString = "";rawString[index] = destring;
                    index = 13;
                    exception = 12;
                    break;
                case 12:encodedString = "";rawString[index] = destring;
                    index = 14;
                    exception = 13;
                    break;
                case 13:encodedString = "";rawString[index] = destring;
                    index = 15;
                    exception = 14;
                    break;
                case 14:encodedString = "";rawString[index] = destring;
                    index = 16;
                    exception = 15;
                    break;
                case 15:encodedString = "";rawString[index] = destring;
                    index = 17;
                    exception = 16;
                    break;
                case 16:encodedString = "";rawString[index] = destring;
                    index = 18;
                    exception = 17;
                    break;
                case 17:encodedString = "";rawString[index] = destring;
                    index = 19;
                    exception = 18;
                    break;
                case 18:encodedString = "";rawString[index] = destring;
                    index = 20;
                    exception = 19;
                    break;
                case 19:encodedString = "";rawString[index] = destring;
                    index = 21;
                    exception = 20;
                    break;
                case 20:encodedString = "";rawString[index] = destring;
                    index = 22;
                    exception = 21;
                    break;
                case 21:encodedString = "";rawString[index] = destring;
                    index = 23;
                    exception = 22;
                    break;
                case 22:encodedString = "";rawString[index] = destring;
                    index = 24;
                    exception = 23;
                    break;
                case 23:encodedString = "";rawString[index] = destring;
                    index = 25;
                    exception = 24;
                    break;
                case 24:encodedString = "";rawString[index] = destring;
                    index = 26;
                    exception = 25;
                    break;
                case 25:encodedString = "";rawString[index] = destring;
                    index = 27;
                    exception = 26;
                    break;
                case 26:encodedString = "";rawString[index] = destring;
                    index = 28;
                    exception = 27;
                    break;
                case 27:rawString[index] = destring;
                    break decoding;
                default:encodedString = "";rawString[index] = destring;
                    index = 1;
                    exception = 0;
                    break;
            }
        }
        STRINGS = rawString;
    }

    // decodes the log string of the chat room info request
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            char enc = chars[i];
            int seed = 0;
            switch (i % 5) {
                case 0:seed = 16;break;
                case 1:seed = 62;break;
                case 2:seed = 119;break;
                case 3:seed = 110;break;
                default:seed = 70;break;
            }
            chars[i] = ((char) (enc ^ seed));
            i++;
        } while (length > i);
        ROOM_INFO_FAILED_LOG = new String(chars).intern();
    }

    @Override
    protected final String resolveTitle() {
        return this.title;
    }

    @Override
    protected final boolean updateUnreadMsgCnt(int unreadCnt) {
        Logger.debug(TAG, STRINGS[12]);
        return false;
    }

    @Override
    public int getUnReadMsgCnt() {
        Logger.debug(TAG, STRINGS[ 8]);
        return 0;
    }

    @Override
    public final synchronized int refreshUnreadCount() {
        Logger.debug(TAG, STRINGS[ 4]);
        return 0;
    }

    @Override
    protected final Message saveMessage(ChatMessage msg) {
        // The comparison is inclusive, so with lastMsgDate 1000 a message created at 1000 still
        // becomes the latest and one created at 999 does not.
        if (msg.getCreateTime() >= lastMsgDate) {
            ConversationCache.getInstance().updateLatestMessage(this.type, this.targetId, this.targetAppKey, msg);
        }

        return msg;
    }

    @Override
    public Object getTargetInfo() {
        // When the state check fails, the result is null, not an empty detail.
        if (!ApiUtils.checkState(STRINGS[21], null)) {
            return null;
        } else {
            // A request is started only when no detail exists: on the first call, or after a
            // failed fetch cleared it.
            if (null == targetInfo) {
                // targetId must be a decimal room id; otherwise Long.parseLong throws
                // NumberFormatException here.
                targetInfo = new ChatRoomDetail(Long.parseLong(targetId));
                // A title equal to targetId means no room name is known yet, so the name is left
                // unset instead of showing the id as a name.
                if (!targetId.equals(title)) {
                    ((ChatRoomDetail) targetInfo).setName(title);
                }

                GetChatRoomInfoTask task = new GetChatRoomInfoTask(Collections.singleton(Long.parseLong(targetId)), new RequestCallback() {
                    @Override
                    public final void gotResult(int status, String desc, Object obj) {
                        List<ChatRoomInfo> infoList = (List<ChatRoomInfo>) obj;
                        // Only the first returned room is used; a non-zero status or an empty list
                        // takes the failure branch.
                        if (status == 0 && infoList.size() > 0) {
                            ChatRoomDetail chatroom = (ChatRoomDetail) targetInfo;
                            // The data is copied into the object already handed to callers, so
                            // they see the update without calling again.
                            chatroom.copyFrom((ChatRoomDetail) infoList.get(0));
                            // When the server gives no name, the title falls back to the room id.
                            title = chatroom.getName() == null ? targetId : chatroom.getName();
                            ConversationRefreshEvent refreshEvent = new ConversationRefreshEvent(ChatRoomConversation.this, ConversationRefreshEvent.Reason.CONVERSATION_INFO_UPDATED);
                            EventBus.getDefault().post(refreshEvent);
                        } else {
                            // Clearing targetInfo makes the next call build a new detail and retry
                            // the request; objects already returned keep only their initial
                            // fields.
                            targetInfo = null;
                            Logger.warn(TAG, ROOM_INFO_FAILED_LOG);
                        }
                    }
                }, false);
                task.execute();
                // This is returned before the task answers, so at this point only the room id and
                // possibly the name are set.
                return targetInfo;
            }

            return targetInfo;
        }
    }

    @Override
    public final boolean updateMessageMtime(Message msg, long mediaMtime) {
        if (!ApiUtils.checkState(STRINGS[18], null)) {
            return false;
        } else {
            ((ChatMessage) msg).setMediaMtime(mediaMtime);
            return true;
        }
    }

    @Override
    public final boolean updateMessageContent(Message msg, MessageContent messageContent) {
        if (!ApiUtils.checkState(STRINGS[13], null)) {
            return false;
        } else {
            // Message and content must both be non-null; otherwise the call logs both values and
            // returns false.
            if (msg != null && messageContent != null) {
                ChatMessage msgInfo = (ChatMessage) msg;
                // The content type is copied from the new content so the message's type, type name
                // and content stay consistent.
                msgInfo.setContentType(messageContent.getContentType());
                msgInfo.setContentTypeName(messageContent.getContentType().toString());
                msgInfo.setContent(messageContent);
                return true;
            } else {
                Logger.error(TAG, new StringBuilder().append(STRINGS[14]).append(msg).append(STRINGS[15]).append(messageContent).toString());
                return false;
            }
        }
    }

    @Override
    public boolean updateMessageExtras(Message msg, Map<String, String> extras) {
        if (!ApiUtils.checkState(STRINGS[26], null)) {
            return false;
        } else {
            // The message must already have content, because extras are attached to that content
            // object and not to the message.
            if (msg != null && msg.getContent() != null && extras != null) {
                ((ChatMessage) msg).getContent().setExtras(extras);
                return true;
            } else {
                Logger.error(TAG, new StringBuilder().append(STRINGS[25]).append(msg).append(STRINGS[27]).append(extras).toString());
                return false;
            }
        }
    }

    @Override
    public boolean updateMessageExtra(Message msg, String key, Boolean value) {
        if (!ApiUtils.checkState(STRINGS[ 3], null)) {
            return false;
        } else {
            // The three updateMessageExtra overloads share the same state check and error log;
            // they differ only in which typed setter they call.
            if (msg != null && msg.getContent() != null && key != null && value != null) {
                ((ChatMessage) msg).getContent().setBooleanExtra(key, value);
                return true;
            } else {
                Logger.error(TAG, new StringBuilder().append(STRINGS[ 2]).append(msg).append(STRINGS[ 0]).append(key).append(STRINGS[ 1]).append(value).toString());
                return false;
            }
        }
    }

    @Override
    public boolean updateMessageExtra(Message msg, String key, String value) {
        if (!ApiUtils.checkState(STRINGS[ 3], null)) {
            return false;
        } else {
            if (msg != null && msg.getContent() != null && key != null && value != null) {
                ((ChatMessage) msg).getContent().setStringExtra(key, value);
                return true;
            } else {
                Logger.error(TAG, new StringBuilder().append(STRINGS[ 2]).append(msg).append(STRINGS[ 0]).append(key).append(STRINGS[ 1]).append(value).toString());
                return false;
            }
        }
    }

    @Override
    public boolean updateMessageExtra(Message msg, String key, Number value) {
        if (!ApiUtils.checkState(STRINGS[ 3], null)) {
            return false;
        } else {
            if (msg != null && msg.getContent() != null && key != null && value != null) {
                ((ChatMessage) msg).getContent().setNumberExtra(key, value);
                return true;
            } else {
                Logger.error(TAG, new StringBuilder().append(STRINGS[ 2]).append(msg).append(STRINGS[ 0]).append(key).append(STRINGS[ 1]).append(value).toString());
                return false;
            }
        }
    }

    @Override
    public final boolean updateMessageStatus(Message msg, MessageStatus status) {
        if (!ApiUtils.checkState(STRINGS[10], null)) {
            return false;
        } else {
            // A null status is rejected here, so the message keeps its previous status.
            if (msg != null && status != null) {
                ((ChatMessage) msg).setStatus(status);
                return true;
            } else {
                Logger.error(TAG, new StringBuilder().append(STRINGS[ 9]).append(msg).append(STRINGS[11]).append(status).toString());
                return false;
            }
        }
    }

    @Override
    public final boolean markMessagesRead(Collection<Long> messageServerIds) {
        if (!ApiUtils.checkState(STRINGS[ 7], null)) {
            return false;
        } else {
            // messageServerIds must not be null. Each id is compared only with the latest message:
            // for ids {5, 9} and a latest message with server id 9, that message is flagged read
            // and 5 is ignored.
            Iterator iterator = messageServerIds.iterator();

            while (iterator.hasNext()) {
                Long messageServerId = (Long) iterator.next();
                // The latest message is fetched again for every id instead of once before the
                // loop.
                ChatMessage message = (ChatMessage) getLatestMessage();
                if (message != null && messageServerId.equals(message.getServerMessageId())) {
                    message.setReadFlag(1);
                }
            }

            return true;
        }
    }

    @Override
    public final boolean updateMessageServerId(Message message, Long messageServerId) {
        if (!ApiUtils.checkState(STRINGS[16], null)) {
            return false;
        } else {
            // Only positive server ids are accepted, so 0 or -1 is logged and rejected.
            if (message != null && 0L < messageServerId) {
                ((ChatMessage) message).setServerMessageId(messageServerId);
                return true;
            } else {
                Logger.error(TAG, new StringBuilder().append(STRINGS[ 9]).append(message).append(STRINGS[17]).append(messageServerId).toString());
                return false;
            }
        }
    }

    @Override
    public final void setOwnerKey(String ownerKey) {
        // Chat rooms have no owner-specific storage, so the key is ignored.
        Logger.debug(TAG, STRINGS[28]);
    }

    @Override
    public final void setTableName(String tableName) {
        // No table is used for chat room messages, so the name is ignored.
        Logger.debug(TAG, STRINGS[19]);
    }

    @Override
    public final Task<Long> addPendingId(long pendingMessageId, long messageServerId) {
        Logger.debug(TAG, STRINGS[23]);
        // An already completed task with 0 is returned, and no pending id is recorded.
        return Task.forResult(Long.valueOf(0L));
    }

    @Override
    public final Task<Void> updateReceipts(Collection<MessageReceipts.ReceiptItem> messageReceiptItems) {
        if (!ApiUtils.checkState(STRINGS[20], null)) {
            // A failed state check gives null instead of a Task, so callers must check for null
            // before chaining.
            return null;
        } else {
            Iterator iterator = messageReceiptItems.iterator();

            while (iterator.hasNext()) {
                MessageReceipts.ReceiptItem item = (MessageReceipts.ReceiptItem) iterator.next();
                ChatMessage latestMessage = (ChatMessage) getLatestMessage();
                // Receipt items are matched by server id against the latest message alone; items
                // for any other message are dropped.
                if (latestMessage != null && item.getMsgId() == latestMessage.getServerMessageId().longValue()) {
                    latestMessage.setUnreceiptCnt(item.getUnreceiptCount());
                    latestMessage.setUnreceiptMtime(item.getUnreceiptMtime());
                }
            }

            // All work is done synchronously, so the task is already complete.
            return Task.forResult(null);
        }
    }

    @Override
    public final boolean updateUnreceipt(Message message, int unreceiptCnt, long unreceiptMtime) {
        if (!ApiUtils.checkState(STRINGS[24], null)) {
            return false;
        } else {
            ChatMessage msgInfo = (ChatMessage) message;
            // Only strictly newer data is applied: with a stored mtime of 100, an update at 150
            // sets the count and mtime and returns true, while one at 100 changes nothing and
            // returns false.
            if (unreceiptMtime > msgInfo.getUnreceiptMtime()) {
                msgInfo.setUnreceiptCnt(unreceiptCnt);
                msgInfo.setUnreceiptMtime(unreceiptMtime);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public synchronized boolean setUnReadMessageCnt(int unReadCount) {
        // Setting an unread count is not supported for chat rooms; the call only logs and returns
        // false.
        Logger.debug(TAG, STRINGS[ 6]);
        return false;
    }

    @Override
    public void retractMessage(Message message, BasicCallback callback) {
        // Retraction is not carried out for chat room messages; the callback is not invoked.
        Logger.debug(TAG, STRINGS[22]);
    }

    @Override
    public synchronized boolean resetUnreadCount() {
        // Resetting is a no-op that logs and returns false, since no count is kept.
        Logger.debug(TAG, STRINGS[ 5]);
        return false;
    }

}
