/*
 * Lists the current user's blog posts with pull-to-refresh and opens a post's detail page in
 * AWebViewActivity on tap. A pull or a reminder-view retry starts RefreshTask, which sleeps one
 * second in the background and then calls loadBlogs through the static reload. loadBlogs replaces
 * the blogs array that BlogAdapter reads through getBlogs and notifies the adapter. While the list
 * is in PULL_FROM_START mode, empty or failed results go to the reminder view; in any other mode
 * they go to a toast.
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
import android.widget.ListView;
import android.widget.TextView;

import app.http.HttpHelper;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jinducon.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMyBlogActivity extends MyActivity {
    public PullToRefreshListView listView;
    public PMyBlogActivity.BlogAdapter blogAdapter;
    public FriendlyReminderView reminderView;
    /**
     * Empty until the first successful load, and loadBlogs replaces it wholesale.
     */
    public JSONArray blogs = new JSONArray();

    public final void loadBlogs()
    {
        // The path differs from the answers request only in its service number, and it embeds the
        // user id from LMApplication.getUid the same way.
        HttpHelper.requestGet(PMyBlogActivity.this, "我的博客", "/myApplicationService/9/" + LMApplication.getUid() + "/0", null, null, new HttpHelper.ResponseCallback()
        {

            @Override
            public void onResult(int resultCode, String result)
            {
                // Stops the pull animation before any branch, including the early return below.
                listView.onRefreshComplete();
                switch (resultCode)
                {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject json = new JSONObject(result);
                            // A missing key, an empty string, a value that is not an array and an
                            // empty array all count as no data, so {"list":[]} lands here.
                            if( !json.has("list") || !LMApplication.allNotEmpty(json.optString("list")) || json.optJSONArray("list") == null || json.optJSONArray("list").length() == 0)
                            {
                                if( listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START )
                                {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                }
                                else
                                {
                                    LMApplication.showToast(PMyBlogActivity.this, "暂无更多数据");
                                }
                                // This return skips the mode reset at the end, so a
                                // PULL_FROM_START set by scrollToTop stays in force.
                                return;
                            }
                            JSONArray list = json.optJSONArray("list");
                            // Old rows are replaced, not merged, and the request is the same
                            // whichever way the user pulled.
                            blogs = list;
                            blogAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Code 2 shows the server message in the reminder's failure state and code 3
                    // shows it in the overtime state, or either one appears as a toast outside
                    // PULL_FROM_START.
                    case 2:
                        if( listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START )
                        {
                            reminderView.setFriendlyReminderStateFailure(result);
                        }
                        else
                        {
                            LMApplication.showToast(PMyBlogActivity.this, result);
                        }
                        break;
                    case 3:
                        if( listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START )
                        {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        }
                        else
                        {
                            LMApplication.showToast(PMyBlogActivity.this, result);
                        }
                        break;
                }
                // Any response that gets past the empty-list check reopens pulls from both ends.
                listView.setMode( PullToRefreshBase.Mode.BOTH);
            }

        });

    }

    /**
     * Looks up the title view by id, so setContentView must already have run; tapping the left
     * area finishes the activity.
     */
    public final void initTitle()
    {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleName("我的博客");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                PMyBlogActivity.this.finish();
            }

        });
    }

    /**
     * Depends on the layout being set, and it connects the adapter, row taps, the pull listener
     * and the reminder retry.
     */
    public final void initViews()
    {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);

        blogAdapter = new PMyBlogActivity.BlogAdapter();
        listView.setAdapter(blogAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The post's id field and the user id build the detail URL, passed under "date"
                // with the page title under "name".
                JSONObject json = (JSONObject) parent.getAdapter().getItem(position);
               Intent intent = new Intent(PMyBlogActivity.this, AWebViewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl+"infoAPP/bk_info.html?id=" + json.optString("id")+"&userId="+LMApplication.getUid());
                intent.putExtra("name", "博客详情");
                PMyBlogActivity.this.startActivity(intent);
            }

        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // A new task is built for each pull because an AsyncTask instance can be executed
                // only once.
                new PMyBlogActivity.RefreshTask().execute();
            }

        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {

            @Override
            public void onState(int state)
            {
                // States 2 and 3 both retry through scrollToTop; any other state is ignored.
                switch( state )
                {
                    //服务器请求失败，点击重新加载
                    case 2:
                        scrollToTop();
                        break;
                    //服务器访问超时，点击重新加载
                    case 3:
                        scrollToTop();
                        break;
                }
            }

        });
    }

    /**
     * Jumps to the first row and narrows the mode to PULL_FROM_START, so the next empty or failed
     * load shows in the reminder view rather than as a toast.
     */
    public void scrollToTop()
    {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same activity_pmyquestion layout as PMyAnswerActivity, which supplies the
        // title, list and reminder ids. This call must precede initTitle and initViews, and no
        // request is sent here.
        setContentView(R.layout.activity_pmyquestion);
        initTitle();
        initViews();
    }

    /**
     * Reads blogs through getBlogs on every call, so a new array is seen as soon as
     * notifyDataSetChanged runs.
     */
    public class BlogAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return getBlogs(PMyBlogActivity.this).length();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions and elements that are not objects are logged and give null.
            JSONObject answers = null;
            try {
                answers = getBlogs(PMyBlogActivity.this).getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return answers;
        }

        @Override
        public long getItemId(int position) {
            // All rows share id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            PMyBlogActivity.BlogAdapter.ViewHolder holder;
            // Inflates only when no row is offered for reuse; reused rows carry their ViewHolder
            // as their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_pmyblog, null,false);
                holder = new PMyBlogActivity.BlogAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (PMyBlogActivity.BlogAdapter.ViewHolder) convertView.getTag();

            try {
                JSONObject json = getBlogs(PMyBlogActivity.this).getJSONObject(position);
                // The name shown is the signed-in user's name from LMApplication, not a field of
                // the post.
                holder.nameView.setText(LMApplication.getUserName());
                // nearestModifyDate is parsed as epoch milliseconds. A missing or non-numeric value
                // leaves the time empty.
                try {
                    holder.timeView.setText(LMApplication.formatDateTime(Long.parseLong(json.optString("nearestModifyDate"))));
                } catch (NumberFormatException e) {
                    holder.timeView.setText("");
                }
                // getString throws on a missing key, so a missing title, summary or keyWords
                // leaves that field and any later ones with the reused row's text.
                holder.titleView.setText(json.getString("title"));
                holder.contentView.setText(json.getString("summary"));
                holder.countView.setText(json.getString("keyWords"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Holds the five text views of one item_pmyblog row so getView avoids repeating the
         * lookups.
         */
        public class ViewHolder
        {
            public ViewHolder(View view)
            {
                titleView = (TextView)view.findViewById(R.id.tv_pmyblog_title);
                timeView = (TextView)view.findViewById(R.id.tv_pmyblog_time);
                nameView = (TextView)view.findViewById(R.id.tv_pmyblog_name);
                contentView = (TextView)view.findViewById(R.id.tv_pmyblog_content);
                countView = (TextView)view.findViewById(R.id.tv_myblog_count);
            }
            public TextView titleView,timeView,nameView,contentView,countView;
        }
    }

    public class RefreshTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        public String[] doInBackground(Void... params)
        {
            try {
                // Pauses one second off the main thread, and an interrupt just ends the pause
                // early; the null result goes unused.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(String[] result)
        {
            // Runs on the main thread, where loadBlogs and the adapter update take place.
            PMyBlogActivity.reload(PMyBlogActivity.this);

            super.onPostExecute(result);
        }

    }

    /**
     * These static accessors give the inner classes access to the activity's fields. setBlogs
     * swaps the array without notifying the adapter, so callers must do that themselves.
     */
    public static void reload(PMyBlogActivity blogActivity) {
        blogActivity.loadBlogs();
    }
    public static PullToRefreshListView getListView(PMyBlogActivity blogActivity) {
        return blogActivity.listView;
    }
    public static JSONArray getBlogs(PMyBlogActivity blogActivity) {
        return blogActivity.blogs;
    }
    public static JSONArray setBlogs(PMyBlogActivity blogActivity,JSONArray arrayNews){
        blogActivity.blogs = arrayNews;
        return blogActivity.blogs;
    }
    public static BlogAdapter getBlogAdapter(PMyBlogActivity blogActivity){
        return blogActivity.blogAdapter;
    }

}
