package com.dorvitor.zipline.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.util.CheckConnection;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration screen. It checks the form, sends a "Register" request through BackendAPIs, and
 * handles the reply in processFinish, which acts on the server's errorCode.
 */
public class ZiplineRegistrationActivity extends AppCompatActivity implements View.OnClickListener, AsyncResponse {

    EditText email, name, password, confirmpass;
    String message = "Error try again later";
    Button createaccount;
    ArrayAdapter<String> adapter;
    Button signInButton;
    static String code;
    LocationManager locationManager;
    String provider;
    private String mNameStr, mEmailStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Log.v("Test Version", "Test Commit");
        InitializeUI();
        setListeners();
    }

    public void InitializeUI() {
        createaccount = (Button) findViewById(R.id.button);
        email = (EditText) findViewById(R.id.editText_email);
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        name = (EditText) findViewById(R.id.editText_name);
        password = (EditText) findViewById(R.id.editText_password);
        confirmpass = (EditText) findViewById(R.id.editText_confirm_password);
        signInButton = (Button) findViewById(R.id.btn_sign_in);

        // mNameStr and mEmailStr are only assigned in onClick. When onCreate calls this method on
        // a new instance they are still null, so the fields are filled only if this method runs
        // again after a click.
        if (mNameStr != null && !mNameStr.isEmpty()) {
            name.setText(mNameStr);
        }
        if (mEmailStr != null && !mEmailStr.isEmpty()) {
            email.setText(mEmailStr);
        }
    }

    public void setListeners() {
        createaccount.setOnClickListener(this);
        signInButton.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked image is read only on RESULT_OK. The retry for request code 2 runs only when
        // the result is not RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Uri imagepath = data.getData();
                try {
                    InputStream iStream = getContentResolver().openInputStream(imagepath);

                    BitmapFactory.decodeStream(iStream);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == 2) {
            // Returned from the connection-lost screen: retry the registration
            performRegistration();
        }

    }

    @TargetApi(23)
    @Override
    public void onClick(View v) {
        // The checks run in order: name, email, password (each blank after trimming), then
        // password equals confirmation. The first failure shows its alert and stops. A blank
        // confirmation is caught by the equality check, because the password is already non-blank.
        if (v.getId() == R.id.button) {
            CheckConnection c = new CheckConnection();

            if (isEmpty(name)) {
                message = getResources().getString(R.string.kindlyname);
                showAlert(message);
            } else {
                mNameStr = name.getText().toString();
                if (isEmpty(email)) {
                    message = getResources().getString(R.string.kindlyemail);
                    showAlert(message);
                } else {
                    mEmailStr = email.getText().toString();
                    if (isEmpty(password)) {
                        message = getResources().getString(R.string.kindlypassword);
                        showAlert(message);
                    } else {
                        if (password.getText().toString().equals(confirmpass.getText().toString())) {
                            if (c.isNetworkAvailable(getApplicationContext())) {
                                performRegistration();
                            } else {
                                // Request code 2 ties this screen's result to the retry in
                                // onActivityResult.
                                Intent i = new Intent(this, ConnectionLost.class);
                                i.putExtra("ActivityName", this.getClass().getSimpleName());
                                startActivityForResult(i, 2);
                            }
                        } else {
                            message = getResources().getString(R.string.notmatch);
                            showAlert(message);
                        }
                    }
                }

            }
        } else if (v.getId() == R.id.btn_sign_in) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            // Finishing here removes this screen from the back stack, so Back from login does not
            // return to it.
            finish();
        }
    }

    @Override
    public void processFinish(String apikeyword, Object output) {
        try {
            // A null output throws outside the catch. A reply without errorCode, or one that is
            // not JSON, is only logged and shows no alert.
            String result = output.toString();
            JSONObject resultObj = new JSONObject(result);

            String errorcode = resultObj.getString("errorCode");
            if (errorcode.equals("1100")) {

                // Code 1100 shows a dialog that cannot be cancelled. Its only button opens
                // LoginActivity and closes this screen, and the fields are kept.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.notverified))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(ZiplineRegistrationActivity.this, LoginActivity.class);
                                startActivity(i);
                                finish();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.setTitle(getResources().getString(R.string.ver));
                alert.show();

            } else if (errorcode.equals("-100001") || errorcode.equals("-100002") || errorcode.equals("-100005")) {
                message = getResources().getString(R.string.error);
                showAlert(message);
                clearTextFields();
            } else if (errorcode.equals("-100004")) {
                message = getResources().getString(R.string.userblocked);
                showAlert(message);
                clearTextFields();
            } else if (errorcode.equals("-1101")) {
                message = getResources().getString(R.string.alreadyregistered);
                showAlert(message);
                clearTextFields();
            } else {
                message = getResources().getString(R.string.error);
                showAlert(message);
                clearTextFields();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void performRegistration() {
        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = this;

        // This runs again when retrying after the connection-lost screen, so the fields are
        // re-checked here. These checks do not trim, so whitespace-only input passes them. Only
        // the email is trimmed before sending; name and password go as typed.
        if (!email.getText().toString().isEmpty() && !name.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {
            if (password.getText().toString().equals(confirmpass.getText().toString())) {
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("ostype", DefaultParameters.getDefaultParameters().getOsType()));
                nameValuePair.add(new BasicNameValuePair("osversion", DefaultParameters.getDefaultParameters().getOsVersion()));
                nameValuePair.add(new BasicNameValuePair("appversion", DefaultParameters.getDefaultParameters().getAppVersion()));
                nameValuePair.add(new BasicNameValuePair("userid", DefaultParameters.getDefaultParameters().getUserID()));
                nameValuePair.add(new BasicNameValuePair("authstr", DefaultParameters.getDefaultParameters().getAuthStr()));
                nameValuePair.add(new BasicNameValuePair("mcc", DefaultParameters.getDefaultParameters().getMcc()));
                nameValuePair.add(new BasicNameValuePair("mnc", DefaultParameters.getDefaultParameters().getMnc()));
                nameValuePair.add(new BasicNameValuePair("imei", DefaultParameters.getDefaultParameters().getImei()));
                nameValuePair.add(new BasicNameValuePair("email", email.getText().toString().trim()));
                nameValuePair.add(new BasicNameValuePair("name", name.getText().toString()));
                nameValuePair.add(new BasicNameValuePair("password", password.getText().toString()));

                // The "Register" keyword is handed back as apikeyword in processFinish.
                sAPI.execute("Register", nameValuePair);
            }
        }
    }

    @Override
    public void onBackPressed() {

        finish();

    }

    private void showAlert(String message) {
        AlertDialog.Builder builder;
        // On API 21 and above the alert uses the Material alert theme; older versions use the
        // activity's default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
        builder.create();
        //Creating dialog box
        AlertDialog alert = builder.create();

        alert.setTitle(getResources().getString(R.string.er));

        alert.show();
    }

    private boolean isEmpty(EditText myeditText) {
        Log.d("ErrorCode:", Integer.toString(myeditText.getText().toString().trim().length()));
        return myeditText.getText().toString().trim().length() == 0;
    }

    private void clearTextFields() {
        name.setText("");
        password.setText("");
        email.setText("");
        confirmpass.setText("");
    }
}
