/*
 * Shows a map with a search box, a one-row result list and markers for the user's saved ziplines.
 * onCreateView wires the views and buttons, builds one shared info window with navigate and share
 * buttons, and calls initilizeMap, which attaches the map, requests the user's ziplines and starts
 * location updates. Both backend requests made here go through BackendAPIs with this fragment as
 * delegate, and their replies come back to processFinish, keyed by the request keyword. A "Search"
 * reply fills the list; a "RetrieveUserZiplines" reply fills the marker list and then calls
 * setMarkers. The first location fix after each resume moves the camera there and stores the
 * coordinates in DefaultParameters.
 */
package com.dorvitor.zipline.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.classes.MarkerData;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.constants.CommunicationParameters;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.model.ZiplineListItemData;
import com.dorvitor.zipline.util.CheckConnection;
import com.dorvitor.zipline.util.UserLoginManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the backend reply delegate, the click handler for the search button and the listener for
 * network location fixes, all at once.
 */
public class MapFragment extends Fragment implements AsyncResponse, View.OnClickListener, LocationListener {
	private GoogleMap map;
	ListView historyList;
	/**
	 * Saved zipline entries parsed from "RetrieveUserZiplines" replies; entries are appended and
	 * kept until onCreateView creates a new list, and setMarkers adds a map marker for every entry
	 * present.
	 */
	List<MarkerData> marker;
	private UserHistoryCustomAdapter historyCustomAdapter;
	View v;
	String title, snip;
	private TextView infoTitle;
	private TextView infoSnippet;
	private Button infoButton,infoButton2;
	private OnInfoWindowElemTouchListener infoButtonListener,infoButtonListener2;
	private ViewGroup infoWindow;
	MapWrapperLayout mapWrapperLayout;
	String zpCode;
	/**
	 * Rows for the search result list; processFinish replaces it on every "Search" reply, so any
	 * reply code other than 1000 leaves it empty.
	 */
	private List<ZiplineListItemData> displayedData;
	private EditText searchEditText;
	ImageButton searchButton;
	String longit, latit;
	/**
	 * Text for the next alert; reply codes processFinish does not recognise reuse whatever was
	 * last assigned here, so before any assignment they show this default.
	 */
	String message = "Error try again later";
	double lat, lng;
	/**
	 * Set by setMarkers to the index of the marker it is adding; after the loop it holds the last
	 * index.
	 */
	public int temp;
    private LocationManager locationManager;
	/**
	 * Minimum time between location updates, in milliseconds, as passed to requestLocationUpdates.
	 */
	private static final long MIN_TIME=400;
	/**
	 * Minimum distance in metres the device must move before another location update is delivered.
	 */
	private static final float MIN_DISTANCE=1000;

	private SupportMapFragment mSupportMapFragment;

	FloatingActionButton floatingActionButton;
    PrefUtil pref;
    ProgressDialog progressDialog;
    String address;
    String codetext;
	// Keeps track of first location update. If this is false, camera
	// will be moved to user's location automatically. This variable
	// will become true after the first location update.
	private boolean mIsLocationUpdatedFirstTime = false;

	    /**
	     * Clearing the flag makes the next location fix after each resume move the camera again.
	     */
	    @Override
	    public void onResume() {
	        super.onResume();
	        mIsLocationUpdatedFirstTime = false;
	    }

