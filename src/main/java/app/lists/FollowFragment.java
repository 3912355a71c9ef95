/*
 * Shows the accounts the current user follows in a pull-to-refresh list and lets the user unfollow
 * each of them. A pull starts FollowRefreshTask, which waits one second in the background and then
 * calls requestFollows. The request's callback replaces the follows array that FollowAdapter reads
 * and notifies the adapter. PULL_FROM_START marks a top load, so empty, failed or timed-out
 * results go to reminderView, while other modes show a toast. The unfollow button calls
 * postFollowAction, and confirming its success dialog reloads the list.
 */
package app.lists;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.http.HttpHelper;
import app.ui.alert.MessageDialog;

import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.tianyou.jinducon.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowFragment extends Fragment {

	private Context hostActivity;
	public FriendlyReminderView reminderView;

	private PullToRefreshListView listView;
	private FollowAdapter adapter;

	/**
	 * Replaced as a whole on every successful response, and reset to an empty array when the
	 * response has no entries. Each change is followed by notifyDataSetChanged.
	 */
	private JSONArray follows = new JSONArray();


	/** 该方法先于onCreateView调用 */
	@Override
	public void onAttach(Context activity) {

		super.onAttach(activity);

		hostActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View layout_container = inflater.inflate(R.layout.fragment_xnotice, container, false);

		// setupList uses the views that bindViews finds, so the order of these calls matters.
		bindViews(layout_container);

		setupList();

		return layout_container;
	}


	public void setupList() {

		adapter = new FollowAdapter();
		listView.setAdapter(adapter);

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				new FollowRefreshTask().execute();
			}
		});

		// 提醒控件状态改变
		reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
			@Override
			public void onState(int state) {

				// Only states 2 and 3 do anything: they call resetList to reload from the top.
				switch (state) {
				case 1:{
					break;
				}
				case 2:
				case 3:{
					resetList();
					break;
				}
				}
			}
		});
	}

	public void resetList() {

		// Going back to row 0 in PULL_FROM_START mode marks the next response as a top load for
		// the routing in requestFollows.
		listView.getRefreshableView().setSelection(0);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setRefreshing(false);
	}



	private void bindViews(View layout_container) {

		listView = (PullToRefreshListView) layout_container.findViewById(R.id.pullToRefreshListView);
		reminderView = (FriendlyReminderView) layout_container.findViewById(R.id.friendlyReminderView);

	}

	/**
	 * onPostExecute runs on the main thread after the one-second background pause, so
	 * requestFollows starts from there.
	 */
	private class FollowRefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			requestFollows();

			super.onPostExecute(result);
		}
	}


	private void requestFollows() {

		String taskName = "我的关注";
		// For uid "42" the path becomes "/myApplicationService/6/42/0".
		String serviceUrl = "/myApplicationService/6/" + LMApplication.getUid() + "/" + "0";

		/**
		 * 1 成功 <br>
		 * 2 失败 <br>
		 * 3 超时 <br>
		 */
		HttpHelper.ResponseCallback http = new HttpHelper.ResponseCallback() {

			@Override
			public void onResult(int resultCode, String response) {
				// Runs before the switch, so the refresh indicator stops for every result code.
				listView.onRefreshComplete();
				switch (resultCode){
					case 1:{
						reminderView.hide();

						try {
							JSONObject responseJson = new JSONObject(response);

							// The check covers a missing key, a value that fails allNotEmpty, a
							// non-array value and an empty array.
							if(!responseJson.has("list") ||
									!LMApplication.allNotEmpty(new String[] {responseJson.optString("list")}) || responseJson.optJSONArray("list") == null || responseJson.optJSONArray("list").length() == 0){

								if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
									reminderView.setFriendlyReminderStateFailure("暂无数据");
								} else {
									LMApplication.showToast(hostActivity, "暂无更多数据");
								}
								follows = new JSONArray();
								adapter.notifyDataSetChanged();
								return;
							}

							JSONArray jsonArray = responseJson.optJSONArray("list");

								follows=jsonArray;
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							// An unparsable body is only logged. The switch then ends and the mode
							// reset still runs.
							e.printStackTrace();
						}

						break;
					}
					case 2: {
						// In PULL_FROM_START mode the message goes to reminderView. In any other
						// mode it is shown as a toast.
						if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							reminderView.setFriendlyReminderStateFailure(response);
						} else {
							LMApplication.showToast(hostActivity, response);
						}
						break;
					}
					case 3:{
						if(listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
							reminderView.setFriendlyReminderStateOvertime(response);
						}else{
							LMApplication.showToast(hostActivity, response);
						}
						break;
					}
				}

				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		};

		HttpHelper.requestGet(hostActivity, taskName, serviceUrl, null, null, http);
	}



	class FollowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return follows.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when getJSONObject throws for this position.
			JSONObject item = null;
			try {
				item =follows.getJSONObject(position);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return item;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A recycled row reuses the ViewHolder stored in its tag instead of calling
			// findViewById again.
			if (convertView == null) {

				Context context = parent.getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.item_pmyfens, null, false);

				holder = new ViewHolder(convertView);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final JSONObject item =follows.optJSONObject(position);


			holder.titleView.setText(item.optString("username"));
			String timeMillis = item.optString("followtime");
			// followtime must hold a numeric millisecond string, because Long.parseLong throws
			// NumberFormatException for anything else, including an empty string.
			String date = formatDate(Long.parseLong(timeMillis));
			// Every row is an account the user already follows, so the button always offers "取消关注"
			// with the gray style.
			holder.buttonView.setText("取消关注");
			holder.buttonView.setBackgroundResource(R.drawable.shape_corner_gray);
			holder.dateView.setText(date);
			holder.buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The followed account's id is read from followUserId and sent to
					// postFollowAction as its userId parameter, while the current uid is sent as
					// followUserId.
					final String followID = item.optString("followUserId");
					MessageDialog dialog = MessageDialog.create(hostActivity);
					dialog.setMessage("是否取消关注？");
					dialog.addConfirmButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Type "2" is sent only after the user confirms in the dialog.
							postFollowAction(followID, "2", LMApplication.getUid());
						}
					});
					dialog.addCancelButton("取消", null);
					dialog.show();
				}
			});
			return convertView;
		}



		class ViewHolder {
			private TextView titleView, dateView, buttonView;

			public ViewHolder(View v) {

				titleView = (TextView) v.findViewById(R.id.tv_pmyfens_title);
				dateView = (TextView) v.findViewById(R.id.tv_pmyfens_date);
				buttonView = (TextView) v.findViewById(R.id.tvButtonName);
			}
		}
	}



	/**关注操作*/
	private void postFollowAction(String userId, String type, String followUserId) {

		// Each argument goes into the request map under the key with the same name.
		Map<String, String> requestArg = new HashMap<>();
		requestArg.put("type", type);
		requestArg.put("userId", userId);
		requestArg.put("followUserId", followUserId);

		String taskName = "关注或取消关注";
		String serviceUrl = "blogService/toFollowOrUnfollow";

		// * 1 成功 <br>
		// * 2 失败 <br>
		// * 3 超时 <br>

		HttpHelper.ResponseCallback http = new HttpHelper.ResponseCallback() {
			@Override
			public void onResult(int resultCode, String response) {
				switch (resultCode) {
					case 1: {
						try {
							JSONObject responseJson = new JSONObject(response);
							final MessageDialog dialog = MessageDialog.create(hostActivity);
							// If "msg" is missing, optString gives an empty string.
							dialog.setMessage(responseJson.optString("msg"));
							dialog.addConfirmButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// requestFollows runs only after the user confirms, so the
									// removed account drops out of the list once the dialog is
									// closed.
									requestFollows();
								}
							});
							dialog.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
					case 2: {
						// Failure and timeout show the response text without reloading the list.
						MessageDialog dialog = MessageDialog.create(hostActivity);
						dialog.setMessage(response);
						dialog.addConfirmButton("确定", null);
						dialog.show();
						break;
					}
					case 3: {
						MessageDialog dialog = MessageDialog.create(hostActivity);
						dialog.setMessage(response);
						dialog.addConfirmButton("确定", null);
						dialog.show();
						break;
					}
				}
			}
		};

		HttpHelper.requestGet(hostActivity, taskName, serviceUrl, requestArg, "正在请求", http);
	}

	/**时间戳转换*/
	public  String formatDate(long createtime){
		// Formats only the date, in the default time zone. Example: 0 becomes "1970-01-01" in UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(createtime));
	}
}
