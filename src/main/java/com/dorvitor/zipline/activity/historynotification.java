package com.dorvitor.zipline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.model.HistoryNotificationData;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists past notifications. The list is reloaded on every resume, and the icon shows a badge with
 * the unread count.
 */
public class historynotification extends Fragment implements AsyncResponse{

    private ArrayList<HistoryNotificationData> history;
    private ImageView icon;
    private TextView numberofnotifications;
    private ListView historylist;
    HashMap<String,String> map=new HashMap<>();
    private int counter=0;
    private PrefUtil pref;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.notificationhistory,container,false);

        pref = new PrefUtil(getActivity());
        icon= (ImageView) v.findViewById(R.id.icon);
        numberofnotifications= (TextView) v.findViewById(R.id.numberofnotifications);
        historylist= (ListView) v.findViewById(R.id.historylist);

        return v;
    }


    /**
     * This sends the same request as onResume but does not reset history or counter. Its results
     * are added to the current list and count.
     */
    public void connectToBackend(){
        BackendAPIs sAPI=new BackendAPIs();
        sAPI.delegate=this;
        sAPI.execute("HistoryNotification",new ArrayList<NameValuePair>());
    }


    @Override
    public void onResume() {
        super.onResume();

        // The list and read count are reset before each request, so resuming again does not
        // duplicate entries or inflate the count.
        history=new ArrayList<>();
        counter=0;
        BackendAPIs sAPI=new BackendAPIs();
        sAPI.delegate=this;
        sAPI.execute("HistoryNotification",new ArrayList<NameValuePair>());
    }

    @Override
    public void processFinish(String apikeyword, Object output) {
        // The reply may come after the user has left this screen.
        if (!isAdded()) {
            return;
        }
        try {
            JSONObject obj=new JSONObject(String.valueOf(output));
            String errorcode=obj.getString("errorCode");

            // Only code 2600 updates the screen; any other code leaves the list and badge as they
            // were. A missing key in any entry throws and stops the parse with an error message.
            // Entries already added stay in history, but the adapter is not set.
            if(errorcode.equals("2600")){
                JSONObject response=obj.getJSONObject("responseBody");
                JSONArray notificationslist=response.getJSONArray("notificationslist");
                for (int i=0;i<notificationslist.length();i++){
                    HistoryNotificationData h=new HistoryNotificationData();
                    JSONObject obj2=notificationslist.getJSONObject(i);
                    String type=obj2.getString("type");
                    JSONObject details=obj2.getJSONObject("details");
                    String nid=obj2.getString("notificationid");
                    String ntime=obj2.getString("notificationtime");
                    int isread=obj2.getInt("isread");
                    String title=obj2.getString("title");
                    String body=obj2.getString("body");

                    // counter counts read entries; the badge shows unread ones as size minus
                    // counter. For example, 5 entries with 2 read shows 3.
                    if(isread==1){
                        counter++;
                    }

                    h.setType(type);
                    h.setNotificationId(nid);
                    h.setNotificationtime(ntime);
                    h.setIsRead(isread);
                    h.setTitle(title);
                    h.setBody(body);
                    h.setIsSelected(false);

                    // Type 4 stores driver and school data in the same name, company and runner
                    // fields that types 2 and 3 use. Other types keep only the common fields, but
                    // every entry still needs a details object.
                    if(type.equals("2")||type.equals("3")){
                        String requestId=details.getString("request_id");
                        String name=details.getString("name");
                        String company_name=details.getString("company_name");
                        String company_logo_path=details.getString("company_logo_path");
                        String runner_image_path=details.getString("runner_image_path");
                        String runner_phone=details.getString("runner_phone");
                        String ETA=details.getString("ETA");

                        h.setRequest_id(requestId);
                        h.setName(name);
                        h.setCompany_name(company_name);
                        h.setCompany_logo_path(company_logo_path);
                        h.setRunner_image_path(runner_image_path);
                        h.setRunner_phone(runner_phone);
                        h.setETA(ETA);

                    }else if(type.equals("4")){
                        String requestId_4=details.getString("request_id");
                        String driver_name=details.getString("driver_name");
                        String school_name=details.getString("school_name");
                        String school_logo_path=details.getString("school_logo_path");
                        String driver_image_path=details.getString("driver_image_path");
                        String driver_phone=details.getString("driver_phone");
                        String bus_plate_no=details.getString("bus_plate_no");
                        String journey_direction=details.getString("journey_direction");
                        String ETA=details.getString("ETA");

                        h.setRequest_id(requestId_4);
                        h.setName(driver_name);
                        h.setCompany_name(school_name);
                        h.setCompany_logo_path(school_logo_path);
                        h.setRunner_image_path(driver_image_path);
                        h.setRunner_phone(driver_phone);
                        h.setBus_plate_no(bus_plate_no);
                        h.setJourney_direction(journey_direction);
                        h.setRunner_phone(driver_phone);
                        h.setETA(ETA);

                    }
                    history.add(h);
                }

                // Highlight the icon and show the number of unread notifications
                if((history.size()-counter)>0){
                    int diff=(history.size()-counter);
                    icon.setImageResource(R.mipmap.notificationiconcolored1);
                    numberofnotifications.setVisibility(View.VISIBLE);
                    numberofnotifications.setText(String.valueOf(diff));
                } else {
                    // All read: the icon and count go back to the layout's blank, hidden state.
                    icon.setImageDrawable(null);
                    numberofnotifications.setVisibility(View.GONE);
                }

                // The fragment must still be attached, because getActivity() is used to build the
                // adapter.
                HistoryNotificationAdapter hadapter=new HistoryNotificationAdapter(getActivity().getApplicationContext(),history,getActivity(),this);
                historylist.setAdapter(hadapter);

            }

        }catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
        }
    }
}
