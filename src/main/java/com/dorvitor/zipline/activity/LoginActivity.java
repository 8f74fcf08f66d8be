/*
 * Signs a user in by email and password, with Facebook or with Google, and sends the details to
 * the backend. Each path first fills the shared user and token fields and stores the user as JSON
 * under "ZiplineUser" in the default preferences. It then calls performLogin or
 * performSocialLogin, which hand a BackendAPIs task a list of name-value pairs with this activity
 * as delegate. processFinish reads the errorCode in the reply and either saves the user id and
 * opens HomeActivity or shows an alert. onActivityResult routes returning sign-in screens back
 * into these paths.
 */
package com.dorvitor.zipline.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.dorvitor.zipline.constants.ZiplineUser;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.util.CheckConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its buttons, as the AsyncResponse receiver of backend replies and as
 * the Google client's connection-failure listener.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, AsyncResponse, GoogleApiClient.OnConnectionFailedListener {
    Button signUpButton;
    Button loginButton;
    AlertDialog alert;
    private LoginButton facebookloginButton;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor prefEditor;
    EditText email;
    EditText password;
    ProgressDialog progressDialog;
    private CallbackManager callbackManager;
    /**
     * Shared between the social sign-in callbacks, which create it before the server call, and
     * processFinish, which adds the user id or discards it; it stays null until one of them runs.
     */
    ZiplineUser user;
    String message = "Error Try again later";
    /**
     * Id of the Facebook profile or Google account, sent as the "token" parameter of the social
     * login.
     */
    String token;
    PrefUtil pref;
    public static final int APP_CURRENT_STATUS_PERFORM_LOGIN = 1;


    /**
     * Request code matched in onActivityResult; it must differ from 2, which marks a return from
     * ConnectionLost.
     */
    private int RC_SIGN_IN = 100;
    private GoogleApiClient mGoogleApiClient;
    private SignInButton signInButton;
    private GoogleSignInOptions gso;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before the CallbackManager is built and before the layout holding
        // the Facebook LoginButton is inflated.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_login);
        pref = new PrefUtil(LoginActivity.this);
        initializeUI();
        setListeners();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One editor, reused by every write to "ZiplineUser" in this activity.
        prefEditor = sharedPreferences.edit();

        // requestEmail makes the account's email available to handleSignInResult.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        signInButton = (SignInButton) findViewById(R.id.google_login_button);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setScopes(gso.getScopeArray());
        // enableAutoManage ties the client to this activity's lifecycle and reports failures to
        // onConnectionFailed on this activity.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        signInButton.setOnClickListener(this);

        facebookloginButton = (LoginButton) findViewById(R.id.facebook_login_button);
        // Only the email permission is requested; if the user declines it, the Graph answer has no
        // "email" and getString throws.
        facebookloginButton.setReadPermissions(Arrays.asList("email"));
        facebookloginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                // Read before the Graph request; right after a login the current profile can still
                // be null, which the branches below handle.
                final Profile profile = Profile.getCurrentProfile();

                // Hidden while the Graph request and server call run; the failure catch and the
                // fallback branch of processFinish make it visible again.
                facebookloginButton.setVisibility(View.INVISIBLE);
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            user = new ZiplineUser();
                            // Type "2" marks a Facebook user (Google uses "3"); processFinish
                            // checks it to decide what to undo, and it is sent as channeltype.
                            user.setUserType("2");
                            user.setEmail(object.getString("email"));
                            pref.saveemail(object.getString("email"));
                            if (profile != null) {
                                user.setName(profile.getName());
                                token = profile.getId();
                            } else if (profile == null) {
                                // Waits for the profile to arrive, then stops itself and sets it
                                // as the current profile so later reads find it.
                                ProfileTracker profileTracker = new ProfileTracker() {
                                    @Override
                                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                                        stopTracking();
                                        Profile.setCurrentProfile(currentProfile);
                                    }
                                };
                                profileTracker.startTracking();
                            }
                            // Tries the current profile again, since it may have been set by now.
                            if (profile == null) {
                                try {
                                    user.setName(Profile.getCurrentProfile().getName());
                                    token = Profile.getCurrentProfile().getId();

                                } catch (NullPointerException e) {
                                    // The profile is fetched after the login and may not be here yet; the answer carries both.
                                    user.setName(object.getString("name"));
                                    token = object.getString("id");

                                }

                            }
                            // The user is stored before the server call, so a failing reply in
                            // processFinish may remove it again.
                            pref.savename(user.getName());
                            Gson gson = new Gson();
                            String json = gson.toJson(user);
                            prefEditor.putString("ZiplineUser", json);
                            // commit writes synchronously, so the stored JSON exists before the
                            // request starts.
                            prefEditor.commit();
                            performSocialLogin();


                        } catch (JSONException | NullPointerException e) {
                            // No answer (the request failed) or no email in it (permission declined).
                            e.printStackTrace();
                            facebookloginButton.setVisibility(View.VISIBLE);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginfail), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                // The callback reads id, name and email from these fields; gender and birthday are
                // requested but not read here.
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.logincancel), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginfail), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * The Google sign-in screen answers through onActivityResult with RC_SIGN_IN, which passes the
     * result to handleSignInResult.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * On success mirrors the Facebook path: fills user with type "3", the account's id as token
     * and its email and display name, stores it and starts the social login; on failure only a
     * toast is shown.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            user = new ZiplineUser();
            token = acct.getId();
            user.setUserType("3");
            user.setEmail(acct.getEmail());
            pref.saveemail(acct.getEmail());
            user.setName(acct.getDisplayName());
            pref.savename(acct.getDisplayName());
            Gson gson = new Gson();
            String json = gson.toJson(user);
            prefEditor.putString("ZiplineUser", json);
            prefEditor.commit();
            performSocialLogin();
        } else {
            Toast.makeText(this, getResources().getString(R.string.loginfail), Toast.LENGTH_LONG).show();

        }
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void setListeners() {
        signUpButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    private void initializeUI() {
        signUpButton = ((Button) findViewById(R.id.btn_sign_up));
        loginButton = ((Button) findViewById(R.id.btn_login));
        email = ((EditText) findViewById(R.id.editText_email));
        password = ((EditText) findViewById(R.id.editText_password));

    }

    /**
     * Each id is tested in a separate if rather than an else chain, so every branch is checked for
     * each click.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_sign_up) {
            Intent intent = new Intent(LoginActivity.this, ZiplineRegistrationActivity.class);
            startActivity(intent);
            finish();
        }
        if (v.getId() == R.id.btn_login) {
            // Fields are trimmed first, so an entry of only spaces counts as empty and shows the
            // "kindly" alert.
            if (!isEmpty(email) && !isEmpty(password)) {
                CheckConnection checkConnection = new CheckConnection();
                if (checkConnection.isNetworkAvailable(LoginActivity.this)) {
                    performLogin();
                } else {
                    // Request code 2 makes onActivityResult call performLogin again when
                    // ConnectionLost returns, whatever its result code.
                    Intent i = new Intent(LoginActivity.this, ConnectionLost.class);
                    i.putExtra("ActivityName", getClass().getSimpleName());
                    startActivityForResult(i, 2);

                }
            } else {
                message = getResources().getString(R.string.kindly);
                showAlert(message);
            }

        }

        // Compared by reference, since the Google button is kept in a field.
        if (v == signInButton) {
            signIn();
        }

        if (v.getId() == R.id.btn_create_account) {
            Intent intent = new Intent(LoginActivity.this, ZiplineRegistrationActivity.class);
            startActivity(intent);
            finish();
        }
        if (v.getId() == R.id.btn_login_account) {
            // Starts a fresh copy of this activity and finishes the current one.
            Intent intent = new Intent(LoginActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }


    }

    @Override
    public void onBackPressed() {

        finish();

    }

    /**
     * Handles the replies of both "Login" and "LoginSocial"; the apikeyword is not checked, so the
     * errorCode alone picks the branch. The progress dialog is dismissed and nulled first, so it
     * closes whatever the reply holds.
     */
    @Override
    public void processFinish(String apikeyword, Object output) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        try {
            String result = output.toString();
            JSONObject o = new JSONObject(result);
            // Both keys must be present; if either is missing, JSONException skips every branch
            // and nothing is shown.
            String errorCode = o.getString("errorCode");
            String errorDescription = o.getString("errorDescription");
            Log.d("ErrorCode:", errorCode);
            // Example: {"errorCode":"1200","responseBody":{"userid":"42","username":"Ann"}} sets
            // the global user id to "42", builds a new user named Ann with the email taken from
            // the text field, stores it and opens HomeActivity.
            if ("1200".equals(errorCode)) {
                JSONObject o1 = o.getJSONObject("responseBody");
                String userID = o1.getString("userid");
                String username = o1.getString("username");
                DefaultParameters.getDefaultParameters().setUserID(userID);
                user = new ZiplineUser();
                user.setUserID(userID);
                user.setEmail(email.getText().toString());
                user.setName(username);
                Gson gson = new Gson();
                String json = gson.toJson(user);
                prefEditor.putString("ZiplineUser", json);
                // apply writes in the background, unlike the commit calls elsewhere in this file.
                prefEditor.apply();
                pref.saveeuserId(userID);
                pref.saveemail(email.getText().toString());
                pref.savename(username);

                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            } else if ("2100".equals(errorCode)) {
                JSONObject o1 = o.getJSONObject("responseBody");
                String userID = o1.getString("userid");
                DefaultParameters.getDefaultParameters().setUserID(userID);

                if (user == null) {
                    user = new ZiplineUser();
                }
                user.setUserID(userID);
                Gson gson = new Gson();
                String json = gson.toJson(user);
                prefEditor.putString("ZiplineUser", json);
                prefEditor.commit();
                pref.saveeuserId(userID);
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();

            } else if ("-100001".equals(errorCode) || "-100002".equals(errorCode)) {
                message = getResources().getString(R.string.error);
                showAlert(message);
            } else if ("-100004".equals(errorCode)) {
                message = getResources().getString(R.string.userblocked);
                showAlert(message);
            } else if ("-1201".equals(errorCode)) {
                message = getResources().getString(R.string.notverified);
                showAlert(message);

            } else if ("-1202".equals(errorCode)) {

                message = getResources().getString(R.string.invalid);
                showAlert(message);
            } else {
                // Any other code undoes the social attempt: a Facebook user gets the button back,
                // and any other user loses the JSON stored before the call.
                try {
                    if ("2".equals(user.getUserType())) {

                        facebookloginButton.setVisibility(View.VISIBLE);

                    } else {
                        prefEditor.remove("ZiplineUser");
                        prefEditor.commit();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            }


            // Runs after every parsed reply, including the success branches, which have already
            // started HomeActivity.
            clearTextFields();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The fields are checked again because this also runs when ConnectionLost returns, where no
     * click check has happened. Only the email is trimmed; the password is sent exactly as typed.
     */
    private void performLogin() {

        BackendAPIs sAPI = new BackendAPIs();
        // The task gets this activity as its delegate, so the reply can come back through
        // processFinish.
        sAPI.delegate = LoginActivity.this;

        if (!email.getText().toString().isEmpty() && !password.getText().toString().isEmpty()) {
            // Shown only when a request is sent; processFinish dismisses it.
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Loggin In..");
            progressDialog.show();

            List<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("ostype", DefaultParameters.getDefaultParameters().getOsType()));
            nameValuePair.add(new BasicNameValuePair("osversion",  DefaultParameters.getDefaultParameters().getOsVersion()));
            nameValuePair.add(new BasicNameValuePair("appversion",  DefaultParameters.getDefaultParameters().getAppVersion()));
            // Sends whatever user id DefaultParameters holds at this point, which may come from an
            // earlier login.
            nameValuePair.add(new BasicNameValuePair("userid",  DefaultParameters.getDefaultParameters().getUserID()));
            nameValuePair.add(new BasicNameValuePair("authstr", DefaultParameters.getDefaultParameters().getAuthStr()));
            nameValuePair.add(new BasicNameValuePair("mcc", DefaultParameters.getDefaultParameters().getMcc()));
            nameValuePair.add(new BasicNameValuePair("mnc",  DefaultParameters.getDefaultParameters().getMnc()));
            nameValuePair.add(new BasicNameValuePair("imei",  DefaultParameters.getDefaultParameters().getImei()));
            nameValuePair.add(new BasicNameValuePair("email", email.getText().toString().trim()));
            nameValuePair.add(new BasicNameValuePair("password", password.getText().toString()));

            sAPI.execute("Login", nameValuePair);
        }


    }

    /**
     * Needs user and token to be filled first, as both social paths do before calling it. Unlike
     * performLogin it sends no userid or password, but adds token, name and channeltype.
     */
    private void performSocialLogin() {
        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = LoginActivity.this;
        progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loggin));
        progressDialog.show();


        List<NameValuePair> nameValuePair = new ArrayList<>();
        nameValuePair.add(new BasicNameValuePair("ostype",  DefaultParameters.getDefaultParameters().getOsType()));
        nameValuePair.add(new BasicNameValuePair("osversion",  DefaultParameters.getDefaultParameters().getOsVersion()));
        nameValuePair.add(new BasicNameValuePair("appversion",  DefaultParameters.getDefaultParameters().getAppVersion()));
        nameValuePair.add(new BasicNameValuePair("authstr",  DefaultParameters.getDefaultParameters().getAuthStr()));
        nameValuePair.add(new BasicNameValuePair("mcc",  DefaultParameters.getDefaultParameters().getMcc()));
        nameValuePair.add(new BasicNameValuePair("mnc", DefaultParameters.getDefaultParameters().getMnc()));
        nameValuePair.add(new BasicNameValuePair("imei", DefaultParameters.getDefaultParameters().getImei()));
        nameValuePair.add(new BasicNameValuePair("email", user.getEmail()));
        nameValuePair.add(new BasicNameValuePair("token", token));
        nameValuePair.add(new BasicNameValuePair("name", user.getName()));
        // channeltype is the user type, "2" for Facebook or "3" for Google.
        nameValuePair.add(new BasicNameValuePair("channeltype", user.getUserType()));

        sAPI.execute("LoginSocial", nameValuePair);
    }


    /**
     * The dialog cannot be cancelled by back or an outside tap; only its OK button closes it. The
     * Material alert theme is used from Lollipop on, the default theme below that.
     */
    private void showAlert(String message) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(LoginActivity.this, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(LoginActivity.this);
        }
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });


        // The field keeps only the most recent dialog.
        alert = builder.create();

        alert.setTitle(getResources().getString(R.string.er));

        alert.show();


    }

    /**
     * Removes the stored user with a synchronous commit.
     */
    private void logout() {

        prefEditor.remove("ZiplineUser");
        prefEditor.commit();
    }

    private boolean isEmpty(EditText myeditText) {
        // Logs the trimmed length under the "ErrorCode:" tag.
        Log.d("ErrorCode:", Integer.toString(myeditText.getText().toString().trim().length()));
        return myeditText.getText().toString().trim().length() == 0;
    }

    private void clearTextFields() {
        password.setText("");
        email.setText("");
    }


    /**
     * Every result goes to the Facebook CallbackManager first, which drives the callbacks
     * registered in onCreate; the request code checks below then handle ConnectionLost and Google
     * sign-in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            performLogin();
        }
        if (requestCode == RC_SIGN_IN) {
            // Passes the Intent returned by Google sign-in to handleSignInResult, which branches
            // on isSuccess.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }
}
