/*
 * Checks the user's face against a stored comparison photo. On creation it fetches a pass
 * threshold from the server. A picture returned from the gallery or camera is cropped to a 150×150
 * square by the system crop screen, and the cropped bitmap is JPEG-encoded to Base64. The stored
 * photo is then fetched, and both images go to a face-comparison API on a worker thread. The
 * returned score is checked against the threshold on the UI thread, and a pass records the time
 * and opens the main tab screen. The steps chain through callbacks, so passScore and storedPhoto
 * must be filled before the comparison result is evaluated.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.google.gson.Gson;
import com.tianyou.jinducon.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.face.FaceApiClient;
import app.http.HttpHelper;

public class RlbdzpscActivity extends MyActivity{
    /**
     * These request codes tell onActivityResult which returning screen delivered the result:
     * gallery and camera results lead into cropping, and crop results lead into comparison.
     */
    private static final int PHOTO_REQUEST_GALLERY = 1;
    private static final int PHOTO_REQUEST_CAMERA = 2;
    private static final int RLBD_PHONE_WITH_DATA = 3;
    private static final int SDTY_PHONE_WITH_DATA = 4;

    /**
     * Filled only when the getBdzp reply has a non-empty sgzp; compareFaces is called from that
     * same callback, so it reads this value only after it is set.
     */
    private String storedPhoto;//仓库里存储的照片（旧），调用获取的是base64
    private String compareResult;//调用接口返回的文字
    /**
     * Stays 0 until the threshold request succeeds, and a value of 0 or below makes every
     * comparison fail at the score check.
     */
    private double passScore;//设置的通过度
    private Button rlsbButton;
    private String faceType;
    private Bitmap faceBitmap;
    /**
     * Created while the activity is constructed, so it binds to that thread's looper; runnables
     * posted from the comparison worker thread run there and may show toasts and start activities.
     */
    private final Handler uiHandler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rlsbzpsc);
        initViews();
        fetchPassScore();
    }

    //调用接口，获取比对照片阈值（服务器值乘以100）
    public final void fetchPassScore(){
        // The request sends no parameters, and a result code of 1 is treated as success.
        HttpHelper.requestPost(this, "获取比对照片阈值", "app/getRlbdyz", new HashMap<String, String>(), "正在获取个人比对照片阈值", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String resultText) {
                if (resultCode == 1){
                    try {
                        // Example: xtcsz "0.8" gives 80. A missing key makes optString return "",
                        // so parsing throws NumberFormatException, which is caught and leaves
                        // passScore at 0.
                        passScore = Double.parseDouble(new JSONObject(resultText).optString("xtcsz")) * 100;
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    public final void initViews() {
        //标题栏
        LMTitleView lmTitleView = findViewById(R.id.lMTitleView);//标题栏
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textViewbdzpts = findViewById(R.id.textViewbdzpts);
        rlsbButton = findViewById(R.id.scrlsbzp);

        //人脸识别
        rlsbButton = findViewById(R.id.rlsb);
        rlsbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    //跳转到系统默认的图片裁剪
    public void startCrop(Uri uri){
        //启动系统的剪切功能的代码
        Intent intent=new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);//X方向上的比例
        intent.putExtra("aspectY", 1);//Y方向上的比例
        intent.putExtra("outputX", 150); //裁剪区的宽
        intent.putExtra("outputY", 150); //裁剪区的高
        intent.putExtra("return-data", true);
        // 按类型选择裁剪的请求码
        if ("1".equals(faceType)){
            this.startActivityForResult(intent, SDTY_PHONE_WITH_DATA);
        }else {
            this.startActivityForResult(intent, RLBD_PHONE_WITH_DATA);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            //相册选择后
            case PHOTO_REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();//得到图片的uri
                    startCrop(uri);//剪切图片
                }
                break;
            // 相机拍摄照片后，进行裁剪
            case PHOTO_REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // The camera result is not read from the intent; the photo is expected as
                    // head.jpg at the root of external storage.
                    File tempFile = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                    Uri uri = Uri.fromFile(tempFile);//得到图片的uri
                    startCrop(uri); //剪切图片方法
                }
                break;
            //裁剪处理
            case RLBD_PHONE_WITH_DATA:
                // A null intent, for example when cropping is cancelled, leaves the screen
                // unchanged.
                if (data != null) {
                    //获取传过来的Blundle
                    Bundle bundle = data.getExtras();
                    faceBitmap = bundle.getParcelable("data");
                    if (faceBitmap != null){
                        //调用接口传输-------调用获取之前保存的接口，然后进行比对
                        loadStoredPhoto(encodeBitmap(faceBitmap));
                    }else{
                        Toast.makeText(this,"人脸识别出错，请稍后再试！",Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //调用接口，获取比对照片
    public final void loadStoredPhoto(String photoConvert){
        Map<String,String> params = new HashMap<>();
       // The stored comparison photo is looked up by the current user's id.
       params.put("userId",LMApplication.getNewUserId());//用户的id
        HttpHelper.requestPost(this, "获取比对照片", "app/getBdzp", params, "正在获取个人比对照片", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String resultText) {
                if (resultCode == 1){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(resultText);
                        //判断是否返回了比对照片
                        if (!"".equals(jsonObject.optString("sgzp")) && jsonObject.optString("sgzp") != null){
                            storedPhoto = jsonObject.optString("sgzp");//存储返回的照片的base64值
                            compareFaces(photoConvert);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //将bitmap转换为base64
    public String encodeBitmap(Bitmap bitmap){
        String ret = null;
        ByteArrayOutputStream os = null;
        if (bitmap != null) {
            try {
                os = new ByteArrayOutputStream();
                // The bitmap is compressed as JPEG at quality 100 into memory, then Base64-encoded
                // with DEFAULT flags, which wrap the output into lines.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
                byte[] bitmapByte = os.toByteArray();
                ret = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) {
                        os.flush();
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null if the bitmap is null or if compression throws an IOException.
        return ret;
    }

    //传送两张base64照片进行比对
    public void compareFaces(final String photoConvert) {
        // The API call runs on a new thread, and its outcome is handed back to the UI thread
        // through uiHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("ImageA",photoConvert);//新拍摄的照片
                params.put("ImageB",storedPhoto);//存储的比对照片
                // Gson turns the map into a JSON object with ImageA for the new capture and ImageB
                // for the stored photo.
                String requestStr = new Gson().toJson(params);
                // Only the length is logged, because the request body holds two full Base64
                // images.
                Log.e("request", "CompareFace " + requestStr.length());
                // 接口调用
                compareResult = FaceApiClient.request("CompareFace", requestStr, FaceApiClient.defaultConfig);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //解析返回的json数据
                            JSONObject jsonObject = new JSONObject(compareResult.toString());
                            JSONObject response = jsonObject.getJSONObject("Response");
                            String score = response.optString("Score");
                            if ("".equals(score) || score == null){
                                JSONObject error = response.getJSONObject("Error");
                                Toast.makeText(RlbdzpscActivity.this, error.optString("Message"), Toast.LENGTH_SHORT).show();
                            }else {
                                Double aDouble = Double.parseDouble(score);
                                // Example: with passScore 80, a score of "85.3" passes and a score
                                // of "72" fails. With passScore 0 (threshold never loaded), every
                                // score fails.
                                if (passScore <= 0 || passScore> aDouble){//识别度，数值太小了（阈值未取到时也不通过）
                                    Toast.makeText(RlbdzpscActivity.this, "人脸识别不成功，请调整后再试！", Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(RlbdzpscActivity.this, "人脸识别成功！", Toast.LENGTH_SHORT).show();
                                    //记录此时的时间
                                    LMApplication.setReleaseTime(Long.toString(new Date().getTime()));
                                    Intent intent = new Intent(RlbdzpscActivity.this, TabMainActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged, so the user sees no message in that
                            // case.
                            Log.e("JSON error", e.getMessage());
                        }
                    }
                });
                }
        }).start();
    }
}
