/*
 * Resolves resource ids by name and type against the host app's package, so the SDK's resources
 * must be merged into the app.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.view.View;

/**
 * Looks the SDK's resources up by name, so the SDK needs no generated R class of its own.
 */
public class ViewUtil {

    private static int getRs(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type, and callers get that 0
        // unchecked.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutRs(Context context, String name) {
        return getRs(context, name, "layout");
    }

    public static int getIdRs(Context context, String name) {
        return getRs(context, name, "id");
    }

    public static int getDrawableRs(Context context, String name) {
        return getRs(context, name, "drawable");
    }

    public static int getStyleRs(Context context, String name) {
        return getRs(context, name, "style");
    }

    public static int getAnimRs(Context context, String name) {
        return getRs(context, name, "anim");
    }

    /**
     * The colour's value, not its id.
     */
    public static int getColorRs(Context context, String name) {
        // A missing colour gives id 0, which getColor rejects with Resources.NotFoundException.
        return context.getResources().getColor(getRs(context, name, "color"));
    }

    public static <T extends View> T getView(View parent, int id) {
        // The return type is inferred from the assignment, so a mismatched type fails with
        // ClassCastException at the caller.
        return parent.findViewById(id);
    }
}
