/*
 * A form with a map that collects an address and creates a new zipline code for it. onCreateView
 * checks Play services, sets up the map and location updates, binds the form, and starts a country
 * download whose callback fills the country spinner. Location fixes are written into the shared
 * DefaultParameters singleton, and the generate button later reads them back along with the form
 * fields and sends them through BackendAPIs. processFinish turns the JSON reply into an alert and,
 * on success, replaces this fragment with MyZiplinesFragment in R.id.frame.
 */
package com.dorvitor.zipline.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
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
import com.dorvitor.zipline.WS.CountriesAsyncTask;
import com.dorvitor.zipline.WS.CountrySpinnerListener;
import com.dorvitor.zipline.constants.CommunicationParameters;
import com.dorvitor.zipline.constants.Country;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.dorvitor.zipline.constants.Utils;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.interfaces.CountriesAndCitiesAsyncResponse;
import com.dorvitor.zipline.util.CheckConnection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for location fixes, Play services client events, backend
 * replies, camera moves and country/city downloads, so every asynchronous result comes back into
 * these methods.
 */
public class ZiplineGeneratorFragment extends Fragment implements LocationListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks, AsyncResponse, GoogleMap.OnCameraChangeListener, CountriesAndCitiesAsyncResponse {

    private GoogleMap mMap;
    private GoogleApiClient mLocationClient;
    private Button genrateBtn;
    private SupportMapFragment mSupportMapFragment;
    private LocationManager mLocationManager;
    private EditText placeNameET;
    private EditText floorNoET;
    private EditText apartNoET;
    private EditText addressET;
    private EditText districtET;
    private Spinner countrySpnr;
    private Spinner citySpnr;
    private Spinner ziplinecodes;
    private ImageButton expandMapImgBtn;


    /**
     * Created when a generation request starts and dismissed and set to null in processFinish, so
     * a later reply does not dismiss it a second time.
     */
    private ProgressDialog progressDialog;
    /**
     * Request code passed to the Play services error dialog in isServicesOk.
     */
    private static final int ERROR_Dialog_REQUESR = 9001;
    /**
     * Only ever compared in the alert's OK handler. It starts as null, and the navigation there
     * runs only when it equals "1300", ignoring case.
     */
    private String check = null;
    /**
     * Passed to requestLocationUpdates as the minimum time between updates, in milliseconds.
     */
    private static final long MIN_TIME = 400;
    /**
     * Minimum distance between location updates, in metres, so small moves do not trigger new
     * fixes.
     */
    private static final float MIN_DISTANCE = 1000;
    /**
     * With aucLng, the point where the camera starts at zoom 12 before any location fix arrives.
     */
    private static final double aucLat = 30.019568;
    private static final double aucLng = 31.502691;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // If Play services are missing, isServicesOk has already shown a dialog or toast, and only
        // the bare layout is returned.
        if (isServicesOk()) {
            rootView = inflater.inflate(R.layout.fragment_zipline_generator, container, false);

            // The form fields, listeners, country download and location client are set up only
            // when a map was obtained. Otherwise those fields stay null and only a toast is shown.
            if (initilizeMap()) {

                final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                // This checks the GPS provider, but the updates in initilizeMap use the network
                // provider. The prompt only opens the location settings screen.
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    buildAlertMessageNoGps();
                }

                Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "SourceSansPro-Regular.ttf");


                placeNameET = (EditText) rootView.findViewById(R.id.name);
                placeNameET.setTypeface(myTypeface);
                floorNoET = (EditText) rootView.findViewById(R.id.floor);
                apartNoET = (EditText) rootView.findViewById(R.id.apartment);
                addressET = (EditText) rootView.findViewById(R.id.address);
                districtET = (EditText) rootView.findViewById(R.id.district);
                genrateBtn = (Button) rootView.findViewById(R.id.generateBtn);
                this.ziplinecodes = (Spinner) rootView.findViewById(R.id.ziplinecode);
                this.expandMapImgBtn = (ImageButton) rootView.findViewById(R.id.imageButton);
                this.countrySpnr = (Spinner) rootView.findViewById(R.id.countrySpinner);
                this.citySpnr = (Spinner) rootView.findViewById(R.id.citySpinner);
                // Fills the code spinner from a fixed JSON array. This must come after the spinner
                // is bound just above, because getZiplineCodes uses it directly.
                getZiplineCodes();

