package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.PekingBaseAdapter;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Single chat with the IM user named by the "targetId" extra ("targetAppKey" its app key, "" or
 * absent for this app, so unused; "convTitle" the title, "fromActivity" the back label). Shows the stored
 * messages of the conversation, new incoming ones, and sends text.
 */
public class ChatActivity extends BaseActivity {
    private String targetId;
    private Conversation conversation;
    private List<Message> messages;
    private PekingBaseAdapter<Message> adapter;
    private ListView lvChat;
    private EditText etInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        targetId = getIntent().getStringExtra("targetId");
        initAction(1, getIntent().getStringExtra("convTitle"), getIntent().getStringExtra("fromActivity"));
        View view = LayoutInflater.from(this).inflate(R.layout.activity_chat, baseLayout, false);
        lvChat = (ListView) view.findViewById(R.id.lv_chat);
        etInput = (EditText) view.findViewById(R.id.et_chat_input);
        view.findViewById(R.id.tv_chat_send).setOnClickListener(this);
        addToBase(view);

        conversation = JMessageClient.getSingleConversation(targetId);
        if (conversation == null) {
            conversation = Conversation.createSingleConversation(targetId);
        }
        messages = new ArrayList<>();
        List<Message> history = conversation.getAllMessage();
        if (history != null) messages.addAll(history);
        conversation.resetUnreadCount();
        adapter = new PekingBaseAdapter<Message>(this, R.layout.item_chat_message, messages) {
            @Override
            protected PekingViewHolder getHolder(View view) {
                MessageHolder holder = new MessageHolder();
                holder.root = (LinearLayout) view;
                holder.tvTime = (TextView) view.findViewById(R.id.tv_chat_time);
                holder.tvContent = (TextView) view.findViewById(R.id.tv_chat_content);
                return holder;
            }

            @Override
            protected void initData(Message message, PekingViewHolder holder, int position) {
                MessageHolder messageHolder = (MessageHolder) holder;
                // Own messages on the right, the other user's on the left.
                messageHolder.root.setGravity(message.getDirect() == MessageDirect.send ? Gravity.END : Gravity.START);
                messageHolder.tvTime.setText(Utils.getChatTime(message.getCreateTime(), "MM-dd HH:mm"));
                messageHolder.tvContent.setText(message.getContentType() == ContentType.text
                        ? ((TextContent) message.getContent()).getText() : "[暂不支持的消息类型]");
            }

            class MessageHolder extends PekingViewHolder {
                LinearLayout root;
                TextView tvTime;
                TextView tvContent;
            }
        };
        lvChat.setAdapter(adapter);
        lvChat.setSelection(messages.size());
        JMessageClient.registerEventReceiver(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_chat_send) {
            sendText();
        } else {
            super.onClick(v);
        }
    }

    private void sendText() {
        String text = etInput.getText().toString();
        if (TextUtils.isEmpty(text.trim())) return;
        Message message = conversation.createSendTextMessage(text);
        JMessageClient.sendMessage(message);
        etInput.setText(null);
        messages.add(message);
        adapter.notifyDataSetChanged();
        lvChat.setSelection(messages.size() - 1);
    }

    /**
     * IM event for a received message; only messages from this chat's user are added.
     */
    public void onEvent(MessageEvent event) {
        final Message message = event.getMessage();
        if (message == null || !(message.getTargetInfo() instanceof UserInfo)
                || !TextUtils.equals(((UserInfo) message.getTargetInfo()).getUserName(), targetId)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messages.add(message);
                adapter.notifyDataSetChanged();
                lvChat.setSelection(messages.size() - 1);
                conversation.resetUnreadCount();
            }
        });
    }

    @Override
    protected void onDestroy() {
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }
}
