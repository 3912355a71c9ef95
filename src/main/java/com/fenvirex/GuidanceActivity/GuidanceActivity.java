/*
 * Shows a three-page swipeable guide, built from fixed fragments in a ViewPager. Before the pages
 * are built, the shared CacheManager gets init and then commit. The three page fragments are
 * created once, and the adapter returns those same instances by position, so the page count always
 * matches the list size.
 */
package com.fenvirex.GuidanceActivity;

import androidx.fragment.app.FragmentPagerAdapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.cache.core.CacheManager;
import app.res.guide.GuideFirstPage;
import app.res.guide.GuideSecondPage;
import app.res.guide.GuideThirdPage;

import com.tianyou.jinducon.R;

import java.util.ArrayList;
import java.util.List;

public class GuidanceActivity extends FragmentActivity {
	
	
//使用ViewPager实现的引导页
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.guidance_activity);
		CacheManager cacheManager = CacheManager.getInstance(this);
		cacheManager.init();
		cacheManager.commit();
		
		//将三个引导页对象放入fragments链表中
		final List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new GuideFirstPage());
		fragments.add(new GuideSecondPage());
		fragments.add(new GuideThirdPage());
		
		//绑定适配器到ViewPager上
		PagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {	
			@Override
			public Fragment getItem(int position) {
	//			获得指定的Fragment
				return fragments.get(position);
			}
			
			@Override
			public int getCount() {
	//			返回三个引导页
				return fragments.size();
			}
		};
		((ViewPager)findViewById(R.id.myViewPager)).setAdapter(adapter);
		
	}
	
}
