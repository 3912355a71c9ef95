/*
 * Shows a paged list of public courses from resourceService/getResourceList in a pull-to-refresh
 * list, and opens a course page in a web view activity when a row is tapped. A pull in either
 * direction starts CourseRefreshTask, which waits one second and then calls startLoad. The list's
 * current mode decides whether page 1 replaces courseList or the next page is appended to it.
 * courseList and pageIndex are shared by the adapter, the load callback and the paging logic, and
 * the adapter reads courseList on every call, so replacing the array is enough for it to see new
 * data. resetToTop, called on resume and on reminder states 2 and 3, puts the list back into
 * first-page mode.
 */
package app.course;

import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.AppConfig;
import app.http.HttpHelper;
import app.res.image.ImageLoader;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.tianyou.jinducon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListFragment2 extends Fragment {

    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public CourseAdapter adapter;
    /**
     * Rows shown by the adapter; a first-page load replaces this array and a pull-up load extends
     * it.
     */
    public JSONArray courseList = new JSONArray();
    public Context context;
    //  当前页数
    public int pageIndex = 0;

    //Fragment和Activity建立关联的时会回调该方法
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for building intents, toasts, requests and image loads; at this point it is the
        // hosting activity.
        context = getActivity();
    }

    //Fragment创建时会回调这个方法来关联相应的布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xcggkc, container, false);
        // Views must be bound before setupListeners, which configures listView and reminderView.
        bindViews(view);
        setupListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so returning to this screen scrolls to the
        // first row and puts the list in first-page mode for the next load.
        resetToTop();
    }

    /**
     * 给View绑定控件
     *
     * @param view
     */
    public final void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);
    }

    /**
     * 给View绑定监听和处理事件
     */
    public void setupListeners() {
        // 配置ListView相关内容
        adapter = new CourseAdapter();
        listView.setAdapter(adapter);
        // BOTH lets the user pull down to reload and pull up for the next page; startLoad tells
        // the two apart by the mode that is current when it runs.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, CWebViewActivity.class);
                // The web page address travels in the "date" extra, built from
                // LMApplication.baseUrl plus the resourceId of the tapped row; a row without
                // resourceId adds an empty value because optString returns an empty string.
                intent.putExtra("date",
                        LMApplication.baseUrl + "infoAPP/ziyuan.html" + "?userId=2019649100&resourceId=" + jsonObject.optString("resourceId"));
                intent.putExtra("name", "课程详情");
                intent.putExtra("type", "flash");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The task's delay runs off the main thread, and its completion calls startLoad
                // back on the main thread.
                new CourseRefreshTask().execute();
            }
        });
        // 配置FriendlyReminderView相关内容
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // 状态2、3时回到顶部重新刷新
                switch (state) {
                    // State 1 needs no action here.
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetToTop();
                        break;
                }
            }
        });
    }

    /**
     * 重设状态
     */
    public void resetToTop() {
        // Scrolling to row 0 and switching to PULL_FROM_START makes the load that follows request
        // page 1 and replace courseList instead of appending to it.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * ListView的Adapter
     */
    public class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows whatever array courseList currently refers to, so a
            // reassignment in startLoad is picked up at the next notifyDataSetChanged.
            return courseList.length();
        }

        @Override
        public Object getItem(int position) {
            // Null is returned, with the stack trace printed, when the position is out of range or
            // holds no JSON object.
            JSONObject jsonObject = null;
            try {
                jsonObject = courseList.getJSONObject(position);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseItemHolder holder = null;
            // 取得ItemView
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xggkc, null,
                        false);
                holder = new CourseItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CourseItemHolder) convertView.getTag();
            }
            // 设置ItemView内容
            JSONObject resource = courseList.optJSONObject(position);
            holder.nameView.setText(resource.optString("resourceName"));
            holder.timeView.setText("浏览量:" + resource.optString("pageViewCount"));
            // A missing or non-numeric "uploadTime" shows no time.
            try {
                // uploadTime is read as epoch milliseconds; for example, 86400000 formats to
                // "1970-01-02 " when the default time zone is UTC.
                holder.personView.setText("时间:" + formatDate(Long.valueOf(resource.optString("uploadTime"))));
            } catch (NumberFormatException e) {
                holder.personView.setText("时间:");
            }
            holder.progressView.setText("作者：" + resource.optString("authorDes"));

            String url = AppConfig.getInstance().apiUrl;
            String str = resource.optString("imgUrl");
            // Loads the row's imgUrl into the logo view through ImageLoader, bound to the
            // fragment's context.
            ImageLoader.with(context).load(holder.logoView, str);

            return convertView;
        }

        /**
         * ItemView控件的封装
         */
        public class CourseItemHolder {

            public TextView nameView;
            public ImageView logoView;
            public TextView timeView;
            public TextView personView;
            public TextView progressView;

            public CourseItemHolder(View view) {
                // Looks up the row's child views once; the holder is then stored as the row's tag.
                nameView = (TextView) view.findViewById(R.id.tv_xcourse_courseName);
                logoView = (ImageView) view.findViewById(R.id.iv_xcourse_logo);
                timeView = (TextView) view.findViewById(R.id.tv_xcourse_time);
                personView = (TextView) view.findViewById(R.id.tv_xcourse_person);
                progressView = (TextView) view.findViewById(R.id.tv_xcourse_pro);
                ProgressBar proBar = (ProgressBar) view.findViewById(R.id.view_probar);
                ImageView wanchen = (ImageView) view.findViewById(R.id.wanchenImageView);
            }
        }
    }

    /**
     * 获取原始数据
     */
    public final void startLoad() {
        int pageNum;
        // Page number comes from the pull mode: PULL_FROM_START gives 1, otherwise pageIndex + 1.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNum = 1;
        } else {
            pageNum = pageIndex + 1;
        }
        Map<String, String> params = new HashMap<>();
        // Pages hold 30 items; resType and order fix the query to public courses with order NEW.
        params.put("pageSize", "30");
        params.put("pageNum", pageNum + "");
        params.put("resType", "publicCourse");
        params.put("order", "NEW");
        // The callback receives a status code and the response text; on failure or timeout that
        // text is shown to the user as the message.
        HttpHelper.requestGet(context, "公共课程", "resourceService/getResourceList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int status, String response) {
                // Ends the pull indicator first, whatever the status.
                listView.onRefreshComplete();
                // 1成功 2失败 3超时
                switch (status) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject responseJSON = new JSONObject(response);
                            // A missing key, a value rejected by LMApplication.allNotEmpty, a
                            // value that is not an array, or an empty array all count as no data.
                            if (!responseJSON.has("resourceList") || !LMApplication.allNotEmpty(new String[]{responseJSON.optString("resourceList")}) ||
                                    responseJSON.optJSONArray("resourceList") == null || responseJSON.optJSONArray("resourceList").length() == 0)
                            //无数据的时候
                            {
                                // For a first-page load the reminder view shows the empty state;
                                // for a pull-up only a toast appears and the rows already shown
                                // stay.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(context, "暂无更多数据");
                                }
                                // Returning here skips the switch back to Mode.BOTH at the end of
                                // the callback, so the list keeps the mode it had.
                                return;
                            } else {
                                JSONArray sousuo = responseJSON.optJSONArray("resourceList");
                                // A top reload replaces the list; a pull-up appends the next page.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    // A first-page load resets pageIndex to 1 regardless of its
                                    // previous value.
                                    pageIndex = 1;
                                    courseList = sousuo;
                                } else {
                                    // Worked example: with pageIndex 2, the pull-up requested page
                                    // 3; on success pageIndex becomes 3 and the items are appended
                                    // one by one.
                                    pageIndex++;
                                    for (int i = 0; i < sousuo.length(); i++) {
                                        courseList.put(sousuo.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A malformed response is only logged, and the list keeps its rows.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // On a first-page load the failure goes to the reminder view, whose states
                        // 2 and 3 call resetToTop; on a pull-up it is a toast.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(response);
                        } else {
                            LMApplication.showToast(context, response);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(response);
                        } else {
                            LMApplication.showToast(context, response);
                        }
                        break;
                }
                // Restores pulling in both directions, so the next gesture can be either a reload
                // or a pull-up.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * 日期转化为字符串
     *
     * @param mydate
     * @return
     */
    public String formatDate(long mydate) {
        // A new formatter is created on each call and uses the device's default locale and time
        // zone; the pattern ends with a space, which is kept in the output.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
        String createTime = formatter.format(new Date(mydate));
        return createTime;
    }

    /**
     * 下拉刷新的AsyncTask
     */
    public class CourseRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Waits one second off the main thread; an interrupt only ends the wait early, and
                // the load still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the main thread, where startLoad reads the list's mode and
            // starts the request.
            CourseListFragment2.this.startLoad();
            super.onPostExecute(result);
        }
    }

}
