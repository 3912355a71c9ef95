/*
 * Shows expert users (user type 4) in a pull-to-refresh grid, thirty per page, and opens an
 * expert's detail web page on tap. A pull from either edge starts RefreshTask, which waits one
 * second off the UI thread and then calls loadExperts. The grid's current mode decides whether
 * that load replaces experts with page 1 or appends the next page. pageIndex records the last page
 * loaded, and experts is the array the adapter reads. The reminder view shows failures of a fresh
 * load, and its states 2 and 3 restart loading from the top.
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
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.http.HttpHelper;
import app.res.image.ImageLoader;

import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshGridView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertFragment extends Fragment {
    public PullToRefreshGridView listView;
    public FriendlyReminderView reminderView;
    public Context context;
    public ExpertAdapter adapter;
    public JSONArray experts = new JSONArray();
    /**
     * Last page loaded successfully. It is 0 until the first load, so a first pull from the end
     * also asks for page 1.
     */
    public int pageIndex = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity serves as the context for requests, intents, toasts and the image
        // loader.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_xexpert, container, false);
        bindViews(root);
        setupListView();
        return root;
    }

    public void setupListView() {
        adapter = new ExpertAdapter();
        listView.setAdapter(adapter);
        // BOTH lets the user pull down to reload or pull up to load more; loadExperts branches on
        // which of these is active.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject bean = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, AWebViewActivity.class);
                // The detail page is keyed by the expert's userId, with the viewer's own id
                // appended; the URL travels in the "date" extra.
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/zj_info.html?id=" + bean.optString("userId") + "&userId=" + LMApplication.getUid());
                intent.putExtra("name", "专家详情");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A refresh never loads directly. It goes through RefreshTask, so loadExperts runs
                // on the UI thread after the delay.
                new RefreshTask().execute();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // State 1 needs no action; states 2 and 3 reload from the top through resetToTop.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        resetToTop();
                        break;
                }
            }
        });
    }

    /**
     * Scrolling to the first cell and forcing PULL_FROM_START makes the next loadExperts request
     * page 1 and replace the list; the grid is then set refreshing.
     */
    public void resetToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    public final void bindViews(View root) {
        listView = root.findViewById(R.id.pullToRefreshGridView);
        reminderView = root.findViewById(R.id.friendlyReminderView);
    }

    public final void loadExperts() {
        int currentPage = 0;
        // Example: with pageIndex 2, a pull from the end asks for page 3, while a pull from the
        // start, or a reset through resetToTop, always asks for page 1.
        if (listView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
            currentPage = pageIndex + 1;
        } else {
            currentPage = 1;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userType", "4");
        params.put("pageSize", 30 + "");
        params.put("pageNo", currentPage + "");
        HttpHelper.requestGet(context, "学习专家", "/userService/getUserList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String msg) {
                // The refresh indicator is released before the result is examined, so it stops
                // whatever the outcome.
                listView.onRefreshComplete();
                switch (state) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject oneResult = new JSONObject(msg);
                            if (oneResult.has("list") && LMApplication.allNotEmpty(oneResult.optString("list")) && oneResult.optJSONArray("list") != null && oneResult.optJSONArray("list").length() != 0) {
                                JSONArray jsa = oneResult.optJSONArray("list");
                                // A fresh load sets pageIndex to 1 and swaps in the new array.
                                // Loading more appends each object and counts one more page, so
                                // pageIndex only advances when rows arrived.
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    pageIndex = 1;
                                    experts = jsa;
                                } else {
                                    pageIndex++;
                                    for (int i = 0; i < jsa.length(); i++) {
                                        experts.put(jsa.getJSONObject(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                // This break leaves the switch, so the mode is reset to BOTH
                                // below.
                                break;
                            }
                            // Reached only when the list is missing or empty: a fresh load shows
                            // the empty message in the reminder view, and loading more shows a
                            // toast.
                            if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                reminderView.setFriendlyReminderStateFailure("暂无数据");
                            } else {
                                LMApplication.showToast(context, "暂无更多数据");
                            }
                            // Returning here skips the reset to BOTH at the end, so the grid keeps
                            // its current mode.
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Error (2) and timeout (3) split the same way: the reminder view on a
                        // fresh load, a toast when loading more. In both cases experts and
                        // pageIndex are left unchanged.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(msg);
                        } else {
                            LMApplication.showToast(context, msg);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(msg);
                        } else {
                            LMApplication.showToast(context, msg);
                        }
                        break;
                }
                // Restores pulling from both edges after resetToTop has switched the grid to
                // PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    public class ExpertAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return experts.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject bean = null;
            try {
                // getJSONObject throws for an out-of-range index or a non-object entry; the
                // exception is logged and null is returned.
                bean = experts.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExpertViewHolder holder;
            // A new cell is inflated only when no recycled view is offered; its holder finds the
            // views once and is stored as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xexpert, null, false);
                holder = new ExpertViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ExpertViewHolder) convertView.getTag();
            }
            try {
                JSONObject bean = experts.getJSONObject(position);
                holder.nameText.setText(bean.getString("userName"));
                // The type label is the same fixed string for every cell; only the name and avatar
                // come from the data.
                holder.typeText.setText("禁毒专家");
                // picImg is handed to the loader as-is, together with default_head as the fallback
                // resource.
                ImageLoader.getInstance(context).load(holder.avatar, bean.optString("picImg"), R.mipmap.default_head);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class ExpertViewHolder {
            public TextView nameText;
            public TextView typeText;
            public CircleImageView avatar;

            public ExpertViewHolder(View convertView) {
                nameText = convertView.findViewById(R.id.tv_xexpert_name);
                typeText = convertView.findViewById(R.id.tv_xexpert_type);
                avatar = convertView.findViewById(R.id.iv_xexpert_icon);
            }
        }
    }

    // Waits a second, then reloads the expert list
    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        public RefreshTask() {
        }

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // The sleep keeps the pull indicator showing for about a second. An interrupt just
                // ends the wait early, and the null result is never used.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the UI thread, so loadExperts can read the grid's mode and
            // start the request from there.
            loadExperts();
            super.onPostExecute(result);
        }
    }
}
