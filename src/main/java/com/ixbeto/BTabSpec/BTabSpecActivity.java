/*
 * Hosts a swipeable tab strip of course-related fragments under a top bar that shows the user's
 * credit. The stored user type picks the tab set: type 1 gets eight tabs, type 11 gets the first
 * six of those, and any other type leaves the pager without an adapter. Tapping the credit text
 * opens ATabSpecActivity for a result, and a returned "type" extra is used as a tab index. The
 * whole tab set is then rebuilt with that tab selected. The credit is fetched once in onCreate and
 * written into that same text view.
 */
package com.ixbeto.BTabSpec;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.course.CourseListFragment;
import app.course.ExamFragment;
import app.course.ExpertFragment;
import app.course.FragmentTabAdapter;
import app.course.HelpLessonFragment;
import app.course.NewsFragment;
import app.course.NoticeFragment;
import app.course.QuestionFragment;
import app.course.ResourceFragment;

import com.google.android.material.tabs.TabLayout;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.ATabSpec.ATabSpecActivity;
import com.tianyou.jinducon.R;

import java.util.ArrayList;
import java.util.List;

import app.http.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BTabSpecActivity extends MyActivity {

    public TabLayout tabLayout = null;
    public List<Fragment> fragmentList;
    public ViewPager viewPager;
    public FragmentTabAdapter tabAdapter;


    /**
     * Titles are listed in the same order as the fragments added in setupFullTabs and
     * setupShortTabs, and the short list is the first six of the full one, so reordering an array
     * means reordering its fragment list too.
     */
    public String[] fullTabTitles = {"课程", "资源", "考试", "资讯", "专家", "公告", "帮扶教案", "问答"};
    public String[] shortTabTitles = {"课程", "资源", "考试", "资讯", "专家", "公告"};

    public TextView tv_xftitle;

    //初始化全部标签(8个：课程、资源、考试、资讯、专家、公告、帮扶教案、问答)
    public final void setupFullTabs(int tabId) {
        // Each call builds new fragment instances and a new adapter, replacing fragmentList and
        // tabAdapter; setupWithViewPager runs before setCurrentItem so the tab strip follows the
        // chosen page.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        fragmentList = new ArrayList<>();
        fragmentList.add(new CourseListFragment());
        fragmentList.add(new ResourceFragment());
        fragmentList.add(new ExamFragment());
        fragmentList.add(new NewsFragment());
        fragmentList.add(new ExpertFragment());
        fragmentList.add(new NoticeFragment());
        fragmentList.add(new HelpLessonFragment());
        fragmentList.add(new QuestionFragment());
        tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragmentList, fullTabTitles);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // ViewPager clamps the index into 0..count-1; an index of 7 selects the eighth tab here,
        // but in the six-tab set it falls back to the last tab, index 5.
        viewPager.setCurrentItem(tabId);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.typecolor1));
    }

    //初始化短标签(6个：课程、资源、考试、资讯、专家、公告)
    public final void setupShortTabs(int tabId) {
        // Same steps as setupFullTabs, differing only in the six fragments and titles and in using
        // typecolor11 for the indicator and selected text.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        fragmentList = new ArrayList<>();
        fragmentList.add(new CourseListFragment());
        fragmentList.add(new ResourceFragment());
        fragmentList.add(new ExamFragment());
        fragmentList.add(new NewsFragment());
        fragmentList.add(new ExpertFragment());
        fragmentList.add(new NoticeFragment());
        tabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragmentList, shortTabTitles);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(tabId);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor11));
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.typecolor11));
    }

    //设置某个标签是被选中的(也就是打开某个标签）
    public void selectTab(int tabId) {
        Log.e("自动选择菜单", "" + tabId);
        // Rebuilds the tabs rather than only moving the pager, using the same user-type switch as
        // initViews; for a type other than 1 or 11 nothing happens.
        switch (Integer.parseInt(LMApplication.getUserType())) {
            case 1:
                setupFullTabs(tabId);
                break;
            case 11:
                setupShortTabs(tabId);
                break;
        }
    }


    //加载用户的学分
    public final void loadCredit() {
        //向服务器申请学分
        HttpHelper.requestGet(this, "获取学分信息", "userService/getUserCredit/" + LMApplication.getUid(), null, null, new HttpHelper.ResponseCallback() {
            @Override
            public void onResult(int status, String result) {
                // Only status 1 is handled; on any other status, or on unparsable JSON, the credit
                // text keeps what it showed before. optString yields an empty string when
                // "currentCredit" is missing, leaving just the label.
                switch (status) {
                    case 1://服务器加载成功
                        try {
                            final JSONObject mJSONObject = new JSONObject(result);
                            //设置显示的学分
                            tv_xftitle.setText("学分:" + mJSONObject.optString("currentCredit"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    public final void initTopBar() {
        //设置不同的用户的显示风格
        RelativeLayout relativeLayout = findViewById(R.id.barLinearLayout);
        // Color.parseColor throws IllegalArgumentException if the stored colour string is not in a
        // format it accepts.
        relativeLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserTypeColor()));
        tv_xftitle = findViewById(R.id.tv_xftitle);
        //打开选择页面，返回的type用于切换标签
        tv_xftitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BTabSpecActivity.this, ATabSpecActivity.class);
                // onActivityResult does not check request code 1 and reacts to any OK result.
                startActivityForResult(intent, 1);
            }
        });
    }

    public final void initViews() {
        // Both views must be found before setupFullTabs or setupShortTabs runs, since those use
        // both fields; the initial page is 0, the first tab.
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        switch (Integer.parseInt(LMApplication.getUserType())) {
            case 1:
                setupFullTabs(0);
                break;
            case 11:
                setupShortTabs(0);
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_btabspec_activity);
        // initTopBar must run before loadCredit because the credit callback writes to tv_xftitle,
        // which initTopBar assigns.
        initTopBar();
        initViews();
        loadCredit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the tabs untouched; an OK result without a "type" extra selects
        // tab 0.
        if (resultCode == RESULT_OK) {
            selectTab(data.getIntExtra("type", 0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
