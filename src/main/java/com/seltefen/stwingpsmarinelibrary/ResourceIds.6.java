package com.seltefen.stwingpsmarinelibrary;

/**
 * Holder for the integer ids that the app's views, menus and settings rows are looked up by. The
 * class is final and holds only nested constant groups, so callers read it statically and never
 * extend it.
 */
public final class ResourceIds {

	/**
	 * Names here follow character-code order: capitals first, then underscore, then lowercase. The
	 * values rise with that order. So an id's place in the list tells roughly where its value
	 * sits, and a new entry keeps the pattern only if it goes where its name sorts.
	 */
	public static final class Ids {

		/**
		 * Every initialised value shares the high bits 0x7f07. That keeps them positive as Java
		 * ints: 0x7f0700e9 is 2131165417, which is the form the number takes when printed in
		 * decimal. Because this is a static final int with a constant initialiser, it is a
		 * constant expression. Classes that use it copy the number in when they are compiled, so
		 * changing it does not reach them until they are compiled again.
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
		 * This field and every other one declared without an initialiser is not a constant
		 * expression. It cannot serve as a case label in a switch, and readers take its value at
		 * run time instead of having it copied in. Adding or removing an initialiser therefore
		 * changes how each use site compiles.
		 */
		public static final int LngprsMnu_CreateActWaypoint;

		public static final int LngprsMnu_CreateRoute;

		public static final int LngprsMnu_DataPlotter;

		public static final int LngprsMnu_DelRoute;

		public static final int LngprsMnu_DelRoutePoint;

		public static final int LngprsMnu_DelWaypoint;

		public static final int LngprsMnu_EditRTEPoint;

		/**
		 * This shows the rise of one per name across a run of entries. InfolabelWind is
		 * 0x7f0700f2, and this entry, eight names later, is 0x7f0700fa. The seven menu names in
		 * between account for 0xf3 through 0xf9.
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
		 * LoadingNewscenter is 0x7f07010f, twenty-one entries after the divider at 0x7f0700fa
		 * (0xfa + 21 = 0x10f). So the step of one holds across the whole Lngprs group.
		 */
		public static final int LoadingNewscenter=0x7f07010f;

		public static final int LockFall;

		public static final int LongprsMnu_ButtonStopRouteWhileNotClickingRoute;

		public static final int LongprsMnu_ClickonChart;

		public static final int LongprsMnu_ClickonRoute;

		public static final int LongprsMnu_ClickonWaypoint;

		public static final int LongprsMnu_StopRouteWhileNotClickingRoute;

		public static final int MTSettingsDialog_color;

		public static final int MTSettingsDialog_data_available;

		public static final int MTSettingsDialog_level;

		public static final int MTSettingsDialog_levelFactor;

		public static final int MTSettingsDialog_levelFactor_value;

		public static final int MTSettingsDialog_levelOptions;

		public static final int MTSettingsDialog_levelOptions_spinner;

		/**
		 * The suffixes after "level" sort by character code: 'F' (0x46), then 'O' (0x4F), then '_'
		 * (0x5F). So levelFactor and levelOptions and their children come before level_value,
		 * which lands at 0x7f07011d.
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

		public static final int MTSettings_tv1=0x7f07012d;

		public static final int MTSettings_tv2=0x7f07012e;

		/**
		 * MT_bsh_from (0x7f07012f) comes right after MTSettings_tv2 (0x7f07012e) because 'S' sorts
		 * before '_'. The Meteo and Mnu groups further down come after every MT_ name because
		 * lowercase 'e' and 'n' sort after '_'.
		 */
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
		 * MeteoTidesGeneralSettings at 0x7f07013a is eleven past MT_bsh_from at 0x7f07012f. That
		 * matches the eleven names from MT_bsh_from through MT_yrno_ne_from.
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
		 * Mnu_btns is 0x7f07015d. It sorts after every Mnu_bt name because 'n' follows 'W' and the
		 * other capitals, and before the Mnu_rowbt names because 'b' precedes 'r'.
		 */
		public static final int Mnu_btns=0x7f07015d;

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
		 * Newscenter at 0x7f070168 follows the three MtSettings spinners. They sort after Mnu_
		 * because 't' comes after 'n', and they take 0x165 through 0x167.
		 */
		public static final int Newscenter=0x7f070168;

		public static final int Notifications_area_hud;

		public static final int Plus_Layout;

		public static final int RelativeLayout1=0x7f07016b;

		public static final int Scalebar_hud;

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
		 * The SettingField, SettingsButton, SettingsComment and SettingsTitle groups form one
		 * unbroken rising run. Their values are meant to be compared only for equality, never used
		 * as offsets from a group's first entry.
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

		public static final int SettingsCommentLightScreen;

		public static final int SettingsCommentTilecachesize;

		public static final int SettingsCommentTrackInterval=0x7f070194;

		public static final int SettingsCommentTrackPoints=0x7f070195;

		public static final int SettingsCommentUnits=0x7f070196;

		public static final int SettingsCommentUnitsCoords=0x7f070197;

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

		/**
		 * SettingsTitleWaypoints (0x7f0701f5) sorts after the SettingsTitleWWNetwork names because
		 * 'a' follows 'W'. The next entry, SettingsTitleWptSubNames, is one higher because 'p'
		 * follows 'a'.
		 */
		public static final int SettingsTitleWaypoints=0x7f0701f5;