	/**
	 * Order matters here: the search field must exist before a search passed in the "param"
	 * argument runs, and initilizeMap must run after mapWrapperLayout is found because it
	 * initialises that layout.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.activity_map, container, false);
		marker = new ArrayList<MarkerData>();
        pref = new PrefUtil(getActivity());
		searchEditText = (EditText) v.findViewById(R.id.searcher);

		// When the fragment has no arguments, getArguments() returns null and the
		// NullPointerException is caught, so the view still builds without a search.
		try {
			String strtext = getArguments().getString("param");
			if (strtext != null) {
				searchEditText.setText(strtext);
				performSearch();
			}
		}catch (NullPointerException e)
		{
			e.printStackTrace();
		}


		// Only the keyboard's search action starts a search; other editor actions return false and
		// keep their default handling.
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {

				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					hideSoftKeyboard();
            		performSearch();

					handled = true;

				}
				return handled;
			}
		});

		searchButton = (ImageButton) v.findViewById(R.id.searchImageButton);
		searchButton.setOnClickListener(this);

		mapWrapperLayout = (MapWrapperLayout) v.findViewById(R.id.map_relative_layout);

		historyList = (ListView) v.findViewById(R.id.historyListView);
		// The list stays hidden until a search succeeds; displayedData can already hold rows when
		// the view is rebuilt.
		if (displayedData == null || displayedData.isEmpty()) {
			historyList.setVisibility(View.GONE);
		}

		floatingActionButton = (FloatingActionButton) v.findViewById(R.id.fab);
		// Online and logged in, a tap opens the generator and finishes the host activity. Offline,
		// it opens ConnectionLost with request code 2, and onActivityResult then opens the
		// generator whatever the result.
		floatingActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				CheckConnection c = new CheckConnection();
				if(c.isNetworkAvailable(getActivity().getApplicationContext())) {

					if(UserLoginManager
							.getUserLoginManager().requireUserLogin(getActivity(), getActivity())){
						generator();
					}
				}
				else{
					Intent i = new Intent(getActivity(), ConnectionLost.class);
					i.putExtra("ActivityName", getClass().getSimpleName());
					i.putExtra("FragmentName", "Generator");
					startActivityForResult(i, 2);
				}

			}
		});

		// A long press opens the press generator without finishing the host activity; returning
		// true consumes the press so the tap handler does not also run. Offline it does nothing.
		floatingActionButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				CheckConnection c = new CheckConnection();
				if (c.isNetworkAvailable(getActivity().getApplicationContext())) {

					if (UserLoginManager
							.getUserLoginManager().requireUserLogin(getActivity(), getActivity())) {
						Intent i = new Intent(MapFragment.this.getActivity().getApplicationContext(), ZiplineGeneratorPress.class);
						startActivity(i);
					}

				}

				return true;
			}
		});

		initilizeMap();

		// Inflated once with no parent: this single view is reused as the info window content of
		// every marker, and setMarkers fills it for the marker being shown.
		infoWindow = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.info_window, null);
		infoTitle = (TextView) infoWindow.findViewById(R.id.title);
		infoSnippet = (TextView) infoWindow.findViewById(R.id.snippet);
		infoButton = (Button) infoWindow.findViewById(R.id.button);
		infoButton2 = (Button) infoWindow.findViewById(R.id.button2);


		infoButtonListener2 = new OnInfoWindowElemTouchListener(infoButton2,
				//button normal state
				getResources().getDrawable(R.drawable.round_but_green_sel),
				//button pressed state
				getResources().getDrawable(R.drawable.round_but_green_sel))
		{
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				// Shares the zipline code of the selected marker
				if (v.getId() == R.id.button2) {
					Toast.makeText(getActivity().getApplicationContext(), "NAV", Toast.LENGTH_LONG).show();
					String address = marker.getTitle();
					String dynamicLink = "";
					// Titles starting with "zipline", in any case, share only the download text;
					// otherwise the text begins with the snippet as the code, e.g. snippet "AB12"
					// gives "GDA Code: AB12" and a newline first.
					if(!address.toLowerCase().startsWith("zipline"))
						dynamicLink += "GDA Code: " + marker.getSnippet() +"\n";
					dynamicLink += "\n\nTo Download GDA application please visit:\nhttp://mapcodes.example";
					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(android.content.Intent.EXTRA_TEXT, dynamicLink);

					//make chooser
					getActivity().startActivity(Intent.createChooser(share, "Share GDA"));

				}
			}

		};
		infoButton2.setOnTouchListener(infoButtonListener2);


		infoButtonListener = new OnInfoWindowElemTouchListener(infoButton,
				//button normal state
				getResources().getDrawable(R.drawable.round_but_green_sel),
				//button pressed state
				getResources().getDrawable(R.drawable.round_but_green_sel)) {
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				// Opens navigation to the selected marker
				if (v.getId() == R.id.button) {
					// Builds a directions request to the marker position, e.g. a marker at 31.5,
					// 34.8 gives daddr=31.5,34.8.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?daddr=" + marker.getPosition().latitude + ","
									+ marker.getPosition().longitude));
					startActivity(intent);

				}
			}
		};
		infoButton.setOnTouchListener(infoButtonListener);

		return v;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Updates start with each view in initilizeMap, so they stop with it.
		locationManager.removeUpdates(this);
	}

	/**
	 * CLEAR_TOP removes activities above an existing generator instance, and the host activity is
	 * finished so Back does not return to this map.
	 */
	public void generator(){
		Intent intent = new Intent(getActivity(), ZiplineGeneratorActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().finish();
	}

	/**
	 * Same as generator but opens the press variant of the generator.
	 */
	public void generator2(){//Zipline Generator Press
		Intent intent = new Intent(getActivity(), ZiplineGeneratorPress.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		getActivity().finish();
	}


	/**
	 * The flag is set only after the camera has actually moved, so if the map cannot be obtained
	 * yet, later fixes keep retrying and keep overwriting the stored coordinates.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (!mIsLocationUpdatedFirstTime) {

			DefaultParameters.getDefaultParameters().setLongtitude(location.getLongitude());
			DefaultParameters.getDefaultParameters().setLatitude(location.getLatitude());

			// Move the camera to the current location
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
			// Tries to attach the map again before giving up on this fix.
			if (map == null) {
				initilizeMap();
			}

			if (map != null) {
				map.animateCamera(cameraUpdate);
				mIsLocationUpdatedFirstTime = true;
			}


		}
	}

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
	 * Fetches the existing child map fragment or adds a new one, then reads the map, which may
	 * still be null here. With a map, it asks the backend for the user's ziplines; the reply
	 * arrives in processFinish.
	 */
	private void initilizeMap() {

		 if(getFragmentManager() != null) {

			// The map belongs to this fragment, whose layout holds R.id.map.
			mSupportMapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));

	    if(mSupportMapFragment == null){
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			mSupportMapFragment = SupportMapFragment.newInstance();
			fragmentTransaction.replace(R.id.map, mSupportMapFragment).commit();
	      }

		if (mSupportMapFragment != null) {
			// getMap() can return null while the map is not ready; every later use of map in this
			// method is guarded for that.
			map = mSupportMapFragment.getMap();
		}

		// Converts 61 dp to pixels for the wrapper layout; see getPixelsFromDp for the rounding.
		mapWrapperLayout.init(map, getPixelsFromDp(getActivity().getApplicationContext(), 61));

		// Check if we were successful in obtaining the map.
		if (map != null) {
			BackendAPIs sAPI = new BackendAPIs();
			sAPI.delegate = this;

			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			// The common device and user parameters are sent only when DefaultParameters exists;
			// the search term is always sent.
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


			// Sends the current, trimmed search text, which is empty unless a search was passed in
			// the arguments or typed earlier.
			nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_SEARCH_PARAM_ZIPLINE, searchEditText.getText().toString().trim()));
			sAPI.execute("RetrieveUserZiplines", nameValuePair);
		}

