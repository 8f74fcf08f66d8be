/*
 * Confirms a newly generated zipline code, read from the "newziplinecode" extra, and offers two
 * ways forward. One button opens HomeActivity on the "myziplines" screen and the other starts
 * ZiplineGeneratorActivity again. Both close this activity, so Back does not return to the
 * confirmation.
 */
package com.dorvitor.zipline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvitor.zipline.R;

public class GenerationSuccessActivity extends AppCompatActivity implements View.OnClickListener{

    Button reGenerateNewZiplineBtn;
    Button openMyZiplineActivityBtn;
    TextView ziplineTextView;
    String newGeneratedZiplineCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ziplinegenerationsuccess);
        Bundle bundle = getIntent().getExtras();
        // Without extras the code stays null, and the text view is left empty.
        if (bundle != null) {
            newGeneratedZiplineCode = bundle.getString("newziplinecode");
        }
        // The code must be read before initializeUI, which displays it. The listeners are set
        // afterwards because the buttons are looked up in initializeUI.
        initializeUI();
        setListeners();



    }

    private void setListeners() {
        reGenerateNewZiplineBtn.setOnClickListener(this);
        openMyZiplineActivityBtn.setOnClickListener(this);

    }

    private void initializeUI() {
        reGenerateNewZiplineBtn = (Button) findViewById(R.id.generateZiplineBtn);
        openMyZiplineActivityBtn = (Button) findViewById(R.id.openMyZiplinesBtn);
        ziplineTextView = (TextView) findViewById(R.id.newZiplineTextView);
        ziplineTextView.setText(newGeneratedZiplineCode);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.openMyZiplinesBtn) {

            Intent nextActivity = new Intent(this,HomeActivity.class);
            nextActivity.putExtra("displayedfrag","myziplines");
            startActivity(nextActivity);
            // Finishing here leaves HomeActivity, not this screen, below it on the back stack.
            finish();



        }

        if(v.getId() == R.id.generateZiplineBtn){
            Intent intent = new Intent(this,ZiplineGeneratorActivity.class);
            startActivity(intent);
            // A new generation starts from a fresh generator screen, and this confirmation is
            // closed.
            finish();

        }

    }
}
