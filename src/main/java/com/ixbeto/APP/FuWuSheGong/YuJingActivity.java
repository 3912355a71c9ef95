/*
 * Shows a paged, pull-to-refresh list of alert records fetched from "app/yjxx/getYjxxList" with
 * sfwc set to "0", and opens a detail screen for a tapped row. loadList is the single loader:
 * onResume calls it directly, and pulls reach it through YuJingRefreshTask. Its callback either
 * replaces data (a pull from the start, page 0) or appends the next page, and then notifies the
 * adapter. The adapter reads the shared data field directly, so every reassignment or append must
 * be followed by notifyDataSetChanged. Tapping a row sends a mark-read request, resets the list
 * when that succeeds, and opens the detail screen through the static openDetail, which the history
 * screen also uses.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Context;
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
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuJingActivity extends MyActivity {

    /**
     * Rows shown by the adapter. loadList replaces the whole array on a pull from the start and
     * appends to it on a load-more.
     */
    public JSONArray data = new JSONArray();
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public YuJingListAdapter adapter;
    /**
     * Number of the last page loaded. It advances only after a load-more response parses as a JSON
     * array, so a failed load-more asks for the same page number again next time.
     */
    public int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yu_jing);
        initTitleBar();
        initData();
        // initListView assigns listView, adapter and reminderView. loadList dereferences them from
        // onResume, so this call must stay in onCreate.
        initListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to this screen, including after a detail screen opened from a
        // row is closed.
        loadList();
    }


    /**
     * The back button finishes this screen, and the right-hand text button opens the history list.
     */
    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YuJingActivity.this.finish();
            }
        });

        titleView.setRightTextViewName("历史");
        titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(YuJingActivity.this,YuJingLiShiActivity.class);
                startActivity(i);
            }
        });

    }

    public final void initData() {
    }

    /**
     * The page is chosen from the list's current pull mode: a pull from the start asks for page 0,
     * and anything else asks for page + 1. Example: after two successful load-more calls page is
     * 2, so the next pull from the end sends pageNo "3", and on success page becomes 3.
     */
    public final void loadList() {
        int currentPageNo = 0;
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            currentPageNo = 0;
        } else {
            currentPageNo = page + 1;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", "" + currentPageNo);
        params.put("zgid", LMApplication.getNewUserId());
        params.put("sfwc", "0");

        // The callback treats mode 1 as a response whose body is a JSON array of rows. Modes 2 and
        // 3 are error outcomes: their text goes to the reminder view on a first-page load and to a
        // toast on a load-more, so rows already shown stay visible when only a later page fails.
        HttpHelper.requestPost(YuJingActivity.this, "预警信息", "app/yjxx/getYjxxList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int mode, String result) {
                // The pull animation is ended before any branch, so it stops whatever the outcome.
                listView.onRefreshComplete();
                if (mode == 1) {
                    reminderView.hide();
                    JSONArray j = null;
                    try {
                        j = new JSONArray(result);
                        // The pull mode is read again here instead of being captured at request
                        // time. This relies on the mode not changing while the request is in
                        // flight; it is only set back to BOTH at the end of this callback.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            page = 0;
                            // A first-page result replaces the array outright, so an empty
                            // response clears the list.
                            data = j;
                        } else {
                            page++;
                            for (int i = 0; i < j.length(); i++) {
                                // Rows are appended one by one into the existing array. An empty
                                // page adds nothing, but page has already moved forward by one.
                                data.put(j.getJSONObject(i));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (mode == 2) {
                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        reminderView.setFriendlyReminderStateFailure(result);
                    } else {
                        LMApplication.showToast(YuJingActivity.this, result);
                    }
                } else if (mode == 3) {
                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        reminderView.setFriendlyReminderStateOvertime(result);
                    } else {
                        LMApplication.showToast(YuJingActivity.this, result);
                    }
                }
                // Restores both pull directions, because resetList narrows the mode to
                // PULL_FROM_START to force a first-page load.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });

    }


    public void initListView() {

        adapter = new YuJingListAdapter();
        listView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH enables a refresh by pulling from the start and a load-more by pulling from the
        // end. loadList tells them apart through getCurrentMode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject json = (JSONObject) adapterView.getAdapter().getItem(i);

                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("yjid", json.optString("yjid"));

                // Marking as read and opening the detail screen are independent. openDetail runs
                // at once without waiting, and only a successful mark-read (mode 1) calls
                // resetList to reload from page 0.
                HttpHelper.requestPost(YuJingActivity.this, "预警信息设为已读", "app/yjxx/ydYjxx", postParams, null, new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResult(int mode, String result) {
                        if (mode == 1) {
                            resetList();
                        }
                    }
                });

                openDetail(YuJingActivity.this, json);
            }
        });
        // Every pull, from either end, starts a YuJingRefreshTask, which calls loadList after a
        // short delay.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new YuJingRefreshTask().execute();
            }
        });
        // Receives the first-page failure and timeout messages that loadList sets.
        reminderView = (FriendlyReminderView) this.findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // states 2 and 3 reload the list
                if (state == 1) {
                } else if (state == 2 || state == 3) {
                    resetList();
                }
            }
        });
    }

    /**
     * Adapter over the activity's data field. It keeps no copy, so its count and rows follow
     * whatever array data holds at the time of the call.
     */
    public class YuJingListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int i) {
            JSONObject json = null;
            try {
                json = data.getJSONObject(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return json;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            YuJingCellHolder cellHolder;
            // View-holder reuse: a cell is inflated and tagged with a new holder only when no
            // recycled view is passed in; otherwise the holder cached in the tag is reused.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_yujing_cell, null, false);
                cellHolder = new YuJingCellHolder(view);
                view.setTag(cellHolder);
            } else {
                cellHolder = (YuJingCellHolder) view.getTag();
            }

            JSONObject json = data.optJSONObject(i);
            YuJingCellHolder.getNameView(cellHolder).setText(json.optString("yjlb"));
            YuJingCellHolder.getContentView(cellHolder).setText(json.optString("yjxx"));
            YuJingCellHolder.getTimeView(cellHolder).setText(json.optString("gxsj"));

            // Both image views are set in every case, so a recycled cell never keeps the previous
            // row's icons. Example: yjjb "1" gives yujing_yujing, while any other value gives
            // yujing_tixing, including a missing key, which optString returns as "".
            if (json.optString("yjjb").equals("1")) {
                YuJingCellHolder.getIconView(cellHolder).setImageResource(R.mipmap.yujing_yujing);
            } else {
                YuJingCellHolder.getIconView(cellHolder).setImageResource(R.mipmap.yujing_tixing);
            }

            if (json.optString("sfwc").equals("1")) {
                YuJingCellHolder.getStatusView(cellHolder).setImageResource(R.mipmap.yujing_yidu);
            } else {
                YuJingCellHolder.getStatusView(cellHolder).setImageResource(R.mipmap.yujing_weidu);
            }
            int id = 0;

            String type = json.optString("yjlbdm");
            // map the alert type code to the label of the action button
            switch (type) {
                case "1":
                    id = 1;
                    break;
                case "2":
                    id = 1;
                    break;
                case "3":
                    id = 2;
                    break;
                case "4":
                    id = 3;
                    break;
                case "5":
                    id = 4;
                    break;
                case "6":
                    id = 5;
                    break;
                case "9":
                    id = 6;
                    break;
                case "7":
                    id = 8;
                    break;
                case "8":
                    id = 9;
                    break;
                default:
                    id = -1;
                    break;
            }

            // Worked cases: code "1" or "2" gives id 1 and "去检测", and "3" gives id 2 and "去家访".
            // Codes "7" and "8" give ids 8 and 9 and "查看". Codes "4", "5", "6", "9" and any
            // unknown code fall to the default label. Case 0 is never reached, because every
            // branch of the first switch assigns id.
            switch (id) {
                case 0:
                case 1:
                    YuJingCellHolder.getStateView(cellHolder).setText("去检测");
                    break;
                case 2:
                    YuJingCellHolder.getStateView(cellHolder).setText("去家访");
                    break;
                case 8:
                case 9:
                    YuJingCellHolder.getStateView(cellHolder).setText("查看");
                    break;
                default:
                    YuJingCellHolder.getStateView(cellHolder).setText("知道了");
                    break;
            }

            return view;
        }

        /**
         * Looks up the cell's child views once, when the cell is inflated, so getView does not
         * repeat findViewById on reuse. The static accessors just return these cached fields.
         */
        public class YuJingCellHolder {

            public TextView nameText;
            public TextView stateText;
            public TextView contentText;
            public TextView timeText;

            public ImageView iconImage;
            public ImageView statusImage;

            public YuJingCellHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.yjnameTextView);
                stateText = (TextView) view.findViewById(R.id.bstateTextView);
                contentText = (TextView) view.findViewById(R.id.contentTextView);

                iconImage = (ImageView) view.findViewById(R.id.yujingImageView);
                statusImage = (ImageView) view.findViewById(R.id.zhuangtaiImageView);

                timeText = (TextView) view.findViewById(R.id.timeTextView);

            }

            public static TextView getStateView(YuJingCellHolder cellHolder) {
                return cellHolder.stateText;
            }

            public static TextView getNameView(YuJingCellHolder cellHolder) {
                return cellHolder.nameText;
            }

            public static TextView getContentView(YuJingCellHolder cellHolder) {
                return cellHolder.contentText;
            }

            public static TextView getTimeView(YuJingCellHolder cellHolder) {
                return cellHolder.timeText;
            }

            public static ImageView getIconView(YuJingCellHolder cellHolder) {
                return cellHolder.iconImage;
            }

            public static ImageView getStatusView(YuJingCellHolder cellHolder) {
                return cellHolder.statusImage;
            }

        }

    }

    /**
     * Opens the screen that matches the alert's type code and is shared with the history list.
     * Codes 1 and 2 open NiaoJianXiangQingActivity, and 3 opens JiaFangDengJiXiangQingActivity,
     * both keyed by ryid. Codes 7 and 8 open YuJingMapActivity with yjid and the code passed as
     * "type". Any other code, or one rejected by the allNotEmpty guard, opens nothing. The given
     * context is what starts the activity.
     */
    public static void openDetail(Context context, JSONObject json) {

        if (LMApplication.allNotEmpty(new String[]{json.optString("yjlbdm")})) {
            int tag = Integer.parseInt(json.optString("yjlbdm"));
            switch (tag) {
                case 1:
                case 2:
                {
                    Intent i = new Intent(context, NiaoJianXiangQingActivity.class);
                    i.putExtra("ryid", json.optString("ryid"));
                    context.startActivity(i);
                }
                break;
                case 3:
                {
                    Intent i = new Intent(context, JiaFangDengJiXiangQingActivity.class);
                    i.putExtra("ryid", json.optString("ryid"));
                    context.startActivity(i);
                }
                break;
                case 7:
                {
                    Intent i = new Intent(context, YuJingMapActivity.class);
                    i.putExtra("yjid", json.optString("yjid"));
                    i.putExtra("type", "7");
                    context.startActivity(i);
                }
                break;
                case 8:
                {
                    Intent i = new Intent(context, YuJingMapActivity.class);
                    i.putExtra("yjid", json.optString("yjid"));
                    i.putExtra("type", "8");
                    context.startActivity(i);
                }
                break;
                default:
                    break;
            }
        }

    }


    /**
     * Sleeps about 100 ms off the UI thread, then runs loadList in onPostExecute on the UI thread.
     * As a result, the load starts only after the refresh listener has returned.
     */
    public class YuJingRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // An interruption only shortens the delay; the task's result is null either way
                // and is ignored.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {

            loadList();

            super.onPostExecute(result);
        }
    }

    /**
     * Scrolls to the top and switches the list to PULL_FROM_START before setRefreshing. Any load
     * this refresh drives therefore requests page 0 and replaces data, and loadList's callback
     * later restores BOTH.
     */
    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

}
