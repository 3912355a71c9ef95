/*
 * Base for the guest tabs' paged lists: a subclass names the request, endpoint, filters, JSON list
 * key, row texts and click target, while this class owns the list view, the reminder view and the
 * paging state. Pulling down reloads page one, pulling up appends the next page, and a failure or
 * timeout reminder sends the list back to the top to reload. Loaded rows live in items, which the
 * adapter reads directly on every call.
 */
package app.course.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.http.HttpHelper;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客标签页的分页列表（同国内资讯）：下拉重载第一页，上拉追加下一页，点击行打开详情网页。
 */
abstract class GuestListFragment extends Fragment {
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    /**
     * Rows in load order; a first-page load replaces them and any other load appends to them.
     */
    public JSONArray items = new JSONArray();
    /**
     * Number of the last page loaded successfully; the next pull-up asks for page + 1.
     */
    public int page = 1;

    // 请求名称、接口、参数(不含页码)、列表字段
    abstract String tag();
    abstract String path();
    /**
     * load adds pageSize and pageNo to the returned map, so each call must return a fresh, mutable
     * map.
     */
    abstract Map<String, String> params();
    abstract String listKey();
    // 行的标题、来源、时间
    abstract String[] row(JSONObject item);
    // 点击行打开的界面
    abstract Intent open(JSONObject item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xnotice, container, false);
        listView = view.findViewById(R.id.pullToRefreshListView);
        reminderView = view.findViewById(R.id.friendlyReminderView);
        // Reads items on every call, so load only has to swap or extend items and then notify.
        final BaseAdapter adapter = new BaseAdapter() {
            public int getCount() { return items.length(); }
            public Object getItem(int position) { return items.optJSONObject(position); }
            public long getItemId(int position) { return 0; }
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xzx, null, false);
                // Indexes 0 to 2 are read, so row must return at least three strings or this
                // throws.
                String[] texts = row(items.optJSONObject(position));
                ((TextView) convertView.findViewById(R.id.tv_xnotice_title)).setText(texts[0]);
                ((TextView) convertView.findViewById(R.id.tv_xnotice_sourceDeptName)).setText(texts[1]);
                ((TextView) convertView.findViewById(R.id.tv_xnotice_time)).setText(texts[2]);
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        // BOTH lets the user pull either way; load tells the direction from the current mode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                startActivity(open((JSONObject) parent.getAdapter().getItem(position)));
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                load(adapter);
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // 失败(2)、超时(3)时回到顶部重新加载
                if (state == 2 || state == 3) {
                    listView.getRefreshableView().setSelection(0);
                    // Setting PULL_FROM_START first makes load treat the refresh that follows as a
                    // first-page load.
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    listView.setRefreshing(false);
                }
            }
        });
        return view;
    }

    public final void load(final BaseAdapter adapter) {
        // A pull from the start reloads page one; any other mode asks for the page after the last
        // one loaded, e.g. page 2 while page 1 is shown.
        final boolean first = listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;
        Map<String, String> params = params();
        params.put("pageSize", "30");
        params.put("pageNo", (first ? 1 : page + 1) + "");
        HttpHelper.requestGet(getActivity(), tag(), path(), params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int status, String response) {
                // The refresh indicator is stopped before the result is examined, so it ends on
                // success and failure alike.
                listView.onRefreshComplete();
                if (status == 1) {
                    reminderView.hide();
                    JSONArray list = null;
                    try {
                        list = new JSONObject(response).optJSONArray(listKey());
                        // An empty or missing list leaves items and page unchanged, so the next
                        // pull-up asks for the same page again; this branch returns before the
                        // mode is set back to BOTH.
                        if (list == null || list.length() == 0) {
                            if (first) reminderView.setFriendlyReminderStateFailure("暂无数据");
                            else LMApplication.showToast(getActivity(), "暂无更多数据");
                            return;
                        }
                        if (first) {
                            // Resetting here keeps the count right after a reload, e.g. three
                            // pages shown then a pull-down gives page 1 again.
                            page = 1;
                            items = list;
                        } else {
                            page++;
                            for (int i = 0; i < list.length(); i++) items.put(list.getJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // A malformed response is only logged; the rows already shown stay as they
                        // were.
                        e.printStackTrace();
                    }
                } else if (!first) {
                    // A failed append only toasts and keeps the rows shown; a failed first page
                    // shows the reminder, status 2 as failure and any other status as timeout.
                    LMApplication.showToast(getActivity(), response);
                } else if (status == 2) {
                    reminderView.setFriendlyReminderStateFailure(response);
                } else {
                    reminderView.setFriendlyReminderStateOvertime(response);
                }
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }
}
