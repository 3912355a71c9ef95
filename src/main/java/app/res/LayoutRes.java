package app.res;

import com.tianyou.jinducon.R;

/**
 * Layout resources by name, for the classes that reach their layouts through this table.
 */
public final class LayoutRes {

    public static final int advertisement_view = R.layout.advertisement_view;

    public static final int advertisement_web_activity = R.layout.advertisement_web_activity;

    public static final int friendly_reminder = R.layout.friendly_reminder;
}
