package com.ixbeto.DTabSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenvirex.LMApplication.LMApplication;
import com.tianyou.jinducon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The person page behind the me tab's photo: password, account binding, logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest extends MeTabTest {

    @Test
    public void thePasswordIsCheckedAndSavedThenTheUserLogsOut() throws Exception {
        PAlterPassActivity form = tap(tap(meTab("sg02"), R.id.iv_back_person), R.id.alterPassRelativeLayout);
        EditText pass = form.findViewById(R.id.et_palterpass_pass), again = form.findViewById(R.id.et_palterpass_newpass);
        pass.setText("12345");
        form.submitView.performClick();
        assertEquals("新密码不能少于6位!", ShadowToast.getTextOfLatestToast());
        pass.setText("123456");
        again.setText("1234567");
        form.submitView.performClick();
        assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
        again.setText("123456");
        form.submitView.performClick();
        answer("密码修改成功", "确定");
        assertLoggedOut(shadowOf(form).getNextStartedActivity());

        PersonActivity person = tap(meTab("sg02"), R.id.iv_back_person);
        assertTrue(com.tianyou.jinducon.Screens.texts(person.getWindow().getDecorView()).contains("账号：sg02"));
        person.findViewById(R.id.exitLoginRelativeLayout).performClick();
        answer("是否退出登录", "确定");
        assertLoggedOut(shadowOf(person).getNextStartedActivity());
    }

    private static void assertLoggedOut(Intent login) {
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("flag", false));
        assertEquals("", LMApplication.getNewUserId() + LMApplication.getPassword());
    }

    @Test
    public void weChatIsLinkedFromItsCallbackAndUnlinkedWhileNeitherAppIsInstalled() throws Exception {
        PersonActivity person = tap(meTab("sg01"), R.id.iv_back_person);
        person.findViewById(R.id.accountRelativeLayout).performClick();
        ActivityController<PAccountActivity> controller = Robolectric.buildActivity(PAccountActivity.class,
                shadowOf(person).getNextStartedActivity()).setup();
        PAccountActivity account = controller.get();
        account.findViewById(R.id.wxLinearLayout).performClick();
        assertEquals("您的设备未安装微信", ShadowToast.getTextOfLatestToast());
        account.findViewById(R.id.qqLinearLayout).performClick();
        assertEquals("您的设备未安装QQ", ShadowToast.getTextOfLatestToast());

        // what WXEntryActivity hands over when WeChat answers the sign-in request
        await(() -> account.loginInfo != null);
        PAccountActivity.pendingWxAuthInfo = "{\"openid\":\"wx-openid-1001\",\"access_token\":\"token\"}";
        controller.pause().resume();
        await(() -> "张社工".contentEquals(account.wxNameView.getText()));
        account.findViewById(R.id.wxLinearLayout).performClick();
        answer("是否解除绑定", "确定");
        await(() -> account.wxNameView.getText().length() == 0);
        assertEquals("", post(account, "loginService/getBindInfo", "userId", "1001").replaceAll(".*\"wxOpenid\":\"([^\"]*)\".*", "$1"));
    }
}
