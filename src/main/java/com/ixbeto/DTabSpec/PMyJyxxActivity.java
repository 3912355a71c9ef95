/*
 * Shows a paged list of job entries fetched from the app/work/list endpoint in a pull-to-refresh
 * list, and opens a detail screen or a search screen on tap. Each pull starts a RefreshTask, which
 * waits half a second off the UI thread and then calls loadJobList. That method reads the list's
 * current mode to choose between reloading page 0 and fetching the next page. The items array and
 * pageIndex are shared by the response callback and JobAdapter, so the adapter renders whatever
 * the last successful response left in items. resetListState, reached through the reminder view's
 * listener, puts the list back into a start-mode refresh.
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
import android.widget.LinearLayout;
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

public class PMyJyxxActivity extends MyActivity {
    //	界面变量
    public FriendlyReminderView reminderView;
    /**
     * Set to Mode.BOTH so the user can pull from either end; its current mode is what loadJobList
     * uses to tell a reload from a next-page request.
     */
    public PullToRefreshListView listView;
    public JobAdapter adapter;

    //	数据变量
    public JSONArray items = new JSONArray();
    /**
     * Number of the last page that loaded successfully; it stays unchanged when a request fails,
     * so the next pull from the end asks for the same page again.
     */
    public int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiu_ye_xin_xi);
        initTitleBar();
        initData();
        initViews();
    }

    /**
     * The background step returns no data and only delays, so the pull indicator stays visible for
     * a moment; the real request starts from onPostExecute on the UI thread.
     */
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... voids) {

            // 模拟获取数据
            try {
                // An interruption is ignored and simply ends the wait early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            return null;
        }

        // 延时结束后加载列表数据
        @Override
        public void onPostExecute(String[] result) {
            // loadJobList runs here rather than in doInBackground because it reads the list's mode
            // and its callback updates views.
            loadJobList();

            super.onPostExecute(result);
        }
    }

    public final void initData() {
    }

    public void initViews() {
        adapter = new JobAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The tapped row's JSON object supplies the "id" extra, which the detail screen
                // reads in its onCreate.
                JSONObject object = JSONObject.class.cast(parent.getAdapter().getItem((index)));
                Intent intent = new Intent(PMyJyxxActivity.this, PMyJyxxXiangQingActivity.class);
                intent.putExtra("id", object.optString("id"));
                startActivity(intent);
            }
        });

//        下拉或上拉时延时刷新列表
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A new task is made for each pull, since an AsyncTask instance can be executed
                // only once.
                new RefreshTask().execute();
            }
        });

        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // Only states 2 and 3 act, and both reset the list so a fresh first-page load
                // follows; state 1 and any other value are ignored.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetListState();
                        break;
                }
            }
        });
    }

    public final void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setTitleLineViewColor("#00000000");
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout bottomLinearLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);
        bottomLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PMyJyxxActivity.this, SearchJyxxActivity.class);    // 岗位搜索
                //将查询类型传给下一界面
                intent.putExtra("type",1);
                startActivity(intent);
            }
        });
    }

    public final void loadJobList() {
        // Start mode means a pull-down reload of page 0; any other mode requests the page after
        // the last loaded one, for example pageIndex 2 sends pageNo 3.
        int pageNo = (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) ? 0 : pageIndex + 1;

        Map<String, String> params = new HashMap<>();
        params.put("pageNo", pageNo + "");

        HttpHelper.requestPost(PMyJyxxActivity.this, "就业信息列表", "app/work/list", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int resultType, String response) {
                // The pull indicator is cleared first, whatever the result type.
                listView.onRefreshComplete();

                switch (resultType) {
                    case 1:
                        reminderView.hide();

                        try {
                            // The response body must be a bare JSON array; any other body lands in
                            // the catch and leaves items and pageIndex unchanged.
                            JSONArray _items = new JSONArray(response);
                          // 下拉刷新，替换列表
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                pageIndex = 0;
                                items = _items;
                            } else {
                                // pageIndex advances only after a successful end-mode response,
                                // matching the pageNo that was sent: from 2, a request for page 3
                                // moves it to 3. An empty array still advances it.
                                ++pageIndex;
                                // 上拉加载，追加到列表
                                for (int index = 0; index < _items.length(); ++index) {
                                    items.put(_items.getJSONObject(index));
                                }
                            }

                          // 刷新适配器
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 2:
                        // Errors on a reload replace the list with the reminder view's failure
                        // state, while errors during paging only show a toast and keep the loaded
                        // rows visible.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(response);
                        } else
                            LMApplication.showToast(PMyJyxxActivity.this, response);
                        break;

                    case 3:
                        // Same split as above, using the reminder view's overtime state.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(response);
                        } else
                            LMApplication.showToast(PMyJyxxActivity.this, response);
                        break;
                }

                // Restores both pull directions, because resetListState narrows the mode to start
                // only.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public void resetListState() {
        // Jumping to the top and forcing start mode make a refresh started by setRefreshing count
        // as a reload in loadJobList, which then asks for page 0 and replaces the items.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    //	列表内容适配器
    public class JobAdapter extends BaseAdapter {

        //	列表成员列表控制器
        public class ViewHolder {
            public TextView jobNameView;           // 职位名称
            public TextView categoryView;          // 职位类别
            public TextView descriptionView;       // 职位描述
            public TextView salaryView;           // 薪资

            /**
             * Looks up the four row text views once per inflated row; getView stores the holder as
             * the view's tag so recycled rows skip the lookup.
             */
            public ViewHolder(View view) {
                jobNameView = (TextView) view.findViewById(R.id.tv_pmyjyxx_zwmc);
                categoryView = (TextView) view.findViewById(R.id.tv_pmyjyxx_zwlb);
                descriptionView = (TextView) view.findViewById(R.id.tv_pmyjyxx_zwms);
                salaryView = (TextView) view.findViewById(R.id.tv_pmyjyxx_xz);
            }
        }

        @Override
        public int getCount() {
            // The row count follows items, so the notifyDataSetChanged call after each load is
            // what makes new pages appear.
            return items.length();
        }

        @Override
        public Object getItem(int i) {
            // Returns null when the index holds no JSON object; the exception is only logged.
            JSONObject object = null;
            try {
                object = items.getJSONObject(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler works from the item object, not from this
            // id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;

            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pmjyxx, null, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            JSONObject object = items.optJSONObject(i);

            // 给控件添加值
            holder.jobNameView.setText("职位名称：" + object.optString("jobName"));
            holder.categoryView.setText("职位类别：" + object.optString("positionTypeName"));
            holder.descriptionView.setText("职位描述：" + object.optString("jobDescription"));
            // 给薪资赋值
            String salary = object.optString("salary");
            // optString yields an empty string for a missing key and the text "null" for a JSON
            // null, so all these cases show the fixed negotiable-salary label instead.
            if (salary == null || "".equals(salary) || "null".equals(salary)) {
                holder.salaryView.setText("薪资：面议");
            } else {
                holder.salaryView.setText("薪资：" + object.optString("salary"));
            }

            return view;
        }

    }

}
