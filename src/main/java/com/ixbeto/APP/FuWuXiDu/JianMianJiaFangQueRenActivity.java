/*
 * Shows a QR code built from a small JSON payload: type "1", the user id from
 * LMApplication.getNewUserId, the device time in milliseconds, and the last known latitude and
 * longitude. The code is rebuilt on every onResume. onCreate starts a single location request
 * whose listener fills latitude and longitude, so codes drawn before the first fix carry empty
 * strings. A Handler re-runs onResume after 1 second and then every 29 seconds until onDestroy
 * removes the runnable.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import app.qrcode.encode.QrCodeEncoder;
import app.http.HttpHelper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.google.zxing.WriterException;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JianMianJiaFangQueRenActivity extends MyActivity {
    public ImageView qrCodeView;
    /**
     * Set from the "time" field of app/getTime's reply on result type 1. In this class it is only
     * written, never read.
     */
    public String serverTime;

    /**
     * Empty until the first location callback. These values go into the QR payload as they are.
     */
    public String latitude = "";
    public String longitude = "";

    public void loadServerTime() {
        // No parameters are sent. The reply only updates serverTime and has no effect on the QR
        // code.
        HttpHelper.requestPost(this, "获取服务器时间","app/getTime" , null, "正在获取服务器时间", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int RESULT_TYPE, String response) {
                if (RESULT_TYPE==1){
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        serverTime=jsonObject.getString("time");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 二维码
     */
    public final void initQrCodeView() {
        qrCodeView = findViewById(R.id.encoding_imageView);
    }

    /**
     * 标题
     */
    public final void initTitleView() {
        LMTitleView view = (LMTitleView) findViewById(R.id.lMTitleView);
        view.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        view.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        view.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void initData() {
    }

    public void openLocationSettings() {
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * 是否开启定位
     *
     * @return true 表示开启
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager systemService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isEnableGPS = systemService.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isWorkNet = systemService.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Returns true when either the GPS or the network provider is enabled.
        return isEnableGPS || isWorkNet;
    }

    public void requestLocation() {
        // When both providers are off, the system location settings page is opened on top of this
        // screen.
        if (!isLocationEnabled(LMApplication.appContext)) {
            openLocationSettings();
        }

        //检查定位权限
        int permissionCheck = PermissionChecker.checkPermission(this, "android.permission.ACCESS_COARSE_LOCATION", android.os.Process.myPid(), android.os.Process.myUid(), this.getPackageName());
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "系统检测到您未对本APP开启位置权限，请在开启权限后再次进入本页面", Toast.LENGTH_SHORT).show();
            this.finish();
        }

        // High-accuracy mode is used, and address and POI data are requested so that province,
        // city, district and the first POI name can be logged.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIsNeedAddress(true);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationPoiList(true);

        LocationClient locationClient = new LocationClient(LMApplication.appContext);
        locationClient.setLocOption(option);
        locationClient.start();

        // Coordinates are stored as strings through "" concatenation, so 30.5 becomes "30.5". The
        // client is stopped after the first callback, so one fix serves the rest of this screen's
        // life.
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation pos) {
                latitude="" + pos.getLatitude();
                longitude=""+pos.getLongitude();
                String province = pos.getProvince();//获取省份
                String city = pos.getCity();//城市
                String district = pos.getDistrict();//获取区县
                pos.getStreet();//街道
                if (pos.getPoiList() != null && !pos.getPoiList().isEmpty()) {
                    Poi poi = (Poi) pos.getPoiList().get(0);
                    // The combined coordinates and address are only logged and do not reach the QR
                    // payload.
                    String coordinates = latitude+","+longitude;
                    String addr = province+city+district+poi.getName();
                    Log.e("定位成功",coordinates+"\t"+addr);
                }
                locationClient.stop();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jian_mian_jia_fang_que_ren);

        requestLocation();

        initTitleView();
        initQrCodeView();
        initData();

        // The first refresh runs 1000 ms after creation. Each run then reposts itself with a 29000
        // ms delay.
        handler.postDelayed(refreshRunnable,1000);
    }


    public Handler handler = new Handler();
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPage();
            handler.postDelayed(this, 29000);
        }
        public void refreshPage() {
            // onResume is called directly, so each tick repeats the server-time request and
            // rebuilds the QR bitmap with a new timestamp.
            onResume();
        }
    };

    @Override
    public void onDestroy() {
        // Removing the callbacks stops the self-reposting runnable, which would otherwise keep
        // calling onResume after destruction.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadServerTime();

        Bitmap bitmap=null;
        try {
            JSONObject jsonObject=new JSONObject();
            try {
                jsonObject.put("type","1");
                jsonObject.put("ryid", LMApplication.getNewUserId());
                // The timestamp is milliseconds since the epoch from the device clock, not
                // serverTime.
                jsonObject.put("date",new Date().getTime());
                jsonObject.put("latitude",latitude);
                jsonObject.put("longitude",longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The payload's JSON text is encoded with 600 as the size argument. On WriterException
            // the bitmap stays null, and setImageBitmap(null) clears the image view.
            bitmap= QrCodeEncoder.createQrCode(jsonObject.toString(),600);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        qrCodeView.setImageBitmap(bitmap);
    }


}
