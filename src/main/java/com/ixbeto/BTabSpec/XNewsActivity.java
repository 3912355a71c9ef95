/*
 * Shows a paged list of articles for the "type" extra of the launching intent, in a
 * pull-to-refresh list. A pull from the top reloads page 1 and replaces the held array, while a
 * pull from the bottom asks for the page after the last one loaded and appends to it. Each pull
 * starts NewsRefreshTask, which waits about a second off the main thread and then calls
 * loadArticles on the main thread. The response callback updates articles and page and notifies
 * NewsAdapter, which reads articles directly. Tapping a row opens AWebViewActivity on a detail URL
 * built from the article id and the user id.
 */
package com.ixbeto.BTabSpec;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XNewsActivity extends MyActivity {

    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    /**
     * Backing data shared with NewsAdapter. It starts empty, so getCount is 0 until the first
     * successful response. A top refresh replaces the reference and a load-more appends to it.
     */
    public JSONArray articles = new JSONArray();
    public NewsAdapter adapter;
    /**
     * Number of the last page loaded. It only advances when a load-more page returns rows, so an
     * empty or failed request asks for the same page again next time. Example: with page 2, a
     * bottom pull requests pageNo 3, and page becomes 3 only if that page has rows.
     */
    public int page = 1;

    /**
     * The list's current mode is read here to pick the page and read again in the callback to
     * choose between replace and append. This relies on the mode staying unchanged until the
     * callback sets it back to BOTH at its end.
     */
    public final void loadArticles() {
        // Both branches below overwrite this value.
        int pageNo = 1;
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNo = 1;
        } else {
            pageNo = page + 1;
        }

        Map<String, String> params = new HashMap<>();
        // Read from the intent on each call and sent as given.
        String type=getIntent().getStringExtra("type");
        params.put("jdzxType",type);
        params.put("pageType","1");
        // Sent as a string, like every parameter in the map.
        params.put("pageSize", "30");
        params.put("pageNo", "" + pageNo);
        HttpHelper.requestGet(this, "\u8bf7\u6c42\u66f4\u591a\u8d44\u8baf", "articleService/getArticleByPageForWork", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String result) {
                // Called before any branch, so the refresh indicator stops even on the early
                // returns below.
                listView.onRefreshComplete();
                // 1 成功, 2 失败, 3 超时
                switch (state) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject root = new JSONObject(result);
                            // Three outcomes count as "no data": a missing key, a value that
                            // optString renders empty, or a value that is not a non-empty array. A
                            // top refresh then shows a failure message in the reminder view, and a
                            // load-more shows a toast.
                            if (root.has("articleList") && LMApplication.allNotEmpty(root.optString("articleList"))) {
                                if (root.optJSONArray("articleList") != null && root.optJSONArray("articleList").length() != 0) {
                                    JSONArray pageArr = root.optJSONArray("articleList");
                                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                        page = 1;
                                        // The old rows are dropped; the adapter picks up the new
                                        // array after notifyDataSetChanged.
                                        articles = pageArr;
                                    } else {
                                        page = page + 1;

                                        // getJSONObject throws JSONException on a non-object
                                        // entry. The catch below then leaves the rows appended so
                                        // far in place and skips notifyDataSetChanged.
                                        for (int i = 0; i < pageArr.length(); i++)
                                            articles.put(pageArr.getJSONObject(i));
                                    }

                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                        reminderView.setFriendlyReminderStateFailure("\u6682\u65e0\u6570\u636e");
                                    } else {
                                        LMApplication.showToast(XNewsActivity.this, "\u6682\u65e0\u66f4\u591a\u6570\u636e");
                                    }
                                    // Returning here skips the setMode(BOTH) call at the end of
                                    // the callback, so the list keeps its current mode.
                                    return;
                                }
                                break;
                            } else {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("\u6682\u65e0\u6570\u636e");
                                } else {
                                    LMApplication.showToast(XNewsActivity.this, "\u6682\u65e0\u66f4\u591a\u6570\u636e");
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged. Control reaches the break and the
                            // mode reset, and the list is left unchanged.
                            e.printStackTrace();
                        }
                        break;
                    // On failure, the server-supplied text in result is what the user sees.
                    case 2:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(XNewsActivity.this, result);
                        }
                        break;
                    // On timeout, a top refresh uses the reminder view's overtime state instead of
                    // its failure state.
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(XNewsActivity.this, result);
                        }
                        break;
                }
                // Puts both pull directions back after every outcome that does not return early.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xexam);
        initTitleBar();
        initViews();
    }

    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        // The title comes from the "name" extra.
        titleView.setTitleName(getIntent().getStringExtra("name"));
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void initViews() {
        // Wires the list to the adapter, item taps, the refresh task and the reminder view's retry
        // states.
        this.listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        this.reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        this.adapter = new NewsAdapter();
        this.listView.setAdapter(adapter);
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the JSONObject returned by NewsAdapter.getItem for that position.
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(XNewsActivity.this, AWebViewActivity.class);
                // The detail URL is baseUrl plus a fixed page path, the articleId and the current
                // user id. It is passed under the "date" key.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/zx_info.html?id=" + item.optString("articleId") + "&userId=" + LMApplication.getUid());
                intent.putExtra("name", "\u8d44\u8baf\u8be6\u60c5");
                XNewsActivity.this.startActivity(intent);
            }
        });
        // Every pull goes through NewsRefreshTask rather than calling loadArticles directly.
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                //刷新时的任务
                new NewsRefreshTask().execute();
            }
        });
        this.reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // State 1 is ignored. States 2 and 3 restart loading from the top through
                // resetList.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetList();
                        break;
                }
            }
        });
    }

    /**
     * Scrolls to the first row and forces PULL_FROM_START before setRefreshing. The load that
     * follows then requests page 1 and replaces articles instead of appending.
     */
    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * Sleeps for about a second in the background and returns null. onPostExecute then runs
     * loadArticles on the main thread. An interrupt only cuts the wait short.
     */
    public class NewsRefreshTask extends AsyncTask<Void, Void, String[]> {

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
            loadArticles();
            super.onPostExecute(result);
        }
    }

    /**
     * Reads the outer articles field on every call, so a replaced array is shown after
     * notifyDataSetChanged.
     */
    public class NewsAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return articles.length();
        }

        /**
         * Returns null, with the stack trace logged, when the position is out of range or the
         * entry is not an object.
         */
        @Override
        public Object getItem(int position) {
            JSONObject item = null;
            try {
                item = articles.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NewsViewHolder holder = null;

            // A new row view is inflated only when there is none to recycle. Its holder is stored
            // as the tag and read back on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xnews, null, false);
                holder = new NewsViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }

            // optJSONObject returns null instead of throwing for a bad position.
            JSONObject article = articles.optJSONObject(position);
            holder.titleView.setText(article.optString("title"));
            holder.typeView.setText("[" + article.optString("simpleName") + "]");
            holder.timeView.setText(article.optString("publishTimeStr"));
            // The click count is placed between two fixed label strings.
            holder.countView.setText("\u6d4f\u89c8\u91cf\uff1a" + article.optString("clickNum") + "\u6b21");
            article.optString("imageUrl");

            return convertView;
        }

        /**
         * Caches the four TextViews of a row, looked up once when the row is inflated.
         */
        public class NewsViewHolder {
            public TextView titleView;
            public TextView typeView;
            public TextView countView;
            public TextView timeView;

            public NewsViewHolder(View itemView) {
                this.titleView = (TextView) itemView.findViewById(R.id.tv_xnews_title);
                this.typeView = (TextView) itemView.findViewById(R.id.tv_xnews_type);
                this.countView = (TextView) itemView.findViewById(R.id.tv_xnews_count);
                this.timeView = (TextView) itemView.findViewById(R.id.tv_xnews_time);

            }
        }
    }
}
