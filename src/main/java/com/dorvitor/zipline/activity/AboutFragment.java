package com.dorvitor.zipline.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.interfaces.HackthonState;
import com.dorvitor.zipline.util.CheckConnection;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the about text and a button to join the hackathon. Joining sends
 * "HackathonRegisteration"; on success the hackathon is enabled at its first phase and
 * delegation is told state 0.
 */
public class AboutFragment extends Fragment implements AsyncResponse, View.OnClickListener {
    private ProgressDialog progressDialog;
    private PrefUtil pref;
    private Button joinHackathon;
    public HackthonState delegation = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.about_fragment_layout, container, false);
        pref = new PrefUtil(getActivity());
        joinHackathon = (Button) v.findViewById(R.id.join_hackathon);
        joinHackathon.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.join_hackathon) {
            joinHackathon();
        }
    }

    /**
     * Sends only the user id that the email or social login stored. When offline only a toast is
     * shown.
     */
    public void joinHackathon() {
        CheckConnection c = new CheckConnection();
        if (c.isNetworkAvailable(getActivity().getApplicationContext())) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.load));
            progressDialog.setCancelable(false);
            progressDialog.show();
            BackendAPIs sAPI = new BackendAPIs();
            sAPI.delegate = this;
            List<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("userid", pref.getUserId()));
            sAPI.execute("HackathonRegisteration", nameValuePair);
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.checkconnection), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * "3000" is success. Anything else, an empty or failed reply included, shows the failure
     * toast and changes nothing.
     */
    @Override
    public void processFinish(String apikeyword, Object output) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The reply may come after the user has left this screen.
        if (!isAdded()) {
            return;
        }
        try {
            JSONObject o = new JSONObject(output == null ? "" : output.toString());
            if ("3000".equals(o.getString("errorCode"))) {
                pref.setIsEnabled(true);
                pref.setHackthonState(0);
                if (delegation != null) {
                    delegation.hackthonState(0);
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.hackathon_join_failed), Toast.LENGTH_LONG).show();
    }
}