		public static final int SettingsTitleWptSubNames=0x7f0701f6;

		public static final int SettingsValueTitleTrackInterval=0x7f0701f7;

		public static final int SettingsValueTitleTrackPoints=0x7f0701f8;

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

		public static final int Settings_Pager;

		public static final int Settings_PagerTabStrip=0x7f070205;

		public static final int Settings_content=0x7f070206;

		public static final int Settings_content_container;

		public static final int Settings_content_singleframe=0x7f070208;

		public static final int Settings_menu_fragment=0x7f070209;

		public static final int ShowAIS;

		public static final int ShowBorders;

		public static final int ShowCompass;

		public static final int ShowDistCircles;

		public static final int ShowInstrumentInfo;

		public static final int ShowLatLon;

		public static final int ShowMeteo;

		/**
		 * ShowOnChart_Dialog is 0x7f070211, between ShowMeteo and ShowRoute. A capital 'O' sorts
		 * after 'M' and before 'R', so the lowercase-"on" ShowonChartButtonOK entry further down
		 * is a separate name with its own id.
		 */
		public static final int ShowOnChart_Dialog=0x7f070211;

		public static final int ShowRoute;

		public static final int ShowScale;

		public static final int ShowSmartLabels;

		public static final int ShowSubTitleChart=0x7f070215;

		public static final int ShowSubTitleNavigation=0x7f070216;

		public static final int ShowSubTitleUI=0x7f070217;

		public static final int ShowTimebar;

		/**
		 * ShowTitle at 0x7f070219 comes after ShowSubTitleUI (0x7f070217) and ShowTimebar, because
		 * "Sub" sorts before "Tim" and "Timebar" before "Title".
		 */
		public static final int ShowTitle=0x7f070219;

		public static final int ShowTrack;

		public static final int ShowWPnames;

		public static final int ShowWWNetwork;

		public static final int ShowWWStructureLabels;

		public static final int ShowWWStructures;

		public static final int ShowWaypoints;

		public static final int ShowWindvector;

		/**
		 * ShowonChartButtonOK (0x7f070221) sorts after every Show name with a capital third
		 * letter, since lowercase 'o' sorts after all capitals. It differs from ShowOnChart_Dialog
		 * only in case, so the two must not be confused when looking ids up by name.
		 */
		public static final int ShowonChartButtonOK=0x7f070221;

		public static final int TableLayoutRWSKustfijn;

		public static final int Time_hud;

		public static final int Time_hud_content;

		public static final int Time_hud_fwd;

		public static final int TitleStructurePassages;

		public static final int TvLoadingNewscenter=0x7f070227;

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
		 * The lowercase-initial names begin here. action0 is 0x7f070247, one past
		 * UserAccountStreet at 0x7f070246, because every capital-initial name sorts ahead of every
		 * lowercase one.
		 */
		public static final int action0=0x7f070247;

		public static final int action_container=0x7f070248;

		public static final int action_divider=0x7f070249;

		public static final int action_image=0x7f07024a;

		public static final int action_settings=0x7f07024b;

		public static final int action_text=0x7f07024c;

		public static final int actions=0x7f07024d;

		/**
		 * The values are not gap-free. actions is 0x7f07024d and adjust_height is 0x7f07024f. Code
		 * must therefore never derive one id by adding an offset to another; each must be read
		 * from its own field.
		 */
		public static final int adjust_height=0x7f07024f;

		public static final int adjust_width=0x7f070250;

		/**
		 * aisBtnFind is 0x7f070254, five past adjust_width at 0x7f070250. This is another place
		 * where a neighbour's value plus one would give the wrong id.
		 */
		public static final int aisBtnFind=0x7f070254;

		public static final int aisInfoObjectsLabel=0x7f070255;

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

		public static final int buttonActPromo=0x7f07026e;

		public static final int buttonAddBtConnection=0x7f07026f;

		public static final int buttonApps=0x7f070270;

		public static final int buttonCancel=0x7f070271;

		public static final int buttonChDlCancel;

		public static final int buttonCharts=0x7f070273;

		public static final int buttonConnect=0x7f070274;

		public static final int buttonContinue=0x7f070275;

		/**
		 * The button ids skip here as well. buttonContinue is 0x7f070275 and buttonIab is
		 * 0x7f070277, then buttonIabPurchase 0x7f070278 and buttonNext 0x7f07027a, so no id in
		 * this group can be found by counting from another.
		 */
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

		public static final int cbInstrFullApplyMagneticDeclination;

		public static final int cbInstrFullEnabled;

		public static final int cbInstrFullGPSFilter;

		public static final int chartInfoBox;

		public static final int chartInfoFieldName;

		public static final int chartInfoFieldValue;

		/**
		 * chartManager_Fragments (0x7f070291) and chartManager_PagerTabStrip (0x7f070293) bracket
		 * chartManager_Pager. An underscore followed by 'F' sorts before 'P', and "Pager" sorts
		 * before "PagerTabStrip" because a name sorts before any longer name that starts with it.
		 */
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

		/**
		 * check_disclaimer is 0x7f07029f and chronometer is 0x7f0702a0. 'e' sorts before 'r', and
		 * the values cross from 0x29f to 0x2a0 with a plain step of one.
		 */
		public static final int check_disclaimer=0x7f07029f;

		public static final int chronometer=0x7f0702a0;

		public static final int closing_button;

	}
}
