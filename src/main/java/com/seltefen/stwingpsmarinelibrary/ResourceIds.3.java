package com.seltefen.stwingpsmarinelibrary;

/** @noinspection unused*/
public final class ResourceIds {

	/**
	 * Each field given a number here is a compile-time constant, so Java copies its value into
	 * every class that reads it at build time. After changing a number, rebuild every caller as
	 * well, or those classes keep using the old value.
	 */
	public static final class StringIds {


		/**
		 * Values rise with the alphabetical order of the names, not with their order in this list.
		 * zwartemeer holds the largest number, 2131559529, while the statuscheck names on the next
		 * lines sit near 2131559234. Look a value up by name, never by its position here.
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
		public static final int struct_nooperation;
		public static final int struct_operation_dailyexcept;
		public static final int struct_operation_daily;
		public static final int struct_until;
		public static final int struct_operationtime_commercial;
		public static final int struct_operationtime_recreation;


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
		 * Declaration order and numeric order differ in this block. structureinfo_structtype is
		 * 2131559305 but is listed before structmanager at 2131559270. Sorted by name, the values
		 * run from structaddress at 2131559266 up to structvhf at 2131559306.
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


		public static final int text_no_name;
		public static final int title_activity_iab = 2131559331;
		public static final int title_activity_user_account = 2131559355;
		public static final int title_activity_chart_manager = 2131559322;
		public static final int title_activity_seltefen_advertisements = 2131559352;
		public static final int title_activity_statuscheck = 2131559351;
		public static final int title_activity_chart_info = 2131559321;
		/**
		 * title_activity_status_check (2131559350) and title_activity_statuscheck (2131559351) are
		 * separate constants despite their near-equal names. The same holds for gps_settings and
		 * gpssettings, and for available_chart_sets and available_chartsets, further down. Using
		 * one in place of the other selects a different entry.
		 */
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
		public static final int trackmanager_wingps_tracks;
		public static final int trackmanager_wingps_gpxtracks;
		public static final int trackmanager_wingps_gpxtrack = 2131559385;
		public static final int trackmanager_lite = 2131559382;


		public static final int title_legend = 2131559363;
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
		 * Labels 1 to 9 hold 2131559398 to 2131559406 and values 1 to 9 hold 2131559408 to
		 * 2131559416. Each ValueN is therefore LabelN plus 10, and 2131559407 is skipped by both
		 * series. The gap means the label and value series cannot be treated as one run.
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
		 * These numbers follow the sorted names, not the label and value pairing. LabelName is
		 * 2131559391, LabelRange 2131559392 and LabelSog 2131559393, then ValueClass 2131559394
		 * comes before ValueName 2131559395. ValueClass has no matching label constant.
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
		public static final int tv_pleasewait;;
		public static final int tv_nosignal;
		public static final int tv_edit;
		public static final int tv_remove;
		public static final int tv_disabled;
		public static final int tv_enabled;
		public static final int tv_timed;
		/**
		 * tv_off (2131559449) and tv_on (2131559450) are adjacent only because their names sort
		 * next to each other. Neither value should be derived from the other by adding or
		 * subtracting 1.
		 */
		public static final int tv_off=2131559449;
		public static final int tv_on=2131559450;
		public static final int tv_loggedinas=2131559444;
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

		public static final int tidestations;
		public static final int tides;
		public static final int wind=2131559499;
		public static final int windstrength;;
		public static final int waves=2131559497;;
		public static final int temperature;;
		public static final int wind_direction;

		public static final int western_baltic;

		public static final int url_ad_charts;;
		public static final int url_ad_marine;
		public static final int url_ad_seltefen;
		public static final int url_ad_marine_buy;
		public static final int url_ad_charts_buy;
		public static final int wwnetwork_loadtitle = 2131559520;
		public static final int wwnetwork_loadmsg = 2131559519;
		public static final int wwnetwork_loading = 2131559518;
		public static final int wwsectiondir_n;;
		public static final int wwsectiondir_nw;;
		public static final int wwsectiondir_w;;
		public static final int wwsectiondir_sw;;
		public static final int wwsectiondir_s;;
		public static final int wwsectiondir_se;;
		public static final int wwsectiondir_e;;
		public static final int wwsectiondir_ne;;

		public static final int title_open_gl = 2131559369;
		/**
		 * The _nl and _wadden variants (2131559372 and 2131559373) are distinct from
		 * title_rws_kustfijn declared above, and each selects its own entry.
		 */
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
		public static final int useraccount_description_app;
		public static final int useraccount_description_free;
		public static final int useraccount_description_create = 2131559483;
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
		 * The three position formats appear here in descending numeric order, 2131559454,
		 * 2131559453 and 2131559452, because the numbers follow name order. Reference each format
		 * by its name rather than stepping through them by arithmetic.
		 */
		public static final int tv_posformat_dms = 2131559454;
		public static final int tv_posformat_dm = 2131559453;
		public static final int tv_posformat_d = 2131559452;

		public static final int title_activity_longclickdialog = 2131559336;

		public static final int values_none;
		public static final int values_some;
		public static final int values_all;

		public static final int tv_knots = 2131559443;
		public static final int tv_kmh = 2131559442;

		public static final int title_activity_show_on_chart_dialog = 2131559345;

		public static final int tv_intro = 2131559441;

		public static final int tv_connected = 2131559428;
		public static final int tv_settings = 2131559458;
		public static final int tv_appversion = 2131559423;
		public static final int tv_websiteurl = 2131559469;
		public static final int tv_promo_code = 2131559456;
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

	}
}
