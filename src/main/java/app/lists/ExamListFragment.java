/*
 * Lists the current user's exam records 30 per page, and opens a result page in a web view when a
 * row is tapped. The flow matches the other list fragments: a pull starts ExamRefreshTask, which
 * waits about one second and then calls loadExams. Unlike them, loadExams keeps a page counter. A
 * pull from the top requests page 1 and replaces the rows, while any other mode requests the next
 * page and appends to items. The list's current mode also decides whether empty or failed results
 * appear in the reminder view or in a toast.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.http.HttpHelper;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的考试
 */

public class ExamListFragment extends Fragment {
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    /**
     * Shared by loadExams and ExamAdapter. It is replaced on a top refresh and grown on a bottom
     * load.
     */
    public JSONArray items = new JSONArray();
    public ExamAdapter adapter;
    /**
     * The last page merged into items. It only changes after a non-empty successful response.
     */
    public int pageNo = 1;

    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pmyexam, container, false);
        // bindViews must precede setupListeners, which uses the bound views.
        bindViews(view);
        setupListeners();
        return view;
    }

    public void setupListeners() {

        adapter = new ExamAdapter();
        adapter = new ExamAdapter();
        // Both pull directions share one listener; loadExams tells them apart by the current mode.
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                Intent infoIntent = new Intent(context, AWebViewActivity.class);
                // The record id comes from the nested examRecord object, not from the top level.
                // With recordsId 9 and uid 42 the URL ends
                // "result_info.html?recordsId=9&userId=42".
                infoIntent.putExtra("date", LMApplication.baseUrl + "infoAPP/result_info.html?recordsId=" + item.optJSONObject("examRecord").optString("recordsId") + "&userId=" + LMApplication.getUid());
                infoIntent.putExtra("name", "试题解析");
                startActivity(infoIntent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new ExamRefreshTask().execute();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // Only reminder states 2 and 3 lead to scrollToTop.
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
        // Forces PULL_FROM_START so that the next load in loadExams requests page 1 and replaces
        // the rows.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    public final void bindViews(View view) {
        listView = view.findViewById(R.id.pullToRefreshListView);
        reminderView = view.findViewById(R.id.friendlyReminderView);
    }

    public final void loadExams() {
        // Page choice: a top pull requests 1, any other mode requests pageNo + 1. For example,
        // with pageNo 2 a pull from the bottom requests page 3.
        int no = 1;
        if (listView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
            no = pageNo + 1;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", LMApplication.getUid());
        params.put("type", "1");
        // The page size is fixed at 30 and sent as a string, like every other parameter.
        params.put("pageSize", "30");
        params.put("pageNo", no + "");

        HttpHelper.requestGet(context, "我的考试", "examService/getMyExamList",
                params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String results) {
                // Stops the refresh indicator before any branch runs.
                listView.onRefreshComplete();
                switch (state) {
                    case 1: //success
                    {
                        reminderView.hide();
                        try {
                            JSONObject o = new JSONObject(results);
                            // A missing, empty, non-array or zero-length "list" counts as no data,
                            // and pageNo stays unchanged, so the next bottom pull asks for the
                            // same page again.
                            if (!o.has("list") || !LMApplication.allNotEmpty(o.optString("list")) || o.optJSONArray("list") == null || o.optJSONArray("list").length() == 0) {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(context, "暂无更多数据");
                                }
                                // The early return skips the final setMode(BOTH).
                                return;
                            }
                            JSONArray array = o.optJSONArray("list");
                            // The mode is read again here, at response time, rather than reusing
                            // the value that chose the page number.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                // A top refresh resets paging and discards older pages.
                                pageNo = 1;
                                items = array;
                            } else {
                                // pageNo advances before copying. If an element is not an object,
                                // getJSONObject throws, leaving pageNo advanced with only the
                                // earlier elements appended and no notifyDataSetChanged.
                                pageNo++;
                                for (int i = 0; i < array.length(); i++) {
                                    items.put(array.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 2://failure
                    {
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            // Failure text from the request is shown as-is, in the reminder view
                            // on a top pull and in a toast otherwise.
                            reminderView.setFriendlyReminderStateFailure(results);
                        } else {
                            LMApplication.showToast(context, results);
                        }
                    }
                    break;
                    case 3://overtime
                    {
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            // A timeout is shown the same way, but the reminder view gets the
                            // overtime state.
                            reminderView.setFriendlyReminderStateOvertime(results);
                        } else {
                            LMApplication.showToast(context, results);
                        }
                    }
                    break;
                }
                // Restores both pull directions after each handled response.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * Only a delay. It sleeps 1000 ms in the background, ignores interruption, and then calls
     * loadExams on the main thread.
     */
    public class ExamRefreshTask extends AsyncTask<Void, Void, String[]> {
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
            loadExams();
            super.onPostExecute(result);
        }
    }

    public class ExamAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject o = null;
            try {
                // Yields null for an out-of-range position or a non-object element, since the
                // exception is caught.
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
            ExamViewHolder holder;
            if (convertView == null) {
                // A null parent means the root's layout_ attributes are not applied.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmyexam_bottom, null, false);
                holder = new ExamViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ExamViewHolder) convertView.getTag();
            }
            JSONObject o = items.optJSONObject(position);
            // Score and commit time come from the nested examRecord, while the bank name and the
            // duration text come from the top-level entry.
            JSONObject record = o.optJSONObject("examRecord");
            holder.title.setText(o.optString("bankName"));
            // Despite the field names, typeName shows the score line ("exam score") and bankCount
            // shows the duration line ("exam duration").
            holder.typeName.setText("考试分数：" + record.optString("score"));
            holder.bankCount.setText("考试时长：" + o.optString("commitTimeStr"));
            // The commit time is a long passed to formatDateTime and labelled "exam time".
            holder.time.setText("考试时间：" + LMApplication.formatDateTime(record.optLong("commitTime")));
            return convertView;
        }

        /**
         * Caches the four text views of one inflated row, so recycled rows skip findViewById.
         */
        public class ExamViewHolder {
            public TextView title;
            public TextView typeName;
            public TextView bankCount;
            public TextView time;

            public ExamViewHolder(View view) {
                title = view.findViewById(R.id.tv_xexam_title);
                typeName = view.findViewById(R.id.tv_xexam_typeName);
                bankCount = view.findViewById(R.id.tv_xexam_bankCount);
                time = view.findViewById(R.id.tv_xexam_time);
            }
        }
    }
}
