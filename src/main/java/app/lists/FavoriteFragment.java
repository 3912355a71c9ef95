/*
 * Shows the current user's favorited resources in a pull-to-refresh list and opens a resource's
 * detail page when a row is tapped. A pull from either end waits one second in the background,
 * then fetches the whole favorites list over HTTP and replaces items, which the inner adapter
 * reads row by row. The list's current pull mode decides how errors appear: in PULL_FROM_START
 * mode they go to the reminder view, otherwise to a toast. Reminder states 2 and 3 scroll the list
 * to the top, switch it to that mode and put it into its refreshing state.
 */
package app.lists;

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

import androidx.fragment.app.Fragment;

import app.config.AppConfig;
import app.http.HttpHelper;
import app.res.image.ImageLoader;
import com.fenvirex.FriendlyReminderView.FriendlyReminderView;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.PullView.PullToRefreshBase;
import com.fenvirex.PullView.PullToRefreshListView;
import com.ixbeto.BTabSpec.CWebViewActivity;
import com.tianyou.jinducon.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteFragment extends Fragment
{
  public Context context;
  public FriendlyReminderView reminderView;
  public JSONArray items = new JSONArray();
  public ResourceAdapter adapter;
  public PullToRefreshListView listView;

  @Override
  public void onAttach(Context attachContext)
  {
    super.onAttach(attachContext);
    // The hosting activity, not attachContext, becomes the context used for intents, HTTP calls,
    // toasts and image loading.
    this.context = getActivity();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_pxcourse, container, false);
    // bindViews must run before setupViews, which dereferences listView and reminderView.
    bindViews(view);
    setupViews();
    return view;
  }
  
  public void setupViews()
  {
    this.adapter = new ResourceAdapter();
    this.listView.setAdapter(this.adapter);
    // BOTH lets a pull from either end fire the refresh listener; loadFavorites sets BOTH again
    // after every result except an empty list.
    this.listView.setMode(PullToRefreshBase.Mode.BOTH);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // getItem returns null when the position holds no JSONObject.
        JSONObject item = (JSONObject)parent.getAdapter().getItem(position);
        Intent intent = new Intent(FavoriteFragment.this.context, CWebViewActivity.class);
        // The detail page URL travels in the extra named "date" and joins baseUrl, the user id and
        // the item's objectId, e.g. baseUrl + "infoAPP/ziyuan.html?userId=7&resourceId=abc" for
        // user 7 and objectId abc.
        intent.putExtra("date", LMApplication.baseUrl + "infoAPP/ziyuan.html?userId=" + LMApplication.getUid() + "&resourceId=" + item.optString("objectId"));
        intent.putExtra("name", "资源详情");
        FavoriteFragment.this.startActivity(intent);
      }
    });
    this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
    {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView)
      {
        // Each pull starts a new RefreshTask, so overlapping pulls each end in their own
        // loadFavorites call.
        new FavoriteFragment.RefreshTask().execute(new Void[0]);
      }
    });
    this.reminderView.setOnListener(new FriendlyReminderView.OnStateListener()
    {
      @Override
      public void onState(int state)
      {
        // Reacts to states 2 and 3 only; any other state, including 1, is ignored.
        if (state != 1 && (state == 2 || state == 3)) {
          FavoriteFragment.this.resetToTop();
        }
      }
    });
  }
  
  /**
   * Moving to PULL_FROM_START makes loadFavorites report a failure, timeout or empty result in the
   * reminder view instead of a toast.
   */
  public void resetToTop()
  {
    this.listView.getRefreshableView().setSelection(0);
    this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    this.listView.setRefreshing(false);
  }
  
  public final void bindViews(View view)
  {
    this.listView = ((PullToRefreshListView)view.findViewById(R.id.pullToRefreshListView));
    this.reminderView = ((FriendlyReminderView)view.findViewById(R.id.friendlyReminderView));
  }
  
  public class ResourceAdapter
    extends BaseAdapter
  {
    @Override
    public int getCount()
    {
      // The row count reads items directly, so replacing items must be followed by
      // notifyDataSetChanged.
      return FavoriteFragment.this.items.length();
    }
    
    @Override
    public Object getItem(int position)
    {
      try
      {
        // getJSONObject throws for an out-of-range index or a non-object entry; the catch then
        // yields null.
        JSONObject item = FavoriteFragment.this.items.getJSONObject(position);
        return item;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      return null;
    }
    
    @Override
    public long getItemId(int position)
    {
      return 0L;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      if (convertView == null)
      {
        // A row is inflated only when no recycled view is offered; the holder stored as the tag
        // saves repeated findViewById calls on reuse.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pmycourse, null, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder)convertView.getTag();
      }
      // optJSONObject gives null for a missing or non-object entry, so each entry of items must be
      // a JSONObject.
      JSONObject item = FavoriteFragment.this.items.optJSONObject(position);
      holder.nameView.setText(item.optString("name"));
      // addTime is read as a long, 0 when absent, and formatted by LMApplication.formatDateTime
      // after the favorited-time label.
      holder.timeView.setText("收藏时间：" + LMApplication.formatDateTime(item.optLong("addTime")));
      String imageBaseUrl = AppConfig.getInstance().imageUrl;
      String imgUrl = item.optString("imgUrl");
      ImageLoader.with(FavoriteFragment.this.context).load(holder.logoView, imgUrl, R.mipmap.default_image_h);
      return convertView;
    }
    
    public class ViewHolder
    {
      public ImageView logoView;
      public TextView nameView;
      public TextView timeView;
      
      public ViewHolder(View view)
      {
        this.nameView = ((TextView)view.findViewById(R.id.tv_xcourse_courseName));
        this.logoView = ((ImageView)view.findViewById(R.id.iv_xcourse_logo));
        this.timeView = ((TextView)view.findViewById(R.id.tv_xcourse_time));
        TextView personView = (TextView)view.findViewById(R.id.tv_xcourse_person);
      }
    }
  }
  
  public class RefreshTask
    extends AsyncTask<Void, Void, String[]>
  {
    public RefreshTask() {}
    
    @Override
    public String[] doInBackground(Void... params)
    {
      try
      {
        // The one-second sleep runs off the UI thread; an interrupt just ends it early, and the
        // null result is not used.
        Thread.sleep(1000L);
      }
      catch (InterruptedException e) {}
      return null;
    }
    
    @Override
    public void onPostExecute(String[] result)
    {
      // onPostExecute runs on the UI thread, so the request is started from there.
      FavoriteFragment.this.loadFavorites();
      super.onPostExecute(result);
    }
  }
  
  public final void loadFavorites()
  {
    HttpHelper.requestGet(this.context, "收藏资源", "/myApplicationService/4/" + LMApplication.getUid() + "/resource", null, null, new HttpHelper.ResponseCallback()
    {
      @Override
      public void onResult(int code, String response)
      {
        // Stops the refresh indicator first, whatever the outcome.
        FavoriteFragment.this.listView.onRefreshComplete();
        // 1: success, 2: failure, 3: timeout
        if (code != 1)
        {
          if (code != 2)
          {
            if (code == 3)
            {
              // A timeout shows in the reminder view only after resetToTop put the list in
              // PULL_FROM_START; an ordinary pull in BOTH mode gets a toast.
              if (FavoriteFragment.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                FavoriteFragment.this.reminderView.setFriendlyReminderStateOvertime(response);
              } else {
                LMApplication.showToast(FavoriteFragment.this.context, response);
              }
            }
          }
          else if (FavoriteFragment.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)
          {
            FavoriteFragment.this.reminderView.setFriendlyReminderStateFailure(response);
          }
          else
          {
            LMApplication.showToast(FavoriteFragment.this.context, response);
          }
        }
        else
        {
          FavoriteFragment.this.reminderView.hide();
          try
          {
            JSONObject result = new JSONObject(response);
            // The result counts as empty when list is missing, fails LMApplication.allNotEmpty as
            // a string, is not an array, or has no entries; items then keep their previous
            // contents.
            if (!result.has("list") || !LMApplication.allNotEmpty(new String[] { result.optString("list") }) || result.optJSONArray("list") == null || result.optJSONArray("list").length() == 0)
            {
              if (FavoriteFragment.this.listView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                FavoriteFragment.this.reminderView.setFriendlyReminderStateFailure("暂无数据");
              } else {
                LMApplication.showToast(FavoriteFragment.this.context, "暂无更多数据");
              }
              // Returning here skips the reset to BOTH below, so the list stays in its current
              // mode.
              return;
            }
            JSONArray list = result.optJSONArray("list");
            // The response replaces the whole list rather than appending, so a pull from the end
            // reloads the same full set.
            FavoriteFragment.this.items = list;
            FavoriteFragment.this.adapter.notifyDataSetChanged();
          }
          catch (JSONException e)
          {
            // Malformed JSON is only logged; control still falls through to restore BOTH mode.
            e.printStackTrace();
          }
        }
        // Reached after success, failure, timeout or a parse error, putting pulls from both ends
        // back in effect.
        FavoriteFragment.this.listView.setMode(PullToRefreshBase.Mode.BOTH);
      }
    });
  }
}
