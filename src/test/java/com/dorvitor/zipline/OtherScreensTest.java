/*
 * Robolectric tests that start screens directly, with the intents or fragment transactions their
 * callers would use, then check what each screen shows and where its buttons or gestures lead. A
 * further test runs the zoom-in animator on a bare view. The notification and search tests first
 * fetch or create their data through call, so their extras and expected texts come from the
 * backend's own replies rather than from fixed strings.
 */
package com.dorvitor.zipline;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitor.zipline.activity.BusNotificationParser;
import com.dorvitor.zipline.activity.GenerationSuccessActivity;
import com.dorvitor.zipline.activity.HomeActivity;
import com.dorvitor.zipline.activity.MyZiplinesFragment;
import com.dorvitor.zipline.activity.SearchActivity;
import com.dorvitor.zipline.activity.ZiplineGeneratorActivity;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.classes.ZoomInAnimator;
import com.nineoldandroids.animation.AnimatorSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 23 and 24: screens only the host starts, and the zoom-in animator. */
public class OtherScreensTest extends Harness {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void generationSuccessShowsTheCodeAndItsButtonsLeaveForMyZiplinesOrTheGenerator() {
        // The same intent is reused for both halves of the test, so each half starts a fresh
        // activity that shows the code K7QX2M.
        Intent shown = new Intent(app, GenerationSuccessActivity.class).putExtra("newziplinecode", "K7QX2M");
        GenerationSuccessActivity success = Robolectric.buildActivity(GenerationSuccessActivity.class, shown).setup().get();
        assertEquals("K7QX2M", ((TextView) success.findViewById(R.id.newZiplineTextView)).getText().toString());
        // Opening My Ziplines must finish this screen and start HomeActivity with
        // MyZiplinesFragment in its frame. The second half checks the generator button the same
        // way, on a newly built activity.
        success.findViewById(R.id.openMyZiplinesBtn).performClick();
        assertTrue(success.isFinishing());
        HomeActivity home = follow(success, HomeActivity.class);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MyZiplinesFragment);

        success = Robolectric.buildActivity(GenerationSuccessActivity.class, shown).setup().get();
        success.findViewById(R.id.generateZiplineBtn).performClick();
        assertTrue(success.isFinishing());
        follow(success, ZiplineGeneratorActivity.class);
    }

    @Test
    public void busNotificationParserShowsTheBusDetailsFromTheServerKeys() throws Exception {
        JSONObject details = call("retrieveUserNotifications").getJSONObject("responseBody")
                .getJSONArray("notificationslist").getJSONObject(0).getJSONObject("details"); // type 4, the newest
        Intent intent = new Intent(app, BusNotificationParser.class);
        // Each key of details becomes a string extra under the same name, so the parser receives
        // exactly the server's keys. getString turns a non-string value into its text.
        for (Iterator<String> keys = details.keys(); keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, details.getString(key));
        }
        Activity bus = Robolectric.buildActivity(BusNotificationParser.class, intent).setup().get();
        // idle runs queued main-looper work, so anything the activity posts after setup has
        // finished before its texts are collected.
        idle();
        assertTrue(texts(bus.getWindow().getDecorView()).containsAll(Arrays.asList(
                details.getString("driver_name"), details.getString("school_name"),
                details.getString("bus_plate_no"))));
    }

    @Test
    public void searchFragmentInHomeFindsACodeAndSwipeRightOpensDirections() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = signIn("Sue Search");
        // Random offsets of up to one degree keep this zipline away from earlier ones.
        // generateZipline refuses a zipline within 10 metres of another with the same floor and
        // apartment, replying -1301 with no code.
        String lat = String.valueOf(30 + Math.random()), lng = String.valueOf(31 + Math.random());
        String code = call("generateZipline", "userid", new PrefUtil(home).getUserId(),
                "latitude", lat, "longitude", lng, "ziplinename", "Home", "floorno", "3",
                "apartno", "12", "addressline", "Nile St", "district", "Giza", "country", "Egypt")
                .getJSONObject("responseBody").getString("ziplinecode");
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame, new SearchActivity()).commitNow();
        ((EditText) home.findViewById(R.id.searchEditText)).setText(code.toLowerCase());
        // The code was lower-cased above, so the search finds it only if the lookup ignores case,
        // as the server's byCode does.
        home.findViewById(R.id.searchImageButton).performClick();
        idle();

        ListView result = (ListView) home.findViewById(R.id.historyListView);
        // populateItems has the shadow lay the adapter's rows out as children, so that
        // getChildCount and getChildAt can see them.
        shadowOf(result).populateItems();
        // One row means exactly one match. The expected address puts floor and apartment on one
        // line, then the address line, then district and country; there is no state because none
        // was sent.
        assertEquals(1, result.getChildCount());
        assertTrue(texts(result.getChildAt(0)).containsAll(Arrays.asList(code,
                "Floor No. 3,Apart. No. 12.\nNile St\nGiza, Egypt.")));

        // Each call removes one intent from the queue of started activities. Emptying the queue
        // first makes the next intent read the one the swipe starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // earlier requests, such as the map's for permissions
        }
        // A swipe on the list below its row: the row itself takes the touches that start on it.
        float y = result.getChildAt(0).getBottom() + 20;
        long t = SystemClock.uptimeMillis();
        // The three events share one down time, as a single gesture does. The finger moves from
        // x=40 to 200 to 400 at a fixed height: a 360-pixel rightward swipe in 100 ms.
        result.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
        result.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        result.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, y, 0));
        Intent directions = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The URL must carry the exact latitude and longitude strings sent to generateZipline,
        // joined by a comma.
        assertEquals("http://maps.google.com/maps?daddr=" + lat + "," + lng, directions.getDataString());
    }

    @Test
    public void leavingTheSearchFragmentBeforeItsReplyStopsItsUpdatesAndDropsTheReply() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SearchActivity search = new SearchActivity();
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame, search).commitNow();
        idle();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(Arrays.asList(search), shadowOf(locations).getLocationUpdateListeners());
        ((EditText) home.findViewById(R.id.searchEditText)).setText("NO-SUCH-CODE");
        home.findViewById(R.id.searchImageButton).performClick();
        // The fragment is replaced before idle lets the reply for NO-SUCH-CODE be handled, so that
        // reply arrives after the fragment has left.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame, new Fragment()).commitNow();
        idle();
        // An empty list shows that the fragment unregistered itself from the LocationManager. The
        // test also fails if handling the late reply throws.
        assertEquals(Arrays.asList(), shadowOf(locations).getLocationUpdateListeners());
    }

    @Test
    public void zoomInRunsTheViewFromSmallAndTransparentToFullSize() {
        View view = new View(app);
        ZoomInAnimator zoom = new ZoomInAnimator();
        zoom.prepare(view);
        AnimatorSet set = zoom.getAnimatorAgent();
        set.setDuration(300);
        set.start();
        // Right after start the view is at 45 percent scale on both axes and fully transparent.
        // With a 300 ms duration, 150 ms lands midway and the further 300 ms runs past the end.
        assertEquals(Arrays.asList(0.45f, 0.45f, 0f), Arrays.asList(view.getScaleX(), view.getScaleY(), view.getAlpha()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(view.getScaleX() > 0.45f && view.getScaleX() < 1 && view.getAlpha() > 0 && view.getAlpha() < 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList(1f, 1f, 1f), Arrays.asList(view.getScaleX(), view.getScaleY(), view.getAlpha()));
    }
}
