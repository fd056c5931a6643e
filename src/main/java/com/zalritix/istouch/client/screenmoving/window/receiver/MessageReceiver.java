/*
 * Handles broadcasts for the message service and for pushed message actions. A screen unlock or a
 * connectivity change restarts the message service when it isn't running or the XMPP connection
 * singleton reports null. Each push action parses the JSON in the "content" extra. When this app's
 * activity is on top it shows a system-alert dialog; otherwise it posts a notification or starts
 * an activity directly. Dialog buttons then launch the player, chat room, detail or kandian
 * screens, and a "kandian" share first fetches a program list over HTTP and hands it to a Handler
 * before starting the player.
 */
package com.zalritix.istouch.client.screenmoving.window.receiver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.entity.KandianContent;
import com.zalritix.istouch.client.screenmoving.entity.Program;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.TelePhoneUtils;
import com.zalritix.istouch.client.screenmoving.utils.UserInfo;
import com.zalritix.istouch.client.screenmoving.window.ChatRoomActivity;
import com.zalritix.istouch.client.screenmoving.window.KanDianVideoPlayerWindow;
import com.zalritix.istouch.client.screenmoving.window.KandianSecondaryMenuActivity;
import com.zalritix.istouch.client.screenmoving.window.MainSlideTabActivity;
import com.zalritix.istouch.client.screenmoving.window.TeleplayDetailWindow;
import com.zalritix.istouch.client.screenmoving.window.VideoPlayerActivity;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {
    private final static String TAG = "MessageReceiver";
    /**
     * Custom actions matched in onReceive; VIDEO and INVITE share one branch and differ only in
     * which dialog is shown and in one launch flag.
     */
    public static final String VIDEO = "com.zalritix.message.mobile.VIDEO";
    public static final String INVITE = "com.zalritix.message.mobile.INVITE";
    public static final String GUIDES = "com.zalritix.message.mobile.GUIDES";
    public static final String FASTPAPER = "com.zalritix.message.mobile.FASTPAPER";
    public static final String SHARE = "com.zalritix.message.mobile.SHARE";

    /**
     * [判断Service是否存在]<br/>
     * 
     * @param serviceName
     * @param context
     * @return [boolean]
     */
    private boolean _isServiceExist(String serviceName, Context context) {
        // Scans the running services and reports whether any has exactly this fully qualified
        // class name; returns false for a null name or when the activity manager service is
        // unavailable.
        boolean isExist = false;
        if (serviceName != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                // The argument caps the returned list at 100 entries, so a service beyond that
                // count is not seen and counts as absent.
                List<ActivityManager.RunningServiceInfo> serviceList = manager
                        .getRunningServices(100);
                int count = serviceList.size();
                for (int i = 0; i < count; i++) {
                    if (serviceName.equals(serviceList.get(i).service.getClassName())) {
                        isExist = true;
                        break;
                    }
                }
            }
        }
        return isExist;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same "content" extra is read for every action, but its meaning differs: GUIDES,
        // SHARE and FASTPAPER parse it as JSON here, while VIDEO and INVITE pass it on to the
        // dialogs unparsed.
        String action = intent.getAction();
        String content = intent.getStringExtra("content");
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Both system events lead to the same liveness check, so the service is checked again
        // whenever the user unlocks or the network changes.
        if (action.equals(Intent.ACTION_USER_PRESENT) || action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // xmpp消息通知的service是否活着
            boolean isStart = true;
            // Restarts when either check fails; isStart only records which case happened for the
            // log line below.
            if (!_isServiceExist("com.zalritix.istouch.client.screenmoving.service.ZalritixMessageService",
                    context) || XmppConnection.getInstance().isNull()) {
                isStart = false;
                // The service is addressed by an action string rather than a class, so it must
                // declare an intent filter with that exact action to be started.
                Intent intents = new Intent();
                intents.setAction("com.zalritix.istouch.client.screenmoving.service.ZalritixMessageService");
                context.startService(intents);
            }
            Log.i(TAG, "ZalritixMessageService running,service isExit:" + isStart);
        } else if(action.equals(FASTPAPER)){
                // Flash news is only announced while the app is in the background; when it is in
                // front the message is dropped without any dialog.
                if (!isRunningForeground(context)) {
                    try {
                        final JSONObject obj = new JSONObject(content);
                        // optString returns an empty string when the key is missing, so the
                        // notification then shows an empty ticker and text.
                        String title = obj.optString("content");

                        // 点击通知回调
                        Intent localIntent = new Intent();
                        localIntent.setClassName(context, "com.zalritix.istouch.client.screenmoving.window.MainSlideTabActivity");
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, localIntent, 1);
                        Notification notification;
                        // Android版本大于10.小于16
                        if (Build.VERSION.SDK_INT < 16 && Build.VERSION.SDK_INT > 10) {
                            notification = new Notification.Builder(context)
                                    .setTicker(title)
                                    .setContentText(title)
                                    .setSmallIcon(R.drawable.sm_icon_jx)
                                    .setWhen(System.currentTimeMillis())
                                    .setAutoCancel(true)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setContentIntent(contentIntent)
                                    .setContentTitle("快报消息").getNotification();
                        } else {
                            notification = new Notification.Builder(context)
                                    .setTicker(title)
                                    .setContentText(title)
                                    .setContentTitle("快报消息")
                                    .setSmallIcon(R.drawable.sm_icon_jx)
                                    .setWhen(System.currentTimeMillis())
                                    .setAutoCancel(true)
                                    .setDefaults(Notification.DEFAULT_ALL)
                                    .setContentIntent(contentIntent)
                                    .build();
                        }
                        // Uses id 0, the same id as the VIDEO/INVITE notification, so whichever of
                        // the two arrives later replaces the earlier one in the shade.
                        nm.notify(0, notification);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

        } else if (action.equals(VIDEO)||action.equals(INVITE)) {//约影片
            // In the foreground the JSON is not parsed here; the dialog reads the "title" extra
            // and parses "content" only when the user accepts.
            if (isRunningForeground(context)) {
                if(action.equals(INVITE)){
                    showMovieAppointmentDialog(context, content, intent);
                }else{
                showVideoAppointmentDialog(context, content, intent);
            }
            } else {
              // The notification text comes from the "title" extra, not from the JSON content.
              String title = intent.getStringExtra("title");

                User mUser = UserInfo.getInstance().readUserFromPreferences("user", context);
                StringBuilder description = null;
                if (mUser != null) {
                    if (!TextUtils.isEmpty(mUser.getNickName())) {
                        description = new StringBuilder("亲爱的:").append(mUser.getNickName())
                                .append("\n").append(title);
                    } else {
                        description = new StringBuilder("亲爱的:").append(mUser.getPhoneNo())
                                .append("\n").append(title);
                    }
                } else {
                    description = new StringBuilder("亲爱的:\n").append(title);
                }
                // Without a stored user the content title becomes just the greeting plus a colon;
                // with nickname "abc" it reads "亲爱的abc:".
                String nickName = mUser != null ? mUser.getNickName() : "";

                Intent localIntent = new Intent();
                localIntent.setClassName(context, "com.zalritix.istouch.client.screenmoving.window.MessageNotifyActivity");
                // Only invitations get FLAG_ACTIVITY_PREVIOUS_IS_TOP on the tap intent; video
                // pushes open MessageNotifyActivity with no extra flags.
                if (action.equals(INVITE)) {
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                }
                PendingIntent contentIntent = PendingIntent.getActivity(context, 1, localIntent, 1);
                Notification notification;
                // Android版本大于10.小于16
                if (Build.VERSION.SDK_INT < 16 && Build.VERSION.SDK_INT > 10) {
                    notification = new Notification.Builder(context)
                            .setTicker(title)
                            .setContentTitle("亲爱的" + nickName + ":")
                            .setContentText(title)
                            .setSmallIcon(R.drawable.sm_icon_jx)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(contentIntent)
                            .getNotification();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                } else {
                    notification = new Notification.Builder(context)
                            .setTicker(title)
                            .setContentTitle("亲爱的" + nickName + ":")
                            .setContentText(title)
                            .setSmallIcon(R.drawable.sm_icon_jx)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setContentIntent(contentIntent)
                            .build();
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                }
                // Shares id 0 with the flash-news notification, so only the newest of these
                // messages stays visible.
                nm.notify(0, notification);
            }
        } else if (action.equals(GUIDES)) {//看点提醒
            try {
                // Missing keys fall back to optString's "" and optInt's 0; the dialog treats that
                // pair as "nothing to open".
                JSONObject obj = new JSONObject(content);
                Log.d("GUIDES", "GUIDES content=" + content);
                String subject = obj.optString("content");
                String uuId = obj.optString("uuId");
                int catgId = obj.optInt("catgId");
                if (isRunningForeground(context)) {

                    // The raw JSON string is passed on, and the dialog parses it a second time to
                    // get the text.
                    showTVremindDialog(context, content, uuId, catgId);
                } else {
                    // In the background no notification is posted; MainSlideTabActivity is started
                    // at once, with the push type telling it which screen to open.
                    Intent intentMain = new Intent(context, MainSlideTabActivity.class);
                    intentMain.putExtra("push_type", "kanDianTiXing");
                    Bundle b = new Bundle();
                    b.putString("epgId", uuId);
                    b.putInt("assortId", catgId);
                    // Starts from program id 0 and date point "0", the same fixed values the
                    // dialog's watch button sends.
                    b.putLong("lastProgramId", 0L);
                    b.putString("datePoint", "0");
                    intentMain.putExtras(b);
                    // NEW_TASK is needed because a receiver's context is not an Activity and
                    // cannot start one in an existing task.
                    intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentMain);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (action.equals(SHARE)) {//接收到点播或看点xmpp消息
            try {
                JSONObject obj = new JSONObject(content);
                String subject = obj.optString("content");
                // pId is a series id for "dianbo" shares and is used as a category id for
                // "kandian" shares; type picks between the two in the dialog.
                String pId = obj.optString("pId");
                String type = obj.optString("type");
                if (isRunningForeground(context)) {
                    showShareDialog(context, subject, pId, type);
                } else {
                    String from = intent.getStringExtra("from");
                    User mUser = UserInfo.getInstance().readUserFromPreferences("user", context);
                    // 点击通知回调
                    Intent localIntent = new Intent();
                    localIntent.setClassName(context,
                            "com.zalritix.istouch.client.screenmoving.window.MessageNotifyActivity");
                    localIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 1, localIntent, 1);
                    Notification notification;
                    // Android版本大于10.小于16
                    if (Build.VERSION.SDK_INT < 16 && Build.VERSION.SDK_INT > 10) {
                        notification = new Notification.Builder(context)
                                .setTicker(subject)
                                .setSmallIcon(R.drawable.sm_icon_jx)
                                .setContentTitle("亲爱的" + (mUser != null ? mUser.getNickName() : "") + ":")
                                .setContentText(subject)
                                .setWhen(System.currentTimeMillis())
                                .setContentIntent(contentIntent)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .getNotification();
                    } else {
                        notification = new Notification.Builder(context)
                                .setTicker(subject)
                                .setContentTitle("亲爱的" + (mUser != null ? mUser.getNickName() : "") + ":")
                                .setContentText(subject)
                                .setSmallIcon(R.drawable.sm_icon_jx)
                                .setWhen(System.currentTimeMillis())
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setAutoCancel(true)
                                .setContentIntent(contentIntent)
                                .build();
                    }
                    // Uses id 3, separate from the id 0 used by the other branches, so a share
                    // notification neither replaces nor is replaced by them.
                    nm.notify(3, notification);
                }
            } catch (JSONException e) {
            }
        }

    }

    /**
     * 判断是否是处于前台
     * 
     * @param context
     * @return
     */
    private boolean isRunningForeground(Context context) {
        // Reports true only when the top running task's top activity belongs to this package; from
        // API 21 this package must also be in a process of foreground importance.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            // Since API 21 the task list holds only this app's own tasks: its process must be in front too.
            boolean foreground = false;
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                // The loop does not stop at the first match; any process that lists this package
                // with foreground importance sets the flag.
                for (ActivityManager.RunningAppProcessInfo p : processes) {
                    if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && p.pkgList != null && Arrays.asList(p.pkgList).contains(context.getPackageName())) {
                        foreground = true;
                    }
                }
            }
            if (!foreground) {
                return false;
            }
        }
        // Asking for at most one task returns only the most recent one, whose top activity decides
        // the result.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        ComponentName cn = tasks.get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        // An empty package name counts as not in front, the same as a different package.
        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(context.getPackageName())) {
            return true;
        }

        return false;
    }

    /**
     * 看点提醒dialog
     * 
     * @param context
     * @param content
     * @param uuid
     * @param catId
     */
    private void showTVremindDialog(final Context context, String content, final String uuid,
            final int catId) {
        // Builds the guide-reminder dialog from the JSON content; the greeting uses the nickname,
        // else the phone number, else no name, and uses a full-width colon unlike the other
        // dialogs.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_tvremind, null);
        TextView txt = (TextView) view.findViewById(R.id.TVremindID);
        User mUser = UserInfo.getInstance().readUserFromPreferences("user", context);
        String s1;
        try {
            JSONObject obj = new JSONObject(content);
            String contentStr = obj.optString("content");
            if (mUser == null) {
                s1 = "亲爱的：\n" + contentStr;
            } else {
                if (TextUtils.isEmpty(mUser.getNickName())) {
                    s1 = "亲爱的" + mUser.getPhoneNo() + "：\n" + contentStr;
                } else {
                    s1 = "亲爱的" + mUser.getNickName() + "：\n" + contentStr;
                }
            }

            // Text is rendered as HTML, so raw newlines would collapse into spaces; each "\n" is
            // turned into "<br/>" first, e.g. "亲爱的：\nNews" shows on two lines.
            txt.setText(Html.fromHtml(s1.replace("\n", "<br/>")));
            // 添加视图
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            Button btn = (Button) view.findViewById(R.id.watching_button);
            btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses when both the id is empty and the category is 0; if either
                    // one is set, the secondary menu is opened with that pair.
                    if (TextUtils.isEmpty(uuid) && catId == 0) {
                        dialog.dismiss();
                    } else {
                        Intent intent = new Intent(context, KandianSecondaryMenuActivity.class);
                        Log.d("showTVremindDialog", "showTVremindDialog epgId=" + uuid + " assortId="
                                + catId);
                        Bundle b = new Bundle();
                        // The "history" flag is set only on this dialog path; the background path
                        // in onReceive sends the same bundle without it.
                        b.putBoolean("history", true);
                        b.putString("epgId", uuid);
                        b.putInt("assortId", catId);
                        b.putLong("lastProgramId", 0L);
                        b.putString("datePoint", "0");
                        intent.putExtras(b);
                        // The context comes from the receiver, so the new activity must start in a
                        // new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }

            });

            Button btnHold = (Button) view.findViewById(R.id.holdon_button);
            btnHold.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            // 以系统弹窗显示，便于在广播中弹出
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // A JSON parse failure skips everything above, so no dialog is shown at all.
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点播、看点提醒
     * 
     * @param context
     * @param content
     * @param programSeriesId 点播的Id
     * @param type
     */
    private void showShareDialog(final Context context, String content,
            final String programSeriesId, final String type) {
        // Here content is already the plain subject text from onReceive, not JSON, and it is set
        // as plain text without HTML parsing.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_tvremind, null);
        TextView txt = (TextView) view.findViewById(R.id.TVremindID);
        User mUser = UserInfo.getInstance().readUserFromPreferences("user", context);
        String s1;
        if (mUser != null) {
            if (!TextUtils.isEmpty(mUser.getNickName())) {
                s1 = "亲爱的" + mUser.getNickName() + ":\n" + content;
            } else {
                s1 = "亲爱的" + mUser.getPhoneNo() + ":\n" + content;
            }
        } else {
            s1 = "亲爱的:\n" + content;
        }

        txt.setText(s1);

        // 添加视图
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        Button btn = (Button) view.findViewById(R.id.watching_button);
        // The watch button takes focus first, so a key press on a remote or keypad goes to it.
        btn.requestFocus();
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // "dianbo" opens the series detail page, "kandian" starts an asynchronous fetch,
                // and any other type just closes the dialog.
                if (type.equals("dianbo")) {
                    // 点播展示
                    Intent intent = new Intent(context, TeleplayDetailWindow.class);
                    // An empty series id starts nothing, but the dialog is still dismissed below.
                    if (!TextUtils.isEmpty(programSeriesId)) {
                        // The detail URL is the base URL, then the series id, then the template
                        // id, joined with no separator.
                        String url = new StringBuilder(String.valueOf(
                                ConstantValues.getInstance(context).getTODETAILS_URL()))
                                .append(programSeriesId)
                                .append(ConstantValues.getInstance(context).getTEMPLATE_ID())
                                .toString();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", url);
                        intent.putExtra("xmppShare", true);
                        context.startActivity(intent);
                    }
                } else if (type.equals("kandian")) {
                    // 看点
                    initKanDianXiangQing(programSeriesId, context);
                }
                // Dismissal happens right away even for "kandian"; the HTTP fetch keeps running
                // and starts the player on its own later.
                alertDialog.dismiss();
            }

        });

        Button btnHold = (Button) view.findViewById(R.id.holdon_button);
        btnHold.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }

        });

        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }
    
    
    /**
     * 电影约Dialog
     * 
     * @param context
     * @param content
     * @param intent
     */
    private void showMovieAppointmentDialog(final Context context, final String content,
            final Intent intent) {

        // Movie invitation dialog; the text shows the "title" extra, and the JSON content is
        // parsed only when the user joins.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_movieappointment,
                null);
        TextView txt = (TextView) view.findViewById(R.id.movieappointmentID);
        User mUser = UserInfo.getInstance().readUserFromPreferences("user", context);
        final String title = intent.getStringExtra("title");
        String s1;
        if (mUser != null) {
            if (!TextUtils.isEmpty(mUser.getNickName())) {
                s1 = "亲爱的" + mUser.getNickName() + ":\n" + title;
            } else {
                s1 = "亲爱的" + mUser.getPhoneNo() + ":\n" + title;
            }
        } else {
            s1 = "亲爱的:\n" + title;
        }

        txt.setText(s1);
        // 添加视图
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        Button btn = (Button) view.findViewById(R.id.movieappointment_button);
        btn.requestFocus();
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
                // Removes the floating video window before opening the chat room.
                MainApplication.getInstance().reomveVideoWindow();
                Intent intent = new Intent(context, ChatRoomActivity.class);
                // Takes the text between the first 《 and the first 》, so the title must contain
                // both marks in that order; "一起看《Movie》" gives "Movie".
                String str = title.substring(title.indexOf("《") + 1, title.indexOf("》"));
                intent.putExtra("title", str);
                intent.putExtra("isJoin", true);
                try {
                    JSONObject json = new JSONObject(content);
                    String roomId = json.optString("roomId");
                    String url = json.optString("url");
                    // Missing keys give "" or 0, so a room with no startTime starts at 0.
                    int startTime = json.optInt("startTime");
                    String videoType = json.optString("videoType");
                    String epgData = json.optString("epgData");
                    intent.putExtra("roomId", roomId);
                    intent.putExtra("url", url);
                    // The EPG data is passed under the "VideoInfoList" key and the video type
                    // under "type", the same keys the kandian player receives.
                    intent.putExtra("VideoInfoList", epgData);
                    intent.putExtra("type", videoType);
                    intent.putExtra("startTime", startTime);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the dialog even when the JSON fails to parse and
                    // nothing is started.
                    alertDialog.dismiss();
                }

            }

        });

        // The refuse button only closes the dialog; no reply is sent anywhere from here.
        Button btnHold = (Button) view.findViewById(R.id.refuse_button);
        btnHold.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }

        });
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }
    
    /**
     * 约影片Dialog
     * 
     * @param context
     * @param content
     * @param intent
     */
    private void showVideoAppointmentDialog(final Context context, final String content,
            final Intent intent) {

        // Reuses the movie-invitation layout and relabels both buttons for a direct video
        // invitation.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_movieappointment,
                null);
        TextView txt = (TextView) view.findViewById(R.id.movieappointmentID);
        User mUser = UserInfo.getInstance().readUserFromPreferences("user", context);
        final String title = intent.getStringExtra("title");
        String s1;
        if (mUser != null) {
            if (!TextUtils.isEmpty(mUser.getNickName())) {
                s1 = "亲爱的" + mUser.getNickName() + ":\n" + title;
            } else {
                s1 = "亲爱的" + mUser.getPhoneNo() + ":\n" + title;
            }
        } else {
            s1 = "亲爱的:\n" + title;
        }

        txt.setText(s1);
        // 添加视图
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        Button btn = (Button) view.findViewById(R.id.movieappointment_button);
        btn.setText("立刻观看");
        btn.requestFocus();
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               
                // The same URL is passed under both "url" and "path" along with the room id and
                // start time.
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                try {
                   JSONObject json = new JSONObject(content);
                   String roomId = json.optString("roomId");
                   String url = json.optString("url");
                   int startTime = json.optInt("startTime");
                   intent.putExtra("roomId", roomId);
                   intent.putExtra("url", url);
                   intent.putExtra("startTime", startTime);             
                   intent.putExtra("path", url);
                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   context.startActivity(intent);
                } catch (JSONException e) {
                   e.printStackTrace();
                } finally {
                   // Dismissed whether or not parsing and the activity start succeeded.
                   alertDialog.dismiss();
                }

            }

        });

        Button btnHold = (Button) view.findViewById(R.id.refuse_button);
        btnHold.setText("稍后再说");
        btnHold.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }

        });
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }

    /**
     * 看点的详情
     * 
     * @param pId
     * @param context
     */
    private void initKanDianXiangQing(String pId, final Context context) {
        // The share's pId is sent as the category id, and the query asks for the first page of 40
        // items starting at 0.
        String url = new StringBuilder(String.valueOf(ConstantValues.getInstance(context).getKAN_DIAN_DETAIL()))
                .append("?templateId=").append(ConstantValues.templateIdKanDian).append("&catgId=")
                .append(pId).append("&start=0&limit=40").toString();
        // The Handler is bound to the looper of the calling thread, here the UI thread of the
        // click listener, so the parsed result is handed back there before the activity is
        // started.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg == null) {
                    return;
                }

                // Only what 200, the code set in onData below, is handled; any other message is
                // ignored.
                switch (msg.what) {
                    case 200: {
                        KandianContent content = (KandianContent) msg.obj;
                        Gson gson = new Gson();
                        boolean flag = TelePhoneUtils.getInstance().getWiFiOrNot(context);
                        List<VideoInfo> list = new ArrayList<VideoInfo>();
                        for (int i = 0; i < content.getProgrames().size(); i++) {
                            Program prom = content.getProgrames().get(i);
                            VideoInfo vInfo = new VideoInfo();
                            vInfo.setDisplayName(prom.getProgramName());
                            // The mobile URL is used only when getWiFiOrNot returned false and a
                            // mobile URL exists; otherwise the regular program URL is used.
                            if (!flag && !TextUtils.isEmpty(prom.getProgramMobileUrl())) {
                                vInfo.setPath(prom.getProgramMobileUrl());
                            } else {
                                vInfo.setPath(prom.getProgramUrl());
                            }
                            // The program id must be a decimal integer string, since parseInt
                            // throws on anything else.
                            vInfo.setId(Integer.parseInt(prom.getProgramId()));
                            list.add(vInfo);
                        }
                        // The TypeToken keeps the List<VideoInfo> element type so Gson writes each
                        // entry as a VideoInfo object.
                        String strVideoInfoList = gson.toJson(list,
                                new TypeToken<List<VideoInfo>>() {
                                }.getType());
                        MainApplication.getInstance().reomveVideoWindow();
                        Intent intent = new Intent(context, KanDianVideoPlayerWindow.class);
                        intent.putExtra("VideoInfoList", strVideoInfoList);
                        intent.putExtra("type", "kandian_dianbo");
                        Bundle b = new Bundle();
                        // The full content object goes along as a Serializable, and playback
                        // starts at index 0 and time 0.
                        b.putSerializable("content", content);
                        b.putLong("startTime", 0L);
                        b.putInt("startIndex", 0);
                        intent.putExtras(b);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                        break;

                }
            }
        };
        HttpJsonGetAsync getProgramDetail = new HttpJsonGetAsync();
        getProgramDetail.start(new HttpGetAsyncCallback() {
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
            }

            @Override
            public void onData(String data) {
                // Empty data is only logged, and a parse failure returns before any message is
                // sent, so in both cases no player is opened.
                if (!TextUtils.isEmpty(data)) {
                    KandianContent content = null;
                    try {
                        JSONObject json = new JSONObject(data);
                        content = new KandianContent(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // Message.obtain takes a message from the shared pool instead of allocating a
                    // new one.
                    Message msg = Message.obtain();
                    msg.what = 200;
                    msg.obj = content;
                    mHandler.sendMessage(msg);
                } else {
                    Log.i(TAG, "data is empty");
                }
            }
        }, url, "");
    }
}
