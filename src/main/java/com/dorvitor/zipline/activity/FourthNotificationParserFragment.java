/*
 * Shows a pilot's name, school, bus plate and photo taken from the fragment arguments, with a
 * button that places a call to the pilot's phone. When the view is created it reads the arguments,
 * fills the views, loads the photo with Picasso, and sends an "AddNotification" request with the
 * notification id and the stored user id. Its processFinish discards the reply, so the screen does
 * not depend on the request's outcome.
 */
package com.dorvitor.zipline.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FourthNotificationParserFragment extends Fragment implements View.OnClickListener, AsyncResponse {

    private ImageView driverImage;
    private TextView drivername;
    private TextView schoolname;
    private TextView busplateno;
    private ImageButton call;
    String driverimageurl = "";
    String drivernamevalue = "";
    String schoolnamevalue = "";
    String busplatevalue = "";
    String phonevalue = "";
    PrefUtil pref;
    String  NotificationId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fourthscreenlayout, container, false);
        pref = new PrefUtil(getActivity());
        initializeUi(v);
        // Must run before setDataToUi and before the request is built, because both use the fields
        // it fills, NotificationId among them.
        getDataFromActivity();
        setDataToUi();
        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = this;

        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();


        // Parameter keys are sent exactly as written; a missing NotificationId argument is sent as
        // a null value.
        nameValuePair.add(new BasicNameValuePair("notficationID",NotificationId));
        nameValuePair.add(new BasicNameValuePair("userID",pref.getUserId()));

        sAPI.execute("AddNotification" , nameValuePair);
        return v;
    }
    /**
     * Looks up the views and registers this fragment as the call button's listener, so the call
     * case in onClick receives its taps.
     */
    public void initializeUi(View v)
    {
         driverImage = (ImageView)v.findViewById(R.id.pilotimage);
         drivername = (TextView)v.findViewById(R.id.pilotname);
         schoolname = (TextView)v.findViewById(R.id.schoolname);
         busplateno = (TextView)v.findViewById(R.id.busnumber);
         call = (ImageButton)v.findViewById(R.id.call1);
         call.setOnClickListener(this);
    }


    /**
     * Reads the values that FourthNotificationParser put into the arguments; a missing key gives
     * null. The phone number gets a "tel:" prefix so Uri.parse yields a phone URI, for example
     * "tel:5551234".
     */
    public void getDataFromActivity()
    {
        driverimageurl = getArguments().getString("DriverImage");
        drivernamevalue = getArguments().getString("DriverName");
        schoolnamevalue = getArguments().getString("SchoolName");
        busplatevalue = getArguments().getString("BusPlate");
        NotificationId= getArguments().getString("NotificationId");
        phonevalue = "tel:" + getArguments().getString("DriverPhone");
    }

    public void setDataToUi()
    {
        drivername.setText(drivernamevalue);
        schoolname.setText(schoolnamevalue);
        busplateno.setText(busplatevalue);
         // Picasso fetches the image in the background and sets it on the view when it arrives.
         Picasso.with(getActivity().getApplicationContext()).load(driverimageurl).into(driverImage);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        switch (id)
        {
            case R.id.call1:
                // ACTION_CALL dials without the dialer confirmation step and needs the CALL_PHONE
                // permission; without it only the prompt is shown, and the call waits for the next tap.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 0);
                    break;
                }
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(phonevalue));
                startActivity(callIntent);
        }
    }

    /**
     * Replies to the AddNotification request arrive here and are ignored.
     */
    @Override
    public void processFinish(String apikeyword, Object output) {

    }
}
