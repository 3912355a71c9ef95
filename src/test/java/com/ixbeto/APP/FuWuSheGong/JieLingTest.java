/*
 * Registers a pick-up for a person from the control tab, then checks it in the person's records
 * and in the pick-up history. The photo tile goes straight to givePhoto with no sheet. The
 * person's screen is reloaded by calling onResume, as Robolectric does not resume it when the add
 * screen closes.
 */
package com.ixbeto.APP.FuWuSheGong;

import static com.ixbeto.APP.FuWuSheGong.Ctl.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JieLingTest extends BackendTest {

    @Test
    public void aPickUpIsRegisteredAndShownInThePersonsRecordsAndTheHistory() throws Exception {
        loginAs("sg01");
        RenYuanJieLingActivity people = fromTab("人员接领", RenYuanJieLingActivity.class);
        RenYuanJieLingXiangQingActivity person = person(people, "2002", RenYuanJieLingXiangQingActivity.class);
        // The list holds only people waiting to be picked up, and person 2002 already has one
        // record.
        assertEquals("only the people to pick up", 1, list(people).getAdapter().getCount());
        awaitRows(person, 1);
        person.findViewById(R.id.rightRelativeLayout).performClick();
        RenYuanAddActivity add = next(person, RenYuanAddActivity.class);
        await(() -> add.locationTextView.getTag() != null);
        ((View) add.findViewById(R.id.jianceriqiTextView).getParent()).performClick();
        pickDate(2024, 5, 6);
        // The date picker is followed by a time picker, and together they give the 2024-05-06
        // 08:05 shown in the record.
        pickTime(8, 5);
        type(add, R.id.shenherenEditText, "李主任");
        add.findViewById(R.id.rightRelativeLayout).performClick();
        // A reviewer name without a phone number is refused with the phone toast.
        assertEquals("请输入11位接领人电话", ShadowToast.getTextOfLatestToast());
        type(add, R.id.iphoneEditText, "13800000001");
        GridView photos = add.findViewById(R.id.gv_judge_gridview);
        photos.performItemClick(null, 0, 0);
        givePhoto(add, () -> add.cropUri);
        add.findViewById(R.id.rightRelativeLayout).performClick();
        confirm("保存成功");
        assertTrue(add.isFinishing());

        person.onResume();
        awaitRows(person, 2);
        tapRow(person, 0);
        JieLingJiLuXiangQingActivity record = next(person, JieLingJiLuXiangQingActivity.class);
        awaitText(record, R.id.jlsjTextView, "2024-05-06 08:05");
        assertEquals("张社工", text(record, R.id.jlrmcTextView));
        // Opened from the person's own records, the detail hides the person's info section; the
        // history's detail below shows the person's name instead.
        assertEquals(View.GONE, record.findViewById(R.id.userInfoLinearLayout).getVisibility());

        people.findViewById(R.id.rightRelativeLayout).performClick();
        RenYuanJiLuActivity history = next(people, RenYuanJiLuActivity.class);
        awaitRows(history, 2);
        tapRow(history, 0);
        JieLingJiLuXiangQingActivity detail = next(history, JieLingJiLuXiangQingActivity.class);
        awaitText(detail, R.id.nickNames, "赵某某");
        assertEquals("李主任", text(detail, R.id.shrTextView));
        settle();
    }
}
