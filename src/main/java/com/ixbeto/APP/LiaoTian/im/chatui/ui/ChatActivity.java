/*
 * One-to-one text chat, built on the Hyphenate chat SDK, with the user id passed as the "userId"
 * extra. onCreate registers a message listener and then logs in; the conversation is fetched only
 * after login succeeds. Incoming messages, sent messages and login success all end in refreshList,
 * which reloads every message of the conversation and scrolls to the last one. MessageAdapter
 * picks a row presenter for each message from its attributes. The listener added in onCreate is
 * removed in onDestroy.
 */
package com.ixbeto.APP.LiaoTian.im.chatui.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import app.chat.conference.ChatRowPresenter;
import app.chat.conference.ConferenceInvitePresenter;
import app.chat.conference.RecallRowPresenter;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.SharedPreferencesUtils;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.tianyou.jinducon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊页面：与 extra "userId" 的会话，发送文字消息
 */
public class ChatActivity extends MyActivity {
    public String toChatUsername;
    public EMConversation conversation;
    /**
     * Starts empty and is replaced by the conversation's full list on each refresh; the adapter
     * reads it directly.
     */
    public List<EMMessage> messages = new ArrayList<EMMessage>();
    public ListView listView;
    public EditText messageEditText;
    public MessageAdapter adapter;

    public EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            // The listener callback is not assumed to run on the UI thread, so the refresh is
            // posted to it. The received list is ignored because the whole conversation is
            // reloaded.
            runOnUiThread(new Runnable() {
                public void run() {
                    refreshList();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toChatUsername = getIntent().getStringExtra("userId");

        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setTitleLineViewColor("#00000000");
        // The title is the nickname stored under "hx_nick" plus the peer id, or the peer id itself
        // when none is stored.
        lmTitleView.setTitleName((String) SharedPreferencesUtils.getParam(this, "hx_nick" + toChatUsername, toChatUsername));
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new MessageAdapter();
        listView = (ListView) findViewById(R.id.message_list);
        listView.setAdapter(adapter);
        messageEditText = (EditText) findViewById(R.id.et_sendmessage);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendTextMessage(messageEditText.getText().toString().trim());
            }
        });

        // Registered here and removed in onDestroy; the two calls must stay paired or the listener
        // outlives the activity.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        // 以自己的ID登录环信(密码同ID)，再打开与对方的会话
        EMClient.getInstance().login(LMApplication.getNewUserId(), LMApplication.getNewUserId(), new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The true argument creates the conversation if it does not exist yet, so
                        // a first chat with this peer still gets one.
                        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, EMConversation.EMConversationType.Chat, true);
                        refreshList();
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        LMApplication.showToast(ChatActivity.this, error);
                    }
                });
            }
        });
    }

    public void sendTextMessage(String content) {
        // The caller trims the input, so text made only of spaces counts as empty and is not sent.
        if (content.length() == 0) {
            LMApplication.showToast(this, "请输入消息内容");
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        EMClient.getInstance().chatManager().sendMessage(message);
        messageEditText.setText("");
        refreshList();
    }

    public void refreshList() {
        // Before login succeeds conversation is null, so only the adapter is notified and messages
        // keeps its previous contents.
        if (conversation != null) {
            messages = conversation.getAllMessages();
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    // 消息列表适配器：撤回的消息、会议邀请和文字消息各用自己的行
    public class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            EaseChatRowPresenter presenter;
            // Order matters. A recalled message is shown as recalled even if it carries a
            // conferenceId. Only otherwise does a non-empty conferenceId select the invite row,
            // and everything else gets the plain chat row.
            if (message.getBooleanAttribute("message_recall", false)) {
                presenter = new RecallRowPresenter();
            } else if (!"".equals(message.getStringAttribute("conferenceId", ""))) {
                presenter = new ConferenceInvitePresenter();
            } else {
                presenter = new ChatRowPresenter();
            }
            // Each call builds a new row through the presenter; convertView is never reused.
            return presenter.createChatRow(ChatActivity.this, message, position, this);
        }
    }
}
