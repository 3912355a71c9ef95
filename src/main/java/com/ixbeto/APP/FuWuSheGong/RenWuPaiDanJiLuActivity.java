/*
 * Shows a pull-to-refresh list of the current user's past task dispatches, loaded page by page
 * from a history endpoint. A pull from the top, or a refresh asked for through the reminder view,
 * reloads page 0 and replaces the list. A pull from the bottom fetches the following page and adds
 * it to the end. Each pull runs RefreshTask, which sleeps briefly in the background and then calls
 * loadHistory on the UI thread; the response callback updates dataArray and pageIndex, which
 * HistoryAdapter reads. Tapping a row opens the detail screen with that row's rwid.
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

public class RenWuPaiDanJiLuActivity extends MyActivity {

    private PullToRefreshListView listView;
    private HistoryAdapter adapter;
    private FriendlyReminderView reminderView;
    /**
     * Backing rows for HistoryAdapter: swapped for the new array on a page-0 load and extended on
     * a next-page load.
     */
    private JSONArray dataArray = new JSONArray();
    /**
     * Last page merged into dataArray; reset to 0 on each page-0 load, so a bottom pull asks for
     * pageIndex + 1.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ren_wu_pai_dan_ji_lu);

        this.initTitleBar();
        this.initPlaceholder();
        this.initListView();
    }

    private void initTitleBar(){
        LMTitleView lMTitleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());

        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initListView(){
        this.adapter = new HistoryAdapter();

        this.listView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
        this.listView.setAdapter(this.adapter);
        // Pulling is allowed at both ends; loadHistory checks which end was pulled to decide
        // between reload and paging.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the JSONObject that HistoryAdapter.getItem returns for this index of
                // dataArray.
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);

                Intent intent = new Intent(RenWuPaiDanJiLuActivity.this,RenWuPaiDanXiangQingActivity.class);
                intent.putExtra("id",jsonObject.optString("rwid"));
                RenWuPaiDanJiLuActivity.this.startActivity(intent);
            }
        });

        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The request is not sent here; RefreshTask waits, then calls loadHistory on the
                // UI thread.
                new RefreshTask().execute();
            }
        });

        this.reminderView = (FriendlyReminderView)this.findViewById(R.id.friendlyReminderView);
        this.reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // States 2 and 3 scroll to the top and start a page-0 refresh; state 1 and other
                // values do nothing.
                switch (state){
                    case 1:
                        break;
                    case 2:
                    case 3:
                        RenWuPaiDanJiLuActivity.this.resetListPosition();
                        break;
                }
            }
        });
    }

    /**
     * Sets PULL_FROM_START so the following loadHistory requests page 0 and replaces the rows,
     * then calls setRefreshing to put the list into its refreshing state.
     */
    public void resetListPosition(){
        this.listView.getRefreshableView().setSelection(0);
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.listView.setRefreshing(false);
    }

    /**
     * Sleeps 500 ms on a background thread and returns null, which is unused; onPostExecute then
     * runs loadHistory on the UI thread.
     */
    private class RefreshTask extends AsyncTask<Void,Void,String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try{Thread.sleep(500L);}catch(InterruptedException e){}

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            RenWuPaiDanJiLuActivity.this.loadHistory();

            super.onPostExecute(result);
        }
    }

    private void loadHistory(){
        int pageNo = 0;
        // PULL_FROM_START requests page 0; otherwise the request is for pageIndex + 1, e.g. after
        // pages 0 and 1 have loaded, pageIndex is 1 and pageNo becomes 2.
        if(this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
            pageNo = 0;
        }else {
            pageNo = this.pageIndex + 1;
        }

        Map<String,String> map = new HashMap<>();
        map.put("pageNo",""+pageNo);
        // The current user's id from LMApplication is sent as zgid along with the page number as a
        // string.
        map.put("zgid", LMApplication.getNewUserId());

        HttpHelper.requestPost(this,"历史任务派单列表","app/KhRwpd/paiDanLiShiJiLu",
                map,null,new HttpHelper.ResponseCallback(){
            @Override
            public void onResult(int resultCode, String result) {
                // The pull indicator is stopped before the result code is examined.
                RenWuPaiDanJiLuActivity.this.listView.onRefreshComplete();
                // 1: success, 2: failure, 3: token overtime
                switch (resultCode){
                    case 1:
                        reminderView.hide();

                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            // A page-0 result replaces dataArray and sets pageIndex to 0; a later
                            // page is appended entry by entry and pageIndex grows by one, even
                            // when the page is empty.
                            if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                                pageIndex = 0;
                                dataArray = jsonArray;
                            }else{
                                pageIndex++;

                                for(int i = 0;i < jsonArray.length();i++) {
                                    dataArray.put(jsonArray.getJSONObject(i));
                                }
                            }

                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A response that is not a JSON array of objects is only logged, with
                            // no message to the user.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // On the first page, the error goes to the reminder view; when paging, a
                        // toast is shown and the current rows stay.
                        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateFailure(result);
                        }else{
                            LMApplication.showToast(RenWuPaiDanJiLuActivity.this,result);
                        }
                        break;
                    case 3:
                        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateOvertime(result);
                        }else{
                            LMApplication.showToast(RenWuPaiDanJiLuActivity.this,result);
                        }
                        break;
                }

                // Puts two-ended pulling back after each response, including after
                // resetListPosition set PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    private void initPlaceholder(){
    }

    /**
     * Serves rows straight from the dataArray field, so a replaced array shows up after
     * notifyDataSetChanged.
     */
    public class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Gives null if position is outside dataArray or the entry there is not a JSON object.
            try {
                return dataArray.getJSONObject(position);
            }catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // A new cell is inflated only when no recycled view is passed in; its ViewHolder is
            // kept as the tag for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_renwupaidan_cell, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                JSONObject dataObject = dataArray.getJSONObject(position);

                viewHolder.getNameView().setText(dataObject.optString("rwms"));
                viewHolder.getRenyuanView().setText("派单人："+dataObject.optString("fbr"));

                viewHolder.getTimeView().setText("派单时间："+dataObject.optString("pdsj"));
                viewHolder.getJieshuView().setText("应完成时间："+dataObject.optString("rwjzsj"));

                // The first label is used only when status is exactly "1"; every other value, or
                // no status field, gets the second.
                viewHolder.getStatusView().setText(dataObject.optString("status").equals("1")?"未完成":"已完成");

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }


        /**
         * Caches the five TextViews of a cell so getView does not look them up again.
         */
        class ViewHolder {

            private TextView nameView;
            private TextView renyuanView;
            private TextView timeView;
            private TextView jieshuView;
            private TextView statusView;


            ViewHolder(View view) {

                this.nameView = (TextView) view.findViewById(R.id.nameTextView);
                this.renyuanView = (TextView) view.findViewById(R.id.renyuanTextView);
                this.timeView = (TextView) view.findViewById(R.id.timeTextView);
                this.jieshuView = (TextView) view.findViewById(R.id.jieshuTextView);
                this.statusView = (TextView) view.findViewById(R.id.staueTextView);
            }

            TextView getNameView() {
                return this.nameView;
            }

            TextView getRenyuanView() {
                return this.renyuanView;
            }
            TextView getTimeView() {
                return this.timeView;
            }

            TextView getJieshuView() {
                return this.jieshuView;
            }
            TextView getStatusView() {
                return this.statusView;
            }
        }



    }
}
