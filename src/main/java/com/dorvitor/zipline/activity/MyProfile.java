/*
 * Shows the user's name and email from stored preferences and fetches the user's points from the
 * backend, writing them into the points field when the reply succeeds. onCreateView binds the
 * views, starts the request and fills in the stored fields. The reply comes back through
 * processFinish, and the progress dialog is removed either there or when the view is destroyed,
 * whichever comes first.
 */
package com.dorvitor.zipline.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.util.CheckConnection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends Fragment implements AsyncResponse {
    private ProgressDialog progressDialog;
    private PrefUtil pref;
    private TextView userpoints;
    private TextView username;
    private TextView useremail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.myprofile, container, false);
        pref = new PrefUtil(getActivity());
        // The views must be bound before the request starts and before the name and email are set.
        initializeUi(v);
        connectToBackend();
        username.setText(pref.getName());
        useremail.setText(pref.getEmail());
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The reply may come after this view is gone, or never; the dialog goes with the view.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void initializeUi(View v) {
        username = (TextView) v.findViewById(R.id.usernametxt);
        useremail = (TextView) v.findViewById(R.id.emailtxt);
        userpoints = (TextView) v.findViewById(R.id.userpoints);

    }

    public void connectToBackend() {


        CheckConnection c = new CheckConnection();
        // Without a network no request is made and no dialog is shown, so the points field keeps
        // its layout text.
        if (c.isNetworkAvailable(getActivity().getApplicationContext())) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("please wait..");
            progressDialog.show();
            // Not cancellable, so only processFinish or onDestroyView removes it.
            progressDialog.setCancelable(false);


            BackendAPIs sAPI = new BackendAPIs();
            sAPI.delegate = MyProfile.this;


            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            // Only the stored user id is sent with this request.
            nameValuePair.add(new BasicNameValuePair("userid", pref.getUserId()));

            sAPI.execute("GetUserPoints", nameValuePair);


        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void processFinish(String apikeyword, Object output) {
        // Cleared after dismissal so a later onDestroyView does not dismiss it again.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            progressDialog = null;
        }
        String result = output.toString();
        try {
            JSONObject object = new JSONObject(result);
            String errorCode = object.getString("errorCode");

            // Only code "2800" updates the points; any other code is ignored without a message,
            // leaving the field unchanged.
            if (errorCode.equals("2800")) {
                JSONObject responseBody = object.getJSONObject("responseBody");
                String UserPoints = responseBody.getString("UserPoints");
                userpoints.setText(UserPoints);
            }


        } catch (JSONException e) {

            e.printStackTrace();
            // The reply may come after the user has left this screen.
            if (isAdded()) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
            }
        }



    }
}
