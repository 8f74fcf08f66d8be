/*
 * Drives the app's account screens against the Harness server: email registration on the form,
 * email login, and Google and Facebook sign-in on both LoginActivity and RegisterActivity2. Each
 * test builds an activity with Robolectric and either types into its fields or feeds a canned
 * result to the sign-in activity that a button starts. It then runs the main looper with idle so
 * server replies land, and follows the activity that was started. It checks alert messages,
 * toasts, the drawer header and whether the "ZiplineUser" key reached default shared preferences.
 * Emails carry System.nanoTime, so each test's accounts differ from every earlier one on the
 * shared server.
 */
package com.dorvitor.zipline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;

import com.dorvitor.zipline.activity.HomeActivity;
import com.dorvitor.zipline.activity.LoginActivity;
import com.dorvitor.zipline.activity.RegisterActivity2;
import com.dorvitor.zipline.activity.ZiplineRegistrationActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends Harness {

    /**
     * The two screens that carry both social buttons; the social tests run one sequence on each
     * and branch on the class where the screens differ.
     */
    private static final List<Class<? extends Activity>> SOCIAL_SCREENS = List.of(LoginActivity.class, RegisterActivity2.class);

    /**
     * Casts the view to EditText, so an id of any other kind of view fails with
     * ClassCastException.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the message of the alert it leads to. */
    private static String alertAfter(Activity screen, int id) {
        // The click may start a server call, so idle must run before the dialog is read, or the
        // reply's alert would not exist yet.
        screen.findViewById(id).performClick();
        idle();
        // Reads the most recently shown alert, so if this click shows none, an earlier alert's
        // message comes back instead.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Only the key's presence is checked, not its value; the tests treat it as the sign of a saved
     * session.
     */
    private static boolean userStored() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("ZiplineUser");
    }

    private static List<String> header(HomeActivity home) {
        // Header view 0 is read through texts, so only visible, non-empty TextViews count, in
        // layout order: the expected lists are name, then email.
        return texts(((NavigationView) home.findViewById(R.id.navigation_view)).getHeaderView(0));
    }

    private static String uniqueEmail() {
        // The nanoTime part makes each call distinct within a run, and the "social." prefix keeps
        // these apart from newAccount's "user" emails.
        return "social." + System.nanoTime() + "@mail.example";
    }

    /** Clicks the sign-in button, then answers the sign-in screen it starts with this result. */
    private static void answer(Activity screen, int button, String action, int result, Intent data) {
        screen.findViewById(button).performClick();
        // Pops the request record, whose intent receiveResult needs to route the result back to
        // this screen.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // startActivityForResult is also recorded in the plain started-activity queue; popping it
        // here checks the action and keeps a later follow from seeing the sign-in intent instead
        // of HomeActivity.
        assertEquals(action, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(screen).receiveResult(asked.intent, result, data);
        // Runs the callbacks and any server reply that the result sets off.
        idle();
    }

    private static void google(Activity screen, String email, String name) {
        // A fresh "g"-prefixed id per call makes each answer a distinct Google account, even when
        // the email repeats.
        answer(screen, R.id.google_login_button, GoogleSignInApi.ACTION_SIGN_IN, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, "g" + System.nanoTime())
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, email)
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, name));
    }

    @Test
    public void registerByEmailChecksTheFormAsksToVerifyAndRefusesTheSameEmail() throws Exception {
        // Starts from LoginActivity so that the sign-up button's navigation is covered too.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_sign_up).performClick();
        ZiplineRegistrationActivity form = follow(login, ZiplineRegistrationActivity.class);
        String email = uniqueEmail();
        // Fields are filled one at a time because each submit reports only the first gap: name,
        // then email, then password, then the mismatch.
        assertEquals("Kindly enter your name", alertAfter(form, R.id.button));
        type(form, R.id.editText_name, "Rita Register");
        assertEquals("Kindly enter your email", alertAfter(form, R.id.button));
        type(form, R.id.editText_email, email);
        assertEquals("Kindly enter a password", alertAfter(form, R.id.button));
        type(form, R.id.editText_password, "secret1");
        type(form, R.id.editText_confirm_password, "secret2");
        assertEquals("Passwords do not match", alertAfter(form, R.id.button));
        type(form, R.id.editText_confirm_password, "secret1");
        // A complete form registers the user but asks for verification instead of signing in.
        assertEquals("Please verify your email address", alertAfter(form, R.id.button));
        // The dialog's positive button leads back to LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        follow(form, LoginActivity.class);

        // A new form, built directly, with the same email is refused, which shows the first submit
        // reached the server even though the account is still unverified.
        ZiplineRegistrationActivity again = Robolectric.buildActivity(ZiplineRegistrationActivity.class).setup().get();
        type(again, R.id.editText_name, "Rita Again");
        type(again, R.id.editText_email, email);
        type(again, R.id.editText_password, "secret1");
        type(again, R.id.editText_confirm_password, "secret1");
        assertEquals("This email is already registered", alertAfter(again, R.id.button));
    }

    @Test
    public void logInByEmailAnswersEachRefusalThenOpensHomeWithTheUser() throws Exception {
        String email = uniqueEmail();
        // Registered straight on the server and left unverified, so the login screen meets that
        // state first.
        call("registerUser", "email", email, "password", "secret1", "name", "Lena Login");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Kindly enter your email and password", alertAfter(login, R.id.btn_login));
        type(login, R.id.editText_email, email);
        type(login, R.id.editText_password, "secret1");
        // The right password still gets the verification request while the account is unverified.
        assertEquals("Please verify your email address", alertAfter(login, R.id.btn_login));
        // A GET with the email in the query, since call sends no form body when no pairs are
        // given.
        call("verifyUser?email=" + email);
        type(login, R.id.editText_email, email);
        type(login, R.id.editText_password, "secret2");
        // Once verified, a wrong password gets the generic refusal, and no user is stored.
        assertEquals("Invalid email or password", alertAfter(login, R.id.btn_login));
        assertFalse(userStored());

        type(login, R.id.editText_email, email);
        type(login, R.id.editText_password, "secret1");
        // Success shows no alert, so the click and idle are done directly rather than through
        // alertAfter.
        login.findViewById(R.id.btn_login).performClick();
        idle();
        HomeActivity home = follow(login, HomeActivity.class);
        assertTrue(userStored());
        assertEquals(List.of("Lena Login", email), header(home));
        // The Profile item in the drawer is visible for an email account.
        assertTrue(((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.Profile).isVisible());
    }

    @Test
    public void googleSignInFromBothScreensOpensHomeButNotForAPasswordAccount() throws Exception {
        for (Class<? extends Activity> type : SOCIAL_SCREENS) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            // newAccount's email already has a password account, so Google sign-in with it is
            // refused: the screen stays open and nothing is stored.
            google(screen, newAccount("Has Password"), "Has Password");
            assertFalse(type.getSimpleName(), screen.isFinishing());
            assertFalse(type.getSimpleName(), userStored());
            // Only RegisterActivity2's refusal message is checked.
            if (type == RegisterActivity2.class) {
                assertEquals("This email is already registered",
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            }

            String email = uniqueEmail();
            // The same screen is reused after the refusal, now with an unused email, and this time
            // it reaches HomeActivity.
            google(screen, email, "Gina Google");
            HomeActivity home = follow(screen, HomeActivity.class);
            assertEquals(List.of("Gina Google", email), header(home));
            assertTrue(userStored());
            // Clearing preferences with a synchronous commit makes userStored false again for the
            // next screen in the loop.
            PreferenceManager.getDefaultSharedPreferences(home).edit().clear().commit();
        }
    }

    @Test
    public void facebookSignInFromBothScreensOpensHomeAndLogoutEndsTheSession() {
        for (Class<? extends Activity> type : SOCIAL_SCREENS) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            // Cleared so that the latest toast is the one from this screen's attempt.
            ShadowToast.reset();
            // A cancelled result carries no data and must only show a toast.
            answer(screen, R.id.facebook_login_button, LoginManager.ACTION_LOGIN, Activity.RESULT_CANCELED, null);
            assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast());

            String email = uniqueEmail();
            answer(screen, R.id.facebook_login_button, LoginManager.ACTION_LOGIN, Activity.RESULT_OK, new Intent()
                    .putExtra(LoginManager.EXTRA_ID, "fb" + System.nanoTime())
                    .putExtra(LoginManager.EXTRA_NAME, "Fay Facebook")
                    .putExtra(LoginManager.EXTRA_EMAIL, email));
            HomeActivity home = follow(screen, HomeActivity.class);
            assertEquals(List.of("Fay Facebook", email), header(home));
            ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.logoutMenuItem, 0);
            assertNull(type.getSimpleName(), AccessToken.getCurrentAccessToken());
        }
    }

    @Test
    public void facebookSignInWithoutANetworkOrAnEmailSaysItFailedAndOffersTheButtonAgain() {
        for (Class<? extends Activity> type : SOCIAL_SCREENS) {
            Activity screen = Robolectric.buildActivity(type).setup().get();
            ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Kept so the online round can put the real network back.
            NetworkInfo online = connectivity.getActiveNetworkInfo();
            // Two rounds: offline with an email, then online with no email; both must fail in the
            // same way.
            for (boolean offline : new boolean[]{true, false}) {
                // A null active network is what isNetworkAvailable treats as offline.
                shadowOf(connectivity).setActiveNetworkInfo(offline ? null : online);
                ShadowToast.reset();
                Intent account = new Intent().putExtra(LoginManager.EXTRA_ID, "fb" + System.nanoTime())
                        .putExtra(LoginManager.EXTRA_NAME, "No Mail");
                answer(screen, R.id.facebook_login_button, LoginManager.ACTION_LOGIN, Activity.RESULT_OK,
                        offline ? account.putExtra(LoginManager.EXTRA_EMAIL, uniqueEmail()) : account);
                assertEquals(type.getSimpleName(), "Login failed", ShadowToast.getTextOfLatestToast());
                // After the failure the Facebook button is visible again, the screen stays open
                // and no user is stored.
                assertEquals(View.VISIBLE, screen.findViewById(R.id.facebook_login_button).getVisibility());
                assertFalse(screen.isFinishing());
                assertFalse(userStored());
            }
        }
    }
}
