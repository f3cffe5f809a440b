package com.alvizo.android.motoxtreme;

public final class R {
    public static final class anim {
        public static final int wave_scale=0x7f040000;
    }
    public static final class array {
        public static final int training_string_array=0x7f090000;
    }
    public static final class attr {
        public static final int backgroundColor=0x7f010000;
        public static final int keywords=0x7f010003;
        public static final int primaryTextColor=0x7f010001;
        public static final int refreshInterval=0x7f010004;
        public static final int secondaryTextColor=0x7f010002;
    }
    public static final class color {
        public static final int countdown_background=0x7f060001;
        public static final int help_background=0x7f060002;
        public static final int my_score=0x7f060003;
        public static final int pause_background=0x7f060000;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int bike=0x7f020001;
        public static final int brick=0x7f020002;
        public static final int coin=0x7f020003;
        public static final int finish=0x7f020004;
        public static final int font=0x7f020005;
        public static final int go_off=0x7f020006;
        public static final int go_on=0x7f020007;
        public static final int heyzap_button=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int levelbackground=0x7f02000a;
        public static final int levelbike=0x7f02000b;
        public static final int lock=0x7f02000c;
        public static final int menu=0x7f02000d;
        public static final int menubackground=0x7f02000e;
        public static final int mine=0x7f02000f;
        public static final int music=0x7f020010;
        public static final int mute=0x7f020011;
        public static final int pflx_sdk_adbar_arrow=0x7f020012;
        public static final int pflx_sdk_adbar_background=0x7f020013;
        public static final int pflx_sdk_divider=0x7f020014;
        public static final int setting=0x7f020015;
        public static final int spring=0x7f020016;
        public static final int start=0x7f020017;
        public static final int stop_off=0x7f020018;
        public static final int stop_on=0x7f020019;
        public static final int trainingbike=0x7f02001a;
        public static final int trophy=0x7f02001b;
        public static final int uturn=0x7f02001c;
        public static final int wheel=0x7f02001d;
        public static final int zoomin=0x7f02001e;
        public static final int zoomout=0x7f02001f;
    }
    public static final class id {
        public static final int TextView01=0x7f0a0001;
        public static final int ad=0x7f0a000f;
        public static final int backgroundimageview=0x7f0a0002;
        public static final int body_text=0x7f0a0023;
        public static final int button_layout=0x7f0a002d;
        public static final int buttonplay=0x7f0a0007;
        public static final int buttonselect=0x7f0a0017;
        public static final int buttonskip=0x7f0a0008;
        public static final int dialog_activity=0x7f0a0000;
        public static final int footer=0x7f0a001f;
        public static final int gallery=0x7f0a000c;
        public static final int glsurfaceview=0x7f0a0011;
        public static final int header=0x7f0a0020;
        public static final int header_image=0x7f0a0021;
        public static final int heyzap=0x7f0a000e;
        public static final int list_body_text=0x7f0a002a;
        public static final int list_header_text=0x7f0a0028;
        public static final int list_offer_checkbox=0x7f0a0029;
        public static final int list_offer_image=0x7f0a0027;
        public static final int listview_layout=0x7f0a002c;
        public static final int lockimageview=0x7f0a0003;
        public static final int menu_overlay=0x7f0a0004;
        public static final int menubutton=0x7f0a0015;
        public static final int musicButton=0x7f0a0010;
        public static final int offer_header_text=0x7f0a0022;
        public static final int pflx_close_policies_button=0x7f0a0030;
        public static final int pflx_confirm_button=0x7f0a001c;
        public static final int pflx_decline_text=0x7f0a001b;
        public static final int pflx_logo=0x7f0a0018;
        public static final int pflx_multi_offers_layout=0x7f0a001d;
        public static final int pflx_multi_privacy_policy=0x7f0a001e;
        public static final int pflx_offer_privacy_policy=0x7f0a0025;
        public static final int pflx_offer_text1=0x7f0a0019;
        public static final int pflx_offer_text2=0x7f0a001a;
        public static final int pflx_offer_top=0x7f0a0026;
        public static final int pflx_other_policies_button=0x7f0a0031;
        public static final int pflx_policy_button_layout=0x7f0a002f;
        public static final int pflx_policy_list_select_button=0x7f0a002b;
        public static final int pflx_privacy_policy_webview=0x7f0a002e;
        public static final int privacy_text=0x7f0a0032;
        public static final int record1=0x7f0a0036;
        public static final int record10=0x7f0a003f;
        public static final int record2=0x7f0a0037;
        public static final int record3=0x7f0a0038;
        public static final int record4=0x7f0a0039;
        public static final int record5=0x7f0a003a;
        public static final int record6=0x7f0a003b;
        public static final int record7=0x7f0a003c;
        public static final int record8=0x7f0a003d;
        public static final int record9=0x7f0a003e;
        public static final int record_heading=0x7f0a0035;
        public static final int record_name=0x7f0a0033;
        public static final int record_time=0x7f0a0034;
        public static final int registration_fields_layout=0x7f0a0024;
        public static final int retrybutton=0x7f0a0016;
        public static final int score_list=0x7f0a0014;
        public static final int setting_heading=0x7f0a0040;
        public static final int setting_send=0x7f0a0042;
        public static final int setting_username=0x7f0a0041;
        public static final int settings=0x7f0a000d;
        public static final int skiptoken1=0x7f0a0009;
        public static final int skiptoken2=0x7f0a000a;
        public static final int skiptoken3=0x7f0a000b;
        public static final int text=0x7f0a0012;
        public static final int text1=0x7f0a0006;
        public static final int text2=0x7f0a0005;
        public static final int textRecord=0x7f0a0013;
    }
    public static final class layout {
        public static final int dialog_activity=0x7f030000;
        public static final int help=0x7f030001;
        public static final int level_view=0x7f030002;
        public static final int levelselector=0x7f030003;
        public static final int levelselectortab=0x7f030004;
        public static final int list_item=0x7f030005;
        public static final int main=0x7f030006;
        public static final int main_select_view=0x7f030007;
        public static final int maintab=0x7f030008;
        public static final int pflx_sdk_adview=0x7f030009;
        public static final int pflx_sdk_dialog_footer=0x7f03000a;
        public static final int pflx_sdk_multi_offer=0x7f03000b;
        public static final int pflx_sdk_offer_confirmation=0x7f03000c;
        public static final int pflx_sdk_offer_list_item=0x7f03000d;
        public static final int pflx_sdk_privacy_list=0x7f03000e;
        public static final int pflx_sdk_privacy_policy=0x7f03000f;
        public static final int pflx_sdk_privacy_text=0x7f030010;
        public static final int record_item=0x7f030011;
        public static final int record_view=0x7f030012;
        public static final int setting_view=0x7f030013;
    }
    public static final class raw {
        public static final int bike=0x7f050000;
        public static final int countdown=0x7f050001;
        public static final int fanfare=0x7f050002;
        public static final int male_death=0x7f050003;
        public static final int mine_explode=0x7f050004;
        public static final int pling=0x7f050005;
        public static final int spring=0x7f050006;
    }
    public static final class string {
        public static final int activity_dialog=0x7f08000c;
        public static final int app_name=0x7f080000;
        public static final int complete=0x7f080002;
        public static final int dialog_activity_text=0x7f08000b;
        public static final int fail=0x7f080003;
        public static final int help_accelerate=0x7f080006;
        public static final int help_brake=0x7f080007;
        public static final int help_pause=0x7f08000a;
        public static final int help_tilt=0x7f080009;
        public static final int help_uturn=0x7f080008;
        public static final int pause=0x7f080001;
        public static final int play=0x7f080004;
        public static final int point_of_game=0x7f080005;
    }
    public static final class style {
        public static final int BelmetixLandscapeMargin=0x7f070000;
        public static final int BelmetixLandscapePadding=0x7f070001;
    }
    public static final class styleable {
        public static final int[] com_admob_android_ads_AdView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int com_admob_android_ads_AdView_backgroundColor=0;
        public static final int com_admob_android_ads_AdView_keywords=3;
        public static final int com_admob_android_ads_AdView_primaryTextColor=1;
        public static final int com_admob_android_ads_AdView_refreshInterval=4;
        public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
    }
}
