/*
 * Turns incoming chat packets into ChatMessage objects and decides when each is handled and
 * whether it raises an Android status-bar notification. Packets arrive through dispatchPacket,
 * processPacket, receiveMessage or receiveMessages and are parsed. Image and voice messages first
 * wait for their media download, whose callback resumes the same path, and everything then reaches
 * enqueueMessage. Until startWorker sets the shared running flag, messages wait in the queue;
 * after that they are handled inline, and a one-shot worker thread drains what was queued.
 * Handling fetches missing group or user info, posts a message event on the EventBus and may call
 * showNotification, which throttles sound, vibration and lights with lastNotifyTime.
 */
package cn.jpush.im.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.im.android.AppContextHolder;
import cn.jpush.im.android.ClientSession;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.MediaContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.MessageBaseEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.ChatMessage;
import cn.jpush.im.android.conversation.ContactInfo;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.GroupInfoImpl;
import cn.jpush.im.android.proto.im.MessageProto;
import cn.jpush.im.android.proto.im.MessageReceipts;
import cn.jpush.im.android.proto.im.Notify;
import cn.jpush.im.android.database.ConversationCache;
import cn.jpush.im.android.database.GroupDao;
import cn.jpush.im.android.database.UserInfoStore;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.IMReceiver;
import cn.jpush.im.android.image.ApiUtils;
import cn.jpush.im.android.image.Logger;
import cn.jpush.im.android.image.MessageParser;
import cn.jpush.im.android.image.download.MediaDownloader;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.GetGroupMembersTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton: the only constructor is private and getInstance creates the single instance lazily.
 */
public final class MessageNotifier {
	
