// Stand-in for the vendor UI framework's grid view: a plain GridView.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class AmigoGridView extends GridView {

    public AmigoGridView(Context context) {
        super(context);
    }

    public AmigoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
