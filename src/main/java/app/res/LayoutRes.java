package app.res;

import com.tianyou.jinducon.R;

/**
 * Layout resources by name, for the classes that reach their layouts through this table.
 */
public final class LayoutRes {

    /**
     * Mirrors R, so a renamed or removed layout must be changed here too, or the build fails.
     */
    public static final int advertisement_view = R.layout.advertisement_view;

    public static final int advertisement_web_activity = R.layout.advertisement_web_activity;

    public static final int friendly_reminder = R.layout.friendly_reminder;

    public static final int lm_alert_dialog = R.layout.lm_alert_dialog;

    public static final int lmdatepicker = R.layout.lmdatepicker;

    public static final int mytimedialog = R.layout.mytimedialog;

    public static final int pickerview_options = R.layout.pickerview_options;
}