                //When expanding button is clicked
                this.expandMapImgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks up R.id.search in the host activity, not in this fragment's
                        // layout. Hiding it shows the exit-fullscreen icon, and showing it
                        // restores the fullscreen icon.
                        View view_instance = getActivity().findViewById(R.id.search);
                        if (view_instance.getVisibility() == View.VISIBLE) {
                            view_instance.setVisibility(View.GONE);
                            expandMapImgBtn.setImageResource(R.drawable.ic_fullscreen_exit_black_24dp);

                        } else {
                            view_instance.setVisibility(View.VISIBLE);
                            expandMapImgBtn.setImageResource(R.drawable.ic_fullscreen_black_24dp);

                        }
                    }
                });

                genrateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // All five text fields must contain something other than whitespace. The
                        // spinners are not checked here, but handleGenerationBtn reads their
                        // selected items.
                        if (!isEmpty(addressET) && !isEmpty(districtET) && !isEmpty(placeNameET) && !isEmpty(floorNoET) && !isEmpty(apartNoET)) {
                            CheckConnection c = new CheckConnection();
                            if (c.isNetworkAvailable(getActivity().getApplicationContext()))
                                handleGenerationBtn();
                            else
                                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.checkconnection), Toast.LENGTH_LONG).show();

                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "All fields are required", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // The task calls displayCountriesInSpinner on this fragment through interfaceRef.
                // That field must be set before execute, or the result has no receiver.
                CountriesAsyncTask countriesAsyncTask = new CountriesAsyncTask(getActivity());
                countriesAsyncTask.interfaceRef = this;
                countriesAsyncTask.execute(Utils.GET_COUNTRIES);

                //Center the map to Auc
                gotoLocation(aucLat, aucLng, 12);


                // The client is built only after the map exists, so onConnected can call
                // mMap.setTrafficEnabled without a null map.
                mLocationClient = new GoogleApiClient.Builder(getActivity())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                mLocationClient.connect();

            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.mapping), Toast.LENGTH_SHORT).show();

            }
        } else {
            // The same layout is inflated, but none of its views are bound or given listeners.
            rootView = inflater.inflate(R.layout.fragment_zipline_generator, container, false);

        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Updates and the client start with each view, so they stop with it.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }


    /*
     * Checks whether Google Play services are available for the map,
     * showing an error dialog or a toast when they are not.
     * */
    public boolean isServicesOk() {
        // SUCCESS returns true. A user-recoverable error shows the Play services dialog with
        // request code 9001. Any other code shows a toast. The last two both return false.
        int isAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (isAvailable == ConnectionResult.SUCCESS) {
            return true;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(isAvailable)) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(isAvailable, getActivity(), ERROR_Dialog_REQUESR);
            dialog.show();
        } else {
            Toast.makeText(getActivity(), "Cant connect to mapping service", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * moveCamera jumps straight to the point with no animation, unlike the animated move in
     * onLocationChanged.
     */
    private void gotoLocation(double lat, double lng, float zoom) {
        LatLng latlng = new LatLng(lat, lng);
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, zoom);

        mMap.moveCamera(update);
    }

    @Override
    public void onLocationChanged(Location location) {


        // Stores the fix in the shared singleton. handleGenerationBtn later sends these values as
        // longitude and latitude, so the request carries the most recent fix.
        DefaultParameters.getDefaultParameters().setLongtitude(location.getLongitude());
        DefaultParameters.getDefaultParameters().setLatitude(location.getLatitude());

        // Zoom 17 is much closer than the starting zoom of 12 around aucLat/aucLng.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17);
        // If the map was not ready earlier, each fix retries initilizeMap. The camera is animated
        // only if that produced a map.
        if (mMap == null) {

            initilizeMap();
        }
        if (mMap != null) {

            mMap.animateCamera(cameraUpdate);

        }

    }

    /**
     * Status changes and provider toggles are ignored. Only position fixes are used.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Connection failures are ignored: there is no retry and no message to the user.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Turns on the traffic layer once the location client connects.
        mMap.setTrafficEnabled(true);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    private void buildAlertMessageNoGps() {
        // Non-cancelable, so the dialog closes only through its single button, which opens the
        // system location settings.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getResources().getString(R.string.service))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.enable), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    private void handleGenerationBtn() {

        // The dialog stays up until processFinish dismisses it when the backend reply arrives.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.gen));
        progressDialog.show();
        BackendAPIs sAPI = new BackendAPIs();
        // processFinish on this fragment receives the reply.
        sAPI.delegate = this;
        List<NameValuePair> nameValuePair = new ArrayList<>();

        // The common device and user parameters are added only when the singleton exists. The
        // request-specific pairs below are added in every case.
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

        // Numbers are turned into strings by concatenating with "". For example, a longitude of
        // 31.5 is sent as "31.5".
        nameValuePair.add(new BasicNameValuePair("longitude", DefaultParameters.getDefaultParameters().getLongtitude() + ""));
        nameValuePair.add(new BasicNameValuePair("latitude", DefaultParameters.getDefaultParameters().getLatitude() + ""));
        nameValuePair.add(new BasicNameValuePair("addressline", this.addressET.getText().toString()));
        nameValuePair.add(new BasicNameValuePair("district", this.districtET.getText().toString()));
        // The selected city is sent under the key "state". getSelectedItem depends on the city
        // adapter that displayCitiesInSpinner installed.
        nameValuePair.add(new BasicNameValuePair("state", this.citySpnr.getSelectedItem().toString()));
        nameValuePair.add(new BasicNameValuePair("country", this.countrySpnr.getSelectedItem().toString()));
        nameValuePair.add(new BasicNameValuePair("ziplinename", placeNameET.getText().toString()));
        nameValuePair.add(new BasicNameValuePair("floorno", this.floorNoET.getText().toString()));
        nameValuePair.add(new BasicNameValuePair("apartno", this.apartNoET.getText().toString()));


        // The first argument is the keyword for this call. processFinish does not check it and
        // treats every reply as a generation result.
        sAPI.execute("GenearteZipline", nameValuePair);
    }

    @Override
    public void processFinish(String apikeyword, Object output) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The default title and message are error strings. They are replaced only by the branches
        // below.
        String result = output.toString();
        String alertMessage = getResources().getString(R.string.error);
        String alertTitle = getResources().getString(R.string.er);

        try {

            // getString and getJSONObject throw on any missing key. The catch then shows whatever
            // title and message were set up to that point.
            JSONObject o = new JSONObject(result);
            String errorCode = o.getString("errorCode");
            String errorDesc = o.getString("errorDescription");
            Log.d("ErrorCode:", errorCode);
            // Example: errorCode "1300" with responseBody {ziplinecode: "X", ziplineid: "Y"} gives
            // the congratulations title and the newcode string followed by "X". It also replaces
            // this fragment in R.id.frame before the alert appears. If ziplineid is missing, the
            // exception comes before the title is set, so the error alert is shown instead.
            if ("1300".equals(errorCode)) {
                JSONObject body = o.getJSONObject("responseBody");
                String ziplinecode = body.getString("ziplinecode");
                String ziplineid = body.getString("ziplineid");
                alertTitle = getResources().getString(R.string.cong);
                alertMessage = getResources().getString(R.string.newcode) + ziplinecode;
                MyZiplinesFragment myZiplinesFragment = new MyZiplinesFragment();
                FragmentTransaction fragmentT = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentT.replace(R.id.frame, myZiplinesFragment);
                fragmentT.commit();

            } else if ("-1301".equals(errorCode)) {
                JSONObject body = o.getJSONObject("responseBody");
                String nearbyzipline = body.getString("nearbyZipline");
                alertMessage = getResources().getString(R.string.nearby) + nearbyzipline;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Runs after the try block for every reply, whether parsing succeeded or not, so exactly
        // one alert is shown per call.
        showAlert(alertTitle, alertMessage);


    }

    private void showAlert(String title, String message) {
        AlertDialog.Builder builder;
        // API 21 and above use the Material alert theme. Older versions use the default dialog
        // theme.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        // The OK button opens MyZiplinesFragment only when check equals "1300" and
                        // a network is available. Otherwise it just closes the dialog.
                        if (check != null && check.equalsIgnoreCase("1300")) {


                            CheckConnection c = new CheckConnection();
                            if (c.isNetworkAvailable(getActivity().getApplicationContext())) {
                                MyZiplinesFragment myZiplinesFragment = new MyZiplinesFragment();
                                FragmentTransaction fragmentT = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentT.replace(R.id.frame, myZiplinesFragment);
                                fragmentT.commit();
                            } else
                                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.checkconnection), Toast.LENGTH_LONG).show();


                        }
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }

    @Override
    public void displayCountriesInSpinner(Object output) {
        // Unchecked cast: the countries task must deliver an ArrayList of Country.
        ArrayList<Country> countriesInfo = (ArrayList<Country>) output;
        // The listener receives the full Country list and this fragment, which is the object whose
        // displayCitiesInSpinner fills the city spinner.
        CountrySpinnerListener countrySpinnerListener = new CountrySpinnerListener(getActivity(), this, countriesInfo);
        // The listener is attached before the adapter, so it is in place for any selection the new
        // adapter produces.
        this.countrySpnr.setOnItemSelectedListener(countrySpinnerListener);

        ArrayList<String> countriesNames = new ArrayList<>();
        // Names keep the same order as countriesInfo, so spinner position i matches Country i in
        // the listener's list.
        for (Country country : countriesInfo) {
            countriesNames.add(country.getName());
        }


        ArrayAdapter<String> countriesAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.spinner_item, countriesNames);

        this.countrySpnr.setAdapter(countriesAdapter);

    }

    @Override
    public void displayCitiesInSpinner(Object output) {
        // Unchecked cast: the caller must pass an ArrayList of String. Each call replaces the
        // previous city adapter.
        ArrayList<String> citiesNames = (ArrayList<String>) output;
        ArrayAdapter<String> citiesAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), R.layout.spinner_item, citiesNames);
        this.citySpnr.setAdapter(citiesAdapter);
    }

    private boolean isEmpty(EditText myeditText) {
        // Logs the trimmed length under the tag "ErrorCode:" on every check.
        Log.d("ErrorCode:", Integer.toString(myeditText.getText().toString().trim().length()));
        // Trimming first means whitespace-only input counts as empty. For example, "  " trims to
        // "", whose length is 0, so this returns true.
        return myeditText.getText().toString().trim().length() == 0;
    }

    public void getZiplineCodes() {

        List<String> l = new ArrayList<>();
        // The adapter holds the list l that is filled below, so items added after it is created
        // still appear once it is attached.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity().getApplicationContext(),
                R.layout.spinner_item, l);

        // A fixed JSON array of four objects. The loop below takes each one's ziplinecode value in
        // order.
        String data = "[{\"ziplinecode\": \"firstziplinecode\"},{\"ziplinecode\": \"secondziplinecode\"},{\"ziplinecode\": \"thirdziplinecode\"},{\"ziplinecode\": \"fourthziplinecode\"}]  ";
        JSONArray jsonArr;
        try {
            jsonArr = new JSONArray(data);
            for (int i = 0; i < jsonArr.length(); i++) {
                l.add(jsonArr.getJSONObject(i).getString("ziplinecode"));

            }

            // The spinner is made visible and given the adapter only when at least one code was
            // parsed. A parse failure leaves the spinner unchanged.
            if (l.size() != 0) {
                ziplinecodes.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                ziplinecodes.setAdapter(adapter);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // Clearing every marker first keeps exactly one marker on the map, at the current camera
        // target.
        this.mMap.clear();


        this.mMap.addMarker(new MarkerOptions()
                .position(cameraPosition.target)
                .title(cameraPosition.toString())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_black_36dp)));

        LatLng target = this.mMap.getCameraPosition().target;

    }


    private boolean initilizeMap() {
        // With no fragment manager, nothing is set up and the method returns whether an earlier
        // call already stored a map.
        if (getFragmentManager() != null) {

            // The map fragment is reused if it is already in R.id.ziplinegenerationmapfrag.
            // Otherwise a new one is placed there with a transaction.
            mSupportMapFragment = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.ziplinegenerationmapfrag));
            if (mSupportMapFragment == null) {

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                mSupportMapFragment = SupportMapFragment.newInstance();
                fragmentTransaction.replace(R.id.ziplinegenerationmapfrag, mSupportMapFragment).commit();
            }
            // The map is read immediately after commit. If it is not available yet, mMap stays
            // null and the method returns false.
            if (mSupportMapFragment != null)
                mMap = mSupportMapFragment.getMap();

            if (mMap != null) {
                mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // Without coarse location permission, the my-location layer, updates and the camera
                // listener stay off on this pass. The request uses request code 0.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            0);


                } else {
                    // Network-based updates go to onLocationChanged using the MIN_TIME and
                    // MIN_DISTANCE limits. onDestroyView removes them.
                    mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
                    mMap.setMyLocationEnabled(true);
                    // Registers this fragment for camera changes, so onCameraChange moves the
                    // single marker as the camera moves.
                    mMap.setOnCameraChangeListener(this);

                    if (mMap != null) {
                        // Both methods return null, so the map's default info window and contents
                        // are used.
                        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                            // Use default InfoWindow frame
                            @Override
                            public View getInfoWindow(Marker marker) {
                                return null;
                            }

                            // Defines the contents of the InfoWindow
                            @Override
                            public View getInfoContents(Marker marker) {
                                return null;
                            }


                        });
                    }

                }
            }
        }
        // onCreateView and onLocationChanged use this result to decide whether the map can be
        // used.
        return (mMap != null);
    }

    /**
     * The body is empty. Map expansion is handled by the image button listener set in
     * onCreateView.
     */
    public void expandmap(View v) {

    }
}
