/*
 * Shows the detail of one pickup record and, when asked, the person it belongs to. onCreate sets
 * up the title bar, scrolls to the top and binds every view, including the image grid and its
 * adapter. Each onResume posts the record request keyed by the intent extra "id". When the extra
 * "type" is "1", it also shows the user block and posts a user request keyed by "ryid". Both
 * callbacks fill the bound TextViews. The record's attachment field becomes the JSONArray that the
 * grid adapter and its click handler index into. The title bar's right button opens the edit
 * screen for the same record.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.alert.MessageDialog;
import app.http.HttpHelper;
import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.APP.FuWuXiDu.ImageFindActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JieLingJiLuXiangQingActivity extends MyActivity {


    public TextView nickNameView;
    public TextView evaluateView;
    public TextView statusView;
    public TextView hujiView;
    public CircleImageView userIconView;
    public TextView recordTimeView;
    public TextView locationView;
    public TextView receiverNameView;
    public TextView receiverPhoneView;
    public TextView signerView;
    public TextView remarkView;
    public GridView imageGrid;
    public ImageAdapter imageAdapter;
    /**
     * Backs the image grid; it starts empty, so the grid shows no cells until the detail response
     * replaces this array.
     */
    public JSONArray imageList = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jie_ling_ji_lu_xiang_qing);

        // initViews must run here, before onResume, because both request callbacks write straight
        // into the view fields it assigns.
        initTitleBar();
        initScrollView();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running in onResume rather than onCreate means the detail is fetched again whenever the
        // screen returns to the front, for example after the edit screen closes.
        loadRecordDetail();

        // The user block is shown and loaded only when "type" is exactly "1"; any other value
        // hides it and skips the user request.
        if (getIntent().getStringExtra("type").equals("1")) {
            findViewById(R.id.userInfoLinearLayout).setVisibility(View.VISIBLE);
            loadUserInfo();
        } else {
            findViewById(R.id.userInfoLinearLayout).setVisibility(View.GONE);
        }


    }

    public final void loadRecordDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("ryjlid", getIntent().getStringExtra("id"));
        // The callback reads code 1 as a JSON object in the response body; codes 2 and 3 put the
        // response text in a dialog; any other code is ignored.
        HttpHelper.requestPost(this, "接领记录详情", "app/ryjl/getJlByRyjlid", params, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String response) {
                switch (code) {
                    case 1:
                        try {
                            JSONObject dataObj = new JSONObject(response);
                            // The time is cut to its first 16 characters, e.g. "2020-01-02
                            // 13:45:59" shows as "2020-01-02 13:45"; a value shorter than 16
                            // characters is shown whole.
                            String recordTime = dataObj.optString("jlsj");
                            recordTimeView.setText(recordTime.length() > 16 ? recordTime.substring(0, 16) : recordTime);
                            locationView.setText(dataObj.optString("jlddxz"));
                            receiverNameView.setText(dataObj.optString("jlr"));
                            receiverPhoneView.setText(dataObj.optString("jlrdh"));
                            signerView.setText(dataObj.optString("shr"));
                            remarkView.setText(dataObj.optString("bz"));
                            // Reassigning the field is enough for the grid, because ImageAdapter
                            // reads imageList on every call rather than keeping its own copy.
                            imageList = LMApplication.splitToJsonArray(dataObj.optString("fjxx"));
                            // The array's JSON text is also handed to LMApplication.setPhoto; the
                            // grid click passes only a position to the viewer, not the images
                            // themselves.
                            LMApplication.setPhoto(imageList.toString());
                            // Makes the grid ask getCount again, so the number of cells follows
                            // the new array length.
                            imageAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                    case 3:
                        MessageDialog dialog = MessageDialog.create(JieLingJiLuXiangQingActivity.this);
                        dialog.setMessage(response);
                        dialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        dialog.show();
                        break;
                }
            }
        });


    }

    public final void loadUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("ryid", getIntent().getStringExtra("ryid"));


        HttpHelper.requestPost(this, "用户信息", "app/jbxx/getJbxxByRyid", params, "正在提交", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String response) {
                switch (code) {
                    case 1:
                        try {
                            JSONObject dataObj = new JSONObject(response);
                            nickNameView.setText(dataObj.optString("xm"));
                            evaluateView.setText(dataObj.optString("zjhm"));
                            hujiView.setText(dataObj.optString("hjdDzmc"));
                            statusView.setText(dataObj.optString("ejgkxz"));
                            // The "zp" string goes to LMApplication.decodeBase64Image together
                            // with the default_head resource, to be drawn into the round avatar.
                            LMApplication.decodeBase64Image(userIconView, dataObj.optString("zp"), R.mipmap.default_head);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 2:
                    case 3:
                        MessageDialog dialog = MessageDialog.create(JieLingJiLuXiangQingActivity.this);
                        dialog.setMessage(response);
                        // A null listener is passed here, whereas the detail request passes an
                        // empty one; both dialogs carry a single confirm button.
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                        break;
                }
            }
        });
    }

    public final void initScrollView() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Ensures the page opens at its top.
        LMApplication.scrollToTop(scrollView);
    }

    public void initViews() {

        nickNameView = (TextView) findViewById(R.id.nickNames);
        evaluateView = (TextView) findViewById(R.id.evaluateTextView);
        statusView = (TextView) findViewById(R.id.zhuangtaiTextView);
        hujiView = (TextView) findViewById(R.id.hujiTextView);
        userIconView = (CircleImageView) findViewById(R.id.userIcoImageView);
        recordTimeView = (TextView) findViewById(R.id.jlsjTextView);
        locationView = (TextView) findViewById(R.id.jlwzTextView);
        receiverNameView = (TextView) findViewById(R.id.jlrmcTextView);
        receiverPhoneView = (TextView) findViewById(R.id.jlrdhTextView);
        signerView = (TextView) findViewById(R.id.shrTextView);
        remarkView = (TextView) findViewById(R.id.beizhuTextView);

        imageGrid = (GridView) findViewById(R.id.gridviewImg);
        imageAdapter = new ImageAdapter();
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optString yields "" for an empty entry and also for a missing index, so such
                // cells do not open the viewer.
                if (!imageList.optString(position).equals("")) {
                    Intent intent = new Intent(JieLingJiLuXiangQingActivity.this, ImageFindActivity.class);
                    // The position is sent as a string extra, e.g. position 2 becomes "2".
                    intent.putExtra("c", "" + position);
                    startActivity(intent);
                }
            }
        });
    }

    public final void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lMTitleView.setRightImageViewImage(R.mipmap.lmtitleview_right_xiugai);
        lMTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit screen receives the person id and this record's id, the latter renamed
                // to "ryjlid".
                Intent intent = new Intent(JieLingJiLuXiangQingActivity.this, RenYuanAddActivity.class);
                intent.putExtra("ryid", getIntent().getStringExtra("ryid"));
                intent.putExtra("ryjlid", getIntent().getStringExtra("id"));
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the enclosing imageList on every call, so it always reflects the array most recently
     * assigned by the detail callback.
     */
    public class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item; the grid click handler reads imageList directly instead of going
            // through the adapter.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageViewHolder viewHolder;
            if (convertView == null) {
                // View-holder pattern: a cell is inflated once and its holder stored as the tag,
                // so a recycled convertView only needs its image reset.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image_find, null, false);
                viewHolder = new ImageViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ImageViewHolder) convertView.getTag();
            }
            // Each cell draws the entry at its own position, with the default_image_s resource
            // passed alongside it.
            LMApplication.decodeBase64Image(viewHolder.imageView, imageList.optString(position), R.mipmap.default_image_s);
            return convertView;
        }

        public class ImageViewHolder {
            public ImageView imageView;

            public ImageViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
            }

        }
    }
}
