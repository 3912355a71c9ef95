/*
 * Shows one record whose id is the "hdid" extra of the launching intent. On each resume the id is
 * posted to app/gyhd/getGyhdByHdid, and on result type 1 the status, time, description, review
 * fields and image grid are filled. ImageAdapter reads the `images` field directly, so the grid
 * redraws when that field is replaced and notifyDataSetChanged is called. The same list is handed
 * to LMApplication.setPhoto, where ImageFindActivity reads it back, while the tapped position
 * travels as the "c" extra. xiugai and shanchu reuse the "hdid" extra to open the edit screen or
 * to post a delete.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Intent;
import android.graphics.Color;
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

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongYiHuoDongXiangQingActivity extends MyActivity {
    public TextView descriptionView, timeView, statusView;
    public TextView reviewOpinionView, reviewerView, reviewTimeView;

    public GridView imageGrid;
    public ImageAdapter adapter;
    /**
     * Starts as an empty array, so the adapter reports zero cells until the first successful load
     * replaces it.
     */
    public JSONArray images = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_yi_huo_dong_xiang_qing);

        initTitleView();
        initScrollView();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail is fetched on every resume, not only in onCreate, so the record is reloaded
        // when the user comes back from the edit screen opened by xiugai.
        loadDetail();
    }

    public final void initTitleView() {
        LMTitleView view = findViewById(R.id.lMTitleView);
        view.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        view.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        view.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public final void initScrollView() {
        ScrollView scrollView = findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
    }

    public void initViews() {
        descriptionView = findViewById(R.id.hdmsTextView);
        timeView = findViewById(R.id.hdsjTextView);
        statusView = findViewById(R.id.shztTextView);

        reviewOpinionView = findViewById(R.id.shyjTextView);
        reviewerView = findViewById(R.id.shrTextView);
        reviewTimeView = findViewById(R.id.shsjTextView);

        imageGrid = findViewById(R.id.hdtpGridView);
        adapter = new ImageAdapter();
        imageGrid.setAdapter(adapter);
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // optString returns "" for an out-of-range index or an empty entry, and such cells
                // don't open the viewer. Only the position is sent, as a string in extra "c",
                // because ImageFindActivity parses it with Integer.parseInt and takes the list
                // itself from LMApplication.getPhoto.
                if (!images.optString(i).equals("")) {
                    Intent intent = new Intent(GongYiHuoDongXiangQingActivity.this, ImageFindActivity.class);
                    intent.putExtra("c", "" + i);
                    startActivity(intent);
                }
            }
        });
    }

    public void setTextOrPlaceholder(TextView textView, String text) {
        // allNotEmpty gets a one-element array, so only this single value is checked. If the check
        // fails, the fixed placeholder "暂无" is written instead.
        if (LMApplication.allNotEmpty(new String[]{text})) {
            textView.setText(text);
        } else {
            textView.setText("暂无");
        }
    }

    public void xiugai(View view) {
        Intent intent = new Intent(this, GongYiHuoDongAddActivity.class);
        // The edit screen receives the same "hdid" this screen was opened with.
        intent.putExtra("hdid", getIntent().getStringExtra("hdid"));
        startActivity(intent);
    }

    public void shanchu(View view) {
        Map<String, String> pairs=new HashMap<>();
        pairs.put("hdid",getIntent().getStringExtra("hdid"));
        // Only the id is posted. On result type 1 the response text is shown and confirming the
        // dialog closes this screen. On types 2 or 3 the text is shown and the screen stays open.
        // Any other type does nothing.
        HttpHelper.requestPost(this, "公益活动删除", "app/gyhd/delete", pairs, "正在删除", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int RESULT_TYPE, String response) {
                switch (RESULT_TYPE){
                    case 1:{
                        final MessageDialog dialog = MessageDialog.create(GongYiHuoDongXiangQingActivity.this);
                        dialog.setMessage(response);
                        dialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                        dialog.show();
                    }
                    break;
                    case 2:
                    case 3:{
                        final MessageDialog dialog = MessageDialog.create(GongYiHuoDongXiangQingActivity.this);
                        dialog.setMessage(response);
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                    }break;
                }
            }
        });
    }

    public void loadDetail() {
        Map<String,String> map=new HashMap<>();
        map.put("hdid",getIntent().getStringExtra("hdid"));
        HttpHelper.requestPost(this, "公益活动详情", "app/gyhd/getGyhdByHdid", map, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int RESULT_TYPE, String response) {
                switch (RESULT_TYPE){
                    case 1:{
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // The "status" string is parsed as an int. 0, 1 and 2 each set their
                            // own label and colour. 0 hides the review block shenheLinearLayout,
                            // while 1 and 2 show it. Any other number leaves the status view and
                            // the review block as they were.
                            switch (Integer.parseInt(jsonObject.optString("status"))){
                                case 0:{
                                    statusView.setText("待审核");
                                    statusView.setTextColor(Color.parseColor("#e8a54c"));
                                    findViewById(R.id.shenheLinearLayout).setVisibility(View.GONE);
                                }break;
                                case 1:{
                                    statusView.setText("审核通过");
                                    statusView.setTextColor(Color.parseColor("#15c294"));
                                    findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                }break;
                                case 2:{
                                    statusView.setText("审核不通过");
                                    statusView.setTextColor(Color.parseColor("#c21915"));
                                    findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                }break;
                            }

                            timeView.setText(jsonObject.optString("hdsj"));
                            descriptionView.setText(jsonObject.optString("hdms"));
                            // The field is replaced before notifyDataSetChanged so that getCount
                            // and getView see the new list. setPhoto receives the array's JSON
                            // text, which ImageFindActivity parses back into a JSONArray.
                            images = LMApplication.splitToJsonArray(jsonObject.optString("hdtp"));
                            LMApplication.setPhoto(images.toString());
                            adapter.notifyDataSetChanged();

                            // The fields zgshsj, shr and shyj fill the review time, reviewer and
                            // opinion views, each falling back to the placeholder when empty.
                            setTextOrPlaceholder(reviewTimeView, jsonObject.optString("zgshsj"));
                            setTextOrPlaceholder(reviewerView, jsonObject.optString("shr"));
                            setTextOrPlaceholder(reviewOpinionView, jsonObject.optString("shyj"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }break;
                    case 2:
                    case 3:{
                        final MessageDialog dialog = MessageDialog.create(GongYiHuoDongXiangQingActivity.this);
                        dialog.setMessage(response);
                        // The confirm listener is empty, so unlike the delete success path the
                        // screen stays open after a failed load.
                        dialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        dialog.show();
                    }break;
                }
            }
        });
    }

    /**
     * Produces one grid cell per entry of the activity's current `images`. getItem returns null,
     * so callers work from the position only.
     */
    public class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.length();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GongYiHuoDongXiangQingActivity.ImageAdapter.ImageViewHolder holder;
            // The holder is created once per newly inflated cell and stored in its tag. Recycled
            // cells reuse it, and only the image is set again.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.cell_image_find, null, false);
                holder = new GongYiHuoDongXiangQingActivity.ImageAdapter.ImageViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (GongYiHuoDongXiangQingActivity.ImageAdapter.ImageViewHolder) view.getTag();
            }
            // The entry string for this position is passed to LMApplication.decodeBase64Image,
            // with default_image_s as the fallback resource.
            LMApplication.decodeBase64Image(holder.imageView, images.optString(i), R.mipmap.default_image_s);
            return view;
        }
        public class ImageViewHolder {
            public ImageView imageView;
            public ImageViewHolder(View itemView) {
                imageView = itemView.findViewById(R.id.iv_judge_item);
            }
        }
    }
}
