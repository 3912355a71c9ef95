/*
 * Shows a user's credit summary and a list of credit tasks, each with a progress bar and an action
 * button. onCreate binds the views and sends a one-off request that decides whether the exam-game
 * entry appears. onResume reloads the credit figures and the task list each time the screen comes
 * back. TaskAdapter builds rows from the shared taskList array, which loadTasks replaces when the
 * server returns a non-empty list. Tapping a task either opens AWebViewActivity with a page URL or
 * closes this screen through finishWithResult with a type code for the caller.
 */
package com.ixbeto.ATabSpec;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.fenvirex.MyBase.MyListView;
import com.tianyou.jinducon.R;

import app.http.HttpHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ATabSpecActivity  extends MyActivity {
    /**
     * Starts empty, so the adapter reports zero rows until loadTasks succeeds. It is replaced as a
     * whole and never edited in place.
     */
    public JSONArray taskList = new JSONArray();
    public TextView sumScoreTextView;
    public TextView sumScoreView;
    public MyListView listView;
    public TaskAdapter adapter;
    public TextView  todayCreditView;
    public TextView fullCreditView;
    public TextView historyCreditView;
    public TextView evaluationView;
    public LinearLayout examGameLayout;  //闯关答题
    /**
     * Becomes "1" once today falls inside the exam-game window. Otherwise it stays empty and this
     * code never makes the entry visible.
     */
    public String examGameEnabled = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_atabspec_activity);
        examGameLayout = findViewById(R.id.cgLaout);
        examGameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "date" extra carries the page URL, which AWebViewActivity loads. The "name"
                // extra becomes its title.
                Intent intent = new Intent(ATabSpecActivity.this,AWebViewActivity.class);
                intent.putExtra("date",LMApplication.baseUrl+"infoAPP/examGame.html?userId="+
                        LMApplication.getUid());
                intent.putExtra("name","闯关答题");
                startActivity(intent);
            }
        });

        //--- 获取闯关答题时间
        HttpHelper.requestGet(ATabSpecActivity.this, "获取闯关答题时间", "userService/getUserCredit/" + LMApplication.getUid(), null, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int from, String response) {
                // From value 1 is parsed as the response body. Values 2 and 3 show the response
                // text as a toast, and any other value is ignored.
                switch (from) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(response);
                            // Dates become yyyyMMdd integers, with year, then month, then day from
                            // most to least significant, so numeric order matches calendar order.
                            String timeFormat = "yyyyMMdd";
                            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
                            String nowTime = dateFormat.format(new Date(System.currentTimeMillis()));
                            int t = Integer.parseInt(nowTime);
                            // A missing key throws JSONException. A non-numeric value throws
                            // NumberFormatException, which is also caught below.
                            int beginTime = Integer.parseInt(object.getString("beginTime"));
                            int endTime = Integer.parseInt(object.getString("endTime"));
                            String examGameImage = "https://manage.learn-site.example/"+object.getString("examGameImage");
                            // Both ends are inclusive, so the entry is enabled on the begin day
                            // and still enabled on the end day.
                            if(beginTime <= t && t <= endTime){
                                examGameEnabled = "1";
                            }
                            String userType = LMApplication.getUserType();
                            // Both checks must pass: the user type must be "1" or "2", and the
                            // date window must have matched.
                            if("1".equals(userType) || "2".equals(userType)){
                                if("1".equals(examGameEnabled)){
                                    examGameLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                    case 3:
                        LMApplication.showToast(ATabSpecActivity.this, response);
                        break;
                }
            }
        });



        // The callback above touches only examGameLayout, which is already bound, so it does not
        // depend on these later init calls.
        initTitleBar();
        initViews();
        initListView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Both loads run on every resume, including the first one right after onCreate, so the
        // figures refresh each time the user returns from a task screen.
        loadCredit();
        loadTasks();
    }

    /**
     * Fetches the user's tasks and swaps taskList only when the response carries a non-empty
     * "list" array. Otherwise the rows already shown are kept.
     */
    public final void loadTasks() {
        HttpHelper.requestGet(ATabSpecActivity.this, "获取学分任务数据", "taskUserService/getUserTask/" + LMApplication.getUid(), null, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int from, String response) {
                switch (from) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(response);
                            // optJSONArray returns null when "list" is not an array, so a string
                            // or object value is skipped. An array of length 0 is skipped as well.
                            if (object.has("list") && LMApplication.allNotEmpty(object.optString("list")) && object.optJSONArray("list") != null && (object.optJSONArray("list").length() != 0)) {
                                taskList = object.optJSONArray("list");
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs even when parsing failed, rebinding the rows from whatever taskList
                        // holds.
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                    case 3:
                        LMApplication.showToast(ATabSpecActivity.this, response);
                        break;
                }
            }
        });
    }

    //获取学分信息
    public final void loadCredit(){
        HttpHelper.requestGet(ATabSpecActivity.this, "获取学分信息", "userService/getUserCredit/" + LMApplication.getUid(), null, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int from, String response) {
                // Only from value 1 is handled here. Any other outcome leaves the figures as they
                // were.
                switch (from) {
                    case 1:
                        try {
                            JSONObject object = new JSONObject(response);
                            // optString returns "" for a missing key, so an absent value shows as
                            // only the suffix, e.g. "学分".
                            todayCreditView.setText(object.optString("todayCredit") + "学分");
                            // User type "6" shows total against full credit, plus a fixed
                            // evaluation text. Every other type shows this month's due/earned
                            // pair: monthCredit 40 and currentCredit 25 give "40/25分", followed by
                            // the level.
                            if (LMApplication.getUserType().equals("6")) {
                                sumScoreTextView.setText("学习总学分(满分:"+object.optString("fullCredit")+")");
                                sumScoreView.setText(object.optString("currentCredit"));
                                evaluationView.setText("本月评价：此身份不用该字段");
                            } else {
                                sumScoreTextView.setText("本月应得/已得");
                                sumScoreView.setText(object.optString("monthCredit")+"/"+object.optString("currentCredit")+"分");
                                evaluationView.setText("本月评价："+object.optString("level"));
                            }
                            fullCreditView.setText(object.optString("fullCredit")+"分");
                            historyCreditView.setText(object.optString("historyCredit")+"分");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });

    }


    //标题栏
    public final void initTitleBar() {
        LMTitleView lmTitleView = findViewById(R.id.lMTitleView);
        // The bar colour follows the current user type.
        lmTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lmTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        lmTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Creates the adapter that both loadTasks callbacks notify. onCreate calls this before
     * onResume starts the first load, so adapter is set by then.
     */
    public void initListView() {
        //显示任务界面
        adapter = new TaskAdapter();
        listView = findViewById(R.id.myListView);
        listView.setAdapter(adapter);
        ScrollView scrollView = findViewById(R.id.atabScrollView);
        LMApplication.scrollToTop(scrollView);
    }
    /**
     * Binds the summary labels that loadCredit fills. It runs in onCreate, before the first
     * loadCredit from onResume.
     */
    public final void initViews(){
        sumScoreTextView=findViewById(R.id.sumScoreTextView);
        sumScoreView=findViewById(R.id.tv_sum_score);
        todayCreditView=findViewById(R.id.tvScore);
        fullCreditView=findViewById(R.id.aTextView);
        historyCreditView=findViewById(R.id.bTextView);
        evaluationView=findViewById(R.id.pjqkTextView);
        // For type "6", the extra section and the evaluation label are removed from the layout and
        // the task block gets the shape_corner_up background. Other types get visible views and a
        // plain white background, both set explicitly.
        if (LMApplication.getUserType().equals("6")) {
            findViewById(R.id.newAddLinearLayout).setVisibility(View.GONE);
            findViewById(R.id.xuexirenwuLinearLayout).setBackgroundResource(R.drawable.shape_corner_up);
            evaluationView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.newAddLinearLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.xuexirenwuLinearLayout).setBackgroundColor(Color.rgb(255, 255, 255));
            evaluationView.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.zAtabRelativeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ATabSpecActivity.this,AWebViewActivity.class);
                intent.putExtra("date",LMApplication.baseUrl+"infoAPP/jf_info.html?userId="+
                        LMApplication.getUid()+"&userType="+LMApplication.getUserType());
                intent.putExtra("name","学分说明");
                startActivity(intent);
            }
        });

        // For type "6", the credit block is hidden but keeps its space. For other types, its
        // visibility is left as the layout sets it.
        if(LMApplication.getUserType().equals("6")){
            findViewById(R.id.xuefenLinearLayout).setVisibility(View.INVISIBLE);
        }


    }
    /**
     * Returns RESULT_OK with an int "type" extra to the activity that started this one, then
     * closes. The task button maps each credit source to one of these codes.
     */
    public void finishWithResult(int type) {
        Intent i=new Intent();
        i.putExtra("type", type);
        this.setResult(Activity.RESULT_OK, i);
        finish();
    }



    /**
     * 学分任务显示界面的适配器
     */
    public class TaskAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count reads taskList directly, so replacing the field and calling
            // notifyDataSetChanged is enough to refresh.
            return taskList.length();
        }

        @Override
        public Object getItem(int position) {
            // getJSONObject throws for an index out of range or a non-object entry. The exception
            // is caught, so null is returned instead.
            Object obj = null;
            try {
                obj = taskList.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0. BaseAdapter reports ids as not stable, so the list does not rely on
            // them.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TaskViewHolder holder;
            // 优化listview
            View view = convertView;
            // A new row is inflated only when there is no recycled view. The holder is stored in
            // the tag so reused rows skip the view lookups.
            if (view == null) {
                view = LayoutInflater.from(ATabSpecActivity.this).inflate(R.layout.item_atablayout, null);
                holder = new TaskViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (TaskViewHolder) view.getTag();
            }
            //取数据
            JSONObject o = taskList.optJSONObject(position);
            // optString yields "" for absent fields, so a missing name or count shows as empty
            // text.
            String taskName = o.optString("taskName");
            String taskComment = o.optString("taskComment");
            String goalCount = o.optString("goalCount");
            String completeCount = o.optString("completeCount");
            String creditUnit = o.optString("creditUnit");
            String partakeCredit = o.optString("partakeCredit");
            //显示取得的数据
            holder.getTaskName().setText(taskName);
            holder.getTaskComment().setText(taskComment);
            //设置目标任务的颜色
            int selecttype = Integer.parseInt(LMApplication.getUserType());
            int bgRes;
            switch (selecttype) {
                case 1:
                    bgRes = R.drawable.shape_corner_type1;
                    break;
                case 2:
                    bgRes = R.drawable.shape_corner_type2;
                    break;
                case 5:
                    bgRes = R.drawable.shape_corner_type5;
                    break;
                case 6:
                    bgRes = R.drawable.shape_corner_type6;
                    break;
                default:
                    bgRes = R.drawable.shape_corner_type1;
                    break;
            }
            //判断是否达到学分的上限
            if (goalCount.equals(completeCount)) {
                // At the limit, exam-game and battle tasks stay playable, with a full bar and an
                // active "continue" button. Other sources get a grey, disabled button.
                if("examGame".equals(o.optString("creditSource"))){//闯关答题
                    // Scaling by 10 before the int cast keeps one decimal place: goal 2.5 and
                    // complete 1.5 give max 25 and progress 15.
                    float goal=Float.parseFloat(goalCount)*10;
                    float complete=Float.parseFloat(completeCount)*10;
                    holder.getProgressBar().setMax((int)goal);
                    holder.getProgressBar().setProgress((int)complete);
                    holder.getButton().setClickable(true);
                    holder.getButton().setEnabled(true);
                    holder.getButton().setBackground(getDrawable(bgRes));
                    holder.getButton().setText("继续闯关");
                }
                else if("examBattle".equals(o.optString("creditSource"))){//双人对战
                    float goal=Float.parseFloat(goalCount)*10;
                    float complete=Float.parseFloat(completeCount)*10;
                    holder.getProgressBar().setMax((int)goal);
                    holder.getProgressBar().setProgress((int)complete);
                    holder.getButton().setClickable(true);
                    holder.getButton().setEnabled(true);
                    holder.getButton().setBackground(getDrawable(bgRes));
                    holder.getButton().setText("继续对战");
                }else {
                    //设置填充的颜色
                    holder.getProgressBar().setProgressDrawable(getDrawable(bgRes));
                    holder.getButton().setText("已完成");

                    holder.getButton().setBackgroundResource(R.drawable.shape_corner_gray);
                    holder.getButton().setClickable(false);
                    holder.getButton().setEnabled(false);//禁用按钮
                }
            } else {
                //设置进度条颜色
                int selecttype2 = Integer.parseInt(LMApplication.getUserType());
                int bgRes2;
                switch (selecttype2) {
                    case 1:
                        bgRes2 = R.drawable.progressbar_bg1;
                        break;
                    case 2:
                        bgRes2 = R.drawable.progressbar_bg2;
                        break;
                    case 5:
                        bgRes2 = R.drawable.progressbar_bg5;
                        break;
                    case 6:
                        bgRes2 = R.drawable.progressbar_bg6;
                        break;
                    default:
                        bgRes2 = R.drawable.shape_corner_type1;
                        break;
                }
                holder.getProgressBar().setProgressDrawable(getDrawable(bgRes2));

                float goal=Float.parseFloat(goalCount)*10;
                float complete=Float.parseFloat(completeCount)*10;
                Log.e("completeCount:goalCount",complete+":"+goal);
                holder.getProgressBar().setMax((int)goal);
                holder.getProgressBar().setProgress((int)complete);
                holder.getButton().setClickable(true);
                holder.getButton().setEnabled(true);
                holder.getButton().setBackground(getDrawable(bgRes));
                // The button label comes from the task's own buttonName field.
                holder.getButton().setText(o.optString("buttonName"));
            }
            // With completeCount 3, goalCount 5 and creditUnit "次", this shows "已完成3次/上限5次".
            holder.getCompleteCount().setText("已完成" + completeCount + creditUnit + "/上限" + goalCount + creditUnit);
            final String creditSource = o.optString("creditSource");
            //登录任务显示已完成，且按钮禁用，不可点击
            if (creditSource.equals("login")) {
                holder.getButton().setText("已完成");
                holder.getButton().setBackgroundResource(R.drawable.shape_corner_gray);
                holder.getButton().setClickable(false);
                holder.getButton().setEnabled(false);//禁用按钮
            }
            // A new listener is set on every bind, replacing the one left by the row's previous
            // task. creditSource is final so each click acts on this row's source.
            holder.getButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Several sources share a code: weekly, special and term exams return 2; blog
                    // posting, liking and collecting return 6; question sources return 8.
                    // ideaCredit returns 6 for user type "2" and 9 otherwise. Unlisted sources do
                    // nothing.
                    if (creditSource.equals("weekExam")) {//周考试
                        finishWithResult(2);
                    } else if (creditSource.equals("videoCourse")) {//微课学习
                        finishWithResult(0);
                    } else if (creditSource.equals("viewResource")) {//查看资源
                        finishWithResult(1);
                    } else if (creditSource.equals("readArticle")) {//阅读文章
                        finishWithResult(3);
                    } else if (creditSource.equals("specialExam")) {//专项考试
                        finishWithResult(2);
                    } else if (creditSource.equals("termExam")) {//学期考试
                        finishWithResult(2);
                    } else if (creditSource.equals("uploadTeachPlan")) {//上传教案
                        // Uploading a teaching plan only shows a toast. The screen stays open and
                        // no code is returned.
                        LMApplication.showToast(ATabSpecActivity.this, "手机端不能上传教案,需在电脑端上传");
                    } else if (creditSource.equals("publishBlog")) {//发表博客
                        finishWithResult(6);
                    } else if (creditSource.equals("questionsResource")) {//提交问题
                        finishWithResult(8);
                    } else if (creditSource.equals("ideaCredit")) {//学术思想
                        if (LMApplication.getUserType().equals("2")) {
                            finishWithResult(6);
                        } else {
                            finishWithResult(9);
                        }
                    } else if (creditSource.equals("answerQuestion")) {//回答问题
                        finishWithResult(8);
                    } else if (creditSource.equals("acceptComment")) {//被采纳回答
                        finishWithResult(8);
                    }
                    else if (creditSource.equals("likeBlog")) {//博客点赞
                        finishWithResult(6);
                    } else if (creditSource.equals("collectBlog")) {
                        finishWithResult(6);
                    } else if (creditSource.equals("examGame")) {//闯关答题
                        // Exam game and battle open their pages in AWebViewActivity instead of
                        // returning a code, so this screen stays open under them.
                        Intent intent = new Intent(ATabSpecActivity.this,AWebViewActivity.class);
                        intent.putExtra("date",LMApplication.baseUrl+"infoAPP/examGame.html?userId="+
                                LMApplication.getUid());
                        intent.putExtra("name","闯关");
                        startActivity(intent);
                    } else if (creditSource.equals("examBattle")) {//双人对战
                        Intent intent = new Intent(ATabSpecActivity.this,AWebViewActivity.class);
                        intent.putExtra("date",LMApplication.baseUrl+"srdz/main.html?userId="+
                                LMApplication.getUid());
                        intent.putExtra("name","双人对战");
                        startActivity(intent);
                    }
                }
            });
            return view;
        }

        //---优化listView---
        public class TaskViewHolder {
            public TextView taskNameView;//任务名称
            public TextView taskCommentView;
            public TextView completeCountView;
            public TextView buttonView;
            public ProgressBar progressBar;

            /**
             * Looks up the five row views once per inflated row. getView then reaches them through
             * the view tag.
             */
            public TaskViewHolder(View itemView) {
                taskNameView = itemView.findViewById(R.id.tvTaskName);
                taskCommentView = itemView.findViewById(R.id.tvTaskComment);
                completeCountView = itemView.findViewById(R.id.tvCompleteCount);
                buttonView = itemView.findViewById(R.id.tvButtonName);
                progressBar = itemView.findViewById(R.id.view_probar);
            }
            public TextView getTaskName() {
                return taskNameView;
            }

            public TextView getTaskComment() {
                return taskCommentView;
            }

            public TextView getCompleteCount() {
                return completeCountView;
            }

            public TextView getButton() {
                return buttonView;
            }

            public ProgressBar getProgressBar() {
                return progressBar;
            }
        }
    }
}
