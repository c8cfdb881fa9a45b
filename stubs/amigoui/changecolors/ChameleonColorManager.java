// Stand-in for the vendor UI framework's theme-colour service. No system theme asks for other
// colours here, so isNeedChangeColor is false and the colours are the plain theme's.
package amigoui.changecolors;

import android.content.Context;
import android.graphics.Color;

import java.util.HashSet;
import java.util.Set;

public class ChameleonColorManager {

    private static final ChameleonColorManager INSTANCE = new ChameleonColorManager();

    private final Set<Context> mRegistered = new HashSet<Context>();
    private final Set<Context> mNoChangeColor = new HashSet<Context>();

    public static ChameleonColorManager getInstance() {
        return INSTANCE;
    }

    public static boolean isNeedChangeColor() {
        return false;
    }

    public static int getThemeType() {
        return 0;
    }

    public static int getAppbarColor_A1() {
        return Color.WHITE;
    }

    public static int getBackgroudColor_B1() {
        return Color.WHITE;
    }

    public static int getButtonBackgroudColor_B4() {
        return Color.LTGRAY;
    }

    public static int getContentColorPrimaryOnBackgroud_C1() {
        return Color.BLACK;
    }

    public static int getAccentColor_G1() {
        return Color.rgb(0x1e, 0x88, 0xe5);
    }

    public void register(Context context) {
        mRegistered.add(context);
    }

    public void registerNoChangeColor(Context context) {
        mNoChangeColor.add(context);
    }

    public void unregisterNoChangeColor(Context context) {
        mNoChangeColor.remove(context);
    }
}
