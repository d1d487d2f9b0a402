package com.seltefen.stwingpsmarinelibrary;

// Resource identifier constants for views and controls.
public final class ResourceIds {

    /**
     * Every member is a static final int, so each one is a single fixed value with no per-instance
     * state. Those given a constant initializer are compile-time constants, and javac copies their
     * values into every class that reads them. So changing one of those numbers only takes effect
     * in callers after they are recompiled too. A constant that is stale but still compiles gives
     * no error; it just refers to a different number.
     */
    public static final class Ids {
        /**
         * This is a blank final with no initializer, so it is not a compile-time constant. Java
         * requires it to be definitely assigned exactly once during class initialization, before
         * any read. Callers read the field at run time instead of getting a copied value. For the
         * same reason it cannot be used as a case label in a switch statement; use if/else
         * comparisons for fields declared this way. The same applies to every other field in this
         * class declared without "= value".
         */
        public static final int connectionList;
        /**
         * The initialized values rise in the same order as the field names. connection_address
         * through connection_thumbnail run 2131165861, 2131165862, 2131165863, 2131165864,
         * 2131165865, 2131165866, one step per name. No two initialized values in this class are
         * equal. An ID written by hand should not reuse a number already listed here, or two
         * controls would share one identifier.
         */
        public static final int connection_address = 2131165861;
        public static final int connection_enabled = 2131165862;
        public static final int connection_list_image = 2131165863;
        public static final int connection_name = 2131165864;
        public static final int connection_status = 2131165865;
        public static final int connection_thumbnail = 2131165866;
        /**
         * connections_spinner sits between connection_thumbnail (2131165866) and contact
         * (2131165868) but has no initializer. So its value comes from the class's static
         * initialization, not from this declaration, and it cannot be assumed from its neighbours.
         */
        public static final int connections_spinner;
        public static final int contact = 2131165868;
        public static final int dark = 2131165870;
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
        /**
         * The field name is spelled "lenght" and callers must use it exactly as spelled. Renaming
         * it, or its partner unit_ship_lenght, breaks every reference at compile time.
         */
        public static final int editText_ship_lenght;
        public static final int editText_ship_mindepthtolerance;
        public static final int editText_ship_mmsi;
        public static final int editText_ship_name;
        public static final int editText_ship_width;
        public static final int editText_track_interval;
        /**
         * editText_track_points is the only editText_ field with a constant initializer.
         * editText_track_interval just above it is a blank final, even though the two are declared
         * side by side.
         */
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
        public static final int hudInfoLayoutTitleCOG = 2131165942;
        public static final int hudInfoLayoutTitleCTS = 2131165943;
        public static final int hudInfoLayoutTitleDTG = 2131165944;
        public static final int hudInfoLayoutTitleETA = 2131165945;
        public static final int hudInfoLayoutTitleSOG = 2131165946;
        public static final int hudInfoLayoutTitleTTG = 2131165947;
        /**
         * The hudInfoLayoutTitle fields are constants, 2131165942 through 2131165947. Their
         * hudInfoLayoutValue counterparts (COG, CTS, DTG, ETA, Pos, SOG, TTG) are blank finals.
         * There is a Value entry for Pos but no Title entry, so code that walks these as
         * title/value pairs must treat Pos on its own.
         */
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
        /**
         * menu_wptmanager_sortmode has a constant initializer, but the sort-mode entries beside it
         * are blank finals. A switch over menu IDs can use this one as a case label but not
         * menu_wptmanager_sortmode_dist or menu_wptmanager_sortmode_name.
         */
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
        /**
         * The field name is spelled "shoownewscenter". References must match that spelling, as
         * must the matching tv_news_shoownewscenter_startup, which has a constant initializer
         * unlike this switch.
         */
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
        /**
         * toggleButton_windstrength is the only toggleButton_ field given a constant value. It can
         * appear in a switch case label, but its siblings such as toggleButton_wind or
         * toggleButton_yrno_ce_windstrength cannot. Code that handles all toggle buttons together
         * has to compare them at run time.
         */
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
        public static final int tvAboutAppLoggedInAs = 2131166297;
        public static final int tvAboutAppLoggedInAsValue;
        /**
         * tvAppHWkey is a constant and tvAppHWkeyValue is a blank final. The label/value pairs
         * here (tvAppVersion/tvAppVersionValue, tvAboutAppLoggedInAs/tvAboutAppLoggedInAsValue)
         * follow the same split. So the label ID of each pair is fixed at compile time and the
         * value ID is settled at class initialization.
         */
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
        public static final int uiDivider;
        public static final int uiDivider1;
        public static final int uiDivider2;
        public static final int unit_ship_cruisespeed;
        /**
         * In the unit_ship_ group, only unit_ship_cruisespeed is a blank final. The rest, from
         * unit_ship_depth 2131166345 to unit_ship_width 2131166351, rise by one per name, followed
         * by unit_sounderkeel 2131166352 and unit_soundersurface 2131166353. The matching
         * editText_ship_ fields above are all blank finals, so each input and its unit label are
         * resolved differently.
         */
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
        public static final int wptDistance;
        public static final int wptGroupsCheckBoxGrp;
        public static final int wptGroupsGrpName;
        public static final int wptGroupsWptCount;
        public static final int wptInfoBox;
        public static final int wptManager_Fragments;
        public static final int wptManager_Pager;
        /**
         * wptManager_PagerTabStrip has a constant value, while wptManager_Pager and
         * wptManager_Fragments are blank finals. Only the tab strip's ID can be compared in a
         * switch.
         */
        public static final int wptManager_PagerTabStrip = 2131166368;
        public static final int wptName;
        public static final int wptSubName;
        public static final int wptTypeImage;
    }
}
