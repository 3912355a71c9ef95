/*
 * Runs the off-site urine test screens under Robolectric while logged in as the person account
 * xd01. The first test fills the registration form one field at a time and checks each validation
 * toast. It covers the period hint worked out from the chosen date, a unit picked on a web page
 * and returned as an activity result, and a single photo, then reads the saved record back through
 * the list endpoint. The second test saves a record by posting it directly and opens it from the
 * records screen. It then checks the detail, its photo viewer and the edit form, and cancels the
 * record. Each next screen is built from the intent the previous one started.
 */
package com.ixbeto.APP.FuWuXiDu;

import static com.ixbeto.APP.FuWuXiDu.Xd.confirm;
import static com.ixbeto.APP.FuWuXiDu.Xd.next;
import static com.ixbeto.APP.FuWuXiDu.Xd.post;
import static com.ixbeto.APP.FuWuXiDu.Xd.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import app.res.ViewIds;
import app.ui.datepicker.OptionPickerDialog;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Touch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YiDiNiaoJianTest extends BackendTest {

    @Test
    public void registeringATestSavesItsPeriodUnitAndPhotoOrNamesTheProblem() throws Exception {
        loginAs("xd01");
        YiDiNiaoJianDenJiActivity form = Robolectric.buildActivity(YiDiNiaoJianDenJiActivity.class).setup().get();
        // The unit label is filled from the logged-in account before any input is made; the form
        // later replaces it with the unit chosen on the web page.
        await(() -> text(form, R.id.danweiTextView).equals("兴庆区禁毒办"));
        form.jianceshijian(null);
        Xd.date(2024, 5, 10);
        // Picking 2024-05-10 puts the test in the 3rd of 12 periods, and the period is that
        // calendar month, 2024-05-01 to 2024-05-31. The second pick checks that April gives the
        // 2nd period.
        await(() -> text(form, R.id.zhouqitishiTextView).endsWith("属于12次尿检的第3次，该周期时间段为2024-05-01到2024-05-31"));
        form.jianceshijian(null);
        Xd.date(2024, 4, 15);
        await(() -> text(form, R.id.zhouqitishiTextView).equals("温馨提示：您输入的检测时间，属于12次尿检的第2次，该周期时间段为2024-04-01到2024-04-30"));
        // With a date set but no result chosen, the submit stops at the result check.
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择检测结果", ShadowToast.getTextOfLatestToast());
        form.jiancejieguo(null);
        // Sheet option 1 becomes the saved jcjg value "1" asserted below.
        Xd.sheet(1);
        form.jiancetype(null);
        OptionPickerDialog types = (OptionPickerDialog) ShadowDialog.getLatestDialog();
        // The type picker fills its options after it opens, so the test waits for three before
        // confirming the default with OK; the saved jczl is "1".
        await(() -> types.years.size() == 3);
        types.findViewById(ViewIds.okButton).performClick();
        form.jiancedanwei(null);
        // The unit choice runs in a separate activity started for a result. The test builds that
        // activity from the intent and hands its result back to the form with receiveResult.
        Intent unitPage = shadowOf(form).getNextStartedActivityForResult().intent;
        YiDiNiaoJianDanWeiActivity page = Robolectric.buildActivity(YiDiNiaoJianDanWeiActivity.class, unitPage).setup().get();
        assertEquals(LMApplication.xdryBaseUrl + "apph5/jcdwShu.html?type=1", shadowOf(page.webView).getLastLoadedUrl());
        page.xuanZe("金凤区禁毒办", "DW640106"); // what the page's script calls
        shadowOf(form).receiveResult(unitPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        ((EditText) form.findViewById(R.id.jiancerenxingmingEditText)).setText("周医生");
        ((EditText) form.findViewById(R.id.iphoneEditText)).setText("1390000");
        // A 7-digit number fails the 11-digit phone check, which is reached only because every
        // earlier field now passes.
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入11位检测人电话", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.iphoneEditText)).setText("13900000009");
        GridView grid = form.findViewById(R.id.gv_judge_gridview);
        // A red photo is placed at grid cell 0, and its pixel colour is checked again after the
        // save.
        Xd.photo(form, grid, 0, Xd.RED);
        Touch.settle();
        assertEquals(1, grid.getChildCount()); // one photo at most: no add cell beside it
        ((EditText) form.findViewById(R.id.tbrEditText)).setText("王某某");
        form.findViewById(R.id.tv_submit).performClick();
        // A successful save is confirmed with 保存成功 and closes the form.
        assertEquals("保存成功", confirm());
        assertTrue(form.isFinishing());
        // The record saved for person 2001 comes back as the first element of the list response.
        JSONObject saved = ((JSONArray) post("app/ydjc/getYdjcListByRyid", "ryid", "2001")).getJSONObject(0);
        // The joined fields trace the form: the date is 2024-04-15 because the second pick
        // replaced the first, the period id is 702, result 1, type 1, the unit code and name come
        // from the web page, then the tester, phone, reporter and shzt 0.
        assertEquals("2024-04-15 702 1 1 DW640106 金凤区禁毒办 周医生 13900000009 王某某 0", String.join(" ", saved.getString("jcsj"),
                saved.getString("jczqid"), saved.getString("jcjg"), saved.getString("jczl"), saved.getString("jcdw"),
                saved.getString("jcdwmc"), saved.getString("jcr"), saved.getString("lxdh"), saved.getString("tbr"), saved.getString("shzt")));
        // The stored fjxx decodes back to an image whose pixel at (5, 5) is the red the photo was
        // made with.
        assertEquals(Xd.RED, LMApplication.decodeBase64Image(new ImageView(form), saved.getString("fjxx"), 0).getPixel(5, 5));
    }

    @Test
    public void recordsOpenTheDetailWithItsPhotosWhereAPendingTestIsEditedOrCancelled() throws Exception {
        loginAs("xd01");
        // An 8x8 blank bitmap, base64-encoded, is used for each attachment.
        String photo = LMApplication.encodeBase64(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // fjxx joins two images with empty entries between them; the detail's imageArray length of
        // 2 shows that the empty entries are dropped.
        post("app/ydjc/save", "ryid", "2001", "jcsj", "2024-04-20", "jcjg", "1", "jczl", "2", "jcdw", "DW640106",
                "jcr", "刘医生", "tbr", "王某某", "lxdh", "13900000001", "fjxx", photo + ",,,,," + photo, "shzt", "0");
        YiDiNiaoJianDenJiActivity form = Robolectric.buildActivity(YiDiNiaoJianDenJiActivity.class).setup().get();
        // The title bar's right button opens the records list.
        form.findViewById(R.id.rightRelativeLayout).performClick();
        YiDiNiaoJianJiLuActivity records = next(form, YiDiNiaoJianJiLuActivity.class);
        ListView rows = ((PullToRefreshListView) records.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        await(() -> rows.getChildCount() > 0);
        rows.performItemClick(null, 0, 0);
        YiDiNiaoJianXiangQingActivity detail = next(records, YiDiNiaoJianXiangQingActivity.class);
        await(() -> detail.imageArray.length() == 2);
        // The stored codes come back as labels: shzt 0 as 待审核, jcjg 1 as 阳性, jczl 2 as 苯丙胺类, and
        // unit DW640106 as its name.
        assertEquals("待审核 阳性 苯丙胺类 金凤区禁毒办 刘医生", String.join(" ", text(detail, R.id.shztTextView), text(detail, R.id.jcjgTextView),
                text(detail, R.id.typeTextView), text(detail, R.id.danweiTextView), text(detail, R.id.nameTextView)));
        detail.imageGrid.performItemClick(null, 0, 0);
        // Tapping image 0 opens the viewer titled with its position plus one over the count: 1/2.
        assertEquals("1/2", text(next(detail, ImageFindActivity.class), R.id.titleTextView));

        // btnAlter opens the same registration form in edit mode, which loads both bitmaps and
        // works out the period hint again for the stored date.
        detail.findViewById(R.id.btnAlter).performClick();
        YiDiNiaoJianDenJiActivity edit = next(detail, YiDiNiaoJianDenJiActivity.class);
        await(() -> edit.bitmaps.size() == 2 && text(edit, R.id.zhouqitishiTextView).startsWith("温馨提示"));
        assertEquals("异地尿检修改 阳性 刘医生", text(edit, R.id.titleTextView) + " " + text(edit, R.id.jieguoTextView) + " "
                + text(edit, R.id.jiancerenxingmingEditText));
        settle(); // the edit's answers have all come
        assertEquals("金凤区禁毒办", text(edit, R.id.danweiTextView));
        // Cancelling is done from the detail screen, which confirms 撤销成功 and then finishes.
        detail.findViewById(R.id.btnCancel).performClick();
        assertEquals("撤销成功", confirm());
        assertTrue(detail.isFinishing());
    }
}
