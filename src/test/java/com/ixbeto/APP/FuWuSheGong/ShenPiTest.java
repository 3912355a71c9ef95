/*
 * For each list, decide finds a pending record, carries it from its detail to the decision form,
 * submits an opinion and returns the row's texts after a reload. The test then checks the row's
 * new status, and posts a fetch for the record to see the opinion in the reply. A fourth test
 * fills one list past its first page and checks that loading more adds rows without repeating any.
 */
package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.APP.FuWuXiDu.QinJiaXiangQingActivity;
import com.ixbeto.APP.FuWuXiDu.YiDiGuanKongXiangQingActivity;
import com.ixbeto.APP.FuWuXiDu.YiDiNiaoJianXiangQingActivity;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;
import com.tianyou.jinducon.Touch;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/** The worker's three lists waiting for approval: a row's detail hands it to the decision form. */
@RunWith(RobolectricTestRunner.class)
public class ShenPiTest extends BackendTest {

    @Test
    public void approvingALeaveFromTheListStoresTheDecision() throws Exception {
        loginAs("sg01");
        ActivityController<ShenPiQingJiaActivity> list = Robolectric.buildActivity(ShenPiQingJiaActivity.class).setup();
        // Each list keeps its rows in its own field, dataArray here and items below, so decide
        // takes a function to read them.
        List<String> row = decide(list, a -> a.dataArray, "id", "301", QinJiaXiangQingActivity.class, R.id.btnSugg, "同意请假");
        assertTrue(row.toString(), row.containsAll(List.of("赵某某提交的请假", "乡镇街道待审核", "请假类型：事假")));
        // The fetched record carries the opinion under shyj; the refusal below finds it under
        // zgshyj.
        assertTrue(Appr.post(list.get(), "app/qj/getQjById", "id", "301").contains("\"shyj\":\"同意请假\""));
    }

    @Test
    public void refusingARemoteControlFromTheListStoresTheDecision() throws Exception {
        loginAs("sg01");
        ActivityController<ShenPiYiDiGuanKongActivity> list = Robolectric.buildActivity(ShenPiYiDiGuanKongActivity.class).setup();
        List<String> row = decide(list, a -> a.dataArray, "ydgkid", "401", YiDiGuanKongXiangQingActivity.class, R.id.btnRefuse, "期限过长");
        assertTrue(row.toString(), row.containsAll(List.of("钱某某提交的管控", "审核不通过", "开始日期：2024-05-01")));
        assertTrue(Appr.post(list.get(), "app/ydgk/getYdgkByYdgkid", "ydgkid", "401").contains("\"zgshyj\":\"期限过长\""));
    }

    @Test
    public void approvingARemoteUrineTestFromTheListStoresTheDecision() throws Exception {
        loginAs("sg01");
        ActivityController<ShenPiYiDiNiaoJianActivity> list = Robolectric.buildActivity(ShenPiYiDiNiaoJianActivity.class).setup();
        assertEquals("异地尿检审批", Ctl.text(list.get(), R.id.titleTextView));
        List<String> row = decide(list, a -> a.items, "jcid", "501", YiDiNiaoJianXiangQingActivity.class, R.id.btnSugg, "检测有效");
        assertTrue(row.toString(), row.containsAll(List.of("王某某提交的尿检", "审核通过", "检测结果：阴性")));
        assertTrue(Appr.post(list.get(), "app/ydjc/getYdjcByJcid", "jcid", "501").contains("\"shzgxm\":\"张社工\""));
    }

    @Test
    public void remoteControlListPagesOnAtItsEnd() throws Exception {
        loginAs("sg01");
        // Eleven new pending records, together with any already present, are more than a first
        // page of ten can hold.
        for (int i = 0; i < 11; i++) {
            Appr.post(RuntimeEnvironment.getApplication(), "app/ydgk/save", "ryid", "2002", "ksrq", "2024-09-01", "jsrq", "2024-09-30");
        }
        ShenPiYiDiGuanKongActivity list = Robolectric.buildActivity(ShenPiYiDiGuanKongActivity.class).setup().get();
        await(() -> Appr.rows(list) == 10);
        PullToRefreshListView pull = list.findViewById(R.id.pullToRefreshListView);
        // Scrolling to position 9, the last of the first page, and dragging up past the end asks
        // for the next page.
        pull.getRefreshableView().setSelection(9);
        Touch.settle();
        Touch.dragUp(pull, 300);
        await(() -> Appr.rows(list) > 10);
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.dataArray.length(); i++) ids.add(list.dataArray.getJSONObject(i).getString("ydgkid"));
        // A set of ydgkid values as large as the array shows that no row arrived twice.
        assertEquals(list.dataArray.length(), ids.size());
    }

    /** Taps the record's pending row, hands it from the detail to the decision form, sends it; gives the row shown after. */
    private static <T extends Activity> List<String> decide(ActivityController<T> list, Function<T, JSONArray> rows, String key, String id,
            Class<? extends Activity> detailScreen, int button, String opinion) throws Exception {
        // The list loads asynchronously, so the row's index is looked up afresh at each step
        // rather than kept.
        await(() -> row(rows.apply(list.get()), key, id) >= 0);
        // At least one of the row's texts must end in 待审核; the row's texts serve as the failure
        // message.
        assertTrue(shown(list.get(), rows, key, id).toString(), shown(list.get(), rows, key, id).stream().anyMatch(t -> t.endsWith("待审核")));
        Appr.tap(list.get(), row(rows.apply(list.get()), key, id));
        Activity detail = Appr.next(list.get(), detailScreen).get();
        // The decision buttons sit in shegongLinearLayout, which is waited on because it turns
        // visible only once the detail has loaded.
        await(() -> detail.findViewById(R.id.shegongLinearLayout).getVisibility() == View.VISIBLE);
        detail.findViewById(button).performClick();
        ShenHeActivity form = Appr.next(detail, ShenHeActivity.class).get();
        // The form's name is filled in already, so only the phone and the opinion are entered.
        form.shrdhEditText.setText("13800000001");
        form.shyjEditText.setText(opinion);
        form.btnSubmit.performClick();
        Appr.confirm("审核成功");
        assertTrue(form.isFinishing());
        // Pausing and resuming the list makes it fetch again, so the row shows its new status.
        list.pause().resume();
        // Done once no text ends in 专干待审核 or equals 待审核; a row that has vanished also passes,
        // because its text list is then empty.
        await(() -> shown(list.get(), rows, key, id).stream().noneMatch(t -> t.endsWith("专干待审核") || t.equals("待审核")));
        return shown(list.get(), rows, key, id);
    }

    /** The texts the record's row shows. */
    private static <T extends Activity> List<String> shown(T list, Function<T, JSONArray> rows, String key, String id) {
        int i = row(rows.apply(list), key, id);
        ListView view = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // An absent row gives an empty list rather than an exception, so the waits above can poll
        // it safely.
        return i < 0 ? List.of() : Screens.texts(view.getAdapter().getView(i, null, view));
    }

    private static int row(JSONArray rows, String key, String id) {
        // Linear search on the key's string value, giving -1 when no row matches.
        for (int i = 0; i < rows.length(); i++) if (id.equals(rows.optJSONObject(i).optString(key))) return i;
        return -1;
    }
}
