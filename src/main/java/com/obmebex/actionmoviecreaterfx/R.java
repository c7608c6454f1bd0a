package com.obmebex.actionmoviecreaterfx;

public final class R {
    public static final class attr {
    }

    public static final class color {
        public static final int green = 2131099648;
        public static final int greencolor = 2131099649;
        public static final int red = 2131099650;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
    }

    public static final class drawable {
        public static final int _299 = 2130837504;
        public static final int _799 = 2130837505;
        public static final int aircraft_attack = 2130837506;
        public static final int aircraft_crash = 2130837507;
        public static final int airstrike = 2130837508;
        public static final int alien_attack = 2130837509;
        public static final int anchor = 2130837510;
        public static final int app_icon = 2130837511;
        public static final int background = 2130837512;
        public static final int banner_bg = 2130837513;
        public static final int banner_name = 2130837514;
        public static final int barrels_explosion = 2130837515;
        public static final int battle_tank = 2130837516;
        public static final int bomb_attack = 2130837517;
        public static final int buy_button = 2130837518;
        public static final int buynow = 2130837519;
        public static final int cancel_button = 2130837520;
        public static final int container_crash = 2130837521;
        public static final int dev_info = 2130837522;
        public static final int dialog_body = 2130837523;
        public static final int dialog_footer = 2130837524;
        public static final int dialog_title = 2130837525;
        public static final int dino_attack = 2130837526;
        public static final int disable_save_button = 2130837527;
        public static final int done_button = 2130837528;
        public static final int drager = 2130837529;
        public static final int dragonfire = 2130837530;
        public static final int drohne = 2130837531;
        public static final int dynamite = 2130837532;
        public static final int effact1 = 2130837533;
        public static final int effact2 = 2130837534;
        public static final int effact3 = 2130837535;
        public static final int effact4 = 2130837536;
        public static final int getpack = 2130837537;
        public static final int go_button = 2130837538;
        public static final int gunship_attack = 2130837539;
        public static final int hand_grenade = 2130837540;
        public static final int helicopter_attack = 2130837541;
        public static final int helicopter_crash = 2130837542;
        public static final int hide_screen = 2130837543;
        public static final int info_button = 2130837544;
        public static final int leftpad = 2130837545;
        public static final int link1 = 2130837546;
        public static final int link2 = 2130837547;
        public static final int mega_pack = 2130837548;
        public static final int meteor_impackt = 2130837549;
        public static final int movie_strip = 2130837550;
        public static final int notify_panel_notification_icon_bg = 2130837551;
        public static final int offsound_button = 2130837552;
        public static final int onsound_button = 2130837553;
        public static final int pack_background = 2130837554;
        public static final int play_button = 2130837555;
        public static final int processing = 2130837556;
        public static final int processing_bar = 2130837557;
        public static final int progress = 2130837558;
        public static final int rc_dynamite = 2130837559;
        public static final int rec_big_button = 2130837560;
        public static final int rec_button = 2130837561;
        public static final int recyclebin = 2130837562;
        public static final int rightpad = 2130837563;
        public static final int robot_drohne = 2130837564;
        public static final int rocket_louncher = 2130837565;
        public static final int roundcorner = 2130837566;
        public static final int save_button = 2130837567;
        public static final int screen_button = 2130837568;
        public static final int share_button = 2130837569;
        public static final int start = 2130837570;
        public static final int start_name = 2130837571;
        public static final int stop_button = 2130837572;
        public static final int target = 2130837573;
        public static final int target_stage = 2130837574;
        public static final int text1 = 2130837575;
        public static final int text2 = 2130837576;
        public static final int thum1 = 2130837577;
        public static final int thum2 = 2130837578;
        public static final int title_roundcorner = 2130837579;
        public static final int ufo_attack = 2130837580;
        public static final int ufo_crash = 2130837581;
        public static final int video_background = 2130837582;
        public static final int window = 2130837583;
        public static final int windownew = 2130837584;
    }

