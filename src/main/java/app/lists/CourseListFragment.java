/*
 * Shows the current user's favourited courses in a pull-to-refresh list, and opens a course page
 * in a web view when a row is tapped. onCreateView binds the two views and then wires the
 * listeners. A pull from either end starts CourseRefreshTask, which waits about one second and
 * then calls loadCourses on the main thread. loadCourses fetches the whole list, replaces the
 * shared items array and notifies CourseAdapter, which reads items for every row. The list's
 * current mode decides whether an empty or failed result goes to the reminder view or to a toast.
 */
package app.lists;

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
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.http.HttpHelper;
import app.res.image.ImageLoader;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.tianyou.jinducon.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程收藏列表
 */

public class CourseListFragment extends Fragment {
    /**
     * Both views are assigned in bindViews and stay null until onCreateView has run.
     */
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    /**
     * Starts as an empty array, so the adapter reports zero rows before the first load. The
     * adapter reads this field on every call, so reassigning it and then calling
     * notifyDataSetChanged is enough to redraw.
     */
    public JSONArray items = new JSONArray();
    public CourseAdapter adapter;

    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Holds the host activity rather than the parameter; it is used for requests, toasts,
        // intents and image loading.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pxcourse, container, false);
        // bindViews must run first, because setupListeners dereferences listView and reminderView.
        bindViews(view);
        setupListeners();
        return view;
    }

    public void setupListeners() {
        adapter = new CourseAdapter();
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                Intent infoIntent = new Intent(context, CWebViewActivity.class);
                // With uid 42 and objectId 7 this gives baseUrl +
                // "infoAPP/play_course.html?userId=42&kpointId=7&type=1". The "date" extra carries
                // the page URL and "name" carries the screen title.
                infoIntent.putExtra("date", LMApplication.baseUrl + "infoAPP/play_course.html?userId=" + LMApplication.getUid() + "&kpointId=" + item.optString("objectId") + "&type=" + 1);
                infoIntent.putExtra("name", "课程详情");
                startActivity(infoIntent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull starts a fresh task, and the load itself runs from that task's
                // onPostExecute.
                new CourseRefreshTask().execute();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // Only reminder states 2 and 3 lead to scrollToTop; any other state is ignored.
                switch (state) {
                    case 2:
                    case 3:
                        scrollToTop();
                        break;
                }
            }
        });
    }

    public void scrollToTop() {
        listView.getRefreshableView().setSelection(0);
        // Narrows the mode to PULL_FROM_START before setRefreshing, because loadCourses branches
        // on the current mode to route empty or failed results to the reminder view.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    public final void bindViews(View view) {
        listView = view.findViewById(R.id.pullToRefreshListView);
        reminderView = view.findViewById(R.id.friendlyReminderView);
    }

    public final void loadCourses() {
        // There is no paging: every call requests the full course list for the current uid, with
        // the fixed path segment 4.
        HttpHelper.requestGet(context, "收藏课程", "/myApplicationService/" + 4 + "/" + LMApplication.getUid() + "/course",
                null, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String results) {
                // Stops the refresh indicator first, whatever the outcome.
                listView.onRefreshComplete();
                switch (state) {
                    case 1: //success
                    {
                        reminderView.hide();
                        try {
                            JSONObject o = new JSONObject(results);
                            // A missing key, an empty string as judged by allNotEmpty, a non-array
                            // value, and a zero-length array all count as no data; for example
                            // {"list":[]} takes this branch.
                            if (!o.has("list") || !LMApplication.allNotEmpty(o.optString("list")) || o.optJSONArray("list") == null || o.optJSONArray("list").length() == 0) {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(context, "暂无更多数据");
                                }
                                // Returning here skips the setMode(BOTH) call below, so the mode
                                // stays as it was.
                                return;
                            }
                            JSONArray array = o.optJSONArray("list");
                            // Rows are replaced, not appended, so a pull from the bottom reloads
                            // the same full list.
                            items = array;
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the previous rows stay on screen.
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2://failure
                    {
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(results);
                        } else {
                            LMApplication.showToast(context, results);
                        }
                    }
                    break;
                    case 3://overtime
                    {
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(results);
                        } else {
                            LMApplication.showToast(context, results);
                        }
                    }
                    break;
                }
                // Restores both pull directions after a handled response, undoing the narrowing
                // done by scrollToTop.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Only adds a delay. doInBackground sleeps 1000 ms off the main thread and ignores
     * interruption, then onPostExecute calls loadCourses on the main thread.
     */
    public class CourseRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            loadCourses();
            super.onPostExecute(result);
        }
    }

    public class CourseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position is out of range or the element is not an object,
            // because the exception is caught.
            JSONObject o = null;
            try {
                o = items.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the layout_ attributes on the item layout's root
                // are not applied.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmycourse, null, false);
                holder = new CourseViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // Reuses the holder stored on a recycled row, so findViewById runs once per
                // inflated row.
                holder = (CourseViewHolder) convertView.getTag();
            }
            JSONObject o = items.optJSONObject(position);
            holder.courseName.setText(o.optString("name"));
            // The label means "favourited time", and the timestamp is formatted by formatDate with
            // 1 as its second argument.
            holder.time.setText("收藏时间：" + LMApplication.formatDate(o.optLong("addTime"), 1));
            ImageLoader.getInstance(context).displayImage(holder.logo, o.optString("imgUrl"), R.mipmap.default_image_h);
            return convertView;
        }

        public class CourseViewHolder {
            public TextView courseName;
            public ImageView logo;
            public TextView time;

            public CourseViewHolder(View view) {
                courseName = view.findViewById(R.id.tv_xcourse_courseName);
                logo = view.findViewById(R.id.iv_xcourse_logo);
                time = view.findViewById(R.id.tv_xcourse_time);
            }
        }
    }
}
