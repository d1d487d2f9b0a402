package com.seltefen.stwingpsmarinelibrary;

/**
 * Every field is a static final int with a constant initializer, so javac copies the value into
 * each class that reads it. Changing a number here only takes effect in callers after they are
 * recompiled too.
 */
public final class ResourceIds {

    /**
     * Values rise with the names in alphabetical order but are not contiguous. For example,
     * ic_connection_empty is 2131099747 and ic_led_green is 2131100011, a jump of 264. Not every
     * integer in the range has a constant here, so a missing ID cannot be found by stepping
     * through the neighbours.
     */
    public static final class Drawable2 {

        /**
         * All values in this class share the upper 16 bits 0x7F06. For example, 2131099654 is
         * 0x7F060006. A new entry that copies a value from Dimen or Color2 would carry 0x7F05 or
         * 0x7F04 instead and collide with nothing here, so a wrong paste is easy to miss.
         */
        public static final int btn_checkbox = 2131099654;
        public static final int btn_radiobox = 2131099667;
        public static final int button_up_disabled_shop = 2131099682;
        public static final int check = 2131099685;
        public static final int check_incomplete = 2131099686;
        public static final int checkbox = 2131099687;
        public static final int checkbox_radio = 2131099692;
        public static final int gradient_bg = 2131099730;
        public static final int ic_connection_empty = 2131099747;
        public static final int ic_led_green = 2131100011;
        public static final int ic_led_off = 2131100012;
        public static final int ic_led_orange = 2131100013;
        public static final int ic_led_red = 2131100014;
        public static final int ic_notification = 2131100038;
        public static final int list_selector2 = 2131100067;
        public static final int menu_follow_active_selector = 2131100074;
        public static final int menu_follow_selector = 2131100075;
        public static final int notification_bg_normal_pressed = 2131100090;
        public static final int notification_icon_background = 2131100091;
        public static final int notification_template_icon_bg = 2131100092;
        public static final int notification_template_icon_low_bg = 2131100093;
        public static final int notification_tile_bg = 2131100094;
        public static final int notify_panel_notification_icon_bg = 2131100095;
        public static final int process_drawable = 2131100096;
        public static final int products_bg = 2131100097;
        public static final int products_ic = 2131100098;
        public static final int repeater_06 = 2131100099;
        public static final int repeater_07 = 2131100100;
        public static final int repeater_classic_03 = 2131100101;
        public static final int repeater_hud_01 = 2131100102;
        public static final int repeater_hud_02 = 2131100103;
        public static final int repeater_hud_03 = 2131100104;
        public static final int sart = 2131100105;
        public static final int satelite1 = 2131100106;
        public static final int seekbar_thumb = 2131100107;
        public static final int seekbar_thumb_drawable = 2131100108;
        public static final int settings1 = 2131100109;
        public static final int shadow_bottom = 2131100110;
        public static final int shadow_left = 2131100111;
        public static final int shadow_right = 2131100112;
        public static final int shadow_top = 2131100113;
        public static final int shopitem_bg = 2131100114;
        public static final int spinner = 2131100115;
        public static final int spinner_arrow = 2131100116;
        public static final int start_button_selector = 2131100117;
        public static final int seltefen_android_featured_wingpsmarine = 2131100118;
        public static final int seltefen_android_featured_wingpsmarine_plus = 2131100119;
        public static final int stenteclogo_back = 2131100120;
        public static final int stenteclogo_back_inv = 2131100121;
        public static final int target1 = 2131100122;
        public static final int tbutton = 2131100123;
        public static final int tbutton_on = 2131100124;
        public static final int tbutton_sel = 2131100125;
        public static final int tbutton_sel_on = 2131100126;
        public static final int textedit = 2131100127;
        public static final int textspinner = 2131100128;
        public static final int textview_colors = 2131100129;
        public static final int wingpsmarine_ic = 2131100142;
        public static final int wingpsmarinelite_ic = 2131100143;
        public static final int wingpsmarineplus_ic = 2131100144;
    }

    /**
     * This block is contiguous. It starts at 2131034112 (0x7F050000) and each following name adds
     * one, up to 2131034179 (0x7F050043), which gives 68 entries. Inserting a name in the middle
     * without shifting the later values breaks that one-step pattern.
     */
    public static final class Dimen {

