/*
 * Shows a paged, pull-to-refresh list of news items fetched from
 * jdxsService/getJdxsEnPageForPortal, and opens a tapped item's detail page in AWebViewActivity. A
 * pull in either direction runs NoticeRefreshTask, which sleeps one second and then calls loadPage
 * on the UI thread. loadPage reads the list's current pull mode to request page 1 or the page
 * after the last one loaded, 30 rows at a time. The response replaces or extends the shared items
 * array that NoticeAdapter reads for every row, while page records the last page merged in. Errors
 * go to the reminder view on a first-page load and to toasts when paging, and a retry from the
 * reminder view runs through resetToTop.
 */
package app.course;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeInternationalFragment extends Fragment {
    /**
     * Assigned the host activity in onAttach and used for the detail intent, the request and
     * toasts.
     */
    public Context context;
    public FriendlyReminderView reminderView;
    public PullToRefreshListView listView;
    public NoticeAdapter adapter;

    /**
     * Replaced by a first-page response and appended to by later pages; the adapter reads this
     * field afresh on each call, so both changes show.
     */
    public JSONArray items = new JSONArray();
    /**
     * Last page merged into items; advanced only when a later page returns rows.
     */
    public int page = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xnotice, container, false);
        // bindViews has to run first because setupListeners uses listView and reminderView.
        bindViews(view);

        setupListeners();

        return view;
    }

    public void setupListeners() {

        adapter = new NoticeAdapter();
        listView.setAdapter(adapter);
        // BOTH permits pulls from either end; the direction actually pulled is read back by
        // loadPage through getCurrentMode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                // Opens the detail page built from the base URL and the row's id, sent under the
                // extra named date with a fixed title.
                Intent intent = new Intent(context, AWebViewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl+"infoAPP/viewJdxs.html?jdxsId="+item.optString("id"));
                intent.putExtra("name", "资讯详情");
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull waits on NoticeRefreshTask, so the request goes out roughly a second
                // after the gesture.
                new NoticeRefreshTask().execute();
            }
        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // States 2 and 3 trigger a first-page reload through resetToTop; state 1 and other
                // values are ignored.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetToTop();
                        break;
                }
            }
        });
    }

    /**
     * Limits the list to PULL_FROM_START before setRefreshing so a refresh started here makes
     * loadPage ask for page 1; the loadPage callback restores BOTH.
     */
    public void resetToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * Only the one-second sleep runs in the background; loadPage runs in onPostExecute on the UI
     * thread, where it may update the views.
     */
    public class NoticeRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                //nothing to do
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            loadPage();
            super.onPostExecute(result);
        }
    }

    public final void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);
    }

    public final void loadPage() {
        int pageIndex;
        // Example: with page at 2, pulling from the end sends pageNo 3 and pulling from the start
        // sends 1.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) pageIndex = 1;
        else pageIndex = page + 1;
        
        Map<String, String> request = new HashMap<>();
        request.put("pageSize", "30");
        request.put("pageNo", pageIndex + "");
        HttpHelper.requestGet(context, "国际资讯", "jdxsService/getJdxsEnPageForPortal", request, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int returnCode, String response) {
                // Called before the switch so the refresh indicator stops whatever the return
                // code.
                listView.onRefreshComplete();
                switch (returnCode) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject rspObj = new JSONObject(response);
                            // Takes the data branch only when list exists, is not empty as a
                            // string and is a non-empty array.
                            if (rspObj.has("list") && LMApplication.allNotEmpty(new String[]{rspObj.optString("list")}) && rspObj.optJSONArray("list") != null && rspObj.optJSONArray("list").length() != 0) {
                                JSONArray list = rspObj.optJSONArray("list");
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    // A first page replaces items and sets page to 1; a later page
                                    // increments page and appends each row, so page 1 with 30 rows
                                    // plus a second page of 12 gives 42 rows and page 2.
                                    page = 1;
                                    items = list;
                                } else {
                                    page++;
                                    for (int i = 0; i < list.length(); i++) {
                                        items.put(list.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // No rows on a first page fills the reminder view, on a later page
                                // shows a toast; returning here skips the final setMode, so the
                                // pull mode stays unchanged.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                else
                                    LMApplication.showToast(context,"暂无更多数据");
                                return;
                            }
                        }catch (JSONException e) {
                            // Parse failures are only logged; existing rows remain and the mode is
                            // still reset below.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // The response text is displayed as is, in the reminder view for a
                        // first-page load or as a toast when paging.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateFailure(response);
                        else
                            LMApplication.showToast(context,response);
                        break;
                    case 3:
                        // Same split as code 2, routed to the reminder's overtime state.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateOvertime(response);
                        else
                            LMApplication.showToast(context,response);
                        break;
                }
                // Puts two-way pulling back after resetToTop narrowed it.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public class NoticeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // An out-of-range position yields null rather than an exception.
                return items.getJSONObject(position);
            }catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // All rows share id 0, so ids cannot identify rows.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeViewHolder holder;
            // New rows are inflated and given a holder in their tag; recycled rows reuse that
            // holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xzx, null, false);
                holder = new NoticeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NoticeViewHolder) convertView.getTag();
            }

            try {
                JSONObject object = items.getJSONObject(position);
                // Missing title or timeStr throws here; the error is logged and a recycled view
                // keeps its earlier text.
                holder.titleView.setText(object.getString("title"));
                holder.timeView.setText(object.getString("timeStr"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds one row's title and time views so recycling avoids repeated lookups.
         */
        public class NoticeViewHolder {
            public TextView titleView, timeView;

            public NoticeViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tv_xnotice_title);
                timeView = (TextView) view.findViewById(R.id.tv_xnotice_time);
                TextView sourceDeptNameView = (TextView) view.findViewById(R.id.tv_xnotice_sourceDeptName);
            }

        }
    }

}
