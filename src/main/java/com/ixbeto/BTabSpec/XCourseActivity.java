/*
 * Shows a paged course list that the user can pull down to reload from page one or pull up to
 * extend, and opens a web page for a tapped course. A pull in either direction runs
 * CourseRefreshTask, which waits about one second off the UI thread and then calls loadCourses.
 * The request callback either replaces or appends to courseList and notifies CourseListAdapter,
 * which renders straight from that shared array. pageIndex and the list's current pull mode
 * together decide which page is fetched and whether results replace or extend the list.
 * initTitleBar and initViews must run after setContentView, because both look up views in the
 * inflated layout.
 */
package com.ixbeto.BTabSpec;

import static com.fenvirex.PullView.PullToRefreshBase.Mode.PULL_FROM_START;

import android.content.Intent;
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

import app.config.AppConfig;
import app.http.HttpHelper;
import app.res.image.ImageLoader;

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

public class XCourseActivity extends MyActivity {

    /**
     * Its current mode, read both when the request is built and when the response arrives, tells a
     * refresh (PULL_FROM_START) from a load-more.
     */
    private PullToRefreshListView    listView;  // 下拉列表
    public FriendlyReminderView      reminderView;   // 友情提示窗

    /**
     * Backing data for the adapter: replaced wholesale on a refresh, appended to on a load-more,
     * and read by getCount, getItem and getView.
     */
    private JSONArray                courseList = new JSONArray();   // 课程列表

    private CourseListAdapter        adapter;   // 课程列表适配器
    /**
     * Last page successfully loaded; it advances only when a load-more returns a non-empty list,
     * so an empty or failed load-more asks for the same next page again. Every refresh that
     * returns data resets it to 1.
     */
    public int                       pageIndex = 1;   // 页码

