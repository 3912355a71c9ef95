/*
 * Shows the signed-in user's comparison photo. On creation it looks up the title bar and image
 * view, then posts the user id to the photo endpoint and decodes the Base64 photo from the reply
 * into the image view. A reply with no photo text shows a short failure toast instead.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.http.HttpHelper;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看比对照片页面
 */
public class CkbdzpActivity extends MyActivity {

    public ImageView photoView;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ckbdzp);

        // Must run before the request so that photoView is already set when the callback writes
        // the bitmap.
        initViews();

        loadComparePhoto();
    }

    public final void loadComparePhoto() {

        Map<String, String> query = new HashMap<String, String>();
        query.put("userId", LMApplication.getNewUserId());
        HttpHelper.requestPost(this, "获取比对照片", "app/getBdzp", query, "正在获取个人比对照片", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int requestCode, String content) {
                // Only code 1 is parsed; any other code is ignored and gives no feedback.
                switch (requestCode) {
                    case 1:{
                        try {
                            JSONObject jo = new JSONObject(content);
                            if("".equals(jo.optString("sgzp")) || jo.optString("sgzp") == null){
                                Toast.makeText(CkbdzpActivity.this, "比对照片查询失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                            }else{
                                byte[] b = Base64.decode(jo.optString("sgzp"), Base64.DEFAULT);
                                // If the decoded bytes are not an image, decodeByteArray returns
                                // null and the image view is left empty.
                                Bitmap bImage = BitmapFactory.decodeByteArray(b, 0, b.length);
                                photoView.setImageBitmap(bImage);
                            }
                            // Finds the views again and reattaches the back listener; the lookup
                            // returns the same image view, so the photo just set stays in place.
                            initViews();

                        } catch (JSONException e) {
                            // A malformed reply is only logged, so the user sees no message.
                            e.printStackTrace();
                        }

                        break;
                    }
                    default:{
                        break;
                    }
                }
            }
        });
    }

    public final void initViews(){

        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoView = (ImageView) findViewById(R.id.imageBdzp);



    }

}
