/*
 * Resolves colours from the current theme's attributes. loadStyle reads four colours into fields
 * that the getters return; a getter called before loadStyle returns 0. getStyleColor and the two
 * button selectors read the theme on each call, so they need no prior load.
 */
package com.tornelia.icedroidplus.core.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import com.tornelia.icedroidplus.core.R;

public class IceThemeUtils {
    /**
     * Public and not final, so any caller can replace it for every later reader.
     */
    public static int propertyTheme = R.style.IceModalDialogTheme;

    private int activeBgColor;
    private int pressedActiveBgColor;
    private int activeBgFontColor;
    private int mobileKeyTutorialBgColor;

    public void loadStyle(Activity activity) {
        activeBgColor = getStyleColor(activity, R.attr.active_bg);
        pressedActiveBgColor = getStyleColor(activity, R.attr.pressed_active_bg);
        activeBgFontColor = getStyleColor(activity, R.attr.active_bg_font);
        mobileKeyTutorialBgColor = getStyleColor(activity, R.attr.mobile_key_tutorial_bg);
    }

    public int getStyleColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs true a colour reference is followed to its value; an attribute the
        // theme lacks leaves data at its initial 0.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    public StateListDrawable buttonBgPressedSelector(Context context) {
        return pressedSelector(getStyleColor(context, R.attr.button_bg), getStyleColor(context, R.attr.button_bg_pressed));
    }

    public StateListDrawable buttonRedBgPressedSelector(Context context) {
        return pressedSelector(getStyleColor(context, R.attr.button_red_bg), getStyleColor(context, R.attr.button_red_bg_pressed));
    }

    private static StateListDrawable pressedSelector(int normalColor, int pressedColor) {
        StateListDrawable selector = new StateListDrawable();
        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // every state, so the pressed entry must come before it.
        selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        selector.addState(new int[]{}, new ColorDrawable(normalColor));
        return selector;
    }

    public int getActiveBgColor() {
        return activeBgColor;
    }

    public int getPressedActiveBgColor() {
        return pressedActiveBgColor;
    }

    public int getActiveBgFontColor() {
        return activeBgFontColor;
    }

    public int getMobileKeyTutorialBgColor() {
        return mobileKeyTutorialBgColor;
    }
}
