/*
 * Lists leave records, page by page, in a pull-to-refresh list whose rows open
 * QinJiaXiangQingActivity. A pull gesture or resetList (called on resume and on a retry from the
 * reminder view) puts the list into refreshing. The refresh listener runs RefreshTask, which waits
 * briefly and then calls requestRecords. The list's current mode decides the request:
 * PULL_FROM_START asks for page 0 and replaces recordsJSONArray, while any other mode asks for
 * pageIndex+1 and appends. RecordAdapter renders whatever recordsJSONArray holds, and the mode
 * goes back to BOTH after every reply.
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
import android.widget.ListView;
import android.widget.TextView;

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

import app.http.HttpHelper;

/**
 *  请假记录
 */
public class QinJiaJiLuActivity extends MyActivity
{

    private PullToRefreshListView pullToRefreshListView;
    /**
     * Reads recordsJSONArray on each call, so replacing that field on a first-page load is picked
     * up by notifyDataSetChanged without creating a new adapter.
     */
    private QinJiaJiLuActivity.RecordAdapter recordAdapter;
    /**
     * Rows accumulated across pages; it starts empty, so getCount is 0 before the first reply.
     */
    private JSONArray recordsJSONArray=new JSONArray();
    /**
     * Last page loaded successfully. Only requestRecords' success branch changes it, so a failed
     * load-more leaves it in place and the next pull asks for the same page again.
     */
    private int pageIndex=0;
    /**
     * Shows a failure or timeout message over the list when the first page fails, and reports
     * retry taps back through onState.
     */
    private FriendlyReminderView friendlyReminderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qin_jia_ji_lu);
        initTitleView();
        initData();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading from page 0 on every resume keeps the list current after returning from the
        // detail screen.
        resetList();
    }

    /**
     * 初始数据
     */
    private void initData() {

    }

    public void initViews()
    {
        recordAdapter=new QinJiaJiLuActivity.RecordAdapter();
        pullToRefreshListView= (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        pullToRefreshListView.setAdapter(recordAdapter);
        // BOTH lets the user pull down for a fresh first page or up for the next page;
        // requestRecords tells the two apart through getCurrentMode.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The row object comes from the adapter the list view reports, and its id
                        // and ryid fields are passed on as extras of the same names.
                        JSONObject item= (JSONObject) adapterView.getAdapter().getItem(position);
                        Intent intent = new Intent(QinJiaJiLuActivity.this, QinJiaXiangQingActivity.class);
                        intent.putExtra("id",item.optString("id"));
                        intent.putExtra("ryid",item.optString("ryid"));
                        startActivity(intent);
                    }
                }
        );
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Each pull starts a new RefreshTask; the request itself is made from the task's
                // onPostExecute.
                new QinJiaJiLuActivity.RefreshTask().execute();
            }
        });


        friendlyReminderView= (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        friendlyReminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // State 1 is ignored; states 2 and 3 reload the list from the first page.
                switch (state)
                {
                    case 1:
                    {

                    }
                    break;
                    case 2:
                    case 3:
                    {
                        QinJiaJiLuActivity.this.resetList();
                    }
                    break;
                }
            }
        });
    }

    /**
     * 初始化标题视图
     */
    private void initTitleView()
    {
        LMTitleView lMTitleView= (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Scrolls to the top and sets PULL_FROM_START before refreshing, so the request that follows
     * asks for page 0 and replaces the list. requestRecords restores BOTH once the reply arrives.
     */
    public void resetList()
    {
        pullToRefreshListView.getRefreshableView().setSelection(0);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setRefreshing(false);
    }

    /**
     * Waits 500 ms on a background thread, then calls requestRecords on the main thread in
     * onPostExecute, where the list and views may be touched.
     */
    private class RefreshTask extends AsyncTask<Void,Void,String[]>
    {
        @Override
        protected String[] doInBackground(Void... params)
        {
            try
            {
                // An interruption just ends the wait early; the request is still made.
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {

            }
            return null;
        }

        protected void onPostExecute(String[] result)
        {
            QinJiaJiLuActivity.this.requestRecords();
            super.onPostExecute(result);
        }
    }

    /**
     * 请求记录
     */
    private void requestRecords()
    {
        int newPageIndex;
        // Worked case: after two load-mores pageIndex is 2, so a pull from the end sends pageNo 3,
        // while a pull from the start or resetList sends pageNo 0.
        if(pullToRefreshListView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START)
        {
            newPageIndex=0;
        }
        else
        {
            newPageIndex= pageIndex+1;
        }

        Map<String,String> params=new HashMap<>();
        params.put("pageNo",""+newPageIndex);
        params.put("ryid", LMApplication.getUserRemarks());
        HttpHelper.requestPost(this, "请假记录", "app/qj/getQjListByRyid",  params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int httpStatusCode, String result) {
                // The refresh indicator is stopped first, so it ends whatever the outcome.
                pullToRefreshListView.onRefreshComplete();
                switch (httpStatusCode)
                {
                    case 1:
                    {
                        // Success hides any earlier failure message before the rows are applied.
                        friendlyReminderView.hide();
                        try
                        {
                            JSONArray newJSONArray=new JSONArray(result);

                            // The mode is checked again here to choose between replacing and
                            // appending; BOTH is restored only at the end of this callback.
                            if(pullToRefreshListView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START)
                            {
                                pageIndex=0;
                                // A first-page reply replaces the whole array and resets pageIndex
                                // to 0.
                                recordsJSONArray=newJSONArray;
                            }
                            else
                            {
                                // A later page bumps pageIndex and appends each object after the
                                // rows already held.
                                pageIndex+=1;

                                for(int i=0;i< newJSONArray.length();i++)
                                {
                                    recordsJSONArray.put(newJSONArray.getJSONObject(i));
                                }
                            }

                            recordAdapter.notifyDataSetChanged();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                    // On code 2, a first-page failure goes to the reminder view's failure state. A
                    // load-more failure only shows a toast and keeps the rows already shown.
                    case 2:
                    {
                        if(pullToRefreshListView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START)
                        {
                            friendlyReminderView.setFriendlyReminderStateFailure(result);
                        }
                        else
                        {
                            LMApplication.showToast(QinJiaJiLuActivity.this,result);
                        }
                    }
                    break;
                    // Code 3 is handled the same way but uses the reminder view's overtime state.
                    case 3:
                    {
                        if(pullToRefreshListView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START)
                        {
                            friendlyReminderView.setFriendlyReminderStateOvertime(result);
                        }
                        else
                        {
                            LMApplication.showToast(QinJiaJiLuActivity.this,result);
                        }
                    }
                    break;
                }
                // Restoring BOTH here undoes the PULL_FROM_START set by resetList, so the next
                // pull up can load more pages again.
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    private class RecordAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return recordsJSONArray.length();
        }

        /**
         * Returns null when the position is outside the array, since the exception is caught and
         * logged.
         */
        @Override
        public Object getItem(int position)
        {
            JSONObject item=null;

            try
            {
                item=recordsJSONArray.getJSONObject(position);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return item;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses getItem instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            QinJiaJiLuActivity.RecordAdapter.ViewHolder viewHolder=null;

            // Rows are inflated once and then reused. The ViewHolder stored as the tag avoids
            // repeated findViewById calls on recycled views.
            if(convertView==null)
            {
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_qin_jia_ji_lu_cell,null,false);
                viewHolder=new QinJiaJiLuActivity.RecordAdapter.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder= (QinJiaJiLuActivity.RecordAdapter.ViewHolder) convertView.getTag();

            }
            try
            {
                JSONObject jsonObject=recordsJSONArray.getJSONObject(position);

                viewHolder.getNameTextView().setText(jsonObject.optString("xm"));
                viewHolder.getEvaluateTextView().setText(jsonObject.optString("gxsj"));
                viewHolder.getTimeTextView().setText("开始时间："+jsonObject.optString("kssj"));
                viewHolder.getHujiTextView().setText("结束时间："+jsonObject.optString("jssj"));

                // qjlx and shzt are parsed with Integer.parseInt. A missing field gives an empty
                // string, which throws NumberFormatException; the catch below swallows it, so the
                // rest of that row is not updated.
                switch (Integer.parseInt(jsonObject.optString("qjlx")))
                {
                    // Only 1 and 2 set a type label; any other value leaves the text view as it
                    // was.
                    case 1:
                    {
                        viewHolder.getTypeTextView().setText("请假类型：事假");

                    }
                    break;
                    case 2:
                    {
                        viewHolder.getTypeTextView().setText("请假类型：病假");
                    }
                    break;
                }

                // Codes 0 to 6 each map to their own text and colour; for example, 3 shows 区县审核通过
                // and 4 shows 区县审核不通过. Codes outside 0 to 6 leave the previous text.
                switch (Integer.parseInt(jsonObject.optString("shzt")))
                {
                    case 0:
                    {
                        viewHolder.getStatusTextView().setText("专干待审核");
                        viewHolder.getStatusTextView().setTextColor(Color.parseColor("#e8a54c"));
                    }
                        break;
                    case 1:
                    {
                        viewHolder.getStatusTextView().setText("请假审核完成");
                        viewHolder.getStatusTextView().setTextColor(Color.parseColor("#15c294"));
                    }
                        break;
                    case 2:
                    {
                        viewHolder.getStatusTextView().setText("乡镇街道审核不通过");
                        viewHolder.getStatusTextView().setTextColor(Color.parseColor("#c21915"));
                    }
                        break;
                    case 3:
                    {
                        viewHolder.getStatusTextView().setText("区县审核通过");
                        viewHolder.getStatusTextView().setTextColor(Color.parseColor("#15c294"));
                    }
                        break;
                    case 4:
                    {
                        viewHolder.getStatusTextView().setText("区县审核不通过");
                        viewHolder.getStatusTextView().setTextColor(Color.parseColor("#c21915"));
                    }
                        break;
                    case 5:
                    {
                        viewHolder.getStatusTextView().setText("乡镇街道待审核");
                        viewHolder.getStatusTextView().setTextColor(Color.parseColor("#15c294"));
                    }
                        break;
                    case  6:
                    {
                        viewHolder.getStatusTextView().setText("专干审核不通过");
                        viewHolder.getStatusTextView().setTextColor(Color.parseColor("#c21915"));
                    }
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return convertView;
        }
        /**
         * Holds the six text views of one row, looked up once when the row is inflated.
         */
        private class ViewHolder
        {

            private TextView nameTextView;
            private TextView evaluateTextView;
            private TextView typeTextView;
            private TextView timeTextView,hujiTextView,statusTextView;

            public ViewHolder(View view)
            {
                nameTextView=view.findViewById(R.id.nameTextView);
                evaluateTextView=view.findViewById(R.id.evaluateTextView);
                typeTextView=view.findViewById(R.id.typeTextView);
                timeTextView=view.findViewById(R.id.timeTextView);
                hujiTextView=view.findViewById(R.id.hujiTextView);
                statusTextView=view.findViewById(R.id.staueTextView);
            }

            public TextView getNameTextView()
            {
                return nameTextView;
            }

            public TextView getEvaluateTextView()
            {
                return evaluateTextView;
            }

            public TextView getTimeTextView()
            {
                return timeTextView;
            }

            public TextView getHujiTextView()
            {
                return hujiTextView;
            }

            public TextView getTypeTextView()
            {
                return typeTextView;
            }
            public TextView getStatusTextView()
            {
                return statusTextView;
            }
        }
    }

}
