package com.ixbeto.APP.FuWuSheGong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

@RunWith(RobolectricTestRunner.class)
public class ShenHeActivityTest extends BackendTest {

    /** The approve form as the leave detail opens it: its checks, then the decision is stored. */
    @Test
    public void approvingALeaveChecksTheFieldsThenStoresTheDecision() throws Exception {
        loginAs("sg01");
        ShenHeActivity form = Robolectric.buildActivity(ShenHeActivity.class,
                new Intent().putExtra("type", "qj5").putExtra("id", "301")).setup().get();
        assertTrue(Screens.texts(form.getWindow().getDecorView()).contains("确认同意"));
        assertEquals("张社工", form.shrmcEditText.getText().toString());
        form.btnSubmit.performClick();
        assertEquals("请输入11位审核人电话", ShadowToast.getTextOfLatestToast());
        form.shrdhEditText.setText("13800000001");
        form.btnSubmit.performClick();
        assertEquals("请输入审核意见", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.shyjEditText)).setText("同意请假");
        form.btnSubmit.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("审核成功", dialog.messageView.getText().toString());
        dialog.buttonLayout.getChildAt(0).performClick();
        assertTrue(form.isFinishing());
        String record = post(form, "app/qj/getQjById", "id", "301");
        assertTrue(record, record.contains("\"shzt\":\"5\"") && record.contains("\"shyj\":\"同意请假\""));
    }

    /** A record, read back from the server stand-in through the app's own client. */
    static String post(android.content.Context context, String path, String key, String id) throws InterruptedException {
        String[] got = new String[1];
        HttpHelper.requestPost(context, "test", path, new java.util.HashMap<>(Map.of(key, id)), null, (code, text) -> got[0] = text);
        await(() -> got[0] != null);
        return got[0];
    }
}
