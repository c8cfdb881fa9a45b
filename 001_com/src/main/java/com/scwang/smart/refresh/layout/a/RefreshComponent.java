/*
 * Declares what an implementer must give a RefreshLayout: a non-null View and SpinnerStyle, theme
 * colors, and callbacks for initialization, movement, horizontal drag, finishing and, through the
 * inherited OnStateChangedListener, state changes. Initialization hands the implementer a
 * RefreshKernel together with a height and an extended height. Most members carry RestrictTo for
 * library, library group and subclasses, so lint flags calls to them from other code.
 */
package com.scwang.smart.refresh.layout.a;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.b.OnStateChangedListener;

public interface RefreshComponent extends OnStateChangedListener {

    /**
     * The success flag is passed through as given, and this declaration fixes no meaning or range
     * for the returned int.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);

    /**
     * getView, getSpinnerStyle and isSupportHorizontalDrag carry no such restriction, and the first
     * two must not return null.
     */
    @NonNull View getView();

    @NonNull com.scwang.smart.refresh.layout.constant.SpinnerStyle getSpinnerStyle();

    /**
     * 设置主题颜色
     * @param colors 主题颜色数组
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void setPrimaryColors(@ColorInt int... colors);

    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight);

    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void a(@NonNull RefreshLayout layout, int offset, int height);

    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onMoving(boolean dragging, float rate, int offset, int totalScroll, int totalExtension);

    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void q(@NonNull RefreshLayout layout, int coverScroll, int extension);

    boolean isSupportHorizontalDrag();

    /**
     * The horizontal position arrives two ways in one call: as percentX, and as offsetX measured
     * against offsetMax.
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

}
