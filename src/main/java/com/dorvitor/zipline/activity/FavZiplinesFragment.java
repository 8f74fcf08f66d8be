/*
 * Shows the user's favourite ziplines in a list that can be narrowed by typing in the search box.
 * When the view is created it wires up the search field, keeps the list hidden while no data is
 * held, and calls loadUserFavZiplines. That method shows a progress dialog and sends a
 * "RetrieveUserFavZiplines" request through BackendAPIs with this fragment as delegate. The reply
 * arrives in processFinish, which rebuilds displayedData from the JSON and binds a new
 * FavListAdapter, and maps each error code to an alert text. Filtering never goes back to the
 * backend: performListViewFilter only narrows the displayedData from the last list reply.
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

public class FavZiplinesFragment extends Fragment implements AsyncResponse,  View.OnClickListener {

    private static final float MIN_DISTANCE = 1000;
    private static final long MIN_TIME = 400;
    private EditText searchEditText;
    /**
     * Full result of the last list reply, with codes upper-cased; the filter reads it and never
     * changes it, and it stays null until the first reply is parsed.
     */
    private List<ZiplineListItemData> displayedData;

    /**
     * Replaced by a new adapter on every filter pass and every successful list reply, never
     * updated in place.
     */
    private FavListAdapter favListAdapter;
    ProgressDialog progressDialog;
    ImageView emptyListView;
    /**
     * Scratch values overwritten for each parsed entry, so after a list reply they hold the last
     * entry's values.
     */
    String address, latit, longit, zpCode;
    PrefUtil pref;

    private SupportMapFragment mSupportMapFragment;
    ListView historyList;
    ImageButton searchButton;
    /** The text for the error alert; an unrecognised code shows the generic error. */
    String message = "Error try again later";


    public FavZiplinesFragment() {


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myfav, container, false);
        pref = new PrefUtil(getActivity());
        searchEditText = (EditText) v.findViewById(R.id.searcher);
        emptyListView = (ImageView) v.findViewById(R.id.emptylistview);
        // The search key only closes the keyboard and reports the action as handled; the filtering
        // itself runs on every text change.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        historyList = (ListView) v.findViewById(R.id.historyListView);
         // On first creation displayedData is still null, so the list stays invisible until a
         // successful reply makes it visible.
         if (displayedData == null || displayedData.isEmpty()) {
            historyList.setVisibility(View.INVISIBLE);
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke; typing "ab" filters by the prefix "AB".
                performListViewFilter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

      // The request is sent each time the view is created, carrying whatever is in the search box,
      // which is empty on a fresh view.
      loadUserFavZiplines();
        return v;
    }

    /**
     * Builds a new list of the entries whose code starts with the upper-cased filter text, keeping
     * their order. Because stored codes are already upper-cased, the match ignores case: with
     * codes "AB12" and "AC34", "a" keeps both and "ab" keeps only "AB12". Empty text keeps every
     * entry, since startsWith("") is true. With no data loaded it does nothing.
     */
    private void performListViewFilter(String filterText) {
        List<ZiplineListItemData> filteredData = new ArrayList<ZiplineListItemData>();
        if (displayedData != null) {
            for (ZiplineListItemData ziplineListItemData : displayedData) {
                if (ziplineListItemData.getZiplineCode().startsWith(filterText.toUpperCase())) filteredData.add(ziplineListItemData);


            }
            // The cast holds because filteredData was created as an ArrayList just above.
            favListAdapter = new FavListAdapter(getActivity(), this, (ArrayList<ZiplineListItemData>) filteredData);
            historyList.setAdapter(favListAdapter);
            favListAdapter.notifyDataSetChanged();
        }
    }


    private void loadUserFavZiplines() {
        // Kept in a field so that processFinish can dismiss it when the reply comes.
        progressDialog = new ProgressDialog(getContext());

        progressDialog.setMessage(getResources().getString(R.string.retrieve));
        progressDialog.show();


        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = this;

        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();


        // The common device and user parameters are added only when defaults exist; otherwise the
        // request carries just the search parameter.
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
        // processFinish checks its keyword against this same string to recognise list replies.
        sAPI.execute("RetrieveUserFavZiplines", nameValuePair);
    }



    /**
     * Handles every backend response by its errorCode string. A missing key or non-JSON output
     * throws JSONException, which shows the generic error alert with the list hidden. A reply that
     * arrives after the user has left this screen is dropped.
     */
    @Override
    public void processFinish(String apikeyword, Object output) {
        // The dialog is dismissed before the isAdded check, so it does not stay on screen when a
        // late reply is dropped. Setting it to null keeps a second reply from dismissing it again.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (!isAdded()) {
            return;
        }
        // A list reply hides it first; only the success branches make it visible again, so every
        // error path of a list reply leaves it hidden. Other replies leave it as it is.
        if ("RetrieveUserFavZiplines".equals(apikeyword))
            historyList.setVisibility(View.INVISIBLE);
        try {
            String result = (String) output;
            JSONObject o = new JSONObject(result);

            // getString throws JSONException when the key is missing, which ends in the generic
            // error alert.
            String errorCode = o.getString("errorCode");
            Log.d("ErrorCode:", errorCode);
            Log.d("ErrorCode:", o.toString());
             // Replaced on every list reply rather than appended to, so filtering works on the
             // latest result. If parsing fails partway, it keeps only the entries read before the
             // failure.
             if ("RetrieveUserFavZiplines".equals(apikeyword))
                 displayedData = new ArrayList<>();
            SearchActivity searchActivity = new SearchActivity();
            // Code "1000" carries a single zipline in responseBody; one entry is built from it and
            // shown on its own.
            if ("1000".equals(errorCode)) {
                Log.d("Inside found", errorCode);
                String errorDesc = o.getString("errorDescription");
                JSONObject body = o.getJSONObject("responseBody");
                String ziplineCode = body.getString("ziplineCode");
                String lng = body.getString("long");
                String lat = body.getString("lat");
                JSONObject locationObj = body.getJSONObject("locationdetails");
                String addr = locationObj.getString("address");
                String floor_no = locationObj.getString("floor_no");
                String dept_no = locationObj.getString("dept_no");
                String city = locationObj.getString("city");
                String state = locationObj.getString("state");
                String country = locationObj.getString("country");
                Log.d("Inside found", errorCode);

                // Address is built from the optional parts. For example, floor "3", dept "12",
                // address "Main St", city "Pune", empty state and country "IN" give "Floor No.
                // 3,Apart. No. 12.\nMain St\nPune, IN." The street line and its newline are always
                // included.
                address = "";
                if ((floor_no != null) && (!"".equals(floor_no))) {
                    address = address + "Floor No. " + floor_no + ",";
                }
                if ((dept_no != null) && (!"".equals(dept_no))) {
                    address = address + "Apart. No. " + dept_no + ".\n";
                }
                address = address + addr + "\n";
                if ((city != null) && (!"".equals(city)))
                    address = address + city + ", ";
                if ((state != null) && (!"".equals(state)))
                    address = address + state + ",";
                if ((country != null) && (!"".equals(country)))
                    address = address + country + ".";
                Log.d("Address",address);
                latit = lat;
                longit = lng;
                // Upper-casing here is what lets the filter compare against an upper-cased prefix.
                zpCode = ziplineCode.toUpperCase();

                // Built the same way as a list entry, except that the sixth argument is empty here
                // and holds ziplineName in the list branch.
                final ZiplineListItemData ziplineListItemData = new ZiplineListItemData(zpCode, address, longit, latit, "", "", "", "", "", "");
                displayedData.add(ziplineListItemData);
                // The cast holds because displayedData was just assigned an ArrayList for this
                // list reply.
                favListAdapter = new FavListAdapter(getActivity(), this, (ArrayList<ZiplineListItemData>) displayedData);
                historyList.setAdapter(favListAdapter);
                historyList.setVisibility(View.VISIBLE);
                favListAdapter.notifyDataSetChanged();
            }else if (errorCode.equals("1700")) {

                JSONObject object = o.getJSONObject("responseBody");
                JSONArray zipArray = object.getJSONArray("ziplinelist");
                // Entries are parsed in array order, and a missing key in any element stops the
                // loop via JSONException.
                for (int i = 0; i < zipArray.length(); i++) {
                    JSONObject obj = (JSONObject) zipArray.get(i);
                    String ziplineCode = obj.getString("ziplineCode");
                    String lng = obj.getString("long");
                    String lat = obj.getString("lat");
                    JSONObject locationObj = obj.getJSONObject("locationdetails");
                    String addr = locationObj.getString("address");
                    String floor_no = locationObj.getString("floor_no");
                    String dept_no = locationObj.getString("dept_no");
                    String city = locationObj.getString("city");
                    String state = locationObj.getString("state");
                    String country = locationObj.getString("country");
                     // ziplineName is required here; if an element lacks it, parsing fails as for
                     // any other key.
                     String ziplineName = obj.getString("ziplineName");
                    address = "";
                    if ((floor_no != null) && (!"".equals(floor_no))) {
                        address = address + "Floor No. " + floor_no + ",";
                    }

                    if ((dept_no != null) && (!"".equals(dept_no))) {
                        address = address + "Apart. No. " + dept_no + ".\n";
                    }
                    address = address + addr + "\n";
                    if ((city != null) && (!"".equals(city)))
                        address = address + city + ", ";
                    if ((state != null) && (!"".equals(state)))
                        address = address + state + ",";
                    if ((country != null) && (!"".equals(country)))
                        address = address + country + ".";

                    latit = lat;
                    longit = lng;
                    zpCode = ziplineCode.toUpperCase();


                     final ZiplineListItemData ziplineListItemData = new ZiplineListItemData(zpCode, address, longit, latit,"",ziplineName,"","","","");
                    displayedData.add(ziplineListItemData);
                }
                favListAdapter = new FavListAdapter(getActivity(), this, (ArrayList<ZiplineListItemData>) displayedData);
                // The stored count is the number of entries parsed, which is 0 for an empty array.
                pref.saveFavouritesCount(displayedData.size());
                historyList.setAdapter(favListAdapter);
                historyList.setVisibility(View.VISIBLE);
                favListAdapter.notifyDataSetChanged();
                // An empty array still makes the list visible above; only a non-empty one also
                // hides the empty-list image.
                if (displayedData.size() > 0) {
                    historyList.setVisibility(View.VISIBLE);
                    emptyListView.setVisibility(View.INVISIBLE);
                }
            }
            else if (errorCode.equals("1800"))
            {
                // Shows a toast, then reloads the list, which opens a new progress dialog and
                // sends a fresh request.
                Toast.makeText(getActivity(), getResources().getString(R.string.favupdated), Toast.LENGTH_SHORT).show();
                loadUserFavZiplines();
            }
            else if(errorCode.equals("-1701"))
            {
                // "-1701" means the list has no entries: the stored count is reset to 0 and the
                // empty-list image replaces the list.
                pref.saveFavouritesCount(0);
                emptyListView.setVisibility(View.VISIBLE);
                historyList.setVisibility(View.INVISIBLE);
            }

            else if (errorCode.equals("-100001") || errorCode.equals("-100002") || errorCode.equals("-100003")
                    || errorCode.equals("-100005")){
                message = getResources().getString(R.string.error);
                showAlert(message);
            }
            else if (errorCode.equals("-100004"))
            {
                message = getResources().getString(R.string.userblocked);
                showAlert(message);
            }
            else if(errorCode.equals("-1001"))
            {
                message = getResources().getString(R.string.location);
                showAlert(message);
            }
            else if ("-1002".equals(errorCode))
            {
                message = getResources().getString(R.string.maxlimit);
                showAlert(message);
            }
            else
            {
                message = getResources().getString(R.string.error);
                showAlert(message);
            }



        } catch (JSONException e) {
            e.printStackTrace();
            showAlert(getResources().getString(R.string.error));
        }
    }


    /**
     * Shows a modal alert with the error title and one OK button. It cannot be cancelled, so only
     * OK closes it. On Lollipop and later it uses the Material alert theme, and on older versions
     * the default one.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), ((android.R.style.Theme_Material_Dialog_Alert)));
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        builder.setMessage(message)
               .setCancelable(false)

                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
        builder.create();
        // Create the AlertDialog object
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.er));
        alert.show();
    }

    /**
     * Does nothing when no view in the activity has focus; otherwise it hides the keyboard for the
     * focused view's window.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getActivity().getApplicationContext().getSystemService(
                            getActivity().getApplicationContext().INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            // Only the search button id is handled, and it just closes the keyboard; any other id
            // is ignored.
            case R.id.searchImageButton:
                hideSoftKeyboard();
                break;

        }
    }

    private boolean isEmpty(EditText myeditText) {
        return myeditText.getText().toString().trim().length() == 0;
    }
}
