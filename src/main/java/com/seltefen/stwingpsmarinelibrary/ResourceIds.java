/*
 * Gives every named resource an int identifier, with one nested final class for each kind of
 * resource: strings, styles, IdResources, integers, layouts, view ids (Ids), drawables, dimensions
 * and colors. The file has no methods and no mutable state, so other code simply reads a value
 * such as ResourceIds.StringIds.app_name. A field gets its value in one of two ways. Either it has
 * an initializer on its declaration, which makes it a compile-time constant that javac copies into
 * every class that reads it, or it is a blank final that its nested class's static block assigns
 * exactly once. Each nested class takes its values from its own block of 65536 consecutive
 * integers. For example, Color2 starts at 2130968576 and Dimen at 2131034112, exactly 65536
 * higher, so a value from one class never equals a value from another.
 */
package com.seltefen.stwingpsmarinelibrary;

/**
 * Holds nested classes of resource IDs.
 */
public final class ResourceIds {

    // string resource identifiers
    public static final class StringIds {
        /**
         * Values in StringIds run from 2131558400 to 2131559529. Where the declarations are
         * alphabetical, the values rise by one per line, as the first six lines show (400 through
         * 405). When editing, keep in mind that about half of these fields are blank finals whose
         * numbers appear only in the static block near the end of this class, so the whole
         * sequence is visible only by reading both places.
         */
        public static final int Ais_DefaultFilterDistance = 2131558400;
        public static final int DefaultCircleDistance = 2131558401;
        public static final int DefaultOwnShipDraught = 2131558402;
        public static final int DefaultOwnShipHeight = 2131558403;
        public static final int DefaultOwnShipLength = 2131558404;
        public static final int DefaultOwnShipWidth = 2131558405;
        /**
         * This is a blank final, so the static block supplies 2131558406, the value between
         * DefaultOwnShipWidth (…405) and Sounder_DefaultOffsetKeel (…407). Because it is not a
         * constant expression, it cannot serve as a switch case label, and javac does not inline
         * it into callers.
         */
        public static final int NoMessagesInNewsCenter;
        public static final int Sounder_DefaultOffsetKeel = 2131558407;
        public static final int Sounder_DefaultOffsetSurface = 2131558408;
        public static final int action_availablesets_account = 2131558409;
        public static final int action_availablesets_cleanUp = 2131558410;
        public static final int action_availablesets_delete = 2131558411;
        public static final int action_availablesets_download = 2131558412;
        /**
         * The static block assigns 2131558413, which falls between action_availablesets_download
         * (…412) and action_availablesets_moveToSD (…414).
         */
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
        /**
         * These five blank finals, from action_help_link to action_marineonly_title, receive
         * 2131558428 through 2131558432 in declaration order. The inline constant
         * action_nochartsenabled then continues the sequence at 2131558433.
         */
        public static final int action_help_link;
        public static final int action_main_stopeditrtes;
        public static final int action_main_stopeditwpts;
        public static final int action_marineonly_msg;
        public static final int action_marineonly_title;
        /**
         * The sequence continues inline from here. A reader who adds a new entry must check the
         * static block as well as these lines, because the next free number can sit in either
         * place.
         */
        public static final int action_nochartsenabled = 2131558433;
        public static final int action_nochartsmgr = 2131558434;
        public static final int action_rtemanager_export_gpx = 2131558435;
        public static final int action_rtemanager_reverse_route = 2131558436;
        public static final int action_rtemanager_rtecreate = 2131558437;
        public static final int action_rtemanager_rtedelete = 2131558438;
        /**
         * The static block assigns 2131558439, between action_rtemanager_rtedelete (…438) and
         * action_rtemanager_rtefind (…440).
         */
        public static final int action_rtemanager_rteedit;
        public static final int action_rtemanager_rtefind = 2131558440;
        public static final int action_rtemanager_rtepoints = 2131558441;
        public static final int action_rtemanager_rteproperties = 2131558442;
        /**
         * action_rtemanager_rtestart, rtestop and rtestopedit receive 2131558443, 2131558444 and
         * 2131558445 in the static block, so the numbers stay in name order.
         */
        public static final int action_rtemanager_rtestart;
        public static final int action_rtemanager_rtestop;
        public static final int action_rtemanager_rtestopedit;
        public static final int action_rteptmanager_delete = 2131558446;
        public static final int action_rteptmanager_find = 2131558447;
        public static final int action_rteptmanager_goto = 2131558448;
        /**
         * The static block assigns 2131558449. Ids.action_settings has the same name but the value
         * 0x7f07024b, which is 2131165771. Only the nested class qualifier decides which of the
         * two a caller gets.
         */
        public static final int action_settings;
        public static final int action_trackmanager_email = 2131558450;
        public static final int action_trackmanager_emailgpx = 2131558451;
        /**
         * action_trackmanager_export and exportgpx receive 2131558452 and 2131558453, which places
         * them between emailgpx (…451) and find (…454).
         */
        public static final int action_trackmanager_export;
        public static final int action_trackmanager_exportgpx;
        public static final int action_trackmanager_find = 2131558454;
        public static final int action_trackmanager_importgpx = 2131558455;
        public static final int action_trackmanager_merge = 2131558456;
        public static final int action_trackmanager_remove = 2131558457;
        /**
         * The static block assigns 2131558458, between action_trackmanager_remove (…457) and
         * setcolor (…459).
         */
        public static final int action_trackmanager_rename;
        public static final int action_trackmanager_setcolor = 2131558459;
        /**
         * The static block assigns 2131558460, just below action_wptmanager_sortmode (…461).
         */
        public static final int action_wptmanager_exportgpx;
        public static final int action_wptmanager_sortmode = 2131558461;
        public static final int action_wptmanager_sortmode_dist = 2131558462;
        public static final int action_wptmanager_sortmode_name = 2131558463;
        /**
         * startedit and stopedit receive 2131558464 and 2131558465 in the static block, after
         * sortmode_name (…463).
         */
        public static final int action_wptmanager_startedit;
        public static final int action_wptmanager_stopedit;
        public static final int action_wptmanager_wptdelete = 2131558466;
        /**
         * The static block assigns 2131558467, between wptdelete (…466) and wptfind (…468).
         */
        public static final int action_wptmanager_wptedit;
        public static final int action_wptmanager_wptfind = 2131558468;
        /**
         * wptinfo, wptnav and wptnavstop receive 2131558469, 2131558470 and 2131558471, so
         * action_wpts_showManager continues inline at 2131558472.
         */
        public static final int action_wptmanager_wptinfo;
        public static final int action_wptmanager_wptnav;
        public static final int action_wptmanager_wptnavstop;
        public static final int action_wpts_showManager = 2131558472;
        public static final int addBtConnectionButtonLabel = 2131558473;
        public static final int addTcpConnectionButtonLabel = 2131558474;
        /**
         * All 29 aisfull_ entries are inline, running from 2131558475 to 2131558503 in declaration
         * order. Each of them is therefore a compile-time constant and can be used directly as a
         * switch label.
         */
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
        /**
         * The static block assigns 2131558504, the number right after aisfull_title_vendor.
         */
        public static final int alarm_depth;
        public static final int alarm_route_point_routepoint = 2131558505;
        public static final int alarm_route_point_routepoint_2 = 2131558506;
        /**
         * This field and alarm_route_point_waypoint_3 (two lines down) are blank, with values
         * 2131558507 and 2131558509. They alternate with the inline …506 and …508.
         */
        public static final int alarm_route_point_routepoint_3;
        public static final int alarm_route_point_waypoint = 2131558508;
        public static final int alarm_route_point_waypoint_3;
        public static final int alarm_route_switch = 2131558510;
        /**
         * The app_name_ variants alternate between inline and blank: app_name is 2131558511,
         * app_name_marine gets …512 in the static block, app_name_marine_lite is …513, and
         * app_name_marineplus gets …514.
         */
        public static final int app_name = 2131558511;
        public static final int app_name_marine;
        public static final int app_name_marine_lite = 2131558513;
        public static final int app_name_marineplus;
        public static final int app_settings_file = 2131558515;
        /**
         * Every field from availablesets_deletechartsmsg down to bridgetype_unknown is blank. The
         * static block assigns them 2131558516 through 2131558541 in the same order, 26
         * consecutive values.
         */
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
        /**
         * button_create, button_discard and button_goto_permissions_settings are inline at
         * 2131558542 to 2131558544. The blank button_leave_app, button_no, button_none and
         * button_ok that follow receive …545 to …548 in the static block.
         */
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
        /**
         * button_yes and cancel are blank and receive 2131558552 and 2131558553. cancel is a
         * different value from tv_cancel (2131559425) and from ok (2131558889), even though their
         * names are alike.
         */
        public static final int button_yes;
        public static final int cancel;
        public static final int chartdate = 2131558554;
        /**
         * Every field from chartinfo_notupdated to chartsets_noaalayer is blank and receives
         * 2131558555 through 2131558578 in order. chartsets_osmlayer stays inline at …579, and
         * chartsets_requiresdata gets …580.
         */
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
        public static final int chartsets_osmlayer = 2131558579;
        public static final int chartsets_requiresdata;
        public static final int check_title_activation = 2131558581;
        public static final int check_title_files = 2131558582;
        public static final int check_title_updates = 2131558583;
        public static final int color = 2131558584;
        /**
         * The common_ constants run inline and consecutively from 2131558585 to 2131558602. No
         * static assignment touches them.
         */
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
        /**
         * The static block assigns 2131558603, between the inline common_signin_button_text_long
         * (…602) and connected (…604).
         */
        public static final int confirm;
        public static final int connected = 2131558604;
        public static final int connection_title = 2131558605;
        public static final int connectuseraccount_description = 2131558606;
        public static final int connectuseraccount_description2 = 2131558607;
        public static final int connectuseraccount_email = 2131558608;
        public static final int connectuseraccount_mandatory = 2131558609;
        public static final int connectuseraccount_password = 2131558610;
        /**
         * current_direction and current_strength receive 2131558611 and 2131558612 in the static
         * block.
         */
        public static final int current_direction;
        public static final int current_strength;
        public static final int currents = 2131558613;
        public static final int currents2 = 2131558614;
        /**
         * The seven dataplotter_ fields and datepicker_title are blank. The static block gives
         * them 2131558615 through 2131558621 in this order, before the inline depths (…622).
         */
        public static final int dataplotter_available_data;
        public static final int dataplotter_available_data_from;
        public static final int dataplotter_available_data_to;
        public static final int dataplotter_data_not_available;
        public static final int dataplotter_no_gps;
        public static final int dataplotter_tides_title;
        public static final int datepicker_title;
        public static final int depths = 2131558622;
        /**
         * The static block assigns 2131558623. error_invalid_value, five lines down, likewise gets
         * 2131558628.
         */
        public static final int dialog_rtept_title;
        public static final int download_comment = 2131558624;
        public static final int download_title = 2131558625;
        public static final int dummy_button = 2131558626;
        public static final int dummy_content = 2131558627;
        public static final int error_invalid_value;
        public static final int error_out_of_memory_general = 2131558629;
        public static final int error_waypoints_out_of_memory = 2131558630;
        public static final int error_wwnetwork_memory = 2131558631;
        /**
         * feature_ (2131558632 to …643) and featuretitle_ (…644 to …655) list the same twelve
         * topics in the same order. Because of that, each featuretitle_ value is exactly 12 above
         * its feature_ partner; for example, feature_gps is 634 and featuretitle_gps is 646.
         */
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
        /**
         * The static block assigns files 2131558657 and german_baltic and german_bight 2131558659
         * and 2131558660, so these fields interleave with the inline fullais_value_none (…658) and
         * gooi_eem_meer (…661).
         */
        public static final int files;
        public static final int fullais_value_none = 2131558658;
        public static final int german_baltic;
        public static final int german_bight;
        public static final int gooi_eem_meer = 2131558661;
        public static final int gpssettings_title_gps = 2131558662;
        public static final int gpssettings_title_nmeamonitor = 2131558663;
        public static final int gpssettings_title_pairedbluetooth = 2131558664;
        public static final int gpssettings_title_scanresults = 2131558665;
        /**
         * guid_dkw_nederland_binnen and guid_dkw_new_zealand get 2131558666 and 2131558667.
         * guid_marine, guid_marine_lite and guid_marine_plus get 2131558669 to 2131558671, on
         * either side of the inline guid_dkwregio_fm14 (…668).
         */
        public static final int guid_dkw_nederland_binnen;
        public static final int guid_dkw_new_zealand;
        public static final int guid_dkwregio_fm14 = 2131558668;
        public static final int guid_marine;
        public static final int guid_marine_lite;
        public static final int guid_marine_plus;
        /**
         * All eight iab_error_ fields are blank and receive 2131558673 through 2131558680. The
         * inline ijsselmeer follows at …681.
         */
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
        /**
         * import_activity_ alternates between the two forms. contains, contains_nothing and file
         * are blank (…683 to …685). The next three are inline (…686 to …688), and everything from
         * grb_wrong_version to waypoints is blank (…689 to …699).
         */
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
        /**
         * All instruments_ entries are inline and consecutive, from 2131558700 to 2131558772. This
         * makes the instruments_ block the longest run of compile-time constants in StringIds.
         */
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
        /**
         * longpress_menu_dataplotter gets 2131558780, stop_route gets …790, and wptedit_start and
         * wptedit_stop get …792 and …793. The other longpress_menu_ entries are inline.
         */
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
        /**
         * The main_chartloaderror_ and main_exit_ pairs receive 2131558794 through 2131558797 in
         * the static block, just before the inline main_nocharts (…798).
         */
        public static final int main_chartloaderror_msg;
        public static final int main_chartloaderror_title;
        public static final int main_exit_msg;
        public static final int main_exit_title;
        public static final int main_nocharts = 2131558798;
    
        /**
         * From here on the declarations omit the spaces around the equals sign. This is layout
         * only and has no effect on the values.
         */
        public static final int main_rating_button_exit_directly=2131558799;
        public static final int main_rating_button_later=2131558800;
        public static final int main_rating_button_no=2131558801;
        public static final int main_rating_button_rate=2131558802;
        public static final int main_rating_message=2131558803;
        public static final int main_rating_title=2131558804;
        /**
         * All twenty-one mantype_ fields are blank. The static block assigns them 2131558805
         * through 2131558825 in the same alphabetical order, and markermeer continues inline at
         * …826.
         */
        public static final int mantype_be_hetrijk;
        public static final int mantype_de_wasserundschifffahrtsamt;
        public static final int mantype_energytransport;
        public static final int mantype_foreignmunicipality;
        public static final int mantype_heemraadschap;
        public static final int mantype_hoogheemraadschap;
        public static final int mantype_municipalportadministration;
        public static final int mantype_nl_dgsm;
        public static final int mantype_nl_ministryofagriculture;
        public static final int mantype_nl_ministryofdefence;
        public static final int mantype_nl_municipality;
        public static final int mantype_nl_ns;
        public static final int mantype_nl_rijkswaterstaat;
        public static final int mantype_nl_rvob;
        public static final int mantype_portadministration;
        public static final int mantype_portauthority;
        public static final int mantype_private;
        public static final int mantype_province;
        public static final int mantype_recreation;
        public static final int mantype_unknown;
        public static final int mantype_waterschap;
        public static final int markermeer=2131558826;
        public static final int menu_about=2131558827;
        public static final int menu_advertisements=2131558828;
        public static final int menu_ais_list=2131558829;
        public static final int menu_chart=2131558830;
        public static final int menu_data=2131558831;
        public static final int menu_instruments=2131558832;
        public static final int menu_meteo=2131558833;
        /**
         * menu_meteop is the only blank menu_ entry, with 2131558834. The static block also gives
         * meteo …843 and meteotides_ask_for_download …844.
         */
        public static final int menu_meteop;
        public static final int menu_mob=2131558835;
        public static final int menu_record=2131558836;
        public static final int menu_route=2131558837;
        public static final int menu_settings=2131558838;
        public static final int menu_show=2131558839;
        public static final int menu_track=2131558840;
        public static final int menu_upgrade=2131558841;
        public static final int menu_waypoint=2131558842;
        public static final int meteo;
        public static final int meteotides_ask_for_download;
        public static final int meteotides_ask_for_update=2131558845;
        public static final int meteotides_currents_scalenowind=2131558846;
        public static final int meteotides_currents_scalewind=2131558847;
        /**
         * The five meteotides_data_ status fields receive 2131558848 through 2131558852.
         * meteotides_kustfijn_choose_area gets …859.
         */
        public static final int meteotides_data_in_range;
        public static final int meteotides_data_not_present;
        public static final int meteotides_data_out_of_date;
        public static final int meteotides_data_out_of_range;
        public static final int meteotides_data_up_to_date;
        public static final int meteotides_dataavailable=2131558853;
        public static final int meteotides_interval_gribus=2131558854;
        public static final int meteotides_kustfijn_area_nl=2131558855;
        public static final int meteotides_kustfijn_area_selection=2131558856;
        public static final int meteotides_kustfijn_area_wadden=2131558857;
        public static final int meteotides_kustfijn_area_zeeland=2131558858;
        public static final int meteotides_kustfijn_choose_area;
        public static final int meteotides_level=2131558860;
        public static final int meteotides_levelOptions=2131558861;
        public static final int meteotides_levelfactor=2131558862;
        /**
         * Every field from meteotides_loaded to meteotides_rwsos_area_zeeland is blank and
         * receives 2131558863 through 2131558874 in order.
         */
        public static final int meteotides_loaded;
        public static final int meteotides_loading;
        public static final int meteotides_next;
        public static final int meteotides_out_of_memory;
        public static final int meteotides_rwsos_area_ijmond;
        public static final int meteotides_rwsos_area_ijsselmeer;
        public static final int meteotides_rwsos_area_markermeer;
        public static final int meteotides_rwsos_area_nl;
        public static final int meteotides_rwsos_area_noordzee;
        public static final int meteotides_rwsos_area_rijnmond;
        public static final int meteotides_rwsos_area_wadden;
        public static final int meteotides_rwsos_area_zeeland;
        public static final int meteotides_scale=2131558875;
        public static final int meteotides_showintensitycolor=2131558876;
        public static final int meteotides_showsymbols=2131558877;
        public static final int meteotides_showvalues=2131558878;
        public static final int meteotides_source=2131558879;
        /**
         * The static block assigns meteotides_title_ask_for_download 2131558880, meteotides_to
         * …882 and meteotides_updateunavailable …884, alternating with the inline entries between
         * them.
         */
        public static final int meteotides_title_ask_for_download;
        public static final int meteotides_title_ask_for_update=2131558881;
        public static final int meteotides_to;
        public static final int meteotides_updatenow=2131558883;
        public static final int meteotides_updateunavailable;
        public static final int no_connection=2131558885;
        /**
         * no_internet_connection, nogpsdialog_msg, north_sea and ok receive 2131558886 through
         * 2131558889, following the inline no_connection (…885).
         */
        public static final int no_internet_connection;
        public static final int nogpsdialog_msg;
        public static final int north_sea;
        public static final int ok;
        public static final int permission_denied_all=2131558890;
        public static final int permission_denied_ext_storage=2131558891;
        public static final int permission_denied_ext_storage_title=2131558892;
        public static final int permission_denied_location=2131558893;
        public static final int permission_denied_location_title=2131558894;
        public static final int permission_rationale_all=2131558895;
        public static final int permission_rationale_all_title=2131558896;
        public static final int permission_rationale_ext_storage=2131558897;
        public static final int permission_rationale_ext_storage_title=2131558898;
        /**
         * permission_rationale_location and its title are the only blank permission_ entries, with
         * 2131558899 and 2131558900.
         */
        public static final int permission_rationale_location;
        public static final int permission_rationale_location_title;
        public static final int playkey=2131558901;
        /**
         * precipitation, pressure, record_track and record_track_error_writing_file receive
         * 2131558902 through 2131558905. The record_track_ entries from not_enough_datapoints
         * onward receive …908 to …913.
         */
        public static final int precipitation;
        public static final int pressure;
        public static final int record_track;
        public static final int record_track_error_writing_file;
        public static final int record_track_lite=2131558906;
        public static final int record_track_new_name=2131558907;
        public static final int record_track_not_enough_datapoints;
        public static final int record_track_not_saved2;
        public static final int record_track_paused;
        public static final int record_track_recording;
        public static final int record_track_saved1;
        public static final int record_track_saved2;
        /**
         * All ten refdatum_ fields are blank. The static block assigns them 2131558914 through
         * 2131558923 in declaration order, including refdatum_boezemLevel with its capital L.
         */
        public static final int refdatum_boezemLevel;
        public static final int refdatum_canallevel;
        public static final int refdatum_hswlevel;
        public static final int refdatum_lakelevel;
        public static final int refdatum_meanwaterlevel;
        public static final int refdatum_nap;
        public static final int refdatum_napat;
        public static final int refdatum_polderlevel;
        public static final int refdatum_unknown;
        public static final int refdatum_weirlevel;
        public static final int remote_service_label=2131558924;
        /**
         * remote_service_started and the three rtemanager_ fields that follow get 2131558925 to
         * 2131558928. rtemanager_no_routes and rtemanager_reverse_suffix get …930 and …931.
         */
        public static final int remote_service_started;
        public static final int rtemanager_deleterte_msg;
        public static final int rtemanager_deleterte_title;
        public static final int rtemanager_export_title;
        public static final int rtemanager_no_routepoints=2131558929;
        public static final int rtemanager_no_routes;
        public static final int rtemanager_reverse_suffix;
        public static final int sectioninfo_distancemarks=2131558932;
        public static final int sectioninfo_fairwayname=2131558933;
        public static final int sectioninfo_maxdepth=2131558934;
        public static final int sectioninfo_maxdimensions=2131558935;
        public static final int sectioninfo_maxheight=2131558936;
        public static final int sectioninfo_maxlength=2131558937;
        public static final int sectioninfo_maxwidth=2131558938;
        /**
         * The three sectioninfo_shipping fields receive 2131558939 to 2131558941, and
         * sectioninfo_vhfreportoneway gets …945.
         */
        public static final int sectioninfo_shippingcommercialonly;
        public static final int sectioninfo_shippingnone;
        public static final int sectioninfo_shippingrecreationonly;
        public static final int sectioninfo_vhfcallsign=2131558942;
        public static final int sectioninfo_vhfchannel=2131558943;
        public static final int sectioninfo_vhfreport=2131558944;
        public static final int sectioninfo_vhfreportoneway;
        public static final int sectioninfo_vhfsector=2131558946;
        public static final int sectioninfo_vmax=2131558947;
        public static final int service_name=2131558948;
        public static final int settings_account_button_connect=2131558949;
        public static final int settings_ais_cpa_alarm=2131558950;
        public static final int settings_ais_cpa_range=2131558951;
        public static final int settings_ais_filter_range=2131558952;
        public static final int settings_ais_hide_labels_stationary=2131558953;
        public static final int settings_ais_hide_mmsi=2131558954;
        public static final int settings_ais_hide_stationary=2131558955;
        /**
         * settings_ais_maxrange is the only blank settings_ais_ entry. Its value is 2131558956.
         */
        public static final int settings_ais_maxrange;
        public static final int settings_ais_show_namelabels=2131558957;
        public static final int settings_ais_show_predicted_track=2131558958;
        public static final int settings_ais_show_size=2131558959;
        public static final int settings_ais_show_speedlabels=2131558960;
        public static final int settings_ais_tcpa=2131558961;
        public static final int settings_ais_timeout=2131558962;
        public static final int settings_ais_vrel=2131558963;
        public static final int settings_alarms_depth=2131558964;
        public static final int settings_alarms_rptpoint_approaching_distance=2131558965;
        public static final int settings_alarms_rptpoint_approaching_sound=2131558966;
        public static final int settings_alarms_rptpoint_approaching_visual=2131558967;
        public static final int settings_button_connectaccount=2131558968;
        public static final int settings_button_faq=2131558969;
        public static final int settings_button_gpssettings=2131558970;
        public static final int settings_button_help=2131558971;
        public static final int settings_comment_ais_cpa_circle=2131558972;
        public static final int settings_comment_ais_tcpa=2131558973;
        public static final int settings_comment_ais_timeout=2131558974;
        public static final int settings_comment_alarms_depthalarm=2131558975;
        public static final int settings_comment_alarms_rteptalarm=2131558976;
        public static final int settings_comment_connection_connections=2131558977;
        public static final int settings_comment_connection_instruments=2131558978;
        public static final int settings_comment_display_chartborders=2131558979;
        public static final int settings_comment_display_distcircles=2131558980;
        public static final int settings_comment_display_instruments=2131558981;
        public static final int settings_comment_display_northarrow=2131558982;
        public static final int settings_comment_display_preventsleep=2131558983;
        public static final int settings_comment_display_scalebar=2131558984;
        public static final int settings_comment_display_screenupdates=2131558985;
        public static final int settings_comment_display_waypoint=2131558986;
        public static final int settings_comment_gps=2131558987;
        public static final int settings_comment_instruments_connections=2131558988;
        public static final int settings_comment_instruments_instruments=2131558989;
        /**
         * settings_comment_light_screen and settings_comment_tilecachesize are blank, with
         * 2131558990 and 2131558992. The inline soundalarm (…991) sits between them.
         */
        public static final int settings_comment_light_screen;
        public static final int settings_comment_soundalarm=2131558991;
        public static final int settings_comment_tilecachesize;
        public static final int settings_comment_track_interval=2131558993;
        public static final int settings_comment_track_points=2131558994;
        public static final int settings_comment_units=2131558995;
        public static final int settings_comment_units_gpscoords=2131558996;
        public static final int settings_comment_useraccount=2131558997;
        public static final int settings_compass_apply_declination_comment=2131558998;
        public static final int settings_compass_apply_declination_title=2131558999;
        /**
         * settings_confirm_intern_to_sd gets 2131559000 and settings_confirm_sd_to_intern gets
         * …002. The inline KITKAT variant holds …001 between them.
         */
        public static final int settings_confirm_intern_to_sd;
        public static final int settings_confirm_intern_to_sd_KITKAT=2131559001;
        /**
         * settings_connection, settings_connection_change and settings_connection_removed receive
         * 2131559003 to 2131559005. settings_displaycircles_distance gets …007.
         */
        public static final int settings_confirm_sd_to_intern;
        public static final int settings_connection;
        public static final int settings_connection_change;
        public static final int settings_connection_removed;
        public static final int settings_display_screenupdates=2131559006;
        public static final int settings_displaycircles_distance;
        public static final int settings_displaycircles_number=2131559008;
        public static final int settings_followModeChartUp=2131559009;
        public static final int settings_followModeCompass=2131559010;
        public static final int settings_followModeCourseUp=2131559011;
        public static final int settings_fullscreen=2131559012;
        public static final int settings_gps_filter=2131559013;
        public static final int settings_header_useraccount=2131559014;
        public static final int settings_labelbackground=2131559015;
        public static final int settings_load_wwnetwork=2131559016;
        public static final int settings_news_button_newscenter=2131559017;
        public static final int settings_news_show_newscenter_startup=2131559018;
        public static final int settings_notice_udp_gps_alarms=2131559019;
        public static final int settings_route_autoswitch=2131559020;
        public static final int settings_route_showdistance=2131559021;
        public static final int settings_route_shownamelabel=2131559022;
        public static final int settings_route_showpasstime=2131559023;
        public static final int settings_ship_cruisespeed=2131559024;
        public static final int settings_ship_depth=2131559025;
        public static final int settings_ship_gpspos=2131559026;
        public static final int settings_ship_gpspos_comment=2131559027;
        public static final int settings_ship_height=2131559028;
        public static final int settings_ship_lenght=2131559029;
        public static final int settings_ship_mindepthtolerance=2131559030;
        public static final int settings_ship_mmsi=2131559031;
        public static final int settings_ship_name=2131559032;
        public static final int settings_ship_shippingclasscommercial=2131559033;
        public static final int settings_ship_shippingclasspleasure=2131559034;
        public static final int settings_ship_width=2131559035;
        public static final int settings_show_ww_balticsea=2131559036;
        public static final int settings_show_ww_ijsselmeer=2131559037;
        public static final int settings_show_ww_inlandbe=2131559038;
        public static final int settings_show_ww_inlandde=2131559039;
        public static final int settings_show_ww_inlanddk=2131559040;
        public static final int settings_show_ww_inlandfr=2131559041;
        public static final int settings_show_ww_inlandnl=2131559042;
        public static final int settings_show_ww_inlandse=2131559043;
        public static final int settings_show_ww_northsea=2131559044;
        public static final int settings_show_ww_waddensea=2131559045;
        public static final int settings_sounder_offsetkeel=2131559046;
        public static final int settings_sounder_offsets=2131559047;
        public static final int settings_sounder_offsetsurface=2131559048;
        /**
         * The two settings_storage_location_ fields receive 2131559049 and 2131559050 in the
         * static block.
         */
        public static final int settings_storage_location_internal;
        public static final int settings_storage_location_sdcard;
        public static final int settings_switch_display_instruments_cog=2131559051;
        public static final int settings_switch_display_instruments_cog_sog=2131559052;
        public static final int settings_switch_display_instruments_pos=2131559053;
        public static final int settings_switch_display_instruments_sat=2131559054;
        public static final int settings_switch_display_instruments_sog=2131559055;
        /**
         * All settings_tab_ fields except settings_tab_instruments (inline at 2131559062) are
         * blank. They receive …056 to …061 and …063 to …065.
         */
        public static final int settings_tab_advanced;
        public static final int settings_tab_ais;
        public static final int settings_tab_alarms;
        public static final int settings_tab_connections;
        public static final int settings_tab_display;
        public static final int settings_tab_general;
        public static final int settings_tab_instruments=2131559062;
        public static final int settings_tab_routes;
        public static final int settings_tab_ship;
        public static final int settings_tab_wwnetwork;
        public static final int settings_title=2131559066;
        public static final int settings_title_alarms_depthalarm=2131559067;
        public static final int settings_title_alarms_routeswitch=2131559068;
        public static final int settings_title_alarms_rteptalarm=2131559069;
        /**
         * The two move buttons receive 2131559070 and 2131559071, between
         * settings_title_alarms_rteptalarm (…069) and settings_title_charts_storage (…072).
         */
        public static final int settings_title_button_move_to_intern;
        public static final int settings_title_button_move_to_sd;
        public static final int settings_title_charts_storage=2131559072;
        public static final int settings_title_connection=2131559073;
        public static final int settings_title_connection_connections=2131559074;
        public static final int settings_title_connection_instruments=2131559075;
        public static final int settings_title_cpa=2131559076;
        public static final int settings_title_display=2131559077;
        public static final int settings_title_display_chartborders=2131559078;
        public static final int settings_title_display_distcircles=2131559079;
        public static final int settings_title_display_instruments=2131559080;
        public static final int settings_title_display_northarrow=2131559081;
        public static final int settings_title_display_preventsleep=2131559082;
        public static final int settings_title_display_scalebar=2131559083;
        public static final int settings_title_display_screenupdates=2131559084;
        public static final int settings_title_display_waypoint=2131559085;
        public static final int settings_title_filters=2131559086;
        public static final int settings_title_followmode=2131559087;
        public static final int settings_title_gps=2131559088;
        public static final int settings_title_instrument=2131559089;
        public static final int settings_title_instruments=2131559090;
        public static final int settings_title_instruments_connections=2131559091;
        public static final int settings_title_instruments_instruments=2131559092;
        public static final int settings_title_labels=2131559093;
        public static final int settings_title_light_screen=2131559094;
        public static final int settings_title_misc=2131559095;
        public static final int settings_title_misc_cache=2131559096;
        public static final int settings_title_misc_soundalarm=2131559097;
        public static final int settings_title_routes=2131559098;
        public static final int settings_title_ship=2131559099;
        public static final int settings_title_storage_also_available=2131559100;
        public static final int settings_title_storage_location=2131559101;
        public static final int settings_title_track=2131559102;
        public static final int settings_title_track_interval=2131559103;
        public static final int settings_title_track_points=2131559104;
        public static final int settings_title_units=2131559105;
        public static final int settings_title_units_gpscoords=2131559106;
        public static final int settings_title_units_inapp=2131559107;
        public static final int settings_title_useraccount=2131559108;
        public static final int settings_title_waypoints=2131559109;
        public static final int settings_title_wwnetworkshow=2131559110;
        public static final int settings_title_wwnetworkwaterbodies=2131559111;
        public static final int settings_track_interval=2131559112;
        public static final int settings_track_points=2131559113;
        public static final int settings_tracknames=2131559114;
        public static final int settings_userwptnames=2131559115;
        public static final int settings_wptsubnames=2131559116;
        public static final int shop_cancel_subscription=2131559117;
        /**
         * shop_error_invalidlic gets 2131559118. shop_licart_desc and shop_licart_enter get …124
         * and …125, and shop_licnr_title gets …128.
         */
        public static final int shop_error_invalidlic;
        public static final int shop_error_invalidpromo=2131559119;
        public static final int shop_features_marine=2131559120;
        public static final int shop_features_marineplus=2131559121;
        public static final int shop_gettingupgrades=2131559122;
        public static final int shop_intro=2131559123;
        public static final int shop_licart_desc;
        public static final int shop_licart_enter;
        public static final int shop_licnr_desc=2131559126;
        public static final int shop_licnr_licnr=2131559127;
        public static final int shop_licnr_title;
        public static final int shop_moreinfo=2131559129;
        public static final int shop_name_marine=2131559130;
        public static final int shop_name_marineplus=2131559131;
        /**
         * shop_noconnection and shop_noupgrades receive 2131559132 and 2131559133.
         */
        public static final int shop_noconnection;
        public static final int shop_noupgrades;
        public static final int shop_promo_code=2131559134;
        public static final int shop_promo_desc=2131559135;
        public static final int shop_promo_title=2131559136;
        /**
         * Every field from shop_psuc_chart to shop_purchased is blank and receives 2131559137
         * through 2131559143. shop_renew follows inline at …144.
         */
        public static final int shop_psuc_chart;
        public static final int shop_psuc_text;
        public static final int shop_psuc_text2;
        public static final int shop_psuc_title;
        public static final int shop_psuc_title_chart;
        public static final int shop_purchase;
        public static final int shop_purchased;
        public static final int shop_renew=2131559144;
        /**
         * shop_shopselect_msg, shop_shopselect_title and shop_subscribe get 2131559145 to
         * 2131559147. shop_subscribedButCancelled and shop_subscriptions get …149 and …150, and
         * shop_translatedHtmlExtension gets …152.
         */
        public static final int shop_shopselect_msg;
        public static final int shop_shopselect_title;
        public static final int shop_subscribe;
        public static final int shop_subscribed=2131559148;
        public static final int shop_subscribedButCancelled;
        public static final int shop_subscriptions;
        public static final int shop_title=2131559151;
        public static final int shop_translatedHtmlExtension;
        public static final int show_ais=2131559153;
        public static final int show_centerbutton=2131559154;
        public static final int show_chartborders=2131559155;
        public static final int show_compass=2131559156;
        public static final int show_depthlabel=2131559157;
        public static final int show_distcircles=2131559158;
        public static final int show_instrument_info=2131559159;
        public static final int show_latlon=2131559160;
        public static final int show_meteo=2131559161;
        /**
         * show_meteop is the only blank show_ entry, with 2131559162.
         */
        public static final int show_meteop;
        public static final int show_route=2131559163;
        public static final int show_routeinfo=2131559164;
        public static final int show_scalebar=2131559165;
        public static final int show_smartlabels=2131559166;
        public static final int show_timebar=2131559167;
        public static final int show_track=2131559168;
        public static final int show_waypointnames=2131559169;
        public static final int show_waypoints=2131559170;
        public static final int show_windvector=2131559171;
        public static final int show_wwnetwork=2131559172;
        public static final int show_wwsectionkms=2131559173;
        public static final int show_wwstructurelabels=2131559174;
        public static final int show_wwstructurenamelabels=2131559175;
        public static final int show_wwstructures=2131559176;
        public static final int showonchart_dimscreen=2131559177;
        public static final int showonchart_hide_ui=2131559178;
        public static final int splash_hdr_1=2131559179;
        public static final int splash_hdr_2=2131559180;
        public static final int status_bar_notification_info_overflow=2131559181;
        /**
         * Every field from statuscheck_aborted to statuscheck_acterror_internet is blank and
         * receives 2131559182 through 2131559192. The inline invalidlicense (…193) follows them.
         */
        public static final int statuscheck_aborted;
        public static final int statuscheck_acterror_actblocked;
        public static final int statuscheck_acterror_actnotallowed;
        public static final int statuscheck_acterror_applicexpired;
        public static final int statuscheck_acterror_applicexpiredtitle;
        public static final int statuscheck_acterror_chartactnotallowed;
        public static final int statuscheck_acterror_chartnotactivated;
        public static final int statuscheck_acterror_chartnotfound;
        public static final int statuscheck_acterror_chartsubexpired;
        public static final int statuscheck_acterror_connect;
        public static final int statuscheck_acterror_internet;
        public static final int statuscheck_acterror_invalidlicense=2131559193;
        /**
         * The blank statuscheck_ fields continue at 2131559194 to …198, then at …201 to …209. The
         * inline titlepromo, unknownchartproduct and copying_failed fill the numbers in between.
         */
        public static final int statuscheck_acterror_licenseexpired;
        public static final int statuscheck_acterror_noresults;
        public static final int statuscheck_acterror_notactivated;
        public static final int statuscheck_acterror_servererror;
        public static final int statuscheck_acterror_title;
        public static final int statuscheck_acterror_titlepromo=2131559199;
        public static final int statuscheck_acterror_unknownchartproduct=2131559200;
        public static final int statuscheck_acterror_unknownerror;
        public static final int statuscheck_acterror_unknownproduct;
        public static final int statuscheck_alluptodate;
        public static final int statuscheck_connect_exists;
        public static final int statuscheck_connect_ok;
        public static final int statuscheck_connect_title_fail;
        public static final int statuscheck_connect_title_ok;
        public static final int statuscheck_connect_too_soon;
        public static final int statuscheck_connect_unknownuser;
        public static final int statuscheck_copying_failed=2131559210;
        public static final int statuscheck_download_missing;
        public static final int statuscheck_download_msg=2131559212;
        public static final int statuscheck_download_new;
        public static final int statuscheck_download_title;
        public static final int statuscheck_download_updates;
        public static final int statuscheck_download_warning;
        public static final int statuscheck_emailsdiffer;
        public static final int statuscheck_instructions_to_select_sdcard_LOLLIPOP =2131559218;
        /**
         * Every field from statuscheck_loadingcharts to statuscheck_novalidemail is blank and
         * receives 2131559219 through 2131559226.
         */
        public static final int statuscheck_loadingcharts;
        public static final int statuscheck_noconnection;
        public static final int statuscheck_noconnection2;
        public static final int statuscheck_noemail;
        public static final int statuscheck_nointernet;
        public static final int statuscheck_nopwd;
        public static final int statuscheck_noupdatesapplied;
        public static final int statuscheck_novalidemail;
        public static final int statuscheck_promo_text=2131559227;
        public static final int statuscheck_promo_timed=2131559228;
        public static final int statuscheck_promo_title=2131559229;
        /**
         * statuscheck_purchase, pwdsdiffer and pwdshort receive 2131559230 through 2131559232.
         */
        public static final int statuscheck_purchase;
        public static final int statuscheck_pwdsdiffer;
        public static final int statuscheck_pwdshort;
        public static final int statuscheck_question_copy_charts_to_internal=2131559233;
    


