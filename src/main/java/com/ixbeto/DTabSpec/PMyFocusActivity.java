/*
 * Shows two swipeable tabs, the users this user follows and this user's followers, each a fragment
 * held by FragmentTabAdapter. initTitle only colors the bar and wires the back button; it sets no
 * title text. initTabs builds the pager and tab strip. Both look up views, so they run after
 * setContentView.
 */
package com.ixbeto.DTabSpec;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.course.FragmentTabAdapter;
import app.lists.FansFragment;
import app.lists.FollowFragment;

import com.google.android.material.tabs.TabLayout;
import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.LMTitleView.LMTitleView;
import com.fenvirex.MyBase.MyActivity;
import com.tianyou.jinducon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功    能：我的关注
 */
public class PMyFocusActivity extends MyActivity {

    private void initTitle() {
        LMTitleView lMTitleView = findViewById(R.id.lMTitleView);
        lMTitleView.setTitleRelativeLayoutColor(LMApplication.getUserTypeColor());
        lMTitleView.setLeftImageViewImage(R.mipmap.lmtitleview_back_button);

        lMTitleView.setLeftRelativeLayoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTabs() {
        TabLayout tableLayout = findViewById(R.id.tablayout);
        ViewPager viewPager = findViewById(R.id.viewpager);
        tableLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tab titles line up with the fragments by index, so both lists must keep the same order.
        String[] titles = new String[]{"我关注的", "我的粉丝"};
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new FollowFragment());
        fragments.add(new FansFragment());
        FragmentTabAdapter fragmentTabAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(fragmentTabAdapter);
        tableLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Tab colors here come from the fixed typecolor1 resource, not from the user-type color
        // that tints the title bar; unselected text stays black.
        tableLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.typecolor1));
        tableLayout.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.typecolor1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pfocus);
        initTitle();
        initTabs();
    }
}