        /**
         * This is the lowest value in Dimen. Its lower 16 bits are zero, so an entry's offset
         * within the block equals its value minus 2131034112. For example, text_large is
         * 2131034167, which is offset 55.
         */
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
        public static final int compat_button_inset_horizontal_material = 2131034114;
        public static final int compat_button_inset_vertical_material = 2131034115;
        public static final int compat_button_padding_horizontal_material = 2131034116;
        public static final int compat_button_padding_vertical_material = 2131034117;
        public static final int compat_control_corner_material = 2131034118;
        public static final int compat_notification_large_icon_max_height = 2131034119;
        public static final int compat_notification_large_icon_max_width = 2131034120;
        public static final int fontsize_button = 2131034121;
        public static final int fontsize_comment = 2131034122;
        public static final int fontsize_dialog_item = 2131034123;
        public static final int fontsize_hudinfo = 2131034124;
        public static final int fontsize_hudinfo_big = 2131034125;
        public static final int fontsize_hudinfo_small = 2131034126;
        public static final int fontsize_instrumenttitle = 2131034127;
        public static final int fontsize_instrumenttitlemedium = 2131034128;
        public static final int fontsize_instrumenttitlesmall = 2131034129;
        public static final int fontsize_instrumentvaluebig = 2131034130;
        public static final int fontsize_instrumentvaluehuge = 2131034131;
        public static final int fontsize_instrumentvaluemedium = 2131034132;
        public static final int fontsize_instrumentvaluesmall = 2131034133;
        public static final int fontsize_menu = 2131034134;
        public static final int fontsize_subtitle = 2131034135;
        public static final int fontsize_title = 2131034136;
        public static final int fontwidth_disclaimer = 2131034137;
        public static final int icon_menu = 2131034138;
        public static final int imgheight_disclaimer = 2131034139;
        public static final int main_element_big = 2131034140;
        public static final int main_element_medium = 2131034141;
        public static final int main_element_small = 2131034142;
        public static final int margin_longpressmenu = 2131034143;
        public static final int margin_menu = 2131034144;
        public static final int margin_menudivider = 2131034145;
        public static final int notification_action_icon_size = 2131034146;
        public static final int notification_action_text_size = 2131034147;
        public static final int notification_big_circle_margin = 2131034148;
        public static final int notification_content_margin_start = 2131034149;
        public static final int notification_large_icon_height = 2131034150;
        public static final int notification_large_icon_width = 2131034151;
        public static final int notification_main_column_padding_top = 2131034152;
        public static final int notification_media_narrow_margin = 2131034153;
        public static final int notification_right_icon_size = 2131034154;
        public static final int notification_right_side_padding_top = 2131034155;
        public static final int notification_small_icon_background_padding = 2131034156;
        public static final int notification_small_icon_size_as_large = 2131034157;
        public static final int notification_subtext_size = 2131034158;
        public static final int notification_top_pad = 2131034159;
        public static final int notification_top_pad_large_text = 2131034160;
        public static final int settings_menu_width = 2131034161;
        public static final int shadow_size = 2131034162;
        public static final int subtitle_corner_radius = 2131034163;
        public static final int subtitle_outline_width = 2131034164;
        public static final int subtitle_shadow_offset = 2131034165;
        public static final int subtitle_shadow_radius = 2131034166;
        public static final int text_large = 2131034167;
        public static final int text_medium = 2131034168;
        public static final int text_mega = 2131034169;
        public static final int text_micro = 2131034170;
        public static final int text_small = 2131034171;
        public static final int text_xlarge = 2131034172;
        public static final int text_xmega = 2131034173;
        public static final int text_xxlarge = 2131034174;
        public static final int text_xxmega = 2131034175;
        public static final int togglebutton_height = 2131034176;
        public static final int togglebutton_margin_left = 2131034177;
        public static final int togglebutton_margin_top = 2131034178;
        /**
         * This is the last Dimen entry. The next value, 2131034180, is not used by any constant in
         * this class.
         */
        public static final int width_advertentie = 2131034179;
    }

    /**
     * This block is contiguous from 2130968576 (0x7F040000) to 2130968624 (0x7F040030), which
     * gives 49 entries. It is the lowest of the three ranges, below Dimen and Drawable2.
     */
    public static final class Color2 {

        /**
         * No two constants in this file share a value. That lets them sit together as case labels
         * in one switch, because a duplicate label would stop the switch from compiling.
         */
        public static final int SeltefenBlue = 2130968576;
        public static final int SeltefenBlueNew = 2130968577;
        public static final int active = 2130968578;
        public static final int aisLabel = 2130968579;
        public static final int aisName = 2130968580;
        public static final int aisValue = 2130968581;
        public static final int black = 2130968582;
        public static final int black_overlay = 2130968583;
        public static final int button_bar_background = 2130968584;
        public static final int common_google_signin_btn_text_dark = 2130968585;
        public static final int common_google_signin_btn_text_dark_default = 2130968586;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968587;
        public static final int common_google_signin_btn_text_dark_focused = 2130968588;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968589;
        public static final int common_google_signin_btn_text_light = 2130968590;
        public static final int common_google_signin_btn_text_light_default = 2130968591;
        public static final int common_google_signin_btn_text_light_disabled = 2130968592;
        public static final int common_google_signin_btn_text_light_focused = 2130968593;
        public static final int common_google_signin_btn_text_light_pressed = 2130968594;
        public static final int common_google_signin_btn_tint = 2130968595;
        public static final int custom_theme_color = 2130968596;
        public static final int darkgrey = 2130968597;
        public static final int divider = 2130968598;
        public static final int error = 2130968599;
        public static final int green = 2130968600;
        public static final int grey = 2130968601;
        public static final int lightgrey = 2130968602;
        public static final int mapbackground = 2130968603;
        public static final int menu_background = 2130968604;
        public static final int menu_background_selected = 2130968605;
        public static final int menubackground = 2130968606;
        public static final int menudivider = 2130968607;
        public static final int notification_action_color_filter = 2130968608;
        public static final int notification_icon_bg_color = 2130968609;
        public static final int notification_material_background_media_default_color = 2130968610;
        public static final int primary_text_default_material_dark = 2130968611;
        public static final int red = 2130968612;
        public static final int ripple_material_light = 2130968613;
        public static final int secondary_text_default_material_dark = 2130968614;
        public static final int secondary_text_default_material_light = 2130968615;
        public static final int shadow_end = 2130968616;
        public static final int shadow_start = 2130968617;
        public static final int slider = 2130968618;
        public static final int titledivider = 2130968619;
        public static final int transperant = 2130968620;
        public static final int uidivider = 2130968621;
        public static final int white = 2130968622;
        public static final int white_half = 2130968623;
        /**
         * This is the highest Color2 value. The gap from here to the first Dimen value,
         * 2131034112, is 65488, so the two ranges cannot overlap as long as entries stay within
         * their 0x7F04 and 0x7F05 prefixes.
         */
        public static final int white_transperant = 2130968624;
    }
}
