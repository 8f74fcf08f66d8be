/*
 * Robolectric tests that reach the profile, the promo-code dialog and the hackathon screens
 * through HomeActivity's navigation drawer, then read texts, dialogs and toasts. Shared steps sit
 * in the private helpers. drawer selects a menu item and idles so that replies are handled, and
 * promo makes one claim and returns the alert's message. frame and phase cast the fragment in
 * HomeActivity's frame, or in the hackathon's child frame, to the expected type. find searches a
 * view tree by class. Points come only from claims made within each test.
 */
package com.dorvitor.zipline;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvitor.zipline.activity.FourthFragment;
import com.dorvitor.zipline.activity.HackathonFragment;
import com.dorvitor.zipline.activity.HomeActivity;
import com.dorvitor.zipline.activity.MyProfile;
import com.dorvitor.zipline.activity.Second_Phase;
import com.dorvitor.zipline.activity.Third_Phase;
import com.dorvitor.zipline.classes.PrefUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 15-17: the profile, promo codes and the hackathon. */
public class PointsTest extends Harness {

    @Test
    public void profileShowsNameEmailAndPoints() throws Exception {
        // newAccount returns the email that the profile must show. A new user starts with 0
        // points.
        String email = newAccount("Pat Profile");
        HomeActivity home = logIn(email);
        drawer(home, R.id.Profile);
        View profile = frame(home, MyProfile.class).getView();
        assertEquals("Pat Profile", text(profile, R.id.usernametxt));
        assertEquals(email, text(profile, R.id.emailtxt));
        assertEquals("0", text(profile, R.id.userpoints));
    }

    @Test
    public void validPromoCodeAddsPointsAndOkOpensTheProfile() throws Exception {
        HomeActivity home = signIn("Val Promo");
        drawer(home, R.id.Promo_Code);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // OK stays disabled for empty input and for the two letters WE. It turns on for the longer
        // code even with surrounding spaces.
        assertFalse(ok.isEnabled());
        input.setText("WE");
        assertFalse(ok.isEnabled());
        input.setText(" welcome50 ");
        assertTrue(ok.isEnabled());
        // The server trims every parameter value and upper-cases the promo code before the lookup,
        // so the spaced, lower-case code is still found.
        ok.performClick();
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("We have Add 50 Point to your Profile", text(alert, android.R.id.message));
        // The success alert is a new dialog, read again above. Its OK opens the profile, which now
        // shows the 50 points just added.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("50", text(frame(home, MyProfile.class).getView(), R.id.userpoints));
    }

    @Test
    public void unknownClaimedOrExpiredPromoCodesShowTheirAlerts() throws Exception {
        HomeActivity home = signIn("Ivy Invalid");
        assertEquals("Invalid Promo Code", promo(home, "NOSUCHCODE"));
        assertEquals("Expired Promo Code", promo(home, "WINTER2020"));
        promo(home, "BONUS100");
        // A second claim of the same code gets -2701 from the server, the same code as an unknown
        // one. The app therefore shows the invalid alert, not a separate message.
        assertEquals("Invalid Promo Code", promo(home, "BONUS100"));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Unlike the success alert, OK here only closes the alert and does not put MyProfile in
        // the frame.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alert.isShowing());
        assertFalse(frame(home, Fragment.class) instanceof MyProfile);
    }

    @Test
    public void joiningTheHackathonFromAboutShowsTheSecondPhase() throws Exception {
        HomeActivity home = signIn("Hal Hacker");
        // Claiming BONUS100 first gives this user 100 points, which the second phase must show.
        promo(home, "BONUS100");
        drawer(home, R.id.about_ziplines_menu_item);
        home.findViewById(R.id.join_hackathon).performClick();
        idle();
        HackathonFragment hackathon = frame(home, HackathonFragment.class);
        View phase = phase(hackathon, Second_Phase.class).getView();
        assertEquals("100", text(phase, R.id.userpoints));

        // registerhackathon raises the user's level to at least 1, so the level-1 count includes
        // this user. The stats are fetched after joining so that the four counters on screen can
        // be compared with them.
        JSONObject stats = call("retrievehackthonstats").getJSONObject("responseBody");
        assertTrue(stats.getInt("level_1_count") >= 1);
        int[] counts = {R.id.level_1_count_txtview, R.id.level_2_count_txtview,
                R.id.level_3_count_txtview, R.id.level_4_count_txtview};
        for (int level = 1; level <= 4; level++) {
            assertEquals(stats.getString("level_" + level + "_count"),
                    text(hackathon.getView(), counts[level - 1]));
        }

        phase.findViewById(R.id.phase2HintButton).performClick();
        // The hint is a plain Dialog rather than an AlertDialog, so it is closed through its own
        // closehint2btn view.
        android.app.Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.closehint2btn).performClick();
        assertFalse(hint.isShowing());

