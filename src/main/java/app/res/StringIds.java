/*
 * Holds named int constants, ordered alphabetically by name with strictly ascending values, so
 * each value appears only once. As constant variables they are inlined into the classes that read
 * them at compile time, and they can be used as switch case labels.
 */
package app.res;

public final class StringIds {

    /**
     * The abc_ block is a gapless run of 39 values, 2131689591 through 2131689629. For example,
     * abc_capital_off is the seventh name, so its value is 2131689591 plus 6, giving 2131689597.
     */
    public static final int abc_action_bar_home_description = 2131689591;

    public static final int abc_action_bar_up_description = 2131689592;

    public static final int abc_action_menu_overflow_description = 2131689593;

    public static final int abc_action_mode_done = 2131689594;

    public static final int abc_activity_chooser_view_see_all = 2131689595;

    public static final int abc_activitychooserview_choose_application = 2131689596;

    public static final int abc_capital_off = 2131689597;

    public static final int abc_capital_on = 2131689598;

    public static final int abc_font_family_body_1_material = 2131689599;

    public static final int abc_font_family_body_2_material = 2131689600;

    public static final int abc_font_family_button_material = 2131689601;

    public static final int abc_font_family_caption_material = 2131689602;

    public static final int abc_font_family_display_1_material = 2131689603;

    public static final int abc_font_family_display_2_material = 2131689604;

    public static final int abc_font_family_display_3_material = 2131689605;

    public static final int abc_font_family_display_4_material = 2131689606;

    public static final int abc_font_family_headline_material = 2131689607;

    public static final int abc_font_family_menu_material = 2131689608;

    public static final int abc_font_family_subhead_material = 2131689609;

    /**
     * abc_font_family_title_material at 2131689610 closes the font family group, and the menu
     * shortcut labels continue at 2131689611 without a gap.
     */
    public static final int abc_font_family_title_material = 2131689610;

    public static final int abc_menu_alt_shortcut_label = 2131689611;

    public static final int abc_menu_ctrl_shortcut_label = 2131689612;

    public static final int abc_menu_delete_shortcut_label = 2131689613;

    public static final int abc_menu_enter_shortcut_label = 2131689614;

    public static final int abc_menu_function_shortcut_label = 2131689615;

    public static final int abc_menu_meta_shortcut_label = 2131689616;

    public static final int abc_menu_shift_shortcut_label = 2131689617;

    public static final int abc_menu_space_shortcut_label = 2131689618;

    public static final int abc_menu_sym_shortcut_label = 2131689619;

    public static final int abc_prepend_shortcut_label = 2131689620;

    public static final int abc_search_hint = 2131689621;

    public static final int abc_searchview_description_clear = 2131689622;

    public static final int abc_searchview_description_query = 2131689623;

    public static final int abc_searchview_description_search = 2131689624;

    public static final int abc_searchview_description_submit = 2131689625;

    public static final int abc_searchview_description_voice = 2131689626;

    public static final int abc_shareactionprovider_share_with = 2131689627;

    public static final int abc_shareactionprovider_share_with_application = 2131689628;

    public static final int abc_toolbar_collapse_description = 2131689629;

    /**
     * app_name breaks the run, jumping by 16 from 2131689629 to 2131689645.
     */
    public static final int app_name = 2131689645;

    /**
     * The pickerview_ names take eight consecutive values, 2131689911 to 2131689918, in
     * alphabetical order. So pickerview_cancel is the lowest and pickerview_year the highest.
     */
    public static final int pickerview_cancel = 2131689911;

    public static final int pickerview_day = 2131689912;

    public static final int pickerview_hours = 2131689913;

    public static final int pickerview_minutes = 2131689914;

    public static final int pickerview_month = 2131689915;

    public static final int pickerview_seconds = 2131689916;

    public static final int pickerview_submit = 2131689917;

    public static final int pickerview_year = 2131689918;

    /**
     * The last two entries sit after further gaps, at 2131689964 and 2131689985, keeping the
     * ascending order to the end of the class.
     */
    public static final int search_menu_title = 2131689964;

    public static final int status_bar_notification_info_overflow = 2131689985;
}