	/**
	 * Text table built once at class load and read by index for log tags, log messages, intent
	 * extra keys, the notification service name and the reflected class and method names.
	 */
	private static final String[] strings;
	static
	{
		// Slots are filled in order: j tracks which entry is being produced and m the slot it goes
		// to. The first pass (j = -1) takes the default branch into slot 0, and the pass with j =
		// 50 writes slot 51 and leaves the labeled loop, so all 52 slots are set.
		String[] strs = new String[52];
		String str = "";
		int j = -1, m = 0;
		decode:
		while (true)
		{
			char[] chars = str.toCharArray();
			int n = chars.length;
			int i1;
			boolean b;
			if (n <= 1)
			{
				i1 = 0;
				b = true;
			}
			else
			{
				i1 = 0;
				b = false;
			}
			while (true)
			{
				if (b)
				{
					int k = i1;
					while (true)
					{
						int i2 = chars[i1];
						int i;
						// Each character is XOR-ed with one of five key values picked by its
						// position modulo 5, so the key repeats every five characters.
						switch (k % 5)
						{
						case 0:
							i = 70;
							break;
						case 1:
							i = 7;
							break;
						case 2:
							i = 126;
							break;
						case 3:
							i = 86;
							break;
						default:
							i = 47;
							break;
						}
						chars[i1] = (char) (i2 ^ i);
						k++;
						if (n != 0)
							break;
						i1 = n;
					}
					i1 = k;
					b = false;
					continue;
				}
				if (n <= i1)
				{
					// The finished text is interned before it is stored, so equal entries share
					// one String instance.
					String str1 = new String(chars).intern();
					switch (j)
					{
					case 0: strs[m] = str1; m = 2; str = ""; j = 1; break;
					case 1: strs[m] = str1; m = 3; str = ""; j = 2; break;
					case 2: strs[m] = str1; m = 4; str = ""; j = 3; break;
					case 3: strs[m] = str1; str = ""; j = 4; m = 5; break;
					case 4: strs[m] = str1; m = 6; str = ""; j = 5; break;
					case 5: strs[m] = str1; str = ""; j = 6; m = 7; break;
					case 6: strs[m] = str1; m = 8; str = ""; j = 7; break;
					case 7: strs[m] = str1; m = 9; str = ""; j = 8; break;
					case 8: strs[m] = str1; m = 10; str = ""; j = 9; break;
					case 9: strs[m] = str1; m = 11; str = ""; j = 10; break;
					case 10: strs[m] = str1; m = 12; str = ""; j = 11; break;
					case 11: strs[m] = str1; m = 13; str = ""; j = 12; break;
					case 12: strs[m] = str1; m = 14; str = ""; j = 13; break;
					case 13: strs[m] = str1; m = 15; str = ""; j = 14; break;
					case 14: strs[m] = str1; m = 16; str = ""; j = 15; break;
					case 15: strs[m] = str1; m = 17; str = ""; j = 16; break;
					case 16: strs[m] = str1; m = 18; str = ""; j = 17; break;
					case 17: strs[m] = str1; m = 19; str = ""; j = 18; break;
					case 18: strs[m] = str1; m = 20; str = ""; j = 19; break;
					case 19: strs[m] = str1; m = 21; str = ""; j = 20; break;
					case 20: strs[m] = str1; m = 22; str = ""; j = 21; break;
					case 21: strs[m] = str1; m = 23; str = ""; j = 22; break;
					case 22: strs[m] = str1; m = 24; str = ""; j = 23; break;
					case 23: strs[m] = str1; m = 25; str = ""; j = 24; break;
					case 24: strs[m] = str1; m = 26; str = ""; j = 25; break;
					case 25: strs[m] = str1; m = 27; str = ""; j = 26; break;
					case 26: strs[m] = str1; m = 28; str = ""; j = 27; break;
					case 27: strs[m] = str1; m = 29; str = ""; j = 28; break;
					case 28: strs[m] = str1; m = 30; str = ""; j = 29; break;
					case 29: strs[m] = str1; m = 31; str = ""; j = 30; break;
					case 30: strs[m] = str1; m = 32; str = ""; j = 31; break;
					case 31: strs[m] = str1; m = 33; str = ""; j = 32; break;
					case 32: strs[m] = str1; m = 34; str = ""; j = 33; break;
					case 33: strs[m] = str1; m = 35; str = ""; j = 34; break;
					case 34: strs[m] = str1; m = 36; str = ""; j = 35; break;
					case 35: strs[m] = str1; m = 37; str = ""; j = 36; break;
					case 36: strs[m] = str1; m = 38; str = ""; j = 37; break;
					case 37: strs[m] = str1; m = 39; str = ""; j = 38; break;
					case 38: strs[m] = str1; str = ""; j = 39; m = 40; break;
					case 39: strs[m] = str1; str = ""; j = 40; m = 41; break;
					case 40: strs[m] = str1; str = ""; m = 42; j = 41; break;
					case 41: strs[m] = str1; str = ""; j = 42; m = 43; break;
					case 42: strs[m] = str1; str = ""; j = 43; m = 44; break;
					case 43: strs[m] = str1; str = ""; j = 44; m = 45; break;
					case 44: strs[m] = str1; str = ""; j = 45; m = 46; break;
					case 45: strs[m] = str1; str = ""; j = 46; m = 47; break;
					case 46: strs[m] = str1; str = ""; m = 48; j = 47; break;
					case 47: strs[m] = str1; str = ""; j = 48; m = 49; break;
					case 48: strs[m] = str1; str = ""; j = 49; m = 50; break;
					case 49: strs[m] = str1; m = 51; str = ""; j = 50; break;
					case 50:
						strs[m] = str1;
						break decode;
					default:
						strs[m] = str1;
						str = "";
						m = 1;
						j = 0;
						break;
					}
					break;
				}
				b = true;
			}
		}
		
		strings = strs;
	}

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static MessageNotifier instance;
    /**
     * False until startWorker and again after reset; enqueueMessage reads it to choose between
     * handling a message at once and queueing it.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Wall-clock millis of the last notification that was allowed sound, vibration and lights;
     * showNotification compares against it for its 5-second quiet window.
     */
    private long lastNotifyTime = 0l;
    /**
     * Holds PendingMessage entries produced while running is false; the worker thread started by
     * startWorker drains it and reset empties it.
     */
    private MessageQueue queue = new MessageQueue();

    private NotificationManager notificationManager;
    private ApplicationInfo appInfo;

    /**
     * Keeps a queued message together with the two flags that handleMessage needs once the worker
     * picks it up.
     */
    private final class PendingMessage {
        public ChatMessage message;
        boolean showNotify;
        boolean syncUserInfo;

        public PendingMessage(ChatMessage m, boolean notify, boolean syncUser) {
            message = m;
            showNotify = notify;
            syncUserInfo = syncUser;
        }
    }

    /**
     * Download callback for image and voice messages. When the download finishes it sends the
     * message on to enqueueMessage with the flags captured at construction, so media messages are
     * handled only after their file download ends.
     */
    private final class MediaDownloadCallback extends DownloadCompletionCallback {

