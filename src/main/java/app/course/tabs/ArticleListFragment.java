/*
 * Supplies the guest list base with the article endpoint, its fixed filters, the three row texts
 * and the detail page to open.
 */
package app.course.tabs;

import android.content.Intent;

import com.fenvirex.LMApplication.LMApplication;
import com.ixbeto.ATabSpec.AWebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游客"文章"标签：学习资讯文章列表，点击打开资讯详情。
 */
public class ArticleListFragment extends GuestListFragment {

    String tag() { return "文章"; }

    String path() { return "articleService/getArticleByPageForWork"; }

    Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("jdzxType", "0");
        params.put("pageType", "1");
        return params;
    }

    String listKey() { return "articleList"; }

    String[] row(JSONObject item) {
        // optString gives "" for an absent field, so a row with missing data shows blank text
        // instead of failing.
        return new String[]{item.optString("title"), item.optString("simpleName"), item.optString("publishTimeStr")};
    }

    /**
     * The page address travels in the extra "date" and the title in "name"; only articleId is
     * taken from the item.
     */
    Intent open(JSONObject item) {
        Intent intent = new Intent(getActivity(), AWebViewActivity.class);
        intent.putExtra("date", LMApplication.baseUrl + "infoAPP/zx_info.html?id=" + item.optString("articleId"));
        intent.putExtra("name", "资讯详情");
        return intent;
    }
}
