/*
 * Checks the ongoing trip notification using trips from TestTrip: PlanningActivity posts it for a
 * trip in progress and asks for the notification permission, a trip that has not started gets
 * none, the settings switch removes and restores it, and its buttons open the expense screen, a
 * map and the plan or close it. Every check reads the posted notification through the Robolectric
 * shadow of the notification manager.
 */
package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.wellatra.mytravelnote.R;
import com.wellatra.mytravelnote.ui.planning.PlanningActivity;
import com.wellatra.mytravelnote.ui.planning.expense.AddExpenseActivity;
import com.wellatra.mytravelnote.ui.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import note.TestTrip;

/** The ongoing trip notification: when it shows, what day and country it shows, its buttons. */
@RunWith(RobolectricTestRunner.class)
public class QuickControlTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Records what the app posts to and cancels from the system notification manager.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    private View shownView() {
        Notification notification = notifications.getNotification(700);
        assertNotNull("no trip notification", notification);
        // Inflates the notification's RemoteViews into a throwaway parent so its texts and buttons
        // can be found by id and clicked.
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void planningScreenShowsTodaysTripDayAndItsCountry() {
        // started two days ago: today is the third day, spent in France
        TestTrip.create(-2, "JP", "JP", "FR", "FR");
        // Setting up the planning screen is what posts the notification.
        PlanningActivity planning = Robolectric.buildActivity(PlanningActivity.class).setup().get();
        // Android 13+ shows it only with the notification permission, which the screen asks for
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(planning).getLastRequestedPermission().requestedPermissions[0]);

        View view = shownView();
        // Day numbers count from the start: two days ago is day 1, so today is day 3, whose code
        // FR shows as France.
        assertEquals("Day 3", text(view, R.id.noti_title));
        assertEquals("France " + context.getString(R.string.Trip), text(view, R.id.noti_msg));
    }

    @Test
    public void futureTripShowsNothingAndSettingsSwitchTurnsItOnAndOff() {
        // A start three days ahead means the trip has not begun, so nothing is posted.
        TestTrip.create(3, "JP", "JP");
        Robolectric.buildActivity(PlanningActivity.class).setup();
        assertNull(notifications.getNotification(700));

        // TestTrip stores this new trip, starting today, as the current plan.
        TestTrip.create(0, "IT");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View quickControl = settings.findViewById(R.id.sett_quickcontrol_switch);
        quickControl.performClick(); // on -> off
        assertNull(notifications.getNotification(700));
        quickControl.performClick(); // off -> on
        // Turned back on, the notification shows the new trip's first day.
        assertEquals("Day 1", text(shownView(), R.id.noti_title));
    }

    @Test
    public void buttonsAddAnExpenseOpenTheMapAndThePlanAndClose() throws Exception {
        long planId = TestTrip.create(0, "JP");
        Robolectric.buildActivity(PlanningActivity.class).setup();
        View view = shownView();

        // The expense button opens AddExpenseActivity with the current plan's id and sets the "qc"
        // flag.
        view.findViewById(R.id.noti_add_exp).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddExpenseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(planId, started.getLongExtra("id", 0));
        assertTrue(started.getBooleanExtra("qc", false));

        view.findViewById(R.id.noti_gomap).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The map button sends a view intent to the maps app's package.
        assertEquals("com.google.android.apps.maps", started.getPackage());

        view.findViewById(R.id.noti_container).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Tapping the body opens the planning screen.
        assertEquals(PlanningActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric delivers only to manifest receivers that have an intent filter, so the explicit broadcast the
        // close button sent is handed to the receiver the manifest declares for it
        view.findViewById(R.id.noti_close).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent close = sent.get(sent.size() - 1);
        // Throws, and so fails the test, when the manifest declares no receiver for the
        // broadcast's component.
        context.getPackageManager().getReceiverInfo(close.getComponent(), 0);
        ((BroadcastReceiver) Class.forName(close.getComponent().getClassName()).getConstructor().newInstance()).onReceive(context, close);
        // Handling the close broadcast cancels the notification.
        assertNull(notifications.getNotification(700));
    }
}
