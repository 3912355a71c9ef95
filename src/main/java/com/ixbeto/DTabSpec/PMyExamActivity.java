/*
 * Shows the user's exam records as three swipeable tabs: a weekly quiz list, level-clearing
 * records and battle history, each a fragment served by FragmentTabAdapter. onCreate inflates the
 * layout, then initTitle sets up the title bar and initTabs wires the pager to the tab strip. Both
 * look up views, so they must follow setContentView.
 */
package com.ixbeto.DTabSpec;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.course.FragmentTabAdapter;
import app.lists.BattleHistoryFragment;
import app.lists.ExamListFragment;
import app.lists.HistoryListFragment;

import com.google.android.material.tabs.TabLayout;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功    能：考试
 */
public class PMyExamActivity extends MyActivity {

    private void initTitle() {
        LMTitleView lMTitleView = findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setTitleName("我的考试");
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);

        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTabs() {
        TabLayout tablayout = findViewById(R.id.tablayout);
        ViewPager viewPager = findViewById(R.id.viewpager);
        tablayout.setTabMode(TabLayout.MODE_FIXED);
        // Titles and fragments are matched by index, so the two lists must keep the same order and
        // length.
        String[] titles = new String[]{"每周一答", "闯关记录", "对战历史"};
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new ExamListFragment());
        fragments.add(new HistoryListFragment());
        fragments.add(new BattleHistoryFragment());
        FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(fragmentTabAdapter);
        // The user-type color string is parsed with Color.parseColor, so it must be a form that
        // method accepts, such as "#RRGGBB". It tints the indicator and the selected tab text;
        // unselected text stays black.
        tablayout.setSelectedTabIndicatorColor(Color.parseColor(LMApplication.getUserTypeColor()));
        tablayout.setTabTextColors(getResources().getColor(R.color.black), Color.parseColor(LMApplication.getUserTypeColor()));
        // Tabs are built from the adapter's page titles, so this runs after the adapter is set.
        tablayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmyexam);
        initTitle();
        initTabs();
    }
}
