/*
 * Shows a paged, pull-to-refresh list of people for the current user, fetched from the server, and
 * opens a detail screen when a row is tapped or a search screen from the title bar. A refresh from
 * either end starts RefreshTask, which waits half a second off the UI thread and then calls
 * loadList back on the UI thread. loadList reads the list's current mode: a pull from the start
 * requests page 0 and replaces dataArray, while a pull from the end requests currentPage + 1 and
 * appends. PersonAdapter reads dataArray directly, so each change is followed by
 * notifyDataSetChanged. A failed or timed-out top refresh is shown in the reminder view, and its
 * retry goes through resetListToTop.
 */
package com.ixbeto.APP.FuWuSheGong;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.http.HttpHelper;

import com.fenvirex.CircleImageView.CircleImageView;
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

public class YdgkDengJiActivity extends MyActivity {

    public PersonAdapter adapter;
    public PullToRefreshListView listView;
    public FriendlyReminderView reminderView;

    /**
     * Rows shown by the adapter, one JSON object per person; a top refresh replaces the whole
     * array and a bottom refresh appends to it.
     */
    public JSONArray dataArray = new JSONArray();
    /**
     * Index of the last page merged into dataArray. It starts at 0, so the first bottom refresh
     * requests page 1.
     */
    public int currentPage = 0;