		/**
		 * zwartemeer holds the highest value in StringIds, 2131559529, even though it is declared
		 * here in the middle. Lookups go by name, so declaration order never affects a value.
		 */
		public static final int zwartemeer = 2131559529;
		public static final int statuscheck_question_copy_charts_to_sdcard = 2131559234;
		public static final int statuscheck_question_use_sdcard_to_save_charts_KITKAT = 2131559235;
		public static final int statuscheck_question_use_sdcard_to_save_charts_non_KITKAT = 2131559236;

		public static final int statuscheck_stopupdate_msg;
		public static final int statuscheck_stopupdate_title;
		public static final int statuscheck_title_copying = 2131559239;
		public static final int statuscheck_title_deleting_old_files = 2131559240;
		public static final int statuscheck_update;
		public static final int statuscheck_updateprogress;
		public static final int statuscheck_userexists;
		public static final int statuscheck_userpassempty;
		public static final int statuscheck_wrong_sdcard_LOLLIPOP=2131559245;
		/**
		 * The static block numbers the struct_ fields in alphabetical order rather than
		 * declaration order. For example, struct_operation_daily gets 2131559247 and
		 * struct_operation_dailyexcept gets …248, even though dailyexcept is declared first.
		 */
		public static final int struct_nooperation;
		public static final int struct_operation_dailyexcept;
		public static final int struct_operation_daily;
		public static final int struct_until;
		public static final int struct_operationtime_commercial;
		public static final int struct_operationtime_recreation;


		/**
		 * The structtype_ fields also receive alphabetical values, from structtype_aqueduct at
		 * 2131559252 to structtype_weir at …265. structtype_unknown, declared first, gets …264, so
		 * comparing two of these values reveals nothing about their order here.
		 */
		public static final int structtype_unknown;
		public static final int structtype_aqueduct;
		public static final int structtype_lock;
		public static final int structtype_stormsurgebarrier;
		public static final int structtype_siphon;
		public static final int structtype_tunnel;
		public static final int structtype_bridge;
		public static final int structtype_cable;
		public static final int structtype_pipeline;
		public static final int structtype_powerline;
		public static final int structtype_floodgate;
		public static final int structtype_weir;
		public static final int structtype_conveyerbelt;
		public static final int structtype_formerstructure;

		/**
		 * The structureinfo_ inline values are not in declaration order. structureinfo_structtype
		 * is 2131559305, while structureinfo_structmanager, declared next, is …270.
		 */
		public static final int structureinfo_structtype = 2131559305;
		public static final int structureinfo_structmanager = 2131559270;
		public static final int structureinfo_structmanname = 2131559276;
		public static final int structureinfo_structmandepartment = 2131559271;
		public static final int structureinfo_structmantype = 2131559278;
		public static final int structureinfo_structmantelephone = 2131559277;
		public static final int structureinfo_structmanfax = 2131559272;
		public static final int structureinfo_structmanmailaddress = 2131559273;
		public static final int structureinfo_structmanmailplace = 2131559274;
		public static final int structureinfo_structmanmailpostalcode = 2131559275;
		public static final int structureinfo_structmanvisitaddress = 2131559279;
		public static final int structureinfo_structmanvisitplace = 2131559280;
		/**
		 * All structureinfo_structpassage_ fields are blank. The static block numbers them
		 * alphabetically from 2131559283 (chamberlength) to …300 (width), and
		 * structureinfo_structchambers gets …267.
		 */
		public static final int structureinfo_structpassage_name;
		public static final int structureinfo_structpassage_number;
		public static final int structureinfo_structpassage_type;
		public static final int structureinfo_structpassage_width;
		public static final int structureinfo_structpassage_height;
		public static final int structureinfo_structpassage_heightopened;
		public static final int structureinfo_structpassage_heightclosed;
		public static final int structureinfo_structpassage_locklengthlow;
		public static final int structureinfo_structpassage_locklengthhigh;
		public static final int structureinfo_structpassage_mingatewidth;
		public static final int structureinfo_structpassage_thresholddepth;
		public static final int structureinfo_structpassage_thresholddepthoutside;
		public static final int structureinfo_structpassage_thresholddepthinside;
		public static final int structureinfo_structpassage_thresholddepthbetween;
		public static final int structureinfo_structpassage_chamberlength;
		public static final int structureinfo_structpassage_partialchamberlength;
		public static final int structureinfo_structpassage_locklength;
		public static final int structureinfo_structpassage_remark;
		public static final int structureinfo_structchambers;
		public static final int structureinfo_structoperatingperiods = 2131559282;
		public static final int structureinfo_structaddress = 2131559266;
		public static final int structureinfo_structplace = 2131559302;
		public static final int structureinfo_structpostalcode = 2131559303;
		public static final int structureinfo_structtelephone = 2131559304;
		public static final int structureinfo_structvhf = 2131559306;
		public static final int structureinfo_structnormallyopened = 2131559281;
		public static final int structureinfo_structfall = 2131559269;
		public static final int structureinfo_structcomplex = 2131559268;
		public static final int structureinfo_structpassages = 2131559301;
		public static final int subtitle_chart_show_on_chart_dialog = 2131559307;
		public static final int subtitle_navigation_show_on_chart_dialog = 2131559308;
		public static final int subtitle_ui_show_on_chart_dialog = 2131559309;


		/**
		 * The static block assigns 2131559311, between the inline subtitle_ui_show_on_chart_dialog
		 * (…309) and tides (…312), which is also blank.
		 */
		public static final int text_no_name;
		/**
		 * The title_activity_ constants are inline but listed out of numeric order. For example,
		 * title_activity_iab is 2131559331 and title_activity_chart_manager is …322.
		 */
		public static final int title_activity_iab = 2131559331;
		public static final int title_activity_user_account = 2131559355;
		public static final int title_activity_chart_manager = 2131559322;
		public static final int title_activity_seltefen_advertisements = 2131559352;
		public static final int title_activity_statuscheck = 2131559351;
		public static final int title_activity_chart_info = 2131559321;
		public static final int title_activity_status_check = 2131559350;
		public static final int title_chartmanager = 2131559360;

		public static final int title_activity_bt_connection = 2131559319;
		public static final int title_activity_ais_settings = 2131559316;
		public static final int title_activity_add_tcp_connection = 2131559315;
		public static final int title_activity_rte_points;
		public static final int title_activity_gpssettings = 2131559330;
		public static final int title_activity_settings = 2131559343;
		public static final int title_activity_settings2 = 2131559344;
		public static final int title_activity_wpt_manager = 2131559356;
		public static final int title_activity_wpts = 2131559357;
		public static final int title_activity_full_instrument = 2131559327;
		public static final int title_activity_bt_settings = 2131559320;
		public static final int title_activity_full_waypoint = 2131559328;
		public static final int title_activity_instruments_fragment = 2131559334;
		public static final int title_activity_instruments = 2131559333;
		public static final int title_activity_connection_settings = 2131559324;
		public static final int title_no_gps_dialog = 2131559366;
		public static final int title_activity_st_account = 2131559346;

		public static final int title_activity_promocode = 2131559340;

		public static final int title_activity_rte_manager;
		public static final int title_activity_map_view_long_press_menu = 2131559337;



		public static final int title_activity_target_list = 2131559353;
		public static final int title_activity_instrument_settings = 2131559332;
		public static final int title_activity_data_plotter_settings = 2131559326;
		public static final int title_activity_data_plotter = 2131559325;

		public static final int tvSettButtonLabelCon = 2131559417;

		public static final int title_sart_dialog = 2131559375;
		public static final int title_no_gps_alert = 2131559365;

		public static final int trackmanager_wingps_track = 2131559387;
		/**
		 * trackmanager_wingps_tracks gets 2131559388 and trackmanager_wingps_gpxtracks gets …386.
		 * The inline singular forms are …387 and …385.
		 */
		public static final int trackmanager_wingps_tracks;
		public static final int trackmanager_wingps_gpxtracks;
		public static final int trackmanager_wingps_gpxtrack = 2131559385;
		public static final int trackmanager_lite = 2131559382;


		public static final int title_legend = 2131559363;
		/**
		 * The twelve blank title_ fields declared here get values between 2131559358 and
		 * 2131559378 in the static block. Those values interleave with inline title_ constants
		 * such as title_legend (…363) and title_open_gl (…369).
		 */
		public static final int title_noaa;
		public static final int title_noaa_waves;
		public static final int title_yrno_ne;
		public static final int title_yrno_ce;
		public static final int title_rws_waves;
		public static final int title_harmonie;
		public static final int title_rws_kustfijn_astro;
		public static final int title_rws_kustfijn;
		public static final int title_bsh;
		public static final int title_bsh_exp;
		public static final int title_ugrib;
		public static final int title_nltides;
		public static final int title_knmi = 2131559362;


		public static final int title_activity_st_arview = 2131559347;


		/**
		 * Each tvAisTarInfoValueN is exactly 10 above its tvAisTarInfoLabelN. For example, Label1
		 * is 2131559398 and Value1 is …408, and Label9 is …406 and Value9 is …416.
		 */
		public static final int tvAisTarInfoLabel1 = 2131559398;
		public static final int tvAisTarInfoLabel2 = 2131559399;
		public static final int tvAisTarInfoLabel3 = 2131559400;
		public static final int tvAisTarInfoLabel4 = 2131559401;
		public static final int tvAisTarInfoLabel5 = 2131559402;
		public static final int tvAisTarInfoLabel6 = 2131559403;
		public static final int tvAisTarInfoLabel7 = 2131559404;
		public static final int tvAisTarInfoLabel8 = 2131559405;
		public static final int tvAisTarInfoLabel9 = 2131559406;
		public static final int tvAisTarInfoValue1 = 2131559408;
		public static final int tvAisTarInfoValue2 = 2131559409;
		public static final int tvAisTarInfoValue3 = 2131559410;
		public static final int tvAisTarInfoValue4 = 2131559411;
		public static final int tvAisTarInfoValue5 = 2131559412;
		public static final int tvAisTarInfoValue6 = 2131559413;
		public static final int tvAisTarInfoValue7 = 2131559414;
		public static final int tvAisTarInfoValue8 = 2131559415;
		public static final int tvAisTarInfoValue9 = 2131559416;
		/**
		 * The tvAisRowInfo values follow alphabetical name order, not the label/value pairing
		 * shown here. LabelName, LabelRange and LabelSog are …391 to …393, ValueClass is …394, and
		 * ValueName, ValueRange and ValueSog are …395 to …397.
		 */
		public static final int tvAisRowInfoLabelName = 2131559391;
		public static final int tvAisRowInfoValueName = 2131559395;
		public static final int tvAisRowInfoLabelRange = 2131559392;
		public static final int tvAisRowInfoValueRange = 2131559396;
		public static final int tvAisRowInfoLabelSog = 2131559393;
		public static final int tvAisRowInfoValueSog = 2131559397;
		public static final int tvAisRowInfoValueClass = 2131559394;
		public static final int tvAisInfoObjectsLabel = 2131559389;
		public static final int tvAisInfoObjectsValue = 2131559390;
		public static final int tv_internal = 2131559440;
		public static final int tv_bluetooth = 2131559424;
		public static final int tv_tcp = 2131559459;
		public static final int tv_udp = 2131559465;
		public static final int tv_waiting_for_btdata = 2131559468;
		/**
		 * The static block gives tv_pleasewait 2131559451, tv_nosignal …448, tv_edit …435,
		 * tv_remove …457, tv_disabled …432, tv_enabled …436 and tv_timed …460.
		 */
		public static final int tv_pleasewait;;
		public static final int tv_nosignal;
		public static final int tv_edit;
		public static final int tv_remove;
		public static final int tv_disabled;
		public static final int tv_enabled;
		public static final int tv_timed;
		public static final int tv_off=2131559449;
		public static final int tv_on=2131559450;
		public static final int tv_loggedinas=2131559444;
		/**
		 * tv_cancel gets 2131559425 and tv_developer gets …430. They fall beside the inline
		 * tv_continue (…429) and tv_developer_sub (…431).
		 */
		public static final int tv_cancel;
		public static final int tv_developer;
		public static final int tv_continue=2131559429;
		public static final int tv_developer_sub=2131559431;
		public static final int tv_about=2131559418;;
		public static final int tv_next=2131559447;
		public static final int tv_previous=2131559455;
		public static final int tv_close=2131559427;
		public static final int tv_getnow=2131559437;
		public static final int tv_upgrade_now=2131559466;
		public static final int tv_tt_ads_seltefen=2131559464;
		public static final int tv_tt_ads_charts=2131559462;
		public static final int tv_tt_ads_marine=2131559463;
		public static final int tv_ads_stentectext=2131559421;
		public static final int tv_ads_charts=2131559419;
		public static final int tv_ads_marinetext=2131559420;
		public static final int tv_value=2131559467;

		/**
		 * tides is assigned 2131559312 and tidestations …313, the reverse of the order declared
		 * here. temperature gets …310, windstrength …501 and wind_direction …500.
		 */
		public static final int tidestations;
		public static final int tides;
		public static final int wind=2131559499;
		public static final int windstrength;;
		public static final int waves=2131559497;;
		public static final int temperature;;
		public static final int wind_direction;

		/**
		 * The static block assigns 2131559498, between waves (…497) and wind (…499).
		 */
		public static final int western_baltic;

		/**
		 * The five url_ad_ fields are numbered alphabetically from 2131559470 (url_ad_charts) to
		 * …474. That is why url_ad_charts_buy, declared last, gets …471.
		 */
		public static final int url_ad_charts;;
		public static final int url_ad_marine;
		public static final int url_ad_seltefen;
		public static final int url_ad_marine_buy;
		public static final int url_ad_charts_buy;
		public static final int wwnetwork_loadtitle = 2131559520;
		public static final int wwnetwork_loadmsg = 2131559519;
		public static final int wwnetwork_loading = 2131559518;
		/**
		 * The wwsectiondir_ fields are numbered alphabetically: e is 2131559521, n …522, ne …523,
		 * nw …524, s …525, se …526, sw …527 and w …528. Their numbers do not follow compass order.
		 */
		public static final int wwsectiondir_n;;
		public static final int wwsectiondir_nw;;
		public static final int wwsectiondir_w;;
		public static final int wwsectiondir_sw;;
		public static final int wwsectiondir_s;;
		public static final int wwsectiondir_se;;
		public static final int wwsectiondir_e;;
		public static final int wwsectiondir_ne;;

		public static final int title_open_gl = 2131559369;
		public static final int title_rws_kustfijn_nl=2131559372;
		public static final int title_rws_kustfijn_wadden=2131559373;
		public static final int useraccount_city=2131559475;
		public static final int useraccount_country=2131559476;
		public static final int useraccount_email2=2131559485;
		public static final int useraccount_firstname=2131559486;
		public static final int useraccount_lastname = 2131559487;
		public static final int useraccount_newsletter = 2131559488;
		public static final int useraccount_password2 = 2131559489;
		public static final int useraccount_phone = 2131559490;
		public static final int useraccount_postcode = 2131559491;
		public static final int useraccount_street = 2131559492;
		public static final int useraccount_description = 2131559480;
		public static final int useraccount_description2 = 2131559481;
		/**
		 * useraccount_description_app gets 2131559482 and useraccount_description_free gets …484.
		 * The inline useraccount_description_create (…483) sits between them.
		 */
		public static final int useraccount_description_app;
		public static final int useraccount_description_free;
		public static final int useraccount_description_create = 2131559483;
		/**
		 * useraccount_create_ok is 2131559477, create_title_fail is …478 and create_title_ok is
		 * …479, so fail comes before ok numerically.
		 */
		public static final int useraccount_create_ok;
		public static final int useraccount_create_title_ok;
		public static final int useraccount_create_title_fail;
		public static final int tv_total = 2131559461;
		public static final int tv_chartdate = 2131559426;


