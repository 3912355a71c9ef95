/*
 * Shows a title bar and a scrollable tab strip bound to a ViewPager with eight fragment pages,
 * opening on the first. The back control starts LoginActivity and closes this screen. onCreate
 * builds the title bar and tabs before registering with the default EventBus, and onDestroy
 * unregisters before the superclass teardown. onResume applies the title bar setup again.
 */
package com.ixbeto.DTabSpec;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.course.tabs.ArticleListFragment;
import app.course.CourseListFragment2;
import app.course.ExpertFragment;
import app.course.tabs.FaceTeachingFragment;
import app.course.FragmentTabAdapter;
import app.course.LawListFragment;
import app.course.NoticeDomesticFragment;
import app.course.NoticeInternationalFragment;
import app.course.tabs.ReportListFragment;
import app.res.event.MessageEvent;

import com.google.android.material.tabs.TabLayout;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginYKNewActivity extends MyActivity {

    public ViewPager viewPager;
    public FragmentTabAdapter pagerAdapter;
    public TabLayout tabLayout = null;
    /**
     * Each title pairs with the fragment at the same index in the list that setupTabs builds, so
     * the two orders must stay in step.
     */
    public String[] titles = {"国内资讯", "国际资讯", "公共课程", "禁毒专家", "文献报告", "法律法规", "面授", "文章"};
    public List<Fragment> fragments;


    /**
     * The argument i is the page shown first; initViews passes 0. Each call builds a new list of
     * new fragment instances and a new adapter.
     */
    public final void setupTabs(int i) {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        fragments = new ArrayList<>();
        fragments.add(new NoticeDomesticFragment());
        fragments.add(new NoticeInternationalFragment());
        fragments.add(new CourseListFragment2());
        fragments.add(new ExpertFragment());
        fragments.add(new ReportListFragment());
        fragments.add(new LawListFragment());
        fragments.add(new FaceTeachingFragment());
        fragments.add(new ArticleListFragment());
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(),
                fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager takes the tab labels from the adapter, so it has to run after
        // setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(i);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor1));
        // Unselected tabs use black text and the selected tab uses typecolor1, matching the
        // indicator.
        tabLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.typecolor1));
    }

    public final void initTitleBar() {
        RelativeLayout barLinearLayout = (RelativeLayout) findViewById(R.id.barLinearLayout);
        barLinearLayout.setBackgroundColor(Color.parseColor(LMApplication.getUserTypeColor()));
        TextView iv_back = findViewById(R.id.iv_back_person);
        iv_back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // LoginActivity is started before finish, so going back leads to the login
                        // screen instead of whatever lay under this one.
                        startActivity(new Intent(LoginYKNewActivity.this, LoginActivity.class));
                        finish();
                    }
                }
        );
    }

    public final void initViews() {
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.viewpager);
        // Both views must be found before this call, because setupTabs uses them directly.
        setupTabs(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(MessageEvent event) {
        event.getCode();
        throw null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_yk_activity);
        initTitleBar();
        initViews();
        // Registration comes after the views exist; it is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onResume also runs after onCreate, the title bar is set up twice on first start,
        // and the user-type color is read again on each return to the screen.
        initTitleBar();
    }

}
