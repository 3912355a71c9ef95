/*
 * Lets the user take a photo or pick one from the gallery, then reads a QR code from that image
 * and returns its text. onCreate sets up the title bar and two buttons, and each button starts an
 * outside activity for a result with its own request code: 1 for the camera, 2 for the gallery.
 * onActivityResult does not check the request code and treats both the same way. When decoding
 * succeeds it sets RESULT_OK with the text under the "data" extra and finishes; when any step
 * fails it shows a toast and stays open for another try.
 */
package com.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tianyou.jinducon.R;

import java.io.InputStream;

/**
 * 扫描二维码：读取交给它的图片(拍照或相册)，用zxing解码，解出的文字以extra "data"返回。
 */
public class CaptureActivity extends MyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		LMTitleView titleView = findViewById(R.id.lMTitleView);
		titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
		titleView.setTitleName("扫一扫");
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.cameraButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
			}
		});
		findViewById(R.id.galleryButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), 2);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result returns here quietly, with no toast.
		if (resultCode != RESULT_OK || data == null) return;
		try {
			// A camera result can carry a bitmap in the "data" extra; when it is absent, as for a
			// gallery pick, the image is read from the returned URI instead.
			Bitmap bitmap = data.getParcelableExtra("data");
			if (bitmap == null) {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			}
			// One packed ARGB int per pixel in row order, which is the layout RGBLuminanceSource
			// takes; for example, a 640x480 image gives 307200 ints.
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			// QRCodeReader throws when it finds no code, and that exception lands in the catch
			// below.
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
			setResult(RESULT_OK, new Intent().putExtra("data", text));
			finish();
		} catch (Exception e) {
			LMApplication.showToast(this, "未识别到二维码，请重试");
		}
	}
}
