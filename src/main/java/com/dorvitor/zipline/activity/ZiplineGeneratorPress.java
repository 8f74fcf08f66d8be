package com.dorvitor.zipline.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.constants.CommunicationParameters;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.dorvitor.zipline.interfaces.AsyncResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generates an emergency zipline at the last location fix, opened by a long press on the map's
 * button. It has no layout: it sends "EmergencyCode", shows the new code in EmergencyCode on
 * success, and finishes either way.
 */
public class ZiplineGeneratorPress extends Activity implements AsyncResponse {
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.gen));
        progressDialog.setCancelable(false);
        progressDialog.show();

        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = this;
        List<NameValuePair> nameValuePair = new ArrayList<>();
        // The common parameters carry the user id under "userid".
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
        // Coordinates are sent as decimal strings, e.g. "30.5"; they stay 0 until a fix arrives.
        nameValuePair.add(new BasicNameValuePair("latitude", DefaultParameters.getDefaultParameters().getLatitude() + ""));
        nameValuePair.add(new BasicNameValuePair("longitude", DefaultParameters.getDefaultParameters().getLongtitude() + ""));
        sAPI.execute("EmergencyCode", nameValuePair);
    }

    /**
     * Only "1600" with a responseBody carrying "ziplinecode" is success. Anything else, an empty
     * or failed reply included, shows the failure toast.
     */
    @Override
    public void processFinish(String apikeyword, Object output) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        try {
            JSONObject o = new JSONObject(output == null ? "" : output.toString());
            if ("1600".equals(o.getString("errorCode"))) {
                String ziplinecode = o.getJSONObject("responseBody").getString("ziplinecode");
                Intent intent = new Intent(this, EmergencyCode.class);
                intent.putExtra("newziplinecode", ziplinecode);
                startActivity(intent);
                finish();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.emergency_failed), Toast.LENGTH_LONG).show();
        finish();
    }
}
