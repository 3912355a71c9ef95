/*
 * Lets a reviewer approve or reject a pending request whose kind comes from the "type" intent
 * extra, then posts the reviewer's name, phone and opinion to one of four server endpoints with a
 * matching status code. initTitle picks the title and button label and looks up the submit button,
 * which initForm then wires up, so onCreate must call them in that order. For the address-change
 * kinds there is also a region picker, filled by loadRegions through parseRegionTree, and a street
 * picker, filled by loadStreets from the county code that the region pick stores as the city text
 * view's tag. A photo grid takes camera or gallery images, passes each through a crop screen via
 * onActivityResult request codes 1, 2 and 3, and keeps the results in two index-aligned lists.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.actionsheet.ActionSheet;
import app.ui.alert.MessageDialog;
import app.http.HttpHelper;
import app.ui.picker.OptionsPicker;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.Pickerview.lib.WheelView;
import com.tianyou.jinducon.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ShenHeActivity extends MyActivity {
    /**
     * Base64 strings of the grid images, kept index-aligned with images; every add, set and remove
     * touches both lists at the same index.
     */
    public List<String> imagePaths = new ArrayList<>();
    /**
     * Bitmaps shown in the grid; its size decides whether a tapped cell replaces an existing image
     * or is the trailing add cell.
     */
    public List<Bitmap> images = new ArrayList<>();
    /**
     * Uri the camera writes its photo to; request 1 reads it back and passes it to cropImage.
     */
    public Uri cameraUri;
    //相机照片的文件
    public File cameraFile;
    //裁剪后图片的地址
    public Uri cropUri = null;
    public GridView gridView;
    public ImageAdapter imageAdapter;
    /**
     * Grid position tapped last. The action sheet's delete and setImage's replace-or-append both
     * read it, so it must keep its value until the camera, gallery and crop results have come
     * back.
     */
    public int selectedIndex;
    public Button btnSubmit;

    /**
     * Opinion, phone and name inputs; the submit listener validates them in the order name, phone,
     * opinion.
     */
    public EditText shyjEditText, shrdhEditText, shrmcEditText;
    /**
     * When checked, the region and street rows are shown, submitResidence requires both tags, and
     * sfbgzxd is sent as "1"; unchecked it is sent as "2".
     */
    public CheckBox cbCheckBox;

    //城市
    public TextView cityTextView;
    public TextView jiedaoTextView;
    /**
     * Linked three-level picker over provinceList, cityList and countyList; its selection writes
     * the county code into cityTextView's tag.
     */
    public OptionsPicker cityPicker;
    /**
     * Single-level picker over jiedaoList; its selection writes the street code into
     * jiedaoTextView's tag.
     */
    public OptionsPicker jiedaoPicker;

    public ArrayList<String> provinceList = new ArrayList<String>(); // 省
    /**
     * Entry i holds the city names of provinceList entry i.
     */
    public ArrayList<ArrayList<String>> cityList = new ArrayList<ArrayList<String>>();// 市
    /**
     * countyList.get(i).get(j) holds the county names of city j in province i; countyCodeList has
     * the same shape and holds the matching codes.
     */
    public ArrayList<ArrayList<ArrayList<String>>> countyList = new ArrayList<ArrayList<ArrayList<String>>>();// 区
    public ArrayList<ArrayList<ArrayList<String>>> countyCodeList = new ArrayList<ArrayList<ArrayList<String>>>();// 区
    public ArrayList<String> jiedaoList = new ArrayList<String>(); // 街道
    /**
     * Street codes, index-aligned with jiedaoList, so one picker index gives both the name and its
     * code.
     */
    public ArrayList<String> jiedaoCodeList = new ArrayList<String>(); // 街道

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled camera, gallery or crop screens fall through to super without touching the
        // image lists.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 1 is the camera started from the grid's action sheet; the Uri the photo
                // was written to (FileProvider's on API 24 and up) is handed to the crop screen.
                case 1:
                    cropImage(cameraUri);
                    break;
                // Request 2 is a gallery pick; the returned content Uri goes straight to the crop
                // screen.
                case 2:
                    cropImage(data.getData());
                    break;
                // Request 3 is the crop result, which the crop screen wrote to cropUri; the
                // decoded bitmap replaces or appends at selectedIndex.
                case 3:
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri));
                        setImage(bitmap);
                    } catch (FileNotFoundException e) {
                        // If the crop file cannot be opened, only the stack trace is printed and
                        // the grid stays as it was.
                        e.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_he);

        // initTitle must run first: it assigns btnSubmit, and initForm calls a method on that
        // button straight away.
        initTitle();

        initForm();
    }

    public final void initForm() {
        shyjEditText = (EditText) findViewById(R.id.shyjEditText);
        shrdhEditText = (EditText) findViewById(R.id.shrdhEditText);
        shrmcEditText = (EditText) findViewById(R.id.shrmcEditText);
        // Name and phone are prefilled from the signed-in user, so the reviewer can change them
        // but usually only types an opinion.
        shrmcEditText.setText(LMApplication.getUserName());
        shrdhEditText.setText(LMApplication.getAccount());

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure and show a single toast; for example, with an
                // empty name and a 10-digit phone, only the name message appears.
                if (shrmcEditText.getText().length() < 1) {
                    LMApplication.showToast(ShenHeActivity.this,"请输入审核人姓名");
                } else if (shrdhEditText.getText().length() != 11) {
                    LMApplication.showToast(ShenHeActivity.this,"请输入11位审核人电话");
                } else if (shyjEditText.getText().length()<1) {
                    LMApplication.showToast(ShenHeActivity.this,"请输入审核意见");
                } else if (LMApplication.containsSpecialChar(shyjEditText.getText().toString())) {
                    LMApplication.showToast(ShenHeActivity.this,"内容不能包含特殊字符！");
                } else {
                    // Each type picks an endpoint and a status: gk1/gk2 send "1"/"2" to
                    // submitRemoteManage, nj1/nj2 send "1"/"2" to submitInspection, qj5/qj6 send
                    // "5"/"6" to submitLeave, and dz1/dz2 send "3"/"2" to submitResidence. Any
                    // other type does nothing on submit.
                    String type = getIntent().getStringExtra("type");
                    if (type.equals("gk1")) {
                        submitRemoteManage("1");
                    } else if (type.equals("gk2")) {
                        submitRemoteManage("2");
                    } else if (type.equals("nj1")) {
                        submitInspection("1");
                    } else if (type.equals("nj2")) {
                        submitInspection("2");
                    } else  if (type.equals("qj5")) {
                        submitLeave("5");
                    }else  if (type.equals("qj6")) {
                        submitLeave("6");
                    } else  if (type.equals("dz1")) {
                        submitResidence("3");
                    }else  if (type.equals("dz2")) {
                        submitResidence("2");
                    }
                }

            }
        });

        jiedaoTextView = (TextView) findViewById(R.id.jiedaoTextView);
        cityTextView = (TextView) findViewById(R.id.cityTextView);
        cbCheckBox = (CheckBox) findViewById(R.id.cbCheckBox);
        cbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both rows are shown or hidden together. Hiding them does not clear tags that
                // were already picked.
                if (cbCheckBox.isChecked()) { //被选中
                    findViewById(R.id.jiedaoLinearLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.cityLinearLayout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.jiedaoLinearLayout).setVisibility(View.GONE);
                    findViewById(R.id.cityLinearLayout).setVisibility(View.GONE);
                }
            }
        });

        // The listener runs when the user confirms; the county entries it reads exist only after
        // parseRegionTree has filled the lists and set them on this picker.
        OptionsPicker.OptionsPickerBuilder pickerBuilder = new OptionsPicker.OptionsPickerBuilder(this, new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onTimeSelect(int options1, int option2, int options3, View v) {
                // The three indices come from the linked picker, so they index provinceList,
                // cityList and countyList in the same shape that parseRegionTree built. The county
                // code taken from the parallel countyCodeList becomes the text view tag.
                // A province without cities or a city without counties has no county to pick.
                if (countyList.get(options1).isEmpty() || countyList.get(options1).get(option2).isEmpty()) {
                    return;
                }
                // Names are joined with no separator; for example, province "A", city "B" and
                // county " C " give "ABC", because only the county name is trimmed.
                String address = provinceList.get(options1) + cityList.get(options1).get(option2) + countyList.get(options1).get(option2).get(options3).trim();
                setRegionText(cityTextView, address, countyCodeList.get(options1).get(option2).get(options3).trim());

                // A new region makes any earlier street choice stale, so the street lists, text
                // and tag are cleared.
                jiedaoList.clear();
                jiedaoCodeList.clear();
                jiedaoTextView.setTag(null);
                jiedaoTextView.setText("");
                jiedaoTextView.setHint("请选择");
            }
        });
        pickerBuilder.setSubmitText("确定");
        pickerBuilder.setCancelText("取消");
        pickerBuilder.setTitleText("城市选择");
        pickerBuilder.setSubmitTextSize(18);
        pickerBuilder.setTitleTextSize(20);
        pickerBuilder.setTitleColor(0xff000000);
        pickerBuilder.setSubmitColor(0xff000000);
        pickerBuilder.setCancelColor(0xff000000);
        pickerBuilder.setTopBgColor(Color.WHITE);
        pickerBuilder.setWheelBgColor(Color.WHITE);
        pickerBuilder.setItemTextSize(18);
        pickerBuilder.setLabels("","","");
        pickerBuilder.setCenterLabel(false);
        pickerBuilder.setCyclic(false);
        // Each time the picker opens it starts at the first province, its first city and that
        // city's first county.
        pickerBuilder.setInitialSelections(0, 0, 0);
        pickerBuilder.setDismissible(false);
        pickerBuilder.setDialogMode(false);
        pickerBuilder.setLineSpacing(5f);
        cityPicker = pickerBuilder.build();

        // Street picker keeps the library's default look apart from line spacing; only the first
        // index is used because its list has one level.
        OptionsPicker.OptionsPickerBuilder pickerBuilder2 = new OptionsPicker.OptionsPickerBuilder(this, new OptionsPicker.OnOptionsSelectListener() {
            @Override
            public void onTimeSelect(int options1, int option2, int options3, View v) {
                // Shows the street name and stores its trimmed code as the tag; submitResidence
                // sends that tag as zhixingdi.
                setRegionText(jiedaoTextView, jiedaoList.get(options1), jiedaoCodeList.get(options1).trim());
            }
        });
        pickerBuilder2.setLineSpacing(5f);
        jiedaoPicker = pickerBuilder2.build();

        // Every tap fetches the whole region tree again; parseRegionTree rebuilds the lists and
        // opens the picker once the response arrives.
        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRegions();
            }
        });

        jiedaoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Streets are looked up by county code, so they can be loaded only after a region
                // pick has set that tag.
                if (cityTextView.getTag()==null) {
                    LMApplication.showToast(ShenHeActivity.this,"请选择行政区划");
                } else {
                    loadStreets(cityTextView.getTag().toString());
                }

            }
        });

        initGrid();
    }

    /**
     * cameraFile is named once, here, so every photo taken while this activity lives goes to the
     * same path, and each new capture overwrites the last one before it is cropped.
     */
    public void initGrid() {
        //本地保存图片的根目录
        String path = Environment.getExternalStorageDirectory().getPath();
        //生成文件名
        String str = System.currentTimeMillis() + ".jpg";
        //拍照的文件，实际上是：/storage/emulated/0/...jpg 的文件
        cameraFile = new File(path + "/" + str);

        gridView = findViewById(R.id.sqsGridview);
        imageAdapter = new ImageAdapter(this);
        gridView.setAdapter(imageAdapter);

        // Returning true for ACTION_MOVE consumes drag events so the grid does not scroll itself;
        // other events return false and pass on, so taps still reach the item click listener.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Stored on the activity rather than kept local, because the picked image arrives
                // later in onActivityResult, which then reaches setImage.
                selectedIndex = position;
                final ActionSheet as = new ActionSheet(ShenHeActivity.this);
                as.setCancelText("取消");

                // A tap on an existing image also offers delete; a tap on the add cell offers only
                // camera and gallery. For example, with 2 images, positions 0 and 1 get three
                // items and position 2 gets two.
                if (selectedIndex < images.size()) {
                    as.setItems("拍照", "从相册选取", "删除图片");
                } else {
                    as.setItems("拍照", "从相册选取");
                }
                as.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // position is the index within the items set above: 0 is camera, 1 is
                        // gallery, and anything else is delete, which is offered only for existing
                        // image cells.
                        if (position==0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//跳转拍照
                            //版本判断，小于7.0，直接拿uri，如果大于7.0，则用FileProvider对文件进行转换。
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // FileProvider.getUriForFile throws if no provider is registered
                                // under this authority with a path that covers cameraFile.
                                cameraUri = FileProvider.getUriForFile(ShenHeActivity.this, "com.tianyou.jinducon.fileprovider", cameraFile);
                                //加入权限临时设置
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                cameraUri = Uri.fromFile(cameraFile);
                            }
                            //目的是把uri传进去
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                            //跳转
                            startActivityForResult(intent, 1);
                        } else if (position==1) {
                            //选择图片的功能
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 2);
                        } else {
                            // Removes at the same index from both lists so they stay aligned, then
                            // redraws the grid.
                            imagePaths.remove(selectedIndex);
                            images.remove(selectedIndex);
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                });

                as.showSheet();
            }
        });
    }

    public final void initTitle() {
        LMTitleView lmTitleView = (LMTitleView)findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }
        );

        // btnSubmit is looked up here, not in initForm, and initForm relies on it already being
        // set.
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        String type = getIntent().getStringExtra("type");
        // These four types are approvals; every other value, including gk2, nj2, qj6 and dz2, gets
        // the reject label.
        if (type.equals("gk1") || type.equals("nj1") || type.equals("qj5") || type.equals("dz1")) {
            lmTitleView.setTitleName("确认同意");
            btnSubmit.setText("确认同意");
        } else {
            lmTitleView.setTitleName("确认拒绝");
            btnSubmit.setText("确认拒绝");
        }

        // Only the address-change approval shows the address section, which holds the checkbox and
        // the region and street rows.
        if (type.equals("dz1")) {
            findViewById(R.id.dizhiLinearLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.dizhiLinearLayout).setVisibility(View.GONE);
        }
    }

    /**
     * The argument is the county code read from cityTextView's tag and is sent as xzqh; the
     * response is expected to be a JSON array of objects with xzmc and xzdm.
     */
    public final void loadStreets(String cityTextView) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("xzqh", cityTextView);
        HttpHelper.requestPost(this, "街道类型", "app/getXzjdTree", map, null,
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int responseCode, String responseString) {
                        // Code 1 parses the body; codes 2 and 3 show the body as a toast; code 0
                        // and any other code do nothing.
                        switch(responseCode){
                            case 0:
                                break;
                            case 1:
                                try {
                                    JSONArray serviceArray = new JSONArray(responseString);
                                    serviceArray.optJSONObject(0);

                                    // Both lists are cleared before refilling, so the picker never
                                    // mixes in streets from an earlier county. For example, 3
                                    // objects give 3 names and 3 codes at indices 0 to 2.
                                    jiedaoList.clear();
                                    jiedaoCodeList.clear();
                                    for (int i = 0; i < serviceArray.length(); i++) {
                                        jiedaoList.add(serviceArray.optJSONObject(i).optString("xzmc"));
                                        jiedaoCodeList.add(serviceArray.optJSONObject(i).optString("xzdm"));
                                    }
                                    // The picker opens only after a successful parse; a
                                    // JSONException leaves it closed.
                                    jiedaoPicker.setItems(jiedaoList);
                                    jiedaoPicker.show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                LMApplication.showToast(ShenHeActivity.this,responseString);
                                break;
                            case 3:
                                LMApplication.showToast(ShenHeActivity.this,responseString);
                                break;
                        }
                    }
                });
    }

    public final void submitResidence(String type) {
        // The street and region checks apply only when the checkbox is checked; when it is
        // unchecked, whatever tags the views hold are still sent, which is null for a row never
        // picked.
        if (cbCheckBox.isChecked()) {
            if (jiedaoTextView.getTag()==null) {
                LMApplication.showToast(ShenHeActivity.this,"请选择变更后乡镇街道");
                return;
            } else if (cityTextView.getTag()==null) {
                LMApplication.showToast(ShenHeActivity.this,"请选择变更后行政区划");
                return;
            }
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("zgid", LMApplication.getNewUserId());
        map.put("ryid", getIntent().getStringExtra("ryid"));
        // "1" when the checkbox is checked, "2" otherwise.
        map.put("sfbgzxd", cbCheckBox.isChecked() ? "1" : "2");
        map.put("zhixingdi", (String) jiedaoTextView.getTag());
        map.put("bghxzqh", (String) cityTextView.getTag());
        // The record id comes from the "id" extra, and the person id from "ryid".
        map.put("bgid", getIntent().getStringExtra("id"));
        map.put("shzt", type);
        map.put("shzgxm", shrmcEditText.getText().toString());
        map.put("shzglxfs", shrdhEditText.getText().toString());
        map.put("zgshyj", shyjEditText.getText().toString().trim());
        HttpHelper.requestPost(this, "保存地址变更审核结果", "app/shiJiJuZhuDiBianGen/shenHeXdrySq",map, "正在加载", new HttpHelper.ResponseCallback(){
                    @Override
                    public void onResult(int responseCode, String responseString) {
                        switch(responseCode){
                            case 0:
                                break;
                            case 1:
                                // Code 1 shows the response and closes the activity only after the
                                // reviewer confirms; codes 2 and 3 show it with a plain button and
                                // keep the form, so the input can be corrected and sent again.
                                MessageDialog dialog1 = MessageDialog.create(ShenHeActivity.this);
                                dialog1.setMessage(responseString);
                                dialog1.addConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                dialog1.show();
                                break;
                            case 2:
                                MessageDialog dialog2 = MessageDialog.create(ShenHeActivity.this);
                                dialog2.setMessage(responseString);
                                dialog2.addConfirmButton("确定", null);
                                dialog2.show();
                                break;
                            case 3:
                                MessageDialog dialog = MessageDialog.create(ShenHeActivity.this);
                                dialog.setMessage(responseString);
                                dialog.addConfirmButton("确定", null);
                                dialog.show();
                                break;
                        }
                    }
                });
    }

    /**
     * Same reviewer fields as the other submissions; only the record key, ydgkid, and the endpoint
     * differ. Prefixing with "" leaves the string value unchanged.
     */
    public final void submitRemoteManage(String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("ydgkid", getIntent().getStringExtra("id"));
        map.put("shzt", "" + type);
        map.put("shzgxm", shrmcEditText.getText().toString());
        map.put("shzglxfs", shrdhEditText.getText().toString());
        map.put("zgshyj", shyjEditText.getText().toString().trim());
        // Response handling matches submitResidence: code 1 closes the activity after
        // confirmation, and codes 2 and 3 only show the message.
        HttpHelper.requestPost(this, "异地管控审核", "app/ydgk/ydgkSh",map, "正在提交", new HttpHelper.ResponseCallback(){

                    @Override
                    public void onResult(int responseCode, String responseString) {
                        switch(responseCode){
                            case 0:
                                break;
                            case 1:
                                MessageDialog dialog1 = MessageDialog.create(ShenHeActivity.this);
                                dialog1.setMessage(responseString);
                                dialog1.addConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                dialog1.show();
                                break;
                            case 2:
                                MessageDialog dialog2 = MessageDialog.create(ShenHeActivity.this);
                                dialog2.setMessage(responseString);
                                dialog2.addConfirmButton("确定", null);
                                dialog2.show();
                                break;
                            case 3:
                                MessageDialog dialog = MessageDialog.create(ShenHeActivity.this);
                                dialog.setMessage(responseString);
                                dialog.addConfirmButton("确定", null);
                                dialog.show();
                                break;
                        }
                    }
                });
    }

    /**
     * Same as submitRemoteManage, but the record id is sent as jcid to the inspection endpoint.
     */
    public final void submitInspection(String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("jcid", getIntent().getStringExtra("id"));
        map.put("shzt", type);
        map.put("shzgxm", shrmcEditText.getText().toString());
        map.put("shzglxfs", shrdhEditText.getText().toString());
        map.put("zgshyj", shyjEditText.getText().toString().trim());
        HttpHelper.requestPost(this, "异地尿检审核", "app/ydjc/sh",map, "正在提交", new HttpHelper.ResponseCallback(){

                    @Override
                    public void onResult(int responseCode, String responseString) {
                        switch(responseCode){
                            case 0:
                                break;
                            case 1:
                                MessageDialog dialog1 = MessageDialog.create(ShenHeActivity.this);
                                dialog1.setMessage(responseString);
                                dialog1.addConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                dialog1.show();
                                break;
                            case 2:
                                MessageDialog dialog2 = MessageDialog.create(ShenHeActivity.this);
                                dialog2.setMessage(responseString);
                                dialog2.addConfirmButton("确定", null);
                                dialog2.show();
                                break;
                            case 3:
                                MessageDialog dialog = MessageDialog.create(ShenHeActivity.this);
                                dialog.setMessage(responseString);
                                dialog.addConfirmButton("确定", null);
                                dialog.show();
                                break;
                        }
                    }
                });
    }

    /**
     * Sends an empty parameter map; on code 1 the raw body goes to parseRegionTree, and codes 2
     * and 3 become toasts.
     */
    public final void loadRegions() {
        Map<String, String> map = new HashMap<String, String>();
        HttpHelper.requestPost(this, "行政规划", "app/getXzqhList", map, "正在获取",
                new HttpHelper.ResponseCallback(){

                    @Override
                    public void onResult(int responseCode, String responseString) {
                        switch(responseCode){
                            case 0:
                                break;
                            case 1:
                                parseRegionTree(responseString);
                                break;
                            case 2:
                                LMApplication.showToast(ShenHeActivity.this,responseString);
                                break;
                            case 3:
                                LMApplication.showToast(ShenHeActivity.this,responseString);
                                break;
                        }
                    }
                });
    }

    /**
     * Reads the activity's images list directly, so notifyDataSetChanged after any change to that
     * list is enough to redraw. The constructor ignores its context.
     */
    public class ImageAdapter extends BaseAdapter {

        public ImageAdapter(Context c) {
        }

        @Override
        public int getCount() {
            // With no images there is one cell, the add cell. With n images there are n + 1
            // cells, for example 3 images give 4 cells.
            return images.size()+1;

        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; the click handlers work from the position, not from
            // an item object.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled: a holder is created once per inflated cell and kept in its tag,
            // so later binds skip the findViewById lookups.
            if (convertView == null) {

                LayoutInflater inflter = LayoutInflater.from(parent.getContext());
                convertView = inflter.inflate(R.layout.item_image_cell, null, false);

                convertView.setTag(new ViewHolder(convertView));
            }
                ViewHolder holder = (ViewHolder) convertView.getTag();
                if (position<images.size()) {
                    holder.imageView.setImageBitmap(images.get(position));
                    holder.deleteView.setVisibility(View.VISIBLE);
                    // The position goes into the delete button's tag, and each bind sets a new
                    // listener, so a recycled view deletes the index it currently shows.
                    holder.deleteView.setTag(position);
                    holder.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // intValue gives a primitive int, so List.remove(int) removes by index
                            // rather than searching for an equal object.
                            imagePaths.remove(Integer.valueOf(view.getTag().toString()).intValue());
                            images.remove(Integer.valueOf(view.getTag().toString()).intValue());
                            imageAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // The last cell, at position images.size(), shows the add icon and hides the
                    // delete button.
                    holder.imageView.setImageResource(R.mipmap.fuwu_add);
                    holder.deleteView.setVisibility(View.GONE);
                }



            return convertView;
        }

        /**
         * Holds the image and delete views of one cell.
         */
        public class ViewHolder {
            public ImageView imageView;
            public ImageView deleteView;


            public ViewHolder(View view) {
                imageView = view.findViewById(R.id.iv_judge_item);
                deleteView = view.findViewById(R.id.escImageView);
            }
        }
    }

    //裁剪图
    public final void cropImage(Uri uri) {

        //裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The crop screen must read the source Uri, which a camera FileProvider Uri allows only
        // with this grant.
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("crop", "true");
        // Devices whose manufacturer string matches get a different aspect pair; all others ask
        // for a 1:1 crop.
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        //裁剪后图片的大小
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        //申请一个URI
        cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        // Each crop gets a new millisecond-named file under external storage; request 3 decodes
        // the result from cropUri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    /**
     * Same as the other submissions, but the record id is sent as "id" to the leave endpoint.
     */
    public final void submitLeave(String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", getIntent().getStringExtra("id"));
        map.put("shzt", type);
        map.put("shzgxm", shrmcEditText.getText().toString());
        map.put("shzglxfs", shrdhEditText.getText().toString());
        map.put("zgshyj", shyjEditText.getText().toString().trim());
        HttpHelper.requestPost(this, "保存请假审核结果", "app/qj/qjsh",map, "正在加载", new HttpHelper.ResponseCallback(){
                    @Override
                    public void onResult(int responseCode, String responseString) {
                        switch(responseCode){
                            case 0:
                                break;
                            case 1:
                                MessageDialog dialog1 = MessageDialog.create(ShenHeActivity.this);
                                dialog1.setMessage(responseString);
                                dialog1.addConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                dialog1.show();
                                break;
                            case 2:
                                MessageDialog dialog2 = MessageDialog.create(ShenHeActivity.this);
                                dialog2.setMessage(responseString);
                                dialog2.addConfirmButton("确定", null);
                                dialog2.show();
                                break;
                            case 3:
                                MessageDialog dialog = MessageDialog.create(ShenHeActivity.this);
                                dialog.setMessage(responseString);
                                dialog.addConfirmButton("确定", null);
                                dialog.show();
                                break;
                        }
                    }
                });
    }

    /**
     * 保存加载过来的本地图片
     *
     */
    public void setImage(Bitmap bitmap) {
        // Replaces when selectedIndex points at an existing image and appends otherwise. For
        // example, with 2 images, a result for index 1 replaces the second one, while one for
        // index 2, the add cell, appends and makes 3 images and 4 cells.
        if (selectedIndex < images.size()) {
            imagePaths.set(selectedIndex, LMApplication.encodeBase64(bitmap));
            images.set(selectedIndex, bitmap);
        } else {
            imagePaths.add(LMApplication.encodeBase64(bitmap));
            images.add(bitmap);
        }

        // Redraws the grid after the bitmap and its Base64 string are stored at the same index.
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Builds three parallel trees from the response: provinces, cities per province, and counties
     * with codes per city. The lists are cleared first, so each reload replaces them.
     */
    public final void parseRegionTree(String plain) {
        // A JSONException stops parsing without showing the picker; the lists keep whatever had
        // been added before the error.
        try {
            provinceList.clear();
            cityList.clear();
            countyList.clear();
            countyCodeList.clear();
            JSONArray serviceArray = new JSONArray(plain);
            serviceArray.optJSONObject(0);

            for (int i = 0; i < serviceArray.length(); i++) {
                // Names use xzqhmc at every level; codes are read only at county level, from
                // xzqhdm.
                provinceList.add(serviceArray.optJSONObject(i).optString("xzqhmc"));

                ArrayList<String> ritems = new ArrayList<String>();
                ArrayList<ArrayList<String>> item = new ArrayList<ArrayList<String>>();
                ArrayList<ArrayList<String>> idItem = new ArrayList<ArrayList<String>>();
                // A "children" value of the string "null" marks a leaf. A province without cities
                // adds an empty city list and an empty county entry, keeping the lists in line
                // with provinceList.
                if (!serviceArray.optJSONObject(i).optString("children").equals("null")) {
                    JSONArray tempCity = serviceArray.optJSONObject(i).optJSONArray("children");
                    // A province whose children array is empty still adds an empty city list and
                    // an empty county list, so the province index stays aligned.
                    if (tempCity.length() > 0) {
                        for (int j = 0; j < tempCity.length(); j++) {
                            ritems.add(tempCity.optJSONObject(j).optString("xzqhmc"));

                            ArrayList<String> ritem = new ArrayList<String>();
                            ArrayList<String> ridItem = new ArrayList<String>();
                            // A city without counties still adds empty name and code lists, so
                            // index j matches ritems. For example, cities A with counties a1 and
                            // a2 and B as a leaf give [A, B] and [[a1, a2], []].
                            if (!tempCity.optJSONObject(j).optString("children").equals("null")) {
                                JSONArray tempCounty = tempCity.optJSONObject(j).optJSONArray("children");
                                for (int k = 0; k < tempCounty.length(); k++) {
                                    ritem.add(tempCounty.optJSONObject(k).optString("xzqhmc"));
                                    ridItem.add(tempCounty.optJSONObject(k).optString("xzqhdm"));
                                }
                                item.add(ritem);
                                idItem.add(ridItem);
                            } else {
                                item.add(ritem);
                                idItem.add(ridItem);
                            }
                        }
                    }

                    cityList.add(ritems);
                    countyList.add(item);
                    countyCodeList.add(idItem);
                } else {
                    cityList.add(ritems);
                    countyList.add(item);
                    countyCodeList.add(idItem);
                }
            }

            // The parsed trees are logged at error level.
            Log.e("省数组", provinceList.toString());
            Log.e("市数组", cityList.toString());
            Log.e("县数组", countyList.toString());

            // True whenever at least one province was parsed, because each province adds one entry
            // to both lists; an empty array skips setMultiItems but the picker is still shown.
            if (cityList.size()>0 && countyList.size()>0) {
                cityPicker.setMultiItems(provinceList, cityList, countyList);
            }

            // Opens the region picker straight after parsing, so one tap on cityTextView both
            // loads and shows the regions.
            cityPicker.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The text shows the display name and the tag holds the code that loadStreets and
     * submitResidence read; the colour changes to yescolor once a value is set.
     */
    public void setRegionText(TextView textView, String text, String tag) {
        textView.setTextColor(getResources().getColor(R.color.yescolor));
        textView.setText(text);
        textView.setTag(tag);
    }
}
