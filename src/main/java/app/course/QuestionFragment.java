/*
 * Shows a paged list of questions in a pull-to-refresh list, opens a tapped question's detail page
 * in AWebViewActivity, and offers a submit button that opens BSubmitActivity. A pull from either
 * end starts QuestionRefreshTask, which waits one second and then calls fetchQuestions.
 * fetchQuestions sends page size, page type and page number as request parameters. Its callback
 * either replaces the items array or appends to it, and advances page. QuestionAdapter renders
 * whatever items holds. On first-page loads, empty, failure and timeout results appear in
 * FriendlyReminderView; later pages report them as toasts.
 */
package app.course;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.http.HttpHelper;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.ixbeto.BTabSpec.BSubmitActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends Fragment {

    /**
     * Host activity, set in onAttach. It is used for intents, the request and toasts.
     */
    public Context context;
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;

    public QuestionAdapter adapter;
    /**
     * Question rows read by the adapter. A first-page load swaps this array, and a next-page load
     * appends to it.
     */
    public JSONArray items = new JSONArray();
    /**
     * Number of the last page merged. Example: with page at 2, a pull from the bottom sends
     * pageNum 3. Rows in the reply set page to 3. An empty reply keeps it at 2.
     */
    public int page = 1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xquestion, container, false);
        bindViews(view);
        // setupViews needs listView and reminderView, which bindViews assigns, so the order
        // matters.
        setupViews();
        return view;
    }

    public void setupViews() {
        adapter = new QuestionAdapter();
        listView.setAdapter(adapter);
        // A pull from the top reloads page 1 and a pull from the bottom fetches the next page.
        // fetchQuestions chooses between them by the current mode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's JSON object is fetched by position, since getItemId is 0 for every
                // row.
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, AWebViewActivity.class);
                // Builds the detail URL from the base URL, the question id and the user id. It is
                // passed under "date", with a screen title under "name".
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/wd_info.html?id=" + jsonObject.optString("id") + "&userId=" + LMApplication.getUid());
                intent.putExtra("name", "问答详情");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The task delays first. Its onPostExecute then runs fetchQuestions on the main
                // thread.
                new QuestionRefreshTask().execute();
            }
        });

        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int status) {
                // Reminder status 1 does nothing. Statuses 2 and 3 call resetList to reload from
                // the top.
                switch (status) {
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

    public void resetList() {
        // Moves to the first row and sets PULL_FROM_START before refreshing, so a fetch that
        // follows requests page 1. The fetch callback widens the mode back to BOTH.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    public final void bindViews(View view) {
        listView = view.findViewById(R.id.pullToRefreshListView);
        reminderView = view.findViewById(R.id.friendlyReminderView);

        // The submit control sits in the fragment layout beside the list. It is wired here because
        // it needs no adapter or data.
        RelativeLayout submitView = view.findViewById(R.id.rl_submit);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BSubmitActivity.class);
                // The activity receives type 2 as an int extra.
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
    }

    // Waits one second, then loads the list.
    public class QuestionRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // If the sleep is interrupted, the wait ends early and the load in onPostExecute
                // still happens.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // Runs on the main thread after doInBackground, so the fetch and its view updates
            // start from there.
            fetchQuestions();
            super.onPostExecute(result);
        }
    }

    public final void fetchQuestions() {
        int pageNum = 1;
        // A mode of PULL_FROM_START asks for page 1. Every other mode asks for page + 1.
        if (listView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNum = page + 1;
        }

        // Paging goes in request parameters, 30 rows per page.
        Map<String, String> params = new HashMap<>();
        params.put("pageType", "newQuestion");
        params.put("pageSize", "30");
        params.put("pageNum", pageNum + "");

        HttpHelper.requestGet(context, "学习问答", "questionsService/questions/getQuestionsByPageType", params, null,
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int status, String data) {
                        // Stops the refresh animation first, for every status.
                        listView.onRefreshComplete();

                        // 1: success, 2: failure, 3: timeout
                        switch (status) {
                            case 1:
                                reminderView.hide();
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    // Treated as empty when the list key is missing, its string
                                    // fails allNotEmpty, it is not a JSON array, or the array has
                                    // no entries.
                                    if (!jsonObject.has("list") ||
                                            !LMApplication.allNotEmpty(jsonObject.optString("list")) ||
                                            jsonObject.optJSONArray("list") == null || jsonObject.optJSONArray("list").length() == 0) {
                                        // With nothing returned, a top reload shows the no-data
                                        // message in the reminder. A bottom load shows a toast and
                                        // keeps the rows and page as they were.
                                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                            reminderView.setFriendlyReminderStateFailure("暂无数据");
                                        } else {
                                            LMApplication.showToast(context, "暂无更多数据");
                                        }
                                        return;
                                    }
                                    JSONArray newItems = jsonObject.optJSONArray("list");

                                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                        // Reloading from the top resets the counter and discards
                                        // every page appended earlier.
                                        page = 1;
                                        items = newItems;
                                    } else {
                                        // The counter moves up only once rows for the next page
                                        // are in hand. The loop then copies each object onto the
                                        // end of items.
                                        page += 1;
                                        for (int i = 0; i < newItems.length(); i++) {
                                            items.put(newItems.getJSONObject(i));
                                        }
                                    }

                                    // Redraws rows from the current items field, whether it was
                                    // swapped or extended.
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2:
                                // For a top reload, the failure message from data fills the
                                // reminder view. For a bottom load it is shown as a toast.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure(data);
                                } else {
                                    LMApplication.showToast(context, data);
                                }
                                break;
                            case 3:
                                // Timeouts follow the same split, using the reminder's timeout
                                // state for a top reload.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateOvertime(data);
                                } else {
                                    LMApplication.showToast(context, data);
                                }
                                break;
                        }
                        // Re-enables pulls from both ends after resetList limited them to
                        // PULL_FROM_START.
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                });
    }

    public class QuestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the array held in items at call time, so a swapped array is picked up.
            return items.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                // Gives back null for an out-of-range position or a non-object entry.
                jsonObject = items.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionViewHolder questionViewHolder;
            // Inflates a fresh row and stores its holder as the tag, or reuses the holder tagged
            // on a recycled row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xquestion, null, false);
                questionViewHolder = new QuestionViewHolder(convertView);
                convertView.setTag(questionViewHolder);
            } else {
                questionViewHolder = (QuestionViewHolder) convertView.getTag();
            }

            try {
                JSONObject jsonObject = items.getJSONObject(position);

                // getString throws on an absent key. Binding stops at that field, and later fields
                // keep the text the view already had.
                questionViewHolder.titleView.setText(jsonObject.getString("title"));
                questionViewHolder.contentView.setText(jsonObject.getString("content"));
                // replyCount is read as a string and shown as-is.
                questionViewHolder.countView.setText(jsonObject.getString("replyCount"));
                questionViewHolder.timeView.setText("" + jsonObject.getString("modelTime"));
                questionViewHolder.userView.setText("" + jsonObject.getString("userName"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        public class QuestionViewHolder {
            public TextView titleView;
            public TextView contentView;
            public TextView userView;
            public TextView timeView;
            public TextView countView;

            public QuestionViewHolder(View view) {
                countView = view.findViewById(R.id.tv_xquestion_count);
                titleView = view.findViewById(R.id.tv_xquestion_title);
                contentView = view.findViewById(R.id.tv_xquestion_content);
                timeView = view.findViewById(R.id.tv_xquestion_time);
                userView = view.findViewById(R.id.tv_xquestion_user);
            }
        }
    }
}
