package com.seltefen.stwingpsmarinelibrary;

/**
 * Resource identifier constants.
 */
public final class ResourceIds {

    /**
     * Each constant names one string entry by an int id. Names are kept in plain character-code
     * order, with upper case before lower case, and the assigned values climb by one per name in
     * that same order. Neighbouring assigned values leave no free number, so a name inserted in
     * the middle cannot take a value between its neighbours.
     */
    public static final class StringIds {
        /**
         * These are compile-time constants, so the Java compiler copies each value into every
         * class that reads it. A changed number here does not reach callers that were already
         * compiled until they are rebuilt as well. Values must also stay distinct: a switch using
         * two of these ids as case labels will not compile if they share a number.
         */
        public static final int main_rating_button_exit_directly=2131558799;
        public static final int main_rating_button_later=2131558800;
        public static final int main_rating_button_no=2131558801;
        public static final int main_rating_button_rate=2131558802;
        public static final int main_rating_message=2131558803;
        /**
         * This closes the rating names at 2131558804. Counting from
         * main_rating_button_exit_directly at 2131558799, the six rating names use six consecutive
         * values.
         */
        public static final int main_rating_title=2131558804;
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
        /**
         * markermeer sits 22 above main_rating_title (2131558826 - 2131558804). The 21 mantype
         * names listed between them span that gap.
         */
        public static final int markermeer=2131558826;
        public static final int menu_about=2131558827;
        public static final int menu_advertisements=2131558828;
        public static final int menu_ais_list=2131558829;
        public static final int menu_chart=2131558830;
        public static final int menu_data=2131558831;
        public static final int menu_instruments=2131558832;
        public static final int menu_meteo=2131558833;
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
        /**
         * The capital 'O' sorts before 'f', so levelOptions (2131558861) comes before levelfactor
         * (2131558862). With a sort that ignores case these two would swap places, and the numbers
         * would no longer follow the listing order.
         */
        public static final int meteotides_levelOptions=2131558861;
        public static final int meteotides_levelfactor=2131558862;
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
        public static final int meteotides_title_ask_for_download;
        public static final int meteotides_title_ask_for_update=2131558881;
        public static final int meteotides_to;
        public static final int meteotides_updatenow=2131558883;
        public static final int meteotides_updateunavailable;
        public static final int no_connection=2131558885;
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
        public static final int permission_rationale_location;
        public static final int permission_rationale_location_title;
        public static final int playkey=2131558901;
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
        public static final int settings_confirm_intern_to_sd;
        public static final int settings_confirm_intern_to_sd_KITKAT=2131559001;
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
        public static final int settings_storage_location_internal;
        public static final int settings_storage_location_sdcard;
        public static final int settings_switch_display_instruments_cog=2131559051;
        public static final int settings_switch_display_instruments_cog_sog=2131559052;
        public static final int settings_switch_display_instruments_pos=2131559053;
        public static final int settings_switch_display_instruments_sat=2131559054;
        public static final int settings_switch_display_instruments_sog=2131559055;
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
        public static final int shop_noconnection;
        public static final int shop_noupgrades;
        public static final int shop_promo_code=2131559134;
        public static final int shop_promo_desc=2131559135;
        public static final int shop_promo_title=2131559136;
        public static final int shop_psuc_chart;
        public static final int shop_psuc_text;
        public static final int shop_psuc_text2;
        public static final int shop_psuc_title;
        public static final int shop_psuc_title_chart;
        public static final int shop_purchase;
        public static final int shop_purchased;
        public static final int shop_renew=2131559144;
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
        /**
         * '_' sorts before 'o', so every show_ name precedes the showonchart names.
         * show_wwstructures ends at 2131559176 and showonchart_dimscreen follows at 2131559177.
         */
        public static final int showonchart_dimscreen=2131559177;
        public static final int showonchart_hide_ui=2131559178;
        public static final int splash_hdr_1=2131559179;
        public static final int splash_hdr_2=2131559180;
        /**
         * This name takes its place in the same single sequence purely by its spelling. It sits at
         * 2131559181, directly after splash_hdr_2 (2131559180) and before the statuscheck names.
         */
        public static final int status_bar_notification_info_overflow=2131559181;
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
        /**
         * The next assigned value, statuscheck_acterror_titlepromo at 2131559199, is six above
         * this one. The five names listed between them span that gap.
         */
        public static final int statuscheck_acterror_invalidlicense=2131559193;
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
        /**
         * This is six above statuscheck_download_msg (2131559218 - 2131559212). The five names
         * listed between them, from statuscheck_download_new through statuscheck_emailsdiffer,
         * span that gap.
         */
        public static final int statuscheck_instructions_to_select_sdcard_LOLLIPOP =2131559218;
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
        public static final int statuscheck_purchase;
        public static final int statuscheck_pwdsdiffer;
        public static final int statuscheck_pwdshort;
        /**
         * This is the last and highest value. The span from 2131558799 to 2131559233 covers 435
         * numbers, the same as the 435 names in this class, so no number in the range is skipped
         * or repeated by the ordering.
         */
        public static final int statuscheck_question_copy_charts_to_internal=2131559233;
    }
}
