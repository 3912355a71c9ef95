/*
 * Lists the user's favourite articles in a pull-to-refresh list, with each row showing a name and
 * a formatted add time, and opens a tapped article in a web view activity. onCreateView binds the
 * list and reminder views and then sets up the adapter and listeners. Each pull runs
 * FavoriteArticleRefreshTask, which sleeps for one second and then calls loadArticles. That
 * request replaces the items array the adapter reads, and the list's pull mode at that moment
 * decides whether empty or failed results go to the reminder view or to a toast.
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
 * 收藏文章
 */

public class FavoriteArticleFragment extends Fragment {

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
    public FavoriteArticleAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host activity as the context used later by the request, the toasts and the
        // article intent.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pxcourse, container, false);

        // setupList uses the views that bindViews assigns, so this order is required; reversing it
        // would dereference null fields.
        bindViews(rootView);
        setupList();

        return rootView;
    }

    /**
     * 初始化数据列表
     */
    public void setupList() {

        // 数据提供器
        adapter = new FavoriteArticleAdapter();

        // 绑定数据区域
        listView.setAdapter(adapter);
        // Permits pulling at either end; both directions reach the one refresh listener, and
        // loadArticles checks the mode to decide where it reports results.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //设置点击监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Gets the row object by position through the adapter, which returns null for a
            // position that holds no JSON object.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 获取选中的元素
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);

                // 打开这篇文章
                Intent intent = new Intent(context, AWebViewActivity.class);
                // With objectId "42" and uid 7 the page address is baseUrl +
                // "infoAPP/zx_info.html?id=42&userId=7"; it goes under the key "date", and the
                // title goes under "name".
                intent.putExtra("date",LMApplication.baseUrl + "infoAPP/zx_info.html?id="+item.optString("objectId")+"&userId="+LMApplication.getUid());
                intent.putExtra("name","文章详情");
                startActivity(intent);
            }
        });

        // 数据刷新监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Each pull needs a fresh task, because one AsyncTask instance can execute only
                // once.
                new FavoriteArticleRefreshTask().execute();

            }
        });

        // 友情提示框监听
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {

            @Override
            public void onState(int state) {

                // State 1 takes no action; states 2 and 3 reset the list to the top.
                if (state == 1) {

                } else if (state == 2 || state == 3) {

                    scrollToTop();

                }

            }
        });
    }

    /**
     * Moves to row 0 and sets PULL_FROM_START before calling setRefreshing(false), so a following
     * load reports an empty or failed result in the reminder view rather than as a toast.
     */
    public void scrollToTop() {

        // 滚动到顶部
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * Adds a one-second background pause before every reload; the returned array is always null
     * and nothing reads it.
     */
    public class FavoriteArticleRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {

            try {
                // An interruption only shortens the wait; it is swallowed and the load still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {

            // Runs on the main thread after the pause, so the request starts from there.
            loadArticles();

            super.onPostExecute(result);
        }
    }

    /**
     * Reads the fragment's items array on every call, so swapping that array and calling
     * notifyDataSetChanged is enough to redraw the list.
     */
    public class FavoriteArticleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // An index out of range or a non-object element makes getJSONObject throw; the error
            // is printed and null is returned.
            try {
                return items.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FavoriteArticleItemHolder holder;
            // Follows the holder pattern: it inflates item_pcollecte only when no recycled view is
            // given and caches the holder in the view tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pcollecte, null, false);
                holder = new FavoriteArticleItemHolder(convertView);
                convertView.setTag(holder);
            } else {

                holder = (FavoriteArticleItemHolder) convertView.getTag();
            }

            JSONObject item = items.optJSONObject(position);

            // optString gives an empty name and optLong gives 0 when the fields are missing.
            holder.nameView.setText(item.optString("name"));
            holder.timeView.setText("收藏时间：" + LMApplication.formatDateTime(item.optLong("addTime")));


            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public class FavoriteArticleItemHolder {

            public TextView nameView;
            public TextView timeView;

            public FavoriteArticleItemHolder(View rootView) {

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
        // The path embeds the user id; for uid 7 it becomes "/myApplicationService/4/7/article".
        HttpHelper.requestGet(context, "收藏文章",  "/myApplicationService/" + 4 + "/" + LMApplication.getUid() + "/" + "article", null, null,new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int statusCode, String data) {
                // Ends the pull indicator up front so it stops whatever status arrives.
                listView.onRefreshComplete();
                // Status 1 hides the reminder and parses data as JSON; statuses 2 and 3 treat data
                // as message text.
                if (statusCode == 1) {

                    reminderView.hide();

                    try {
                        JSONObject result = new JSONObject(data);
                        if (result.has("list") && LMApplication.allNotEmpty(new String[]{result.optString("list")})) {

                            JSONArray list = result.optJSONArray("list");
                            if (list.length() != 0) {
                                // Replaces the whole array rather than appending the new rows.
                                items = list;

                                adapter.notifyDataSetChanged();
                            } else {

                                // An empty result in PULL_FROM_START mode fills the reminder view
                                // with "暂无数据"; any other mode gives a toast instead.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

                                    // 提示无数据
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");

                                } else {

                                    // 提示无更多数据
                                    LMApplication.showToast(context,"暂无更多数据");

                                }
                                // Returns before the reset to BOTH at the end, so the list keeps
                                // its current mode.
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
                        // A parse error is only printed; the old items remain and control falls
                        // through to the mode reset.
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

                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

                        // A status 3 result in start mode shows the reminder's overtime state with
                        // data as its text.
                        reminderView.setFriendlyReminderStateOvertime(data);

                    } else {


                        LMApplication.showToast(context, data);
                    }
                }
                // Widens the mode back to BOTH after scrollToTop set PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

}