			// Request location updates, asking for the permission first if needed
			locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			// Without the permission only the prompt is shown; the my-location layer and updates start
			// only when this method runs again with the permission granted.
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},0);
			}else{
				if (map != null) {
					map.setMyLocationEnabled(true);
				}
				// Only the network provider is used, limited by MIN_TIME and MIN_DISTANCE; fixes
				// arrive in onLocationChanged.
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
			}
		}
	}


    /**
     * Text that is empty after trimming shows an alert and sends nothing. Otherwise a progress
     * dialog is shown, and processFinish dismisses it when the reply arrives.
     */
    private void performSearch() {

        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = this;

        if (isEmpty(searchEditText)) {
            message = getResources().getString(R.string.pleaseenter);
            showAlert(message);
        } else {
            // Kept in a field so processFinish can dismiss it; a second search before the reply
            // replaces the reference.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getResources().getString(R.string.search));
            progressDialog.show();

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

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

            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_SEARCH_PARAM_ZIPLINE, searchEditText.getText().toString().trim()));
            sAPI.execute("Search", nameValuePair);

        }

    }


	/**
	 * Dismisses and clears any progress dialog first, for every keyword, so a later reply finds
	 * null and skips the dismissal.
	 */
	@Override
	public void processFinish(String apikeyword, Object output) {
        // hides progressDialog
        if( progressDialog != null ){
		progressDialog.dismiss();
		progressDialog = null;
		}


		if (apikeyword.equals("Search")) {
			historyList.setVisibility(View.GONE);
			try {
				String result = (String) output;

				JSONObject o = new JSONObject(result);
				String errorCode = o.getString("errorCode");
				Log.d("ErrorCode:", errorCode);
				Log.d("ErrorCode:", o.toString());

				// Replaced before the code is checked, so the list is refilled only for code 1000
				// and left hidden otherwise.
				displayedData = new ArrayList<ZiplineListItemData>();
				if ("1000".equals(errorCode)) {
					Log.d("Inside found", errorCode);

					String ErrorCodeDescription = o.getString("errorDescription");
					JSONObject responseBodyObject = o.getJSONObject("responseBody");
					String ziplineCode = responseBodyObject.getString("ziplineCode");
					String lng = responseBodyObject.getString("long");
					String lat = responseBodyObject.getString("lat");

					//Get Location object details in response body
					JSONObject r = responseBodyObject.getJSONObject("locationdetails");
					// getString throws JSONException for a missing key, which ends handling of the
					// whole reply with the generic error alert.
					String addressLine1 = r.getString("address");
					String floor_no = r.getString("floor_no");
					String flat_no = r.getString("dept_no");
					String city = r.getString("city");
					String state = r.getString("state");
					String country = r.getString("country");

					String isFav = r.getString("isFav");
					Log.d("Inside found", errorCode);
					// Parts that are empty are skipped, e.g. floor "3", dept "12", address "Main
					// St", city "City", empty state, country "IL" gives "Floor No. 3,Apart. No.
					// 12." then "Main St" then "City, IL.", one part per line.
					address = "";
					if (floor_no != null && !"".equals(floor_no)) {
						address += "Floor No. " + floor_no + ",";
					}
					if (flat_no != null && !"".equals(flat_no)) {
						address += "Apart. No. " + flat_no + ".\n";
					}
					address += addressLine1 + "\n";
					if (city != null && !"".equals(city)) {
						address += city + ", ";
					}
					if (state != null && !"".equals(state)) {
						address += state + ",";
					}
					if (country != null && !"".equals(country)) {
						address += country + ".";
					}
					Log.d("Address", address);
					latit = lat;
					longit = lng;
					// The code is upper-cased for display and stored with the coordinates as the
					// only row of the list.
					zpCode = ziplineCode.toUpperCase();

					ZiplineListItemData ziplineListItemData = new ZiplineListItemData(zpCode, address, longit, latit, isFav, "","", "", "","");

					displayedData.add(ziplineListItemData);
					// A new adapter is built for every successful search and given this fragment
					// along with the rows.
					historyCustomAdapter = new UserHistoryCustomAdapter(getActivity(), this, displayedData);
					historyList.setAdapter(historyCustomAdapter);
					historyList.setVisibility(View.VISIBLE);
					historyCustomAdapter.notifyDataSetChanged();

				} else if (errorCode.equals("1800")) {
					Toast.makeText(getActivity(), getResources().getString(R.string.favlistupdated), Toast.LENGTH_SHORT).show();
				} else if (errorCode.equals("-100001") || errorCode.equals("-100002") || errorCode.equals("-100003")
						|| errorCode.equals("-100005")) {
					message = getResources().getString(R.string.error);
					showAlert(message);
				} else if (errorCode.equals("-100004")) {
					message = getResources().getString(R.string.userblocked);
					showAlert(message);
				} else if (errorCode.equals("-1001")) {
					message = getResources().getString(R.string.location);
					showAlert(message);
				} else if ("-1002".equals(errorCode)) {
					message = getResources().getString(R.string.maxlimit);
					showAlert(message);
				} else {
					// Unknown codes show the last message
					showAlert(message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply or a missing key shows the generic error text without changing
				// the message field.
				showAlert(getResources().getString(R.string.error));
			}

		} else if (apikeyword.equals("RetrieveUserZiplines")) {
			// Only code 1400 is handled; other codes and parse errors add no markers and show
			// nothing to the user.
			try {
				String result = (String) output;
				Log.d("ZiplineDebug", result);

				JSONObject o = new JSONObject(result);
				String errorCode = o.getString("errorCode");
				Log.d("ErrorCode:", errorCode);
				Log.d("ErrorCode:", o.toString());
				if (errorCode.equals("1400")) {
					JSONObject responseBodyObject = o.getJSONObject("responseBody");
					JSONArray ziplinesList = responseBodyObject.getJSONArray("ziplinelist");
					// Each entry's coordinates stay strings here; setMarkers parses them when
					// placing markers.
					for(int i=0; i<ziplinesList.length(); i++) {
						JSONObject ziplineObj = (JSONObject) ziplinesList.get(i);
						String ziplineCode = ziplineObj.getString("ziplineCode");
						String ziplineName = ziplineObj.getString("ziplineName");
						String lng = ziplineObj.getString("long");
						String lat = ziplineObj.getString("lat");
						MarkerData md = new MarkerData();
						md.setZiplineCode(ziplineCode);
						md.setZiplineName(ziplineName);
						md.setLat(lat);
						md.setLng(lng);
						marker.add(md);
					}
					setMarkers();

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The dialog cannot be cancelled by Back or an outside tap; only the Ok button closes it.
	 */
	private void showAlert(String message) {
		// From Lollipop on, the Material alert dialog theme is applied explicitly; older versions
		// use the default builder theme.
		AlertDialog.Builder builder; if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
		} else {
				builder = new AlertDialog.Builder(getActivity());
		}
				builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.create();
		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.er));
		alert.show();
	}

	public void hideSoftKeyboard() {

		// Check if no view has focus:
		if (getActivity().getCurrentFocus() != null) {
			// Hiding needs the window token of the focused view, so when nothing has focus the
			// keyboard is left alone.
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.searchImageButton) {
			hideSoftKeyboard();
			performSearch();
		}
	}

	/**
	 * Whitespace-only input counts as empty, e.g. "   " trims to length 0.
	 */
	private boolean isEmpty(EditText myeditText) {
		return myeditText.getText().toString().trim().length() == 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 2 comes only from the ConnectionLost screen opened by the floating button.
		if(requestCode == 2){
			generator();
		}
	}

	/**
	 * Adds one marker per entry in the marker list, titled with the zipline name and with the code
	 * as snippet. If map is still null, addMarker throws a NullPointerException, which is caught,
	 * and no markers are added.
	 */
	public void setMarkers() {

		try {
			for (int i = 0; i < marker.size(); i++) {
				temp = i;
				Marker mark = map.addMarker(new MarkerOptions()
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ziplinemarker))
						.position(new LatLng(Double.parseDouble(marker.get(i).getLat()), Double.parseDouble(marker.get(i).getLng())))
						.title(marker.get(i).getZiplineName())
						.snippet(marker.get(i).getZiplineCode()));
				title = mark.getTitle();
				// The adapter is set again on every pass, but each one behaves the same, so a
				// single adapter serves all markers.
				map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {
						// Returning null keeps the default info window frame and takes its inner
						// content from getInfoContents.
						return null;
					}

					@Override
					public View getInfoContents(Marker marker) {

						infoTitle.setText(marker.getTitle());
						infoSnippet.setText(marker.getSnippet());
						infoButtonListener2.setMarker(marker);
						infoButtonListener.setMarker(marker);

						// We must call this to set the current marker and infoWindow references
						// to the MapWrapperLayout
						mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
						return infoWindow;
					}
				});
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales dp by the screen density and adds 0.5 before truncating, which rounds to the nearest
	 * pixel, e.g. 61 dp at density 1.5 gives 91.5 + 0.5 = 92.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
