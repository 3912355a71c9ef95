/*
 * Runs a form screen that creates or edits a record with a date-time, a location, a person's name
 * and phone, a reviewer, a remark and up to three photos, then posts it to "app/ryjl/save".
 * Whether the launching intent carries a "ryjlid" extra picks the mode: without it the location is
 * fetched, and with it loadRecord fills the form from the server. Each photo goes from a grid
 * click to the camera (request 1), then to the crop screen (request 3), and then into
 * setPhotoBitmap. That method keeps the bitmaps and their Base64 strings in two parallel lists at
 * the same index. The date and location views show readable text, while their tag holds the value
 * that is submitted.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.FileProvider;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenYuanAddActivity extends MyActivity {

    /**
     * Base64 strings of the photos, index-aligned with bitmaps; every add, replace and remove
     * touches both lists so the submitted "fjxx" matches the grid.
     */
    public List<String> attachmentInfos = new ArrayList<>();

    /**
     * Camera output file, named by a timestamp once in initImageGrid; every later capture in this
     * screen writes to this same path.
     */
    public File photoFile;
    public Uri photoUri;

    /**
     * Read only to seed the pickers' initial date and time; a selection never writes back into it,
     * so the pickers always reopen at the time the screen was created.
     */
    public Calendar calendar = Calendar.getInstance(Locale.CHINA);
    public TextView dateTextView;
    public TextView locationTextView;
    public EditText inspectorNameEditText;
    public EditText phoneEditText;
    public EditText reviewerEditText;
    public EditText remarkEditText;
    public GridView imageGridView;
    /**
     * Grid position last tapped; a value equal to bitmaps.size() means the trailing add cell was
     * tapped, so the next photo is appended rather than replacing one.
     */
    public int selectedImageIndex;
    public ImageGridAdapter imageAdapter;
    public List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Set anew in each cropPhoto call and read back when the crop result (request 3) arrives.
     */
    public Uri cropUri=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jie_ling_add);
        // initViews must run before initTitleView, because that step hands locationTextView to the
        // locator or starts loadRecord, which writes into these views.
        initViews();
        initTitleView();
        initScrollView();
    }

    public final void initTitleView() {
        // 设置标题栏
        LMTitleView titleView = (LMTitleView)findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RenYuanAddActivity.this.finish();
            }
        });
        titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_button);
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                submit();
            }
        });

        // A null "ryjlid" means create mode. The same extra is sent unchanged as "ryjlid" in
        // submit, so a new record goes out with a null id.
        if (this.getIntent().getStringExtra("ryjlid")==null) {
            titleView.setTitleName("添加接领记录");
            LMApplication.locate(locationTextView);
        }
        else{
            titleView.setTitleName("修改接领记录");
            loadRecord();
        }
    }

    public final void initScrollView() {
        // 修改滚动视图
        ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
        LMApplication.scrollToTop(scrollView);
    }

    public void initViews() {
        locationTextView = (TextView)findViewById(R.id.jieguoTextView);
        remarkEditText = (EditText)findViewById(R.id.beizhuEditText);

        dateTextView = (TextView)findViewById(R.id.jianceriqiTextView);

        inspectorNameEditText= findViewById(R.id.jiancerenxingmingEditText);
        // Name and phone start with the logged-in user's values; in edit mode loadRecord later
        // overwrites them with the stored record.
        inspectorNameEditText.setText(LMApplication.getUserName());

        phoneEditText= findViewById(R.id.iphoneEditText);
        phoneEditText.setText(LMApplication.getAccount());

        reviewerEditText = (EditText)findViewById(R.id.shenherenEditText);

        TextView local=  findViewById(R.id.zhouqitishiTextView);
        initImageGrid();
    }

    // region Image
    public void initImageGrid() {
        photoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        imageGridView = (GridView)findViewById(R.id.gv_judge_gridview);
        imageAdapter = new ImageGridAdapter(this);
        imageGridView.setAdapter(imageAdapter);
        imageGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            // 拦截GridView的滚动事件
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false for anything but a move lets taps through to the item-click
                // listener, while moves are consumed so the outer ScrollView does the scrolling.
                return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Stored before launching the camera because the result comes back asynchronously
                // and setPhotoBitmap needs to know which cell it belongs to.
                selectedImageIndex = position;
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    photoUri = FileProvider.getUriForFile(RenYuanAddActivity.this, "com.tianyou.jinducon.fileprovider", photoFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    photoUri = Uri.fromFile(photoFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 1);
            }
        });
    }

    public void setPhotoBitmap(Bitmap bitmap) {
        Log.e(">>>>",selectedImageIndex+"");
        Log.e(">>>>前",bitmaps.size()+"");
        Log.e(">>>>前",bitmaps.size()+"");
        // Replaces in place when an existing photo cell was tapped, or appends when the add cell
        // was tapped. For example, with two photos, tapping cell 1 replaces the second photo,
        // while tapping cell 2 (the add cell) appends a third.
        if (selectedImageIndex < bitmaps.size()) {
            attachmentInfos.set(selectedImageIndex, LMApplication.encodeBase64(bitmap));
            bitmaps.set(selectedImageIndex, bitmap);
        } else {
            attachmentInfos.add(LMApplication.encodeBase64(bitmap));
            bitmaps.add(bitmap);
        }
        Log.e(">>>>后",bitmaps.size()+"");
        Log.e(">>>>后",bitmaps.size()+"");
        // Refreshes the grid so getCount and getView pick up the new list size, including hiding
        // the add cell once three photos exist.
        imageAdapter.notifyDataSetChanged();
    }
    // endregion

    //region Crop

    public final void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The crop app reads the camera photo through this URI, so read permission is granted for
        // the FileProvider case.
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //设置可缩放
        intent.putExtra("scale", true);
        //避免黑边
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("crop", "true");
        if (Build.MANUFACTURER.equals("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        // The result is asked for at 500 by 500 pixels, which bounds the size of each Base64
        // string kept in attachmentInfos.
        intent.putExtra("outputX", 500); //设置输出图片的大小
        intent.putExtra("outputY", 500);

        cropUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" +  System.currentTimeMillis() + ".jpg");

        intent.putExtra("output",cropUri ); //保存到这个Uri中

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent,3);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed camera and crop results are ignored, so the grid stays as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera result: the photo is cropped before use. The crop intent is given the
                // URI that was handed to the camera (FileProvider's from API 24).
                case 1:
                    cropPhoto(photoUri);
                    break;

                // Decodes the cropped file into the tapped cell; if the file cannot be opened, the
                // exception is only printed and no photo is added.
                case 3:
                    try {
                        setPhotoBitmap(BitmapFactory.decodeStream(getContentResolver().openInputStream(cropUri)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                       }

                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    //endregion
    public void jianceshijian(View view) {
        // Opens the date picker, which chains into the time picker and finally fills
        // dateTextView's text and tag.
        showDatePicker(0, dateTextView, calendar);
    }

    /**
     * The checks run in order, and the first one that fails shows its toast and stops the submit.
     * The date and location count as set only through their tags, which setTextAndTag or the
     * locator provide.
     */
    public void submit() {
        if (dateTextView.getTag() == null) {
            LMApplication.showToast(this, "请选择接领时间");
            return;
        }

        if (locationTextView.getTag()==null) {
            LMApplication.showToast(this, "请获取接领位置");
            return;
        }

        if (inspectorNameEditText.getText().length() < 1) {
            LMApplication.showToast(this, "请输入接领人姓名");
            return;
        }

        // The phone must be exactly 11 characters long; both shorter and longer input is rejected.
        if (phoneEditText.getText().length() !=11) {
            LMApplication.showToast(this, "请输入11位接领人电话");
            return;
        }

        if (reviewerEditText.getText().length() < 1) {
            LMApplication.showToast(this, "请输入审核人");
            return;
        }

        // At least one photo is required; the grid itself allows no more than three.
        if (bitmaps.size() < 1) {
            LMApplication.showToast(this, "请上传现场图片");
            return;
        }
        if (remarkEditText.getText().length() > 300) {
            LMApplication.showToast(this, "备注内容不能超过300字符");
            return;
        }
        if (LMApplication.containsSpecialChar(remarkEditText.getText().toString())) {
            LMApplication.showToast(this, "内容不能包含特殊字符！");
            return;
        }


        Map<String, String> params = new HashMap<String, String>();
        params.put("ryjlid", this.getIntent().getStringExtra("ryjlid"));
        params.put("ryid", this.getIntent().getStringExtra("ryid"));
        params.put("jlsj", (String)dateTextView.getTag());
        params.put("jlr", inspectorNameEditText.getText().toString());
        params.put("jlrdh", phoneEditText.getText().toString());
        params.put("shr", reviewerEditText.getText().toString());
        params.put("jlddzb", (String)locationTextView.getTag());
        params.put("jlddxz", (String)locationTextView.getText());
        params.put("bz", remarkEditText.getText().toString());
        // The Base64 photo strings are joined into one value in grid order.
        params.put("fjxx", LMApplication.joinWithSeparator(attachmentInfos));

        HttpHelper.requestPost(this, "保存接领记录", "app/ryjl/save", params, "正在保存", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int result, String data) {
                // Result 1 is success: closing the dialog also closes the screen. Results 2 and 3
                // show the returned message and keep the form open for another try.
                switch (result) {
                    case 1: {
                        MessageDialog dialog = MessageDialog.create(RenYuanAddActivity.this);
                        dialog.setMessage(data);
                        dialog.addConfirmButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                RenYuanAddActivity.this.finish();
                            }
                        });
                        dialog.show();
                        break;
                    }
                    case 2:
                    case 3: {
                        MessageDialog dialog = MessageDialog.create(RenYuanAddActivity.this);
                        dialog.setMessage(data);
                        dialog.addConfirmButton("确定", null);
                        dialog.show();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    // region Utility
    public final void showDatePicker(int requestCode, final TextView textView, final Calendar calendar) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(RenYuanAddActivity.this, requestCode,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picker's month is zero-based, so 1 is added; the month and day are
                        // not zero-padded, so the fifth day appears as "5".
                        String date = year+"-"+(month+1)+"-"+day;
                        showTimePicker(3, textView, calendar, date);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    public void showTimePicker(int requestCode, final TextView textView, final Calendar calendar, final String date) {
        final TimePickerDialog timePickerDialog = new TimePickerDialog(RenYuanAddActivity.this, requestCode, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Hour and minute are padded to two digits. For example, hour 9 and minute 5
                // become "09:05"; the display text ends there, and the saved tag adds ":00" for
                // seconds.
                String hourString = String.valueOf(hour);
                if (hourString.length() == 1) {
                    hourString = "0" + hourString;
                }
                String minuteString = String.valueOf(minute);
                if (minuteString.length() == 1) {
                    minuteString = "0" + minuteString;
                }
                String time = hourString + ":" + minuteString;
                String dateDisplay= date + " " + time;
                String saveDate= date + " " + time+":00";

                setTextAndTag(textView, dateDisplay, saveDate);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }


    /**
     * Keeps the readable text and the submitted value apart on one view, and switches the text to
     * the color used for filled-in fields.
     */
    public void setTextAndTag(TextView textView, String text, String tag) {
        textView.setTextColor(getResources().getColor(R.color.yescolor));
        textView.setText(text);
        textView.setTag(tag);
    }

    public void openSystemPosActivity(View view) {
        // Opens the system location settings, which the user may need before a location can be
        // found.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }
    // endregion

    // region 修改时数据回显
    public final void loadRecord() {
        Map<String, String> params = new HashMap<String, String>();
        // Only the record id is sent; the response fields use the same keys that submit posts, so
        // the form can be filled from them.
        params.put("ryjlid", this.getIntent().getStringExtra("ryjlid"));
        HttpHelper.requestPost(this, "回显接领记录详情", "app/ryjl/getJlByRyjlid", params, "正在加载", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int result, String data) {
                switch (result) {
                    case 1: {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String jlsj = jsonObject.optString("jlsj");
                            // Shows at most the first 16 characters, which drops ":ss" from a
                            // value shaped like "date HH:mm:ss", while the tag keeps the full
                            // string for the next submit.
                            setTextAndTag(dateTextView,jlsj.substring(0, Math.min(16, jlsj.length())),jlsj);
                            setTextAndTag(locationTextView,jsonObject.optString("jlddxz"),jsonObject.optString("jlddzb"));
                            inspectorNameEditText.setText(jsonObject.optString("jlr"));
                            phoneEditText.setText(jsonObject.optString("jlrdh"));
                            reviewerEditText.setText(jsonObject.optString("shr"));
                            remarkEditText.setText(jsonObject.optString("bz"));
                            // Fills attachmentInfos and bitmaps from the stored "fjxx" value and
                            // refreshes the grid through imageAdapter.
                            LMApplication.loadImagesIntoAdapter(imageAdapter, jsonObject.optString("fjxx"), attachmentInfos, bitmaps);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    default: {
                        // Any non-success result only shows the returned message as a toast,
                        // leaving the form as it was.
                        LMApplication.showToast(RenYuanAddActivity.this,data);
                        break;
                    }
                }
            }
        });
    }
    // endregion

    public class ImageGridAdapter extends BaseAdapter {
        /**
         * The context argument is not kept; getView inflates from the parent's context.
         */
        public ImageGridAdapter(Context _context) {
        }

        @Override
        public int getCount() {
            // With fewer than three photos there is one extra add cell, so zero photos give one
            // cell and two photos give three. At exactly three photos the add cell goes away.
            return bitmaps.size() == 3 ? 3 : 1 + bitmaps.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Cell views are recycled, so each binding sets the image, the delete icon's
            // visibility and its tag again rather than trusting the old state.
            ImageCellHolder holder;
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
                convertView = mInflater.inflate(R.layout.item_image_cell, null, false);
                holder = new ImageCellHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ImageCellHolder) convertView.getTag();
            }
            if (position < bitmaps.size()) {
                holder.imageView.setImageBitmap(bitmaps.get(position));
                holder.deleteImageView.setVisibility(View.VISIBLE);
                // The current position goes into the tag and is read back at click time, so a
                // recycled view always deletes the index it was last bound to.
                holder.deleteImageView.setTag(position);
                holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The (int) cast picks remove-by-index, not remove-by-object, and the same
                        // index is removed from both lists to keep them aligned.
                        attachmentInfos.remove((int) view.getTag());
                        bitmaps.remove((int) view.getTag());
                        imageAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // Cells past the last photo show the add icon with no delete button; tapping one
                // appends a new photo.
                holder.imageView.setImageResource(R.mipmap.fuwu_add);
                holder.deleteImageView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches the cell's two image views so a recycled cell skips further findViewById calls.
         */
        public class ImageCellHolder {
            public ImageView imageView;
            public ImageView deleteImageView;

            public ImageCellHolder(View convertView) {
                this.imageView = (ImageView) convertView.findViewById(R.id.iv_judge_item);
                this.deleteImageView = (ImageView) convertView.findViewById(R.id.escImageView);
            }
        }
    }
}
