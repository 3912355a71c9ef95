/*
 * Lists the user's applications of one type, taken from the "sqlx" extra, in a pull-to-refresh
 * list that pages through the server's list endpoint; tapping a row opens the detail screen. A
 * pull from either end starts RefreshTask, which waits half a second off the UI thread and then
 * calls loadRecords. The list's current mode decides whether loadRecords asks for page 0 and
 * replaces records, or asks for the next page and appends. records and pageIndex are shared
 * between loadRecords and the adapter, which reads rows straight from the JSONArray. onResume and
 * the reminder view's states 2 and 3 call resetListState, which puts the list back into first-page
 * refreshing.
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

public class ShenQinJiLuActivity extends MyActivity {
    public PullToRefreshListView recordList;
    public RecordAdapter adapter;
    public FriendlyReminderView reminderView;
    /**
     * Starts empty, so the adapter shows no rows before the first response. A first-page load
     * replaces it and later pages are appended.
     */
    public JSONArray records = new JSONArray();
    /**
     * Number of the last page loaded, starting from 0.
     */
    public int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_qin_ji_lu);
        initTitleBar();
        initPlaceholder();
        initRecordList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the detail screen, so the list goes back
        // to the top in first-page mode.
        resetListState();
    }

    public final void initTitleBar() {
        LMTitleView titleView = findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String type = ShenQinActivity.getLeaveTypeName(getIntent().getStringExtra("sqlx"));
        titleView.setTitleName(type + "记录");
    }

    public final void initPlaceholder() {
    }

    public void initRecordList() {
        adapter = new RecordAdapter();
        recordList = findViewById(R.id.pullToRefreshListView);
        recordList.setAdapter(adapter);
        // BOTH lets the user pull from the top (first page) and from the bottom (next page).
        recordList.setMode(PullToRefreshBase.Mode.BOTH);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is the row's JSONObject; its gzshid and the current sqlx are handed to
                // the detail screen.
                JSONObject object = (JSONObject) adapterView.getAdapter().getItem(i);
//                详情
                Intent intent = new Intent(ShenQinJiLuActivity.this, ShengQinXiangQingActivity.class);
                intent.putExtra("gzshid", object.optString("gzshid"));
                intent.putExtra("sqlx",getIntent().getStringExtra("sqlx"));
                startActivity(intent);
            }
        });
        recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull starts a new task; the actual request is made in onPostExecute.
                new RefreshTask().execute();
            }
        });
        reminderView = findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                switch (state) {
                    // States 0 and 1 do nothing, and states 2 and 3 restart from the first page.
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetListState();
                        break;
                }
            }
        });
    }

    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Half-second pause. An interruption is ignored and the task goes ahead to
                // onPostExecute.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the UI thread, so the request and its list updates start from
            // there.
            loadRecords();
            super.onPostExecute(result);
        }
    }

    public void resetListState() {
        // Scrolls to the first row and fixes the mode to PULL_FROM_START, so the refresh that
        // follows is read as a first-page load.
        recordList.getRefreshableView().setSelection(0);
        recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recordList.setRefreshing(false);
    }

    public final void loadRecords() {
        int targetPageIndex;
        // Page choice example: after pages 0 and 1 have loaded, pageIndex is 1, so a pull from the
        // bottom asks for page 2, while a pull from the top asks for page 0.
        if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            targetPageIndex = 0;
        } else {
            targetPageIndex = pageIndex + 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", targetPageIndex + "");
        params.put("zgid", LMApplication.getNewUserId());
        params.put("sqlx",getIntent().getStringExtra("sqlx"));
        HttpHelper.requestPost(ShenQinJiLuActivity.this, ShenQinActivity.getLeaveTypeName(getIntent().getStringExtra("sqlx")) + "记录", "app/kh/getGzshList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                // The refresh indicator is closed first, whatever the result code.
                recordList.onRefreshComplete();
                switch (resultCode) {
                    case 1:
                        reminderView.hide();
                        JSONArray object = null;
                        try {
                            object = new JSONArray(result);

                            // The mode is read again inside the callback; it is set back to BOTH
                            // only at the end of this method.
                            if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                pageIndex = 0;
                                records = object;
                            } else {
                                // An empty next page still advances pageIndex. For example, an
                                // empty page 3 leaves pageIndex at 3, and the next bottom pull
                                // asks for page 4.
                                pageIndex++;
                                for (int index = 0; index < object.length(); index++) {
                                    records.put(object.getJSONObject(index));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // A first-page failure shows in the reminder view; a next-page failure
                        // only shows a toast, so rows already loaded stay visible.
                        if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(ShenQinJiLuActivity.this, result);
                        }
                        break;
                    case 3:
                        if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(ShenQinJiLuActivity.this, result);
                        }
                        break;

                    default:
                        break;
                }
                // Every result, including unhandled codes, ends with both pull directions enabled
                // again.
                recordList.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null when the index is outside records, after printing the exception.
            JSONObject object = null;
            try {
                object = records.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row reuses the holder stored in its tag, avoiding six view lookups per
            // bind.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_shenqingjilu_cell, null, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Fields are set one by one, so a failure part-way through, for example when shzt does
            // not parse, leaves the later views unchanged from whatever the row showed before.
            try {
                JSONObject object = records.getJSONObject(i);
                String name = ShenQinActivity.getLeaveTypeName(object.optString("sqlx"));
                viewHolder.typeView.setText(name);
                viewHolder.durationView.setText("申请时长：" + object.optString("sc") +"小时");
                viewHolder.evaluateView.setText("申请时间："+ object.optString("sqsj"));
                // substring(0,16) keeps "yyyy-MM-dd HH:mm". A shorter or missing value is shown
                // whole.
                String kssj = object.optString("kssj");
                viewHolder.startView.setText("开始时间："+kssj.substring(0, Math.min(16, kssj.length())));
                String jssj = object.optString("jssj");
                viewHolder.endView.setText("结束时间："+jssj.substring(0, Math.min(16, jssj.length())));
                // Only statuses 0, 1 and 2 set a label and colour; any other value leaves the
                // status view unchanged.
                int shzt = Integer.parseInt(object.optString("shzt"));
                switch (shzt) {
                    case 0:
                        viewHolder.statusView.setText("待审核");
                        viewHolder.statusView.setTextColor(Color.parseColor("#e8a54c"));
                        break;
                    case 1:
                        viewHolder.statusView.setText("审核通过");
                        viewHolder.statusView.setTextColor(Color.parseColor("#15c294"));
                        break;
                    case 2:
                        viewHolder.statusView.setText("审核不通过");
                        viewHolder.statusView.setTextColor(Color.parseColor("#c21915"));
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Holds the six text views of one inflated row and is created once per new row view.
         */
        public class ViewHolder {
            public TextView typeView;
            public TextView durationView;
            public TextView evaluateView;
            public TextView startView;
            public TextView endView;
            public TextView statusView;

            public ViewHolder(View view) {
                this.typeView = (TextView) view.findViewById(R.id.typeTextView);
                this.durationView = view.findViewById(R.id.shichangTextView);
                this.evaluateView = view.findViewById(R.id.evaluateTextView);
                this.startView = view.findViewById(R.id.kaishiTextView);
                this.endView = view.findViewById(R.id.jieshuTextView);
                this.statusView = view.findViewById(R.id.staueTextView);
            }
        }
    }
}
