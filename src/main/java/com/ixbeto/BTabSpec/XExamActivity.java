/*
 * Shows a paged exam list whose kind comes from the launching Intent, lets the user pull to reload
 * or extend it, and opens web pages for an exam or its question bank from two buttons in each row.
 * A pull in either direction runs ExamRefreshTask, which waits about one second off the UI thread
 * and then calls loadExams. Its callback replaces or appends to examList, which ExamListAdapter
 * renders directly. pageIndex and the list's current pull mode together decide which page is
 * fetched and whether results replace or extend the list. The Intent's date extra is read both as
 * the request type and to decide whether the bank button shows, and its title extra names the
 * screen.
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

import app.http.HttpHelper;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XExamActivity extends MyActivity {

    private PullToRefreshListView    listView;  // 下拉列表
    public FriendlyReminderView reminderView;   // 友情提示窗

    /**
     * Backing data for the adapter: replaced on a refresh, appended to on a load-more, and read by
     * getCount, getItem and getView.
     */
    private JSONArray                examList = new JSONArray();   // 考试列表

    private ExamListAdapter          adapter;   // 考试列表适配器
    /**
     * Last page successfully loaded; it advances only when a load-more returns a non-empty list,
     * so an empty or failed load-more retries the same page.
     */
    public int                       pageIndex = 1;   // 页码

    // 获取考试列表
    private void loadExams() {

        // 得到页码
        int pageno = 1;

        // A refresh requests page 1; a load-more requests pageIndex + 1, e.g. after pages 1 and 2
        // have loaded, pageIndex is 2 and pageNo 3 is requested.
        if (listView.getCurrentMode() == PULL_FROM_START) {
            pageno = 1;
        } else {
            pageno = pageIndex + 1;
        }

        // 构建参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", LMApplication.getUid());

        // 判断用户类型
        String userType = (LMApplication.getUserType().equals("11")) ? "2" : LMApplication.getUserType();
        params.put("userType", userType);

        // 列表类型
        String type = getIntent().getStringExtra("date");
        params.put("type", type);

        // Pages here hold 20 items, so a load-more adds at most 20 rows.
        params.put("pageSize", "20");
        params.put("pageNo", "" + pageno);

        // 发送请求，获取考试列表
        HttpHelper.requestGet(this, "学习考试", "examService/getExamList", params, null, new HttpHelper.ResponseCallback() {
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
                            // A missing, empty or zero-length list counts as no data, so the else
                            // branch shows an empty-state message and examList is left untouched.
                            if (object.has("list") && LMApplication.allNotEmpty(object.optString("list")) == true &&
                                    object.optJSONArray("list") != null && object.optJSONArray("list").length() != 0) {

                                JSONArray list = object.optJSONArray("list");

                                // 是否刷新数据
                                if (listView.getCurrentMode() == PULL_FROM_START) {

                                    // A refresh drops the old rows by replacing the array; a
                                    // load-more copies each new object onto the end and advances
                                    // pageIndex by one.
                                    pageIndex = 1;
                                    examList = list;

                                } else {

                                    pageIndex++;
                                    for (int i = 0; i < list.length(); i++) {
                                        examList.put(list.getJSONObject(i));
                                    }
                                }

                                // 刷新列表
                                adapter.notifyDataSetChanged();

                            } else {

                                if (listView.getCurrentMode() == PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(XExamActivity.this, "暂无更多数据");
                                }
                                return;
                            }

                        } catch (JSONException e) {
                            // A body that is not valid JSON leaves examList and pageIndex
                            // unchanged and falls through to the mode reset after the switch.
                            e.printStackTrace();
                        }

                    } break;

                    case 2: {

                        if (listView.getCurrentMode() == PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(message);
                        } else {
                            LMApplication.showToast(XExamActivity.this, message);
                        }

                    } break;

                    case 3: {

                        if (listView.getCurrentMode() == PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(message);
                        } else {
                            LMApplication.showToast(XExamActivity.this, message);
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
        // The title text comes from the Intent's title extra, so the same screen can be labelled
        // per list type.
        titleView.setTitleName(getIntent().getStringExtra("title"));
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
        adapter = new ExamListAdapter();
        listView.setAdapter(adapter);

        // 模式
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // 点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Row taps do nothing; navigation happens only through the status and bank views,
            // whose listeners are set in getView.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });

        // 下拉刷新、上拉加载
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // 延时后加载数据
                new ExamRefreshTask().execute();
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

        // Scrolls to the first row and switches to pull-from-start only, so the next loadExams
        // call takes the refresh branch and requests page 1. setRefreshing(false) asks the list to
        // enter its refreshing state without scrolling.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /*
            下拉刷新
         */
    private class ExamRefreshTask extends AsyncTask<Void, Void, String[]> {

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
         * onPostExecute runs on the UI thread, which is where loadExams touches the list and
         * reminder views.
         */
        @Override
        public void onPostExecute(String[] result) {

            // 刷新
            loadExams();

            super.onPostExecute(result);
        }
    }

    /**
     * loadExams is called only from ExamRefreshTask, so no request is sent until a refresh is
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
     * 考试列表适配器
     */
    public class ExamListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows examList directly, so notifyDataSetChanged must follow every
            // change to that array.
            return examList.length();
        }

        @Override
        public Object getItem(int position) {

            Object object = null;

            try {
                // An out-of-range position or a non-object entry is caught here and yields null
                // instead of throwing.
                object = examList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the buttons work from positions and captured item JSON, not
            // ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ExamViewHolder holder = null;

            // A new row is inflated and given a holder only when there is no view to recycle;
            // recycled rows reuse the holder from their tag, so texts, icons, backgrounds and
            // listeners are all set again below.
            if (convertView == null) {

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xstuexam_bottom, null, false);
                holder = new ExamViewHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (ExamViewHolder) convertView.getTag();
            }

            // 获取试题详情
            final JSONObject exam = examList.optJSONObject(position);
            holder.titleView.setText(exam.optString("bankName")); // 题库名称
            holder.typeView.setText("分类：" + exam.optString("typeName")); // 题库类型
            holder.countView.setText("题数：" + exam.optString("bankCount") + "题"); // 试题数量

            // 根据状态设置图标
            if (exam.optInt("bankDiff") == 1) {
                holder.finishedIcon.setImageResource(R.mipmap.xwancheng);  // 完成图标
            } else {
                holder.finishedIcon.setImageResource(R.mipmap.xweiwancheng);  // 未完成
            }

            // 获取背景图
            int imageID = R.drawable.shape_corner_type1;
            // User types 1, 2, 5 and 6 each have their own corner shape, and any other type keeps
            // the type1 default set above; both buttons share the chosen background. A non-numeric
            // user type makes parseInt throw.
            switch (Integer.parseInt(LMApplication.getUserType())) {

                case 1 :
                    imageID = R.drawable.shape_corner_type1;
                    break;
                case 2 :
                    imageID = R.drawable.shape_corner_type2;
                    break;
                case 5 :
                    imageID = R.drawable.shape_corner_type5;
                    break;
                case 6 :
                    imageID = R.drawable.shape_corner_type6;
                    break;
            }
            holder.statusView.setBackground(getDrawable(imageID));
            holder.bankView.setBackground(getDrawable(imageID));

            // equals is called on the date extra, so the Intent must carry it; list type "1" hides
            // the bank button.
            if (getIntent().getStringExtra("date").equals("1")) {
                holder.bankView.setVisibility(View.GONE);
            }

            // 设置状态
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Looks the item up by the position captured for this bind and sends its id,
                    // together with the current user id, to the exam detail page.
                    JSONObject object = (JSONObject) adapter.getItem(position);

                    Intent intent = new Intent(XExamActivity.this, AWebViewActivity.class);
                    intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ks_info.html?id=" + object.optString("id") + "&userId=" + LMApplication.getUid());
                    intent.putExtra("name", "考试详情");

                    // 打开考试详情
                    startActivity(intent);
                }
            });

            holder.bankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    JSONObject object = (JSONObject) adapter.getItem(position);

                    Intent intent = new Intent(XExamActivity.this, AWebViewActivity.class);
                    // The bank page takes the id of the exam object captured at bind time, passed
                    // as bankId; no user id is sent here.
                    intent.putExtra("date", LMApplication.baseUrl + "infoAPP/result_tk.html?bankId=" + exam.optString("id"));
                    intent.putExtra("name", "题库详情");

                    // 打开题库详情
                    startActivity(intent);
                }
            });

            return convertView;
        }

        // ViewHolder
        public class ExamViewHolder {

            public TextView  titleView;   // 标题
            public TextView  typeView;   // 题库类型
            public TextView  countView;   // 题目数量
            public TextView  statusView;   // 考试状态
            public TextView  bankView;     // 题库
            public ImageView finishedIcon; // 完成状态图标

            /**
             * Looks up the six row views once per inflated row, so recycled rows skip repeated
             * findViewById calls.
             */
            public ExamViewHolder (View view) {

                titleView = (TextView) view.findViewById(R.id.tv_xexam_title);
                typeView = (TextView) view.findViewById(R.id.tv_xexam_typeName);
                countView = (TextView) view.findViewById(R.id.tv_xexam_bankCount);
                statusView = (TextView) view.findViewById(R.id.tv_xexam_status);
                bankView = (TextView) view.findViewById(R.id.tv_xexam_tiku);
                finishedIcon = (ImageView) view.findViewById(R.id.wanchenImageView);
            }
        }
    }
}
