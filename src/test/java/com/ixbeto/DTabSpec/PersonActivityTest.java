/*
 * Runs two flows through PersonActivity, which opens from the me tab's iv_back_person view. The
 * first checks PAlterPassActivity's length and match rules, then a successful change that logs the
 * user out, then an explicit logout; both end on a LoginActivity with "flag" true and an emptied
 * session. The second binds accounts in PAccountActivity. QQ is refused until the apps' packages
 * exist, then binding fills the QQ name. WeChat sign-in is played by sending a SendAuth.Resp
 * through MMessageActV2, which starts the app's WXEntryActivity. The stored openids are then
 * compared with the name views' tags through getBindInfo, and unbinding WeChat clears both the
 * name and the stored openid.
 */
package com.ixbeto.DTabSpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.EditText;

import com.fenvirex.LMApplication.LMApplication;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tianyou.jinducon.R;
import com.tianyou.jinducon.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The person page behind the me tab's photo: password, account binding, logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest extends MeTabTest {

    @Test
    public void thePasswordIsCheckedAndSavedThenTheUserLogsOut() throws Exception {
        // Two taps in a row: the person page from the me tab, then the password form from the
        // person page.
        PAlterPassActivity form = tap(tap(meTab("sg02"), R.id.iv_back_person), R.id.alterPassRelativeLayout);
        EditText pass = form.findViewById(R.id.et_palterpass_pass), again = form.findViewById(R.id.et_palterpass_newpass);
        pass.setText("12345");
        form.submitView.performClick();
        // Five characters fails the length rule before the two fields are compared.
        assertEquals("新密码不能少于6位!", ShadowToast.getTextOfLatestToast());
        pass.setText("123456");
        // The length now passes, so only the differing second field is refused.
        again.setText("1234567");
        form.submitView.performClick();
        assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
        again.setText("123456");
        form.submitView.performClick();
        answer("密码修改成功", "确定");
        // A successful change ends the session the same way logging out does.
        assertLoggedOut(shadowOf(form).getNextStartedActivity());

        // The me tab is opened by logging in again, because the change above cleared the session.
        PersonActivity person = tap(meTab("sg02"), R.id.iv_back_person);
        assertTrue(com.tianyou.jinducon.Screens.texts(person.getWindow().getDecorView()).contains("账号：sg02"));
        person.findViewById(R.id.exitLoginRelativeLayout).performClick();
        answer("是否退出登录", "确定");
        assertLoggedOut(shadowOf(person).getNextStartedActivity());
    }

    private static void assertLoggedOut(Intent login) {
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("flag", false));
        // Joining user id and password and comparing the result with an empty string requires both
        // to be empty at once.
        assertEquals("", LMApplication.getNewUserId() + LMApplication.getPassword());
    }

    @Test
    public void qqAndWeChatAreLinkedThroughTheirAppsAndUnlinked() throws Exception {
        PersonActivity person = tap(meTab("sg01"), R.id.iv_back_person);
        person.findViewById(R.id.accountRelativeLayout).performClick();
        ActivityController<PAccountActivity> controller = Robolectric.buildActivity(PAccountActivity.class,
                shadowOf(person).getNextStartedActivity()).setup();
        PAccountActivity account = controller.get();
        account.findViewById(R.id.qqLinearLayout).performClick();
        // With neither app installed, the QQ row only shows a toast.
        assertEquals("您的设备未安装QQ", ShadowToast.getTextOfLatestToast());
        ShadowPackageManager packages = shadowOf(account.getPackageManager());
        // Adding both packages to the shadow package manager makes the apps count as installed for
        // the later taps.
        for (String app : new String[]{"com.tencent.mobileqq", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            packages.installPackage(info);
        }
        // The second QQ tap waits until loginInfo has been loaded.
        await(() -> account.loginInfo != null);
        account.findViewById(R.id.qqLinearLayout).performClick();
        await(() -> "张社工".contentEquals(account.qqNameView.getText()));

        account.findViewById(R.id.wxLinearLayout).performClick();
        // the WeChat app, asked for a sign-in, answers the app's WXEntryActivity with a code
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-1001";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The bundle carries the serialised response plus the token entry that a reply from the
        // app carries.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Targeting this app's package is what makes the SDK start the app's WXEntryActivity.
        args.targetPkgName = account.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(account.getApplicationContext(), args);
        // The started intent is read from the application's shadow because the send used the
        // application context, not the account screen.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(account.getApplication()).getNextStartedActivity()).setup().get();
        await(entry::isFinishing);
        // The account screen is paused and resumed as if coming back from WeChat, so it can show
        // the new binding.
        controller.pause().resume();
        await(() -> "张社工".contentEquals(account.wxNameView.getText()));
        String bound = post(account, "loginService/getBindInfo", "userId", "1001");
        // The name views' tags hold the bound openids, so the stored values must match what the
        // screen holds.
        assertTrue(bound, bound.contains("\"qqOpenid\":\"" + account.qqNameView.getTag() + "\"")
                && bound.contains("\"wxOpenid\":\"" + account.wxNameView.getTag() + "\""));

        account.findViewById(R.id.wxLinearLayout).performClick();
        answer("是否解除绑定", "确定");
        await(() -> account.wxNameView.getText().length() == 0);
        // The regex pulls out the wxOpenid value, so an empty capture means the binding was
        // cleared. If the key were missing, replaceAll would return the whole text and the
        // assertion would fail.
        assertEquals("", post(account, "loginService/getBindInfo", "userId", "1001").replaceAll(".*\"wxOpenid\":\"([^\"]*)\".*", "$1"));
    }
}
