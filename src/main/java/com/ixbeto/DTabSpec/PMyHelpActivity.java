/*
 * Lists help topics for the current user type in a pull-to-refresh list and opens a topic's mobile
 * help page in a web view when it is tapped. A pull starts MenuRefreshTask, which waits a second
 * off the main thread and then calls loadMenuList. The reply replaces menuList whole and tells
 * MenuAdapter to redraw. The list's mode at reply time decides whether an empty or failed result
 * goes to the reminder view or to a toast.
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

/**
 * 功    能：使用帮助
 */
public class PMyHelpActivity extends MyActivity {


    private PullToRefreshListView listView;
    private MenuAdapter adapter;
    private FriendlyReminderView reminderView;
    /**
     * Backs MenuAdapter. It stays empty until a successful load replaces it.
     */
    private JSONArray menuList = new JSONArray();

    private void initTitle() {
        LMTitleView lMTitleView = findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setTitleName("使用帮助");
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);

        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list and reminder views are looked up here, not in initViews, so initViews must run
        // after initTitle or listView would still be null.
        listView = findViewById(R.id.pullToRefreshListView);
        reminderView = findViewById(R.id.friendlyReminderView);
    }


    private void initViews() {

        adapter = new MenuAdapter();
        listView.setAdapter(adapter);

        // Both pull directions trigger the same reload. No page is requested, so a pull from the
        // bottom reloads the same menu.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
                Intent intent = new Intent(PMyHelpActivity.this, AWebViewActivity.class);
                // The topic's id becomes the menuId query of the help page URL, passed under the
                // extra key "date", with a fixed title under "name".
                intent.putExtra("date", LMApplication.baseUrl + "helpMenu/page/helpMenu-mobile.html?menuId=" + object.optString("id"));
                intent.putExtra("name", "帮助详情");
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new MenuRefreshTask().execute();
            }
        });
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // State 1 is ignored; states 2 and 3 call resetToTop.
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
     * Scrolls to the top, allows only pulls from the start and sets the list refreshing. A load
     * that finishes afterwards then sees PULL_FROM_START and reports problems in the reminder
     * view.
     */
    public void resetToTop() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the course screen; it supplies the title bar, the list and the reminder
        // view.
        setContentView(R.layout.activity_pmyquestion);
        initTitle();
        initViews();
    }

    /**
     * 帮助菜单列表
     */
    private void loadMenuList() {
        Map<String, String> params = new HashMap<>();
        // The user type, not the user id, selects which help menu the server returns.
        params.put("userType", LMApplication.getUserType());
        HttpHelper.requestGet(PMyHelpActivity.this, "使用帮助", "helpMenuService/getHelpMenuList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int result, String message) {
                // Stops the pull animation before handling any outcome.
                listView.onRefreshComplete();
                switch (result) {
                    case 1:
                        reminderView.hide();
                        try {
                            JSONObject object = new JSONObject(message);
                            JSONArray array = object.optJSONArray("list");
                            // For example, {"list":[]} counts as empty and takes the else branch,
                            // while {"list":[{"menuTwo":[...]}]} passes.
                            if (object.has("list") && LMApplication.allNotEmpty(new String[]{object.optString("list")}) && object.optJSONArray("list") != null && object.optJSONArray("list").length() != 0) {
                                // 取第一个菜单下的二级菜单
                                JSONArray menuTwo = array.optJSONObject(0).optJSONArray("menuTwo");
                                // If the first menu has no menuTwo array, the list is cleared
                                // instead of keeping the old rows.
                                menuList = menuTwo != null ? menuTwo : new JSONArray();
                                adapter.notifyDataSetChanged();
                            } else {
                                if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    reminderView.setFriendlyReminderStateFailure("暂无数据");
                                } else {
                                    LMApplication.showToast(PMyHelpActivity.this, "暂无更多数据");
                                }
                                // 无数据时保持当前刷新模式
                                return;
                            }
                        } catch (JSONException e) {
                            // Invalid JSON keeps the previous menuList and drops through to the
                            // mode reset below.
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Result 2 is shown as a failure and result 3 as a timeout: in the
                        // reminder view on a top pull, otherwise as a toast.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateFailure(message);
                        } else {
                            LMApplication.showToast(PMyHelpActivity.this, message);
                        }
                        break;
                    case 3:
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            reminderView.setFriendlyReminderStateOvertime(message);
                        } else {
                            LMApplication.showToast(PMyHelpActivity.this, message);
                        }
                        break;
                }
                // Restores pulling from both ends after every outcome except an empty success,
                // which returned early.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    /**
     * 适配器
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuList.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                // optJSONObject yields null for an out-of-range or non-object entry, so such a
                // row's item is null.
                object = menuList.optJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmyhelp, null, false);
                holder = new MenuViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            JSONObject object = menuList.optJSONObject(position);
            // Each row shows only the menu's name.
            holder.getTitleText().setText(object.optString("name"));
            return convertView;
        }

        class MenuViewHolder {
            private TextView titleText;

            MenuViewHolder(View v) {
                titleText = v.findViewById(R.id.tv_pmytitle);
            }

            public TextView getTitleText() {
                return titleText;
            }
        }
    }

    /**
     * 短暂延迟后重新加载列表
     */
    class MenuRefreshTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // A one-second wait on a background thread; an interrupt just ends it early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Starts the real request once the wait is over.
            loadMenuList();
            super.onPostExecute(result);
        }
    }
}
