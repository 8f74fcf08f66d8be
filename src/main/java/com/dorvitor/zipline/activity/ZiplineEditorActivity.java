/*
 * Shows a map and a form for an existing zipline entry, prefilled from intent extras, and sends
 * the edited values to a backend. onCreate reads the extras, checks Play Services, sets up the map
 * and form, asks the backend for the user's pre-reserved codes and wires the Generate button. Both
 * requests go through BackendAPIs with this activity as delegate. processFinish receives every
 * reply, dismisses the shared progress dialog and branches on the reply's errorCode. The code
 * spinner that displayPreZiplineCodes shows decides whether handleGenerationBtn also sends a
 * preferred code.
 */
package com.dorvitor.zipline.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.constants.CommunicationParameters;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.util.CheckConnection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZiplineEditorActivity extends AppCompatActivity implements GoogleMap.OnCameraChangeListener, AsyncResponse {
    /**
     * Values from the intent extras that prefill the form; ziplinecodeedit is sent unchanged as
     * "ziplinecode" in every edit request.
     */
    String titleedit, flatNoEdit, floorNoEdit, areaEdit, addressedit, ziplinecodeedit;
    private static final long MIN_TIME = 400;
    private static final float MIN_DISTANCE = 1000;
    /**
     * Parsed from the "lat" and "lang" extras; they center the first camera move and place the
     * single marker that onCameraChange redraws. Without extras both stay 0.0, so the map goes to
     * latitude 0, longitude 0.
     */
    double lt, lng;
    /**
     * Stays null until initMap gets it from the map fragment; it remains null when the fragment
     * yields no map.
     */
    private GoogleMap mMap;
    private Marker marker;
    private LocationManager mLocationManager;
    private static final int ERROR_Dialog_REQUESR = 9001;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private SupportMapFragment mSupportMapFragment;
    double currentLat;
    double currentLng;

    private EditText gove, countrye, floorNoET, addressET, districtET, placeNameET, apartNoET;
    private ImageButton expandMapImgBtn;
    private Button genrateBtn;
    /**
     * Shared by both requests: each request replaces it with a new dialog, and processFinish
     * dismisses and clears whichever is current.
     */
    private ProgressDialog progressDialog;
    /**
     * Hidden until displayPreZiplineCodes gives it a non-empty list; handleGenerationBtn reads its
     * visibility to decide whether a preferred code is sent.
     */
    private Spinner ziplinecodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getIntent().getExtras();

        // When extras are present, "lat" and "lang" must hold numeric strings, because
        // Double.parseDouble throws on null or non-numeric text and onCreate then fails.
        if (data != null) {
            lt = Double.parseDouble(data.getString("lat"));
            lng = Double.parseDouble(data.getString("lang"));
            titleedit = data.getString("title");
            addressedit = data.getString("address");
            areaEdit = data.getString("area");
            flatNoEdit = data.getString("flat");
            floorNoEdit = data.getString("floor");
            ziplinecodeedit= data.getString("ziplinecode");

        }

        // If Play Services is unavailable, servicesok shows a dialog or toast and no layout is
        // set, so the screen stays empty.
        if (servicesok()) {
            setContentView(R.layout.fragment_zipline_editor);
            // Fields, listeners and the first camera move are set up only when a map was obtained.
            if (initMap()) {
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider is checked; when it is off the prompt appears, but setup
                // carries on.
                boolean enable = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                if (!enable) {
                    buildAlertMessageNoGps();
                }

                placeNameET = (EditText) findViewById(R.id.name);
                floorNoET = (EditText) findViewById(R.id.floor);
                apartNoET = (EditText) findViewById(R.id.apartment);
                addressET = (EditText) findViewById(R.id.address);
                districtET = (EditText) findViewById(R.id.district);
                gove = (EditText) findViewById(R.id.gov);
                countrye = (EditText) findViewById(R.id.country);
                genrateBtn = (Button) findViewById(R.id.generateBtn);
                ziplinecodes = (Spinner) findViewById(R.id.ziplinecode);
                expandMapImgBtn = (ImageButton) findViewById(R.id.imageButton);

                placeNameET.setText(titleedit);
                addressET.setText(addressedit);
                apartNoET.setText(flatNoEdit);
                floorNoET.setText(floorNoEdit);
                districtET.setText(areaEdit);

                // Requested at startup; the reply comes back to processFinish with error code 1500
                // and fills the spinner.
                getUserPreReservedZiplines();

                expandMapImgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View view_instance = findViewById(R.id.search);
                        if (view_instance.getVisibility() == View.VISIBLE) {
                        }
                    }
                });

                /*
                * Handle on Generate button clicks
                * */

                genrateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isEmpty trims first, so an address of only spaces is also rejected; no
                        // other field is required.
                        if (isEmpty(addressET)) {
                            Toast.makeText(getApplicationContext(), "Address field is required", Toast.LENGTH_LONG).show();

                        } else {
                            //Check active Internet Connection.
                            CheckConnection connection = new CheckConnection();
                            // When offline, ConnectionLost is started with request code 2, and
                            // onActivityResult sends the edit request once that screen returns.
                            if (connection.isNetworkAvailable(getApplicationContext())) {
                                handleGenerationBtn();
                            } else {
                                //Launch Connection Lost Screen
                                Intent i = new Intent(ZiplineEditorActivity.this, ConnectionLost.class);
                                i.putExtra("ActivityName", ZiplineEditorActivity.this.getClass().getSimpleName());
                                i.putExtra("FragmentName", "Generator");
                                startActivityForResult(i, 2);

                            }
                        }

                    }
                });
                /*
                * Goto location function
                * */

                gotoLocation(lt, lng, 15);
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back always opens HomeActivity and finishes this screen instead of returning to whatever
     * came before it.
     */
    public void onBackPressed() {
        Intent nextActivity = new Intent(this, HomeActivity.class);
        startActivity(nextActivity);
        finish();
    }

    //AlertDialog Box For Services
    private void buildAlertMessageNoGps() {
        // The dialog cannot be cancelled; its only button opens the system location settings.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.service))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.enable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the common device and auth parameters, only when the DefaultParameters instance
     * exists, plus the user's email, under the "PreReservedCodes" keyword.
     */
    public void getUserPreReservedZiplines() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.load));
        progressDialog.show();
        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = this;
        List<NameValuePair> nameValuePair = new ArrayList<>();
        if (DefaultParameters.getDefaultParameters() != null) {
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_OS_TYPE, DefaultParameters.getDefaultParameters().getOsType()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_OS_VERSION, DefaultParameters.getDefaultParameters().getOsVersion()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_APP_VERSION, DefaultParameters.getDefaultParameters().getAppVersion()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_USER_ID, DefaultParameters.getDefaultParameters().getUserID()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_AUTH_STRING, DefaultParameters.getDefaultParameters().getAuthStr()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_MCC, DefaultParameters.getDefaultParameters().getMcc()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_MNC, DefaultParameters.getDefaultParameters().getMnc()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_IMEI, DefaultParameters.getDefaultParameters().getImei()));
        }
        nameValuePair.add(new BasicNameValuePair("email", DefaultParameters.getDefaultParameters().getUserEmail()));
        sAPI.execute("PreReservedCodes", nameValuePair);
    }

    /**
     * Expects a JSON array of objects that each carry "ziplineCode". For
     * [{"ziplineCode":"A1"},{"ziplineCode":"B2"}] the spinner shows "Generate New Zipline", "A1",
     * "B2", with the first entry selected. Malformed JSON or a missing key stops before the
     * adapter is set, so the spinner stays as it was.
     */
    public void displayPreZiplineCodes(String data) {
        List<String> codes = new ArrayList<String>();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, codes);
        try {

            JSONArray jsonArr = new JSONArray(data);
            if (jsonArr.length() > 0) {
                // This first entry must match the text handleGenerationBtn compares against,
                // because selecting it means no preferred code is sent.
                codes.add("Generate New Zipline");
            }

            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject myjson = jsonArr.getJSONObject(i);
                codes.add(myjson.getString("ziplineCode"));
            }
            // An empty array adds no entries, so the spinner keeps whatever adapter it had before
            // and stays hidden, as the layout starts it.
            if (codes.size() != 0) {
                adapter.notifyDataSetChanged();
                ziplinecodes.setAdapter(adapter);
                ziplinecodes.setVisibility(View.VISIBLE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the trimmed length, then returns true for empty or whitespace-only input.
     */
    private boolean isEmpty(EditText myeditText) {
        Log.d("ErrorCode:", Integer.toString(myeditText.getText().toString().trim().length()));
        return myeditText.getText().toString().trim().length() == 0;
    }

    /**
     * Sends the form text, the original code from the extras and the common parameters under the
     * "EditZipline" keyword. If "A1" is selected in a visible spinner, preferredziplinecode=A1 is
     * added; if "Generate New Zipline" is selected, or the spinner is hidden, it is left out.
     */
    private void handleGenerationBtn() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.gen));
        progressDialog.show();
        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = this;
        List<NameValuePair> nameValuePair = new ArrayList<>();
        if (DefaultParameters.getDefaultParameters() != null) {
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_OS_TYPE, DefaultParameters.getDefaultParameters().getOsType()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_OS_VERSION, DefaultParameters.getDefaultParameters().getOsVersion()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_APP_VERSION, DefaultParameters.getDefaultParameters().getAppVersion()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_USER_ID, DefaultParameters.getDefaultParameters().getUserID()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_AUTH_STRING, DefaultParameters.getDefaultParameters().getAuthStr()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_MCC, DefaultParameters.getDefaultParameters().getMcc()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_MNC, DefaultParameters.getDefaultParameters().getMnc()));
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_IMEI, DefaultParameters.getDefaultParameters().getImei()));
        }
        nameValuePair.add(new BasicNameValuePair("addressline", addressET.getText().toString()));

        nameValuePair.add(new BasicNameValuePair("district", districtET.getText().toString()));
        nameValuePair.add(new BasicNameValuePair("ziplinecode", ziplinecodeedit));
        nameValuePair.add(new BasicNameValuePair("ziplinename", placeNameET.getText().toString()));
        nameValuePair.add(new BasicNameValuePair("floorno", floorNoET.getText().toString()));
        nameValuePair.add(new BasicNameValuePair("apartno", apartNoET.getText().toString()));
        if (ziplinecodes != null) {
            if (ziplinecodes.getVisibility() == View.VISIBLE) {
                // The spinner is visible only after a non-empty adapter was set, so a selected
                // item exists here.
                if (!(ziplinecodes.getSelectedItem().toString().equalsIgnoreCase("Generate New Zipline"))) {
                    nameValuePair.add(new BasicNameValuePair("preferredziplinecode", ziplinecodes.getSelectedItem().toString()));
                }
            }
        }
        sAPI.execute("EditZipline", nameValuePair);

    }

    @Override
    public void processFinish(String apikeyword, Object output) {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        String result = output.toString();
        String errorTitle = getResources().getString(R.string.error);
        String errTitle = getResources().getString(R.string.er);
        String errorMessage;
        try {
            // The body must be a JSON object with "errorCode" and "errorDescription"; a parse
            // failure shows the generic error, any other code its description.
            JSONObject obj = new JSONObject(result);
            String errorCode = obj.getString("errorCode");
            errorMessage = obj.getString("errorDescription");
            Log.d("ErrorCode:", errorCode);
            if ("2500".equals(errorCode)) {
                // 2500 means the edit was accepted; only a toast is shown and the screen stays
                // open.
                Toast.makeText(getApplicationContext(), "Zipline Code Updated", Toast.LENGTH_LONG).show();
            } else if ("1500".equals(errorCode)) {

                //Get value from body and show spinner
                JSONObject responseBody = obj.getJSONObject("responseBody");
                // For 1500 the code list is a string inside responseBody that is parsed again as a
                // JSON array.
                String ziplineCodesList = responseBody.getString("ziplinelist");
                displayPreZiplineCodes(ziplineCodesList);

            } else if ("-1301".equals(errorCode)) {
                // For -1301 the nearby zipline code is appended to the R.string.nearby text, so a
                // reply with nearbyZipline "B2" shows that text followed directly by B2.
                JSONObject responseBody = obj.getJSONObject("responseBody");
                String nearByZiplineCode = responseBody.getString("nearbyZipline");
                String errMessage = getResources().getString(R.string.nearby) + nearByZiplineCode;
                showAlert(errTitle, errMessage);

            } else {
                // Any other code shows the server's own errorDescription.
                showAlert(errTitle, errorMessage);
            }
        } catch (JSONException e) {
            // A missing errorCode, errorDescription or responseBody also lands here, so, for
            // example, a 1500 reply without responseBody shows the generic error.
            e.printStackTrace();
            showAlert(errTitle, getResources().getString(R.string.error));
        }
    }

    /**
     * Uses the Material alert theme on API 21 and later and the default theme below. The alert
     * cannot be cancelled, so OK is the only way to close it.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int menuItemId = item.getItemId();
        // The settings item is consumed with no action; every other item goes to the default
        // handling.
        if (menuItemId == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only on SUCCESS. A user-recoverable error shows the Play Services dialog with
     * request code 9001, which onActivityResult does not act on because it handles only code 2.
     * Any other error shows a toast.
     */
    public boolean servicesok() {
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (isAvailable == ConnectionResult.SUCCESS) {
            return true;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(isAvailable)) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isAvailable, this, ERROR_Dialog_REQUESR);
            dialog.show();

        } else {
            Toast.makeText(this, getResources().getString(R.string.mapping), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Does work only while mMap is null, so later calls just report whether a map exists. The map
     * is fetched synchronously from the fragment and can still be null, in which case false is
     * returned.
     */
    private boolean initMap() {

        if (mMap == null) {
            SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.ziplinegenerationmapfrag));
            mMap = mapFragment.getMap();

            if (mMap != null) {
                // With the location permission granted, the my-location layer is explicitly turned
                // off, so the marker is the only position shown.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mMap.setMyLocationEnabled(false);
                }

                //Call back function for camera change
                mMap.setOnCameraChangeListener(this);
                // Returning null from both methods makes the map fall back to its default info
                // window.
                mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(final Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(final Marker marker) {
                        return null;
                    }

                });


            }

        }
        return (mMap != null);
    }


    /**
     * The camera update is built first but applied only if a map exists, trying initMap once more
     * when there is none; onCreate calls this with zoom 15.
     */
    private void gotoLocation(double lat, double lng, float zoom) {
        LatLng latlng = new LatLng(lat, lng);
        CameraUpdate cupdate = CameraUpdateFactory.newLatLngZoom(latlng, zoom);
        if (mMap == null) {
            initMap();
        }
        if (mMap != null) {
            mMap.animateCamera(cupdate);
        }
    }

    /*
    * Soft Keyboard Close
    * */

    private void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Every camera move removes all markers and adds one at lt/lng, so the marker stays on the
        // passed-in location and does not follow the camera center.
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(new LatLng(lt, lng)).title(titleedit)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_black_36dp)));
        LatLng latLng = mMap.getCameraPosition().target;
    }

    /**
     * Switches between normal and satellite map types. The flag changes only when a map exists, so
     * it always matches the type that is set.
     */
    public void toggleSatelliteView(View view) {
        View view_instance = findViewById(R.id.search);
        ImageButton btn = (ImageButton) findViewById(R.id.imageButton2);
        if (mMap != null) {
            if (isStatlitteViewEnabled) {
                isStatlitteViewEnabled = false;
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                isStatlitteViewEnabled = true;
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        }
    }

    /**
     * Starts false, matching the normal map type the map starts with.
     */
    private boolean isStatlitteViewEnabled = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 comes from the ConnectionLost screen; whatever the result code, the edit
        // request is sent again without a new network check.
        switch (requestCode) {
            case 2:
                handleGenerationBtn();
                break;

        }
    }
}
