/*
 * State lives only in static maps of this process: nothing is stored or sent over a network, so
 * reset() or a restart loses every account and message, unlike the IM SDK, whose accounts and
 * messages live on its server. Each user owns separate ConversationImpl objects, so one send
 * writes two copies of a message, one per side. Most methods lock the class, while receiver
 * registration and post rely on the copy-on-write list instead.
 */
package cn.jpush.im.android;

import android.os.Handler;
import android.os.Looper;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.ChatMessage;
import cn.jpush.im.android.conversation.ContactInfo;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in only, no part of the IM SDK: the IM service kept in memory in this process (users, friends,
// each user's conversations and messages), behind JMessageClient and ContactManager. A message that one
// user sends lands in the receiver's conversation and goes to the event receivers as a MessageEvent;
// post(event) hands any event to them, on the main thread, through their public onEvent/onEventMainThread.
public final class StandInService {
    public static int notificationFlags = 7;
    private static final Map<String, ContactInfo> users = new LinkedHashMap<String, ContactInfo>();
    private static final Map<String, String> passwords = new HashMap<String, String>();
    private static final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    private static final Map<String, Set<String>> invitations = new HashMap<String, Set<String>>();
    private static final Map<String, Map<String, ConversationImpl>> conversations = new HashMap<String, Map<String, ConversationImpl>>();
    private static final List<Object> receivers = new CopyOnWriteArrayList<Object>();
    private static String me;
    private static long lastId;

    // Forgets every user, conversation and receiver.
    public static synchronized void reset() {
        users.clear();
        passwords.clear();
        friends.clear();
        invitations.clear();
        conversations.clear();
        receivers.clear();
        me = null;
    }

    public static synchronized void register(String userName, String password, BasicCallback callback) {
        if (users.containsKey(userName)) {
            reply(callback, 3, "user exists");
            return;
        }
        ContactInfo user = new ContactInfo();
        user.setUserID(++lastId);
        user.setUserName(userName);
        user.setAppKey(JCoreInterface.getAppKey());
        users.put(userName, user);
        passwords.put(userName, password);
        reply(callback, 0, "");
    }

    public static synchronized void login(String userName, String password, BasicCallback callback) {
        if (!users.containsKey(userName)) {
            reply(callback, 2, "user not found");
        } else if (!passwords.get(userName).equals(password)) {
            reply(callback, 4, "wrong password");
        } else {
            me = userName;
            reply(callback, 0, "");
        }
    }

    public static synchronized void logout() {
        me = null;
    }

    public static synchronized String myName() {
        return me;
    }

    public static synchronized long myUid() {
        return me == null ? 0L : users.get(me).getUserID();
    }

    public static synchronized ContactInfo myInfo() {
        return copy(me, me);
    }

    public static synchronized String userName(long uid) {
        for (ContactInfo user : users.values()) if (user.getUserID() == uid) return user.getUserName();
        return null;
    }

    public static synchronized long userId(String userName) {
        return users.containsKey(userName) ? users.get(userName).getUserID() : 0L;
    }

    // The profiles of the users found, as the signed-in user sees them.
    public static synchronized List<UserInfo> usersById(Collection<Long> uids) {
        List<UserInfo> list = new ArrayList<UserInfo>();
        for (Long uid : uids) if (userName(uid) != null) list.add(copy(userName(uid), me));
        return list;
    }

    public static synchronized void getUserInfo(String userName, final GetUserInfoCallback callback) {
        final ContactInfo user = copy(userName, me);
        final int code = me == null ? 1 : user == null ? 2 : 0;
        onMain(callback, new Runnable() {
            public void run() {
                callback.gotResult(code, code == 0 ? "" : "user not found", user);
            }
        });
    }

    public static synchronized void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        if (me == null) {
            reply(callback, 1, "not logged in");
            return;
        }
        ContactInfo mine = users.get(me), from = (ContactInfo) info;
        boolean all = field == UserInfo.Field.all;
        if (all || field == UserInfo.Field.nickname) mine.setNickname(from.getNickname());
        if (all || field == UserInfo.Field.region) mine.setRegion(from.getRegion());
        if (all || field == UserInfo.Field.gender) mine.setGender(from.getGender());
        if (all || field == UserInfo.Field.birthday) mine.setBirthdayString(from.getBirthdayString());
        if (all || field == UserInfo.Field.signature) mine.setSignature(from.getSignature());
        if (all || field == UserInfo.Field.address) mine.setAddress(from.getAddress());
        if (all || field == UserInfo.Field.extras) mine.setExtrasString(from.getExtrasString());
        reply(callback, 0, "");
    }

    public static synchronized void updateAvatar(File avatar, BasicCallback callback) {
        if (me == null || avatar == null || !avatar.isFile()) {
            reply(callback, 1, me == null ? "not logged in" : "no avatar file");
            return;
        }
        users.get(me).setAvatar(avatar.getAbsolutePath());
        reply(callback, 0, "");
    }

    // The signed-in user's conversations, the latest first; null when no one is signed in.
    public static synchronized List<Conversation> conversationList() {
        if (me == null) return null;
        List<Conversation> list = new ArrayList<Conversation>();
        for (String target : conversations(me).keySet()) list.add(conversation(me, target, false));
        Collections.sort(list, new Comparator<Conversation>() {
            public int compare(Conversation a, Conversation b) {
                return Long.compare(((ConversationImpl) b).getLastMsgDate(), ((ConversationImpl) a).getLastMsgDate());
            }
        });
        return list;
    }

    // The signed-in user's single conversation with userName, made where asked and the user exists.
    public static synchronized ConversationImpl conversation(String userName, boolean create) {
        return me == null ? null : conversation(me, userName, create);
    }

    public static synchronized boolean deleteConversation(String userName) {
        return me != null && conversations(me).remove(userName) != null;
    }

    public static synchronized int unreadCount() {
        int count = 0;
        if (me != null) for (ConversationImpl conv : conversations(me).values()) count += conv.getUnReadMsgCnt();
        return count;
    }

    // A text or other message from the signed-in user to userName, not yet sent.
    public static synchronized ChatMessage outgoing(String userName, MessageContent content) {
        ChatMessage msg = message(me, me, userName, content, MessageDirect.send);
        msg.setStatus(MessageStatus.created);
        return msg;
    }

    public static synchronized void send(ChatMessage msg) {
        String from = msg.getFromID(), to = msg.getTargetID();
        msg.setCreateTime(System.currentTimeMillis());
        msg.setServerMessageId(++lastId);
        if (!users.containsKey(from) || !users.containsKey(to)) {
            msg.setStatus(MessageStatus.send_fail);
            return;
        }
        msg.setStatus(MessageStatus.send_success);
        conversation(from, to, true).saveAndNotify(msg, false);
        ChatMessage received = message(to, from, from, msg.getContent(), MessageDirect.receive);
        received.setCreateTime(msg.getCreateTime());
        received.setServerMessageId(msg.getServerMessageId());
        received.setStatus(MessageStatus.receive_success);
        conversation(to, from, true).saveAndNotify(received, true);
        // Every receiver registered in this process gets the received copy, whoever is signed in,
        // since sender and receiver share one process. The SDK delivers it only to the receiving
        // user's client.
        post(new MessageEvent(0, "", received));
    }

    public static synchronized void friendList(final GetUserInfoListCallback callback) {
        final List<UserInfo> list = me == null ? null : new ArrayList<UserInfo>();
        if (me != null) for (String name : set(friends, me)) list.add(copy(name, me));
        onMain(callback, new Runnable() {
            public void run() {
                callback.gotResult(list == null ? 1 : 0, list == null ? "not logged in" : "", list);
            }
        });
    }

    // An invitation to userName; two users who invited each other become friends.
    public static synchronized void invite(String userName, String reason, BasicCallback callback) {
        if (me == null || !users.containsKey(userName)) {
            reply(callback, me == null ? 1 : 2, me == null ? "not logged in" : "user not found");
            return;
        }
        boolean mutual = set(invitations, userName).remove(me);
        if (mutual) {
            set(friends, me).add(userName);
            set(friends, userName).add(me);
        } else {
            set(invitations, me).add(userName);
        }
        reply(callback, 0, "");
        // This event goes to every receiver in this process, the inviting user's own included. The
        // SDK sends a contact notice to the invited user's client.
        post(new ContactNotifyEvent.Builder().setEventType(5).setExtra(mutual ? 2 : 1).setDesc(reason)
                .setcTime(System.currentTimeMillis()).setFromUsername(me).setfromUserAppKey(users.get(me).getAppKey()).build());
    }

    public static synchronized void removeFriend(String userName, BasicCallback callback) {
        if (me == null || !set(friends, me).remove(userName)) {
            reply(callback, 2, "not a friend");
            return;
        }
        set(friends, userName).remove(me);
        reply(callback, 0, "");
    }

    public static void addReceiver(Object receiver) {
        if (!receivers.contains(receiver)) receivers.add(receiver);
    }

    public static void removeReceiver(Object receiver) {
        receivers.remove(receiver);
    }

    public static void post(final Object event) {
        for (final Object receiver : receivers) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (receivers.contains(receiver)) deliver(receiver, event);
                }
            });
        }
    }

    private static void deliver(Object receiver, Object event) {
        for (Method method : receiver.getClass().getMethods()) {
            String name = method.getName();
            Class<?>[] params = method.getParameterTypes();
            // Both method names are called here on the main thread. In the IM SDK, onEvent runs on
            // a background thread and only onEventMainThread runs on the main thread.
            if ((name.equals("onEvent") || name.equals("onEventMainThread")) && params.length == 1 && params[0].isInstance(event)) {
                try {
                    method.setAccessible(true);
                    method.invoke(receiver, event);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public static void reply(final BasicCallback callback, final int code, final String desc) {
        onMain(callback, new Runnable() {
            public void run() {
                callback.gotResult(code, desc);
            }
        });
    }

    // Runs r for the callback (none: nothing), on the main thread unless the callback asks otherwise.
    public static void onMain(BasicCallback callback, Runnable r) {
        if (callback == null) return;
        if (callback.isRunInUIThread()) new Handler(Looper.getMainLooper()).post(r);
        else r.run();
    }

    private static Set<String> set(Map<String, Set<String>> map, String userName) {
        Set<String> set = map.get(userName);
        if (set == null) map.put(userName, set = new LinkedHashSet<String>());
        return set;
    }

    private static Map<String, ConversationImpl> conversations(String owner) {
        Map<String, ConversationImpl> map = conversations.get(owner);
        if (map == null) conversations.put(owner, map = new LinkedHashMap<String, ConversationImpl>());
        return map;
    }

    // owner's conversation with target, its target profile refreshed.
    private static ConversationImpl conversation(String owner, String target, boolean create) {
        ConversationImpl conv = conversations(owner).get(target);
        if (conv == null && create && users.containsKey(target)) {
            conv = new ConversationImpl();
            conv.setType(ConversationType.single);
            conv.setTargetId(target);
            conv.setTargetAppKey(users.get(target).getAppKey());
            conversations(owner).put(target, conv);
        }
        if (conv != null) {
            ContactInfo info = copy(target, owner);
            conv.setTargetInfo(info);
            conv.setTitle(info.getDisplayName(true));
        }
        return conv;
    }

    // A single-chat message kept by owner; its target is the other user.
    private static ChatMessage message(String owner, String from, String target, MessageContent content, MessageDirect direct) {
        ChatMessage msg = new ChatMessage();
        msg.setTargetType(ConversationType.single);
        msg.setFromID(from);
        msg.setTargetID(target);
        msg.setFromAppKey(users.containsKey(from) ? users.get(from).getAppKey() : null);
        msg.setTargetAppKey(users.containsKey(target) ? users.get(target).getAppKey() : null);
        msg.setFromUser(copy(from, owner));
        msg.setTargetInfo(copy(target, owner));
        msg.setContent(content);
        msg.setContentType(content.getContentType());
        msg.setDirect(direct);
        return msg;
    }

    // userName's profile as viewer sees it (isFriend from viewer's friends), or null.
    private static ContactInfo copy(String userName, String viewer) {
        ContactInfo user = users.get(userName);
        if (user == null) return null;
        ContactInfo copy = new ContactInfo();
        copy.setUserID(user.getUserID());
        copy.setUserName(userName);
        copy.setAppKey(user.getAppKey());
        copy.copyFrom(user, false, false, false);
        copy.setFriend(viewer != null && set(friends, viewer).contains(userName));
        return copy;
    }
}
