/*
 * Builds a screen for adding or editing a work record made of a report date, a text body and up to
 * three photos, then posts it to the server. When the launching intent carries "gzid", the screen
 * first loads that record and fills the date, text and photo grid from it. Photos come from the
 * camera or the gallery and then pass through a crop activity, which chains request codes 1 or 2
 * into 3. Each photo is kept twice, as a Base64 string and as a bitmap, in two lists that share
 * indices. The grid draws from the bitmaps, while submit sends the joined strings along with the
 * date stored in the date view's tag.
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
import android.provider.Settings;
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
import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GongZuoShangBaoAddActivity extends MyActivity {
    /**
     * Used only to seed the picker's starting date and never updated, so the picker always opens
     * on the day the activity was created, not on the last chosen date.
     */
    public Calendar calendar = Calendar.getInstance(Locale.CHINA);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_zuo_shang_bao_add);
        initTitleBar();
        initScrollView();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //设置标题栏
    public final void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setTitleLineViewColor("#00000000");
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lmTitleView.setRightImageViewImage(R.mipmap.lmtitleview_right_button);
        lmTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWorkRecord();
            }
        });
        //设置标题名称，判断是否是修该工作记录，如果是，加载工作记录详情
        if (getIntent().getStringExtra("gzid") == null) {
            lmTitleView.setTitleName("添加工作记录");
        } else {
            lmTitleView.setTitleName("修改工作记录");
            loadWorkRecordDetail();
        }
    }

    //加载工作记录详情
    public final void loadWorkRecordDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("gzid", getIntent().getStringExtra("gzid"));
        HttpHelper.requestPost(this, "回显工作记录详情", "app/KhGzsb/genJuGongZuoIdChaKanRenWuXiangQing", map, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int State, String Message) {
                if (State == 1) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(Message);
                        //显示信息
                        String sbsj = jsonObject.optString("sbsj");
                        // Keeps at most the first ten characters. Math.min stops a shorter or
                        // empty string from throwing.
                        String date = sbsj.substring(0, Math.min(10, sbsj.length()));
                        // The same string is set as both text and tag, so a loaded record passes
                        // submit's date check without the user picking a date again.
                        setDateDisplay(dateView, date, date);
                        contentEditText.setText(jsonObject.optString("sbnr"));
                        //把工作记录图片加载进GridView
                        LMApplication.loadImagesIntoAdapter(photoAdapter, jsonObject.optString("zpStr"), encodedImages, bitmaps);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LMApplication.showToast(GongZuoShangBaoAddActivity.this, Message);
                }
            }
        });
    }

    //工作内容输入框
    public EditText contentEditText;

    //上报时间
    public TextView dateView;

    //所有控件的初始化
    public void initViews() {
        contentEditText = (EditText) findViewById(R.id.sbnrEditText);
        dateView = (TextView) findViewById(R.id.sbsjTextView);
        initPhotoGrid();
    }

    /**
     * Passes 0 as the theme argument of showDatePicker.
     */
    public void huodongshijian(View v) {
        showDatePicker(0, dateView, calendar);
    }

    //设置滚动视图到顶端
    public final void initScrollView() {
        ScrollView scrollView = (ScrollView) findViewById(com.tianyou.jinducon.R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
    }

    //提交工作记录信息
    public void submitWorkRecord() {
        // The tag is non-null only after setDateDisplay has run, either from the picker or from
        // the loaded record.
        if (dateView.getTag() == null) {
            LMApplication.showToast(this, "请选择上报时间");
            return;
        }
        // Counts the untrimmed text, while the value sent below is trimmed.
        if (contentEditText.length() < 1) {
            LMApplication.showToast(this, "请输入工作内容");
            return;
        }
        if (LMApplication.containsSpecialChar(contentEditText.getText().toString())) {
            LMApplication.showToast(this, "内容不能包含特殊字符！");
            return;
        }
        // At least one photo is required, and the grid caps the count at three.
        if (bitmaps.size() < 1) {
            LMApplication.showToast(this, "请上传图片");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("gzid", getIntent().getStringExtra("gzid"));
        map.put("zgid", LMApplication.getNewUserId());
        map.put("sbsj", (String) dateView.getTag());
        map.put("sbnr", contentEditText.getText().toString().trim());
        // The strings are joined in list order, which matches the order of the grid cells.
        map.put("zpStr", LMApplication.joinWithSeparator(encodedImages));
        HttpHelper.requestPost(this, "保存工作记录", "app/KhGzsb/saves", map, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int State, String Message) {
                // State 1 closes the screen once the dialog is confirmed. States 2 and 3 show the
                // message and keep the screen open, and any other state shows nothing.
                if (State == 1) {
                    MessageDialog messageDialog = MessageDialog.create(GongZuoShangBaoAddActivity.this);
                    messageDialog.setMessage(Message);
                    messageDialog.addConfirmButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    messageDialog.show();
                } else if (State == 2 || State == 3) {
                    MessageDialog messageDialog = MessageDialog.create(GongZuoShangBaoAddActivity.this);
                    messageDialog.setMessage(Message);
                    messageDialog.addConfirmButton("确定", null);
                    messageDialog.show();
                }
            }
        });
    }

    public void openSystemPosActivity(View v) {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    //暂存照片的Uri和file
    public Uri tempPhotoUri;
    public File tempPhotoFile;

    //选取照片的GridView
    public GridView photoGridView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 is the camera, 2 is the gallery and 3 is the crop. Results that are not
        // RESULT_OK are ignored, so a cancel at any step leaves the lists unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // On API 24+ the camera was given a content Uri from FileProvider, so the crop
                    // step receives that same content Uri with read access granted.
                    cropImage(tempPhotoUri);
                    break;
                case 2:
                    cropImage(intent.getData());
                    break;
                case 3:
                    try {
                        // cropUri was set in cropImage just before code 3 was launched, so it
                        // points to the file the crop wrote.
                        addPhoto(BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void initPhotoGrid() {
        // The name comes from the current millis once per initPhotoGrid call, so every camera shot
        // on this screen reuses this same file.
        tempPhotoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        photoGridView = (GridView) findViewById(R.id.gv_judge_gridview);
        photoAdapter = new PhotoGridAdapter(this);
        photoGridView.setAdapter(photoAdapter);
        photoGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for move events consumes them so the grid does not scroll itself,
                // while taps still reach the item click listener.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored so it survives the camera, gallery and crop round trip. addPhoto later
                // uses it to decide between replacing and appending.
                selectedPosition = position;
                ActionSheet actionSheet;
                actionSheet = new ActionSheet(GongZuoShangBaoAddActivity.this);
                actionSheet.setCancelText("取消");
                // Only a cell that holds a photo offers delete. The trailing add cell, whose
                // position equals the list size, offers only the two sources.
                if (selectedPosition < bitmaps.size()) {
                    actionSheet.setItems("拍照", "从相册选取", "删除图片");
                } else {
                    actionSheet.setItems("拍照", "从相册选取");
                }
                actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int which) {
                        if (which == 0) {//照相
                            Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                tempPhotoUri = FileProvider.getUriForFile(GongZuoShangBaoAddActivity.this, "com.tianyou.jinducon.fileprovider", tempPhotoFile);
                                takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                tempPhotoUri = Uri.fromFile(tempPhotoFile);
                            }
                            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
                            startActivityForResult(takeIntent, 1);
                        } else if (which == 1) {//从相册选择
                            Intent choseIntent = new Intent(Intent.ACTION_PICK);
                            choseIntent.setType("image/*");
                            startActivityForResult(choseIntent, 2);
                        } else {//删除
                            // Removes the item at the same index from both lists to keep them
                            // aligned.
                            encodedImages.remove(selectedPosition);
                            bitmaps.remove(selectedPosition);
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                });
                actionSheet.showSheet();
            }
        });
    }

    public PhotoGridAdapter photoAdapter;

    public class PhotoGridAdapter extends BaseAdapter {
        public PhotoGridAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // Shows the photos plus one add cell, until three photos fill the grid. For example, 0
            // photos give 1 cell, 2 give 3 cells (two photos and the add cell), and 3 give 3 cells
            // with no add cell.
            return bitmaps.size() == 3 ? 3 : (bitmaps.size() + 1);
        }

        @Override
        public Object getItem(int position) {
            // Nothing in this class reads items through the adapter, because getView reads bitmaps
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageCellHolder imageCellHolder;
            if (convertView == null) {
                // Holders are cached on recycled views so findViewById runs once per inflated
                // cell.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_cell, null, false);
                imageCellHolder = new ImageCellHolder(convertView);
                convertView.setTag(imageCellHolder);
            } else {
                imageCellHolder = (ImageCellHolder) convertView.getTag();
            }
            if (position < bitmaps.size()) {
                imageCellHolder.thumbView.setImageBitmap(bitmaps.get(position));
                imageCellHolder.deleteView.setVisibility(View.VISIBLE);
                // The position is stored as a tag so the click reads the cell's current index. The
                // (int) cast unboxes it, so List.remove(int) removes by index and not by object.
                imageCellHolder.deleteView.setTag(position);
                imageCellHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        encodedImages.remove((int) v.getTag());
                        bitmaps.remove((int) v.getTag());
                        photoAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // The add cell has no delete button. Tapping it goes through the item click
                // listener as an append.
                imageCellHolder.thumbView.setImageResource(R.mipmap.fuwu_add);
                imageCellHolder.deleteView.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class ImageCellHolder {
            public ImageView thumbView;
            public ImageView deleteView;

            public ImageCellHolder(View view) {
                thumbView = (ImageView) view.findViewById(R.id.iv_judge_item);
                deleteView = (ImageView) view.findViewById(R.id.escImageView);
            }
        }
    }

    public int selectedPosition;
    /**
     * Runs parallel to bitmaps. Every add, set and remove in this class touches both lists at the
     * same index, so a size or order mismatch would send the wrong photos.
     */
    public List<String> encodedImages = new ArrayList<>();
    public List<Bitmap> bitmaps = new ArrayList<>();

    public Uri cropUri = null;

    public final void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // Read access is granted only for the camera's FileProvider Uri. A gallery Uri comes from
        // the picker, which manages its own access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && uri.equals(tempPhotoUri)) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("crop", "true");
        if ((Build.MANUFACTURER).equals("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 3);
    }

    public void addPhoto(Bitmap photoBitmap) {
        // Tapping a photo cell replaces that photo, while tapping the add cell appends one. For
        // example, with 2 photos a tap on cell 2 appends, the size becomes 3, and the add cell
        // disappears.
        if (selectedPosition < bitmaps.size()) {
            encodedImages.set(selectedPosition, LMApplication.encodeBase64(photoBitmap));
            bitmaps.set(selectedPosition, photoBitmap);
        } else {
            encodedImages.add(LMApplication.encodeBase64(photoBitmap));
            bitmaps.add(photoBitmap);
        }
        photoAdapter.notifyDataSetChanged();
    }

    public void setDateDisplay(TextView view, String text, String tag) {
        // The tag holds the value that submit sends, and the text is only what the user sees.
        view.setTextColor(getResources().getColor(R.color.yescolor));
        view.setText(text);
        view.setTag(tag);
    }

    /**
     * The parameter i is the theme resource passed to DatePickerDialog, and view receives the
     * chosen date.
     */
    public final void showDatePicker(int i, final TextView view, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, i, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are 0-based, hence the +1. Values are not zero-padded, so
                // month 0 and day 5 give "year-1-5".
                setDateDisplay(view, year + "-" + (month + 1) + "-" + day, year + "-" + (month + 1) + "-" + day);
            }
        }, year, month, day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Sets the current moment as the maximum so future dates cannot be picked. Any exception
        // from setMaxDate is ignored, and the dialog still opens.
        Date date = Calendar.getInstance().getTime();
        try {
            datePicker.setMaxDate(date.getTime());
        } catch (Exception ignored) {
        }
        datePickerDialog.show();
    }

}
