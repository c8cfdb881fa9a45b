package com.scwang.smart.refresh.layout.b;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.scwang.smart.refresh.layout.constant.RefreshState;

/**
 * 刷新状态改变监听器
 */
public interface OnStateChangedListener {

    /**
     * 状态改变事件
     * @param oldState 改变之前的状态
     * @param newState 改变之后的状态
     */
    @RestrictTo({RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP, RestrictTo.Scope.SUBCLASSES})
    void onStateChanged(@NonNull com.scwang.smart.refresh.layout.a.RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

}
