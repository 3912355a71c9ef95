/*
 * Shows a paged, pull-to-refresh list of person records fetched by POST from the
 * "app/jbxx/getRyListByZgid" endpoint, and tapping a row opens GuanKongRenYuanXiangQingActivity
 * with that record's "ryid". A pull at either end starts RefreshTask, which waits half a second
 * off the UI thread and then calls fetchPersonList on the UI thread. fetchPersonList asks for page
 * 0 on a pull from the top, or pageIndex + 1 otherwise. Its callback either replaces or extends
 * the shared records array and then notifies PersonAdapter, which reads rows straight from that
 * array. The reminder view shows failures and timeouts of a top pull, and its states 2 and 3 put
 * the list back into a top-pull state.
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
import android.widget.LinearLayout;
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

public class GuanKongRenYuanActivity extends MyActivity {


    /**
     * Only the phone field goes through this, so an empty phone shows a fixed placeholder text
     * instead of a blank cell whenever LMApplication.allNotEmpty rejects the value.
     */
    public void setTextOrNone(TextView textView , String string ){
        if (LMApplication.allNotEmpty(string)){
            textView.setText(string);
        }else {
            textView.setText("暂无");
        }
    }




    public PullToRefreshListView pullListView;
    public FriendlyReminderView reminderView;
    public PersonAdapter adapter;
    /**
     * Shared by PersonAdapter and the fetch callback. It starts empty, so getCount is 0 until the
     * first successful response. A top pull replaces the whole array, and a bottom pull appends to
     * it.
     */
    public JSONArray records = new JSONArray();
    public void initViews(){
        adapter = new PersonAdapter();
        pullListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullListView.setAdapter(adapter);
        // BOTH lets a pull from the top reload and a pull from the bottom fetch the next page.
        // fetchPersonList tells the two apart by reading the current mode.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final  JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);

                Intent intent = new Intent(GuanKongRenYuanActivity.this ,GuanKongRenYuanXiangQingActivity.class);
                intent.putExtra("ryid",jsonObject.optString("ryid"));
                startActivity(intent);
            }
        });

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The fetch is not started here directly. RefreshTask delays it by 500 ms and runs
                // it from onPostExecute on the UI thread.
                new RefreshTask().execute();
            }
        });
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // State 1 is ignored on purpose, and only states 2 and 3 reset the list.
                if(state == 1){}
                else if(state == 2 || state == 3){
                    resetListState();
                }
            }
        });
    }
    public void resetListState(){
        // Scrolls back to the first row and sets PULL_FROM_START before setRefreshing. Any fetch
        // made while in this mode then requests page 0 and replaces records instead of appending
        // to them.
        pullListView.getRefreshableView().setSelection(0);
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setRefreshing(false);
    }
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            // The pause is the only work done off the UI thread. An interrupt just ends the wait
            // early, and the null result is not used.
            try {Thread.sleep(500);}
            catch (InterruptedException e) {}
            return null;
        }


        @Override
        public void onPostExecute(String[] result) {

            fetchPersonList();
            // HttpHelper.requestPost is asynchronous, so this only starts the request, and the
            // list updates later in the callback.
            super.onPostExecute(result);
        }
    }

    public class PersonAdapter extends BaseAdapter{
        public class ViewHolder {
            public TextView nameView;
            public TextView evaluateView;
            public TextView typeView;
            public TextView hujiView;
            public TextView ryTypeView;
            public TextView telView;
            public CircleImageView iconView;
            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.nameTextView);
                telView = (TextView) view.findViewById(R.id.telTextView);
                iconView = (CircleImageView) view.findViewById(R.id.userIcoImageView);
                evaluateView = (TextView)view.findViewById(R.id.evaluateTextView);
                typeView = (TextView)view.findViewById(R.id.typeTextView);
                hujiView = (TextView)view.findViewById(R.id.hujiTextView);
                ryTypeView = (TextView)view.findViewById(R.id.rytypeTextView);
            }
        }
        @Override
        public Object getItem(int position) {
            // Returns null for a position outside records, because getJSONObject throws and the
            // exception is caught here.
            JSONObject object = null;
            try {
                object =  records.getJSONObject(position);
            }catch (Exception e){
                e.printStackTrace();
            }
            return object;
        }
        @Override
        public int getCount() {
            return records.length();
        }
        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click handler works from the position instead.
            return 0;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated once and its holder is stored in the tag, and recycled rows
            // get the holder back. Every field must therefore be set again on each bind, or a
            // reused row would show an older record's text.
            if(view == null){
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_guankongrenyuan_cell, null, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);

            }else {
                viewHolder = (ViewHolder)view.getTag();
            }
            final JSONObject jsonObject = records.optJSONObject(position);
            // optString gives an empty string for a missing key, so these fields show empty text
            // rather than failing.
            viewHolder.nameView.setText(jsonObject.optString("xm"));
            setTextOrNone(viewHolder.telView,jsonObject.optString("lxdh"));
            viewHolder.evaluateView.setText(jsonObject.optString("zjhm"));
            viewHolder.typeView.setText(jsonObject.optString("ejgkxz"));
            viewHolder.hujiView.setText(jsonObject.optString("hjdDzmc"));
            LMApplication.setStatusText(viewHolder.ryTypeView , jsonObject.optString("rylx"));//人员类型
            LMApplication.decodeBase64Image(viewHolder.iconView ,jsonObject.optString("zp") ,R.mipmap.default_head);
            return view;
        }
    }
    /**
     * The last page number loaded. Example: a top load sets it to 0, a bottom pull then asks for
     * pageNo 1, and success raises it to 1. The next bottom pull asks for 2. A failed bottom pull
     * leaves it unchanged, so the same page is asked for again.
     */
    public int pageIndex = 0;
    public final void fetchPersonList(){
        int pageNo = 0;
        // The page depends on the mode reported when the request is built, which is
        // PULL_FROM_START after a top pull or after resetListState.
        if(pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) pageNo = 0;
        else pageNo = pageIndex + 1;

        Map<String , String> par = new HashMap<String, String>();
        par.put("pageNo" , "" + pageNo);

        par.put("zgid" , LMApplication.getNewUserId());

        HttpHelper.requestPost(this, "管控人员", "app/jbxx/getRyListByZgid", par,null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(final int what, final String result) {
                // Runs before the switch, so the refresh indicator stops whatever the outcome.
                pullListView.onRefreshComplete();
                // 1: success, 2: failure, 3: timeout
                switch (what){
                    case 1:
                        reminderView.hide();
                        try {
                            // If the body is not a JSON array, the exception is caught and records
                            // stay unchanged, although the reminder view is already hidden.
                            JSONArray array = new JSONArray(result);
                            // The mode is read again at response time rather than taken from
                            // pageNo. The choice to replace or append follows this check.
                            if(pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                pageIndex = 0;
                                records = array;
                            }else {
                                pageIndex++;
                                for (int i = 0 ; i < array.length() ; i++){
                                    // Rows are appended in server order, and no check for repeated
                                    // records is made.
                                    records.put(array.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // A top-pull failure is shown in the reminder view, while a bottom-pull
                        // failure only shows a toast, so rows already loaded stay visible.
                        if(pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        }else {
                            LMApplication.showToast(GuanKongRenYuanActivity.this,result);
                        }
                        break;
                    case 3:
                        if(pullListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        }else {
                            LMApplication.showToast(GuanKongRenYuanActivity.this,result);
                        }
                        break;
                }
                // Runs after every result code, including any value outside 1 to 3. It puts the
                // list back to BOTH, undoing resetListState's PULL_FROM_START so that both ends
                // can be pulled again.
                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public final void initTitleBar(){
        LMTitleView titleLayoutView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        titleLayoutView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleLayoutView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleLayoutView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuanKongRenYuanActivity.this.finish();
            }
        });

        LinearLayout searchLinearLayout = (LinearLayout)findViewById(R.id.searchLinearLayout);
        searchLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuanKongRenYuanActivity.this ,SearchTypeActivity.class);
                // The int extra "type" set to 5 is the only data passed to SearchTypeActivity.
                intent.putExtra("type" , 5);
                startActivity(intent);
            }
        });
    }


    public final void initData(){

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guan_kong_ren_yuan);
        // initViews must run before any fetch, because fetchPersonList uses pullListView,
        // reminderView and adapter. onCreate starts no request itself, so the first load comes
        // from a pull or from a reminder-view state callback.
        initTitleBar();
        initData();
        initViews();
    }
}
