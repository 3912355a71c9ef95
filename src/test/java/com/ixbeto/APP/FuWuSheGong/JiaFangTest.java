package com.ixbeto.APP.FuWuSheGong;

import static com.ixbeto.APP.FuWuSheGong.Ctl.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JiaFangTest extends BackendTest {

    @Test
    public void aPhoneVisitIsRecordedAndShownInTheVisitsAndTheirDetail() throws Exception {
        loginAs("sg01");
        ActivityController<JiaFangDengJiXiangQingActivity> screen = Robolectric.buildActivity(
                JiaFangDengJiXiangQingActivity.class, new Intent().putExtra("ryid", "2003")).setup();
        JiaFangDengJiXiangQingActivity visits = screen.get();
        awaitText(visits, R.id.tv_nickNames, "钱某某");
        visits.findViewById(R.id.rightRelativeLayout).performClick();
        JiaFangAddActivity add = next(visits, JiaFangAddActivity.class);
        await(() -> add.addressTextView.getTag() != null && add.typeArray.length() > 0);
        add.findViewById(R.id.rightRelativeLayout).performClick();
        assertEquals("请选择家访日期", ShadowToast.getTextOfLatestToast());

        ((View) add.findViewById(R.id.jfsjTextView).getParent()).performClick();
        pickDate(2024, 5, 6);
        add.findViewById(R.id.jflxLinearLayout).performClick();
        pickSheet(1);
        type(add, R.id.jfnrEditText, "电话了解近况");
        GridView photos = add.findViewById(R.id.gv_judge_gridview);
        photos.performItemClick(null, 0, 0);
        pickSheet(1);
        givePhoto(add, () -> add.cropUri);
        add.findViewById(R.id.rightRelativeLayout).performClick();
        confirm("保存成功");
        assertTrue(add.isFinishing());

        screen.pause().resume();
        awaitRows(visits, 1);
        tapRow(visits, 0);
        JiaFangJiLuXiangQingActivity detail = next(visits, JiaFangJiLuXiangQingActivity.class);
        awaitText(detail, R.id.jfsjTextView, "2024-05-06");
        assertEquals("电话访问", text(detail, R.id.typeTextView));
        assertEquals("电话了解近况", text(detail, R.id.contentTextView));
        assertEquals(1, ((GridView) detail.findViewById(R.id.gridviewImg)).getAdapter().getCount());
    }
}
