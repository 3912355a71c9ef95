/*
 * Builds a form for adding or editing one activity record: a date, a description of at most 500
 * characters and up to three images, which save posts to the server. onCreate runs initTitleBar,
 * which switches to edit mode and calls loadDetail when an "hdid" extra is present, then
 * initScrollView and initViews. An image is added through a chain of results: a grid tap opens an
 * action sheet, the camera (request 1) or gallery (request 2) result goes to startCrop, and the
 * crop result (request 3) reaches addImage. imagePaths and images are kept parallel, so every add,
 * replace or remove touches the same index in both, and selectedIndex carries the tapped cell from
 * the grid click to addImage.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.actionsheet.ActionSheet;
import app.ui.alert.MessageDialog;
import app.http.HttpHelper;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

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

public class GongYiHuoDongAddActivity extends MyActivity {
    /**
     * Index of the grid cell last tapped; addImage replaces the image at this index when it is
     * below images.size() and appends otherwise, so it must be set before the camera or gallery is
     * launched.
     */
    public int selectedIndex;

    public Calendar calendar = Calendar.getInstance(Locale.CHINA);

    public TextView dateTextView;

    /**
     * Created once in initImageGrid, so every camera capture in this activity writes to the same
     * file.
     */
    public File photoFile;
    public Uri photoUri;
    public GridView imageGrid;
    public GridImageAdapter imageAdapter;
    /**
     * Holds the Base64 text of each image, not a file path; save joins these strings as hdtp, and
     * the list must stay the same length and order as images.
     */
    public List<String> imagePaths = new ArrayList<>();
    public List<Bitmap> images = new ArrayList<>();


    public EditText descriptionEditText;

    public LinearLayout faceLayout;

    // 编辑已有记录时加载详情
    public final void loadDetail() {
        Map<String, String> parameters = new HashMap<>();
        // loadDetail is only called from initTitleBar when this extra is non-null.
        parameters.put("hdid", getIntent().getStringExtra("hdid"));

        HttpHelper.requestPost(GongYiHuoDongAddActivity.this, "回显活动记录详情", "app/gyhd/getGyhdByHdid", parameters, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String message) {
                if (code == 1) {
                    try {
                        JSONObject response = new JSONObject(message);
                        // The first ten characters of hdsj are used for both the display text and
                        // the tag, e.g. "2020-05-01 08:00" becomes "2020-05-01"; a shorter value
                        // is used whole.
                        String hdsj = response.optString("hdsj");
                        String date = hdsj.substring(0, Math.min(10, hdsj.length()));
                        setDateText(dateTextView, date, date);
                        descriptionEditText.setText(response.optString("hdms"));
                        LMApplication.loadImagesIntoAdapter(imageAdapter, response.optString("hdtp"), imagePaths, images);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any code other than 1 treats the message as an error text and shows it as a
                    // toast.
                    LMApplication.showToast(GongYiHuoDongAddActivity.this, message);
                }
            }
        });
    }

    public void initImageGrid() {
        // The name is the current time in milliseconds under the external storage root, e.g.
        // "<root>/1234567890123.png".
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".png");
        imageGrid = (GridView) findViewById(R.id.gv_judge_gridview);
        imageAdapter = new GridImageAdapter(this);
        imageGrid.setAdapter(imageAdapter);

        imageGrid.setOnTouchListener(new View.OnTouchListener() {
            // 拦截滑动事件，使GridView自身不滚动
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });

        // The add cell and existing image cells share this handler; which options appear depends
        // on whether the tapped position holds an image.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                ActionSheet sheet = new ActionSheet(GongYiHuoDongAddActivity.this);
                sheet.setCancelText("取消");
                // Only a cell that holds an image offers delete, so sheet position 2 and the else
                // branch below are reached only for an existing image.
                if (selectedIndex < images.size()) {
                    sheet.setItems("拍照", "从相册选取", "删除图片");
                } else {
                    sheet.setItems("拍照", "从相册选取");
                }
                sheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 0) {
                            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                            // From API 24 a file Uri passed to another app throws
                            // FileUriExposedException, so a content Uri from the FileProvider is
                            // used there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                photoUri = FileProvider.getUriForFile(GongYiHuoDongAddActivity.this, "com.tianyou.jinducon.fileprovider", photoFile);
                                getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                photoUri = Uri.fromFile(photoFile);
                            }
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(getImageByCamera, 1);
                        } else if (position == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 2);
                        } else {
                            // Removes from both lists at the same index so they stay aligned.
                            imagePaths.remove(selectedIndex);
                            images.remove(selectedIndex);
                            imageAdapter.notifyDataSetChanged();
                        }
                    }
                });
                sheet.showSheet();
            }
        });
    }

    public final void initScrollView() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
    }

    public void huodongshijian(View view) {
        showDatePicker(0, dateTextView, calendar);
    }

    public void initViews() {
        dateTextView = (TextView) findViewById(R.id.hdsjTextView);
        descriptionEditText = (EditText) findViewById(R.id.hdmsEditText);

        faceLayout = (LinearLayout) findViewById(R.id.faceLinearLayout);
        // This layout is always hidden on this screen.
        faceLayout.setVisibility(View.GONE);

        initImageGrid();
    }

    public final void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setTitleLineViewColor("#00000000");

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
                // Opens GongYiHuoDongActivity; this button is hidden in edit mode.
                Intent intent = new Intent(GongYiHuoDongAddActivity.this, GongYiHuoDongActivity.class);
                startActivity(intent);
            }
        });

        // Add mode is chosen when there is no hdid; save then sends a null hdid.
        if (getIntent().getStringExtra("hdid") == null) {
            lMTitleView.setTitleName("添加公益活动");
        } else {
            lMTitleView.setTitleName("公益活动修改");
            lMTitleView.setRightRelativeLayoutVisibility(false);
            loadDetail();
        }
    }

    public Uri photoUri2 = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled camera, gallery or crop, is
        // ignored, but super is still called below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // On API 24 and above photoUri is a content Uri from FileProvider, which the
                    // crop is handed with read access; below 24 it is photoFile's file Uri.
                    startCrop(photoUri);
                    break;
                case 2:
                    // For the gallery pick the chosen image's Uri comes back in the result Intent.
                    startCrop(data.getData());
                    break;
                case 3:
                    try {
                        // 得到裁剪后的图片
                        addImage(BitmapFactory.decodeStream(getContentResolver().openInputStream(photoUri2)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks a crop activity to crop the image at uri and to write a 500 by 500 PNG to a new file,
     * returning with request code 3.
     */
    public final void startCrop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The crop activity needs read access to a content Uri such as the FileProvider Uri from
        // the camera path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // 是否裁剪
        intent.putExtra("crop", "true");
        // 这里设置的是正方形（长宽比为1:1）
        if (android.os.Build.MANUFACTURER.equals("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        // Each crop gets its own timestamped output file, and onActivityResult reads it back
        // through this field.
        photoUri2 = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".png");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri2);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, 3);
    }

    /**
     * Replaces or appends the decoded crop in both lists. With two images, tapping index 1
     * replaces the second image, while tapping the add cell at index 2 appends a third.
     */
    public void addImage(Bitmap mPhoto) {
        if (selectedIndex < images.size()) {
            // The Base64 text is what gets uploaded, and the Bitmap is what the grid shows.
            imagePaths.set(selectedIndex, LMApplication.encodeBase64(mPhoto));
            images.set(selectedIndex, mPhoto);
        } else {
            imagePaths.add(LMApplication.encodeBase64(mPhoto));
            images.add(mPhoto);
        }
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_yi_huo_dong_add);
        initTitleBar();
        initScrollView();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void openSystemPosActivity(View view) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    public void save(View view) {
        // The tag stays null until setDateText runs, either from the date picker or from
        // loadDetail, and it is the value sent as hdsj.
        if (dateTextView.getTag() == null) {
            LMApplication.showToast(this, "请输入活动时间");
            return;
        }
        // Checks run in this order, and the first one that fails shows its toast and stops the
        // save.
        if (descriptionEditText.length() < 1) {
            LMApplication.showToast(this, "请输入活动描述");
            return;
        }
        if (LMApplication.containsSpecialChar(descriptionEditText.getText().toString())) {
            LMApplication.showToast(GongYiHuoDongAddActivity.this, "活动描述不能包含特殊字符！");
            return;
        }
        // length() counts the untrimmed text, while the trimmed text is what gets sent.
        if (descriptionEditText.length() > 500) {
            LMApplication.showToast(GongYiHuoDongAddActivity.this, "活动描述字数不能超过500字！");
            return;
        }
        // At least one image is required; the grid already caps the count at three.
        if (images.size() < 1) {
            LMApplication.showToast(this, "请上传活动图片");
            return;
        }

        Map<String, String> parameters = new HashMap<>();
        parameters.put("hdid", getIntent().getStringExtra("hdid"));
        parameters.put("ryid", LMApplication.getUserRemarks());
        parameters.put("hdsj", (String) dateTextView.getTag());
        parameters.put("hdms", descriptionEditText.getText().toString().trim());
        // The Base64 strings are joined into one value in grid order.
        parameters.put("hdtp", LMApplication.joinWithSeparator(imagePaths));

        HttpHelper.requestPost(GongYiHuoDongAddActivity.this, "保存活动记录", "app/gyhd/save", parameters, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String message) {
                // Code 1 shows the message and closes the screen on confirm; codes 2 and 3 show
                // the message and keep the form open; any other code shows nothing.
                if (code == 1) {
                    final MessageDialog dialog = MessageDialog.create(GongYiHuoDongAddActivity.this);
                    dialog.setMessage(message);
                    dialog.addConfirmButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    dialog.show();
                } else if (code == 2 || code == 3) {
                    final MessageDialog dialog = MessageDialog.create(GongYiHuoDongAddActivity.this);
                    dialog.setMessage(message);
                    dialog.addConfirmButton("确定", null);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Sets the shown text and the tag separately, and save sends the tag.
     */
    public void setDateText(TextView textView, String text, String tag) {
        textView.setTextColor(getResources().getColor(R.color.yescolor));
        textView.setText(text);
        textView.setTag(tag);
    }

    public final void showDatePicker(int theme, final TextView textView, final Calendar calendar) {
        // The dialog opens on the date held by the calendar passed in, and a selected date is not
        // written back to that calendar.
        DatePickerDialog dialog = new DatePickerDialog(this, theme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                // The month is zero-based, so one is added, and there is no zero padding: month
                // index 2 and day 5 give "<year>-3-5".
                setDateText(textView, year + "-" + (month + 1) + "-" + dayOfMonth, year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        final DatePicker picker = dialog.getDatePicker();
        Date date = Calendar.getInstance().getTime();

        try {
            // Caps selection at the current moment so no future date can be picked; any exception
            // is swallowed and the dialog still shows.
            picker.setMaxDate(date.getTime());
        } catch (Exception ignored) {
        }

        dialog.show();
    }

    public class GridImageAdapter extends BaseAdapter {
        public GridImageAdapter(Context context) {
        }

        @Override
        public int getCount() {
            // Shows each image plus one trailing add cell, up to three cells in total: 0 images
            // give 1 cell, 2 give 3, and 3 give 3 with no add cell.
            if (images.size() == 3) {
                return 3;
            } else {
                return images.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            // Returns null; the click handler works from the position and the outer lists instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public ImageView thumbnail;
            public ImageView deleteButton;

            public ViewHolder(View view) {
                thumbnail = (ImageView) view.findViewById(R.id.iv_judge_item);
                deleteButton = (ImageView) view.findViewById(R.id.escImageView);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The cell is inflated without a parent, and its ViewHolder is stored in the tag
                // so recycled views skip the findViewById calls.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_cell, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (position < images.size()) {
                holder.thumbnail.setImageBitmap(images.get(position));
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The position is stored in the tag because this view can be recycled, so the
                // click reads the current index back from the tag rather than relying on one
                // captured earlier.
                holder.deleteButton.setTag(position);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes from both lists at the tagged index so they stay aligned, then
                        // the grid redraws and the add cell reappears if it had been hidden.
                        imagePaths.remove(Integer.parseInt(v.getTag().toString()));
                        images.remove(Integer.parseInt(v.getTag().toString()));
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Any position past the last image is the add cell, with no delete button.
                holder.thumbnail.setImageResource(R.mipmap.fuwu_add);
                holder.deleteButton.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
