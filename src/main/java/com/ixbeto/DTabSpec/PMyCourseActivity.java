/*
 * Shows the signed-in user's study courses in a pull-to-refresh list and opens a course's play
 * page in a web view when a row is tapped. Each row has a cover image, play time, credit and a
 * completion bar. A pull from either end starts CourseRefreshTask, which waits a second off the
 * main thread and then calls loadCourseList. That request replaces courseList as a whole and tells
 * CourseAdapter to redraw. When the reply arrives, the list's current mode decides where an empty
 * or failed result is reported: PULL_FROM_START goes to the reminder view, any other mode to a
 * toast.
 */
package com.ixbeto.DTabSpec;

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

import app.http.HttpHelper;
import app.res.image.ImageLoader;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.tianyou.jinducon.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功    能：我的课程
 */
public class PMyCourseActivity extends MyActivity {

    private PullToRefreshListView listView;
    private FriendlyReminderView reminderView;
    private CourseAdapter adapter;
    /**
     * Backing data for CourseAdapter. It starts empty, so getCount returns 0 before the first
     * load, and each successful load swaps in the server's array instead of appending to it.
     */
    private JSONArray courseList = new JSONArray();

    private void initTitle() {
        LMTitleView lMTitleView = findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setTitleName("我的课程");
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);

        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void initViews() {
        listView = findViewById(R.id.pullToRefreshListView);
        reminderView = findViewById(R.id.friendlyReminderView);
        adapter = new CourseAdapter();
        listView.setAdapter(adapter);

        // BOTH lets the user pull from the top or the bottom. Both gestures fire the same refresh
        // listener, and the request sends no page number, so either one reloads the full list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(PMyCourseActivity.this, CWebViewActivity.class);
                // The course's kpointId and the current user id go into the play page URL, which
                // is handed to the web view screen under the extra key "date", with a fixed title
                // under "name".
                intent.putExtra("date", LMApplication.baseUrl+"infoAPP/play_course.html?userId="+LMApplication.getUid()+"&kpointId="+object.optString("kpointId"));
                intent.putExtra("name","课程详情");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new CourseRefreshTask().execute();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // State 1 is ignored; states 2 and 3 call resetToTop.
                switch (state) {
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
     * Scrolls to the first row, allows pulling only from the top edge and puts the list into its
     * refreshing state. A load that finishes afterwards then sees PULL_FROM_START and reports an
     * empty or failed result in the reminder view instead of a toast.
     */
    public void resetToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The help screen uses the same layout. initTitle and initViews both look up views in it,
        // so setContentView must come first.
        setContentView(R.layout.activity_pmyquestion);
        initTitle();
        initViews();
    }

    /**
     * 课程列表
     */
    private void loadCourseList() {
        Map<String, String> params = new HashMap<>();
        // The user id is the only query parameter; no paging value is sent.
        params.put("userId", LMApplication.getUid());
        HttpHelper.requestGet(PMyCourseActivity.this, "我的课程", "courseService/getMyStudyCourseList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int result, String message) {
                // Ends the pull animation first, whatever the outcome.
                listView.onRefreshComplete();
                switch (result) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject object = new JSONObject(message);
                            // The list counts as present only if the key exists, its string form
                            // passes allNotEmpty, and it parses as a non-empty JSON array. For
                            // example, a reply of {"courseKpointList":[]} takes the else branch.
                            if (object.has("courseKpointList") && LMApplication.allNotEmpty(new String[]{object.optString("courseKpointList")}) && object.optJSONArray("courseKpointList") != null && object.optJSONArray("courseKpointList").length() != 0) {
                                JSONArray array = object.optJSONArray("courseKpointList");
                                courseList = array;
                                adapter.notifyDataSetChanged();
                            } else {
                                // On a top pull (PULL_FROM_START), an empty reply shows the
                                // no-data state in the reminder view; otherwise a toast says there
                                // is nothing more.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(PMyCourseActivity.this, "暂无更多数据");
                                }
                                // 无数据时保持当前刷新模式
                                return;
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON leaves courseList unchanged and falls
                            // through to the mode reset below.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Result 2 is shown as a failure and result 3 as a timeout: in the
                        // reminder view on a top pull, otherwise as a toast.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(message);
                        } else {
                            LMApplication.showToast(PMyCourseActivity.this, message);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(message);
                        } else {
                            LMApplication.showToast(PMyCourseActivity.this, message);
                        }
                        break;
                }
                // Re-enables pulling from both ends after a success, a parse error or an error
                // reply, undoing any PULL_FROM_START set by resetToTop.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * 适配器
     */
    class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courseList.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                // getJSONObject throws for an out-of-range index or a non-object entry; the catch
                // turns that into a null item.
                object = courseList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler reads the item, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the layout parameters on the row's XML root are
                // not applied.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xcourse, null, false);
                // The holder caches the row's child views in the view's tag, so recycled rows skip
                // the findViewById lookups.
                holder = new CourseViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CourseViewHolder) convertView.getTag();
            }
            JSONObject object = courseList.optJSONObject(position);
            holder.getNameText().setText(object.optString("name"));
            // playTime is read as text here for formatSeconds, and as an int below as the progress
            // bar maximum.
            holder.getTimeText().setText("时长:"+LMApplication.formatSeconds(object.optString("playTime")));
            holder.getPersonText().setText("学分:"+object.optString("credit"));
            ImageLoader.getInstance(PMyCourseActivity.this).displayImage(holder.getLogoImage(), object.optString("imgUrl"));
            // 按用户类型选择进度条样式
            int id = R.drawable.shape_corner_type1;
            // The user type must parse as an integer. Types 1, 2, 5 and 6 pick their own progress
            // drawable; any other value keeps shape_corner_type1.
            switch (Integer.parseInt(LMApplication.getUserType())) {
                case 1:
                    id = R.drawable.progressbar_bg1;
                    break;
                case 2:
                    id = R.drawable.progressbar_bg2;
                    break;
                case 5:
                    id = R.drawable.progressbar_bg5;
                    break;
                case 6:
                    id = R.drawable.progressbar_bg6;
                    break;
            }
            holder.getProgressBar().setProgressDrawable(getDrawable(id));
            // A row counts as studied only when courseStudyhistory exists and its string form is
            // non-empty; otherwise it shows the unfinished icon and 0%.
            if (object.has("courseStudyhistory") && LMApplication.allNotEmpty(new String[]{object.optString("courseStudyhistory")})) {
                JSONObject objects = object.optJSONObject("courseStudyhistory");
                // isOver equal to 1 forces a full bar regardless of played time.
                if (objects.optInt("isOver") == 1) {
                    holder.getFinishedImage().setImageResource(R.mipmap.xwancheng);
                    holder.getProgressBar().setMax(100);
                    holder.getProgressBar().setProgress(100);
                    holder.getProText().setText("完成度:100%");
                } else {

                    holder.getFinishedImage().setImageResource(R.mipmap.xweiwancheng);
                    int times = object.optInt("playTime");
                    int progress = objects.optInt("playedTime");
                    // Percent is playedTime / playTime * 100, rounded to a whole number by
                    // DecimalFormat. For example, playTime 600 and playedTime 150 give 25, shown
                    // as 25%. The bar takes the raw values as max and progress, so it shows the
                    // same ratio.
                    String p = new DecimalFormat("0").format(((double) progress / times) * 100);
                    holder.getProgressBar().setMax(times);
                    holder.getProgressBar().setProgress(progress);
                    holder.getProText().setText("完成度:" + p + "%");
                }
            } else {
                holder.getFinishedImage().setImageResource(R.mipmap.xweiwancheng);
                holder.getProgressBar().setProgress(0);
                holder.getProText().setText("完成度:0%");
            }
            return convertView;
        }
        /**
         * Holds the row's seven child views, looked up once per inflated row.
         */
        class CourseViewHolder {
            private TextView nameText, timeText, personText, proText;
            private ImageView logoImage, finishedImage;
            private ProgressBar progressBar;
            CourseViewHolder(View v) {
                nameText = v.findViewById(R.id.tv_xcourse_courseName);
                logoImage = v.findViewById(R.id.iv_xcourse_logo);
                timeText = v.findViewById(R.id.tv_xcourse_time);
                personText = v.findViewById(R.id.tv_xcourse_person);
                proText = v.findViewById(R.id.tv_xcourse_pro);
                progressBar = v.findViewById(R.id.view_probar);
                finishedImage = v.findViewById(R.id.wanchenImageView);
            }

            public ImageView getFinishedImage() {
                return finishedImage;
            }

            public TextView getProText() {
                return proText;
            }

            public TextView getNameText() {
                return nameText;
            }

            public TextView getTimeText() {
                return timeText;
            }

            public TextView getPersonText() {
                return personText;
            }

            public ImageView getLogoImage() {
                return logoImage;
            }

            public ProgressBar getProgressBar() {
                return progressBar;
            }
        }
    }

    /**
     * 短暂延迟后重新加载列表
     */
    class CourseRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Back on the main thread, starts the actual request.
            loadCourseList();
            super.onPostExecute(result);
        }
    }
}
