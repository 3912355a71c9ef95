/*
 * Lists the current user's questions from a GET to myApplicationService keyed by uid, and opens
 * each one as a web page. A pull-down runs loadQuestions, which replaces the whole list; there is
 * no paging. The reminder view's listener puts the list into its refreshing state for any state
 * other than 1, so a retry from the reminder follows the same path. questions is the shared state:
 * the callback replaces it and QuestionAdapter reads it on each call.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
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

/**
 * 我的提问：与"我的回答"同一布局、同一服务，列出自己提的问题，点击看问答详情
 */
public class PMyQuestionActivity extends MyActivity {
    private PullToRefreshListView listView;
    private FriendlyReminderView reminderView;
    private BaseAdapter adapter;
    /**
     * Starts empty and is replaced only by a non-empty list, so an empty answer leaves earlier
     * rows in place.
     */
    private JSONArray questions = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmyquestion);
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleName("我的提问");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);
        // Only pull-down is enabled, because the loader always fetches the full list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PMyQuestionActivity.this, AWebViewActivity.class);
                // The question id from the tapped row and the current uid go into the page URL
                // passed as the "date" extra. The page title goes in the "name" extra.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/wd_info.html?id=" + questions.optJSONObject(position).optString("id") + "&userId=" + LMApplication.getUid());
                intent.putExtra("name", "问答详情");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadQuestions();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                if (state != 1) listView.setRefreshing(false);
            }
        });
    }

    public final void loadQuestions() {
        // The path carries the fixed segment 3, the current uid and a trailing 0; no parameters or
        // loading text are passed.
        HttpHelper.requestGet(this, "我的提问", "myApplicationService/3/" + LMApplication.getUid() + "/0", null, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String result) {
                // The pull indicator is stopped first, so it closes whatever the result.
                listView.onRefreshComplete();
                switch (resultCode) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONArray list = new JSONObject(result).optJSONArray("list");
                            // A missing or empty "list" shows the reminder view's failure state
                            // with a no-data message and returns before the adapter is notified.
                            if (list == null || list.length() == 0) {
                                reminderView.setFriendlyReminderStateFailure("暂无数据");
                                return;
                            }
                            questions = list;
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A body that is not a JSON object is only logged; by this point the
                            // reminder view has already been hidden.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        reminderView.setFriendlyReminderStateFailure(result);
                        break;
                    // Any result code other than 1, 2 or 3 changes nothing on screen.
                    case 3:
                        reminderView.setFriendlyReminderStateOvertime(result);
                        break;
                }
            }
        });
    }

    class QuestionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return questions.length();
        }

        @Override
        public Object getItem(int position) {
            return questions.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows use the item_pmyanswer layout; a view is inflated only when none is
                // recycled.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmyanswer, null, false);
            }
            JSONObject json = questions.optJSONObject(position);
            ((TextView) convertView.findViewById(R.id.tv_pmyquestion_title)).setText(json.optString("title"));
            ((TextView) convertView.findViewById(R.id.tv_pmyquestion_content)).setText(json.optString("content"));
            ((TextView) convertView.findViewById(R.id.tv_pmyquestion_num)).setText("回答数：" + json.optString("replyCount"));
            ((TextView) convertView.findViewById(R.id.tv_pmyquestion_time)).setText(json.optString("modelTime"));
            return convertView;
        }
    }
}
