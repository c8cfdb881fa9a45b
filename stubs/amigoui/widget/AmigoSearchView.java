// Stand-in for the vendor UI framework's search view: a framework SearchView.
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SearchView;

public class AmigoSearchView extends SearchView {

    public AmigoSearchView(Context context) {
        super(context);
    }

    public AmigoSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmigoSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
