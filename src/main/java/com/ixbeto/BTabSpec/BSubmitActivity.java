/*
 * Lets the user compose and post one of three kinds of entry, chosen by the integer "type" extra
 * of the launching intent. That extra is read again in each place it matters: the title text,
 * which input rows are hidden, and which submit method the button calls. onCreate inflates the
 * layout, then sets up the title bar, the input fields and the submit button, in that order. Each
 * submit method checks field lengths locally and sends the fields plus the stored user id through
 * HttpHelper.requestGet. It reports the server's answer in a MessageDialog, and only a parsed
 * success reply lets that dialog close the screen.
 */
package com.ixbeto.BTabSpec;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BSubmitActivity extends MyActivity {

    /**
     * Assigned by initViews and read by the submit methods, so initViews must run before any click
     * can reach submitBlog, submitQuestion or submitMessage.
     */
    public EditText et_title;
    public EditText et_content;
    public EditText et_summary;
    public TextView tv_submit;

    public final void initTitleBar() {
        LMTitleView lMTitleView = findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        //传入返回按钮的图片id
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        //设置返回按钮点击事件的处理
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //"1"表示发表博客，"2"表示发表提问，"3"表示发表意见
        switch (getIntent().getIntExtra("type", 0)) {
            // A missing extra reads as 0 and matches no case, so no title name is set at all.
            case 1:
                lMTitleView.setTitleName("发表博客");
                break;
            case 2:
                lMTitleView.setTitleName("发表提问");
                break;
            case 3:
                lMTitleView.setTitleName("发表意见");
                break;
        }
    }


    public final void initViews() {

        et_title = findViewById(R.id.et_bsubmit_title);
        et_content = findViewById(R.id.et_bsubmit_content);
        et_summary = findViewById(R.id.et_bsubmit_summary);

        // Type 1 keeps all three fields; type 2 hides only the summary row; type 3 also hides the
        // title row, leaving just the content field that submitMessage checks. Hiding does not
        // clear the EditTexts; the submit method for each type simply never reads the hidden ones.
        switch (getIntent().getIntExtra("type", 0)) {
            case 1://什么都不做
                break;
            case 2://隐藏摘要的显示
                findViewById(R.id.summaryRelativeLayout).setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.summaryRelativeLayout).setVisibility(View.GONE);
                findViewById(R.id.tileRelativeLayout).setVisibility(View.GONE);
                break;
        }

    }

    public final void initSubmitButton() {
        tv_submit = findViewById(R.id.tv_submit);
        //设置不同的用户的显示风格
        int shapeId = R.drawable.shape_corner_type1;
        // The stored user type picks the background: 1, 2, 5 and 6 each map to their own corner
        // shape, and any other number keeps the type1 default set just above. Integer.parseInt
        // throws NumberFormatException from onCreate if the stored type is not a decimal integer.
        switch (Integer.parseInt(LMApplication.getUserType())) {
            case 1:
                shapeId = R.drawable.shape_corner_type1;
                break;
            case 2:
                shapeId = R.drawable.shape_corner_type2;
                break;
            case 5:
                shapeId = R.drawable.shape_corner_type5;
                break;
            case 6:
                shapeId = R.drawable.shape_corner_type6;
                break;
        }
        tv_submit.setBackground(getDrawable(shapeId));

        // The type is looked up at click time, not cached; any type outside 1 to 3, including the
        // default 0, makes the button do nothing.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //"1"表示发表博客，"2"表示发表提问，"3"表示发表意见
                switch (getIntent().getIntExtra("type", 0)) {
                    case 1:
                        submitBlog();
                        break;
                    case 2:
                        submitQuestion();
                        break;
                    case 3:
                        submitMessage();
                        break;
                }
            }
        });
    }

    /**
     * Validates title (1 to 15 characters), content (1 to 300) and summary (1 to 100) in that
     * order, and stops at the first failure with a toast, so only one message appears per tap. For
     * example, an empty title with valid content shows only the 1-15 toast and sends nothing.
     * Lengths count characters in the Editable, so a single space passes.
     */
    public final void submitBlog() {
        if (et_title.getText().length() < 1 || et_title.getText().length() > 15) {
            LMApplication.showToast(this, "请输入1-15个字");
            return;
        }
        if (et_content.getText().length() < 1 || et_content.getText().length() > 300) {
            LMApplication.showToast(this, "请输入1-300个字");
            return;
        }
        if (et_summary.getText().length() < 1 || et_summary.getText().length() > 100) {
            LMApplication.showToast(this, "请输入1-100个字");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", LMApplication.getUid());
        map.put("title", et_title.getText().toString());
        map.put("content", et_content.getText().toString());
        map.put("summary", et_summary.getText().toString());
        // The map built above is the request's parameters; the reply arrives in onResult, where
        // statuses 1, 2 and 3 are handled and any other status is ignored.
        HttpHelper.requestGet(this, "发表博客", "blogService/toAddBlog", map, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int status, String result) {
                switch (status) {
                    case 1://服务器加载成功
                        try {
                            // On success the reply must be a JSON object; its "msg" field, or an
                            // empty string if absent, becomes the dialog text, and confirming
                            // finishes the activity. If the reply is not valid JSON, only the
                            // stack trace is printed and no dialog appears, so the screen stays
                            // open with the input intact.
                            final JSONObject mJSONObject = new JSONObject(result);
                            final MessageDialog messageDialog = MessageDialog.create(BSubmitActivity.this);
                            messageDialog.setMessage(mJSONObject.optString("msg"));
                            messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            messageDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://服务处理失败
                    case 3://服务器加载失败
                        // For both failure statuses the raw result string is shown as-is and the
                        // confirm button gets no listener, so the activity is not finished and the
                        // user can edit and resubmit.
                        final MessageDialog messageDialog = MessageDialog.create(BSubmitActivity.this);
                        messageDialog.setMessage(result);
                        messageDialog.addConfirmButton("确定", null);
                        messageDialog.show();
                        break;
                }
            }
        });
    }

    /**
     * Same flow as submitBlog without the summary: only title (1 to 15) and content (1 to 300) are
     * checked and sent, to the question endpoint.
     */
    public final void submitQuestion() {
        if (et_title.getText().length() < 1 || et_title.getText().length() > 15) {
            LMApplication.showToast(this, "请输入1-15个字");
            return;
        }
        if (et_content.getText().length() < 1 || et_content.getText().length() > 300) {
            LMApplication.showToast(this, "请输入1-300个字");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", LMApplication.getUid());
        map.put("title", et_title.getText().toString());
        map.put("content", et_content.getText().toString());
        HttpHelper.requestGet(this, "发表提问", "questionsService/add", map, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int status, String result) {
                switch (status) {
                    case 1://服务器加载成功
                        try {
                            final JSONObject mJSONObject = new JSONObject(result);
                            final MessageDialog messageDialog = MessageDialog.create(BSubmitActivity.this);
                            messageDialog.setMessage(mJSONObject.optString("msg"));
                            messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            messageDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://服务处理失败
                    case 3://服务器加载失败
                        final MessageDialog messageDialog = MessageDialog.create(BSubmitActivity.this);
                        messageDialog.setMessage(result);
                        messageDialog.addConfirmButton("确定", null);
                        messageDialog.show();
                        break;
                }
            }
        });
    }

    /**
     * Only content is validated and sent, matching type 3, where initViews hides the title and
     * summary rows; the reply handling is the same as in the other two submit methods.
     */
    public final void submitMessage() {
        if (et_content.getText().length() < 1 || et_content.getText().length() > 300) {
            LMApplication.showToast(this, "请输入1-300个字");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", LMApplication.getUid());
        map.put("content", et_content.getText().toString());
        HttpHelper.requestGet(this, "发表意见", "messageService/add", map, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int status, String result) {
                switch (status) {
                    case 1://服务器加载成功
                        try {
                            final JSONObject mJSONObject = new JSONObject(result);
                            final MessageDialog messageDialog = MessageDialog.create(BSubmitActivity.this);
                            messageDialog.setMessage(mJSONObject.optString("msg"));
                            messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            messageDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://服务处理失败
                    case 3://服务器加载失败
                        final MessageDialog messageDialog = MessageDialog.create(BSubmitActivity.this);
                        messageDialog.setMessage(result);
                        messageDialog.addConfirmButton("确定", null);
                        messageDialog.show();
                        break;
                }
            }
        });
    }


    /**
     * setContentView must come first because every init method looks views up by id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsubmit);
        initTitleBar();
        initViews();
        initSubmitButton();
    }
}
