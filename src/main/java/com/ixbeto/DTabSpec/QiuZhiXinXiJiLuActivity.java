/*
 * Shows a paged, pull-to-refresh list of records fetched from "app/qz/list" for the current user,
 * and opens a detail screen when a row is tapped. Each reload goes through LoadRecordsTask, which
 * the refresh listener starts. onResume and the reminder view's retry states call resetList to
 * trigger a refresh from the top. The list's current mode decides the request. Start mode asks for
 * page 0 and replaces records, while a pull from the end asks for the next page and appends to it.
 * records and pageIndex are shared by the adapter, the response callback and the click handler.
 */
package com.ixbeto.DTabSpec;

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

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.R;
import app.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiuZhiXinXiJiLuActivity extends MyActivity {

    /**
     * Rows shown by the adapter. A first-page load replaces the whole array and a next-page load
     * appends to it, so entries stay in page order.
     */
    public JSONArray records = new JSONArray();

    public RecordAdapter adapter;
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    /**
     * Index of the last page merged into records, starting at 0. A next-page load asks for
     * pageIndex+1 and advances it only when that page came back non-empty.
     */
    public int pageIndex = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiu_zhi_xin_xi_ji_lu);
        initTitleBar();
        initData();
        // Must run before onResume, whose resetList call needs listView and adapter already set.
        initViews();
    }

    public final void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView)findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
    }

    public final void initData() {
    }

    public void initViews() {
        //ListView样式
        adapter = new RecordAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH lets the user pull from the end as well as the start, and reloadRecords reads which
        // end was pulled from the current mode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取选中的选项数据
                JSONObject selectedItem = (JSONObject) parent.getAdapter().getItem(position);
                // Only the row's "id" field is passed on, under the extra key "id".
                Intent intent=new Intent(QiuZhiXinXiJiLuActivity.this, QiuZhiXinxiXiangQingActivity.class);
                intent.putExtra("id",selectedItem.optString("id"));
                startActivity(intent);

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull, from either end, goes through this task. The page it loads depends
                // on the list's mode when the task finishes.
                new QiuZhiXinXiJiLuActivity.LoadRecordsTask().execute();
            }
        });
        reminderView = findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // States 2 and 3 restart loading from the first page through resetList, and state
                // 1 is ignored.
                switch(state){
                    case 1:{
                        break;
                    }
                    case 2:
                    case 3:{
                        resetList();
                        break;
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refetched from page 0 whenever the screen becomes visible again, including
        // on return from the detail screen.
        resetList();
    }

    public class LoadRecordsTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                // The interrupt is swallowed and the result is always null, so the task only
                // delays the request that onPostExecute starts.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }
        @Override
        public void onPostExecute(String[] result) {
            // Runs on the UI thread, so reloadRecords can touch the list view and start the
            // request directly.
            reloadRecords();
            super.onPostExecute(result);
        }
    }

    /**
     * Jumps to the first row and forces start mode, so the next reloadRecords asks for page 0 and
     * replaces records. setRefreshing then puts the list into its refreshing state, which leads
     * through the refresh listener to a reload.
     */
    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    public class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null after logging when the position is outside records or the entry there
            // is not an object.
            JSONObject item = null;
            try{
                item = records.getJSONObject(position);
            } catch (Exception e){
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated and tagged with its holder only when no recycled view is
            // given. Recycled cells bring their holder back through the tag.
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_qiuzhixinxijilu_cell, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try{
                JSONObject item = records.getJSONObject(position);
                holder.getNameText().setText(item.optString("xm"));
                holder.getStartTimeText().setText("职业技能："+item.optString("zyjn"));


                // 获取item.optString("qzms")
                String originalString = item.optString("qzms");
                // 如果文字长度大于15，截断并添加省略号
                final int N = 15;
                // Descriptions longer than 15 characters are cut. For example, a 20-character text
                // shows its first 15 characters plus "...", 18 in all, while one of exactly 15
                // characters is shown whole.
                if (originalString.length() > N) {
                    String truncatedString = originalString.substring(0, N) + "...";
                    // 在需要显示的地方使用处理后的文字
                    holder.getEndTimeText().setText("求职描述："+truncatedString);
                } else {
                    // 如果文字长度不大于15，直接显示原文字
                    holder.getEndTimeText().setText("求职描述："+item.optString("qzms"));
                }

                holder.getQzsjText().setText("求职时间："+item.optString("qzsj"));
                // Only the exact string "1" counts as replied. A missing field gives "" and shows
                // as not replied.
                if(item.optString("hfzt").equals("1")){
                    holder.getHfztText().setText("回复状态：已回复");
                }else{
                    holder.getHfztText().setText("回复状态：未回复");
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Keeps the cell's text views so getView looks them up once per inflated cell rather than
         * on every bind.
         */
        public class ViewHolder {

            public TextView nameText, startTimeText,endTimeText,hfztText,qzsjText;

            public ViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.nameTextView);
                startTimeText = (TextView) view.findViewById(R.id.starttimeTextView);
                endTimeText = (TextView) view.findViewById(R.id.endtimeTextView);
                hfztText = (TextView) view.findViewById(R.id.hfztTextView);
                qzsjText = (TextView) view.findViewById(R.id.qzsjTextView);
                TextView stateText = (TextView) view.findViewById(R.id.stateTextView);
            }

            public TextView getNameText() {
                return nameText;
            }

            public TextView getStartTimeText() {
                return startTimeText;
            }
            public TextView getEndTimeText() {
                return endTimeText;
            }
            public TextView getQzsjText() {
                return qzsjText;
            }
            public TextView getHfztText() {
                return hfztText;
            }

        }

    }


    public final void reloadRecords(){
        int searchPageNo = 0;
        // Start mode means a refresh from the top, so page 0 is requested. Any other mode is a
        // pull from the end and asks for the page after pageIndex; for example, pageIndex 2 asks
        // for page 3.
        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
            searchPageNo = 0;
        } else {
            searchPageNo = pageIndex+1;
        }
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("pageNo", searchPageNo+"");
        postData.put("ryid", LMApplication.getUserRemarks());

        HttpHelper.requestPost(this, "求职信息记录", "app/qz/list", postData, null, new HttpHelper.ResponseCallback(){

            @Override
            public void onResult(int status, String response) {
                // Stops the refreshing indicator before any outcome is handled, so the early
                // return below still leaves the list idle.
                listView.onRefreshComplete();
                // 1: 成功, 2: 失败, 3: 超时
                switch(status){
                    case 1: {
                        reminderView.hide();
                        try {
                            JSONArray temp = new JSONArray(response);
                            // An empty array on a first-page load puts the reminder view into its
                            // failure state. On a next-page load it only shows a toast, keeping
                            // the current rows and pageIndex.
                            if(!LMApplication.allNotEmpty(temp.toString()) || temp.length()==0){
                                if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else{
                                    LMApplication.showToast(QiuZhiXinXiJiLuActivity.this, "暂无更多数据");
                                }
                                return;
                            }
                            // A first page replaces records and resets pageIndex to 0. A later
                            // page is appended item by item and advances pageIndex by one.
                            if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                                pageIndex = 0;
                                records = temp;
                            } else {
                                pageIndex++;
                                for(int i=0; i<temp.length(); i++){
                                    records.put(temp.getJSONObject(i));
                                }
                            }
                            // The adapter reads records directly, so it must be told after the
                            // array is replaced or grown.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A response that doesn't parse as a JSON array is only logged.
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 2: {
                        // On a first-page load, failures take over the reminder view with the
                        // response text. On a next-page load they only toast it, so the existing
                        // rows stay visible.
                        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateFailure(response);
                        } else {
                            LMApplication.showToast(QiuZhiXinXiJiLuActivity.this, response);
                        }
                        break;
                    }
                    case 3: {
                        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateOvertime(response);
                        } else {
                            LMApplication.showToast(QiuZhiXinXiJiLuActivity.this, response);
                        }
                        break;
                    }
                }
                // Restores BOTH after resetList narrowed the list to start mode, so the user can
                // pull from the end again.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }

        });
    }

}
