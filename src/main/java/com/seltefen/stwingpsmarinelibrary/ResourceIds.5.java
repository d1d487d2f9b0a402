package com.seltefen.stwingpsmarinelibrary;

/**
 * Resource identifiers of the library: menus, layouts, integers and view ids.
 */
public final class ResourceIds {
	
    /**
     * Ids for the entries available_chart_sets through wpts. The 15 values run from 2131361792 to
     * 2131361806 with no gap, rising by one in declaration order.
     */
    public static final class IdResources {
    	/**
    	 * This field has no initializer, so it is a blank final assigned in the static block
    	 * below. It is not a compile-time constant, so it cannot be a switch case label, and other
    	 * classes read it at run time instead of inlining the number.
    	 */
    	public static final int available_chart_sets;
    	public static final int chart_manager;
    	public static final int data_plotter;
    	/**
    	 * A field initialized with a literal is a compile-time constant. Callers compile the
    	 * number into their own code, so a change here reaches them only after they are
    	 * recompiled.
    	 */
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
    		// Java's definite-assignment rule requires every blank final of this class to be
    		// assigned exactly once in this block; a missing or repeated line fails compilation.
    		// The order of the lines has no effect because each right side is a literal.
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
    
	/**
	 * Integer resource ids from 2131230720 to 2131230736. No field here holds 2131230727 through
	 * 2131230732, so a value cannot be found by counting fields from the first one.
	 */
	public static final class IntegerResources {
		public static final int DKW_FRIESE_MEREN = 2131230720;
		/**
		 * DKW_NEDERLAND_BINNEN takes 2131230721 in the static block, one above DKW_FRIESE_MEREN,
		 * which keeps the names and values in step.
		 */
		public static final int DKW_NEDERLAND_BINNEN;
		public static final int DefaultCircleAmount = 2131230722;
		public static final int ScreenUpdate_DefaultInterval = 2131230723;
		public static final int Track_DefaultInterval = 2131230724;
		public static final int appid;
		public static final int cancel_button_image_alpha = 2131230726;
		/**
		 * This field follows cancel_button_image_alpha (2131230726) with a step of 7, not 1,
		 * because the six values between have no field.
		 */
		public static final int google_play_services_version = 2131230733;
		public static final int module;
		public static final int pid;
		public static final int status_bar_notification_info_maxnum = 2131230736;

		static {
			// Reading one of these four fields from another class loads it at run time, and the
			// first such read initializes IntegerResources. The constants above are inlined
			// instead and do not trigger that initialization.
			DKW_NEDERLAND_BINNEN = 2131230721;
			appid = 2131230725;
			module = 2131230734;
			pid = 2131230735;
		}
	}
		
	/**
	 * Layout ids starting at 2131296256. Names are in ASCII order, so an underscore sorts before a
	 * letter: _mtsettings_dialogm (2131296256) comes before activity__web_view_message
	 * (2131296257), which comes before activity_aisfullinfo (2131296258).
	 */
	public static final class LayoutResources {
		public static final int _mtsettings_dialogm = 2131296256;
		public static final int activity__web_view_message = 2131296257;
		/**
		 * Like every field in this class without an initializer, this one gets its value in the
		 * static block. Its number still sits in sequence with its neighbours: 2131296258, between
		 * 2131296257 and the static block's 2131296259.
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
		public static final int activity_hudinfo_backup = 2131296270;
		public static final int activity_iab;
		public static final int activity_iab_main = 2131296272;
		public static final int activity_iab_product_details = 2131296273;
		public static final int activity_iab_test = 2131296274;
		public static final int activity_import;
		public static final int activity_instrument_settings;
		public static final int activity_instruments = 2131296277;
		public static final int activity_instruments2 = 2131296278;
		public static final int activity_instruments_fragment;
		public static final int activity_intro1 = 2131296280;
		public static final int activity_intro2 = 2131296281;
		public static final int activity_intro3 = 2131296282;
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
		/**
		 * The value jumps from 2131296297 to 2131296303. No field holds the five values between,
		 * so positions cannot be derived by counting declarations.
		 */
		public static final int activity_st_arview = 2131296303;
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
		public static final int background = 2131296318;
		public static final int bluetoothlistitem = 2131296319;
		public static final int chartinfo_item;
		public static final int chartmanager_item;
		public static final int chartset_item;
		public static final int color_spinner_row;
		public static final int connection_list_row;
		public static final int connections_spinner_row;
		public static final int dataplotter_settings_listitem = 2131296326;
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
		/**
		 * 2131296359 has no field; dialog and fragment entries end at 2131296358, and this one
		 * takes 2131296360.
		 */
		public static final int iab_list_group = 2131296360;
		public static final int iab_list_item = 2131296361;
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
		public static final int products_item;
		public static final int rtemanager_item;
		public static final int rtepoint_item;
		public static final int spinner_item;
		/**
		 * spinner_item is 2131296390 and this entry is 2131296392; no field holds 2131296391.
		 */
		public static final int trackmanager_item;
		public static final int wptgroups_item;
		public static final int wptmanager_item;

