/*
 * Turns incoming IM packets into ChatMessage objects and files them under their conversations.
 * parsePacket and parseNotifyPacket take the UTF-8 JSON body and set the direction by comparing
 * the sender uid with the session uid. Each then calls buildMessage, which checks and fills the
 * message, and then storeMessage, which gets the conversation through findConversation and saves
 * into it. loadMessages runs a batch of notify packets through buildMessage, counts unread ones,
 * sorts them and hands the whole batch to one conversation's roamMessages. Failures are logged and
 * usually reported as MessageNotifier events with a null result; the STRINGS table used for those
 * arguments is filled once by the static initializer.
 */
package cn.jpush.im.android.image;

import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ClientSession;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;
import cn.jpush.im.android.common.MessageNotifier;
import cn.jpush.im.android.conversation.ChatMessage;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.database.ConversationCache;
import cn.jpush.im.android.proto.im.MessageProto.MessagePacket;
import cn.jpush.im.android.proto.im.MessageReceipts;
import cn.jpush.im.android.proto.im.Notify.NotifyPacket;

import com.google.gson.jpush.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * All members are static and the class keeps no per-call state; STRINGS is the only shared field.
 */
public final class MessageParser {

    /**
     * Holds 23 entries read by fixed index in every method. The static initializer fills it during
     * class initialization, so it is ready before any method can run.
     */
    private static final String[] STRINGS;

