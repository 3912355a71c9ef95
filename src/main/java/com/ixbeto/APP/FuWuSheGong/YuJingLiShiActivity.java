/*
 * Shows the history list of alert records, using the same endpoint and paging scheme as the main
 * alert list but with sfwc set to "1". Taps open details through YuJingActivity.openDetail without
 * any mark-read request. loadList is called only from YuJingHistoryRefreshTask, which the pull
 * listener starts. Its callback replaces the shared data field on a first-page load or appends a
 * page, and then notifies the adapter. Cells reuse the main list's layout but hide the action
 * label for type codes that have no dedicated action.
 */
package com.ixbeto.APP.FuWuSheGong;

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

import androidx.appcompat.app.AppCompatActivity;

import app.http.HttpHelper;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuJingLiShiActivity extends AppCompatActivity {

    /**
     * Rows read directly by YuJingHistoryAdapter. A pull from the start swaps in a new array, and
     * a load-more appends to this one.
     */
    public JSONArray data = new JSONArray();
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public YuJingHistoryAdapter adapter;
    /**
     * Last page number loaded. A load-more asks for page + 1, and page moves forward only when
     * that response parses.
     */
    public int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_yu_jing_li_shi);
        initTitleBar();
        initData();
        initListView();
    }


    /**
     * Only a back button is wired up here; there is no right-hand action.
     */
    public final void initTitleBar() {
        LMTitleView titleView = (LMTitleView) this.findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YuJingLiShiActivity.this.finish();
            }
        });

    }

    public final void initData() {
    }

    /**
     * A pull from the start requests page 0, and any other mode requests page + 1. Example: with
     * page at 4, a pull from the end sends pageNo "5".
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
        // This is the only request parameter that differs from the main list, which sends "0".
        params.put("sfwc", "1");

        // Mode 1 carries a JSON array of rows. Modes 2 and 3 route their text to the reminder view
        // on a first-page load, or to a toast on a load-more so the rows already loaded stay.
        HttpHelper.requestPost(YuJingLiShiActivity.this, "预警信息", "app/yjxx/getYjxxList", params, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int mode, String result) {
                // Stops the pull animation whichever branch follows.
                listView.onRefreshComplete();
                if (mode == 1) {
                    reminderView.hide();
                    JSONArray j = null;
                    try {
                        j = new JSONArray(result);
                        // Relies on the pull mode still being the one used to build the request;
                        // it is only reset to BOTH at the end of this callback.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            page = 0;
                            // A first-page result replaces the list, so an empty array empties it.
                            data = j;
                        } else {
                            page++;
                            for (int i = 0; i < j.length(); i++) {
                                // Appends the new page's rows; an empty page adds none, but page
                                // has still been incremented.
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
                        LMApplication.showToast(YuJingLiShiActivity.this, result);
                    }
                } else if (mode == 3) {
                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        reminderView.setFriendlyReminderStateOvertime(result);
                    } else {
                        LMApplication.showToast(YuJingLiShiActivity.this, result);
                    }
                }
                // Re-enables both pull directions after resetList has narrowed them to
                // PULL_FROM_START.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });

    }


    public void initListView() {

        adapter = new YuJingHistoryAdapter();
        listView = (PullToRefreshListView) this.findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject json = (JSONObject) adapterView.getAdapter().getItem(i);

                // There is no mark-read request here. openDetail opens nothing for codes other
                // than 1, 2, 3, 7 and 8, so tapping such rows has no visible effect.
                YuJingActivity.openDetail(YuJingLiShiActivity.this, json);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull, from either end, runs the delayed refresh task, which calls loadList.
                new YuJingHistoryRefreshTask().execute();
            }
        });
        // Shows the failure and timeout texts that loadList sets on a first-page load.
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
     * Reads the activity's data field on every call, so it reflects the current array once
     * notifyDataSetChanged is called.
     */
    public class YuJingHistoryAdapter extends BaseAdapter {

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

            YuJingHistoryCellHolder cellHolder;
            // A new cell and holder are created only when no recycled view is passed in; otherwise
            // the holder stored in the view's tag is reused.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_yujing_cell, null, false);
                cellHolder = new YuJingHistoryCellHolder(view);
                view.setTag(cellHolder);
            } else {
                cellHolder = (YuJingHistoryCellHolder) view.getTag();
            }

            JSONObject json = data.optJSONObject(i);
            YuJingHistoryCellHolder.getNameView(cellHolder).setText(json.optString("yjlb"));
            YuJingHistoryCellHolder.getContentView(cellHolder).setText(json.optString("yjxx"));
            YuJingHistoryCellHolder.getTimeView(cellHolder).setText(json.optString("gxsj"));

            // Each branch sets both images, so no icon carries over from a recycled row. A missing
            // yjjb or sfwc reads as "" and takes the else branch.
            if (json.optString("yjjb").equals("1")) {
                YuJingHistoryCellHolder.getIconView(cellHolder).setImageResource(R.mipmap.yujing_yujing);
            } else {
                YuJingHistoryCellHolder.getIconView(cellHolder).setImageResource(R.mipmap.yujing_tixing);
            }

            if (json.optString("sfwc").equals("1")) {
                YuJingHistoryCellHolder.getStatusView(cellHolder).setImageResource(R.mipmap.yujing_yidu);
            } else {
                YuJingHistoryCellHolder.getStatusView(cellHolder).setImageResource(R.mipmap.yujing_weidu);
            }

            // Reset to visible on every bind, because the default branch below hides the label.
            // Without this, a recycled cell would carry the hidden state into a row that needs the
            // label.
            YuJingHistoryCellHolder.getStateView(cellHolder).setVisibility(View.VISIBLE);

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

            // Example: code "3" gives id 2 and a visible "去家访". Code "5" gives id 4, which falls
            // to default, where the text is set and then hidden. INVISIBLE keeps the label's space
            // in the layout, unlike GONE, so rows keep the same shape.
            switch (id) {
                case 0:
                case 1:
                    YuJingHistoryCellHolder.getStateView(cellHolder).setText("去检测");
                    break;
                case 2:
                    YuJingHistoryCellHolder.getStateView(cellHolder).setText("去家访");
                    break;
                case 8:
                case 9:
                    YuJingHistoryCellHolder.getStateView(cellHolder).setText("查看");
                    break;
                default:
                    YuJingHistoryCellHolder.getStateView(cellHolder).setText("知道了");
                    YuJingHistoryCellHolder.getStateView(cellHolder).setVisibility(View.INVISIBLE);
                    break;
            }

            return view;
        }

        public class YuJingHistoryCellHolder {

            public TextView nameText;
            public TextView stateText;
            public TextView contentText;
            public TextView timeText;

            public ImageView iconImage;
            public ImageView statusImage;

            /**
             * Finds each child view once at inflation. The static accessors below return these
             * cached references.
             */
            public YuJingHistoryCellHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.yjnameTextView);
                stateText = (TextView) view.findViewById(R.id.bstateTextView);
                contentText = (TextView) view.findViewById(R.id.contentTextView);

                iconImage = (ImageView) view.findViewById(R.id.yujingImageView);
                statusImage = (ImageView) view.findViewById(R.id.zhuangtaiImageView);

                timeText = (TextView) view.findViewById(R.id.timeTextView);

            }

            public static TextView getStateView(YuJingHistoryCellHolder cellHolder) {
                return cellHolder.stateText;
            }

            public static TextView getNameView(YuJingHistoryCellHolder cellHolder) {
                return cellHolder.nameText;
            }

            public static TextView getContentView(YuJingHistoryCellHolder cellHolder) {
                return cellHolder.contentText;
            }

            public static TextView getTimeView(YuJingHistoryCellHolder cellHolder) {
                return cellHolder.timeText;
            }

            public static ImageView getIconView(YuJingHistoryCellHolder cellHolder) {
                return cellHolder.iconImage;
            }

            public static ImageView getStatusView(YuJingHistoryCellHolder cellHolder) {
                return cellHolder.statusImage;
            }

        }

    }


    /**
     * Waits about 100 ms on a background thread, then calls loadList from onPostExecute on the UI
     * thread, after the refresh listener has returned.
     */
    public class YuJingHistoryRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        public String[] doInBackground(Void... params) {
            try {
                // An interruption only ends the wait early; the null result is ignored.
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
     * Scrolls to the top and sets PULL_FROM_START before setRefreshing, so a load driven by this
     * refresh asks for page 0 and replaces data. loadList's callback then restores BOTH.
     */
    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

}
