package com.seltefen.stwingpsmarinelibrary;

/**
 * Holds nested classes of resource IDs.
 */
public final class ResourceIds {
    // string resource identifiers
    public static final class StringIds {
        /**
         * Each value follows the Android resource ID layout 0xPPTTEEEE: a package byte, a type
         * byte, then a 16-bit entry index. 2131558400 is 0x7F0D0000, so this field is entry 0 of
         * type 0x0D. A lookup uses only the number, never the field name, so every value must
         * equal the ID in the packaged resource table. An edited number resolves to a different
         * string, or to none.
         */
        public static final int Ais_DefaultFilterDistance = 2131558400;
        /**
         * Worked example: 2131558401 is 0x7F0D0001, entry 1. The entries rise with the
         * alphabetical order of the names, so a field's neighbours show the range its own value
         * belongs in.
         */
        public static final int DefaultCircleDistance = 2131558401;
        public static final int DefaultOwnShipDraught = 2131558402;
        public static final int DefaultOwnShipHeight = 2131558403;
        public static final int DefaultOwnShipLength = 2131558404;
        public static final int DefaultOwnShipWidth = 2131558405;
        /**
         * A field with no initializer is a blank final, not a compile-time constant. It cannot be
         * a switch case label or an annotation value, and callers read it from this class at run
         * time instead of copying the number into their own code.
         */
        public static final int NoMessagesInNewsCenter;
        public static final int Sounder_DefaultOffsetKeel = 2131558407;
        public static final int Sounder_DefaultOffsetSurface = 2131558408;
        public static final int action_availablesets_account = 2131558409;
        public static final int action_availablesets_cleanUp = 2131558410;
        public static final int action_availablesets_delete = 2131558411;
        public static final int action_availablesets_download = 2131558412;
        public static final int action_availablesets_link;
        public static final int action_availablesets_moveToSD = 2131558414;
        public static final int action_availablesets_shop = 2131558415;
        public static final int action_chartmanager = 2131558416;
        public static final int action_chartmanager_center = 2131558417;
        public static final int action_chartmanager_chartborder = 2131558418;
        public static final int action_chartmanager_info = 2131558419;
        public static final int action_chartmanager_legend = 2131558420;
        public static final int action_chartmanager_update = 2131558421;
        public static final int action_chartscachetosmall = 2131558422;
        public static final int action_chartsloading = 2131558423;
        public static final int action_chartsloadingorder = 2131558424;
        public static final int action_chartsloadingvis = 2131558425;
        public static final int action_dataplotter_now = 2131558426;
        public static final int action_dataplotter_selectdate = 2131558427;
        public static final int action_help_link;
        public static final int action_main_stopeditrtes;
        public static final int action_main_stopeditwpts;
        public static final int action_marineonly_msg;
        public static final int action_marineonly_title;
        public static final int action_nochartsenabled = 2131558433;
        public static final int action_nochartsmgr = 2131558434;
        public static final int action_rtemanager_export_gpx = 2131558435;
        public static final int action_rtemanager_reverse_route = 2131558436;
        public static final int action_rtemanager_rtecreate = 2131558437;
        public static final int action_rtemanager_rtedelete = 2131558438;
        public static final int action_rtemanager_rteedit;
        public static final int action_rtemanager_rtefind = 2131558440;
        public static final int action_rtemanager_rtepoints = 2131558441;
        public static final int action_rtemanager_rteproperties = 2131558442;
        public static final int action_rtemanager_rtestart;
        public static final int action_rtemanager_rtestop;
        public static final int action_rtemanager_rtestopedit;
        public static final int action_rteptmanager_delete = 2131558446;
        public static final int action_rteptmanager_find = 2131558447;
        public static final int action_rteptmanager_goto = 2131558448;
        public static final int action_settings;
        public static final int action_trackmanager_email = 2131558450;
        public static final int action_trackmanager_emailgpx = 2131558451;
        public static final int action_trackmanager_export;
        public static final int action_trackmanager_exportgpx;
        public static final int action_trackmanager_find = 2131558454;
        public static final int action_trackmanager_importgpx = 2131558455;
        public static final int action_trackmanager_merge = 2131558456;
        public static final int action_trackmanager_remove = 2131558457;
        public static final int action_trackmanager_rename;
        public static final int action_trackmanager_setcolor = 2131558459;
        public static final int action_wptmanager_exportgpx;
        public static final int action_wptmanager_sortmode = 2131558461;
        public static final int action_wptmanager_sortmode_dist = 2131558462;
        public static final int action_wptmanager_sortmode_name = 2131558463;
        public static final int action_wptmanager_startedit;
        public static final int action_wptmanager_stopedit;
        public static final int action_wptmanager_wptdelete = 2131558466;
        public static final int action_wptmanager_wptedit;
        public static final int action_wptmanager_wptfind = 2131558468;
        public static final int action_wptmanager_wptinfo;
        public static final int action_wptmanager_wptnav;
        public static final int action_wptmanager_wptnavstop;
        public static final int action_wpts_showManager = 2131558472;
        public static final int addBtConnectionButtonLabel = 2131558473;
        public static final int addTcpConnectionButtonLabel = 2131558474;
        public static final int aisfull_additional = 2131558475;
        public static final int aisfull_info = 2131558476;
        public static final int aisfull_navigation = 2131558477;
        public static final int aisfull_safety = 2131558478;
        public static final int aisfull_timeupdated = 2131558479;
        public static final int aisfull_title = 2131558480;
        public static final int aisfull_title_brg = 2131558481;
        public static final int aisfull_title_cargo = 2131558482;
        public static final int aisfull_title_class = 2131558483;
        public static final int aisfull_title_cog = 2131558484;
        public static final int aisfull_title_cpa = 2131558485;
        public static final int aisfull_title_destination = 2131558486;
        public static final int aisfull_title_device = 2131558487;
        public static final int aisfull_title_dimensions = 2131558488;
        public static final int aisfull_title_eta = 2131558489;
        public static final int aisfull_title_hdg = 2131558490;
        public static final int aisfull_title_imo = 2131558491;
        public static final int aisfull_title_maxdraught = 2131558492;
        public static final int aisfull_title_mmsi = 2131558493;
        public static final int aisfull_title_name = 2131558494;
        public static final int aisfull_title_position = 2131558495;
        public static final int aisfull_title_registration = 2131558496;
        public static final int aisfull_title_rng = 2131558497;
        public static final int aisfull_title_rot = 2131558498;
        public static final int aisfull_title_sog = 2131558499;
        public static final int aisfull_title_status = 2131558500;
        public static final int aisfull_title_tcpa = 2131558501;
        public static final int aisfull_title_type = 2131558502;
        public static final int aisfull_title_vendor = 2131558503;
        public static final int alarm_depth;
        public static final int alarm_route_point_routepoint = 2131558505;
        public static final int alarm_route_point_routepoint_2 = 2131558506;
        public static final int alarm_route_point_routepoint_3;
        public static final int alarm_route_point_waypoint = 2131558508;
        public static final int alarm_route_point_waypoint_3;
        public static final int alarm_route_switch = 2131558510;
        public static final int app_name = 2131558511;
        public static final int app_name_marine;
        public static final int app_name_marine_lite = 2131558513;
        public static final int app_name_marineplus;
        public static final int app_settings_file = 2131558515;
        public static final int availablesets_deletechartsmsg;
        public static final int availablesets_deletemsg;
        public static final int availablesets_deletetitle;
        public static final int availablesets_noaccount;
        public static final int availablesets_noextrasets;
        public static final int availablesets_nointernet;
        public static final int availablesets_nosets;
        public static final int availablesets_searching;
        public static final int availablesets_selectset;
        public static final int baltic_sea;
        public static final int bridgetype_balance;
        public static final int bridgetype_bascule;
        public static final int bridgetype_doublebascule;
        public static final int bridgetype_doubledraw;
        public static final int bridgetype_doublerollingbascule;
        public static final int bridgetype_doubleswing;
        public static final int bridgetype_draw;
        public static final int bridgetype_fixedspan;
        public static final int bridgetype_lift;
        public static final int bridgetype_pontoon;
        public static final int bridgetype_pontoonswing;
        public static final int bridgetype_rolling;
        public static final int bridgetype_rollingbascule;
        public static final int bridgetype_straussbasculebridge;
        public static final int bridgetype_swing;
        public static final int bridgetype_unknown;
        public static final int button_create = 2131558542;
        public static final int button_discard = 2131558543;
        public static final int button_goto_permissions_settings = 2131558544;
        public static final int button_leave_app;
        public static final int button_no;
        public static final int button_none;
        public static final int button_ok;
        public static final int button_save = 2131558549;
        public static final int button_settings = 2131558550;
        public static final int button_snooze = 2131558551;
        public static final int button_yes;
        public static final int cancel;
        public static final int chartdate = 2131558554;
        public static final int chartinfo_notupdated;
        public static final int chartinfo_title_chart;
        public static final int chartinfo_title_chartset;
        public static final int chartinfo_title_depthsunit;
        public static final int chartinfo_title_digitalcopy;
        public static final int chartinfo_title_disclaimer;
        public static final int chartinfo_title_edition;
        public static final int chartinfo_title_expirationdate;
        public static final int chartinfo_title_heightsunit;
        public static final int chartinfo_title_lastupdate;
        public static final int chartinfo_title_license;
        public static final int chartinfo_title_revisiondate;
        public static final int chartinfo_title_scale;
        public static final int chartinfo_title_sourcechartname;
        public static final int chartinfo_title_sourcecopyright;
        public static final int chartinfo_title_sourcepublisher;
        public static final int chartinfo_value_showupdateinfo;
        public static final int chartmanager_no_charts;
        public static final int chartmanager_tab_charts;
        public static final int chartmanager_tab_download;
        public static final int chartmanager_tab_sets;
        public static final int chartsets_esrilayer;
        public static final int chartsets_esrilayer_copyright;
        public static final int chartsets_noaalayer;
        /**
         * chartsets_osmlayer keeps a literal value while its neighbours have none. Switch
         * statements or annotations can use only the fields that carry a literal like this one.
         */
        public static final int chartsets_osmlayer = 2131558579;
        public static final int chartsets_requiresdata;
        public static final int check_title_activation = 2131558581;
        public static final int check_title_files = 2131558582;
        public static final int check_title_updates = 2131558583;
        public static final int color = 2131558584;
        public static final int common_google_play_services_enable_button = 2131558585;
        public static final int common_google_play_services_enable_text = 2131558586;
        public static final int common_google_play_services_enable_title = 2131558587;
        public static final int common_google_play_services_install_button = 2131558588;
        public static final int common_google_play_services_install_text = 2131558589;
        public static final int common_google_play_services_install_title = 2131558590;
        public static final int common_google_play_services_notification_channel_name = 2131558591;
        public static final int common_google_play_services_notification_ticker = 2131558592;
        public static final int common_google_play_services_unknown_issue = 2131558593;
        public static final int common_google_play_services_unsupported_text = 2131558594;
        public static final int common_google_play_services_update_button = 2131558595;
        public static final int common_google_play_services_update_text = 2131558596;
        public static final int common_google_play_services_update_title = 2131558597;
        public static final int common_google_play_services_updating_text = 2131558598;
        public static final int common_google_play_services_wear_update_text = 2131558599;
        public static final int common_open_on_phone = 2131558600;
        public static final int common_signin_button_text = 2131558601;
        public static final int common_signin_button_text_long = 2131558602;
        public static final int confirm;
        public static final int connected = 2131558604;
        public static final int connection_title = 2131558605;
        public static final int connectuseraccount_description = 2131558606;
        public static final int connectuseraccount_description2 = 2131558607;
        public static final int connectuseraccount_email = 2131558608;
        public static final int connectuseraccount_mandatory = 2131558609;
        public static final int connectuseraccount_password = 2131558610;
        public static final int current_direction;
        public static final int current_strength;
        public static final int currents = 2131558613;
        public static final int currents2 = 2131558614;
        public static final int dataplotter_available_data;
        public static final int dataplotter_available_data_from;
        public static final int dataplotter_available_data_to;
        public static final int dataplotter_data_not_available;
        public static final int dataplotter_no_gps;
        public static final int dataplotter_tides_title;
        public static final int datepicker_title;
        public static final int depths = 2131558622;
        public static final int dialog_rtept_title;
        public static final int download_comment = 2131558624;
        public static final int download_title = 2131558625;
        public static final int dummy_button = 2131558626;
        public static final int dummy_content = 2131558627;
        public static final int error_invalid_value;
        public static final int error_out_of_memory_general = 2131558629;
        public static final int error_waypoints_out_of_memory = 2131558630;
        public static final int error_wwnetwork_memory = 2131558631;
        public static final int feature_ais = 2131558632;
        public static final int feature_chartcoverage = 2131558633;
        public static final int feature_gps = 2131558634;
        public static final int feature_hybrid = 2131558635;
        public static final int feature_instruments = 2131558636;
        public static final int feature_meteo = 2131558637;
        public static final int feature_noaacoverage = 2131558638;
        public static final int feature_route = 2131558639;
        public static final int feature_tide = 2131558640;
        public static final int feature_timebar = 2131558641;
        public static final int feature_track = 2131558642;
        public static final int feature_waypoint = 2131558643;
        public static final int featuretitle_ais = 2131558644;
        public static final int featuretitle_chartcoverage = 2131558645;
        public static final int featuretitle_gps = 2131558646;
        public static final int featuretitle_hybrid = 2131558647;
        public static final int featuretitle_instruments = 2131558648;
        public static final int featuretitle_meteo = 2131558649;
        public static final int featuretitle_noaacoverage = 2131558650;
        public static final int featuretitle_route = 2131558651;
        public static final int featuretitle_tide = 2131558652;
        public static final int featuretitle_timebar = 2131558653;
        public static final int featuretitle_track = 2131558654;
        public static final int featuretitle_waypoint = 2131558655;
        public static final int fileprovider_name = 2131558656;
        public static final int files;
        public static final int fullais_value_none = 2131558658;
        public static final int german_baltic;
        public static final int german_bight;
        public static final int gooi_eem_meer = 2131558661;
        public static final int gpssettings_title_gps = 2131558662;
        public static final int gpssettings_title_nmeamonitor = 2131558663;
        public static final int gpssettings_title_pairedbluetooth = 2131558664;
        public static final int gpssettings_title_scanresults = 2131558665;
        public static final int guid_dkw_nederland_binnen;
        public static final int guid_dkw_new_zealand;
        public static final int guid_dkwregio_fm14 = 2131558668;
        public static final int guid_marine;
        public static final int guid_marine_lite;
        public static final int guid_marine_plus;
        public static final int iab_error_canceled;
        public static final int iab_error_error;
        public static final int iab_error_item_missing;
        public static final int iab_error_item_notowned;
        public static final int iab_error_item_owned;
        public static final int iab_error_title;
        public static final int iab_error_unavailable;
        public static final int iab_error_unknown;
        public static final int ijsselmeer = 2131558681;
        public static final int import_activity_button_import = 2131558682;
        public static final int import_activity_contains;
        public static final int import_activity_contains_nothing;
        public static final int import_activity_file;
        public static final int import_activity_file_format_not_supported = 2131558686;
        public static final int import_activity_file_imported_1 = 2131558687;
        public static final int import_activity_file_imported_2 = 2131558688;
        public static final int import_activity_grb_wrong_version;
        public static final int import_activity_import_failed;
        public static final int import_activity_import_succesfull;
        public static final int import_activity_into_wingps;
        public static final int import_activity_route;
        public static final int import_activity_routes;
        public static final int import_activity_track;
        public static final int import_activity_tracks;
        public static final int import_activity_want_to_import;
        public static final int import_activity_waypoint;
        public static final int import_activity_waypoints;
        public static final int instruments_comment_cog = 2131558700;
        public static final int instruments_comment_sog = 2131558701;
        public static final int instruments_inline_title_alarm = 2131558702;
        public static final int instruments_inline_title_cts = 2131558703;
        public static final int instruments_inline_title_depthslope = 2131558704;
        public static final int instruments_inline_title_destination = 2131558705;
        public static final int instruments_inline_title_dtg = 2131558706;
        public static final int instruments_inline_title_eta = 2131558707;
        public static final int instruments_inline_title_heading_tn = 2131558708;
        public static final int instruments_inline_title_lat = 2131558709;
        public static final int instruments_inline_title_leeway = 2131558710;
        public static final int instruments_inline_title_lon = 2131558711;
        public static final int instruments_inline_title_relwind = 2131558712;
        public static final int instruments_inline_title_routename = 2131558713;
        public static final int instruments_inline_title_sat = 2131558714;
        public static final int instruments_inline_title_sog = 2131558715;
        public static final int instruments_inline_title_truewind = 2131558716;
        public static final int instruments_inline_title_ttg = 2131558717;
        public static final int instruments_inline_title_waypointname = 2131558718;
        public static final int instruments_title = 2131558719;
        public static final int instruments_title_avgsog = 2131558720;
        public static final int instruments_title_cog = 2131558721;
        public static final int instruments_title_depth = 2131558722;
        public static final int instruments_title_gps = 2131558723;
        public static final int instruments_title_heading = 2131558724;
        public static final int instruments_title_log = 2131558725;
        public static final int instruments_title_pos = 2131558726;
        public static final int instruments_title_route = 2131558727;
        public static final int instruments_title_sog = 2131558728;
        public static final int instruments_title_time = 2131558729;
        public static final int instruments_title_waypoint = 2131558730;
        public static final int instruments_title_wind = 2131558731;
        public static final int instruments_value_avgsog = 2131558732;
        public static final int instruments_value_clock = 2131558733;
        public static final int instruments_value_cog = 2131558734;
        public static final int instruments_value_cog_sub = 2131558735;
        public static final int instruments_value_cts = 2131558736;
        public static final int instruments_value_date = 2131558737;
        public static final int instruments_value_depth = 2131558738;
        public static final int instruments_value_depth_sub = 2131558739;
        public static final int instruments_value_depth_ukc = 2131558740;
        public static final int instruments_value_depthalarm = 2131558741;
        public static final int instruments_value_depthslope = 2131558742;
        public static final int instruments_value_destination = 2131558743;
        public static final int instruments_value_dtg = 2131558744;
        public static final int instruments_value_gps = 2131558745;
        public static final int instruments_value_heading = 2131558746;
        public static final int instruments_value_heading_dir = 2131558747;
        public static final int instruments_value_heading_unit = 2131558748;
        public static final int instruments_value_km = 2131558749;
        public static final int instruments_value_kmh = 2131558750;
        public static final int instruments_value_kn = 2131558751;
        public static final int instruments_value_lat = 2131558752;
        public static final int instruments_value_leeway = 2131558753;
        public static final int instruments_value_log = 2131558754;
        public static final int instruments_value_log_sub = 2131558755;
        public static final int instruments_value_lon = 2131558756;
        public static final int instruments_value_m = 2131558757;
        public static final int instruments_value_min = 2131558758;
        public static final int instruments_value_name = 2131558759;
        public static final int instruments_value_relwind = 2131558760;
        public static final int instruments_value_sats = 2131558761;
        public static final int instruments_value_sec = 2131558762;
        public static final int instruments_value_sog = 2131558763;
        public static final int instruments_value_sog_sub = 2131558764;
        public static final int instruments_value_time = 2131558765;
        public static final int instruments_value_truewind = 2131558766;
        public static final int instruments_value_ttg1 = 2131558767;
        public static final int instruments_value_ttg2 = 2131558768;
        public static final int instruments_value_wind = 2131558769;
        public static final int instruments_value_wind_rel_speed = 2131558770;
        public static final int instruments_value_wind_sub = 2131558771;
        public static final int instruments_value_wind_true_dir = 2131558772;
        public static final int ketel_vosse_meer = 2131558773;
        public static final int levels = 2131558774;
        public static final int lite_routingna_text = 2131558775;
        public static final int lite_routingna_title = 2131558776;
        public static final int loading_newscenter = 2131558777;
        public static final int longpress_menu_create_active_waypoint = 2131558778;
        public static final int longpress_menu_create_route = 2131558779;
        public static final int longpress_menu_dataplotter;
        public static final int longpress_menu_del_route = 2131558781;
        public static final int longpress_menu_del_routepoint = 2131558782;
        public static final int longpress_menu_del_waypoint = 2131558783;
        public static final int longpress_menu_edit_route = 2131558784;
        public static final int longpress_menu_edit_route_point = 2131558785;
        public static final int longpress_menu_edit_waypoint = 2131558786;
        public static final int longpress_menu_navto_routepoint = 2131558787;
        public static final int longpress_menu_navto_waypoint = 2131558788;
        public static final int longpress_menu_stop_navto_waypoint = 2131558789;
        public static final int longpress_menu_stop_route;
        public static final int longpress_menu_waypoint_more_info = 2131558791;
        public static final int longpress_menu_wptedit_start;
        public static final int longpress_menu_wptedit_stop;
        public static final int main_chartloaderror_msg;
        public static final int main_chartloaderror_title;
        public static final int main_exit_msg;
        public static final int main_exit_title;
        /**
         * Worked example: 2131558798 − 2131558400 = 398 = 0x18E, so this ID is 0x7F0D018E. The
         * entry index stays far below the 16-bit limit of 65535 for one type.
         */
        public static final int main_nocharts = 2131558798;
    }

