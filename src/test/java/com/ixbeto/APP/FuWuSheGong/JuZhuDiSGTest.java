/*
 * Two residence-change flows as the worker. One registers a change for a person and finds it in
 * the history. The other approves a person's pending request, after which its status moves to the
 * township level and the worker's review section is hidden. The request list is reloaded by
 * calling onResume.
 */
package com.ixbeto.APP.FuWuSheGong;

import static com.ixbeto.APP.FuWuSheGong.Ctl.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JuZhuDiSGTest extends BackendTest {

    @Test
    public void theWorkerRegistersAChangeOfResidenceAndFindsItInTheHistory() throws Exception {
        loginAs("sg01");
        JuZhuDiDengJiActivity people = fromTab("居住地登记", JuZhuDiDengJiActivity.class);
        JuZhuDiSGAddActivity add = person(people, "2002", JuZhuDiSGAddActivity.class);
        // Opening the person goes straight to the add form, which waits for the province list the
        // area picker needs.
        await(() -> !add.provinceList.isEmpty());
        awaitText(add, R.id.oldcityTextView, "宁夏银川市兴庆区胜利街10号");
        tapText(add, "提交");
        assertEquals("请选择变更后行政区划", ShadowToast.getTextOfLatestToast());
        add.cityView.performClick();
        // Submitting the area picker without moving it accepts its initial selection, which gives
        // the area text checked next.
        add.optionsPicker.submitButton.performClick();
        assertEquals("宁夏回族自治区银川市兴庆区", text(add, R.id.cityTextView));
        type(add, R.id.dizhiEditText, "兴庆区文化街7号");
        type(add, R.id.sqyyEditText, "购房搬家");
        tapText(add, "提交");
        confirm("提交成功");
        assertTrue(add.isFinishing());

        people.findViewById(R.id.rightRelativeLayout).performClick();
        JuZhuDiJiLuActivity history = next(people, JuZhuDiJiLuActivity.class);
        // The new record is found by its new address, so its place in the list does not matter.
        tapRow(history, awaitRow(history, "bghxz", "兴庆区文化街7号"));
        JuZhuDiJiLuXiangQingActivity detail = next(history, JuZhuDiJiLuXiangQingActivity.class);
        awaitText(detail, R.id.shztTextView, "乡镇街道待审核");
        assertEquals("赵某某", text(detail, R.id.tv_nickNames));
        assertEquals("宁夏银川市兴庆区胜利街10号", text(detail, R.id.dizhiTextView));
        settle();
    }

    @Test
    public void thePersonsRequestIsApprovedByTheWorkerAndShowsTheReview() throws Exception {
        loginAs("sg01");
        ShenPiJuZhuDiActivity requests = fromTab("居住地变更审批", ShenPiJuZhuDiActivity.class);
        int row = awaitRow(requests, "bgid", "1101");
        assertEquals("专干待审核", ((JSONObject) list(requests).getAdapter().getItem(row)).optString("shztStr"));
        tapRow(requests, row);
        JuZhuDiSGXiangQingActivity request = next(requests, JuZhuDiSGXiangQingActivity.class);
        awaitText(request, R.id.dizhiTextView, "金凤区北京路20号");
        assertEquals(View.VISIBLE, request.findViewById(R.id.shegongLinearLayout).getVisibility());
        request.findViewById(R.id.btnSugg).performClick();
        // Tapping the review button finishes the detail and starts the review screen.
        assertTrue(request.isFinishing());
        ShenHeActivity review = next(request, ShenHeActivity.class);
        type(review, R.id.shrdhEditText, "13800000001");
        type(review, R.id.shyjEditText, "同意变更");
        review.findViewById(R.id.btnSubmit).performClick();
        confirm("审核成功");

        requests.onResume();
        // The row index is looked up again after the reload, since the row may have moved.
        await(() -> "乡镇街道待审核".equals(((JSONObject) list(requests).getAdapter().getItem(rowOf(requests, "bgid", "1101"))).optString("shztStr")));
        tapRow(requests, rowOf(requests, "bgid", "1101"));
        JuZhuDiSGXiangQingActivity reviewed = next(requests, JuZhuDiSGXiangQingActivity.class);
        awaitText(reviewed, R.id.shyjTextView, "同意变更");
        assertEquals("乡镇街道待审核", text(reviewed, R.id.shztTextView));
        // After the worker's review the worker's section is hidden, unlike before it.
        assertEquals(View.GONE, reviewed.findViewById(R.id.shegongLinearLayout).getVisibility());
        settle();
    }
}
