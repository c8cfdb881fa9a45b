package app.reader.main.common.util;

/**
 * Stand-in for the reading engine's settings (an outside renderer). The stand-in reader scrolls
 * and has no shift-page mode.
 */
public class ReaderConfig {

    public static boolean isShiftPageMode() {
        return false;
    }
}