        phase.findViewById(R.id.redeempoint).performClick();
        assertEquals("Hackathon is not started yet, please try again at 06-04-2017 ... Thank you!",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedHackathonStatesShowTheThirdOrFourthPhase() throws Exception {
        HomeActivity home = signIn("Stu State");
        PrefUtil pref = new PrefUtil(home);
        // The stored state decides the phase: 1 gives Third_Phase and 2 gives FourthFragment.
        // drawer reopens the screen after each change so that it reads the new value. The cast in
        // phase is the check, because a wrong fragment throws ClassCastException.
        pref.setHackthonState(1);
        drawer(home, R.id.Hackthon);
        phase(frame(home, HackathonFragment.class), Third_Phase.class);
        pref.setHackthonState(2);
        drawer(home, R.id.Hackthon);
        phase(frame(home, HackathonFragment.class), FourthFragment.class);
    }

    @Test
    public void pointsThatAreNotAWholeNumberShowAsSent() throws Exception {
        HomeActivity home = signIn("Dee Decimal");
        drawer(home, R.id.Hackthon);
        Second_Phase phase = phase(frame(home, HackathonFragment.class), Second_Phase.class);
        // processFinish is called directly with a reply whose UserPoints is the string 12.5. The
        // server's own points reply carries a whole number, so this case is reached only this way.
        phase.processFinish("GetUserPoints", "{\"errorCode\":\"2800\",\"responseBody\":{\"UserPoints\":\"12.5\"}}");
        assertEquals("12.5", text(phase.getView(), R.id.userpoints));
    }

    @Test
    public void leavingTheProfileOrHackathonBeforeTheirRepliesClosesTheirDialogs() throws Exception {
        HomeActivity home = signIn("Lee Leaving");
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // replies wait until let through
        drawer(home, R.id.Profile);
        drawer(home, R.id.Hackthon);
        drawer(home, R.id.about_ziplines_menu_item);
        // Each screen that opened a dialog was replaced before its reply, so every dialog shown so
        // far must already be closed.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        // The held tasks run only once the screens are gone, and idle then delivers their late
        // replies. Any exception while handling them fails the test.
        held.forEach(Runnable::run);
        idle();
    }

    /** Opens the promo dialog from the drawer, submits the code and returns the reply's message. */
    private static String promo(HomeActivity home, String code) {
        drawer(home, R.id.Promo_Code);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return text((AlertDialog) ShadowDialog.getLatestDialog(), android.R.id.message);
    }

    private static void drawer(HomeActivity home, int item) {
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        // performIdentifierAction returns true only when the item was handled, so a missing menu
        // item fails here.
        assertTrue(menu.performIdentifierAction(item, 0));
        idle();
    }

    private static <T extends Fragment> T frame(HomeActivity home, Class<T> type) {
        // The cast throws when the frame holds another fragment type and passes null through when
        // the frame is empty.
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    private static <T extends Fragment> T phase(HackathonFragment hackathon, Class<T> type) {
        // The hackathon screen keeps its phase in its own child fragment manager under frame1, not
        // in HomeActivity's frame.
        return type.cast(hackathon.getChildFragmentManager().findFragmentById(R.id.frame1));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(AlertDialog dialog, int id) {
        // AlertDialog is not a View, so its texts are looked up through the dialog's own
        // findViewById.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // The search is depth-first: the root is checked first, then each child in order, and the
        // first match wins. It returns null when no view of that type exists. The ViewGroup check
        // in the loop condition ends the loop at once for a leaf view.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
