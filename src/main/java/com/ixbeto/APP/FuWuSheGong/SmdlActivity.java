/*
 * Scans a visit-confirmation QR code, checks it against the person named in the launching intent
 * and a 30-second validity window, then asks the server whether this device's location is close
 * enough to the coordinates inside the code. The scanner is opened from onCreate with request code
 * 6. onActivityResult routes that result through one switch, along with camera (1), gallery (2)
 * and crop (3) results. A Baidu location listener fills sgLatitude and sgLongitude in the
 * background for the distance check. A grid of up to three cropped photos is backed by two
 * index-aligned lists, base64 text and bitmaps, and every add, replace or delete updates both of
 * them.
 */
package com.ixbeto.APP.FuWuSheGong;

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
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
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

public class SmdlActivity extends MyActivity {
    /**
     * Seeds the date picker's initial year, month and day. Nothing in this class changes it, so
     * the picker always opens on the date this activity was created.
     */
    public Calendar calendar = Calendar.getInstance(Locale.CHINA);
    private JSONArray img_arr = new JSONArray();
    public TextView dateText;
    public TextView statusText;
    public GridView gridView;
    public ImageGridAdapter imageAdapter;
    /**
     * Grid cell last tapped. addImage reads it only after the crop result returns, so it has to
     * survive the camera or gallery and crop round trip to decide between replacing and appending.
     */
    public int selectedIndex;
    /**
     * Created once per grid setup, so every camera capture in this activity writes over the same
     * file.
     */
    public File tempFile;
    public Uri cameraUri;
    /**
     * Despite the name, this holds the base64 text of each bitmap from LMApplication.encodeBase64.
     * It must stay the same length and order as imageBitmaps, because removals use one index for
     * both lists.
     */
    public List<String> imagePaths = new ArrayList<String>();
    public List<Bitmap> imageBitmaps = new ArrayList<Bitmap>();
    public Uri cropUri = null;
    /**
     * Filled as text by the location listener. These stay empty strings until the first fix
     * arrives.
     */
    public String sgLatitude = "";
    public String sgLongitude = "";
    /**
     * Last distance verdict from the server, "1" for pass or "0" for fail. It is kept between
     * calls, so a response code that isn't mapped reuses the previous value.
     */
    public String distanceCheckResult="";

