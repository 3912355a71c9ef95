/*
 * Covers home-visit records reached from the control tab. It saves a phone visit with a photo,
 * checks it in the person's visits and detail, then edits it. It confirms a face-to-face visit by
 * scanning the person's code, and it pages a long visit list. The local scan helper hands back a
 * code as if the scanner had read it.
 */
package com.ixbeto.APP.FuWuSheGong;

import static com.ixbeto.APP.FuWuSheGong.Ctl.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Touch;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JiaFangTest extends BackendTest {

    @Test
    public void aPhoneVisitIsRecordedAndShownInTheVisitsAndTheirDetail() throws Exception {
        loginAs("sg01");
        JiaFangDengJiXiangQingActivity visits = person(fromTab("家访登记", JiaFangDengJiActivity.class), "2003", JiaFangDengJiXiangQingActivity.class);
        awaitText(visits, R.id.tv_nickNames, "钱某某");
        visits.findViewById(R.id.rightRelativeLayout).performClick();
        JiaFangAddActivity add = next(visits, JiaFangAddActivity.class);
        // The address tag and the type list both come from requests; tapping before they arrive
        // would find nothing to pick.
        await(() -> add.addressTextView.getTag() != null && add.typeArray.length() > 0);
        add.findViewById(R.id.rightRelativeLayout).performClick();
        assertEquals("请选择家访日期", ShadowToast.getTextOfLatestToast());

        ((View) add.findViewById(R.id.jfsjTextView).getParent()).performClick();
        // pickDate counts months from 1, so this sets 6 May 2024, which the detail later shows as
        // 2024-05-06.
        pickDate(2024, 5, 6);
        add.findViewById(R.id.jflxLinearLayout).performClick();
        pickSheet(1);
        type(add, R.id.jfnrEditText, "电话了解近况");
        GridView photos = add.findViewById(R.id.gv_judge_gridview);
        photos.performItemClick(null, 0, 0);
        // The photo tile opens a sheet first; item 1 leads to the picker that givePhoto answers,
        // followed by the crop screen.
        pickSheet(1);
        givePhoto(add, () -> add.cropUri);
        add.findViewById(R.id.rightRelativeLayout).performClick();
        confirm("保存成功");
        assertTrue(add.isFinishing());

        // The visits screen is not resumed when the add screen finishes, so onResume is called to
        // reload it.
        visits.onResume();
        awaitRows(visits, 1);
        tapRow(visits, 0);
        JiaFangJiLuXiangQingActivity detail = next(visits, JiaFangJiLuXiangQingActivity.class);
        awaitText(detail, R.id.jfsjTextView, "2024-05-06");
        assertEquals("电话访问", text(detail, R.id.typeTextView));
        assertEquals("电话了解近况", text(detail, R.id.contentTextView));
        assertEquals(1, ((GridView) detail.findViewById(R.id.gridviewImg)).getAdapter().getCount());

        detail.findViewById(R.id.rightRelativeLayout).performClick();
        JiaFangAddActivity edit = next(detail, JiaFangAddActivity.class);
        awaitText(edit, R.id.jfnrEditText, "电话了解近况");
        type(edit, R.id.jfnrEditText, "电话回访，情况稳定");
        edit.findViewById(R.id.rightRelativeLayout).performClick();
        confirm("保存成功");
        detail.onResume();
        awaitText(detail, R.id.contentTextView, "电话回访，情况稳定");
        settle();
    }

    @Test
    public void aFaceToFaceVisitIsConfirmedOnlyByThePersonsFreshCodeScannedNearby() throws Exception {
        loginAs("sg01");
        JiaFangDengJiXiangQingActivity visits = person(fromTab("家访登记", JiaFangDengJiActivity.class), "2001", JiaFangDengJiXiangQingActivity.class);
        awaitText(visits, R.id.tv_nickNames, "王某某");
        visits.findViewById(R.id.rightRelativeLayout).performClick();
        JiaFangAddActivity add = next(visits, JiaFangAddActivity.class);
        // Waits for the visit types, the server time and a position, so the scans below are judged
        // with all three present.
        await(() -> add.typeArray.length() > 0 && !add.serverTime.isEmpty() && !add.latitude.isEmpty());
        add.findViewById(R.id.jflxLinearLayout).performClick();
        pickSheet(0);
        await(() -> add.faceLayout.getVisibility() == View.VISIBLE);

        // Each of the first three scans fails for one reason: the wrong person, then a code 120000
        // ms (two minutes) old, then a place far away. The last scan uses the right person, the
        // current time and a nearby place.
        long now = System.currentTimeMillis();
        scan(add, "2002", now, "38.4872,106.2309");
        confirm("确认失败,请扫王某某家访确认二维码");
        scan(add, "2001", now - 120000, "38.4872,106.2309");
        confirm("确认失败,该二维码已过期");
        scan(add, "2001", now, "39.9042,116.4074");
        confirm("未在面对面家访指定距离内，验证失败");
        assertEquals("确认失败", text(add, R.id.jfqrTextView));
        scan(add, "2001", now, "38.4875,106.2311");
        // A successful confirmation sets the confirm view's tag to "1"; waiting on the tag covers
        // the asynchronous check.
        await(() -> "1".equals(add.confirmTextView.getTag()));
        assertEquals("确认成功", text(add, R.id.jfqrTextView));
        settle();
    }

    @Test
    public void theVisitsOfAPersonPageOnWhenPulledUp() throws Exception {
        loginAs("sg01");
        for (int i = 1; i <= 11; i++) {
            post("app/jf/save", "ryid", "2001", "jfsj", "2024-1-" + i, "jflx", "2", "jfnr", "第" + i + "次", "lrr", "张社工");
        }
        // The total is read from the server, so the row check also counts any visits the seed
        // already holds for this person.
        int all = ((org.json.JSONArray) post("app/jf/getJfListByRyid", "ryid", "2001")).length();
        JiaFangDengJiXiangQingActivity visits = person(fromTab("家访登记", JiaFangDengJiActivity.class), "2001", JiaFangDengJiXiangQingActivity.class);
        awaitRows(visits, 10);
        list(visits).setSelection(9);
        Touch.settle();
        Touch.dragUp(visits.findViewById(R.id.pullToRefreshListView), 300);
        awaitRows(visits, all);
        // The eleventh row is the first posted visit; its date was sent as 2024-1-1 and comes back
        // zero-padded.
        assertEquals("2024-01-01 第1次", String.join(" ", ((org.json.JSONObject) list(visits).getAdapter().getItem(10)).optString("jfsj"),
                ((org.json.JSONObject) list(visits).getAdapter().getItem(10)).optString("jfnr")));
        settle();
    }

    private static void scan(JiaFangAddActivity add, String ryid, long date, String latLng) {
        add.findViewById(R.id.jfqrLinearLayout).performClick();
        Intent scanner = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        String[] at = latLng.split(",");
        // The code carries the person id, the creation time in milliseconds and a position. latLng
        // needs a comma, or at[1] is out of range.
        String code = "{ryid:'" + ryid + "',date:'" + date + "',latitude:'" + at[0] + "',longitude:'" + at[1] + "'}";
        shadowOf(add).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("data", code));
    }
}
