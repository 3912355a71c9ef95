/*
 * Holds eight named int constants whose values ascend with the alphabetical order of their names.
 * The default_image_ and friendly_reminder_ triples each take three consecutive values, 2131558412
 * to 2131558414 and 2131558423 to 2131558425.
 */
package app.res;

public final class MiscIds {

    public static final int ads_index_1 = 2131558402;

    public static final int ads_index_2 = 2131558403;

    public static final int default_image_h = 2131558412;

    public static final int default_image_s = 2131558413;

    public static final int default_image_v = 2131558414;

    public static final int friendly_reminder_failure = 2131558423;

    public static final int friendly_reminder_load = 2131558424;

    public static final int friendly_reminder_overtime = 2131558425;
}
