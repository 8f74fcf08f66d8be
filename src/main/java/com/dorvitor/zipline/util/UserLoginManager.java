/*
 * Checks whether a user is saved in the default shared preferences. If one is, it copies that
 * user's ID, name and email into the DefaultParameters singleton. If not, it shows a dialog that
 * can't be dismissed with back and offers to go to LoginActivity. One lazily created instance is
 * shared through getUserLoginManager, and requireUserLogin returns true only when the saved user
 * is found.
 */
package com.dorvitor.zipline.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.dorvitor.zipline.R;
import com.dorvitor.zipline.activity.LoginActivity;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.dorvitor.zipline.constants.ZiplineUser;

public class UserLoginManager {
    private static UserLoginManager selfObject;

    private UserLoginManager(){}

    SharedPreferences sharedPreferences;
    private Intent intent;

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static UserLoginManager getUserLoginManager(){
        if (selfObject == null){
            selfObject = new UserLoginManager();
        }
        return  selfObject;
    }

    public boolean requireUserLogin(Context context, final Activity currentActivity){
      boolean isLogedin = false;

        // The preferences come from the application context. The field is overwritten on each
        // call.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
      if (sharedPreferences.contains("ZiplineUser")) {

        // The value is parsed by Gson as a ZiplineUser JSON string. The empty default isn't
        // reached here, because contains was checked first.
        String jsonItem = sharedPreferences.getString("ZiplineUser", "");
        Gson gson = new Gson();
        ZiplineUser ziplineUser = gson.fromJson(jsonItem, ZiplineUser.class);

        DefaultParameters.getDefaultParameters().setUserID(ziplineUser.getUserID());
        DefaultParameters.getDefaultParameters().setUserName(ziplineUser.getName());
        DefaultParameters.getDefaultParameters().setUserEmail(ziplineUser.getEmail());
        isLogedin = true;

       }
      else{
          // The dialog is built on the activity rather than the passed context, since an
          // AlertDialog needs an activity window to show in.
          AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
          builder.setMessage(context.getResources().getString(R.string.loginfirst))
                  .setCancelable(false)
                  .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                          Intent nextActivity = new Intent(currentActivity,
                                  LoginActivity.class);
                          currentActivity.startActivity(nextActivity);
                          // Finishing the current activity removes it from the back stack, so
                          // pressing back from the login screen does not return to it.
                          currentActivity.finish();
                      }
                  })
                  .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int id) {
                          // Choosing no only closes the dialog. The caller has already received
                          // false.
                          dialog.cancel();
                      }
                  });
          AlertDialog alert = builder.create();
          alert.setTitle(context.getResources().getString(R.string.zip));
          alert.show();
      }
      // Returns as soon as the dialog is shown, before the user answers, so false means "not
      // logged in now", not "declined to log in".
      return isLogedin;
    }
}
