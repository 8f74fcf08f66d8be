/*
 * Tests the notifications drawer screen and push handling against the feed fetched from the
 * server. It covers the list's unread count and rows, each row opening the screen for its type and
 * marking it read, and both empty and late replies. It also covers push messages that post
 * notifications whose intents open the same screens. SCREENS maps a type to its activity at index
 * type minus one, and details lists the texts each screen must show, so the tests compare what the
 * app displays with a freshly fetched feed.
 */
package com.dorvitor.zipline;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitor.zipline.activity.FourthNotificationParser;
import com.dorvitor.zipline.activity.HomeActivity;
import com.dorvitor.zipline.activity.NotificationParserActivity;
import com.dorvitor.zipline.activity.SecondNotificationParser;
import com.dorvitor.zipline.activity.ThirdNotificationParser;
import com.dorvitor.zipline.activity.historynotification;
import com.dorvitor.zipline.notifications.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18 and 19: the notifications list and push messages, against the server's global feed. */
public class NotificationsTest extends Harness {

    /** The screen each type opens, type 1 first. */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
            NotificationParserActivity.class, SecondNotificationParser.class,
            ThirdNotificationParser.class, FourthNotificationParser.class);

    @Test
    public void listShowsTheUnreadCountAndRowsOpenTheirScreensMarkingThemRead() throws Exception {
        HomeActivity home = signIn("Nia Notes");
        JSONArray feed = feed();
        int unread = 0;
        for (int i = 0; i < feed.length(); i++) {
            // Counts the entries whose isread is 0; a feed with flags 0, 1, 0 gives 2, which must
            // match the badge text.
            unread += feed.getJSONObject(i).getInt("isread") == 0 ? 1 : 0;
        }
        assertTrue(((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.history_notification, 0));
        idle();
        assertEquals(String.valueOf(unread),
                ((TextView) home.findViewById(R.id.numberofnotifications)).getText().toString());
        ListView list = (ListView) home.findViewById(R.id.historylist);
        assertEquals(feed.length(), list.getAdapter().getCount());
        // Lays out the rows so that getChildAt(i) returns the i-th row for clicking.
        shadowOf(list).populateItems();
        // Drains every activity start queued so far, so the checks below see only the starts that
        // row clicks cause.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the map's permission request, made before the list opened
        }
        for (int i = 0; i < feed.length(); i++) {
            JSONObject n = feed.getJSONObject(i);
            View row = list.getChildAt(i);
            assertEquals(n.getString("title"), ((TextView) row.findViewById(R.id.type)).getText().toString());
            row.performClick();
            int type = n.getInt("type");
            // Type 1 rows start no activity, so their screen and read flag are not checked.
            if (type == 1) {
                assertNull(shadowOf(home).getNextStartedActivity());
                continue;
            }
            // SCREENS is indexed by type minus one, so type 3 opens index 2,
            // ThirdNotificationParser.
            Activity screen = follow(home, SCREENS.get(type - 1));
            assertTrue(texts(screen.getWindow().getDecorView()).containsAll(details(n)));
            // The feed is fetched again after the click so the server's current isread flag is
            // checked, and byId finds the row by notificationid.
            assertEquals(1, byId(feed(), n.getString("notificationid")).getInt("isread"));
        }
    }

    @Test
    public void anEmptyListOrAReplyAfterLeavingTheScreenShowsWithoutACrash() throws Exception {
        HomeActivity home = signIn("Nell Nothing");
        List<Runnable> held = new ArrayList<>();
        // Holding the async tasks' runnables instead of running them lets the test deliver an
        // empty list first, then release the real reply only after the user has moved to Profile.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        NavigationView drawer = (NavigationView) home.findViewById(R.id.navigation_view);
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.history_notification, 0));
        idle();
        historynotification list = (historynotification) home.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Calls the reply callback directly with an empty notificationslist, shaped like a server
        // reply with errorCode 2600.
        list.processFinish("HistoryNotification", "{\"errorCode\":\"2600\",\"responseBody\":{\"notificationslist\":[]}}");
        assertEquals(0, ((ListView) home.findViewById(R.id.historylist)).getAdapter().getCount());
        assertTrue(drawer.getMenu().performIdentifierAction(R.id.Profile, 0));
        idle();
        // Running the held tasks now delivers their results to a fragment that is no longer shown;
        // the test passes as long as nothing throws.
        held.forEach(Runnable::run);
        idle();
    }

    @Test
    public void pushMessagesPostNotificationsThatOpenTheirScreens() throws Exception {
        FirebaseMessagingService service =
                Robolectric.buildService(FirebaseMessagingService.class).create().get();
        NotificationManager manager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        JSONArray feed = feed();
        for (int i = 0; i < feed.length(); i++) {
            JSONObject n = feed.getJSONObject(i);
            Bundle data = new Bundle();
            data.putString("title", n.getString("title"));
            // The body carries the whole feed entry as JSON, so the service sees the same type and
            // details as the list.
            data.putString("body", n.toString());
            service.onMessageReceived(new RemoteMessage(data));
            // Notification id 0 is read after each message, so each message must be posted under
            // that id, and the check sees the latest one.
            Notification posted = shadowOf(manager).getNotification(0);
            assertEquals(n.getString("title"), shadowOf(posted).getContentTitle().toString());
            Intent intent = shadowOf(posted.contentIntent).getSavedIntent();
            Class<? extends Activity> expected = SCREENS.get(n.getInt("type") - 1);
            assertEquals(expected.getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
            idle();
            assertTrue(texts(screen.getWindow().getDecorView()).containsAll(details(n)));
            // Only types 2 and 4 have a call button, with ids call and call1; 0 means there is no
            // call to check.
            int call = n.getInt("type") == 2 ? R.id.call : n.getInt("type") == 4 ? R.id.call1 : 0;
            if (call != 0) { // the phone permission is asked for first; the call follows once granted
                screen.findViewById(call).performClick();
                assertEquals(Manifest.permission.CALL_PHONE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
                // Without the permission, the click starts only the permission request, and no
                // call intent follows it.
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
                assertNull(shadowOf(screen).getNextStartedActivity());
                shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
                screen.findViewById(call).performClick();
                assertEquals(Intent.ACTION_CALL, shadowOf(screen).getNextStartedActivity().getAction());
                // Denying the permission again restores the starting state, so the next type 2 or
                // 4 message also goes through the request path.
                shadowOf(screen.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
            }
        }
    }

    @Test
    public void pushMessagesNotJsonOrOfAnUnknownTypePostNothing() {
        FirebaseMessagingService service =
                Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // One body is not JSON and the other has type 9, outside the four known types; neither may
        // post a notification.
        for (String body : new String[] {"Hello", "{\"type\":\"9\",\"details\":{}}"}) {
            Bundle data = new Bundle();
            data.putString("title", "Odd");
            data.putString("body", body);
            service.onMessageReceived(new RemoteMessage(data));
        }
        assertTrue(shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    /** The global feed, newest first, as the server holds it now. */
    private static JSONArray feed() throws Exception {
        // Passes userid 0 and reads the list from responseBody.notificationslist.
        return call("retrieveUserNotifications", "userid", "0").getJSONObject("responseBody")
                .getJSONArray("notificationslist");
    }

    private static JSONObject byId(JSONArray feed, String id) throws Exception {
        for (int i = 0; i < feed.length(); i++) {
            if (feed.getJSONObject(i).getString("notificationid").equals(id)) {
                return feed.getJSONObject(i);
            }
        }
        // Fails the test when the refetched feed no longer holds the clicked notification.
        throw new AssertionError("no notification " + id);
    }

    /** What a notification's screen must show. */
    private static List<String> details(JSONObject n) throws Exception {
        JSONObject d = n.getJSONObject("details");
        // Type 1 screens show a fixed heading, type 4 shows driver, school and bus plate, and any
        // other type shows a name and company from details.
        switch (n.getString("type")) {
            case "1":
                return Arrays.asList("News from Zipline");
            case "4":
                return Arrays.asList(d.getString("driver_name"), d.getString("school_name"),
                        d.getString("bus_plate_no"));
            default:
                return Arrays.asList(d.getString("name"), d.getString("company_name"));
        }
    }
}
