/*
 * Holds named int constants, one per name. Names are sorted by character code: uppercase letters
 * and digits come before the underscore, and the underscore comes before lowercase letters. Values
 * rise strictly in that same order, so each value occurs only once. As constant variables the
 * fields are inlined into the classes that read them and may be used as switch case labels. A
 * changed value therefore needs those readers recompiled.
 */
package app.res;

/**
 * No constructor is declared, so an implicit public one exists. The class holds no state besides
 * these static constants.
 */
public final class ViewIds {

    /**
     * The first 19 names, action_bar through activity_chooser_view_content, form an unbroken run
     * from 2131230734 to 2131230752.
     */
    public static final int action_bar = 2131230734;

    public static final int action_bar_activity_content = 2131230735;

    public static final int action_bar_container = 2131230736;

    public static final int action_bar_root = 2131230737;

    public static final int action_bar_spinner = 2131230738;

    public static final int action_bar_subtitle = 2131230739;

    public static final int action_bar_title = 2131230740;

    public static final int action_container = 2131230741;

    public static final int action_context_bar = 2131230742;

    public static final int action_divider = 2131230743;

    public static final int action_image = 2131230744;

    public static final int action_menu_divider = 2131230745;

    public static final int action_menu_presenter = 2131230746;

    public static final int action_mode_bar = 2131230747;

    public static final int action_mode_bar_stub = 2131230748;

    public static final int action_mode_close_button = 2131230749;

    public static final int action_text = 2131230750;

    /**
     * actions follows every action_ name because the underscore, code 95, sorts before the
     * lowercase letter s, code 115.
     */
    public static final int actions = 2131230751;

    public static final int activity_chooser_view_content = 2131230752;

    /**
     * add skips one value: activity_chooser_view_content is 2131230752 and add is 2131230754, so
     * 2131230753 is not defined in this class.
     */
    public static final int add = 2131230754;

    public static final int adsIndexLinearLayout = 2131230760;

    public static final int adsViewFlipper = 2131230761;

    public static final int alertTitle = 2131230764;

    public static final int async = 2131230772;

    public static final int blocking = 2131230796;

    public static final int bottom = 2131230799;

    public static final int btnCancel = 2131230802;

    public static final int btnSubmit = 2131230805;

    public static final int buttonLinearLayout = 2131230860;

    public static final int buttonPanel = 2131230861;

    public static final int center = 2131230881;

    public static final int checkbox = 2131230895;

    public static final int chronometer = 2131230896;

    public static final int content = 2131230910;

    public static final int contentPanel = 2131230912;

    /**
     * content_container comes after contentPanel because uppercase P, code 80, sorts before the
     * underscore, code 95. The values follow the same order, 2131230912 then 2131230915.
     */
    public static final int content_container = 2131230915;

    public static final int custom = 2131230922;

    public static final int customPanel = 2131230923;

    public static final int day = 2131230931;

    public static final int decor_content_parent = 2131230935;

    public static final int default_activity_button = 2131230936;

    public static final int edit_query = 2131230994;

    public static final int end = 2131231014;

    public static final int escButton = 2131231020;

    public static final int expand_activities_button = 2131231045;

    public static final int expanded_menu = 2131231047;

    public static final int forever = 2131231064;

    public static final int group_divider = 2131231080;

    public static final int home = 2131231104;

    public static final int hour = 2131231106;

    public static final int icoImageview = 2131231112;

    public static final int icon = 2131231113;

    public static final int icon_group = 2131231114;

    public static final int image = 2131231119;

    public static final int info = 2131231131;

    public static final int italic = 2131231135;

    /**
     * lMTitleView comes before left because uppercase M, code 77, sorts before lowercase e, code
     * 101. Its value, 2131231207, is correspondingly below left at 2131231228.
     */
    public static final int lMTitleView = 2131231207;

    public static final int left = 2131231228;

    public static final int leftImageView = 2131231229;

    public static final int leftRelativeLayout = 2131231230;

    public static final int leftTextView = 2131231231;

    /**
     * line1 and line3 hold adjacent values, 2131231236 and 2131231237, so the digit in the name
     * does not enter the value.
     */
    public static final int line1 = 2131231236;

    public static final int line3 = 2131231237;

    public static final int lineView = 2131231238;

    public static final int listMode = 2131231242;

    public static final int list_item = 2131231246;

    public static final int message = 2131231295;

    public static final int min = 2131231300;

    public static final int month = 2131231305;

    public static final int multiply = 2131231311;

