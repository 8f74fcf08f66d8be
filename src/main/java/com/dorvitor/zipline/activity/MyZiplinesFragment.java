/*
 * Shows the user's saved ziplines as a list that can be searched. onCreateView wires the search
 * box and calls loadUserZiplines. That method sends a "RetrieveUserZiplines" request through
 * BackendAPIs, with this fragment as the delegate. Every reply comes back to processFinish,
 * including the "DeleteZipline" replies started from MyZiplinesListAdapter rows. On a list result,
 * processFinish parses the JSON and rebuilds displayedData and a new adapter; other codes give
 * toasts, the empty-list image or an error alert. Typing filters displayedData locally through
 * performListViewFilter, which does nothing until a list reply has filled it.
 */
package com.dorvitor.zipline.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.constants.CommunicationParameters;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.model.ZiplineListItemData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so that both this screen's requests and the adapter's delete requests
 * report back to processFinish.
 */
public class MyZiplinesFragment extends Fragment implements AsyncResponse, View.OnClickListener {
    String latit;
    ProgressDialog progressDialog;
    String longit;
    String address;
    private SupportMapFragment mSupportMapFragment;
    String zpCode;
    ImageButton searchButton;
    private EditText searchEditText;
    /**
     * The full, unfiltered result of the last successful list reply. It stays null until
     * processFinish first handles a list reply. The search filter only reads it, and builds a
     * separate list for display.
     */
    private List<ZiplineListItemData> displayedData;
    private MyZiplinesListAdapter myZiplinesListAdapter;
    ListView historyList;
    PrefUtil pref;
    ImageView emptyListView;

    private static final long MIN_TIME = 400;
    private static final float MIN_DISTANCE = 1000;

    /**
     * Alert text for unmatched error codes. processFinish overwrites it with a resource string
     * before each alert, so this initial value is not shown by the code here.
     */
    String message="Error try again later";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The list, the search box and the empty-list image all come from this layout; their ids
        // are looked up below.
        View v = inflater.inflate(R.layout.fragment_myziplines, container, false);


        // PrefUtil keeps the saved-places count that processFinish writes after each list or empty
        // reply.
        pref = new PrefUtil(getActivity());
        searchEditText = (EditText) v.findViewById(R.id.searcher);
        emptyListView = (ImageView) v.findViewById(R.id.emptylistview);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; returning true stops the editor's
                // default handling. Any other action returns false and is handled as usual. No
                // request is sent here, because filtering already runs as the text changes.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters on every keystroke against the data already loaded, without contacting
                // the backend.
                performListViewFilter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        historyList = (ListView) v.findViewById(R.id.historyListView);
        // On first creation displayedData is still null, so the list stays hidden until a "1400"
        // reply makes it visible.
        if(displayedData == null || displayedData.isEmpty()) {
            historyList.setVisibility(View.INVISIBLE);
        }
        // Runs on every view creation, so returning to this screen reloads the list from the
        // backend.
        loadUserZiplines();


