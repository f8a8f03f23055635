/*
 * Shows and removes one ongoing status-bar notification for the current day of a trip plan. It has
 * buttons to add an expense, open maps, open the plan screen or close it. showNotification builds
 * the notification, whose custom layout comes from the plan and its day records stored in Realm,
 * then posts it under id 700; cancelNotification removes the same id. A stored preference, on
 * unless set otherwise, records whether this quick control is wanted. askPermission requests the
 * runtime notification permission first.
 */
package notification.helper;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.notification.QuickControlReceiver;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;
import com.wellatra.mytravelnote.ui.planning.expense.AddExpenseActivity;

import io.realm.Realm;

import app.util.PlanUtils;
import app.util.UiUtils;

import app.data.AppConfig;

import app.model.DateRecord;
import app.model.PlanData;

public class NotificationHelper {

    public static void cancelNotification(final Context context){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must match the one used in showNotification, or this cancels nothing.
        if ( notificationManager != null) notificationManager.cancel(700);
    }

    public static boolean isQuickControlEnabled(final Context context) {
        // Defaults to true, so quick control counts as enabled until setQuickControlEnabled stores
        // false.
        return PlanUtils.getPlanPrefs(context).getBoolean("quick_control", true);
    }

    /**
     * @설명 : notification builder
     */
    private static Notification buildNotification(final Context context, final PlanData item){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Channels only exist from Android 8, and the builder below names the same channel id,
            // so the channel must be created before posting. Creating it again with the same id
            // does not reset an importance the user changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel mChannel = new NotificationChannel("savetrip_noti", "SaveTrip Notification", importance);
                mChannel.setDescription("SaveTrip Notification");
                mChannel.setSound(null, null);
                mChannel.setShowBadge(false);
                mChannel.enableVibration(false);
                notificationManager.createNotificationChannel(mChannel);
                PlanUtils.showDebugToast(context, "create noti channel");
            }
            // Ongoing means the user cannot swipe it away, so the close button in the custom view
            // is the way to dismiss it. The zero vibration pattern and null sound keep older
            // versions silent, as the channel does on newer ones.
            return new NotificationCompat.Builder(context, "savetrip_noti")
                    .setSound(null)
                    .setOngoing(true)
                    .setVibrate(new long[]{0L})
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(buildRemoteViews(context, item))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .build();
        } else {
            return null;
        }
    }

    /**
     * @설명 : 노티피케이션 바 레이아웃
     */
    private static RemoteViews buildRemoteViews(final Context context, final PlanData item) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_small);
        final Realm realm = Realm.getDefaultInstance();
        // Days between the start date and now, taken as absolute. For example, a trip started two
        // days ago gives 2, which selects the third record in day order and shows Day 3.
        final int dayCount = (int) Math.abs(PlanUtils.daysBetweenMillis(PlanUtils.now(),item.getStartDate().getTime()));

        final DateRecord record = realm.where(DateRecord.class).equalTo("planId", item.getRecordId()).findAll().sort("day").get(dayCount);

        String countryCode;
        String countryName = null;
        // Without a code on the day record, the plan's first tag is used as the country code, and
        // countryName stays null so the message falls back to the onatrip string.
        if (TextUtils.isEmpty(record.getCode())) {
            countryCode = item.getTags().get(0);
        } else {
            countryCode = record.getCode();
            countryName = TextUtils.isEmpty(record.getName()) ? AppConfig.getInstance().getCountry(countryCode).name : record.getName();
        }
        Bitmap b = UiUtils.loadFlagBitmap(context, countryCode, AppConfig.getInstance().getCountry(countryCode).flagName);
        remoteViews.setImageViewBitmap(R.id.noti_flag, b);
        remoteViews.setTextViewText(R.id.noti_title, "Day " + (dayCount + 1));
        remoteViews.setTextViewText(R.id.noti_msg, TextUtils.isEmpty(countryName) ? context.getString(R.string.onatrip) : countryName + " " + context.getString(R.string.Trip));

        // The record belongs to this Realm instance and can't be read after it closes, so all its
        // values are taken above.
        realm.close();

        int noti_flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Apps targeting Android 12 must state mutability for each PendingIntent, so
        // FLAG_IMMUTABLE is added from that version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            noti_flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        int noti_receiver_flags = PendingIntent.FLAG_CANCEL_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            noti_receiver_flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
        }

        Intent intentAdd = new Intent(context, AddExpenseActivity.class);
        intentAdd.putExtra("id", item.getRecordId());
        intentAdd.putExtra("qc", true);
        intentAdd.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // All activity PendingIntents share request code 0 but differ in their intent target, so
        // each stays separate; FLAG_UPDATE_CURRENT refreshes extras such as the plan id.
        PendingIntent piAdd = PendingIntent.getActivity(context, 0, intentAdd, noti_flags);
        remoteViews.setOnClickPendingIntent(R.id.noti_add_exp, piAdd);

        Intent naviIntent = new Intent(Intent.ACTION_VIEW);
        naviIntent.setPackage("com.google.android.apps.maps");

        PendingIntent piMap = PendingIntent.getActivity(context, 0, naviIntent, noti_flags);
        remoteViews.setOnClickPendingIntent(R.id.noti_gomap, piMap);

        Intent contIntent = new Intent(context, PlanningActivity.class);
        contIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent piCont = PendingIntent.getActivity(context, 0, contIntent, noti_flags);
        remoteViews.setOnClickPendingIntent(R.id.noti_container, piCont);

        // close 버튼
        Intent receiver = new Intent(context, QuickControlReceiver.class);
        receiver.setAction("close_notification");
        receiver.putExtra("day", String.valueOf(dayCount));
        // FLAG_CANCEL_CURRENT replaces any earlier broadcast intent, so the receiver sees the
        // current day extra.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, receiver, noti_receiver_flags);
        remoteViews.setOnClickPendingIntent(R.id.noti_close, intent);

        return remoteViews;
    }

    /**
     * From Android 13 the notification shows only with POST_NOTIFICATIONS granted, so the activity
     * that shows it asks for it first.
     */
    public static void askPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 700 is what the activity's permission-result callback receives.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 700);
        }
    }

    public static void setQuickControlEnabled(final Context context, boolean status) {
        PlanUtils.getPrefsEditor(context).putBoolean("quick_control", status).apply();
    }


    /**
     * @설명 : notification process
     */
    public static void showNotification(final Context context, final PlanData item){
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if ( notificationManager != null) notificationManager.notify(700,
                buildNotification(context, item));
    }

}
