/*
 * Holds the app's endpoint addresses in one shared object. getInstance creates it on the first
 * call and returns that same object afterwards. configure stores the addresses, then logs them
 * together with the installed package's version name and version code.
 */
package app.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

public class AppConfig {

    public String baseUrl=null;  //学习平台接口地址
    public  String apiUrl=null;  //对外接口地址
    public String backupApiUrl=null;//备用接口地址
    public String imageUrl=null; //图片接口地址

    public String extraUrl1=null;
    public String extraUrl2=null;
    public String extraUrl3=null; //其他保留接口

    public static AppConfig instance;

    /**
     * The object is created lazily, so any field read before configure runs is still null.
     */
    public static AppConfig getInstance(){

        if(instance==null) instance=new AppConfig();

        return instance;
    }


    public void configure(Context context,String apiUrl,String backupApiUrl,String imageUrl,
                          String extraUrl1,String extraUrl2,String extraUrl3){
        this.apiUrl=apiUrl;
        this.backupApiUrl=backupApiUrl;
        this.imageUrl=imageUrl;

        this.extraUrl1=extraUrl1;
        this.extraUrl2=extraUrl2;
        this.extraUrl3=extraUrl3;
        Log.e("开发公司","示例开发商");
        // A failed package lookup is only printed, so configure still goes on to log the
        // addresses.
        try{
            PackageInfo piinfo= context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            Log.e("软件版本",piinfo.versionName);
            Log.e("编译版本", piinfo.versionCode+"");

        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e("接口地址",this.apiUrl);
        Log.e("接口备用地址",this.backupApiUrl);
        Log.e("图片地址",this.imageUrl);
    }



}
