package im.yixin.push.hw;

public final class R {
    public static final class array {
        public static final int letters_at_star_abc = 2131689472;
        public static final int letters_end_sharp_abc = 2131689473;
        public static final int letters_fun_sharp_abc = 2131689474;
        public static final int letters_fun_star_abc = 2131689475;
        public static final int letters_fun_star_at_sharp_abc = 2131689476;
        public static final int letters_fun_star_sharp_abc = 2131689477;
    }

    public static final class attr {
        public static final int ha_debug = 2130772258;
        public static final int ha_targetId = 2130772257;
        public static final int liv_background_touch = 2130772259;
        public static final int liv_textColor_normal = 2130772260;
        public static final int liv_textColor_touch = 2130772261;
        public static final int ri_ratio_height = 2130772307;
        public static final int ri_ratio_width = 2130772306;
        public static final int ri_standard = 2130772308;
    }

    public static final class color {
        public static final int hms_background = 2131558532;
        public static final int hms_black = 2131558533;
    }

    public static final class dimen {
        public static final int gap_6_dp = 2131361951;
        public static final int hms_dialog_padding = 2131361959;
        public static final int hms_textview_jump_size = 2131361960;
        public static final int text_size_10 = 2131362079;
        public static final int text_size_14 = 2131362084;
        public static final int text_size_18 = 2131362089;
        public static final int text_size_9 = 2131362096;
    }

    public static final class drawable {
        public static final int hms_cancel = 2130837850;
        public static final int hms_progress_bar = 2130837851;
    }

    public static final class id {
        public static final int height = 2131755155;
        public static final int hms_cancel_button = 2131755518;
        public static final int hms_message_text = 2131755516;
        public static final int hms_progress_bar = 2131755517;
        public static final int hms_update_message = 2131755519;
        public static final int width = 2131755156;
    }

    public static final class layout {
        public static final int hms_download_dialog = 2130968732;
        public static final int hms_update_dialog = 2130968733;
    }

    public static final class string {
        public static final int hms_abort = 2131296277;
        public static final int hms_abort_message = 2131296278;
        public static final int hms_cancel = 2131296279;
        public static final int hms_check_failure = 2131296280;
        public static final int hms_check_no_update = 2131296281;
        public static final int hms_checking = 2131296282;
        public static final int hms_confirm = 2131296283;
        public static final int hms_download_failure = 2131296284;
        public static final int hms_download_no_space = 2131296285;
        public static final int hms_download_retry = 2131296286;
        public static final int hms_downloading = 2131296287;
        public static final int hms_install = 2131296288;
        public static final int hms_install_message = 2131296289;
        public static final int hms_retry = 2131296290;
        public static final int hms_update = 2131296291;
        public static final int hms_update_message = 2131296292;
        public static final int hms_update_title = 2131296293;
        public static final int hwpush_ability_value = 2131296503;
        public static final int permission_audio = 2131296620;
        public static final int permission_camera = 2131296621;
        public static final int permission_contact = 2131296622;
        public static final int permission_default = 2131296623;
        public static final int permission_location = 2131296624;
        public static final int permission_phone_state = 2131296625;
        public static final int permission_sms = 2131296626;
        public static final int permission_storage = 2131296627;
    }

    public static final class styleable {
        public static final int[] HitArea = new int[]{2130772257, 2130772258};
        public static final int HitArea_ha_debug = 1;
        public static final int HitArea_ha_targetId = 0;
        public static final int[] LetterIndexView = new int[]{2130772259, 2130772260, 2130772261};
        public static final int LetterIndexView_liv_background_touch = 0;
        public static final int LetterIndexView_liv_textColor_normal = 1;
        public static final int LetterIndexView_liv_textColor_touch = 2;
        public static final int[] RatioImage = new int[]{2130772306, 2130772307, 2130772308};
        public static final int RatioImage_ri_ratio_height = 1;
        public static final int RatioImage_ri_ratio_width = 0;
        public static final int RatioImage_ri_standard = 2;
    }

}
