package com.ixbeto.APP.FuWuXiDu;

import static com.ixbeto.APP.FuWuXiDu.Xd.confirm;
import static com.ixbeto.APP.FuWuXiDu.Xd.next;
import static com.ixbeto.APP.FuWuXiDu.Xd.post;
import static com.ixbeto.APP.FuWuXiDu.Xd.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GongYiHuoDongTest extends BackendTest {

    @Test
    public void addingAnActivitySavesDatePhotoAndTextOrNamesTheMissingField() throws Exception {
        loginAs("xd01");
        GongYiHuoDongAddActivity form = Robolectric.buildActivity(GongYiHuoDongAddActivity.class).setup().get();
        form.save(null);
        assertEquals("请输入活动时间", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.hdsjTextView).performClick();
        Xd.date(2024, 4, 20);
        ((EditText) form.findViewById(R.id.hdmsEditText)).setText("社区义务植树");
        form.save(null);
        assertEquals("请上传活动图片", ShadowToast.getTextOfLatestToast());
        Xd.photo(form, form.imageGrid, 0, Xd.RED);
        assertEquals(2, form.imageGrid.getAdapter().getCount()); // the photo and the add cell
        form.save(null);
        assertEquals("保存成功", confirm());
        assertTrue(form.isFinishing());
        JSONObject saved = ((JSONArray) post("app/gyhd/getGyhdByRyid", "ryid", "2001")).getJSONObject(0);
        assertEquals("2024-4-20 社区义务植树 0", saved.getString("hdsj") + " " + saved.getString("hdms") + " " + saved.getString("status"));
        assertEquals(Xd.RED, LMApplication.decodeBase64Image(new ImageView(form), saved.getString("hdtp"), 0).getPixel(5, 5));
    }

    @Test
    public void listShowsTheFirstPhotoAndTheDetailShowsAllThenEditsOrDeletes() throws Exception {
        loginAs("xd01");
        GongYiHuoDongAddActivity form = Robolectric.buildActivity(GongYiHuoDongAddActivity.class).setup().get();
        String photo = LMApplication.encodeBase64(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        post("app/gyhd/save", "ryid", "2001", "hdsj", "2024-04-21", "hdms", "敬老院帮厨", "hdtp", photo + ",,,,," + photo);
        form.findViewById(R.id.rightRelativeLayout).performClick();
        GongYiHuoDongActivity list = next(form, GongYiHuoDongActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        await(() -> rows.getChildCount() > 0);
        assertEquals("敬老院帮厨", Xd.text(list, R.id.hdmsTextView));
        Bitmap thumb = ((BitmapDrawable) ((ImageView) rows.getChildAt(0).findViewById(R.id.hdtpImageView)).getDrawable()).getBitmap();
        assertEquals(8, thumb.getWidth()); // the photo, not the fallback picture

        rows.performItemClick(null, 0, 0);
        GongYiHuoDongXiangQingActivity detail = next(list, GongYiHuoDongXiangQingActivity.class);
        await(() -> detail.images.length() == 2);
        assertEquals("待审核", text(detail, R.id.shztTextView));
        detail.imageGrid.performItemClick(null, 1, 1);
        ImageFindActivity viewer = next(detail, ImageFindActivity.class);
        assertEquals("2/2", ((android.widget.TextView) viewer.findViewById(R.id.titleTextView)).getText().toString());

        detail.xiugai(null);
        GongYiHuoDongAddActivity edit = next(detail, GongYiHuoDongAddActivity.class);
        await(() -> edit.images.size() == 2);
        ((EditText) edit.findViewById(R.id.hdmsEditText)).setText("敬老院帮厨和打扫");
        edit.save(null);
        assertEquals("保存成功", confirm());
        String hdid = detail.getIntent().getStringExtra("hdid");
        assertEquals("敬老院帮厨和打扫", ((JSONObject) post("app/gyhd/getGyhdByHdid", "hdid", hdid)).getString("hdms"));

        detail.shanchu(null);
        assertEquals("删除成功", confirm());
        assertTrue(detail.isFinishing());
        assertNotEquals(hdid, ((JSONArray) post("app/gyhd/getGyhdByRyid", "ryid", "2001")).getJSONObject(0).getString("hdid"));
    }
}
