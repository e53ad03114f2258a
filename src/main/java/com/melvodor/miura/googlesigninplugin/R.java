package com.melvodor.miura.googlesigninplugin;

public final class R {
    public static final class style {
    }

    public static final class string {
        public static final int app_name=0x7f050033;
        public static final int common_google_play_services_enable_button=0x7f050013;
        public static final int common_google_play_services_enable_text=0x7f050014;
        public static final int common_google_play_services_enable_title=0x7f050015;
        public static final int common_google_play_services_install_button=0x7f050016;
        public static final int common_google_play_services_install_text=0x7f050017;
        public static final int common_google_play_services_install_title=0x7f050018;
        public static final int common_google_play_services_notification_ticker=0x7f050019;
        public static final int common_google_play_services_unknown_issue=0x7f05001a;
        public static final int common_google_play_services_unsupported_text=0x7f05001b;
        public static final int common_google_play_services_update_button=0x7f05001c;
        public static final int common_google_play_services_update_text=0x7f05001d;
        public static final int common_google_play_services_update_title=0x7f05001e;
        public static final int common_google_play_services_updating_text=0x7f05001f;
        public static final int common_google_play_services_wear_update_text=0x7f050020;
        public static final int common_open_on_phone=0x7f050021;
        public static final int common_signin_button_text=0x7f050022;
        public static final int common_signin_button_text_long=0x7f050023;
    }

    public static final class layout {
    }

    public static final class integer {
        public static final int google_play_services_version=0x7f0b0003;
    }

    public static final class id {
        public static final int adjust_height=0x7f0a001d;
        public static final int adjust_width=0x7f0a001e;
        public static final int auto=0x7f0a0027;
        public static final int dark=0x7f0a0028;
        public static final int icon_only=0x7f0a0024;
        public static final int light=0x7f0a0029;
        public static final int none=0x7f0a000e;
        public static final int normal=0x7f0a000a;
        public static final int radio=0x7f0a0048;
        public static final int standard=0x7f0a0025;
        public static final int text=0x7f0a0073;
        public static final int text2=0x7f0a0071;
        public static final int wide=0x7f0a0026;
        public static final int wrap_content=0x7f0a0019;
    }

    public static final class dimen {
    }

    public static final class drawable {
        public static final int common_full_open_on_phone=0x7f020055;
        public static final int common_google_signin_btn_icon_dark=0x7f020056;
        public static final int common_google_signin_btn_icon_dark_focused=0x7f020057;
        public static final int common_google_signin_btn_icon_dark_normal=0x7f020058;
        public static final int common_google_signin_btn_icon_dark_normal_background=0x7f020059;
        public static final int common_google_signin_btn_icon_disabled=0x7f02005a;
        public static final int common_google_signin_btn_icon_light=0x7f02005b;
        public static final int common_google_signin_btn_icon_light_focused=0x7f02005c;
        public static final int common_google_signin_btn_icon_light_normal=0x7f02005d;
        public static final int common_google_signin_btn_icon_light_normal_background=0x7f02005e;
        public static final int common_google_signin_btn_text_dark=0x7f02005f;
        public static final int common_google_signin_btn_text_dark_focused=0x7f020060;
        public static final int common_google_signin_btn_text_dark_normal=0x7f020061;
        public static final int common_google_signin_btn_text_dark_normal_background=0x7f020062;
        public static final int common_google_signin_btn_text_disabled=0x7f020063;
        public static final int common_google_signin_btn_text_light=0x7f020064;
        public static final int common_google_signin_btn_text_light_focused=0x7f020065;
        public static final int common_google_signin_btn_text_light_normal=0x7f020066;
        public static final int common_google_signin_btn_text_light_normal_background=0x7f020067;
        public static final int googleg_disabled_color_18=0x7f020068;
        public static final int googleg_standard_color_18=0x7f020069;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark=0x7f090058;
        public static final int common_google_signin_btn_text_dark_default=0x7f090001;
        public static final int common_google_signin_btn_text_dark_disabled=0x7f090002;
        public static final int common_google_signin_btn_text_dark_focused=0x7f090003;
        public static final int common_google_signin_btn_text_dark_pressed=0x7f090004;
        public static final int common_google_signin_btn_text_light=0x7f090059;
        public static final int common_google_signin_btn_text_light_default=0x7f090005;
        public static final int common_google_signin_btn_text_light_disabled=0x7f090006;
        public static final int common_google_signin_btn_text_light_focused=0x7f090007;
        public static final int common_google_signin_btn_text_light_pressed=0x7f090008;
        public static final int common_google_signin_btn_tint=0x7f09005a;
    }

    public static final class attr {
        public static final int buttonSize=0x7f0100c9;
        public static final int circleCrop=0x7f0100b1;
        public static final int colorScheme=0x7f0100ca;
        public static final int imageAspectRatio=0x7f0100b0;
        public static final int imageAspectRatioAdjust=0x7f0100af;
        public static final int scopeUris=0x7f0100cb;
    }

    public static final class array {
    }

    public static final class styleable {
        public static final int[] LoadingImageView={ 0x7f0100af, 0x7f0100b0, 0x7f0100b1 };
        public static final int LoadingImageView_circleCrop=0x00000002;
        public static final int LoadingImageView_imageAspectRatio=0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust=0x00000000;
        public static final int[] SignInButton={ 0x7f0100c9, 0x7f0100ca, 0x7f0100cb };
        public static final int SignInButton_buttonSize=0x00000000;
        public static final int SignInButton_colorScheme=0x00000001;
        public static final int SignInButton_scopeUris=0x00000002;
    }
}
