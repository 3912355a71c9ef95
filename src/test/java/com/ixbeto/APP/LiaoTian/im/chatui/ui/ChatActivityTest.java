/*
 * Tests the chat screen between the worker sg01 and the person xd01. loginAs switches account
 * within a test while the earlier chat screen stays open, so both sides are checked.
 * chatWithFirstContact opens the contacts tab through TongXunLuTest and taps the first row's chat
 * button. The first test sends a blank message and a real one, then checks that the reply arrives.
 * The second sends a conference invite and a recalled message through the EMClient chat manager
 * and checks how each is shown, and that tapping the invite joins its conference.
 */
package com.ixbeto.APP.LiaoTian.im.chatui.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.main.chat.im.ui.call.ConferenceManager;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.ixbeto.APP.LiaoTian.TongXunLuActivity;
import com.ixbeto.APP.LiaoTian.TongXunLuTest;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatActivityTest extends BackendTest {

    /** Opens the contacts tab and the chat with its first contact. */
    static ChatActivity chatWithFirstContact(int rows) throws Exception {
        // rows is 3 when logged in as the worker and 1 as the person, whose only contact is the
        // worker.
        TongXunLuActivity contacts = TongXunLuTest.contactsTab(rows);
        contacts.adapter.getView(0, null, contacts.listView.getRefreshableView()).findViewById(R.id.bstateTextView).performClick();
        // The chat is built from the intent the contact row started.
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
    }

    static List<String> texts(ChatActivity chat) {
        return Screens.texts(chat.getWindow().getDecorView());
    }

    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void aMessageTheWorkerSendsReachesThePersonAndTheReplyComesBack() throws Exception {
        loginAs("sg01");
        ChatActivity worker = chatWithFirstContact(3);
        assertTrue(texts(worker).contains("王某某"));
        // A single space counts as empty and is rejected with a toast.
        send(worker, " ");
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
        send(worker, "明天上午来社区报到");
        await(() -> texts(worker).contains("明天上午来社区报到"));

        loginAs("xd01");
        // The person's chat shows the message the worker sent before the login switch.
        ChatActivity person = chatWithFirstContact(1);
        assertTrue(texts(person).contains("张社工"));
        await(() -> texts(person).contains("明天上午来社区报到"));
        send(person, "收到");
        // The reply shows up on the worker's screen, which is still open.
        await(() -> texts(worker).contains("收到"));
        Screens.png(worker, "chat");
    }

    @Test
    public void inviteAndRecalledMessagesGetTheirOwnRowsAndAnInviteTapJoinsItsConference() throws Exception {
        loginAs("sg01");
        ChatActivity worker = chatWithFirstContact(3);
        loginAs("xd01");
        ChatActivity person = chatWithFirstContact(1);
        assertFalse(texts(person).contains("搜索"));
        // what the person's client sends from outside the app: a conference invite, then a recalled message
        EMMessage invite = EMMessage.createTxtSendMessage("邀请你加入视频会议", "1001");
        // conferenceId and password ride along as message attributes, and the tap on the invite
        // later reads them back.
        invite.setAttribute("conferenceId", "c-1");
        invite.setAttribute("password", "8888");
        EMMessage recalled = EMMessage.createTxtSendMessage("", "1001");
        // A message with message_recall set to true and an empty body is shown as a recall row,
        // not as text.
        recalled.setAttribute("message_recall", true);
        EMClient.getInstance().chatManager().sendMessage(invite);
        EMClient.getInstance().chatManager().sendMessage(recalled);
        // On the worker's side the recall row names the sender id 2001; on the sender's side it
        // reads 你撤回了一条消息.
        await(() -> texts(worker).containsAll(List.of("邀请你加入视频会议", "2001撤回了一条消息")));
        await(() -> texts(person).contains("你撤回了一条消息"));

        loginAs("sg01"); // on the worker's phone, where the chat client is signed in as the worker
        ChatActivity invited = chatWithFirstContact(3);
        await(() -> texts(invited).contains("邀请你加入视频会议"));
        ViewGroup list = invited.listView;
        // Only rows that are attached are checked, and every row showing the invite text is
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.texts(row).contains("邀请你加入视频会议")) row.performClick();
        }
        // The tap passes the invite's id and password to ConferenceManager, and the chat client
        // then reports account 1001 in conference c-1.
        assertEquals("c-1 8888", ConferenceManager.getInstance().conferenceId + " " + ConferenceManager.getInstance().password);
        assertEquals("c-1", EMClient.getInstance().conferenceManager().conferenceOf("1001"));
    }
}
