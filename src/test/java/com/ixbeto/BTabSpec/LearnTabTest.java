/*
 * Tests the learning tab and the screens it opens, for the person xd01 and the worker sg01.
 * learnTab logs in, finds the index of the 学习 entry in the main screen's tab list and opens it.
 * page switches the pager and waits for a text. screen builds whatever activity the given one
 * started last. tap clicks the first attached row showing a text. opened builds the web screen
 * that was started and returns its name extra and the part of its URL after infoAPP/. Most tests
 * tap a row and compare that string, which carries the page and its query ids.
 */
package com.ixbeto.BTabSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.ui.alert.MessageDialog;

import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.ATabSpec.ATabSpecActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LearnTabTest extends BackendTest {

    /** Logs in and opens the learning tab from the main screen's tab bar. */
    static BTabSpecActivity learnTab(String account) throws Exception {
        loginAs(account);
        Activity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        int index = 0;
        while (!TabMainActivity.tabs().get(index).name.equals("学习")) index++;
        TabMainActivity.openTab(main, index);
        return Robolectric.buildActivity(BTabSpecActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Tab i's page, once it shows the text. */
    static View page(BTabSpecActivity tab, int i, String text) throws Exception {
        // Passing false switches pages at once, without a scroll animation.
        tab.viewPager.setCurrentItem(i, false);
        View page = tab.fragmentList.get(i).getView();
        await(() -> Screens.texts(page).contains(text));
        return page;
    }

    public static <T extends Activity> T screen(Class<T> type, Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each call here builds the next
        // activity that was started.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Taps the row that shows the text. */
    public static void tap(AdapterView<?> list, String text) {
        // Only attached children are scanned, and the child index is used as the item position,
        // which is correct only while the list shows its first row at the top.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, 0);
                return;
            }
        }
        // The error lists the texts that were found, to show what the list held instead.
        throw new AssertionError(text + " not in " + Screens.texts(list));
    }

    /** The title and URL of the web page the screen opened. */
    public static String opened(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // create() is enough here because the checks below only need the URL the screen loaded
        // during onCreate.
        Activity web = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create().get();
        // The greedy pattern strips everything up to the last /infoAPP/, for example leaving
        // jf_info.html?userId=1001&userType=1.
        return intent.getStringExtra("name") + " " + shadowOf((WebView) web.findViewById(R.id.atab_webview)).getLastLoadedUrl().replaceAll(".*/infoAPP/", "");
    }

    @Test
    public void tabsFollowTheUserTypeUnderTheCreditHeader() throws Exception {
        BTabSpecActivity tab = learnTab("xd01");
        await(() -> "学分:18".equals(tab.tv_xftitle.getText().toString()));
        // The person's tab has six pages; the worker's has at least eight, since later tests open
        // pages 0 to 7.
        assertEquals(6, tab.viewPager.getAdapter().getCount());
        BTabSpecActivity worker = learnTab("sg01");
        await(() -> "学分:36".equals(worker.tv_xftitle.getText().toString()));
        await(() -> Screens.texts(worker.viewPager).contains("完成度：33%"));
        Screens.png(worker, "learn");
        List<String> texts = Screens.texts(worker.getWindow().getDecorView());
        // The labels include the main tab bar's 学习 and 通讯录, so the whole window is read.
        assertTrue(texts.toString(), texts.containsAll(List.of("课程", "资源", "考试", "资讯", "专家", "公告", "帮扶教案", "问答", "学习", "通讯录")));
    }

    @Test
    public void creditTasksShowTheCreditsAndATaskPicksItsTab() throws Exception {
        BTabSpecActivity tab = learnTab("sg01");
        tab.tv_xftitle.performClick();
        ATabSpecActivity credit = screen(ATabSpecActivity.class, tab);
        // The credit screen is ready when it has two task rows and the exam game entry is showing.
        await(() -> credit.adapter.getCount() == 2 && credit.examGameLayout.getVisibility() == View.VISIBLE);
        Screens.png(credit, "credit");
        List<String> texts = Screens.texts(credit.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("12/36分", "本月评价：良好", "2学分", "120分", "阅读资讯", "已完成1次/上限2次", "去完成")));
        assertEquals("学分", ((TextView) credit.findViewById(R.id.titleTextView)).getText().toString());
        credit.findViewById(R.id.zAtabRelativeLayout).performClick();
        // The worker's credit help page is opened with userType=1.
        assertEquals("学分说明 jf_info.html?userId=1001&userType=1", opened(credit));
        credit.examGameLayout.performClick();
        assertEquals("闯关答题 examGame.html?userId=1001", opened(credit));

        // Row 1 is the 阅读资讯 task; its 去完成 button finishes the credit screen with a result.
        View read = credit.listView.getChildAt(1);
        read.findViewById(R.id.tvButtonName).performClick();
        assertTrue(credit.isFinishing());
        // The result is passed to the tab by hand with request code 1, and it selects page 3, the
        // news page.
        tab.onActivityResult(1, Activity.RESULT_OK, shadowOf(credit).getResultIntent());
        assertEquals(3, tab.viewPager.getCurrentItem());
    }

    @Test
    public void myCoursesShowProgressAndAllCoursesOpenTheirPages() throws Exception {
        BTabSpecActivity tab = learnTab("sg01");
        // Waiting for 100% makes sure the whole first page has loaded before the second course's
        // 33% is checked.
        View courses = page(tab, 0, "完成度：100%");
        assertTrue(Screens.texts(courses).containsAll(List.of("社区戒毒工作实务", "时长:00:15:0", "学分:3", "完成度：33%")));
        tap(courses.findViewById(android.R.id.list), "社区戒毒工作实务");
        assertEquals("课程详情 play_course.html?userId=1001&kpointId=3102", opened(tab));

        courses.findViewById(R.id.headLinearLayout).performClick();
        XCourseActivity all = screen(XCourseActivity.class, tab);
        View list = all.findViewById(android.R.id.list);
        await(() -> Screens.texts(list).contains("禁毒法律法规解读"));
        assertFalse(Screens.texts(list).contains("远离毒品珍爱生命")); // not in the workers' scope
        tap((AdapterView<?>) list, "禁毒法律法规解读");
        assertEquals("课程详情 play_course.html?userId=1001&kpointId=3101", opened(all));
    }

    @Test
    public void resourcesOfOneKindOpenInThePlayer() throws Exception {
        BTabSpecActivity tab = learnTab("sg01");
        View resources = page(tab, 1, "禁毒知识手册");
        // The resource page shows one kind only, so the open-class item is absent.
        assertFalse(Screens.texts(resources).contains("公开课：认识新型毒品"));
        tap(resources.findViewById(R.id.myGridView), "毒品识别图鉴");
        assertEquals("资源详情 ziyuan.html?userId=1001&resourceId=3201", opened(tab));
        resources.findViewById(R.id.shipingLinearLayout).performClick();
        XResourceActivity videos = screen(XResourceActivity.class, tab);
        View grid = videos.findViewById(R.id.myGridView).findViewById(android.R.id.list);
        await(() -> Screens.texts(grid).contains("禁毒宣传片"));
        // The video list holds exactly one item.
        assertEquals(1, ((AdapterView<?>) grid).getCount());
        tap((AdapterView<?>) grid, "禁毒宣传片");
        assertEquals("资源详情 ziyuan.html?userId=1001&resourceId=3202", opened(videos));
    }

    @Test
    public void examsShowBothGroupsAndTheListOfOneKind() throws Exception {
        BTabSpecActivity tab = learnTab("sg01");
        View exams = page(tab, 2, "禁毒法专题考试");
        // Both groups show: the weekly quiz group with its two weeks, and the topic exam group.
        assertTrue(Screens.texts(exams).containsAll(List.of("每周一答", "第18周每周一答", "第17周每周一答", "考题考试")));
        ExpandableListView groups = exams.findViewById(R.id.expend_list);
        groups.performItemClick(groups.getChildAt(3), 3, 0); // the topic group's header
        XExamActivity topics = screen(XExamActivity.class, tab);
        View list = topics.findViewById(android.R.id.list);
        await(() -> Screens.texts(list).contains("禁毒法专题考试"));
        // The list has a single exam, whose row reads name, category, question count and its two
        // buttons.
        assertEquals(List.of("禁毒法专题考试", "分类：专题考试", "题数：20题", "考试详情", "题库"), Screens.texts(list));
        ((AdapterView<?>) list).getChildAt(0).findViewById(R.id.tv_xexam_status).performClick();
        assertEquals("考试详情 ks_info.html?id=3303&userId=1001", opened(topics));
    }

    @Test
    public void newsOfOneCategoryNoticesHelpLessonsAndExperts() throws Exception {
        BTabSpecActivity tab = learnTab("sg01");
        View news = page(tab, 3, "警惕新型毒品伪装");
        news.findViewById(R.id.alfxLinearLayout).performClick();
        XNewsActivity cases = screen(XNewsActivity.class, tab);
        View list = cases.findViewById(android.R.id.list);
        await(() -> Screens.texts(list).contains("社区戒毒成功案例"));
        // The case category holds exactly one article.
        assertEquals(1, ((AdapterView<?>) list).getCount());
        tap((AdapterView<?>) list, "社区戒毒成功案例");
        assertEquals("资讯详情 zx_info.html?id=3502&userId=1001", opened(cases));
        news.findViewById(R.id.gdrsLinearLayout).performClick();
        XNewsActivity none = screen(XNewsActivity.class, tab);
        // A category with no articles shows 暂无数据 in the reminder view.
        await(() -> Screens.texts(none.reminderView).contains("暂无数据"));

        tap(page(tab, 4, "陈专家").findViewById(android.R.id.list), "刘专家");
        assertEquals("专家详情 zj_info.html?id=4002&userId=1001", opened(tab));
        tap(page(tab, 5, "五月学习安排").findViewById(android.R.id.list), "五月学习安排");
        assertEquals("公告详情 gg_info.html?id=3602&userId=1001", opened(tab));
        tap(page(tab, 6, "帮扶教案：谈心谈话").findViewById(android.R.id.list), "帮扶教案：谈心谈话");
        // A teaching plan opens the same resource page as a resource, here with resourceId 3203.
        assertEquals("帮扶教案详情 ziyuan.html?userId=1001&resourceId=3203", opened(tab));
    }

    @Test
    public void aQuestionPostedFromTheQuestionTabIsListed() throws Exception {
        BTabSpecActivity tab = learnTab("sg01");
        View questions = page(tab, 7, "社区戒毒期间可以外出打工吗？");
        questions.findViewById(R.id.rl_submit).performClick();
        BSubmitActivity form = screen(BSubmitActivity.class, tab);
        // The question form hides the summary field.
        assertEquals(View.GONE, form.findViewById(R.id.summaryRelativeLayout).getVisibility());
        form.tv_submit.performClick();
        // The title is checked before the content: 1-15 characters for the title, then 1-300 for
        // the content.
        assertEquals("请输入1-15个字", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_bsubmit_title)).setText("戒毒期间能考驾照吗");
        form.tv_submit.performClick();
        assertEquals("请输入1-300个字", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_bsubmit_content)).setText("想考C1驾照");
        form.tv_submit.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提问成功"));
        ((MessageDialog) ShadowDialog.getLatestDialog()).buttonLayout.getChildAt(0).performClick();
        assertTrue(form.isFinishing());

        Touch.dragUp(questions.findViewById(R.id.pullToRefreshListView), -300); // a pull from the top reloads
        // After the reload, the new question and the worker's name appear on the question page.
        await(() -> Screens.texts(questions).containsAll(List.of("戒毒期间能考驾照吗", "张社工")));
    }
}
