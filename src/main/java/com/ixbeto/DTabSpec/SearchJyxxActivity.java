/*
 * Searches job postings by the keyword typed into the edit box and shows them in a pull-to-refresh
 * list that can page forward, opening a detail screen when a row is tapped. The search button and
 * taps on the failure or timeout reminder call resetList, which scrolls to the top, switches the
 * list to pull-from-start mode and puts it into the refreshing state. The list's refresh listener
 * runs RefreshTask, which calls loadJobs after a short delay. The loadJobs callback either
 * replaces data or appends to it, depending on the list's current mode, and then notifies the
 * adapter, which reads the shared data field. The list stays DISABLED until a search has answered.
 */
package com.ixbeto.DTabSpec;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.http.HttpHelper;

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
 * Package: com.ixbeto.DTabSpec
 * Description：职位关键词搜索
 */
public class SearchJyxxActivity extends MyActivity {
    public PullToRefreshListView listView;
    public JobListAdapter adapter;
    public FriendlyReminderView reminderView;
    public EditText keywordEditText;
    /**
     * Rows shown by the adapter; the first-page response replaces this array and later pages are
     * appended to it, so the adapter has to read this field on every call rather than keep its own
     * reference.
     */
    public JSONArray data = new JSONArray();
    /**
     * Index of the last page that parsed successfully; a failed page does not advance it, so the
     * next pull asks for the same page again.
     */
    public int page = 0;

    public final void loadJobs() {
        // Only a completely empty box is rejected, with the message shown in the reminder view and
        // pulling disabled; a box of spaces passes and is sent trimmed to an empty jobName.
        if (keywordEditText.getText().length()<1) {
            listView.onRefreshComplete();
            reminderView.setFriendlyReminderStateFailure("请输入关键字");
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            return;
        }
        // A pull from the top always asks for page 0, and any other mode asks for the next page:
        // after pages 0 and 1 have loaded, page is 1 and this sends pageNo 2.
        final int p = listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START ? 0 : page + 1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", "" + p);
        params.put("jobName", keywordEditText.getText().toString().trim());
        String tip="正在搜索";
        HttpHelper.requestPost(this, "根据职位名称搜索", "app/work/list", params, tip, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, final String msg) {
                // Ending the refresh first stops the indicator whatever the outcome, including the
                // parse-failure path.
                listView.onRefreshComplete();
                // 1: success, 2: failure, 3: timeout
                switch (state) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONArray array = new JSONArray(msg);
                            // The mode is read again when the response arrives: a top pull
                            // replaces all rows and resets page, and anything else appends and
                            // advances page by one.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                page = 0;
                                data = array;
                            } else {
                                page++;
                                for (int i = 0; i < array.length(); i++) {
                                    data.put(array.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A body that is not a JSON array leaves data, page and the list
                            // unchanged; pulling is still set to BOTH below.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // First-page failures take over the screen through the reminder view,
                        // whose tap handler retries; failures while loading more only show a toast
                        // and keep the rows already shown.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(msg);
                        } else {
                            LMApplication.showToast(SearchJyxxActivity.this, msg);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(msg);

                        } else {
                            LMApplication.showToast(SearchJyxxActivity.this, msg);
                        }
                        break;
                }
                // Reached after every outcome, this enables pulling in both directions, so
                // load-more becomes available once a search has answered.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }

        });

    }

    public final void initKeywordView() {
        keywordEditText = (EditText) findViewById(R.id.cxtjEditText);
    }

    public void initListView() {
        adapter = new JobListAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem gives the JSONObject at that row; its id is passed to the detail screen
                // as a string, which optString makes empty when the key is missing.
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(SearchJyxxActivity.this, PMyJyxxXiangQingActivity.class);
                intent.putExtra("id", object.optString("id"));
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull, from either end, goes through the delayed task; loadJobs then reads
                // the list's mode to choose the page.
                new RefreshTask().execute();
            }
        });
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int event) {

                // Failure and timeout layouts reload the list when tapped
                switch (event) {
                    // Case 2 has no break, so it falls through and both failure and timeout run
                    // resetList; any other event value does nothing.
                    case 2:

                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        // The value is in #AARRGGBB form with alpha zero, which gives a fully transparent divider
        // line.
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(SearchJyxxActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                finish();
            }
        });
        titleView.setRightTextViewName("搜索");
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard, then starts a fresh page-0 search through resetList.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(SearchJyxxActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                resetList();
            }
        });
    }

    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        // PULL_FROM_START is what makes loadJobs request page 0 and replace data instead of
        // appending to it.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_jyxx);
        // The handlers set here use listView and reminderView, which initListView assigns; they
        // fire only on clicks after onCreate has returned.
        initTitleBar();
        initKeywordView();
        initListView();
    }

    public class JobListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the current data field on each call, so an array swapped in by the callback
            // shows after notifyDataSetChanged.
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                // A position with no readable object is caught and yields null.
                object = data.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JobViewHolder jobViewHolder;
            // Each row view is inflated once and its TextViews are cached in a holder on the
            // view's tag, then reused for later positions.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmjyxx, null, false);
                jobViewHolder = new JobViewHolder(convertView);
                convertView.setTag(jobViewHolder);
            } else {
                jobViewHolder = (JobViewHolder) convertView.getTag();
            }
            JSONObject job = data.optJSONObject(position);
            jobViewHolder.jobNameView.setText("职位名称：" + job.optString("jobName"));
            jobViewHolder.jobTypeView.setText("职位类别：" + job.optString("positionTypeName"));
            jobViewHolder.jobDescView.setText("职位描述：" + job.optString("jobDescription"));
            String salary = job.optString("salary");
            // optString gives an empty string for a missing key and the text null for a JSON null;
            // both, like an empty value, show the negotiable-salary label.
            if (salary == null || "".equals(salary) || "null".equals(salary)) {
                jobViewHolder.salaryView.setText("薪资：面议");
            } else {
                jobViewHolder.salaryView.setText("薪资：" + job.optString("salary"));
            }

            return convertView;
        }

        public class JobViewHolder {
            public TextView jobNameView;
            public TextView jobTypeView;
            public TextView jobDescView;
            public TextView salaryView;

            public JobViewHolder(View view) {
                this.jobNameView = (TextView) view.findViewById(R.id.tv_pmyjyxx_zwmc);
                this.jobTypeView = (TextView) view.findViewById(R.id.tv_pmyjyxx_zwlb);
                this.jobDescView = (TextView) view.findViewById(R.id.tv_pmyjyxx_zwms);
                this.salaryView = (TextView) view.findViewById(R.id.tv_pmyjyxx_xz);
            }
        }
    }

    /**
     * Waits briefly in the background, then loads the list.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Sleeps 500 ms off the main thread; an interrupt only ends the wait early, and
                // the load still follows.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the main thread, so loadJobs can touch the views and start the
            // request from here.
            loadJobs();
            super.onPostExecute(result);
        }
    }
}
