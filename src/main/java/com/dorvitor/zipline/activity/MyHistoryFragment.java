/*
 * Fetches the user's zipline history behind a progress dialog and turns each entry of a successful
 * reply into a list item with a built-up address. It keeps those items in displayedData so the
 * search box can rebuild the list from them. onCreateView wires the search watcher and starts the
 * fetch. processFinish handles every reply, and a reply reporting an updated favourites list
 * starts the fetch again. Error codes other than the list's own lead to an alert that cannot be
 * cancelled.
 */
package com.dorvitor.zipline.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
 * Lists the user's zipline history fetched from the backend and filters it by code as the user
 * types. Replies arrive through processFinish, which looks at apikeyword only to tell the list
 * reply from a favourite's.
 */
public class MyHistoryFragment extends Fragment implements AsyncResponse {

    private static final float MIN_DISTANCE = 1000;
    private static final long MIN_TIME = 400;


    /**
     * Text of the most recent alert; each error branch in processFinish overwrites it before
     * calling showAlert.
     */
    String message = "Error try again later";


    private EditText searchEditText;
    /**
     * Every item from the last list reply, with upper-cased codes; null until the first reply is
     * parsed, then replaced on each list reply. The filter always reads from this full list, never
     * from what the list view currently shows.
     */
    private List<ZiplineListItemData> displayedData;

