/*
 * Runs a single-code search screen: the user types a code, the backend is queried, and the reply
 * switches the fragment between an empty layout and a one-row result list, each with a map. The
 * flag searchedDataRetrieved drives everything: loadView picks the layout from it and initilizeMap
 * picks the map container from it. performSearch sends the request; processFinish parses the
 * reply, stores the result fields and detaches and reattaches the fragment so that onCreateView
 * builds the view again. Location updates started in initilizeMap feed onLocationChanged, which
 * saves the position in DefaultParameters and moves the map camera.
 */
package com.dorvitor.zipline.activity;

import android.Manifest;
import android.app.AlertDialog;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.classes.OnSwipeTouchListener;
import com.dorvitor.zipline.constants.CommunicationParameters;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.model.ZiplineListItemData;
import com.dorvitor.zipline.util.CheckConnection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends Fragment implements View.OnClickListener, AsyncResponse,LocationListener {

    EditText searchEditText;
    /**
     * Starts false and becomes true only after a successful search; from then on every rebuilt
     * view uses the result layout and the map1 container.
     */
    boolean searchedDataRetrieved = false;
    ImageButton searchButton;
    ListView historyList;
    HistoryCustomAdapter adapter;
    /**
     * Replaced with a new list on each parsed reply, so the adapter shows at most the latest found
     * result.
     */
    List<ZiplineListItemData> displayedData;
    private GoogleMap map;
    private SupportMapFragment mSupportMapFragment;
    private LatLng DAVAO;
    private LocationManager locationManager;
    /**
     * Passed to requestLocationUpdates as the minimum time between updates in milliseconds, used
     * together with MIN_DISTANCE in meters.
     */
    private static final long MIN_TIME = 400;
    private static final float MIN_DISTANCE = 1000;
    /**
     * Text of the next error alert; a reply code that none of the branches in processFinish
     * matches shows whatever text this field last held.
     */
    String message="Error try again later";
    /**
     * Fields of the last found result; latit and longit are also read later by the swipe handler
     * on the result list.
     */
    String zpCode,address,latit,longit;

    public SearchActivity() {

    }
    /**
     * The view this fragment last inflated.
     */
    private View view;


    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // loadView must run first, because initilizeMap looks up the map fragment inside the
        // layout it chooses.
        view = loadView(inflater);
        // Runs on every view rebuild, including the detach and attach done after a search result,
        // and starts location updates again each time.
        initilizeMap();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Updates start with each view in initilizeMap, so they stop with it.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onClick(View v) {
        // The check runs only for the search button; the keyboard search action in loadView calls
        // performSearch directly.
        if (v.getId() == R.id.searchImageButton) {
            CheckConnection c=new CheckConnection();
            hideSoftKeyboard();
            // Without a network, no request is sent and only a toast is shown.
            if(c.isNetworkAvailable(getActivity().getApplicationContext()))
            {
                performSearch();
            }
            else
            {
                Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.checkconnection),
                        Toast.LENGTH_LONG).show();
            }

        }
    }
    public void hideSoftKeyboard() {
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        if(getActivity().getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    //Search Request
    private void performSearch() {
        // The delegate must be set before execute, so that the reply comes back to processFinish
        // under the keyword "Search".
        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = this;
        String ziplineSearchCode = searchEditText.getText().toString();
        // Input that is blank or only whitespace shows an alert and sends nothing.
        if((ziplineSearchCode==null) || (ziplineSearchCode.trim().isEmpty())){
            message=getResources().getString(R.string.pleaseenter);
            showAlert(message);
        } else {
            ziplineSearchCode = ziplineSearchCode.trim();
            List<NameValuePair> nameValuePair = new ArrayList<>();
            // The common device and user parameters are added only when DefaultParameters exists;
            // otherwise only the search code is sent.
            if (DefaultParameters.getDefaultParameters() != null) {
                nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_OS_TYPE,
                        DefaultParameters.getDefaultParameters().getOsType()));
                nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_OS_VERSION,
                        DefaultParameters.getDefaultParameters().getOsVersion()));
                nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_APP_VERSION,
                        DefaultParameters.getDefaultParameters().getAppVersion()));
                nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_USER_ID,
                        DefaultParameters.getDefaultParameters().getUserID()));
                nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_AUTH_STRING,
                        DefaultParameters.getDefaultParameters().getAuthStr()));
                nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_MCC,
                        DefaultParameters.getDefaultParameters().getMcc()));
                nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_MNC,
                        DefaultParameters.getDefaultParameters().getMnc()));
                nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_IMEI,
                        DefaultParameters.getDefaultParameters().getImei()));
            }
            // The code is read again from the field and trimmed, so " ab1 " is sent as "ab1".
            nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_SEARCH_PARAM_ZIPLINE,
                    searchEditText.getText().toString().trim()));
            sAPI.execute("Search", nameValuePair);
        }
    }

    @Override
    public void processFinish(String apikeyword, Object output) {
        // The reply may come after the user has left this screen.
        if (!isAdded()) {
            return;
        }
        try {
            // Assumes the reply is a JSON string. Malformed JSON or a missing key such as
            // errorCode or responseBody ends in the catch, which shows the generic error alert.
            String result = (String)output;
            JSONObject o  = new JSONObject(result);
            String errorCode = o.getString("errorCode");
            Log.d("ErrorCode:",errorCode);
            Log.d("ErrorCode:",o.toString());
            displayedData= new ArrayList<ZiplineListItemData>();
            // "1000" is the only code treated as found; every other code leads to an alert.
            if("1000".equals(errorCode)){
                Log.d("Inside found", errorCode);
                JSONObject body = o.getJSONObject("responseBody");
                String errorDesc = o.getString("errorDescription");
                String ziplineCode= body.getString("ziplineCode");
                String longt=body.getString("long");
                String latitu=body.getString("lat");
                JSONObject body2 = body.getJSONObject("locationdetails");
                String addr=body2.getString("address");
                String floor=body2.getString("floor_no");
                String flat=body2.getString("dept_no");
                String city=body2.getString("city");
                String state=body2.getString("state");
                String country=body2.getString("country");
                Log.d("Inside found", errorCode);
                // Builds the address text by skipping empty parts, e.g. floor "2", flat "5",
                // address "A Road", city "B", state "", country "C" gives "Floor No. 2,Apart. No.
                // 5.\nA Road\nB, C.". The street line is always added.
                address="";
                if(floor!=null && !"".equals(floor)){
                    address = address+"Floor No. "+floor+",";
                }
                if(flat!=null && !"".equals(flat)){
                    address = address+"Apart. No. "+flat+".\n";
                }
                address = address+addr+"\n";
                if(city!=null && !"".equals(city)){
                    address = address+city+", ";
                }
                if(state!=null && !"".equals(state)){
                    address =address+state+",";
                }
                if(country!=null && !"".equals(country)){
                    address = address + country+".";
                }
                Log.d("Address", address);
                latit=latitu;
                longit=longt;
                // The code is shown in upper case, whatever case the server used.
                zpCode=ziplineCode.toUpperCase();
                searchedDataRetrieved=true;
                // Only the code, address and coordinates are known here, so the remaining six
                // fields are passed as empty strings.
                ZiplineListItemData listData = new ZiplineListItemData(zpCode ,address, longit, latit,
                        "", "", "", "",
                        "", "");
                displayedData.add(listData);
                // Rebuild the view so the result list layout is shown
                getActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();
            } else {
                // Maps known failure codes to message strings; -100001, -100002, -100003 and
                // -100005 all share the generic error text.
                if(errorCode.equals("-100001") || errorCode.equals("-100002") || errorCode.equals("-100003") || errorCode.equals("-100005")){
                    message=getResources().getString(R.string.error);
                }
                else if(errorCode.equals("-100004")){
                    message=getResources().getString(R.string.userblocked);
                }
                else if(errorCode.equals("-1001")){
                    message=getResources().getString(R.string.location);
                }
                else if("-1002".equals(errorCode))
                    message=getResources().getString(R.string.maxlimit);
                showAlert(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showAlert(getResources().getString(R.string.error));
        }
    }

    /**
     * Sets the list height to the sum of its rows, so the whole list can be shown at full size
     * inside a scrolling parent. It returns early when the list has no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView historyList) {
        ListAdapter listAdapter = historyList.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing no convertView makes the adapter create a fresh row for each position.
            // measure(0, 0) measures the row with unspecified width and height.
            view = listAdapter.getView(i, null, historyList);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = historyList.getLayoutParams();
        // Adds one divider between each pair of rows, e.g. three rows of 100 px with a 2 px
        // divider give 300 + 2*2 = 304.
        params.height = totalHeight + (historyList.getDividerHeight() * (listAdapter.getCount() - 1));
        historyList.setLayoutParams(params);
        historyList.requestLayout();
    }

    private void showAlert(String message){
        AlertDialog.Builder dialog;
        // Uses the Material alert theme on API 21 and above and the default dialog theme below
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            dialog= new AlertDialog.Builder(getActivity());
        }
        dialog.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int id) {
                        dialogInterface.dismiss();

                    }
                });

        AlertDialog alert = dialog.create();
        alert = dialog.create();
        alert.setTitle(getResources().getString(R.string.er));
        alert.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The latest position is saved in the shared DefaultParameters, not only shown on the map.
        DefaultParameters.getDefaultParameters().setLongtitude(location.getLongitude());
        DefaultParameters.getDefaultParameters().setLatitude(location.getLatitude());
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                location.getLongitude()), 17);

        // The map can still be missing here, because the map fragment added in initilizeMap is
        // attached only after its transaction runs. initilizeMap is called again so that it can
        // try to get it.
        if (map == null) {
            initilizeMap();
        }
        if (map != null) {
            map.animateCamera(cameraUpdate);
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
     * The previous view is removed from its old parent first; a new view is then inflated in either
     * case.
     */
    private View loadView(LayoutInflater inflater){
        // A view that was inflated earlier may still be attached to a parent; detaching it first
        // lets a view be inflated and returned fresh.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        try {
            // The result layout is used only after a successful search; it holds the one-item list
            // built from displayedData.
            if (searchedDataRetrieved) {
                view = inflater.inflate(R.layout.activity_search_list, null);
                historyList = (ListView) view.findViewById(R.id.historyListView);
                historyList.setAdapter(new HistoryCustomAdapter(
                        getActivity(),
                        this,
                        displayedData));
                historyList.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                    @Override
                    public void onSwipeTop() {
                    }

                    // Swiping right opens directions to the found location
                    @Override
                    public void onSwipeRight() {
                        // Opens an ACTION_VIEW intent for a maps directions URI whose destination
                        // is the stored latit and longit of the last result.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr=" + latit + "," + longit));
                        startActivity(intent);
                    }

                    @Override
                    public void onSwipeLeft() {
                    }

                    @Override
                    public void onSwipeBottom() {
                    }

                });
            } else {
                // Before any successful search, the empty layout is used, with no list.
                view = inflater.inflate(R.layout.activity_search_empty, null);
            }
            // Both layouts must contain searchEditText and searchImageButton, since these lookups
            // run for either of them.
            searchEditText = (EditText) view.findViewById(R.id.searchEditText);
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        hideSoftKeyboard();
                        performSearch();
                        handled = true;
                    }
                    return handled;
                }
            });

            searchButton = (ImageButton) view.findViewById(R.id.searchImageButton);
            searchButton.setOnClickListener(this);
        }
        catch (InflateException e) {
            e.printStackTrace();
        }
        return view;
    }
    private void initilizeMap() {
        // The container id has to match the layout chosen in loadView: map1 in the result layout,
        // map in the empty one.
        if(searchedDataRetrieved)
            mSupportMapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map1);
        else
            mSupportMapFragment = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map);
        // When no map fragment is present yet, a new one is put into the container. The commit
        // runs later, so getMap below may return null on this pass.
        if(mSupportMapFragment==null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            mSupportMapFragment = SupportMapFragment.newInstance();
            if(searchedDataRetrieved)
                fragmentTransaction.replace(R.id.map1, mSupportMapFragment).commit();
            else
                fragmentTransaction.replace(R.id.map, mSupportMapFragment).commit();
        }
        if(mSupportMapFragment!=null) {
            map = mSupportMapFragment.getMap();
        }

        locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Without the coarse location permission, this call only asks for it and starts no
        // updates; updates start on a later initilizeMap call once the permission is granted.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),
                    new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},0);

        } else {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    MIN_TIME,MIN_DISTANCE,this );
        }

    }

    /**
     * Returns true when the field is empty or holds only whitespace.
     */
    private boolean isEmpty(EditText myeditText) {
        return myeditText.getText().toString().trim().length() == 0;
    }
}
