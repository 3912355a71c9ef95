/*
 * Shows a pull-to-refresh list of records fetched page by page with a POST request, and opens a
 * detail screen for a tapped row. A pull from either end starts a RefreshTask, which waits half a
 * second and then calls loadList on the UI thread. loadList uses the list's current mode to choose
 * between reloading page 0 and asking for the next page, and its callback either replaces or
 * extends the shared items array. The adapter reads that same array, so each change to it is
 * followed by notifyDataSetChanged. onResume and the reminder view's retry states go through
 * resetList, which puts the list back into pull-from-start mode.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.graphics.Color;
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
import com.ixbeto.APP.FuWuXiDu.YiDiNiaoJianXiangQingActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is the items array and pageIndex, both written only inside the loadList callback
 * and read by the adapter.
 */
public class ShenPiYiDiNiaoJianActivity extends MyActivity{

    public PullToRefreshListView listView;

    public ShenPiListAdapter adapter;

    public FriendlyReminderView reminderView;

    /**
     * Replaced wholesale on a pull-from-start load and appended to on a load-more, so rows stay in
     * server page order.
     */
    public JSONArray items = new JSONArray();
    /**
     * Zero-based index of the last page merged into items; a load-more asks for pageIndex + 1.
     */
    public int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initList, because both look up their
        // views with findViewById.
        setContentView(R.layout.activity_shen_pi_yi_di_niao_jian);
        initTitleBar();
        initData();
        initList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from the detail screen, so
        // the list is reloaded from the first page each time.
        resetList();
    }

    public final void initData(){

    }

    public void initList(){
        adapter = new ShenPiListAdapter();

        listView = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH lets the user pull down from the top to reload and pull up from the bottom to load
        // more; loadList tells the two apart by the mode current when it runs.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final JSONObject item = (JSONObject)parent.getAdapter().getItem(position);
                Intent intent = new Intent(ShenPiYiDiNiaoJianActivity.this, YiDiNiaoJianXiangQingActivity.class);
                // The detail screen receives the row's jcid under the key "id" and its ryid under
                // "ryid", both as strings.
                intent.putExtra("id",item.optString("jcid"));
                intent.putExtra("ryid",item.optString("ryid"));
                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull starts a new task, and the request itself is sent from the task's
                // onPostExecute.
                new RefreshTask().execute();
            }
        });

        reminderView = (FriendlyReminderView)findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // State 1 does nothing, while states 2 and 3 both reset the list to page 0.
                switch (state)
                {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    public final void initTitleBar(){
        LMTitleView lMTitleView = (LMTitleView)findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void resetList() {
        // Scrolls back to the top so the reloaded first page is in view.
        listView.getRefreshableView().setSelection(0);
        // Narrowing the mode to PULL_FROM_START makes loadList take its page-0 branch and replace
        // items rather than append to them.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * The background step only sleeps; the load itself must run in onPostExecute, on the UI
     * thread, because loadList touches views and the adapter.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        // Waits briefly before the list is reloaded.
        @Override
        public String[] doInBackground(Void... params) {
            try {
                // If the sleep is interrupted, the exception is ignored and the list still loads.
                Thread.sleep(500L);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {

            loadList();

            super.onPostExecute(result);
        }
    }

    public final void loadList(){
        // Example: pulling up with pageIndex 2 sends pageNo 3, and pulling down always sends
        // pageNo 0.
        int pn = 0;
        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pn = 0;
        } else {
            pn = pageIndex + 1;
        }

        Map map = new HashMap<String, String>();
        map.put("pageNo", "" + pn);
        map.put("zgid", LMApplication.getNewUserId());

        // The callback gets a state code and a message: for state 1 the message is parsed as a
        // JSON array of rows, while for states 2 and 3 it is text shown to the user.
        HttpHelper.requestPost(this, "待审批异地尿检列表", "app/ydjc/getYdjcListByZgid", map, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String message) {

                // Ends the pull animation before any branch runs, so it stops whatever the result.
                listView.onRefreshComplete();
                switch (state) {
                    case 1: {
                        reminderView.hide();
                        try {
                            JSONArray dicts = new JSONArray(message);
                            // An empty page never changes pageIndex: on a pull-from-start
                            // refresh the old rows are cleared and the reminder view shows a failure
                            // text, while on a load-more only a toast appears and pageIndex stays
                            // put so the same page is asked for again next time.
                            if(dicts.length() == 0) {
                                if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                                    items = new JSONArray();
                                    adapter.notifyDataSetChanged();
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                }else {
                                    LMApplication.showToast(ShenPiYiDiNiaoJianActivity.this,"暂无更多数据");
                                }
                                return;
                            }

                            if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                // A first-page reload resets paging, so the next load-more asks
                                // for page 1.
                                pageIndex = 0;
                                items = dicts;
                            } else {
                                // pageIndex grows only after a non-empty page arrives, so a failed
                                // or empty load-more asks for the same page next time.
                                pageIndex ++;
                                for(int i = 0; i < dicts.length(); i++) {
                                    items.put(dicts.getJSONObject(i));
                                }
                            }

                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            // A malformed body is only logged: items and pageIndex keep their
                            // previous values.
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2:
                        // On a reload, errors fill the reminder view in place of the list, while
                        // during a load-more the rows already shown stay and the error appears as
                        // a toast.
                        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateFailure(message);
                        }else {
                            LMApplication.showToast(ShenPiYiDiNiaoJianActivity.this,message);
                        }
                        break;
                    case 3:
                        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateOvertime(message);
                        }else {
                            LMApplication.showToast(ShenPiYiDiNiaoJianActivity.this,message);
                        }
                        break;
                }

                // Restores two-way pulling after a reload, which had narrowed the mode. The
                // empty-page return above skips this line and leaves the mode unchanged.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Backed directly by the activity's items array, so it shows whatever the last loadList
     * callback stored.
     */
    public class ShenPiListAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {

            // Returns null when position is outside items, since the lookup exception is caught
            // and only logged.
            JSONObject item = null;
            try {
                item = items.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return item;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the item at the position instead.
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CellViewHolder holder = null;

            // Rows are recycled: a new cell is inflated and its holder stored as the tag only when
            // no view is supplied, otherwise the holder is read back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_shenpiyidiniaojian_cell, null, false);
                holder = new CellViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CellViewHolder)convertView.getTag();
            }

            try {
                final JSONObject item = items.getJSONObject(position);

                holder.nameView.setText(item.optString("xm")+"提交的尿检");
                holder.editTimeView.setText("检测单位："+item.optString("jcdwmc"));
                holder.endTimeView.setText("检测时间："+item.optString("jcsj"));
                // Only the string "1" selects the first result text; any other value, including a
                // missing field, selects the second.
                if (item.optString("jcjg").equals("1")){
                    holder.startTimeView.setText("检测结果：阳性");
                }else {
                    holder.startTimeView.setText("检测结果：阴性");
                }
                LMApplication.setStatusText(holder.evaluateView,item.optString("rylx"));
                LMApplication.decodeBase64Image(holder.iconView, item.optString("zp"), R.mipmap.default_head);

                // shzt must be a numeric string; a missing or non-numeric value throws, and the
                // exception is caught below, leaving the status view unchanged.
                switch (Integer.parseInt(item.optString("shzt")))
                {
                    // Codes 0, 2 and 1 each set their own label and color; any other number also
                    // leaves the recycled view's earlier status text in place.
                    case 0:
                        holder.stateView.setText("待审核");
                        holder.stateView.setTextColor(Color.parseColor("#e8a54c"));
                        break;
                    case 2:
                        holder.stateView.setText("审核不通过");
                        holder.stateView.setTextColor(Color.parseColor("#c21915"));
                        break;
                    case 1:
                        holder.stateView.setText("审核通过");
                        holder.stateView.setTextColor(Color.parseColor("#15c294"));
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Holds the cell's child views, found once when the cell is inflated, so recycled cells
         * skip repeated findViewById calls.
         */
        public class CellViewHolder {

            public TextView evaluateView;
            public CircleImageView iconView;
            public TextView nameView;
            public TextView startTimeView;
            public TextView endTimeView;
            public TextView editTimeView;
            public TextView stateView;


            public CellViewHolder(View view){
                evaluateView = (TextView)view.findViewById(R.id.evaluateTextView);
                iconView = (CircleImageView)view.findViewById(R.id.userIcoImageView);
                nameView = (TextView)view.findViewById(R.id.nameTextView);
                startTimeView = (TextView)view.findViewById(R.id.starttimeTextView);
                endTimeView = (TextView)view.findViewById(R.id.endtimeTextView);
                editTimeView = (TextView)view.findViewById(R.id.edittimeTextView);
                stateView = (TextView)view.findViewById(R.id.stateTextView);

            }
        }
    }
}
