/*
 * Shows a paged, pull-to-refresh list of news items fetched from
 * jdxsService/getJdxsCnPageForPortal, and opens a tapped item's detail page in AWebViewActivity. A
 * pull in either direction runs NoticeRefreshTask, which waits one second and then calls loadPage
 * on the UI thread. loadPage uses the list's current pull mode to ask for either page 1 or the
 * page after the last one loaded, 30 rows at a time. The response either replaces or extends the
 * shared items array that NoticeAdapter reads for every row, and page tracks the last page merged
 * in. Errors appear in the reminder view on a first-page load and as toasts otherwise, and a retry
 * from that view goes back through resetToTop.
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

public class NoticeDomesticFragment extends Fragment {
    /**
     * Set to the host activity in onAttach, then used for the detail intent, the HTTP request and
     * toasts.
     */
    public Context context;
    public FriendlyReminderView reminderView;
    public PullToRefreshListView listView;
    public NoticeAdapter adapter;

    /**
     * A first-page load swaps in the response array and a later page appends to it, so the adapter
     * reads this field on each call.
     */
    public JSONArray items = new JSONArray();
    /**
     * Number of the last page merged into items; it changes only after a non-empty response.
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
        // Views must be bound before setupListeners, which dereferences listView and reminderView.
        bindViews(view);

        setupListeners();

        return view;
    }

    public void setupListeners() {

        adapter = new NoticeAdapter();
        listView.setAdapter(adapter);
        // BOTH allows pulling down to reload and pulling up for the next page; loadPage reads back
        // which direction was pulled through getCurrentMode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                // The detail address is the base URL plus the row's id, passed under the extra
                // named date along with a fixed title.
                Intent intent = new Intent(context, AWebViewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl+"infoAPP/viewJdxs.html?jdxsId="+item.optString("id"));
                intent.putExtra("name", "资讯详情");
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull, from either end, goes through NoticeRefreshTask, so the request
                // starts about a second after the gesture.
                new NoticeRefreshTask().execute();
            }
        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // States 2 and 3 restart a first-page load through resetToTop; state 1 and any
                // other value do nothing.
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
     * Narrows the list to PULL_FROM_START before setRefreshing, so that a refresh begun here makes
     * loadPage request page 1; the loadPage callback later sets the mode back to BOTH.
     */
    public void resetToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * The background step only sleeps for one second; onPostExecute then runs on the UI thread,
     * where loadPage may touch the views.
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
        // Example: with page at 3, a pull from the end sends pageNo 4 and a pull from the start
        // sends 1.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) pageIndex = 1;
        else pageIndex = page + 1;

        Map<String, String> request = new HashMap<>();
        request.put("pageSize", "30");
        request.put("pageNo", pageIndex + "");
        HttpHelper.requestGet(context, "国内资讯", "jdxsService/getJdxsCnPageForPortal", request, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int returnCode, String response) {
                // Cleared first so the refresh indicator stops for every return code, including
                // ones not handled below.
                listView.onRefreshComplete();
                switch (returnCode) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject rspObj = new JSONObject(response);
                            // Proceeds only when list is present, not empty as a string, and
                            // parses as a non-empty array; anything else takes the no-data branch.
                            if (rspObj.has("list") && LMApplication.allNotEmpty(new String[]{rspObj.optString("list")}) && rspObj.optJSONArray("list") != null && rspObj.optJSONArray("list").length() != 0) {
                                JSONArray list = rspObj.optJSONArray("list");
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    // A first page replaces items and resets the counter; a later
                                    // page appends each object, so 30 rows on page 1 plus 30 more
                                    // leaves 60 rows and page 2.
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
                                // An empty first page shows the message in the reminder view, an
                                // empty later page only a toast; the return skips the closing
                                // setMode, leaving the pull mode as it was.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                else
                                    LMApplication.showToast(context,"暂无更多数据");
                                return;
                            }
                        }catch (JSONException e) {
                            // A malformed body is only logged; items keeps its rows and the mode
                            // is still reset below.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // The response text is the message here, shown in the reminder view on a
                        // first-page load and as a toast when paging.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateFailure(response);
                        else
                            LMApplication.showToast(context,response);
                        break;
                    case 3:
                        // Same split as code 2, but through the reminder's overtime state.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateOvertime(response);
                        else
                            LMApplication.showToast(context,response);
                        break;
                }
                // Restores two-way pulling, undoing the PULL_FROM_START set by resetToTop.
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
                // Returns null for a position outside items instead of throwing.
                return items.getJSONObject(position);
            }catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows cannot be told apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeViewHolder holder;
            // Recycled rows reuse the holder stored in their tag; only new rows are inflated and
            // looked up.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xzx, null, false);
                holder = new NoticeViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NoticeViewHolder) convertView.getTag();
            }

            try {
                JSONObject object = items.getJSONObject(position);
                // A row lacking title or timeStr throws here; the exception is logged and a
                // recycled view keeps the text of the row it last showed.
                holder.titleView.setText(object.getString("title"));
                holder.timeView.setText(object.getString("timeStr"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Caches the title and time views of one row so recycled rows skip the lookups.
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
