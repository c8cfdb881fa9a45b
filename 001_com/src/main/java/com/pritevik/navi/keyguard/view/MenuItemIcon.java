/*
 * Gives an ImageView one extra custom drawable state chosen from its IconState, so a state-list
 * drawable can style normal, checked and disabled icons and their click variants. applyState
 * stores the state and calls refreshDrawableState. The framework then calls onCreateDrawableState,
 * which merges the matching attribute into the state array.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.smart.system.keyguard.R;

public class MenuItemIcon extends ImageView {
    /**
     * Each array holds one custom attribute in the form mergeDrawableStates expects.
     */
    private static final int[] STATE_NORMAL_ARRAY = { R.attr.state_normal };
    private static final int[] STATE_NORMAL_CLICK_ARRAY = {R.attr.state_normal_click};
    private static final int[] STATE_DISABLED_ARRAY = { R.attr.state_disabled };
    private static final int[] STATE_DISABLED_CLICK_ARRAY = {R.attr.state_disabled_click};
    private static final int[] STATE_CHECKED_ARRAY = { R.attr.state_checked };
    private static final int[] STATE_CHECKED_CLICK_ARRAY = {R.attr.state_checked_click};
    private static final int[] STATE_CHECKED_PRESSED_ARRAY = { R.attr.state_checked_pressed };
    private static final int[] STATE_PRESSED_ARRAY = {R.attr.state_pressed};

    /**
     * NORMAL until a caller applies another state.
     */
    private MenuItemView.IconState iconState = MenuItemView.IconState.NORMAL;

    public MenuItemIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyState(MenuItemView.IconState newState) {
        setIconState(newState);
        refreshDrawableState();
    }

    public void toggleState() {
        // Passes the negated value of the current state to IconState.valueOf and applies the
        // result.
        applyState(MenuItemView.IconState.valueOf(0-iconState.value));
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves extra slots so that the merged custom state fits in the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 6);
        switch(iconState){
            case NORMAL:
                // Only NORMAL and CHECKED have a pressed variant; the other states ignore presses.
                if(isPressed()) {
                    mergeDrawableStates(drawableState, STATE_PRESSED_ARRAY);
                } else {
                    mergeDrawableStates(drawableState, STATE_NORMAL_ARRAY);
                }
                break;
            case NORMAL_CLICK:
                mergeDrawableStates(drawableState, STATE_NORMAL_CLICK_ARRAY);
                break;
            case CHECKED:
                if(isPressed()) {
                    mergeDrawableStates(drawableState, STATE_CHECKED_PRESSED_ARRAY);
                } else {
                    mergeDrawableStates(drawableState, STATE_CHECKED_ARRAY);
                }
                break;
            case CHECKED_CLICK:
                mergeDrawableStates(drawableState, STATE_CHECKED_CLICK_ARRAY);
                break;
            case DISABLE:
                mergeDrawableStates(drawableState, STATE_DISABLED_ARRAY);
                break;
            case DISABLE_CLICK:
                mergeDrawableStates(drawableState, STATE_DISABLED_CLICK_ARRAY);
                break;
            default:
                // Any other state adds no custom attribute, so only the standard states apply.
                break;
        }
        return drawableState;
    }

    /**
     * Stores the state without refreshing the drawable; applyState does both.
     */
    public void setIconState(MenuItemView.IconState iconState) {
        this.iconState = iconState;
    }
}
