/*
 * Builds the decision form straight from an intent for two types. It checks what the type changes
 * on screen and the order in which the fields are validated on submit, with each failure reported
 * by a toast.
 */
package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShenHeActivityTest extends BackendTest {

    /** The decision form: its title follows the type, and each field is checked before sending. */
    @Test
    public void decisionFormNamesEachMissingOrBadField() throws Exception {
        loginAs("sg01");
        ShenHeActivity reject = Robolectric.buildActivity(ShenHeActivity.class,
                new Intent().putExtra("type", "gk2").putExtra("id", "401")).setup().get();
        // A gk2 form shows the refusal title and hides dizhiLinearLayout.
        assertTrue(Screens.texts(reject.getWindow().getDecorView()).contains("确认拒绝"));
        assertEquals(View.GONE, reject.findViewById(R.id.dizhiLinearLayout).getVisibility());

        ShenHeActivity form = Robolectric.buildActivity(ShenHeActivity.class,
                new Intent().putExtra("type", "qj5").putExtra("id", "302")).setup().get();
        assertTrue(Screens.texts(form.getWindow().getDecorView()).contains("确认同意"));
        // The name field starts filled, so the first submit fails on the phone instead.
        assertEquals("张社工", form.shrmcEditText.getText().toString());
        form.btnSubmit.performClick();
        assertEquals("请输入11位审核人电话", ShadowToast.getTextOfLatestToast());
        form.shrdhEditText.setText("13800000001");
        form.btnSubmit.performClick();
        assertEquals("请输入审核意见", ShadowToast.getTextOfLatestToast());
        // The opinion ends in a surrogate pair, a character outside the Basic Multilingual Plane,
        // which the form refuses as a special character.
        form.shyjEditText.setText("同意\uD83D\uDE00");
        form.btnSubmit.performClick();
        assertEquals("内容不能包含特殊字符！", ShadowToast.getTextOfLatestToast());
        // With the name cleared and the bad opinion still present, the name message wins, so the
        // name is checked before the character check.
        form.shrmcEditText.setText("");
        form.btnSubmit.performClick();
        assertEquals("请输入审核人姓名", ShadowToast.getTextOfLatestToast());
    }
}
