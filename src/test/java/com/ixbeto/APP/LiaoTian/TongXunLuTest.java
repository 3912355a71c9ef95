/*
 * Tests the contacts tab as the worker account sg01 sees it: the list of persons, dialling,
 * paging, starting a chat, search and the organisation screen. contactsTab builds the main tab
 * screen, takes the activity it started and builds the contacts screen from that intent. row asks
 * the adapter for a fresh view for one position. Both helpers are static, so ChatActivityTest
 * reuses them after its own login.
 */
package com.ixbeto.APP.LiaoTian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.APP.LiaoTian.im.chatui.ui.ChatActivity;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;
import com.tianyou.jinducon.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TongXunLuTest extends BackendTest {

    /** Opens the contacts tab from the main screen and waits for its list. */
    public static TongXunLuActivity contactsTab(int rows) throws Exception {
        Activity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        // The main screen starts the contacts tab on setup; the intent it started is the one used
        // to build that screen.
        Intent tab = shadowOf(main).getNextStartedActivity();
        TongXunLuActivity contacts = Robolectric.buildActivity(TongXunLuActivity.class, tab).setup().get();
        // rows is the expected count once loading ends: 3 for the worker here, 1 for the person in
        // the chat tests.
        await(() -> contacts.adapter.getCount() == rows);
        return contacts;
    }

    static View row(TongXunLuActivity contacts, int position) {
        // Passing a null convertView makes the adapter inflate a new row; clicks on it run the
        // listeners the adapter set.
        return contacts.adapter.getView(position, null, contacts.listView.getRefreshableView());
    }

    @Test
    public void workerSeesThePersonsInCareDialsAndChatsWithThoseSignedIn() throws Exception {
        loginAs("sg01");
        TongXunLuActivity contacts = contactsTab(3);
        Screens.png(contacts, "tongxunlu");
        List<String> texts = Screens.texts(contacts.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("组织", "王某某", "13900000001", "赵某某", "钱某某", "通讯录")));
        assertEquals("通讯录", ((TextView) contacts.findViewById(R.id.titleTextView)).getText().toString());

        View first = row(contacts, 0), second = row(contacts, 1);
        // The chat button shows on the first row and is hidden on the second.
        assertEquals(View.VISIBLE, first.findViewById(R.id.bstateTextView).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.bstateTextView).getVisibility());
        first.findViewById(R.id.telTextView).performClick();
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        // Tapping the number starts ACTION_DIAL with a tel: URI holding that row's number.
        assertEquals(Intent.ACTION_DIAL + " tel:13900000001", dial.getAction() + " " + dial.getData());

        Touch.dragUp(contacts.listView, 300); // page 2 holds nothing more
        await(() -> !contacts.listView.isRefreshing());
        // The count stays at 3 after the pull, so an empty second page adds nothing and removes
        // nothing.
        assertEquals(3, contacts.adapter.getCount());

        first.findViewById(R.id.bstateTextView).performClick();
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        // The chat intent carries the first row's id 2001 as userId, and the contacts screen
        // finishes once the chat opens.
        assertEquals(ChatActivity.class.getName() + " 2001", chat.getComponent().getClassName() + " " + chat.getStringExtra("userId"));
        assertTrue(contacts.isFinishing());

        // Opening a chat with the logged-in worker's own id 1001 shows the 不能与自己聊天 dialog instead.
        TongXunLuActivity.openChat(contacts, "1001", "张社工", "");
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("不能与自己聊天"));
    }

    @Test
    public void searchFindsByNameAndChatsByIdAndOrganisationShowsTheWorkersStreet() throws Exception {
        loginAs("sg01");
        TongXunLuActivity contacts = contactsTab(3);
        contacts.findViewById(R.id.searchLinearLayout).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
        await(() -> !search.listView.isRefreshing());
        // Before any query the reminder view asks for a keyword.
        assertTrue(Screens.texts(search.reminderView).contains("请输入关键字"));
        ((EditText) search.findViewById(R.id.cxtjEditText)).setText("赵");
        // The right button runs the search; the keyword 赵 matches a single row.
        search.findViewById(R.id.rightRelativeLayout).performClick();
        await(() -> search.adapter.getCount() == 1);
        View found = search.adapter.getView(0, null, search.listView.getRefreshableView());
        assertTrue(Screens.texts(found).contains("赵某某"));
        found.findViewById(R.id.bstateTextView).performClick();
        // A chat started from a search row passes that row's id. The assertion after it is on the
        // contacts screen, which also finishes.
        assertEquals("2002", shadowOf(search).getNextStartedActivity().getStringExtra("userId"));
        assertTrue(contacts.isFinishing());

        // A new contacts tab is needed because the first one has finished.
        TongXunLuActivity again = contactsTab(3);
        again.findViewById(R.id.rightRelativeLayout).performClick();
        ZuZhiActivity zuZhi = Robolectric.buildActivity(ZuZhiActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // The organisation screen shows the worker's street once it has loaded.
        await(() -> Screens.texts(zuZhi.getWindow().getDecorView()).contains("兴庆区胜利街道"));
        assertTrue(Screens.texts(zuZhi.getWindow().getDecorView()).containsAll(List.of("组织", "张社工")));
    }
}
