/*
 * Runs the profile tab: it routes menu taps to other screens, shows the user's name, avatar and
 * town, and runs a QR-code login that requires a face check first. Tapping the login row fetches
 * the match threshold and opens the camera (request 2). The photo is cropped (request 3), encoded
 * to base64 and sent with the stored reference photo to FaceApiClient. A passing score opens the
 * QR scanner (request 315). The scanned date and id are checked for timeout, then recorded, and
 * the confirm screen opens. The callbacks share state through fields: threshold, comparePhoto,
 * compareResponse and overTimeFlag.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.face.FaceApiClient;
import app.ui.alert.MessageDialog;
import app.http.HttpHelper;


import com.fenvirex.CircleImageView.CircleImageView;
import com.google.gson.Gson;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.APP.FuWuSheGong.SmdlQueRenActivity;
import com.ixbeto.APP.FuWuXiDu.YiJianFanKuiActivity;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.tianyou.jinducon.R;
import com.zxing.activity.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DTabSpecActivity extends MyActivity {
    public TextView nickNameText;
    public TextView idText;
    public CircleImageView headImage;
    public LinearLayout smdlLayout;
    /**
     * Holds the 150x150 frame returned by the crop step; onActivityResult converts it to base64
     * for the comparison.
     */
    public Bitmap faceBitmap;
    /**
     * Reference photo string (sgzp) from app/getBdzp, sent as ImageB; it must be set before
     * compareFace runs.
     */
    public String comparePhoto;
    /**
     * Written on the worker thread in compareFace and read by the Runnable that thread posts
     * afterwards.
     */
    public String compareResponse;
    /**
     * Built with no looper argument while the activity is constructed, so it binds to the main
     * thread and posted Runnables can touch views.
     */
    public final Handler handler = new Handler();
    /**
     * Server threshold times 100, set by fetchFaceThreshold; it stays 0 until a successful reply.
     */
    public double threshold;
    /**
     * Set from the app/overTimeFlag reply just before openSmdlConfirm reads it; only the value 1
     * lets login continue.
     */
    public int overTimeFlag;

    /**
     * Maps each menu row id to a screen. Paired ids such as dtabCourseLinearLayout and
     * dtabCourseLinearLayout2 share a case and open the same screen. Ids not listed hit default
     * and do nothing.
     */
    public void dtabClick(View V) {
        Intent intent;
        switch (V.getId()) {
            case R.id.dtabFocusLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PMyFocusActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabCourseLinearLayout:
            case R.id.dtabCourseLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, PMyCourseActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabBlogLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PMyBlogActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabAnswerLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PMyAnswerActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabQuestLinearLayout:
                intent = new Intent(DTabSpecActivity.this, PMyQuestionActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabQzxxhfLinearLayout:
                intent = new Intent(DTabSpecActivity.this, SgQiuZhiXinXiJiLuActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabQzxxLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, SjskQzxxActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabJyxxLinearLayout:
            case R.id.dtabJyxxLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, PMyJyxxActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabExamLinearLayout:
            case R.id.dtabExamLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, PMyExamActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabCollectLinearLayout:
            case R.id.dtabCollectLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, PMyCollectActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabHelpLinearLayout:
            case R.id.dtabHelpLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, PMyHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabScoreLinearLayout:
            case R.id.dtabScoreLinearLayout2:
                openScorePage();
                break;
            case R.id.dtabSuggLinearLayout:
            case R.id.dtabSuggLinearLayout2:
                intent = new Intent(DTabSpecActivity.this, YiJianFanKuiActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabBfzcLinearLayout:
                intent = new Intent(DTabSpecActivity.this, BangFuZhengCeActivity.class);
                startActivity(intent);
                break;
            case R.id.dtabStudyLinearLayout:
                intent = new Intent(DTabSpecActivity.this, AWebViewActivity.class);
                // The web screens take the URL in the extra named date and the title in name; the
                // study report URL carries getUid as userId.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/rank.html?userId=" + LMApplication.getUid());
                intent.putExtra("name", "学习报表");
                startActivity(intent);
                break;
            case R.id.dtabPhoneLinearLayout:
            case R.id.dtabPhoneLinearLayout2:
                showServicePhoneDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the credit page in CWebViewActivity, passing the URL and title through the same date
     * and name extras used elsewhere.
     */
    public final void openScorePage() {
        Intent intent = new Intent(DTabSpecActivity.this, CWebViewActivity.class);
        intent.putExtra("date", LMApplication.baseUrl + "infoAPP/dh.html?userId=" + LMApplication.getUid());
        intent.putExtra("name", "我的学分");
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        // 1: picked image, 2: camera photo, 3: cropped face, 315: scanned QR code
        switch (requestCode) {
            // Gallery pick: the returned content uri goes straight to the crop step.
            case 1:
                if (resultCode == RESULT_OK) {
                    uri = data.getData();
                    startCrop(uri);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // The camera wrote to head.jpg at the external storage root (see
                    // bindFaceCapture), so the same FileProvider uri is rebuilt here instead of
                    // being read from data, which can be null when EXTRA_OUTPUT is set.
                    uri = FileProvider.getUriForFile(this, "com.tianyou.jinducon.fileprovider", new File(Environment.getExternalStorageDirectory() + "/head.jpg"));
                    startCrop(uri);
                }
                break;
            case 3:
                // Crop result: resultCode is not checked. The branch runs only when extras are
                // present, and the bitmap comes from the data extra because startCrop asked for
                // return-data.
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    faceBitmap = extras.getParcelable("data");

                    if (faceBitmap != null) {
                        String base64 = bitmapToBase64(faceBitmap);
                        fetchComparePhoto(base64);
                        // While the comparison runs, the login row gets an empty listener so
                        // further taps do nothing. The callbacks in fetchComparePhoto and
                        // compareFace call bindFaceCapture to restore it.
                        smdlLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else {
                        Toast.makeText(DTabSpecActivity.this, "人脸识别出错，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 315:
                // The scanner returns the decoded text under the data extra. It is expected to be
                // JSON with date and id strings. getString throws if either key is missing; the
                // exception is only logged and the flow stops there.
                if (resultCode == RESULT_OK && null != data) {
                    String result = data.getStringExtra("data");
                    if (LMApplication.allNotEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String date = jsonObject.getString("date");
                            String id = jsonObject.getString("id");
                            // The id from the code travels on as sfzh and then as id to recordSmdl
                            // and SmdlQueRenActivity.
                            checkQrOverTime(date, id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_dtabspec_activity);
        // bindSmdlScan must run before bindFaceCapture because it assigns smdlLayout.
        // bindFaceCapture then replaces its listener, so face capture is the active tap action.
        // initViews must run before onResume, which writes to nickNameText and headImage.
        bindSmdlScan();
        bindFaceCapture();
        initViews();
        updateLayoutByRole();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Name and avatar are refreshed from locally stored values on every resume, then the town
        // label is fetched from the server.
        nickNameText.setText(LMApplication.getUserName());
        LMApplication.decodeBase64Image(headImage, LMApplication.getUserImage(), R.mipmap.default_head);
        fetchUserInfo();
    }

    /**
     * Assigns smdlLayout and binds a direct QR-scanner listener. onCreate replaces it with face
     * capture via bindFaceCapture.
     */
    public void bindSmdlScan() {
        smdlLayout = (LinearLayout) findViewById(R.id.dtabSmdlLinearLayout);

        smdlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(DTabSpecActivity.this, "请扫描PC端二维码！", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(DTabSpecActivity.this, CaptureActivity.class), 315);
            }
        });
    }

    public final void fetchUserInfo() {
        Map<String, String> param = new HashMap<>();
        // This request uses getNewUserId, while the web pages and recordSmdl use getUid.
        param.put("userId", LMApplication.getNewUserId());
        HttpHelper.requestPost(
                DTabSpecActivity.this,
                "获取用户信息",
                "app/getUserByUserId",
                param,
                null,
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int status, String content) {
                        // Status 1 is success: newSsxzjd fills idText, or a placeholder is shown
                        // when it is empty. Any other status puts the raw content into idText as
                        // the message.
                        if (status == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);

                                if (LMApplication.allNotEmpty(jsonObject.optString("newSsxzjd"))) {
                                    idText.setText(jsonObject.optString("newSsxzjd"));
                                } else {
                                    idText.setText("归属乡镇:暂无");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return;
                        }

                        idText.setText(content);
                    }
                }
        );
    }

    public final void updateLayoutByRole() {
        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.dtabLinearLayout1);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.dtabLinearLayout2);

        // Both role panels start hidden. User type 1 shows the first, 11 shows the second, and any
        // other type leaves both hidden. parseInt throws NumberFormatException if the stored type
        // is not an integer.
        linearLayout1.setVisibility(View.GONE);
        linearLayout2.setVisibility(View.GONE);

        switch (Integer.parseInt(LMApplication.getUserType())) {
            case 1:
                linearLayout1.setVisibility(View.VISIBLE);
                break;
            case 11:
                linearLayout2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public final void initViews() {
        LinearLayout barLinearLayout = (LinearLayout) findViewById(R.id.barLinearLayout);
        // Color.parseColor throws IllegalArgumentException for an unparseable string, so the
        // stored role colour must be valid colour text such as #RRGGBB.
        barLinearLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserTypeColor()));

        nickNameText = (TextView) findViewById(R.id.tv_nickName);

        idText = (TextView) findViewById(R.id.tv_id);
        headImage = (CircleImageView) findViewById(R.id.iv_back_person);

        // Tapping the avatar opens PersonActivity.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DTabSpecActivity.this, PersonActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void showServicePhoneDialog() {
        final MessageDialog messageDialog = MessageDialog.create(DTabSpecActivity.this);
        messageDialog.setMessage("服务时间：8:30-18:00\n服务电话：0000-1234567");
        // The call button fires ACTION_CALL, which dials immediately without showing the dialer
        // and needs the CALL_PHONE permission at run time.
        messageDialog.addConfirmButton("呼叫", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + "0000-1234567");
                intent.setData(data);
                startActivity(intent);
            }
        });
        messageDialog.addCancelButton("取消", null);

        messageDialog.show();
    }

    public void startCrop(Uri uri) {
        // Asks a crop activity for a 1:1 frame scaled to 150x150. Because of return-data, the
        // bitmap comes back in the extras under data with request 3, rather than as a file. The
        // read-uri flag lets the crop app open FileProvider uris.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);// 输出图片大小
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true); // 返回数据
        startActivityForResult(intent, 3);
    }

    public final void bindFaceCapture() {
        smdlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The threshold request is sent at tap time so it can finish while the camera is
                // open; compareFace reads the result later.
                fetchFaceThreshold();

                Toast.makeText(DTabSpecActivity.this, "扫码登录前，需要先在本页面进行人脸识别！", Toast.LENGTH_SHORT).show();

                Intent faceLab = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The photo goes to head.jpg at the external storage root. Request 2 in
                // onActivityResult rebuilds this uri, so the file name and authority must stay the
                // same in both places.
                Uri uri = FileProvider.getUriForFile(DTabSpecActivity.this, "com.tianyou.jinducon.fileprovider", new File(Environment.getExternalStorageDirectory(), "head.jpg"));
                faceLab.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(faceLab, 2);
            }
        });
    }

    public final void fetchFaceThreshold() {
        HttpHelper.requestPost(this,
                "获取比对照片阈值",
                "app/getRlbdyz",
                new HashMap<String, String>(),
                "正在获取个人比对照片阈值",
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int status, String content) {
                        // A non-success status leaves threshold at its previous value.
                        if (status == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                String xtcsz = jsonObject.optString("xtcsz");
                                // A missing or non-numeric xtcsz makes parseDouble throw
                                // NumberFormatException, which is caught with JSONException.
                                threshold = Double.parseDouble(xtcsz) * 100;
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public final void fetchComparePhoto(final String base64) {
        Map<String, String> param = new HashMap<>();
        param.put("userId", LMApplication.getNewUserId());

        HttpHelper.requestPost(DTabSpecActivity.this,
                "获取比对照片",
                "app/getBdzp",
                param,
                "正在获取个人比对照片",
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int status, String content) {
                        if (status == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);

                                // The stored reference photo must be non-empty. optString returns
                                // an empty string, not null, for a missing key, so the empty check
                                // is the one that decides.
                                if (!"".equals(jsonObject.optString("sgzp")) && null != jsonObject.optString("sgzp")) {
                                    comparePhoto = jsonObject.optString("sgzp");
                                    // Comparison starts only after the reference photo arrives,
                                    // because compareFace reads comparePhoto.
                                    compareFace(base64);
                                } else {
                                    Toast.makeText(DTabSpecActivity.this, "缺少人脸识别比对照片，请在我的信息中完善比对照片后再试！", Toast.LENGTH_SHORT).show();
                                    bindFaceCapture();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                bindFaceCapture();
                            }
                        } else {
                            // Each failure path in this callback restores the face-capture tap
                            // action that onActivityResult cleared.
                            bindFaceCapture();
                        }
                    }
                }
        );
    }

    public final void checkQrOverTime(final String date, final String sfzh) {
        Map<String, String> param = new HashMap<>();
        // Only the QR date is sent; the server decides whether it is too old and answers with
        // overTimeFlag.
        param.put("erweimaTime", date);

        HttpHelper.requestPost(DTabSpecActivity.this,
                "判断二维码是否超时",
                "app/overTimeFlag",
                param,
                "正在判断二维码是否超时",
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int status, String content) {
                        if (status == 1) {
                            try {
                                JSONObject object = new JSONObject(content);
                                overTimeFlag = object.getInt("overTimeFlag");
                                // On a non-success status or bad JSON nothing happens, so the
                                // scanned code is dropped without a message.
                                openSmdlConfirm(sfzh);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Compares the cropped face (photoA) with comparePhoto through FaceApiClient on a worker thread,
     * then handles the result on the main thread through handler, since the Toasts and
     * startActivityForResult must run there.
     */
    public void compareFace(final String photoA) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request body is the JSON object {ImageA: cropped face, ImageB: reference
                // photo}; only its length is logged.
                Map<String, String> params = new HashMap<>();
                params.put("ImageA", photoA);
                params.put("ImageB", comparePhoto);
                String request = new Gson().toJson(params);
                Log.e("request", "CompareFace " + request.length());
                // The reply is stored in compareResponse before the post, so the main-thread
                // Runnable reads it through the field.
                compareResponse = FaceApiClient.request("CompareFace", request, FaceApiClient.defaultConfig);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expected reply shape: a Response object holding either Score or an
                            // Error object with Message.
                            JSONObject jsonObject = new JSONObject(compareResponse.toString());
                            JSONObject jsonObject1 = jsonObject.getJSONObject("Response");
                            if (!"".equals(jsonObject1.optString("Score")) && null != jsonObject1.optString("Score")) {
                                Double score = Double.parseDouble(jsonObject1.optString("Score"));
                                // threshold is the server value times 100, e.g. 0.8 becomes 80, so
                                // a Score of 79.5 fails and 80 passes. If fetchFaceThreshold has
                                // not finished yet, threshold is still 0 and the check fails.
                                if (threshold <= 0 || threshold > score) {
                                    Toast.makeText(DTabSpecActivity.this, "人脸识别不成功，请调整后再试！", Toast.LENGTH_SHORT).show();
                                    bindFaceCapture();
                                } else {
                                    Toast.makeText(DTabSpecActivity.this, "人脸识别成功，请扫描PC端二维码！", Toast.LENGTH_SHORT).show();
                                    // Passing opens the QR scanner with request 315, the same code
                                    // bindSmdlScan uses. It also resets the tap action, so the
                                    // next login again needs a face check.
                                    startActivityForResult(new Intent(DTabSpecActivity.this, CaptureActivity.class), 315);
                                    bindFaceCapture();
                                }

                            } else {
                                // With no Score, the service's Error Message is shown as a toast.
                                JSONObject jsonObject2 = jsonObject1.getJSONObject("Error");
                                Toast.makeText(DTabSpecActivity.this, jsonObject2.optString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.e("JSON error", e.getMessage());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null for a null bitmap. Otherwise it encodes a JPEG at quality 100 with
     * Base64.DEFAULT, which breaks lines every 76 characters.
     */
    public String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect on its buffer.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public final void openSmdlConfirm(String id) {
        // Any overTimeFlag other than 1 opens the timeout web page and stops, so no login record
        // is sent.
        if (1 != overTimeFlag) {
            Intent intent = new Intent(DTabSpecActivity.this, AWebViewActivity.class);
            intent.putExtra("date", LMApplication.xdryBaseUrl + "apph5/smdlOverTime");
            intent.putExtra("name", "扫码超时！");
            startActivity(intent);

            return;
        }

        // recordSmdl posts the login record and the confirm screen opens at once, without waiting
        // for the reply; its callback is empty.
        recordSmdl(id);
        Intent intent = new Intent(DTabSpecActivity.this, SmdlQueRenActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    /**
     * Sends the scanned QR id, with getUid as userId, to app/insertSmdl; the reply is ignored.
     */
    public void recordSmdl(String id) {
        Map<String, String> param = new HashMap<>();
        param.put("id", id);
        param.put("userId", LMApplication.getUid());

        HttpHelper.requestPost(DTabSpecActivity.this,
                "扫码登录",
                "app/insertSmdl",
                param,
                "正在获取",
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int status, String content) {
                    }
                }
        );
    }
}