		public static final int wptinfo_title_wptname = 2131559507;
		public static final int wptinfo_title_wptsubname = 2131559508;
		public static final int wptinfo_title_position = 2131559504;
		public static final int wptinfo_title_distance = 2131559503;
		public static final int wptinfo_title_cts = 2131559502;
		public static final int wptinfo_title_type = 2131559505;
		public static final int wptinfo_title_url = 2131559506;

		/**
		 * The static block gives wptmanager_tab_groups 2131559516, tab_dbs …515, tab_wpts …517 and
		 * no_wpts …512.
		 */
		public static final int wptmanager_tab_groups;
		public static final int wptmanager_tab_dbs;
		public static final int wptmanager_tab_wpts;
		public static final int wptmanager_no_wpts;

		public static final int wptmanager_deletewpt_title;
		public static final int wptmanager_deletewpt_msg;
		public static final int wptmanager_seteditmode_title;
		public static final int wptmanager_seteditmode_msg;

		public static final int wptmanager_export_title;

		public static final int trackmanager_confirmdelete1;
		public static final int trackmanager_confirmdelete2;
		public static final int trackmanager_rename_newname = 2131559383;

		public static final int trackmanager_start_loading;
		public static final int trackmanager_finish_loading;


		public static final int tv_hwkey = 2131559438;
		public static final int tv_disclaimer = 2131559433;
		public static final int tv_disclaimer_lite = 2131559434;

		public static final int tv_agree = 2131559422;

		public static final int title_activity_chart_updates = 2131559323;

		public static final int tv_moreinfo_seltefen = 2131559445;

		/**
		 * The three position-format strings are declared with the largest value first: dms is
		 * 2131559454, dm …453 and d …452.
		 */
		public static final int tv_posformat_dms = 2131559454;
		public static final int tv_posformat_dm = 2131559453;
		public static final int tv_posformat_d = 2131559452;

		public static final int title_activity_longclickdialog = 2131559336;

		/**
		 * values_all is 2131559493, values_none …494 and values_some …495. The numbers follow the
		 * names alphabetically, so they give no ranking of none, some and all.
		 */
		public static final int values_none;
		public static final int values_some;
		public static final int values_all;

		/**
		 * tv_knots is 2131559443 and tv_kmh is …442, next to the inline tv_intro (…441).
		 */
		public static final int tv_knots = 2131559443;
		public static final int tv_kmh = 2131559442;

		public static final int title_activity_show_on_chart_dialog = 2131559345;

		public static final int tv_intro = 2131559441;

		public static final int tv_connected = 2131559428;
		public static final int tv_settings = 2131559458;
		public static final int tv_appversion = 2131559423;
		public static final int tv_websiteurl = 2131559469;
		public static final int tv_promo_code = 2131559456;
		/**
		 * The static block assigns 2131559496. It is the only blank field in this final stretch of
		 * declarations.
		 */
		public static final int versionbuilddate;
		public static final int tv_inland=2131559439;
		public static final int tv_nautical=2131559446;
		public static final int title_activity_legend = 2131559335;
		public static final int title_activity_meteo_tides_manager= 2131559338;
		public static final int title_activity_available_chart_sets = 2131559317;
		public static final int title_activity_about_dialog = 2131559314;
		public static final int title_activity_gps_settings = 2131559329;
		public static final int title_activity_available_chartsets = 2131559318;
		public static final int title_activity_meteo_tides_managerp = 2131559339;
		public static final int title_activity_track_manager = 2131559354;
		public static final int title_activity_st_news_center = 2131559348;
		public static final int title_activity_st_web_view_message = 2131559349;

	

	    
	
        static {
	        // This initializer runs once, the first time StringIds is actively used. It must
	        // assign each blank final above exactly once, because Java rejects a blank static
	        // final that is left unassigned or assigned twice. Reading an inline constant does not
	        // run this block, since javac has already copied that value into the caller.
	        NoMessagesInNewsCenter = 2131558406;
	        action_availablesets_link = 2131558413;
	        action_help_link = 2131558428;
	        action_main_stopeditrtes = 2131558429;
	        action_main_stopeditwpts = 2131558430;
	        action_marineonly_msg = 2131558431;
	        action_marineonly_title = 2131558432;
	        action_rtemanager_rteedit = 2131558439;
	        action_rtemanager_rtestart = 2131558443;
	        action_rtemanager_rtestop = 2131558444;
	        action_rtemanager_rtestopedit = 2131558445;
	        action_settings = 2131558449;
	        action_trackmanager_export = 2131558452;
	        action_trackmanager_exportgpx = 2131558453;
	        action_trackmanager_rename = 2131558458;
	        action_wptmanager_exportgpx = 2131558460;
	        action_wptmanager_startedit = 2131558464;
	        action_wptmanager_stopedit = 2131558465;
	        action_wptmanager_wptedit = 2131558467;
	        action_wptmanager_wptinfo = 2131558469;
	        action_wptmanager_wptnav = 2131558470;
	        action_wptmanager_wptnavstop = 2131558471;
	        alarm_depth = 2131558504;
	        alarm_route_point_routepoint_3 = 2131558507;
	        alarm_route_point_waypoint_3 = 2131558509;
	        app_name_marine = 2131558512;
	        app_name_marineplus = 2131558514;
	        availablesets_deletechartsmsg = 2131558516;
	        availablesets_deletemsg = 2131558517;
	        availablesets_deletetitle = 2131558518;
	        availablesets_noaccount = 2131558519;
	        availablesets_noextrasets = 2131558520;
	        availablesets_nointernet = 2131558521;
	        availablesets_nosets = 2131558522;
	        availablesets_searching = 2131558523;
	        availablesets_selectset = 2131558524;
	        // From here the assignments are mostly alphabetical, which is why baltic_sea
	        // (2131558525) is followed directly by the bridgetype_ run from …526 to …541.
	        baltic_sea = 2131558525;
	        bridgetype_balance = 2131558526;
	        bridgetype_bascule = 2131558527;
	        bridgetype_doublebascule = 2131558528;
	        bridgetype_doubledraw = 2131558529;
	        bridgetype_doublerollingbascule = 2131558530;
	        bridgetype_doubleswing = 2131558531;
	        bridgetype_draw = 2131558532;
	        bridgetype_fixedspan = 2131558533;
	        bridgetype_lift = 2131558534;
	        bridgetype_pontoon = 2131558535;
	        bridgetype_pontoonswing = 2131558536;
	        bridgetype_rolling = 2131558537;
	        bridgetype_rollingbascule = 2131558538;
	        bridgetype_straussbasculebridge = 2131558539;
	        bridgetype_swing = 2131558540;
	        bridgetype_unknown = 2131558541;
	        button_leave_app = 2131558545;
	        button_no = 2131558546;
	        button_none = 2131558547;
	        button_ok = 2131558548;
	        button_yes = 2131558552;
	        cancel = 2131558553;
	        chartinfo_notupdated = 2131558555;
	        chartinfo_title_chart = 2131558556;
	        chartinfo_title_chartset = 2131558557;
	        chartinfo_title_depthsunit = 2131558558;
	        chartinfo_title_digitalcopy = 2131558559;
	        chartinfo_title_disclaimer = 2131558560;
	        chartinfo_title_edition = 2131558561;
	        chartinfo_title_expirationdate = 2131558562;
	        chartinfo_title_heightsunit = 2131558563;
	        chartinfo_title_lastupdate = 2131558564;
	        chartinfo_title_license = 2131558565;
	        chartinfo_title_revisiondate = 2131558566;
	        chartinfo_title_scale = 2131558567;
	        chartinfo_title_sourcechartname = 2131558568;
	        chartinfo_title_sourcecopyright = 2131558569;
	        chartinfo_title_sourcepublisher = 2131558570;
	        chartinfo_value_showupdateinfo = 2131558571;
	        chartmanager_no_charts = 2131558572;
	        chartmanager_tab_charts = 2131558573;
	        chartmanager_tab_download = 2131558574;
	        chartmanager_tab_sets = 2131558575;
	        chartsets_esrilayer = 2131558576;
	        chartsets_esrilayer_copyright = 2131558577;
	        chartsets_noaalayer = 2131558578;
	        chartsets_requiresdata = 2131558580;
	        confirm = 2131558603;
	        current_direction = 2131558611;
	        current_strength = 2131558612;
	        dataplotter_available_data = 2131558615;
	        dataplotter_available_data_from = 2131558616;
	        dataplotter_available_data_to = 2131558617;
	        dataplotter_data_not_available = 2131558618;
	        dataplotter_no_gps = 2131558619;
	        dataplotter_tides_title = 2131558620;
	        datepicker_title = 2131558621;
	        dialog_rtept_title = 2131558623;
	        error_invalid_value = 2131558628;
	        files = 2131558657;
	        german_baltic = 2131558659;
	        german_bight = 2131558660;
	        guid_dkw_nederland_binnen = 2131558666;
	        guid_dkw_new_zealand = 2131558667;
	        guid_marine = 2131558669;
	        guid_marine_lite = 2131558670;
	        guid_marine_plus = 2131558671;
	        iab_error_canceled = 2131558673;
	        iab_error_error = 2131558674;
	        iab_error_item_missing = 2131558675;
	        iab_error_item_notowned = 2131558676;
	        iab_error_item_owned = 2131558677;
	        iab_error_title = 2131558678;
	        iab_error_unavailable = 2131558679;
	        iab_error_unknown = 2131558680;
	        import_activity_contains = 2131558683;
	        import_activity_contains_nothing = 2131558684;
	        import_activity_file = 2131558685;
	        import_activity_grb_wrong_version = 2131558689;
	        import_activity_import_failed = 2131558690;
	        import_activity_import_succesfull = 2131558691;
	        import_activity_into_wingps = 2131558692;
	        import_activity_route = 2131558693;
	        import_activity_routes = 2131558694;
	        import_activity_track = 2131558695;
	        import_activity_tracks = 2131558696;
	        import_activity_want_to_import = 2131558697;
	        import_activity_waypoint = 2131558698;
	        import_activity_waypoints = 2131558699;
	        longpress_menu_dataplotter = 2131558780;
	        longpress_menu_stop_route = 2131558790;
	        longpress_menu_wptedit_start = 2131558792;
	        longpress_menu_wptedit_stop = 2131558793;
	        main_chartloaderror_msg = 2131558794;
	        main_chartloaderror_title = 2131558795;
	        main_exit_msg = 2131558796;
	        main_exit_title = 2131558797;
	        // These twenty-one consecutive assignments, from 2131558805 to …825, must stay in step
	        // with the twenty-one mantype_ declarations. Leaving one out or repeating one is a
	        // compile-time error.
	        mantype_be_hetrijk = 2131558805;
	        mantype_de_wasserundschifffahrtsamt = 2131558806;
	        mantype_energytransport = 2131558807;
	        mantype_foreignmunicipality = 2131558808;
	        mantype_heemraadschap = 2131558809;
	        mantype_hoogheemraadschap = 2131558810;
	        mantype_municipalportadministration = 2131558811;
	        mantype_nl_dgsm = 2131558812;
	        mantype_nl_ministryofagriculture = 2131558813;
	        mantype_nl_ministryofdefence = 2131558814;
	        mantype_nl_municipality = 2131558815;
	        mantype_nl_ns = 2131558816;
	        mantype_nl_rijkswaterstaat = 2131558817;
	        mantype_nl_rvob = 2131558818;
	        mantype_portadministration = 2131558819;
	        mantype_portauthority = 2131558820;
	        mantype_private = 2131558821;
	        mantype_province = 2131558822;
	        mantype_recreation = 2131558823;
	        mantype_unknown = 2131558824;
	        mantype_waterschap = 2131558825;
	        menu_meteop = 2131558834;
	        meteo = 2131558843;
	        meteotides_ask_for_download = 2131558844;
	        meteotides_data_in_range = 2131558848;
	        meteotides_data_not_present = 2131558849;
	        meteotides_data_out_of_date = 2131558850;
	        meteotides_data_out_of_range = 2131558851;
	        meteotides_data_up_to_date = 2131558852;
	        meteotides_kustfijn_choose_area = 2131558859;
	        meteotides_loaded = 2131558863;
	        meteotides_loading = 2131558864;
	        meteotides_next = 2131558865;
	        meteotides_out_of_memory = 2131558866;
	        meteotides_rwsos_area_ijmond = 2131558867;
	        meteotides_rwsos_area_ijsselmeer = 2131558868;
	        meteotides_rwsos_area_markermeer = 2131558869;
	        meteotides_rwsos_area_nl = 2131558870;
	        meteotides_rwsos_area_noordzee = 2131558871;
	        meteotides_rwsos_area_rijnmond = 2131558872;
	        meteotides_rwsos_area_wadden = 2131558873;
	        meteotides_rwsos_area_zeeland = 2131558874;
	        meteotides_title_ask_for_download = 2131558880;
	        meteotides_to = 2131558882;
	        meteotides_updateunavailable = 2131558884;
	        no_internet_connection = 2131558886;
	        nogpsdialog_msg = 2131558887;
	        north_sea = 2131558888;
	        ok = 2131558889;
	        permission_rationale_location = 2131558899;
	        permission_rationale_location_title = 2131558900;
	        precipitation = 2131558902;
	        pressure = 2131558903;
	        record_track = 2131558904;
	        record_track_error_writing_file = 2131558905;
	        record_track_not_enough_datapoints = 2131558908;
	        record_track_not_saved2 = 2131558909;
	        record_track_paused = 2131558910;
	        record_track_recording = 2131558911;
	        record_track_saved1 = 2131558912;
	        record_track_saved2 = 2131558913;
	        refdatum_boezemLevel = 2131558914;
	        refdatum_canallevel = 2131558915;
	        refdatum_hswlevel = 2131558916;
	        refdatum_lakelevel = 2131558917;
	        refdatum_meanwaterlevel = 2131558918;
	        refdatum_nap = 2131558919;
	        refdatum_napat = 2131558920;
	        refdatum_polderlevel = 2131558921;
	        refdatum_unknown = 2131558922;
	        refdatum_weirlevel = 2131558923;
	        remote_service_started = 2131558925;
	        rtemanager_deleterte_msg = 2131558926;
	        rtemanager_deleterte_title = 2131558927;
	        rtemanager_export_title = 2131558928;
	        rtemanager_no_routes = 2131558930;
	        rtemanager_reverse_suffix = 2131558931;
	        sectioninfo_shippingcommercialonly = 2131558939;
	        sectioninfo_shippingnone = 2131558940;
	        sectioninfo_shippingrecreationonly = 2131558941;
	        sectioninfo_vhfreportoneway = 2131558945;
	        settings_ais_maxrange = 2131558956;
	        settings_comment_light_screen = 2131558990;
	        settings_comment_tilecachesize = 2131558992;
	        settings_confirm_intern_to_sd = 2131559000;
	        settings_confirm_sd_to_intern = 2131559002;
	        settings_connection = 2131559003;
	        settings_connection_change = 2131559004;
	        settings_connection_removed = 2131559005;
	        settings_displaycircles_distance = 2131559007;
	        settings_storage_location_internal = 2131559049;
	        settings_storage_location_sdcard = 2131559050;
	        settings_tab_advanced = 2131559056;
	        settings_tab_ais = 2131559057;
	        settings_tab_alarms = 2131559058;
	        settings_tab_connections = 2131559059;
	        settings_tab_display = 2131559060;
	        settings_tab_general = 2131559061;
	        settings_tab_routes = 2131559063;
	        settings_tab_ship = 2131559064;
	        settings_tab_wwnetwork = 2131559065;
	        settings_title_button_move_to_intern = 2131559070;
	        settings_title_button_move_to_sd = 2131559071;
	        shop_error_invalidlic = 2131559118;
	        shop_licart_desc = 2131559124;
	        shop_licart_enter = 2131559125;
	        shop_licnr_title = 2131559128;
	        shop_noconnection = 2131559132;
	        shop_noupgrades = 2131559133;
	        shop_psuc_chart = 2131559137;
	        shop_psuc_text = 2131559138;
	        shop_psuc_text2 = 2131559139;
	        shop_psuc_title = 2131559140;
	        shop_psuc_title_chart = 2131559141;
	        shop_purchase = 2131559142;
	        shop_purchased = 2131559143;
	        shop_shopselect_msg = 2131559145;
	        shop_shopselect_title = 2131559146;
	        shop_subscribe = 2131559147;
	        shop_subscribedButCancelled = 2131559149;
	        shop_subscriptions = 2131559150;
	        shop_translatedHtmlExtension = 2131559152;
	        show_meteop = 2131559162;
	        statuscheck_aborted = 2131559182;
	        statuscheck_acterror_actblocked = 2131559183;
	        statuscheck_acterror_actnotallowed = 2131559184;
	        statuscheck_acterror_applicexpired = 2131559185;
	        statuscheck_acterror_applicexpiredtitle = 2131559186;
	        statuscheck_acterror_chartactnotallowed = 2131559187;
	        statuscheck_acterror_chartnotactivated = 2131559188;
	        statuscheck_acterror_chartnotfound = 2131559189;
	        statuscheck_acterror_chartsubexpired = 2131559190;
	        statuscheck_acterror_connect = 2131559191;
	        statuscheck_acterror_internet = 2131559192;
	        statuscheck_acterror_licenseexpired = 2131559194;
	        statuscheck_acterror_noresults = 2131559195;
	        statuscheck_acterror_notactivated = 2131559196;
	        statuscheck_acterror_servererror = 2131559197;
	        statuscheck_acterror_title = 2131559198;
	        statuscheck_acterror_unknownerror = 2131559201;
	        statuscheck_acterror_unknownproduct = 2131559202;
	        statuscheck_alluptodate = 2131559203;
	        statuscheck_connect_exists = 2131559204;
	        statuscheck_connect_ok = 2131559205;
	        statuscheck_connect_title_fail = 2131559206;
	        statuscheck_connect_title_ok = 2131559207;
	        statuscheck_connect_too_soon = 2131559208;
	        statuscheck_connect_unknownuser = 2131559209;
	        statuscheck_download_missing = 2131559211;
	        statuscheck_download_new = 2131559213;
	        statuscheck_download_title = 2131559214;
	        statuscheck_download_updates = 2131559215;
	        statuscheck_download_warning = 2131559216;
	        statuscheck_emailsdiffer = 2131559217;
	        statuscheck_loadingcharts = 2131559219;
	        statuscheck_noconnection = 2131559220;
	        statuscheck_noconnection2 = 2131559221;
	        statuscheck_noemail = 2131559222;
	        statuscheck_nointernet = 2131559223;
	        statuscheck_nopwd = 2131559224;
	        statuscheck_noupdatesapplied = 2131559225;
	        statuscheck_novalidemail = 2131559226;
	        statuscheck_purchase = 2131559230;
	        statuscheck_pwdsdiffer = 2131559231;
	        statuscheck_pwdshort = 2131559232;
	        statuscheck_stopupdate_msg = 2131559237;
	        statuscheck_stopupdate_title = 2131559238;
	        statuscheck_update = 2131559241;
	        statuscheck_updateprogress = 2131559242;
	        statuscheck_userexists = 2131559243;
	        statuscheck_userpassempty = 2131559244;
	        // The assignments follow name order. struct_operation_daily (…247) therefore comes
	        // before struct_operation_dailyexcept (…248), which is the opposite of their
	        // declaration order.
	        struct_nooperation = 2131559246;
	        struct_operation_daily = 2131559247;
	        struct_operation_dailyexcept = 2131559248;
	        struct_operationtime_commercial = 2131559249;
	        struct_operationtime_recreation = 2131559250;
	        struct_until = 2131559251;
	        structtype_aqueduct = 2131559252;
	        structtype_bridge = 2131559253;
	        structtype_cable = 2131559254;
	        structtype_conveyerbelt = 2131559255;
	        structtype_floodgate = 2131559256;
	        structtype_formerstructure = 2131559257;
	        structtype_lock = 2131559258;
	        structtype_pipeline = 2131559259;
	        structtype_powerline = 2131559260;
	        structtype_siphon = 2131559261;
	        structtype_stormsurgebarrier = 2131559262;
	        structtype_tunnel = 2131559263;
	        structtype_unknown = 2131559264;
	        structtype_weir = 2131559265;
	        structureinfo_structchambers = 2131559267;
	        structureinfo_structpassage_chamberlength = 2131559283;
	        structureinfo_structpassage_height = 2131559284;
	        structureinfo_structpassage_heightclosed = 2131559285;
	        structureinfo_structpassage_heightopened = 2131559286;
	        structureinfo_structpassage_locklength = 2131559287;
	        structureinfo_structpassage_locklengthhigh = 2131559288;
	        structureinfo_structpassage_locklengthlow = 2131559289;
	        structureinfo_structpassage_mingatewidth = 2131559290;
	        structureinfo_structpassage_name = 2131559291;
	        structureinfo_structpassage_number = 2131559292;
	        structureinfo_structpassage_partialchamberlength = 2131559293;
	        structureinfo_structpassage_remark = 2131559294;
	        structureinfo_structpassage_thresholddepth = 2131559295;
	        structureinfo_structpassage_thresholddepthbetween = 2131559296;
	        structureinfo_structpassage_thresholddepthinside = 2131559297;
	        structureinfo_structpassage_thresholddepthoutside = 2131559298;
	        structureinfo_structpassage_type = 2131559299;
	        structureinfo_structpassage_width = 2131559300;
	        temperature = 2131559310;
	        text_no_name = 2131559311;
	        tides = 2131559312;
	        tidestations = 2131559313;
	        title_activity_rte_manager = 2131559341;
	        title_activity_rte_points = 2131559342;
	        title_bsh = 2131559358;
	        title_bsh_exp = 2131559359;
	        title_harmonie = 2131559361;
	        title_nltides = 2131559364;
	        title_noaa = 2131559367;
	        title_noaa_waves = 2131559368;
	        title_rws_kustfijn = 2131559370;
	        title_rws_kustfijn_astro = 2131559371;
	        title_rws_waves = 2131559374;
	        title_ugrib = 2131559376;
	        title_yrno_ce = 2131559377;
	        title_yrno_ne = 2131559378;
	        trackmanager_confirmdelete1 = 2131559379;
	        trackmanager_confirmdelete2 = 2131559380;
	        trackmanager_finish_loading = 2131559381;
	        trackmanager_start_loading = 2131559384;
	        trackmanager_wingps_gpxtracks = 2131559386;
	        trackmanager_wingps_tracks = 2131559388;
	        tv_cancel = 2131559425;
	        tv_developer = 2131559430;
	        tv_disabled = 2131559432;
	        tv_edit = 2131559435;
	        tv_enabled = 2131559436;
	        tv_nosignal = 2131559448;
	        tv_pleasewait = 2131559451;
	        tv_remove = 2131559457;
	        tv_timed = 2131559460;
	        url_ad_charts = 2131559470;
	        url_ad_charts_buy = 2131559471;
	        url_ad_marine = 2131559472;
	        url_ad_marine_buy = 2131559473;
	        url_ad_seltefen = 2131559474;
	        useraccount_create_ok = 2131559477;
	        useraccount_create_title_fail = 2131559478;
	        useraccount_create_title_ok = 2131559479;
	        useraccount_description_app = 2131559482;
	        useraccount_description_free = 2131559484;
	        values_all = 2131559493;
	        values_none = 2131559494;
	        values_some = 2131559495;
	        versionbuilddate = 2131559496;
	        western_baltic = 2131559498;
	        wind_direction = 2131559500;
	        windstrength = 2131559501;
	        wptmanager_deletewpt_msg = 2131559509;
	        wptmanager_deletewpt_title = 2131559510;
	        wptmanager_export_title = 2131559511;
	        wptmanager_no_wpts = 2131559512;
	        wptmanager_seteditmode_msg = 2131559513;
	        wptmanager_seteditmode_title = 2131559514;
	        wptmanager_tab_dbs = 2131559515;
	        wptmanager_tab_groups = 2131559516;
	        wptmanager_tab_wpts = 2131559517;
	        // The wwsectiondir_ assignments end the block. zwartemeer, at …529, is inline and
	        // needs no entry here.
	        wwsectiondir_e = 2131559521;
	        wwsectiondir_n = 2131559522;
	        wwsectiondir_ne = 2131559523;
	        wwsectiondir_nw = 2131559524;
	        wwsectiondir_s = 2131559525;
	        wwsectiondir_se = 2131559526;
	        wwsectiondir_sw = 2131559527;
	        wwsectiondir_w = 2131559528;
	    }
    }

