package com.seltefen.stwingpsmarinelibrary;

/**
 * Holds int constants only and carries no state; being final, it cannot be subclassed to add or
 * shadow entries.
 */
public final class ResourceIds {

    /**
     * Every constant here with an initializer is a compile-time constant, so javac copies its
     * number into each class that reads it. Changing a number here does not reach callers that
     * were already compiled until they are rebuilt as well.
     */
    public  static  final  class Drawable2 {
        public static final int btn_checkbox;
        public static final int check;
        public static final int check_incomplete;
        public static final int checkbox;
        public static final int checkbox_radio;
        public static final int btn_radiobox;
        /**
         * Values rise in the same order as the names, which are sorted, with some numbers skipped:
         * 2131099652 is followed by 2131099655, and 2131100042 by 2131100049. Keep every value
         * unique, because two names sharing a number could not be told apart by code that holds
         * only the int.
         */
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
        public static final int button_up_disabled_shop;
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
        /**
         * Each dark sign-in entry has a light twin numbered 5 higher: icon_dark is 2131099702 and
         * icon_light is 2131099707, and text_dark is 2131099711 and text_light is 2131099716.
         * Renumbering one side alone breaks that pairing.
         */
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
        public static final int gradient_bg;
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
        public static final int ic_connection_empty;
        public static final int ic_connection_intgps = 2131099748;
        public static final int ic_connection_tcp = 2131099749;
        public static final int ic_connection_udp = 2131099750;
        /**
         * Names with a double underscore come before the two-letter names and get lower numbers,
         * because the order is plain character order and '_' (0x5F) sorts before any lowercase
         * letter (0x61 and up). That puts 2131099751..2131099770 ahead of ic_flag_ad at
         * 2131099771.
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
        /**
         * ic_flag_empty keeps its sorted place between ic_flag_eh and ic_flag_er, so its number,
         * 2131099831, falls inside the flag run. The span from ic_flag_ad to ic_flag_zw
         * (2131099771..2131099995, 225 values) is therefore not made up of two-letter names alone.
         */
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
        /**
         * The flag run ends at 2131099995, and numbering continues into the hud entries without a
         * gap. A new flag added in sorted order cannot take a free number here unless existing
         * entries are renumbered.
         */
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
        public static final int ic_led_green;
        public static final int ic_led_off;
        public static final int ic_led_orange;
        public static final int ic_led_red;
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
        public static final int ic_notification;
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
        public static final int list_selector2;
        public static final int list_tbutton = 2131100068;
        public static final int main_compass = 2131100069;
        public static final int main_compass_needle = 2131100070;
        public static final int main_container = 2131100071;
        public static final int menu_button_selector_ac = 2131100072;
        public static final int menu_button_selector_un = 2131100073;
        public static final int menu_follow_active_selector;
        public static final int menu_follow_selector;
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
        /**
         * This is the highest value in the class. Any new entry must stay at or below
         * Integer.MAX_VALUE, 2147483647, which leaves 2147483647 - 2131100089 = 16383558 more
         * numbers before the int would wrap to a negative value.
         */
        public static final int notification_bg_normal = 2131100089;

    }
    
}