    public static final class id {
        public static final int CameraView = 2131296329;
        public static final int action_settings = 2131296347;
        public static final int appIcon = 2131296340;
        public static final int banner_layout = 2131296259;
        public static final int btn_effect_close = 2131296267;
        public static final int btn_effect_gallery = 2131296264;
        public static final int btn_effect_get_mega_pack = 2131296269;
        public static final int btn_effect_info = 2131296265;
        public static final int btn_effect_preview_close = 2131296260;
        public static final int btn_effect_preview_info = 2131296257;
        public static final int btn_effect_preview_recording = 2131296258;
        public static final int btn_effect_sound = 2131296266;
        public static final int btn_gallery_close = 2131296272;
        public static final int btn_info_close = 2131296275;
        public static final int btn_info_email = 2131296280;
        public static final int btn_info_website_link = 2131296274;
        public static final int btn_megapack_buy = 2131296295;
        public static final int btn_megapack_price = 2131296297;
        public static final int btn_megapck_close = 2131296292;
        public static final int btn_pack_close = 2131296299;
        public static final int btn_pack_price = 2131296301;
        public static final int btn_start_go = 2131296281;
        public static final int btn_videoedit_close = 2131296320;
        public static final int btn_videoedit_play = 2131296318;
        public static final int btn_videoedit_save = 2131296319;
        public static final int btn_videopreview_close = 2131296326;
        public static final int btn_videopreview_delete = 2131296325;
        public static final int btn_videopreview_play = 2131296323;
        public static final int btn_videopreview_share = 2131296324;
        public static final int btn_videorecording_close = 2131296332;
        public static final int btn_videorecording_record = 2131296334;
        public static final int chronometer1 = 2131296331;
        public static final int description = 2131296346;
        public static final int donwload_layout = 2131296283;
        public static final int downloaderDashboard = 2131296285;
        public static final int frame_videoedit_img = 2131296308;
        public static final int frame_videoedit_video = 2131296310;
        public static final int grid_effects = 2131296270;
        public static final int img_effect_banner = 2131296262;
        public static final int img_effect_grid = 2131296335;
        public static final int img_gallery_banner = 2131296271;
        public static final int img_info_banner = 2131296273;
        public static final int img_info_dev = 2131296278;
        public static final int img_info_layout = 2131296276;
        public static final int img_info_text1 = 2131296277;
        public static final int img_info_text2 = 2131296279;
        public static final int img_mega_pack_banner = 2131296291;
        public static final int img_megapack_thum1 = 2131296294;
        public static final int img_megapck_thum2 = 2131296296;
        public static final int img_pack_banner = 2131296298;
        public static final int img_pack_effect1 = 2131296302;
        public static final int img_pack_effect2 = 2131296303;
        public static final int img_pack_effect3 = 2131296304;
        public static final int img_pack_effect4 = 2131296305;
        public static final int img_pack_effectnumber = 2131296306;
        public static final int img_videoedit_frame = 2131296309;
        public static final int img_videoedit_thumb = 2131296316;
        public static final int img_videoedit_videoView = 2131296311;
        public static final int img_videorecording_overlay = 2131296333;
        public static final int leftpadLayout = 2131296336;
        public static final int linearLayout1 = 2131296300;
        public static final int mediaplayer_video = 2131296338;
        public static final int notificationLayout = 2131296339;
        public static final int progressAsFraction = 2131296286;
        public static final int progressAsPercentage = 2131296287;
        public static final int progressAverageSpeed = 2131296289;
        public static final int progressBar = 2131296288;
        public static final int progressTimeRemaining = 2131296290;
        public static final int progress_bar = 2131296345;
        public static final int progress_bar_frame = 2131296344;
        public static final int progress_text = 2131296341;
        public static final int record_leftpadLayout = 2131296327;
        public static final int record_rightpadLayout = 2131296328;
        public static final int relative_close_layout = 2131296307;
        public static final int relative_effect_gridlayout = 2131296261;
        public static final int relative_effect_rightSide_layout = 2131296263;
        public static final int relative_gid_layout = 2131296268;
        public static final int relative_layout = 2131296282;
        public static final int relative_mega_layout = 2131296293;
        public static final int rightpadLayout = 2131296337;
        public static final int seek_videoedit_effectset = 2131296315;
        public static final int statusText = 2131296284;
        public static final int time_remaining = 2131296343;
        public static final int title = 2131296342;
        public static final int txt_videoedit_seconds = 2131296317;
        public static final int txt_videorecording_effect_name = 2131296330;
        public static final int video_effect_preview = 2131296256;
        public static final int video_videopreview = 2131296321;
        public static final int videoedit_progress_text = 2131296314;
        public static final int videoedit_progressbar = 2131296313;
        public static final int videoedit_progresslayout = 2131296312;
        public static final int videostart_progress = 2131296322;
    }

