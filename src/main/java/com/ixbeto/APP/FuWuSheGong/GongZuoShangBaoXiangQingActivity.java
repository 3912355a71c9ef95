/*
 * Shows one work report, chosen by the "gzid" intent extra, and reloads it from the server each
 * time the page comes to the front. Each load fills the text fields, sets the status label and its
 * colour, shows or hides the review and operation panels, and fills an image grid. onCreate must
 * bind the views through initViews before onResume's loadDetail callback writes to them. The
 * images field is replaced on every load and is read by ImageAdapter and the grid's click handler,
 * so notifyDataSetChanged follows each replacement. The page can also open the edit screen with
 * the same gzid, or ask the server to withdraw the report and close once the result message is
 * confirmed.
 */
package com.ixbeto.APP.FuWuSheGong;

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
import com.ixbeto.APP.FuWuXiDu.ImageFindActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GongZuoShangBaoXiangQingActivity extends MyActivity {

    //图片数组
    public JSONArray images = new JSONArray();
    //图片的gridview
    public GridView zpStrGridView;
    //图片的adapter
    public ImageAdapter imageAdapter;

    //申报内容
    public TextView sbnrTextView;
    //申报时间
    public TextView sbsjTextView;
    //状态
    public  TextView statusTextView;
    //审批意见
    public TextView spyjTextView;
    //审批人
    public TextView sprTextView;
    //审批时间
    public TextView spsjTextView;


    /**
     * Passes this page's own gzid extra on to the edit screen unchanged. Because onResume calls
     * loadDetail, changes made there appear here when the user comes back.
     */
    public void xiugai(View view){
        Intent intent = new Intent(this, GongZuoShangBaoAddActivity.class);
        intent.putExtra("gzid", this.getIntent().getStringExtra("gzid"));
        startActivity(intent);
    }

    /**
     * Posts the gzid to the withdrawal endpoint. The callback's resultCode picks the branch: 1 is
     * handled as success, and 2 or 3 as failure, with the server text in data shown either way.
     * Any other code shows nothing.
     */
    public void chexiao(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("gzid", this.getIntent().getStringExtra("gzid"));

        HttpHelper.requestPost(this, "撤销工作上报", "app/KhGzsb/cxGzsbByGzid",
                params, "正在撤销", new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, String data) {
                        switch (resultCode) {
                            case 1:
                                final MessageDialog messageDialog = MessageDialog.create(GongZuoShangBaoXiangQingActivity.this);
                                messageDialog.setMessage(data);
                                // The page closes only when the dialog's button is tapped, not
                                // when the response arrives, so the server's message stays
                                // readable until the user confirms.
                                messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        GongZuoShangBaoXiangQingActivity.this.finish();
                                    }
                                });
                                messageDialog.show();
                                break;
                            case 2:
                            case 3:
                                MessageDialog failureAlertDialog = MessageDialog.create(GongZuoShangBaoXiangQingActivity.this);
                                failureAlertDialog.setMessage(data);
                                // No action is attached here, so nothing calls finish and the page
                                // stays open after a failed withdrawal.
                                failureAlertDialog.addConfirmButton("确定", null);
                                failureAlertDialog.show();
                                break;
                        }
                    }
                }
        );
    }


    /**
     * Sets up the title, scroll position and view references only once. Loading data is left to
     * onResume so that it also runs each time the page returns to the front.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_zuo_shang_bao_xiang_qing);
        this.initTitle();
        this.initScrollView();
        this.initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the details after the user returns from
        // the edit screen or the image viewer.
        this.loadDetail();
    }

    public void loadDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("gzid", this.getIntent().getStringExtra("gzid"));

        // On resultCode 1, data is parsed as a JSON object; a JSONException is only printed and
        // leaves the views as they were. Codes 2 and 3 show the server text in a dialog.
        HttpHelper.requestPost(this, "工作详情", "app/KhGzsb/genJuGongZuoIdChaKanRenWuXiangQing",
                params, "正在加载", new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, String data) {
                        switch (resultCode) {
                            case 1:
                                try {
                                    JSONObject jsonObject = new JSONObject(data);

                                    // The submission time is cut to its first 10 characters, so
                                    // "2024-01-05 09:30" shows as "2024-01-05". A value shorter
                                    // than 10 characters, including an empty or missing "sbsj", is
                                    // shown whole.
                                    String sbsj = jsonObject.optString("sbsj");
                                    GongZuoShangBaoXiangQingActivity.this.sbsjTextView.setText(sbsj.substring(0, Math.min(10, sbsj.length())));
                                    GongZuoShangBaoXiangQingActivity.this.sbnrTextView.setText(jsonObject.optString("sbnr"));
                                    //状态（status）：0未审核、1通过、2未通过
                                    if (jsonObject.optString("status").equals("1")) {
                                        statusTextView.setText("未审核");
                                        statusTextView.setTextColor(Color.parseColor("#e8a54c"));
                                        findViewById(R.id.shenheLinearLayout).setVisibility(View.GONE);
                                    } else {
                                        statusTextView.setText("已审核");
                                        statusTextView.setTextColor(Color.parseColor("#15c294"));
                                        findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                    }
                                    // Each known status sets both panels: 0 hides the review panel
                                    // and shows caozuoLinearLayout, 1 shows the review panel and
                                    // hides caozuoLinearLayout, and 2 shows both. So
                                    // caozuoLinearLayout is hidden only for status 1.
                                    switch (Integer.parseInt(jsonObject.optString("status"))) {
                                        case 0: //未审核
                                            statusTextView.setText("未审核");
                                            statusTextView.setTextColor(Color.parseColor("#e8a54c"));
                                            findViewById(R.id.shenheLinearLayout).setVisibility(View.GONE);
                                            findViewById(R.id.caozuoLinearLayout).setVisibility(View.VISIBLE);
                                            break;
                                        case 1: //通过
                                            statusTextView.setText("已通过");
                                            statusTextView.setTextColor(Color.parseColor("#15c294"));
                                            findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                            findViewById(R.id.caozuoLinearLayout).setVisibility(View.GONE);
                                            break;
                                        case 2: //未通过
                                            statusTextView.setText("未通过");
                                            statusTextView.setTextColor(Color.parseColor("#c21915"));
                                            findViewById(R.id.shenheLinearLayout).setVisibility(View.VISIBLE);
                                            findViewById(R.id.caozuoLinearLayout).setVisibility(View.VISIBLE);
                                            break;
                                    }
                                    GongZuoShangBaoXiangQingActivity.this.spyjTextView.setText(jsonObject.optString("spyj"));
                                    GongZuoShangBaoXiangQingActivity.this.sprTextView.setText(jsonObject.optString("spr"));
                                    GongZuoShangBaoXiangQingActivity.this.spsjTextView.setText(jsonObject.optString("spsj"));


                                    // 图片的处理
                                    if (LMApplication.allNotEmpty(new String[]{jsonObject.optString("zpStr")})) {
                                        images = LMApplication.splitToJsonArray(jsonObject.optString("zpStr"));
                                        findViewById(R.id.tupianLinearLayout).setVisibility(View.VISIBLE);
                                        LMApplication.setPhoto(images.toString());
                                    } else {
                                        //隐藏图片区域
                                        findViewById(R.id.tupianLinearLayout).setVisibility(View.GONE);
                                        // Resetting to an empty array keeps a previous load's
                                        // pictures from staying in the grid after a reload that
                                        // has none.
                                        images = new JSONArray();
                                    }
                                    // Needed after both branches because getCount and getView read
                                    // the images field directly; without it the grid would keep
                                    // the old tile count and contents.
                                    imageAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                            case 3:
                                MessageDialog failureAlertDialog = MessageDialog.create(GongZuoShangBaoXiangQingActivity.this);
                                failureAlertDialog.setMessage(data);
                                failureAlertDialog.addConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                failureAlertDialog.show();
                                break;
                        }
                    }
                }
        );
    }

    public final void initScrollView(){
        LMApplication.scrollToTop((ScrollView) findViewById(com.tianyou.jinducon.R.id.scrollView));
    }

    /**
     * Colours the title bar by user type and makes its left back icon close this page.
     */
    public final void initTitle(){
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds the text views and the grid. This must run before the first loadDetail callback, which
     * writes to these fields without null checks.
     */
    public void initViews(){
        sbnrTextView = (TextView)findViewById(R.id.sbnrTextView);
        sbsjTextView = (TextView)findViewById(R.id.sbsjTextView);
        statusTextView = (TextView)findViewById(R.id.statusTextView);
        spyjTextView = (TextView)findViewById(R.id.spyjTextView);
        sprTextView = (TextView)findViewById(R.id.sprTextView);
        spsjTextView = (TextView)findViewById(R.id.spsjTextView);

        zpStrGridView = (GridView)findViewById(R.id.zpStrGridView);
        imageAdapter = new ImageAdapter();
        zpStrGridView.setAdapter(imageAdapter);
        zpStrGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optString returns "" for an empty entry or a position past the end, so tapping
                // such a tile opens nothing. Otherwise the tapped position goes to
                // ImageFindActivity as the string extra "c", for example "2" for the third tile.
                if (!GongZuoShangBaoXiangQingActivity.this.images.optString(position).equals("")) {
                    Intent intent = new Intent(GongZuoShangBaoXiangQingActivity.this, ImageFindActivity.class);
                    intent.putExtra("c", "" + position);
                    startActivity(intent);
                }
            }
        });

    }


    /**
     * Grid adapter that reads straight from the activity's images field instead of holding its own
     * copy. Its tile count is the array length, so an empty array shows no tiles.
     */
    public class ImageAdapter extends BaseAdapter {

        public class ViewHolder {

            public ImageView imageView;

            public ViewHolder(View view) {
                this.imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
            }
        }

        public int getCount() {
            return GongZuoShangBaoXiangQingActivity.this.images.length();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled cells reuse the ViewHolder stored in their tag, and a new cell is inflated only
         * when convertView is null. Each entry string is passed to LMApplication.decodeBase64Image
         * together with R.mipmap.default_image_s for the cell's image view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflating with a null root means the layout_ attributes on the cell's root
                // element are not applied; the GridView supplies the cell's layout parameters.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image_find, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            LMApplication.decodeBase64Image(viewHolder.imageView, GongZuoShangBaoXiangQingActivity.this.images.optString(position), R.mipmap.default_image_s);


            return convertView;
        }
    }

}
