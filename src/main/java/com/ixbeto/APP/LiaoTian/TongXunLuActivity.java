/*
 * Shows a paged contact list loaded from the server, with pull-to-refresh at both ends, and lets
 * the user dial a contact or open a chat with them. A pull starts ContactRefreshTask, which waits
 * half a second off the UI thread and then calls requestContacts back on it. requestContacts picks
 * the page and endpoint and, on success, replaces or extends the shared results array that
 * ContactAdapter reads directly. The chat action goes through openChat, which creates the
 * Hyphenate account and friendship on a background thread, stores both sides' display data in
 * shared preferences and starts ChatActivity. The activity registers on EventBus in onCreate,
 * unregisters in onDestroy, and finishes on a "close" CloseEvent.
 */
package com.ixbeto.APP.LiaoTian;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.alert.MessageDialog;
import app.http.HttpHelper;

import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.SharedPreferencesUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.fenvirex.CircleImageView.CircleImageView;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.APP.LiaoTian.im.chatui.ui.ChatActivity;
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import app.shared.base.chat.common.core.event.CloseEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录页面
 */
public class TongXunLuActivity extends MyActivity {
    /**
     * Backing store for the adapter: a pull from the start replaces it with the first page, and a
     * pull from the end appends to it.
     */
    public JSONArray results = new JSONArray();
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;
    public ContactAdapter adapter;
    /**
     * Last page loaded. For example, after pages 0 and 1 have loaded it is 1, so the next pull
     * from the end asks for page 2.
     */
    public int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tong_xun_lu);
        // Must stay paired with the unregister in onDestroy so onEventMainThread stops receiving
        // events once the activity is gone.
        EventBus.getDefault().register(this);
        initTitleBar();
        initSearchEntry();
        initListAndReminder();
    }

    public final void initTitleBar() {
        LMTitleView lmTitleView = (LMTitleView) findViewById(R.id.lMTitleView);
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setTitleLineViewColor("#00000000");
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // The "组织" entry is added only for user type "1"; other types get no right-hand action.
        if (LMApplication.getUserType().equals("1")) {
            lmTitleView.setRightTextViewName("组织");
            lmTitleView.setRightRelativeLayoutClick(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(TongXunLuActivity.this, ZuZhiActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    public final void initSearchEntry() {
        LinearLayout lineLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);
        lineLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(TongXunLuActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        // The search entry is visible only for user type "1", matching the title bar's
        // organisation entry.
        if (LMApplication.getUserType().equals("1")) {
            lineLayout.setVisibility(View.VISIBLE);
        } else {
            lineLayout.setVisibility(View.GONE);
        }
    }

    public void initListAndReminder() {
        adapter = new ContactAdapter();

        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH lets the user reload from the top or load the next page from the bottom;
        // requestContacts reads the current mode to tell which gesture it serves.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull starts its own task, so the request leaves only after that task's
                // delay.
                new ContactRefreshTask().execute();
            }
        });

        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int state) {
                // States 2 and 3 put the list back into a refresh from the start through
                // resetList.
                if (state == 1) {
                } else if (state == 2 || state == 3) {
                    resetList();
                }
            }
        });
    }

    /**
     * The mode is narrowed to PULL_FROM_START before refreshing, so requestContacts treats the
     * refresh as a first-page reload and sends page 0.
     */
    public void resetList() {
        listView.getRefreshableView().setSelection(0);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }

    public final void requestContacts() {
        int pageNo;

        // Page choice follows the mode: a start pull sends 0, any other mode sends pageIndex + 1.
        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            pageNo = 0;
        } else {
            pageNo = pageIndex + 1;
        }

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("pageNo", "" + pageNo);

        String apiUrl;
        // User type "1" sends its own id as zgid to getXdryTxl; every other type sends its remarks
        // value as ryid to getMyZg.
        if (LMApplication.getUserType().equals("1")) {
            maps.put("zgid", LMApplication.getNewUserId());
            apiUrl = "app/getXdryTxl";
        } else {
            maps.put("ryid", LMApplication.getUserRemarks());
            apiUrl = "app/getMyZg";
        }

        // Result 1 carries a JSON array in msg; results 2 and 3 carry a message that is shown to
        // the user.
        HttpHelper.requestPost(this, "通讯录", apiUrl, maps, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int result, String msg) {
                // Stops the refresh indicator whatever the outcome, before the result is handled.
                listView.onRefreshComplete();
                // 请求失败的时候提示
                switch (result) {
                case 1:
                    reminderView.hide();
                    try {
                        JSONArray resultsJSONArray = new JSONArray(msg);
                        // 刷新数据, 在下拉和上提的刷新事件中请求.
                        if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            pageIndex = 0;
                            results = resultsJSONArray;
                        } else {
                            // pageIndex moves only on a successful end pull, so after a failed one
                            // the next pull asks for the same page again.
                            pageIndex++;
                            // Rows are appended as received; entries already held are not checked
                            // for duplicates.
                            for (int i = 0; i < resultsJSONArray.length(); i++) {
                                JSONObject jsonObject = resultsJSONArray.getJSONObject(i);
                                results.put(jsonObject);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 2:
                    // A failed first-page load shows in the reminder view; a failed next-page load
                    // only shows a toast, so the rows already loaded stay on screen.
                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        reminderView.setFriendlyReminderStateFailure(msg);
                    } else {
                        LMApplication.showToast(TongXunLuActivity.this, msg);
                    }
                    break;

                case 3:
                    if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        reminderView.setFriendlyReminderStateOvertime(msg);
                    } else {
                        LMApplication.showToast(TongXunLuActivity.this, msg);
                    }
                    break;
                }
                // Restores both pull directions after every response, undoing the PULL_FROM_START
                // that resetList may have set.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }

    // 通讯录列表适配器
    public class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the field on each call, so replacing results and calling notifyDataSetChanged
            // is enough to show the new array.
            return results.length();
        }

        @Override
        public Object getItem(int position) {
            // Stays null when position is outside results, because the exception is caught and
            // printed.
            JSONObject jsonObject = null;

            try {
                jsonObject = results.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View viewFromList, ViewGroup parent) {
            ContactViewHolder viewHolder;
            View view = viewFromList;

            // Recycles cells: a new cell is inflated only when the list offers none, and its
            // holder travels in the view tag.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tongxunlu_cell, null, false);
                viewHolder = new ContactViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ContactViewHolder) view.getTag();
            }
            try {
                JSONObject jsonObject = results.getJSONObject(position);
                // optString yields an empty string when a field is missing, so a row without a
                // name shows blank text.
                viewHolder.nameView.setText(jsonObject.optString("name"));
                setTextOrDash(viewHolder.contentView, jsonObject.optString("phone"));
                LMApplication.decodeBase64Image(viewHolder.avatarView, jsonObject.optString("photo"), R.mipmap.default_head);
                // The row index is stored on the view so the dial listener reads the row at click
                // time from the tag.
                viewHolder.telView.setTag(position);
                viewHolder.telView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        final JSONObject jsonObject = results.optJSONObject((int) v.getTag());
                        final String phone = jsonObject.optString("phone");
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + phone);
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
                viewHolder.stateView.setTag(position);
                viewHolder.stateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured when the row was bound, and passes the row's
                        // id field, lower-cased, as the chat peer before closing this screen.
                        final JSONObject jsonObject = results.optJSONObject((int) position);
                        final String phone = jsonObject.optString("id");
                        final String name = jsonObject.optString("name");
                        final String photo = jsonObject.optString("photo");
                        TongXunLuActivity.openChat(TongXunLuActivity.this, phone.toLowerCase(), name, photo);
                        finish();
                    }
                });

                // The chat button shows only when sfdl equals "1".
                if (jsonObject.optString("sfdl").equals("1")) {
                    viewHolder.stateView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.stateView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Looks up the cell's child views once per inflated cell, so rebinding a recycled cell
         * needs no findViewById calls.
         */
        public class ContactViewHolder {
            public CircleImageView avatarView;
            public TextView nameView;
            public TextView contentView;
            public TextView stateView;
            public TextView telView;

            public ContactViewHolder(View view) {
                avatarView = (CircleImageView) view.findViewById(R.id.userIcoImageView);
                nameView = (TextView) view.findViewById(R.id.nameTextView);
                contentView = (TextView) view.findViewById(R.id.contentTextView);
                stateView = (TextView) view.findViewById(R.id.bstateTextView);
                telView = (TextView) view.findViewById(R.id.telTextView);
            }
        }
    }

    // 延时后发起通讯录请求的刷新任务
    public class ContactRefreshTask extends AsyncTask<Void, Void, String[]> {
        /**
         * 在程序开始刷新的时候回调。
         * 此方法是调用在非UI线程中，不能操作交互UI
         */
        @Override
        public String[] doInBackground(Void... params) {
            // Waits 500 ms off the UI thread; an interrupt just ends the wait early, and no result
            // is produced.
            try {
                // Simulates a background job.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return null;
        }

        /**
         * 此方法是调用在UI线程中，发起通讯录请求。
         */
        @Override
        public void onPostExecute(String[] result) {
            // Runs on the UI thread once the delay ends, so the request and its callback can touch
            // the list views.
            requestContacts();
            super.onPostExecute(result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//解除注册
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloseEvent event) {
        // Only the message "close" finishes the activity; any other CloseEvent is ignored.
        if ("close".equals(event.getMessage())) {
            finish();
        }
    }

    /**
     * 显示空数据时显示 "暂无"
     */
    public void setTextOrDash(TextView textView, String value) {
        // Falls back to "暂无" whenever allNotEmpty rejects the value, such as an empty phone field.
        if (LMApplication.allNotEmpty(value)) {
            textView.setText(value);
        } else {
            textView.setText("暂无");
        }
    }


    /**
     * phone is the peer's chat id; the contact list passes the row's id field here.
     */
    public static void openChat(Context context, String phone, String name, String photo) {
        Log.e("开始聊天", "对方ID：" + phone + "\t对方名称:" + name + "\t对方头像:" + photo);
        // Opening a chat with one's own id shows a dialog with both ids and returns before any
        // Hyphenate call or navigation.
        if (phone.equals(LMApplication.getNewUserId())) {
            MessageDialog dialog = MessageDialog.create(context);
            dialog.setMessage("不能与自己聊天，对方：" + phone + " 我:" + LMApplication.getNewUserId());
            dialog.addConfirmButton("确定", null);
            dialog.show();
            return;
        }
        // The Hyphenate calls run on a separate thread that is not waited on, so ChatActivity may
        // open before they finish.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 创建一个环信用户，参数是登录名
                    EMClient.getInstance().createAccount(phone, "" + phone);
                    //环信用户注册成功
                } catch (HyphenateException e) {
                    //环信用户注册失败
                    e.printStackTrace();
                }
                // 注册之后再加好友，同在后台线程
                try {
                    // Runs even when createAccount threw, since each call has its own catch.
                    EMClient.getInstance().contactManager().addContact(phone, "app自动添加为好友");
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();


        // Stores id, avatar and nickname for both the current user and the peer under keys made of
        // a prefix plus the user id; avatars are stored as base64 JPEG data URIs.
        SharedPreferencesUtils.setParam(context, "hx_userID" + LMApplication.getNewUserId(), LMApplication.getNewUserId());
        SharedPreferencesUtils.setParam(context, "hx_avatar" + LMApplication.getNewUserId(), "data:image/jpeg;base64," + LMApplication.getUserImage());
        SharedPreferencesUtils.setParam(context, "hx_nick" + LMApplication.getNewUserId(), LMApplication.getUserName());
        SharedPreferencesUtils.setParam(context, "hx_userID" + phone, phone);
        SharedPreferencesUtils.setParam(context, "hx_avatar" + phone, "data:image/jpeg;base64," + photo);
        SharedPreferencesUtils.setParam(context, "hx_nick" + phone, name);
        Log.e("环信王五1", "hx_nick" + phone + "\t=" + name);
        Intent intent = new Intent(context, ChatActivity.class);
        // The chat screen receives the peer id under the extra "userId".
        intent.putExtra("userId", phone);
        context.startActivity(intent);
    }


}
