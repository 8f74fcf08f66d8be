/*
 * Shows a four-step hackathon progress screen: the stored phase from PrefUtil decides which step
 * icons are marked and which child fragment fills frame1. It then asks the backend for per-level
 * counts. Phase 0 and phase 1 children get this fragment as their delegation, so they can call
 * hackthonState to advance the icons and swap the child in place. Phase 2 shows FourthFragment
 * with no delegate. A blocking progress dialog stays up until processFinish writes the JSON counts
 * into the four labels, or until onDestroyView.
 */
package com.dorvitor.zipline.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.interfaces.HackthonState;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class HackathonFragment extends Fragment implements View.OnClickListener , HackthonState ,AsyncResponse {

    /**
     * Only steps 2 to 4 have changeable icons; each phase branch sets all three, so the row
     * matches the phase whether it was reached at start-up or through hackthonState.
     */
    private ImageView img2, img3, img4;
    PrefUtil pref;
    private ProgressDialog progressDialog = null;
    /**
     * These labels are written only from a successful backend reply; until then they keep their
     * layout text.
     */
    private TextView  level1CountTextView, level2CountTextView, level3CountTextView, level4CountTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hackathon_fragment_layout, container, false);
        // initializeUi must run before the phase branches below, because every branch writes to
        // img2 to img4.
        initializeUi(v);
        pref=new PrefUtil(getActivity());

        // Any stored state other than 0, 1 or 2 leaves frame1 empty and the icons as the layout
        // defines them.
        if(pref.getHackthonState()==0)
        {
            Second_Phase f = new Second_Phase();
            // With delegation set, Second_Phase can report progress back through hackthonState.
            f.delegation=this;
            FragmentTransaction fr_t = getChildFragmentManager().beginTransaction();
            fr_t.replace(R.id.frame1, f);
            fr_t.commit();
        }
        else if(pref.getHackthonState()==1)
        {
        // State 1 marks step 2 finished, step 3 current and step 4 dimmed.
        img2.setImageResource(R.mipmap.finishedicon2);
        img3.setImageResource(R.mipmap.hcicon3);
        img4.setImageResource(R.mipmap.dimmedicon4);
        Third_Phase f = new Third_Phase();
        f.delegation=this;
        FragmentTransaction fr_t = getChildFragmentManager().beginTransaction();
        fr_t.replace(R.id.frame1, f);
        fr_t.commit();
        }
        else if(pref.getHackthonState()==2)
        {
            img2.setImageResource(R.mipmap.finishedicon2);
            img3.setImageResource(R.mipmap.finishedicon3);
            img4.setImageResource(R.mipmap.finishedicon4);

            // FourthFragment is the last step and gets no delegation, so no further state
            // callbacks come from it.
            FourthFragment f = new FourthFragment();
            FragmentTransaction fr_t = getChildFragmentManager().beginTransaction();
            fr_t.replace(R.id.frame1, f);
            fr_t.commit();

        }

        // The dialog cannot be cancelled, so it blocks input until processFinish or onDestroyView
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("please wait..");
        progressDialog.show();
        progressDialog.setCancelable(false);


        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate=this;
        // The list stays empty, so the request carries only its keyword.
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

        // The reply comes back through processFinish, because delegate was set to this fragment.
        sAPI.execute("HackathonStst", nameValuePair);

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


    /**
     * findViewById returns null for an id missing from hackathon_fragment_layout, and the later
     * setImageResource or setText calls would then throw.
     */
    public void initializeUi(View v){
        img2 = (ImageView) v.findViewById(R.id.image2);
        img3 = (ImageView) v.findViewById(R.id.image3);
        img4 = (ImageView) v.findViewById(R.id.image4);


        level1CountTextView = (TextView) v.findViewById(R.id.level_1_count_txtview);
        level2CountTextView = (TextView) v.findViewById(R.id.level_2_count_txtview);
        level3CountTextView = (TextView) v.findViewById(R.id.level_3_count_txtview);
        level4CountTextView = (TextView) v.findViewById(R.id.level_4_count_txtview);

    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void hackthonState(int state) {


       if(state==1) {
           img2.setImageResource(R.mipmap.finishedicon2);
           img3.setImageResource(R.mipmap.hcicon3);
           img4.setImageResource(R.mipmap.dimmedicon4);



           Third_Phase f = new Third_Phase();
           f.delegation=this;
           FragmentTransaction fr_t = getChildFragmentManager().beginTransaction();
           fr_t.replace(R.id.frame1, f);
           fr_t.commit();
       }
        else if(state==2){


            img2.setImageResource(R.mipmap.finishedicon2);
            img3.setImageResource(R.mipmap.finishedicon3);
            img4.setImageResource(R.mipmap.finishedicon4);

            FourthFragment f = new FourthFragment();
            FragmentTransaction fr_t = getChildFragmentManager().beginTransaction();
            fr_t.replace(R.id.frame1, f);
            fr_t.commit();



       }



    }


    /**
     * apikeyword is not checked, so any reply is treated as the count reply. The field is nulled
     * after dismissal so that onDestroyView does not dismiss the dialog a second time.
     */
    @Override
    public void processFinish(String apikeyword, Object output) {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = null;
        }

        String result = output.toString();


        JSONObject jo2;

        try {
            jo2 = new JSONObject(result);

            // Counts are shown only when errorCode is "2900". Any other code, a missing key or
            // unparsable JSON leaves the labels unchanged; the last two show an error message.
            if (jo2.getString("errorCode").equals("2900")) {
                JSONObject jsonObjResBody = jo2.getJSONObject("responseBody");
                // Counts are read as strings and shown as they are: a level_1_count of "12" puts
                // "12" in the first label.
                String level1count = jsonObjResBody.getString("level_1_count");
                String level2count = jsonObjResBody.getString("level_2_count");
                String level3count = jsonObjResBody.getString("level_3_count");
                String level4count = jsonObjResBody.getString("level_4_count");


                level1CountTextView.setText(level1count);
                level2CountTextView.setText(level2count);
                level3CountTextView.setText(level3count);
                level4CountTextView.setText(level4count);

            }



        }

        catch (Exception e) {
            // The reply may come after the user has left this screen.
            if (isAdded()) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
