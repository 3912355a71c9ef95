/*
 * Shows a pull-to-refresh, paged list of people fetched from app/jf/getRyListByZgid for the
 * current user id, and opens a detail screen for a tapped row. Pulling from the top reloads page 0
 * and replaces dataArray; pulling from the bottom requests the page after pageIndex and appends
 * it. Either pull runs RefreshTask, which waits half a second and then calls loadResidents on the
 * main thread. Every response sets the list back to allowing both pull directions. The reminder
 * view shows failures of a first-page load, and when it reports state 2 or 3, resetRefresh starts
 * over from the top.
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

public class JiaFangDengJiActivity extends MyActivity {

    /**
     * Rows backing ResidentAdapter; replaced wholesale on a first-page load and appended to on
     * later pages.
     */
    public JSONArray dataArray = new JSONArray();
    public PullToRefreshListView listView;
    public ResidentAdapter adapter;
    public FriendlyReminderView reminderView;
    /**
     * Last page merged so far, with the first page numbered 0; with pageIndex 2 the next bottom
     * pull requests pageNo 3.
     */
    public int pageIndex = 0;

    public final void initData() {

    }

    public void initViews() {

        adapter = new ResidentAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH allows a top pull (reload) and a bottom pull (next page); loadResidents tells them
        // apart by the current mode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are the JSONObject items from ResidentAdapter.getItem; only their ryid is
                // passed to the detail screen.
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(JiaFangDengJiActivity.this, JiaFangDengJiXiangQingActivity.class);
                intent.putExtra("ryid", jsonObject.optString("ryid"));
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new task is made for each pull because an AsyncTask instance can be executed
                // only once.
                RefreshTask refreshTask = new RefreshTask();
                refreshTask.execute();
            }
        });
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int friendlyReminderViewState) {
                // State 1 is ignored; only states 2 and 3 restart loading from the top.
                if (friendlyReminderViewState != 1) {
                    if (friendlyReminderViewState == 2 || friendlyReminderViewState == 3)
                        resetRefresh();
                }
            }
        });

    }

    public final void initTitleBar() {
        LMTitleView lMTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setTitleLineViewColor("#00000000");
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout searchLinearLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);
        searchLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JiaFangDengJiActivity.this, SearchTypeActivity.class);
                // The search screen receives the int 1 as its "type" extra.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jia_fang_deng_ji);
        initTitleBar();
        initData();
        initViews();
    }

    /**
     * 加载家访登记人员列表
     */
    public final void loadResidents() {
        // Example: a top pull sends pageNo 0; a bottom pull with pageIndex 1 sends pageNo 2.
        int page = 0;
        if (listView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
            page = this.pageIndex + 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "" + page);
        params.put("zgid", LMApplication.getNewUserId());
        HttpHelper.requestPost(JiaFangDengJiActivity.this, "家访登记人员列表", "app/jf/getRyListByZgid", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int statusId, String content) {
                // The refresh indicator is ended before the status is handled, so it stops
                // whatever the outcome.
                listView.onRefreshComplete();
                switch (statusId) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONArray jsonArray = new JSONArray(content);
                            // The mode is read again here, before it is reset to BOTH at the end,
                            // to decide between replacing and appending.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                JiaFangDengJiActivity.this.pageIndex = 0;
                                dataArray = jsonArray;
                            } else {
                                // pageIndex advances only when a page was parsed, so after a
                                // failure the same page is requested again.
                                JiaFangDengJiActivity.this.pageIndex += 1;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    dataArray.put(jsonArray.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Statuses 2 and 3 go to the reminder view on a first-page load and to a toast
                    // on a bottom pull, leaving the reminder view untouched while rows are shown.
                    case 2:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateFailure(content);
                        else
                            LMApplication.showToast(JiaFangDengJiActivity.this, content);
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
                            reminderView.setFriendlyReminderStateOvertime(content);
                        else
                            LMApplication.showToast(JiaFangDengJiActivity.this, content);
                        break;
                }
                // Restores both pull directions, including after resetRefresh limited pulling to
                // the top.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * 人员列表适配器
     */
    public class ResidentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when position lies outside dataArray, because the exception is caught
            // here.
            JSONObject jsonObject = null;
            try {
                jsonObject = dataArray.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler looks rows up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflated views keep their ViewHolder in the tag, so recycled rows skip the
            // findViewById lookups.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_guankongrenyuan_cell, null, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            JSONObject jsonObject = dataArray.optJSONObject(position);
            viewHolder.getNameView().setText(jsonObject.optString("xm"));
            // Only the phone number falls back to 暂无; the other fields show an empty string when
            // their key is missing, since optString returns "" then.
            setTextOrDefault(viewHolder.getTelView(), jsonObject.optString("lxdh"));
            viewHolder.getEvaluateView().setText(jsonObject.optString("zjhm"));
            viewHolder.getTypeView().setText(jsonObject.optString("ejgkxz"));
            viewHolder.getHujiView().setText(jsonObject.optString("hjdDzmc"));
            LMApplication.setStatusText(viewHolder.getRyTypeView(), jsonObject.optString("rylx"));
            LMApplication.decodeBase64Image(viewHolder.getIconView(), jsonObject.optString("zp"), R.mipmap.default_head);
            return view;
        }

        public class ViewHolder {
            public TextView telView;
            public TextView evaluateView;
            public TextView typeView;
            public CircleImageView iconView;
            public TextView nameView;
            public TextView hujiView;
            public TextView ryTypeView;

            public ViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.nameTextView);
                telView = (TextView) view.findViewById(R.id.telTextView);
                iconView = (CircleImageView) view.findViewById(R.id.userIcoImageView);
                evaluateView = (TextView) view.findViewById(R.id.evaluateTextView);
                typeView = (TextView) view.findViewById(R.id.typeTextView);
                hujiView = (TextView) view.findViewById(R.id.hujiTextView);
                ryTypeView = (TextView) view.findViewById(R.id.rytypeTextView);
            }

            /**
             * 获取姓名View视图
             */
            private TextView getNameView() {
                return nameView;
            }

            /**
             * 获取人员类型View视图
             */
            private TextView getRyTypeView() {
                return ryTypeView;
            }


            /**
             * 获取手机号码View视图
             */
            private TextView getTelView() {
                return telView;
            }

            /**
             * 获取类型View视图
             */
            private TextView getTypeView() {
                return typeView;
            }

            /**
             * 获取身份证号码View视图
             */
            private TextView getEvaluateView() {
                return evaluateView;
            }

            /**
             * 户籍地
             */
            private TextView getHujiView() {
                return hujiView;
            }

            /**
             * 获取头像View视图
             */
            private CircleImageView getIconView() {
                return iconView;
            }
        }
    }

    /**
     * 修改控件显示的内容
     *
     * @param view
     * @param content
     */
    public void setTextOrDefault(TextView view, String content) {
        // Shows 暂无 whenever LMApplication.allNotEmpty rejects the content, such as the empty
        // string optString gives for a missing key.
        if (LMApplication.allNotEmpty(new String[]{content}))
            view.setText(content);
        else
            view.setText("暂无");
    }

    /**
     * 刷新任务
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // The half-second pause runs off the main thread; an interruption is ignored and
                // the load still follows.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the main thread, so the request and later list updates start
            // from there.
            loadResidents();
            super.onPostExecute(result);
        }
    }

    /**
     * 重置下拉刷新控件
     */
    public void resetRefresh() {
        // Scrolling to the first row and limiting pulling to the top make the next loadResidents
        // call see PULL_FROM_START, so it requests page 0 and replaces dataArray.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }
}
