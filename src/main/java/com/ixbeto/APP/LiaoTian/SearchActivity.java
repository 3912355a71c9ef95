/*
 * Runs a keyword search of the contact list against the server and shows the paged results in a
 * pull-to-refresh list. Both the title bar's search button and the reminder view's retry states
 * call resetList, which jumps to the top and starts a refresh from the start; each refresh runs
 * SearchRefreshTask, which waits 500 ms and then calls requestSearch on the UI thread.
 * requestSearch picks the page from the list's current pull direction and posts the keyword, then
 * replaces or extends the shared results array that the adapter reads. The list mode stays
 * restricted until a response (or the empty-keyword check) sets it back to BOTH.
 */
package com.ixbeto.APP.LiaoTian;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.shared.base.chat.common.core.event.CloseEvent;

/**
 * 搜索通讯录界面
 */
public class SearchActivity extends MyActivity {

    /**
     * Rows shown by the adapter; a pull from the start replaces it, a pull from the end appends to
     * it.
     */
    public JSONArray results = new JSONArray();
    public EditText searchEditText;
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public SearchAdapter adapter;
    /**
     * Last page loaded so far; it is reset to 0 on a fresh search and raised by one on each
     * successful load-more.
     */
    public int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tongxunlu);
        initTitleBar();
        initSearchInput();
        initListAndReminder();
    }

    public final void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setTitleLineViewColor("#00000000");
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        // Back button: closes the keyboard first so it does not stay on screen after finish.
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                finish();
            }
        });

        lmTitleView.setRightTextViewName("搜索");
        // The search button does not call requestSearch directly; it goes through resetList so the
        // search shares the pull-to-refresh flow and page rules.
        lmTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                resetList();
            }
        });
    }

    public final void initSearchInput() {
        searchEditText = (EditText) findViewById(R.id.cxtjEditText);
    }

    public void initListAndReminder() {
        adapter = new SearchAdapter();

        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH allows pull-down (new search from page 0) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            }
        });
        // Every refresh, from either direction or from resetList, goes through the delayed task
        // rather than the network call itself.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new SearchRefreshTask().execute();
            }
        });

        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // State 1 is ignored; states 2 and 3 restart the search from the top.
                if (state == 1) {
                } else if (state == 2 || state == 3) {
                    resetList();
                }
            }
        });
    }

    /**
     * Scrolls to the first row and forces a refresh from the start, so requestSearch sees
     * PULL_FROM_START and asks for page 0.
     */
    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        // Narrowing the mode here is what makes getCurrentMode report PULL_FROM_START in
        // requestSearch and in its callback.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * Must run on the UI thread, since it reads the input and changes views; SearchRefreshTask
     * calls it from onPostExecute.
     */
    public final void requestSearch() {
        int pageNo;

        // An empty box sends no request; the refresh is ended and the mode restored so the list
        // can be pulled again.
        if (searchEditText.getText().length() < 1) {
            // 加载失败的时候“停止刷新”，或向上刷新查询页码不变
            listView.onRefreshComplete();
            reminderView.setFriendlyReminderStateFailure("请输入关键字");
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            return;
        }

        // Example: pageIndex is 2 and the user pulls up, so pageNo is 3; a pull-down always asks
        // for page 0.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNo = 0;
        } else {
            pageNo = pageIndex + 1;
        }

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("pageNo", "" + pageNo);
        maps.put("zgid", LMApplication.getNewUserId());
        maps.put("cxtj", searchEditText.getText().toString().trim());
        // The trimmed keyword goes out as cxtj, with the current user id as zgid; results 1, 2 and
        // 3 are handled below as success, failure and timeout.
        HttpHelper.requestPost(this, "搜索记录", "app/getTxlByCxtj", maps, "正在搜索",
                new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int result, String msg) {
                // Stops the spinner for every result code before the result is handled.
                listView.onRefreshComplete();
                // 请求失败的时候提示
                switch (result) {
                case 1:
                    reminderView.hide();
                    try {
                        JSONArray resultsJSONArray = new JSONArray(msg);
                        // 刷新数据, 在下拉和上提的刷新事件中请求.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            pageIndex = 0;
                            results = resultsJSONArray;
                        } else {
                            // Counts the page even if it came back empty, so the next pull-up asks
                            // for the page after it.
                            pageIndex++;
                            for (int i = 0; i < resultsJSONArray.length(); i++) {
                                JSONObject jsonObject = resultsJSONArray.getJSONObject(i);
                                results.put(jsonObject);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // A failed first page is shown in the reminder view in place of the list; a failed
                // load-more only shows a toast so the rows already loaded stay visible.
                case 2:
                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        reminderView.setFriendlyReminderStateFailure(msg);
                    } else {
                        LMApplication.showToast(SearchActivity.this, msg);
                    }
                    break;

                case 3:
                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        reminderView.setFriendlyReminderStateOvertime(msg);
                    } else {
                        LMApplication.showToast(SearchActivity.this, msg);
                    }
                    break;
                }
                // Re-enables both pull directions after resetList had restricted them.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    // 通讯录列表适配器
    public class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows the shared array, so notifyDataSetChanged is enough after it is
            // replaced or extended.
            return results.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position has no JSON object.
            JSONObject jsonObject = null;

            try {
                jsonObject = results.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int arg0) {
            // Rows have no stable ids; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View viewFromList, ViewGroup parent) {
            SearchViewHolder viewHolder;
            View view = viewFromList;

            // Inflates only when the list has no recycled row, and keeps the holder in the tag so
            // findViewById runs once per row view.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_tongxunlu_cell, null, false);
                viewHolder = new SearchViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (SearchViewHolder) view.getTag();
            }

            try {
                JSONObject jsonObject = results.getJSONObject(position);
                viewHolder.nameView.setText(jsonObject.optString("name"));
                viewHolder.contentView.setText(jsonObject.optString("phone"));
                LMApplication.decodeBase64Image(viewHolder.avatarView, jsonObject.optString("photo"), R.mipmap.default_head);
                // The dial handler reads the row from this tag when clicked, so a recycled view
                // always dials the number of the row it currently shows.
                viewHolder.telView.setTag(position);
                viewHolder.telView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The phone number is taken from the data at click time, not from the text
                        // shown in the row.
                        final JSONObject jsonObject = results.optJSONObject((int) v.getTag());
                        final String phone = jsonObject.optString("phone");
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + phone);
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
                viewHolder.stateView.setTag(position);
                viewHolder.stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This handler uses the position captured when the row was bound, and it
                        // sends the contact's id field where the chat call takes a phone argument.
                        final JSONObject jsonObject = results.optJSONObject((int) position);
                        final String phone = jsonObject.optString("id");
                        final String name = jsonObject.optString("name");
                        final String photo = jsonObject.optString("photo");
                        // After opening the chat it closes this screen and posts a CloseEvent on
                        // the default EventBus for any subscribers.
                        TongXunLuActivity.openChat(SearchActivity.this, phone, name, photo);
                        finish();
                        EventBus.getDefault().post(new CloseEvent("close"));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public class SearchViewHolder {
            public CircleImageView avatarView;
            public TextView nameView;
            public TextView contentView;
            public TextView stateView;
            public TextView telView;

            public SearchViewHolder(View view) {
                avatarView = (CircleImageView) view.findViewById(R.id.userIcoImageView);
                nameView = (TextView) view.findViewById(R.id.nameTextView);
                contentView = (TextView) view.findViewById(R.id.contentTextView);
                stateView = (TextView) view.findViewById(R.id.bstateTextView);
                telView = (TextView) view.findViewById(R.id.telTextView);
            }
        }
    }

    // 延时后发起搜索请求的刷新任务
    public class SearchRefreshTask extends AsyncTask<Void, Void, String[]> {
        /**
         * 在程序开始刷新的时候回调。
         * 此方法是调用在非UI线程中，不能操作交互UI
         */
        @Override
        public String[] doInBackground(Void... params) {
            // The 500 ms pause runs off the UI thread; an interrupt only cuts it short and the
            // search still runs.
            try {
                // Simulates a background job.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * 此方法是调用在UI线程中，发起搜索请求。
         */
        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the UI thread, which is why the request and its view updates
            // are started here.
            requestSearch();
            super.onPostExecute(result);
        }
    }
}
