package lyn.com.sdklib.notify;

public class Constants {

    /** The game activity's class name, set by BaseActivity when it is created. */
    public static String MAIN_ACTIVITY_PACKAGENAME;
}