    ProgressDialog progressDialog;
    ImageButton searchButton;
    /**
     * Scratch values overwritten for each entry while a reply is parsed, so after the loop they
     * hold the last entry's values.
     */
    String longit, latit, address, zpCode, isFavCode;
    ListView historyList;
    ImageView emptyListView;
    private UserHistoryCustomAdapter historyCustomAdapter;
    PrefUtil pref;
    private SupportMapFragment mSupportMapFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myhistory, container, false);
        pref = new PrefUtil(getActivity());

        searchEditText = (EditText) v.findViewById(R.id.searcher);
        emptyListView = (ImageView) v.findViewById(R.id.emptylistview);


        historyList = (ListView) v.findViewById(R.id.historyListView);
        // On first creation displayedData is still null, so the list stays hidden until a
        // successful reply shows it.
        if ((displayedData == null) || (displayedData.isEmpty())) {
            historyList.setVisibility(View.INVISIBLE);
        }


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters on every keystroke, including deletions; clearing the box passes an
                // empty string, which matches every item.
                performListViewFilter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The fetch runs each time the view is created, so coming back to this screen reloads the
        // history.
        loadUserHistoryZiplines();

        return v;
    }

    /**
     * Starts the asynchronous history request; the reply comes back through processFinish because
     * this fragment is set as the delegate. The progress dialog is kept in a field so
     * processFinish can dismiss it.
     */
    private void loadUserHistoryZiplines() {

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.retrieve));
        progressDialog.show();
        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = MyHistoryFragment.this;
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        // When the shared default parameters are absent, the request is still sent, with no
        // parameters at all.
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


        sAPI.execute("RetrieveHistroyZiplines", nameValuePair);

    }

    /**
     * Rebuilds the list from displayedData, keeping items whose code contains the upper-cased
     * text; stored codes are upper-cased too, so typing "ab1" matches "XAB12". A new adapter is
     * set each time instead of updating the old one, and before the first list reply nothing
     * happens.
     */
    private void performListViewFilter(String s) {
        ArrayList<ZiplineListItemData> filteredData = new ArrayList<>();
        if (displayedData != null) {
            for (ZiplineListItemData ziplineListItemData : displayedData) {
                if (ziplineListItemData.getZiplineCode().contains(s.toUpperCase())) {
                    filteredData.add(ziplineListItemData);
                }
            }
            historyCustomAdapter = new UserHistoryCustomAdapter(getActivity(), this, filteredData);
            historyList.setAdapter(historyCustomAdapter);
            historyCustomAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void processFinish(String apikeyword, Object output) {

        // Dismissed before the isAdded check, so the dialog never outlives the reply, even when
        // the fragment is detached.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // A reply that arrives after the user has left this screen is dropped.
        if (!isAdded()) {
            return;
        }
        // A list reply hides it before parsing; only the "1900" branch shows it again, so a parse
        // failure leaves it hidden. Other replies leave it as it is.
        if ("RetrieveHistroyZiplines".equals(apikeyword))
            historyList.setVisibility(View.INVISIBLE);

        try {
            String result = (String) output;
            Log.d("HISTORYDEBUG", result);
            JSONObject o = new JSONObject(result);
            // A reply without errorCode throws here and ends in the generic error alert.
            String errorCode = o.getString("errorCode");
            Log.d("ErrorCode:", errorCode);
            Log.d("ErrorCode:", o.toString());

            // Reset on every list reply before the code is checked, so after a failed list reply
            // the search filter has nothing to match.
            if ("RetrieveHistroyZiplines".equals(apikeyword))
                displayedData = new ArrayList<>();

            SearchActivity searchActivity = new SearchActivity();
            if (errorCode.equals("1900")) {
                // The list is rebuilt in full from this reply; earlier items were discarded when
                // displayedData was reset above.
                JSONArray ziplinesList = o.getJSONObject("responseBody").getJSONArray("ziplinelist");
                for (int i = 0; i < ziplinesList.length(); i++) {
                    JSONObject ziplineObj = (JSONObject) ziplinesList.get(i);
                    String ziplineCode = ziplineObj.getString("ziplineCode");
                    String lng = ziplineObj.getString("long");
                    String lat = ziplineObj.getString("lat");
                    isFavCode = ziplineObj.getString("isFav");
                    JSONObject locationDetails = ziplineObj.getJSONObject("locationdetails");
                    String addressLine1 = locationDetails.getString("address");
                    String floor_no = locationDetails.getString("floor_no");
                    String flat_no = locationDetails.getString("dept_no");
                    String city = locationDetails.getString("city");
                    String state = locationDetails.getString("state");
                    String country = locationDetails.getString("country");
                    // Builds the address from optional parts and skips the empty ones. With floor
                    // "3", an empty flat, address "Main St", city "Lakeside", an empty state and
                    // country "Utopia", the result is "Floor No. 3,Main St", a line break, then
                    // "Lakeside, Utopia.".
                    address = "";
                    if (floor_no != null && !"".equals(floor_no))
                        address = address + "Floor No. " + floor_no + ",";
                    if (flat_no != null && !"".equals(flat_no))
                        address = address + "Apart. No. " + flat_no + ".\n";
                    address = address + addressLine1 + "\n";
                    if (city != null && !"".equals(city))
                        address = address + city + ", ";
                    if (state != null && !"".equals(state))
                        address = address + state + ",";
                    if (country != null && !"".equals(country))
                        address = address + country + ".";

                    latit = lat;
                    longit = lng;
                    // Stored upper-cased so the search filter, which upper-cases the query,
                    // matches regardless of case.
                    zpCode = ziplineCode.toUpperCase();
                    ZiplineListItemData ziplineListItemData = new ZiplineListItemData(zpCode, address, longit, latit, isFavCode,"","","","","");
                    displayedData.add(ziplineListItemData);
                }

                historyCustomAdapter = new UserHistoryCustomAdapter(getActivity(), this, displayedData);
                // The history count is saved here, and reset to zero on "-1901".
                pref.saveHistoryCount(displayedData.size());
                historyList.setAdapter(historyCustomAdapter);
                historyList.setVisibility(View.VISIBLE);
                emptyListView.setVisibility(View.INVISIBLE);
                historyCustomAdapter.notifyDataSetChanged();
            } else if (errorCode.equals("-1901")) {
                pref.saveHistoryCount(0);
                emptyListView.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.INVISIBLE);
            } else if (errorCode.equals("1800")) {
                Toast.makeText(getActivity(), getResources().getString(R.string.favlistupdated), Toast.LENGTH_SHORT).show();
                loadUserHistoryZiplines();
            } else if (errorCode.equals("-100001") || errorCode.equals("-100002") || errorCode.equals("-100003") || errorCode.equals("-100005")) {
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
                message = getResources().getString(R.string.error);
                showAlert(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            showAlert(getResources().getString(R.string.error));
        }


    }

    /**
     * Shows a titled alert that cannot be cancelled, so only its Ok button closes it; on Lollipop
     * and later it uses the platform's material alert theme.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setMessage(message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create();
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.er));
        alert.show();

    }

    /**
     * Hides the keyboard only when some view in the activity has focus, using that view's window
     * token.
     */
    public void hideSoftKeyboard() {


        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

    }

    /**
     * Whitespace-only text counts as empty because it is trimmed first.
     */
    private boolean isEmpty(EditText myeditText) {
        return myeditText.getText().toString().trim().length() == 0;
    }


}
