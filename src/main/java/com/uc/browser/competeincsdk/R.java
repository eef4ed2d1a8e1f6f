package com.uc.browser.competeincsdk;

final public class R {
    public static final class color {
        public static final int baidu = 2131427531;
        public static final int dialog_bg = 2131427664;
        public static final int dialog_btn = 2131427665;
        public static final int dialog_hint_one = 2131427667;
        public static final int dialog_hint_two = 2131427668;
        public static final int dialog_tv_install = 2131427680;
        public static final int et_baidu = 2131427684;
        public static final int et_baidu_hint = 2131427685;
        public static final int gridview_item_normal = 2131427686;
        public static final int gridview_item_press = 2131427687;
        public static final int search_activity_background = 2131427846;
        public static final int tv_baidu = 2131427881;
    }

    public static final class dimen {
        public static final int baidu_button_hight = 2131296339;
        public static final int baidu_button_width = 2131296340;
        public static final int baidu_gridview_linewidth = 2131296341;
        public static final int baidu_gridview_text_hight = 2131296342;
        public static final int baidu_gridview_text_size = 2131296343;
        public static final int baidu_gridview_text_width = 2131296344;
        public static final int baidu_gridview_top = 2131296345;
        public static final int baidu_layout_hight = 2131296346;
        public static final int baidu_layout_padding = 2131296347;
        public static final int baidu_layout_width = 2131296348;
        public static final int baidu_logo_bottom = 2131296349;
        public static final int baidu_logo_hight = 2131296350;
        public static final int baidu_logo_top = 2131296351;
        public static final int baidu_logo_width = 2131296352;
        public static final int baidu_textsize = 2131296353;
        public static final int baidu_textview_hight = 2131296354;
        public static final int baidu_textview_padding_left = 2131296355;
        public static final int baidu_textview_width = 2131296356;
        public static final int dialog_btn_closed = 2131296401;
        public static final int dialog_btn_install_hight = 2131296402;
        public static final int dialog_btn_install_width = 2131296403;
        public static final int dialog_closed_leftmargin = 2131296406;
        public static final int dialog_distance_four = 2131296407;
        public static final int dialog_distance_one = 2131296408;
        public static final int dialog_distance_three = 2131296409;
        public static final int dialog_distance_two = 2131296410;
        public static final int dialog_hight = 2131296411;
        public static final int dialog_round = 2131296416;
        public static final int dialog_small_hight = 2131296417;
        public static final int dialog_small_leftmargin = 2131296418;
        public static final int dialog_small_width = 2131296419;
        public static final int dialog_textsize_install = 2131296421;
        public static final int dialog_textsize_installmsg = 2131296422;
        public static final int dialog_textsize_nointernet = 2131296423;
        public static final int dialog_width = 2131296425;
    }

    public static final class drawable {
        public static final int baidu_logo = 2130837606;
        public static final int bg_baidu = 2130837616;
        public static final int bg_baidu_normal = 2130837617;
        public static final int bg_baidu_press = 2130837618;
        public static final int bg_dialogstyle = 2130837642;
        public static final int bg_gridview_item = 2130837651;
        public static final int dialog_closed_bg = 2130837928;
        public static final int et_baidu_normal = 2130837950;
        public static final int et_baidu_press = 2130837951;
        public static final int et_baidu_shape = 2130837952;
        public static final int install_button_bg = 2130838340;
    }

    public static final class style {
        public static final int AppLaunchTheme = 2131492871;
        public static final int dialog = 2131492954;
    }

    public static final class string {
        public static final int already_add_baidu = 2131361967;
        public static final int apklink = 2131361975;
        public static final int baidu = 2131362019;
        public static final int baidu_hint = 2131362020;
        public static final int baidu_news = 2131362021;
        public static final int baidu_novel = 2131362022;
        public static final int bt_baidu = 2131362172;
        public static final int dialog_install = 2131362328;
        public static final int installmsg = 2131362525;
        public static final int nointernetmsg = 2131362926;
    }

    public static final class mipmap {
        public static final int baidu_desktop = 2130903040;
        public static final int btn_closed_normal = 2130903041;
        public static final int btn_closed_pressed = 2130903042;
        public static final int dialog_small_bg = 2130903043;
    }
}
