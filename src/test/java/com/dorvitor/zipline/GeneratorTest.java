/*
 * Exercises ZiplineGeneratorActivity opened from HomeActivity's drawer: the country and city
 * spinners filled from the Harness server, the blank-field check, and a new code that switches the
 * screen to MyZiplinesFragment. It also covers the server's refusal of a zipline near an existing
 * one. openGenerator signs in a new user, grants coarse location, opens the generator and
 * simulates a network location at the given latitude and longitude 30. Tests offset the latitude
 * with the shared places counter so that each test uses its own place. generate reads back the
 * last alert shown, skipping progress dialogs.
 */
package com.dorvitor.zipline;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvitor.zipline.activity.HomeActivity;
import com.dorvitor.zipline.activity.MyZiplinesFragment;
import com.dorvitor.zipline.activity.ZiplineGeneratorActivity;
import com.dorvitor.zipline.activity.ZiplineGeneratorFragment;
import com.dorvitor.zipline.constants.DefaultParameters;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GeneratorTest extends Harness {

    /**
     * Each increment moves the latitude by 0.001; for example, a count of 1 gives 31.001 in the
     * first test.
     */
    private static final AtomicInteger places = new AtomicInteger();

    /** Opens the generator from the drawer of a new user's HomeActivity, with a location fix. */
    private static ZiplineGeneratorActivity openGenerator(double lat) throws Exception {
        HomeActivity home = signIn("Builder");
        // Granted after the map has asked for it, so that only the generator listens for the fix.
        Application app = RuntimeEnvironment.getApplication();
        // Granted only after HomeActivity is built and before the generator opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.generate_Zipline, 0);
        ZiplineGeneratorActivity generator = follow(home, ZiplineGeneratorActivity.class);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(30);
        // Delivers the location to the listeners registered with the shadow LocationManager; idle
        // then runs the work it posts.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        return generator;
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        // Reads the adapter directly, so the placeholder item at position 0 is included.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static void fill(ZiplineGeneratorActivity generator, String name, String floor) {
        ((EditText) generator.findViewById(R.id.name)).setText(name);
        ((EditText) generator.findViewById(R.id.address)).setText("Tahrir Sq");
        ((EditText) generator.findViewById(R.id.district)).setText("Downtown");
        ((EditText) generator.findViewById(R.id.floor)).setText(floor);
        ((EditText) generator.findViewById(R.id.apartment)).setText("7");
    }

    /** Taps Generate and returns the alert it ends with (My Ziplines may open a progress dialog on top). */
    private static AlertDialog generate(ZiplineGeneratorActivity generator) {
        generator.findViewById(R.id.generateBtn).performClick();
        idle();
        AlertDialog alert = null;
        // Dialogs come in the order shown, so the loop keeps the last matching one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog and would otherwise be taken for the result.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                alert = (AlertDialog) dialog;
            }
        }
        // If no alert was shown, alert is null and this throws NullPointerException instead of an
        // assertion failure.
        assertTrue(alert.isShowing());
        return alert;
    }

    @Test
    public void theDrawersGenerateFillsCountriesThenCitiesAndGivesANewCode() throws Exception {
        ZiplineGeneratorActivity generator = openGenerator(31 + places.incrementAndGet() / 1000.0);
        Spinner countries = generator.findViewById(R.id.countrySpinner);
        Spinner cities = generator.findViewById(R.id.citySpinner);
        // The placeholder comes first, followed by the four countries the server sends.
        assertEquals(List.of("Country", "Egypt", "Germany", "Jordan", "United Arab Emirates"), items(countries));
        // Until a country is picked, only the city placeholder is listed.
        assertEquals(List.of("City"), items(cities));

        countries.setSelection(1);
        // Picking Egypt sends a request for its cities, and idle lets the reply fill the city
        // spinner.
        idle();
        assertTrue(items(cities).containsAll(List.of("Cairo", "Giza", "Luxor")));
        cities.setSelection(items(cities).indexOf("Giza"));
        fill(generator, "Cafe", "2");
        AlertDialog alert = generate(generator);

        assertEquals("Congratulations", shadowOf(alert).getTitle().toString());
        String message = shadowOf(alert).getMessage().toString();
        assertTrue(message, message.startsWith("Your new zipline code is: "));
        // The code is whatever follows the fixed prefix of the message.
        String code = message.substring("Your new zipline code is: ".length());
        // After a new code the screen shows MyZiplinesFragment in place of the form.
        assertTrue(generator.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof MyZiplinesFragment);
        ListView list = generator.findViewById(R.id.historyListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(code, ((TextView) row.findViewById(R.id.textView_homeZpCode)).getText().toString());
        // The row joins the typed fields and the spinner choices: floor 2 and apartment 7,
        // address, then district, city and country.
        assertEquals("Floor No. 2,Apart. No. 7.\nTahrir Sq\nDowntown, Giza,Egypt.",
                ((TextView) row.findViewById(R.id.textView_zpAddress)).getText().toString());
        // The generator left for My Ziplines listens for locations no more.
        LocationManager locations = (LocationManager) generator.getSystemService(Context.LOCATION_SERVICE);
        // No listener remains registered once the screen has left the generator.
        assertEquals(List.of(), shadowOf(locations).getLocationUpdateListeners());
    }

    @Test
    public void withoutTheLocationPermissionTheGeneratorStillOpensItsForm() throws Exception {
        // No location permission is granted here, unlike in openGenerator.
        HomeActivity home = signIn("Builder");
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.generate_Zipline, 0);
        ZiplineGeneratorActivity generator = follow(home, ZiplineGeneratorActivity.class);
        // Five items are the placeholder plus four countries, so the form loads even without
        // location.
        assertEquals(5, ((Spinner) generator.findViewById(R.id.countrySpinner)).getCount());
    }

    @Test
    public void aBlankFieldIsRefusedAndTheSamePlaceAgainGivesTheNearbyCode() throws Exception {
        double lat = 32 + places.incrementAndGet() / 1000.0;
        ZiplineGeneratorActivity generator = openGenerator(lat);
        // A floor of only spaces counts as blank.
        fill(generator, "Home", "   ");
        generator.findViewById(R.id.generateBtn).performClick();
        // The toast is read with no idle, so the blank check happens before any server call.
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast());

        // A zipline is made directly at the same latitude and at longitude "30.0", the simulated
        // location, so the generator's request lands next to it.
        String first = call("generateZipline", "userid", DefaultParameters.getDefaultParameters().getUserID(),
                "latitude", "" + lat, "longitude", "30.0", "ziplinename", "Home", "floorno", "2", "apartno", "7",
                "addressline", "Tahrir Sq", "district", "Downtown").getJSONObject("responseBody").getString("ziplinecode");
        fill(generator, "Home again", "2");
        AlertDialog alert = generate(generator);
        // The server refuses and names the existing code, and the screen stays on
        // ZiplineGeneratorFragment.
        assertEquals("There is already a zipline nearby: " + first, shadowOf(alert).getMessage().toString());
        assertTrue(generator.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof ZiplineGeneratorFragment);
    }
}
