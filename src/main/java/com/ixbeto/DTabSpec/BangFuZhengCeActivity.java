/*
 * Shows a paged list of support policies fetched from the "app/zcxx/list" endpoint, with pull-down
 * to reload the first page and pull-up to load the next page. Each resume and each reminder-view
 * retry scrolls to the top and starts a refresh in pull-from-start mode. A refresh waits half a
 * second in RefreshTask and then calls requestPolicies, which uses the list's current mode to pick
 * the page number. Results replace or extend the shared policies array, which PolicyAdapter reads
 * directly, and tapping a row opens a detail screen with that row's "id".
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
import com.tianyou.jinducon.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BangFuZhengCeActivity extends MyActivity
{
	/**
	 * Wraps a ListView. Its current mode tells requestPolicies and its callback whether the
	 * refresh is a first-page reload or a next-page load.
	 */
	private PullToRefreshListView listView;
	private PolicyAdapter adapter;
	/**
	 * Holds every loaded row. It is replaced on a first-page result and appended to on a next-page
	 * result, and the adapter reads it on every getCount, getItem and getView.
	 */
	private JSONArray policies = new JSONArray();
	/**
	 * Number of the last page merged into policies. It starts at 0 and only changes when a
	 * non-empty page arrives.
	 */
	private int pageIndex = 0;
	private FriendlyReminderView reminderView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bang_fu_zheng_ce);
		initTitleBar();
		initData();
		initListView();
	}
	
	private void initData()
	{
	}

	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Each return to the screen reloads from the first page, so the list shows fresh data
		// after returning from the detail screen.
		resetListState();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar()
	{
		LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
		titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
		titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
		titleView.setLeftRelativeLayoutClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * 初始化ListView(帮扶政策)
	 */
	public void initListView()
	{
		this.adapter = new PolicyAdapter();
		this.listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		this.listView.setAdapter(this.adapter);
		// BOTH allows a pull from either end; the mode the user actually pulled in becomes the
		// current mode that requestPolicies checks.
		this.listView.setMode(PullToRefreshBase.Mode.BOTH);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				JSONObject object = (JSONObject) parent.getAdapter().getItem(position);
				Intent intent = new Intent(BangFuZhengCeActivity.this,ZcxxXiangQingActivity.class);
				// The row's "id" field is passed as the "id" extra; optString gives an empty
				// string if the field is absent.
				intent.putExtra("id", object.optString("id"));
				BangFuZhengCeActivity.this.startActivity(intent);
			}
		});
		
		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			public void onRefresh(PullToRefreshBase<ListView> paramPullToRefreshBase)
			{
				// Every pull, from either end, goes through RefreshTask, so the request starts
				// about 500 ms later on the main thread.
				new BangFuZhengCeActivity.RefreshTask().execute(new Void[0]);
			}
		});
		
		this.reminderView = (FriendlyReminderView) findViewById(R.id.friendlyReminderView);
		this.reminderView.setOnListener(new FriendlyReminderView.OnStateListener()
		{
			public void onState(int paramInt)
			{
				switch (paramInt)
				{
					default:
						return;
					// States 2 and 3 restart loading from the first page; any other state is
					// ignored.
					case 2:
					case 3:
						BangFuZhengCeActivity.this.resetListState();
						return;
				}
			}
		});
	}
	
	/**
	 * 重置LISTVIEW位置并刷新
	 */
	public void resetListState()
	{
		this.listView.getRefreshableView().setSelection(0);
		// The mode is forced to pull-from-start before refreshing so that requestPolicies asks for
		// page 0 and the result replaces the list.
		this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.listView.setRefreshing(false);
	}
	
	/**
	 * 请求帮扶政策列表
	 */
	private void requestPolicies()
	{
		
		// The page is chosen from the pull direction. After the first page, pageIndex is 0, so a
		// pull from the end asks for 1; when that succeeds, pageIndex becomes 1 and the next pull
		// asks for 2.
		int pageNo;
		if (this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
		{
			pageNo = 0;
		}
		else
		{
			pageNo = pageIndex + 1;
		}
		Map<String, String> parameters = new HashMap();
		parameters.put("pageNo", pageNo + "");
		
		HttpHelper.requestPost(this, "帮扶政策", "app/zcxx/list", parameters, null, new HttpHelper.ResponseCallback()
		{
			
			public void onResult(int what, String object)
			{
				// The refresh indicator is stopped first, whatever the outcome, so the list never
				// stays stuck in its refreshing state.
				BangFuZhengCeActivity.this.listView.onRefreshComplete();
				switch (what)
				{
					case 1:
						BangFuZhengCeActivity.this.reminderView.hide();
						try
						{
							JSONArray array = new JSONArray(object);
							// An empty array ends the refresh without touching policies or
							// pageIndex. On a first-page load the reminder view says there is no
							// data; on a next-page load a toast says there is nothing more.
							if ((!LMApplication.allNotEmpty(new String[] { array.toString() })) || (array.length() == 0))
							{
								if (BangFuZhengCeActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
								{
									BangFuZhengCeActivity.this.reminderView.setFriendlyReminderStateFailure("暂无数据");
									
								}
								else
								{
									LMApplication.showToast(BangFuZhengCeActivity.this,"暂无更多数据");
								}	
								
								return;
							}
							if (BangFuZhengCeActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
							{
								
								
								BangFuZhengCeActivity.this.pageIndex = 0;
								BangFuZhengCeActivity.this.policies = array;
							}
							else
							{
								// pageIndex only advances when a next page actually returns rows,
								// so a failed or empty next-page request asks for the same page
								// again next time.
								BangFuZhengCeActivity.this.pageIndex = (BangFuZhengCeActivity.this.pageIndex + 1);
								for (int i = 0; i < array.length(); i++)
								{
									BangFuZhengCeActivity.this.policies.put(array.getJSONObject(i));
								}
							}
							BangFuZhengCeActivity.this.adapter.notifyDataSetChanged();
						}
						catch (JSONException e)
						{
							// A malformed response body is only logged; the list keeps its
							// previous contents.
							e.printStackTrace();
						}
						break;
					case 2:
						// On failure (2) and timeout (3), a first-page load shows the message in
						// the reminder view, which covers the empty list. A next-page load only
						// toasts it, so the rows already shown stay visible.
						if (BangFuZhengCeActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							BangFuZhengCeActivity.this.reminderView.setFriendlyReminderStateFailure(object);
						} else {
							LMApplication.showToast(BangFuZhengCeActivity.this,object);
						}
						
						break;
					case 3:
						if (BangFuZhengCeActivity.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							BangFuZhengCeActivity.this.reminderView.setFriendlyReminderStateOvertime(object);
						} else {
							LMApplication.showToast(BangFuZhengCeActivity.this,object);
						}
						break;
				}
				// Both pull directions are allowed again after each finished request, undoing the
				// pull-from-start mode that resetListState set.
				BangFuZhengCeActivity.this.listView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		});
		
	}
	
	/**
	 * LISTVIEW刷新处理
	 */
	class RefreshTask extends AsyncTask<Void, Void, String[]>
	{
		RefreshTask() {}
		
		/**
		 * The background work is only a 500 ms pause. The InterruptedException is ignored and the
		 * request still runs in onPostExecute.
		 */
		protected String[] doInBackground(Void... params)
		{
			try
			{
				Thread.sleep(500L);
			}
			catch (InterruptedException e) {}
			return null;
		}
		
		protected void onPostExecute(String[] result)
		{
			// onPostExecute runs on the main thread, so requestPolicies and its list updates start
			// from the UI thread.
			BangFuZhengCeActivity.this.requestPolicies();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 帮扶政策LISTVIEW ADAPTER
	 */
	class PolicyAdapter extends BaseAdapter
	{
		PolicyAdapter() {}
		
		public int getCount()
		{
			return BangFuZhengCeActivity.this.policies.length();
		}
		
		/**
		 * Returns null instead of throwing when position is outside policies.
		 */
		public Object getItem(int position)
		{
			JSONObject obj = null;
			try
			{
				obj = BangFuZhengCeActivity.this.policies.getJSONObject(position);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return obj;
		}
		
		public long getItemId(int position)
		{
			return 0L;
		}
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The holder is created once per inflated row and stored as the view's tag, so
            // recycled rows skip the findViewById lookups.
            BangFuZhengCeActivity.PolicyAdapter.PolicyViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_bangfuzhengce_cell, null, false);
                viewHolder = new BangFuZhengCeActivity.PolicyAdapter.PolicyViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (BangFuZhengCeActivity.PolicyAdapter.PolicyViewHolder) convertView.getTag();
            }
            try
            {
                JSONObject object = BangFuZhengCeActivity.this.policies.getJSONObject(position);

                viewHolder.getNameText().setText(object.optString("bt"));
                String Text = object.optString("nr");

                // Content longer than 15 characters is cut to its first 15 plus "...". A
                // 20-character "nr" shows 15 characters and the ellipsis, while one of 15 or fewer
                // is shown whole. The text goes into the row's endtimeTextView.
                if (Text.length() > 15){
                    String newText = Text.substring(0,15)+"...";
                    viewHolder.getEndTimeText().setText("内容：" + newText);
                }else{
                    viewHolder.getEndTimeText().setText("内容：" + object.optString("nr"));
                }

                // The "gxsj" field is shown as the publish time in the row's qzsjTextView.
                viewHolder.getPublishTimeText().setText("发布时间：" + object.optString("gxsj"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return convertView;
        }

        class PolicyViewHolder
        {
            private TextView nameText;
            private TextView starttimeText;
            private TextView endTimeText;
            private TextView hfztText;
            private TextView publishTimeText;
            private TextView stateText;

            /**
             * Looks up six text views from the row layout, though getters expose only the name,
             * end-time and publish-time views used by getView.
             */
            PolicyViewHolder(View convertView)
            {
                this.nameText = ((TextView) convertView.findViewById(R.id.nameTextView));
                this.starttimeText = ((TextView) convertView.findViewById(R.id.starttimeTextView));
                this.endTimeText = ((TextView) convertView.findViewById(R.id.endtimeTextView));
                this.hfztText = ((TextView) convertView.findViewById(R.id.hfztTextView));
                this.publishTimeText = ((TextView) convertView.findViewById(R.id.qzsjTextView));
                this.stateText = ((TextView) convertView.findViewById(R.id.stateTextView));
            }

            public TextView getNameText(){return this.nameText;
            }

            public TextView getEndTimeText()
            {
                return this.endTimeText;
            }

            public TextView getPublishTimeText()
            {
                return this.publishTimeText;
            }
        }
    }
}
