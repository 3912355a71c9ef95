/*
 * Runs a keyword search over people records and shows the paged results in a pull-to-refresh list;
 * tapping a row opens a detail screen chosen by the "type" intent extra. The title-bar search
 * button and the reminder view's retry both call resetListToTop. That method starts a refresh
 * whose listener runs RefreshTask, which waits half a second off the main thread and then calls
 * search. search picks the page from the list's current mode and currentPage, and its response
 * callback either replaces or extends resultArray before notifying the adapter. resultArray and
 * currentPage are shared by the adapter, the click handler and the search callback.
 */
package com.ixbeto.APP.FuWuSheGong;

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

public class SearchTypeActivity extends MyActivity {

    public EditText searchEditText;

    /**
     * Index of the last page merged into resultArray: reset to 0 when a first page arrives and
     * incremented once per appended page.
     */
    public int currentPage = 0;

    public SearchResultAdapter adapter;

    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;

    /**
     * Backing data for the adapter, replaced on a first-page result and appended to on later
     * pages, so getCount and getView always read its current contents.
     */
    public JSONArray resultArray = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_type);

        initTitleBar();
        initSearchEditText();
        initListView();
    }

    public final void initSearchEditText() {
        searchEditText = (EditText) findViewById(R.id.cxtjEditText);
    }

    /**
     * Shows the "暂无" placeholder whenever LMApplication.allNotEmpty rejects the text, so a blank
     * phone number never leaves the cell empty.
     */
    public void setTextOrEmpty(TextView textView, String text) {
        if (LMApplication.allNotEmpty(new String[]{text})) {
            textView.setText(text);
        } else {
            textView.setText("暂无");
        }
    }

    /**
     * Adapter over resultArray, where each row is one JSON object from the search response.
     */
    public class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return resultArray.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null after logging when the position has no JSON object, so callers get null
            // rather than an exception.
            JSONObject jo = null;
            try {
                jo = resultArray.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jo;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position and by their own "ryid"
            // field instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Recycled rows carry their ViewHolder as the view tag, so findViewById runs only once
            // per inflated cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_type_cell, null, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            JSONObject jo = resultArray.optJSONObject(position);

            vh.nameTextView.setText(jo.optString("xm"));
            setTextOrEmpty(vh.telTextView, jo.optString("lxdh"));
            vh.evaluateTextView.setText(jo.optString("zjhm"));
            vh.typeTextView.setText(jo.optString("ejgkxz"));
            vh.hujiTextView.setText(jo.optString("hjdDzmc"));

            LMApplication.setStatusText(vh.ryTypeTextView, jo.optString("rylx"));

            // The "zp" field goes to LMApplication.decodeBase64Image together with a default head
            // drawable.
            LMApplication.decodeBase64Image(vh.iconImageView, jo.optString("zp"), R.mipmap.default_head);

            return convertView;
        }

        public class ViewHolder {
            public TextView nameTextView;
            public TextView telTextView;
            public TextView evaluateTextView;
            public TextView typeTextView;
            public TextView hujiTextView;
            public TextView ryTypeTextView;
            public CircleImageView iconImageView;

            public ViewHolder(View view) {
                nameTextView = (TextView) view.findViewById(R.id.nameTextView);
                telTextView = (TextView) view.findViewById(R.id.telTextView);
                iconImageView = (CircleImageView) view.findViewById(R.id.userIcoImageView);
                evaluateTextView = (TextView) view.findViewById(R.id.evaluateTextView);
                typeTextView = (TextView) view.findViewById(R.id.typeTextView);
                hujiTextView = (TextView) view.findViewById(R.id.hujiTextView);
                ryTypeTextView = (TextView) view.findViewById(R.id.rytypeTextView);
            }
        }
    }

    public void initListView() {
        adapter = new SearchResultAdapter();

        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // Pulling stays disabled until the first search sets a mode, so an empty list cannot be
        // refreshed by dragging.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jo = (JSONObject) parent.getAdapter().getItem(position);

                Intent intent = null;
                // The "type" extra chooses the detail screen, and each screen receives the row's
                // "ryid". For example, type 3 opens RenYuanJieLingXiangQingActivity. Any value
                // outside 1 to 6, including the default 0, ignores the tap.
                switch (getIntent().getIntExtra("type", 0)){
                    case 1:
                        intent = new Intent(SearchTypeActivity.this, JiaFangDengJiXiangQingActivity.class);
                        intent.putExtra("ryid", jo.optString("ryid"));
                        startActivity(intent);
                        break;

                    case 2:
                        intent = new Intent(SearchTypeActivity.this, NiaoJianXiangQingActivity.class);
                        intent.putExtra("ryid", jo.optString("ryid"));
                        startActivity(intent);
                        break;

                    case 3:
                        intent = new Intent(SearchTypeActivity.this, RenYuanJieLingXiangQingActivity.class);
                        intent.putExtra("ryid", jo.optString("ryid"));
                        startActivity(intent);
                        break;

                    case 4:
                        intent = new Intent(SearchTypeActivity.this, JuZhuDiSGAddActivity.class);
                        intent.putExtra("ryid", jo.optString("ryid"));
                        startActivity(intent);
                        break;

                    case 5:
                        intent = new Intent(SearchTypeActivity.this, GuanKongRenYuanXiangQingActivity.class);
                        intent.putExtra("ryid", jo.optString("ryid"));
                        startActivity(intent);
                        break;

                    case 6:
                        intent = new Intent(SearchTypeActivity.this, YdgkXqActivity.class);
                        intent.putExtra("ryid", jo.optString("ryid"));
                        startActivity(intent);
                        break;
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every refresh, whether from a user pull or from resetListToTop, goes through
                // RefreshTask, which then runs search.
                new RefreshTask().execute();
            }
        });

        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // 2 = failure, 3 = overtime: retry the search
                switch (state){
                    // Other states take no action; only a failed or timed-out first-page load
                    // offers the retry.
                    case 1:
                        break;

                    case 2:
                    case 3:
                        resetListToTop();
                        break;
                }
            }
        });
    }

    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);

        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finish so it does not stay over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                finish();
            }
        });

        titleView.setRightTextViewName("搜索");
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                // Starts a fresh first-page search with the keyboard already dismissed.
                resetListToTop();
            }
        });
    }

    /**
     * Scrolls to the first row and sets PULL_FROM_START, so search requests page 0 and the
     * callback replaces the results rather than appending. Only then does setRefreshing start the
     * refresh that reaches the listener set in initListView.
     */
    public void resetListToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * Delays the search by half a second in the background. The work itself happens in
     * onPostExecute on the main thread, where search can update views.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Interruption simply ends the wait early, and the result is always null.
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            search();

            super.onPostExecute(result);
        }
    }

    public final void search(){
        // An empty keyword ends the refresh indicator, shows a prompt in the reminder view and
        // disables pulling again, without any request. The check uses the untrimmed text.
        if (searchEditText.getText().length() < 1) {
            listView.onRefreshComplete();
            reminderView.setFriendlyReminderStateFailure("请输入关键字");
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            return;
        }

        // A pull from the start asks for page 0, and any other mode asks for the page after
        // currentPage. For example, with pages 0 and 1 already loaded, currentPage is 1 and the
        // request sends pageNo 2.
        int pageNumber = 0;
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNumber = 0;
        } else {
            pageNumber = currentPage + 1;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", pageNumber + "");
        params.put("zgid", LMApplication.getNewUserId());
        params.put("gjz",searchEditText.getText().toString().trim());
        // The same "type" extra that picks the detail screen also goes to the server as a query
        // parameter.
        params.put("type",""+getIntent().getIntExtra("type",0));
        HttpHelper.requestPost(this, "根据姓名搜索", "app/souSuo", params, "正在搜索", new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String result) {
                // The refresh indicator is stopped first, so it ends on every outcome, not just on
                // success.
                listView.onRefreshComplete();

                // 1 = success, 2 = failure, 3 = overtime
                switch (state) {
                    case 1:
                        reminderView.hide();

                        try {
                            JSONArray array = new JSONArray(result);
                            // The mode is read again here because the callback uses it to decide
                            // between replacing and appending. A first page resets currentPage to
                            // 0, and a later page adds its rows to the end and advances
                            // currentPage by one.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                currentPage = 0;
                                resultArray = array;
                            } else {
                                currentPage ++;
                                for (int i = 0; i < array.length(); i ++) {
                                    resultArray.put(array.getJSONObject(i));
                                }
                            }

                            // If parsing fails, the list and currentPage are left as they were
                            // before the request.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                        // A failed first page fills the reminder view, since there is nothing to
                        // show. A failed later page only shows a toast, so the rows already loaded
                        // stay visible.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(SearchTypeActivity.this, result);
                        }
                        break;

                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(SearchTypeActivity.this, result);
                        }
                        break;
                }
                // After any response, both pull directions are enabled. With BOTH set, the current
                // mode during a pull reports which end was dragged, so pulling from the end loads
                // the next page and pulling from the start reloads page 0.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }
}