    // style resource identifiers
    public static final class StyleIds {
        /**
         * Style IDs use type byte 0x0E: the block starts at 2131623936, which is 0x7F0E0000. A
         * style ID and a string ID therefore never share a value, even when their entry indexes
         * match. This field gets its value in the static block below, not here.
         */
        public static final int AppBaseTheme;
        /**
         * The values in this class run from 2131623936 to 2131623968 with no gap and no repeat: 33
         * IDs for the 33 fields. Any new style must take a number outside that run, or it will
         * alias an existing one.
         */
        public static final int AppTheme = 2131623937;
        public static final int AppThemeTranslucent = 2131623938;
        public static final int AppThemeTranslucentFitWindowFalse;
        public static final int DialogThemeMorePadding;
        public static final int DialogWindowTitle_Holo = 2131623941;
        public static final int Divider = 2131623942;
        public static final int FullscreenActionBarStyle = 2131623943;
        public static final int FullscreenTheme = 2131623944;
        public static final int MenuDivider = 2131623945;
        public static final int SliderTop = 2131623946;
        public static final int TextAppearance_Compat_Notification = 2131623947;
        public static final int TextAppearance_Compat_Notification_Info = 2131623948;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131623949;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131623950;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131623951;
        public static final int TextAppearance_Compat_Notification_Media = 2131623952;
        public static final int TextAppearance_Compat_Notification_Time = 2131623953;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131623954;
        public static final int TextAppearance_Compat_Notification_Title = 2131623955;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131623956;
        /**
         * ThemeDarkBlue holds 2131623963, after the Theme_ entries (2131623957–2131623962),
         * although it is declared before them. Value order differs from declaration order here, so
         * code must not rely on these fields being sorted by value.
         */
        public static final int ThemeDarkBlue = 2131623963;
        /**
         * Theme_ProductDetails at 2131623957 starts the Theme_ group. Theme_Transparent, assigned
         * in the static block, supplies 2131623958, the next value in the run.
         */
        public static final int Theme_ProductDetails = 2131623957;
        public static final int Theme_Transparent;
        public static final int Theme_Transparent_ClickOutside = 2131623959;
        public static final int Theme_Transparent_ClickOutsideDimmed = 2131623960;
        public static final int Theme_Transparent_ClickOutsideDimmed_noWindowIsFloating = 2131623961;
        public static final int Theme_Transparent_Dimmed = 2131623962;
        public static final int TitleDivider = 2131623964;
        public static final int UiDivider = 2131623965;
        public static final int Widget_Compat_NotificationActionContainer = 2131623966;
        public static final int Widget_Compat_NotificationActionText = 2131623967;
        public static final int Widget_Support_CoordinatorLayout = 2131623968;

        static {
            // This block assigns the four blank finals declared above: AppBaseTheme,
            // AppThemeTranslucentFitWindowFalse, DialogThemeMorePadding and Theme_Transparent.
            // Java requires each to be assigned exactly once, and a second assignment fails to
            // compile. The block runs once, when StyleIds is first initialized. Because these four
            // are set here and not at declaration, they are not constant expressions. They cannot
            // be case labels, and callers read them at run time.
            AppBaseTheme = 2131623936;
            // 2131623939 lies between AppThemeTranslucent (…938) and DialogThemeMorePadding
            // (…940). That keeps the alphabetical run unbroken.
            AppThemeTranslucentFitWindowFalse = 2131623939;
            DialogThemeMorePadding = 2131623940;
            // 2131623958 is the entry right after Theme_ProductDetails (…957) and right before
            // Theme_Transparent_ClickOutside (…959).
            Theme_Transparent = 2131623958;
        }
    }
}
