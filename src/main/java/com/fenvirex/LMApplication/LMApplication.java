/*
 * Holds app-wide state and helpers: user data stored in PrefsHelper under fixed keys, the server
 * base URLs, and setup of the push, crash reporting, QQ and WeChat SDKs in onCreate. A lifecycle
 * callback counts started activities. When the count reaches zero it marks the app as in
 * background and saves the time. The next started activity marks it foreground again and, if an
 * account is stored, logs in again and fetches the user, which may in turn call
 * loginCompanyCenter. The static prefs accessors go through appContext, so they work only after
 * onCreate has set it; the rest are standalone helpers for dates, durations, Base64 images,
 * location and separator-joined strings.
 */
package com.fenvirex.LMApplication;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.config.AppConfig;
import app.http.HttpHelper;
import app.res.prefs.PrefsHelper;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.tencent.bugly.Bugly;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tianyou.jinducon.R;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LMApplication extends Application {
	
    /**
     * Defaults that onCreate may replace from system properties before passing them to AppConfig.
     */
    public static String baseUrl = "http://www.app-server.example/";
    public static String xdryBaseUrl = "http://api.app-server.example/";
    public static Context appContext;
    public static IWXAPI wxApi; // 微信API
    /**
     * Number of activities between onStart and onStop; 0 means none is visible.
     */
    public int startedCount = 0;
    /**
     * Starts false, so the first launch does not count as a return from background and skips the
     * automatic re-login.
     */
    public boolean inBackground;
    public static int flags = 0;
    public static Tencent tencent; // QQAPI
	public static Map<String, Long> timestamps;
    
    //监听app生命周期
    public ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            if (isInBackground()) {
                onAppForeground(activity);
                Log.e("app回到前台", "222");
                LMApplication.getAccount();
                // Only with a stored account: re-sends the saved credentials, then fetchUserInfo
                // decides whether loginCompanyCenter is also needed.
                if (!"".equals(LMApplication.getAccount())) {
                    loginWithAccount();//自动登陆
                    fetchUserInfo();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
            // Reached only when the last visible activity stops; moving between activities starts
            // the new one before the old one stops, so the count stays above 0 and nothing fires.
            if (getStartedCount() == 0) {
                onAppBackground(activity);
                // Epoch milliseconds as a string, read back later through getReleaseTime.
                Long time = new Date().getTime();
                String str = Long.toString(time);
                LMApplication.setReleaseTime(str);
                Log.e("app回到后台", str);
            }
        }
    };
    
    //自定义方法：获取激活的Activity数量
    public int getStartedCount() {
        return startedCount;
    }

    //自定义方法：处于前台
    public final void markForeground(Activity activity) {
        inBackground = false;
    }

    //自定义方法：处于后台
    public final void markBackground(Activity activity) {
        inBackground = true;
    }

    //自定义方法：是否处于后台
    public boolean isInBackground() {
        return inBackground;
    }

    //自定义方法：当app回到前台时调用
    public void onAppForeground(Activity activity) {
        this.markForeground(activity);
    }

    //自定义方法：当app回到后台时调用
    public void onAppBackground(Activity activity) {
        this.markBackground(activity);
    }
    
    //获取最新的存储的Password
    public static String getPassword() {
        // Reads key PASS, the key written by setPassword.
        PrefsHelper helper = PrefsHelper.getInstance(LMApplication.appContext);
        String password = helper.getString("PASS");
        return password;
    }

    //设置员工的id
    public static void setUserId(String paramString) {
        PrefsHelper.getInstance(LMApplication.appContext).putString("UID", paramString);
    }

    //设置员工的头像
    public static void setUserImage(String paramString) {
        PrefsHelper.getInstance(LMApplication.appContext).putString("UIMAGE", paramString);
    }

    //获取员工的id
    public static String getUid() {
        PrefsHelper helper = PrefsHelper.getInstance(LMApplication.appContext);
        String result = helper.getString("UID");
        return result;
    }

    //获取员工的头像
    public static String getUserImage() {
        PrefsHelper helper = PrefsHelper.getInstance(LMApplication.appContext);
        String result = helper.getString("UIMAGE");
        return result;
    }

    //设置员工的类型
    public static void setUserType(String paramString) {
        PrefsHelper.getInstance(LMApplication.appContext).putString("UTYPE", paramString);
    }

    //获取用户的备注
    public static String getUserRemarks() {
        PrefsHelper helper = PrefsHelper.getInstance(LMApplication.appContext);
        String remarks = helper.getString("UREMARKS");
        return remarks;
    }

    //获取员工的类型
    public static String getUserType() {
        PrefsHelper helper = PrefsHelper.getInstance(LMApplication.appContext);
        String type = helper.getString("UTYPE");
        return type;
    }

    /*
     * 字体放大，改变系统字体大小为小号以后，重新获取resource。 字体大小并不影响字体
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        // Any font scale other than 1 is reset to the defaults, so text sizes ignore the system
        // font setting.
        if (res.getConfiguration().fontScale != 1) {
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    /*
     * 字体放大，当系统字体大小为小号，点击返回时， 配制config并没有改变，返回给系统的config=newconfig会导致手机字体大小变大，所以，确保大小不随系统变化，使其始终unspecified
     */
    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        if (newconfig.fontScale != 1) {
            // Reapplies the reset before the superclass handles the new configuration.
            getResources();
        }
        super.onConfigurationChanged(newconfig);
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	registerActivityLifecycleCallbacks(lifecycleCallbacks);
    	// Must be set before any static prefs accessor or locate runs, since they use it.
    	appContext = this.getApplicationContext();
    	//接口地址，可由设置指向其他服务器
    	baseUrl = System.getProperty("jinducon.baseUrl", baseUrl);
    	xdryBaseUrl = System.getProperty("jinducon.xdryBaseUrl", xdryBaseUrl);
    	AppConfig.getInstance().baseUrl = baseUrl;
    	AppConfig.getInstance().configure(this, xdryBaseUrl, xdryBaseUrl, baseUrl, null, null, null);
    	//初始化极光推送
    	JPushInterface.setDebugMode(false);
    	JPushInterface.init(this);
    	// The registration id is only logged here; nothing else in this method depends on it.
    	String RegId = JPushInterface.getRegistrationID(
				getApplicationContext());
		if (!RegId.isEmpty()) {
			Log.e("注册推送成功RegId----------", RegId);
		}else {
			Log.e("注册推送失败RegId----------", "推送注册失败");
		}
		//初始化Bugly异常补货系统
    	initBugly();
    	// 从腾讯申请的app_key配置到全局。
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", appContext.getApplicationContext());
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// 将该app注册到微信
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }
    
	public final void initBugly() {
		String appId= "YOUR_BUGLY_APP_ID";
		Bugly.init(getApplicationContext(), appId, false);
	}
    
	//判断程序是否在前台运行
	public static boolean isAppInForeground(Context ctx) {
		// A null context answers false; otherwise it looks for a process named after this package
		// whose importance is IMPORTANCE_FOREGROUND.
		if (ctx == null) {
			      return false;
			    }
		@SuppressWarnings("deprecation")
		boolean result = false;
		ActivityManager am = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
		// get the info from the currently running task
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess: appProcesses) {
			if (appProcess.processName.equals(ctx.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	
	//一个全局的Toast信息显示函数
	public static void showToast(Context context,String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	//通过用户名登陆账户(重新登陆上次的账号)
	public final void loginWithAccount() {
		// Re-sends the account and password saved in prefs; the callback ignores the response, so
		// a failed login passes silently.
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", getAccount());
		params.put("password", getPassword());
		HttpHelper.requestPost(this, "login", "app/login", params, null, new HttpHelper.ResponseCallback() {
			@Override
			public void onResult(int code, String response) {}
		});
	}
	
	//登陆宁夏中心
	public final void loginCompanyCenter() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", getAccount());
		params.put("password", getPassword());
		params.put("loginType", "1");
		// A GET with loginType 1; the result code is only logged, 1 as success and 2 or 3 as
		// failure.
		HttpHelper.requestGet(this, "宁夏中心登录", "loginService/login", params, null, new HttpHelper.ResponseCallback() {
			@Override
			public void onResult(int code, String response) {
				switch (code){
					case 1:
						Log.e("宁夏中心登陆", "成功");
						break;
					case 2:
						Log.e("宁夏中心登陆", "失败");
						break;
					case 3:
						Log.e("宁夏中心登陆", "失败");
						break;
				}
			}
		});
	}
	
	//滚动到顶部，并让ScrollView在子控件之前获取焦点
	public static void scrollToTop(ScrollView scrollView) {
		// Scrolls up, then lets the ScrollView take focus ahead of its children; the touch
		// listener requests focus on every touch and returns false so the touch still reaches
		// normal handling.
		scrollView.smoothScrollTo(0, 0);
		scrollView.fullScroll(View.FOCUS_UP);
		scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		scrollView.setFocusable(true);
		scrollView.setFocusableInTouchMode(true);
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});
	}
	
	public static void setStatusText(TextView textView, String state) {
        // state must be a number string, or parseInt throws NumberFormatException; codes 1 to 4
        // each get a label and colour, any other number gets the fallback label in black.
        int intValue = Integer.parseInt(state);

        String text = "";
        String status;
        switch (intValue) {
            case 1:
                status = "正常管控";
                text = "#52b133";
                break;
            case 2:
                status = "请假外出";
                text = "#e6ce0c";
                break;
            case 3:
                status = "外地代管";
                text = "#2c9ff2";
                break;
            case 4:
                status = "异地管控";
                text = "#d10000";
                break;
            default:
                status = "没该类型";
                text = "#000000";
                break;
        }
        textView.setText(status);
        textView.setTextColor(Color.parseColor(text));
    }
    
    public static void setUserName(String paramString) {
        PrefsHelper.getInstance(LMApplication.appContext).putString("UNAME", paramString);
    }
    
    //将秒数格式化为 时:分:秒，只有小时补零
    public static String formatSeconds(String time) {
		// Example: "3725" gives hours 1, padded to "01", minutes 125 / 60 = 2 and seconds 3725 %
		// 60 = 5, so "01:2:5"; minutes and seconds are not padded, and hours above 99 keep all
		// their digits.
		int value = Integer.parseInt(time);
		String hours = String.valueOf(value / 3600);
		if (hours.length() < 2) {hours = "0" + hours;}
		int tempValue = value % 3600;
		String minutes = String.valueOf(tempValue / 60);
		tempValue = value % 60;
		String seconds = String.valueOf(tempValue);
		String result = hours + ":" + minutes + ":" + seconds;
		return result;
	}

	//格式化时间格式(精确到分钟)
	public static String formatDateTime(long time){
		// Formats epoch milliseconds in the device's default time zone.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return timeFormat.format(new Date(time));
	}
	
	//将用",,,,,"分隔的字符串转成JSONArray
	public static JSONArray splitToJsonArray(String value) {
		// Values rejected by allNotEmpty, such as null, empty or "null", give an empty array;
		// otherwise "a,,,,,b" gives ["a","b"], and split drops trailing empty parts.
		if (allNotEmpty(value)) {
			JSONArray newJsonArray = new JSONArray();
			String[] arr = value.split(",,,,,");
			for (String a : arr) {
				newJsonArray.put(a);
			}
			return newJsonArray;
		} else {
			return new JSONArray ();
		}
	}
	public static String formatDate(long time, int timeType){
		SimpleDateFormat dateFormat = null;
		// Types 0 to 3 choose the pattern; any other value leaves dateFormat null and the format
		// call throws.
		if(timeType == 0){
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		}else if(timeType == 1){
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}else if(timeType == 2){
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}else if(timeType == 3){
			dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		}
		return dateFormat.format(new Date(time));
	}
	
	//判断结束时间是否晚于开始时间，格式无法解析时返回false
	public static boolean isDateAfter(String startTime, String endTime, int timeType) {
		SimpleDateFormat dateFormat = null;
		boolean result = false;
		try {
			// Only types 0 to 2 are handled; another type leaves dateFormat null, the parse
			// throws, and the catch turns that into false, as it does for any unparseable string.
			// Equal times also give false.
			if (timeType == 0) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			} else if (timeType == 1) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			} else if (timeType == 2) {
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}
			Date startDate = dateFormat.parse(startTime);
			Date endDate = dateFormat.parse(endTime);
			if (endDate.getTime() > startDate.getTime()) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	//计算两个时间的时长，返回"小时.分钟百分比"
	public static String getDuration(String startTime, String endTime) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long day = 0;
		long hour = 0;
		long min = 0;
		long sec = 0;
		try {
			Date startDate = dateFormat.parse(startTime);
			Date endDate = dateFormat.parse(endTime);
			long start = startDate.getTime();
			long end = endDate.getTime();
			long diff;
			// Absolute difference, so swapping start and end gives the same duration.
			if (start < end) {
				diff = end - start;
			} else {
				diff = start - end;
			}
			// Splits the gap into days, hours, minutes and seconds; days are folded back into
			// hours when the result is built.
			day = diff / (24 * 60 * 60 * 1000);
			hour = diff / (60 * 60 * 1000) - day * 24;
			min = diff / (60 * 1000) - day * 24 * 60 - hour * 60;
			sec = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The part after the dot is minutes as a percentage of an hour. For example, 10:00:00 to
		// 11:30:00 is 1 hour 30 minutes, giving "1.50"; 3 minutes rounds to 5 and gets a leading
		// 0, "1.05"; 0 minutes gives "1.0". A parse failure leaves every part 0, giving "0.0".
		String duration = (day * 24 + hour) + "." + (min > 0 && min < 6 ? "0" : "") + Math.round(min / 60.0F * 100.0F);
		Log.e("开始时间", startTime);
		Log.e("结束时间", endTime);
		Log.e("时间差", day + "天" + hour + "小时" + min + "分" + sec + "秒");
		Log.e("时长", duration);
		return duration;
	}
	
	//将字符串列表用",,,,,"拼接，与splitToJsonArray对应
	public static String joinWithSeparator(List<String> list) {
		// Inverse of splitToJsonArray: ["a","b"] gives "a,,,,,b" and an empty list gives ""; items
		// that contain the separator split differently on the way back.
		String result = "";
		for (int i = 0; i < list.size(); i++) {
			result = result + list.get(i);
			if (i != list.size() - 1) {
				result = result + ",,,,,";
			}
		}
		return result;
	}
	
	//判断两个日期是否是同一天
	public static boolean isSameDay(Date date1, Date date2) {
		return checkSameDay(date1, date2);
	}
	
	//判断2个日期是否相等
	public static boolean checkSameDay(Date date1, Date date2) {
		// Compares year, month and day of month in the default calendar and time zone; the time of
		// day is ignored.
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(date1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date2);
	
		boolean isSameYear = calendar1.get(Calendar.YEAR) == calendar2
				.get(Calendar.YEAR);
	
		boolean isSameMonth = isSameYear
				&& calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
	
		return isSameMonth
				&& calendar1.get(Calendar.DAY_OF_MONTH) == calendar2
						.get(Calendar.DAY_OF_MONTH);
	}
	
	//检查多个变量中是否有不符合要求的，有一个为null或empty或有其他特殊情况就为false
	public static boolean allNotEmpty(String... strings) {
		// Returns false at the first argument that is null, empty or one of these placeholder
		// words; a call with no arguments returns true.
		String[] falseString = {"undefined","null","(null)"};
		 for(String a : strings){
			if(a==null || a.equals("")) {
				return false;
			}
			for (String b : falseString) {
				if(a.equals(b)) {
					return false;
				}
			}
		 }
		 return true;
	}
	
	/*
     * 设置密码
     */
    public static void setPassword(String paramString) {
        PrefsHelper.getInstance(LMApplication.appContext).putString("PASS", paramString);
    }
    
    /*
     * 设置照片
     */
    public static void setPhoto(String paramString) {
        PrefsHelper.getInstance(LMApplication.appContext).putString("PHOTO", paramString);
    }

    //判断字符是否为XML中不允许出现的特殊字符
	public static boolean isInvalidXmlChar(char ch) {
		// True for a char that is none of 0, tab, LF or CR and lies outside both 0x20 to 0xD7FF
		// and 0xE000 to 0xFFFD; for example, 0x1F and 0xFFFE give true, and 'A' gives false.
		return ch != 0x0
				&& ch != 0x9
				&& ch != 0xA
				&& ch != 0xD
				&& (ch < 0x20 || ch > 0xD7FF)
				&& (ch < 0xE000 || ch > 0xFFFD)
				&& (ch < 0x10000 || ch > 0x10FFFF);
	}
	//判断字符串中是否含有特殊字符
	public static boolean containsSpecialChar(String content) {
		// Stops at the first char that isInvalidXmlChar reports; an empty string gives false.
		char[] chars = content.toCharArray();
		boolean containSpecialChar = false;
		for (int loop = 0; loop < chars.length; loop++) {
			if (isInvalidXmlChar(chars[loop])) {
				containSpecialChar = true;
				break;
			}
		}
		return containSpecialChar;
	}
	
	/*
     * 获取存储的照片
     */
    public static String getPhoto() {
        PrefsHelper helper = PrefsHelper.getInstance(LMApplication.appContext);
        String photo = helper.getString("PHOTO");
        return photo;
    }
    
    /*
     * 获取app进入后台的时间
     */
    public static String getReleaseTime() { 
        PrefsHelper helper = PrefsHelper.getInstance(LMApplication.appContext);
        // Reads the background time written by onActivityStopped, as epoch milliseconds in a
        // string.
        String time = helper.getString("RlsbTime");
        return time;
    }
    
    
    /*
     * 设置app进入后台的时间
     */
    public static void setReleaseTime(String paramString) {
        PrefsHelper.getInstance(LMApplication.appContext).putString("RlsbTime", paramString);
    }

    /*
	 * 获取图片后设置imageView
	 */
	public static Bitmap decodeBase64Image(ImageView imageView, String value, int failureImage) {
		try {
			// Malformed Base64 throws and lands in the catch, while bytes that decode but are not
			// an image give a null bitmap without throwing. allNotEmpty only chooses which image
			// the view shows; the decoded bitmap is returned either way.
			byte[] decode = Base64.decode(value, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
			if (imageView != null) {
				if (allNotEmpty(value)) imageView.setImageBitmap(bitmap);
				else imageView.setImageResource(failureImage);
			}
			return bitmap;
		} catch (Exception e) {
			if (imageView != null) imageView.setImageResource(failureImage);
			return null;
		}
	}
	
	public static void loadImagesIntoAdapter(final BaseAdapter adapter, String jsonArray_str, final List<String> arrayList, final List<Bitmap> bitmapArrayList)
	{
		JSONArray jsonArray = splitToJsonArray(jsonArray_str);  //返回的字符转形式的images数据转成了JSONArray
		for (int i = 0; i < jsonArray.length(); i++) {
			String image = jsonArray.optString(i); //取出图片base64编码
			// With no view passed, a failed decode just gives a null entry; each item adds one
			// entry to both lists, so their indexes stay aligned.
			Bitmap bitMap = decodeBase64Image(null, image, R.mipmap.default_image_s);
			arrayList.add(image);
			bitmapArrayList.add(bitMap); //Bitmap图片数组
		}
		// One refresh after all items are added.
		adapter.notifyDataSetChanged();
	}
	//定位服务
	public static void locate(final TextView textView){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		option.setIgnoreKillProcess(false);
		option.setIsNeedLocationPoiList(true);
		// A new client on each call; it is started before the listener is registered.
		final LocationClient mlocation = new LocationClient(appContext);
		mlocation.setLocOption(option);
		mlocation.start();
		mlocation.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bdLocation) {
				String latitude = bdLocation.getLatitude() + "";//纬度
				String longitude = bdLocation.getLongitude() + "";//经度
				String province = bdLocation.getProvince();
				String city = bdLocation.getCity();
				String district = bdLocation.getDistrict();
				//地址
				String street = bdLocation.getStreet();
				String position = "";
				// Only a result with at least one POI updates the view: the text is province,
				// city, district and the first POI name, and the tag holds "latitude,longitude"
				// for later use.
				if (bdLocation.getPoiList() != null && !bdLocation.getPoiList().isEmpty()) {
					Poi poi = (Poi)bdLocation.getPoiList().get(0);
					//本机定位坐标数据
					position = latitude + "," + longitude;
					String fullLocation = province + city + district + poi.getName();
					Log.e("定位成功", position + "\t" + fullLocation);
					if(textView != null){
						textView.setTextColor(appContext.getResources().getColor(R.color.yescolor));
						textView.setText(fullLocation);
						textView.setTag(position);
					}else{
						Log.e("定位赋值失败", "textView控件未初始化");
					}
				}
				// Stops after the first result whether or not it had POIs, so each call gives one
				// fix.
				mlocation.stop();
			}
		});
	}
	
	/*
	 * bitmap to data
	 **/
	public static String encodeBase64(Bitmap bitmap) {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 0 is ignored; Base64.DEFAULT splits the output
		// into lines, which the DEFAULT decoding in decodeBase64Image accepts.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, bout);//将bitmap放入字节数组流中
		byte[] bytes = bout.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
	
	public final void fetchUserInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", getAccount());
		params.put("password", getPassword());
		// The stored user id becomes part of the path, and the stored account and password go
		// along as parameters.
		HttpHelper.requestGet(this, "获取用户信息", "userService/getUser/" + getUid(), params, null, new HttpHelper.ResponseCallback() {
			@Override
			public void onResult(int code, String response) {
				if (code == 1) {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						JSONObject user = new JSONObject(response).optJSONObject("user");
						Date now = new Date();
						String lastLoginTime = user.optString("lastLoginTime");
						// lastLoginTime is epoch milliseconds as a string; it is formatted and
						// parsed back to a Date at second precision, and a calendar day different
						// from today triggers loginCompanyCenter. A missing user or a non-numeric
						// time throws and is only printed.
						String lastLoginTimeStr = sdf.format(new Long(Long.valueOf(lastLoginTime)));
						if (!isSameDay(now, sdf.parse(lastLoginTimeStr))) {
							loginCompanyCenter();
						}
					} catch (Exception evt) {
						evt.printStackTrace();
					}
				}
			}
		});
	}

	/*
     * 设置账户
     */
    public static void setAccount(String paramString) {
    	   PrefsHelper.getInstance(LMApplication.appContext).putString("ACCOUNT", paramString);
    }
	//字体颜色都根据用户身份来确定
	public static String getUserTypeColor(){
		// A null or empty type gets its own colour; types 1 and 11 get their own colours, any
		// other number gets black, and a non-number throws NumberFormatException.
		if(getUserType() !=null && !getUserType().equals("")){
			switch (Integer.parseInt(getUserType())) {
			case 1:
				return "#438eb9";
			case 11:
				return "#32cd32";
			default:
				return "#000000";
			}
		}else{
			return "#D53C3E";
		}
	}
	/*
     * 获取最新的存储的员工id
     */
    public static String getNewUserId() {
        PrefsHelper helper = PrefsHelper.getInstance(LMApplication.appContext);
        // NEWUID is a separate key from the UID read by getUid and used in fetchUserInfo.
        String uid = helper.getString("NEWUID");
        return uid;
    }
    
    /*
     * 获取最新的存储的Account
     */
    public static String getAccount() {
        PrefsHelper helper = PrefsHelper.getInstance(LMApplication.appContext);
        String account = helper.getString("ACCOUNT");
        return account;
    }
    
    /*
     * 设置最新的员工id
     */
    public static void setNewUserId(String paramString) {
        PrefsHelper.getInstance(LMApplication.appContext).putString("NEWUID", paramString);
    }

    /*
     * 获取最新的存储的员工姓名
     */
    public static String getUserName() {
        PrefsHelper helper = PrefsHelper.getInstance(LMApplication.appContext);
        String uname = helper.getString("UNAME");
        return uname;
    }
    
    
  //设置用户的备注
    public static void setUserRemarks(String paramString) {
        PrefsHelper.getInstance(LMApplication.appContext).putString("UREMARKS", paramString);
    }
    
    /*
     * 设置手机号
     */
    public static void setUserPhone(String paramString) {
        PrefsHelper.getInstance(LMApplication.appContext).putString("PHONE", paramString);
    }

    /*
     * 设置登录密码
     */
    public static void setLoginPassword(String paramString) {
        // Writes key PASSWORD, not PASS, so getPassword and the automatic logins do not see this
        // value.
        PrefsHelper.getInstance(LMApplication.appContext).putString("PASSWORD", paramString);
    }
}
