package app.course.tabs;

import android.content.Intent;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.BTabSpec.CWebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游客"文献报告"标签：report 类学习资源，点击用游客身份打开资源详情(同公共课程)。
 */
public class ReportListFragment extends GuestListFragment {

    String tag() { return "文献报告"; }

    String path() { return "resourceService/getResourceList"; }

    Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("resType", "report");
        params.put("order", "NEW");
        return params;
    }

    String listKey() { return "resourceList"; }

    String[] row(JSONObject item) {
        return new String[]{item.optString("resourceName"), item.optString("authorDes"), LMApplication.formatDate(item.optLong("uploadTime"), 0)};
    }

    Intent open(JSONObject item) {
        Intent intent = new Intent(getActivity(), CWebViewActivity.class);
        intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ziyuan.html?userId=2019649100&resourceId=" + item.optString("resourceId"));
        intent.putExtra("name", "文献报告");
        return intent;
    }
}
