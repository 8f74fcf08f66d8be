/*
 * Shows a retry screen. When retry is tapped and a network is available, it returns result code 2
 * with the fragment name it was started with, then closes. Without a network the tap does nothing
 * and the screen stays.
 */
package com.dorvitor.zipline.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.util.CheckConnection;

/**
 * This activity that displays and handle the connection lost.
 */
public class ConnectionLost extends Activity implements View.OnClickListener {
    private Button retry ;
    private String activityName = null;
    private String FragmentName = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connectionlost);
        initializeUi();

        // Extras are optional, and without them both names stay null.
        Bundle data = getIntent().getExtras();
        if(data != null){
            activityName = data.getString("ActivityName");
            FragmentName = data.getString("FragmentName");
        }
        retry.setOnClickListener(this);
    }

    public void initializeUi(){
        retry = (Button)findViewById(R.id.retry);
    }

    @Override
    public void onClick(View v) {
        CheckConnection c = new CheckConnection();
        if(c.isNetworkAvailable(getApplicationContext())){
            Intent i = new Intent();
            i.putExtra("data","data");
            i.putExtra("fragmentname", FragmentName);
            // Returns result code 2, with the FragmentName extra echoed back under the key
            // fragmentname.
            setResult(2, i);
            finish();
        }
    }

}
