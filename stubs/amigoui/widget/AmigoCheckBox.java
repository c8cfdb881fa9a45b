// Stand-in for the vendor UI framework's check box: a plain CheckBox.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class AmigoCheckBox extends CheckBox {

    public AmigoCheckBox(Context context) {
        super(context);
    }

    public AmigoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
