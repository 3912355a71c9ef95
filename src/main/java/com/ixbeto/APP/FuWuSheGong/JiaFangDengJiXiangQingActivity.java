/*
 * Shows a person, identified by the "ryid" intent extra, as a header filled by one request and a
 * paged pull-to-refresh list of records filled by another. Every resume reloads the header and
 * calls resetListState to put the list back in first-page mode. A pull at either end runs
 * RefreshTask, which calls loadRecords after a short pause. loadRecords picks a page from the
 * list's current mode, then either replaces or extends the shared records array that
 * JiaFangRecordAdapter reads, and keeps the last page number in pageIndex. The title button and
 * list rows open other activities, passing "ryid" and the name shown in nameView.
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

public class JiaFangDengJiXiangQingActivity extends MyActivity {

    /**
     * Header fields filled by loadUserInfo. The add button and row clicks forward whatever
     * nameView shows at the moment of the tap as the "name" extra.
     */
    public TextView nameView, evaluateView, householdView, statusView;
    public CircleImageView avatarView;

    public PullToRefreshListView recordList;
    public FriendlyReminderView reminderView;
    public JiaFangRecordAdapter recordAdapter;
    /**
     * Rows behind the adapter. A first-page load replaces this array and a later-page load appends
     * to it. The adapter reads this field directly, so reassigning it followed by
     * notifyDataSetChanged is enough to update the list.
     */
    public JSONArray records = new JSONArray();
    /**
     * Number of the last page merged into records. It is 0 after a first-page load and rises by
     * one for each later page, so the next pull-up requests pageIndex + 1.
     */
    public int pageIndex = 0;

    /* Init Functions */

    public final void initTitleBar() {
        LMTitleView titleView = findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");

        // Left ImageView
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override public void onClick(View v) { finish(); }
        });

        // Right ImageView
        titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_addjilu);
        // Opens JiaFangAddActivity with "ryid" and "name" but no "jfid" extra, unlike the edit
        // button in JiaFangJiLuXiangQingActivity.
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(JiaFangDengJiXiangQingActivity.this, JiaFangAddActivity.class);
                intent.putExtra("ryid", getIntent().getStringExtra("ryid"));
                intent.putExtra("name", nameView.getText().toString());
                startActivity(intent);
            }
        });

    }

    /**
     * Scrolls to the top, switches the list to first-page mode and then calls
     * setRefreshing(false). It is called from onResume and when the reminder view reports state 2
     * or 3, so the next loadRecords after it requests page 0.
     */
    public void resetListState() {
        recordList.getRefreshableView().setSelection(0);
        recordList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recordList.setRefreshing(false);
    }


    /* Activity Lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jia_fang_deng_ji_xiang_qing);

        // Init Controls
        initTitleBar();
        bindViews();
        initListView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the header and list are requested again after
        // the activities this screen opens are closed.
        loadUserInfo();
        resetListState();
    }



    /* Data Load */

    public final void loadRecords() {
        // A pull from the top always asks for page 0. Any other mode asks for the page after the
        // last one loaded: with pageIndex 2, a pull-up sends pageNo "3".
        int pageNumber = 0;
        if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNumber = 0;
        } else {
            pageNumber = pageIndex + 1;
        }

        Map<String,String> params = new HashMap<String, String>();
        params.put("pageNo", pageNumber + "");
        params.put("ryid", getIntent().getStringExtra("ryid"));

        HttpHelper.requestPost(JiaFangDengJiXiangQingActivity.this,
                "家访详情",
                "app/jf/getJfListByRyid", params, null, new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int code, String result) {
                        // Stops the refresh indicator before the result is handled, whatever the
                        // code.
                        recordList.onRefreshComplete();
                        switch (code) {
                            case 1:
                                reminderView.hide();
                                try {
                                    JSONArray array = new JSONArray(result);
                                    // The mode is read again here rather than carried over from
                                    // the request, so the branch taken follows the list's mode
                                    // when the response arrives.
                                    if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                        pageIndex = 0;
                                        records = array;
                                    } else {
                                        // Appends each object of the new page. pageIndex advances
                                        // even when the page is empty, so the next pull-up asks
                                        // for the following number.
                                        pageIndex += 1;
                                        for (int i = 0; i < array.length(); i++) {
                                            records.put(array.getJSONObject(i));
                                        }
                                    }

                                    recordAdapter.notifyDataSetChanged();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 2:
                                // In first-page mode the message goes to the reminder view,
                                // otherwise to a toast. In both cases records and pageIndex are
                                // unchanged, so the same page is requested next time.
                                if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure(result);
                                } else {
                                    LMApplication.showToast(JiaFangDengJiXiangQingActivity.this, result);
                                }
                                break;
                            case 3:
                                if (recordList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateOvertime(result);
                                } else {
                                    LMApplication.showToast(JiaFangDengJiXiangQingActivity.this, result);
                                }
                                break;
                        }

                        // Runs after every code, including the error cases, so both pull
                        // directions are enabled again after each response.
                        recordList.setMode(PullToRefreshBase.Mode.BOTH);

                    }
                });
    }


    /**
     * Fills the header from one object. Missing keys become empty text through optString, and the
     * "zp" string goes to decodeBase64Image together with the default_head resource.
     */
    public final void loadUserInfo() {
        Map<String,String> params = new HashMap<String, String>();
        params.put("ryid", getIntent().getStringExtra("ryid"));

        HttpHelper.requestPost(JiaFangDengJiXiangQingActivity.this,
                "用户信息",
                "app/jbxx/getJbxxByRyid", params, "正在获取", new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int code, String result) {
                        switch (code) {
                            case 1:
                                try {
                                    JSONObject object = new JSONObject(result);

                                    nameView.setText(object.optString("xm"));
                                    evaluateView.setText(object.optString("zjhm"));
                                    householdView.setText(object.optString("hjdDzmc"));
                                    statusView.setText(object.optString("ejgkxz"));
                                    LMApplication.decodeBase64Image(avatarView, object.optString("zp"), R.mipmap.default_head);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                break;
                            // Codes 2 and 3 only show the response text as a toast, and the header
                            // keeps its previous values.
                            case 2:
                                LMApplication.showToast(JiaFangDengJiXiangQingActivity.this, result);
                                break;
                            case 3:
                                LMApplication.showToast(JiaFangDengJiXiangQingActivity.this, result);
                                break;
                        }
                    }
                });
    }



    /* Layout Functions */

    public final void bindViews() {
        nameView = findViewById(R.id.tv_nickNames);
        evaluateView = findViewById(R.id.evaluateTextView);
        householdView = findViewById(R.id.hujiTextView);
        statusView = findViewById(R.id.zhuangtaiTextView);
        avatarView = findViewById(R.id.userIcoImageView);
    }

    /**
     * Wires the list: the adapter, both pull directions, row clicks that open
     * JiaFangJiLuXiangQingActivity for the tapped record, and a refresh listener that starts a
     * RefreshTask on each pull.
     */
    public void initListView() {
        recordAdapter = new JiaFangRecordAdapter();
        recordList = findViewById(R.id.pullToRefreshListView);
        recordList.setAdapter(recordAdapter);
        recordList.setMode(PullToRefreshBase.Mode.BOTH);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's JSONObject comes from the adapter's getItem. Its own "ryid" and "jfid"
                // are sent along with the header name.
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(JiaFangDengJiXiangQingActivity.this, JiaFangJiLuXiangQingActivity.class);
                intent.putExtra("ryid", object.optString("ryid"));
                intent.putExtra("jfid", object.optString("jfid"));
                intent.putExtra("name", nameView.getText().toString());
                startActivity(intent);
            }
        });

        recordList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                RefreshTask task = new RefreshTask();
                // A new task is created per pull because an AsyncTask instance can be executed
                // only once.
                task.execute();
            }
        });

        reminderView = findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int requestCode) {
                // Only states 2 and 3 act, returning the list to first-page mode through
                // resetListState. State 1 and any other value do nothing.
                switch (requestCode) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        JiaFangDengJiXiangQingActivity.this.resetListState();
                        break;
                }
            }
        });
    }



    /* Internal Object */

    // Short delay before reloading, so the pull-to-refresh animation can start
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Sleeps 100 ms off the UI thread and returns null. An interruption only shortens the
         * pause.
         */
        @Override
        public String[] doInBackground(Void... params) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {}
            return null;
        }

        /**
         * Runs on the UI thread after the pause, so loadRecords touches the list and starts its
         * request from there.
         */
        @Override
        public void onPostExecute(String[] result) {
            loadRecords();
            super.onPostExecute(result);
        }

    }

    /**
     * Lists the records array in order. Each row shows the start of "jfsj" together with "lrr" and
     * "jflxmc".
     */
    public class JiaFangRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows whichever array records holds at the moment, including one just
            // replaced by loadRecords.
            return records.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row's JSONObject. If the entry is missing or is not an object, it prints
            // the exception and returns null.
            JSONObject result = null;
            try {
                result = records.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordCellHolder holder;
            // Inflates a cell only when no recycled view is given. A recycled view carries its
            // RecordCellHolder in the tag, so the three view lookups run once per cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_jiafangxiangqing_cell, null, false);
                holder = new RecordCellHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecordCellHolder) convertView.getTag();
            }

            JSONObject object = records.optJSONObject(position);
            // Takes the first ten characters of the timestamp. A "jfsj" value shorter than ten
            // characters, including a missing one (optString gives ""), is shown whole.
            String jfsj = object.optString("jfsj");
            holder.timeView.setText(jfsj.substring(0, Math.min(10, jfsj.length())));
            holder.nameView.setText(object.optString("lrr"));
            holder.typeView.setText(object.optString("jflxmc"));

            return convertView;
        }


        /**
         * Holds the three text views of one cell so reused cells skip the layout search.
         */
        public class RecordCellHolder {
            public TextView timeView, nameView, typeView;

            public RecordCellHolder(View convertView) {
                timeView = convertView.findViewById(R.id.timeTextView);
                nameView = convertView.findViewById(R.id.nameTextView);
                typeView = convertView.findViewById(R.id.typeTextView);
            }
        }
    }

}
