/*
 * Shows a paged pull-to-refresh list of records from "app/ryjl/getJljlByGszg" for the current
 * user, and opens a detail screen for a tapped row. Each refresh runs RecordRefreshTask, which
 * waits 500 ms off the UI thread and then calls loadRecords. loadRecords picks the page from the
 * refresh direction: pulling from the start replaces records with page 0, and pulling from the end
 * appends the next page. RecordAdapter reads the shared records field directly. resetList, called
 * from onResume and from the reminder view, forces a reload from the start.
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

/**
 * 接领记录列表
 */

public class RenYuanJiLuActivity extends MyActivity {

	// 数据
	public JSONArray records=new JSONArray();
	/**
	 * Index of the last page loaded successfully. It advances only after a successful pull from
	 * the end, so a failed page is requested again on the next pull.
	 */
	public int pageNo=0;

	// View
	public RecordAdapter adapter;
	public PullToRefreshListView listView;
	public FriendlyReminderView reminderView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ren_yuan_ji_lu);

		// initViews must run before onResume, because resetList uses the listView created there.
		// The activity lifecycle always calls onCreate first, so this order holds.
		initTitle();
		initData();
		initViews();
	}


	public final void initTitle(){
		LMTitleView titleView=(LMTitleView)findViewById(R.id.lMTitleView);
		titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());

		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public final void initData(){
	}

	public void initViews(){
		//Init
		adapter=new RecordAdapter();
		//List
		listView=(PullToRefreshListView)findViewById(R.id.pullToRefreshListView);
		listView.setAdapter(adapter);
		// BOTH allows a pull down to reload and a pull up for the next page. loadRecords tells the
		// two apart with getCurrentMode.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's JSONObject supplies the ids for the detail screen. ryjlid is sent
				// under the key "id", and type is always the string "1".
				JSONObject record=(JSONObject)parent.getAdapter().getItem(position);
				Intent intent=new Intent(RenYuanJiLuActivity.this,JieLingJiLuXiangQingActivity.class);
				intent.putExtra("ryid", record.optString("ryid"));
				intent.putExtra("id", record.optString("ryjlid"));
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//Show task
				new RecordRefreshTask().execute();
			}
		});


		//Reminder
		reminderView=(FriendlyReminderView)findViewById(R.id.friendlyReminderView);
		reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
			@Override
			public void onState(int action) {
				// Actions 2 and 3 start a full reload through resetList. Action 1 and any other
				// value do nothing.
				switch (action){
					case 1:
						break;
					case 2:
					case 3:
						// 重置
						resetList();
						break;
				}
			}
		});

	}

	public void resetList(){
		// Reset

		listView.getRefreshableView().setSelection(0);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setRefreshing(false);
	}


	@Override
	public void onResume() {
		// Runs every time the screen comes back to the foreground, for example after the detail
		// screen closes, so the list is reloaded from page 0.
		super.onResume();

		//Reset
		resetList();
	}



	/*** 重载 ***/
	public final void loadRecords(){
		// For example, after pages 0 and 1 have loaded, the field is 1, so a pull up sends "2" and
		// a pull down always sends "0".
		int pageNo=0;
		if(listView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
			pageNo=0;
		}else{
			pageNo=this.pageNo+1;
		}

		//Params
		Map<String,String> params=new HashMap<>();
		params.put("pageNo",pageNo+"");
		params.put("gszg", LMApplication.getNewUserId());


		HttpHelper.requestPost(this, "\u63a5\u9886\u8bb0\u5f55", "app/ryjl/getJljlByGszg", params, null, new HttpHelper.ResponseCallback() {
			@Override
			public void onResult(int resultCode,String result) {

				//Stop
				listView.onRefreshComplete();

				//判断结果
				try {
					// resultCode 1 means the body is a JSON array. For 2 and 3 the body is shown
					// as a message. Any other code only ends the refresh and restores BOTH.
					switch (resultCode){
						case 1:{
							//Hide
							reminderView.hide();

							//Get data
							JSONArray jsonArray=new JSONArray(result);

							//Check the refresh direction
							if(listView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
								// Create list
								RenYuanJiLuActivity.this.pageNo=0;
								// A pull from the start drops all earlier rows. A pull from the
								// end appends in order, so 10 shown rows plus a 5-row page give
								// 15.
								records = jsonArray;
							}else{
								//Next
								RenYuanJiLuActivity.this.pageNo=RenYuanJiLuActivity.this.pageNo+1;

								//Append
								for(int i=0;i<jsonArray.length();i++){
									// getJSONObject throws if an entry is not an object. The catch
									// then skips notifyDataSetChanged, and entries already
									// appended stay in records.
									records.put(jsonArray.getJSONObject(i));
								}
							}

							//刷新数据
							adapter.notifyDataSetChanged();

							break;
						}
						case 2:{
							//Reminder
							if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								// On a first-page load the reminder view shows the error in place
								// of the list. On later pages the shown rows are kept and only a
								// toast appears.
								reminderView.setFriendlyReminderStateFailure(result);
							}else{
								LMApplication.showToast(RenYuanJiLuActivity.this, result);
							}
							break;
						}
						case 3:{
							//Reminder
							if(listView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
								reminderView.setFriendlyReminderStateOvertime(result);
							}else{
								LMApplication.showToast(RenYuanJiLuActivity.this, result);
							}
							break;
						}
					}
				} catch (JSONException e) {
					// A body that is not a JSON array leaves records unchanged, and the error is
					// only logged.
					e.printStackTrace();
				}

				// This runs after every outcome, including a JSONException, so both pull
				// directions are enabled again.
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		});

	}



	/*** 记录适配器 ***/
	public class RecordAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The count reads the activity's current records field, so an array replaced in
			// loadRecords is picked up without a new adapter.
			return records.length();
		}

		@Override
		public Object getItem(int i) {
			JSONObject jsonData=null;
			try {
				// Returns null if i is out of range or the entry is not an object. The exception
				// is printed, not thrown.
				jsonData=records.getJSONObject(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonData;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//布局
			RecordViewHolder holder=null;
			if(convertView==null){
				// Inflating only when convertView is null, and keeping the holder in the tag, lets
				// recycled rows skip findViewById.
				convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.view_renyuanjilu_cell, null,false);
				holder=new RecordViewHolder(convertView);

				convertView.setTag(holder);
			}else{
				holder=(RecordViewHolder)convertView.getTag();
			}
			//数据
			try {
				JSONObject jsonData=records.getJSONObject(position);
				holder.getNameView().setText(jsonData.optString("xm"));
				holder.getEvaluateView().setText(jsonData.optString("zjhm"));
				//时间
				String jlsj = jsonData.optString("jlsj");
				// Keeps at most the first 16 characters of jlsj. A 19-character value shows
				// characters 0 to 15, a 10-character value is shown whole, and a missing field
				// gives an empty string.
				holder.getTimeView().setText(jlsj.substring(0, Math.min(16, jlsj.length())));
				//图片
				LMApplication.decodeBase64Image(holder.getAvatarView(), jsonData.optString("zp"), R.mipmap.default_head);
			} catch (Exception e) {
				// If binding fails partway, the views not yet set keep whatever the recycled row
				// showed before.
				e.printStackTrace();
			}



			return convertView;
		}

		/*** ViewHolder ***/
		public class RecordViewHolder {
			public TextView nameView;
			public TextView evaluateView;
			public TextView timeView;
			public CircleImageView avatarView;

			public RecordViewHolder(View convertView) {
				nameView = (TextView) convertView.findViewById(R.id.nameTextView);
				avatarView = (CircleImageView) convertView.findViewById(R.id.userIcoImageView);
				evaluateView = (TextView) convertView.findViewById(R.id.evaluateTextView);
				timeView = (TextView) convertView.findViewById(R.id.timeTextView);
			}

			public TextView getNameView() {
				return nameView;
			}

			public TextView getEvaluateView() {
				return evaluateView;
			}

			public TextView getTimeView() {
				return timeView;
			}

			public CircleImageView getAvatarView() {
				return avatarView;
			}
		}
	}

	/*** 刷新Task ***/
	public class RecordRefreshTask extends AsyncTask<Void,Void,String[]>{

		@Override
		public String[] doInBackground(Void... voids) {
			String[] strings=null;

			try {
				// The sleep runs on a background thread. An interrupt just ends the wait early,
				// and the null result is ignored.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			return strings;
		}

		/**
		 * onPostExecute runs on the UI thread, so loadRecords can touch listView and the adapter
		 * directly.
		 */
		@Override
		public void onPostExecute(String[] strings) {

			//开始刷新
			loadRecords();

			super.onPostExecute(strings);
		}
	}
}
