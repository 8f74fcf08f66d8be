/*
 * Shows the user's points on the phase two screen, loaded from the backend, together with a redeem
 * button and a hint button. onCreateView finds the views and calls connectToBackend. When the
 * network is up, connectToBackend shows a non-cancelable progress dialog and sends
 * "GetUserPoints"; processFinish dismisses the dialog and shows the points. onDestroyView also
 * dismisses the dialog, and both paths set it to null, so whichever runs second skips the
 * dismissal. onClick handles the two buttons.
 */
package com.dorvitor.zipline.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.interfaces.HackthonState;
import com.dorvitor.zipline.util.CheckConnection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Second_Phase extends Fragment implements AsyncResponse, View.OnClickListener {
    private ProgressDialog progressDialog;
    private PrefUtil pref;
    private TextView userpoints;
    private Button redeempoint;
    private ImageView hintButton;
    /**
     * Holds the last integer that processFinish parsed; it starts at 0 and is not changed when
     * parsing fails.
     */
    private int points;
    public HackthonState delegation= null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.second_phase_layout,container,false);
        pref=new PrefUtil(getActivity());
        userpoints=(TextView)v.findViewById(R.id.userpoints);
        redeempoint=(Button)v.findViewById(R.id.redeempoint);
        hintButton = (ImageView)v.findViewById(R.id.phase2HintButton);
        redeempoint.setOnClickListener(this);
        hintButton.setOnClickListener(this);
        // Runs on every view creation, so the points are fetched again each time the view is
        // rebuilt.
        connectToBackend();
        return v;
    }
    public void connectToBackend() {
        CheckConnection c=new CheckConnection();
        // Without a network, only a toast is shown: no dialog, no request, and the points label
        // keeps its layout text.
        if(c.isNetworkAvailable(getActivity().getApplicationContext())) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("please wait..");
            progressDialog.show();
            // The blocking dialog stays up until processFinish or onDestroyView dismisses it.
            progressDialog.setCancelable(false);
            BackendAPIs sAPI = new BackendAPIs();
            sAPI.delegate = this;
            List<NameValuePair> nameValuePair = new ArrayList<>();
            // The user id comes from the shared DefaultParameters; the PrefUtil created in
            // onCreateView is not used for this.
            nameValuePair.add(new BasicNameValuePair("userid", DefaultParameters.getDefaultParameters().getUserID()));
            sAPI.execute("GetUserPoints", nameValuePair);

        }else {
            Toast.makeText(getActivity().getApplicationContext(),"Please Check Your Internet Connection",Toast.LENGTH_LONG).show();
        }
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
    @Override
    public void processFinish(String apikeyword, Object output) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        // Assumes output is not null; its string form is parsed as JSON.
        String result = output.toString();
        try {
            JSONObject object = new JSONObject(result);
            String errorcode=object.getString("errorCode");
            // "2800" carries the points in responseBody.UserPoints, and "-2801" shows zero. Any
            // other code leaves the label and points as they were.
            if (errorcode.equals("2800")) {
                JSONObject body = object.getJSONObject("responseBody");
                String UserPoints=body.getString("UserPoints");
                userpoints.setText(UserPoints);
                // The label is set before parsing, so it shows the server text even if it is not
                // an integer, e.g. "120" gives points 120; "12.5" keeps the points as they were.
                points=Integer.parseInt(UserPoints);
            } else if (errorcode.equals("-2801")) {
                userpoints.setText("0");
                points=0;
            }


        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.redeempoint) {
            // The redeem button only shows a fixed notice; no request is sent.
            Toast.makeText(getActivity().getApplicationContext(),
                    "Hackathon is not started yet, please try again at 06-04-2017 ... Thank you!",
                    Toast.LENGTH_LONG).show();
        } else if (v.getId() == R.id.phase2HintButton) {
            final Dialog dialog = new Dialog(getActivity());
            // The window title is removed before the content is set; the dialog shows the hint
            // layout, and its close button dismisses it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.hackathon_phase_two_hint_dialog_layout);

            Button dialogButton = (Button) dialog.findViewById(R.id.closehint2btn);
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
