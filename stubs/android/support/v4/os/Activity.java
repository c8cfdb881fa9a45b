package android.support.v4.os;

/**
 * Stand-in for an outside start-up hook that the main screen calls again when it gets a new
 * intent. The library is not available; the stand-in has nothing to set up.
 */
public final class Activity {

    private Activity() {
    }

    public static void onCreate(android.app.Activity activity) {
    }
}
