/*
 * Shows the details from a notification: name, company, ETA and two images taken from the fragment
 * arguments, and a button that phones the number given. The view is built in a fixed order: find
 * the views, read the arguments, fill the views, then send an "AddNotification" request with the
 * notification id and the stored user id. The reply to that request is ignored.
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
import android.widget.Button;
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

public class SecondNotificationParserFragment extends Fragment implements View.OnClickListener, AsyncResponse {
    private ImageView companyImage;
    private ImageView pilotImage;
    private TextView pilotname;
    private TextView pilotco;
    private TextView eta;
    private Button call;
    String NotificationId;

    PrefUtil pref;
    String name = "";
    String company = "";
    String phone = "";
    String image_url = "";
    String companyLogo = "";
    String etatext = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each step below depends on the one before it: setDataToUi needs the views found in
        // initializeUi and the values read in getDataFromActivity, and the request needs
        // NotificationId.
        View v = inflater.inflate(R.layout.pilotlayout, container, false);
        pref=new PrefUtil(getActivity());
        initializeUi(v);
        getDataFromActivity();
        setDataToUi();
        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = this;
        List<NameValuePair> nameValuePair = new ArrayList<>();
        // The request keys are sent exactly as written, including the spelling "notficationID".
        nameValuePair.add(new BasicNameValuePair("notficationID",NotificationId));
        nameValuePair.add(new BasicNameValuePair("userID",pref.getUserId()));
        sAPI.execute("AddNotification", nameValuePair);
        return v;
    }

    public void initializeUi(View v)
    {
        pilotImage=(ImageView)v.findViewById(R.id.pilotimage);
        companyImage=(ImageView)v.findViewById(R.id.companyimage);
        pilotname=(TextView)v.findViewById(R.id.pilotname);
        pilotco=(TextView)v.findViewById(R.id.pilotcompany);
        eta=(TextView)v.findViewById(R.id.ETA);
        call=(Button)v.findViewById(R.id.call);
        call.setOnClickListener(this);
    }
    /**
     * Assumes arguments were set, as SecondNotificationParser does. Keys missing from them give
     * null, except phone, which would become "tel:null".
     */
    public void getDataFromActivity()
    {
        name=getArguments().getString("Name");
        company=getArguments().getString("Company");
        // The "tel:" prefix turns the number into the URI that the call intent in onClick expects.
        phone="tel:"+getArguments().getString("Phone");
        image_url=getArguments().getString("Image_Path");
        companyLogo=getArguments().getString("Company_Logo");
        etatext=getArguments().getString("ETA");
        NotificationId=getArguments().getString("NotificationId");
    }
    public void setDataToUi()
    {
        pilotname.setText(name);
        pilotco.setText(company);
        // The ETA text is shown followed by " sec", e.g. "45" shows as "45 sec".
        eta.setText(etatext+" sec");
        // Picasso loads both images asynchronously and sets them on their views once they arrive.
        Picasso.with(getActivity().getApplicationContext()).load(companyLogo).into(companyImage);
        Picasso.with(getActivity().getApplicationContext()).load(image_url).into(pilotImage);
    }

    /**
     * The AddNotification reply is accepted but not read.
     */
    @Override
    public void processFinish(String apikeyword, Object output) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.call) {
            // ACTION_CALL places the call directly and needs the CALL_PHONE permission; without it
            // only the prompt is shown, and the call waits for the next tap.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 0);
                return;
            }
            Intent callIntent=new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(phone));
            startActivity(callIntent);
        }
    }
}
