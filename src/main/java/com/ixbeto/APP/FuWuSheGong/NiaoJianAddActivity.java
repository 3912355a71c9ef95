/*
 * Android screen that collects and submits one urine test record: a new one, or, when a jcid extra
 * is present, an existing one loaded from the server for editing. Choice fields (date, result,
 * unit, type) are TextViews whose text shows a label and whose tag holds the code sent to the
 * server. setSelectedValue writes both, and submitRecord treats a null tag as not yet chosen.
 * Dictionary lists, the default unit, the test period and the record detail arrive through
 * asynchronous HttpHelper callbacks that fill those views. Photos go from camera or gallery
 * through a crop activity into two parallel lists, Base64 strings for upload and bitmaps for the
 * grid, indexed by the grid cell the user tapped.
 */
package com.ixbeto.APP.FuWuSheGong;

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
import com.ixbeto.APP.FuWuXiDu.YiDiNiaoJianDanWeiActivity;
import com.tianyou.jinducon.R;

import app.actionsheet.ActionSheet;
import app.http.HttpHelper;
import app.ui.alert.MessageDialog;
import app.ui.datepicker.OptionPickerDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on lifecycle order: onCreate builds every view before any request is sent. Results of
 * started activities come back through onActivityResult keyed by request code 1, 2, 3 or 666.
 */
public class NiaoJianAddActivity extends MyActivity {

    public TextView typeTextView;
    public OptionPickerDialog typePicker;
    public TextView dateTextView;
    public EditText inspectorNameEdit;
    public EditText phoneEdit;
    public EditText reviewerEdit;
    public EditText fillerEdit;
    public TextView resultTextView;
    public TextView unitTextView;
    public TextView periodTipView;
    public GridView imageGrid;
    public ImageGridAdapter imageAdapter;
    /**
     * Grid position the user last tapped; addOrReplaceImage later uses it to replace that image,
     * or to append when it equals the list size, which is the add cell.
     */
    public int selectedImageIndex;
    /**
     * Capture target created once in initImageGrid with a timestamp name, so every camera capture
     * during this screen writes to the same file.
     */
    public File photoFile;
    public Uri photoUri;
    /**
     * Result dictionary entries with label and value keys; empty until loadResultOptions succeeds,
     * so the result sheet has no items before then.
     */
    public JSONArray dictItems = new JSONArray();
    /**
     * Only seeds the date picker; it is never updated after a pick, so the dialog always opens on
     * the date the activity was created.
     */
    public Calendar calendar = Calendar.getInstance(Locale.CHINA);
    /**
     * Kept index-aligned with imageBitmaps: every add, set and remove here touches both lists at
     * the same index, and submitRecord uploads this one.
     */
    public List<String> imageBase64List = new ArrayList<>();
    public List<Bitmap> imageBitmaps = new ArrayList<>();
    /**
     * Output file of the current crop, replaced on each cropImage call and read back in
     * onActivityResult under request code 3.
     */
    public Uri cropUri = null;

    /**
     * Opens the unit chooser; its id and name extras come back under request code 666.
     */
    public void jiancedanwei(View view) {
        startActivityForResult(new Intent(this, YiDiNiaoJianDanWeiActivity.class), 666);
    }

