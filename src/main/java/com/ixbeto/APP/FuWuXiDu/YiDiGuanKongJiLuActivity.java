/*
 * Shows a paged, pull-to-refresh list of records fetched by POST from
 * "app/ydgk/getYdgkListByRyid", with the user's remarks value sent as ryid. A pull from either end
 * runs RefreshTask, which waits 500 ms and then calls loadRecordList; the list's current mode
 * decides whether page 0 replaces the records or the next page is appended. The records array and
 * pageIndex are shared state: the network callback writes them and RecordAdapter reads records on
 * every call. onResume calls resetListView, so the list reloads from page 0 each time the screen
 * comes to the front, and tapping a row opens YiDiGuanKongXiangQingActivity with that row's ids.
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

import app.http.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YiDiGuanKongJiLuActivity extends MyActivity {

    /**
     * Found in initListView, so it is null until onCreate has run that method; loadRecordList and
     * resetListView rely on it.
     */
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;

    /**
     * Starts empty, so getCount is 0 until the first load succeeds; a fresh load replaces the
     * reference and a load-more appends to it.
     */
    public JSONArray records = new JSONArray();
    /**
     * Number of the last page appended, reset to 0 by a fresh load; the next pull-up requests
     * pageIndex + 1.
     */
    public int pageIndex = 0;
    public RecordAdapter adapter;


    /**
     * Colors the title bar by user type and makes the left back button close the screen.
     */
    public final void initTitleBar() {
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

    public final void initData(){

    }

    /**
     * Must run after setContentView, since it looks up the list and reminder views from the
     * layout.
     */
    public void initListView() {
        adapter = new RecordAdapter();

        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH allows pulling down to reload and pulling up to load more; getCurrentMode later
        // tells which gesture started the refresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               // The adapter returns the JSONObject at this position, whose ydgkid and ryid are
               // passed on to the detail screen.
               JSONObject jsonObject = (JSONObject) adapterView.getAdapter().getItem(i);
               Intent intent = new Intent(YiDiGuanKongJiLuActivity.this,YiDiGuanKongXiangQingActivity.class);
               intent.putExtra("id",jsonObject.optString("ydgkid"));
                intent.putExtra("ryid",jsonObject.optString("ryid"));
               startActivity(intent);
            }
        });
        // 刷新监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //异步刷新
                new RefreshTask().execute(new Void[0]);
            }
        });

        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int type) {
                // 2 = failure, 3 = overtime: retry loading
                switch (type) {
                    case 2:
                    case 3:
                        // Sends the list to the top in pull-from-start mode so the retry reloads
                        // page 0 rather than a later page.
                        resetListView();
                        break;
                }
            }
        });

    }


    /**
     * doInBackground only pauses 500 ms off the UI thread; onPostExecute then starts the real
     * request on the UI thread.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // If the sleep is interrupted the exception is ignored and the load still happens.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // 刷新结束
            reloadRecords(YiDiGuanKongJiLuActivity.this);
            super.onPostExecute(result);
        }
    }

    /**
     * Static accessor used from RefreshTask to reach loadRecordList.
     */
    public static void reloadRecords(YiDiGuanKongJiLuActivity yiDiGuanKongJiLuActivity) {
        yiDiGuanKongJiLuActivity.loadRecordList();
    }

    public final void loadRecordList() {
        int pageNo;
        // A pull-down (or a reset) asks for page 0; a pull-up asks for the page after the last
        // loaded one, e.g. pageIndex 2 gives pageNo 3.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNo = 0;
        } else {
            pageNo = pageIndex + 1;
        }
        Map<String,String> map = new HashMap<>();
        map.put("pageNo",pageNo+"");
        map.put("ryid", LMApplication.getUserRemarks());
        // Result code 1 means success with result holding a JSON array text; 2 is failure and 3 is
        // overtime, with result holding the message to show.
        HttpHelper.requestPost(this, "异地管控记录", "app/ydgk/getYdgkListByRyid", map,null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int i, String result) {
                // Called first so the refresh indicator stops for every result code, including
                // failures and empty pages.
                getListView(YiDiGuanKongJiLuActivity.this).onRefreshComplete();
                switch (i) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            // An empty page on a pull-down shows the reminder view's "no data"
                            // state; on a pull-up only a toast appears, pageIndex stays as it was
                            // and the rows already shown remain, so the next pull-up asks for the
                            // same page again.
                            if (!LMApplication.allNotEmpty(jsonArray.toString()) || jsonArray.length() == 0) {
                                if (getListView(YiDiGuanKongJiLuActivity.this).getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(YiDiGuanKongJiLuActivity.this, "暂无更多数据");
                                }
                                return;
                            }
                            // 重新载入
                            if (getListView(YiDiGuanKongJiLuActivity.this).getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                // A fresh load restarts counting at page 0 and swaps in the new
                                // array as a whole.
                                pageIndex = 0;
                                setRecords(YiDiGuanKongJiLuActivity.this, jsonArray);
                            } else {
                                // Counts this page as loaded before appending its items, e.g.
                                // pageIndex goes from 0 to 1 after page 1 arrives.
                                pageIndex ++;
                                for (int index = 0; index < jsonArray.length(); index ++) {
                                    getRecords(YiDiGuanKongJiLuActivity.this).put(jsonArray.getJSONObject(index));
                                }
                            }
                            getRecordAdapter(YiDiGuanKongJiLuActivity.this).notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // On a first-page failure the reminder view covers the list; on a
                        // load-more failure a toast is enough and the loaded rows stay visible.
                        if (getListView(YiDiGuanKongJiLuActivity.this).getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(YiDiGuanKongJiLuActivity.this, result);
                        }
                        break;
                    case 3:
                        if (getListView(YiDiGuanKongJiLuActivity.this).getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(YiDiGuanKongJiLuActivity.this, result);
                        }
                        break;
                }
                // Puts the mode back to BOTH after every result, because resetListView leaves it
                // at PULL_FROM_START and pull-up would otherwise stay disabled.
                getListView(YiDiGuanKongJiLuActivity.this).setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public static PullToRefreshListView getListView(YiDiGuanKongJiLuActivity yiDiGuanKongJiLuActivity) {
        return yiDiGuanKongJiLuActivity.listView;
    }

    /**
     * Reads the activity's records through getRecords on each call, so it sees a replaced array
     * without being rebuilt.
     */
    public class RecordAdapter extends BaseAdapter{

        /**
         * Caches the five row text views so a recycled row does not repeat findViewById.
         */
        public class ViewHolder {
            public TextView nameView, editTimeView;
            public TextView startTimeView,endTimeView;
            public TextView stateView;
            public ViewHolder(View rootView) {
                nameView = (TextView)rootView.findViewById(R.id.nameTextView);
                startTimeView = (TextView)rootView.findViewById(R.id.starttimeTextView);
                endTimeView = (TextView)rootView.findViewById(R.id.endtimeTextView);
                editTimeView = (TextView)rootView.findViewById(R.id.edittimeTextView);
                stateView = (TextView)rootView.findViewById(R.id.stateTextView);
            }

            public static TextView getNameView(ViewHolder viewHolder) {
                return viewHolder.nameView;
            }

            public static TextView getEditTimeView(ViewHolder viewHolder) {
                return viewHolder.editTimeView;
            }

            public static TextView getStartTimeView(ViewHolder viewHolder) {
                return viewHolder.startTimeView;
            }

            public static TextView getEndTimeView(ViewHolder viewHolder) {
                return viewHolder.endTimeView;
            }

            public static TextView getStateView(ViewHolder viewHolder) {
                return viewHolder.stateView;
            }
        }

        @Override
        public int getCount() {
            return getRecords(YiDiGuanKongJiLuActivity.this).length();
        }

        @Override
        public Object getItem(int position) {
            // Stays null if the position is outside records or the element is not an object.
            JSONObject jsonObject = null;
            try {
                jsonObject = getRecords(YiDiGuanKongJiLuActivity.this).getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; item clicks use the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as its tag; a new row is inflated and
            // tagged once.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_yidiguankongjilu_cell, null, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject jsonObject = getRecords(YiDiGuanKongJiLuActivity.this).getJSONObject(position);
                ViewHolder.getNameView(viewHolder).setText(jsonObject.optString("xm"));
                ViewHolder.getEditTimeView(viewHolder).setText("目的地详址："+jsonObject.optString("ydgkjzd"));
                ViewHolder.getStartTimeView(viewHolder).setText("开始日期："+jsonObject.optString("ksrq"));
                ViewHolder.getEndTimeView(viewHolder).setText("结束日期："+jsonObject.optString("jsrq"));
                // shzt 0, 1 and 2 map to pending, approved and rejected with their own colors; a
                // non-numeric value throws and is caught below, leaving the name and dates already
                // set.
                int shzt = Integer.parseInt(jsonObject.optString("shzt"));
                switch (shzt){
                    case 0:
                        ViewHolder.getStateView(viewHolder).setText("待审核");
                        ViewHolder.getStateView(viewHolder).setTextColor(Color.parseColor("#e8a54c"));
                        break;
                    case 1:
                        ViewHolder.getStateView(viewHolder).setText("审核通过");
                        ViewHolder.getStateView(viewHolder).setTextColor(Color.parseColor("#15c294"));
                        break;
                    case 2:
                        ViewHolder.getStateView(viewHolder).setText("审核不通过");
                        ViewHolder.getStateView(viewHolder).setTextColor(Color.parseColor("#c21915"));
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    public static RecordAdapter getRecordAdapter(YiDiGuanKongJiLuActivity yiDiGuanKongJiLuActivity) {
        return yiDiGuanKongJiLuActivity.adapter;
    }

    public static JSONArray getRecords(YiDiGuanKongJiLuActivity yiDiGuanKongJiLuActivity) {
        return yiDiGuanKongJiLuActivity.records;
    }

    /**
     * Replaces the array reference rather than copying into it and returns the new array.
     */
    public static JSONArray setRecords(YiDiGuanKongJiLuActivity yiDiGuanKongJiLuActivity, JSONArray records) {
        return yiDiGuanKongJiLuActivity.records = records;
    }

    /**
     * setSelection(0) scrolls to the top, and PULL_FROM_START makes the next load count as a fresh
     * page-0 load; setRefreshing then starts the refreshing state, which reaches the onRefresh
     * listener and so RefreshTask.
     */
    public void resetListView() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init methods, which look up views from it.
        setContentView(R.layout.activity_yi_di_guan_kong_ji_lu);
        initTitleBar();
        initData();
        initListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 0 on every return to the screen, including the first display after
        // onCreate.
        resetListView();
    }
}
