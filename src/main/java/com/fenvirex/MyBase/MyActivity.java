package com.fenvirex.MyBase;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.fenvirex.TabMainActivity.TabMainActivity;

/**
 * Base of the app's screens; a screen opened as a tab of TabMainActivity shows the tab bar.
 */
public class MyActivity extends FragmentActivity {

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Only screens started by TabMainActivity.openTab carry the tab index; others get no tab
		// bar. onPostCreate runs after onCreate, so the content view is already set.
		if (getIntent().hasExtra(TabMainActivity.EXTRA_TAB)) {
			TabMainActivity.attachTabBar(this, getIntent().getIntExtra(TabMainActivity.EXTRA_TAB, 0));
		}
	}
}
