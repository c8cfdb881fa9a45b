/*
 * Binds one MenuItem2 model to an inflated layout holding an icon, a title and a red dot. setMenu
 * is the entry point: it stores the model that the getters and refreshText read, and hands this
 * view back to the model. setIconState keeps the local checked flag, the icon's state and the
 * title in step. The title shows one of two label resources, chosen by checked, and is disabled
 * for the two disabled states.
 */
package com.pritevik.navi.keyguard.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.system.keyguard.R;

import com.pritevik.navi.keyguard.ui.menu.MenuItem2;

/** 菜单项UI */
public class MenuItemView extends FrameLayout {

    private MenuItemIcon iconView;
    private TextView titleView;

    private MenuItem2 menu;
    private boolean checked = false;
    private Rect bounds = new Rect();

    private ImageView redDotView;

    /**
     * setClipChildren(false) lets children such as the red dot or the icon draw past this view's
     * bounds. initViews runs before any setter so the child fields are filled.
     */
    public MenuItemView(Context context) {
        super(context);
        setClipChildren(false);
        initViews();
    }

    /**
     * 获取菜单是否选中
     * @return true:表示选中，false:表示未选中
     */
    public boolean isMenuChecked() {
        // Reads the bound model's state rather than the local checked flag, so it is false
        // whenever no menu is bound.
        return menu != null && menu.getIconState() == IconState.CHECKED;
    }

    public int getMenuId() {
        return menu != null? menu.getMenuId(): -1;
    }

    public int getMenuOrder() {
        // Returns -1 while no menu is bound, as getMenuId does.
        return menu != null? menu.sortIndex: -1;
    }

    public void clearIcon() {
        setImageResource(0);
    }

    /**
     * checked is updated before refreshText because setTextResource picks the label by it.
     * Example: CHECKED makes checked true, which selects label index 1. The title is disabled only
     * for DISABLE and DISABLE_CLICK.
     */
    public void setIconState(IconState state) {
        checked = state == IconState.CHECKED;
        iconView.applyState(state);
        refreshText();
        boolean enabled = state != IconState.DISABLE && state != IconState.DISABLE_CLICK;
        titleView.setEnabled(enabled);
    }

    public void setState(IconState state) {
        setIconState(state);
        iconView.applyState(state);
    }

    private void setImageResource(int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
        }
    }

    private void setTextResource(int[] textRes) {
        if (titleView != null) {
            // textRes needs at least two entries: index 0 is the unchecked label and index 1 the
            // checked label.
            titleView.setText(checked? textRes[1]: textRes[0]);
        }
    }

    public void refreshText() {
        if (menu != null) {
            setTextResource(menu.getLabelResIds());
        }
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lwsv_menu_item_view, this);

        titleView = findViewById(R.id.menu_item_text);
        iconView = findViewById(R.id.menu_item_icon);
        redDotView = findViewById(R.id.menu_item_red_dot);
    }

    public ImageView getIconView() {
        return iconView;
    }

    public MenuItem2 getMenu() {
        return menu;
    }

    public ImageView getRedotView() {
        return redDotView;
    }

    public TextView getTextView() {
        return titleView;
    }

    public void resetIconAnimation() {
        iconView.applyState(menu.getIconState());
    }

    /**
     * The model is stored before setIconState so that refreshText can reach its label resources.
     * The view id is set to the menu id, so getId and getMenuId agree.
     */
    public void setMenu(MenuItem2 menuItem) {
        this.menu = menuItem;
        setId(menu.getMenuId());
        setImageResource(menuItem.getIconRes());
        setIconState(menuItem.getIconState());
        menuItem.setItemView(this);
    }

    public void setRedotVisibility(boolean visible) {
        if (visible) {
            redDotView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden dot takes no layout space.
            redDotView.setVisibility(View.GONE);
        }
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setTextAlpha(float alpha) {
        titleView.setAlpha(alpha);
    }

    /**
     * 图标类型
     */
    public enum IconState {
        /**
         * Positive values are resting states and the negated value is the pressed variant of the
         * same state, e.g. CHECKED is 2 and CHECKED_CLICK is -2.
         */
        NORMAL(1), NORMAL_CLICK(-1), DISABLE(3), DISABLE_CLICK(-3), CHECKED(2), CHECKED_CLICK(-2);

        public int value = 0;

         IconState(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * This static overload takes an int, unlike the enum's built-in valueOf(String). Unknown
         * values such as 0 or 4 fall back to NORMAL instead of failing.
         */
        public static IconState valueOf(int value) {
            switch (value) {
                case 1:
                    return NORMAL;
                case 2:
                    return CHECKED;
                case 3:
                    return DISABLE;

                case -1:
                    return NORMAL_CLICK;
                case -2:
                    return CHECKED_CLICK;
                case -3:
                    return DISABLE_CLICK;
                default:
                    return NORMAL;
            }
        }
    }
}