    /**
     * Builds the sheet from dictItems at tap time, so it lists whatever loadResultOptions has
     * stored by then. The tapped index maps back to the same entry to get its value.
     */
    public void jiancejieguo(View view) {
        ActionSheet sheet = new ActionSheet(this);
        sheet.setCancelText("取消");
        String[] r = new String[dictItems.length()];
        for (int i = 0; i < dictItems.length(); i++) {
            r[i] = dictItems.optJSONObject(i).optString("label");
        }
        sheet.setItems(r);
        sheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int which) {
                String name = dictItems.optJSONObject(which).optString("label");
                String code = dictItems.optJSONObject(which).optString("value");
                setSelectedValue(resultTextView, name, code);
            }
        });
        sheet.showSheet();;
    }

    /**
     * Theme id 0 makes DatePickerDialog use its default theme.
     */
    public void jianceshijian(View view) {
        showDatePicker(0, dateTextView, calendar);
    }

    public void jiancetype(View view) {
        typePicker.show();
    }

    /**
     * Any non-OK result, such as a cancelled camera, gallery or crop, is ignored here and only
     * passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照
                case 1:
                    // On N and above photoUri is a FileProvider content URI, which the crop is
                    // given with read access.
                    cropImage(photoUri);
                    break;

                // 从相册
                case 2:
                    // The gallery URI goes straight to the crop; data is read only on RESULT_OK,
                    // so a cancelled pick never reaches this line.
                    cropImage(data.getData());
                    break;

                // 裁剪
                case 3:
                    try {
                        // Decodes the file the crop wrote to cropUri and stores it at
                        // selectedImageIndex; if the file is missing the exception is printed and
                        // no image is added.
                        addOrReplaceImage(BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;

                case 666:
                    // The unit chooser returns its code as id and its label as name, which go into
                    // the tag and the text of the unit view.
                    String id = data.getStringExtra("id");
                    String name = data.getStringExtra("name");
                    setSelectedValue(unitTextView, name, id);

                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_niao_jian_add);

        // initViews must run first because it creates typePicker and the image adapter, which the
        // requests started by initTitleBar fill in their callbacks.
        initViews();
        initTitleBar();
        initScrollView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initImageGrid() {
        // Path is the external storage root, a slash, the current millisecond count and .jpg; for
        // example, a count of 123 gives root/123.jpg.
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg");

        imageGrid = findViewById(R.id.gv_judge_gridview);
        imageAdapter = new ImageGridAdapter(this);
        imageGrid.setAdapter(imageAdapter);
        // Returning true for ACTION_MOVE consumes drag events, so the grid itself does not scroll;
        // other actions still reach the grid, so taps work.
        imageGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the sheet opens because the camera, gallery and crop results
                // arrive later and need to know which cell they fill.
                selectedImageIndex = position;
                ActionSheet sheet = new ActionSheet(NiaoJianAddActivity.this);
                sheet.setCancelText("取消");
                // Positions below the image count are existing images and get a delete option; the
                // position after them is the add cell.
                if (selectedImageIndex < imageBitmaps.size()) {
                    sheet.setItems("拍照", "从相册选取", "删除图片");
                } else {
                    sheet.setItems("拍照", "从相册选取");
                }
                sheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // From Android N a FileProvider content URI is passed and granted read
                            // access; earlier versions get a plain file URI. Either is kept in
                            // photoUri for the crop step.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                photoUri = FileProvider.getUriForFile(NiaoJianAddActivity.this, "com.tianyou.jinducon.fileprovider", photoFile);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                photoUri = Uri.fromFile(photoFile);
                            }
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(intent, 1);
                        } else if (which == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 2);
                        } else {
                            // Removes the same index from both lists to keep them aligned; this
                            // option is only offered when the tapped cell holds an image.
                            imageBase64List.remove(selectedImageIndex);
                            imageBitmaps.remove(selectedImageIndex);
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                });
                sheet.showSheet();

            }
        });
    }

    public final void initScrollView() {
        // Brings the form to its top position when the screen opens.
        LMApplication.scrollToTop((ScrollView) findViewById(R.id.scrollView));
    }

    public void initViews() {
        resultTextView = findViewById(R.id.jieguoTextView);
        unitTextView = findViewById(R.id.danweiTextView);
        dateTextView = findViewById(R.id.jianceriqiTextView);
        inspectorNameEdit = findViewById(R.id.jiancerenxingmingEditText);
        // Inspector name and phone are prefilled from the logged-in user data; in edit mode
        // loadRecordDetail later overwrites them with the stored values.
        inspectorNameEdit.setText(LMApplication.getUserName());
        phoneEdit = findViewById(R.id.iphoneEditText);
        phoneEdit.setText(LMApplication.getAccount());
        typeTextView = findViewById(R.id.typeTextView);
        typePicker = new OptionPickerDialog(this, "请选择检测种类");
        typePicker.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, getSelectedYear supplies the shown text and getSelectedMonth the tag
                // that submitRecord sends as jczl.
                setSelectedValue(typeTextView, typePicker.getSelectedYear(), typePicker.getSelectedMonth());
            }
        });
        reviewerEdit = findViewById(R.id.shenherenEditText);
        fillerEdit = findViewById(R.id.tbrEditText);
        periodTipView = findViewById(R.id.zhouqitishiTextView);

        initImageGrid();
    }

    public final void initTitleBar() {
        LMTitleView titleView = findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        // Alpha 00 makes the title line fully transparent.
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_button);
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRecord();
            }
        });
        // A missing jcid extra means a new record, so the default unit is fetched for ryid; a
        // present jcid means editing, so the stored record fills every field instead.
        if (getIntent().getStringExtra("jcid") == null) {
            titleView.setTitleName("添加尿检记录");
            loadInspectionUnit();
        } else {
            titleView.setTitleName("修改尿检记录");
            loadRecordDetail();
        }

        // Both modes load the type and result dictionaries, using the dictionary type codes XSDPZL
        // and NJJG.
        loadTypeOptions("XSDPZL");
        loadResultOptions("NJJG");
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a toast, so the user sees
     * one message at a time. Choice fields count as filled only when their tag is set.
     */
    public void submitRecord() {
        if (dateTextView.getTag() == null) {
            LMApplication.showToast(this, "请选择检测时间");
            return;
        }

        if (resultTextView.getTag() == null) {
            LMApplication.showToast(this, "请选择检测结果");
            return;
        }

        if (unitTextView.getTag() == null) {
            LMApplication.showToast(this, "请获取检测单位");
            return;
        }

        if (typeTextView.getTag() == null) {
            LMApplication.showToast(this, "请选择检测种类");
            return;
        }

        if (inspectorNameEdit.getText().length() < 1) {
            LMApplication.showToast(this, "请输入检测人姓名");
            return;
        }

        // Exactly 11 characters are required, so a 10- or 12-character entry is rejected.
        if (phoneEdit.getText().length() != 11) {
            LMApplication.showToast(this, "请输入11位检测人电话");
            return;
        }

        if (imageBitmaps.size() < 1) {
            LMApplication.showToast(this, "请上传尿检单");
            return;
        }

        if (reviewerEdit.getText().length() < 1) {
            LMApplication.showToast(this, "请输入审核人姓名");
            return;
        }

        if (fillerEdit.getText().length() < 1) {
            LMApplication.showToast(this, "请输入填表人姓名");
            return;
        }

        Map<String, String> param = new HashMap<>();
        // jcid is null for a new record and the record id when editing; both cases post to the
        // same insertDqjc endpoint.
        param.put("ryid", getIntent().getStringExtra("ryid"));
        param.put("jcid", getIntent().getStringExtra("jcid"));
        // jczqid is the period id from the last successful loadInspectionPeriod, or null if that
        // request failed or has not answered yet.
        param.put("jczqid", (String) periodTipView.getTag());
        param.put("jcsj", (String) dateTextView.getTag());
        param.put("jcjg", (String) resultTextView.getTag());
        param.put("jcdw", (String) unitTextView.getTag());
        param.put("jcdwmc", unitTextView.getText().toString());
        param.put("jcr", inspectorNameEdit.getText().toString());
        param.put("lxdh", phoneEdit.getText().toString());
        param.put("shr", reviewerEdit.getText().toString());
        param.put("tbr", fillerEdit.getText().toString());
        param.put("jczl", (String) typeTextView.getTag());
        // All Base64 images are joined into one string by LMApplication.joinWithSeparator.
        param.put("fjxxFj", LMApplication.joinWithSeparator(imageBase64List));

        HttpHelper.requestPost(this, "保存尿检记录", "app/dqjc/insertDqjc", param, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String msg) {
                // Type 1 is handled as success and closes the screen once the user confirms; types
                // 2 and 3 only show the message and keep the form for another try.
                switch (type) {
                    case 1: {
                        MessageDialog messageDialog = MessageDialog.create(NiaoJianAddActivity.this);
                        messageDialog.setMessage(msg);
                        messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                        messageDialog.show();
                        break;
                    }

                    case 2:
                    case 3: {
                        MessageDialog messageDialog = MessageDialog.create(NiaoJianAddActivity.this);
                        messageDialog.setMessage(msg);
                        messageDialog.addConfirmButton("确定", null);
                        messageDialog.show();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Parses the dictionary array into parallel label and value lists for typePicker. Types 2 and
     * 3 only toast msg and leave the picker without data, and a parse error is only printed.
     */
    public final void loadTypeOptions(String dictType) {
        Map<String, String> param = new HashMap<>();
        param.put("type", dictType);
        HttpHelper.requestPost(this, "检测种类", "app/getDictList", param, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String msg) {
                switch (type) {
                    case 3: {
                        LMApplication.showToast(NiaoJianAddActivity.this, msg);
                        break;
                    }

                    case 2: {
                        LMApplication.showToast(NiaoJianAddActivity.this, msg);
                        break;
                    }

                    case 1: {
                        try {
                            JSONArray types = new JSONArray(msg);
                            List<String> labelOptions = new ArrayList<>();
                            List<String> valueOptions = new ArrayList<>();
                            for (int i = 0; i < types.length(); i++) {
                                labelOptions.add(types.optJSONObject(i).optString("label"));
                                valueOptions.add(types.optJSONObject(i).optString("value"));
                            }
                            typePicker.setData(labelOptions, valueOptions);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
            }
        });
    }

    /**
     * Starts the system crop action on a camera or gallery URI and asks for a 500 by 500 JPEG
     * written to a new timestamped file. Read permission is granted because the input may be a
     * content URI.
     */
    public final void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("crop", "true");
        // Only a manufacturer string exactly equal to HUAWEI gets aspect values 9998 and 9999;
        // every other device gets 1 to 1.
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        // A new name per crop means the decoded result under request code 3 is always this crop's
        // output.
        cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); // 图片格式
        startActivityForResult(intent, 3);
    }

    /**
     * An index below the list size replaces that slot in both lists, otherwise the bitmap is
     * appended. For example, with two images, tapping cell 1 replaces the second and tapping cell
     * 2, the add cell, appends a third.
     */
    public void addOrReplaceImage(Bitmap bitmap) {
        if (selectedImageIndex < imageBitmaps.size()) {
            imageBase64List.set(selectedImageIndex, LMApplication.encodeBase64(bitmap));
            imageBitmaps.set(selectedImageIndex, bitmap);
        } else {
            imageBase64List.add(LMApplication.encodeBase64(bitmap));
            imageBitmaps.add(bitmap);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog's month is zero-based, so 1 is added; month index 2 and day 5 give year-3-5,
     * unpadded, used as both text and tag. Every pick then refreshes the period tip.
     */
    public final void showDatePicker(final int rq, final TextView dateView, Calendar theDate) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, rq, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                setSelectedValue(dateView, year + "-" + (monthOfYear + 1) + "-" + dayOfMonth, year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                loadInspectionPeriod();
            }
        }, theDate.get(Calendar.YEAR), theDate.get(Calendar.MONTH), theDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Reads ryid from the intent and the date from dateTextView's tag, so the date must be set
     * before this is called.
     */
    public final void loadInspectionPeriod() {
        Map<String, String> param = new HashMap<>();
        param.put("ryid", getIntent().getStringExtra("ryid"));
        param.put("jcsj", (String) dateTextView.getTag());
        HttpHelper.requestPost(this, "获取检测周期", "app/dqjc/getJczqByRyidAndJcsj", param, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String msg) {
                // The tag is cleared before each response is handled, so a failed lookup never
                // leaves the period id of an earlier date.
                periodTipView.setTag(null);
                switch (type) {
                    case 1: {
                        try {
                            JSONObject result = new JSONObject(msg);
                            // Built from zqs, dqzq, kssj and jssj of the response; zqid is kept as
                            // the tag for submitRecord.
                            String info = "温馨提示：您输入的检测时间，属于"
                                    + result.optString("zqs") + "次尿检的第" + result.optString("dqzq") + "次，该周期时间段为"
                                    + result.optString("kssj") + "到" + result.optString("jssj");
                            periodTipView.setText(info);
                            periodTipView.setTag(result.optString("zqid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // Type 2 shows the server's message and type 3 shows fixed text; neither sets
                    // a period id.
                    case 2: {
                        periodTipView.setText("温馨提示：" + msg);
                        break;
                    }
                    case 3: {
                        periodTipView.setText("温馨提示：获取检测周期连接超时");
                        break;
                    }
                }
            }
        });
    }

    /**
     * Stores the whole array in dictItems for jiancejieguo; unlike loadTypeOptions, no lists are
     * extracted here.
     */
    public final void loadResultOptions(final String dictType) {
        Map<String, String> param = new HashMap<>();
        param.put("type", dictType);
        HttpHelper.requestPost(this, "检测结果", "app/getDictList", param, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String msg) {
                switch (type) {
                    case 3: {
                        LMApplication.showToast(NiaoJianAddActivity.this, msg);
                        break;
                    }

                    case 2: {
                        LMApplication.showToast(NiaoJianAddActivity.this, msg);
                        break;
                    }

                    case 1: {
                        try {
                            JSONArray results = new JSONArray(msg);
                            dictItems=results;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        });

    }

    /**
     * Fills every field from the stored record so that submitRecord can resend it. Any type other
     * than 1 shows msg as a toast.
     */
    public final void loadRecordDetail() {
        Map<String, String> param = new HashMap<>();
        param.put("jcid", getIntent().getStringExtra("jcid"));
        HttpHelper.requestPost(this, "回显尿检记录详情", "app/dqjc/getDqjcByJcid", param, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String msg) {
                switch (type) {
                    case 1: {
                        try {
                            JSONObject result = new JSONObject(msg);
                            // The date tag is set before loadInspectionPeriod because that request
                            // reads it.
                            setSelectedValue(dateTextView, result.optString("jcsj"), result.optString("jcsj"));
                            loadInspectionPeriod();
                            // The result label shown here is chosen from jcjg: "1" shows
                            // positive, anything else shows negative. The code stored in the tag
                            // is always jcjg.
                            if ("1".equals(result.optString("jcjg"))) {
                                setSelectedValue(resultTextView, "阳性", result.optString("jcjg"));
                            } else {
                                setSelectedValue(resultTextView, "阴性", result.optString("jcjg"));
                            }

                            // Unit and type take their label and code from separate name and code
                            // keys of the response.
                            setSelectedValue(unitTextView, result.optString("jcdwmc"), result.optString("jcdw"));
                            setSelectedValue(typeTextView, result.optString("jczlName"), result.optString("jczl"));
                            inspectorNameEdit.setText(result.optString("jcr"));
                            phoneEdit.setText(result.optString("lxdh"));
                            reviewerEdit.setText(result.optString("shr"));
                            fillerEdit.setText(result.optString("tbr"));
                            // The helper receives the adapter and both lists, so stored images
                            // fill the same parallel lists that new photos use.
                            LMApplication.loadImagesIntoAdapter(imageAdapter, result.optString("fjxxFj"), imageBase64List, imageBitmaps);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }

                    default:
                        LMApplication.showToast(NiaoJianAddActivity.this, msg);
                        break;
                }
            }
        });
    }

    /**
     * In add mode, presets the unit from zxdwmc and zxdwdm. Only success is handled, so on failure
     * the unit stays unset until the user picks one through jiancedanwei.
     */
    public final void loadInspectionUnit() {
        Map<String, String> param = new HashMap<>();
        param.put("ryid", getIntent().getStringExtra("ryid"));
        HttpHelper.requestPost(this, "检测单位", "app/dqjc/getJcdwByRyid", param, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int type, String msg) {
                switch (type) {
                    case 1: {
                        try {
                            JSONObject result = new JSONObject(msg);
                            String name = result.optString("zxdwmc");
                            String code = result.optString("zxdwdm");
                            setSelectedValue(unitTextView, name, code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * The text color switches to yescolor to mark the field as chosen; the tag carries the code,
     * and submitRecord checks and sends it.
     */
    public void setSelectedValue(TextView itemTextView, String labelText, String valueText) {
        itemTextView.setTextColor(getResources().getColor(R.color.yescolor));
        itemTextView.setText(labelText);
        itemTextView.setTag(valueText);
    }

    /**
     * Cell count and contents come straight from the activity's imageBitmaps, so every change to
     * the lists must be followed by notifyDataSetChanged.
     */
    public class ImageGridAdapter extends BaseAdapter {

        public ImageGridAdapter(Context c) {
        }

        @Override
        public int getCount() {
            // 已有一张图片时不再显示添加格
            if (imageBitmaps.size() == 1) {
                return 1;
            } else {
                // Otherwise one add cell follows the images: 0 images give 1 cell and 3 images
                // give 4.
                return imageBitmaps.size() + 1;
            }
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled: a holder is made once per inflated view and stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_cell, null, false);
                convertView.setTag(new ImageCellHolder(convertView));
            }
            ImageCellHolder holder = (ImageCellHolder) convertView.getTag();
            if (position < imageBitmaps.size()) {
                holder.thumbView.setImageBitmap(imageBitmaps.get(position));
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The position is stored on the button so its listener removes the index this cell
                // showed when getView last bound it.
                holder.deleteButton.setTag(position);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View currentView) {
                        imageBase64List.remove(((Integer) currentView.getTag()).intValue());
                        imageBitmaps.remove(((Integer) currentView.getTag()).intValue());
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Positions past the image count show the add icon and hide the delete button,
                // since a recycled cell may still have it visible.
                holder.thumbView.setImageResource(R.mipmap.fuwu_add);
                holder.deleteButton.setVisibility(View.GONE);
            }


            return convertView;
        }

        /**
         * Caches the thumbnail and delete button lookups for one cell so getView does not search
         * the view tree again.
         */
        public class ImageCellHolder {
            public ImageView thumbView;
            public ImageView deleteButton;

            public ImageCellHolder(View cellView) {
                this.thumbView = cellView.findViewById(R.id.iv_judge_item);
                this.deleteButton = cellView.findViewById(R.id.escImageView);
            }
        }
    }

}
