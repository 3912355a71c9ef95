/*
 * Shows one record selected by the "jfid" intent extra, with text fields and a grid of photos. The
 * title button opens JiaFangAddActivity with the same "ryid", "jfid" and "name" extras. onCreate
 * builds the views once, and onResume calls loadRecordDetail each time, which fills the fields,
 * replaces the shared photos array and refreshes PhotoAdapter. The same array, as JSON text, is
 * handed to LMApplication.setPhoto. A tap on a non-empty photo opens ImageFindActivity with only
 * the tapped index.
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

import com.tianyou.jinducon.R;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.APP.FuWuXiDu.ImageFindActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaFangJiLuXiangQingActivity extends MyActivity {

    public TextView typeView, timeView, addressView;
    public TextView contentView;
    public GridView photoGrid;

    public PhotoAdapter photoAdapter;
    /**
     * Photo strings shown by the grid, replaced as a whole on each successful load. PhotoAdapter
     * and the click listener read this field, so both see the new array after reassignment.
     */
    public JSONArray photos = new JSONArray();


    /* Init Functions */

    public final void initScrollView() {
        // Runs only from onCreate, so the reloads made in onResume do not call scrollToTop again.
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
    }

    public final void initTitleBar() {
        LMTitleView titleView = findViewById(com.tianyou.jinducon.R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());

        // Left ImageView
        titleView.setLeftImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override public void onClick(View v) { finish(); }
        });

        // Right ImageView
        titleView.setRightImageViewImage(com.tianyou.jinducon.R.mipmap.lmtitleview_right_xiugai);
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Unlike the add button on the list screen, this one also forwards "jfid". All
                // three extras come from this activity's own intent rather than from the loaded
                // fields.
                Intent intent = new Intent(JiaFangJiLuXiangQingActivity.this, JiaFangAddActivity.class);
                intent.putExtra("ryid", getIntent().getStringExtra("ryid"));
                intent.putExtra("jfid", getIntent().getStringExtra("jfid"));
                intent.putExtra("name", getIntent().getStringExtra("name"));
                startActivity(intent);
            }
        });

    }



    /* Activity Lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tianyou.jinducon.R.layout.activity_jia_fang_ji_lu_xiang_qing);

        // Init Controls
        initTitleBar();
        initScrollView();
        bindViews();

    }

    @Override
    public void onResume() {
        // Runs on every resume, so coming back from the edit screen requests the record again.
        super.onResume();
        //reload
        loadRecordDetail();
    }

    /* Layout Functions */

    public void bindViews() {
        typeView = (TextView) findViewById(com.tianyou.jinducon.R.id.typeTextView);
        timeView = (TextView) findViewById(com.tianyou.jinducon.R.id.jfsjTextView);
        addressView = (TextView) findViewById(com.tianyou.jinducon.R.id.dizhiTextView);

        contentView = (TextView) findViewById(com.tianyou.jinducon.R.id.contentTextView);

        photoGrid = (GridView) findViewById(com.tianyou.jinducon.R.id.gridviewImg);
        photoAdapter = new PhotoAdapter();
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Empty entries open nothing, and so does an index past the end, where optString
                // gives "". The index is sent as a string in the extra "c".
                if (!photos.optString(i).equals("")) {
                    Intent intent = new Intent(JiaFangJiLuXiangQingActivity.this,ImageFindActivity.class);
                    intent.putExtra("c", "" + i);
                    startActivity(intent);
                }
            }
        });

    }



    /* Data Load */

    public void loadRecordDetail() {
        Map<String,String> params=new HashMap<String, String>();
        params.put("jfid", getIntent().getStringExtra("jfid"));
        HttpHelper.requestPost(JiaFangJiLuXiangQingActivity.this,
                "家访记录详情",
                "app/jf/getJfByJfid", params, "正在加载", new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int code, String result) {
                        switch (code) {
                            case 1:
                                try {
                                    JSONObject object = new JSONObject(result);

                                    // Only the first ten characters of "jfsj" are shown. A shorter
                                    // value is shown whole.
                                    String jfsj = object.optString("jfsj");
                                    timeView.setText(jfsj.length() > 10 ? jfsj.substring(0, 10) : jfsj);
                                    typeView.setText(object.optString("jflxmc"));
                                    contentView.setText(object.optString("jfnr"));
                                    addressView.setText(object.optString("jfdd"));

                                    // The "jfzp1" string is split into a JSONArray by
                                    // LMApplication and stored through setPhoto as JSON text, and
                                    // only then is the grid refreshed.
                                    photos = LMApplication.splitToJsonArray(object.optString("jfzp1"));
                                    LMApplication.setPhoto(photos.toString());
                                    photoAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            // Both error codes show the response text in a dialog whose confirm
                            // button adds no action. The fields keep whatever they showed before.
                            case 2:
                            case 3:
                                MessageDialog dialog = MessageDialog.create(JiaFangJiLuXiangQingActivity.this);
                                dialog.setMessage(result);
                                dialog.addConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {}
                                });
                                dialog.show();
                                break;
                        }
                    }
                });
    }



    /* Internal Object */

    public class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.length();
        }

        @Override
        public Object getItem(int i) {
            // No item objects are returned. The grid cells and the click listener read photos by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            // Ids are the positions.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            PhotoCellHolder holder;
            // Reuses a recycled cell through the holder kept in its tag, and inflates a new one
            // only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.tianyou.jinducon.R.layout.cell_image_find, null, false);
                holder = new PhotoCellHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PhotoCellHolder) convertView.getTag();
            }
            // Each cell passes its photo string and the default_image_s resource to
            // decodeBase64Image, so a missing index gives an empty string.
            LMApplication.decodeBase64Image(holder.photoView, photos.optString(i), com.tianyou.jinducon.R.mipmap.default_image_s);

            return convertView;
        }


        /**
         * Keeps the cell's image view so getView skips the lookup on reused cells.
         */
        public class PhotoCellHolder {
            public ImageView photoView;

            public PhotoCellHolder(View convertView) {
                photoView = convertView.findViewById(com.tianyou.jinducon.R.id.iv_judge_item);
            }
        }
    }
}
