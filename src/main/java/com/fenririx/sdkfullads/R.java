package com.fenririx.sdkfullads;

public final class R {
    public static final class anim {
        public static final int up_in=0x7f040000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int Black=0x7f050020;
        public static final int bg=0x7f05000c;
        public static final int black=0x7f05000a;
        public static final int black_text=0x7f050013;
        public static final int blackv5=0x7f050021;
        public static final int blue=0x7f050018;
        public static final int blue_bg=0x7f050001;
        public static final int broadcast_green=0x7f05001c;
        public static final int brown=0x7f050008;
        public static final int cyan=0x7f05000b;
        public static final int dark_grey=0x7f050016;
        public static final int ddcolor=0x7f050000;
        public static final int deep_red=0x7f050004;
        public static final int deep_white=0x7f050006;
        public static final int font_color=0x7f050003;
        public static final int fullads_color=0x7f050015;
        public static final int green=0x7f050012;
        public static final int green3=0x7f05001f;
        public static final int greenobutton=0x7f05001b;
        public static final int grey=0x7f050009;
        public static final int light_grey=0x7f050017;
        public static final int mygreen=0x7f050022;
        public static final int newblack=0x7f05000e;
        public static final int newblue=0x7f05000d;
        public static final int notification_desc_color=0x7f05001e;
        public static final int notification_header_color=0x7f05001d;
        public static final int ornage=0x7f05000f;
        public static final int ptcolor=0x7f05001a;
        public static final int purple=0x7f050019;
        public static final int red=0x7f050002;
        public static final int red2=0x7f050007;
        public static final int solid_green=0x7f050014;
        public static final int v2_app_bg=0x7f050010;
        public static final int v2_blue=0x7f050011;
        public static final int white=0x7f050005;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int skip=0x7f020001;
        public static final int skip_btn=0x7f020002;
        public static final int skip_s=0x7f020003;
    }
    public static final class id {
        public static final int action_settings=0x7f0b0007;
        public static final int adsLayout=0x7f0b0003;
        public static final int btn_full_skip=0x7f0b0004;
        public static final int parentContainer=0x7f0b0002;
        public static final int pb_banner_ads=0x7f0b0001;
        public static final int tv_full_adsId=0x7f0b0005;
        public static final int tv_rect_adsId=0x7f0b0006;
        public static final int wv_banner_ads=0x7f0b0000;
    }
    public static final class integer {
        public static final int google_play_services_version=0x7f090000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int engine_banner_ads_format=0x7f030001;
        public static final int engine_full_v5=0x7f030002;
        public static final int engine_rect_v5=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f0a0000;
    }
    public static final class string {
        public static final int action_settings=0x7f070001;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070002;
        public static final int skip=0x7f070003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;

        public static final int AppTheme=0x7f080001;

    }
}
