/*
 * Looks up resource IDs at run time by resource name and type, rather than through R constants.
 * Each lookup calls Resources.getIdentifier with the context's package name and returns 0 when no
 * resource of that name and type exists there. getStyleableArray instead builds a one-element int
 * array whose entry is filled only for one known styleable name.
 */
package com.welbetec.gotsdk.internal;

import android.content.Context;

public class GaeaGameRhelperUtil {
    private static String TAG = "GaeaGameRhelperUtil";

    /**
     * 根据名字来获取布局资源ID
     */
    public static int getLayoutResIDByName(Context context, String layoutName) {

        // Only the context's own package is searched, so a resource declared under a different
        // package name gives 0; callers should check for 0 before using the ID.
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    /**
     * 根据名字来获取ID
     */
    public static int getIdResIDByName(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }

    /**
     * 根据名字来获取string 中的资源ID
     */
    public static int getStringResIDByName(Context context, String stringName) {
        // Returns the string's ID, not its text; the text is read with getString on that ID.
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    /**
     * 根据名字来获取int 中的资源ID
     */
    public static int getIntegerResIDByName(Context context, String integerName) {
        return context.getResources().getIdentifier(integerName, "integer", context.getPackageName());
    }

    /**
     * 根据名字来获取图片资源ID
     */
    public static int getDrawableResIDByName(Context context, String drawableName) {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    /**
     * 根据名字来获取raw 中的资源ID
     */
    public static int getRawResIDByName(Context context, String rawName) {
        return context.getResources().getIdentifier(rawName, "raw", context.getPackageName());
    }

    /**
     * 根据名字来获取动画资源ID
     */
    public static int getAnimResIDByName(Context context, String animName) {
        return context.getResources().getIdentifier(animName, "anim", context.getPackageName());
    }

    /**
     * 根据名字来获取数组资源ID
     */
    public static int getArrayResIDByName(Context context, String arrayName) {
        // Returns the array resource's ID, not its contents; the values are read through the
        // Resources array getters.
        return context.getResources().getIdentifier(arrayName, "array", context.getPackageName());
    }

    /**
     * 根据名字来获取Styleable资源ID
     */
    public static int getStyleableResIDByName(Context context, String styleableName) {
        return context.getResources().getIdentifier(styleableName, "styleable", context.getPackageName());
    }

    /**
     * 根据名字来获取attr资源ID
     */
    public static int getAttrResIDByName(Context context, String attrName) {
        return context.getResources().getIdentifier(attrName, "attr", context.getPackageName());
    }

    /**
     * 根据名字来获取color资源ID
     */
    public static int getColorResIDByName(Context context, String colorName) {
        return context.getResources().getIdentifier(colorName, "color", context.getPackageName());
    }

    /**
     * 根据名字来获取bool资源ID
     */
    public static int getBoolResIDByName(Context context, String boolName) {
        return context.getResources().getIdentifier(boolName, "bool", context.getPackageName());
    }

    /**
     * 根据名字来获取dimen资源ID
     */
    public static int getDimenResIDByName(Context context, String dimenName) {
        return context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName());
    }

    /**
     * 根据名字来获取style
     */
    public static int getStyleIdByName(Context context, String styleName) {
        // Returns a style ID, or 0 when no style has that name.
        return context.getResources().getIdentifier(styleName, "style", context.getPackageName());
    }

    public static int[] getStyleableArray(Context context, String styleableName) {
        // resultId stays 0 for any name other than MDRootLayout, so the result is then {0}.
        int resultId = 0;
        if ("MDRootLayout".equals(styleableName)) {
            // For MDRootLayout, the array holds the ID of one attr,
            // md_reduce_padding_no_title_no_buttons, looked up in this package.
            resultId = context.getResources().getIdentifier("md_reduce_padding_no_title_no_buttons", "attr", context.getPackageName());
        }
        int[] resourceIDs = new int[]{resultId};
        GaeaLog.i(TAG, "getStyleableArray===>" + styleableName + " id=" + resultId);
        // Logging the array object prints its identity form, not its contents; the next line logs
        // its length, which is always 1.
        GaeaLog.i(TAG, "getStyleableArray===>resourceIDs i=" + resourceIDs);
        GaeaLog.i(TAG, "getStyleableArray===>resourceIDs.length=" + resourceIDs.length);
        return resourceIDs;
    }
}