        return v;
    }


    /**
     * Shows a progress dialog and sends the list request. processFinish dismisses the dialog and
     * clears the reference when the reply arrives. The common device and user parameters are added
     * only when DefaultParameters has been set; otherwise only the search term is sent.
     */
    private void loadUserZiplines() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.retrieve));
        progressDialog.show();

        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = this;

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

        // The trimmed search text goes to the backend as the search term. This includes the reload
        // after a delete, so that reload uses whatever is typed at the time.
        nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_SEARCH_PARAM_ZIPLINE, searchEditText.getText().toString().trim()));
        // processFinish compares apikeyword against this same string to decide whether to hide the
        // list and reset displayedData.
        sAPI.execute("RetrieveUserZiplines", nameValuePair);

    }


    /**
     * Rebuilds the shown list from displayedData without changing displayedData itself. If no list
     * reply has arrived yet, displayedData is null and the call does nothing.
     */
    private void performListViewFilter(String filterText) {

        ArrayList<ZiplineListItemData> filteredData = new ArrayList<>();
        if (displayedData != null) {
            for (ZiplineListItemData e : displayedData) {
                // The filter text is upper-cased before matching, so typing "ab" matches a stored
                // code "XAB12". An empty filter matches every item, because contains("") is always
                // true.
                if (e.getZiplineCode().contains(filterText.toUpperCase()) ||
                        e.getZiplineName().contains(filterText.toUpperCase())) {
                    filteredData.add(e);
                }
            }


            // A new adapter over the filtered copy replaces the current one. Rows shown after
            // filtering are therefore backed by filteredData, not displayedData.
            myZiplinesListAdapter = new MyZiplinesListAdapter(getActivity(), this, filteredData);
            historyList.setAdapter(myZiplinesListAdapter);
            myZiplinesListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Every backend result for this screen arrives here, including DeleteZipline results started
     * from the adapter, so the branch is chosen by errorCode. The progress dialog is dismissed
     * first so it closes even when parsing fails, and a reply that arrives after the user has left
     * this screen is dropped. A list reply hides the list at once, and only "1400" shows it again;
     * other replies leave the list as it is. Any JSONException shows the generic error alert.
     */
    @Override
    public void processFinish(String apikeyword, Object output) {

        // Dismiss the progress dialog
        if (progressDialog != null) {
            // Setting the field to null keeps a later reply from dismissing a dialog that is
            // already closed.
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (!isAdded()) {
            return;
        }

//        Hide ListView
        if ("RetrieveUserZiplines".equals(apikeyword))
            historyList.setVisibility(View.INVISIBLE);



        try {
            // The output is expected to be the raw response body. The cast assumes a String; a
            // JSONException from the next line leads to the error alert below.
            String result = (String) output;
            Log.d("ZPDEBUG", result);
            JSONObject o = new JSONObject(result);

            // getString throws when errorCode is absent, and that also ends in the error alert.
            String errorCode = o.getString("errorCode");
            Log.d("ErrorCode:", errorCode);
            Log.d("ErrorCode:", o.toString());
            // Replaced on every list reply, so only a "1400" response refills it; other replies,
            // such as a delete's, keep it for the search filter.
            if ("RetrieveUserZiplines".equals(apikeyword))
                displayedData = new ArrayList<>();
            new SearchActivity();

            if (errorCode.equals("1400")) { // Response with Query result
                // Each list item must have ziplineCode, ziplineName, long, lat and a
                // locationdetails object. One missing key throws and aborts the loop:
                // displayedData keeps the items parsed so far, the list stays hidden and the error
                // alert shows.
                JSONArray ziplinesList = o.getJSONObject("responseBody").getJSONArray("ziplinelist");



                for (int i = 0; i < ziplinesList.length(); i++) {
                    // The address field is reused as a buffer and cleared for each item. For floor
                    // "3", dept "12", address "Main St", city "X", empty state and country "Y",
                    // the steps below give "Floor No. 3,Apart. No. 12.\nMain St\nX, Y.".
                    address="";
                    JSONObject ziplineObj = (JSONObject) ziplinesList.get(i);
                    String ziplineCode = ziplineObj.getString("ziplineCode");
                    String ziplineName = ziplineObj.getString("ziplineName");

                    String lng = ziplineObj.getString("long");
                    String lat = ziplineObj.getString("lat");
                    JSONObject locationDetails = ziplineObj.getJSONObject("locationdetails");

                    String addressLine1 = locationDetails.getString("address");
                    String floor_no = locationDetails.getString("floor_no");
                    String flat_no = locationDetails.getString("dept_no");
                    String city = locationDetails.getString("city");
                    String state = locationDetails.getString("state");
                    String country = locationDetails.getString("country");
                    String zipname = ziplineName.toUpperCase();

                    if (floor_no != null && !"".equals(floor_no))
                    {
                        address += "Floor No. " +floor_no + ",";

                    }
                    if (flat_no != null && !"".equals(flat_no))
                    {
                        address += "Apart. No. " +flat_no + ".\n";
                    }
                    address+=addressLine1+"\n";
                    if (city != null && !"".equals(city))
                    {
                        address += city + ", ";
                    }
                    if (state != null && !"".equals(state))
                    {
                        address += state + ",";
                    }
                    if (country != null && !"".equals(country))
                    {
                        address+= country + ".";
                    }



                    // These fields are overwritten per item, so after the loop they hold the last
                    // item's values.
                    latit = lat;
                    longit = lng;
                    zpCode = ziplineCode.toUpperCase();

                    // The code is stored upper-cased, which is what lets the upper-cased search
                    // filter match it.
                    ZiplineListItemData ziplineListItemData = new ZiplineListItemData(ziplineCode.toUpperCase(), address, longit, latit, "", zipname, floor_no, flat_no,city,addressLine1);
                    displayedData.add(ziplineListItemData);

                }
                // The adapter is given displayedData itself, so its getListData returns this same
                // list.
                myZiplinesListAdapter = new MyZiplinesListAdapter(getActivity(), this, displayedData);
                // The count is stored here and reset to zero on an empty result ("-1401").
                pref.savePlacesCount(displayedData.size());
                historyList.setAdapter(myZiplinesListAdapter);
                historyList.setVisibility(View.VISIBLE);
                emptyListView.setVisibility(View.INVISIBLE);
                myZiplinesListAdapter.notifyDataSetChanged();

            } else if (errorCode.equals("1800")) { // successfully updated favorites list

                Toast.makeText(getActivity(), getResources().getString(R.string.favlistupdated), Toast.LENGTH_SHORT).show();

            } else if (errorCode.equals("2000")) { // successfully deleted zipline

                Toast.makeText(getActivity(), getResources().getString(R.string.ziplinedeleted), Toast.LENGTH_SHORT).show();
                // Reloading after a delete makes processFinish run again. That second pass
                // rebuilds displayedData and may show the empty image if the last zipline was
                // removed.
                loadUserZiplines();

            } else if (errorCode.equals("-1401")) {
                // An empty result also leaves displayedData as a fresh empty list, so the search
                // filter then shows nothing.
                pref.savePlacesCount(0);
                emptyListView.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.INVISIBLE);

            } else {


                    // Codes not matched below show the generic error.
                    message = getResources().getString(R.string.error);
                    // These four codes keep the generic text already set above; only the codes in
                    // the following branches change it.
                    if (errorCode.equals("-100001") ||
                        errorCode.equals("-100002") ||
                        errorCode.equals("-100003") ||
                        errorCode.equals("-100005")) {

                    message = getResources().getString(R.string.error);

                } else if (errorCode.equals("-100004")) {

                    message = getResources().getString(R.string.userblocked);

                } else if (errorCode.equals("-1001")) {

                    message = getResources().getString(R.string.location);

                } else if ("-1002".equals(errorCode)) {

                    message =getResources().getString(R.string.maxlimit);

                }
                showAlert(message);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            showAlert(getResources().getString(R.string.error));
        }


    }


    /**
     * Shows a single-button dialog titled with the R.string.er text. Because it is not cancelable,
     * only the Ok button closes it.
     */
    private void showAlert(String message){

        AlertDialog.Builder builder;
        // On Lollipop and later the material alert theme is used; older versions get the
        // activity's default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
        // If no view has focus there is no window token to pass, so the keyboard is left as it is.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    public void onClick(View view) {
        // Only the search image button is acted on, and it just hides the keyboard, since
        // filtering already follows the text.
        if(view.getId() == R.id.searchImageButton){
            hideSoftKeyboard();
        }

    }

    /**
     * True when the field holds nothing but whitespace, for example "  ".
     */
    private boolean isEmpty(EditText myeditText) {
        return myeditText.getText().toString().trim().length() == 0;
    }



}
