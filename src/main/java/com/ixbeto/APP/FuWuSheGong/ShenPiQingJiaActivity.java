/*
 * Shows a paged, pull-to-refresh list of leave requests waiting for approval, loaded by POST from
 * "app/qj/qjdshList" for the current user id. A pull gesture starts RefreshTask, which waits half
 * a second off the UI thread and then calls reload. reload reads the list's current mode to choose
 * page 0 or the next page. Its callback either replaces or extends the shared dataArray that
 * LeaveAdapter renders. onResume and the reminder view's retry states both go through resetList.
 * Tapping a row opens QinJiaXiangQingActivity with that row's id and ryid.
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

import app.http.HttpHelper;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.APP.FuWuXiDu.QinJiaXiangQingActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenPiQingJiaActivity extends MyActivity {

    /**
     * Pull-to-refresh wrapper around the ListView. Its current mode tells reload whether a request
     * is a first-page refresh or a next-page load.
     */
    public PullToRefreshListView listView;
    /**
     * Status panel that covers the list when the first page is empty, fails or times out. Every
     * successful response hides it.
     */
    public FriendlyReminderView reminderView;

    public LeaveAdapter adapter;
    /**
     * Rows shown by LeaveAdapter. A first-page response replaces the whole array, while a later
     * page appends its objects to it.
     */
    public JSONArray dataArray = new JSONArray();
    /**
     * Number of the last page that returned data. reload requests pageIndex + 1 when loading more.
     */
    public int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_pi_qing_jia);

        initTitleBar();
        initExtras();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        resetList();
    }

    public final void initExtras() {

    }

    public void initViews() {
        adapter = new LeaveAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH lets the user pull from the top to refresh or from the bottom to load more.
        // resetList narrows this and the reload callback widens it again.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                JSONObject item = (JSONObject) adapterView.getAdapter().getItem(position);
                Intent intent = new Intent(ShenPiQingJiaActivity.this, QinJiaXiangQingActivity.class);
                intent.putExtra("id", item.optString("id"));
                intent.putExtra("ryid", item.optString("ryid"));
                startActivity(intent);
            }
        });
        // Each refresh gesture runs a new RefreshTask, so the request starts after its half-second
        // delay rather than at once.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                new RefreshTask().execute();
            }
        });


        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // State 1 is ignored; states 2 and 3 both restart loading from the first page.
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

    public final void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        // The title bar takes its colour from the current user type, as given by LMApplication.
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
     * Scrolls to the top and switches to pull-from-start before refreshing. As a result, the
     * reload that follows requests page 0 and replaces the list instead of appending to it.
     */
    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * Picks the page from the mode. For example, with pageIndex 2 and a pull from the end, pageNo
     * is "3", and a non-empty result then raises pageIndex to 3.
     */
    public final void reload() {
        int pageCode = 0;
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageCode = 0;
        } else {
            pageCode = pageIndex + 1;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", "" + pageCode);
        params.put("zgid", LMApplication.getNewUserId());
        HttpHelper.requestPost(ShenPiQingJiaActivity.this, "待审批请销假列表", "app/qj/qjdshList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String result) {
                // The refresh indicator is stopped before any branch, so it also ends on failure,
                // timeout or a parse error.
                listView.onRefreshComplete();
                switch (state) {
                    case 1:
                        reminderView.hide();
                        try {
                            // The response body must be a JSON array. If it is not, the exception
                            // is printed, dataArray stays unchanged and the mode is still reset
                            // below.
                            JSONArray tempArray = new JSONArray(result);
                            if (tempArray.length() == 0) {
                                // An empty first page clears the rows and shows the reminder
                                // panel. An empty later page only shows a toast and keeps the
                                // existing rows.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    dataArray = new JSONArray();
                                    adapter.notifyDataSetChanged();
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(ShenPiQingJiaActivity.this, "暂无更多数据");
                                }
                                // the list mode is left unchanged when nothing was returned
                                return;
                            } else {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    // A first page resets the page counter and swaps in the new
                                    // array, dropping any rows appended earlier.
                                    pageIndex = 0;
                                    dataArray = tempArray;
                                } else {
                                    // pageIndex advances only when a page brought data, so an
                                    // empty page is requested again on the next pull from the end.
                                    pageIndex++;
                                    for (int i = 0; i < tempArray.length(); i++) {
                                        dataArray.put(tempArray.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Failure handling depends on the mode. A first-page failure shows the message
                    // on the reminder panel, while a load-more failure shows it as a toast and
                    // keeps the current rows.
                    case 2:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(ShenPiQingJiaActivity.this, result);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(ShenPiQingJiaActivity.this, result);
                        }
                        break;
                }
                // Restores both pull directions after a response that was not empty, including
                // error states and parse failures.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Reads dataArray on every call instead of holding its own copy. Because of this,
     * notifyDataSetChanged after the array is replaced makes the list show the new array.
     */
    public class LeaveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataArray.length();
        }

        @Override
        public Object getItem(int i) {
            JSONObject item = null;
            try {
                item = dataArray.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler uses the row's JSON item instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Only new cells are inflated. A recycled cell reuses the ViewHolder stored in its
            // tag, so fields that are not set below keep the previous row's values.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_shenpiqingjia_cell, null, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            try {
                JSONObject item = dataArray.getJSONObject(i);

                viewHolder.nameText.setText(item.optString("xm") + "提交的请假");

                viewHolder.timeText.setText("开始时间：" + item.optString("kssj"));

                viewHolder.hujiText.setText("结束时间：" + item.optString("jssj"));

                LMApplication.setStatusText(viewHolder.evaluateText, item.optString("rylx"));
                // A missing or non-numeric qjlx makes parseInt throw. The catch below then skips
                // the rest of this row, including status and avatar. Values other than 1 and 2
                // leave the type text as it was.
                int qjlx = Integer.parseInt(item.optString("qjlx"));
                switch (qjlx) {
                    case 1:
                        viewHolder.typeText.setText("请假类型：事假");
                        break;
                    case 2:
                        viewHolder.typeText.setText("请假类型：病假");
                        break;
                }

                // Maps review states 0 to 6 to a label and a colour. Any other value leaves the
                // recycled cell's previous status text and colour in place.
                int shzt = Integer.parseInt(item.optString("shzt"));
                switch (shzt) {
                    case 0:
                        viewHolder.statusText.setText("专干待审核");
                        viewHolder.statusText.setTextColor(Color.parseColor("#e8a54c"));
                        break;
                    case 1:
                        viewHolder.statusText.setText("请假审核完成");
                        viewHolder.statusText.setTextColor(Color.parseColor("#15c294"));
                        break;
                    case 2:
                        viewHolder.statusText.setText("乡镇街道审核不通过");
                        viewHolder.statusText.setTextColor(Color.parseColor("#c21915"));
                        break;
                    case 3:
                        viewHolder.statusText.setText("区县审核通过");
                        viewHolder.statusText.setTextColor(Color.parseColor("#15c294"));
                        break;
                    case 4:
                        viewHolder.statusText.setText("区县审核不通过");
                        viewHolder.statusText.setTextColor(Color.parseColor("#c21915"));
                        break;
                    case 5:
                        viewHolder.statusText.setText("乡镇街道待审核");
                        viewHolder.statusText.setTextColor(Color.parseColor("#15c294"));
                        break;
                    case 6:
                        viewHolder.statusText.setText("专干审核不通过");
                        viewHolder.statusText.setTextColor(Color.parseColor("#c21915"));
                        break;
                }
                // The avatar comes from the base64 string in "zp", with default_head passed as the
                // fallback image.
                LMApplication.decodeBase64Image(viewHolder.avatarView, item.optString("zp"), R.mipmap.default_head);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Holds the cell's child views, looked up once when the cell is inflated, so later getView
         * calls avoid repeated findViewById.
         */
        public class ViewHolder {
            public TextView nameText;
            public TextView timeText;
            public TextView hujiText;
            public TextView evaluateText;
            public TextView typeText;
            public TextView statusText;
            public CircleImageView avatarView;

            public ViewHolder(View rootView) {
                nameText = (TextView) rootView.findViewById(R.id.nameTextView);
                avatarView = (CircleImageView) rootView.findViewById(R.id.userIcoImageView);
                evaluateText = (TextView) rootView.findViewById(R.id.evaluateTextView);
                typeText = (TextView) rootView.findViewById(R.id.typeTextView);
                timeText = (TextView) rootView.findViewById(R.id.timeTextView);
                hujiText = (TextView) rootView.findViewById(R.id.hujiTextView);
                statusText = (TextView) rootView.findViewById(R.id.staueTextView);
            }
        }
    }

    /**
     * Delays the reload by 500 ms on a background thread. onPostExecute then calls reload on the
     * UI thread, where it can touch the list views.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                // An interrupt only shortens the wait; reload still runs afterwards.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] strings) {
            reload();
            super.onPostExecute(strings);
        }
    }
}
