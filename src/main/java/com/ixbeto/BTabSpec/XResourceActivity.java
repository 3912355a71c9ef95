/*
 * Shows a paged grid of resources of the kind given by the "resType" extra, limited to a scope
 * chosen from the user type. A pull from the top reloads page 1 and replaces resources, while a
 * pull from the bottom asks for the next page and appends. Each pull runs ResourceRefreshTask,
 * which waits about a second and then calls loadResources on the main thread. The response
 * callback updates resources and page and notifies ResourceAdapter. Tapping a cell opens
 * CWebViewActivity on a URL built from the user id and resource id, and the reminder view's retry
 * states call loadResources directly.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.HttpHelper;
import app.res.image.ImageLoader;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshGridView;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XResourceActivity extends MyActivity {

    public PullToRefreshGridView gridView;
    public FriendlyReminderView reminderView;
    /**
     * Backing data read by ResourceAdapter. A top refresh replaces the reference and a load-more
     * appends to it.
     */
    public JSONArray resources = new JSONArray();
    public ResourceAdapter adapter;
    /**
     * Last page loaded, starting at 0. A bottom pull before any top refresh therefore asks for
     * page 1: pageNum is 0 + 1, and page becomes 1 if rows arrive.
     */
    public int page = 0;

    public final void loadResources() {
        int pageNum;
        // The grid's mode is read here and again in the callback, so replace or append follows the
        // direction that started the request.
        if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNum = 1;
        } else {
            pageNum = page + 1;
        }

        Map<String, String> params = new HashMap<>();
        params.put("order", "NEW");
        params.put("resType", getIntent().getStringExtra("resType"));
        // Integer.parseInt throws NumberFormatException if the user type is not a number. User
        // types 1, 2, 3 and 6 each map to their own scope value ending in a comma. Any other
        // number falls to the public scope.
        switch (Integer.parseInt(LMApplication.getUserType())) {
            case 1:
                params.put("scope", "jdsg,");
                break;
            case 2:
                params.put("scope", "sjskxy,");
                break;
            case 3:
                params.put("scope", "jdsgj,");
                break;
            case 6:
                params.put("scope", "xs,");
                break;
            default:
                params.put("scope", "public,");
                break;
        }
        // limit and pageSize carry the same value of 30.
        params.put("limit", "30");
        params.put("pageSize", "30");
        params.put("pageNum", pageNum + "");
        HttpHelper.requestGet(this, "\u8d44\u6e90", "/resourceService/getResourceList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int state, String result) {
                // Stops the refresh indicator first, so it also stops on the early returns below.
                gridView.onRefreshComplete();
                // 1 成功, 2 失败, 3 超时
                switch (state) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject root = new JSONObject(result);
                            // A missing key, an empty string value or a non-array or empty array
                            // is treated as no data. A top refresh shows it in the reminder view
                            // and a load-more shows a toast.
                            if (root.has("resourceList") && LMApplication.allNotEmpty(root.optString("resourceList"))) {
                                if (root.optJSONArray("resourceList") != null && root.optJSONArray("resourceList").length() != 0) {
                                    JSONArray pageArr = root.optJSONArray("resourceList");
                                    if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                        page = 1;
                                        // The old rows are discarded and the adapter sees the new
                                        // array after notifyDataSetChanged.
                                        resources = pageArr;
                                    } else {
                                        page = page + 1;

                                        // A non-object entry throws JSONException. The rows copied
                                        // before it stay, and the catch below skips the notify.
                                        for (int i = 0; i < pageArr.length(); i++)
                                            resources.put(pageArr.getJSONObject(i));
                                    }

                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                        reminderView.setFriendlyReminderStateFailure("\u6682\u65e0\u6570\u636e");
                                    } else {
                                        LMApplication.showToast(XResourceActivity.this, "\u6682\u65e0\u66f4\u591a\u6570\u636e");
                                    }
                                    // Returning skips the setMode(BOTH) call at the end of the
                                    // callback.
                                    return;
                                }
                            } else {
                                if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("\u6682\u65e0\u6570\u636e");
                                } else {
                                    LMApplication.showToast(XResourceActivity.this, "\u6682\u65e0\u66f4\u591a\u6570\u636e");
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged. Control falls to the break and the
                            // mode reset.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // The failure text in result is shown as a reminder on a top refresh and
                        // as a toast on a load-more.
                        if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(result);
                        } else {
                            LMApplication.showToast(XResourceActivity.this, result);
                        }
                        break;
                    case 3:
                        // On timeout, a top refresh uses the overtime state of the reminder view.
                        if (gridView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(result);
                        } else {
                            LMApplication.showToast(XResourceActivity.this, result);
                        }
                        break;
                }
                // Restores pulling in both directions once the response is handled.
                gridView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xweb);
        initTitleBar();
        initViews();
        // Must run after initViews, because it uses the gridView that initViews assigns.
        initList();
    }

    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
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
        this.gridView = (PullToRefreshGridView) findViewById(R.id.myGridView);
        this.reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
    }

    public void initList() {
        // Looks up the same reminder view again by the same id.
        this.reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        this.adapter = new ResourceAdapter();
        this.gridView.setAdapter(adapter);
        this.gridView.setMode(PullToRefreshBase.Mode.BOTH);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(XResourceActivity.this, CWebViewActivity.class);
                // The URL is baseUrl, a fixed page path, the user id and the resourceId, passed
                // under the "date" key. Every resource is opened with the same "type" value of
                // "flash".
                intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ziyuan.html?userId=" + LMApplication.getUid() + "&resourceId=" + item.optString("resourceId"));
                intent.putExtra("name", "\u8d44\u6e90\u8be6\u60c5");
                intent.putExtra("type", "flash");
                XResourceActivity.this.startActivity(intent);
            }
        });
        this.gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                //刷新时的任务
                new ResourceRefreshTask().execute();
            }
        });
        this.reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // States 2 and 3 call loadResources without changing the grid mode, so the retry
                // requests whatever page that mode selects.
                switch (state) {
                    case 1:
                        break;
                    case 2:
                    case 3:
                        loadResources();
                        break;
                }
            }
        });
    }

    /**
     * Waits about a second off the main thread, then loads on the main thread in onPostExecute. An
     * interrupt only shortens the wait.
     */
    public class ResourceRefreshTask extends AsyncTask<Void, Void, String[]> {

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
            loadResources();
            super.onPostExecute(result);
        }
    }

    /**
     * Reads the outer resources field on each call, so a replaced array is shown after
     * notifyDataSetChanged.
     */
    public class ResourceAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return resources.length();
        }

        /**
         * Returns null, with the stack trace logged, for an out-of-range position or a non-object
         * entry.
         */
        @Override
        public Object getItem(int position) {
            JSONObject item = null;
            try {
                item = resources.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResourceViewHolder holder = null;

            // Inflates a cell only when there is none to recycle, keeping its holder in the view
            // tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xresources, null, false);
                holder = new ResourceViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ResourceViewHolder) convertView.getTag();
            }

            // This local variable shadows the field of the same name, so the field is reached
            // through XResourceActivity.this.
            JSONObject resources = XResourceActivity.this.resources.optJSONObject(position);
            holder.nameView.setText(resources.optString("resourceName"));
            // resType is read from the intent for every cell. A value that matches no case loads
            // no icon.
            String name = getIntent().getStringExtra("resType");
            switch (name) {
                // 按资源类型选择默认图标
                case "audio":
                    // Each case loads imgUrl into the icon view and passes a default image
                    // specific to that resource type.
                    ImageLoader.with(XResourceActivity.this).load(holder.iconView, resources.optString("imgUrl"), R.mipmap.zy_yinpin_default2x);
                    break;
                case "picture":
                    ImageLoader.with(XResourceActivity.this).load(holder.iconView, resources.optString("imgUrl"), R.mipmap.zy_image_default2x);
                    break;
                case "document":
                    ImageLoader.with(XResourceActivity.this).load(holder.iconView, resources.optString("imgUrl"), R.mipmap.zy_wendang_default2x);
                    break;
                case "ppt":
                    ImageLoader.with(XResourceActivity.this).load(holder.iconView, resources.optString("imgUrl"), R.mipmap.zy_ppt_default2x);
                    break;
                case "flash":
                    ImageLoader.with(XResourceActivity.this).load(holder.iconView, resources.optString("imgUrl"), R.mipmap.zy_flash_default2x);
                    break;
                case "animation":
                    ImageLoader.with(XResourceActivity.this).load(holder.iconView, resources.optString("imgUrl"), R.mipmap.zy_donghua_default2x);
                    break;
                case "game":
                    ImageLoader.with(XResourceActivity.this).load(holder.iconView, resources.optString("imgUrl"), R.mipmap.zy_game_default2x);
                    break;
                case "cartoon":
                    ImageLoader.with(XResourceActivity.this).load(holder.iconView, resources.optString("imgUrl"), R.mipmap.zy_manhua_default2x);
                    break;
                case "video":
                    ImageLoader.with(XResourceActivity.this).load(holder.iconView, resources.optString("imgUrl"), R.mipmap.zy_shipin_default2x);
                    break;
            }
            return convertView;
        }

        /**
         * Holds the name and icon views of a cell, found once when the cell is inflated.
         */
        public class ResourceViewHolder {
            public TextView nameView;
            public ImageView iconView;

            public ResourceViewHolder(View itemView) {
                this.nameView = (TextView) itemView.findViewById(R.id.tv_xhelp_name);
                this.iconView = (ImageView) itemView.findViewById(R.id.iv_xhelp_icon);
            }
        }
    }
}
