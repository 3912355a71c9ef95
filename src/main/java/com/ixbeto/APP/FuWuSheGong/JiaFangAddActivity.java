/*
 * Screen for creating or editing a home-visit record: date, type, address, free text, up to three
 * photos and, for type "1", a QR-code confirmation. onCreate starts a one-shot location fix and
 * wires the views. The title bar then either locates the current place for a new record or, when
 * the launching intent carries "jfid", loads the stored record into the same views. Chosen values
 * live in each TextView's tag via setFieldValue, and submitVisit reads those tags, so a null tag
 * means "not filled". Photos go from camera or album through the system crop into addBitmap, which
 * keeps bitmaps and base64Images as parallel lists behind PhotoGridAdapter.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;
import com.zxing.activity.CaptureActivity;

import app.actionsheet.ActionSheet;
import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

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

public class JiaFangAddActivity extends MyActivity {

    public TextView dateTextView;

    /**
     * Its tag holds "1" once the QR confirmation has passed or is not needed; submitVisit demands
     * that for a type "1" visit.
     */
    public TextView confirmTextView;

    /**
     * Text is the place name; the tag must be "lat,lng", since submitVisit splits it on the comma
     * and reads both halves.
     */
    public TextView addressTextView;

    public TextView typeTextView;

    public EditText contentEditText;

    public LinearLayout typeLayout;

    public LinearLayout faceLayout;

    public LinearLayout confirmLayout;

    /**
     * Grid cell last tapped; addBitmap replaces the image at this index, or appends when it equals
     * the image count.
     */
    public int selectedIndex;

    public GridView imageGrid;

    public PhotoGridAdapter imageAdapter;

    /**
     * Camera output file, fixed once in initImageGrid, so each new photo overwrites the previous
     * capture before it is cropped.
     */
    public File tempFile;

    public Uri tempUri;

    /**
     * Only supplies the date the picker opens on; picked dates are not written back to it.
     */
    public Calendar calendar = Calendar.getInstance(Locale.CHINA);

    /**
     * Filled by fetchServerTime with the server's "time" field; it must parse as a long when a QR
     * code is scanned, otherwise the scan handler's catch reports failure.
     */
    public String serverTime = "";


    /**
     * Visit types from loadVisitTypes, each object with a "label" shown to the user and a "value"
     * sent as jflx; empty until that request succeeds.
     */
    public JSONArray typeArray = new JSONArray();

    /**
     * Parallel to bitmaps: entry i is the encoded form of bitmaps[i], and every add, replace and
     * delete touches both lists at the same index.
     */
    public List<String> base64Images = new ArrayList<>();

    public List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Request codes dispatched in onActivityResult: camera, album, crop and QR scan.
     */
    private final int CAMERA_CODE = 1;

    private final int ALBUM_CODE = 2;

    private final int CROP_CODE = 3;

    private final int TWO_CODE = 6;

    /**
     * File the crop screen writes to; set in cropImage and read when CROP_CODE returns.
     */
    public Uri cropUri = null;

    /**
     * This device's fix from startLocation, kept as strings; these stay at their initial value
     * until the first location callback.
     */
    public String latitude = "";

    public String longitude = "";

    /**
     * Holds "1" or "0" from the last verifyDistance reply and is kept across calls.
     */
    public String distanceCheckResult = "";

    /**
     * Location starts first so a fix can arrive before a QR scan. initViews must precede
     * initTitleBar, because the title bar's branches write into addressTextView and the other
     * views found there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jia_fang_add);

        startLocation();
        initViews();
        initTitleBar();
        setupScrollView();


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens the date picker with the default theme, writing the picked date into dateTextView's
     * text and tag.
     */
    public void jiafangshijian(View view) {
        showDatePicker(0, dateTextView, calendar);
    }

    /**
     * The right button submits the form. The title and the data source depend on the "jfid" extra:
     * when it is absent this is a new record whose address LMApplication.locate fills, and when it
     * is present the stored record is loaded. Visit types are requested in both cases.
     */
    public final void initTitleBar() {
        LMTitleView title = findViewById(R.id.lMTitleView);

        title.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        title.setTitleLineViewColor("#00000000");

        title.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        title.setLeftRelativeLayoutClick(v -> finish());

        title.setRightImageViewImage(R.mipmap.lmtitleview_right_button);
        title.setRightRelativeLayoutClick(v -> submitVisit());

        String id = this.getIntent().getStringExtra("jfid");
        if (id == null) {
            title.setTitleName("添加家访记录");
            LMApplication.locate(addressTextView);
        } else {
            title.setTitleName("修改家访记录");
            loadVisitRecord();
        }

        loadVisitTypes("JFLX");
    }


    /**
     * 提交家访记录
     */
    public void submitVisit() {
        // Checks run in order, and the first missing item shows a toast and stops: date, type,
        // address tag, non-empty content, no special characters, at least one photo. Type "1" also
        // needs confirmTextView's tag to equal "1". Both branches then post the same fields, with
        // jfid null for a new record. The address tag is split on the comma, e.g. "30.5,114.3"
        // gives lat "30.5" and lng "114.3".
        if (dateTextView.getTag() == null) {
            LMApplication.showToast(this, "请选择家访日期");
        } else if (typeTextView.getTag() == null) {
            LMApplication.showToast(this, "请选择家访类型");
        } else if (addressTextView.getTag() == null) {
            LMApplication.showToast(this, "请获取家访地点");

        } else if (contentEditText.length() < 1) {
            LMApplication.showToast(this, "请输入家访内容");
        } else if (LMApplication.containsSpecialChar(contentEditText.getText().toString())) {
            LMApplication.showToast(this, "内容不能包含特殊字符！");
        } else if (bitmaps.size() < 1) {
            LMApplication.showToast(this, "请上传图片");
        } else if (typeTextView.getTag().equals("1")) {//面对面
            if (confirmTextView.getTag() == null) {
                LMApplication.showToast(this, "请到场扫码确认");
                return;
            } else {
                if (!confirmTextView.getTag().equals("1")) {
                    LMApplication.showToast(this, "请到场扫码确认");
                    return;
                }
            }


            // Face-to-face path, reached only after the confirmation tag equals "1".
            Map<String, String> parameterMap = new HashMap<>();
            String[] addressArray = ((String) addressTextView.getTag()).split(",");

            parameterMap.put("jfid", getIntent().getStringExtra("jfid"));
            parameterMap.put("ryid", getIntent().getStringExtra("ryid"));
            parameterMap.put("jfsj", (String) dateTextView.getTag());
            parameterMap.put("jflx", (String) typeTextView.getTag());
            parameterMap.put("jfnr", contentEditText.getText().toString().trim());
            parameterMap.put("lrr", LMApplication.getUserName());
            parameterMap.put("lat", addressArray[0]);
            parameterMap.put("lng", addressArray[1]);
            parameterMap.put("jfdd", addressTextView.getText().toString());
            // All photos travel in one field, joined by LMApplication.joinWithSeparator in grid
            // order.
            parameterMap.put("jfzp1", LMApplication.joinWithSeparator(base64Images));
            HttpHelper.requestPost(this, "保存家访记录", "app/jf/save", parameterMap, "正在保存", new HttpHelper.ResponseCallback() {
                @Override
                public void onResult(int state, String data) {

                    // State 1 is handled as success: the server message is shown, and confirming
                    // it closes the screen. States 2 and 3 only show the message and keep the form
                    // for another try.
                    switch (state) {
                        case 1: {
                            MessageDialog dialog = MessageDialog.create(JiaFangAddActivity.this);
                            dialog.setMessage(data);
                            dialog.addConfirmButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    JiaFangAddActivity.this.finish();
                                }
                            });

                            dialog.show();
                            break;
                        }
                        case 2:
                        case 3: {
                            MessageDialog dialog = MessageDialog.create(JiaFangAddActivity.this);
                            dialog.setMessage(data);
                            dialog.addConfirmButton("确定", null);
                            dialog.show();
                            break;
                        }
                    }
                }
            });


        } else {
            // Every other type posts without requiring the QR confirmation.
            Map<String, String> parameterMap = new HashMap<>();
            String[] addressArray = ((String) addressTextView.getTag()).split(",");

            parameterMap.put("jfid", getIntent().getStringExtra("jfid"));
            parameterMap.put("ryid", getIntent().getStringExtra("ryid"));
            parameterMap.put("jfsj", (String) dateTextView.getTag());
            parameterMap.put("jflx", (String) typeTextView.getTag());
            parameterMap.put("jfnr", contentEditText.getText().toString().trim());
            parameterMap.put("lrr", LMApplication.getUserName());
            parameterMap.put("lat", addressArray[0]);
            parameterMap.put("lng", addressArray[1]);
            parameterMap.put("jfdd", addressTextView.getText().toString());
            parameterMap.put("jfzp1", LMApplication.joinWithSeparator(base64Images));
            HttpHelper.requestPost(this, "保存家访记录", "app/jf/save", parameterMap, "正在保存", new HttpHelper.ResponseCallback() {
                @Override
                public void onResult(int state, String data) {

                    switch (state) {
                        case 1: {
                            MessageDialog dialog = MessageDialog.create(JiaFangAddActivity.this);
                            dialog.setMessage(data);
                            dialog.addConfirmButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    JiaFangAddActivity.this.finish();
                                }
                            });

                            dialog.show();
                            break;
                        }
                        case 2:
                        case 3: {
                            MessageDialog dialog = MessageDialog.create(JiaFangAddActivity.this);
                            dialog.setMessage(data);
                            dialog.addConfirmButton("确定", null);
                            dialog.show();
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Requests one high-accuracy fix with address and POI data, but stores only latitude and
     * longitude. If location services are off, the settings screen is opened and setup still
     * continues.
     */
    public void startLocation() {

        if (!isLocationEnabled(LMApplication.appContext)) {
            Toast.makeText(this, "系统检测到您未开启定位服务", Toast.LENGTH_SHORT).show();
            //跳转到位置设置界面让用户进行设置检测定位状况：
            openLocationSettings();
        }

        int mLocPermissionChecker = PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION,
                android.os.Process.myPid(), android.os.Process.myUid(), getPackageName());
        // finish() only schedules closing; the client below is still created and started.
        if (mLocPermissionChecker != PackageManager.PERMISSION_GRANTED) {

            Toast.makeText(this, "系统检测到您未对本APP开启位置权限，请在开启权限后再次进入本页面", Toast.LENGTH_SHORT).show();
            finish();
        }

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.
                Hight_Accuracy);//设置定位模式为高精度


        option.setIsNeedAddress(true);
        option.setIgnoreKillProcess(false);
        option.setIsNeedLocationPoiList(true);

        //声明LocationClient类
        final LocationClient locationClient = new LocationClient(LMApplication.appContext);
        locationClient.setLocOption(option);
        locationClient.start();

        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {

                // Concatenation turns the doubles into strings, which the QR handler compares and
                // sends to verifyDistance.
                latitude = bdLocation.getLatitude() + "";
                longitude = bdLocation.getLongitude() + "";

                String province = bdLocation.getProvince();
                String city = bdLocation.getCity();
                String area = bdLocation.getDistrict();
                String street = bdLocation.getStreet();

                // Stopping here makes this a single fix, so latitude and longitude are not
                // refreshed while the screen stays open.
                locationClient.stop();

            }
        });


    }

    /**
     * Opens the system location settings; nothing checks the setting again when the user returns.
     */
    public void openLocationSettings() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }


    /**
     * Only RESULT_OK results are handled; cancelled camera, album, crop or scan screens change
     * nothing. Camera and album results go to cropImage, and the crop result is decoded from
     * cropUri and added to the grid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CODE:
                    // The camera result carries no data of its own; the image is in tempFile,
                    // reached through tempUri.
                    cropImage(tempUri);
                    break;
                case ALBUM_CODE:
                    cropImage(data.getData());
                    break;
                case CROP_CODE:

                    try {
                        // If cropUri's file cannot be opened, the exception is printed and no
                        // image is added.
                        Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri));
                        addBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case TWO_CODE:

                    // Starts a new server-time request; the checks below use whatever serverTime
                    // holds at this moment.
                    fetchServerTime();

                    // The scanner returns its text under the "data" extra. It must be JSON with
                    // ryid, a date in milliseconds, latitude and longitude.
                    String qrCode = data.getStringExtra("data");

                    if (LMApplication.allNotEmpty(qrCode)) {
                        try {
                            JSONObject qrObject = new JSONObject(qrCode);


                            // The code must belong to the person this screen was opened for (the
                            // "ryid" extra); otherwise confirmation is refused and confirmTextView
                            // is left unchanged.
                            if (!(this.getIntent().getStringExtra("ryid").equals(qrObject.getString("ryid")))) {
                                MessageDialog dialog = MessageDialog.create(JiaFangAddActivity.this);
                                dialog.setMessage("确认失败,请扫" + this.getIntent().getStringExtra("name") + "家访确认二维码");
                                dialog.addConfirmButton("确定", null);
                                dialog.show();
                                return;
                            }

                            // Parsing serverTime and the code's date can throw
                            // NumberFormatException, which the catch below handles the same way as
                            // malformed JSON.
                            long interval = Long.parseLong(serverTime) - (Long.parseLong(qrObject.getString("date")));


                            // Age in 30-second units with integer division. A code 45 s old gives
                            // 45000/1000/30 = 1 and passes; one 60 s old gives 2 and fails. A code
                            // is therefore accepted for just under a minute after its date,
                            // measured on this device's clock.
                            long time = (System.currentTimeMillis() - (Long.parseLong(qrObject.getString("date")))) / 1000 / 30;

                            Log.e("时间间隔分钟数", time + "");


                            // On expiry the tag becomes "0", so submitVisit rejects a type "1"
                            // visit until a fresh code is scanned.
                            if (time > 1) {

                                setFieldValue(confirmTextView, "确认失败", "0");
                                MessageDialog dialog = MessageDialog.create(JiaFangAddActivity.this);
                                dialog.setMessage("确认失败,该二维码已过期");
                                dialog.addConfirmButton("确定", null);
                                dialog.show();
                                return;
                            } else {
                                // Success is set before the distance check, and verifyDistance may
                                // later reset it to failure.
                                setFieldValue(confirmTextView, "确认成功", "1");
                            }

                            String xdryLat = qrObject.getString("latitude");
                            String xdryLng = qrObject.getString("longitude");


                            // If either device's coordinate is the string form of
                            // Double.MIN_VALUE, the distance check is skipped and the confirmation
                            // stands.
                            if ("4.9E-324".equals(latitude)||"4.9E-324".equals(longitude) ||"4.9E-324".equals(xdryLng)||"4.9E-324".equals(xdryLat)){
                                setFieldValue(confirmTextView, "确认成功", "1");
                            }else {
                                verifyDistance(qrObject.getString("latitude"), qrObject.getString("longitude"), latitude, longitude);
                            }


                        } catch (JSONException | NumberFormatException e) {
                            MessageDialog dialog = MessageDialog.create(JiaFangAddActivity.this);
                            dialog.setMessage("确认失败,请扫" + this.getIntent().getStringExtra("name") + "家访确认二维码");
                            dialog.addConfirmButton("确定", null);
                            dialog.show();
                            e.printStackTrace();
                        }

                    } else {
                        // Empty or missing scan text gets the same failure message as a wrong
                        // code.
                        MessageDialog dialog = MessageDialog.create(JiaFangAddActivity.this);
                        dialog.setMessage("确认失败,请扫" + this.getIntent().getStringExtra("name") + "家访确认二维码");
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                    }


                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does the same as openLocationSettings, but takes a View parameter, the signature used for
     * click handlers.
     */
    public void openSystemPosActivity(View view) {

        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    /**
     * Fetches the person's basic info and decides whether the QR confirmation row is shown. The
     * values "社区戒毒" or "社区康复" in ejgkxz show it. Any other value hides the row and marks
     * confirmation as passed, so submitVisit does not demand a scan.
     */
    public void loadUserInfo(String type) {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("ryid", this.getIntent().getStringExtra("ryid"));

        HttpHelper.requestPost(this, "用户信息", "app/jbxx/getJbxxByRyid", parameterMap, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String data) {
                switch (state) {
                    case 1: {
                        try {
                            JSONObject drugEnabledObject = new JSONObject(data);
                            // optString never returns null, so the equals calls cannot throw when
                            // ejgkxz is absent; that case takes the else branch.
                            String drugEnabled = drugEnabledObject.optString("ejgkxz");

                            if (drugEnabled.equals("社区戒毒") || drugEnabled.equals("社区康复")) {
                                faceLayout.setVisibility(View.VISIBLE);
                            } else {
                                faceLayout.setVisibility(View.GONE);
                                setFieldValue(confirmTextView, "确认成功", "1");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        break;
                    }
                    // Any state other than 1 only shows the server message, and faceLayout keeps
                    // its current visibility.
                    default: {
                        LMApplication.showToast(JiaFangAddActivity.this, data);
                        break;
                    }
                }
            }
        });
    }


    /**
     * 显示选择项目的对话框
     */
    public final void showTypeDialog() {
        // Labels are read in array order, so the index the sheet passes back maps straight onto
        // typeArray.
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setCancelText("取消");
        String[] items = new String[typeArray.length()];
        for (int i = 0; i < typeArray.length(); i++) {
            items[i] = typeArray.optJSONObject(i).optString("label");
        }
        actionSheet.setItems(items);
        actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
            @Override
            public void onItemClick(int which) {
                String typeName = typeArray.optJSONObject(which).optString("label");
                String typeCode = typeArray.optJSONObject(which).optString("value");
                setFieldValue(typeTextView, typeName, typeCode);

                // For type "1", loadUserInfo decides about the confirmation row. Other types hide
                // the row but leave confirmTextView's tag as it was.
                if (typeCode.equals("1")) {
                    loadUserInfo("0");
                } else {
                    faceLayout.setVisibility(View.GONE);

                }
            }
        });
        actionSheet.showSheet();
    }

    /**
     * Edit mode only: fills every field from the stored record so the form can be resubmitted
     * under the same jfid.
     */
    public final void loadVisitRecord() {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("jfid", this.getIntent().getStringExtra("jfid"));

        HttpHelper.requestPost(this, "回显家访记录详情", "app/jf/getJfByJfid", parameterMap, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String data) {
                switch (state) {
                    case 1: {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String jfsj = jsonObject.optString("jfsj");
                            // Shows the first ten characters, e.g. "yyyy-MM-dd HH:mm:ss" becomes
                            // "yyyy-MM-dd", while the tag keeps the full stored string; Math.min
                            // guards shorter values.
                            setFieldValue(dateTextView, jfsj.substring(0, Math.min(10, jfsj.length())), jfsj);
                            setFieldValue(typeTextView, jsonObject.optString("jflxmc"), jsonObject.optString("jflx"));
                            // Rebuilds the "lat,lng" tag that submitVisit splits.
                            setFieldValue(addressTextView, jsonObject.optString("jfdd"), jsonObject.optString("lat") + "," + jsonObject.optString("lng"));
                            setFieldValue(confirmTextView, jsonObject.optString("jfqr"), jsonObject.optString("jfqr"));
                            contentEditText.setText(jsonObject.optString("jfnr"));
                            // Fills base64Images and bitmaps from the stored photo field, so later
                            // replaces and deletes act on the existing images.
                            LMApplication.loadImagesIntoAdapter(imageAdapter, jsonObject.optString("jfzp1"), base64Images, bitmaps);

                            // Overrides the jfqr value set above. A stored type "1" visit counts
                            // as confirmed, and loadUserInfo then decides whether the row shows.
                            // Other types reset the row to the scan prompt with tag "0".
                            if (jsonObject.optString("jflx").equals("1")) {

                                setFieldValue(confirmTextView, "确认成功", "1");
                                loadUserInfo("1");

                            } else {
                                faceLayout.setVisibility(View.GONE);
                                setFieldValue(confirmTextView, "请扫" + getIntent().getStringExtra("name") + "家访确认二维码", "0");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default: {
                        LMApplication.showToast(JiaFangAddActivity.this, data);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Stores the server's "time" value as a string; failure states and parse errors leave
     * serverTime unchanged. Called when the screen is built and again on each scan.
     */
    public void fetchServerTime() {

        HttpHelper.requestPost(this, "获取服务器时间", "app/getTime", null, "正在获取服务器时间", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String data) {
                switch (state) {
                    case 1: {
                        try {
                            JSONObject object = new JSONObject(data);
                            serverTime = object.getString("time");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case 2:
                    case 3: {

                        break;
                    }
                }
            }
        });
    }

    public void initImageGrid() {
        // One capture file per screen instance, in the external storage root and named by the
        // current milliseconds.
        tempFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        imageGrid = findViewById(R.id.gv_judge_gridview);
        imageAdapter = new PhotoGridAdapter(this);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes move events, so the grid does not scroll by itself
                // inside the ScrollView; down and up events still reach the item click listener.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                final ActionSheet actionSheet = new ActionSheet(JiaFangAddActivity.this);
                actionSheet.setCancelText("取消");
                // Cells holding an image also offer deletion; the trailing add cell offers only
                // camera and album.
                if (selectedIndex < bitmaps.size()) {
                    actionSheet.setItems("拍照", "从相册选取", "删除图片");
                } else {
                    actionSheet.setItems("拍照", "从相册选取");
                }
                actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        if (which == 0) {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                tempUri = FileProvider.getUriForFile(JiaFangAddActivity.this, "com.tianyou.jinducon.fileprovider", tempFile);
                                //加入uri读取权限
                                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                tempUri = Uri.fromFile(tempFile);
                            }
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                            startActivityForResult(cameraIntent, CAMERA_CODE);
                        } else if (which == 1) {
                            Intent imagePickIntent = new Intent(Intent.ACTION_PICK);
                            imagePickIntent.setType("image/*");
                            startActivityForResult(imagePickIntent, ALBUM_CODE);
                        } else {
                            // Reached only through the third option, which exists only on image
                            // cells, so selectedIndex is a valid index into both lists.
                            base64Images.remove(selectedIndex);
                            bitmaps.remove(selectedIndex);
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                });
                actionSheet.showSheet();
            }
        });
    }

    public final void setupScrollView() {
        ScrollView scrollView = findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
    }


    /**
     * Must run before initTitleBar, which uses these views. The confirmation row starts with the
     * scan prompt and no tag. The face-to-face row starts hidden until a type "1" choice and
     * loadUserInfo show it.
     */
    public void initViews() {
        dateTextView = findViewById(R.id.jfsjTextView);
        typeTextView = findViewById(R.id.jflxTextView);
        typeLayout = findViewById(R.id.jflxLinearLayout);
        addressTextView = findViewById(R.id.jfddTextView);
        confirmTextView = findViewById(R.id.jfqrTextView);
        confirmTextView.setText("请扫" + this.getIntent().getStringExtra("name") + "家访确认二维码");
        contentEditText = findViewById(R.id.jfnrEditText);
        faceLayout = findViewById(R.id.faceLinearLayout);
        faceLayout.setVisibility(View.GONE);

        confirmLayout = findViewById(R.id.jfqrLinearLayout);
        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result comes back through onActivityResult with TWO_CODE.
                startActivityForResult(new Intent(JiaFangAddActivity.this, CaptureActivity.class), TWO_CODE);
            }
        });
        initImageGrid();

        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // typeArray stays empty until loadVisitTypes succeeds, so a tap before that only
                // shows a toast.
                if (typeArray.length() > 0) {
                    showTypeDialog();
                } else {
                    LMApplication.showToast(JiaFangAddActivity.this, "暂无家访类型！");
                }

            }
        });
        // Fetches the server time early, so a value is present by the time a code is scanned.
        fetchServerTime();
    }

    public class PhotoGridAdapter extends BaseAdapter {

        public PhotoGridAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // At most three photos. Below three, an extra add cell follows the images: 0 images
            // give 1 cell, 2 give 3 cells, and 3 give 3 cells with no add cell.
            if (bitmaps.size() == 3) {
                return 3;
            } else {
                return bitmaps.size() + 1;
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
            if (convertView == null) {
                // A holder is created once per inflated cell and reused when the grid recycles
                // convertView.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_cell, null, false);
                convertView.setTag(new PhotoCellHolder(convertView));
            }
            final PhotoCellHolder holder = (PhotoCellHolder) convertView.getTag();
            if (position < bitmaps.size()) {
                holder.imageView.setImageBitmap(bitmaps.get(position));
                holder.deleteView.setVisibility(View.VISIBLE);
                // The position lives in the tag, so the click removes the index this cell showed
                // when it was last bound.
                holder.deleteView.setTag(position);
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes from both parallel lists at the same index, then redraws the
                        // grid.
                        base64Images.remove(((Integer) v.getTag()).intValue());
                        bitmaps.remove(((Integer) v.getTag()).intValue());
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Recycled cells must hide the delete button here, because an image cell may be
                // reused as the add cell.
                holder.imageView.setImageResource(R.mipmap.fuwu_add);
                holder.deleteView.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class PhotoCellHolder {
            public ImageView imageView;
            public ImageView deleteView;

            public PhotoCellHolder(View view) {
                imageView = view.findViewById(R.id.iv_judge_item);
                deleteView = view.findViewById(R.id.escImageView);
            }
        }
    }

    /**
     * 打开日期选择器
     */
    public final void showDatePicker(int theme, final TextView textView, final Calendar calendar) {
        // Opens on the date held by calendar. Picked values are stored unpadded as year-month-day,
        // e.g. month index 2 and day 5 give "y-3-5". Text and tag get the same string.
        new DatePickerDialog(this, theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                //在选择器中，month是从0开始的
                setFieldValue(textView, year + "-" + (month + 1) + "-" + day, year + "-" + (month + 1) + "-" + day);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * 裁剪
     *
     * @param uri 图片uri
     */
    public final void cropImage(Uri uri) {

        //在相册中或照相时，点击了完成，就会调用系统的裁剪功能
        Intent intent = new Intent("com.android.camera.action.CROP");
        //设置数据和类型
        intent.setDataAndType(uri, "image/*");
        // Sends the image to the system crop screen with read permission on the source URI.
        // Non-Huawei devices get a 1:1 ratio and Huawei devices a different aspect pair. Every
        // crop asks for a 500 by 500 JPEG written to cropUri, which is read back under CROP_CODE.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("scale", true);
        //设置是否去黑边返回
        intent.putExtra("scaleUpIfNeeded", true);
        //设置是否裁剪   true是可以裁剪， false是不可以裁剪，设置了false就不进行裁剪了
        intent.putExtra("crop", "true");
        if (android.os.Build.MANUFACTURER.equals("HUAWEI")) {
            //裁剪的宽高比
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            //裁剪的宽高比
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        //裁剪后的输出图片的尺寸
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        //设置输出文件路径
        cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP_CODE);
    }

    /**
     * 为表格添加图片
     */
    public void addBitmap(Bitmap bitmap) {
        // selectedIndex decides placement: tapping an image cell replaces that image, and the add
        // cell (index equal to the count) appends. For example, with two photos, index 1 replaces
        // the second photo and index 2 adds a third.
        if (selectedIndex < bitmaps.size()) {
            base64Images.set(selectedIndex, LMApplication.encodeBase64(bitmap));
            bitmaps.set(selectedIndex, bitmap);
        } else {
            base64Images.add(LMApplication.encodeBase64(bitmap));
            bitmaps.add(bitmap);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * 加载家访类型
     */
    public final void loadVisitTypes(String type) {

        // On success the whole typeArray is replaced with the parsed reply; parse errors and
        // failure states keep the previous array.
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("type", type);
        HttpHelper.requestPost(this, "家访类型", "app/getDictList", parameterMap, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String data) {
                switch (state) {
                    case 1: {
                        try {
                            JSONArray typeArray = new JSONArray(data);
                            JiaFangAddActivity.this.typeArray = typeArray;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 2: {
                        LMApplication.showToast(JiaFangAddActivity.this, data);
                        break;
                    }
                    case 3: {
                        LMApplication.showToast(JiaFangAddActivity.this, data);
                        break;
                    }
                }
            }
        });

    }

    /**
     * Every selectable field goes through this method. The text is what the user sees, the tag is
     * the value submitVisit reads, and the colour marks the field as filled.
     */
    public void setFieldValue(TextView textView, String name, String value) {
        Resources resource = getResources();
        textView.setTextColor(resource.getColor(R.color.yescolor));
        textView.setText(name);
        textView.setTag(value);
    }

    /**
     * 功能描述：判断定位是否开启
     *
     * @return true 表示开启
     */
    public static boolean isLocationEnabled(Context context) {
        // Returns true when either the GPS or the network provider is enabled.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * Sends the scanned person's coordinates and this device's coordinates to the server. State 1
     * counts as within range and leaves the confirmation as it was set. States 2 and 3 reset
     * confirmTextView's tag to "0" and show a failure dialog, which blocks submitting a type "1"
     * visit. Any other state keeps distanceCheckResult from the previous call, and that value then
     * decides whether the dialog appears.
     */
    public void verifyDistance(String xdryLat, String xdryLng, String sgLat, String sgLng) {
        Map<String, String> parameterMap = new HashMap<>();
        parameterMap.put("xdryLat1", xdryLat);
        parameterMap.put("xdryLng1", xdryLng);
        parameterMap.put("sgLat1", sgLat);
        parameterMap.put("sgLng1", sgLng);

        HttpHelper.requestPost(this, "验证距离", "app/dqzb/yzjl", parameterMap, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String data) {
                switch (state) {
                    case 1: {
                        distanceCheckResult = "1";
                        break;
                    }
                    case 2: {
                        distanceCheckResult = "0";
                        break;
                    }
                    case 3: {
                        distanceCheckResult = "0";
                        break;
                    }
                }
                if ("0".equals(distanceCheckResult)) {

                    setFieldValue(confirmTextView, "确认失败", "0");
                    MessageDialog dialog = MessageDialog.create(JiaFangAddActivity.this);
                    dialog.setMessage("未在面对面家访指定距离内，验证失败");
                    dialog.addConfirmButton("确定", null);
                    dialog.show();
                }
            }
        });

    }
}
