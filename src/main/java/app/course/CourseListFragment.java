/*
 * Fragment that lists the user's study courses in a pull-to-refresh list. onResume calls resetList
 * each time the fragment shows. Any refresh the list reports runs RefreshTask, which waits a
 * second off the UI thread and then calls loadCourses; a usable response replaces courseList and
 * the adapter redraws from it. The list's mode doubles as shared state: resetList sets
 * PULL_FROM_START so empty or failed loads show in the reminder view, other pulls only toast, and
 * the mode returns to BOTH after most responses. Tapping a course opens its play page in a web
 * view, and tapping the header opens the course activity.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.ixbeto.BTabSpec.XCourseActivity;
import com.tianyou.jinducon.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseListFragment extends Fragment {
  /**
   * Holds the host activity, not the context passed to onAttach; used for intents, HTTP calls,
   * toasts and drawables.
   */
  private Context context;
  private PullToRefreshListView refreshList;     // 刷新列表控件
  private FriendlyReminderView reminderView;     // 友好的提醒视图
  /**
   * Starts empty, so getCount returns 0 before the first load; each accepted response replaces it
   * whole.
   */
  private JSONArray courseList = new JSONArray();           // 课程列表
  private CourseAdapter adapter;                 // 列表适配器
  @Override
  public void onAttach(Context context) {//重写
    super.onAttach(context);
    this.context = getActivity();  //获取宿主Activity
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view=inflater.inflate(R.layout.fragment_xcourse, container, false);
    // initViews must run before setUpList, which uses refreshList and reminderView found there.
    initViews(view);
    setUpList();
    return view;
  }
  //每次显示时重置列表
  @Override
  public void onResume() {//重写
    super.onResume();
    resetList();
  }
  // 刷新任务：等待片刻后重新加载课程
  private final class RefreshTask extends AsyncTask<Void, Void, String[]> {
    @Override    //后台等待一秒
    protected String[] doInBackground(Void... params) {
      try {
        // The one-second wait runs off the UI thread; an interrupt is swallowed and the load still
        // happens.
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        }
      return null;
    }
    @Override   //重新加载课程
    protected void onPostExecute(String[] result) {
      // onPostExecute runs on the UI thread, so loadCourses and its view updates start there.
      loadCourses();
      super.onPostExecute(result);
    }
  }

  public void setUpList(){
    adapter = new CourseAdapter();

    // 设置刷新列表适配器
    refreshList.setAdapter(adapter);
    // 设置刷新模式（上拉和下拉均可）
    refreshList.setMode(PullToRefreshBase.Mode.BOTH);

    // 设置列表点击监听器
    refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Going through parent.getAdapter() rather than the field keeps the position mapped to the
        // right course if the list wraps the adapter with header views.
        JSONObject href= (JSONObject)parent.getAdapter().getItem(position);
        Intent intent = new Intent(context, CWebViewActivity.class);
        // The page URL carries the user id and the course's kpointId, e.g. baseUrl +
        // infoAPP/play_course.html?userId=7&kpointId=42, passed under the extra key "date" with
        // the title under "name".
        intent.putExtra("date", LMApplication.baseUrl+"infoAPP/play_course.html?userId="+
                LMApplication.getUid()+"&kpointId="+href.optString("kpointId"));
        intent.putExtra("name", "课程详情");
        startActivity(intent);
      }
    });

    // 设置刷新监听器
    refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Each pull, from either end, starts a new RefreshTask; loadCourses has no paging, so both
        // directions reload the same full list.
        new RefreshTask().execute();
      }
    });

    // 设置自定义状态改变监听器（加载失败时，重新刷新数据）
    reminderView.setOnListener(new FriendlyReminderView.OnStateListener() {

      @Override
      public void onState(int reminderState) {
        // Reminder states 2 and 3 restart loading through resetList; any other state is ignored.
        switch (reminderState) {
          case 2:
          case 3:
            resetList();
            break;
        }
      }
    });
  }
  public void resetList() {
    // Scrolls to the first row and limits the mode to PULL_FROM_START. loadCourses then treats the
    // result as a top refresh and reports empty or failed loads in the reminder view instead of a
    // toast.
    refreshList.getRefreshableView().setSelection(0);
    refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    // false asks the widget to enter its refreshing state without scrolling the header into view.
    refreshList.setRefreshing(false);
  }

  private void initViews(View view) {
    refreshList = (PullToRefreshListView) view.findViewById(R.id.pullToRefreshListView);
    reminderView = (FriendlyReminderView) view.findViewById(R.id.friendlyReminderView);

    View viewhead= view.findViewById(R.id.view_head);
    // The header colour comes from the user-type colour string; Color.parseColor throws
    // IllegalArgumentException if that string is not a valid colour.
    viewhead.setBackgroundColor(Color.parseColor(LMApplication.getUserTypeColor()));
    View v=view.findViewById(R.id.headLinearLayout);
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(context, XCourseActivity.class);
        startActivity(intent);
      }
    });
  }
  private  void loadCourses(){
    Map<String, String> params = new HashMap<>();
    // The only request parameter is the current user id.
    params.put("userId",LMApplication.getUid());
    HttpHelper.requestGet(context, "请求课程", "courseService/getStudyCourseList", params, null, new HttpHelper.ResponseCallback() {
      @Override
      public void onResult(int status, String response) {
        // The spinner is stopped first so it ends on every status, including the no-data return
        // below.
        refreshList.onRefreshComplete();
        switch (status) {
          case 1:     // 请求成功
            reminderView.hide();   // 隐藏友好提醒视图
            try {
              JSONObject resultJson = new JSONObject(response);
              // courseList is replaced only when courseKpointList exists, is not an empty string,
              // parses as an array and has at least one element. For example,
              // {"courseKpointList":[]} fails the length check and falls to the no-data branch,
              // which leaves the old list shown.
              if(resultJson.has("courseKpointList")&&LMApplication.allNotEmpty(new String[]{resultJson.optString("courseKpointList")})
                  &&resultJson.optJSONArray("courseKpointList") != null && resultJson.optJSONArray("courseKpointList").length() != 0){
                JSONArray jsonArray = resultJson.optJSONArray("courseKpointList");
                courseList = jsonArray;
                adapter.notifyDataSetChanged();
              }else {    // 无新数据
                if (refreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                  reminderView.setFriendlyReminderStateFailure("暂无数据");
                } else {
                  LMApplication.showToast(context, "暂无更多数据");
                }
                // This return skips the reset to BOTH below, so the mode stays as it was for this
                // refresh.
                return;
              }
            } catch (JSONException e) {
              // Malformed JSON is only logged; the old list stays and the mode is still reset
              // below.
              e.printStackTrace();
            }
            break;
          case 2:     // 请求失败
            // Failure and timeout use the same mode test: a top refresh shows the response text in
            // the reminder view, and any other pull just toasts it.
            if (refreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
              reminderView.setFriendlyReminderStateFailure(response);
            } else {
              LMApplication.showToast(context, response);
            }
            break;
          case 3:    // 连接超时
            if (refreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
              reminderView.setFriendlyReminderStateOvertime(response);
            } else {
              LMApplication.showToast(context, response);
            }
            break;
        }
        // Restores pulling from both ends after a handled response, undoing the PULL_FROM_START
        // set by resetList.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
      }
    });
  }
  public class CourseAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return courseList.length();
    }

    @Override
    public Object getItem(int position) {
      // Returns null if the element at position is missing or is not a JSON object, since the
      // exception is caught and only logged.
      JSONObject jsonObject = null;
      try {
        jsonObject = courseList.getJSONObject(position);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return jsonObject;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      CourseViewHolder vh = null;
      View view = null;
      // Rows are recycled. A new view gets a CourseViewHolder stored as its tag, and a reused one
      // hands back its holder, so the fields below are set on every call to replace values from
      // the previous course.
      if (convertView == null) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xcourse, null, false);
        vh = new CourseViewHolder(view);
        view.setTag(vh);
      } else {
        view = convertView;
        vh = (CourseViewHolder) view.getTag();
      }
      // 显示内容
      JSONObject course = courseList.optJSONObject(position);
      vh.nameView.setText(course.optString("name"));
      // playTime is passed as a string to formatSeconds; credit is shown as the raw string.
      vh.timeView.setText("时长:" + LMApplication.formatSeconds(course.optString("playTime")));
      vh.personView.setText("学分:" + course.optString("credit"));
      AppConfig config = AppConfig.getInstance();
      String host = config.apiUrl;
      final String imgUrl = course.optString("imgUrl");
      ImageLoader.getInstance(context).display(vh.logoView, imgUrl);
      //选择progressBar的背景图片
      int progressBarBg=R.drawable.shape_corner_type1;
      // Bar style follows the user type: types 1, 2, 5 and 6 get their own drawable, and any other
      // keeps shape_corner_type1. getUserType must be a numeric string, or parseInt throws
      // NumberFormatException.
      switch (Integer.parseInt(LMApplication.getUserType())){
        case 1: progressBarBg=R.drawable.progressbar_bg1;
          break;
        case 2: progressBarBg=R.drawable.progressbar_bg2;
          break;
        case 5: progressBarBg=R.drawable.progressbar_bg5;
          break;
        case 6: progressBarBg=R.drawable.progressbar_bg6;
          break;
      }
      // 处理有学习记录的课程
      JSONObject history = null;
      // A course counts as having history only if courseStudyhistory exists and its string form is
      // not empty; otherwise the else branch shows 0%.
      if(course.has("courseStudyhistory") && LMApplication.allNotEmpty(new String[]{course.optString("courseStudyhistory")})){
        history = course.optJSONObject("courseStudyhistory");
        // isOver == 1 shows 100% with max and progress both set to 100, whatever the played time.
        if (history.optInt("isOver") == 1) {
          vh.progressBar.setProgressDrawable(context.getDrawable(progressBarBg));
          vh.progressText.setText("完成度：100%");
          vh.progressBar.setMax(100);
          vh.progressBar.setProgress(100);
          vh.doneImage.setImageResource(R.mipmap.xwancheng);
        } else {// 处理未看完的课程
          // A zero playTime or playedTime shows 0%; testing playTime here also keeps the
          // percentage division below from running with a zero divisor.
          if (course.optInt("playTime") == 0 || history.optInt("playedTime") == 0) {
            vh.progressBar.setProgress(0);
            vh.progressBar.setProgressDrawable(context.getDrawable(progressBarBg));
            vh.progressText.setText("完成度：0%");
            vh.doneImage.setImageResource(R.mipmap.xweiwancheng);
          } else {
            vh.doneImage.setImageResource(R.mipmap.xweiwancheng);
            vh.progressBar.setProgressDrawable(context.getDrawable(progressBarBg));
            // The bar takes the raw seconds as max and progress, so its fill matches the printed
            // percentage.
            vh.progressBar.setMax(course.optInt("playTime"));
            vh.progressBar.setProgress(history.optInt("playedTime"));
            DecimalFormat df = new DecimalFormat("0");
            // Float division followed by rounding with pattern "0": a playedTime of 500 against a
            // playTime of 1800 gives 27.77…, printed as 28; 450 of 1800 prints 25.
            String s=df.format(history.optInt("playedTime") * 100F / course.optInt("playTime"));
            vh.progressText.setText("完成度：" +s + "%");
          }
        }
      }else{
          vh.progressBar.setProgressDrawable(context.getDrawable(progressBarBg));
          vh.progressBar.setProgress(0);
          vh.progressText.setText("完成度：0%");
          vh.doneImage.setImageResource(R.mipmap.xweiwancheng);
      }

      return view;
    }

    /**
     * Holds a row's child views so that recycled rows skip the findViewById lookups.
     */
    public class CourseViewHolder {
      private TextView nameView;
      private ImageView logoView;
      private TextView timeView;
      private TextView personView;
      private TextView progressText;
      private ProgressBar progressBar;
      private ImageView doneImage;

      public CourseViewHolder(View view) {
        nameView = (TextView) view.findViewById(R.id.tv_xcourse_courseName);
        logoView = (ImageView) view.findViewById(R.id.iv_xcourse_logo);
        timeView=(TextView)view.findViewById(R.id.tv_xcourse_time);
        personView=(TextView)view.findViewById(R.id.tv_xcourse_person);
        progressText=(TextView)view.findViewById(R.id.tv_xcourse_pro);
        progressBar=(ProgressBar) view.findViewById(R.id.view_probar);
        doneImage = (ImageView) view.findViewById(R.id.wanchenImageView);
      }

    }
  }
}
