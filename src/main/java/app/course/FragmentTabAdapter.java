/*
 * Pager adapter over a fixed list of fragments and a parallel array of titles. Page i shows
 * fragments.get(i) with the title titles[i], and the page count is the list size, so titles needs
 * at least as many entries as there are fragments.
 */
package app.course;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import androidx.fragment.app.Fragment;

import java.util.List;

public class FragmentTabAdapter extends FragmentPagerAdapter {
  private List<Fragment> fragments;
  private String[] titles;

  public FragmentTabAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
    super(fm);
    this.fragments = fragments;
    this.titles = titles;
  }


  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    //生成页面标题
      CharSequence pageTitle = titles[position];
      return pageTitle;
  }
}
