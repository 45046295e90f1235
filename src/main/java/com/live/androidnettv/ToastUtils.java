/*
 * Static helpers that show a Toast from either a message string or a string resource id, for a
 * long or short duration; each call creates and shows a new Toast at once.
 */
package com.live.androidnettv;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * 显示Toast
 */

public class ToastUtils {



    /**
     * 长时间显示Toast
     *
     */
    public static void showLongToast(Context context, String msg) {

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 长时间显示Toast
     */
    public static void showLongToast(Context context, @StringRes int resId) {

        // Toast resolves the resource id through the given context's resources.
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 短时间显示Toast
     */
    public static void showShortToast(Context context, String msg) {

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * 短时间显示Toast
     */
    public static void showShortToast(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