    public static final class layout {
        public static final int activity_effect_preview = 2130903040;
        public static final int activity_effects = 2130903041;
        public static final int activity_gallery = 2130903042;
        public static final int activity_info = 2130903043;
        public static final int activity_main = 2130903044;
        public static final int activity_megapack = 2130903045;
        public static final int activity_pack = 2130903046;
        public static final int activity_videoedit = 2130903047;
        public static final int activity_videopreview = 2130903048;
        public static final int activity_videorecording = 2130903049;
        public static final int delete_dialog = 2130903050;
        public static final int effect_gridview = 2130903051;
        public static final int mediaplayerview = 2130903052;
        public static final int status_bar_ongoing_event_progress_bar = 2130903053;
    }

    public static final class menu {
        public static final int main = 2131230720;
    }

    public static final class string {
        public static final int action_settings = 2130968600;
        public static final int app_name = 2130968599;
        public static final int hello_world = 2130968601;
        public static final int kilobytes_per_second = 2130968596;
        public static final int notification_download_complete = 2130968576;
        public static final int notification_download_failed = 2130968577;
        public static final int state_completed = 2130968583;
        public static final int state_connecting = 2130968581;
        public static final int state_downloading = 2130968582;
        public static final int state_failed = 2130968595;
        public static final int state_failed_cancelled = 2130968594;
        public static final int state_failed_fetching_url = 2130968592;
        public static final int state_failed_sdcard_full = 2130968593;
        public static final int state_failed_unlicensed = 2130968591;
        public static final int state_fetching_url = 2130968580;
        public static final int state_idle = 2130968579;
        public static final int state_paused_by_request = 2130968586;
        public static final int state_paused_network_setup_failure = 2130968585;
        public static final int state_paused_network_unavailable = 2130968584;
        public static final int state_paused_roaming = 2130968589;
        public static final int state_paused_sdcard_unavailable = 2130968590;
        public static final int state_paused_wifi_disabled = 2130968588;
        public static final int state_paused_wifi_unavailable = 2130968587;
        public static final int state_unknown = 2130968578;
        public static final int text_button_cancel = 2130968611;
        public static final int text_button_cancel_verify = 2130968612;
        public static final int text_button_pause = 2130968609;
        public static final int text_button_resume = 2130968610;
        public static final int text_button_resume_cellular = 2130968604;
        public static final int text_button_wifi_settings = 2130968605;
        public static final int text_paused_cellular = 2130968602;
        public static final int text_paused_cellular_2 = 2130968603;
        public static final int text_validation_complete = 2130968607;
        public static final int text_validation_failed = 2130968608;
        public static final int text_verifying_download = 2130968606;
        public static final int time_remaining = 2130968597;
        public static final int time_remaining_notification = 2130968598;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034117;
        public static final int AppTheme = 2131034118;
        public static final int ButtonBackground = 2131034115;
        public static final int MyTheme = 2131034120;
        public static final int NotificationText = 2131034112;
        public static final int NotificationTextSecondary = 2131034116;
        public static final int NotificationTextShadow = 2131034113;
        public static final int NotificationTitle = 2131034114;
        public static final int dialog = 2131034119;
    }
}
