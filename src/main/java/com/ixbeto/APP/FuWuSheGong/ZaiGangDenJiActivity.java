/*
 * Locates the device with Baidu's location client and shows the fix on a map, along with its
 * coordinates and a place description. onCreate wires the title bar and finds the map and both
 * text views. startLocating then gets the map, creates the client, applies setLocationOptions,
 * registers LocationReceiver and requests a fix. Every result updates the location marker and the
 * coordinate text; the first error-free result that carries POIs also centres the map and writes
 * the province, city, district and first POI name. onDestroy stops the client and turns off the
 * location layer before the map view is destroyed.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

public class ZaiGangDenJiActivity extends MyActivity {

    // 地图控件
    private MapView mapView;
    private BaiduMap baiduMap;

    // 地图服务
    private LocationClient locationClient;
    /**
     * Stays true until a result with none of the three error codes carries a non-empty POI list;
     * after that, later results never move the map again.
     */
    private boolean firstLocate = true;

    // 坐标信息文本框
    private TextView coordinateTextView;

    // 位置信息文本框
    private TextView locationTextView;

    // 百度地图回调接口
    private BDLocationListener locationListener = new LocationReceiver();

    // 设置定位参数
    private void setLocationOptions() {
        // 声明定位参数对象
        LocationClientOption options = new LocationClientOption();

        // 设置定位模式
        options.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        // 设置坐标系
        options.setCoorType("bd09ll");

        // 设置为0,即仅定位一次
        options.setScanSpan(0);

        // 设置是否使用gps
        options.setOpenGps(true);

        // 设置是否需要地址信息
        options.setIsNeedAddress(true);

        // 设置是否当GPS有效时按照1S/1次频率输出GPS结果
        options.setLocationNotify(true);

        // 设置是否需要位置语义化描述
        options.setIsNeedLocationDescribe(true);

        // 设置是否需要POI结果,可以在BDLocation.getPoiList()中获取
        options.setIsNeedLocationPoiList(true);

        // 定位SDK内部是一个service,并放到了独立进程。
        // 设置是否在stop的时候不杀死这个进程
        options.setIgnoreKillProcess(false);

        // 设置是否使用gps
        options.setOpenGps(true);

        // 设置是否收集CRASH信息
        options.SetIgnoreCacheException(false);

        // 设置是否需要过滤gps仿真结果
        options.setEnableSimulateGps(false);

        // 应用这些定位选项
        locationClient.setLocOption(options);
    }

    // 开始定位服务
    private void startLocating() {
        // 地图初始化
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Enabling the location layer lets setMyLocationData in the receiver draw the device
        // marker.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); // 普通地图
        baiduMap.setMyLocationEnabled(true);

        // 定位初始化
        locationClient = new LocationClient(this.getApplicationContext());

        // 设置配置参数
        this.setLocationOptions();

        // 注册回调接口
        locationClient.registerLocationListener(locationListener);

        // 启动定位
        locationClient.start();

        // 请求定位
        locationClient.requestLocation();
    }

    // 初始化控件
    private void initViews() {
        // 加载控件
        mapView = (MapView) findViewById(R.id.bmapView);
        // The receiver writes to these views, so they must be found before startLocating asks for
        // a fix.
        coordinateTextView = (TextView) findViewById(R.id.zuobiaoTextView);
        locationTextView = (TextView) findViewById(R.id.weizhiTextView);
    }

    // 初始化标题栏
    private void initTitleBar() {
        // 加载标题栏
        LMTitleView topView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        topView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        topView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);

        // 控件绑定事件
        topView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZaiGangDenJiActivity.this.finish();
            }
        });
    }

    // 覆写创建方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zai_gang_den_ji);

        // 初始化控件对象
        this.initTitleBar();
        // initViews must run before startLocating, which reads mapView and triggers callbacks that
        // write the text views.
        this.initViews();

        // 初始化地图,开始地图服务
        this.startLocating();
    }

    @Override
    protected void onDestroy() {
        // The client stops and the location layer is turned off before the map view goes, so no
        // fix reaches a destroyed map.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }


    // 定位结果回调
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            Log.e("经纬度----", latLng.toString());

            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(100)
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            // The marker's heading is fixed at 100 rather than taken from the fix, and its
            // accuracy circle uses the fix's radius.
            baiduMap.setMyLocationData(locationData);

            // 显示当前坐标
            double lat = bdLocation.getLatitude();
            double lng = bdLocation.getLongitude();
            // Written before the error checks, so a failed result also shows its latitude and
            // longitude here, for example "30.5,114.3".
            coordinateTextView.setText(lat + "," + lng);

            // 仅首次成功定位且有POI时移动地图；失败的结果显示错误，等下一次结果
            int locType = bdLocation.getLocType();
            // The three error codes are tested first. An error result therefore only changes the
            // location text and leaves firstLocate true, so a later good result can still move the
            // map.
            if (locType == BDLocation.TypeServerError) {
                locationTextView.setText("服务器错误，请检查");
            } else if (locType == BDLocation.TypeNetWorkException) {
                locationTextView.setText("网络错误，请检查");
            } else if (locType == BDLocation.TypeCriteriaException) {
                locationTextView.setText("手机模式错误，请检查是否飞行");
            } else if (firstLocate && bdLocation.getPoiList() != null && !bdLocation.getPoiList().isEmpty()) {
                firstLocate = false;

                // 移动地图
                LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                // Zoom 18 is fixed for the first centring, and animateMapStatus slides to it
                // instead of jumping.
                builder.target(ll).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                // 获取当前百度坐标下的位置描述信息
                String pro = bdLocation.getProvince();
                String city = bdLocation.getCity();
                String district = bdLocation.getDistrict();
                bdLocation.getStreet();

                // 获取POI信息（用于区分同一位置具体的位置）
                Poi poi = bdLocation.getPoiList().get(0);
                // The three accepted location types all write the same text. Any other type leaves
                // the location text unchanged, even though firstLocate has already been set to
                // false.
                if (locType == BDLocation.TypeGpsLocation) {
                    locationTextView.setText(pro + city + district + poi.getName());
                } else if (locType == BDLocation.TypeNetWorkLocation) {
                    locationTextView.setText(pro + city + district + poi.getName());
                } else if (locType == BDLocation.TypeOffLineLocation) {
                    locationTextView.setText(pro + city + district + poi.getName());
                }

            }
        }
    }
}