		static {
			// Each blank final of LayoutResources must be assigned exactly once here, or
			// compilation fails. The lines follow the declaration order, and each value keeps the
			// gaps noted above, e.g. activity_settings_adaptive = 2131296294 next to the constant
			// activity_settings_adaptive2 = 2131296295.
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
	
	/**
	 * View ids starting at 2131165184. Declaration order is the ASCII order of the names, and each
	 * value is one higher than the previous field's. For example, AisFullTitleCPA is 2131165193
	 * and AisFullTitleCargo is 2131165194, because 'P' sorts before 'a'.
	 */
	public static final class Ids {
		public static final int AboutText = 2131165184;
		public static final int AisFullAdditional = 2131165185;
		public static final int AisFullInfo = 2131165186;
		public static final int AisFullNavigation = 2131165187;
		public static final int AisFullSafety = 2131165188;
		public static final int AisFullTimeUpdated;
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
		 * Each AisFullValue field except AisFullValueRegistrationFlag has an AisFullTitle field
		 * with the same suffix. The 24 value fields fill 2131165214 to 2131165237, between
		 * AisFullTitleVendor (2131165213) and AisLayAdditionalTitle (2131165238).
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
		 * The AisLay fields come in Title/Value pairs for Additional, Class, Navigation and
		 * Safety, each Value one above its Title.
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
		 * Every Bridge field except BridgeName has a ContainerBridge field with the same suffix.
		 * The 18 Bridge fields take 2131165246 to 2131165263.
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
		 * Worked from the sequence: AisLaySafetyValue is 2131165245, plus the 18 Bridge fields,
		 * plus one gives 2131165264.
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
		public static final int ConnectUserAccountEditEmail;
		public static final int ConnectUserAccountEditPassword;
		public static final int ConnectUserAccountPassword = 2131165276;
		public static final int ContainerBridgeAdress;
		public static final int ContainerBridgeComplexName;
		public static final int ContainerBridgeManDepartment;
		public static final int ContainerBridgeManFaxNr;
		public static final int ContainerBridgeManMailAddress;
		public static final int ContainerBridgeManMailPlace;
		public static final int ContainerBridgeManMailPostalCode;
		public static final int ContainerBridgeManName;
		public static final int ContainerBridgeManPhoneNr;
		/**
		 * Constant among blank finals: the nine ContainerBridge fields before it fill 2131165277
		 * to 2131165285, so this field is 2131165286.
		 */
		public static final int ContainerBridgeManType = 2131165286;
		public static final int ContainerBridgeManVisitAddress;
		public static final int ContainerBridgeManVisitPlace;
		public static final int ContainerBridgePhoneNr;
		public static final int ContainerBridgePlace;
		public static final int ContainerBridgePostalCode;
		/**
		 * ContainerBridgeType is 2131165292. It follows ContainerBridgeManVisitAddress,
		 * ContainerBridgeManVisitPlace, ContainerBridgePhoneNr, ContainerBridgePlace and
		 * ContainerBridgePostalCode at 2131165287 to 2131165291.
		 */
		public static final int ContainerBridgeType = 2131165292;
		public static final int ContainerBridgeVHFRadioChannel;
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
		/**
		 * ContainerSectionVHFReportChannel (2131165304) comes after
		 * ContainerSectionVHFReportCallsign in ASCII order, since 'h' sorts after 'a'.
		 */
		public static final int ContainerSectionVHFReportChannel = 2131165304;
		public static final int ContainerSectionVHFReportOneWay = 2131165305;
		public static final int ContainerSectionVHFSector;
		public static final int ContainerSectionVHFSectorCallsign;
		public static final int ContainerSectionVHFSectorChannel = 2131165308;
		public static final int ContainerSectionVMax;
		public static final int ContainerSectionWidth;
		public static final int ContainerStructureNormallyOpened;
		public static final int ContainerStructureSpecific;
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
		 * InfoValueAvgSog directly follows InfoTitleAvgSog (2131165358). From here on, constants
		 * such as InfoValueDepthAlarmTitle (2131165366) and InfoValueTitleSats (2131165400) sit in
		 * the same unbroken count.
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
		/**
		 * This constant is 2131165412, between InfoValueWindRelSpeedUnit and InfoValueWindTrueDir.
		 * The class's highest shown constant, InfoValueWindTrueTitle, is 2131165414.
		 */
		public static final int InfoValueWindRelTitle = 2131165412;
		public static final int InfoValueWindTrueDir;
		public static final int InfoValueWindTrueTitle = 2131165414;
		public static final int InfoValueWindTrueValue;
		public static final int InfoValueWindUnit;
	}
}
