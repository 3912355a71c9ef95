package app.res;

import com.tianyou.jinducon.R;

/**
 * Animation resources by name, for the classes that reach their animations through this table.
 */
public final class AnimRes {

    /**
     * Mirrors R; a renamed or removed animation must be changed here too.
     */
    public static final int advertisement_view_left_in = R.anim.advertisement_view_left_in;

    public static final int advertisement_view_left_out = R.anim.advertisement_view_left_out;

    public static final int advertisement_view_right_in = R.anim.advertisement_view_right_in;

    public static final int advertisement_view_right_out = R.anim.advertisement_view_right_out;
}
