/*
 * Shows one person's header details and a paged list of their records, loaded by POST requests
 * keyed on the "ryid" intent extra. Each onResume re-fetches the header and calls resetList, which
 * puts the pull list into PULL_FROM_START mode. The list is filled only through the refresh
 * listener, which runs RefreshTask and then loadYdgkList. loadYdgkList reads the list's current
 * mode to choose between requesting page 0 and replacing dataArray, or requesting pageIndex + 1
 * and appending to it; YdgkAdapter renders whatever dataArray holds. Tapping a row opens
 * YdgkjlxqActivity, and the title bar's right button opens YdgkTjActivity.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirex.CircleImageView.CircleImageView;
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

/** 异地管控详情(登记列表) */

public class YdgkXqActivity extends MyActivity {

    /**
     * Rows shown by YdgkAdapter; a first-page load replaces it wholesale, and later pages are
     * appended to it.
     */
    private JSONArray dataArray = new JSONArray();
    private YdgkAdapter adapter = null;

    private PullToRefreshListView listView = null;
    private FriendlyReminderView reminderView = null;
    /**
     * Last page number that loaded successfully. It is 0 after a first-page load and is
     * incremented only when an appended page parses, so a failed next-page request is retried with
     * the same number.
     */
    private int pageIndex = 0;