    /**
     * Returns null when the packet is null, when its content is empty, when buildMessage rejects
     * the JSON, or when building or storing throws. The packet ctime is passed both as create time
     * and as receipt mtime, so a sent message gets its create time as its unreceipt mtime.
     */
    public static Message parsePacket(final MessagePacket packet, int unreceiptCnt) {
        if (packet == null) {
            Logger.error(STRINGS[2], STRINGS[20]);
            MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[6], null);
            return null;
        }
        // Only an exact uid match with the current session marks the message as sent; every other
        // sender uid means received.
        MessageDirect direct = packet.getFromUid() == ClientSession.getMyUid() ? MessageDirect.send : MessageDirect.receive;
        String jsonContent = packet.getContent().toStringUtf8();
        if (!TextUtils.isEmpty(jsonContent)) {
            try {
                Logger.debug(STRINGS[2], STRINGS[22] + jsonContent);
                // No sending options are passed here, and showNotification is true, so
                // buildMessage posts its own event for the rejections it detects.
                Message message = storeMessage(buildMessage(jsonContent, direct, packet.getCtime(), packet.getMsgid(), unreceiptCnt, packet.getCtime(), null, true));
                Logger.debug(STRINGS[2], STRINGS[19] + message);
                return message;
            } catch (Exception e) {
                // Any exception from parsing, building or storing gets the same event code as a
                // null or empty packet, so callers cannot tell these cases apart from the return
                // value alone.
                Logger.exception(STRINGS[2], STRINGS[21] + e.getMessage(), e);
                MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[6], null);
                return null;
            }
        } else {
            Logger.error(STRINGS[2], STRINGS[20]);
            MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[6], null);
            return null;
        }
    }

    /**
     * Follows the same flow as parsePacket, but the JSON sits in the packet body and the
     * notification settings carried by the packet are copied into MessageSendingOptions on the
     * built message.
     */
    public static Message parseNotifyPacket(final NotifyPacket packet, int unreceiptCnt) {
        if (packet == null) {
            Logger.error(STRINGS[2], STRINGS[20]);
            MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[6], null);
            return null;
        }
        MessageDirect direct = packet.getFromUid() == ClientSession.getMyUid() ? MessageDirect.send : MessageDirect.receive;
        String jsonContent = packet.getBody().getContent().toStringUtf8();
        if (!TextUtils.isEmpty(jsonContent)) {
            try {
                Logger.debug(STRINGS[2], STRINGS[22] + jsonContent);
                cn.jpush.im.android.api.options.MessageSendingOptions sendingOptions = new MessageSendingOptions();
                // The packet holds a "no notification" flag, so it is negated to get the show
                // flag.
                sendingOptions.setShowNotification(!packet.getOptions().getNoNotification());
                //判断是否开启自定义通知栏功能
                sendingOptions.setCustomNotificationEnabled(packet.getBody().getNotification().getCustomEnabled());
                // Title, text and at-prefix arrive as byte fields and are decoded as UTF-8 before
                // they are stored in the options.
                sendingOptions.setNotificationTitle(packet.getBody().getNotification().getTitle().toStringUtf8());
                sendingOptions.setNotificationText(packet.getBody().getNotification().getText().toStringUtf8());
                sendingOptions.setNotificationAtPrefix(packet.getBody().getNotification().getAtPrefix().toStringUtf8());
                Message message = storeMessage(buildMessage(jsonContent, direct, packet.getCtime(), packet.getMsgid(), unreceiptCnt, packet.getCtime(), sendingOptions, true));
                Logger.debug(STRINGS[2], STRINGS[19] + message);
                return message;
            } catch (Exception e) {
                Logger.exception(STRINGS[2], STRINGS[21] + e.getMessage(), e);
                MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[6], null);
                return null;
            }
        } else {
            Logger.error(STRINGS[2], STRINGS[20]);
            MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[6], null);
            return null;
        }
    }
    /**
     * 解析消息JSON，创建Message
     *
     * @param json 消息JSON
     * @param showNotification 解析失败时是否上报错误
     * @return 解析失败时返回null
     */
    public static ChatMessage buildMessage(final String json, MessageDirect direct, long createTime, long serverMsgId, int unreceiptCnt,
                                    long unreceiptMtime, MessageSendingOptions msgOptions, boolean showNotification) {
        // A null parse result is logged and returns null without posting an event, even when
        // showNotification is true.
        ChatMessage message = JsonUtil.fromJson(json, ChatMessage.class);
        if (message == null) {
            Logger.warn(STRINGS[2], STRINGS[14]);
            return null;
        }
        int version = message.getVersion();
        String targetId = message.getTargetID();
        String fromId = message.getFromID();
        String contentType = message.getRawContentType();
        JsonElement content = message.getContentJson();
        // Rejects any message with a version of zero or less, an empty target or sender id, or no
        // content type or content body. All five values go into one log line, and event 871314 is
        // posted only when showNotification is set.
        if (version <= 0 || HashUtils.isEmpty(targetId) || HashUtils.isEmpty(fromId) || contentType == null ||
                content == null) {
            Logger.error(STRINGS[2], new StringBuilder().append(STRINGS[10]).append(STRINGS[8]).append(STRINGS[16]).append(version).append(STRINGS[13]).append(targetId)
                    .append(STRINGS[5]).append(fromId).append(STRINGS[15]).append(contentType).append(STRINGS[17]).append(content).toString());
            if (showNotification) {
                MessageNotifier.getInstance().postMessageEvent(871314, STRINGS[8], null);
            }
            return null;
        }
        // Only version 1 is accepted. A message with version 2, for example, passes the check
        // above but is rejected here with a different event code.
        if (1 != message.getVersion()) {
            Logger.error(STRINGS[2], STRINGS[10] + STRINGS[7] + STRINGS[16] + message.getVersion());
            if (showNotification) {
                MessageNotifier.getInstance().postMessageEvent(871313, STRINGS[7], null);
            }
            return null;
        }
        // Group and chatroom target ids must parse as a long. For example, "10086" passes, while
        // "abc" is rejected with event 871315. This check runs before the null target type is
        // defaulted below, so a message without a type skips it.
        if (ConversationType.group == message.getTargetType() || ConversationType.chatroom == message.getTargetType()) {
            try {
                Long.parseLong(targetId);
            } catch (NumberFormatException e) {
                Logger.error(STRINGS[2], STRINGS[12]);
                if (showNotification) {
                    MessageNotifier.getInstance().postMessageEvent(871315, STRINGS[6], null);
                }
                return null;
            }
        }
        ConversationType targetType = message.getTargetType();
        String targetAppKey = message.getTargetAppKey();
        String fromAppKey = message.getFromAppKey();

        // A missing target type is filled in as single, so the single-chat rules that follow apply
        // to it.
        if (targetType == null) {
            Logger.info(STRINGS[2], STRINGS[18]);
            message.setTargetType(targetType = ConversationType.single);
        }
        if (targetType == ConversationType.single) {
            if (HashUtils.isEmpty(targetAppKey)) {
                //如单聊中targetAppKey为空，则填接收端所载应用
                message.setTargetAppKey(JCoreInterface.getAppKey());
            }
        }
        // An empty sender app key is filled with the local app key, just as single-chat target
        // keys are above.
        if (HashUtils.isEmpty(fromAppKey)) {
            Logger.info(STRINGS[2], STRINGS[11]);
            message.setFromAppKey(JCoreInterface.getAppKey());
        }
        // The packet's create time and server id overwrite any values that came from the JSON.
        message.setCreateTime(createTime);
        message.setServerMessageId(Long.valueOf(serverMsgId));
        ContentType type;
        // A content type name outside the enum does not reject the message. It becomes
        // ContentType.unknown, and the original JSON is kept in rawJson, while the raw type string
        // is stored in both cases.
        try {
            type = ContentType.valueOf(contentType);
        } catch (IllegalArgumentException e) {
            Logger.warn(STRINGS[2], STRINGS[9]);
            type = ContentType.unknown;
            message.rawJson = json;
        }
        message.setContentType(type);
        message.setRawContentType(contentType);
        // The content body is parsed with the resolved type, so an unknown type is parsed as
        // unknown content.
        message.setContent(MessageContent.fromJson(content, type));
        message.setDirect(direct);
        message.setMessageSendingOptions(msgOptions);
        MessageStatus status = MessageStatus.receive_success;
        // A sent message returns early with send_success and receipt data. An unreceiptMtime of 0
        // falls back to createTime: with mtime 0 and createTime 1700, the stored mtime is 1700.
        // The early return keeps sent messages out of the target swap below.
        if (direct == MessageDirect.send) {
            status = MessageStatus.send_success;
            message.setStatus(status);
            message.setUnreceiptCnt(unreceiptCnt);
            message.setUnreceiptMtime(0 == unreceiptMtime ? createTime : unreceiptMtime);
            return message;
        }
        // A received single-chat message is filed under its sender, so the target app key, id and
        // name are replaced with the sender's values.
        if (targetType == ConversationType.single) {
            message.setTargetAppKey(message.getFromAppKey());
            message.setTargetID(message.getFromID());
            message.setTargetName(message.getFromName());
        }
        // Received media content starts as receive_fail. Any other received content is
        // receive_success, and receipt fields are not set for received messages.
        if (message.getContent() instanceof MediaContent) {
            status = MessageStatus.receive_fail;
        }
        message.setStatus(status);
        return message;
    }

    /**
     * Passes a null message through as null. Also returns null when no conversation can be found
     * or created for the message.
     */
    private static Message storeMessage(ChatMessage chatMessage) {
        ConversationImpl conversation;
        ChatMessage newChatMessage;
        if (chatMessage == null) {
            return null;
        }
        conversation = findConversation(chatMessage);
        if (conversation == null) {
            Logger.warn(STRINGS[2], STRINGS[1]);
            return null;
        }
        boolean needCheckToAddToUnreadCount = true;
        // A message only counts toward the unread check if it was received, is not custom content,
        // and is newer than the read marker. With a read marker of 1000, a message created at 1000
        // is not counted, but one created at 1001 is.
        if (chatMessage.getDirect() != MessageDirect.receive || chatMessage.getContentType() == ContentType.custom || chatMessage.getCreateTime() <= conversation.getReadMarker()) {
            needCheckToAddToUnreadCount = false;
        }
        // The message returned by saveAndNotify, not the argument, gets the conversation's target
        // info and is returned.
        newChatMessage = conversation.saveAndNotify(chatMessage, needCheckToAddToUnreadCount);
        newChatMessage.setTargetInfo(conversation.getTargetInfo());
        return newChatMessage;
    }

    /**
     * Builds a batch of messages without storing each one separately. Returns null when no packet
     * builds into a message or no conversation is found. Otherwise the sorted list, the newest
     * message and the unread count go to roamMessages on a single conversation.
     */
    public static List<ChatMessage> loadMessages(long startFetchTime, List<NotifyPacket> packets, Map<Long, MessageReceipts.ReceiptItem> receiptItems,
                                                 Collection<Long> historyMsgs, Collection<Long> receiptsMessgeContentSet) {
        ChatMessage message;
        List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
        ConversationImpl conversation = null;
        ChatMessage lastMessage = null;
        int unreadCnt = 0;
        long selfUid = ClientSession.getMyUid();
        MessageReceipts.ReceiptItem receipt;
        for (NotifyPacket pck : packets) {
            // Each packet's notification settings are copied the same way as in parseNotifyPacket.
            MessageSendingOptions sendingOptions = new MessageSendingOptions();
            sendingOptions.setShowNotification(!pck.getOptions().getNoNotification());
            sendingOptions.setCustomNotificationEnabled(pck.getBody().getNotification().getCustomEnabled());
            sendingOptions.setNotificationTitle(pck.getBody().getNotification().getTitle().toStringUtf8());
            sendingOptions.setNotificationText(pck.getBody().getNotification().getText().toStringUtf8());
            sendingOptions.setNotificationAtPrefix(pck.getBody().getNotification().getAtPrefix().toStringUtf8());

            // For the user's own messages, the receipt is looked up by server message id. Without
            // a receipt, count and mtime stay 0, and buildMessage then uses the create time as the
            // mtime.
            if (pck.getFromUid() == selfUid) {
                long mtime = 0;
                int unreceiptCnt = 0;
                receipt = receiptItems.get(pck.getMsgid());
                if (receipt != null) {
                    unreceiptCnt = receipt.getUnreceiptCount();
                    mtime = receipt.getMtime();
                    Logger.debug(STRINGS[2], STRINGS[4] + unreceiptCnt + STRINGS[3] + mtime);
                }
                message = buildMessage(pck.getBody().getContent().toStringUtf8(), MessageDirect.send, pck.getCtime(),
                        pck.getMsgid(), unreceiptCnt, mtime, sendingOptions, true);
            } else {
                message = buildMessage(pck.getBody().getContent().toStringUtf8(), MessageDirect.receive, pck.getCtime(),
                        pck.getMsgid(), 0, 0, sendingOptions, true);
            }
            // Packets that buildMessage rejects are dropped here without stopping the batch;
            // buildMessage has already posted their events.
            if (message != null) {
                chatMessages.add(message);
                // The conversation is looked up only from the first message that builds. It is
                // reused for all later messages, so the whole batch is treated as one
                // conversation.
                if (conversation == null) {
                    conversation = findConversation(message);
                }
                if (conversation != null) {
                    // Uses the same unread rule as storeMessage, plus the server message id must
                    // be in historyMsgs. For example, an id missing from historyMsgs is not
                    // counted even if it is newer than the read marker.
                    if (message.getDirect() == MessageDirect.receive && ContentType.custom != message.getContentType() &&
                            message.getCreateTime() > conversation.getReadMarker() && historyMsgs.contains(message.getServerMessageId())) {
                        unreadCnt++;
                    }
                    message.setTargetInfo(conversation.getTargetInfo());
                }
                // Keeps the message with the largest create time. Because the comparison is
                // strict, the earlier message wins on a tie.
                if (lastMessage == null || message.getCreateTime() > lastMessage.getCreateTime()) {
                    lastMessage = message;
                }
            }
        }
        if (chatMessages.isEmpty()) {
            Logger.warn(STRINGS[2], STRINGS[0]);
            return null;
        }
        if (conversation == null) {
            Logger.warn(STRINGS[2], STRINGS[1]);
            return null;
        } else {
            // The list is sorted with MessageSorting.MessageComparator before it reaches
            // roamMessages, while lastMessage was already chosen by create time during the loop.
            Collections.sort(chatMessages, new MessageSorting.MessageComparator());
            return conversation.roamMessages(startFetchTime, chatMessages, historyMsgs, receiptsMessgeContentSet, lastMessage, unreadCnt);
        }
    }

    /**
     * Asks ConversationCache to create a conversation from the message's target fields and create
     * time. A null result is passed back to the caller, and otherwise the conversation's message
     * prefix is set before it is returned.
     */
    private static ConversationImpl findConversation(ChatMessage chatMessage) {
        String targetId = chatMessage.getTargetID();
        String targetName = chatMessage.getTargetName();
        String targetAppKey = chatMessage.getTargetAppKey();

        ConversationType targetType = chatMessage.getTargetType();
        ConversationImpl conversation = ConversationCache.getInstance().createConversation(targetType,
                targetId, targetAppKey, targetName, chatMessage.getCreateTime());
        if (conversation == null) return null;
        if (targetType == ConversationType.single) {
            // 单聊使用发送人昵称作为消息前缀
            conversation.setMessagePrefix(chatMessage.getFromName());
        } else {
            // Group and chatroom conversations use the target name as the prefix, unlike single
            // chats, which use the sender's name.
            conversation.setMessagePrefix(targetName);
        }
        return conversation;
    }

    static {
        // Has the same 23 slots as STRINGS, and each slot is written once in index order by the
        // loop below.
        final String[] strings = new String[23];
        String s = "";
        int start = -1;
        int pos = 0;
        // Each outer pass turns the current source string into a char array, transforms it in
        // place, and stores the result at slot pos.
        decodeLoop:
        while (true) {
            char[] chars = s.toCharArray();
            int len = chars.length;
            int offset = 0;
            // 单个字符直接解码，否则逐个字符解码
            boolean decodeNext = len <= 1;
            while (true) {
                if (decodeNext) {
                    int index = offset;
                    while (true) {
                        char ch = chars[offset];
                        char key;
                        // Each char is XORed with one of five key chars, chosen by the running
                        // index modulo 5, so the key cycles every five characters.
                        switch (index % 5) {
                            case 0:
                                key = 53;
                                break;
                            case 1:
                                key = 80;
                                break;
                            case 2:
                                key = 101;
                                break;
                            case 3:
                                key = 13;
                                break;
                            default:
                                key = 15;
                                break;
                        }
                        chars[offset] = (char) (ch ^ key);
                        index++;
                        if (len != 0) {
                            break;
                        }
                        offset = len;
                    }
                    offset = index;
                    decodeNext = false;
                    continue;
                }
                // Once offset reaches the array length, the transformed chars are interned into
                // the current slot.
                if (len <= offset) {
                    strings[pos] = new String(chars).intern();
                    //noinspection ConstantConditions
                    switch (start) {
                        case 0:
                            start = 1;
                            s = "";
                            pos = 2;
                            break;
                        case 1:
                            start = 2;
                            s = "";
                            pos = 3;
                            break;
                        case 2:
                            start = 3;
                            s = "";
                            pos = 4;
                            break;
                        case 3:
                            start = 4;
                            s = "";
                            pos = 5;
                            break;
                        case 4:
                            start = 5;
                            s = "";
                            pos = 6;
                            break;
                        case 5:
                            start = 6;
                            s = "";
                            pos = 7;
                            break;
                        case 6:
                            start = 7;
                            s = "";
                            pos = 8;
                            break;
                        case 7:
                            start = 8;
                            s = "";
                            pos = 9;
                            break;
                        case 8:
                            start = 9;
                            s = "";
                            pos = 10;
                            break;
                        case 9:
                            start = 10;
                            s = "";
                            pos = 11;
                            break;
                        case 10:
                            pos = 12;
                            start = 11;
                            s = "";
                            break;
                        case 11:
                            start = 12;
                            pos = 13;
                            s = "";
                            break;
                        case 12:
                            pos = 14;
                            start = 13;
                            s = "";
                            break;
                        case 13:
                            start = 14;
                            s = "";
                            pos = 15;
                            break;
                        case 14:
                            pos = 16;
                            start = 15;
                            s = "";
                            break;
                        case 15:
                            start = 16;
                            pos = 17;
                            s = "";
                            break;
                        case 16:
                            start = 17;
                            pos = 18;
                            s = "";
                            break;
                        case 17:
                            pos = 19;
                            start = 18;
                            s = "";
                            break;
                        case 18:
                            pos = 20;
                            start = 19;
                            s = "";
                            break;
                        case 19:
                            pos = 21;
                            start = 20;
                            s = "";
                            break;
                        case 20:
                            pos = 22;
                            start = 21;
                            s = "";
                            break;
                        case 21:
                            break decodeLoop;
                        default:
                            pos = 1;
                            start = 0;
                            s = "";
                            break;
                    }
                    break;
                }
                decodeNext = true;
            }
        }
        // The static final field is assigned only here, after all slots are filled.
        STRINGS = strings;
    }

}
