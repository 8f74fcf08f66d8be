/*
 * Robolectric tests of how the app starts in each account state. start runs SplashActivity and
 * follows it to HomeActivity. The tests then check the drawer menu, its header texts, the default
 * shared preferences and log counts. They cover the signed-out map, resending the push token on a
 * cold start, the ConnectionLost round trip when a drawer item is picked offline, and logout
 * clearing the stored user.
 */
package com.dorvitor.zipline;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.dorvitor.zipline.activity.ConnectionLost;
import com.dorvitor.zipline.activity.HackathonFragment;
import com.dorvitor.zipline.activity.HomeActivity;
import com.dorvitor.zipline.activity.LoginActivity;
import com.dorvitor.zipline.activity.MapFragment;
import com.dorvitor.zipline.activity.MyZiplinesFragment;
import com.dorvitor.zipline.activity.SplashActivity;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends Harness {

    /**
     * Each call builds a new SplashActivity, so every call is a fresh launch returning the
     * HomeActivity it leads to.
     */
    private static HomeActivity start() {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
    }

    private static Menu drawer(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
    }

    private static List<String> header(HomeActivity home) {
        return texts(((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** How many times the app logged this message under this tag. */
    private static long logs(String tag, String msg) {
        // Log entries build up over a test, so callers compare counts before and after a step
        // rather than checking absolute values.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    @Test
    public void loggedOutStartShowsTheMapAndOffersLogin() {
        HomeActivity home = start();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MapFragment);
        assertTrue(texts(home.findViewById(R.id.frame)).stream().anyMatch(t -> t.startsWith("Map (normal)")));
        Menu menu = drawer(home);
        assertEquals("Login", menu.findItem(R.id.logoutMenuItem).getTitle().toString());
        // Signed out, the logout item reads Login and the profile and hackathon items are hidden.
        // Choosing Login must lead to LoginActivity.
        assertFalse(menu.findItem(R.id.Profile).isVisible());
        assertFalse(menu.findItem(R.id.Hackthon).isVisible());
        menu.performIdentifierAction(R.id.logoutMenuItem, 0);
        follow(home, LoginActivity.class);
    }

    @Test
    public void storedUserSendsANewPushTokenOnceOnColdStart() throws Exception {
        signIn("Token Holder");
        // A later process: nothing loaded yet, and the push service has issued a new token.
        DefaultParameters.getDefaultParameters().setUserID("");
        prefs().edit().putString("Token", "token-of-an-earlier-install").commit();
        // These are baselines, because signIn may already have logged both messages. 2200 is the
        // server's success code for updatenotificationtoken.
        long sent = logs("Tokenizer", "notification token updated"), accepted = logs("ErrorCode:", "2200");

        start();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs().getString("Token", ""));
        assertEquals(sent + 1, logs("Tokenizer", "notification token updated"));
        assertEquals(accepted + 1, logs("ErrorCode:", "2200"));
        // The second start finds the stored token already current, so the update count must stay
        // at one above the baseline.
        start();
        assertEquals(sent + 1, logs("Tokenizer", "notification token updated"));
    }

    @Test
    public void offlineDrawerItemWaitsInConnectionLostUntilBackOnline() throws Exception {
        HomeActivity home = signIn("Offline Walker");
        ConnectivityManager connectivity = (ConnectivityManager)
                home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so that it can be restored after each offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();

        int[] items = {R.id.my_ziplines, R.id.Hackthon};
        Class<?>[] screens = {MyZiplinesFragment.class, HackathonFragment.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            drawer(home).performIdentifierAction(items[i], 0);
            // Picking an item offline must not open it. HomeActivity instead asks ConnectionLost
            // for a result.
            ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(ConnectionLost.class.getName(), asked.intent.getComponent().getClassName());
            ConnectionLost lost = Robolectric.buildActivity(ConnectionLost.class, asked.intent).setup().get();
            // Retry while still offline keeps ConnectionLost open. Once online, Retry finishes it.
            lost.findViewById(R.id.retry).performClick();
            assertFalse(lost.isFinishing());

            shadowOf(connectivity).setActiveNetworkInfo(online);
            lost.findViewById(R.id.retry).performClick();
            assertTrue(lost.isFinishing());
            // The two activities were built separately, so the result is passed to home
            // explicitly. Home must then show the fragment that was first picked.
            shadowOf(home).receiveResult(asked.intent, shadowOf(lost).getResultCode(), shadowOf(lost).getResultIntent());
            idle();
            assertTrue(screens[i].isInstance(home.getSupportFragmentManager().findFragmentById(R.id.frame)));
        }
    }

    @Test
    public void logoutOpensLoginAndClearsTheUserAndHeader() throws Exception {
        HomeActivity home = signIn("Leaving User");
        // A zipline owned by this user exists before logout. The later empty marker list shows
        // that a new start does not display it.
        call("generateZipline", "userid", DefaultParameters.getDefaultParameters().getUserID(),
                "latitude", "30.05", "longitude", "31.23", "ziplinename", "Old Flat", "floorno", "1",
                "apartno", "2", "addressline", "Nile St", "district", "Zamalek", "state", "Cairo", "country", "Egypt");
        assertEquals("Leaving User", header(home).get(0));
        assertTrue(drawer(home).findItem(R.id.Profile).isVisible());

        drawer(home).performIdentifierAction(R.id.logoutMenuItem, 0);
        follow(home, LoginActivity.class);
        assertTrue(home.isFinishing());
        // Logout must remove the ZiplineUser key from the default preferences. A later start then
        // shows an empty header, the Login title and no map markers.
        assertFalse(prefs().contains("ZiplineUser"));
        HomeActivity again = start();
        assertEquals(List.of(), header(again));
        assertEquals("Login", drawer(again).findItem(R.id.logoutMenuItem).getTitle().toString());
        assertEquals(List.of(), MapTest.markers(again));
    }
}
