/*
 * Shows a pull-to-refresh list of task dispatch entries for the current user, fetched page by page
 * from a server endpoint. A pull from the top, or a refresh requested through the reminder view,
 * reloads page 0 and replaces the rows. A pull from the bottom asks for the next page and appends
 * it. Each pull goes through RefreshTask, which waits briefly off the UI thread and then calls
 * loadTasks on the UI thread; that call's callback updates dataArray and pageIndex, which the
 * adapter reads. Tapping a row opens a detail screen with the row's rwid, and the title bar's
 * right button opens a record screen.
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

public class RenWuPaiDanActivity extends MyActivity {

    private PullToRefreshListView listView;
    private TaskAdapter adapter;
    private FriendlyReminderView reminderView;
    /**
     * Rows shown by the adapter: replaced on a first-page load and appended to on a next-page
     * load.
     */
    private JSONArray dataArray = new JSONArray();
    /**
     * Number of the last page merged into dataArray; it is set back to 0 whenever page 0 is
     * loaded, so the next bottom pull requests pageIndex + 1.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ren_wu_pai_dan);

        this.initTitleBar();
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

        lMTitleView.setRightImageViewImage(R.mipmap.lmtitleview_right_jilu);
        lMTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RenWuPaiDanActivity.this,RenWuPaiDanJiLuActivity.class);
                // Forwards the "id" extra this screen was started with, unchanged, to the record
                // screen.
                intent.putExtra("id",getIntent().getStringExtra("id"));
                RenWuPaiDanActivity.this.startActivity(intent);
            }
        });
    }

    public void initListView(){
        this.adapter = new TaskAdapter();

        this.listView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
        this.listView.setAdapter(this.adapter);
        // BOTH lets the user pull from either end; loadTasks reads which end was pulled to choose
        // between reloading and paging.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem returns the JSONObject at this index of dataArray.
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);

                Intent intent = new Intent(RenWuPaiDanActivity.this,RenWuPaiDanXiangQingActivity.class);
                intent.putExtra("id",jsonObject.optString("rwid"));
                RenWuPaiDanActivity.this.startActivity(intent);
            }
        });

        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loading is not started here directly: RefreshTask delays it and then runs it on
                // the UI thread.
                new RefreshTask().execute();
            }
        });

        this.reminderView = (FriendlyReminderView)this.findViewById(R.id.friendlyReminderView);
        this.reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // In states 2 and 3 the list is scrolled to the top and a first-page refresh is
                // requested; state 1 and any other value are ignored.
                switch (state){
                    case 1:
                        break;
                    case 2:
                    case 3:
                        RenWuPaiDanActivity.this.resetListPosition();
                        break;
                }
            }
        });
    }

    /**
     * Forces the next load to be a first-page reload: mode PULL_FROM_START makes loadTasks request
     * page 0 and replace dataArray, and setRefreshing asks the list to enter its refreshing state.
     */
    public void resetListPosition(){
        this.listView.getRefreshableView().setSelection(0);
        this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.listView.setRefreshing(false);
    }

    /**
     * Works on a background thread only to wait 500 ms; its result is always null and is ignored.
     * onPostExecute runs on the UI thread, so loadTasks may touch views from there.
     */
    private class RefreshTask extends AsyncTask<Void,Void,String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try{Thread.sleep(500L);}catch(InterruptedException e){}

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            RenWuPaiDanActivity.this.loadTasks();

            super.onPostExecute(result);
        }
    }

    private void loadTasks(){
        int pageNo = 0;
        // The pulled end decides the page: PULL_FROM_START requests page 0, and any other mode
        // requests one past pageIndex, e.g. pageIndex 2 gives pageNo 3.
        if(this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
            pageNo = 0;
        }else {
            pageNo = this.pageIndex + 1;
        }

        Map<String,String> map = new HashMap<>();
        map.put("pageNo",""+pageNo);
        // zgid is the current user's id from LMApplication; pageNo is sent as a decimal string.
        map.put("zgid", LMApplication.getNewUserId());

        HttpHelper.requestPost(this,"根据专干ID获取未完成任务派单列表","app/KhRwpd/chaXunWeiWanChenPaiDan",map,null,new HttpHelper.ResponseCallback(){
            @Override
            public void onResult(int resultCode, String result) {
                // The refresh indicator is cleared first, whatever the result code.
                RenWuPaiDanActivity.this.listView.onRefreshComplete();
                // 1: success, 2: failure, 3: token overtime
                switch (resultCode){
                    case 1:
                        reminderView.hide();

                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            // First-page results replace the whole list and reset pageIndex to 0.
                            // Next-page results are appended one by one and pageIndex advances by
                            // one, e.g. from 2 to 3 once page 3 arrives; an empty page still
                            // advances it.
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
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // A failed first-page load is shown in the reminder view, while a failed
                        // next-page load only shows a toast and keeps the rows already listed.
                        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateFailure(result);
                        }else{
                            LMApplication.showToast(RenWuPaiDanActivity.this,result);
                        }
                        break;
                    case 3:
                        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateOvertime(result);
                        }else{
                            LMApplication.showToast(RenWuPaiDanActivity.this,result);
                        }
                        break;
                }

                // Restores two-ended pulling, undoing the PULL_FROM_START set by
                // resetListPosition.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Reads the dataArray field on every call, so a replaced array is picked up after
     * notifyDataSetChanged.
     */
    public class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when position is out of range or the entry is not a JSON object.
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
            // Cells are inflated once and reused; the ViewHolder stored as the view's tag keeps
            // the five TextViews so later calls skip findViewById.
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

                // Only status "1" gets the first label; any other value, or a missing field, gets
                // the second.
                viewHolder.getStatusView().setText(dataObject.optString("status").equals("1")?"未完成":"已完成");

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }


        /**
         * Holds one cell's TextViews, looked up once when the cell is inflated.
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
