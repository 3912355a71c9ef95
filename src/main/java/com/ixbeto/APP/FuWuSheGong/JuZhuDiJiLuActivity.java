/*
 * Shows a paged list of residence change records fetched from the server, and opens a detail
 * screen for the tapped record. Pulling the list from either end starts RefreshTask, which waits
 * briefly and then calls requestRecords. requestRecords picks a page number from the pull
 * direction, and its callback either replaces records on a top pull or appends to it on a bottom
 * pull, then tells RecordAdapter to redraw. records and currentPageIndex are the state shared
 * between the request callback and the adapter. Failures on a top pull are shown in
 * friendlyReminderView, whose retry tap calls resetList to start again from the first page.
 */
package com.ixbeto.APP.FuWuSheGong;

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

import app.http.HttpHelper;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 居住地变更记录*/
public class JuZhuDiJiLuActivity extends MyActivity {

    /**
     * Rows shown by RecordAdapter; replaced wholesale by a first-page load and extended by later
     * pages.
     */
    public JSONArray records = new JSONArray();
    /**
     * Index of the last page merged into records; the next bottom pull asks for this plus one.
     */
    public int currentPageIndex = 0;

    public PullToRefreshListView listView;
    public FriendlyReminderView friendlyReminderView;

    public RecordAdapter adapter;

    /**
     * initListView must run before any request, since requestRecords and its callback use
     * listView, adapter and friendlyReminderView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ju_zhu_di_ji_lu);
        initTitle();
        initData();
        initListView();
    }

    /**
     * Colours the title bar with LMApplication.getUserTypeColor and makes its left area close this
     * screen.
     */
    public final void initTitle() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public final void initData() {}

    public void initListView() {
        adapter = new RecordAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH lets the user pull from the top for page 0 or from the bottom for the next page;
        // requestRecords tells the two apart through getCurrentMode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // The item is the JSONObject that RecordAdapter.getItem returns; the detail screen
                // reads ryid and bgid from these extras to load the person and the change record,
                // and optString keeps a missing key from throwing.
                JSONObject record = (JSONObject) av.getAdapter().getItem(position);
                Intent intent = new Intent(JuZhuDiJiLuActivity.this, JuZhuDiJiLuXiangQingActivity.class);
                intent.putExtra("ryid", record.optString("ryid"));
                intent.putExtra("bgid", record.optString("bgid"));
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull, in either direction, goes through RefreshTask rather than calling
                // requestRecords directly.
                new RefreshTask().execute();
            }
        });
        friendlyReminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        friendlyReminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int i) {
                // 失败或超时状态下点击提示，重新加载
                switch (i) {
                    case 2:
                    case 3:
                        // resetList scrolls to the top and switches to PULL_FROM_START, so the
                        // reload is handled as a first-page request.
                        resetList();
                        break;
                }
            }
        });
    }

    /**
     * Does no network work itself: doInBackground only sleeps off the UI thread and returns null,
     * and onPostExecute, back on the UI thread, starts the real request.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            // 稍作延迟后再请求数据
            try {
                // An interrupt only ends the wait early; the request is still sent afterwards.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            requestRecords();
            super.onPostExecute(result);
        }
    }

    /**
     * Example: after two successful bottom pulls currentPageIndex is 2, so the next bottom pull
     * sends pageNo 3 and on success the index becomes 3; a top pull always sends pageNo 0 and
     * resets the index to 0.
     */
    public final void requestRecords() {
        int indexPage;
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            indexPage = 0;
        }
        else {
            indexPage = currentPageIndex + 1;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", "" + (indexPage));
        params.put("zgid", LMApplication.getNewUserId());
        HttpHelper.requestPost(this, "居住地变更记录", "app/shiJiJuZhuDiBianGen/jdsgBgLsjl", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String result) {
                // 结束下拉/上拉刷新状态
                listView.onRefreshComplete();
                switch (state) {
                    case 1:
                        friendlyReminderView.hide();
                        try {
                            JSONArray newRecords = new JSONArray(result);

                            // The mode is read again here, before the setMode(BOTH) at the end of
                            // this callback, so it still reflects the pull that started the
                            // request.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                currentPageIndex = 0;
                                records = newRecords;
                            }
                            else {
                                // The index only advances once the response parses as a JSON
                                // array, so a page that failed or could not be parsed is asked for
                                // again on the next bottom pull.
                                currentPageIndex++;
                                for (int i = 0; i < newRecords.length(); i++) {
                                    records.put(newRecords.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // On a top pull the error takes over the list area through
                        // friendlyReminderView, whose tap retries; on a bottom pull the rows
                        // already shown stay and the message is only toasted.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            friendlyReminderView.setFriendlyReminderStateFailure(result);
                        }
                        else {
                            LMApplication.showToast(JuZhuDiJiLuActivity.this, result);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            friendlyReminderView.setFriendlyReminderStateOvertime(result);
                        }
                        else {
                            LMApplication.showToast(JuZhuDiJiLuActivity.this, result);
                        }
                        break;
                }
                // The mode goes back to BOTH after every outcome, undoing the PULL_FROM_START that
                // resetList sets.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Scrolls to the first row and sets PULL_FROM_START before setRefreshing, so the refresh that
     * follows is read by requestRecords as a first-page load.
     */
    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /** ListView Adapter */
    public class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.length();
        }

        @Override
        public Object getItem(int position) {
            // A position outside records makes getJSONObject throw; the exception is printed and
            // null is returned.
            JSONObject obj = null;
            try {
                obj = records.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position, not the id.
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new cell is inflated only when there is no view to reuse, and its ViewHolder is
            // stored in the tag so reused cells skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_juzhudijilu1_cell, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject record = records.getJSONObject(position);
                viewHolder.nameView.setText(record.optString("xm"));
                viewHolder.evaluateView.setText(record.optString("zjhm"));
                viewHolder.timeView.setText(record.optString("gxsj"));

                // The zp string and the default_head resource are both handed to
                // LMApplication.decodeBase64Image for the avatar.
                LMApplication.decodeBase64Image(viewHolder.iconView, record.optString("zp"), R.mipmap.default_head);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the four views of one view_juzhudijilu1_cell row; built once per inflated cell.
         */
        public class ViewHolder {

            public TextView nameView;
            public CircleImageView iconView;
            public TextView evaluateView;
            public TextView timeView;

            public ViewHolder(View convertView) {
                nameView = (TextView) convertView.findViewById(R.id.nameTextView);
                iconView = (CircleImageView) convertView.findViewById(R.id.userIcoImageView);
                evaluateView = (TextView) convertView.findViewById(R.id.evaluateTextView);
                timeView = (TextView) convertView.findViewById(R.id.timeTextView);
            }
        }
    }
}
