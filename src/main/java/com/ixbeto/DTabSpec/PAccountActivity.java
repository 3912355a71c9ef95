/*
 * Shows and manages the WeChat and QQ accounts linked to the signed-in user. Each time the screen
 * resumes, it fetches the bind state, which fills the name views, avatars and view tags. It also
 * fetches the user record, which is kept in loginInfo for later bind requests. Tapping a row asks
 * to unbind when a nickname is shown, or otherwise starts that platform's login. A login result is
 * posted to the bind endpoint, and the bind state is reloaded on success. A WeChat result waits in
 * the static pendingWxAuthInfo and is only bound once loginInfo has been loaded.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.res.image.ImageLoader;
import app.ui.alert.MessageDialog;
import app.http.HttpHelper;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//个人中心账号管理
public class PAccountActivity extends MyActivity {
    public CircleImageView wxAvatarView;
    public CircleImageView qqAvatarView;
    public TextView wxNameView;
    public TextView qqNameView;
    /**
     * User record filled by loadUserInfo; its loginName and password are sent with every bind
     * request, so it must be non-null before bindAccount runs.
     */
    public JSONObject loginInfo;
    /**
     * Raw JSON holding openid and access_token from a WeChat authorization; static so it outlives
     * this instance, and set back to null once it has been handed to bindAccount.
     */
    public static String pendingWxAuthInfo;

    /**
     * Listener for the current QQ login, kept in a field because onActivityResult must pass this
     * same listener to the Tencent SDK.
     */
    public IUiListener qqListener;
    /**
     * Gives QQ listeners empty error and cancel handlers, so a failed or cancelled login leaves
     * the screen unchanged and each listener only has to supply onComplete.
     */
    public abstract class QqAuthListener implements IUiListener {
        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code is forwarded to the Tencent SDK, which then reports to
        // qqListener; every result still reaches the superclass afterwards.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paccount);

        //设置标题栏
        initTitleBar();

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 每次页面重新可见时都刷新绑定状态
        loadBindInfo();
        loadUserInfo();

        // Uses whatever loginInfo is held right now; if it is still null this does nothing, and
        // the pending auth waits for the retry in loadUserInfo's callback.
        bindPendingWxAuth();
    }

    /**
     * Binds a waiting WeChat authorization only when both the auth JSON and loginInfo exist,
     * because bindAccount reads the login name and password from loginInfo.
     */
    private void bindPendingWxAuth() {
        if (pendingWxAuthInfo != null && loginInfo != null) {
            try {
                JSONObject info = new JSONObject(pendingWxAuthInfo);
                bindAccount(info.optString("openid"), info.optString("access_token"), "WX");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared even when the JSON fails to parse, so each authorization is tried once and
            // the second call, from onResume or from loadUserInfo's callback, finds nothing to do.
            pendingWxAuthInfo = null;

        }
    }

    /**
     * Looks up the name and avatar views and wires both account rows; must run after
     * setContentView, since every lookup reads the inflated layout.
     */
    public final void initViews() {
        wxNameView = (TextView) findViewById(R.id.wxTextView);
        qqNameView = (TextView) findViewById(R.id.qqTextView);
        wxAvatarView = (CircleImageView) findViewById(R.id.iv_wx_person);
        qqAvatarView = (CircleImageView) findViewById(R.id.iv_qq_person);


        findViewById(R.id.wxLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty nickname means WeChat is bound; the openid that loadBindInfo stored
                // as this view's tag tells the server which binding to remove.
                if (LMApplication.allNotEmpty(new String[]{wxNameView.getText().toString()})) {
                    MessageDialog dialog = MessageDialog.create(PAccountActivity.this);
                    dialog.setMessage("是否解除绑定");
                    dialog.addConfirmButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unbindAccount("WX", (String) wxNameView.getTag());
                        }
                    });
                    dialog.addCancelButton("取消", null);
                    dialog.show();
                } else {
                    Log.e("开始绑定", "微信");
                    // Without the WeChat app installed, no request is sent and only a toast is
                    // shown.
                    if (LMApplication.wxApi.isWXAppInstalled()) {
                        LMApplication.flags = 1;
                        // send oauth request
                        final SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk";
                        LMApplication.wxApi.sendReq(req);
                    } else {
                        Toast.makeText(PAccountActivity.this, "您的设备未安装微信", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        findViewById(R.id.qqLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LMApplication.allNotEmpty(new String[]{qqNameView.getText().toString()})) {

                    MessageDialog dialog = MessageDialog.create(PAccountActivity.this);
                    dialog.setMessage("是否解除绑定");
                    dialog.addConfirmButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unbindAccount("QQ", (String) qqNameView.getTag());
                        }
                    });
                    dialog.addCancelButton("取消", null);
                    dialog.show();
                } else {
                    Log.e("开始绑定", "QQ");
                    if (LMApplication.tencent.isQQInstalled(PAccountActivity.this)) {
                        // A new listener is built on every tap; onComplete reads openid and
                        // access_token from the login JSON and binds them with type QQ.
                        qqListener = new QqAuthListener() {
                            @Override
                            public void onComplete(Object o) {
                                JSONObject info = (JSONObject) o;
                                String openid = info.optString("openid");
                                String accessToken = info.optString("access_token");
                                // bindAccount reads loginInfo, so this relies on loadUserInfo
                                // having completed before the QQ login returns.
                                bindAccount(openid, accessToken, "QQ");
                            }
                        };
                        LMApplication.tencent.login(PAccountActivity.this, "all", qqListener);
                    } else {
                        Toast.makeText(PAccountActivity.this, "您的设备未安装QQ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Fetches the user record for the current user id. On a type 1 result the body is parsed into
     * loginInfo, and then any waiting WeChat auth is bound. Other result types are ignored, and a
     * parse failure only logs, so loginInfo keeps its previous value in both cases.
     */
    public final void loadUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", LMApplication.getNewUserId());
        HttpHelper.requestPost(PAccountActivity.this, "获取用户信息", "app/getUserByUserId", map, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String message) {
                switch (type) {
                    case 1:
                        try {
                            loginInfo = new JSONObject(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        bindPendingWxAuth();
                        break;
                }
            }
        });
    }

    /**
     * Links a third-party account by sending the stored login name and password together with the
     * platform's openid and token; callers pass WX or QQ as loginType. A type 1 result reloads the
     * bind state so the row shows the new link, while types 2 and 3 show the server message in a
     * dialog.
     */
    public void bindAccount(String openid, String token, String loginType) {
        Map<String, String> map = new HashMap<>();
        map.put("username", loginInfo.optString("loginName"));
        map.put("password", loginInfo.optString("password"));
        map.put("access_token", token);
        map.put("openid", openid);
        map.put("loginType", loginType);
        map.put("isUserheadImg", "0");
        HttpHelper.requestPost(PAccountActivity.this, "个人中心绑定账号", "loginService/bindAccount", map, "正在绑定", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String message) {
                switch (type) {
                    case 1:
                        loadBindInfo();
                        break;
                    case 2:
                        MessageDialog dialog = MessageDialog.create(PAccountActivity.this);
                        dialog.setMessage(message);
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                        break;
                    case 3:
                        MessageDialog dialog2 = MessageDialog.create(PAccountActivity.this);
                        dialog2.setMessage(message);
                        dialog2.addConfirmButton("确定", null);
                        dialog2.show();
                        break;
                }
            }
        });
    }

    /**
     * Removes the binding of the given type and openid. A type 1 result reloads the bind state, so
     * the row returns to its unbound look; types 2 and 3 show the message in a dialog.
     */
    public final void unbindAccount(String unBindType, String openid) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", LMApplication.getNewUserId());
        map.put("loginType", unBindType);
        map.put("openid", openid);
        HttpHelper.requestPost(PAccountActivity.this, "解除绑定", "loginService/unBind", map, "正在解除绑定", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String message) {
                switch (type) {
                    case 1:
                        loadBindInfo();
                        break;
                    case 2:
                        MessageDialog dialog = MessageDialog.create(PAccountActivity.this);
                        dialog.setMessage(message);
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                        break;
                    case 3:
                        MessageDialog dialog2 = MessageDialog.create(PAccountActivity.this);
                        dialog2.setMessage(message);
                        dialog2.addConfirmButton("确定", null);
                        dialog2.show();
                        break;
                }
            }
        });
    }

    /**
     * Fetches both bindings in one request and updates each row on its own. A non-empty openid
     * shows the nickname and avatar and stores the openid as the view's tag. Otherwise the text
     * and tag become empty strings and the platform icon is shown, and that empty text is what the
     * click handlers read as unbound.
     */
    public final void loadBindInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", LMApplication.getNewUserId());
        HttpHelper.requestPost(PAccountActivity.this, "获取关联信息", "loginService/getBindInfo", map, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String message) {
                switch (type) {
                    case 1:
                        try {
                            JSONObject info = new JSONObject(message);
                            if (LMApplication.allNotEmpty(new String[]{info.optString("wxOpenid")})) {
                                wxNameView.setText(info.optString("wxNickName"));
                                wxNameView.setTag(info.optString("wxOpenid"));
                                ImageLoader.with(PAccountActivity.this).display(wxAvatarView, info.optString("wxHeadImgUrl"), R.mipmap.bd_wx);
                            } else {
                                wxNameView.setText("");
                                wxNameView.setTag("");
                                wxAvatarView.setImageResource(R.mipmap.bd_wx);
                            }
                            if (LMApplication.allNotEmpty(new String[]{info.optString("qqOpenid")})) {
                                qqNameView.setText(info.optString("qqNickName"));
                                qqNameView.setTag(info.optString("qqOpenid"));
                                ImageLoader.with(PAccountActivity.this).display(qqAvatarView, info.optString("qqHeadImgUrl"), R.mipmap.bd_qq);
                            } else {
                                qqNameView.setTag("");
                                qqNameView.setText("");
                                qqAvatarView.setImageResource(R.mipmap.bd_qq);
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged, leaving both rows as they were.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        MessageDialog dialog = MessageDialog.create(PAccountActivity.this);
                        dialog.setMessage(message);
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                        break;
                    case 3:
                        MessageDialog dialog2 = MessageDialog.create(PAccountActivity.this);
                        dialog2.setMessage(message);
                        dialog2.addConfirmButton("确定", null);
                        dialog2.show();
                        break;
                }
            }
        });
    }

    /**
     * Colours the title bar by user type and makes the back button close this screen.
     */
    public final void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        //设置标题栏左边按钮图片、点击事件
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
