/*
 * Builds the favourites screen: a title bar with a back button, and a TabLayout bound to a
 * ViewPager of list fragments. initTabs chooses the pages from the user type, giving two pages for
 * type "6" and four for every other type, and colours the tabs to match.
 */
package com.ixbeto.DTabSpec;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.course.FragmentTabAdapter;
import app.lists.CourseListFragment;
import app.lists.FavoriteArticleFragment;
import app.lists.FavoriteQuestionFragment;
import app.lists.FavoriteFragment;

import com.google.android.material.tabs.TabLayout;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.ArrayList;
import java.util.List;

public class PMyCollectActivity extends MyActivity {

    /**
     * 标题栏
     */

    public final void initTitle()
    {
        // No title text is set; only the bar colour and back button are configured, and the back
        // area finishes the activity.
        LMTitleView titleView = (LMTitleView) findViewById(R.id.lMTitleView);
        titleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        titleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);
        titleView.setLeftRelativeLayoutClick(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                PMyCollectActivity.this.finish();
            }

        });
    }
    public final void initTabs()
    {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        List<Fragment> fragments = new ArrayList<>();
        String[] tab_names;
        // The fragments list and tab_names stay index-aligned, so the name at index i labels the
        // fragment at index i.
        if(LMApplication.getUserType().equals("6"))
        {
            tab_names = new String[] {"课程", "资源"};
            fragments.add(new CourseListFragment());
            fragments.add(new FavoriteFragment());
            viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments, tab_names));
            // Type 6 takes its colours from the typecolor6 resource. The other branch parses
            // LMApplication.getUserTypeColor, where Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            tabLayout.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.typecolor6));
            tabLayout.setTabTextColors(this.getResources().getColor(R.color.black), this.getResources().getColor(R.color.typecolor6));
        }
        else
        {
            tab_names = new String[] {"课程", "试题", "文章","资源"};
            fragments.add(new CourseListFragment());
            fragments.add(new FavoriteQuestionFragment());
            fragments.add(new FavoriteArticleFragment());
            fragments.add(new FavoriteFragment());
            viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments, tab_names));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(LMApplication.getUserTypeColor()));
            tabLayout.setTabTextColors( this.getResources().getColor(R.color.black),Color.parseColor(LMApplication.getUserTypeColor()));
        }
        // Binding after the adapter is set lets the TabLayout build its tabs from the adapter's
        // pages, and page 0, the course list, is then selected.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitle and initTabs look up their views.
        setContentView(R.layout.activity_pcollect);
        initTitle();
        initTabs();
    }
}
