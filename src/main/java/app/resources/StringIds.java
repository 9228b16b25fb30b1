/*
 * Maps names to fixed int identifiers held in static final fields, all sharing the upper half
 * 0x7f11 and rising in declaration order. Twenty mr_ fields are blank finals assigned in the
 * static block at the end. Unlike the rest, they are not compile-time constants: they are read
 * from this class at run time and cannot be switch case labels.
 */
package app.resources;

public final class StringIds {
    /**
     * The abc_ fields run without a break from 0x7f11000d to 0x7f110027, in alphabetical order of
     * their names.
     */
    public static final int abc_action_bar_home_description = 0x7f11000d;
    public static final int abc_action_bar_up_description = 0x7f11000e;
    public static final int abc_action_menu_overflow_description = 0x7f11000f;
    public static final int abc_action_mode_done = 0x7f110010;
    public static final int abc_activity_chooser_view_see_all = 0x7f110011;
    public static final int abc_activitychooserview_choose_application = 0x7f110012;
    public static final int abc_capital_off = 0x7f110013;
    public static final int abc_capital_on = 0x7f110014;
    public static final int abc_menu_alt_shortcut_label = 0x7f110015;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f110016;
    public static final int abc_menu_delete_shortcut_label = 0x7f110017;
    public static final int abc_menu_enter_shortcut_label = 0x7f110018;
    public static final int abc_menu_function_shortcut_label = 0x7f110019;
    public static final int abc_menu_meta_shortcut_label = 0x7f11001a;
    public static final int abc_menu_shift_shortcut_label = 0x7f11001b;
    public static final int abc_menu_space_shortcut_label = 0x7f11001c;
    public static final int abc_menu_sym_shortcut_label = 0x7f11001d;
    public static final int abc_prepend_shortcut_label = 0x7f11001e;
    public static final int abc_search_hint = 0x7f11001f;
    public static final int abc_searchview_description_clear = 0x7f110020;
    public static final int abc_searchview_description_query = 0x7f110021;
    public static final int abc_searchview_description_search = 0x7f110022;
    public static final int abc_searchview_description_submit = 0x7f110023;
    public static final int abc_searchview_description_voice = 0x7f110024;
    public static final int abc_shareactionprovider_share_with = 0x7f110025;
    public static final int abc_shareactionprovider_share_with_application = 0x7f110026;
    public static final int abc_toolbar_collapse_description = 0x7f110027;

    /**
     * Declared without a value; each of these blank finals must get exactly one assignment in the
     * static block, where these five receive 0x7f1102cb through 0x7f1102cf.
     */
    public static final int mr_button_content_description;
    public static final int mr_cast_button_connected;
    public static final int mr_cast_button_connecting;
    public static final int mr_cast_button_disconnected;
    public static final int mr_cast_dialog_title_view_placeholder;

    /**
     * The mr_ fields, with and without initializers, form one run from 0x7f1102cb to 0x7f1102e2.
     * This one at 0x7f1102d0 sits between the placeholder at 0x7f1102cf and mr_chooser_title at
     * 0x7f1102d1.
     */
    public static final int mr_chooser_searching = 0x7f1102d0;
    public static final int mr_chooser_title;
    public static final int mr_controller_album_art = 0x7f1102d2;
    public static final int mr_controller_casting_screen;
    public static final int mr_controller_close_description = 0x7f1102d4;
    public static final int mr_controller_collapse_group;
    public static final int mr_controller_disconnect;
    public static final int mr_controller_expand_group;
    public static final int mr_controller_no_info_available;
    public static final int mr_controller_no_media_selected;
    public static final int mr_controller_pause;
    public static final int mr_controller_play;
    public static final int mr_controller_stop;
    public static final int mr_controller_stop_casting;
    public static final int mr_controller_volume_slider = 0x7f1102de;

    public static final int mr_dialog_groupable_header;
    public static final int mr_dialog_transferable_header;

    public static final int mr_system_route_name;
    public static final int mr_user_route_category_name;

    /**
     * After the mr_ run, values jump to 0x7f1103db and then to 0x7f11041b, the highest in this
     * file.
     */
    public static final int search_menu_title = 0x7f1103db;

    public static final int status_bar_notification_info_overflow = 0x7f11041b;

    static {
        // Runs once at class initialization and assigns all twenty blank finals above in
        // declaration order. Removing an assignment or adding a second is a compile error, and a
        // changed value here reaches other classes without recompiling them.
        mr_button_content_description = 0x7f1102cb;
        mr_cast_button_connected = 0x7f1102cc;
        mr_cast_button_connecting = 0x7f1102cd;
        mr_cast_button_disconnected = 0x7f1102ce;
        mr_cast_dialog_title_view_placeholder = 0x7f1102cf;
        mr_chooser_title = 0x7f1102d1;
        mr_controller_casting_screen = 0x7f1102d3;
        mr_controller_collapse_group = 0x7f1102d5;
        mr_controller_disconnect = 0x7f1102d6;
        mr_controller_expand_group = 0x7f1102d7;
        mr_controller_no_info_available = 0x7f1102d8;
        mr_controller_no_media_selected = 0x7f1102d9;
        mr_controller_pause = 0x7f1102da;
        mr_controller_play = 0x7f1102db;
        mr_controller_stop = 0x7f1102dc;
        mr_controller_stop_casting = 0x7f1102dd;
        mr_dialog_groupable_header = 0x7f1102df;
        mr_dialog_transferable_header = 0x7f1102e0;
        mr_system_route_name = 0x7f1102e1;
        mr_user_route_category_name = 0x7f1102e2;
    }
}
