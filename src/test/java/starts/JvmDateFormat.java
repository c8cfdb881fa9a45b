package starts;

import android.icu.text.DateTimePatternGenerator;
import android.text.format.DateFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;

/**
 * Host shadow: on a device java.text.SimpleDateFormat reads ICU's stand-alone day letter 'c';
 * the JVM's under Robolectric does not, so best patterns get the format letter 'E' instead.
 */
@Implements(DateFormat.class)
public class JvmDateFormat {
    @Implementation
    protected static String getBestDateTimePattern(Locale locale, String skeleton) {
        return DateTimePatternGenerator.getInstance(locale).getBestPattern(skeleton).replace('c', 'E');
    }
}
