package com.ixbeto.APP.FuWuXiDu;

import static com.ixbeto.APP.FuWuXiDu.Xd.confirm;
import static com.ixbeto.APP.FuWuXiDu.Xd.next;
import static com.ixbeto.APP.FuWuXiDu.Xd.post;
import static com.ixbeto.APP.FuWuXiDu.Xd.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import app.res.ViewIds;

import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YiDiGuanKongTest extends BackendTest {

    @Test
    public void applyingForRemoteControlSavesDatesPlaceAndUnitOrNamesTheProblem() throws Exception {
        loginAs("xd01");
        ShenQinYiDiGuanKongActivity form = Robolectric.buildActivity(ShenQinYiDiGuanKongActivity.class).setup().get();
        await(() -> !form.provinceNames.isEmpty());
        form.save(null);
        assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
        form.kaishishijian(null);
        Xd.date(2024, 6, 1);
        form.jieshushijian(null);
        Xd.date(2024, 9, 1);
        form.unitTextView.performClick();
        assertEquals("请先选择目的地", ShadowToast.getTextOfLatestToast());
        form.cityTextView.performClick();
        form.cityPicker.findViewById(ViewIds.btnSubmit).performClick();
        await(() -> form.unitNames.size() == 1);
        form.unitTextView.performClick();
        form.unitPicker.findViewById(ViewIds.btnSubmit).performClick();
        assertEquals("宁夏回族自治区银川市兴庆区 兴庆区禁毒办", text(form, R.id.cityTextView) + " " + text(form, R.id.danweiTextView));
        form.addressEditText.setText("兴庆区凤凰街8号");
        form.save(null);
        assertEquals("提交成功", confirm());
        assertTrue(form.isFinishing());
        JSONObject saved = ((JSONArray) post("app/ydgk/getYdgkListByRyid", "ryid", "2001")).getJSONObject(0);
        assertEquals("2024-6-1 2024-9-1 640104 DW640104 兴庆区凤凰街8号 0", String.join(" ", saved.getString("ksrq"),
                saved.getString("jsrq"), saved.getString("ydgkxzqh"), saved.getString("ydgkzxdw"), saved.getString("ydgkjzd"), saved.getString("shzt")));
    }

    @Test
    public void recordsOpenTheDetailWhichEditsOrCancelsTheApplication() throws Exception {
        loginAs("xd01");
        post("app/ydgk/save", "ryid", "2001", "ksrq", "2024-07-01", "jsrq", "2024-08-01", "ydgkxzqh", "640202",
                "ydgkzxdw", "DW640202", "ydgkjzd", "长城路9号");
        ShenQinYiDiGuanKongActivity form = Robolectric.buildActivity(ShenQinYiDiGuanKongActivity.class).setup().get();
        form.findViewById(R.id.rightRelativeLayout).performClick();
        YiDiGuanKongJiLuActivity records = next(form, YiDiGuanKongJiLuActivity.class);
        ListView rows = ((PullToRefreshListView) records.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        await(() -> rows.getChildCount() > 0);
        assertEquals("待审核 目的地详址：长城路9号", text(records, R.id.stateTextView) + " " + text(records, R.id.edittimeTextView));

        rows.performItemClick(null, 0, 0);
        YiDiGuanKongXiangQingActivity detail = next(records, YiDiGuanKongXiangQingActivity.class);
        await(() -> text(detail, R.id.shztTextView).equals("待审核"));
        assertEquals("大武口区 大武口区禁毒办 暂无意见", text(detail, R.id.cityTextView) + " " + text(detail, R.id.danweiTextView) + " " + text(detail, R.id.shyjTextView));
        detail.findViewById(R.id.btnAlter).performClick();
        ShenQinYiDiGuanKongActivity edit = next(detail, ShenQinYiDiGuanKongActivity.class);
        await(() -> edit.unitNames.size() == 1);
        assertEquals("2024-07-01 长城路9号", text(edit, R.id.startTextView) + " " + edit.addressEditText.getText());
        detail.findViewById(R.id.btnCancel).performClick();
        assertEquals("撤销成功", confirm());
        assertTrue(detail.isFinishing());
    }
}
