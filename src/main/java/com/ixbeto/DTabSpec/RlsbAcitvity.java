/*
 * Gates entry to the main tab screen behind a face match against the user's stored comparison
 * photo, or collects that photo first if the server has none. On create, the stored photo is
 * loaded from app/getBdzp, and the reply switches the screen into compare mode (start button) or
 * upload mode (upload button, pickMode "1"). Camera or gallery results go through cropImage, which
 * returns request code 3 (upload the cropped bitmap) or 4 (refetch the stored photo, then compare)
 * depending on pickMode. The comparison runs on a worker thread and hands its result to the main
 * thread through handler. The threshold is fetched asynchronously when start is tapped, and it
 * stays NaN until that reply arrives.
 */
package com.ixbeto.DTabSpec;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ui.alert.MessageDialog;
import app.http.HttpHelper;
import app.face.FaceApiClient;

import com.fenvirex.LMApplication.LMApplication;
import com.google.gson.Gson;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.TabMainActivity.TabMainActivity;
import com.ixbeto.APP.FuWuSheGong.CkbdzpActivity;
import com.tianyou.jinducon.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RlsbAcitvity extends MyActivity {
    /**
     * Raw CompareFace reply, written by the worker thread in compareFaces and read only inside the
     * runnable that thread posts afterwards.
     */
    public String responseJson;
    public Button uploadButton;
    public Button startButton;
    public TextView hintTextView;
    /**
     * Set to "1" only when the server has no stored photo; cropImage reads it to pick request code
     * 3 (upload) instead of 4 (compare). It stays null otherwise.
     */
    public String pickMode;
    public TextView tipTextView;
    /**
     * Stored comparison photo taken from the "sgzp" field, sent as ImageB in compareFaces.
     */
    public String savedPhoto;
    public Button viewButton;
    /**
     * Minimum match score on a 0 to 100 scale; NaN until fetchThreshold succeeds, and a NaN
     * threshold makes every comparison fail.
     */
    public double threshold = Double.NaN;
    public Bitmap selectedBitmap;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it run
     * on the main thread and may touch views.
     */
    public final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rlsb);
        // Must run before loadComparePhoto, because that request's callback changes the visibility
        // of the views initViews looks up.
        initViews();
        loadComparePhoto();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Posts with no parameters; only response type 1 is parsed, and any other type or a parse
     * error leaves threshold unchanged.
     */
    public final void fetchThreshold(){
        Map<String,String> params = new HashMap<>();
        HttpHelper.requestPost(this,"获取比对照片阈值", "app/getRlbdyz",params, "正在获取个人比对照片阈值", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int responseType, String result) {
                switch (responseType){
                    case 1:
                        try {
                            JSONObject json=new JSONObject(result);
                            String xtcsz=json.optString("xtcsz");
                            // Converts the server fraction to a percentage to match the Score
                            // scale, e.g. xtcsz "0.85" gives 85.0.
                            threshold=Double.parseDouble(xtcsz)*100;
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
    /**
     * Decides the screen mode from whether the server holds a stored photo for the current user.
     */
    public final void loadComparePhoto(){
        Map<String,String> params = new HashMap<>();
        params.put("userId", LMApplication.getUid());
        HttpHelper.requestPost(this,"获取比对照片", "app/getBdzp",params, "正在获取个人比对照片", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int responseType, String result) {
                switch (responseType){
                    case 1:
                        try {
                            JSONObject json=new JSONObject(result);
                            // Non-empty sgzp means compare mode; an empty or missing field means
                            // upload mode.
                            if (!"".equals(json.optString("sgzp"))&&json.optString("sgzp")!=null){
                                savedPhoto=json.optString("sgzp");
                                startButton.setVisibility(View.VISIBLE);
                                tipTextView.setVisibility(View.VISIBLE);
                                uploadButton.setVisibility(View.GONE);
                                hintTextView.setVisibility(View.GONE);
                            }else {
                                startButton.setVisibility(View.GONE);
                                tipTextView.setVisibility(View.GONE);
                                uploadButton.setVisibility(View.VISIBLE);
                                hintTextView.setVisibility(View.VISIBLE);
                                // Makes the next crop result go to uploadPhoto instead of the
                                // comparison.
                                pickMode="1";
                                viewButton.setVisibility(View.GONE);
                            }

                            // Looks the views up again and reattaches their listeners; the
                            // visibility set just above is kept.
                            initViews();
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public final void initViews() {
        LMTitleView lmTitleView=findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back clears the stored login fields and restarts the login screen as a new task
                // that replaces the existing back stack, so leaving this screen logs the user out.
                LMApplication.setNewUserId("");
                LMApplication.setUserId("");
                LMApplication.setPassword("");
                LMApplication.setUserType("");
                LMApplication.setUserName("");
                LMApplication.setUserImage("");
                LMApplication.setReleaseTime("");

                Intent intent=new Intent(RlsbAcitvity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("flag",true);
                startActivity(intent);
            }
        });
        hintTextView=findViewById(R.id.textViewbdzpts);
        uploadButton = findViewById(R.id.scrlsbzp);
        tipTextView=findViewById(R.id.textViewTiShi);
        startButton = findViewById(R.id.rlsb);
        // Start requests the threshold in parallel with the camera, so the threshold reply usually
        // arrives before the crop and compare steps finish.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchThreshold();
                Toast.makeText(RlsbAcitvity.this, "请进行人脸识别！", Toast.LENGTH_SHORT).show();
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to head.jpg in the app's external files
                // directory; onActivityResult reads it back from the same path under request code
                // 2.
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RlsbAcitvity.this, "com.tianyou.jinducon.fileprovider", new File(getExternalFilesDir(null),"head.jpg")));
                startActivityForResult(intent1, 2);
            }
        });
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("5555", "onClick: " );
                showPhotoDialog();
            }
        });
        viewButton=findViewById(R.id.ckbdzp);
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(RlsbAcitvity.this,CkbdzpActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 gallery pick, 2 camera capture, 3 crop for upload, 4 crop for compare.
        // Codes 1 and 2 both lead to cropImage.
        if (requestCode==1){
            if (resultCode==RESULT_OK){
                Uri uri=data.getData();
                cropImage(uri);
            }
        }else if (requestCode==2){
            if (resultCode==RESULT_OK){
                // With EXTRA_OUTPUT set, the photo is read from the file given to the camera
                // rather than from data.
                File new_file = new File(getExternalFilesDir(null) + "/head.jpg");
                Uri uri=FileProvider.getUriForFile(this, "com.tianyou.jinducon.fileprovider", new_file);
                cropImage(uri);
            }
        }else if (requestCode==4){
            // The crop activity returns a small bitmap under "data" because cropImage sets
            // return-data to true.
            if (data != null && data.getExtras() != null) {
                Bundle extras = data.getExtras();
                selectedBitmap = extras.getParcelable("data");
                if (selectedBitmap != null) {
                    // The new image becomes ImageA, and the stored photo is fetched again before
                    // comparing.
                    fetchSavedPhotoThenCompare(encodeBitmap(selectedBitmap));
                }else {
                    Toast.makeText(RlsbAcitvity.this,"人脸识别出错，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }
        }else if (requestCode==3){
            if (data!=null && data.getExtras()!=null){
                Bundle extras = data.getExtras();
                selectedBitmap = extras.getParcelable("data");
                if (selectedBitmap != null) {
                    uploadPhoto(selectedBitmap);
                }else {
                    Toast.makeText(RlsbAcitvity.this,"人脸识别出错，请稍后再试！",Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Offers a gallery or camera source for the upload photo; each choice starts its activity and
     * then dismisses the dialog.
     */
    public final void showPhotoDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_select_photo, null);
        TextView tv_select_gallery = view.findViewById(R.id.tv_select_gallery);
        TextView tv_select_camera = view.findViewById(R.id.tv_select_camera);
        tv_select_gallery.setOnClickListener(new View.OnClickListener() {// 在相册中选取
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                intent1.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent1, 1);
                dialog.dismiss();
            }
        });
        tv_select_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(RlsbAcitvity.this, "com.tianyou.jinducon.fileprovider", new File(getExternalFilesDir(null),"head.jpg")));
                startActivityForResult(intent1, 2);
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }
    /**
     * Encodes the bitmap as a JPEG at quality 100 and then as Base64 with DEFAULT flags, which add
     * line breaks. Returns null for a null bitmap or if an IOException is thrown.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes,Base64.DEFAULT);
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
    /**
     * Refetches the stored photo so that ImageB is the current server copy. If the reply is not
     * type 1 or sgzp is empty, no comparison runs and no message is shown.
     */
    public final void fetchSavedPhotoThenCompare(final String imageA) {
        Map<String,String> params = new HashMap<>();
        params.put("userId", LMApplication.getUid());
        HttpHelper.requestPost(this,"获取比对照片", "app/getBdzp",params, "正在获取个人比对照片", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int responseType, String result) {
                switch (responseType){
                    case 1:
                        try {
                            JSONObject json=new JSONObject(result);
                            if (!"".equals(json.optString("sgzp"))&&json.optString("sgzp")!=null){
                                savedPhoto=json.optString("sgzp");
                                compareFaces(imageA);
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Launches the system crop intent for a 1:1 image scaled to 150 by 150 pixels, returned inline
     * as a bitmap.
     */
    public void cropImage(Uri uri){
        //修剪图像
        Intent intent=new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri,"image/*");
        // A FileProvider uri from the camera path is readable by the crop activity only with this
        // grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop","true");
        //设置宽高比例
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);
        //设置裁剪图片的宽高
        intent.putExtra("outputX",150);
        intent.putExtra("outputY",150);
        intent.putExtra("return-data", true);//若为false则表示不返回数据
        // In upload mode the crop result goes to code 3; in every other case it goes to code 4,
        // the comparison path.
        if ("1".equals(pickMode)) {
            startActivityForResult(intent, 3);
        }else {
            startActivityForResult(intent, 4);
        }
    }
    /**
     * Uploads the cropped photo as Base64 together with the user id to app/Scbdzp.
     */
    public final void uploadPhoto(Bitmap bt){
        String image=null;
        if (bt!=null){
            image= bitmapToBase64(bt);
        }else {
            image="";
        }
        Map<String,String> params = new HashMap<>();
        params.put("base64", image);
        params.put("userId", LMApplication.getUid());
        // The request is skipped when encoding returned null.
        if (image!=null){
            HttpHelper.requestPost(this,"上传比对照片", "app/Scbdzp",params, null, new HttpHelper.ResponseCallback() {
                @Override
                public void onResult(int responseType, String result) {
                    switch (responseType){
                        case 1:
                            Log.e("上传头像","成功");
                            // On success the release time is cleared, and this screen is replaced
                            // by the main tabs.
                            LMApplication.setReleaseTime("");
                            finish();
                            Intent intent=new Intent(RlsbAcitvity.this,TabMainActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            Toast.makeText(RlsbAcitvity.this,"比对照片上传失败",Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            // Response type 3 shows the server's text in a dialog with a single
                            // confirm button.
                            MessageDialog messageDialog = MessageDialog.create(RlsbAcitvity.this);
                            messageDialog.setMessage(result);
                            messageDialog.addConfirmButton("确定", null);
                            messageDialog.show();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Same encoding as bitmapToBase64, JPEG at quality 100 then Base64 DEFAULT; this is the
     * version the compare path uses.
     */
    public  String encodeBitmap(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes,Base64.DEFAULT);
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

    /**
     * Runs the network call off the main thread and sends JSON of the form {"ImageA": new photo,
     * "ImageB": savedPhoto}; only the request length is logged.
     */
    public void compareFaces(final String imageA){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("ImageA", imageA);
                params.put("ImageB", savedPhoto);
                String request = new Gson().toJson(params);
                Log.e("request", "CompareFace " + request.length());
                // Blocks the worker thread until the reply arrives; the result is stored in the
                // field so the posted runnable can read it.
                responseJson = FaceApiClient.request("CompareFace", request, FaceApiClient.defaultConfig);
                handler.post(new Runnable() {// 需要使用handler，只有主线程才能对UI线程进行操作
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonString=new JSONObject(responseJson.toString());
                            // A reply that contains Response.Score is a completed comparison;
                            // otherwise the message in Response.Error is shown.
                            JSONObject object=jsonString.getJSONObject("Response");
                            String score=object.optString("Score");
                            if (!"".equals(score)&&score!=null){
                                Double requestScore=Double.parseDouble(score);
                                // Fails when the threshold is not yet known or the score is NaN.
                                // For example, with threshold 85.0 a score of 84.9 fails and a
                                // score of 85.0 passes, because only threshold greater than score
                                // fails.
                                if (Double.isNaN(threshold) || requestScore.isNaN() || threshold>requestScore){
                                    Toast.makeText(RlsbAcitvity.this,"人脸识别不成功，请调整后再试！",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(RlsbAcitvity.this, "人脸识别成功！", Toast.LENGTH_SHORT).show();
                                    // Records the success time in milliseconds as the release
                                    // time, then replaces this screen with the main tabs.
                                    LMApplication.setReleaseTime(Long.toString(new Date().getTime()));
                                    finish();
                                    Intent intent=new Intent(RlsbAcitvity.this,TabMainActivity.class);
                                    startActivity(intent);
                                }
                            }else {
                                JSONObject jsonObject= object.getJSONObject("Error");
                                String message=jsonObject.optString("Message");
                                Toast.makeText(RlsbAcitvity.this,message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            Log.e("JSON error",e.getMessage());
                        }
                    }
                });


            }
        }).start();
    }
}
