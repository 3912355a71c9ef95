/*
 * Shows the current user's entries, fetched from the server, in a pull-to-refresh list where each
 * row has a name and a formatted add time, and opens a tapped entry in a web view activity.
 * onCreateView binds the list and reminder views and then wires the adapter and listeners. A pull
 * starts RefreshTask, which waits one second and then calls loadArticles. loadArticles replaces
 * the shared items array that the adapter reads, and the list's current pull mode decides whether
 * empty or failed loads appear in the reminder view or as a toast.
 */
package app.lists;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jinducon.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对战历史
 */

public class BattleHistoryFragment extends Fragment {

    /**
     * 上下文对象
     */
    public Context context;

    /**
     * 列表
     */
    public PullToRefreshListView listView;

    /**
     * 友情提示框
     */
    public FriendlyReminderView reminderView;

    /**
     * 列表数据
     */
    public JSONArray items = new JSONArray();

    /**
     * 数据提供者
     */
    public ArticleAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity rather than the passed context; the request, the toasts and the
        // detail intent use it later.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pxsrdzls, container, false);

        // bindViews must run first, because setupList reads listView and reminderView, which stay
        // null until they are bound.
        bindViews(rootView);
        setupList();

        return rootView;
    }

    /**
     * 初始化数据列表
     */
    public void setupList() {

        // 数据提供器
        adapter = new ArticleAdapter();

        // 绑定数据区域
        listView.setAdapter(adapter);
        // BOTH allows pulling from either end, and the single refresh listener starts the same
        // reload for both; loadArticles reads the mode back to choose how it reports problems.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //设置点击监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Looks the row up by position through the adapter; getItem yields null when no JSON
            // object is there.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 获取选中的元素
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);

                // 构建文章详情意图
                Intent intent = new Intent(context, AWebViewActivity.class);
                // For objectId "42" and uid 7 this extra is baseUrl +
                // "infoAPP/zx_info.html?id=42&userId=7"; the key "date" carries the page address
                // and "name" carries its title.
                intent.putExtra("date",LMApplication.baseUrl + "infoAPP/zx_info.html?id="+item.optString("objectId")+"&userId="+LMApplication.getUid());
                intent.putExtra("name","文章详情");
                startActivity(intent);
            }
        });

        // 数据刷新监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Creates a new task on every pull, since an AsyncTask instance can execute only
                // once.
                new RefreshTask().execute();

            }
        });

        // 友情提示框监听
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {

            @Override
            public void onState(int state) {

                // State 1 takes no action; only states 2 and 3 send the list back to the top.
                if (state == 1) {

                } else if (state == 2 || state == 3) {

                    scrollToTop();

                }

            }
        });
    }

    /**
     * Selects row 0 and narrows the mode to PULL_FROM_START before setRefreshing(false), so the
     * next load callback treats its result as a top-of-list load and puts empty or error results
     * in the reminder view.
     */
    public void scrollToTop() {

        // 滚动到顶部
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }


    /**
     * Pauses for one second on a background thread before each reload; its result is always null
     * and is not used.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {

            try {
                // An interrupt ends the pause early and is ignored, and the load still follows.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {

            // onPostExecute runs on the main thread, so the request and the list updates start
            // from there.
            loadArticles();

            super.onPostExecute(result);
        }
    }


    /**
     * Reads straight from the fragment's items field, so a reload needs only a new array and
     * notifyDataSetChanged.
     */
    public class ArticleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // getJSONObject throws for an index out of range or for a non-object element; the
            // error is logged and null is returned.
            try {
                return items.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleItemHolder holder;
            // Inflates a row only when none is offered for reuse, and keeps the holder in the view
            // tag so reused rows skip findViewById.
            if (convertView == null) {

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_psrdz, null, false);
                holder = new ArticleItemHolder(convertView);
                convertView.setTag(holder);
            } else {

                holder = (ArticleItemHolder) convertView.getTag();
            }

            JSONObject item = items.optJSONObject(position);

            // A missing name shows as empty text, and a missing addTime is formatted as 0.
            holder.nameView.setText(item.optString("name"));
            holder.timeView.setText("收藏时间：" + LMApplication.formatDateTime(item.optLong("addTime")));

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class ArticleItemHolder {

            public TextView nameView;
            public TextView timeView;

            public ArticleItemHolder(View rootView) {

                nameView = (TextView) rootView.findViewById(R.id.tv_xcourse_courseName);
                timeView = (TextView) rootView.findViewById(R.id.tv_xcourse_time);
            }
        }

    }

    public final void bindViews(View rootView) {

        listView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) rootView.findViewById(R.id.friendlyReminderView);

    }

    public final void loadArticles() {
        // Uses a fixed path built from the user id; for uid 7 it is
        // "/myApplicationService/4/7/article".
        HttpHelper.requestGet(context, "对战历史",  "/myApplicationService/" + 4 + "/" + LMApplication.getUid() + "/" + "article", null, null,new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int statusCode, String data) {
                // Stops the pull indicator before any branch runs, so it ends for every status,
                // including ones that no branch handles.
                listView.onRefreshComplete();
                // Only status 1 parses data as JSON; statuses 2 and 3 show data as message text.
                if (statusCode == 1) {

                    reminderView.hide();

                    try {
                        JSONObject result = new JSONObject(data);
                        if (result.has("list") && LMApplication.allNotEmpty(new String[]{result.optString("list")})) {

                            JSONArray list = result.optJSONArray("list");
                            if (list.length() != 0) {
                                // The new list replaces items instead of being appended to it.
                                items = list;

                                adapter.notifyDataSetChanged();
                            } else {

                                // An empty list shows "暂无数据" in the reminder view when the mode is
                                // PULL_FROM_START, and only a toast in any other mode.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

                                    // 提示无数据
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");

                                } else {

                                    // 提示无更多数据
                                    LMApplication.showToast(context,"暂无更多数据");

                                }
                                // This return skips the reset to BOTH at the end, so the list
                                // keeps its current mode until a later load gets that far.
                                return;
                            }

                        } else {

                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

                                // 提示无数据
                                reminderView.setFriendlyReminderStateFailure("暂无数据");

                            } else {

                                // 提示无更多数据
                                LMApplication.showToast(context,"暂无更多数据");

                            }
                            return;

                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; items keep their old contents and
                        // control reaches the mode reset.
                        e.printStackTrace();
                    }

                } else if (statusCode == 2) {

                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

                        // 请求失败
                        reminderView.setFriendlyReminderStateFailure(data);

                    } else {

                        // 请求失败
                        LMApplication.showToast(context, data);

                    }

                } else if (statusCode == 3) {

                    // Status 3 uses the reminder's overtime state instead of its failure state.
                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

                        reminderView.setFriendlyReminderStateOvertime(data);

                    } else {


                        LMApplication.showToast(context, data);

                    }

                }

                // Restores pulling from both ends after scrollToTop narrowed it to
                // PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);

            }
        });
    }

}
