package com.fenvirex.MyBase;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's screens.
 */
public class MyActivity extends FragmentActivity {
}