    public void initImageGrid(){
        // The name comes from the current millisecond time, in the external storage root.
        tempFile = new File(Environment.getExternalStorageDirectory().getPath() ,System.currentTimeMillis() + ".jpg");
        gridView = (GridView) findViewById(R.id.gv_judge_gridview);
        imageAdapter = new ImageGridAdapter(this);
        gridView.setAdapter(imageAdapter);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true for move events consumes them, so the grid never scrolls on its
                // own. Taps still reach the item click listener.
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedIndex = i;
                ActionSheet actionSheet = new ActionSheet(SmdlActivity.this);
                actionSheet.setCancelText("取消");
                // A cell below imageBitmaps.size() shows a photo and also offers deletion. The
                // trailing add cell, at index equal to the size, gets only the two source options.
                if (selectedIndex < imageBitmaps.size()) {
                    actionSheet.setItems("拍照", "从相册选取", "删除图片");
                } else {
                    actionSheet.setItems("拍照", "从相册选取");
                }
                actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {
                            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                //步骤2：通过FileProvider创建一个content类型的Uri
                                cameraUri = FileProvider.getUriForFile(SmdlActivity.this, "com.tianyou.jinducon.fileprovider", tempFile);
                                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                cameraUri = Uri.fromFile(tempFile);
                            }
                            //指定照片保存路径（sd卡）
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                            startActivityForResult(intent1, 1);
                        } else if (position == 1) {
                            Intent intent1 = new Intent(Intent.ACTION_PICK);
                            intent1.setType("image/*");
                            startActivityForResult(intent1, 2);
                        } else {
                            // Position 2 exists only when the delete option was offered, so
                            // selectedIndex points at a real photo here.
                            imagePaths.remove(selectedIndex);
                            imageBitmaps.remove(selectedIndex);
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                });

                actionSheet.showSheet();
            }
        });
    }

    public class ImageGridAdapter extends BaseAdapter {

        /**
         * 构造方法
         */
        public ImageGridAdapter(final Context context) {
            super();
        }

        /**
         * 获取数据项数量，最多3项
         */
        @Override
        public int getCount() {
            // Shows one extra add cell until three photos exist. For example, 0 photos give 1
            // cell, 2 give 3 cells with the last being the add cell, and 3 give exactly 3 photos.
            if (imageBitmaps.size() == 3) {
                return 3;
            } else {
                return imageBitmaps.size() + 1;
            }
        }

        /**
         * 获取数据项
         */
        @Override
        public Object getItem(final int position) {
            // getView reads the two lists directly, so no item object is needed.
            return null;
        }

        /**
         * 在适配器中的指定位置获取项的id。
         */
        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * 获取数据项视图
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled cells keep their ImageCellHolder in the tag, so the child lookups run only
            // on first inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_image_cell, null, false);
                convertView.setTag(new ImageCellHolder(convertView));
            }
                final ImageCellHolder holder = (ImageCellHolder) convertView.getTag();
                if (position < imageBitmaps.size()) {
                    holder.imageView.setImageBitmap(imageBitmaps.get(position));
                    holder.deleteView.setVisibility(View.VISIBLE);
                    // The position stored on the icon is read back on click, so the same index is
                    // removed from both lists.
                    holder.deleteView.setTag(position);
                    holder.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imagePaths.remove(((Integer) view.getTag()).intValue());
                            imageBitmaps.remove(((Integer) view.getTag()).intValue());
                            imageAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    // The cell past the last photo is the add placeholder and has no delete icon.
                    holder.imageView.setImageResource(R.mipmap.fuwu_add);
                    holder.deleteView.setVisibility(View.GONE);
                }
            return convertView;
        }

        public class ImageCellHolder {
            /**
             * 图片
             */
            public ImageView imageView;
            public ImageView deleteView;

            public ImageCellHolder(View view) {
                this.imageView = (ImageView) view.findViewById(R.id.iv_judge_item);
                this.deleteView = (ImageView) view.findViewById(R.id.escImageView);
            }

        }
    }

    /**
     * 滑动窗体到顶端
     */
    public final void scrollToTop() {
        ScrollView mScrollView = (ScrollView) findViewById(R.id.scrollView);
        LMApplication.scrollToTop(mScrollView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smdl);
        // The scanner opens immediately. Its result comes back through onActivityResult as case 6
        // after the views below are already set up.
        startActivityForResult(new Intent(this, CaptureActivity.class), 6);
        initViews();
        initTitleView();
        scrollToTop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initViews() {
        dateText = (TextView) findViewById(R.id.jfsjTextView);
        statusText = (TextView) findViewById(R.id.jfqrTextView);
        // 社工本机定位，供扫码后的距离验证
        final LocationClient locationClient = new LocationClient(LMApplication.appContext);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                sgLatitude = bdLocation.getLatitude() + "";
                sgLongitude = bdLocation.getLongitude() + "";
                // Stopping inside the first callback keeps a single reading. A later scan compares
                // against that one fix.
                locationClient.stop();
            }
        });
        locationClient.start();
        initImageGrid();
    }

    public final void initTitleView (){
        LMTitleView titleView = findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });
        titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_button);
        titleView.setTitleName("扫码登录");
    }

    public void jiafangshijian(View view) {
        showDatePicker(0, dateText, calendar);
    }

    public final void showDatePicker(int theme, final TextView textView,
                                Calendar c) {
        new DatePickerDialog(this, theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at 0, hence the +1. The text and tag get the same
                // unpadded year-month-day string, so month index 0 and day 5 give "-1-5" after the
                // year.
                setStatusView(textView, year + "-" + (month + 1) + "-" + dayOfMonth, year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                .get(Calendar.DATE)).show();
    }

    /**
     * The statusText tag records the outcome: "1" after a successful confirmation and "0" after a
     * failure.
     */
    public void setStatusView(TextView view, String getenseid, String tag) {
        view.setTextColor(getResources().getColor(R.color.yescolor));
        view.setText(getenseid);
        view.setTag(tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip every case and only reach the super call.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                //相机返回
                case 1:
                    //裁剪拍照获取的图片
                    cropImage(cameraUri);
                    break;
                //相册返回
                case 2:
                    //裁剪相册选取的图片
                    cropImage(data.getData());
                    break;
                //裁剪返回
                case 3:
                    try {
                        // Reads the file that cropImage stored in cropUri. If it can't be opened,
                        // the trace is printed and no photo is added.
                        addImage(BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                //扫码返回
                case 6:
                    // The scanner's text arrives in the "data" extra and is expected to be JSON
                    // with ryid, date, latitude and longitude.
                    String scanResult = data.getStringExtra("data");
                    if (LMApplication.allNotEmpty(scanResult)) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(scanResult);
                            String getenid = getIntent().getStringExtra("ryid");
                            String code = jsonObject.getString("ryid");
                            // The code must belong to the same person as the ryid this activity
                            // was launched with. Otherwise the user is told whose code to scan,
                            // and the status is left untouched.
                            if (!getenid.equals(code)) {
                                MessageDialog messageDialog = MessageDialog.create(SmdlActivity.this);
                                messageDialog.setMessage("确认失败,请扫" + getIntent().getStringExtra("name") + "家访确认二维码");
                                messageDialog.addConfirmButton("确定", null);
                                messageDialog.show();
                                return;
                            } else {
                                // The QR's date is parsed as epoch milliseconds and compared
                                // against this device's clock.
                                long date = Long.parseLong(jsonObject.getString("date"));
                                long currtimehm = System.currentTimeMillis();
                                // 二维码有效期为30秒
                                Long time = (currtimehm - date) / (1000 * 30);
                                Log.e("时间间隔分钟数", "" + time);

                                if (time >= 1) {
                                    setStatusView(statusText, "确认失败", "0");
                                    MessageDialog messageDialog = MessageDialog.create(SmdlActivity.this);
                                    messageDialog.setMessage("确认失败,该二维码已过期");
                                    messageDialog.addConfirmButton("确定", null);
                                    messageDialog.show();
                                    return;

                                } else {
                                    // Success is shown before the distance check. verifyDistance
                                    // can later overwrite it with failure when the server reply
                                    // arrives.
                                    setStatusView(statusText, "确认成功", "1");

                                    String xdrySgjl_Lat =jsonObject.getString("latitude");
                                    String xdrySgjl_Lng =jsonObject.getString("longitude");
                                    // If any of the four coordinate strings equals the text
                                    // "4.9E-324", the server check is skipped and the success
                                    // status stands.
                                    if ("4.9E-324".equals(sgLatitude)||"4.9E-324".equals(sgLongitude)||"4.9E-324".equals(xdrySgjl_Lng)||"4.9E-324".equals(xdrySgjl_Lat)) {
                                        setStatusView(statusText, "确认成功", "1");
                                    } else {
                                        // The scanned code supplies the first pair of coordinates,
                                        // and this device's last fix supplies the second.
                                        verifyDistance(
                                                jsonObject.getString("latitude"),
                                                jsonObject.getString("longitude"),
                                                sgLatitude,
                                                sgLongitude
                                        );
                                    }

                                }

                            }

                        } catch (JSONException e) {
                            // Invalid JSON or a missing key gets the same message as a person
                            // mismatch.
                            MessageDialog messageDialog = MessageDialog.create(SmdlActivity.this);
                            messageDialog.setMessage("确认失败,请扫" + getIntent().getStringExtra("name") + "家访确认二维码");
                            messageDialog.addConfirmButton("确定", null);
                            messageDialog.show();
                            e.printStackTrace();
                        }

                    } else {
                        // An empty scan result is treated like a wrong code.
                        MessageDialog messageDialog = MessageDialog.create(SmdlActivity.this);
                        messageDialog.setMessage("确认失败,请扫" + getIntent().getStringExtra("name") + "家访确认二维码");
                        messageDialog.addConfirmButton("确定", null);
                        messageDialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs for every result, whether handled above or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 裁剪图片
     */
    public final void cropImage(final Uri uri) {
        // Both camera and gallery images pass through this crop step before being added to the
        // grid.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("crop", "true");
        //区别需特殊处理的手机
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            //huawei
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            //others
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }

        //定义选择裁剪图片的大小，单位px
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        //创建一个用于存放裁剪后图片的临时文件

        cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        //根据临时文件生成uri
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        //返回图片格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    public void addImage(Bitmap bitmap) {
        // Tapping a photo cell replaces that photo in both lists, while tapping the add cell
        // appends. For example, with 2 photos, index 0 replaces and index 2 appends.
        if (selectedIndex < imageBitmaps.size()) {
            imagePaths.set(selectedIndex, LMApplication.encodeBase64(bitmap));
            imageBitmaps.set(selectedIndex, bitmap);
        } else {
            imagePaths.add(LMApplication.encodeBase64(bitmap));
            imageBitmaps.add(bitmap);
        }
        imageAdapter.notifyDataSetChanged();

    }

    /**
     * 请求服务器验证距离
     */

    public void verifyDistance(String xdryLat, String xdryLng, String sgLat, String sgLng) {
        // These are the key names the distance endpoint receives: the scanned code's coordinates,
        // then this device's coordinates.
        Map<String, String> data = new HashMap<String, String>();
        data.put("xdryLat1", xdryLat);
        data.put("xdryLng1", xdryLng);
        data.put("sgLat1", sgLat);
        data.put("sgLng1", sgLng);

        String url = "app/dqzb/yzjl";
        HttpHelper.requestPost(this, "验证距离", url, data, "正在获取", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int responseCode, String result) {
                // Code 1 means within range. Codes 2 and 3 are both treated as failure, and other
                // codes leave the previous verdict in place.
                switch (responseCode) {
                    case 1:
                        distanceCheckResult = "1";
                        break;
                    case 2:
                        distanceCheckResult = "0";
                        break;
                    case 3:
                        distanceCheckResult = "0";
                        break;
                    default:
                        break;
                }
                // 距离验证结果在服务器应答后才知道
                if ("0".equals(distanceCheckResult)) {
                    setStatusView(statusText, "确认失败", "0");
                    MessageDialog messageDialog = MessageDialog.create(SmdlActivity.this);
                    messageDialog.setMessage("未在面对面家访指定距离内，验证失败");
                    messageDialog.addConfirmButton("确定", null);
                    messageDialog.show();
                }
            }
        });
    }

    public void openSystemPosActivity(View view) {
        // Opens the system location settings screen.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