    // style resource identifiers
    public static final class StyleIds {
        /**
         * StyleIds covers the 33 consecutive values from 2131623936 to 2131623968 with no repeats.
         * Four of them are blank finals set in the static block below, and the rest are inline.
         */
        public static final int AppBaseTheme;
        public static final int AppTheme = 2131623937;
        public static final int AppThemeTranslucent = 2131623938;
        /**
         * AppThemeTranslucentFitWindowFalse and DialogThemeMorePadding receive 2131623939 and
         * 2131623940 in the static block. AppBaseTheme gets …936.
         */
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
         * ThemeDarkBlue (2131623963) is declared before the Theme_ entries but numbered after
         * them. Theme_ProductDetails to Theme_Transparent_Dimmed take …957 to …962.
         */
        public static final int ThemeDarkBlue = 2131623963;
        public static final int Theme_ProductDetails = 2131623957;
        /**
         * The static block assigns 2131623958, between Theme_ProductDetails (…957) and
         * Theme_Transparent_ClickOutside (…959).
         */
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
            // This block supplies the four blank StyleIds values. It runs the first time StyleIds
            // is actively used, and it does not run when a caller reads only inline constants.
            AppBaseTheme = 2131623936;
            AppThemeTranslucentFitWindowFalse = 2131623939;
            DialogThemeMorePadding = 2131623940;
            Theme_Transparent = 2131623958;
        }
    }

	
    /**
     * IdResources holds the 15 consecutive values from 2131361792 to 2131361806 in declaration
     * order. Nine of them are blank finals, and the static block below assigns those in the same
     * sequence.
     */
    public static final class IdResources {
    	public static final int available_chart_sets;
    	public static final int chart_manager;
    	public static final int data_plotter;
    	public static final int data_plotter_settings = 2131361795;
    	public static final int instruments = 2131361796;
    	public static final int legend;
    	public static final int map_view_long_press_menu = 2131361798;
    	public static final int menu_news_center = 2131361799;
    	public static final int menu_seltefen_advertisements = 2131361800;
    	public static final int menu_web_view_message = 2131361801;
    	public static final int rte_manager;
    	public static final int rtept_manager;
    	public static final int track_manager;
    	public static final int wpt_manager;
    	public static final int wpts;

    	
    
        static {
    		// The first three assignments cover the values below the inline data_plotter_settings
    		// (…795). legend gets …797, and the last five cover …802 to …806.
    		available_chart_sets = 2131361792;
    		chart_manager = 2131361793;
    		data_plotter = 2131361794;
    		legend = 2131361797;
    		rte_manager = 2131361802;
    		rtept_manager = 2131361803;
    		track_manager = 2131361804;
    		wpt_manager = 2131361805;
    		wpts = 2131361806;
    	}
    }

    
    public static final class IntegerResources {
		/**
		 * The entries in IntegerResources are identifiers in the 2131230720 block, not the amounts
		 * or intervals their names mention. Using one of them directly as a count would use a
		 * number such as 2131230722 as it stands.
		 */
		public static final int DKW_FRIESE_MEREN = 2131230720;
		/**
		 * DKW_NEDERLAND_BINNEN is assigned 2131230721, next to DKW_FRIESE_MEREN (…720).
		 */
		public static final int DKW_NEDERLAND_BINNEN;
		public static final int DefaultCircleAmount = 2131230722;
		public static final int ScreenUpdate_DefaultInterval = 2131230723;
		public static final int Track_DefaultInterval = 2131230724;
		/**
		 * The static block assigns appid 2131230725, and module and pid 2131230734 and 2131230735.
		 */
		public static final int appid;
		public static final int cancel_button_image_alpha = 2131230726;
		public static final int google_play_services_version = 2131230733;
		public static final int module;
		public static final int pid;
		public static final int status_bar_notification_info_maxnum = 2131230736;

		
	
        static {
			// This block assigns the four blank IntegerResources fields exactly once, the first
			// time the class is actively used.
			DKW_NEDERLAND_BINNEN = 2131230721;
			appid = 2131230725;
			module = 2131230734;
			pid = 2131230735;
		}
    }

		
    public static final class LayoutResources {
		/**
		 * LayoutResources runs from 2131296256 to 2131296394. Its inline and blank fields
		 * interleave the same way as in the other classes, and the static block gives the blank
		 * ones the values between their inline neighbours.
		 */
		public static final int _mtsettings_dialogm = 2131296256;
		public static final int activity__web_view_message = 2131296257;
		/**
		 * activity_aisfullinfo and activity_available_chart_sets get 2131296258 and …259. Every
		 * field from activity_chart_info to activity_hudinfo gets …261 to …269.
		 */
		public static final int activity_aisfullinfo;
		public static final int activity_available_chart_sets;
		public static final int activity_bt_connection = 2131296260;
		public static final int activity_chart_info;
		public static final int activity_chart_manager;
		public static final int activity_connect_useraccount;
		public static final int activity_connection_settings;
		public static final int activity_data_plotter;
		public static final int activity_data_plotter_settings;
		public static final int activity_full_instrument;
		public static final int activity_gpssettings;
		public static final int activity_hudinfo;
		/**
		 * activity_hudinfo_backup stays inline at 2131296270, right after the blank
		 * activity_hudinfo (…269).
		 */
		public static final int activity_hudinfo_backup = 2131296270;
		public static final int activity_iab;
		public static final int activity_iab_main = 2131296272;
		public static final int activity_iab_product_details = 2131296273;
		public static final int activity_iab_test = 2131296274;
		/**
		 * activity_import and activity_instrument_settings get 2131296275 and …276.
		 * activity_instruments_fragment gets …279.
		 */
		public static final int activity_import;
		public static final int activity_instrument_settings;
		public static final int activity_instruments = 2131296277;
		public static final int activity_instruments2 = 2131296278;
		public static final int activity_instruments_fragment;
		public static final int activity_intro1 = 2131296280;
		public static final int activity_intro2 = 2131296281;
		public static final int activity_intro3 = 2131296282;
		/**
		 * activity_legend and the two activity_meteo_tides_manager layouts receive 2131296283
		 * through 2131296285.
		 */
		public static final int activity_legend;
		public static final int activity_meteo_tides_manager;
		public static final int activity_meteo_tides_manager_marine;
		public static final int activity_news_center = 2131296286;
		public static final int activity_news_center_contents = 2131296287;
		public static final int activity_news_center_org = 2131296288;
		public static final int activity_promocode = 2131296289;
		public static final int activity_rte_manager;
		public static final int activity_rte_manager_notused = 2131296291;
		public static final int activity_sectioninfo;
		public static final int activity_settings = 2131296293;
		public static final int activity_settings_adaptive;
		public static final int activity_settings_adaptive2 = 2131296295;
		public static final int activity_settings_adaptive_content = 2131296296;
		public static final int activity_settings_fr = 2131296297;
		public static final int activity_st_arview = 2131296303;
		/**
		 * Every field from activity_status_check down to connections_spinner_row is blank, except
		 * the inline …306, …318 and …319 entries. The static block numbers them from 2131296304 to
		 * …325.
		 */
		public static final int activity_status_check;
		public static final int activity_seltefen_advertisements;
		public static final int activity_seltefen_advertisements_backup = 2131296306;
		public static final int activity_structureinfo;
		public static final int activity_target_list;
		public static final int activity_tcp_settings;
		public static final int activity_track_manager;
		public static final int activity_useraccount;
		public static final int activity_useraccountcreate;
		public static final int activity_wpt_manager;
		public static final int activity_wpts;
		public static final int activity_wpts_dual;
		public static final int ais_listview_item_row;
		public static final int availableset_item;
		/**
		 * background here is 2131296318. Drawable2.background is 2131099648, so the nested class
		 * decides which value a caller reads.
		 */
		public static final int background = 2131296318;
		public static final int bluetoothlistitem = 2131296319;
		public static final int chartinfo_item;
		public static final int chartmanager_item;
		public static final int chartset_item;
		public static final int color_spinner_row;
		public static final int connection_list_row;
		public static final int connections_spinner_row;
		public static final int dataplotter_settings_listitem = 2131296326;
		/**
		 * Every dialog_ and fragment_ layout from dialog_about to fragment_settings_wwnetwork is
		 * blank, apart from dialog_track_name (…339) and drawer_list_item (…341). The blank ones
		 * get 2131296327 through …358.
		 */
		public static final int dialog_about;
		public static final int dialog_about_dkw1800;
		public static final int dialog_about_dkwimray;
		public static final int dialog_about_dkwnlbinnen;
		public static final int dialog_about_lite;
		public static final int dialog_about_plus;
		public static final int dialog_date_time_picker;
		public static final int dialog_edit_rteparams;
		public static final int dialog_edit_rteptparams;
		public static final int dialog_gpsalarm;
		public static final int dialog_licnr;
		public static final int dialog_showonchart;
		public static final int dialog_track_name = 2131296339;
		public static final int dialog_trackmanager_rename;
		public static final int drawer_list_item = 2131296341;
		public static final int fragment_available_chartsets;
		public static final int fragment_dataplotter;
		public static final int fragment_dataplotter_settings;
		public static final int fragment_instrument_monitor1;
		public static final int fragment_instrument_monitor2;
		public static final int fragment_rteinfo;
		public static final int fragment_settings_advanced;
		public static final int fragment_settings_ais;
		public static final int fragment_settings_alarms;
		public static final int fragment_settings_alarms_lite;
		public static final int fragment_settings_display;
		public static final int fragment_settings_general;
		public static final int fragment_settings_instruments;
		public static final int fragment_settings_menu;
		public static final int fragment_settings_route;
		public static final int fragment_settings_ship;
		public static final int fragment_settings_wwnetwork;
		public static final int iab_list_group = 2131296360;
		public static final int iab_list_item = 2131296361;
		/**
		 * inscreen_notification, instrument_list_row and legend_item get 2131296362 to …364.
		 * listview_empty through mtsettings_general get …367 to …371.
		 */
		public static final int inscreen_notification;
		public static final int instrument_list_row;
		public static final int legend_item;
		public static final int list_group_newscenter = 2131296365;
		public static final int list_item_newscenter = 2131296366;
		public static final int listview_empty;
		public static final int menu_longpress;
		public static final int meteo_tides_imported_item;
		public static final int mtsettings_dialog;
		public static final int mtsettings_general;
		/**
		 * The notification_ layouts are all inline and consecutive, from 2131296372 to 2131296386.
		 */
		public static final int notification_action = 2131296372;
		public static final int notification_action_tombstone = 2131296373;
		public static final int notification_media_action = 2131296374;
		public static final int notification_media_cancel_action = 2131296375;
		public static final int notification_template_big_media = 2131296376;
		public static final int notification_template_big_media_custom = 2131296377;
		public static final int notification_template_big_media_narrow = 2131296378;
		public static final int notification_template_big_media_narrow_custom = 2131296379;
		public static final int notification_template_custom_big = 2131296380;
		public static final int notification_template_icon_group = 2131296381;
		public static final int notification_template_lines_media = 2131296382;
		public static final int notification_template_media = 2131296383;
		public static final int notification_template_media_custom = 2131296384;
		public static final int notification_template_part_chronometer = 2131296385;
		public static final int notification_template_part_time = 2131296386;
		/**
		 * The seven list-item layouts at the end get 2131296387 to …390 and …392 to …394 in the
		 * static block.
		 */
		public static final int products_item;
		public static final int rtemanager_item;
		public static final int rtepoint_item;
		public static final int spinner_item;
		public static final int trackmanager_item;
		public static final int wptgroups_item;
		public static final int wptmanager_item;

		
	
        static {
			// This block assigns every blank LayoutResources field once, in name order, the first
			// time the class is actively used.
			activity_aisfullinfo = 2131296258;
			activity_available_chart_sets = 2131296259;
			activity_chart_info = 2131296261;
			activity_chart_manager = 2131296262;
			activity_connect_useraccount = 2131296263;
			activity_connection_settings = 2131296264;
			activity_data_plotter = 2131296265;
			activity_data_plotter_settings = 2131296266;
			activity_full_instrument = 2131296267;
			activity_gpssettings = 2131296268;
			activity_hudinfo = 2131296269;
			activity_iab = 2131296271;
			activity_import = 2131296275;
			activity_instrument_settings = 2131296276;
			activity_instruments_fragment = 2131296279;
			activity_legend = 2131296283;
			activity_meteo_tides_manager = 2131296284;
			activity_meteo_tides_manager_marine = 2131296285;
			activity_rte_manager = 2131296290;
			activity_sectioninfo = 2131296292;
			activity_settings_adaptive = 2131296294;
			activity_status_check = 2131296304;
			activity_seltefen_advertisements = 2131296305;
			activity_structureinfo = 2131296307;
			activity_target_list = 2131296308;
			activity_tcp_settings = 2131296309;
			activity_track_manager = 2131296310;
			activity_useraccount = 2131296311;
			activity_useraccountcreate = 2131296312;
			activity_wpt_manager = 2131296313;
			activity_wpts = 2131296314;
			activity_wpts_dual = 2131296315;
			ais_listview_item_row = 2131296316;
			availableset_item = 2131296317;
			chartinfo_item = 2131296320;
			chartmanager_item = 2131296321;
			chartset_item = 2131296322;
			color_spinner_row = 2131296323;
			connection_list_row = 2131296324;
			connections_spinner_row = 2131296325;
			dialog_about = 2131296327;
			dialog_about_dkw1800 = 2131296328;
			dialog_about_dkwimray = 2131296329;
			dialog_about_dkwnlbinnen = 2131296330;
			dialog_about_lite = 2131296331;
			dialog_about_plus = 2131296332;
			dialog_date_time_picker = 2131296333;
			dialog_edit_rteparams = 2131296334;
			dialog_edit_rteptparams = 2131296335;
			dialog_gpsalarm = 2131296336;
			dialog_licnr = 2131296337;
			dialog_showonchart = 2131296338;
			dialog_trackmanager_rename = 2131296340;
			fragment_available_chartsets = 2131296342;
			fragment_dataplotter = 2131296343;
			fragment_dataplotter_settings = 2131296344;
			fragment_instrument_monitor1 = 2131296345;
			fragment_instrument_monitor2 = 2131296346;
			fragment_rteinfo = 2131296347;
			fragment_settings_advanced = 2131296348;
			fragment_settings_ais = 2131296349;
			fragment_settings_alarms = 2131296350;
			fragment_settings_alarms_lite = 2131296351;
			fragment_settings_display = 2131296352;
			fragment_settings_general = 2131296353;
			fragment_settings_instruments = 2131296354;
			fragment_settings_menu = 2131296355;
			fragment_settings_route = 2131296356;
			fragment_settings_ship = 2131296357;
			fragment_settings_wwnetwork = 2131296358;
			inscreen_notification = 2131296362;
			instrument_list_row = 2131296363;
			legend_item = 2131296364;
			listview_empty = 2131296367;
			menu_longpress = 2131296368;
			meteo_tides_imported_item = 2131296369;
			mtsettings_dialog = 2131296370;
			mtsettings_general = 2131296371;
			products_item = 2131296387;
			rtemanager_item = 2131296388;
			rtepoint_item = 2131296389;
			spinner_item = 2131296390;
			trackmanager_item = 2131296392;
			wptgroups_item = 2131296393;
			wptmanager_item = 2131296394;
		}
    }

	
    public static final class Ids {
		/**
		 * Ids runs from 2131165184 upward and mixes decimal and hexadecimal literals. Both forms
		 * denote the same int. For example, 0x7f0700e9 equals 0x7f070000 + 233, and since
		 * 0x7f070000 is 2131165184, which is AboutText, the hex literal equals 2131165417.
		 */
		public static final int AboutText = 2131165184;
		public static final int AisFullAdditional = 2131165185;
		public static final int AisFullInfo = 2131165186;
		public static final int AisFullNavigation = 2131165187;
		public static final int AisFullSafety = 2131165188;
		/**
		 * The static block assigns 2131165189, between AisFullSafety (…188) and AisFullTitle
		 * (…190).
		 */
		public static final int AisFullTimeUpdated;
		/**
		 * The AisFullTitle* ids (…190 to …213) and the AisFullValue* ids (…214 to …237) are not a
		 * fixed distance apart. AisFullValueRegistrationFlag has no title partner. As a result,
		 * AisFullTitleBRG (191) and AisFullValueBRG (214) are 23 apart, while AisFullTitleSOG
		 * (209) and AisFullValueSOG (233) are 24 apart.
		 */
		public static final int AisFullTitle = 2131165190;
		public static final int AisFullTitleBRG = 2131165191;
		public static final int AisFullTitleCOG = 2131165192;
		public static final int AisFullTitleCPA = 2131165193;
		public static final int AisFullTitleCargo = 2131165194;
		public static final int AisFullTitleClass = 2131165195;
		public static final int AisFullTitleDestination = 2131165196;
		public static final int AisFullTitleDevice = 2131165197;
		public static final int AisFullTitleDimensions = 2131165198;
		public static final int AisFullTitleETA = 2131165199;
		public static final int AisFullTitleHDG = 2131165200;
		public static final int AisFullTitleIMO = 2131165201;
		public static final int AisFullTitleMMSI = 2131165202;
		public static final int AisFullTitleMaxDraught = 2131165203;
		public static final int AisFullTitleName = 2131165204;
		public static final int AisFullTitlePosition = 2131165205;
		public static final int AisFullTitleRNG = 2131165206;
		public static final int AisFullTitleROT = 2131165207;
		public static final int AisFullTitleRegistration = 2131165208;
		public static final int AisFullTitleSOG = 2131165209;
		public static final int AisFullTitleStatus = 2131165210;
		public static final int AisFullTitleTCPA = 2131165211;
		public static final int AisFullTitleType = 2131165212;
		public static final int AisFullTitleVendor = 2131165213;
		/**
		 * All 24 AisFullValue* fields are blank and receive 2131165214 through 2131165237 in
		 * declaration order. The inline AisLay* ids then continue at …238.
		 */
		public static final int AisFullValueBRG;
		public static final int AisFullValueCOG;
		public static final int AisFullValueCPA;
		public static final int AisFullValueCargo;
		public static final int AisFullValueClass;
		public static final int AisFullValueDestination;
		public static final int AisFullValueDevice;
		public static final int AisFullValueDimensions;
		public static final int AisFullValueETA;
		public static final int AisFullValueHDG;
		public static final int AisFullValueIMO;
		public static final int AisFullValueMMSI;
		public static final int AisFullValueMaxDraught;
		public static final int AisFullValueName;
		public static final int AisFullValuePosition;
		public static final int AisFullValueRNG;
		public static final int AisFullValueROT;
		public static final int AisFullValueRegistration;
		public static final int AisFullValueRegistrationFlag;
		public static final int AisFullValueSOG;
		public static final int AisFullValueStatus;
		public static final int AisFullValueTCPA;
		public static final int AisFullValueType;
		public static final int AisFullValueVendor;
		/**
		 * The eight AisLay title/value ids take 2131165238 through 2131165245, in pairs.
		 */
		public static final int AisLayAdditionalTitle = 2131165238;
		public static final int AisLayAdditionalValue = 2131165239;
		public static final int AisLayClassTitle = 2131165240;
		public static final int AisLayClassValue = 2131165241;
		public static final int AisLayNavigationTitle = 2131165242;
		public static final int AisLayNavigationValue = 2131165243;
		public static final int AisLaySafetyTitle = 2131165244;
		public static final int AisLaySafetyValue = 2131165245;
		/**
		 * All eighteen Bridge* fields are blank. The static block numbers them 2131165246
		 * (BridgeAdress) through 2131165263 (BridgeVHFRadioChannel).
		 */
		public static final int BridgeAdress;
		public static final int BridgeComplexName;
		public static final int BridgeManDepartment;
		public static final int BridgeManFaxNr;
		public static final int BridgeManMailAddress;
		public static final int BridgeManMailPlace;
		public static final int BridgeManMailPostalCode;
		public static final int BridgeManName;
		public static final int BridgeManPhoneNr;
		public static final int BridgeManType;
		public static final int BridgeManVisitAddress;
		public static final int BridgeManVisitPlace;
		public static final int BridgeName;
		public static final int BridgePhoneNr;
		public static final int BridgePlace;
		public static final int BridgePostalCode;
		public static final int BridgeType;
		public static final int BridgeVHFRadioChannel;
		/**
		 * The three button ids are inline at 2131165264 to …266. Chartdate, Compass_hud and the
		 * two ConnectUserAccountButton ids then get …267 to …270 in the static block.
		 */
		public static final int ButtonAddTcpConnection = 2131165264;
		public static final int ButtonGpsAlarmSettings = 2131165265;
		public static final int ButtonGpsAlarmSnooze = 2131165266;
		public static final int Chartdate;
		public static final int Compass_hud;
		public static final int ConnectUserAccountButtonCreate;
		public static final int ConnectUserAccountButtonOK;
		public static final int ConnectUserAccountDescription = 2131165271;
		public static final int ConnectUserAccountDescription2 = 2131165272;
		public static final int ConnectUserAccountEMail = 2131165273;
		/**
		 * ConnectUserAccountEditEmail and ConnectUserAccountEditPassword receive 2131165274 and
		 * 2131165275.
		 */
		public static final int ConnectUserAccountEditEmail;
		public static final int ConnectUserAccountEditPassword;
		public static final int ConnectUserAccountPassword = 2131165276;
		/**
		 * The ContainerBridge* fields are blank except for ContainerBridgeManType (…286) and
		 * ContainerBridgeType (…292). The rest get …277 to …285, …287 to …291 and …293.
		 */
		public static final int ContainerBridgeAdress;
		public static final int ContainerBridgeComplexName;
		public static final int ContainerBridgeManDepartment;
		public static final int ContainerBridgeManFaxNr;
		public static final int ContainerBridgeManMailAddress;
		public static final int ContainerBridgeManMailPlace;
		public static final int ContainerBridgeManMailPostalCode;
		public static final int ContainerBridgeManName;
		public static final int ContainerBridgeManPhoneNr;
		public static final int ContainerBridgeManType = 2131165286;
		public static final int ContainerBridgeManVisitAddress;
		public static final int ContainerBridgeManVisitPlace;
		public static final int ContainerBridgePhoneNr;
		public static final int ContainerBridgePlace;
		public static final int ContainerBridgePostalCode;
		public static final int ContainerBridgeType = 2131165292;
		public static final int ContainerBridgeVHFRadioChannel;
		/**
		 * ContainerFairwayName is inline at 2131165294. The ContainerLockFall and
		 * ContainerSection* fields after it get …295 to …303, and the rest are assigned around the
		 * inline …304, …305 and …308.
		 */
		public static final int ContainerFairwayName = 2131165294;
		public static final int ContainerLockFall;
		public static final int ContainerSectionDepth;
		public static final int ContainerSectionHeight;
		public static final int ContainerSectionKm;
		public static final int ContainerSectionMaxDimensions;
		public static final int ContainerSectionMaxLength;
		public static final int ContainerSectionShippingClass;
		public static final int ContainerSectionVHFReport;
		public static final int ContainerSectionVHFReportCallsign;
		public static final int ContainerSectionVHFReportChannel = 2131165304;
		public static final int ContainerSectionVHFReportOneWay = 2131165305;
		public static final int ContainerSectionVHFSector;
		public static final int ContainerSectionVHFSectorCallsign;
		public static final int ContainerSectionVHFSectorChannel = 2131165308;
		public static final int ContainerSectionVMax;
		public static final int ContainerSectionWidth;
		public static final int ContainerStructureNormallyOpened;
		public static final int ContainerStructureSpecific;
		/**
		 * The DataPlotter_ ids, DimScreen and the first five Divider_ ids receive 2131165313
		 * through …322. Divider_ShowWindvector gets …326, after three inline Divider_ ids.
		 */
		public static final int DataPlotter_frameLayout;
		public static final int DataPlotter_graph_parent;
		public static final int DataPlotter_scrollView;
		public static final int DataPlotter_timeBar;
		public static final int DimScreen;
		public static final int Divider_ShowAIS;
		public static final int Divider_ShowCompass;
		public static final int Divider_ShowMeteo;
		public static final int Divider_ShowRoute;
		public static final int Divider_ShowTimebar;
		public static final int Divider_ShowWWNetwork = 2131165323;
		public static final int Divider_ShowWWStructureLabels = 2131165324;
		public static final int Divider_ShowWWStructures = 2131165325;
		public static final int Divider_ShowWindvector;
		/**
		 * The five Edit* ids, FairwayName and HideUI get 2131165327 to …333. InfoLabel51 gets
		 * …335, on either side of the inline HunInfoLayoutContainer (…334).
		 */
		public static final int EditCircleDistance;
		public static final int EditCircleNumber;
		public static final int EditDepthThreshold;
		public static final int EditRtePointAlarm;
		public static final int EditScreenUpdateInterval;
		public static final int FairwayName;
		public static final int HideUI;
		public static final int HunInfoLayoutContainer = 2131165334;
		public static final int InfoLabel51;
		public static final int InfoLabelBtList = 2131165336;
		public static final int InfoLabelConnectionSettings = 2131165337;
		public static final int InfoLabelInstrSettings = 2131165338;
		public static final int InfoLabelNMEAMonitor = 2131165339;
		/**
		 * InfoRepeater*, InfoSubTitle* and InfoTitleAvgSog are all inline, running from 2131165340
		 * to 2131165358.
		 */
		public static final int InfoRepeaterCog = 2131165340;
		public static final int InfoRepeaterDepth = 2131165341;
		public static final int InfoRepeaterGPS = 2131165342;
		public static final int InfoRepeaterHeading = 2131165343;
		public static final int InfoRepeaterLog = 2131165344;
		public static final int InfoRepeaterRoute = 2131165345;
		public static final int InfoRepeaterSog = 2131165346;
		public static final int InfoRepeaterTime = 2131165347;
		public static final int InfoRepeaterWaypoint = 2131165348;
		public static final int InfoRepeaterWind = 2131165349;
		public static final int InfoSubTitleCts = 2131165350;
		public static final int InfoSubTitleDestination = 2131165351;
		public static final int InfoSubTitleEta = 2131165352;
		public static final int InfoSubTitleRouteDtg = 2131165353;
		public static final int InfoSubTitleRouteName = 2131165354;
		public static final int InfoSubTitleTtg = 2131165355;
		public static final int InfoSubTitleWPDtg = 2131165356;
		public static final int InfoSubTitleWaypointName = 2131165357;
		public static final int InfoTitleAvgSog = 2131165358;
		/**
		 * The InfoValue* ids alternate between blank and inline. For example,
		 * InfoValueDepthAlarmTitle is inline at …366 and InfoValueDepthAlarmValue gets …367 in the
		 * static block. The sequence ends at InfoValueWindUnit, …416.
		 */
		public static final int InfoValueAvgSog;
		public static final int InfoValueAvgSogUnit;
		public static final int InfoValueCog;
		public static final int InfoValueCogSub;
		public static final int InfoValueCts;
		public static final int InfoValueDate;
		public static final int InfoValueDepth;
		public static final int InfoValueDepthAlarmTitle = 2131165366;
		public static final int InfoValueDepthAlarmValue;
		public static final int InfoValueDepthSlopeTitle = 2131165368;
		public static final int InfoValueDepthSlopeValue;
		public static final int InfoValueDepthSub;
		public static final int InfoValueDepthUKC = 2131165371;
		public static final int InfoValueDepthUnit;
		public static final int InfoValueDestination;
		public static final int InfoValueEta;
		public static final int InfoValueEtaDate;
		public static final int InfoValueGps = 2131165376;
		public static final int InfoValueHeading;
		public static final int InfoValueHeadingDir;
		public static final int InfoValueHeadingLeewayTitle = 2131165379;
		public static final int InfoValueHeadingLeewayValue;
		public static final int InfoValueHeadingTN = 2131165381;
		public static final int InfoValueHeadingUnit = 2131165382;
		public static final int InfoValueLat;
		public static final int InfoValueLog;
		public static final int InfoValueLogSub;
		public static final int InfoValueLogTitle = 2131165386;
		public static final int InfoValueLogUnit;
		public static final int InfoValueLon;
		public static final int InfoValueRouteDtg;
		public static final int InfoValueRouteDtgUnit;
		public static final int InfoValueRouteName;
		public static final int InfoValueSat;
		public static final int InfoValueSog;
		public static final int InfoValueSog2;
		public static final int InfoValueSog2Sub;
		public static final int InfoValueSogSub;
		public static final int InfoValueSogUnit;
		public static final int InfoValueTime;
		public static final int InfoValueTimeSub;
		public static final int InfoValueTitleSats = 2131165400;
		public static final int InfoValueTtg1;
		public static final int InfoValueTtg1Unit;
		public static final int InfoValueTtg2;
		public static final int InfoValueTtg2Unit;
		public static final int InfoValueWPDtg;
		public static final int InfoValueWPDtgUnit;
		public static final int InfoValueWaypointName;
		public static final int InfoValueWind;
		public static final int InfoValueWindRelDir;
		public static final int InfoValueWindRelSpeed;
		public static final int InfoValueWindRelSpeedUnit;
		public static final int InfoValueWindRelTitle = 2131165412;
		public static final int InfoValueWindTrueDir;
		public static final int InfoValueWindTrueTitle = 2131165414;
		public static final int InfoValueWindTrueValue;
		public static final int InfoValueWindUnit;
	

		/**
		 * This hex literal equals 2131165417, one above InfoValueWindUnit (…416). The Infolabel*
		 * entries through InfolabelWind (0x7f0700f2) therefore cover …417 to …426.
		 */
		public static final int InfolabelCog=0x7f0700e9;

		public static final int InfolabelDepth=0x7f0700ea;

		public static final int InfolabelGps=0x7f0700eb;

		public static final int InfolabelHeading=0x7f0700ec;

		public static final int InfolabelLog=0x7f0700ed;

		public static final int InfolabelRoute=0x7f0700ee;

		public static final int InfolabelSog=0x7f0700ef;

		public static final int InfolabelTime=0x7f0700f0;

		public static final int InfolabelWaypoint=0x7f0700f1;

		public static final int InfolabelWind=0x7f0700f2;

		/**
		 * The LngprsMnu_ ids start at 2131165427, right after InfolabelWind. All of them are blank
		 * except the hex LngprsMnu_EditRTEPoint_divider.
		 */
		public static final int LngprsMnu_CreateActWaypoint;

		public static final int LngprsMnu_CreateRoute;

		public static final int LngprsMnu_DataPlotter;

		public static final int LngprsMnu_DelRoute;

		public static final int LngprsMnu_DelRoutePoint;

		public static final int LngprsMnu_DelWaypoint;

		public static final int LngprsMnu_EditRTEPoint;

		/**
		 * 0x7f0700fa is 2131165184 + 250 = 2131165434. That places it between
		 * LngprsMnu_EditRTEPoint (…433) and LngprsMnu_EditRoute (…435), which are both set in the
		 * static block.
		 */
		public static final int LngprsMnu_EditRTEPoint_divider=0x7f0700fa;

		public static final int LngprsMnu_EditRoute;

		public static final int LngprsMnu_EditWaypoint;

		public static final int LngprsMnu_NavtoRoute;

		public static final int LngprsMnu_NavtoWaypoint;

		public static final int LngprsMnu_RowCreateActWaypoint;

		public static final int LngprsMnu_RowCreateRoute;

		public static final int LngprsMnu_RowDataPlotter;

		public static final int LngprsMnu_RowDelWaypoint;

		public static final int LngprsMnu_RowDeleteRP;

		public static final int LngprsMnu_RowEditRTEPoint;

		public static final int LngprsMnu_RowEditWaypoint;

		public static final int LngprsMnu_RowNavToWaypoint;

		public static final int LngprsMnu_RowNavtoRP;

		public static final int LngprsMnu_RowStopNavtoWaypoint;

		public static final int LngprsMnu_RowToggleEditWpt;

		public static final int LngprsMnu_RowWaypointMoreInfo;

		public static final int LngprsMnu_StopNavtoWaypoint;

		public static final int LngprsMnu_StopRoute;

		public static final int LngprsMnu_ToggleEditWpt;

		public static final int LngprsMnu_WaypointMoreInfo;

		/**
		 * 0x7f07010f is 2131165184 + 271 = 2131165455. This places it between
		 * LngprsMnu_WaypointMoreInfo (…454) and LockFall (…456).
		 */
		public static final int LoadingNewscenter=0x7f07010f;

		/**
		 * LockFall and the five LongprsMnu_ ids get 2131165456 through …461.
		 */
		public static final int LockFall;

		public static final int LongprsMnu_ButtonStopRouteWhileNotClickingRoute;

		public static final int LongprsMnu_ClickonChart;

		public static final int LongprsMnu_ClickonRoute;

		public static final int LongprsMnu_ClickonWaypoint;

		public static final int LongprsMnu_StopRouteWhileNotClickingRoute;

		/**
		 * The MTSettingsDialog_ ids are blank except MTSettingsDialog_level_value. They receive
		 * 2131165462 to …468 and …470 to …480.
		 */
		public static final int MTSettingsDialog_color;

		public static final int MTSettingsDialog_data_available;

		public static final int MTSettingsDialog_level;

		public static final int MTSettingsDialog_levelFactor;

		public static final int MTSettingsDialog_levelFactor_value;

		public static final int MTSettingsDialog_levelOptions;

		public static final int MTSettingsDialog_levelOptions_spinner;

		/**
		 * 0x7f07011d is 2131165184 + 285 = 2131165469, which fills the number between
		 * MTSettingsDialog_levelOptions_spinner (…468) and MTSettingsDialog_scale (…470).
		 */
		public static final int MTSettingsDialog_level_value=0x7f07011d;

		public static final int MTSettingsDialog_scale;

		public static final int MTSettingsDialog_scale_value;

		public static final int MTSettingsDialog_showIntensity;

		public static final int MTSettingsDialog_showIntensity_checkBox;

		public static final int MTSettingsDialog_showNumbers;

		public static final int MTSettingsDialog_showNumbers_checkBox;

		public static final int MTSettingsDialog_showSymbols;

		public static final int MTSettingsDialog_showSymbols_checkBox;

		public static final int MTSettingsDialog_update;

		public static final int MTSettingsDialog_update_button;

		public static final int MTSettingsDialog_update_textView;

		public static final int MTSettings_color_spinner_tv;

		public static final int MTSettings_color_square;

		public static final int MTSettings_currentscale_value;

		public static final int MTSettings_tidescale_value;

		/**
		 * MTSettings_tv1 is 0x7f07012d = 2131165485, one above MTSettings_tidescale_value (…484).
		 * MTSettings_tv2 is …486 and the hex MT_ entry after it is …487, so MT_from in the static
		 * block gets …488.
		 */
		public static final int MTSettings_tv1=0x7f07012d;

		public static final int MTSettings_tv2=0x7f07012e;

		public static final int MT_bsh_from=0x7f07012f;

		public static final int MT_from;

		public static final int MT_harmonie_from;

		public static final int MT_nltides_from;

		public static final int MT_noaa_from;

		public static final int MT_noaawaves_from;

		public static final int MT_rws_kustfijn_from;

		public static final int MT_rwswaves_from=0x7f070136;

		public static final int MT_ugrib_from;

		public static final int MT_yrno_ce_from;

		public static final int MT_yrno_ne_from;

		/**
		 * 0x7f07013a = 2131165498, just below MeteoTidesMainList (…499) and MeteoTidesSource
		 * (…500). The hex MeteoTidesSource* entries that follow run from …501 to MeteoTidesTitle
		 * at 0x7f070147, which is …511.
		 */
		public static final int MeteoTidesGeneralSettings=0x7f07013a;

		public static final int MeteoTidesMainList;

		public static final int MeteoTidesSource;

		public static final int MeteoTidesSourceBSH=0x7f07013d;

		public static final int MeteoTidesSourceHarmonie=0x7f07013e;

		public static final int MeteoTidesSourceNLTides=0x7f07013f;

		public static final int MeteoTidesSourceNOAA=0x7f070140;

		public static final int MeteoTidesSourceNoaawaves=0x7f070141;

		public static final int MeteoTidesSourceRWS_kustfijn=0x7f070142;

		public static final int MeteoTidesSourceRWSwaves=0x7f070143;

		public static final int MeteoTidesSourceUgrib=0x7f070144;

		public static final int MeteoTidesSourceYRNO_CE=0x7f070145;

		public static final int MeteoTidesSourceYRNO_NE=0x7f070146;

		public static final int MeteoTidesTitle=0x7f070147;

		/**
		 * All 21 Mnu_ button ids from Mnu_CtrlbtPause to Mnu_btWaypoint are blank. The static
		 * block gives them 2131165512 through 2131165532 in this order.
		 */
		public static final int Mnu_CtrlbtPause;

		public static final int Mnu_CtrlbtRecord;

		public static final int Mnu_CtrlbtStop;

		public static final int Mnu_btAbout;

		public static final int Mnu_btAisList;

		public static final int Mnu_btCenter;

		public static final int Mnu_btChart;

		public static final int Mnu_btData;

		public static final int Mnu_btInstruments;

		public static final int Mnu_btMenu;

		public static final int Mnu_btMeteo;

		public static final int Mnu_btMob;

		public static final int Mnu_btRecord;

		public static final int Mnu_btRoute;

		public static final int Mnu_btSettings;

		public static final int Mnu_btShow;

		public static final int Mnu_btShowOnChart;

		public static final int Mnu_btStAds;

		public static final int Mnu_btTrack;

		public static final int Mnu_btUpgrade;

		public static final int Mnu_btWaypoint;

		/**
		 * 0x7f07015d = 2131165184 + 349 = 2131165533, between Mnu_btWaypoint (…532) and
		 * Mnu_rowbtAisList (…534).
		 */
		public static final int Mnu_btns=0x7f07015d;

		/**
		 * The seven Mnu_rowbt ids get 2131165534 to …540, and the three MtSettings_ spinners get
		 * …541 to …543.
		 */
		public static final int Mnu_rowbtAisList;

		public static final int Mnu_rowbtData;

		public static final int Mnu_rowbtMeteo;

		public static final int Mnu_rowbtMob;

		public static final int Mnu_rowbtRoute;

		public static final int Mnu_rowbtStAds;

		public static final int Mnu_rowbtUpgrade;

		public static final int MtSettings_color_spinner;

		public static final int MtSettings_currentsScale_spinner;

		public static final int MtSettings_numberdensity_spinner;

		/**
		 * Newscenter is 0x7f070168 = 2131165544 and RelativeLayout1 is 0x7f07016b = 2131165547.
		 * They alternate with Notifications_area_hud (…545), Plus_Layout (…546) and Scalebar_hud
		 * (…548).
		 */
		public static final int Newscenter=0x7f070168;

		public static final int Notifications_area_hud;

		public static final int Plus_Layout;

		public static final int RelativeLayout1=0x7f07016b;

		public static final int Scalebar_hud;

		/**
		 * The thirteen Section* ids receive 2131165549 through …561, and SettingFieldFullscreen
		 * gets …562.
		 */
		public static final int SectionDepth;

		public static final int SectionHeight;

		public static final int SectionKm;

		public static final int SectionMaxLength;

		public static final int SectionName;

		public static final int SectionShippingClass;

		public static final int SectionVHFReportCallsign;

		public static final int SectionVHFReportChannel;

		public static final int SectionVHFReportOneWay;

		public static final int SectionVHFSectorCallsign;

		public static final int SectionVHFSectorChannel;

		public static final int SectionVMax;

		public static final int SectionWidth;

		public static final int SettingFieldFullscreen;

		/**
		 * The hex SettingField*, SettingsButton* and SettingsComment* ids start at 0x7f07017b =
		 * 2131165563 and run up to SettingsCommentInstrumentsInstruments at 0x7f070191 = …585.
		 */
		public static final int SettingFieldLabelBackground=0x7f07017b;

		public static final int SettingFieldTrackNames=0x7f07017c;

		public static final int SettingFieldUserWptNames=0x7f07017d;

		public static final int SettingFieldWptSubNames=0x7f07017e;

		public static final int SettingsButtonFAQ=0x7f07017f;

		public static final int SettingsButtonGpsSettings=0x7f070180;

		public static final int SettingsButtonHelp=0x7f070181;

		public static final int SettingsCommentAlarmDepthAlarm=0x7f070182;

		public static final int SettingsCommentAlarmRouteSwitch=0x7f070183;

		public static final int SettingsCommentAlarmRoutepointAlarm=0x7f070184;

		public static final int SettingsCommentConnectionConnections=0x7f070185;

		public static final int SettingsCommentConnectionInstruments=0x7f070186;

		public static final int SettingsCommentDisplayChartborders=0x7f070187;

		public static final int SettingsCommentDisplayInstrument=0x7f070188;

		public static final int SettingsCommentDisplayInstrumentDistancecircles=0x7f070189;

		public static final int SettingsCommentDisplayPreventsleep=0x7f07018a;

		public static final int SettingsCommentDisplayScalebar=0x7f07018b;

		public static final int SettingsCommentDisplayScreenUpdates=0x7f07018c;

		public static final int SettingsCommentDisplaySoundalarm=0x7f07018d;

		public static final int SettingsCommentDisplayWaypoint=0x7f07018e;

		public static final int SettingsCommentGps=0x7f07018f;

		public static final int SettingsCommentInstrumentsConnections=0x7f070190;

		public static final int SettingsCommentInstrumentsInstruments=0x7f070191;

		/**
		 * SettingsCommentLightScreen gets 2131165586 and SettingsCommentTilecachesize …587.
		 * SettingsCommentTrackInterval resumes the hex form at 0x7f070194 = …588.
		 */
		public static final int SettingsCommentLightScreen;

		public static final int SettingsCommentTilecachesize;

		public static final int SettingsCommentTrackInterval=0x7f070194;

		public static final int SettingsCommentTrackPoints=0x7f070195;

		public static final int SettingsCommentUnits=0x7f070196;

		public static final int SettingsCommentUnitsCoords=0x7f070197;

		/**
		 * SettingsDividerAccount and the five fields after it get 2131165592 to …597, right after
		 * SettingsCommentUnitsCoords (0x7f070197 = …591).
		 */
		public static final int SettingsDividerAccount;

		public static final int SettingsGroupFollowMode;

		public static final int SettingsLLNetworkParts;

		public static final int SettingsStorageAlternativeLocation;

		public static final int SettingsStorageLocation;

		public static final int SettingsTitleAccount;

		public static final int SettingsTitleAisCPA=0x7f07019e;

		public static final int SettingsTitleAisCpaCircle=0x7f07019f;

		public static final int SettingsTitleAisCpaalarm=0x7f0701a0;

		public static final int SettingsTitleAisFilterRange=0x7f0701a1;

		public static final int SettingsTitleAisFilters=0x7f0701a2;

		public static final int SettingsTitleAisHideLabelsStationary=0x7f0701a3;

		public static final int SettingsTitleAisHideMmsi=0x7f0701a4;

		public static final int SettingsTitleAisHideStationary=0x7f0701a5;

		/**
		 * The static block assigns 2131165606, between SettingsTitleAisHideStationary (0x7f0701a5
		 * = …605) and SettingsTitleAisSettings (0x7f0701a7 = …607).
		 */
		public static final int SettingsTitleAisMaxRange;

		public static final int SettingsTitleAisSettings=0x7f0701a7;

		public static final int SettingsTitleAisShowNamelabels=0x7f0701a8;

		public static final int SettingsTitleAisShowPredictedTrack=0x7f0701a9;

		public static final int SettingsTitleAisShowSize=0x7f0701aa;

		public static final int SettingsTitleAisShowSpeedlabels=0x7f0701ab;

		public static final int SettingsTitleAisTcpa=0x7f0701ac;

		public static final int SettingsTitleAisTimeout=0x7f0701ad;

		public static final int SettingsTitleAisVrel=0x7f0701ae;

		public static final int SettingsTitleAlarmDepthAlarm=0x7f0701af;

		public static final int SettingsTitleAlarmRouteSwitch=0x7f0701b0;

		public static final int SettingsTitleAlarmRoutepointAlarm=0x7f0701b1;

		public static final int SettingsTitleAlarmsDepthThreshold=0x7f0701b2;

		public static final int SettingsTitleAlarmsRtePtDistance=0x7f0701b3;

		public static final int SettingsTitleAlsoAvailable;

		public static final int SettingsTitleChartsStorage=0x7f0701b5;

		public static final int SettingsTitleConnection=0x7f0701b6;

		public static final int SettingsTitleConnectionConnections=0x7f0701b7;

		public static final int SettingsTitleConnectionInstruments=0x7f0701b8;

		public static final int SettingsTitleDisplay=0x7f0701b9;

		public static final int SettingsTitleDisplayChartborders=0x7f0701ba;

		public static final int SettingsTitleDisplayDistancecircles=0x7f0701bb;

		public static final int SettingsTitleDisplayInstrumentCircle=0x7f0701bc;

		public static final int SettingsTitleDisplayInstrumentDistance;

		public static final int SettingsTitleDisplayInstruments=0x7f0701be;

		public static final int SettingsTitleDisplayPreventsleep=0x7f0701bf;

		public static final int SettingsTitleDisplayScalebar=0x7f0701c0;

		public static final int SettingsTitleDisplayScreenUpdateInterval=0x7f0701c1;

		public static final int SettingsTitleDisplayScreenUpdates=0x7f0701c2;

		public static final int SettingsTitleDisplaySoundalarm=0x7f0701c3;

		public static final int SettingsTitleDisplayWaypoint=0x7f0701c4;

		public static final int SettingsTitleFollowMode=0x7f0701c5;

		public static final int SettingsTitleFullscreen=0x7f0701c6;

		public static final int SettingsTitleGPS=0x7f0701c7;

		public static final int SettingsTitleGeneral=0x7f0701c8;

		public static final int SettingsTitleGpsFilter=0x7f0701c9;

		public static final int SettingsTitleHelpcenter=0x7f0701ca;

		public static final int SettingsTitleInstrumentsConnections=0x7f0701cb;

		public static final int SettingsTitleInstrumentsInstruments=0x7f0701cc;

		public static final int SettingsTitleLabelBackground=0x7f0701cd;

		public static final int SettingsTitleLabels=0x7f0701ce;

		public static final int SettingsTitleNetworkParts=0x7f0701cf;

		public static final int SettingsTitleRouteAutoSwitch=0x7f0701d0;

		public static final int SettingsTitleRouteShowNamelabel=0x7f0701d1;

		public static final int SettingsTitleRouteShowdistance=0x7f0701d2;

		public static final int SettingsTitleRouteShowpasstime=0x7f0701d3;

		public static final int SettingsTitleRoutes=0x7f0701d4;

		public static final int SettingsTitleShip=0x7f0701d5;

		public static final int SettingsTitleShipCruiseSpeed=0x7f0701d6;

		public static final int SettingsTitleShipDepth=0x7f0701d7;

		public static final int SettingsTitleShipGpsPos=0x7f0701d8;

		public static final int SettingsTitleShipGpsPosComment=0x7f0701d9;

		public static final int SettingsTitleShipHeight=0x7f0701da;

		public static final int SettingsTitleShipLenght=0x7f0701db;

		public static final int SettingsTitleShipMinDepthTolerance=0x7f0701dc;

		public static final int SettingsTitleShipMmsi=0x7f0701dd;

		public static final int SettingsTitleShipName=0x7f0701de;

		public static final int SettingsTitleShipWidth=0x7f0701df;

		public static final int SettingsTitleStorageLocation=0x7f0701e0;

		public static final int SettingsTitleTilecachesize=0x7f0701e1;

		public static final int SettingsTitleTrack=0x7f0701e2;

		public static final int SettingsTitleTrackInterval=0x7f0701e3;

		public static final int SettingsTitleTrackNames=0x7f0701e4;

		public static final int SettingsTitleTrackPoints=0x7f0701e5;

		public static final int SettingsTitleUnits=0x7f0701e6;

		public static final int SettingsTitleUnitsCoords=0x7f0701e7;

		public static final int SettingsTitleUnitsInapp=0x7f0701e8;

		public static final int SettingsTitleUserWptNames=0x7f0701e9;

		public static final int SettingsTitleWWNetworkLoadNetwork;

		public static final int SettingsTitleWWNetworkShow=0x7f0701eb;

		public static final int SettingsTitleWWNetworkShowInlandBE;

		public static final int SettingsTitleWWNetworkShowInlandDE;

		public static final int SettingsTitleWWNetworkShowInlandFR;

		public static final int SettingsTitleWWNetworkShowInlandNL;

		public static final int SettingsTitleWWNetworkShowSectionKms;

		public static final int SettingsTitleWWNetworkShowWWNetwork;

		public static final int SettingsTitleWWNetworkShowWWStructureLabels;

		public static final int SettingsTitleWWNetworkShowWWStructureNameLabels;

		public static final int SettingsTitleWWNetworkShowWWStructures;

		public static final int SettingsTitleWaypoints=0x7f0701f5;

		public static final int SettingsTitleWptSubNames=0x7f0701f6;

		public static final int SettingsValueTitleTrackInterval=0x7f0701f7;

		public static final int SettingsValueTitleTrackPoints=0x7f0701f8;

		/**
		 * Settings_Adaptive and Settings_Fragments are 0x7f0701f9 and 0x7f0701fa, which is …689
		 * and …690. The nine Settings_Menu_bt ids then get …691 to …699 in the static block.
		 */
		public static final int Settings_Adaptive=0x7f0701f9;

		public static final int Settings_Fragments=0x7f0701fa;

		public static final int Settings_Menu_btAdvanced;

		public static final int Settings_Menu_btAis;

		public static final int Settings_Menu_btAlarms;

		public static final int Settings_Menu_btConnections;

		public static final int Settings_Menu_btDisplay;

		public static final int Settings_Menu_btGeneral;

		public static final int Settings_Menu_btRoutes;

		public static final int Settings_Menu_btShip;

		public static final int Settings_Menu_btWWNetwork;

		/**
		 * Settings_Pager gets 2131165700. The hex PagerTabStrip (…701), content (…702),
		 * singleframe (…704) and menu_fragment (…705) surround Settings_content_container, which
		 * gets …703.
		 */
		public static final int Settings_Pager;

		public static final int Settings_PagerTabStrip=0x7f070205;

		public static final int Settings_content=0x7f070206;

		public static final int Settings_content_container;

		public static final int Settings_content_singleframe=0x7f070208;

		public static final int Settings_menu_fragment=0x7f070209;

		/**
		 * The Show* ids occupy the consecutive numbers 2131165706 to …729. Blank fields and hex
		 * literals interleave in that run: for example, ShowMeteo is …712, ShowOnChart_Dialog is
		 * 0x7f070211 = …713 and ShowRoute is …714.
		 */
		public static final int ShowAIS;

		public static final int ShowBorders;

		public static final int ShowCompass;

		public static final int ShowDistCircles;

		public static final int ShowInstrumentInfo;

		public static final int ShowLatLon;

		public static final int ShowMeteo;

		public static final int ShowOnChart_Dialog=0x7f070211;

		public static final int ShowRoute;

		public static final int ShowScale;

		public static final int ShowSmartLabels;

		public static final int ShowSubTitleChart=0x7f070215;

		public static final int ShowSubTitleNavigation=0x7f070216;

		public static final int ShowSubTitleUI=0x7f070217;

		public static final int ShowTimebar;

		public static final int ShowTitle=0x7f070219;

		public static final int ShowTrack;

		public static final int ShowWPnames;

		public static final int ShowWWNetwork;

		public static final int ShowWWStructureLabels;

		public static final int ShowWWStructures;

		public static final int ShowWaypoints;

		public static final int ShowWindvector;

		public static final int ShowonChartButtonOK=0x7f070221;

		/**
		 * TableLayoutRWSKustfijn, the three Time_hud ids and TitleStructurePassages get 2131165730
		 * to …734. TvLoadingNewscenter follows at 0x7f070227 = …735.
		 */
		public static final int TableLayoutRWSKustfijn;

		public static final int Time_hud;

		public static final int Time_hud_content;

		public static final int Time_hud_fwd;

		public static final int TitleStructurePassages;

		public static final int TvLoadingNewscenter=0x7f070227;

		/**
		 * The UserAccount* ids alternate between blank and hex. UserAccountButtonCancel gets …736,
		 * and the eleven UserAccountEdit* fields get …747 to …757. UserAccountStreet ends the run
		 * at 0x7f070246 = …766.
		 */
		public static final int UserAccountButtonCancel;

		public static final int UserAccountButtonCreate=0x7f070229;

		public static final int UserAccountButtonOK=0x7f07022a;

		public static final int UserAccountCheckNewsletter;

		public static final int UserAccountCity=0x7f07022c;

		public static final int UserAccountCountry=0x7f07022d;

		public static final int UserAccountCreateButtonOK;

		public static final int UserAccountDescription;

		public static final int UserAccountDescription2=0x7f070230;

		public static final int UserAccountEMail=0x7f070231;

		public static final int UserAccountEMail2=0x7f070232;

		public static final int UserAccountEditCity;

		public static final int UserAccountEditEmail;

		public static final int UserAccountEditEmail2;

		public static final int UserAccountEditFirstName;

		public static final int UserAccountEditLastName;

		public static final int UserAccountEditPassword;

		public static final int UserAccountEditPassword2;

		public static final int UserAccountEditPhone;

		public static final int UserAccountEditPostCode;

		public static final int UserAccountEditStreet;

		public static final int UserAccountEditStreetNo;

		public static final int UserAccountFirstName=0x7f07023e;

		public static final int UserAccountLastName=0x7f07023f;

		public static final int UserAccountNewsLetter=0x7f070240;

		public static final int UserAccountPassword=0x7f070241;

		public static final int UserAccountPassword2=0x7f070242;

		public static final int UserAccountPhone=0x7f070243;

		public static final int UserAccountPostcode=0x7f070244;

		public static final int UserAccountSpinnerCountry;

		public static final int UserAccountStreet=0x7f070246;

		/**
		 * The lower-case ids start with action0 at 0x7f070247 = 2131165767, right after
		 * UserAccountStreet. Mixed-case and lower-case names thus share one increasing run.
		 */
		public static final int action0=0x7f070247;

		public static final int action_container=0x7f070248;

		public static final int action_divider=0x7f070249;

		public static final int action_image=0x7f07024a;

		public static final int action_settings=0x7f07024b;

		public static final int action_text=0x7f07024c;

		public static final int actions=0x7f07024d;

		public static final int adjust_height=0x7f07024f;

		public static final int adjust_width=0x7f070250;

		public static final int aisBtnFind=0x7f070254;

		public static final int aisInfoObjectsLabel=0x7f070255;

		/**
		 * The aisInfoObjects and aisRowInfo entries alternate between the forms. aisBtnFind is
		 * 0x7f070254 = …780 and aisInfoObjectsLabel is …781, and the blank ones get …782, …783 and
		 * …787 to …792.
		 */
		public static final int aisInfoObjectsValue;

		public static final int aisRowInfo;

		public static final int aisRowInfoLabelName=0x7f070258;

		public static final int aisRowInfoLabelRange=0x7f070259;

		public static final int aisRowInfoLabelSog=0x7f07025a;

		public static final int aisRowInfoValueClass;

		public static final int aisRowInfoValueMMSI;

		public static final int aisRowInfoValueName;

		public static final int aisRowInfoValueRange;

		public static final int aisRowInfoValueReg;

		public static final int aisRowInfoValueSog;

		public static final int async=0x7f070264;

		public static final int auto=0x7f070265;

		public static final int availableSetInfoBox;

		public static final int blocking=0x7f070267;

		public static final int bottom=0x7f070268;

		public static final int btList;

		public static final int btListConnected=0x7f07026a;

		public static final int btListTxt=0x7f07026b;

		public static final int btProductBuy;

		public static final int btProductMoreinfo;

		/**
		 * The button ids run from 0x7f07026e (…806) to button_stop_edit (…830). buttonChDlCancel,
		 * buttonOk, buttonWptInfoOK, button_account and button_move_charts are assigned in the
		 * static block.
		 */
		public static final int buttonActPromo=0x7f07026e;

		public static final int buttonAddBtConnection=0x7f07026f;

		public static final int buttonApps=0x7f070270;

		public static final int buttonCancel=0x7f070271;

		public static final int buttonChDlCancel;

		public static final int buttonCharts=0x7f070273;

		public static final int buttonConnect=0x7f070274;

		public static final int buttonContinue=0x7f070275;

		public static final int buttonIab=0x7f070277;

		public static final int buttonIabPurchase=0x7f070278;

		public static final int buttonNext=0x7f07027a;

		public static final int buttonOk;

		public static final int buttonWptInfoOK;

		public static final int button_account;

		public static final int button_connections=0x7f070282;

		public static final int button_instruments=0x7f070283;

		public static final int button_move_charts;

		public static final int button_newscenter=0x7f070285;

		public static final int button_stop_edit;

		public static final int cancel_action=0x7f070287;

		/**
		 * The three cbInstrFull ids get 2131165832 to …834, and the chart* and checkBox* ids get
		 * …838 to …854. Between them are the inline chartManager_Fragments (0x7f070291 = …841) and
		 * PagerTabStrip (…843).
		 */
		public static final int cbInstrFullApplyMagneticDeclination;

		public static final int cbInstrFullEnabled;

		public static final int cbInstrFullGPSFilter;

		public static final int chartInfoBox;

		public static final int chartInfoFieldName;

		public static final int chartInfoFieldValue;

		public static final int chartManager_Fragments=0x7f070291;

		public static final int chartManager_Pager;

		public static final int chartManager_PagerTabStrip=0x7f070293;

		public static final int chartName;

		public static final int chartSetsChartCount;

		public static final int chartSetsCheckBoxSet;

		public static final int chartSetsExtra;

		public static final int chartSetsName;

		public static final int chartUpdate;

		public static final int chartlegend1;

		public static final int chartlegend2;

		public static final int chartlegendFrameLayout;

		public static final int checkBoxChart;

		public static final int checkBoxTrack;

		public static final int check_disclaimer=0x7f07029f;

		public static final int chronometer=0x7f0702a0;

		public static final int closing_button;

	
        /**
         * From here the declarations go back to decimal literals. connectionList gets 2131165860
         * in the static block, one below the inline connection_address (…861).
         */
        public static final int connectionList;
        public static final int connection_address = 2131165861;
        public static final int connection_enabled = 2131165862;
        public static final int connection_list_image = 2131165863;
        public static final int connection_name = 2131165864;
        public static final int connection_status = 2131165865;
        public static final int connection_thumbnail = 2131165866;
        public static final int connections_spinner;
        public static final int contact = 2131165868;
        public static final int dark = 2131165870;
        /**
         * The dataplotter_ button and layout ids are blank and receive 2131165871 through …876,
         * followed by the inline date (…877).
         */
        public static final int dataplotter_btn_now;
        public static final int dataplotter_btn_select_date;
        public static final int dataplotter_btn_settings;
        public static final int dataplotter_layout;
        public static final int dataplotter_settings_layout;
        public static final int dataplottersettings_layout;
        public static final int date = 2131165877;
        public static final int datetime_view;
        public static final int datetimepicker_datePicker;
        public static final int datetimepicker_mainlayout = 2131165880;
        public static final int datetimepicker_pickerlayout = 2131165881;
        public static final int datetimepicker_timePicker;
        public static final int demote_common_words = 2131165883;
        public static final int demote_rfc822_hostnames = 2131165884;
        public static final int depth_alarm_extra_controls;
        public static final int drag_handle = 2131165886;
        public static final int drawer_layout;
        public static final int editPromo1 = 2131165888;
        public static final int editPromo2 = 2131165889;
        public static final int editPromo3 = 2131165890;
        /**
         * Every field from editTextRteName to editText_track_interval is blank and receives
         * 2131165891 through …913 in this order. editText_track_points is inline at …914.
         */
        public static final int editTextRteName;
        public static final int editTextRtePtName;
        public static final int editTextSounderOffsetKeel;
        public static final int editTextSounderOffsetSurface;
        public static final int editTextWptName;
        public static final int editTextWptSubName;
        public static final int editTextWptValuePositionLat;
        public static final int editTextWptValuePositionLong;
        public static final int editText_ais_cpa_circle;
        public static final int editText_ais_max_range;
        public static final int editText_ais_tcpa;
        public static final int editText_ais_timeout;
        public static final int editText_ship_cruisespeed;
        public static final int editText_ship_depth;
        public static final int editText_ship_gpspos_x;
        public static final int editText_ship_gpspos_y;
        public static final int editText_ship_height;
        public static final int editText_ship_lenght;
        public static final int editText_ship_mindepthtolerance;
        public static final int editText_ship_mmsi;
        public static final int editText_ship_name;
        public static final int editText_ship_width;
        public static final int editText_track_interval;
        public static final int editText_track_points = 2131165914;
        public static final int editrteparams_mainlayout = 2131165915;
        public static final int editrteptparams_mainlayout = 2131165916;
        public static final int elvNewsCenter = 2131165917;
        public static final int email = 2131165918;
        public static final int empty;
        public static final int end = 2131165920;
        public static final int end_padder = 2131165921;
        public static final int etDialogLicnr_Licnr;
        public static final int etSettingsIP;
        public static final int etSettingsPort;
        public static final int etTCPSettingsName;
        public static final int exclamation_mark = 2131165926;
        public static final int expandableListViewIab = 2131165927;
        public static final int forever = 2131165931;
        public static final int fragments_ChartInfo;
        public static final int fragments_RteInfo;
        public static final int fragments_WptInfo;
        public static final int fragments_availablechartsets;
        public static final int hiddenfragment = 2131165936;
        public static final int html = 2131165938;
        public static final int hudInfoLayout;
        public static final int hudInfoLayout2;
        public static final int hudInfoLayoutLED;
        /**
         * The hudInfoLayoutTitle ids (…942 to …947) and the hudInfoLayoutValue ids (…948 to …954)
         * are not a fixed distance apart, because Value has an extra Pos. TitleCOG to ValueCOG is
         * +6, but TitleSOG (…946) to ValueSOG (…953) is +7.
         */
        public static final int hudInfoLayoutTitleCOG = 2131165942;
        public static final int hudInfoLayoutTitleCTS = 2131165943;
        public static final int hudInfoLayoutTitleDTG = 2131165944;
        public static final int hudInfoLayoutTitleETA = 2131165945;
        public static final int hudInfoLayoutTitleSOG = 2131165946;
        public static final int hudInfoLayoutTitleTTG = 2131165947;
        public static final int hudInfoLayoutValueCOG;
        public static final int hudInfoLayoutValueCTS;
        public static final int hudInfoLayoutValueDTG;
        public static final int hudInfoLayoutValueETA;
        public static final int hudInfoLayoutValuePos;
        public static final int hudInfoLayoutValueSOG;
        public static final int hudInfoLayoutValueTTG;
        public static final int hudInfoWpLayout;
        public static final int hudInfoWpLayout2;
        public static final int hudLoadingStatus;
        public static final int icon = 2131165958;
        public static final int icon_group = 2131165959;
        public static final int icon_only = 2131165960;
        public static final int icon_uri = 2131165961;
        public static final int imageButtonGlDown = 2131165962;
        public static final int imageButtonGlUp = 2131165963;
        public static final int imageView = 2131165964;
        public static final int imageView1;
        public static final int imageView2 = 2131165966;
        public static final int imageView3 = 2131165967;
        public static final int imageViewIcon = 2131165968;
        public static final int index_entity_types = 2131165969;
        public static final int info = 2131165970;
        public static final int instant_message = 2131165972;
        /**
         * instrumentList and the five instrument_ fields after it get 2131165973 to …978.
         * instrument_thumbnail stays inline at …979.
         */
        public static final int instrumentList;
        public static final int instrument_connection_address;
        public static final int instrument_description;
        public static final int instrument_enabled;
        public static final int instrument_list_image;
        public static final int instrument_name;
        public static final int instrument_thumbnail = 2131165979;
        public static final int intent_action = 2131165980;
        public static final int intent_activity = 2131165981;
        public static final int intent_data = 2131165982;
        public static final int intent_data_id = 2131165983;
        public static final int intent_extra_data = 2131165984;
        public static final int italic = 2131165985;
        public static final int ivAvailableSetStatus;
        public static final int ivProductImage;
        public static final int ivProductImage2;
        public static final int ivSplash2 = 2131165989;
        public static final int large_icon_uri = 2131165990;
        public static final int layoutImportButtons;
        public static final int lblListHeader = 2131165992;
        public static final int lblListItem = 2131165993;
        public static final int left = 2131165994;
        public static final int left_drawer;
        public static final int legendItemText = 2131165996;
        public static final int light = 2131165997;
        public static final int line1 = 2131166000;
        public static final int line3 = 2131166001;
        public static final int listView1;
        public static final int listViewBillingProducts;
        public static final int listViewChartInfo = 2131166004;
        public static final int listViewLegend;
        public static final int llAboutAppLoggedInAs;
        public static final int llAvailableSetsShopLink = 2131166007;
        public static final int llSounderOffsetKeel;
        public static final int llSounderOffsetSurface;
        public static final int llStructureOperation;
        public static final int llStructurePassages;
        public static final int llTitleOperationTimes;
        public static final int llTrackman_Lite = 2131166013;
        public static final int llTrialDate;
        public static final int llWptInfoButtonOK;
        public static final int llWptInfoCTS;
        public static final int llWptInfoDTG;
        public static final int llWptInfoLightChar;
        public static final int llWptInfoName = 2131166019;
        public static final int llWptInfoPosition = 2131166020;
        public static final int llWptInfoSubName = 2131166021;
        public static final int llWptInfoTypeName = 2131166022;
        public static final int lvAvailableSets;
        public static final int lvRtePoints;
        public static final int mapContent;
        public static final int mapContentOverlay;
        public static final int mapUi;
        public static final int match_global_nicknames = 2131166028;
        public static final int media_actions = 2131166029;
        /**
         * All menu_ ids from menu_availablesets_account to menu_wpts_navto are blank except
         * menu_wptmanager_sortmode (…064). They receive 2131166030 through …073 in this order.
         */
        public static final int menu_availablesets_account;
        public static final int menu_availablesets_cleanUp;
        public static final int menu_availablesets_delete;
        public static final int menu_availablesets_download;
        public static final int menu_availablesets_moveToSD;
        public static final int menu_chartmanager_center;
        public static final int menu_chartmanager_chartborder;
        public static final int menu_chartmanager_info;
        public static final int menu_chartmanager_legend;
        public static final int menu_chartmanager_updateinfo;
        public static final int menu_rtemanager_export_gpx;
        public static final int menu_rtemanager_reverse_route;
        public static final int menu_rtemanager_rtecreate;
        public static final int menu_rtemanager_rtedelete;
        public static final int menu_rtemanager_rteedit;
        public static final int menu_rtemanager_rtefind;
        public static final int menu_rtemanager_rtepoints;
        public static final int menu_rtemanager_rteproperties;
        public static final int menu_rtemanager_rtestart;
        public static final int menu_rteptmanager_delete;
        public static final int menu_rteptmanager_find;
        public static final int menu_rteptmanager_goto;
        public static final int menu_rteptmanager_ptproperties;
        public static final int menu_trackmanager_email;
        public static final int menu_trackmanager_emailgpx;
        public static final int menu_trackmanager_export;
        public static final int menu_trackmanager_exportgpx;
        public static final int menu_trackmanager_importgpx;
        public static final int menu_trackmanager_merge;
        public static final int menu_trackmanager_remove;
        public static final int menu_trackmanager_rename;
        public static final int menu_trackmanager_search;
        public static final int menu_trackmanager_setcolor;
        public static final int menu_wptmanager_export_gpx;
        public static final int menu_wptmanager_sortmode = 2131166064;
        public static final int menu_wptmanager_sortmode_dist;
        public static final int menu_wptmanager_sortmode_name;
        public static final int menu_wptmanager_wptdelete;
        public static final int menu_wptmanager_wpteditmode;
        public static final int menu_wptmanager_wptfind;
        public static final int menu_wptmanager_wptinfo;
        public static final int menu_wptmanager_wptnav;
        public static final int menu_wpts_edit;
        public static final int menu_wpts_navto;
        public static final int none = 2131166074;
        public static final int normal = 2131166075;
        public static final int notification_background = 2131166076;
        public static final int notification_main_column = 2131166077;
        public static final int notification_main_column_container = 2131166078;
        public static final int notification_textview;
        public static final int omnibox_title_section = 2131166080;
        public static final int omnibox_url_section = 2131166081;
        public static final int pagerInstrumentMonitor;
        public static final int pbCheckFiles = 2131166083;
        public static final int plain = 2131166084;
        public static final int profile;
        public static final int progressBar1;
        public static final int progressBar2;
        /**
         * The radio group and radio button ids are blank except radioGroupGps (…089),
         * radio_bluetooth (…096) and radio_internal (…098). The static block fills …088 and …090
         * to …105 around them.
         */
        public static final int radioGroupFollowMode;
        public static final int radioGroupGps = 2131166089;
        public static final int radioGroupPosFormat;
        public static final int radioGroupShippingClass;
        public static final int radioGroupTCPUDP;
        public static final int radioGroupUnits;
        public static final int radio_TCP;
        public static final int radio_UDP;
        public static final int radio_bluetooth = 2131166096;
        public static final int radio_inland;
        public static final int radio_internal = 2131166098;
        public static final int radio_nautical;
        public static final int radio_posformat_d;
        public static final int radio_posformat_dm;
        public static final int radio_posformat_dms;
        public static final int radio_shippingclasscommercial;
        public static final int radio_shippingclasspleasure;
        public static final int realtime_toggle;
        public static final int record_track_new_name_edittext = 2131166106;
        public static final int record_track_new_name_lite = 2131166107;
        public static final int rel_lay_splash = 2131166108;
        public static final int relativeLayoutAR = 2131166109;
        public static final int rfc822 = 2131166110;
        public static final int right = 2131166111;
        public static final int right_icon = 2131166112;
        public static final int right_side = 2131166113;
        public static final int route_switch_alarm_extra_controls;
        public static final int row_SettingsIP = 2131166115;
        public static final int row_SettingsPort = 2131166116;
        public static final int row_SettingsProtocol = 2131166117;
        public static final int row_TCPSettingsName = 2131166118;
        public static final int row_ViewRarH = 2131166119;
        public static final int rteCheckBoxVisible;
        public static final int rteDistance;
        public static final int rteManager_Fragment;
        public static final int rteName;
        public static final int rtePointCTS;
        public static final int rtePointCount;
        public static final int rtePointDistance;
        public static final int rtePointDistanceTotal;
        public static final int rtePointIndex;
        public static final int rtePointName;
        public static final int rtePointPos;
        public static final int rtePoint_alarm_extra_controls;
        public static final int rteStartTime;
        public static final int scrollView1 = 2131166133;
        public static final int scrollViewIab = 2131166134;
        public static final int scrollViewRaw = 2131166135;
        public static final int seekBar1 = 2131166137;
        public static final int seekBarLightScreen;
        public static final int seekBartcs;
        public static final int spinnerIabPurchase = 2131166140;
        public static final int spinnerText;
        public static final int standard = 2131166142;
        public static final int start = 2131166143;
        public static final int status_bar_latest_event_content = 2131166144;
        public static final int switch_COG_SOG = 2131166145;
        public static final int switch_POS = 2131166146;
        /**
         * The switch_ ids are blank except switch_chartborders (…166), switch_gpsFilter (…171),
         * switch_scalebar (…179) and switch_waypoint (…183). The rest get 2131166147 to …194 in
         * declaration order.
         */
        public static final int switch_ais_cpaalarm;
        public static final int switch_ais_filter_range;
        public static final int switch_ais_predicted_track;
        public static final int switch_ais_showlabelsnotmoving;
        public static final int switch_ais_showmmsi;
        public static final int switch_ais_shownamelabels;
        public static final int switch_ais_shownotmoving;
        public static final int switch_ais_showsize;
        public static final int switch_ais_showspeedlabels;
        public static final int switch_ais_showvrel;
        public static final int switch_alarm_depth;
        public static final int switch_alarm_depth_sound;
        public static final int switch_alarm_depth_visual;
        public static final int switch_alarm_routepoint;
        public static final int switch_alarm_routepoint_sound;
        public static final int switch_alarm_routepoint_visual;
        public static final int switch_alarm_routeswitch;
        public static final int switch_alarm_routeswitch_sound;
        public static final int switch_alarm_routeswitch_visual;
        public static final int switch_chartborders = 2131166166;
        public static final int switch_followModeChartUp;
        public static final int switch_followModeCompass;
        public static final int switch_followModeCourseUp;
        public static final int switch_fullscreen;
        public static final int switch_gpsFilter = 2131166171;
        public static final int switch_labelbackground;
        public static final int switch_news_shoownewscenter_startup;
        public static final int switch_preventsleep;
        public static final int switch_route_autoswitch;
        public static final int switch_route_showdistance;
        public static final int switch_route_shownamelabel;
        public static final int switch_route_showpasstime;
        public static final int switch_scalebar = 2131166179;
        public static final int switch_soundalarm;
        public static final int switch_tracknames;
        public static final int switch_userwptnames;
        public static final int switch_waypoint = 2131166183;
        public static final int switch_wptsubnames;
        public static final int switch_wwnetwork_loadnetwork;
        public static final int switch_wwnetwork_showinlandbe;
        public static final int switch_wwnetwork_showinlandde;
        public static final int switch_wwnetwork_showinlandfr;
        public static final int switch_wwnetwork_showinlandnl;
        public static final int switch_wwnetwork_showsectionkms;
        public static final int switch_wwnetwork_showstructurelabels;
        public static final int switch_wwnetwork_showstructurenamelabels;
        public static final int switch_wwnetwork_showstructures;
        public static final int switch_wwnetwork_showwwnetwork;
        public static final int tableRow2 = 2131166195;
        public static final int tabstripInstrumentMonitor = 2131166196;
        public static final int tag_column = 2131166197;
        public static final int tag_row = 2131166198;
        public static final int tag_transition_group = 2131166199;
        public static final int tag_type_view = 2131166200;
        public static final int tag_unhandled_key_event_manager = 2131166201;
        public static final int tag_unhandled_key_listeners = 2131166202;
        public static final int text = 2131166203;
        public static final int text1 = 2131166204;
        public static final int text2 = 2131166205;
        public static final int textView = 2131166206;
        public static final int textView2 = 2131166207;
        public static final int textView3 = 2131166208;
        public static final int textView4 = 2131166209;
        public static final int textView5 = 2131166210;
        public static final int textView6 = 2131166211;
        public static final int textView7 = 2131166212;
        public static final int textViewAltitude = 2131166213;
        public static final int textViewIabData = 2131166214;
        public static final int textViewIabTitle = 2131166215;
        public static final int textViewRaw;
        public static final int textViewRawH = 2131166217;
        public static final int textViewSounderOffsetKeel = 2131166218;
        public static final int textViewSounderOffsetSurface = 2131166219;
        public static final int textViewSounderOffsets;
        public static final int textViewWptLabelCTS = 2131166221;
        public static final int textViewWptLabelDTG = 2131166222;
        public static final int textViewWptLabelLightChar = 2131166223;
        public static final int textViewWptLabelName = 2131166224;
        public static final int textViewWptLabelPosition = 2131166225;
        public static final int textViewWptLabelSubName = 2131166226;
        public static final int textViewWptLabelType = 2131166227;
        public static final int textViewWptName;
        public static final int textViewWptSubName;
        public static final int textViewWptValueCTS;
        public static final int textViewWptValueDTG;
        public static final int textViewWptValueLightChar;
        public static final int textViewWptValuePositionLat;
        public static final int textViewWptValuePositionLong;
        public static final int textViewWptValueType;
        public static final int thing_proto = 2131166236;
        public static final int time = 2131166237;
        public static final int title = 2131166238;
        /**
         * Every toggleButton_ field except toggleButton_windstrength (inline at 2131166274) is
         * blank. The static block numbers them alphabetically from …239 to …284, so the
         * windstrength entry sits between the plain wind entry (…273) and the entries that sort
         * after it.
         */
        public static final int toggleButton_bsh_baltic_sea;
        public static final int toggleButton_bsh_german_baltic;
        public static final int toggleButton_bsh_german_bight;
        public static final int toggleButton_bsh_north_sea;
        public static final int toggleButton_currents;
        public static final int toggleButton_harmonie_precip;
        public static final int toggleButton_harmonie_press;
        public static final int toggleButton_harmonie_temp;
        public static final int toggleButton_harmonie_wind;
        public static final int toggleButton_nltides_currents;
        public static final int toggleButton_nltides_levels;
        public static final int toggleButton_noaa_precip;
        public static final int toggleButton_noaa_press;
        public static final int toggleButton_noaa_temp;
        public static final int toggleButton_noaa_wind;
        public static final int toggleButton_noaa_windstrength;
        public static final int toggleButton_noaawaves_waves;
        public static final int toggleButton_precip;
        public static final int toggleButton_press;
        public static final int toggleButton_rws_kustfijn_currents;
        public static final int toggleButton_rws_kustfijn_depths;
        public static final int toggleButton_rws_kustfijn_levels;
        public static final int toggleButton_rws_waves_gooi_eem_meer;
        public static final int toggleButton_rws_waves_ijsselmeer;
        public static final int toggleButton_rws_waves_ketel_vosse_meer;
        public static final int toggleButton_rws_waves_markermeer;
        public static final int toggleButton_rws_waves_north_sea;
        public static final int toggleButton_rws_waves_zwartemeer;
        public static final int toggleButton_temp;
        public static final int toggleButton_ugrib_precip;
        public static final int toggleButton_ugrib_press;
        public static final int toggleButton_ugrib_wind;
        public static final int toggleButton_ugrib_windstrength;
        public static final int toggleButton_waves;
        public static final int toggleButton_wind;
        public static final int toggleButton_windstrength = 2131166274;
        public static final int toggleButton_yrno_ce_precip;
        public static final int toggleButton_yrno_ce_press;
        public static final int toggleButton_yrno_ce_temp;
        public static final int toggleButton_yrno_ce_wind;
        public static final int toggleButton_yrno_ce_windstrength;
        public static final int toggleButton_yrno_ne_precip;
        public static final int toggleButton_yrno_ne_press;
        public static final int toggleButton_yrno_ne_temp;
        public static final int toggleButton_yrno_ne_wind;
        public static final int toggleButton_yrno_ne_windstrength;
        public static final int top = 2131166285;
        /**
         * The track ids are blank except trackManager_Fragments (…288) and track_list_table
         * (…293). The blank ones get 2131166286, …287, …289 to …292 and …294 to …296.
         */
        public static final int trackAverageSpeed;
        public static final int trackLength;
        public static final int trackManager_Fragments = 2131166288;
        public static final int trackName;
        public static final int trackStartTime;
        public static final int trackTimeTotal;
        public static final int track_list;
        public static final int track_list_table = 2131166293;
        public static final int trackmanager_item_container;
        public static final int trackmanager_newnames;
        public static final int trackmanager_rename_edittext;
        /**
         * The tvAbout, tvApp and tvAvailableSet value fields are assigned in the static block
         * between their inline labels. For example, tvAboutAppLoggedInAs is …297 and
         * tvAboutAppLoggedInAsValue is …298.
         */
        public static final int tvAboutAppLoggedInAs = 2131166297;
        public static final int tvAboutAppLoggedInAsValue;
        public static final int tvAppHWkey = 2131166299;
        public static final int tvAppHWkeyValue;
        public static final int tvAppVersion = 2131166301;
        public static final int tvAppVersionValue;
        public static final int tvApp_name;
        public static final int tvAppname = 2131166304;
        public static final int tvAvailableSetInfo;
        public static final int tvAvailableSetName;
        public static final int tvAvailableSetsDesc;
        public static final int tvAvailableSetsShopLink;
        public static final int tvChartdate = 2131166309;
        public static final int tvCheckFiles;
        public static final int tvCheckUpdates;
        public static final int tvConFeed = 2131166312;
        public static final int tvConHeader = 2131166313;
        public static final int tvDeveloper;
        public static final int tvDialogLicnr_Description = 2131166316;
        public static final int tvDisclaimer = 2131166317;
        public static final int tvFeatures;
        public static final int tvGpsAlert = 2131166320;
        public static final int tvGpsAlertMsg;
        public static final int tvInstrFullDescription;
        public static final int tvInstrFullName;
        public static final int tvListViewEmpty;
        public static final int tvMessage;
        public static final int tvName;
        public static final int tvProductPrice;
        public static final int tvRtePointsRouteName;
        public static final int tvSettingsIP = 2131166329;
        public static final int tvSettingsPort = 2131166330;
        public static final int tvSettingsProtocol = 2131166331;
        public static final int tvSubscribed;
        public static final int tvTCPSettingsName = 2131166333;
        public static final int tvTitle;
        public static final int tvTrackman_Lite;
        public static final int tvTrialDate;
        public static final int tvWebsiteUrl = 2131166337;
        public static final int tv_news_shoownewscenter_startup = 2131166340;
        /**
         * uiDivider, uiDivider1 and uiDivider2 get 2131166341 to …343, and unit_ship_cruisespeed
         * gets …344. The other unit_ fields continue inline from …345.
         */
        public static final int uiDivider;
        public static final int uiDivider1;
        public static final int uiDivider2;
        public static final int unit_ship_cruisespeed;
        public static final int unit_ship_depth = 2131166345;
        public static final int unit_ship_gpspos_x = 2131166346;
        public static final int unit_ship_gpspos_y = 2131166347;
        public static final int unit_ship_height = 2131166348;
        public static final int unit_ship_lenght = 2131166349;
        public static final int unit_ship_mindepthtolerance = 2131166350;
        public static final int unit_ship_width = 2131166351;
        public static final int unit_sounderkeel = 2131166352;
        public static final int unit_soundersurface = 2131166353;
        public static final int url = 2131166354;
        public static final int viewInstrFullApplyMagneticDeclination;
        public static final int webViewMessage = 2131166357;
        public static final int webViewProductDetails = 2131166358;
        public static final int whiteLayer = 2131166359;
        public static final int wide = 2131166360;
        /**
         * The wpt ids at the end are blank except wptManager_PagerTabStrip (…368). They get
         * 2131166361 to …367 and …369 to …371.
         */
        public static final int wptDistance;
        public static final int wptGroupsCheckBoxGrp;
        public static final int wptGroupsGrpName;
        public static final int wptGroupsWptCount;
        public static final int wptInfoBox;
        public static final int wptManager_Fragments;
        public static final int wptManager_Pager;
        public static final int wptManager_PagerTabStrip = 2131166368;
        public static final int wptName;
        public static final int wptSubName;
        public static final int wptTypeImage;
    












		
	
        static {
			// This is the largest static initializer in the file. It must assign every blank final
			// in Ids exactly once, and it runs the first time any non-constant field of Ids is
			// read. Its assignments follow the order of the declarations, so adding a new blank
			// field means adding its line here as well.
			AisFullTimeUpdated = 2131165189;
			AisFullValueBRG = 2131165214;
			AisFullValueCOG = 2131165215;
			AisFullValueCPA = 2131165216;
			AisFullValueCargo = 2131165217;
			AisFullValueClass = 2131165218;
			AisFullValueDestination = 2131165219;
			AisFullValueDevice = 2131165220;
			AisFullValueDimensions = 2131165221;
			AisFullValueETA = 2131165222;
			AisFullValueHDG = 2131165223;
			AisFullValueIMO = 2131165224;
			AisFullValueMMSI = 2131165225;
			AisFullValueMaxDraught = 2131165226;
			AisFullValueName = 2131165227;
			AisFullValuePosition = 2131165228;
			AisFullValueRNG = 2131165229;
			AisFullValueROT = 2131165230;
			AisFullValueRegistration = 2131165231;
			AisFullValueRegistrationFlag = 2131165232;
			AisFullValueSOG = 2131165233;
			AisFullValueStatus = 2131165234;
			AisFullValueTCPA = 2131165235;
			AisFullValueType = 2131165236;
			AisFullValueVendor = 2131165237;
			BridgeAdress = 2131165246;
			BridgeComplexName = 2131165247;
			BridgeManDepartment = 2131165248;
			BridgeManFaxNr = 2131165249;
			BridgeManMailAddress = 2131165250;
			BridgeManMailPlace = 2131165251;
			BridgeManMailPostalCode = 2131165252;
			BridgeManName = 2131165253;
			BridgeManPhoneNr = 2131165254;
			BridgeManType = 2131165255;
			BridgeManVisitAddress = 2131165256;
			BridgeManVisitPlace = 2131165257;
			BridgeName = 2131165258;
			BridgePhoneNr = 2131165259;
			BridgePlace = 2131165260;
			BridgePostalCode = 2131165261;
			BridgeType = 2131165262;
			BridgeVHFRadioChannel = 2131165263;
			Chartdate = 2131165267;
			Compass_hud = 2131165268;
			ConnectUserAccountButtonCreate = 2131165269;
			ConnectUserAccountButtonOK = 2131165270;
			ConnectUserAccountEditEmail = 2131165274;
			ConnectUserAccountEditPassword = 2131165275;
			ContainerBridgeAdress = 2131165277;
			ContainerBridgeComplexName = 2131165278;
			ContainerBridgeManDepartment = 2131165279;
			ContainerBridgeManFaxNr = 2131165280;
			ContainerBridgeManMailAddress = 2131165281;
			ContainerBridgeManMailPlace = 2131165282;
			ContainerBridgeManMailPostalCode = 2131165283;
			ContainerBridgeManName = 2131165284;
			ContainerBridgeManPhoneNr = 2131165285;
			ContainerBridgeManVisitAddress = 2131165287;
			ContainerBridgeManVisitPlace = 2131165288;
			ContainerBridgePhoneNr = 2131165289;
			ContainerBridgePlace = 2131165290;
			ContainerBridgePostalCode = 2131165291;
			ContainerBridgeVHFRadioChannel = 2131165293;
			ContainerLockFall = 2131165295;
			ContainerSectionDepth = 2131165296;
			ContainerSectionHeight = 2131165297;
			ContainerSectionKm = 2131165298;
			ContainerSectionMaxDimensions = 2131165299;
			ContainerSectionMaxLength = 2131165300;
			ContainerSectionShippingClass = 2131165301;
			ContainerSectionVHFReport = 2131165302;
			ContainerSectionVHFReportCallsign = 2131165303;
			ContainerSectionVHFSector = 2131165306;
			ContainerSectionVHFSectorCallsign = 2131165307;
			ContainerSectionVMax = 2131165309;
			ContainerSectionWidth = 2131165310;
			ContainerStructureNormallyOpened = 2131165311;
			ContainerStructureSpecific = 2131165312;
			DataPlotter_frameLayout = 2131165313;
			DataPlotter_graph_parent = 2131165314;
			DataPlotter_scrollView = 2131165315;
			DataPlotter_timeBar = 2131165316;
			DimScreen = 2131165317;
			Divider_ShowAIS = 2131165318;
			Divider_ShowCompass = 2131165319;
			Divider_ShowMeteo = 2131165320;
			Divider_ShowRoute = 2131165321;
			Divider_ShowTimebar = 2131165322;
			Divider_ShowWindvector = 2131165326;
			EditCircleDistance = 2131165327;
			EditCircleNumber = 2131165328;
			EditDepthThreshold = 2131165329;
			EditRtePointAlarm = 2131165330;
			EditScreenUpdateInterval = 2131165331;
			FairwayName = 2131165332;
			HideUI = 2131165333;
			InfoLabel51 = 2131165335;
			InfoValueAvgSog = 2131165359;
			InfoValueAvgSogUnit = 2131165360;
			InfoValueCog = 2131165361;
			InfoValueCogSub = 2131165362;
			InfoValueCts = 2131165363;
			InfoValueDate = 2131165364;
			InfoValueDepth = 2131165365;
			InfoValueDepthAlarmValue = 2131165367;
			InfoValueDepthSlopeValue = 2131165369;
			InfoValueDepthSub = 2131165370;
			InfoValueDepthUnit = 2131165372;
			InfoValueDestination = 2131165373;
			InfoValueEta = 2131165374;
			InfoValueEtaDate = 2131165375;
			InfoValueHeading = 2131165377;
			InfoValueHeadingDir = 2131165378;
			InfoValueHeadingLeewayValue = 2131165380;
			InfoValueLat = 2131165383;
			InfoValueLog = 2131165384;
			InfoValueLogSub = 2131165385;
			InfoValueLogUnit = 2131165387;
			InfoValueLon = 2131165388;
			InfoValueRouteDtg = 2131165389;
			InfoValueRouteDtgUnit = 2131165390;
			InfoValueRouteName = 2131165391;
			InfoValueSat = 2131165392;
			InfoValueSog = 2131165393;
			InfoValueSog2 = 2131165394;
			InfoValueSog2Sub = 2131165395;
			InfoValueSogSub = 2131165396;
			InfoValueSogUnit = 2131165397;
			InfoValueTime = 2131165398;
			InfoValueTimeSub = 2131165399;
			InfoValueTtg1 = 2131165401;
			InfoValueTtg1Unit = 2131165402;
			InfoValueTtg2 = 2131165403;
			InfoValueTtg2Unit = 2131165404;
			InfoValueWPDtg = 2131165405;
			InfoValueWPDtgUnit = 2131165406;
			InfoValueWaypointName = 2131165407;
			InfoValueWind = 2131165408;
			InfoValueWindRelDir = 2131165409;
			InfoValueWindRelSpeed = 2131165410;
			InfoValueWindRelSpeedUnit = 2131165411;
			InfoValueWindTrueDir = 2131165413;
			InfoValueWindTrueValue = 2131165415;
			InfoValueWindUnit = 2131165416;
			// These assignments restart at 2131165427, directly after the hex Infolabel run that
			// ends at InfolabelWind (…426).
			LngprsMnu_CreateActWaypoint = 2131165427;
			LngprsMnu_CreateRoute = 2131165428;
			LngprsMnu_DataPlotter = 2131165429;
			LngprsMnu_DelRoute = 2131165430;
			LngprsMnu_DelRoutePoint = 2131165431;
			LngprsMnu_DelWaypoint = 2131165432;
			LngprsMnu_EditRTEPoint = 2131165433;
			LngprsMnu_EditRoute = 2131165435;
			LngprsMnu_EditWaypoint = 2131165436;
			LngprsMnu_NavtoRoute = 2131165437;
			LngprsMnu_NavtoWaypoint = 2131165438;
			LngprsMnu_RowCreateActWaypoint = 2131165439;
			LngprsMnu_RowCreateRoute = 2131165440;
			LngprsMnu_RowDataPlotter = 2131165441;
			LngprsMnu_RowDelWaypoint = 2131165442;
			LngprsMnu_RowDeleteRP = 2131165443;
			LngprsMnu_RowEditRTEPoint = 2131165444;
			LngprsMnu_RowEditWaypoint = 2131165445;
			LngprsMnu_RowNavToWaypoint = 2131165446;
			LngprsMnu_RowNavtoRP = 2131165447;
			LngprsMnu_RowStopNavtoWaypoint = 2131165448;
			LngprsMnu_RowToggleEditWpt = 2131165449;
			LngprsMnu_RowWaypointMoreInfo = 2131165450;
			LngprsMnu_StopNavtoWaypoint = 2131165451;
			LngprsMnu_StopRoute = 2131165452;
			LngprsMnu_ToggleEditWpt = 2131165453;
			LngprsMnu_WaypointMoreInfo = 2131165454;
			LockFall = 2131165456;
			LongprsMnu_ButtonStopRouteWhileNotClickingRoute = 2131165457;
			LongprsMnu_ClickonChart = 2131165458;
			LongprsMnu_ClickonRoute = 2131165459;
			LongprsMnu_ClickonWaypoint = 2131165460;
			LongprsMnu_StopRouteWhileNotClickingRoute = 2131165461;
			MTSettingsDialog_color = 2131165462;
			MTSettingsDialog_data_available = 2131165463;
			MTSettingsDialog_level = 2131165464;
			MTSettingsDialog_levelFactor = 2131165465;
			MTSettingsDialog_levelFactor_value = 2131165466;
			MTSettingsDialog_levelOptions = 2131165467;
			MTSettingsDialog_levelOptions_spinner = 2131165468;
			MTSettingsDialog_scale = 2131165470;
			MTSettingsDialog_scale_value = 2131165471;
			MTSettingsDialog_showIntensity = 2131165472;
			MTSettingsDialog_showIntensity_checkBox = 2131165473;
			MTSettingsDialog_showNumbers = 2131165474;
			MTSettingsDialog_showNumbers_checkBox = 2131165475;
			MTSettingsDialog_showSymbols = 2131165476;
			MTSettingsDialog_showSymbols_checkBox = 2131165477;
			MTSettingsDialog_update = 2131165478;
			MTSettingsDialog_update_button = 2131165479;
			MTSettingsDialog_update_textView = 2131165480;
			MTSettings_color_spinner_tv = 2131165481;
			MTSettings_color_square = 2131165482;
			MTSettings_currentscale_value = 2131165483;
			MTSettings_tidescale_value = 2131165484;
			MT_from = 2131165488;
			MT_harmonie_from = 2131165489;
			MT_nltides_from = 2131165490;
			MT_noaa_from = 2131165491;
			MT_noaawaves_from = 2131165492;
			MT_rws_kustfijn_from = 2131165493;
			MT_ugrib_from = 2131165495;
			MT_yrno_ce_from = 2131165496;
			MT_yrno_ne_from = 2131165497;
			MeteoTidesMainList = 2131165499;
			MeteoTidesSource = 2131165500;
			Mnu_CtrlbtPause = 2131165512;
			Mnu_CtrlbtRecord = 2131165513;
			Mnu_CtrlbtStop = 2131165514;
			Mnu_btAbout = 2131165515;
			Mnu_btAisList = 2131165516;
			Mnu_btCenter = 2131165517;
			Mnu_btChart = 2131165518;
			Mnu_btData = 2131165519;
			Mnu_btInstruments = 2131165520;
			Mnu_btMenu = 2131165521;
			Mnu_btMeteo = 2131165522;
			Mnu_btMob = 2131165523;
			Mnu_btRecord = 2131165524;
			Mnu_btRoute = 2131165525;
			Mnu_btSettings = 2131165526;
			Mnu_btShow = 2131165527;
			Mnu_btShowOnChart = 2131165528;
			Mnu_btStAds = 2131165529;
			Mnu_btTrack = 2131165530;
			Mnu_btUpgrade = 2131165531;
			Mnu_btWaypoint = 2131165532;
			Mnu_rowbtAisList = 2131165534;
			Mnu_rowbtData = 2131165535;
			Mnu_rowbtMeteo = 2131165536;
			Mnu_rowbtMob = 2131165537;
			Mnu_rowbtRoute = 2131165538;
			Mnu_rowbtStAds = 2131165539;
			Mnu_rowbtUpgrade = 2131165540;
			MtSettings_color_spinner = 2131165541;
			MtSettings_currentsScale_spinner = 2131165542;
			MtSettings_numberdensity_spinner = 2131165543;
			Notifications_area_hud = 2131165545;
			Plus_Layout = 2131165546;
			Scalebar_hud = 2131165548;
			SectionDepth = 2131165549;
			SectionHeight = 2131165550;
			SectionKm = 2131165551;
			SectionMaxLength = 2131165552;
			SectionName = 2131165553;
			SectionShippingClass = 2131165554;
			SectionVHFReportCallsign = 2131165555;
			SectionVHFReportChannel = 2131165556;
			SectionVHFReportOneWay = 2131165557;
			SectionVHFSectorCallsign = 2131165558;
			SectionVHFSectorChannel = 2131165559;
			SectionVMax = 2131165560;
			SectionWidth = 2131165561;
			SettingFieldFullscreen = 2131165562;
			SettingsCommentLightScreen = 2131165586;
			SettingsCommentTilecachesize = 2131165587;
			SettingsDividerAccount = 2131165592;
			SettingsGroupFollowMode = 2131165593;
			SettingsLLNetworkParts = 2131165594;
			SettingsStorageAlternativeLocation = 2131165595;
			SettingsStorageLocation = 2131165596;
			SettingsTitleAccount = 2131165597;
			SettingsTitleAisMaxRange = 2131165606;
			SettingsTitleAlsoAvailable = 2131165620;
			SettingsTitleDisplayInstrumentDistance = 2131165629;
			SettingsTitleWWNetworkLoadNetwork = 2131165674;
			SettingsTitleWWNetworkShowInlandBE = 2131165676;
			SettingsTitleWWNetworkShowInlandDE = 2131165677;
			SettingsTitleWWNetworkShowInlandFR = 2131165678;
			SettingsTitleWWNetworkShowInlandNL = 2131165679;
			SettingsTitleWWNetworkShowSectionKms = 2131165680;
			SettingsTitleWWNetworkShowWWNetwork = 2131165681;
			SettingsTitleWWNetworkShowWWStructureLabels = 2131165682;
			SettingsTitleWWNetworkShowWWStructureNameLabels = 2131165683;
			SettingsTitleWWNetworkShowWWStructures = 2131165684;
			Settings_Menu_btAdvanced = 2131165691;
			Settings_Menu_btAis = 2131165692;
			Settings_Menu_btAlarms = 2131165693;
			Settings_Menu_btConnections = 2131165694;
			Settings_Menu_btDisplay = 2131165695;
			Settings_Menu_btGeneral = 2131165696;
			Settings_Menu_btRoutes = 2131165697;
			Settings_Menu_btShip = 2131165698;
			Settings_Menu_btWWNetwork = 2131165699;
			Settings_Pager = 2131165700;
			Settings_content_container = 2131165703;
			ShowAIS = 2131165706;
			ShowBorders = 2131165707;
			ShowCompass = 2131165708;
			ShowDistCircles = 2131165709;
			ShowInstrumentInfo = 2131165710;
			ShowLatLon = 2131165711;
			ShowMeteo = 2131165712;
			ShowRoute = 2131165714;
			ShowScale = 2131165715;
			ShowSmartLabels = 2131165716;
			ShowTimebar = 2131165720;
			ShowTrack = 2131165722;
			ShowWPnames = 2131165723;
			ShowWWNetwork = 2131165724;
			ShowWWStructureLabels = 2131165725;
			ShowWWStructures = 2131165726;
			ShowWaypoints = 2131165727;
			ShowWindvector = 2131165728;
			TableLayoutRWSKustfijn = 2131165730;
			Time_hud = 2131165731;
			Time_hud_content = 2131165732;
			Time_hud_fwd = 2131165733;
			TitleStructurePassages = 2131165734;
			UserAccountButtonCancel = 2131165736;
			UserAccountCheckNewsletter = 2131165739;
			UserAccountCreateButtonOK = 2131165742;
			UserAccountDescription = 2131165743;
			UserAccountEditCity = 2131165747;
			UserAccountEditEmail = 2131165748;
			UserAccountEditEmail2 = 2131165749;
			UserAccountEditFirstName = 2131165750;
			UserAccountEditLastName = 2131165751;
			UserAccountEditPassword = 2131165752;
			UserAccountEditPassword2 = 2131165753;
			UserAccountEditPhone = 2131165754;
			UserAccountEditPostCode = 2131165755;
			UserAccountEditStreet = 2131165756;
			UserAccountEditStreetNo = 2131165757;
			UserAccountSpinnerCountry = 2131165765;
			// The lower-case entries begin here. Their values continue the same run as the
			// mixed-case ones above, with no separate numbering.
			aisInfoObjectsValue = 2131165782;
			aisRowInfo = 2131165783;
			aisRowInfoValueClass = 2131165787;
			aisRowInfoValueMMSI = 2131165788;
			aisRowInfoValueName = 2131165789;
			aisRowInfoValueRange = 2131165790;
			aisRowInfoValueReg = 2131165791;
			aisRowInfoValueSog = 2131165792;
			availableSetInfoBox = 2131165798;
			btList = 2131165801;
			btProductBuy = 2131165804;
			btProductMoreinfo = 2131165805;
			buttonChDlCancel = 2131165810;
			buttonOk = 2131165819;
			buttonWptInfoOK = 2131165824;
			button_account = 2131165825;
			button_move_charts = 2131165828;
			button_stop_edit = 2131165830;
			cbInstrFullApplyMagneticDeclination = 2131165832;
			cbInstrFullEnabled = 2131165833;
			cbInstrFullGPSFilter = 2131165834;
			chartInfoBox = 2131165838;
			chartInfoFieldName = 2131165839;
			chartInfoFieldValue = 2131165840;
			chartManager_Pager = 2131165842;
			chartName = 2131165844;
			chartSetsChartCount = 2131165845;
			chartSetsCheckBoxSet = 2131165846;
			chartSetsExtra = 2131165847;
			chartSetsName = 2131165848;
			chartUpdate = 2131165849;
			chartlegend1 = 2131165850;
			chartlegend2 = 2131165851;
			chartlegendFrameLayout = 2131165852;
			checkBoxChart = 2131165853;
			checkBoxTrack = 2131165854;
			closing_button = 2131165859;
			connectionList = 2131165860;
			connections_spinner = 2131165867;
			dataplotter_btn_now = 2131165871;
			dataplotter_btn_select_date = 2131165872;
			dataplotter_btn_settings = 2131165873;
			dataplotter_layout = 2131165874;
			dataplotter_settings_layout = 2131165875;
			dataplottersettings_layout = 2131165876;
			datetime_view = 2131165878;
			datetimepicker_datePicker = 2131165879;
			datetimepicker_timePicker = 2131165882;
			depth_alarm_extra_controls = 2131165885;
			drawer_layout = 2131165887;
			editTextRteName = 2131165891;
			editTextRtePtName = 2131165892;
			editTextSounderOffsetKeel = 2131165893;
			editTextSounderOffsetSurface = 2131165894;
			editTextWptName = 2131165895;
			editTextWptSubName = 2131165896;
			editTextWptValuePositionLat = 2131165897;
			editTextWptValuePositionLong = 2131165898;
			editText_ais_cpa_circle = 2131165899;
			editText_ais_max_range = 2131165900;
			editText_ais_tcpa = 2131165901;
			editText_ais_timeout = 2131165902;
			editText_ship_cruisespeed = 2131165903;
			editText_ship_depth = 2131165904;
			editText_ship_gpspos_x = 2131165905;
			editText_ship_gpspos_y = 2131165906;
			editText_ship_height = 2131165907;
			editText_ship_lenght = 2131165908;
			editText_ship_mindepthtolerance = 2131165909;
			editText_ship_mmsi = 2131165910;
			editText_ship_name = 2131165911;
			editText_ship_width = 2131165912;
			editText_track_interval = 2131165913;
			empty = 2131165919;
			etDialogLicnr_Licnr = 2131165922;
			etSettingsIP = 2131165923;
			etSettingsPort = 2131165924;
			etTCPSettingsName = 2131165925;
			fragments_ChartInfo = 2131165932;
			fragments_RteInfo = 2131165933;
			fragments_WptInfo = 2131165934;
			fragments_availablechartsets = 2131165935;
			hudInfoLayout = 2131165939;
			hudInfoLayout2 = 2131165940;
			hudInfoLayoutLED = 2131165941;
			hudInfoLayoutValueCOG = 2131165948;
			hudInfoLayoutValueCTS = 2131165949;
			hudInfoLayoutValueDTG = 2131165950;
			hudInfoLayoutValueETA = 2131165951;
			hudInfoLayoutValuePos = 2131165952;
			hudInfoLayoutValueSOG = 2131165953;
			hudInfoLayoutValueTTG = 2131165954;
			hudInfoWpLayout = 2131165955;
			hudInfoWpLayout2 = 2131165956;
			hudLoadingStatus = 2131165957;
			imageView1 = 2131165965;
			instrumentList = 2131165973;
			instrument_connection_address = 2131165974;
			instrument_description = 2131165975;
			instrument_enabled = 2131165976;
			instrument_list_image = 2131165977;
			instrument_name = 2131165978;
			ivAvailableSetStatus = 2131165986;
			ivProductImage = 2131165987;
			ivProductImage2 = 2131165988;
			layoutImportButtons = 2131165991;
			left_drawer = 2131165995;
			listView1 = 2131166002;
			listViewBillingProducts = 2131166003;
			listViewLegend = 2131166005;
			llAboutAppLoggedInAs = 2131166006;
			llSounderOffsetKeel = 2131166008;
			llSounderOffsetSurface = 2131166009;
			llStructureOperation = 2131166010;
			llStructurePassages = 2131166011;
			llTitleOperationTimes = 2131166012;
			llTrialDate = 2131166014;
			llWptInfoButtonOK = 2131166015;
			llWptInfoCTS = 2131166016;
			llWptInfoDTG = 2131166017;
			llWptInfoLightChar = 2131166018;
			lvAvailableSets = 2131166023;
			lvRtePoints = 2131166024;
			mapContent = 2131166025;
			mapContentOverlay = 2131166026;
			mapUi = 2131166027;
			menu_availablesets_account = 2131166030;
			menu_availablesets_cleanUp = 2131166031;
			menu_availablesets_delete = 2131166032;
			menu_availablesets_download = 2131166033;
			menu_availablesets_moveToSD = 2131166034;
			menu_chartmanager_center = 2131166035;
			menu_chartmanager_chartborder = 2131166036;
			menu_chartmanager_info = 2131166037;
			menu_chartmanager_legend = 2131166038;
			menu_chartmanager_updateinfo = 2131166039;
			menu_rtemanager_export_gpx = 2131166040;
			menu_rtemanager_reverse_route = 2131166041;
			menu_rtemanager_rtecreate = 2131166042;
			menu_rtemanager_rtedelete = 2131166043;
			menu_rtemanager_rteedit = 2131166044;
			menu_rtemanager_rtefind = 2131166045;
			menu_rtemanager_rtepoints = 2131166046;
			menu_rtemanager_rteproperties = 2131166047;
			menu_rtemanager_rtestart = 2131166048;
			menu_rteptmanager_delete = 2131166049;
			menu_rteptmanager_find = 2131166050;
			menu_rteptmanager_goto = 2131166051;
			menu_rteptmanager_ptproperties = 2131166052;
			menu_trackmanager_email = 2131166053;
			menu_trackmanager_emailgpx = 2131166054;
			menu_trackmanager_export = 2131166055;
			menu_trackmanager_exportgpx = 2131166056;
			menu_trackmanager_importgpx = 2131166057;
			menu_trackmanager_merge = 2131166058;
			menu_trackmanager_remove = 2131166059;
			menu_trackmanager_rename = 2131166060;
			menu_trackmanager_search = 2131166061;
			menu_trackmanager_setcolor = 2131166062;
			menu_wptmanager_export_gpx = 2131166063;
			menu_wptmanager_sortmode_dist = 2131166065;
			menu_wptmanager_sortmode_name = 2131166066;
			menu_wptmanager_wptdelete = 2131166067;
			menu_wptmanager_wpteditmode = 2131166068;
			menu_wptmanager_wptfind = 2131166069;
			menu_wptmanager_wptinfo = 2131166070;
			menu_wptmanager_wptnav = 2131166071;
			menu_wpts_edit = 2131166072;
			menu_wpts_navto = 2131166073;
			notification_textview = 2131166079;
			pagerInstrumentMonitor = 2131166082;
			profile = 2131166085;
			progressBar1 = 2131166086;
			progressBar2 = 2131166087;
			radioGroupFollowMode = 2131166088;
			radioGroupPosFormat = 2131166090;
			radioGroupShippingClass = 2131166091;
			radioGroupTCPUDP = 2131166092;
			radioGroupUnits = 2131166093;
			radio_TCP = 2131166094;
			radio_UDP = 2131166095;
			radio_inland = 2131166097;
			radio_nautical = 2131166099;
			radio_posformat_d = 2131166100;
			radio_posformat_dm = 2131166101;
			radio_posformat_dms = 2131166102;
			radio_shippingclasscommercial = 2131166103;
			radio_shippingclasspleasure = 2131166104;
			realtime_toggle = 2131166105;
			route_switch_alarm_extra_controls = 2131166114;
			rteCheckBoxVisible = 2131166120;
			rteDistance = 2131166121;
			rteManager_Fragment = 2131166122;
			rteName = 2131166123;
			rtePointCTS = 2131166124;
			rtePointCount = 2131166125;
			rtePointDistance = 2131166126;
			rtePointDistanceTotal = 2131166127;
			rtePointIndex = 2131166128;
			rtePointName = 2131166129;
			rtePointPos = 2131166130;
			rtePoint_alarm_extra_controls = 2131166131;
			rteStartTime = 2131166132;
			seekBarLightScreen = 2131166138;
			seekBartcs = 2131166139;
			spinnerText = 2131166141;
			switch_ais_cpaalarm = 2131166147;
			switch_ais_filter_range = 2131166148;
			switch_ais_predicted_track = 2131166149;
			switch_ais_showlabelsnotmoving = 2131166150;
			switch_ais_showmmsi = 2131166151;
			switch_ais_shownamelabels = 2131166152;
			switch_ais_shownotmoving = 2131166153;
			switch_ais_showsize = 2131166154;
			switch_ais_showspeedlabels = 2131166155;
			switch_ais_showvrel = 2131166156;
			switch_alarm_depth = 2131166157;
			switch_alarm_depth_sound = 2131166158;
			switch_alarm_depth_visual = 2131166159;
			switch_alarm_routepoint = 2131166160;
			switch_alarm_routepoint_sound = 2131166161;
			switch_alarm_routepoint_visual = 2131166162;
			switch_alarm_routeswitch = 2131166163;
			switch_alarm_routeswitch_sound = 2131166164;
			switch_alarm_routeswitch_visual = 2131166165;
			switch_followModeChartUp = 2131166167;
			switch_followModeCompass = 2131166168;
			switch_followModeCourseUp = 2131166169;
			switch_fullscreen = 2131166170;
			switch_labelbackground = 2131166172;
			switch_news_shoownewscenter_startup = 2131166173;
			switch_preventsleep = 2131166174;
			switch_route_autoswitch = 2131166175;
			switch_route_showdistance = 2131166176;
			switch_route_shownamelabel = 2131166177;
			switch_route_showpasstime = 2131166178;
			switch_soundalarm = 2131166180;
			switch_tracknames = 2131166181;
			switch_userwptnames = 2131166182;
			switch_wptsubnames = 2131166184;
			switch_wwnetwork_loadnetwork = 2131166185;
			switch_wwnetwork_showinlandbe = 2131166186;
			switch_wwnetwork_showinlandde = 2131166187;
			switch_wwnetwork_showinlandfr = 2131166188;
			switch_wwnetwork_showinlandnl = 2131166189;
			switch_wwnetwork_showsectionkms = 2131166190;
			switch_wwnetwork_showstructurelabels = 2131166191;
			switch_wwnetwork_showstructurenamelabels = 2131166192;
			switch_wwnetwork_showstructures = 2131166193;
			switch_wwnetwork_showwwnetwork = 2131166194;
			textViewRaw = 2131166216;
			textViewSounderOffsets = 2131166220;
			textViewWptName = 2131166228;
			textViewWptSubName = 2131166229;
			textViewWptValueCTS = 2131166230;
			textViewWptValueDTG = 2131166231;
			textViewWptValueLightChar = 2131166232;
			textViewWptValuePositionLat = 2131166233;
			textViewWptValuePositionLong = 2131166234;
			textViewWptValueType = 2131166235;
			// This toggleButton_ block assigns 2131166239 to …284, skipping only …274, which
			// toggleButton_windstrength already holds as an inline constant.
			toggleButton_bsh_baltic_sea = 2131166239;
			toggleButton_bsh_german_baltic = 2131166240;
			toggleButton_bsh_german_bight = 2131166241;
			toggleButton_bsh_north_sea = 2131166242;
			toggleButton_currents = 2131166243;
			toggleButton_harmonie_precip = 2131166244;
			toggleButton_harmonie_press = 2131166245;
			toggleButton_harmonie_temp = 2131166246;
			toggleButton_harmonie_wind = 2131166247;
			toggleButton_nltides_currents = 2131166248;
			toggleButton_nltides_levels = 2131166249;
			toggleButton_noaa_precip = 2131166250;
			toggleButton_noaa_press = 2131166251;
			toggleButton_noaa_temp = 2131166252;
			toggleButton_noaa_wind = 2131166253;
			toggleButton_noaa_windstrength = 2131166254;
			toggleButton_noaawaves_waves = 2131166255;
			toggleButton_precip = 2131166256;
			toggleButton_press = 2131166257;
			toggleButton_rws_kustfijn_currents = 2131166258;
			toggleButton_rws_kustfijn_depths = 2131166259;
			toggleButton_rws_kustfijn_levels = 2131166260;
			toggleButton_rws_waves_gooi_eem_meer = 2131166261;
			toggleButton_rws_waves_ijsselmeer = 2131166262;
			toggleButton_rws_waves_ketel_vosse_meer = 2131166263;
			toggleButton_rws_waves_markermeer = 2131166264;
			toggleButton_rws_waves_north_sea = 2131166265;
			toggleButton_rws_waves_zwartemeer = 2131166266;
			toggleButton_temp = 2131166267;
			toggleButton_ugrib_precip = 2131166268;
			toggleButton_ugrib_press = 2131166269;
			toggleButton_ugrib_wind = 2131166270;
			toggleButton_ugrib_windstrength = 2131166271;
			toggleButton_waves = 2131166272;
			toggleButton_wind = 2131166273;
			toggleButton_yrno_ce_precip = 2131166275;
			toggleButton_yrno_ce_press = 2131166276;
			toggleButton_yrno_ce_temp = 2131166277;
			toggleButton_yrno_ce_wind = 2131166278;
			toggleButton_yrno_ce_windstrength = 2131166279;
			toggleButton_yrno_ne_precip = 2131166280;
			toggleButton_yrno_ne_press = 2131166281;
			toggleButton_yrno_ne_temp = 2131166282;
			toggleButton_yrno_ne_wind = 2131166283;
			toggleButton_yrno_ne_windstrength = 2131166284;
			trackAverageSpeed = 2131166286;
			trackLength = 2131166287;
			trackName = 2131166289;
			trackStartTime = 2131166290;
			trackTimeTotal = 2131166291;
			track_list = 2131166292;
			trackmanager_item_container = 2131166294;
			trackmanager_newnames = 2131166295;
			trackmanager_rename_edittext = 2131166296;
			tvAboutAppLoggedInAsValue = 2131166298;
			tvAppHWkeyValue = 2131166300;
			tvAppVersionValue = 2131166302;
			tvApp_name = 2131166303;
			tvAvailableSetInfo = 2131166305;
			tvAvailableSetName = 2131166306;
			tvAvailableSetsDesc = 2131166307;
			tvAvailableSetsShopLink = 2131166308;
			tvCheckFiles = 2131166310;
			tvCheckUpdates = 2131166311;
			tvDeveloper = 2131166314;
			tvFeatures = 2131166319;
			tvGpsAlertMsg = 2131166321;
			tvInstrFullDescription = 2131166322;
			tvInstrFullName = 2131166323;
			tvListViewEmpty = 2131166324;
			tvMessage = 2131166325;
			tvName = 2131166326;
			tvProductPrice = 2131166327;
			tvRtePointsRouteName = 2131166328;
			tvSubscribed = 2131166332;
			tvTitle = 2131166334;
			tvTrackman_Lite = 2131166335;
			tvTrialDate = 2131166336;
			uiDivider = 2131166341;
			uiDivider1 = 2131166342;
			uiDivider2 = 2131166343;
			unit_ship_cruisespeed = 2131166344;
			viewInstrFullApplyMagneticDeclination = 2131166355;
			wptDistance = 2131166361;
			wptGroupsCheckBoxGrp = 2131166362;
			wptGroupsGrpName = 2131166363;
			wptGroupsWptCount = 2131166364;
			wptInfoBox = 2131166365;
			wptManager_Fragments = 2131166366;
			wptManager_Pager = 2131166367;
			wptName = 2131166369;
			wptSubName = 2131166370;
			wptTypeImage = 2131166371;
		}
    }

    public static final class Drawable2 {
        public static final int background = 2131099648;
        public static final int background_datetime_view = 2131099649;
        public static final int background_inscreen_notification = 2131099650;
        public static final int background_light = 2131099651;
        public static final int bg_advertisement = 2131099652;
        public static final int btn_close = 2131099655;
        public static final int btn_ctrl_pause = 2131099656;
        public static final int btn_ctrl_record = 2131099657;
        public static final int btn_ctrl_stop = 2131099658;
        public static final int btn_dimscreen = 2131099659;
        public static final int btn_disabled = 2131099660;
        public static final int btn_hud_bck = 2131099661;
        public static final int btn_hud_date = 2131099662;
        public static final int btn_hud_fwd = 2131099663;
        public static final int btn_hud_hide = 2131099664;
        public static final int btn_main = 2131099665;
        public static final int btn_menu_background = 2131099666;
        public static final int btn_selector = 2131099668;
        public static final int btn_shop_selector = 2131099669;
        public static final int btn_shop_selector_green = 2131099670;
        public static final int btn_target_locate = 2131099673;
        public static final int btn_togglebutton_selector = 2131099674;
        public static final int btn_wgpsdrd_settings_down = 2131099675;
        public static final int btn_wgpsdrd_settings_up = 2131099676;
        public static final int button_dis = 2131099677;
        public static final int button_down = 2131099678;
        public static final int button_down_shop = 2131099679;
        public static final int button_down_success_shop = 2131099680;
        public static final int button_up = 2131099681;
        public static final int button_up_shop = 2131099683;
        public static final int button_up_success_shop = 2131099684;
        public static final int checkbox_chckd = 2131099688;
        public static final int checkbox_disbld = 2131099689;
        public static final int checkbox_light_off = 2131099690;
        public static final int checkbox_light_on = 2131099691;
        public static final int checkbox_sel = 2131099693;
        public static final int checkbox_sel_chckd = 2131099694;
        public static final int checkbox_sel_radio = 2131099695;
        public static final int close = 2131099696;
        public static final int close_disbld = 2131099697;
        public static final int close_sel = 2131099698;
        public static final int cntrl_solid = 2131099699;
        public static final int cntrl_stroke = 2131099700;
        public static final int common_full_open_on_phone = 2131099701;
        public static final int common_google_signin_btn_icon_dark = 2131099702;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099703;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099704;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131099705;
        public static final int common_google_signin_btn_icon_disabled = 2131099706;
        public static final int common_google_signin_btn_icon_light = 2131099707;
        public static final int common_google_signin_btn_icon_light_focused = 2131099708;
        public static final int common_google_signin_btn_icon_light_normal = 2131099709;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131099710;
        public static final int common_google_signin_btn_text_dark = 2131099711;
        public static final int common_google_signin_btn_text_dark_focused = 2131099712;
        public static final int common_google_signin_btn_text_dark_normal = 2131099713;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131099714;
        public static final int common_google_signin_btn_text_disabled = 2131099715;
        public static final int common_google_signin_btn_text_light = 2131099716;
        public static final int common_google_signin_btn_text_light_focused = 2131099717;
        public static final int common_google_signin_btn_text_light_normal = 2131099718;
        public static final int common_google_signin_btn_text_light_normal_background = 2131099719;
        public static final int cursor_white = 2131099720;
        public static final int default_icon = 2131099721;
        public static final int default_overlay = 2131099722;
        public static final int dialog_bg = 2131099723;
        public static final int dialog_clean = 2131099724;
        public static final int dialog_hud = 2131099725;
        public static final int feyenoord = 2131099726;
        public static final int folders1 = 2131099727;
        public static final int googleg_disabled_color_18 = 2131099728;
        public static final int googleg_standard_color_18 = 2131099729;
        public static final int gradient_bg2 = 2131099731;
        public static final int gradient_bg_buttonbar = 2131099732;
        public static final int gradient_bg_half = 2131099733;
        public static final int gradient_bg_hover = 2131099734;
        public static final int gradient_bg_hud1 = 2131099735;
        public static final int gradient_bg_hud2 = 2131099736;
        public static final int gradient_bg_hud3 = 2131099737;
        public static final int ic_center_active_down = 2131099739;
        public static final int ic_center_active_up = 2131099740;
        public static final int ic_center_down = 2131099741;
        public static final int ic_center_up = 2131099742;
        public static final int ic_cntr_act = 2131099743;
        public static final int ic_cntr_down = 2131099744;
        public static final int ic_cntr_up = 2131099745;
        public static final int ic_connection_bt = 2131099746;
        public static final int ic_connection_intgps = 2131099748;
        public static final int ic_connection_tcp = 2131099749;
        public static final int ic_connection_udp = 2131099750;
        /**
         * The ic_flag_ drawables run consecutively from 2131099751 to 2131099995. Within that run,
         * the underscore-prefixed group names come before the two-letter codes.
         */
        public static final int ic_flag__african_union_oas = 2131099751;
        public static final int ic_flag__arab_league = 2131099752;
        public static final int ic_flag__asean = 2131099753;
        public static final int ic_flag__caricom = 2131099754;
        public static final int ic_flag__cis = 2131099755;
        public static final int ic_flag__commonwealth = 2131099756;
        public static final int ic_flag__england = 2131099757;
        public static final int ic_flag__european_union = 2131099758;
        public static final int ic_flag__islamic_conference = 2131099759;
        public static final int ic_flag__kosovo = 2131099760;
        public static final int ic_flag__nato = 2131099761;
        public static final int ic_flag__northern_cyprus = 2131099762;
        public static final int ic_flag__northern_ireland = 2131099763;
        public static final int ic_flag__olimpic_movement = 2131099764;
        public static final int ic_flag__opec = 2131099765;
        public static final int ic_flag__red_cross = 2131099766;
        public static final int ic_flag__scotland = 2131099767;
        public static final int ic_flag__somaliland = 2131099768;
        public static final int ic_flag__united_nations = 2131099769;
        public static final int ic_flag__wales = 2131099770;
        public static final int ic_flag_ad = 2131099771;
        public static final int ic_flag_ae = 2131099772;
        public static final int ic_flag_af = 2131099773;
        public static final int ic_flag_ag = 2131099774;
        public static final int ic_flag_ai = 2131099775;
        public static final int ic_flag_al = 2131099776;
        public static final int ic_flag_am = 2131099777;
        public static final int ic_flag_an = 2131099778;
        public static final int ic_flag_ao = 2131099779;
        public static final int ic_flag_aq = 2131099780;
        public static final int ic_flag_ar = 2131099781;
        public static final int ic_flag_as = 2131099782;
        public static final int ic_flag_at = 2131099783;
        public static final int ic_flag_au = 2131099784;
        public static final int ic_flag_aw = 2131099785;
        public static final int ic_flag_az = 2131099786;
        public static final int ic_flag_ba = 2131099787;
        public static final int ic_flag_bb = 2131099788;
        public static final int ic_flag_bd = 2131099789;
        public static final int ic_flag_be = 2131099790;
        public static final int ic_flag_bf = 2131099791;
        public static final int ic_flag_bg = 2131099792;
        public static final int ic_flag_bh = 2131099793;
        public static final int ic_flag_bi = 2131099794;
        public static final int ic_flag_bj = 2131099795;
        public static final int ic_flag_bm = 2131099796;
        public static final int ic_flag_bn = 2131099797;
        public static final int ic_flag_bo = 2131099798;
        public static final int ic_flag_br = 2131099799;
        public static final int ic_flag_bs = 2131099800;
        public static final int ic_flag_bt = 2131099801;
        public static final int ic_flag_bw = 2131099802;
        public static final int ic_flag_by = 2131099803;
        public static final int ic_flag_bz = 2131099804;
        public static final int ic_flag_ca = 2131099805;
        public static final int ic_flag_cd = 2131099806;
        public static final int ic_flag_cf = 2131099807;
        public static final int ic_flag_cg = 2131099808;
        public static final int ic_flag_ch = 2131099809;
        public static final int ic_flag_ci = 2131099810;
        public static final int ic_flag_ck = 2131099811;
        public static final int ic_flag_cl = 2131099812;
        public static final int ic_flag_cm = 2131099813;
        public static final int ic_flag_cn = 2131099814;
        public static final int ic_flag_co = 2131099815;
        public static final int ic_flag_cr = 2131099816;
        public static final int ic_flag_cu = 2131099817;
        public static final int ic_flag_cv = 2131099818;
        public static final int ic_flag_cy = 2131099819;
        public static final int ic_flag_cz = 2131099820;
        public static final int ic_flag_de = 2131099821;
        public static final int ic_flag_dj = 2131099822;
        public static final int ic_flag_dk = 2131099823;
        public static final int ic_flag_dm = 2131099824;
        public static final int ic_flag_do = 2131099825;
        public static final int ic_flag_dz = 2131099826;
        public static final int ic_flag_ec = 2131099827;
        public static final int ic_flag_ee = 2131099828;
        public static final int ic_flag_eg = 2131099829;
        public static final int ic_flag_eh = 2131099830;
        public static final int ic_flag_empty = 2131099831;
        public static final int ic_flag_er = 2131099832;
        public static final int ic_flag_es = 2131099833;
        public static final int ic_flag_et = 2131099834;
        public static final int ic_flag_fi = 2131099835;
        public static final int ic_flag_fj = 2131099836;
        public static final int ic_flag_fm = 2131099837;
        public static final int ic_flag_fo = 2131099838;
        public static final int ic_flag_fr = 2131099839;
        public static final int ic_flag_ga = 2131099840;
        public static final int ic_flag_gb = 2131099841;
        public static final int ic_flag_gd = 2131099842;
        public static final int ic_flag_ge = 2131099843;
        public static final int ic_flag_gg = 2131099844;
        public static final int ic_flag_gh = 2131099845;
        public static final int ic_flag_gi = 2131099846;
        public static final int ic_flag_gl = 2131099847;
        public static final int ic_flag_gm = 2131099848;
        public static final int ic_flag_gn = 2131099849;
        public static final int ic_flag_gp = 2131099850;
        public static final int ic_flag_gq = 2131099851;
        public static final int ic_flag_gr = 2131099852;
        public static final int ic_flag_gt = 2131099853;
        public static final int ic_flag_gu = 2131099854;
        public static final int ic_flag_gw = 2131099855;
        public static final int ic_flag_gy = 2131099856;
        public static final int ic_flag_hk = 2131099857;
        public static final int ic_flag_hn = 2131099858;
        public static final int ic_flag_hr = 2131099859;
        public static final int ic_flag_ht = 2131099860;
        public static final int ic_flag_hu = 2131099861;
        public static final int ic_flag_id = 2131099862;
        public static final int ic_flag_ie = 2131099863;
        public static final int ic_flag_il = 2131099864;
        public static final int ic_flag_im = 2131099865;
        public static final int ic_flag_in = 2131099866;
        public static final int ic_flag_iq = 2131099867;
        public static final int ic_flag_ir = 2131099868;
        public static final int ic_flag_is = 2131099869;
        public static final int ic_flag_it = 2131099870;
        public static final int ic_flag_je = 2131099871;
        public static final int ic_flag_jm = 2131099872;
        public static final int ic_flag_jo = 2131099873;
        public static final int ic_flag_jp = 2131099874;
        public static final int ic_flag_ke = 2131099875;
        public static final int ic_flag_kg = 2131099876;
        public static final int ic_flag_kh = 2131099877;
        public static final int ic_flag_ki = 2131099878;
        public static final int ic_flag_km = 2131099879;
        public static final int ic_flag_kn = 2131099880;
        public static final int ic_flag_kp = 2131099881;
        public static final int ic_flag_kr = 2131099882;
        public static final int ic_flag_kw = 2131099883;
        public static final int ic_flag_ky = 2131099884;
        public static final int ic_flag_kz = 2131099885;
        public static final int ic_flag_la = 2131099886;
        public static final int ic_flag_lb = 2131099887;
        public static final int ic_flag_lc = 2131099888;
        public static final int ic_flag_li = 2131099889;
        public static final int ic_flag_lk = 2131099890;
        public static final int ic_flag_lr = 2131099891;
        public static final int ic_flag_ls = 2131099892;
        public static final int ic_flag_lt = 2131099893;
        public static final int ic_flag_lu = 2131099894;
        public static final int ic_flag_lv = 2131099895;
        public static final int ic_flag_ly = 2131099896;
        public static final int ic_flag_ma = 2131099897;
        public static final int ic_flag_mc = 2131099898;
        public static final int ic_flag_md = 2131099899;
        public static final int ic_flag_me = 2131099900;
        public static final int ic_flag_mg = 2131099901;
        public static final int ic_flag_mh = 2131099902;
        public static final int ic_flag_mk = 2131099903;
        public static final int ic_flag_ml = 2131099904;
        public static final int ic_flag_mm = 2131099905;
        public static final int ic_flag_mn = 2131099906;
        public static final int ic_flag_mo = 2131099907;
        public static final int ic_flag_mq = 2131099908;
        public static final int ic_flag_mr = 2131099909;
        public static final int ic_flag_ms = 2131099910;
        public static final int ic_flag_mt = 2131099911;
        public static final int ic_flag_mu = 2131099912;
        public static final int ic_flag_mv = 2131099913;
        public static final int ic_flag_mw = 2131099914;
        public static final int ic_flag_mx = 2131099915;
        public static final int ic_flag_my = 2131099916;
        public static final int ic_flag_mz = 2131099917;
        public static final int ic_flag_na = 2131099918;
        public static final int ic_flag_nc = 2131099919;
        public static final int ic_flag_ne = 2131099920;
        public static final int ic_flag_ng = 2131099921;
        public static final int ic_flag_ni = 2131099922;
        public static final int ic_flag_nl = 2131099923;
        public static final int ic_flag_no = 2131099924;
        public static final int ic_flag_np = 2131099925;
        public static final int ic_flag_nr = 2131099926;
        public static final int ic_flag_nz = 2131099927;
        public static final int ic_flag_om = 2131099928;
        public static final int ic_flag_pa = 2131099929;
        public static final int ic_flag_pe = 2131099930;
        public static final int ic_flag_pf = 2131099931;
        public static final int ic_flag_pg = 2131099932;
        public static final int ic_flag_ph = 2131099933;
        public static final int ic_flag_pk = 2131099934;
        public static final int ic_flag_pl = 2131099935;
        public static final int ic_flag_pr = 2131099936;
        public static final int ic_flag_ps = 2131099937;
        public static final int ic_flag_pt = 2131099938;
        public static final int ic_flag_pw = 2131099939;
        public static final int ic_flag_py = 2131099940;
        public static final int ic_flag_qa = 2131099941;
        public static final int ic_flag_re = 2131099942;
        public static final int ic_flag_ro = 2131099943;
        public static final int ic_flag_rs = 2131099944;
        public static final int ic_flag_ru = 2131099945;
        public static final int ic_flag_rw = 2131099946;
        public static final int ic_flag_sa = 2131099947;
        public static final int ic_flag_sb = 2131099948;
        public static final int ic_flag_sc = 2131099949;
        public static final int ic_flag_sd = 2131099950;
        public static final int ic_flag_se = 2131099951;
        public static final int ic_flag_sg = 2131099952;
        public static final int ic_flag_si = 2131099953;
        public static final int ic_flag_sk = 2131099954;
        public static final int ic_flag_sl = 2131099955;
        public static final int ic_flag_sm = 2131099956;
        public static final int ic_flag_sn = 2131099957;
        public static final int ic_flag_so = 2131099958;
        public static final int ic_flag_sr = 2131099959;
        public static final int ic_flag_st = 2131099960;
        public static final int ic_flag_sv = 2131099961;
        public static final int ic_flag_sy = 2131099962;
        public static final int ic_flag_sz = 2131099963;
        public static final int ic_flag_tc = 2131099964;
        public static final int ic_flag_td = 2131099965;
        public static final int ic_flag_tg = 2131099966;
        public static final int ic_flag_th = 2131099967;
        public static final int ic_flag_tj = 2131099968;
        public static final int ic_flag_tl = 2131099969;
        public static final int ic_flag_tm = 2131099970;
        public static final int ic_flag_tn = 2131099971;
        public static final int ic_flag_to = 2131099972;
        public static final int ic_flag_tr = 2131099973;
        public static final int ic_flag_tt = 2131099974;
        public static final int ic_flag_tv = 2131099975;
        public static final int ic_flag_tw = 2131099976;
        public static final int ic_flag_tz = 2131099977;
        public static final int ic_flag_ua = 2131099978;
        public static final int ic_flag_ug = 2131099979;
        public static final int ic_flag_uk = 2131099980;
        public static final int ic_flag_us = 2131099981;
        public static final int ic_flag_uy = 2131099982;
        public static final int ic_flag_uz = 2131099983;
        public static final int ic_flag_va = 2131099984;
        public static final int ic_flag_vc = 2131099985;
        public static final int ic_flag_ve = 2131099986;
        public static final int ic_flag_vg = 2131099987;
        public static final int ic_flag_vi = 2131099988;
        public static final int ic_flag_vn = 2131099989;
        public static final int ic_flag_vu = 2131099990;
        public static final int ic_flag_ws = 2131099991;
        public static final int ic_flag_ye = 2131099992;
        public static final int ic_flag_za = 2131099993;
        public static final int ic_flag_zm = 2131099994;
        public static final int ic_flag_zw = 2131099995;
        public static final int ic_hud_bck = 2131099996;
        public static final int ic_hud_bck_dwn = 2131099997;
        public static final int ic_hud_date = 2131099998;
        public static final int ic_hud_date_dwn = 2131099999;
        public static final int ic_hud_ffwd = 2131100000;
        public static final int ic_hud_ffwd_dwn = 2131100001;
        public static final int ic_hud_fwd = 2131100002;
        public static final int ic_hud_fwd_dwn = 2131100003;
        public static final int ic_hud_hide = 2131100004;
        public static final int ic_hud_hide_dwn = 2131100005;
        public static final int ic_hud_showonchart = 2131100006;
        public static final int ic_instrrmonitor_down = 2131100007;
        public static final int ic_instrrmonitor_up = 2131100008;
        public static final int ic_launcher = 2131100009;
        public static final int ic_launcher_1800 = 2131100010;
        public static final int ic_main_ac_down = 2131100015;
        public static final int ic_main_ac_up = 2131100016;
        public static final int ic_main_dwn = 2131100017;
        public static final int ic_main_un_down = 2131100018;
        public static final int ic_main_un_up = 2131100019;
        public static final int ic_main_up = 2131100020;
        public static final int ic_map_down = 2131100021;
        public static final int ic_map_up = 2131100022;
        public static final int ic_mnu_chart = 2131100023;
        public static final int ic_mnu_ctrl_pause_dwn = 2131100024;
        public static final int ic_mnu_ctrl_pause_up = 2131100025;
        public static final int ic_mnu_ctrl_record_dwn = 2131100026;
        public static final int ic_mnu_ctrl_record_up = 2131100027;
        public static final int ic_mnu_ctrl_stop_dwn = 2131100028;
        public static final int ic_mnu_ctrl_stop_up = 2131100029;
        public static final int ic_mnu_data = 2131100030;
        public static final int ic_mnu_instrument = 2131100031;
        public static final int ic_mnu_meteo = 2131100032;
        public static final int ic_mnu_mob = 2131100033;
        public static final int ic_mnu_route = 2131100034;
        public static final int ic_mnu_show = 2131100035;
        public static final int ic_mnu_track = 2131100036;
        public static final int ic_mnu_waypoint = 2131100037;
        public static final int ic_routemanager_down = 2131100039;
        public static final int ic_routemanager_up = 2131100040;
        public static final int ic_settings_down = 2131100041;
        public static final int ic_settings_up = 2131100042;
        public static final int ic_splash = 2131100049;
        public static final int ic_target_locate_dwn = 2131100050;
        public static final int ic_target_locate_up = 2131100051;
        public static final int ic_waypoints_down = 2131100052;
        public static final int ic_waypoints_up = 2131100053;
        public static final int img_adv_chartoverview = 2131100054;
        public static final int img_adv_hardware = 2131100055;
        public static final int img_adv_wingps_5 = 2131100056;
        public static final int img_adv_wingps_marine = 2131100057;
        public static final int img_splash_1800 = 2131100059;
        public static final int img_splash_1811 = 2131100060;
        public static final int img_splash_wingps_marine_lite = 2131100062;
        public static final int img_splashl = 2131100063;
        public static final int kompasroos = 2131100064;
        public static final int kompasroos_zwart = 2131100065;
        public static final int list_selector = 2131100066;
        public static final int list_tbutton = 2131100068;
        public static final int main_compass = 2131100069;
        public static final int main_compass_needle = 2131100070;
        public static final int main_container = 2131100071;
        public static final int menu_button_selector_ac = 2131100072;
        public static final int menu_button_selector_un = 2131100073;
        public static final int menu_instrmon_selector = 2131100076;
        public static final int menu_map_selector = 2131100077;
        public static final int menu_settings_selector = 2131100078;
        public static final int menu_wptmanager_selector = 2131100079;
        public static final int meteo_btn = 2131100080;
        public static final int meteo_btn_down = 2131100081;
        public static final int meteo_btn_down_small = 2131100082;
        public static final int meteo_btn_small = 2131100083;
        public static final int notification_action_background = 2131100084;
        public static final int notification_bg = 2131100085;
        public static final int notification_bg_low = 2131100086;
        public static final int notification_bg_low_normal = 2131100087;
        public static final int notification_bg_low_pressed = 2131100088;
        public static final int notification_bg_normal = 2131100089;

    

        /**
         * Each value here slots between two values of the first list. For example, btn_checkbox
         * (2131099654) falls between bg_advertisement (…652) and btn_close (…655), and
         * btn_radiobox (…667) falls between btn_menu_background (…666) and btn_selector (…668).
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
        /**
         * notification_bg_normal_pressed is 2131100090, directly after notification_bg_normal
         * (…089) in the first list.
         */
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

    public static final class Dimen {

        /**
         * The Dimen values run from 2131034112 to 2131034179, one per line in declaration order.
         * Each value is an identifier, not a size, so a caller that reads
         * activity_horizontal_margin gets 2131034112, not a margin.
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
        public static final int width_advertentie = 2131034179;
        }

    public static final class Color2 {

        /**
         * The Color2 values run from 2130968576 to 2130968624, one per line in declaration order.
         * This block sits exactly 65536 below Dimen's, so no color id equals a dimension id.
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
        public static final int white_transperant = 2130968624;
        }
}
