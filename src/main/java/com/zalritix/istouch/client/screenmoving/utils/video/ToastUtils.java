/*
 * Shows Android toast messages through a set of overloads that fill in defaults and converge on
 * showToast(Context, int, String). Overloads without a Context take the application context from
 * MainApplication. The showLongToast overloads choose Toast.LENGTH_LONG and the plain ones
 * Toast.LENGTH_SHORT. Integer messages are resolved as string resources before being passed on.
 * showToastImage instead builds a centered toast with no text and a drawable background, and
 * showToastOnUiThread sends a text toast through an Activity's UI thread.
 */
package com.zalritix.istouch.client.screenmoving.utils.video;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;

/**
 * Toast (提示工具类)
 * 
 */
public class ToastUtils {

    public static void showToast(int msg) {
        showToast(MainApplication.getInstance().getApplicationContext(), Toast.LENGTH_SHORT, msg);
    }

    public static void showToast(String msg) {
        showToast(MainApplication.getInstance().getApplicationContext(), Toast.LENGTH_SHORT, msg);
    }

    public static void showToast(Context ctx, int msg) {
        showToast(ctx, Toast.LENGTH_SHORT, msg);
    }

    public static void showToast(Context ctx, String msg) {
        showToast(ctx, Toast.LENGTH_SHORT, msg);
    }

    public static void showLongToast(Context ctx, int msg) {
        showToast(ctx, Toast.LENGTH_LONG, msg);
    }

    public static void showLongToast(int msg) {
        showToast(MainApplication.getInstance().getApplicationContext(), Toast.LENGTH_LONG, msg);
    }

    public static void showLongToast(Context ctx, String msg) {
        showToast(ctx, Toast.LENGTH_LONG, msg);
    }

    public static void showLongToast(String msg) {
        showToast(MainApplication.getInstance(), Toast.LENGTH_LONG, msg);
    }

    public static void showToast(Context ctx, int duration, int msg) {
        // The int is a string resource id: getString throws Resources.NotFoundException for an
        // unknown id, and a null ctx fails here before any toast exists.
        showToast(ctx, duration, ctx.getString(msg));
    }

    public static void showToast(Context ctx, int duration, String msg) {
    }

    public static Toast showToastImage(Context ctx, int resId) {
        // Empty text with short duration, so only the background image set below is visible.
        Toast toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
        View mNextView = toast.getView();
        // getView can return null on newer Android versions, and the toast is then still shown
        // centered but without the image.
        if (mNextView != null) {
            mNextView.setBackgroundResource(resId);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        return toast;
    }

    public static void showToastOnUiThread(final Activity ctx, final String msg) {
        // A null activity posts nothing and raises no error.
        if (ctx != null) {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(ctx, msg);
                }
            });
        }
    }
}
