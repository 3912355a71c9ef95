/*
 * Shows a paged pull-to-refresh list of persons from "app/ryjl/getDjlRy" for the current user.
 * From this screen the title's right button opens RenYuanJiLuActivity, the search bar opens
 * SearchTypeActivity, and a row opens RenYuanJieLingXiangQingActivity. Each refresh runs
 * PersonRefreshTask, which waits 500 ms off the UI thread and then calls loadRecords. loadRecords
 * replaces records with page 0 when pulling from the start, or appends the next page when pulling
 * from the end. PersonAdapter renders the shared records field. onResume and the reminder view
 * call resetList to force a reload from the start.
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

/**
 * 接领登记人员列表
 */

public class RenYuanJieLingActivity extends MyActivity {

	// Data
	public JSONArray records = new JSONArray();
	/**
	 * Index of the last page loaded successfully. It advances only after a successful pull from
	 * the end, so a failed page is requested again.
	 */
	public int pageNo = 0;


	// View
	public PersonAdapter adapter;
	public PullToRefreshListView listView;
	public FriendlyReminderView reminderView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ren_yuan_jie_ling);

		initTitle();
		initData();
		// initViews must run before onResume, because resetList needs listView. The activity
		// lifecycle always calls onCreate first.
		initViews();
	}


	public final void initTitle() {
		LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
		titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());

		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Coming back from RenYuanJiLuActivity triggers onResume, which reloads this list from
		// page 0.
		titleView.setRightImageViewImage(R.mipmap.lmtitleview_right_jilu);
		titleView.setRightRelativeLayoutClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Show
				Intent intent = new Intent(RenYuanJieLingActivity.this, RenYuanJiLuActivity.class);
				startActivity(intent);
			}
		});

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.searchLinearLayout);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Jump
				Intent intent = new Intent(RenYuanJieLingActivity.this, SearchTypeActivity.class);
				// type is put as an int here. The receiving screen has to read it with
				// getIntExtra, because getStringExtra would return null for it.
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		});

	}

	public final void initData() {
	}

	public void initViews() {
		//Init
		adapter = new PersonAdapter();
		//Person
		listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		listView.setAdapter(adapter);
		// BOTH allows a pull down to reload and a pull up for the next page. loadRecords tells
		// them apart with getCurrentMode.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//跳转
				JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
				// Only ryid from the tapped row is passed to the detail screen.
				Intent intent = new Intent(RenYuanJieLingActivity.this, RenYuanJieLingXiangQingActivity.class);
				intent.putExtra("ryid", data.optString("ryid"));
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				//Show task
				new PersonRefreshTask().execute();
			}
		});


		//Reminder
		reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
		reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
			@Override
			public void onState(int action) {
				// Actions 2 and 3 restart a full reload through resetList. Action 1 and any other
				// value are ignored.
				switch (action) {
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

	public void resetList() {
		// Reset

		listView.getRefreshableView().setSelection(0);
		// Forcing PULL_FROM_START before setRefreshing makes the next loadRecords request page 0
		// and replace the list instead of appending.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setRefreshing(false);
	}


	@Override
	public void onResume() {
		// Runs each time the screen returns to the foreground, including after the detail, record
		// or search screens close, so the list is reloaded from page 0.
		super.onResume();

		//Reset
		resetList();
	}

	/*** 重载 ***/
	public final void loadRecords() {
		// For example, after pages 0 to 2 have loaded, the field is 2, so a pull up sends "3" and
		// a pull down always sends "0".
		int pageNo = 0;
		if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			pageNo = 0;
		} else {
			pageNo = this.pageNo + 1;
		}

		//Params
		Map<String, String> params = new HashMap<>();
		params.put("pageNo", pageNo + "");
		params.put("gszg", LMApplication.getNewUserId());

		HttpHelper.requestPost(this, "\u63a5\u9886\u767b\u8bb0\u4eba\u5458\u5217\u8868", "app/ryjl/getDjlRy", params, null, new HttpHelper.ResponseCallback() {
			@Override
			public void onResult(int resultCode, String result) {

				//Stop
				listView.onRefreshComplete();

				//判断结果
				try {
					// resultCode 1 means the body is a JSON array. For 2 and 3 the body is shown
					// as a message. Other codes only end the refresh and restore BOTH.
					switch (resultCode) {
						case 1: {
							//Hide
							reminderView.hide();

							//Get data
							JSONArray jsonArray = new JSONArray(result);

							//Check the refresh direction
							if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								// Create list
								RenYuanJieLingActivity.this.pageNo = 0;
								// A pull from the start drops all earlier rows. A pull from the
								// end appends in order, so 20 shown rows plus an 8-row page give
								// 28.
								records = jsonArray;
							} else {
								//Next
								RenYuanJieLingActivity.this.pageNo = RenYuanJieLingActivity.this.pageNo + 1;

								//Append
								for (int i = 0; i < jsonArray.length(); i++) {
									// A non-object entry throws here. Rows appended before it stay
									// in records, but notifyDataSetChanged is skipped.
									records.put(jsonArray.getJSONObject(i));
								}
							}

							//刷新数据
							adapter.notifyDataSetChanged();

							break;
						}
						case 2: {
							//Reminder
							if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								// On a first-page load the error replaces the list through the
								// reminder view. On a later page the shown rows stay and only a
								// toast appears.
								reminderView.setFriendlyReminderStateFailure(result);
							} else {
								LMApplication.showToast(RenYuanJieLingActivity.this, result);
							}
							break;
						}
						case 3: {
							//Reminder
							if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								reminderView.setFriendlyReminderStateOvertime(result);
							} else {
								LMApplication.showToast(RenYuanJieLingActivity.this, result);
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



	/* 人员适配器 */
	public class PersonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count reads the current records field, so an array replaced in loadRecords is
			// seen without a new adapter.
			return records.length();
		}

		@Override
		public Object getItem(int i) {
			JSONObject jsonData = null;
			try {
				// Returns null if i is out of range or the entry is not an object. The exception
				// is printed, not thrown.
				jsonData = records.getJSONObject(i);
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
			PersonViewHolder holder = null;
			if (convertView == null) {
				// Inflating only for a null convertView, and storing the holder in the tag, lets
				// recycled rows reuse their looked-up views.
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_renyuanjieling_cell, null, false);
				holder = new PersonViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PersonViewHolder) convertView.getTag();
			}
			//数据
			try {
				JSONObject jsonData = records.getJSONObject(position);
				// Only lxdh goes through setTextOrDefault and gets placeholder text when it is
				// empty. optString gives "" for missing keys, so the other text fields just show
				// blank.
				holder.getNameView().setText(jsonData.optString("xm"));
				//电话
				setTextOrDefault(holder.getTelView(), jsonData.optString("lxdh"));
				//证件号码
				holder.getEvaluateView().setText(jsonData.optString("zjhm"));
				// rylx is not set directly: LMApplication.setStatusText decides what ryTypeView
				// shows. The photo in zp is decoded with default_head passed as the fallback
				// resource.
				holder.getTypeView().setText(jsonData.optString("ejgkxz"));
				//户籍地
				holder.getHujiView().setText(jsonData.optString("hjdDzmc"));
				//人员类型
				LMApplication.setStatusText(holder.getRyTypeView(), jsonData.optString("rylx"));
				//图片
				LMApplication.decodeBase64Image(holder.getAvatarView(), jsonData.optString("zp"), R.mipmap.default_head);
			} catch (Exception e) {
				// If binding fails partway, the views not yet set keep the values of the row this
				// view showed before.
				e.printStackTrace();
			}


			return convertView;
		}


		/*** ViewHolder ***/
		public class PersonViewHolder {
			/**
			 * ryTypeView is filled through LMApplication.setStatusText rather than setText.
			 */
			public TextView nameView, telView,/*状态.rytype*/ ryTypeView;
			public TextView evaluateView;
			public TextView typeView;
			public TextView hujiView;
			public CircleImageView avatarView;

			public PersonViewHolder(View convertView) {
				nameView = (TextView) convertView.findViewById(R.id.nameTextView);
				telView = (TextView) convertView.findViewById(R.id.telTextView);
				avatarView = (CircleImageView) convertView.findViewById(R.id.userIcoImageView);
				evaluateView = (TextView) convertView.findViewById(R.id.evaluateTextView);
				typeView = (TextView) convertView.findViewById(R.id.typeTextView);

				ryTypeView = (TextView) convertView.findViewById(R.id.rytypeTextView);
				TextView bTextView = (TextView) convertView.findViewById(R.id.bTextView);
				hujiView = (TextView) convertView.findViewById(R.id.hujiTextView);
			}

			public TextView getNameView() {
				return nameView;
			}

			public TextView getTelView() {
				return telView;
			}

			public TextView getEvaluateView() {
				return evaluateView;
			}

			public TextView getTypeView() {
				return typeView;
			}

			public TextView getHujiView() {
				return hujiView;
			}

			public TextView getRyTypeView() {
				return ryTypeView;
			}

			public CircleImageView getAvatarView() {
				return avatarView;
			}
		}
	}


	/*** 无内容时显示"暂无" ***/
	public void setTextOrDefault(TextView textView, String string) {
		// allNotEmpty gets a one-element array, so only this string is checked. When the check
		// fails, the fixed placeholder text is shown.
		if (LMApplication.allNotEmpty(new String[]{string})) {
			textView.setText(string);
		} else {
			textView.setText("\u6682\u65e0");
		}
	}

	/*** 刷新Task ***/
	public class PersonRefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		public String[] doInBackground(Void... voids) {
			String[] strings = null;

			try {
				// The sleep runs on a background thread. An interrupt just ends the wait early,
				// and the null result is ignored.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			return strings;
		}

		/**
		 * onPostExecute runs on the UI thread, so loadRecords can use listView and the adapter
		 * directly.
		 */
		@Override
		public void onPostExecute(String[] strings) {

			//Load
			loadRecords();

			super.onPostExecute(strings);
		}
	}
}
