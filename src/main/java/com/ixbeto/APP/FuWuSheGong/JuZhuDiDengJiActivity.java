/*
 * Shows a paged list of residents in a pull-to-refresh list that can be pulled from either end. A
 * pull starts RefreshTask, which waits half a second off the UI thread and then calls
 * loadResidents back on it. loadResidents reads the list's current mode to choose between
 * reloading page 0 and fetching the next page, and updates residentList and currentPage to match.
 * Data is loaded only through that refresh path: nothing in onCreate or onResume calls
 * loadResidents directly. resetList starts a reload from the top and is triggered by the reminder
 * view's retry states. Tapping a row opens the add screen for that person; the title bar leads to
 * the records screen and to a search screen.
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

/**
 * Description:
 * 居住地登记
 *
 */
public class JuZhuDiDengJiActivity extends MyActivity {

    public PullToRefreshListView listView;
    public ResidentAdapter residentAdapter;
    /**
     * Backs ResidentAdapter. A refresh replaces it with the page-0 array, and a load-more appends
     * each new object to it.
     */
    public JSONArray residentList = new JSONArray();
    /**
     * Number of the last page that loaded successfully; it is reset to 0 on refresh and raised by
     * one only after a non-empty load-more.
     */
    public int currentPage = 0;
    public FriendlyReminderView reminderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_di_zhi_deng_ji);

        initTitleBar();
        initData();
        initList();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    public final void initData() {

    }

    public final void initList() {
        residentAdapter = new ResidentAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(residentAdapter);
        // BOTH allows pulling down to refresh and pulling up to load more; loadResidents tells the
        // two apart through getCurrentMode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull, from either end, goes through the delayed task rather than calling
                // loadResidents directly.
                new RefreshTask().execute();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getItem supplies the JSONObject for the row, and its "ryid" is
                // forwarded to the add screen.
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(JuZhuDiDengJiActivity.this, JuZhuDiSGAddActivity.class);
                intent.putExtra("ryid", object.optString("ryid"));
                startActivity(intent);

            }
        });

        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int code) {
                // Code 1 does nothing; codes 2 and 3 restart loading from the top through
                // resetList.
                switch (code) {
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

    public final void loadResidents() {
        // The page is chosen from the pull direction, e.g. with currentPage 0 a pull-up requests
        // page 1 and a pull-down requests page 0.
        int hisPage = 0;
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            hisPage = 0;
        } else {
            hisPage = currentPage + 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "" + hisPage);
        // Results are scoped by the current user's id, taken from LMApplication.getNewUserId.
        params.put("zgid", LMApplication.getNewUserId());

        HttpHelper.requestPost(this, "地址变更记录", "app/shiJiJuZhuDiBianGen/jdsgGetXdryList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int code, String response) {
                // Called first, so the pull indicator stops whatever the outcome, including the
                // early return for empty data.
                listView.onRefreshComplete();
                switch (code) {
                    case 1:
                        reminderView.hide();

                        try {
                            JSONArray dataArray = new JSONArray(response);
                            // An empty result shows "暂无数据" in the reminder view on a refresh, but
                            // only a toast on a load-more; in that case currentPage stays
                            // unchanged, so the next pull-up asks for the same page again.
                            if (!LMApplication.allNotEmpty(dataArray.toString()) || dataArray.length() == 0) {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(JuZhuDiDengJiActivity.this, "暂无更多数据");
                                }
                                return;
                            }

                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                // A refresh starts again from page 0 and replaces the whole list.
                                // Load-more appends to it, e.g. with currentPage 2 the next
                                // request sends pageNo 3 and, on success, sets currentPage to 3.
                                currentPage = 0;
                                residentList = dataArray;

                            } else {
                                currentPage = currentPage + 1;
                                for (int n = 0; n < dataArray.length(); n++) {
                                    // A non-object element throws here; the catch then skips
                                    // notifyDataSetChanged, while the elements before it remain
                                    // appended.
                                    residentList.put(dataArray.getJSONObject(n));
                                }
                            }
                            residentAdapter.notifyDataSetChanged();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    // Code 2 and code 3 reach different reminder states on a refresh (failure
                    // versus overtime), but on a load-more both only show the response as a toast.
                    case 2:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(response);
                        } else {
                            LMApplication.showToast(JuZhuDiDengJiActivity.this, response);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(response);
                        } else {
                            LMApplication.showToast(JuZhuDiDengJiActivity.this, response);
                        }
                        break;
                }
                // Restores two-way pulling, because resetList narrows the mode to PULL_FROM_START
                // for its own reload.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public final void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lMTitleView.setRightImageViewImage(R.mipmap.lmtitleview_right_jilu);
        lMTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JuZhuDiDengJiActivity.this, JuZhuDiJiLuActivity.class);
                startActivity(intent);
            }
        });


        LinearLayout searchLinearLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);
        searchLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JuZhuDiDengJiActivity.this, SearchTypeActivity.class);
                // The search screen receives the type as an int extra, 4, rather than as a string.
                intent.putExtra("type", 4);
                startActivity(intent);
            }
        });
    }

    public void resetList() {
        // Jumps to the first row and forces PULL_FROM_START, so that when the refresh runs,
        // loadResidents treats it as a reload of page 0.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    public class ResidentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return residentList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, after printing the trace, when the position holds no JSONObject; the
            // row click handler then works with that null.
            JSONObject jsonObject = null;
            try {
                jsonObject = residentList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResidentViewHolder viewHolder = null;
            if (convertView == null) {
                // View-holder pattern: each row layout is inflated once and its holder kept as the
                // tag for reuse.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_juzhudijilu_cell, null, false);
                viewHolder = new ResidentViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ResidentViewHolder) convertView.getTag();
            }

            JSONObject residentObj;
            try {
                residentObj = residentList.getJSONObject(position);
                viewHolder.nameView.setText(residentObj.optString("xm"));
                // Routed through setTextOrDefault, so a missing phone number shows "暂无" instead of
                // an empty field.
                setTextOrDefault(viewHolder.telView, residentObj.optString("lxdh"));
                viewHolder.evaluateView.setText(residentObj.optString("zjhm"));
                viewHolder.typeView.setText(residentObj.optString("ejgkxz"));
                viewHolder.hujiView.setText(residentObj.optString("hjdDzmc"));
                // The resident type code is handed to LMApplication.setStatusText, which fills the
                // row's type label.
                LMApplication.setStatusText(viewHolder.rytypeView, residentObj.optString("rylx"));
                LMApplication.decodeBase64Image(viewHolder.avatarView, residentObj.optString("zp"), R.mipmap.default_head);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }


        public class ResidentViewHolder {
            public TextView nameView;
            public TextView telView;
            public TextView evaluateView;
            public TextView typeView;
            public TextView hujiView;
            public TextView rytypeView;
            public CircleImageView avatarView;

            public ResidentViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.nameTextView);
                avatarView = (CircleImageView) view.findViewById(R.id.userIcoImageView);
                evaluateView = (TextView) view.findViewById(R.id.evaluateTextView);
                typeView = (TextView) view.findViewById(R.id.typeTextView);
                hujiView = (TextView) view.findViewById(R.id.hujiTextView);
                rytypeView = (TextView) view.findViewById(R.id.rytypeTextView);
                telView = (TextView) view.findViewById(R.id.telTextView);
            }

        }
    }

    public void setTextOrDefault(TextView textView, String text) {
        // The text is shown only when LMApplication.allNotEmpty accepts it; otherwise the
        // placeholder "暂无" is used.
        if (LMApplication.allNotEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setText("暂无");
        }
    }


    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so the request
     * and the list updates it triggers start from the UI thread.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... voids) {
            //延迟500毫秒
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {

            }
            // No result is produced; onPostExecute ignores its argument apart from passing it to
            // super.
            return null;
        }

        @Override
        public void onPostExecute(String[] strings) {
            //重新加载数据
            loadResidents();

            super.onPostExecute(strings);
        }
    }
}
