/*
 * Drives a password-recovery screen where the user enters an 11-character phone number, requests
 * an SMS code, then submits a new password together with that code. requestSmsCode posts the phone
 * number. When the result code is 1, it starts the countdown button and stores the returned
 * codeNum and userId in fields. The submit handler checks, in order, the phone length, the
 * password length, that a code was typed and that it equals the stored verifyCode, and only then
 * calls resetPassword. resetPassword posts the password, phone and typed code. Both requests
 * answer through HttpHelper callbacks: result code 1 is handled as success, and 2 or 3 show the
 * response text in a dialog.
 */
package com.ixbeto.DTabSpec;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.TimeButton.TimeButton;
import com.gyf.immersionbar.ImmersionBar;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码找回
 */
public class LoginPasswordActivity extends AppCompatActivity {


    public TextView alterTextView;
    public EditText phoneEdit;
    public EditText newPasswordEdit;
    public EditText verifyCodeEdit;
    public TimeButton verifyButton;
    /**
     * Set only by a successful SMS request, so it is null until then. Because a string never
     * equals null, any typed code gets the wrong-code dialog before a code has been fetched.
     */
    public String verifyCode;
    public String userId;

    /**
     * Must run after setContentView, because findViewById looks in the inflated layout. onCreate
     * relies on verifyButton being assigned here before it calls restoreState.
     */
    public final void initViews() {
        alterTextView = findViewById(R.id.tv_login_alter);
        phoneEdit = findViewById(R.id.et_userTelPhone);
        newPasswordEdit = findViewById(R.id.et_userNewPWD);
        verifyCodeEdit = findViewById(R.id.et_userVerify);
        verifyButton = findViewById(R.id.btn_login_verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                String phone = phoneEdit.getText().toString().trim();
                                                // Only the length is checked, after trimming leading
                                                // and trailing whitespace. For example, "138 0013
                                                // 8000" has length 13 and is rejected, while any 11
                                                // characters pass whether or not they are digits.
                                                if (phone.length() != 11) {
                                                    MessageDialog msgDialog = MessageDialog.create(LoginPasswordActivity.this);
                                                    msgDialog.setMessage("请输入11位数手机号");
                                                    msgDialog.addConfirmButton("确定", null);
                                                    msgDialog.show();
                                                } else {
                                                    requestSmsCode(phone);
                                                }
                                            }
                                        }
        );

        alterTextView.setOnClickListener(new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 String phone = phoneEdit.getText().toString().trim();
                                                 String password = newPasswordEdit.getText().toString().trim();
                                                 // Each failed check shows its dialog and returns, so
                                                 // a tap reports only the first rule that fails.
                                                 if (phone == null || phone.length() == 0 || phone.length() != 11) {
                                                     MessageDialog msgDialog = MessageDialog.create(LoginPasswordActivity.this);
                                                     msgDialog.setMessage("请输入11位数手机号");
                                                     msgDialog.addConfirmButton("确定", null);
                                                     msgDialog.show();
                                                     return;
                                                 }
                                                 // Only the lower bound is checked here. A trimmed
                                                 // 5-character entry shows the dialog, while a
                                                 // 20-character one passes on to the code checks.
                                                 if (password == null || password.length() == 0 || password.length() < 6) {
                                                     MessageDialog msgDialog = MessageDialog.create(LoginPasswordActivity.this);
                                                     msgDialog.setMessage("请输入6-16新密码");
                                                     msgDialog.addConfirmButton("确定", null);
                                                     msgDialog.show();
                                                     return;
                                                 }
                                                 // length() counts the untrimmed text, so a code made
                                                 // of spaces passes this check and is then decided by
                                                 // the equality test below.
                                                 if (verifyCodeEdit == null || verifyCodeEdit.length() == 0) {
                                                     MessageDialog msgDialog = MessageDialog.create(LoginPasswordActivity.this);
                                                     msgDialog.setMessage("请填写验证码");
                                                     msgDialog.addConfirmButton("确定", null);
                                                     msgDialog.show();
                                                     return;
                                                 }
                                                 // The typed code is compared untrimmed with the
                                                 // codeNum last stored by requestSmsCode. Each new
                                                 // SMS request overwrites that value, so only the
                                                 // latest code matches.
                                                 if (!verifyCodeEdit.getText().toString().equals(verifyCode)) {
                                                     MessageDialog msgDialog = MessageDialog.create(LoginPasswordActivity.this);
                                                     msgDialog.setMessage("验证码错误");
                                                     msgDialog.addConfirmButton("确定", null);
                                                     msgDialog.show();
                                                     return;
                                                 }
                                                 resetPassword(LoginPasswordActivity.this, phone, password);
                                             }
                                         }
        );
    }

    /**
     * The ImmersionBar settings below take effect when init() is called at the end.
     */
    public final void initTitleBar() {
        LMTitleView lmTitleView = findViewById(R.id.lmTitleView);
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       finish();
                                                   }
                                               }
        );
        lmTitleView.setTitleRelativeLayoutColor("#338800");
        ImmersionBar statusBar = ImmersionBar.with(this);
        statusBar.statusBarColor("#338800");
        statusBar.fitsSystemWindows(true);
        statusBar.keyboardEnable(true);
        statusBar.statusBarDarkFont(false);
        statusBar.init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alterpassword);
        initTitleBar();
        initViews();
        // This call depends on initViews having assigned verifyButton first; swapping the two
        // lines would dereference a null field. It pairs with saveState in onDestroy.
        verifyButton.restoreState(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the finish() that follows a successful reset.
        verifyButton.saveState();
    }


    /**
     * phone is final because the success callback captures it. The finish() calls inside the
     * callback close this activity whichever context is passed.
     */
    public final void resetPassword(final Context context, final String phone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("password", password);
        params.put("phoneNumber", phone);
        // 验证码一并提交，由服务器核对
        params.put("codeNum", verifyCodeEdit.getText().toString());
        // All outcomes come back through onResult as an integer result code plus the response
        // text.
        HttpHelper.requestPost(context, "找回密码", "app/updatePassword", params, "正在重置密码", new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int responseCode, String response) {
                        switch (responseCode) {
                            // The phone is cached before parsing, so it is stored even if the
                            // response is not valid JSON. In that case no dialog appears and the
                            // screen stays open. On a good parse, confirming the dialog closes the
                            // activity.
                            case 1:
                                // 更新缓存的手机号
                                LMApplication.setUserPhone(phone);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    MessageDialog msgDialog = MessageDialog.create(context);
                                    // optString returns an empty string when "msg" is absent, so
                                    // the dialog can show no text and still offer the confirm
                                    // button.
                                    msgDialog.setMessage(jsonObject.optString("msg"));
                                    msgDialog.addConfirmButton("确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    finish();
                                                }
                                            }
                                    );
                                    msgDialog.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Codes 2 and 3 show the raw response. Any other code matches no case
                            // and gives the user no feedback.
                            case 2:
                            case 3:
                                MessageDialog msgDialog = MessageDialog.create(context);
                                msgDialog.setMessage(response);
                                msgDialog.addConfirmButton("确定", null);
                                msgDialog.show();
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Called only after the click handler has confirmed the phone has 11 characters.
     */
    public final void requestSmsCode(String phone) {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("phoneNumber", phone);
        HttpHelper.requestPost(LoginPasswordActivity.this,
                "验证码",
                "app/validation/sendSms",
                requestParams,
                "正在获取验证码",
                new HttpHelper.ResponseCallback() {

                    @Override
                    public void onResult(int responseCode, String response) {
                        switch (responseCode) {
                            case 1:
                                //  短信获取成功
                                verifyButton.start();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // If codeNum is missing, verifyCode becomes an empty string.
                                    // Only empty input would equal it, but empty input is already
                                    // stopped by the length check in the submit handler, so no
                                    // code can succeed.
                                    verifyCode = jsonObject.optString("codeNum");
                                    userId = jsonObject.optString("userId");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                MessageDialog msgDialog = MessageDialog.create(LoginPasswordActivity.this);
                                msgDialog.setMessage(response);
                                msgDialog.addConfirmButton("确定", null);
                                msgDialog.show();
                                break;

                            // Reuses the msgDialog variable declared under case 2, since all cases
                            // share the switch block's scope. It is assigned afresh here because
                            // case 2's assignment does not run on this path.
                            case 3:
                                msgDialog = MessageDialog.create(LoginPasswordActivity.this);
                                msgDialog.setMessage(response);
                                msgDialog.addConfirmButton("确定", null);
                                msgDialog.show();
                                break;
                        }
                    }
                }
        );
    }

}
