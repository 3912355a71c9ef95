/*
 * Exercises three pager screens, PMyCollectActivity, PMyExamActivity and PMyFocusActivity, each
 * logged in as sg01. page makes a pager position current, reaches its fragment through the adapter
 * and waits until the list shows a given text. tap and opened come from LearnTabTest, and opened
 * is compared with the screen title, a space, then the page address. confirm closes MessageDialogs
 * one after another, so the order of expected messages must match the order the screen shows them.
 */
package com.ixbeto.DTabSpec;

import static com.ixbeto.BTabSpec.LearnTabTest.opened;
import static com.ixbeto.BTabSpec.LearnTabTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.lists.FansFragment;
import app.lists.FollowFragment;
import app.ui.alert.MessageDialog;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The learning lists of the "me" screens: favourites, my exams, follows and fans. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyLearningListsTest extends BackendTest {

    /** The list of page i once it shows the text. */
    static AdapterView<?> page(FragmentActivity screen, int i, String text) throws Exception {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(i, false);
        // With the page already current, instantiateItem is expected to return the existing
        // fragment, whose view is then searched.
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, i);
        AdapterView<?> list = shown.getView().findViewById(android.R.id.list);
        // Waiting for the text also waits for the page's data to load, not only for the view to
        // exist.
        await(() -> Screens.texts(list).contains(text));
        return list;
    }

    /** Presses the dialog's only (or last) button. */
    static void confirm(String message) throws Exception {
        // Both isShowing and the text are checked because the latest dialog may still be the one
        // just dismissed.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        // The last child works for one-button dialogs and for two-button ones whose confirming
        // button comes last.
        dialog.buttonLayout.getChildAt(dialog.buttonLayout.getChildCount() - 1).performClick();
    }

    @Test
    public void favouritesOpenTheirPages() throws Exception {
        loginAs("sg01");
        PMyCollectActivity favourites = Robolectric.buildActivity(PMyCollectActivity.class).setup().get();
        // Each favourites page holds one kind of item: 0 courses, 1 questions, 2 articles, 3
        // resources. Each opened address carries user id 1001.
        tap(page(favourites, 0, "收藏时间：2024-05-01 00:00"), "禁毒法律法规解读");
        assertEquals("课程详情 play_course.html?userId=1001&kpointId=3101&type=1", opened(favourites));
        tap(page(favourites, 1, "社区戒毒期间可以外出打工吗？"), "社区戒毒期间可以外出打工吗？");
        assertEquals("试题详情 st_info.html?id=3901&userId=1001", opened(favourites));
        tap(page(favourites, 2, "警惕新型毒品伪装"), "警惕新型毒品伪装");
        assertEquals("文章详情 zx_info.html?id=3501&userId=1001", opened(favourites));
        tap(page(favourites, 3, "禁毒宣传片"), "禁毒宣传片");
        assertEquals("资源详情 ziyuan.html?userId=1001&resourceId=3202", opened(favourites));
    }

    @Test
    public void examRecordsOpenTheirAnalysisAndBattleHistoryRowsOpen() throws Exception {
        loginAs("sg01");
        PMyExamActivity exams = Robolectric.buildActivity(PMyExamActivity.class).setup().get();
        AdapterView<?> records = page(exams, 0, "第17周每周一答");
        assertTrue(Screens.texts(records).containsAll(List.of("考试分数：90", "考试时长：2024-04-26 10:00")));
        tap(records, "第17周每周一答");
        assertEquals("试题解析 result_info.html?recordsId=3401&userId=1001", opened(exams));
        // Page 2 of the exam screen opens an article page, the same one reached from favourites
        // above.
        tap(page(exams, 2, "警惕新型毒品伪装"), "警惕新型毒品伪装");
        assertEquals("文章详情 zx_info.html?id=3501&userId=1001", opened(exams));
    }

    @Test
    public void aFanIsFollowedBackAndAFollowIsCancelled() throws Exception {
        loginAs("sg01");
        PMyFocusActivity focus = Robolectric.buildActivity(PMyFocusActivity.class).setup().get();
        AdapterView<?> fans = page(focus, 1, "王某某");
        View fan = fans.getChildAt(0);
        assertTrue(Screens.texts(fan).contains("关注他"));
        // The follow is sent by the row's own button, not by the row; its label then turns into
        // the followed label.
        fan.findViewById(R.id.tvButtonName).performClick();
        confirm("关注成功");
        await(() -> Screens.texts(fans).contains("已关注"));

        AdapterView<?> follows = page(focus, 0, "陈专家");
        follows.getChildAt(0).findViewById(R.id.tvButtonName).performClick();
        // Cancelling shows a question first and then a result, so two dialogs are confirmed in
        // turn.
        confirm("是否取消关注？");
        confirm("已取消关注");
        // The follow left after cancelling is the fan followed back above, so this half depends on
        // the first.
        await(() -> Screens.texts(follows).contains("王某某") && !Screens.texts(follows).contains("陈专家"));
    }
}
