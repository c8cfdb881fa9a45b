// Stand-in for the vendor UI framework's progress bar: a plain ProgressBar.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AmigoProgressBar extends ProgressBar {

    public AmigoProgressBar(Context context) {
        super(context);
    }

    public AmigoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
