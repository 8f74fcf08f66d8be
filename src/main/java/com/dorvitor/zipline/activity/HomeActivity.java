/*
 * The main screen, a navigation drawer around one content frame. `onCreate` clears the launcher
 * badge and refreshes the Firebase token. When a user is stored and the token has changed, it
 * posts the new token to the backend. It then takes the first path segment of a deep link and
 * opens either the zipline list or the map in `R.id.frame`. Drawer choices swap fragments into
 * that frame, and some open other activities. When offline, a choice goes to `ConnectionLost` with
 * request code 2, and `onActivityResult` reopens the named screen. Backend replies come back
 * through `processFinish`, matched by API name, and `progressDialog` is shared between each
 * request and that reply.
 */
package com.dorvitor.zipline.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.github.arturogutierrez.Badges;
import com.github.arturogutierrez.BadgesNotSupportedException;
import com.google.gson.Gson;
import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.dorvitor.zipline.constants.ZiplineUser;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.interfaces.HackthonState;
import com.dorvitor.zipline.notifications.FirebaseInstanceIDService;
import com.dorvitor.zipline.util.CheckConnection;
import com.dorvitor.zipline.util.UserLoginManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the `AsyncResponse` delegate for every `BackendAPIs` call made here. It is also the
 * `HackthonState` callback handed to `AboutFragment`.
 */
public class HomeActivity extends AppCompatActivity implements AsyncResponse, HackthonState {
    private Toolbar toolbar;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * Stored token, name, email, user id, drawer counts and hackathon flags are all read and
     * written through this.
     */
    PrefUtil pref;
    /**
     * Created and shown just before a backend call, then dismissed and set to null in
     * `processFinish`, so at most one is tracked at a time.
     */
    private ProgressDialog progressDialog;
    /**
     * Editor on the default preferences, created in `initSharedPeref` and used by `logout` to drop
     * the stored user.
     */
    SharedPreferences.Editor prefEditor;
    /**
     * The default preferences. The presence of the "ZiplineUser" key, a Gson JSON of the user, is
     * what the drawer setup and `logout` treat as being logged in.
     */
    SharedPreferences sharedPreferences;
    /**
     * First path segment of the launch URI, or null when there is none. It is passed to
     * `MapFragment` as "param" both at start and from the Home drawer item.
     */
    String text = null;
    /**
     * Trimmed promo input, set only while the input has at least three characters, and read when
     * OK is pressed.
     */
    private String Promo = null;

