// Stand-in for the vendor UI framework's text view: a plain TextView.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AmigoTextView extends TextView {

    public AmigoTextView(Context context) {
        super(context);
    }

    public AmigoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