    // 获取课程列表
    private void loadCourses() {

        // 得到页码
        int pageno = 1;

        // A refresh always asks for page 1; a load-more asks for the page after the last loaded
        // one, e.g. pageIndex 3 requests pageNo 4.
        if (listView.getCurrentMode() == PULL_FROM_START) {
            pageno = 1;

        } else {
            pageno = pageIndex + 1;
        }

        // 构建参数
        Map<String, String> params = new HashMap<String, String>();
        // User types 1, 3, 6 and 11 each map to their own scope value, and every other type falls
        // back to the public scope, e.g. "6" sends "xs,". A user type that is not a number makes
        // parseInt throw before any request is sent.
        switch (Integer.parseInt(LMApplication.getUserType())) { // 获取用户类型

            case 1 :
                params.put("scope", "jdsg,");
                break;

            case 3 :
                params.put("scope", "jdsgj,");
                break;

            case 6 :
                params.put("scope", "xs,");
                break;

            case 11 :
                params.put("scope", "sjskxy,");
                break;

            default :
                params.put("scope", "public,");  // 公共资源
                break;
        }

        params.put("pageSize", "10");
        params.put("pageNo", "" + pageno);

        // 发送请求，获取课程列表
        HttpHelper.requestGet(this, "更多课程", "courseService/getCourseList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int result, final String message) {

                // 停止动画
                listView.onRefreshComplete();

                // Result 1 carries the response body, while 2 and 3 carry a message that is shown
                // in the reminder view on a refresh or as a toast on a load-more.
                switch (result) {

                    case 1 : {

                        // 隐藏提示信息
                        reminderView.hide();

                        try {

                            JSONObject object = new JSONObject(message);
                            // A missing, empty or zero-length kpointList counts as no data, so the
                            // else branch shows an empty-state message and courseList is left
                            // untouched.
                            if (object.has("kpointList") && LMApplication.allNotEmpty(object.optString("kpointList")) == true &&
                                    object.optJSONArray("kpointList") != null && object.optJSONArray("kpointList").length() != 0) {

                                JSONArray list = object.optJSONArray("kpointList");

                                // 是否刷新数据
                                if (listView.getCurrentMode() == PULL_FROM_START) {

                                    // The mode is checked again at response time, so the same pull
                                    // direction decides both the page requested and whether the
                                    // result replaces or extends the list.
                                    pageIndex = 1;
                                    courseList = list;

                                } else {

                                    pageIndex++;
                                    for (int i = 0; i < list.length(); i++) {
                                        courseList.put(list.getJSONObject(i));
                                    }
                                }

                                // 刷新列表
                                adapter.notifyDataSetChanged();

                            } else {

                                if (listView.getCurrentMode() == PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(XCourseActivity.this, "暂无更多数据");
                                }
                                return;
                            }

                        } catch (JSONException e) {
                            // A body that is not valid JSON leaves courseList and pageIndex
                            // unchanged and falls through to the mode reset after the switch.
                            e.printStackTrace();
                        }

                    } break;

                    case 2: {

                        if (listView.getCurrentMode() == PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(message);
                        } else {
                            LMApplication.showToast(XCourseActivity.this, message);
                        }

                    } break;

                    case 3: {

                        if (listView.getCurrentMode() == PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(message);
                        } else {
                            LMApplication.showToast(XCourseActivity.this, message);
                        }

                    } break;
                }

                // 重置listView
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    // 初始化标题栏
    public final void initTitleBar() {

        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleName("课程列表");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);

        // 点击监听
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 关闭当前Activity
                finish();
            }
        });
    }

    public final void initViews() {

        listView       = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView   = (FriendlyReminderView)  findViewById(R.id.friendlyReminderView);

        // 设置列表适配器
        adapter = new CourseListAdapter();
        listView.setAdapter(adapter);

        // 模式
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // 点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                // Reads the row through the clicked view's own adapter, so the position matches
                // the rows that view reports even if the ListView wraps the adapter to add header
                // rows.
                JSONObject object = (JSONObject) arg0.getAdapter().getItem(arg2);

                Intent intent = new Intent(XCourseActivity.this, CWebViewActivity.class);
                // The detail page URL carries the current user id and the tapped course's
                // kpointId.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/play_course.html?userId=" + LMApplication.getUid() + "&kpointId="+ object.optString("kpointId"));
                intent.putExtra("name", "课程详情");

                // 打开课程详情
                startActivity(intent);
            }
        });

        // 下拉刷新、上拉加载
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // 延时后加载数据
                new CourseRefreshTask().execute();
            }
        });

        // 设置超时刷新
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // Both state 2 and state 3 reset the list; any other state is ignored.
                switch (state) {

                    case 2: {

                        // 重置ListView
                        resetListPosition();

                    } break;

                    case 3: {

                        // 重置ListView
                        resetListPosition();

                    } break;
                }
            }
        });
    }

    /**
     * 重置列表
     */
    public void resetListPosition() {

        // Scrolls to the first row and switches to pull-from-start only, so the next loadCourses
        // call takes the refresh branch and requests page 1. setRefreshing(false) asks the list to
        // enter its refreshing state without scrolling.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /*
            下拉刷新
         */
    private class CourseRefreshTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Only delays: the sleep runs on a background thread so the UI stays responsive, and an
         * interrupt just shortens the wait.
         */
        @Override
        public String[] doInBackground(Void... params) {

            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {

            }
            return null;
        }

        /**
         * onPostExecute runs on the UI thread, which is where loadCourses touches the list and
         * reminder views.
         */
        @Override
        public void onPostExecute(String[] result) {

            // 刷新
            loadCourses();

            super.onPostExecute(result);
        }
    }

    /**
     * loadCourses is called only from CourseRefreshTask, so no request is sent until a refresh is
     * triggered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xexam);

        // 初始化标题栏
        initTitleBar();

        // 初始化视图
        initViews();
    }

    /*
     * 课程列表适配器
     */
    public class CourseListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows courseList directly, so notifyDataSetChanged must follow every
            // change to that array.
            return courseList.length();
        }

        @Override
        public Object getItem(int position) {

            Object object = null;

            try {
                // An out-of-range position or a non-object entry is caught here and yields null
                // instead of throwing.
                object = courseList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from positions and item JSON, not
            // ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CourseViewHolder holder = null;

            // A new row is inflated and given a holder only when there is no view to recycle;
            // recycled rows reuse the holder stored in their tag. Every field is therefore set
            // again below, overwriting the values of the row the view last showed.
            if (convertView == null) {

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xcourseactivity, null, false);
                holder = new CourseViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (CourseViewHolder) convertView.getTag();
            }

            // 获取课程详情
            JSONObject object = courseList.optJSONObject(position);

            // 课程名称
            holder.nameView.setText(object.optString("name"));

            // 时间
            holder.timeView.setText("时长:" + LMApplication.formatSeconds(object.optString("playTime")));

            // 学分
            holder.creditView.setText("学分:" + object.optString("credit"));

            // 获取图片地址
            String url = AppConfig.getInstance().apiUrl;
            String fileName = object.optString("imgUrl");
            // Loads the logo from the item's imgUrl value into the recycled ImageView.
            ImageLoader.with(XCourseActivity.this).load(holder.logoView, fileName);

            return convertView;
        }

        // ViewHolder
        public class CourseViewHolder {

            private TextView  nameView;   // 课程名
            private ImageView logoView;   // 图片
            private TextView  timeView;   // 时间
            private TextView  creditView;   // 学分

            /**
             * Looks up the four row views once per inflated row, so recycled rows skip repeated
             * findViewById calls.
             */
            public CourseViewHolder (View view) {

                nameView = (TextView) view.findViewById(R.id.tv_xcourse_courseName);
                logoView = (ImageView) view.findViewById(R.id.iv_xcourse_logo);
                timeView = (TextView) view.findViewById(R.id.tv_xcourse_time);
                creditView = (TextView) view.findViewById(R.id.tv_xcourse_person);
            }
        }
    }
}
