package com.smart.system.advertisement.TTGroMorePackage.custom.gdt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad service's info bar of a GDT native ad (title, button); with no ad ever
 * loaded it stays an empty container.
 */
public class NativeADUnifiedAdInfoView extends FrameLayout {
    public NativeADUnifiedAdInfoView(Context context) {
        super(context);
    }

    public NativeADUnifiedAdInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdInfo(NativeUnifiedADData adData) {
    }

    public void updateAdAction(NativeUnifiedADData adData) {
    }

    public List<View> getClickableViews() {
        return Collections.<View>singletonList(this);
    }

    public void playAnim() {
    }

    public void resetUI() {
    }
}