        /**
         * Two-entry table read in onComplete for the log tag and warning text.
         */
        private static final String[] strings;
        static
        {
        	String[] strs = new String[2];
        	String str = "";
        	int j = -1, m = 0;
        	decode:
        	while (true)
        	{
        		char[] chars = str.toCharArray();
        		int n = chars.length;
        		int i1;
        		boolean b;
        		if (n <= 1)
        		{
        			i1 = 0;
        			b = true;
        		}
        		else
        		{
        			i1 = 0;
        			b = false;
        		}
        		while (true)
        		{
        			if (b)
        			{
        				int k = i1;
        				while (true)
        				{
        					int i2 = chars[i1];
        					// 53 is the key for positions 1 and 2 modulo 5, because those cases
        					// fall through without assigning.
        					int i = 53;
        					switch (k % 5)
        					{
        					case 0:
        						i = 118;
        						break;
        					case 1:
        					case 2:
        						break;
        					case 3:
        						i = 111;
        						break;
        					default:
        						i = 20;
        						break;
        					}
        					chars[i1] = (char) (i2 ^ i);
        					k++;
        					if (n != 0)
        						break;
        					i1 = n;
        				}
        				i1 = k;
        				b = false;
        				continue;
        			}
        			if (n <= i1)
        			{
        				String str1 = new String(chars).intern();
        				// The first pass (j = -1) fills slot 0 and sets j to 0; the second pass
        				// fills slot 1 and exits the labeled loop.
        				if (j != 0)
        				{
        					strs[m] = str1;
        					str = "";
        					m = 1;
        					j = 0;
        					break;
        				}
        				strs[m] = str1;
        				break decode;
        			}
        			b = true;
        		}
        	}
        	strings = strs;
        }

        private ChatMessage message;
        private boolean notifyEnabled = true;
        private boolean updateUserInfo = true;

        public MediaDownloadCallback(ChatMessage msg, boolean notify,
				boolean syncUser) {
			super(false);
			message = msg;
            notifyEnabled = notify;
            updateUserInfo = syncUser;
		}

		@Override
		public void onComplete(int status, String desc, File file) {
			// status, desc and file are not read here, so the message is enqueued whatever the
			// download outcome.
			String targetId = message.getTargetID();
			ConversationType targetType = message.getTargetType();
			ConversationImpl conv = ConversationCache.getInstance()
					.getOrCreateConversation(targetType, targetId, message.getTargetAppKey());
			// If no conversation can be found or created, the message is dropped: no event, no
			// user-info sync and no notification.
			if (conv == null) {
				Logger.warn(strings[1], strings[0]);
				return;
			}

			enqueueMessage(message, notifyEnabled, updateUserInfo);
		}

	}
    
    private MessageNotifier() {
        // The system service name comes from the string table.
        notificationManager = (NotificationManager) AppContextHolder.context
                .getSystemService(strings[48]);

        // The same entry serves as channel id and channel name. showNotification later sets this
        // id on each builder, so the two places must keep using the same entry.
        String androidChannelId = strings[25];
        String androidChannelName = strings[25];

        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        // The channel class, its constructor and createNotificationChannel are all reached through
        // reflection. Any failure is printed and swallowed, so construction always continues,
        // possibly without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	// NotificationChannel is added in API level 26
        	try {
				Class<?> notificationChannelClazz = 
						Class.forName(strings[49]);
				Object channel = notificationChannelClazz.getConstructor(
						String.class, CharSequence.class, int.class)
						.newInstance(androidChannelId, androidChannelName, importance);
				Method createNotificationChannelMethod = notificationManager.
						getClass().getMethod(strings[50], notificationChannelClazz);
				createNotificationChannelMethod.invoke(notificationManager, channel);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
        }

        // Its icon becomes the small and large notification icon in showNotification.
        appInfo = AppContextHolder.context.getApplicationInfo();

    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances, and so each creates
     * the channel once.
     */
    public static synchronized MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }

