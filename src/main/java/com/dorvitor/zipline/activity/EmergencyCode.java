/*
 * Displays the code passed in the newziplinecode extra in a single text view. With no extras the
 * text is set to null, which leaves the view empty.
 */
package com.dorvitor.zipline.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dorvitor.zipline.R;

public class EmergencyCode extends Activity{
    String  ziplinecode;
    TextView txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            ziplinecode=extras.getString("newziplinecode");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.emergencyactivity);
        txt=(TextView)findViewById(R.id.newZiplineTextView);
        txt.setText(ziplinecode);
    }
}
