/*
 * Robolectric tests of ActionSheet on a bare Activity. One test taps the second item button and
 * checks that the listener receives index 1 and that the sheet has closed once Touch.settle() has
 * run. The other checks that a sheet closed with onBackPressed can be shown again.
 */
package app.actionsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tianyou.jinducon.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionSheetTest {

    @Test
    public void itemClickGivesItsIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda store the index; -1 means the listener was never
        // called.
        int[] index = {-1};
        ActionSheet sheet = new ActionSheet(activity).setCancelText("取消")
                .setItems("拍照", "从相册选取").setOnItemClickListener(i -> index[0] = i);
        sheet.showSheet();
        sheet.buttonContainer.getChildAt(1).performClick();
        assertEquals(1, index[0]);
        // isShowing is asserted only after Touch.settle(), not straight after the click.
        Touch.settle();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void sheetClosedWithTheBackKeyShowsAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionSheet sheet = new ActionSheet(activity).setCancelText("取消").setItems("拍照");
        sheet.showSheet();
        sheet.onBackPressed();
        assertFalse(sheet.isShowing());
        sheet.showSheet();
        assertTrue(sheet.isShowing());
    }
}
