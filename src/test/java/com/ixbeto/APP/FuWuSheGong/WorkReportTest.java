/*
 * Adds a work report with pictures from the camera and the gallery, then views, edits and revokes
 * it. Each picture passes through two started activities, its source and then a crop, and the test
 * answers both by hand. The crop answer writes a real picture file first. The list and the detail
 * are resumed with back() so they fetch again after each change.
 */
package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.APP.FuWuXiDu.ImageFindActivity;
import com.tianyou.jinducon.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkReportTest extends SvcTest {

    @Test
    public void addAReportWithPhotosThenViewEditAndRevokeIt() throws Exception {
        FuWuSheGongActivity tab = servicesTab();
        tab.gongzuoshangbao(null);
        GongZuoShangBaoActivity list = next(tab, GongZuoShangBaoActivity.class);
        // This row is already on the server; after the revoke it is first again.
        assertTrue(rows(list).contains("上报时间：2024-04-26 开展禁毒宣传活动一次。 已通过"));
        titleRight(list);
        GongZuoShangBaoAddActivity add = next(list, GongZuoShangBaoAddActivity.class);
        tap(add, R.id.sbsjTextView);
        pickDate(2024, 5, 8);
        type(add, R.id.sbnrEditText, "社区禁毒讲座");
        add.submitWorkRecord();
        // At least one picture is required before saving.
        assertEquals("请上传图片", toast());

        add.photoGridView.performItemClick(null, 0, 0);
        sheet(0); // 拍照
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to a content URI from the app's FileProvider, not to a file
        // path.
        assertEquals("com.tianyou.jinducon.fileprovider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The camera's reply carries no data; the picture is expected at the output URI.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        crop(add, Color.BLUE);
        // With one picture in the grid, cell 1 is the add cell again.
        add.photoGridView.performItemClick(null, 1, 0);
        sheet(1); // 从相册选取
        Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(add).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        crop(add, Color.RED);
        // Cell 1 is now the red gallery picture; sheet item 2 deletes it, leaving only the camera
        // one.
        add.photoGridView.performItemClick(null, 1, 0);
        sheet(2); // 删除图片
        assertEquals(1, add.bitmaps.size());
        String photo = add.encodedImages.get(0);
        // The kept bitmap's Base64 form sits in encodedImages at the same index.
        assertEquals(LMApplication.encodeBase64(add.bitmaps.get(0)), photo);
        add.submitWorkRecord();
        assertEquals("保存成功", answer());

        back(list);
        assertEquals("上报时间：2024-05-08 社区禁毒讲座 未审核", rows(list).get(0));
        row(list, 0);
        GongZuoShangBaoXiangQingActivity detail = next(list, GongZuoShangBaoXiangQingActivity.class);
        await(() -> detail.images.length() == 1);
        assertEquals(photo, detail.images.optString(0));
        detail.zpStrGridView.performItemClick(null, 0, 0);
        // The image viewer gets the tapped position as the string extra c.
        assertEquals("0", next(detail, ImageFindActivity.class).getIntent().getStringExtra("c"));

        detail.xiugai(null);
        GongZuoShangBaoAddActivity edit = next(detail, GongZuoShangBaoAddActivity.class);
        // The edit screen reloads the one stored picture before anything is changed.
        await(() -> edit.bitmaps.size() == 1);
        type(edit, R.id.sbnrEditText, "社区禁毒讲座（两场）");
        edit.submitWorkRecord();
        assertEquals("保存成功", answer());
        back(detail);
        await(() -> text(detail, R.id.sbnrTextView).equals("社区禁毒讲座（两场）"));
        detail.chexiao(null);
        assertEquals("撤销成功", answer());
        back(list);
        assertEquals("上报时间：2024-04-26 开展禁毒宣传活动一次。 已通过", rows(list).get(0));
    }

    /** The crop screen's answer: the cropped picture written where the code asked for it. */
    private static void crop(GongZuoShangBaoAddActivity add, int color) throws Exception {
        Intent crop = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 20×20 bitmap in one colour, so the two pictures can be told apart.
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // Try-with-resources closes the stream before the result is delivered, so the whole JPEG
        // is on disk when the screen handles it.
        try (FileOutputStream out = new FileOutputStream(add.cropUri.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }
}
