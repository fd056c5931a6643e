/*
 * Shows short messages through one shared Toast with a custom layout, so a new message replaces
 * the text of the visible toast instead of queueing another one. Each showMessage overload starts
 * a thread that only posts work to a main-looper handler. The posted task, under the synObj lock,
 * creates the Toast and its TextView on first use and otherwise updates the text and duration,
 * then calls show. The String and int overloads without a length use Toast.LENGTH_SHORT.
 */
package com.zalritix.istouch.client.screenmoving.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritix.videoplus.client.R;

/***
 * you can avoid rapidly show Toast
 * use this util instead of "Toast.makeText()" method
 */
public class ToastUtil {
    /**
     * Bound to the main looper so the Toast and its views are always touched on the UI thread,
     * whichever thread calls showMessage.
     */
    static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created by the first message and reused for all later ones; nothing in this class sets it
     * back to null.
     */
    static Toast toast = null;
    /**
     * Lock shared by all overloads around the create-or-update step.
     */
    static Object synObj = new Object();
    static TextView tv = null;

    /***
     * try to show ToastMsg
     *
     * @param act
     * @param msg
     */
    public static void showMessage(final Context act, final String msg) {
        showMessage(act, msg, Toast.LENGTH_SHORT);
    }

    /***
     * try to show ToastMsg
     *
     * @param act
     * @param msg
     */
    public static void showMessage(final Context act, final int msg) {
        showMessage(act, msg, Toast.LENGTH_SHORT);
    }

    /***
     * try to show ToastMsg
     *
     * @param act
     * @param msg
     */
    public static void showMessage(final Context act, final String msg,
                                   final int len) {
        // The extra thread does nothing but post, so the caller returns at once, and the posted
        // tasks run one after another on the main thread.
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        synchronized (synObj) {
                            if (toast != null) {

                                // Reusing the view changes the text of a toast that may still be
                                // on screen, which is what stops messages from piling up.
                                tv.setText(msg);
                                toast.setDuration(len);
                            } else {
                                // The Toast and its layout both use the application context. tv is
                                // only assigned here, together with toast, so tv is set whenever
                                // toast is non-null.
                                toast = new Toast(act.getApplicationContext());
                                View view = LayoutInflater.from(act.getApplicationContext()).inflate(R.layout.mytoast, null);
                                tv = (TextView) view.findViewById(R.id.toast_text);
                                tv.setText(msg);
                                toast.setView(view);
                                toast.setDuration(len);
                            }
                            // Called on both branches, so an existing toast is shown again with
                            // the new text and duration.
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }

    /***
     * try to show ToastMsg
     *
     * @param act
     * @param msg
     */
    public static void showMessage(final Context act, final int msg,
                                   final int len) {
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        synchronized (synObj) {
                            if (toast != null) {

                                // Here msg is a string resource id, so TextView resolves it
                                // through the app's resources rather than printing the number.
                                tv.setText(msg);
                                toast.setDuration(len);
                            } else {
                                toast = new Toast(act.getApplicationContext());
                                View view = LayoutInflater.from(act.getApplicationContext()).inflate(R.layout.mytoast, null);
                                tv = (TextView) view.findViewById(R.id.toast_text);
                                tv.setText(msg);
                                toast.setView(view);
                                toast.setDuration(len);
                            }
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as the other overloads, but the SpannableString keeps its styling spans in the
     * text view.
     */
    public static void showMessage(final Context act,final SpannableString str,
                                   final int len) {
        new Thread(new Runnable() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        synchronized (synObj) {
                            if (toast != null) {

                                tv.setText(str);
                                toast.setDuration(len);
                            } else {
                                toast = new Toast(act.getApplicationContext());
                                View view = LayoutInflater.from(act.getApplicationContext()).inflate(R.layout.mytoast, null);
                                tv = (TextView) view.findViewById(R.id.toast_text);
                                tv.setText(str);
                                toast.setView(view);
                                toast.setDuration(len);
                            }
                            toast.show();
                        }
                    }
                });
            }
        }).start();
    }

}
