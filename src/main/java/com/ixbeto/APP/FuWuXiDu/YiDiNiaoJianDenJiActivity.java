/*
 * Runs a form for registering a new off-site urine test or editing an existing one, then posts the
 * result to app/ydjc/save. onCreate builds the views and fetches two option lists. When no "id"
 * extra is present it presets the test unit from the current user. When an "id" extra is present,
 * initTitleBar loads the stored record into the form. Each choice is stored through setValueView,
 * with the visible label as the view's text and the code as its tag; submitRecord then checks
 * those tags and sends them. Slip photos move from camera or gallery through a crop step into two
 * parallel lists that feed both the grid and the upload. Picking a date looks up the test period
 * and keeps its id for the save.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import app.actionsheet.ActionSheet;
import app.ui.alert.MessageDialog;
import app.http.HttpHelper;
import app.ui.datepicker.OptionPickerDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result codes for startActivityForResult are 1 for the camera, 2 for the gallery, 3 for the
 * crop and 666 for the unit picker. onActivityResult dispatches on these same numbers, so any new
 * request needs a code that doesn't clash with them.
 */
public class YiDiNiaoJianDenJiActivity extends MyActivity {

    private TextView tv_submit;

    /**
     * Each of these four views gets its text and tag only through setValueView. A null tag means
     * nothing has been chosen yet, and submitRecord refuses to save while any of them is null.
     */
    private TextView jieguoTextView;
    private TextView danweiTextView;
    private TextView jianceriqiTextView;
    private TextView typeTextView;

    /**
     * The option lists come from loadTypeOptions once its request returns. Until then the dialog
     * has no entries to show.
     */
    private OptionPickerDialog typeDialog;

    private EditText jiancerenxingmingEditText;
    private EditText iphoneEditText;
    private EditText tbrEditText;

    /**
     * The text holds the period hint. The tag holds the period id from the last successful lookup,
     * or null, and submitRecord sends it as jczqid.
     */
    private TextView zhouqitishiTextView;

    //上传尿检单图片
    private File photoFile;
    /**
     * Set on every grid tap before the action sheet opens. addImage and the delete action both
     * read it later to decide which slot they act on.
     */
    public int selectedIndex;  //被点击图片的索引
    private GridView imageGrid;
    private ImageGridAdapter imageAdapter;
    /**
     * Assigned only when the camera is chosen. Code 1 in onActivityResult hands this same object
     * to cropImage, which compares it by reference.
     */
    private Uri cameraUri;

    /**
     * Empty until loadResultOptions succeeds. Before that, jiancejieguo builds a sheet with no
     * items.
     */
    private JSONArray resultArray = new JSONArray();
    /**
     * Read only as the date the picker opens on. A chosen date is never written back, so the
     * picker always opens on the date this object was created.
     */
    Calendar calendar = Calendar.getInstance(Locale.CHINA);

