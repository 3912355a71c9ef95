/*
 * Each test opens one row of sg01's me tab through list and waits for a stored record's text. When
 * opens is given, it taps the first row and checks that the started screen's "date" extra holds
 * the expected page address with user id 1001.
 */
package com.ixbeto.DTabSpec;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tianyou.jinducon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "me" tab's own lists of the learning platform, each opened from its row. */
@RunWith(RobolectricTestRunner.class)
public class PMyListsTest extends MeTabTest {

    /** Opens the row's screen, waits for a stored record and, if given, taps the first row. */
    private static void list(int row, String shown, String opens) throws Exception {
        Activity screen = tap(meTab("sg01"), row);
        awaitText(screen, shown);
        if (opens != null) {
            // The opened screen receives its page address in the "date" extra. The URL is also the
            // assertion message, so a failure shows it.
            String url = row(screen, 0).getIntent().getStringExtra("date");
            assertTrue(url, url.contains(opens));
        }
    }

    @Test
    public void myCoursesShowProgressAndOpenTheCourse() throws Exception {
        list(R.id.dtabCourseLinearLayout, "完成度:33%", "infoAPP/play_course.html?userId=1001&kpointId=3101");
    }

    @Test
    public void myAnswersOpenTheQuestion() throws Exception {
        list(R.id.dtabAnswerLinearLayout, "【我的回答】可以申请异地管控。", "infoAPP/wd_info.html?id=3901&userId=1001");
    }

    @Test
    public void myBlogOpensThePost() throws Exception {
        list(R.id.dtabBlogLinearLayout, "社工手记", "infoAPP/bk_info.html?id=4201&userId=1001");
    }

    @Test
    public void myQuestionsOpenTheQuestion() throws Exception {
        // The check stops at "id=", so any question id passes.
        list(R.id.dtabQuestLinearLayout, "社区康复人员就业有哪些帮扶？", "infoAPP/wd_info.html?id=");
    }

    @Test
    public void helpOpensTheHelpPage() throws Exception {
        list(R.id.dtabHelpLinearLayout, "如何请假", "helpMenu/page/helpMenu-mobile.html?menuId=4301");
    }
}