        return instance;
    }

    /**
     * ************* Message receive ***********************
     */
    public final ChatMessage receiveMessage(MessageProto.MessagePacket packet, boolean notify,
                                      boolean shouldUpdateUserInfo, int intentFlags) {

        // Returns null while the SDK reports itself not ready, so nothing is parsed, queued or
        // notified for this packet.
        if (!ApiUtils.isSdkReady(strings[45])) {
            Logger.warnAlways(strings[4],
                    strings[46]);
            return null;
        }

        String json = packet.getContent().toStringUtf8();

        Logger.debug(strings[4], strings[47] + json);

        ChatMessage msg= (ChatMessage) MessageParser.parsePacket(packet, intentFlags);

        // tryDownloadMedia returns true only when it has handed the message to a download whose
        // callback will enqueue it. Enqueueing here only on false keeps each message from being
        // processed twice.
        if (!tryDownloadMedia(msg, notify, shouldUpdateUserInfo, false)) {
        	enqueueMessage(msg, notify, shouldUpdateUserInfo);
        }
        
        // Returned at once, possibly before its media download, event or notification has
        // happened.
        return msg;
    }

    /**
     * Same flow as receiveMessage for notify packets, except user-info sync is always requested.
     */
    private ChatMessage buildMessage(final Notify.NotifyPacket packet, final boolean notifyEnabled,
                             int intentFlags) {

        if (!ApiUtils.isSdkReady(strings[5])) {
            Logger.warnAlways(strings[4],
                    strings[6]);
            return null;
        }

        Notify.MessageContent msg = packet.getMessageContent();
        Logger.debug(strings[4], strings[1]
                + msg.getContent().toStringUtf8());
        Logger.debug(strings[4], strings[3]
                + packet.getHeader().getSenderId() + strings[0]
                + packet.getHeader().getMessageId() + strings[2]
                + packet.getHeader().getTargetId());

        ChatMessage cmsg = (ChatMessage) MessageParser.parseNotifyPacket(packet, intentFlags);

        // syncUserInfo is fixed to true, so every message built here posts a message event when it
        // is handled.
        if (!tryDownloadMedia(cmsg, notifyEnabled, true, false)) {
        	enqueueMessage(cmsg, notifyEnabled, true);
        }
        
        return cmsg;
    }

    /**
     * Loads a batch of stored or offline packets for one conversation. At most one notification is
     * raised for the whole batch, and no message event is posted, because every message goes
     * through with syncUserInfo set to false.
     */
    public final Collection<ChatMessage> receiveMessages(final long conversationId,
                                                   List<Notify.NotifyPacket> packets,
                                                   Map<Long, MessageReceipts.ReceiptItem> receiptMap,
                                                   Collection<Long> serverMsgIdSet, Collection<Long> sendingMsgs) {

        if (!ApiUtils.isSdkReady(strings[12])) {
            Logger.warnAlways(strings[4],
                    strings[13]);
            return null;
        }

        List<ChatMessage> beans = MessageParser.loadMessages(conversationId,
                packets, receiptMap, serverMsgIdSet, sendingMsgs);

        if (beans == null) {
            return null;
        }

        ChatMessage lastNotifyMessage = null;

        Object[] beanArray = beans.toArray();
        // Notification is considered only when the caller supplied at least one server message id.
        boolean notifyEnabled = serverMsgIdSet.size() > 0 ? true : false;
        for (int i = 0, len = beanArray.length; i < len; i++) {
            ChatMessage message = (ChatMessage) beanArray[i];

            // Tracks the latest message whose sending options allow a notification. It stays null
            // if none do, and handleMessage then logs and returns on the null.
            if (message.getMessageSendingOptions().isShowNotification()) {
                lastNotifyMessage = message;
            }

            // Only the last 20 messages can download media. Example: with len 25, indices 0 to 4
            // satisfy len - 20 > i (5 > i) and skip download, while indices 5 to 24 download if
            // their content is MediaContent.
            boolean needDownload = (len > 20 && len - 20 > i) ? false : message
                    .getContent() instanceof MediaContent;
            boolean isLast = (len - 1) == i;
            if (needDownload) {
                // For image or voice content the download runs in serial mode. Its callback
                // carries notify only for the last message of the batch, so then the notification
                // is about that last message rather than lastNotifyMessage.
                tryDownloadMedia(message, notifyEnabled && isLast, false, true);
            } else if (notifyEnabled && isLast) {
                // For a last message without media download, the notification goes to
                // lastNotifyMessage, which can be an earlier message in the batch.
                enqueueMessage(lastNotifyMessage, true, false);
            }
        }

        return beans;
    }

    /**
     * While running, the message is handled on the calling thread, which may be a download
     * callback or a Task thread. Otherwise it waits in the queue with its flags.
     */
    private void enqueueMessage(ChatMessage message, boolean notifyEnabled,
            boolean syncUserInfo) {
		if (running.get()) {
			Logger.debug(strings[4],
					strings[44]);
			handleMessage(message, notifyEnabled, syncUserInfo);
		} else {
			// startWorker() hasn't been called, so save it to the queue
			Logger.debug(strings[4], strings[43]
					+ queue.size);
			queue.offer(new PendingMessage(message, notifyEnabled, syncUserInfo));
		}
	}

	/**
	 * Starts an asynchronous download and returns true only for image and voice content types.
	 * Every other type returns false, so the caller must enqueue it itself. A new MediaDownloader
	 * is made per call.
	 */
	private boolean tryDownloadMedia(ChatMessage message,
			boolean notifyEnabled, boolean shouldUpdateUserInfo, boolean serial) {
		MediaDownloader downloader = new MediaDownloader();
		switch (message.getContentType()) {
		case image:
			downloader.downloadImage(message, new MediaDownloadCallback(message,
					notifyEnabled, shouldUpdateUserInfo), serial);
			return true;
		case voice: {
			downloader.downloadVoice(message, new MediaDownloadCallback(message,
					notifyEnabled, shouldUpdateUserInfo), serial);
			return true;
		}
		default:
			return false;
		}
	}

	/**
     * ************* show notification ***********************
     */
    private void showNotification(ChatMessage msg) {
        // A flag value of 1 means the user is currently inside a conversation screen, which
        // suppresses every notification.
        boolean inConv = 1 == ClientSession.getInConversationFlag();

        boolean notificationDisabled;
        ConversationType type = msg.getTargetType();
        String targetId;
        // Single chats key the target by user id plus app key; groups key by target id alone. That
        // key is compared with AppContextHolder.currentTargetKey below.
        if (ConversationType.single == type) {
            targetId = msg.getTargetID() + msg.getTargetAppKey();
            notificationDisabled = 1 == ((UserInfo) msg.getTargetInfo())
                    .getNoDisturb() ? true : false;
        } else {
            targetId = msg.getTargetID();
            notificationDisabled = 1 == ((GroupInfo) msg.getTargetInfo())
                    .getNoDisturb() ? true : false;
        }

        // Missing sending options count as permission to notify.
        boolean notificationEnabled = msg.getMessageSendingOptions() != null ? msg
                .getMessageSendingOptions().isShowNotification() : true;

        // Every condition must hold. The top bit of the notification flags turns notifications off
        // globally. Custom-type messages notify only when their sending options enable a custom
        // notification.
        boolean shouldShow = !inConv
                && !notificationDisabled
                && notificationEnabled
                && !targetId.equals(AppContextHolder.currentTargetKey)
                && ((ClientSession.getNotificationFlags() & 0x80000000) == 0)
                && !(msg.getContentType() == ContentType.custom && (msg.getMessageSendingOptions() == null || !msg
                .getMessageSendingOptions().isCustomNotficationEnabled()));
        if (shouldShow) {

            long time = System.currentTimeMillis();
            int notificationDefaults = ClientSession.getNotificationFlags();

            // Example: a notification at t=10000 sets lastNotifyTime. One at 13000 differs by
            // 3000, so it is shown silently and lastNotifyTime stays 10000. One at 15500 differs
            // by 5500, so it gets the full defaults and resets the time. Math.abs also covers a
            // clock that moves backwards.
            if (Math.abs(time - lastNotifyTime) < 5000) {
                // within 5 seconds of the previous notification,
                // skip sound, vibration and lights
                notificationDefaults = 0;
            } else {
                lastNotifyTime = time;
            }

            // Stays null when the conversation lookup fails, and then nothing is posted.
            Notification notification = null;

            ConversationImpl conv = ConversationCache.getInstance()
                    .getOrCreateConversation(msg.getTargetType(),
                            msg.getTargetID(), msg.getTargetAppKey());

            if (conv == null) {
                Logger
                        .warn(strings[4],
                                strings[29]);
            } else {
                int unreadNum = conv.getUnReadMsgCnt();
				ContactInfo fromInfo = (ContactInfo) msg.getFromUser();
				String fromName = msg.getFromName();
				// The message's own sender name is kept only when it is non-empty and its name
				// type is 1. Otherwise the contact's note name wins, then a non-empty message
				// name, then the contact's display name, then the raw sender id. Example: name "A"
				// with type 2 and no note name keeps "A".
				if (TextUtils.isEmpty(fromName)
						|| msg.getFromNameType().intValue() != 1) {
					if (fromInfo != null
							&& !TextUtils.isEmpty(fromInfo.getNotename())) {
						fromName = fromInfo.getNotename();
					} else {
						if (TextUtils.isEmpty(fromName)) {
							if (fromInfo != null) {
								fromName = fromInfo.getDisplayName(false);
							} else {
								fromName = msg.getFromID();
							}
						}
					}
				}

				String unreadNumString = "";
                // A count suffix is added only when more than one message is unread. Locale.CHINA
                // fixes the number formatting whatever the device locale.
                if (unreadNum > 1) {
                    unreadNumString = String.format(Locale.CHINA,
                            strings[15], unreadNum);
                }
                
                String notifyTitle;
                // Group titles fall back from the group name to the conversation title and then to
                // a fixed table entry; single chats use the resolved sender name.
                if (ConversationType.group == conv.getType()) {
                    GroupInfoImpl info = (GroupInfoImpl) conv.getTargetInfo();
                    if (info != null
                            && !TextUtils.isEmpty(info.getGroupName())) {
                        notifyTitle = info.getGroupName();
                    } else if (!TextUtils.isEmpty(conv.getTitle())) {
                        notifyTitle = conv.getTitle();
                    } else {
                        notifyTitle = strings[41];
                    }
                } else {
                    notifyTitle = fromName;
                }
                
                notifyTitle += unreadNumString;

				String notifyMsg;
				String tickerMsg;
				// Prompt messages show their prompt text as both the body and the ticker, with no
				// sender prefix.
				if (ContentType.prompt == msg.getContentType()) {
					notifyMsg = ((PromptContent) msg.getContent())
							.getPromptText();
					tickerMsg = notifyMsg;
				} else {
					String atMsgPrifix = "";
					// Without a custom notification, the digest is an optional @ prefix, then the
					// sender name, then the text body or a type-specific label; non-text types use
					// separate labels for the body and the ticker.
					if (msg.getMessageSendingOptions() == null
							|| !msg.getMessageSendingOptions().isCustomNotficationEnabled()) {
						if (msg.isAtMe()) {
							atMsgPrifix = strings[19];
						}
						// Checked after the at-me test, so a message that is both at-me and at-all
						// gets the at-all prefix.
						if (msg.isAtAll()) {
							atMsgPrifix = strings[38];
						}

						// 设置digest
						notifyMsg = atMsgPrifix + fromName
								+ "";
						tickerMsg = notifyMsg;

						switch (msg.getContentType()) {
						case text:
							notifyMsg += ((TextContent) msg.getContent())
									.getText();
							tickerMsg = notifyMsg;
							break;
						case file:
							notifyMsg += strings[32];
							tickerMsg += strings[21];
							break;
						case voice: {
							notifyMsg += strings[36];
							tickerMsg += strings[34];
							break;
						}
						case image:
							notifyMsg += strings[42];
							tickerMsg += strings[16];
							break;
						case video:
							notifyMsg += strings[26];
							tickerMsg += strings[14];
							break;
						case location:
							notifyMsg += strings[37];
							tickerMsg += strings[39];
							break;
						default:
							notifyMsg += strings[31];
							tickerMsg += strings[18];
							break;
						}
					} else {
						// Replaces the whole title, so the unread-count suffix appended earlier is
						// dropped for custom notifications.
						notifyTitle = msg.getMessageSendingOptions().getNotificationTitle();
						// 如果是@消息按照规则格式化提示
						if (msg.isAtMe() || msg.isAtAll()) {
							atMsgPrifix += msg.getMessageSendingOptions()
									.getNotificationAtPrefix();
						}
						Logger.debug(strings[4],
								strings[23]
										+ msg.isAtMe()
										+ strings[17]
										+ msg.isAtAll()
										+ strings[28]
										+ msg.getMessageSendingOptions()
												.getNotificationAtPrefix());
						// Custom body is the configured @ prefix (only for @ messages) followed by
						// the configured notification text.
						notifyMsg = atMsgPrifix + msg.getMessageSendingOptions().getNotificationText();
						Logger.debug(strings[4], strings[30] + notifyMsg);
						tickerMsg = notifyMsg;
					}
				}

                // Tapping the notification broadcasts to IMReceiver with a category equal to the
                // app package. The extras carry the target id, app key, conversation type name and
                // server message id so the receiver can open the right conversation.
                Intent i = new Intent(AppContextHolder.context, IMReceiver.class);
                i.addCategory(AppContextHolder.context.getPackageName());
                i.putExtra(strings[22],
                		strings[24]);
                i.putExtra(strings[33],
                        msg.getTargetID());
                i.putExtra(strings[35],
                        msg.getTargetAppKey());
                i.putExtra(strings[27], conv.getType()
                        .toString());
                i.putExtra(strings[20],
                        msg.getServerMessageId());

                // The request code is the hash of target id plus app key, the same value used as
                // the notification id and by cancelNotification. With FLAG_UPDATE_CURRENT, a later
                // message in the same conversation replaces the earlier intent extras and
                // notification instead of adding a new one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        AppContextHolder.context, (msg.getTargetID() + msg.getTargetAppKey()).hashCode(),
                        i, PendingIntent.FLAG_UPDATE_CURRENT);
                // Before Honeycomb there is no Notification.Builder, so the fields are set
                // directly and the notification auto-cancels through FLAG_AUTO_CANCEL.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    notification = new Notification();
                    notification.setLatestEventInfo(AppContextHolder.context,
                            notifyTitle, notifyMsg, pendingIntent);
                    notification.icon = appInfo.icon;
                    notification.when = System.currentTimeMillis();
                    notification.tickerText = tickerMsg;
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                } else {
                    Notification.Builder builder = new Notification.Builder(
                            AppContextHolder.context)
                            .setContentTitle(notifyTitle)
                            .setContentText(notifyMsg)
                            .setTicker(tickerMsg)
                            .setSmallIcon(appInfo.icon)
                            .setLargeIcon(
                                    BitmapFactory.decodeResource(
                                            AppContextHolder.context.getResources(),
                                            appInfo.icon))
                            .setAutoCancel(true).setContentIntent(pendingIntent);
					// Must name the channel created in the constructor. setChannelId is reached
					// through reflection, and failures are printed and ignored.
					String androidChannelId = strings[25];
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						// Notification.Builder#setChannelId is added in API level 26
						try {
							Method setChannelIdMethod = builder.getClass()
									.getMethod(strings[40], String.class);
							setChannelIdMethod.invoke(builder, androidChannelId);
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
					}
					// build() exists only from Jelly Bean on; older builders use
					// getNotification().
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						notification = builder.getNotification();
                    } else {
                        notification = builder.build();
                    }
                }

                // Each default bit is copied separately, so the notification gets exactly the
                // sound, vibration and lights allowed by the flags. Inside the quiet window the
                // flags are 0 and none is added.
                if ((notificationDefaults & Notification.DEFAULT_SOUND) != 0) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }
                if ((notificationDefaults & Notification.DEFAULT_VIBRATE) != 0) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                if ((notificationDefaults & Notification.DEFAULT_LIGHTS) != 0) {
                    // Lights also need FLAG_SHOW_LIGHTS set in addition to the default bit.
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                    notification.defaults |= Notification.DEFAULT_LIGHTS;
                }

            }
            if (null != notification) {
                // Posted under the per-conversation id, so each conversation has at most one
                // notification in the tray.
                notificationManager.notify((msg.getTargetID() + msg.getTargetAppKey()).hashCode(),
                        notification);
            }
        }
    }


    /**
     * Processes one message after parsing and any download. It makes sure group or user info
     * exists locally, optionally syncs the sender and posts the message event, then may notify. It
     * runs either inline from enqueueMessage or on the worker thread.
     */
    private void handleMessage(final ChatMessage msg,
                               final boolean notifyEnabled, boolean syncUser) {
        // Covers a null lastNotifyMessage from receiveMessages and null parse results that reach
        // the queue.
        if (msg == null){
        	Logger.info(strings[4],
        			strings[8]);
        	return ;
        }
        String targetId = msg.getTargetID();
        ConversationType targetType = msg.getTargetType();
        ConversationImpl conv = ConversationCache.getInstance()
                .getOrCreateConversation(targetType, targetId, msg.getTargetAppKey());

        if (conv == null) {
            Logger.debug(strings[4],
                    strings[9]);
        } else {
            switch (conv.getType()) {
                case group:
                    long groupId;
                    try {
                        // A non-numeric group id logs an error and ends handling, so the message
                        // gets no event and no notification.
                        groupId = Long.parseLong(conv.getTargetId());
                    } catch (NumberFormatException e) {
                        Logger.error(strings[4], strings[7]);
                        return;
                    }
                    GroupInfoImpl group = GroupDao.queryGroup(groupId);
                    // An unknown group triggers a full group-info fetch. A known group with no
                    // member ids only triggers a member fetch.
                    if (group == null) {

                        new GetGroupInfoTask(groupId, null, false, false, false).execute();
                    } else {
                        Set<Long> memberList = group.getMemberIds();
                        if (memberList == null || memberList.isEmpty()) {
                            new GetGroupMembersTask(groupId, null, false, true).execute();
                        }
                    }
                    break;
                case single:
                    UserInfo user = UserInfoStore.getInstance().getUserByName(conv.getTargetId(), conv.getTargetAppKey());
                    if (user == null) {
                        new GetUserInfoTask(conv.getTargetId(), conv.getTargetAppKey(),
                                null, false, false, true).execute();
                    }
                    break;
                default:
                    break;
            }

            // Batch loads pass false, so those messages skip the sender refresh, the pending id
            // and the event.
            if (syncUser) {
                // dont update userinfo during get offline messages
                UserInfo from = msg.getFromUser();
                if (from != null
                        && msg.getSenderUserInfoMTime() > from.getmTime()) {
                    Logger.debug(strings[4],
                            strings[11]);
                    new GetUserInfoTask(from.getUserID(),
                            null, true, false, false).execute();
                }

                // Unboxing the server message id assumes the parser set it.
                conv.addPendingId(msg.getServerMessageId().longValue(),
                        msg.getCreateTime());
                postMessageEvent(0, strings[10], msg);
            }

            // Only received messages notify; messages this account sent and synced from elsewhere
            // never do.
            if (notifyEnabled && msg.getDirect() == MessageDirect.receive) {
                showNotification(msg);
            }
        }
    }

    /**
     * Chatroom messages are wrapped as a one-element list in a ChatRoomMessageEvent. Every other
     * type, and a null msg, becomes a single MessageEvent. Both are posted on the default
     * EventBus.
     */
    public static final void postMessageEvent(final int type, final String intentAction, final Message msg) {
        MessageBaseEvent event;
        if (msg != null && msg.getTargetType() == ConversationType.chatroom) {
            event = new ChatRoomMessageEvent(type, intentAction, Collections.singletonList(msg));
        } else {
            event = new cn.jpush.im.android.api.event.MessageEvent(type, intentAction, msg);
        }
        EventBus.getDefault().post(event);
    }

    /**
     * Goes straight to showNotification: no queue, no running check and no info fetching, although
     * all of showNotification's suppression checks still apply.
     */
    public final void notifyMessage(ChatMessage msg) {
        if (msg == null) {
            return;
        }
        showNotification(msg);
    }

    /**
     * Runs receiveMessage on a Task thread with notification and user sync on and intent flags 0,
     * so the caller never blocks on parsing or downloads.
     */
    public final void dispatchPacket(final MessageProto.MessagePacket pkt) {
        Task.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                receiveMessage(pkt, true, true, 0);
                return null;
            }
        });
    }

    /**
     * Task-thread counterpart for notify packets, forwarding the caller's intent flags to
     * buildMessage.
     */
    public final void processPacket(final Notify.NotifyPacket pkt, final int intentFlags) {
        Task.submit(new Callable<Object>(){
            @Override
            public Object call() throws Exception {
                buildMessage(pkt, true, intentFlags);
                return null;
            }
        });
    }

    /**
     * Uses the same target id plus app key hash as showNotification, so it clears exactly that
     * conversation's notification. Nothing happens if either argument is null.
     */
    public final void cancelNotification(String targetId, String appKey) {
       if (targetId != null && appKey != null) {
           notificationManager.cancel((targetId + appKey).hashCode());
       }
    }

    /**
     * Clears every notification posted through this manager and drops queued messages. Clearing
     * running makes later messages queue again until the next startWorker.
     */
    public final void reset() {
        this.notificationManager.cancelAll();
        running.set(false);
        queue.clear();
    }
    
    /**
	 * Start to consume and process the messages in the {@link MessageQueue queue}
	 * on a worker thread.
	 */
	public final void startWorker() {
		// running is set before the worker starts. Messages arriving from now on are handled
		// inline on their own threads while the worker is still draining older ones, so their
		// order relative to queued messages is not fixed.
		running.set(true); 
		if (running.get()) {
			Logger.debug(strings[4], strings[51]
					+ queue.size);
			// One-shot worker: it handles queued messages until the queue reports none pending and
			// then ends. Each startWorker call starts a new thread.
			Thread worker = new Thread(new Runnable() {
				// Two-entry table for the worker's log tag and message, filled like the other
				// two-entry table.
				private static final String[] strings;
				static
				{
					String[] strs = new String[2];
					String str = "";
					int j = -1, m = 0;
					decode:
					while (true)
					{
						char[] chars = str.toCharArray();
						int n = chars.length;
						int i1;
						boolean b;
						if (n <= 1)
						{
							i1 = 0;
							b = true;
						}
						else
						{
							i1 = 0;
							b = false;
						}
						while (true)
						{
							if (b)
							{
								int k = i1;
								while (true)
								{
									int i2 = chars[i1];
									int i;
									switch (k % 5)
									{
									case 0:
										i = 11;
										break;
									case 1:
										i = 86;
										break;
									case 2:
										i = 18;
										break;
									case 3:
										i = 78;
										break;
									default:
										i = 81;
										break;
									}
									chars[i1] = (char) (i2 ^ i);
									k++;
									if (n != 0)
										break;
									i1 = n;
								}
								i1 = k;
								b = false;
								continue;
							}
							if (n <= i1)
							{
								String str1 = new String(chars).intern();
								if (j != 0)
								{
									strs[m] = str1;
									str = "";
									m = 1;
									j = 0;
									break;
								}
								strs[m] = str1;
								break decode;
							}
							b = true;
						}
					}
					strings = strs;
				}

				@Override
				public void run() {
					while (queue.hasPending()) {
						Logger.debug(strings[0],
								strings[1]
										+ queue.size);
						// Each entry is handled with the flags captured when it was queued, not
						// with the current state.
						PendingMessage message = (PendingMessage) queue.poll();
						handleMessage(message.message, message.showNotify,
								message.syncUserInfo);
					}
				}
			});
			worker.start();
		}
	}
}
