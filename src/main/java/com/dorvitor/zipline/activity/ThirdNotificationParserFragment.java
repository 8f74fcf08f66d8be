/*
 * Shows a notification's pilot name, company, pilot photo and company logo from the fragment
 * arguments, then reports the notification to the backend. onCreateView runs the steps in a fixed
 * order: look up the views, create PrefUtil, copy the arguments into fields, fill the views, and
 * send an "AddNotification" request with the notification id and the stored user id. The fragment
 * is its own AsyncResponse delegate, but processFinish is empty, so the request's result never
 * reaches the UI.
 */
package com.dorvitor.zipline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ThirdNotificationParserFragment extends Fragment implements AsyncResponse {

    private ImageView pilotImage, companyImage;
    private TextView pilotname, pilotco;
    private RatingBar ratePilot;

    /**
     * These empty defaults are replaced in getDataFromActivity by getString, which returns null
     * for any key the activity did not put.
     */
    String name = "", company = "", tripId = "", image_url = "", companyLogo = "";
    PrefUtil pref;

    String NotificationId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(com.dorvitor.zipline.R.layout.thirdnotificationparser, container, false);
        // initializeUi must run before setDataToUi, which writes into the views it looks up. pref
        // must exist before the request below reads the user id.
        initializeUi(v);
        pref = new PrefUtil(getActivity());
        getDataFromActivity();
        setDataToUi();

        // The request is sent every time the view is created, so it can be sent more than once for
        // the same notification.
        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = this;
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("notficationID", NotificationId));
        nameValuePair.add(new BasicNameValuePair("userID", pref.getUserId()));
        sAPI.execute("AddNotification", nameValuePair);

        return v;
    }

    public void initializeUi(View v) {
        pilotImage = (ImageView) v.findViewById(com.dorvitor.zipline.R.id.pilotimage);
        companyImage = (ImageView) v.findViewById(com.dorvitor.zipline.R.id.companyimage);
        pilotname = (TextView) v.findViewById(com.dorvitor.zipline.R.id.pilotname);
        pilotco = (TextView) v.findViewById(com.dorvitor.zipline.R.id.pilotcompany);
        ratePilot = (RatingBar) v.findViewById(com.dorvitor.zipline.R.id.rating);
    }

    public void getDataFromActivity() {
        name = getArguments().getString("Name");
        company = getArguments().getString("Company");
        tripId = getArguments().getString("TripId");
        image_url = getArguments().getString("Image_Path");
        companyLogo = getArguments().getString("CompanyLogo");
        NotificationId = getArguments().getString("NotificationId");
    }

    public void setDataToUi() {

        pilotname.setText(name);
        pilotco.setText(company);
        // Picasso loads each URL asynchronously and writes the image into its ImageView when the
        // load completes. The application context is passed so the loader does not hold the
        // activity.
        Picasso.with(getActivity().getApplicationContext())
                .load(companyLogo)
                .into(companyImage);
        Picasso.with(getActivity().getApplicationContext())
                .load(image_url)
                .into(pilotImage);
    }

    /**
     * Empty, so whatever comes back from "AddNotification" is discarded.
     */
    @Override
    public void processFinish(String apikeyword, Object output) {

    }
}
