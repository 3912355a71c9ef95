/*
 * Shows one warning's people on a Baidu map. onCreate builds the title bar, which reads the "type"
 * extra and posts either a gathering (7) or leave-city (8) request keyed by the "yjid" extra, and
 * then sets up the map. A successful response is parsed into a list of people, addMarkers turns
 * each one into a marker, and the map is moved to the response's centre and zoom. Tapping a marker
 * re-reads the JSON stored on it and shows a photo bubble through showInfoWindow; tapping the map
 * or the bubble hides it. The mapView and baiduMap fields are shared by all these steps, so
 * initMap must have run before any response is handled.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.http.HttpHelper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuJingMapActivity extends MyActivity {

    // 页面视图控件
    private MapView mapView;
    /**
     * Assigned in initMap; the request callbacks, the marker and bubble handlers and onDestroy all
     * dereference it.
     */
    private BaiduMap baiduMap;

    // 加载人员离市预警列表
    private void loadLeaveCityWarning() {
        // 初始化请求参数
        String url = "app/yjxx/getLsyjByYjid";
        Map<String, String> params = new HashMap<String, String>();
        // A missing extra puts a null value into the params map.
        params.put("yjid", getIntent().getStringExtra("yjid"));

        // 发起请求
        HttpHelper.requestPost(YuJingMapActivity.this, "人员离市预警信息", url, params, null, new HttpHelper.ResponseCallback() {

            @Override
            public void onResult(int netCode, String responseBody) {
                // Codes 2 and 3 only show the response body as a toast; any other code is ignored.
                switch (netCode) {
                    case 1:
                        try {
                            // A body that is not valid JSON throws here, so no markers are added
                            // and the map is not moved. Missing "point_lat" or "point_lng" give
                            // NaN, and a missing "zoom" gives 0.
                            JSONObject jsonNode = new JSONObject(responseBody);
                            JSONArray listNode = jsonNode.optJSONArray("list");
                            double pointLat = jsonNode.optDouble("point_lat");
                            double pointLng = jsonNode.optDouble("point_lng");
                            int zoom = jsonNode.optInt("zoom");

                            // Markers are added before the map moves, and nothing here removes
                            // markers added by earlier calls.
                            addMarkers(listNode);

                            moveMapTo(pointLat, pointLng, zoom);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        LMApplication.showToast(YuJingMapActivity.this, responseBody);
                        break;
                    case 3:
                        LMApplication.showToast(YuJingMapActivity.this, responseBody);
                        break;
                }
            }

        });
    }

    // 加载人员聚集预警列表
    private void loadGatheringWarning() {
        // 初始化请求参数
        String url = "/app/yjxx/getJjyjByYjid";
        Map<String, String> params = new HashMap<String, String>();
        params.put("yjid", getIntent().getStringExtra("yjid"));

        // 发起请求
        HttpHelper.requestPost(YuJingMapActivity.this, "人员聚集预警信息", url, params, null, new HttpHelper.ResponseCallback() {

            @Override
            public void onResult(int netCode, String responseBody) {
                switch (netCode) {
                    case 1:
                        try {
                            // The response shape and handling match the leave-city request: a
                            // "list" array of people plus a centre point and zoom.
                            JSONObject jsonNode = new JSONObject(responseBody);
                            JSONArray listNode = jsonNode.optJSONArray("list");
                            double pointLat = jsonNode.optDouble("point_lat");
                            double pointLng = jsonNode.optDouble("point_lng");
                            int zoom = jsonNode.optInt("zoom");

                            addMarkers(listNode);

                            moveMapTo(pointLat, pointLng, zoom);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        LMApplication.showToast(YuJingMapActivity.this, responseBody);
                        break;
                    case 3:
                        LMApplication.showToast(YuJingMapActivity.this, responseBody);
                        break;
                }
            }

        });
    }

    // 初始化地图
    private void initMap() {
        // 加载视图控件
        mapView = (MapView) findViewById(R.id.bmapView);
        // The map object is read once here and kept in baiduMap for every later call.
        baiduMap = mapView.getMap();

        // 设置为普通地图
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        // 移除mapView中index为1的子视图
        mapView.removeViewAt(1);

        // 设置地图点击事件
        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                // Returning false leaves POI taps to the map's default handling.
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                // Any tap on an empty part of the map closes an open bubble.
                baiduMap.hideInfoWindow();
            }
        });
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
                YuJingMapActivity.this.finish();
            }
        });

        // 根据预警类型加载列表
        int warningType = Integer.parseInt(getIntent().getStringExtra("type"));
        switch (warningType) {
            case 7:     // 人员聚集预警
                topView.setTitleName("人员聚集预警");
                loadGatheringWarning();
                break;
            case 8:     // 人员离市预警
                topView.setTitleName("人员离市预警");
                loadLeaveCityWarning();
                break;
        }
    }

    // 覆写创建方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yu_jing_map);

        // 初始化控件和对象
        this.initTitleBar();
        this.initMap();
    }

    @Override
    protected void onDestroy() {
        // The location layer is turned off while the map view is still alive.
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The MapView is paused and resumed along with the activity so its rendering follows the
        // activity's lifecycle.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    // 添加标注
    private void addMarkers(JSONArray listNode) {
        // 准备图标
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.icon_gcoding);
        List<OverlayOptions> list = new ArrayList<OverlayOptions>();

        // 循环添加标注
        for(int i = 0; i < listNode.length(); i++) {
            // 获取当前json对象
            JSONObject node = listNode.optJSONObject(i);

            // 获取具体值
            double lat = node.optDouble("lat");
            double lng = node.optDouble("lng");

            // 添加点标记
            LatLng latLng = new LatLng(lat, lng);
            OverlayOptions option = new MarkerOptions().position(latLng).icon(icon);
            list.add(option);
            // The full JSON item is saved as a string in the marker's extra bundle under "info".
            // The click listener receives only the Marker, so it rebuilds the person's fields from
            // this string.
            Marker marker = (Marker) baiduMap.addOverlay(option);
            Bundle bundle = new Bundle();
            bundle.putString("info", node.toString());
            marker.setExtraInfo(bundle);
        }

        // 设置标注点击事件
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 获取具体值
                Bundle bundle = marker.getExtraInfo();
                String strObj = bundle.getString("info");
                try {
                    JSONObject node = new JSONObject(strObj);
                    double lat = node.optDouble("lat");
                    double lng = node.optDouble("lng");
                    String xm = node.optString("xm");
                    String zjhm = node.optString("zjhm");
                    String hjdxz = node.optString("hjdxz");
                    String zp = node.optString("zp");

                    // 显示气泡
                    showInfoWindow(lat, lng, xm, zjhm, hjdxz, zp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returning true marks the tap as handled.
                return true;
            }
        });
    }

    // 显示气泡
    private void showInfoWindow(double lat, double lng, String xm, String zjhm, String hjdxz, String zp) {
        // 加载视图控件及数值
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_yujingmap_cell, null);
        TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        TextView sfzTextView = (TextView) view.findViewById(R.id.sfzTextView);
        TextView hujiTextView = (TextView) view.findViewById(R.id.hujiTextView);
        CircleImageView userIcoImageView = (CircleImageView) view.findViewById(R.id.userIcoImageView);
        nameTextView.setText(xm);
        sfzTextView.setText(zjhm);
        hujiTextView.setText(hjdxz);;
        LMApplication.decodeBase64Image(userIcoImageView, zp, R.mipmap.default_head);

        // 定义地图位置
        LatLng ll = new LatLng(lat, lng);

        // 创建点击接口对象
        InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                baiduMap.hideInfoWindow();
            }
        };

        // 将view转化为BitmapDescriptor
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(view);

        // 创建InfoWindow
        InfoWindow mInfoWindow = new InfoWindow(bitmap, ll, -100, listener);

        // 显示InfoWindow
        baiduMap.showInfoWindow(mInfoWindow);
    }

    // 地图移动
    private void moveMapTo(double lat, double lng, int zoom) {
        // 定义坐标
        LatLng latLng = new LatLng(lat, lng);

        // 添加地图状态
        MapStatus.Builder builder = new MapStatus.Builder();
        // The int zoom widens to float. For example, a response zoom of 15 gives level 15.0, while
        // a missing zoom gives 0.
        builder.target(latLng).zoom(zoom);

        // 设置地图中心点
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(builder.build());
        // setMapStatus jumps straight to the new centre without animating.
        baiduMap.setMapStatus(msu);
    }
}