    /**
     * Header views filled by loadUserInfo; they are bound in onCreate, before any request can
     * answer.
     */
    private TextView nameView = null;
    private TextView evaluateView = null;
    private TextView residenceView = null;
    private TextView statusView = null;
    private CircleImageView avatarView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ydgk_deng_ji_xiang_qing);
        initTitleBar();
        bindHeaderViews();
        initListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the header and the first page are fetched again,
        // not only on first creation.
        loadUserInfo();
        resetList();

    }

    private void initTitleBar() {

        LMTitleView v = (LMTitleView) findViewById(R.id.lMTitleView);
        v.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        v.setTitleLineViewColor("#00000000");

        v.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        v.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        v.setRightImageViewImage(R.mipmap.lmtitleview_right_addjilu);
        v.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever name the header shows at tap time, so the value depends on
                // loadUserInfo having already answered.
                Intent intent = new Intent(YdgkXqActivity.this, YdgkTjActivity.class);
                intent.putExtra("ryid",getIntent().getStringExtra("ryid"));
                intent.putExtra("name",nameView.getText().toString());
                startActivity(intent);
            }
        });
    }

    /**
     * Scrolls to the top and narrows the mode to PULL_FROM_START, so the next load is treated as a
     * first page (page 0, replacing dataArray). setRefreshing then puts the list into its
     * refreshing state.
     */
    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    // Short delay before loading the next page after a pull
    private class RefreshTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Sleeps about 100 ms off the UI thread and returns null; an interruption is swallowed and
         * the load still follows.
         */
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            loadYdgkList();
            super.onPostExecute(result);
        }
    }

    private void loadUserInfo() {

        Map<String, String> toForm = new HashMap<>();
        // The person id arrives as the "ryid" extra and keys both requests made by this screen.
        toForm.put("ryid", getIntent().getStringExtra("ryid"));

        final String url = "app/jbxx/getJbxxByRyid";
        final String title = "用户信息";
        final String loadingMsg = "正在获取";
        HttpHelper.requestPost(this, title, url, toForm, loadingMsg, new HttpHelper.ResponseCallback() {

            @Override
            public void onResult(int resultCode, String result) {

                // Code 1 carries a JSON object; codes 2 and 3 carry a message string that is shown
                // as a toast. Any other code is ignored.
                switch (resultCode) {
                    case 1:
                        try {

                            JSONObject jb = new JSONObject(result);
                            nameView.setText(jb.optString("xm"));
                            evaluateView.setText(jb.optString("zjhm"));
                            residenceView.setText(jb.optString("hjdDzmc"));
                            statusView.setText(jb.optString("ejgkxz"));
                            // The "zp" field is handed to decodeBase64Image together with
                            // default_head as the default resource.
                            LMApplication.decodeBase64Image(avatarView, jb.optString("zp"), R.mipmap.default_head);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                    case 3:
                        LMApplication.showToast(YdgkXqActivity.this, result);
                        break;
                }
            }
        });
    }

    private void bindHeaderViews() {

        nameView = (TextView) findViewById(R.id.tv_nickNames);
        evaluateView = (TextView) findViewById(R.id.evaluateTextView);
        residenceView = (TextView) findViewById(R.id.hujiTextView);
        statusView = (TextView) findViewById(R.id.zhuangtaiTextView);
        avatarView = (CircleImageView) findViewById(R.id.userIcoImageView);
    }

    public void initListView() {
        adapter = new YdgkAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);

        listView.setAdapter(adapter);

        // BOTH lets the user pull from the top to get a first page or from the bottom to get the
        // next page. loadYdgkList restores this mode after each answer.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Adapter adapter = parent.getAdapter();

                // The item is the record's JSONObject from getItem; its ryid and ydgkid are handed
                // on to YdgkjlxqActivity.
                JSONObject obj = (JSONObject) adapter.getItem(position);

                Intent intent = new Intent(YdgkXqActivity.this, YdgkjlxqActivity.class);
                intent.putExtra("ryid", obj.optString("ryid"));
                intent.putExtra("ydgkid", obj.optString("ydgkid"));


                startActivity(intent);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new task is created for each pull, because an AsyncTask instance can only be
                // executed once.
                new RefreshTask().execute();
            }
        });

        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {

            @Override
            public void onState(int state) {
                // States 2 and 3 restart from the first page via resetList; state 1 does nothing.
                switch (state) {
                    case 1:
                        break;

                    case 2:
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    private void loadYdgkList() {

        // The page number follows the current mode: PULL_FROM_START asks for page 0, and any other
        // mode asks for pageIndex + 1. For example, after pages 0 and 1 have loaded, pageIndex is
        // 1 and pageNo 2 is requested.
        int newIndex = 0;
        if (listView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
            newIndex = pageIndex + 1;
        }

        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "" + newIndex);
        params.put("ryid",getIntent().getStringExtra("ryid"));   //用户id

        final String url = "app/ydgk/getYdgkListByRyid";
        final String title = "异地管控详情";
        HttpHelper.requestPost(this, title, url, params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String result) {

                // Ends the pull indicator first, whatever the result code.
                listView.onRefreshComplete();
                switch (resultCode) {
                    case 1:
                        reminderView.hide();

                        try {
                            JSONArray array = new JSONArray(result);
                            // A first-page answer replaces dataArray and resets pageIndex to 0. A
                            // next-page answer appends each object and advances pageIndex by
                            // exactly one, even when the page is empty.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                pageIndex = 0;
                                dataArray = array;
                            } else {
                                pageIndex++;
                                for (int i = 0; i < array.length(); i++) {
                                    dataArray.put(array.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                        // On a first-page failure the message goes to the reminder view. On a
                        // next-page failure it is only toasted, and dataArray keeps the rows
                        // already shown.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(YdgkXqActivity.this, result);
                        }
                        break;

                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(YdgkXqActivity.this, result);
                        }
                        break;
                }

                // Restores both pull directions after every answer, because resetList narrows the
                // mode to PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Reads the outer dataArray field directly, so notifyDataSetChanged must follow every
     * replacement of or append to dataArray.
     */
    public class YdgkAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position holds no JSONObject, after printing the stack trace.
            JSONObject obj = null;

            try {
                obj = dataArray.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return obj;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Inflates a row only once and caches its text views in a ViewHolder tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_jiafangxiangqing_cell, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject obj = dataArray.optJSONObject(position);

            // Shows the record's ksrq, jsrq and ydgkxzqhmc fields, the same keys YdgkjlxqActivity
            // puts into startView, endView and cityView.
            holder.timeView.setText(obj.optString("ksrq"));
            holder.nameView.setText(obj.optString("jsrq"));
            holder.typeView.setText(obj.optString("ydgkxzqhmc"));

            return convertView;
        }

        public class ViewHolder {

            private TextView timeView = null;
            private TextView nameView = null;
            private TextView typeView = null;

            public ViewHolder(View convertView) {

                timeView = (TextView) convertView.findViewById(R.id.timeTextView);
                nameView = (TextView) convertView.findViewById(R.id.nameTextView);
                typeView = (TextView) convertView.findViewById(R.id.typeTextView);
            }
        }
    }
}
