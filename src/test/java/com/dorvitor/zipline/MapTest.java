/*
 * Drives HomeActivity under Robolectric against ziplines created directly on the server. It checks
 * the map's markers and info-window buttons, code search by button, keyboard action and deep link,
 * favouriting into the favourites and history lists, and a long press that makes an emergency code
 * at a simulated location. The helpers build on each other: someonesZipline signs up another owner
 * and creates a zipline for them, search fills the searcher and fires its editor action, and
 * resultRow and text read the single result row.
 */
package com.dorvitor.zipline;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvitor.zipline.activity.EmergencyCode;
import com.dorvitor.zipline.activity.HomeActivity;
import com.dorvitor.zipline.activity.MapFragment;
import com.dorvitor.zipline.activity.ZiplineGeneratorPress;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends Harness {

    /**
     * Shared by every test in the class; each someonesZipline call bumps it, so successive
     * ziplines sit 0.001 degrees apart in latitude: the first at 30.101, the second at 30.102.
     */
    private static final AtomicInteger places = new AtomicInteger();

    /** A zipline made for the user straight on the server: floor 3, apartment 12 in Dokki. */
    private static String zipline(String userId, String name, double lat, double lng) throws Exception {
        // The coordinates are sent as strings built by concatenation, and the new code is read
        // from responseBody.ziplinecode so callers can search for it later.
        return call("generateZipline", "userid", userId, "latitude", "" + lat, "longitude", "" + lng,
                "ziplinename", name, "floorno", "3", "apartno", "12", "addressline", "Main St",
                "district", "Dokki", "state", "Giza", "country", "Egypt")
                .getJSONObject("responseBody").getString("ziplinecode");
    }

    private static String someonesZipline() throws Exception {
        // A fresh account per call means the searched zipline belongs to someone other than the
        // signed-in user; logging in with "secret1" yields the owner's userid that generateZipline
        // needs.
        String email = newAccount("Owner");
        String id = call("loginUser", "email", email, "password", "secret1")
                .getJSONObject("responseBody").getString("userid");
        // incrementAndGet runs before the division, so the first call gives 30.1 + 1/1000.0 =
        // 30.101, never the bare 30.1.
        return zipline(id, "Flat", 30.1 + places.incrementAndGet() / 1000.0, 31.2);
    }

    private static void search(HomeActivity home, String code) {
        EditText searcher = home.findViewById(R.id.searcher);
        searcher.setText(code);
        // Firing IME_ACTION_SEARCH on the field takes the keyboard path rather than the search
        // button; idle then lets the lookup's reply reach the list.
        searcher.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private static View resultRow(HomeActivity home) {
        ListView list = home.findViewById(R.id.historyListView);
        // The list must be visible and hold exactly one row before that row is built, so a search
        // that matched nothing or several entries fails here.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, which is enough to read its
        // text views and click its favourite card.
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String latestAlert() {
        // Only the most recent dialog is read, so the expected message must come from the last
        // alert raised.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        return shadowOf(alert).getMessage().toString();
    }

    /** The map of the MapFragment shown in the frame. */
    static SupportMapFragment shownMap(HomeActivity home) {
        // The cast requires the frame to hold a MapFragment; with another drawer screen shown it
        // throws ClassCastException.
        MapFragment shown = (MapFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame);
        return (SupportMapFragment) shown.getChildFragmentManager().findFragmentById(R.id.map);
    }

    /** Each marker of the shown map as its title and snippet. */
    static List<String> markers(HomeActivity home) {
        List<String> markers = new ArrayList<>();
        for (Marker marker : shownMap(home).getMap().getMarkers()) {
            // Title and snippet are joined by one space, e.g. "Office" and its code, matching the
            // expected strings built in the first test.
            markers.add(marker.getTitle() + " " + marker.getSnippet());
        }
        return markers;
    }

    /** Touches the middle of a view of the shown info window where MapWrapperLayout places it. */
    private static void tapInInfoWindow(HomeActivity home, GoogleMap map, View button) {
        View window = map.getInfoWindowView();
        Point at = map.getProjection().toScreenLocation(map.getInfoWindowMarker().getPosition());
        // The window is centred over the marker and its bottom sits 61 dp above it, so x starts at
        // the marker's x minus half the window width plus half the button width. For example, with
        // a window 200 wide and a button 80 wide, x = at.x - 100 + 40.
        float x = at.x - window.getWidth() / 2 + button.getWidth() / 2f;
        float y = at.y - MapFragment.getPixelsFromDp(home, 61) - window.getHeight() + button.getHeight() / 2f;
        // Adds each ancestor's left and top offsets up to the window root, turning the button's
        // local centre into window coordinates; the button must lie inside window.
        for (View v = button; v != window; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // The events go to map_relative_layout, the layout that handles touches on the info
        // window, so the button is reached the way a finger reaches it; a DOWN then an UP at the
        // same point and time completes a tap.
        View wrapper = home.findViewById(R.id.map_relative_layout);
        long now = SystemClock.uptimeMillis();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theMapShowsEachOfTheUsersZiplinesOnceAndItsWindowNavigatesAndShares() throws Exception {
        signIn("Marker Owner");
        Application app = RuntimeEnvironment.getApplication();
        // Granting before the activity is built lets its map register for location updates, which
        // the listener checks below depend on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION); // for the next map only
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        String userId = DefaultParameters.getDefaultParameters().getUserID();
        // Both ziplines belong to the signed-in user, so the home map should show each of them as
        // a marker.
        String home1 = zipline(userId, "Home Base", 30.0611, 31.2197);
        String office = zipline(userId, "Office", 30.0626, 31.2243);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();

        List<String> ziplines = List.of("Home Base " + home1, "Office " + office);
        assertEquals(ziplines, markers(home));
        // Home again after another drawer screen shows a new map with the same markers.
        Menu drawer = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        drawer.performIdentifierAction(R.id.favoirte_ziplines_menu_item, 0);
        idle();
        assertEquals(List.of(), shadowOf(locations).getLocationUpdateListeners()); // the map left listens no more
        drawer.performIdentifierAction(R.id.home, 0);
        idle();
        assertEquals(ziplines, markers(home));
        // After returning home, the only listener is the MapFragment now in the frame, so the map
        // that was left no longer listens and nothing is registered twice.
        assertEquals(List.of(home.getSupportFragmentManager().findFragmentById(R.id.frame)),
                shadowOf(locations).getLocationUpdateListeners());

        SupportMapFragment mapFragment = shownMap(home);
        GoogleMap map = mapFragment.getMap();

        View officeLine = null;
        // Reaches into the map fragment's view tree, where the first child of the first child
        // holds one TextView per zipline, each ending with its code.
        ViewGroup lines = (ViewGroup) ((ViewGroup) ((ViewGroup) mapFragment.getView()).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < lines.getChildCount(); i++) {
            if (((TextView) lines.getChildAt(i)).getText().toString().endsWith(office)) {
                officeLine = lines.getChildAt(i);
            }
        }
        // Clicking the Office line opens that marker's info window; if no line ended with the
        // office code, officeLine is still null and this throws.
        officeLine.performClick();
        View window = map.getInfoWindowView();
        assertEquals(List.of("Office", office, "Navigate", "Share"), texts(window));

        tapInInfoWindow(home, map, window.findViewById(R.id.button));
        Intent navigate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The destination carries Office's coordinates, 30.0626,31.2243, which shows the window
        // acts on the clicked zipline and not on the first one.
        assertEquals(Uri.parse("http://maps.google.com/maps?daddr=30.0626,31.2243"), navigate.getData());

        tapInInfoWindow(home, map, window.findViewById(R.id.button2));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing goes through a chooser that wraps the send intent; only the text's first line is
        // checked, which is the code after the "GDA Code: " prefix.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("GDA Code: " + office + "\n"));
    }

    @Test
    public void searchingACodeShowsItsRowWithTheBuiltAddress() throws Exception {
        String code = someonesZipline();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.searcher)).setText(code.toLowerCase());
        home.findViewById(R.id.searchImageButton).performClick();
        idle();

        View row = resultRow(home);
        assertEquals(code, text(row, R.id.textView_zpCode));
        // The address is assembled from the fields generateZipline stored: floor 3 and apartment
        // 12, then the address line, then district, state and country.
        assertEquals("Floor No. 3,Apart. No. 12.\nMain St\nDokki, Giza,Egypt.", text(row, R.id.textView_zpAddress));
    }

    @Test
    public void aBlankOrUnknownCodeShowsItsAlert() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A code of spaces only counts as blank and gets the prompt to enter a code.
        search(home, "   ");
        assertEquals("Please enter a zipline code", latestAlert());

        search(home, "NO-SUCH-CODE");
        assertEquals("This location is not supported", latestAlert());
        // An unknown code leaves the result list hidden.
        assertEquals(View.GONE, home.findViewById(R.id.historyListView).getVisibility());
    }

    @Test
    public void aDeepLinkSearchesItsCode() throws Exception {
        String code = someonesZipline();
        // The code is the path of the VIEW intent, and the screen searches it on start without any
        // typing.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://mapcodes.example/" + code))).setup().get();
        idle();
        assertEquals(code, text(resultRow(home), R.id.textView_zpCode));
    }

    @Test
    public void aFavouritedResultShowsInFavouritesAndAsAFavouriteInHistory() throws Exception {
        String code = someonesZipline();
        HomeActivity home = signIn("Fan");
        search(home, code);
        // Favouriting opens a naming dialog whose view is the name EditText; the positive button
        // saves the favourite under that name.
        resultRow(home).findViewById(R.id.card_fav).performClick();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("Mum's flat");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        NavigationView drawer = home.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.favoirte_ziplines_menu_item, 0);
        idle();
        View favourite = resultRow(home);
        assertEquals(code, text(favourite, R.id.textView_zpCode));
        assertEquals("Mum's flat", text(favourite, R.id.zpTitle_Textview));

        drawer.getMenu().performIdentifierAction(R.id.history_ziplines_menu_item, 0);
        idle();
        View history = resultRow(home);
        assertEquals(code, text(history, R.id.textView_zpCode));
        // In history, the selected favourite card marks the entry as a favourite.
        assertTrue(history.findViewById(R.id.card_fav).isSelected());
    }

    @Test
    public void aLongPressOnTheButtonMakesAnEmergencyCodeWhereTheUserIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = signIn("In Trouble");
        // The simulated network fix at 29.9792, 31.1342 is delivered before the long press, so the
        // activity already has the location the emergency code must record.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(29.9792);
        here.setLongitude(31.1342);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();

        assertTrue(home.findViewById(R.id.fab).performLongClick());
        // follow steps from the press screen to the EmergencyCode screen, whose text view shows
        // the new code.
        ZiplineGeneratorPress press = follow(home, ZiplineGeneratorPress.class);
        String code = ((TextView) follow(press, EmergencyCode.class).findViewById(R.id.newZiplineTextView)).getText().toString();

        JSONObject found = call("getZiplineDetails", "zipline", code).getJSONObject("responseBody");
        // The lat and long read back from the server must equal the simulated fix.
        assertEquals("29.9792", found.getString("lat"));
        assertEquals("31.1342", found.getString("long"));
    }
}
