/*
 * Shows a paged grid of lesson resources fetched from the resource-list endpoint, with
 * pull-to-refresh at both ends. A pull at either end runs RefreshTask, which waits about a second
 * off the main thread and then calls loadResources. The grid's current pull mode decides whether
 * page 1 replaces resourceList or the next page is appended to it. resourceList and pageIndex are
 * shared by the response callback and ResourceAdapter. Tapping a cell opens a web page for that
 * resource, and the reminder view's failure and timeout states send the grid back to the top.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshGridView;
import com.ixbeto.ATabSpec.AWebViewActivity;
import com.tianyou.jinducon.R;

import app.http.HttpHelper;
import app.res.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpLessonFragment extends Fragment {

    /**
     * Taken from getActivity() in onAttach rather than from the parameter; it is null before
     * attach and is used for intents, requests and image loading.
     */
    public Context context;

    public PullToRefreshGridView refreshGridView;
    public FriendlyReminderView reminderView;

    public ResourceAdapter adapter;
    /**
     * Starts empty, so the grid shows no cells until a load succeeds; a top pull replaces it and a
     * bottom pull appends to it.
     */
    public JSONArray resourceList = new JSONArray();
    /**
     * Number of the last page loaded, 0 before any load. A top pull sets it to 1 and each
     * non-empty bottom page adds one. For example, after a top load it is 1, a bottom pull
     * requests page 2, and on success it becomes 2.
     */
    public int pageIndex = 0;

    public HelpLessonFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_xexpert, container, false);

        bindViews(view);

        setupListeners();


        return view;
    }

    public final void bindViews(View view) {
        refreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pullToRefreshGridView);
        reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);
    }

    public void setupListeners() {
        adapter = new ResourceAdapter();
        refreshGridView.setAdapter(adapter);
        // BOTH lets the user pull from the top to reload and from the bottom to fetch more;
        // loadResources tells the two apart through getCurrentMode.
        refreshGridView.setMode(PullToRefreshBase.Mode.BOTH);

        refreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the JSONObject that ResourceAdapter.getItem returns for the tapped
                // position.
                JSONObject resource = (JSONObject) parent.getAdapter().getItem(position);


                Intent intent = new Intent(context, AWebViewActivity.class);
                // The page URL joins the base URL, the current user id and the tapped item's
                // resourceId; it goes under the extra key "date", and the screen title goes under
                // "name".
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ziyuan.html?" + "userId=" + LMApplication.getUid() + "&resourceId=" + resource.optString("resourceId"));
                intent.putExtra("name", "帮扶教案详情");
                startActivity(intent);
            }
        });

        refreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // The refresh does not load directly: RefreshTask waits in the background and then
                // calls loadResources on the main thread.
                new RefreshTask().execute();
            }
        });


        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(final int action) {
                // 1: showing, 2: failure, 3: timeout
                switch (action) {
                    case 1:
                        break;

                    case 2:
                    case 3:
                        // Failure (2) and timeout (3) rewind the grid; showing (1) and other
                        // values do nothing.
                        resetToTop();
                        break;

                    default:
                }
            }
        });
    }

    /**
     * Scrolls to the first cell and limits pulling to the top, so loadResources treats the next
     * load as a page-1 reload. It then calls setRefreshing(false) on the pull view.
     */
    public void resetToTop() {
        refreshGridView.getRefreshableView().setSelection(0);
        refreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshGridView.setRefreshing(false);
    }

    public final void loadResources() {

        // A top pull always asks for page 1. Any other mode asks for the page after the last one
        // loaded, so with pageIndex 3 a bottom pull sends pageNum 4.
        int pn = 1;
        PullToRefreshBase.Mode currentMode = refreshGridView.getCurrentMode();
        if (currentMode != PullToRefreshBase.Mode.PULL_FROM_START) {
            pn = pageIndex + 1;
        }

        Map<String, String> params = new HashMap<>();
        params.put("order", "NEW");
        params.put("resType", "plan");
        params.put("scope", "jdsg");
        // limit and pageSize are both 30. Page numbers start at 1.
        params.put("limit", "30");
        params.put("pageSize", "30");
        params.put("pageNum", pn + "");


        HttpHelper.requestGet(context, "学习帮扶教案", "/resourceService/getResourceList", params, null,
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int status, String result) {

                        // Runs first for every status, so the pull indicator is dismissed even
                        // when the request fails or the page is empty.
                        refreshGridView.onRefreshComplete();

                        // 1: success, 2: failure, 3: timeout
                        switch (status) {
                            case 1:

                                reminderView.hide();
                                try {
                                    JSONObject resultObj = new JSONObject(result);
                                    // Data counts only if the key exists, its string form passes
                                    // allNotEmpty, it reads as a JSON array, and that array has at
                                    // least one element; otherwise the else branch runs.
                                    if (resultObj.has("resourceList")
                                            && LMApplication.allNotEmpty(new String[]{resultObj.optString("resourceList")})
                                            && resultObj.optJSONArray("resourceList") != null && resultObj.optJSONArray("resourceList").length() != 0) {


                                        JSONArray dataArray = resultObj.optJSONArray("resourceList");
                                        // A top pull discards any appended pages and restarts at
                                        // page 1. A bottom pull appends the items one by one, and
                                        // pageIndex moves on only when the page brought data, so
                                        // an empty page is asked for again next time.
                                        if (refreshGridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                            pageIndex = 1;
                                            resourceList = dataArray;
                                        } else {
                                            pageIndex++;
                                            for (int i = 0; i < dataArray.length(); i++) {
                                                resourceList.put(dataArray.getJSONObject(i));
                                            }
                                        }
                                        adapter.notifyDataSetChanged();


                                    } else {
                                        // With no data, a top pull shows the reminder view's empty
                                        // state, while a bottom pull only shows a toast, so the
                                        // cells already loaded stay visible.
                                        if (refreshGridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                            reminderView.setFriendlyReminderStateFailure("暂无数据");
                                        } else {
                                            LMApplication.showToast(context, "暂无更多数据");
                                        }
                                        // Returning here skips the final setMode(BOTH), so after
                                        // an empty page the grid keeps its current mode.
                                        return;
                                    }


                                } catch (JSONException e) {
                                    // A body that does not parse is only logged; the list is left
                                    // as it was and the mode is still reset below.
                                    e.printStackTrace();
                                }
                                break;

                            // On failure, a top pull shows the message in the reminder view and a
                            // bottom pull shows it as a toast; the timeout case below follows the
                            // same split.
                            case 2:
                                if (refreshGridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure(result);

                                } else {
                                    LMApplication.showToast(context, result);
                                }
                                break;

                            case 3:
                                if (refreshGridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateOvertime(result);

                                } else {
                                    LMApplication.showToast(context, result);
                                }
                                break;

                            default:
                        }

                        // Reached after failure, timeout, a non-empty page or a parse error. It
                        // re-enables pulling at both ends after resetToTop narrowed it.
                        refreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                });
    }


    public class ResourceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field at call time, so a replaced resourceList shows up on the next
            // notifyDataSetChanged.
            return resourceList.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject result = null;
            try {
                // getJSONObject throws when the position is out of range or the element is not an
                // object; the exception is logged and null is returned.
                result = resourceList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell items apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ResourceViewHolder holder = null;
            // Inflates a cell only when there is no recycled view and stores the holder in its
            // tag, so reused cells skip the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xhelp, null, false);
                holder = new ResourceViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ResourceViewHolder) convertView.getTag();
            }

            try {
                final JSONObject resource = resourceList.getJSONObject(position);

                // getString throws when the field is missing, and the catch then skips the rest of
                // this cell's binding.
                holder.nameView.setText(resource.getString("resourceName"));

                String iconURL = resource.getString("imgUrl");

                // The mipmap resource is passed to the loader as the default image for the icon.
                ImageLoader.getInstance(context).displayImage(holder.iconView, iconURL, R.mipmap.zy_wendang_default2x);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            return convertView;
        }

        public class ResourceViewHolder {
            public ImageView iconView;
            public TextView nameView;

            public ResourceViewHolder(View v) {
                nameView = (TextView) v.findViewById(R.id.tv_xhelp_name);
                iconView = (ImageView) v.findViewById(R.id.iv_xhelp_icon);
            }
        }
    }


    public class RefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                // Waits about one second; an interruption is ignored, and the result is always
                // null.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // onPostExecute runs on the main thread, so loadResources can read the grid's mode and
            // update views.
            loadResources();
            super.onPostExecute(result);
        }
    }

}
