/*
 * Shows a paged, pull-to-refresh list of test records for the current user. The records are
 * fetched by POST and held in one shared JSONArray that the adapter reads directly. A pull from
 * either end of the list starts RefreshTask, which waits 500 ms on a background thread and then
 * calls refreshRecords on the UI thread. refreshRecords uses the list's current mode to choose
 * between reloading page 0 and fetching the next page. Its callback either replaces or extends
 * records and keeps the page counter in step. onResume resets the list, and tapping a row opens
 * the detail screen with that row's ids.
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

public class YiDiNiaoJianJiLuActivity extends MyActivity {

    private PullToRefreshListView  recordList;        //列表
    private RecordAdapter adapter;              //列表适配器

    private FriendlyReminderView reminderView;

    /**
     * Shared by the HTTP callback and RecordAdapter: a reload swaps in the response array, while a
     * load-more appends to this one.
     */
    private JSONArray records = new JSONArray();
    /**
     * Index of the last page merged into records; set back to 0 on a reload and raised by one only
     * after a non-empty load-more response.
     */
    private int page = 0;

    /*-------------------------------------------------------------------初始化-------------------------------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_di_niao_jian_ji_lu);
        initTitleBar();
        initData();
        initViews();
    }

    private void initData()
    {

    }

    public void initViews()
    {

        /*---------- 列表 ----------*/
        adapter = new RecordAdapter();
        recordList = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        recordList.setAdapter(adapter);
        // BOTH lets the user pull from the top to reload or from the bottom to load more;
        // refreshRecords reads getCurrentMode to tell which end was pulled.
        recordList.setMode(PullToRefreshBase.Mode.BOTH);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                JSONObject record = (JSONObject)parent.getAdapter().getItem(position);
                Intent intent = new Intent(YiDiNiaoJianJiLuActivity.this, YiDiNiaoJianXiangQingActivity.class);
                // The record's jcid travels under the key "id" and its ryid under "ryid", both as
                // strings, empty if absent.
                intent.putExtra("id", record.optString("jcid"));
                intent.putExtra("ryid",record.optString("ryid"));
                startActivity(intent);
            }
        });

        recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The task result is ignored; it only delays the request and then runs it on the
                // UI thread.
                new RefreshTask().execute();
            }
        });


        /*---------- 友好提示 ----------*/
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener()
        {
            @Override
            public void onState(int type)
            {
                // Type 1 does nothing, while types 2 and 3 restart a reload from the top through
                // resetList.
                switch (type)
                {
                    case 1: break;
                    case 2:
                    case 3:
                        resetList();   //重置列表
                        break;
                }
            }
        });
    }


    /*-------------------------------------------------------------------功能-------------------------------------------------------------------*/

    private class RefreshTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        public String[] doInBackground(Void... unused)
        {
            // 短暂延时后再加载
            try
            {
                // An interruption is swallowed, so the refresh still follows.
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
            }

            return null;
        }

        @Override
        public void onPostExecute(String[] result)
        {
            refreshRecords();
            super.onPostExecute(result);
        }
    }
    private void refreshRecords()
    {
        // Shadows the field: a pull from the start requests page 0, otherwise the next page. For
        // example, with the field at 2, a bottom pull sends pageNo "3" while the field stays 2
        // until the response arrives.
        int page = 0;
        if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
        {
            page = 0;
        }
        else
        {
            page = this.page + 1;
        }
        Map<String,String> map = new HashMap<>();
        map.put("pageNo",page+"");
        // The server filters the list by this ryid value from LMApplication.
        map.put("ryid", LMApplication.getUserRemarks());

        HttpHelper.requestPost(this, "异地尿检记录", "app/ydjc/getYdjcListByRyid",
                map, null, new HttpHelper.ResponseCallback()
                {
                    @Override
                    public void onResult(int responseCode, String responseText)
                    {
                        // Stops the pull indicator before any branch, so it stops for every
                        // response code.
                        recordList.onRefreshComplete();

                        // Code 1 carries a JSON array body; codes 2 and 3 carry a message that is
                        // shown in the reminder view after a top pull, or as a toast after a
                        // bottom pull.
                        switch (responseCode)
                        {
                            case 1:
                                reminderView.hide();

                                try
                                {
                                    JSONArray array = new JSONArray(responseText);
                                    // An empty result on a reload shows the empty state; on a
                                    // load-more it only shows a toast. In both cases records and
                                    // page stay as they were.
                                    if (!LMApplication.allNotEmpty(array.toString()) || array.length() == 0)
                                    {
                                        if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                                            reminderView.setFriendlyReminderStateFailure("暂无数据");
                                        else
                                            LMApplication.showToast(YiDiNiaoJianJiLuActivity.this, "暂无更多数据");
                                        return;
                                    }

                                    if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                                    {
                                        // A reload starts paging over, so the next bottom pull
                                        // asks for page 1.
                                        YiDiNiaoJianJiLuActivity.this.page = 0;
                                        records = array;
                                    }
                                    else
                                    {
                                        // Example: page 0 with 10 records; a bottom pull returns
                                        // 10 more, page becomes 1 and records grows to 20.
                                        YiDiNiaoJianJiLuActivity.this.page++;
                                        for (int i=0; i<array.length(); i++)
                                            records.put(array.getJSONObject(i));
                                    }

                                    // getCount and getView read records on every call, so this
                                    // single notify covers both replacement and appending.
                                    adapter.notifyDataSetChanged();
                                }
                                catch (JSONException e)
                                {
                                    // A body that is not a JSON array is only logged; the reminder
                                    // view is already hidden and the list keeps its old rows.
                                    e.printStackTrace();
                                }

                                break;

                            case 2:
                                if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                                    reminderView.setFriendlyReminderStateFailure(responseText);
                                else
                                    LMApplication.showToast(YiDiNiaoJianJiLuActivity.this, responseText);
                                break;

                            case 3:
                                if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                                    reminderView.setFriendlyReminderStateOvertime(responseText);
                                else
                                    LMApplication.showToast(YiDiNiaoJianJiLuActivity.this, responseText);
                                break;

                            default: break;
                        }

                        // Restores BOTH after resetList forced PULL_FROM_START, so later pulls
                        // from either end work again.
                        recordList.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                });
    }
    public void resetList()
    {
        // Scrolls to the top and forces start mode, so the refresh that follows is handled by
        // refreshRecords as a page-0 reload rather than a load-more.
        recordList.getRefreshableView().setSelection(0);
        recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recordList.setRefreshing(false);
    }

    /*-------------------------------------------------------------------刷新-------------------------------------------------------------------*/

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and each return from the
        // detail screen, so the list is always reloaded from page 0.
        resetList();   //重置列表
    }

    private void initTitleBar()
    {
        LMTitleView titleView = (LMTitleView)findViewById(R.id.lMTitleView);
        // The title bar color follows the user type reported by LMApplication.
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                YiDiNiaoJianJiLuActivity.this.finish();
            }
        });
    }

    public class RecordAdapter extends BaseAdapter
    {
        public RecordAdapter() {}

        @Override
        public int getCount()
        {
            // Reads the live array, which the callback may have replaced, rather than a copy held
            // by the adapter.
            return records.length();
        }

        @Override
        public Object getItem(int position)
        {
            JSONObject item = null;
            try
            {
                // A position outside the array logs the exception and returns null.
                item = records.getJSONObject(position);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; the click handler reads the record through getItem instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertview, ViewGroup parent)
        {
            ViewHolder holder;
            // Inflates a row only when there is nothing to recycle, and keeps its ViewHolder in
            // the tag so recycled rows skip the findViewById lookups.
            if (convertview == null)
            {
                convertview = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_yidiniaojianjilu_cell, null, false);
                holder = new ViewHolder(convertview);
                convertview.setTag(holder);
            }
            else
                holder = (ViewHolder)convertview.getTag();

            try
            {
                JSONObject record = (JSONObject)records.getJSONObject(position);
                holder.nameView.setText(record.optString("xm"));
                // The view names do not match their contents here: editTimeView shows jcsj,
                // startTimeView shows jcdwmc, and endTimeView below shows the result.
                holder.editTimeView.setText("检测时间：" + record.optString("jcsj"));
                holder.startTimeView.setText("检测单位：" + record.optString("jcdwmc"));
                // Only the string "1" shows 阳性; any other value, including a missing field (empty
                // string), shows 阴性.
                if (record.optString("jcjg").equals("1"))
                    holder.endTimeView.setText("检测结果：" + "阳性");
                else
                    holder.endTimeView.setText("检测结果：" + "阴性");

                // A missing or non-numeric shzt throws NumberFormatException, which the catch
                // below logs, so stateView is not updated for that row; values other than 0 to 2
                // also fall through without setting it.
                int state = Integer.parseInt(record.optString("shzt"));
                switch (state)
                {
                    case 0:
                        holder.stateView.setText("待审核");
                        holder.stateView.setTextColor(Color.parseColor("#e8a54c"));
                        break;
                    case 1:
                        holder.stateView.setText("审核通过");
                        holder.stateView.setTextColor(Color.parseColor("#15c294"));
                        break;
                    case 2:
                        holder.stateView.setText("审核不通过");
                        holder.stateView.setTextColor(Color.parseColor("#c21915"));
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return convertview;
        }

        /**
         * Caches the five text views of one inflated row so getView can fill them directly.
         */
        public class ViewHolder
        {
            private TextView nameView;
            private TextView startTimeView;
            private TextView endTimeView;
            private TextView editTimeView;
            private TextView stateView;

            public ViewHolder(View convertview)
            {
                nameView = (TextView) convertview.findViewById(R.id.nameTextView);
                startTimeView = (TextView) convertview.findViewById(R.id.starttimeTextView);
                endTimeView = (TextView) convertview.findViewById(R.id.endtimeTextView);
                editTimeView = (TextView) convertview.findViewById(R.id.edittimeTextView);
                stateView = (TextView) convertview.findViewById(R.id.stateTextView);
            }
        }
    }
}
