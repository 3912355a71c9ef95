/*
 * Shows a paged pull-to-refresh list of activity records for the current user and opens a detail
 * screen when a row is tapped. A pull gesture starts LoadDataTask, which waits half a second in
 * the background and then calls requestList from onPostExecute. requestList posts a page number
 * and ryid, then either replaces dataArray or appends to it, depending on the pull direction.
 * pageIndex advances only when a page loads successfully. dataArray and pageIndex are shared
 * between the response callback and the adapter, which reads dataArray directly for every row.
 */
package com.ixbeto.APP.FuWuXiDu;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class GongYiHuoDongActivity extends MyActivity {

    /**
     * Rows currently shown. A successful pull from start replaces it and a successful pull from
     * end appends to it. Each change must be followed by notifyDataSetChanged, because the adapter
     * reads this array directly.
     */
    public JSONArray dataArray = new JSONArray();
    public GongYiHuoDongAdapter adapter;
    public PullToRefreshListView refreshListView;
    public FriendlyReminderView reminderView;

    /**
     * Index of the last page loaded; it is 0 after a fresh load. For example, with pageIndex 2 a
     * pull from the end sends pageNo 3, and pageIndex becomes 3 only if that succeeds. After a
     * failure it stays at 2, so the next pull asks for page 3 again.
     */
    public int pageIndex = 0;

    /**
     * Returns null after sleeping 500 ms off the main thread. onPostExecute then calls requestList
     * on the main thread, where the list widget may be touched. An interrupt is swallowed, so it
     * only shortens the delay.
     */
    public class LoadDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            }catch (InterruptedException e){

            }
            return null;
        }
        @Override
        public void onPostExecute(String[] result){
            requestList();
            super.onPostExecute(result);
        }
    }
    /**
     * The page number depends on the list's current mode: pull from start always sends pageNo 0,
     * and any other mode sends pageIndex + 1.
     */
    public final void requestList(){
        int pageNo = 0;
        // The mode is captured now because it is set back to BOTH when the response arrives. The
        // success branch uses this captured value to choose between replacing and appending.
        final boolean fromStart = refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START;
        if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
            pageNo = 0;
        }else {
            pageNo = pageIndex + 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNo",pageNo + "");
        params.put("ryid",LMApplication.getUserRemarks());
        HttpHelper.requestPost(this, "公益活动列表", "app/gyhd/getGyhdByRyid", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int requestState, String responseString) {
                // Ends the refresh indicator for every outcome, before the result is handled.
                refreshListView.onRefreshComplete();
                // 1 = success, 2 = failure, 3 = timeout
                switch (requestState){
                    case 1:
                        reminderView.hide();
                        try {
                            // The response must be a JSON array of row objects. If parsing fails,
                            // the exception is only printed and dataArray, pageIndex and the
                            // adapter are left unchanged.
                            JSONArray jsonArray = new JSONArray(responseString);
                            // The mode captured when the request was sent decides whether the
                            // list is replaced or appended to.
                            if (fromStart){
                                pageIndex = 0;
                                dataArray = jsonArray;
                            }else {
                                pageIndex += 1;
                                // Appends the rows of the new page in order; for example, 10 rows
                                // held plus a 5-row page gives 15.
                                for (int i = 0;i < jsonArray.length();i++){
                                    dataArray.put(jsonArray.getJSONObject(i));
                                }
                            }

                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // The failure and timeout branches read the mode at callback time instead
                        // of using fromStart. Errors in from-start mode go to the reminder view,
                        // and others appear as a toast. pageIndex is not changed in either branch.
                        if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateFailure(responseString);
                        }else {
                            LMApplication.showToast(GongYiHuoDongActivity.this, responseString);
                        }
                        break;
                    case 3:
                        if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateOvertime(responseString);
                        }else {
                            LMApplication.showToast(GongYiHuoDongActivity.this, responseString);
                        }
                        break;
                    default:
                        break;
                }
                // Restores both pull directions after every response, so the user can reload or
                // load more again.
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gong_yi_huo_dong);
        initTitleBar();
        initData();
        initViews();
    }
    @Override
    public void onResume() {
        super.onResume();
        resetList();
    }

    public final void initTitleBar(){
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public final void initData(){
    }
    public void initViews(){
        adapter = new GongYiHuoDongAdapter();
        refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        refreshListView.setAdapter(adapter);
        // BOTH enables pull from start, which reloads page 0, and pull from end, which loads the
        // next page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is the row's JSONObject, and its hdid value is passed to the
                // detail screen as the "hdid" extra.
                JSONObject jsonObject = (JSONObject)parent.getAdapter().getItem(position);
                Intent intent = new Intent(GongYiHuoDongActivity.this, GongYiHuoDongXiangQingActivity.class);
                intent.putExtra("hdid",jsonObject.optString("hdid"));
                startActivity(intent);
            }
        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull starts a new task; the request itself is sent only after the task's
                // delay.
                new LoadDataTask().execute();
            }
        });

        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int newState) {
                // states 2 and 3 (failure, timeout) reload the list
                switch (newState){
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetList();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Scrolls to the top and forces PULL_FROM_START before calling setRefreshing. A request made
     * in this mode sends pageNo 0 and replaces dataArray instead of appending to it.
     */
    public void resetList(){
        refreshListView.getRefreshableView().setSelection(0);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setRefreshing(false);
    }

    public class GongYiHuoDongAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // The count comes straight from dataArray, so the list matches it only after
            // notifyDataSetChanged has followed the latest change.
            return dataArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when position is outside dataArray, because getJSONObject throws there
            // and the exception is only printed.
            JSONObject object = null;
            try {
                object = dataArray.getJSONObject(position);
            }catch (Exception e){
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler finds the row through getItem instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is passed in. A recycled view
            // carries its ViewHolder as its tag, which skips the findViewById lookups.
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_gongyihuodong,null,false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            JSONObject jsonObject = dataArray.optJSONObject(position);
            viewHolder.getTimeTextView().setText("活动时间：" + jsonObject.optString("hdsj"));
            viewHolder.getDescriptionTextView().setText(jsonObject.optString("hdms"));
            // Status values 0, 1 and 2 each set their own label and color; any other value sets
            // neither.
            if (jsonObject.optInt("status") == 0){
                viewHolder.getStatusTextView().setText("待审核");
                viewHolder.getStatusTextView().setTextColor(Color.parseColor("#e8a54c"));
            }else if(jsonObject.optInt("status") == 1){
                viewHolder.getStatusTextView().setText("审核通过");
                viewHolder.getStatusTextView().setTextColor(Color.parseColor("#15c294"));
            }else if(jsonObject.optInt("status") == 2){
                viewHolder.getStatusTextView().setText("审核不通过");
                viewHolder.getStatusTextView().setTextColor(Color.parseColor("#c21915"));
            }

            // The first image of hdtp (joined by ",,,,,") is decoded from base64, with
            // default_image_s as the fallback image.
            LMApplication.decodeBase64Image(viewHolder.getImageView(), LMApplication.splitToJsonArray(jsonObject.optString("hdtp")).optString(0), R.mipmap.default_image_s);
            return convertView;
        }

        /**
         * Holds the four child views of one row, found once in the constructor and reused every
         * time that row view is recycled.
         */
        public class ViewHolder{
            public ImageView imageView;
            public TextView descriptionTextView;
            public TextView timeTextView;
            public TextView statusTextView;

            public ViewHolder(View convertView){
                imageView = (ImageView) convertView.findViewById(R.id.hdtpImageView);
                descriptionTextView = (TextView) convertView.findViewById(R.id.hdmsTextView);
                timeTextView = (TextView) convertView.findViewById(R.id.hdsjTextView);
                statusTextView = (TextView) convertView.findViewById(R.id.shztTextView);
            }

            public TextView getTimeTextView(){
                return timeTextView;
            }
            public TextView getDescriptionTextView(){
                return descriptionTextView;
            }
            public TextView getStatusTextView(){
                return statusTextView;
            }
            public ImageView getImageView(){
                return imageView;
            }
        }
    }

}