    /**
     * The order matters: the stored user must be loaded into `DefaultParameters` before the token
     * check reads its user id. The layout must be set before the fragment transaction and the
     * `findViewById` calls.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Setting and then removing the badge leaves the launcher icon with no count.
            // Launchers without badge support throw, and that is only logged.
            Badges.setBadge(getApplicationContext(), 5);
            Badges.removeBadge(getApplicationContext());
        } catch (BadgesNotSupportedException badgesNotSupportedException) {
            Log.d("TAG", badgesNotSupportedException.getMessage());
        }
        FirebaseInstanceIDService mfs = new FirebaseInstanceIDService();
        // `onCreate` runs on the UI thread, so `runOnUiThread` runs this at once.
        // `FirebaseInstanceIDService.TOKEN` has therefore been refreshed before it is compared
        // below.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mfs.onTokenRefresh();
            }
        });
        pref = new PrefUtil(HomeActivity.this);
        initSharedPeref();
        String savedToken = pref.getToken();
        // A request is sent only when the static token is non-null, non-empty and different from
        // the one last saved, so an unchanged token causes no network call.
        if (!savedToken.equals(FirebaseInstanceIDService.TOKEN) && FirebaseInstanceIDService.TOKEN != null && !FirebaseInstanceIDService.TOKEN.isEmpty()) {
            // The user ID is the stored user's, loaded into DefaultParameters by initSharedPeref.
            if (DefaultParameters.getDefaultParameters().getUserID() != null && !DefaultParameters.getDefaultParameters().getUserID().isEmpty()) {
                // Not cancelable, so the screen stays blocked until `processFinish` dismisses it.
                progressDialog = new ProgressDialog(HomeActivity.this);
                progressDialog.setMessage("please wait..");
                progressDialog.show();
                progressDialog.setCancelable(false);
                BackendAPIs sAPI = new BackendAPIs();
                sAPI.delegate = this;
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("userid", DefaultParameters.getDefaultParameters().getUserID()));
                nameValuePair.add(new BasicNameValuePair("token", FirebaseInstanceIDService.TOKEN));
                nameValuePair.add(new BasicNameValuePair("type", "1"));
                sAPI.execute("updatenotificationtoken", nameValuePair);
                Log.v("Tokenizer", "notification token updated");
                // Saved as soon as the request is queued, not when it succeeds. A failed update is
                // therefore not retried on the next launch unless the token changes again.
                pref.saveToken(FirebaseInstanceIDService.TOKEN);
            }
        }
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_home);
        // With no launch URI, `getData()` is null and the resulting `NullPointerException` is
        // caught, leaving `text` null.
        try {
            Intent intent = getIntent();
            Uri data = intent.getData();
            String scheme = data.getScheme();
            String host = data.getHost();
            List<String> params = data.getPathSegments();
            // Every pass assigns segment 0, so `text` is the first segment. For example, a path of
            // "/abc/def" gives "abc". With no segments the loop never runs and `text` stays null.
            for (int i = 0; i < params.size(); i++) {
                text = params.get(0);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Bundle bundle = getIntent().getExtras();
        String nextFrag = null;
        if (bundle != null) {
            nextFrag = bundle.getString("displayedfrag");
        }
        // Only the "displayedfrag" extra equal to "myziplines", in any case, opens the list.
        // Everything else, including no extras, opens the map.
        if (nextFrag != null && !nextFrag.isEmpty() && nextFrag.equalsIgnoreCase("myziplines")) {
            MyZiplinesFragment myZiplinesFragment = new MyZiplinesFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame, myZiplinesFragment);
            fragmentTransaction.commit();
        } else {
            MapFragment mapFragment = new MapFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The tag lets `onBackPressed` find the map and tell whether it is showing.
            fragmentTransaction.replace(R.id.frame, mapFragment, "MAP_FRAGMENT");
            if (text != null) {
                Bundle args = new Bundle();
                args.putString("param", text);
                mapFragment.setArguments(args);
            }
            fragmentTransaction.commit();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // With no stored user, the logout item becomes a Login entry that closes this screen and
        // opens `LoginActivity`. Profile and Hackathon are hidden.
        if (!sharedPreferences.contains("ZiplineUser")) {
            navigationView.getMenu().findItem(R.id.logoutMenuItem).setTitle("Login").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    finish();
                    Intent i = new Intent(HomeActivity.this, LoginActivity.class);
                    startActivity(i);
                    return true;
                }
            });
            navigationView.getMenu().findItem(R.id.Profile).setVisible(false);
            navigationView.getMenu().findItem(R.id.Hackthon).setVisible(false);
        } else {
            // Hackathon stays visible only while the stored enabled flag is set, and `logout`
            // clears that flag.
            if (!pref.getIsEnabled()) {
                navigationView.getMenu().findItem(R.id.Hackthon).setVisible(false);
            }
            // A count is shown only when it is non-zero. For example, a count of 3 gives the title
            // "<label> (3) ", trailing space included.
            if (pref.getMyPlacesCount() != 0) {
                navigationView.getMenu().findItem(R.id.my_ziplines).setTitle(getResources().getString(R.string.myziplines) + " (" + pref.getMyPlacesCount() + ") ");
            }
            if (pref.getMyFavouritesCount() != 0) {
                navigationView.getMenu().findItem(R.id.favoirte_ziplines_menu_item).setTitle(getResources().getString(R.string.fav) + " (" + pref.getMyFavouritesCount() + ") ");

            }
            if (pref.getMyHistoryCount() != 0) {
                navigationView.getMenu().findItem(R.id.history_ziplines_menu_item).setTitle(getResources().getString(R.string.history) + " (" + pref.getMyHistoryCount() + ") ");

            }
        }
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Promo Code only opens a dialog, so it is not marked checked, and the highlight
                // stays on the screen in view.
                if (menuItem.getItemId() != R.id.Promo_Code)
                    menuItem.setChecked(true);
                // `drawerLayout` is assigned after this listener is set. That is fine, because the
                // listener runs only on later taps.
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.home:
                        MapFragment mapFragment = new MapFragment();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.frame, mapFragment, "MAP_FRAGMENT");
                        if (text != null) {
                            Bundle args = new Bundle();
                            args.putString("param", text);
                            mapFragment.setArguments(args);
                        }
                        fragmentTransaction.commit();
                        break;
                    case R.id.my_ziplines:
                        // Items that need the network first check connectivity. Offline, they
                        // start `ConnectionLost` with request code 2 and a screen name, which
                        // `onActivityResult` uses to come back. Online, the screen opens only if
                        // `requireUserLogin` returns true.
                        CheckConnection c1 = new CheckConnection();
                        if (c1.isNetworkAvailable(getApplicationContext())) {
                            if (UserLoginManager.getUserLoginManager().requireUserLogin(HomeActivity.this, HomeActivity.this))
                                myZiplines();
                        } else {
                            Intent i = new Intent(HomeActivity.this, ConnectionLost.class);
                            i.putExtra("ActivityName", getClass().getSimpleName());
                            i.putExtra("FragmentName", "MyZiplines");
                            startActivityForResult(i, 2);
                        }
                        break;

                    case R.id.logoutMenuItem:
                        // The stored user is cleared before `LoginActivity` starts, and this
                        // activity then finishes.
                        logout();
                        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;

                    case R.id.favoirte_ziplines_menu_item:
                        CheckConnection c2 = new CheckConnection();
                        if (c2.isNetworkAvailable(getApplicationContext())) {
                            if (UserLoginManager.getUserLoginManager().requireUserLogin(HomeActivity.this, HomeActivity.this))
                                favourite();
                        } else {
                            Intent i = new Intent(HomeActivity.this, ConnectionLost.class);
                            i.putExtra("ActivityName", getClass().getSimpleName());
                            i.putExtra("FragmentName", "Favourite");
                            startActivityForResult(i, 2);
                        }
                        break;

                    case R.id.history_ziplines_menu_item:
                        CheckConnection c3 = new CheckConnection();
                        if (c3.isNetworkAvailable(getApplicationContext())) {
                            if (UserLoginManager.getUserLoginManager().requireUserLogin(HomeActivity.this, HomeActivity.this))
                                history();
                        } else {
                            Intent i = new Intent(HomeActivity.this, ConnectionLost.class);
                            i.putExtra("ActivityName", getClass().getSimpleName());
                            i.putExtra("FragmentName", "History");
                            startActivityForResult(i, 2);
                        }
                        break;

                    case R.id.Profile:
                        Intent i = null;
                        CheckConnection c4 = new CheckConnection();
                        // Profile skips the login check. Its item is hidden when no user is
                        // stored.
                        if (c4.isNetworkAvailable(getApplicationContext())) {
                            profile();
                        } else {
                            i = new Intent(HomeActivity.this, ConnectionLost.class);
                            i.putExtra("ActivityName", getClass().getSimpleName());
                            i.putExtra("FragmentName", "Profile");
                            startActivityForResult(i, 2);
                        }
                        break;

                    case R.id.about_ziplines_menu_item:
                        AboutFragment about = new AboutFragment();
                        FragmentManager fragmentM2 = getSupportFragmentManager();
                        // Lets `AboutFragment` call back into `hackthonState`.
                        about.delegation = HomeActivity.this;
                        FragmentTransaction fragmentT2 = fragmentM2.beginTransaction();
                        fragmentT2.replace(R.id.frame, about);
                        fragmentT2.commit();
                        break;

                    case R.id.faq_ziplines_menu_item:
                        // Opens the link in an outside app and finishes this activity, so the user
                        // does not return here with Back.
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
                        startActivity(intent1);
                        finish();
                        break;

                    case R.id.generate_Zipline:
                        CheckConnection c5 = new CheckConnection();
                        if (c5.isNetworkAvailable(getApplicationContext())) {
                            if (UserLoginManager.getUserLoginManager().requireUserLogin(HomeActivity.this, HomeActivity.this))
                                generator();
                        } else {
                            Intent i1 = new Intent(HomeActivity.this, ConnectionLost.class);
                            i1.putExtra("ActivityName", getClass().getSimpleName());
                            i1.putExtra("FragmentName", "Generator");
                            startActivityForResult(i1, 2);
                        }
                        break;

                    case R.id.Hackthon:
                        CheckConnection c6 = new CheckConnection();
                        if (c6.isNetworkAvailable(getApplicationContext())) {
                            // No login check here. The item is hidden when no user is stored or
                            // the enabled flag is off.
                            hackthon();
                        } else {
                            Intent i2 = new Intent(HomeActivity.this, ConnectionLost.class);
                            i2.putExtra("ActivityName", getClass().getSimpleName());
                            i2.putExtra("FragmentName", "Hackthon");
                            startActivityForResult(i2, 2);
                        }
                        break;
                    case R.id.Promo_Code:
                        // The network is checked only when the dialog's OK button is pressed, not
                        // here.
                        if (UserLoginManager.getUserLoginManager().requireUserLogin(HomeActivity.this, HomeActivity.this))
                            showCustomDialog();
                        break;
                    case R.id.history_notification:
                        historynotification about1 = new historynotification();
                        FragmentManager fragmentM1 = getSupportFragmentManager();
                        FragmentTransaction fragmentT1 = fragmentM1.beginTransaction();
                        fragmentT1.replace(R.id.frame, about1);
                        fragmentT1.commit();
                        break;
                    default:
                        // Reached for any drawer item not handled above.
                        Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();

                }
                return true;
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        // The overrides only call `super`. `syncState` makes the toolbar indicator match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        View headerView = navigationView.getHeaderView(0);
        // The header shows the stored name and email, which `logout` sets to null.
        TextView userNameTextView = (TextView) headerView.findViewById(R.id.usernametxt);
        TextView userEmailTextView = (TextView) headerView.findViewById(R.id.emailtxt);
        userNameTextView.setText(pref.getName());
        userEmailTextView.setText(pref.getEmail());
    }


    /**
     * Builds a dialog with one text field whose OK button stays disabled until the input is long
     * enough. Pressing OK checks the network and sends the code with the stored user id to
     * "AddPromoCode". The reply is handled in `processFinish` and shown by `displayAlert`.
     */
    public void showCustomDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter Promo Code");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                CheckConnection c = new CheckConnection();
                if (c.isNetworkAvailable(getApplicationContext())) {
                    progressDialog = new ProgressDialog(HomeActivity.this);
                    progressDialog.setMessage("please wait..");
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                    BackendAPIs sAPI = new BackendAPIs();
                    sAPI.delegate = HomeActivity.this;
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                    // If the input is cut back below three characters, OK is disabled again, so a
                    // stale value of `Promo` cannot be sent.
                    nameValuePair.add(new BasicNameValuePair("promo_code", Promo));
                    // The user id comes from `PrefUtil` here, not from `DefaultParameters` as in
                    // the token update.
                    nameValuePair.add(new BasicNameValuePair("userid", pref.getUserId()));
                    sAPI.execute("AddPromoCode", nameValuePair);

                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        builder.setView(input);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // `getButton` returns the button only after `show()`, so disabling OK must come after
        // showing the dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        input.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Only codes of at least three characters can be submitted
                if (s.length() < 3)
                {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    // The length test counts spaces but the saved value is trimmed. For example, "
                    // ab " has 4 characters, so it enables OK and sends "ab".
                    Promo = input.getText().toString().trim();
                }
            }
        });
    }


    /**
     * Like the other screen helpers below, this replaces the frame's content without a back-stack
     * entry, so Back is handled by `onBackPressed`.
     */
    public void hackthon() {
        HackathonFragment hackthon = new HackathonFragment();
        FragmentManager fragmentM2 = getSupportFragmentManager();
        FragmentTransaction fragmentT2 = fragmentM2.beginTransaction();
        fragmentT2.replace(R.id.frame, hackthon);
        fragmentT2.commit();
    }

    /**
     * Also reopened after a successful promo code and after returning from `ConnectionLost`.
     */
    public void profile() {
        MyProfile profile = new MyProfile();
        FragmentManager fragmentM2 = getSupportFragmentManager();
        FragmentTransaction fragmentT2 = fragmentM2.beginTransaction();
        fragmentT2.replace(R.id.frame, profile);
        fragmentT2.commit();
    }

    /**
     * Same screen that `onCreate` opens for the "myziplines" extra.
     */
    public void myZiplines() {
        MyZiplinesFragment myZiplinesFragment = new MyZiplinesFragment();
        FragmentManager fragmentM2 = getSupportFragmentManager();
        FragmentTransaction fragmentT2 = fragmentM2.beginTransaction();
        fragmentT2.replace(R.id.frame, myZiplinesFragment);
        fragmentT2.commit();
    }

    /**
     * Opened from the drawer and from `onActivityResult` with "Favourite".
     */
    public void favourite() {
        FavZiplinesFragment favZiplinesFragment = new FavZiplinesFragment();
        FragmentManager fragmentM2 = getSupportFragmentManager();
        FragmentTransaction fragmentT2 = fragmentM2.beginTransaction();
        fragmentT2.replace(R.id.frame, favZiplinesFragment);
        fragmentT2.commit();
    }

    /**
     * Opened from the drawer and from `onActivityResult` with "History".
     */
    public void history() {
        MyHistoryFragment myHistoryFragment = new MyHistoryFragment();
        FragmentManager fragmentM2 = getSupportFragmentManager();
        FragmentTransaction fragmentT2 = fragmentM2.beginTransaction();
        fragmentT2.replace(R.id.frame, myHistoryFragment);
        fragmentT2.commit();
    }

    /**
     * Finishes this activity, so returning to the home screen takes a new `HomeActivity`.
     */
    public void generator() {
        Intent intent = new Intent(HomeActivity.this, ZiplineGeneratorActivity.class);
        startActivity(intent);
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed and does nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies the stored user's id, name and email into the `DefaultParameters` singleton, where
     * other code reads them. With no "ZiplineUser" key, the singleton is left as it was.
     */
    private void initSharedPeref() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefEditor = sharedPreferences.edit();
        if (sharedPreferences.contains("ZiplineUser") == true) {
            String json = sharedPreferences.getString("ZiplineUser", "");
            Gson gson = new Gson();
            ZiplineUser user = gson.fromJson(json, ZiplineUser.class);
            DefaultParameters.getDefaultParameters().setUserID(user.getUserID());
            DefaultParameters.getDefaultParameters().setUserName(user.getName());
            DefaultParameters.getDefaultParameters().setUserEmail(user.getEmail());
        }
    }
    /**
     * Users whose stored type is "2" are also logged out of the Facebook login. The drawer flags,
     * the stored user and the held user data are then cleared.
     */
    private void logout() {
        if (sharedPreferences.contains("ZiplineUser") == true) {
            Gson gson2 = new Gson();
            String json2 = sharedPreferences.getString("ZiplineUser", "");
            ZiplineUser user = gson2.fromJson(json2, ZiplineUser.class);
            if (user != null) {
                if (user.getUserType() != null) {
                    if (user.getUserType().equalsIgnoreCase("2")) {
                        FacebookSdk.sdkInitialize(getApplicationContext());
                        LoginManager.getInstance().logOut();
                    }
                }
            }
        }
        // With this off, the next `HomeActivity` hides the Hackathon item.
        pref.setIsEnabled(false);
        pref.setHackthonState(0);
        prefEditor.remove("ZiplineUser");
        // `commit()` writes synchronously, so the `LoginActivity` started right after sees no
        // stored user.
        prefEditor.commit();
        // Name, email and user id are cleared as well, stored and held, which empties the drawer
        // header and the map's user on the next HomeActivity.
        pref.saveemail(null);
        pref.savename(null);
        pref.saveeuserId(null);
        // Set to empty rather than null, so the token check in `onCreate` skips the update while
        // logged out.
        DefaultParameters.getDefaultParameters().setUserID("");
        DefaultParameters.getDefaultParameters().setUserName("");
        DefaultParameters.getDefaultParameters().setUserEmail("");
    }

    /**
     * On the map, Back finishes this activity and shows the launcher home screen. On any other
     * screen, it opens a fresh `HomeActivity` with `CLEAR_TOP`. That activity has no extras or
     * URI, so it starts on the map with no deep-link param.
     */
    @Override
    public void onBackPressed() {

        MapFragment myFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("MAP_FRAGMENT");
        if (myFragment != null && myFragment.isVisible()) {
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Dismisses and clears whatever progress dialog is pending before handling the reply named by
     * `apikeyword`.
     */
    @Override
    public void processFinish(String apikeyword, Object output) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        // Token updates only log the returned `errorCode`. A reply that does not parse ends the
        // method silently.
        if (apikeyword.equals("updatenotificationtoken")) {
            String result = output.toString();
            String title = getResources().getString(R.string.error);
            String description = getResources().getString(R.string.er);
            try {
                JSONObject o = new JSONObject(result);
                String errorCode = o.getString("errorCode");
                String errorDescription = o.getString("errorDescription");
                Log.d("ErrorCode:", errorCode);
            } catch (Exception e) {
                return;
            }
        } else if (apikeyword.equals("AddPromoCode")) {
            String result = output.toString();
            try {
                JSONObject object = new JSONObject(result);
                String errorcode = object.getString("errorCode");
                // For example, {"errorCode":"2700","responseBody":{"promo_code_points":"50"}}
                // shows "We have Add 50 Point to your Profile". Codes other than the three handled
                // here show nothing.
                if (errorcode.equals("2700")) {
                    JSONObject Response = object.getJSONObject("responseBody");
                    String Points = Response.getString("promo_code_points");
                    displayAlert("Congratulation", "We have Add " + Points + " Point to your Profile", errorcode);
                } else if (errorcode.equals("-2701")) {
                    displayAlert("Error", "Invalid Promo Code", errorcode);
                } else if (errorcode.equals("-2702"))
                    displayAlert("Error", "Expired Promo Code", errorcode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A non-cancelable alert. The error code decides whether OK also opens the profile.
     */
    public void displayAlert(String title, String message, final String errorcode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // After a successful promo code, OK opens the profile, or `ConnectionLost`
                        // when offline. Other codes just close the alert.
                        if (errorcode.equals("2700")) {
                            CheckConnection c = new CheckConnection();
                            if (c.isNetworkAvailable(getApplicationContext())) {
                                profile();
                            } else {
                                Intent i = new Intent(HomeActivity.this, ConnectionLost.class);
                                i.putExtra("ActivityName", getClass().getSimpleName());
                                i.putExtra("FragmentName", "Profile");
                                startActivityForResult(i, 2);
                            }
                        } else {
                            dialog.dismiss();
                        }

                    }
                });
        AlertDialog alert = builder.create();

        alert.setTitle(title);
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is used by every `ConnectionLost` launch here. The screen to reopen comes
        // from the result's "fragmentname" extra, and a null result does nothing.
        if (requestCode == 2) {
            if (data != null) {
                // Only MyZiplines, Favourite, Generator, History, Profile and Hackthon are
                // reopened. Any other name is ignored.
                String d = data.getStringExtra("fragmentname");
                if (d.equals("MyZiplines")) {
                    myZiplines();
                } else if (d.equals("Favourite")) {
                    favourite();
                } else if (d.equals("Generator")) {
                    generator();
                } else if (d.equals("History")) {
                    history();
                } else if (d.equals("Profile")) {
                    profile();
                } else if (d.equals("Hackthon")) {
                    hackthon();
                }

            }
        }
    }

    /**
     * Called through the delegate given to `AboutFragment`. Only state 0 opens the hackathon
     * screen, and any other value is ignored.
     */
    @Override
    public void hackthonState(int state) {
        if (state == 0) {
            hackthon();
        }
    }


}
