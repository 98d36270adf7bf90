package im.yixin.family.error;

/**
 * Application error codes the server sends in the fm-errcode trailer. Each code has a string
 * resource named app_code_N, N being the code, that describes it.
 */
public enum ErrorCodes {

    SUCCESS(0),

    // 8xx: general and sign-in (auth) errors
    CODE_800(800),
    AUTH_USER_EXISTS(801),
    AUTH_TOO_FREQUENCY(802),
    AUTH_LIMITED(803),
    CODE_804(804),
    CODE_805(805),
    CODE_806(806),
    CODE_807(807),
    CODE_808(808),
    CODE_809(809),
    CODE_810(810),
    CODE_811(811),
    CODE_812(812),
    CODE_813(813),
    CODE_814(814),
    CODE_815(815),
    CODE_816(816),
    CODE_817(817),
    CODE_818(818),
    CODE_819(819),
    CODE_820(820),
    CODE_821(821),
    CODE_822(822),
    CODE_823(823),

    // 10xx: user account errors
    USER_UNAUTHENTICATED(1002),
    USER_NOT_FOUND(1003),
    USER_NOT_BOUND(1004),
    CODE_1005(1005),
    CODE_1006(1006),
    CODE_1007(1007),
    CODE_1008(1008),
    CODE_1009(1009),
    CODE_1010(1010),

    // 20xx: family, member and feed errors
    MEMBER_NOT_IN_FAMILY(2000),
    FEED_NOT_EXIST(2001),
    CODE_2002(2002),
    CODE_2003(2003),
    CODE_2004(2004),
    CODE_2005(2005),
    CODE_2006(2006),
    CODE_2007(2007),
    CODE_2008(2008),
    CODE_2009(2009),
    CODE_2010(2010),
    CODE_2011(2011),
    CODE_2012(2012),
    CODE_2013(2013),
    CODE_2014(2014),
    CODE_2015(2015),
    CODE_2016(2016),
    CODE_2017(2017),
    FAMILY_MARK_DAY_ALREADY_DEAL(2018),
    CODE_2019(2019),
    FAMILY_MEMBER_ALREADY_DEAL(2020),

    // 30xx: movie and media errors
    CODE_3000(3000),
    CODE_3001(3001),
    CODE_3002(3002),
    CODE_3003(3003),
    CODE_3004(3004),
    CODE_3005(3005),
    CODE_3006(3006),

    // outside the ranges above
    CODE_10100(10100);

    private final int code;

    ErrorCodes(int code) {
        this.code = code;
    }

    /**
     * The number the server sends for this code.
     */
    public int getCode() {
        return code;
    }

    /**
     * Same as {@link #getCode()}.
     */
    public int getValue() {
        return code;
    }

    /**
     * Returns the constant with the given number, or null when no constant has it.
     */
    public static ErrorCodes fromCode(int code) {
        for (ErrorCodes errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return null;
    }
}
