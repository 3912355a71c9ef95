/*
 * Runs the forgotten-password flow twice, each time from a fresh login screen with two different
 * passwords. Each pass requests an SMS code for one phone number and checks that a wrong code is
 * refused in a MessageDialog. It then resets the password with the real code and logs in with the
 * new password. Because the second password differs from the first, the second login succeeds only
 * if the second reset really replaced the first.
 */
package com.ixbeto.DTabSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.ui.alert.MessageDialog;

import com.tianyou.jinducon.BackendTest;
import com.tianyou.jinducon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginPasswordTest extends BackendTest {

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndAWrongCodeIsRefused() throws Exception {
        for (String password : new String[] {"abc12345", "123456"}) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("flag", true)).setup().get();
            login.findViewById(R.id.tv_find_password).performClick();
            Intent next = shadowOf(login).getNextStartedActivity();
            // Other screens may be started before the reset screen, so started intents are read in
            // order until the reset screen's own intent turns up.
            while (!LoginPasswordActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(login).getNextStartedActivity();
            }
            LoginPasswordActivity reset = Robolectric.buildActivity(LoginPasswordActivity.class, next).setup().get();
            type(reset, R.id.et_userTelPhone, "13800000003");
            reset.verifyButton.performClick();
            // The code request is asynchronous, and verifyCode is set once its reply arrives; the
            // test takes the code from the activity, not from an SMS.
            await(() -> reset.verifyCode != null);
            assertTrue(!reset.verifyButton.isEnabled());
            type(reset, R.id.et_userNewPWD, password);
            // The leading x makes a code that can never equal the real one while the phone and
            // password fields stay valid, so only the code check can fail.
            type(reset, R.id.et_userVerify, "x" + reset.verifyCode);
            reset.findViewById(R.id.tv_login_alter).performClick();
            // The refusal is read without waiting, so it is expected to come from a comparison
            // inside the screen, with no request sent.
            assertEquals("验证码错误", latestMessage());
            type(reset, R.id.et_userVerify, reset.verifyCode);
            reset.findViewById(R.id.tv_login_alter).performClick();
            await(() -> "密码重置成功".equals(latestMessage()));

            LoginActivity again = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("flag", true)).setup().get();
            type(again, R.id.et_userJobNamber, "sg02");
            type(again, R.id.et_userPassword, password);
            again.findViewById(R.id.tv_login_login).performClick();
            // The login screen finishing itself is the sign that the new password was accepted.
            await(again::isFinishing);
        }
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Walks every shown dialog and keeps the text of the last MessageDialog it meets, skipping
     * other dialog types; returns null when none has been shown.
     */
    private static String latestMessage() {
        String message = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MessageDialog) message = ((MessageDialog) dialog).messageView.getText().toString();
        }
        return message;
    }
}
