/*
 * Shows the detail of one record, fetched by the "jcid" intent extra. The request is sent on every
 * onResume, so the screen reloads after returning from the edit screen. A successful reply fills
 * the text views and replaces the shared `images` array, taken from the "fjxxFj" field. The inner
 * ImageGridAdapter reads that array for both its count and its cells. Tapping a non-empty cell
 * opens ImageFindActivity with only the cell index. The title's right button forwards both "ryid"
 * and "jcid" to NiaoJianAddActivity.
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

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

/**
 * 尿检记录详情
 */
public class NiaoJianJiLuXiangQingActivity extends MyActivity {
    /**
     * These are bound in initViews during onCreate. Android always runs onCreate before the
     * onResume that starts the request, so the callback in loadDetail can write to them.
     */
    public TextView typeText;
    public TextView jcsjText;
    public TextView telText;
    public TextView danweiText;
    public TextView nameText;
    public TextView jcjgText;
    public TextView shrText;
    public TextView tbrText;
    public GridView imageGrid;
    public ImageGridAdapter imageAdapter;

    /**
     * Starts empty, so the grid shows zero cells until the first successful load. Each load
     * replaces the array rather than appending to it.
     */
    public JSONArray images = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_niao_jian_ji_lu_xiang_qing);

        this.initTitle();
        this.initScroll();

        this.initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.loadDetail();
    }

    /**
     * Resets the ScrollView to the top through LMApplication when the screen is created.
     */
    public final void initScroll() {
        LMApplication.scrollToTop((ScrollView) findViewById(R.id.scrollView));
    }

    public void initViews() {
        typeText = (TextView) findViewById(R.id.typeTextView);
        jcsjText = (TextView) findViewById(R.id.jcsjTextView);
        telText = (TextView) findViewById(R.id.telTextView);
        danweiText = (TextView) findViewById(R.id.danweiTextView);
        nameText = (TextView) findViewById(R.id.nameTextView);
        jcjgText = (TextView) findViewById(R.id.jcjgTextView);
        shrText = (TextView) findViewById(R.id.shrTextView);
        tbrText = (TextView) findViewById(R.id.tbrTextView);
        imageGrid = (GridView) findViewById(R.id.gridviewImg);

        imageAdapter = new ImageGridAdapter();
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // optString returns "" for a missing or out-of-range index, so taps on
                        // empty entries do nothing.
                        if (!images.optString(position).equals("")) {
                            Intent intent = new Intent(NiaoJianJiLuXiangQingActivity.this, ImageFindActivity.class);
                            // The index is sent as a String under the key "c", for example "2" for
                            // the third cell. The image data itself is not placed in the intent.
                            intent.putExtra("c", position+"");
                            startActivity(intent);
                        }
                    }
                }
        );
    }

    public final void initTitle() {
        LMTitleView title = (LMTitleView) findViewById(R.id.lMTitleView);
        title.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());

        title.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        title.setLeftRelativeLayoutClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        title.setRightImageViewImage(R.mipmap.lmtitleview_right_xiugai);
        title.setRightRelativeLayoutClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Forwards both extras this screen was started with, so the add screen receives a
                // "jcid" as well as a "ryid".
                Intent intent = new Intent(NiaoJianJiLuXiangQingActivity.this,  NiaoJianAddActivity.class);
                intent.putExtra("ryid", getIntent().getStringExtra("ryid"));
                intent.putExtra("jcid", getIntent().getStringExtra("jcid"));
                startActivity(intent);
            }
        });
    }

    /**
     * Only the "jcid" extra is posted. The string "正在加载" is passed as the loading text for
     * HttpHelper.
     */
    public void loadDetail() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("jcid", getIntent().getStringExtra("jcid"));

        HttpHelper.requestPost(this, "尿检记录详情", "app/dqjc/getDqjcByJcid", data, "正在加载", new HttpHelper.ResponseCallback() {

            @Override
            public void onResult(int status, String message) {
                // Status 1 carries the JSON body in `message`. Statuses 2 and 3 carry text shown
                // in a dialog. Any other status is ignored.
                switch (status) {
                    case 1:
                        try {
                            JSONObject jcObject = new JSONObject(message);
                            jcsjText.setText(jcObject.optString("jcsj"));
                            typeText.setText(jcObject.optString("jczlName"));
                            telText.setText(jcObject.optString("lxdh"));
                            danweiText.setText(jcObject.optString("jcdwmc"));
                            nameText.setText(jcObject.optString("jcr"));
                            shrText.setText(jcObject.optString("shr"));
                            tbrText.setText(jcObject.optString("tbr"));
                            // Only the exact string "1" shows "阳性". Any other value, including a
                            // missing field, shows "阴性".
                            if("1".equals(jcObject.optString("jcjg"))){
                                jcjgText.setText("阳性");
                            }else {
                                jcjgText.setText("阴性");
                            }

                            // The attachment string is split into a JSONArray by LMApplication.
                            // That array becomes the adapter's data source.
                            images = LMApplication.splitToJsonArray(jcObject.optString("fjxxFj"));
                            // The same array is passed as JSON text to LMApplication.setPhoto on
                            // each successful load. The grid click sends only an index into this
                            // order.
                            LMApplication.setPhoto(images.toString());

                            imageAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // If `message` is not valid JSON, the views already set and the
                            // previous `images` remain unchanged.
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                    case 3:
                        MessageDialog dialog = MessageDialog.create(NiaoJianJiLuXiangQingActivity.this);
                        dialog.setMessage(message);
                        // The confirm listener has an empty body.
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

    /**
     * Reads the outer `images` field directly. After that field is reassigned,
     * notifyDataSetChanged makes the grid re-query getCount and getView.
     */
    public class ImageGridAdapter extends BaseAdapter {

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
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ImageViewHolder holder;
            // Views are recycled: the holder is stored in the view's tag on first inflation and
            // read back afterwards, so findViewById runs once per cell view.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image_find, null, false);
                holder = new ImageViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            // Each entry is passed to LMApplication.decodeBase64Image, with
            // R.mipmap.default_image_s as the fallback resource.
            LMApplication.decodeBase64Image(holder.imageView, images.optString(position), R.mipmap.default_image_s);
            return convertView;
        }

        // holder
        public class ImageViewHolder {
            public ImageView imageView;

            public ImageViewHolder(View root) {
                this.imageView = (ImageView) root.findViewById(R.id.iv_judge_item);
            }
        }
    }

}