    /**
     * The two lists run in parallel: index i in each refers to the same picture. Every add, set
     * and remove changes both, so the Base64 upload always matches the thumbnails.
     */
    public List<String> imageBase64List = new ArrayList<String>();
    public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * Written by cropImage just before the crop is launched, and read back when result code 3
     * arrives.
     */
    private Uri cropUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_di_niao_jian_den_ji);

        initViews();
        // initViews must run before initTitleBar, because in edit mode initTitleBar starts
        // loadExistingRecord, whose callback writes into these views and into imageAdapter.
        initTitleBar();
        setupScrollView();
        // Both dictionary requests start at once, and nothing waits for them. The type dialog and
        // the result sheet stay empty until each answer arrives.
        loadTypeOptions("XSDPZL");
        loadResultOptions("NJJG");
        // A new registration (no id extra) fills the test unit from the current user's unit, which
        // jiancedanwei can later replace by hand; an edit keeps the record's unit.
        if (getIntent().getStringExtra("id") == null) loadUnitByUser();
    }


    /**
     * The picked unit comes back as result code 666. onActivityResult reads the "id" and "name"
     * extras from it.
     */
    public void jiancedanwei(View view){
        startActivityForResult(new Intent(this, YiDiNiaoJianDanWeiActivity.class), 666);
    }

    /**
     * Rebuilt from resultArray on every tap. The sheet position indexes resultArray directly,
     * which works because the items were added in the array's order.
     */
    public void jiancejieguo(View view){
        ActionSheet sheet = new ActionSheet(this);
        sheet.setCancelText("取消");
        String[] items = new String[resultArray.length()];
        for (int i = 0; i < resultArray.length(); i++) {
            items[i] = resultArray.optJSONObject(i).optString("label");
        }
        sheet.setItems(items);
        sheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The label becomes the visible text and the value becomes the tag that
                // submitRecord sends as jcjg.
                String jieguoName = resultArray.optJSONObject(position).optString("label");
                String jieguoValue = resultArray.optJSONObject(position).optString("value");
                setValueView(jieguoTextView, jieguoName, jieguoValue);
            }
        });
        sheet.showSheet();
    }

    public void jianceshijian(View view){
        // Theme 0 leaves the dialog on its default style.
        showDatePicker(0, jianceriqiTextView, calendar);
    }

    public void jiancetype(View view){
        typeDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupScrollView() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
    }

    public void initViews() {
        jieguoTextView = (TextView)findViewById(R.id.jieguoTextView);
        danweiTextView = (TextView)findViewById(R.id.danweiTextView);
        jianceriqiTextView = (TextView)findViewById(R.id.jianceriqiTextView);
        tv_submit = (TextView)findViewById(R.id.tv_submit);

        jiancerenxingmingEditText = (EditText)findViewById(R.id.jiancerenxingmingEditText);
        iphoneEditText = (EditText)findViewById(R.id.iphoneEditText);
        tbrEditText = (EditText)findViewById(R.id.tbrEditText);

        typeTextView = (TextView) findViewById(R.id.typeTextView);
        typeDialog = new OptionPickerDialog(this, "请选择检测种类");
        typeDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK listener puts getSelectedYear() into typeTextView's text and
                // getSelectedMonth() into its tag. That tag is what submitRecord sends as jczl.
                setValueView(typeTextView, typeDialog.getSelectedYear(), typeDialog.getSelectedMonth());
            }
        });

        zhouqitishiTextView = (TextView)findViewById(R.id.zhouqitishiTextView);

        // 初始化图片网格
        setupImageGrid();

        //关联身份提交颜色
        int typeColor = 0;
        String loginType = LMApplication.getUserType();
        // getUserType must return a numeric string, since parseInt throws NumberFormatException on
        // anything else. Every type except 11 falls back to typecolor1.
        switch (Integer.parseInt(loginType)){
            case 1: typeColor = R.color.typecolor1; break;
            case 11: typeColor = R.color.typecolor11; break;
            default: typeColor = R.color.typecolor1; break;
        }

        tv_submit.setBackground(YiDiNiaoJianDenJiActivity.this.getDrawable(typeColor));

        //提交
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All checks and the network save live in submitRecord. This listener only calls
                // it.
                submitRecord();
            }
        });
    }

    private void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lMTitleView.setRightImageViewImage(R.mipmap.lmtitleview_right_jilu);
        lMTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(YiDiNiaoJianDenJiActivity.this, YiDiNiaoJianJiLuActivity.class);
                startActivity(intent);
            }
        });
        // Whether the "id" extra is present picks between add mode and edit mode. onCreate and
        // submitRecord test the same extra.
        if(getIntent().getStringExtra("id") == null){
            lMTitleView.setTitleName("添加异地尿检");
        }else{
            lMTitleView.setTitleName("异地尿检修改");
            // In edit mode the button that opens the record list is hidden.
            lMTitleView.setRightRelativeLayoutVisibility(false);
            //加载修改项目
            loadExistingRecord();
        }
    }

    //尿检单图片网格
    private void setupImageGrid() {
        // The file name comes from the time this screen was built. Every camera shot taken here
        // writes to this same file, and each shot is cropped before the next one can overwrite it.
        photoFile = new File(Environment.getExternalStorageDirectory().getPath()+"/"+ System.currentTimeMillis()+".jpg");
        imageGrid = (GridView) findViewById(R.id.gv_judge_gridview);
        imageAdapter = new ImageGridAdapter(this);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true only for ACTION_MOVE swallows drag gestures in the grid itself,
                // while taps still reach the item click listener.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                selectedIndex = position;
                ActionSheet sheet = new ActionSheet(YiDiNiaoJianDenJiActivity.this);
                sheet.setCancelText("取消");
                // A position below bitmaps.size() is an existing picture and gets a delete option.
                // The trailing add cell offers only camera and gallery.
                if (position < bitmaps.size()) {
                    sheet.setItems("拍照", "从相册选取", "删除图片");
                } else {
                    sheet.setItems("拍照", "从相册选取");
                }
                sheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // This position belongs to the sheet and hides the grid position. Here 0
                        // is the camera, 1 is the gallery and 2 is delete, which exists only for
                        // existing pictures.
                        if (position == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // This authority string has to match a FileProvider entry declared
                                // for the app, or getUriForFile throws.
                                cameraUri = FileProvider.getUriForFile(YiDiNiaoJianDenJiActivity.this, "com.tianyou.jinducon.fileprovider", photoFile);
                                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                cameraUri = Uri.fromFile(photoFile);
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                            startActivityForResult(intent, 1);
                        } else if (position == 1) {
                            // Result code 2 returns the chosen image's Uri in data.getData().
                            Intent intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setType("image/*");
                            startActivityForResult(intent, 2);
                        } else {
                            // Both removals use the int overload of remove, so they delete by
                            // index. Keeping them together keeps the two lists aligned.
                            imageBase64List.remove(selectedIndex);
                            bitmaps.remove(selectedIndex);
                            imageAdapter.notifyDataSetChanged();
                        }}
                });
                sheet.showSheet();
            }
        });
    }

    /**
     * Draws each picture in bitmaps, plus a cell showing the add icon at positions past the last
     * picture. It reads the outer activity's lists directly, so notifyDataSetChanged is called
     * after every change to them.
     */
    public class ImageGridAdapter extends BaseAdapter {
        public ImageGridAdapter(Context context) {
        }

        public int getCount() {
            if (bitmaps.size() == 1) {
                return 1;
            }
            return (bitmaps.size() + 1);
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated only when there is no recycled view. Its holder is stored
            // in the tag so later calls can skip the findViewById lookups.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.item_image_cell, null, false);
                convertView.setTag(new ImageCellHolder(convertView));
            }
            ImageCellHolder holder = (ImageCellHolder) convertView.getTag();
            if (position < bitmaps.size()) {
                holder.photoView.setImageBitmap(bitmaps.get(position));
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The position goes into the button's tag because a recycled cell can be rebound
                // to another position. The (int) casts below unbox that tag, so remove(int)
                // deletes by index instead of searching for an Integer object.
                holder.deleteButton.setTag(position);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageBase64List.remove((int)v.getTag());
                        bitmaps.remove((int)v.getTag());
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Cells past the last picture show the add icon and hide the delete button.
                holder.photoView.setImageResource(R.mipmap.fuwu_add);
                holder.deleteButton.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holds the two image views of one cell, so each is found once per inflated view.
         */
        public class ImageCellHolder {
            public ImageView photoView;
            public ImageView deleteButton;

            public ImageCellHolder(View view) {
                photoView = (ImageView) view.findViewById(R.id.iv_judge_item);
                deleteButton = (ImageView) view.findViewById(R.id.escImageView);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera or crop, are ignored for every
        // request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // On API 24 and up cameraUri is a content Uri, so the crop is given that content
                // Uri with read access granted.
                cropImage(cameraUri);
            } else if (requestCode == 2) {
                cropImage(data.getData());
            } else if (requestCode == 3) {
                try {
                    // Reads the JPEG that the crop activity wrote to cropUri. If it can't be
                    // opened, the exception is printed and no picture is added.
                    Bitmap cropBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri));
                    addImage(cropBitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }else if (requestCode == 666) {
                // These extras come from the unit picker. The name is shown, and the id becomes
                // the tag that submitRecord sends as jcdw.
                String personnelId = data.getStringExtra("id");
                String personnelName = data.getStringExtra("name");
                setValueView(danweiTextView, personnelName, personnelId);
            }
        }
        // super runs after every branch, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the image to a crop activity asking for a 500 by 500 JPEG written to a new file, and
     * waits for result code 3. The check below is true only on the camera path, because that path
     * passes the very cameraUri object.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        if (uri == cameraUri && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("crop", "true");
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        // Each crop gets a new name from the current time, so an earlier output file is never
        // reused as the target.
        cropUri = Uri.parse("file:///"+Environment.getExternalStorageDirectory().getPath()+"/"+ System.currentTimeMillis()+".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    /**
     * Replaces the picture when the tapped cell held one, and appends when the add cell was
     * tapped. For example, with two pictures, selectedIndex 1 replaces the second picture, while
     * selectedIndex 2 appends a third.
     */
    public void addImage(Bitmap bitmap) {
        if (selectedIndex < bitmaps.size()) {
            imageBase64List.set(selectedIndex, LMApplication.encodeBase64(bitmap));
            bitmaps.set(selectedIndex, bitmap);
        } else {
            imageBase64List.add(LMApplication.encodeBase64(bitmap));
            bitmaps.add(bitmap);
        }
        imageAdapter.notifyDataSetChanged();
    }

    //加载检测种类选项
    private void loadTypeOptions(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        HttpHelper.requestPost(this, "检测种类", "app/getDictList", params, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int httpCode, String httpResponse) {
                switch (httpCode) {
                    case 1:
                        try {
                            JSONArray array = new JSONArray(httpResponse);
                            List<String> options = new ArrayList<>();
                            List<String> optionCodes = new ArrayList<>();
                            for (int n = 0; n < array.length(); n++) {
                                String option = array.optJSONObject(n).optString("label");
                                // Labels of 13 or more characters are cut to their first 12 plus
                                // "...". A 15-character label therefore shows 12 characters and
                                // the dots, while its code is kept whole at the same index.
                                if (option.length() >= 13) {
                                    options.add(option.substring(0, 12) + "...");
                                } else {
                                    options.add(array.optJSONObject(n).optString("label"));
                                }
                                optionCodes.add(array.optJSONObject(n).optString("value"));
                            }
                            typeDialog.setData(options, optionCodes);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        LMApplication.showToast(YiDiNiaoJianDenJiActivity.this, httpResponse);
                        break;
                    case 3:
                        LMApplication.showToast(YiDiNiaoJianDenJiActivity.this, httpResponse);
                        break;
                }
            }
        });
    }

    /**
     * On success it replaces resultArray outright, so a later call would swap in the new list.
     */
    private void loadResultOptions(String type) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        HttpHelper.requestPost(this, "检测结果", "app/getDictList", params, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int httpCode, String httpResponse) {
                switch (httpCode) {
                    case 1:
                        try {
                            JSONArray array = new JSONArray(httpResponse);
                            resultArray = array;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        LMApplication.showToast(YiDiNiaoJianDenJiActivity.this, httpResponse);
                        break;
                    case 3:
                        LMApplication.showToast(YiDiNiaoJianDenJiActivity.this, httpResponse);
                        break;
                }
            }
        });
    }

    /**
     * Fills every field of the form from the record whose id came in the "id" extra.
     */
    private void loadExistingRecord() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("jcid", getIntent().getStringExtra("id"));
        HttpHelper.requestPost(this, "回显异地尿检记录详情", "app/ydjc/getYdjcByJcid", params, "正在加载", new HttpHelper.ResponseCallback() {
            public void onResult(int httpCode, String httpResponse) {
                switch (httpCode) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(httpResponse);
                            //判断阴阳性
                            if(object.optString("jcjg").equals("1")){
                                setValueView(jieguoTextView,"阳性","1");
                            }else{
                                setValueView(jieguoTextView,"阴性","2");
                            }
                            //回显检测时间
                            setValueView(jianceriqiTextView,object.optString("jcsj"),object.optString("jcsj"));
                            //检测种类
                            setValueView(typeTextView,object.optString("jczlName"),object.optString("jczl"));
                            //检测单位
                            setValueView(danweiTextView,object.optString("jcdwmc"),object.optString("jcdw"));
                            //检测人姓名
                            jiancerenxingmingEditText.setText(object.optString("jcr"));
                            //检测人电话
                            iphoneEditText.setText(object.optString("lxdh"));
                            //填表人
                            tbrEditText.setText(object.optString("tbr"));
                            //尿检单照片
                            LMApplication.loadImagesIntoAdapter(imageAdapter,object.optString("fjxx"),imageBase64List,bitmaps);
                            //加载检测周期
                            loadInspectionPeriod();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        // On an error, the dialog's confirm button does nothing and the form stays
                        // empty.
                        MessageDialog dialog = MessageDialog.create(
                                YiDiNiaoJianDenJiActivity.this);
                        dialog.setMessage(httpResponse);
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
     * Only result code 1 is handled. On failure the unit is left unset, so submitRecord blocks
     * with its "get the test unit" prompt until a unit is picked by hand.
     */
    private void loadUnitByUser() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("ryid", LMApplication.getUserRemarks());
        HttpHelper.requestPost(this, "检测单位", "app/dqjc/getJcdwByRyid", params, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int httpCode, String httpResponse) {
                switch (httpCode) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(httpResponse);
                            //单位名称
                            String zxdwmc = object.optString("zxdwmc");
                            //单位代码
                            String zxdwdm = object.optString("zxdwdm");
                            setValueView(danweiTextView, zxdwmc, zxdwdm);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sends the user id and the current date tag. Code 1 builds a hint from zqs, dqzq, kssj and
     * jssj. Code 2 shows the server message, and code 3 shows a timeout notice.
     */
    private void loadInspectionPeriod() {
        Map<String, String> params = new HashMap<>();
        params.put("ryid", LMApplication.getUserRemarks());
        params.put("jcsj", (String)jianceriqiTextView.getTag());
        // The null loading text is passed here, where every other request passes one.
        HttpHelper.requestPost(this, "获取检测周期", "app/dqjc/getJczqByRyidAndJcsj", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int httpCode, String httpResponse) {
                // The tag is cleared before the result is handled. That way a failed lookup leaves
                // jczqid null instead of the previous date's period id.
                zhouqitishiTextView.setTag(null);
                switch (httpCode) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(httpResponse);
                            String tishi = "温馨提示：您输入的检测时间，属于"+object.optString("zqs")+"次尿检的第"+object.optString("dqzq")+"次，该周期时间段为"+object.optString("kssj")+"到"+object.optString("jssj");
                            zhouqitishiTextView.setText(tishi);
                            zhouqitishiTextView.setTag(object.optString("zqid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        zhouqitishiTextView.setText("温馨提示："+httpResponse);
                        break;
                    case 3:
                        zhouqitishiTextView.setText("温馨提示：获取检测周期连接超时");
                        break;
                }
            }
        });
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows its toast and stops. The
     * phone check compares length only: exactly 11 characters, with the digits not checked here.
     */
    public void submitRecord() {
        if (jianceriqiTextView.getTag() == null) {
            LMApplication.showToast(YiDiNiaoJianDenJiActivity.this, "请选择检测时间");
            return;
        }
        if (jieguoTextView.getTag() == null) {
            LMApplication.showToast(YiDiNiaoJianDenJiActivity.this, "请选择检测结果");
            return;
        }
        if (danweiTextView.getTag() == null) {
            LMApplication.showToast(YiDiNiaoJianDenJiActivity.this, "请获取检测单位");
            return;
        }

        if (typeTextView.getTag() == null) {
            LMApplication.showToast(YiDiNiaoJianDenJiActivity.this, "请选择检测种类");
            return;
        }

        if( jiancerenxingmingEditText.getText().length() < 1){
            LMApplication.showToast(YiDiNiaoJianDenJiActivity.this, "请输入检测人姓名");
            return;
        }

        if( iphoneEditText.getText().length() != 11){
            LMApplication.showToast(YiDiNiaoJianDenJiActivity.this, "请输入11位检测人电话");
            return;
        }

        if( bitmaps.size() < 1){
            LMApplication.showToast(YiDiNiaoJianDenJiActivity.this, "请上传尿检单");
            return;
        }

        if( tbrEditText.getText().length() < 1){
            LMApplication.showToast(YiDiNiaoJianDenJiActivity.this, "请输入填表人姓名");
            return;
        }


        Map<String, String> params = new HashMap<>();
        //区分添加或修改
        if(LMApplication.allNotEmpty(getIntent().getStringExtra("id"))){
            params.put("jcid", getIntent().getStringExtra("id"));
            params.put("shzt", getIntent().getStringExtra("shzt"));
        }else{
            params.put("jcid", "");
            params.put("shzt", "0");
        }
        params.put("ryid", LMApplication.getUserRemarks());
        // This value can be null if the period lookup failed or never ran for the current date.
        params.put("jczqid", (String)zhouqitishiTextView.getTag());
        params.put("jcsj", (String) jianceriqiTextView.getTag());
        params.put("jcjg", (String) jieguoTextView.getTag());
        params.put("jcdw", (String) danweiTextView.getTag());
        params.put("jcdwmc", danweiTextView.getText().toString());
        params.put("jcr", jiancerenxingmingEditText.getText().toString());
        params.put("tbr", tbrEditText.getText().toString());
        params.put("lxdh", iphoneEditText.getText().toString());
        params.put("jczl", (String) typeTextView.getTag());
        // Every picture's Base64 string goes into the single fjxx field, joined by
        // LMApplication.joinWithSeparator.
        params.put("fjxx", LMApplication.joinWithSeparator(imageBase64List));
        HttpHelper.requestPost(this, "异地尿检登记", "app/ydjc/save", params, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int httpCode, String httpResponse) {
                switch (httpCode) {
                    case 1:
                        // On success, confirming the dialog closes the screen. On errors the
                        // dialog only closes itself, so the user can fix the form and submit
                        // again.
                        MessageDialog dialog = MessageDialog.create(YiDiNiaoJianDenJiActivity.this);
                        dialog.setMessage(httpResponse);
                        dialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        dialog.show();
                        break;
                    case 2:
                    case 3:
                        MessageDialog dialog2 = MessageDialog.create(YiDiNiaoJianDenJiActivity.this);
                        dialog2.setMessage(httpResponse);
                        dialog2.addConfirmButton("确定", null);
                        dialog2.show();
                        break;
                }
            }
        });
    }

    /**
     * Every picked value is stored this way: the label as text and the code as tag. The yescolor
     * text marks the field as filled, and submitRecord checks the tag to see whether a value
     * exists.
     */
    public void setValueView(TextView textView, String labelText, String valueText){
        textView.setTextColor(getResources().getColor(R.color.yescolor));
        textView.setText(labelText);
        textView.setTag(valueText);
    }

    private void showDatePicker(int theme, final TextView view, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, theme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                // Calendar months start at 0, hence the +1. The date has no zero padding: a year y
                // with month index 2 and day 5 becomes "y-3-5". Label and tag are the same string,
                // and the period lookup then runs for the new date.
                setValueView(view, selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay, selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
                loadInspectionPeriod();
            }
        }, year, month, dayOfMonth);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        // The latest date allowed is now, so future dates can't be picked. An exception from
        // setMaxDate is swallowed and the dialog opens anyway.
        Date maxDate = Calendar.getInstance().getTime();
        try {
            datePicker.setMaxDate(maxDate.getTime()); // 当前日期之前的都可以选择
        } catch (Exception e) {
        }
        datePickerDialog.show();
    }
}
