/*
 * Tests the IM parts of the app through JMessageClient and ContactManager: the inbox and chat,
 * friend requests, and the click on a message notification. user1002Sends uses asImUser from
 * SocialCase to act as user 1002 and send to sztt1001, while the app reads that conversation as
 * sztt1002.
 */
package com.daldavan.shenzhenheadline.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.receiver.NotificationClickEventReceiver;
import com.daldavan.shenzhenheadline.ui.activity.profile.AttentionActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.ChatActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.ContactsActivity;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Conversation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ImTest extends SocialCase {

    /** User 1002 sends a text to the app's user. */
    private static void user1002Sends(String text) {
        asImUser("1002", "小南", () -> JMessageClient.sendMessage(
                Conversation.createSingleConversation("sztt1001").createSendTextMessage(text)));
    }

    /** The inbox lists the conversation on opening; its chat shows the message, sends a text and shows one that arrives. */
    @Test
    public void theInboxOpensAChatThatSendsAndReceivesTexts() throws Exception {
        logInWithIm();
        // The message is sent before the inbox is built, so it must be listed on opening;
        // Attention_type 3 selects the inbox.
        user1002Sends("晚上一起吃饭吗");
        AttentionActivity inbox = Robolectric.buildActivity(AttentionActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), AttentionActivity.class).putExtra("Attention_type", 3)).setup().get();
        ListView conversations = inbox.findViewById(R.id.lvAttention);
        until(() -> rows(conversations).contains("小南") && rows(conversations).contains("晚上一起吃饭吗"));
        tap(conversations, "小南");
        ChatActivity chat = next(ChatActivity.class);
        ListView messages = chat.findViewById(R.id.lv_chat);
        assertTrue(rows(messages).contains("晚上一起吃饭吗"));

        ((EditText) chat.findViewById(R.id.et_chat_input)).setText("好的");
        chat.findViewById(R.id.tv_chat_send).performClick();
        // The sent text is checked without waiting, while the incoming one below needs a wait.
        assertTrue(rows(messages).contains("好的"));
        user1002Sends("七点见");
        until(() -> rows(messages).contains("七点见"));
        // The app's conversation is keyed sztt1002, the sender's side, and its latest text must be
        // the one just received.
        assertEquals("七点见", JMessageClient.getSingleConversation("sztt1002").getLatestText());
    }

    /** A friend request shows among the new friends; accepting it puts him in the friends list. */
    @Test
    public void aFriendRequestShowsInNewFriendsAndAcceptingMakesAFriend() throws Exception {
        logInWithIm();
        home();
        ActivityController<ContactsActivity> contacts = Robolectric.buildActivity(ContactsActivity.class).setup();
        ListView friends = contacts.get().findViewById(R.id.lv_contact_friend);
        // The no-friend tip shows first; after the invitation the new-friend point must become
        // visible.
        assertTrue(texts(contacts.get().getWindow().getDecorView()).contains(contacts.get().getString(R.string.tip_no_friend)));
        asImUser("1002", "小南", () -> ContactManager.sendInvitationRequest("sztt1001", null, "小南请求加您为好友", null));
        until(() -> contacts.get().findViewById(R.id.point_new_friend).getVisibility() == View.VISIBLE);

        contacts.get().findViewById(R.id.ll_new_friend).performClick();
        ContactsActivity requests = next(ContactsActivity.class);
        ListView asked = requests.findViewById(R.id.lv_contact_friend);
        until(() -> rows(asked).contains("小南") && rows(asked).contains("接受"));
        row(asked, "小南").findViewById(R.id.tv_contact_accept).performClick();
        // After accepting, the requests screen is finished and contacts paused and resumed, after
        // which the friends list must contain the new friend.
        requests.finish();
        contacts.pause().resume();
        until(() -> rows(friends).contains("小南"));
    }

    /** Clicking the IM notification of a message opens the inbox and, from it, that user's chat. */
    @Test
    public void theNotificationClickOpensTheInboxAndTheChatOfItsUser() throws Exception {
        logInWithIm();
        // The receiver is constructed before the event is posted, and no reference to it is kept;
        // the event carries the latest message of the sztt1002 conversation.
        new NotificationClickEventReceiver(RuntimeEnvironment.getApplication());
        user1002Sends("在吗");
        StandInService.post(new NotificationClickEvent(JMessageClient.getSingleConversation("sztt1002").getLatestMessage()));
        // AttentionActivity is taken before ChatActivity, the order in which the click opens them.
        next(AttentionActivity.class);
        ChatActivity chat = next(ChatActivity.class);
        assertTrue(texts(chat.getWindow().getDecorView()).contains("小南"));
        assertTrue(rows(chat.findViewById(R.id.lv_chat)).contains("在吗"));
    }
}
