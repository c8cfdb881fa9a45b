/*
 * Loads string resources and private SharedPreferences using a Context taken from the AppContext
 * singleton. getContext copies the first non-null context it finds into its own field, so later
 * calls skip the AppContext lookup.
 */
package app.context;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.LongSparseArray;

import java.util.HashMap;

@SuppressLint("NewApi")
public final class ResourceUtils {

    public static ResourceUtils instance;


    static {
        new HashMap<>();
    }

    public Context context;

    /**
     * Throws RuntimeException when neither the cached field nor AppContext holds a context, so
     * AppContext.context must be set before the first call.
     */
    public final Context getContext() {
        if (context == null) {
            Context context = AppContext.getInstance().context;

            if (context == null) {
                throw new RuntimeException("context is null");
            }

            this.context = context;
        }

        if (context == null) {
            throw new RuntimeException("context is null!");
        }

        return context;
    }

    public ResourceUtils() {
        new LongSparseArray<>();
    }

    public static synchronized ResourceUtils getInstance() {
        if (instance == null) {
            instance = new ResourceUtils();
        }

        return instance;
    }

    public static SharedPreferences getPreferences(Context context,
            String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Any exception or error, such as the missing-context RuntimeException or an unknown resId, is
     * printed and becomes an empty string.
     */
    public static String getString(int resId) {
        try {
            return getInstance().getContext().getResources().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return "";
    }



}
