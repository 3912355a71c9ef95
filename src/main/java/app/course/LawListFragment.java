/*
 * Shows a paged, keyword-filtered list of laws and regulations from lawService/getFlfgList in a
 * pull-to-refresh list, and opens the tapped entry's page in a web view activity. Pulling in
 * either direction starts LawRefreshTask, which waits one second and then calls loadLaws. The
 * query button and reminder states 2 and 3 call resetToTop, which puts the list in first-page
 * mode. loadLaws reads the keyword box at request time and, depending on the list's current mode,
 * replaces lawList with page 1 or appends the next page and advances pageIndex. The adapter reads
 * lawList on each call, so it sees a replaced array after notifyDataSetChanged.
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
import android.widget.Button;
import android.widget.EditText;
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

public class LawListFragment extends Fragment {

    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public LawAdapter adapter;
    /**
     * Rows shown by the adapter; a first-page load replaces this array and a pull-up extends it.
     */
    public JSONArray lawList = new JSONArray();
    public Context context;
    public EditText keywordInput;
    public Button queryButton;
    //  当前页数
    public int pageIndex = 1;

    //Fragment和Activity建立关联的时会回调该方法
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The hosting activity, used for intents, toasts and requests.
        context = getActivity();
    }

    //Fragment创建时会回调这个方法来关联相应的布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xlaw, container, false);
        // bindViews must run first, because setupListeners uses listView and reminderView.
        bindViews(view);
        setupListeners();
        return view;
    }

    /**
     * 给View绑定控件
     *
     * @param view
     */
    public final void bindViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
        reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);
        keywordInput = view.findViewById(R.id.lawText);
        queryButton = view.findViewById(R.id.chaxun);
        // The query button starts no request itself; resetToTop puts the list in first-page mode,
        // so the keyword typed now is used for a page-1 reload.
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToTop();
            }
        });
    }

    /**
     * 给View绑定监听和处理事件
     */
    public void setupListeners() {
        // 配置ListView相关内容
        adapter = new LawAdapter();
        listView.setAdapter(adapter);
        // BOTH allows pull-down reloads and pull-up paging; loadLaws checks the mode that is
        // current when it runs.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, AWebViewActivity.class);
                // The page address goes in the "date" extra and ends with the row's ID field,
                // which becomes an empty value if the field is absent.
                intent.putExtra("date",
                        LMApplication.baseUrl + "infoAPP/viewLaw.html?id=" + jsonObject.optString("ID"));
                intent.putExtra("name", "法律法规");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull goes through the delayed task instead of calling loadLaws directly.
                new LawRefreshTask().execute();
            }
        });
        // 配置FriendlyReminderView相关内容
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // 状态2、3时回到顶部重新刷新
                switch (state) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        // States 2 and 3 reset to the top so that the next load is a page-1
                        // reload; state 1 is ignored.
                        resetToTop();
                        break;
                }
            }
        });
    }

    /**
     * 重设状态
     */
    public void resetToTop() {
        // Row 0 plus PULL_FROM_START makes the next loadLaws request page 1 and replace lawList.
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    /**
     * ListView的Adapter
     */
    public class LawAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the current lawList field, so a reassignment in loadLaws shows up after
            // notifyDataSetChanged.
            return lawList.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null, with a printed stack trace, for an out-of-range position or an entry
            // that is not an object.
            JSONObject jsonObject = null;
            try {
                jsonObject = lawList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int position) {
            // All rows report id 0; clicks look rows up by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LawItemHolder holder = null;
            // 取得ItemView
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xzx, null,
                        false);
                holder = new LawItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (LawItemHolder) convertView.getTag();
            }
            // 设置ItemView内容
            JSONObject jsonObject = null;
            try {
                jsonObject = lawList.getJSONObject(position);
                // getString throws when Title or IssueDate is missing. The catch then leaves the
                // remaining text views as they were, which on a recycled row is the previous row's
                // text.
                holder.titleView.setText(jsonObject.getString("Title"));
                holder.timeView.setText(jsonObject.getString("IssueDate"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * ItemView控件的封装
         */
        public class LawItemHolder {


            public TextView titleView;
            public TextView timeView;
            public LawItemHolder(View view) {
                // Finds the title and time views once for the holder.
                titleView = (TextView) view.findViewById(R.id.tv_xnotice_title);
                timeView = (TextView) view.findViewById(R.id.tv_xnotice_time);
                TextView sourceDeptNameView = (TextView) view.findViewById(R.id.tv_xnotice_sourceDeptName);
            }
        }
    }

    /**
     * 获取原始数据
     */
    public final void loadLaws() {
        int pageNo;
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNo = 1;
        } else {
            pageNo = pageIndex + 1;
        }
        // The keyword is read when the request is built, so pull-ups after a search keep using the
        // current box text; an empty box sends an empty keyword.
        String keyword = keywordInput.getText().toString();
        Map<String, String> params = new HashMap<>();
        // Pages hold 10 items. Worked example: after a page-1 load pageIndex is 1, a pull-up sends
        // pageNo 2, and on success pageIndex becomes 2.
        params.put("pageSize", "10");
        params.put("pageNo", pageNo + "");
        params.put("keyword", keyword);
        HttpHelper.requestGet(context, "法律法规", "lawService/getFlfgList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int status, String response) {
                // Stops the pull indicator before any status handling.
                listView.onRefreshComplete();
                // 1成功 2失败 3超时
                switch (status) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject responseJSON = new JSONObject(response);
                            // Treats a missing key, an empty string value, a non-array value or a
                            // zero-length array all as no data.
                            if (!responseJSON.has("list") || !LMApplication.allNotEmpty(new String[]{responseJSON.optString("list")}) ||
                                    responseJSON.optJSONArray("list") == null || responseJSON.optJSONArray("list").length() == 0)
                            //无数据的时候
                            {
                                // An empty page-1 result shows the reminder view's empty state,
                                // while an empty pull-up only shows a toast and keeps the current
                                // rows. The return skips the final switch back to Mode.BOTH.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(context, "暂无更多数据");
                                }
                                return;
                            } else {
                                JSONArray page = responseJSON.optJSONArray("list");
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    // A page-1 result resets pageIndex and replaces lawList with
                                    // the returned array.
                                    pageIndex = 1;
                                    lawList = page;
                                } else {
                                    // A pull-up result advances pageIndex and appends the entries
                                    // in order.
                                    pageIndex++;
                                    for (int i = 0; i < page.length(); i++) {
                                        lawList.put(page.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the list keeps its rows.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Failure and timeout messages show in the reminder view for a page-1
                        // load, whose states 2 and 3 call resetToTop, or as a toast on a pull-up.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(response);
                        } else {
                            LMApplication.showToast(context, response);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(response);
                        } else {
                            LMApplication.showToast(context, response);
                        }
                        break;
                }
                // Restores both pull directions after every status except the no-data return
                // above.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }


    /**
     * 下拉刷新的AsyncTask
     */
    public class LawRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Waits one second off the main thread; an interrupt only ends the wait, and the
                // load still runs.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // Runs on the main thread, where loadLaws reads the list's mode and the keyword box.
            LawListFragment.this.loadLaws();
            super.onPostExecute(result);
        }
    }

}