    public static final int nameTextView = 2131231318;

    public static final int none = 2131231325;

    public static final int normal = 2131231326;

    public static final int notification_background = 2131231327;

    public static final int notification_main_column = 2131231328;

    public static final int notification_main_column_container = 2131231329;

    public static final int okButton = 2131231332;

    /**
     * options1, options2, options3 and optionspicker hold four consecutive values, 2131231337 to
     * 2131231340.
     */
    public static final int options1 = 2131231337;

    public static final int options2 = 2131231338;

    public static final int options3 = 2131231339;

    public static final int optionspicker = 2131231340;

    public static final int outmost_container = 2131231343;

    public static final int parentPanel = 2131231350;

    public static final int progressBar = 2131231366;

    public static final int progress_circular = 2131231368;

    public static final int progress_horizontal = 2131231369;

    public static final int radio = 2131231389;

    public static final int right = 2131231400;

    public static final int rightImageView = 2131231401;

    public static final int rightRelativeLayout = 2131231402;

    public static final int rightTextView = 2131231403;

    public static final int right_icon = 2131231405;

    public static final int right_side = 2131231408;

    public static final int rv_topbar = 2131231465;

    public static final int screen = 2131231476;

    public static final int scrollIndicatorDown = 2131231479;

    public static final int scrollIndicatorUp = 2131231480;

    public static final int scrollView = 2131231481;

    public static final int search_badge = 2131231489;

    public static final int search_bar = 2131231490;

    public static final int search_button = 2131231494;

    /**
     * search_close_btn through second form a run of eight consecutive values, 2131231496 to
     * 2131231503. search_button sits just before it at 2131231494, with a gap of one.
     */
    public static final int search_close_btn = 2131231496;

    public static final int search_edit_frame = 2131231497;

    public static final int search_go_btn = 2131231498;

    public static final int search_mag_icon = 2131231499;

    public static final int search_plate = 2131231500;

    public static final int search_src_text = 2131231501;

    public static final int search_voice_btn = 2131231502;

    public static final int second = 2131231503;

    public static final int select_dialog_listview = 2131231505;

    public static final int shortcut = 2131231522;

    public static final int showTextView = 2131231525;

    public static final int spacer = 2131231552;

    public static final int split_action_bar = 2131231556;

    public static final int src_atop = 2131231569;

    public static final int src_in = 2131231570;

    public static final int src_over = 2131231571;

    public static final int start = 2131231573;

    public static final int submenuarrow = 2131231582;

    public static final int submit_area = 2131231583;

    public static final int tabMode = 2131231608;

    public static final int tag_transition_group = 2131231612;

    public static final int tag_unhandled_key_event_manager = 2131231613;

    public static final int tag_unhandled_key_listeners = 2131231614;

    public static final int text = 2131231618;

    /**
     * text2 sits between text and textSpacerNoButtons because the digit 2 sorts before uppercase
     * S. The three values are consecutive, 2131231618 to 2131231620.
     */
    public static final int text2 = 2131231619;

    public static final int textSpacerNoButtons = 2131231620;

    public static final int textSpacerNoTitle = 2131231621;

    public static final int textView = 2131231623;

    public static final int time = 2131231642;

    public static final int timepicker = 2131231644;

    /**
     * title and the four names after it, through titleTextView, take consecutive values from
     * 2131231646 to 2131231650. title_template comes last at 2131231652 because the underscore
     * sorts after uppercase letters.
     */
    public static final int title = 2131231646;

    public static final int titleDividerNoCustom = 2131231647;

    public static final int titleNameTextView = 2131231648;

    public static final int titleRelativeLayout = 2131231649;

    public static final int titleTextView = 2131231650;

    public static final int title_template = 2131231652;

    public static final int top = 2131231654;

    public static final int topPanel = 2131231656;

    public static final int tvTitle = 2131231671;

    /**
     * The largest gap in the class is here: tvTitle is 2131231671 and uniform is 2131231827, a
     * difference of 156.
     */
    public static final int uniform = 2131231827;

    public static final int up = 2131231831;

    public static final int webview = 2131231868;

    /**
     * wheel_riqi and wheel_xiaoshi hold consecutive values, 2131231878 and 2131231879.
     */
    public static final int wheel_riqi = 2131231878;

    public static final int wheel_xiaoshi = 2131231879;

    public static final int wrap_content = 2131231883;

    /**
     * year is the final and highest value, 2131231900, so every value in this class lies between
     * 2131230734 and 2131231900.
     */
    public static final int year = 2131231900;
}
