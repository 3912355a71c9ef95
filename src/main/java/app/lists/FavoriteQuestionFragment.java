/*
 * Presents the user's favourite questions in a pull-to-refresh list, with each row showing a name
 * and a formatted add time, and opens a tapped question's detail page in a web view activity.
 * After onCreateView binds the list and reminder views, setupList installs the adapter and
 * listeners. A pull starts FavoriteQuestionRefreshTask, which sleeps one second and then calls
 * loadQuestions. That request swaps in the items array the adapter reads, and the list's pull mode
 * chooses whether empty or failed loads show in the reminder view or as a toast.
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
 * 收藏试题
 */

public class FavoriteQuestionFragment extends Fragment {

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
    public FavoriteQuestionAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host activity for the request and the toasts; the click handler below calls
        // getActivity() itself.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pxcourse, container, false);

        // Binding has to come before setupList, which dereferences listView and reminderView.
        bindViews(rootView);
        setupList();

        return rootView;
    }

    /**
     * 初始化数据列表
     */
    public void setupList() {

        // 数据提供器
        adapter = new FavoriteQuestionAdapter();

        // 绑定数据区域
        listView.setAdapter(adapter);
        // Both pull directions reach the same refresh listener and the same reload, and
        // loadQuestions uses the mode to choose how it reports results.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //设置点击监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Looks up the tapped row through the adapter; getItem returns null where no JSON
            // object exists.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 获取选中的元素
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);

                Intent intent = new Intent(getActivity(), AWebViewActivity.class);
                // For objectId "42" and uid 7 the address is baseUrl +
                // "infoAPP/st_info.html?id=42&userId=7", stored under "date", with "试题详情" as the
                // title under "name".
                intent.putExtra("date",LMApplication.baseUrl + "infoAPP/st_info.html?id="+ item.optString("objectId")+"&userId="+LMApplication.getUid());
                intent.putExtra("name","试题详情");
                startActivity(intent);

            }
        });

        // 数据刷新监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Builds a new task every time, since an AsyncTask can execute only once.
                new FavoriteQuestionRefreshTask().execute();

            }
        });

        // 友情提示框监听
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {

            @Override
            public void onState(int state) {

                // State 1 is ignored; states 2 and 3 return the list to the top.
                if (state == 1) {

                } else if (state == 2 || state == 3) {

                    scrollToTop();

                }

            }
        });
    }

    /**
     * Selects the first row and switches to PULL_FROM_START before setRefreshing(false), so the
     * next load's empty or error outcome goes to the reminder view.
     */
    public void scrollToTop() {

        // 滚动到顶部
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }


    /**
     * Sleeps one second off the main thread before each reload; it returns null, and that result
     * is not used.
     */
    public class FavoriteQuestionRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {

            try {
                // If the thread is interrupted, the pause ends early and the interruption is
                // ignored.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {

            // Called on the main thread once the pause ends, so the request starts there.
            loadQuestions();

            super.onPostExecute(result);
        }
    }

    /**
     * Serves rows straight from items, so loadQuestions only has to replace the array and notify
     * the adapter.
     */
    public class FavoriteQuestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range indexes or non-object elements make getJSONObject throw; the stack
            // trace is printed and null is returned.
            try {
                return items.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FavoriteQuestionItemHolder holder;
            // Inflates a row only when there is no recycled view, storing its holder in the tag
            // for later reuse.
            if (convertView == null) {

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pcollecte, null, false);
                holder = new FavoriteQuestionItemHolder(convertView);
                convertView.setTag(holder);
            } else {

                holder = (FavoriteQuestionItemHolder) convertView.getTag();
            }

            JSONObject item = items.optJSONObject(position);

            // optString and optLong fall back to an empty string and 0 when name or addTime are
            // missing.
            holder.nameView.setText(item.optString("name"));
            holder.timeView.setText("收藏时间：" + LMApplication.formatDateTime(item.optLong("addTime")));

            return convertView;
        }

        @Override
        public long getItemId(int position) {

            return 0;

        }

        public class FavoriteQuestionItemHolder {

            public TextView nameView;
            public TextView timeView;

            public FavoriteQuestionItemHolder(View rootView) {

                nameView = (TextView) rootView.findViewById(R.id.tv_xcourse_courseName);
                timeView = (TextView) rootView.findViewById(R.id.tv_xcourse_time);
            }
        }

    }

    public final void bindViews(View rootView) {

        listView = (PullToRefreshListView) rootView.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) rootView.findViewById(R.id.friendlyReminderView);

    }

    public final void loadQuestions() {
        // Requests the question list by user id; for uid 7 the path is
        // "/myApplicationService/4/7/question".
        HttpHelper.requestGet(context, "收藏试题",  "/myApplicationService/" + 4 + "/" + LMApplication.getUid() + "/" + "question", null, null,new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int statusCode, String data) {
                // Stops the pull indicator for every status before any branching.
                listView.onRefreshComplete();
                // Only status 1 parses data as JSON; the other branches display data as text.
                if (statusCode == 1) {

                    reminderView.hide();

                    try {
                        JSONObject result = new JSONObject(data);
                        if (result.has("list") && LMApplication.allNotEmpty(new String[]{result.optString("list")})) {

                            JSONArray list = result.optJSONArray("list");
                            if (list.length() != 0) {
                                // The fetched list replaces items; nothing is appended to it.
                                items = list;

                                adapter.notifyDataSetChanged();
                            } else {

                                // In PULL_FROM_START mode an empty list shows "暂无数据" in the
                                // reminder view, and in other modes it shows a toast.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {

                                    // 提示无数据
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");

                                } else {

                                    // 提示无更多数据
                                    LMApplication.showToast(context,"暂无更多数据");

                                }
                                // This early return bypasses the final reset to BOTH, so the
                                // current mode stays in place.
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
                        // Bad JSON is only logged; items are left unchanged and control falls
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

                        // Status 3 in start mode shows the reminder's overtime state instead of
                        // its failure state.
                        reminderView.setFriendlyReminderStateOvertime(data);

                    } else {

                        LMApplication.showToast(context, data);

                    }

                }

                // Returns the list to two-way pulling after scrollToTop limited it to
                // PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);

            }
        });
    }

}
