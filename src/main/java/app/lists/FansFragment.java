/*
 * Shows the current user's fans in a pull-to-refresh list and lets the user follow or unfollow
 * each of them. A pull starts FansRefreshTask, which waits one second off the main thread and then
 * calls requestFans. The request's callback replaces the fans array and notifies FansAdapter,
 * which reads that array directly. The list mode also acts as state: PULL_FROM_START marks a top
 * load, so empty, failed or timed-out results go to reminderView, while other modes show a toast.
 * Each row's button calls postFollowAction, and confirming its success dialog reloads the list
 * through requestFans.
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

public class FansFragment extends Fragment {

	private Context hostActivity;
	public FriendlyReminderView reminderView;

	private PullToRefreshListView listView;
	private FansAdapter adapter;

	/**
	 * Holds the last "list" array from the server, one JSONObject per row. It starts empty, so the
	 * adapter shows zero rows until the first successful load. Every reassignment must be followed
	 * by notifyDataSetChanged.
	 */
	private JSONArray fans = new JSONArray();


	/** 该方法先于onCreateView调用 */
	@Override
	public void onAttach(Context activity) {

		super.onAttach(activity);

		hostActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View layout_container = inflater.inflate(R.layout.fragment_xnotice, container, false);

		// bindViews has to run before setupList, because setupList uses listView and reminderView
		// right away.
		bindViews(layout_container);

		setupList();

		return layout_container;
	}


	public void setupList() {

		adapter = new FansAdapter();
		listView.setAdapter(adapter);

		// BOTH allows pulling from either end, and both directions run the same request.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				new FansRefreshTask().execute();
			}
		});

		// 提醒控件状态改变
		reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {
			@Override
			public void onState(int state) {

				// State 1 is ignored. States 2 and 3 restart loading from the top through
				// resetList.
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

		// Scrolling to row 0 and switching to PULL_FROM_START before refreshing makes requestFans
		// treat the result as a top load, so an empty result or an error appears in reminderView
		// instead of a toast.
		listView.getRefreshableView().setSelection(0);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setRefreshing(false);
	}



	private void bindViews(View layout_container) {

		listView = (PullToRefreshListView) layout_container.findViewById(R.id.pullToRefreshListView);
		reminderView = (FriendlyReminderView) layout_container.findViewById(R.id.friendlyReminderView);

	}

	/**
	 * Adds a fixed one-second pause on a background thread. onPostExecute runs on the main thread,
	 * so requestFans and its UI work start from there.
	 */
	private class FansRefreshTask extends  AsyncTask<Void, Void, String[]> {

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

			requestFans();

			super.onPostExecute(result);
		}
	}


	private void requestFans() {

		String taskName = "我的粉丝";
		// The path is built from a fixed prefix, the current uid and a trailing "0". For uid "42"
		// it becomes "/myApplicationService/7/42/0".
		String serviceUrl = "/myApplicationService/7/" + LMApplication.getUid() + "/" + "0";

		/**
		 * 1 成功 <br>
		 * 2 失败 <br>
		 * 3 超时 <br>
		 */
		HttpHelper.ResponseCallback http = new HttpHelper.ResponseCallback() {

			@Override
			public void onResult(int resultCode, String response) {
				// Stops the pull indicator before any branch runs, so it also stops on failure, on
				// timeout and on a parse error.
				listView.onRefreshComplete();
				switch (resultCode){
					case 1:{
						reminderView.hide();

						try {
							JSONObject responseJson = new JSONObject(response);

							// The list counts as empty when the key is missing, when it fails the
							// allNotEmpty check, when it is no array, or when it has zero entries.
							if(!responseJson.has("list") ||
									!LMApplication.allNotEmpty(new String[] {responseJson.optString("list")}) || responseJson.optJSONArray("list") == null || responseJson.optJSONArray("list").length() == 0){

								if (listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
									reminderView.setFriendlyReminderStateFailure("暂无数据");
								} else {
									LMApplication.showToast(hostActivity, "暂无更多数据");
								}
								return;
							}

							JSONArray jsonArray = responseJson.optJSONArray("list");

								fans= jsonArray;
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							// A body that is not valid JSON is only logged. Execution then falls
							// through to the mode reset.
							e.printStackTrace();
						}

						break;
					}
					case 2: {
						// The same routing applies on failure: a top load shows the server message
						// in reminderView, any other mode shows it as a toast.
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



	class FansAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fans.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when position has no JSONObject, because getJSONObject throws and the
			// exception is caught.
			JSONObject item = null;
			try {
				item =fans.getJSONObject(position);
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

			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// once for each inflated row.
			if (convertView == null) {

				Context context = parent.getContext();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.item_pmyfens, null, false);

				holder = new ViewHolder(convertView);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// optJSONObject returns null for an entry that is not an object.
			JSONObject item = fans.optJSONObject(position);


			holder.titleView.setText(item.optString("username"));
			String timeMillis = item.optString("followtime");
			// followtime must be a numeric millisecond string. A missing or empty value leaves the
			// date empty.
			try {
				holder.dateView.setText(formatTime(Long.parseLong(timeMillis)));
			} catch (NumberFormatException e) {
				holder.dateView.setText("");
			}

			final int focusFlag = item.optInt("focusFlag");
			// Only 0 and 1 are handled. For any other value, a recycled row keeps the text and
			// background from its previous item. Example: focusFlag 0 gives the "关注他" button with
			// shape_corner.
			if(focusFlag == 0){
				holder.buttonView.setText("关注他");
				holder.buttonView.setBackgroundResource(R.drawable.shape_corner);
			}else if(focusFlag == 1){
				holder.buttonView.setBackgroundResource(R.drawable.shape_corner_gray);
				holder.buttonView.setText("已关注");
			}

			// item and focusFlag are copied into final locals so the click listener captures the
			// values of this row, even after the view is reused.
			final JSONObject object=item;
			holder.buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When focusFlag is 0, type "1" is sent immediately. Any other value asks for
					// confirmation first, then sends type "2".
					if(focusFlag==0)
					postFollowAction(object.optString("userId"), "1", LMApplication.getUid());
					else{
						MessageDialog dialog=MessageDialog.create(hostActivity);
						dialog.setMessage("是否取消关注？");
						dialog.addConfirmButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								postFollowAction(object.optString("userId"), "2", LMApplication.getUid());
							}
						});
						dialog.addCancelButton("取消",null);
						dialog.show();
					}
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

		// The three arguments go into the request map under their own names: type is "1" or "2" as
		// chosen in getView, and userId and followUserId are passed through unchanged.
		Map<String, String> requestArg = new HashMap<>();
		requestArg.put("type", type);
		requestArg.put("userId", userId);
		requestArg.put("followUserId", followUserId);

		String taskName = "粉丝关注或取消关注";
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
							// The dialog shows the server's "msg" field. optString returns an
							// empty string when the field is missing.
							dialog.setMessage(responseJson.optString("msg"));
							dialog.addConfirmButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The list reloads only after the user confirms, so the new
									// follow state appears once the dialog is closed.
									requestFans();
								}
							});
							dialog.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
					case 2: {
						MessageDialog dialog = MessageDialog.create(hostActivity);
						// Failure and timeout both show the raw response text, and neither one
						// reloads the list.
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
	public  String formatTime(long createtime){
		// A new formatter is built on each call and uses the default time zone. Example: 0 becomes
		// "1970-01-01 00:00" in UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(createtime));
	}



}
