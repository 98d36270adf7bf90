package im.yixin.common;

public final class R {
    public static final class styleable {
        public static final int HitArea_ha_targetId = 0;
        public static final int HitArea_ha_debug = 1;
        public static final int[] HitArea = new int[]{R.attr.ha_targetId, R.attr.ha_debug};
        public static final int LetterIndexView_liv_background_touch = 0;
        public static final int LetterIndexView_liv_textColor_normal = 1;
        public static final int LetterIndexView_liv_textColor_touch = 2;
        public static final int[] LetterIndexView = new int[]{R.attr.liv_background_touch, R.attr.liv_textColor_normal, R.attr.liv_textColor_touch};
        public static final int RatioImage_ri_ratio_width = 0;
        public static final int RatioImage_ri_ratio_height = 1;
        public static final int RatioImage_ri_standard = 2;
        public static final int[] RatioImage = new int[]{R.attr.ri_ratio_width, R.attr.ri_ratio_height, R.attr.ri_standard};
    }
    public static final class string {
        public static final int permission_audio = 2131296620;
        public static final int permission_camera = 2131296621;
        public static final int permission_contact = 2131296622;
        public static final int permission_default = 2131296623;
        public static final int permission_location = 2131296624;
        public static final int permission_phone_state = 2131296625;
        public static final int permission_sms = 2131296626;
        public static final int permission_storage = 2131296627;
    }
    public static final class id {
        public static final int height = 2131755155;
        public static final int width = 2131755156;
    }
    public static final class dimen {
        public static final int gap_6_dp = 2131361951;
        public static final int text_size_10 = 2131362079;
        public static final int text_size_14 = 2131362084;
        public static final int text_size_18 = 2131362089;
        public static final int text_size_9 = 2131362096;
    }
    public static final class attr {
        public static final int ha_targetId = 2130772257;
        public static final int ha_debug = 2130772258;
        public static final int liv_background_touch = 2130772259;
        public static final int liv_textColor_normal = 2130772260;
        public static final int liv_textColor_touch = 2130772261;
        public static final int ri_ratio_width = 2130772306;
        public static final int ri_ratio_height = 2130772307;
        public static final int ri_standard = 2130772308;
    }
    public static final class array {
        public static final int letters_at_star_abc = 2131689472;
        public static final int letters_end_sharp_abc = 2131689473;
        public static final int letters_fun_sharp_abc = 2131689474;
        public static final int letters_fun_star_abc = 2131689475;
        public static final int letters_fun_star_at_sharp_abc = 2131689476;
        public static final int letters_fun_star_sharp_abc = 2131689477;
    }
}
