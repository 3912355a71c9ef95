/*
 * Shows the current user's answers in a pull-to-refresh list and opens the matching question page
 * in AWebViewActivity when a row is tapped. A pull in either direction, or a retry from the
 * reminder view, starts RefreshTask, which waits one second off the main thread and then calls
 * loadAnswers through the static reload. loadAnswers asks the server for the user's list and, on
 * success, replaces the answers array that AnswerAdapter reads through getAnswers, then notifies
 * the adapter. The list's current mode decides where problems are reported: PULL_FROM_START sends
 * them to the reminder view, and any other mode sends them to a toast.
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

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMyAnswerActivity extends MyActivity {

    public PullToRefreshListView listView;
    public AnswerAdapter answerAdapter;
    public FriendlyReminderView reminderView;

    /**
     * Starts empty, so the adapter reports zero rows before the first successful load; loadAnswers
     * swaps in a new array rather than appending to this one.
     */
    public JSONArray answers = new JSONArray();

    public final void loadAnswers()
    {
        // The path embeds the current user id from LMApplication.getUid, and the response arrives
        // in onResult as a result code plus a text body.
        HttpHelper.requestGet(PMyAnswerActivity.this, "我的回答", "/myApplicationService/5/" + LMApplication.getUid() + "/0", null, null, new HttpHelper.ResponseCallback()
        {

            @Override
            public void onResult(int resultCode, String result)
            {
                // Ends the pull animation before any branch, including the early return below, so
                // the list is never left in its refreshing state.
                listView.onRefreshComplete();
                // Code 1 carries the JSON body, and codes 2 and 3 carry a message shown in the
                // reminder's failure or overtime state; any other code only reaches the mode
                // reset.
                switch (resultCode)
                {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject json = new JSONObject(result);
                            // A missing key, an empty string, a value that is not an array and an
                            // empty array are all treated alike, so {"list":[]} lands here while
                            // {"list":[{...}]} goes on to replace the rows.
                            if( !json.has("list") || !LMApplication.allNotEmpty(json.optString("list")) || json.optJSONArray("list") == null || json.optJSONArray("list").length() == 0)
                            {
                                if( listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START )
                                {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                }
                                else
                                {
                                    LMApplication.showToast(PMyAnswerActivity.this, "暂无更多数据");
                                }
                                // Returning here skips the setMode(BOTH) at the end, so the list
                                // keeps whatever mode it had, such as PULL_FROM_START after
                                // scrollToTop.
                                return;
                            }
                            JSONArray list = json.optJSONArray("list");
                            // The same request is sent whichever way the user pulled, and the
                            // previous rows are replaced, not merged.
                            answers = list;
                            answerAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        if( listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START )
                        {
                            reminderView.setFriendlyReminderStateFailure(result);
                        }
                        else
                        {
                            LMApplication.showToast(PMyAnswerActivity.this, result);
                        }
                        break;
                    case 3:
                        if( listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START )
                        {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        }
                        else
                        {
                            LMApplication.showToast(PMyAnswerActivity.this, result);
                        }
                        break;
                }
                // Reopens pulls from both ends after scrollToTop had narrowed the mode to
                // PULL_FROM_START for a retry.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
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
        titleView.setTitleName("我的回答");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                PMyAnswerActivity.this.finish();
            }

        });
    }

    /**
     * Also depends on the layout being set, and it wires the adapter, row taps, the pull listener
     * and the reminder retry together.
     */
    public final void initViews()
    {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);

        answerAdapter = new AnswerAdapter();
        listView.setAdapter(answerAdapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row's questionId and the user id form the query of the detail page, passed
                // under the extra key "date" with the page title under "name".
                JSONObject json = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(PMyAnswerActivity.this, AWebViewActivity.class);
                intent.putExtra("date", LMApplication.baseUrl+"infoAPP/wd_info.html?id=" + json.optString("questionId")+"&userId="+LMApplication.getUid());
                intent.putExtra("name", "问答详情");
                PMyAnswerActivity.this.startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // A new task is built for each pull because an AsyncTask instance can be executed
                // only once.
                new RefreshTask().execute();
            }

        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {

            @Override
            public void onState(int state)
            {
                // Both retry states go through scrollToTop so that the reload runs in
                // PULL_FROM_START mode; any other state is ignored.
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
     * Prepares a retry from the top by selecting row 0 and setting PULL_FROM_START, so the next
     * empty or failed load is shown in the reminder view instead of a toast. The mode returns to
     * BOTH once a response gets past the empty-list check.
     */
    public void scrollToTop()
    {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * 重新加载数据
     * @param answerActivity
     */
    public static void reload(PMyAnswerActivity answerActivity) {
        answerActivity.loadAnswers();
    }
    /**
     * These static accessors let the inner adapter and task reach the activity's fields.
     * setAnswers swaps the array without notifying the adapter, so a caller must call
     * notifyDataSetChanged itself.
     */
    public static PullToRefreshListView getListView(PMyAnswerActivity answerActivity) {
        return answerActivity.listView;
    }
    public static JSONArray getAnswers(PMyAnswerActivity answerActivity) {
        return answerActivity.answers;
    }
    public static AnswerAdapter getAnswerAdapter(PMyAnswerActivity answerActivity){
        return answerActivity.answerAdapter;
    }
    public static JSONArray setAnswers(PMyAnswerActivity answerActivity,JSONArray arrayNews){
        answerActivity.answers = arrayNews;
        return answerActivity.answers;
    }

    /**
     * setContentView has to come before initTitle and initViews, which both look up views by id.
     * onCreate itself sends no request; rows appear only after a refresh runs loadAnswers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmyquestion);
        initTitle();
        initViews();
    }

    /**
     * Reads the activity's answers array on every call, so swapping that array and calling
     * notifyDataSetChanged is all it takes to redraw the list.
     */
    public class AnswerAdapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return getAnswers(PMyAnswerActivity.this).length();
        }

        @Override
        public Object getItem(int position) {
            // Any lookup failure, such as a position beyond the array or an element that is not an
            // object, is logged and yields null.
            JSONObject answers = null;
            try {
                answers = getAnswers(PMyAnswerActivity.this).getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return answers;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
           AnswerAdapter.ViewHolder holder;
            // Inflates a row only when the list offers none to reuse; a reused row carries its
            // ViewHolder as its tag, which avoids repeating the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_pmyanswer, null,false);
                holder = new AnswerAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (AnswerAdapter.ViewHolder) convertView.getTag();

            try {
                // getString throws when a key is missing, and the catch below then leaves that
                // field and the ones after it showing whatever the reused row held before.
                JSONObject json = getAnswers(PMyAnswerActivity.this).getJSONObject(position);
                holder.numView.setText(json.getString("userName"));
                holder.titleView.setText(json.getString("questionsTitle"));
                holder.contentView.setText("【我的回答】"+json.getString("content"));;
                // addTime is read as epoch milliseconds in a string. A non-numeric value leaves the
                // time empty.
                try {
                    String str = formatTime(Long.parseLong(json.getString("addTime")));
                    holder.timeView.setText(str);
                } catch (NumberFormatException e) {
                    holder.timeView.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Caches the four text views of one item_pmyanswer row; the getters return the same fields
         * that getView sets directly.
         */
        public class ViewHolder
        {
            public ViewHolder(View view)
            {
                titleView = (TextView)view.findViewById(R.id.tv_pmyquestion_title);
                timeView = (TextView)view.findViewById(R.id.tv_pmyquestion_time);
                numView = (TextView)view.findViewById(R.id.tv_pmyquestion_num);
                contentView = (TextView)view.findViewById(R.id.tv_pmyquestion_content);
            }
            public TextView titleView,timeView,numView,contentView;
            public TextView getNumView() {return numView;}
            public TextView getTitleView(){return titleView;}
            public TextView getTimeView(){return timeView;}
            public TextView getContentView(){return contentView;}
        }
    }

    public class RefreshTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        public String[] doInBackground(Void... params)
        {
            try {
                // The one-second pause runs off the main thread, and an interrupt only cuts it
                // short; the null result is never read.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(String[] result)
        {
           // onPostExecute runs on the main thread, so loadAnswers and the later adapter update
           // happen there.
           reload(PMyAnswerActivity.this);

            super.onPostExecute(result);
        }

    }

    /**
     * Formats epoch milliseconds in the device's default time zone with a new formatter on each
     * call; for example, 0 gives 1970-01-01 00:00 when that zone is UTC.
     */
    public String formatTime(long str)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(new Date(str));
    }
}
