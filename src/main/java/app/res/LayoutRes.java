package app.res;

import com.tianyou.jinducon.R;

/**
 * Layout resource ids, as aliases of the generated R.layout entries.
 */
public final class LayoutRes {

    public static final int lm_alert_dialog = R.layout.lm_alert_dialog;

    public static final int lmdatepicker = R.layout.lmdatepicker;

    public static final int mytimedialog = R.layout.mytimedialog;

    public static final int pickerview_options = R.layout.pickerview_options;
}
