/*
 * Reports which server environment the app targets. The static block fixes it to ONLINE, and
 * comparisons ignore case, so isOnlineEnv is true and the test and pre checks are false.
 */
package im.yixin.family.info;

public class Environment2 {


    private static String environment;

    public static boolean isTestEnv() {
        return "TEST".equalsIgnoreCase(environment);
    }

    public static boolean isPreEnv() {
        return "PRE".equalsIgnoreCase(environment);
    }

    public static boolean isOnlineEnv() {
        return "ONLINE".equalsIgnoreCase(environment);
    }

    public static String getEnvironment() {
        return environment;
    }

    static  {
        environment= "ONLINE";
    }
}
