/*
 * Shows the current user's article list in a pull-to-refresh list, and opens an article page in a
 * web view when a row is tapped. onCreateView binds the views and then wires the listeners. A pull
 * from either end starts HistoryRefreshTask, whose onPostExecute calls loadArticles after about
 * one second. loadArticles fetches the whole list, replaces the shared items array and notifies
 * HistoryAdapter, which reads items per row. The list's current mode decides whether empty or
 * failed results go to the reminder view or to a toast.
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
 * 闯关历史 文章列表
 */

public class HistoryListFragment extends Fragment {

    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    /**
     * Empty until the first successful load, so the list starts with zero rows. Replaced wholesale
     * by loadArticles.
     */
    public JSONArray items = new JSONArray();
    public HistoryAdapter adapter;

    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity, used later for requests, toasts and intents.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pxsrdzls, container, false);
        // Must come before setupListeners, which uses the views bound here.
        bindViews(view);
        setupListeners();

        return view;
    }

    public void setupListeners() {
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                Intent infoIntent = new Intent(context, AWebViewActivity.class);
                // With objectId 5 and uid 42 this opens baseUrl +
                // "infoAPP/zx_info.html?id=5&userId=42" under the title "article details".
                infoIntent.putExtra("date", LMApplication.baseUrl + "infoAPP/zx_info.html?id=" + item.optString("objectId") + "&userId=" + LMApplication.getUid());
                infoIntent.putExtra("name", "文章详情");
                startActivity(infoIntent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull, from either end, schedules the same full reload.
                new HistoryRefreshTask().execute();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // Reminder states 2 and 3 call scrollToTop; any other state does nothing.
                switch (state) {
                    case 2:
                    case 3:
                        scrollToTop();
                        break;
                }
            }
        });
    }

    public void scrollToTop() {
        listView.getRefreshableView().setSelection(0);
        // Sets PULL_FROM_START before setRefreshing, so loadArticles' mode checks send empty or
        // failed results to the reminder view.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    public final void bindViews(View view) {
        listView = view.findViewById(R.id.pullToRefreshListView);
        reminderView = view.findViewById(R.id.friendlyReminderView);
    }

    public final void loadArticles() {
        // Requests the full article list for the current uid, with the fixed path segment 4 and no
        // paging parameters.
        HttpHelper.requestGet(context, "闯关历史", "/myApplicationService/" + 4 + "/" + LMApplication.getUid() + "/article",
                null, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String results) {
                // Ends the refresh animation for every outcome.
                listView.onRefreshComplete();
                switch (state) {
                    case 1: //success
                    {
                        // Hidden before parsing; an empty result below shows it again on a top
                        // pull.
                        reminderView.hide();
                        try {
                            JSONObject o = new JSONObject(results);
                            // Any of these means no data: a missing key, an empty string per
                            // allNotEmpty, a non-array value, or an empty array.
                            if (!o.has("list") || !LMApplication.allNotEmpty(o.optString("list")) || o.optJSONArray("list") == null || o.optJSONArray("list").length() == 0) {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(context, "暂无更多数据");
                                }
                                // Leaves the mode unchanged, because the setMode(BOTH) at the end
                                // is skipped.
                                return;
                            }
                            JSONArray array = o.optJSONArray("list");
                            // The rows are replaced, so a pull from the bottom shows the same full
                            // list again rather than more rows.
                            items = array;
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // Unparseable text is only logged, and the old rows remain.
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2://failure
                    {
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(results);
                        } else {
                            LMApplication.showToast(context, results);
                        }
                    }
                    break;
                    case 3://overtime
                    {
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(results);
                        } else {
                            LMApplication.showToast(context, results);
                        }
                    }
                    break;
                }
                // Re-enables both pull directions after any handled response.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * doInBackground sleeps 1000 ms and ignores interruption; onPostExecute then calls
     * loadArticles on the main thread.
     */
    public class HistoryRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            loadArticles();
            super.onPostExecute(result);
        }
    }

    public class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject o = null;
            try {
                // Out-of-range positions and non-object elements yield null, because the exception
                // is caught.
                o = items.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are always 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the root's layout_ attributes are not applied.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_psrdz, null, false);
                holder = new HistoryViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }
            JSONObject item = items.optJSONObject(position);
            holder.name.setText(item.optString("name"));
            // The label means "favourited time", and addTime is formatted with formatDateTime.
            holder.time.setText("收藏时间：" + LMApplication.formatDateTime(item.optLong("addTime")));

            return convertView;
        }

        /**
         * Reuses the course item view ids inside the item_psrdz layout.
         */
        public class HistoryViewHolder {
            public TextView name;
            public TextView time;

            public HistoryViewHolder(View view) {
                name = view.findViewById(R.id.tv_xcourse_courseName);
                time = view.findViewById(R.id.tv_xcourse_time);
            }
        }
    }

}