    public void initListView(){
        adapter = new PersonAdapter();
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        listView.setAdapter(adapter);
        // BOTH allows pulling down to reload and pulling up for the next page; loadList tells the
        // two apart with getCurrentMode.
        listView.setMode(PullToRefreshBase.Mode.BOTH );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject object = (JSONObject)parent.getAdapter().getItem(position);
                Intent intent = new Intent(YdgkDengJiActivity.this,YdgkXqActivity.class);
                // The detail screen gets only ryid, read with optString so a missing key gives an
                // empty string rather than an exception.
                intent.putExtra("ryid",object.optString("ryid"));
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The gesture does not load directly; RefreshTask delays first and then calls
                // loadList.
                new RefreshTask().execute();
            }
        });
        reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
        reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
            @Override
            public void onState(int msgType) {
                // reload only for the failure (2) and timeout (3) states
                switch (msgType){
                    case 2:
                    case 3:
                        // resetListToTop switches to PULL_FROM_START before refreshing, so the
                        // retry reloads page 0 and replaces the rows.
                        resetListToTop();
                        break;
                    default:
                        break;
                }

            }
        });
    }


    public final void initTitleBar(){
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        // Fully transparent ARGB colour, so the line under the title is not visible.
        titleView.setTitleLineViewColor("#00000000");
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout searchLinearLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);
        searchLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YdgkDengJiActivity.this,SearchTypeActivity.class);
                intent.putExtra("type",6);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydgk_deng_ji);
        // No request is sent here; the list stays empty until a refresh starts.
        initTitleBar();
        initData();
        initListView();
    }


    public final void initData(){
    }


    public final void loadList(){
        // Example: after two successful bottom loads currentPage is 2, so a pull from the end
        // sends pageNo 3, while a pull from the start always sends 0.
        int nextPage = 0;
        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
            nextPage = 0;
        }else{
            nextPage = currentPage + 1;
        }

        Map<String,String> parm = new HashMap<String,String>();
        parm.put("pageNo",""+nextPage);        //页码

        // Both keys carry the same current user id.
        parm.put("zgid", LMApplication.getNewUserId()); //专管员id
        parm.put("gszg", LMApplication.getNewUserId());

        HttpHelper.requestPost(YdgkDengJiActivity.this, "异地管控登记人员列表", "app/ydgk/getRyListByZgid", parm, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int responseCode, String response) {
                // Called first for every response code, so the refresh indicator stops even on
                // failure or an unhandled code.
                listView.onRefreshComplete();
                switch (responseCode) {
                    case 1: { // success
                        reminderView.hide();
                        try {
                            JSONArray array = new JSONArray(response);
                            // The mode is read again when the response arrives, since it decides
                            // between replacing and appending.
                            if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                                currentPage = 0;
                                dataArray = array;
                            }else{
                                // currentPage advances only here, after the body parsed, so a
                                // failed or timed-out bottom load asks for the same page next
                                // time. An empty page still advances it.
                                currentPage += 1;
                                for(int i=0;i<array.length();i++){
                                    dataArray.put(array.getJSONObject(i));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case 3: { // timeout
                        // A failed top refresh puts the message in the reminder view, whose retry
                        // path reloads from the top. A failed bottom load only shows a toast and
                        // keeps the current rows.
                        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateOvertime(response);
                        }else{
                            LMApplication.showToast(YdgkDengJiActivity.this,response);
                        }
                        break;
                    }
                    case 2: { // failure
                        if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
                            reminderView.setFriendlyReminderStateFailure(response);
                        }else{
                            LMApplication.showToast(YdgkDengJiActivity.this,response);
                        }
                        break;
                    }
                }
                // Restoring BOTH after every response undoes the PULL_FROM_START mode set by
                // resetListToTop, so pull-up paging works again.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        });
    }


    public void resetListToTop(){
        listView.getRefreshableView().setSelection(0);
        // Forcing PULL_FROM_START makes the following refresh count as a top refresh in loadList,
        // so it requests page 0 and replaces the rows.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setRefreshing(false);
    }


    public class PersonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row count follows dataArray directly, so a replaced or extended array shows up on
            // the next notifyDataSetChanged.
            return dataArray.length();
        }

        @Override
        public Object getItem(int position) {
            JSONObject object = null;
            try {
                // For a position with no JSON object, the exception is logged and null is
                // returned.
                object = dataArray.getJSONObject(position);
            }catch (Exception e){
                e.printStackTrace();
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A row is inflated and its ViewHolder stored as the tag only when
            // convertView is null; otherwise the stored holder is reused.
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_guankongrenyuan_cell,null,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject object = dataArray.optJSONObject(position);
            ViewHolder.getNameView(holder).setText(object.optString("xm"));
            // Only the phone number falls back to a placeholder when empty. The other text fields
            // show an empty string when their key is missing.
            setTextOrEmpty(ViewHolder.getTelView(holder),object.optString("lxdh"));
            ViewHolder.getEvaluateView(holder).setText(object.optString("zjhm"));
            ViewHolder.getTypeView(holder).setText(object.optString("ejgkxz"));
            ViewHolder.getHujiView(holder).setText(object.optString("hjdDzmc"));
            LMApplication.setStatusText(ViewHolder.getRytypeView(holder), object.optString("rylx"));
            // zp is passed to decodeBase64Image together with default_head.
            LMApplication.decodeBase64Image(ViewHolder.getAvatarView(holder), object.optString("zp"), R.mipmap.default_head);
            return convertView;
        }

        /**
         * Holds the row's child views, looked up once in the constructor, so recycled rows skip
         * repeated findViewById calls.
         */
        public class ViewHolder{
            public CircleImageView avatarView;    //头像
            public TextView nameView;      //人员姓名
            public TextView telView;       //手机号
            public TextView evaluateView;  //证件号码
            public TextView typeView;      //管控性质
            public TextView hujiView;      //户籍地
            public TextView rytypeView;    //人员类型

            public ViewHolder(View view){
                nameView = (TextView) view.findViewById(R.id.nameTextView);
                telView = (TextView) view.findViewById(R.id.telTextView);
                avatarView = (CircleImageView) view.findViewById(R.id.userIcoImageView);
                evaluateView = (TextView) view.findViewById(R.id.evaluateTextView);
                typeView= (TextView) view.findViewById(R.id.typeTextView);
                hujiView= (TextView) view.findViewById(R.id.hujiTextView);
                rytypeView= (TextView) view.findViewById(R.id.rytypeTextView);
            }


            public static TextView getNameView(ViewHolder mholder){
                return mholder.nameView;
            }

            public static TextView getTelView(ViewHolder mholder){
                return mholder.telView;
            }
            public static TextView getEvaluateView(ViewHolder mholder){
                return mholder.evaluateView;
            }
            public static TextView getTypeView(ViewHolder mholder){
                return mholder.typeView;
            }
            public static TextView getHujiView(ViewHolder mholder){
                return mholder.hujiView;
            }
            public static TextView getRytypeView(ViewHolder mholder){
                return mholder.rytypeView;
            }
            public static CircleImageView getAvatarView(ViewHolder mholder){
                return mholder.avatarView;
            }
        }

    }


    public void setTextOrEmpty(TextView textView,String text){
        // allNotEmpty gets a one-element array to test this single value; a value that fails the
        // test shows the placeholder 暂无 instead.
        if(LMApplication.allNotEmpty(new String[]{text})){
            textView.setText(text);
        }else{
            textView.setText("暂无");
        }
    }


    /**
     * Used only to delay. doInBackground sleeps 500 ms off the UI thread and returns null, then
     * onPostExecute runs loadList on the UI thread, where the list and adapter may be touched.
     */
    public class RefreshTask extends AsyncTask<Void,Void,String[]> {
        @Override
        public String[] doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            }catch (InterruptedException ex){}
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            loadList();
            super.onPostExecute(result);
        }
    }

}
