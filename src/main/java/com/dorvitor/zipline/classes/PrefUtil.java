/*
 * Wraps the activity's default SharedPreferences as typed getters and setters for app state: an
 * enabled flag, hackathon state, first-run, terms and tutorial markers, counts of places,
 * favourites and history, plus user name, email, id, token and a string-to-string map stored as
 * JSON. Each call fetches the preferences afresh, so instances cache nothing and several PrefUtil
 * objects on one activity see the same data. Each getter and its setter pair through one literal
 * key, so a key changed in one must change in the other. Setters use apply, which writes to disk
 * in the background; only the map is committed synchronously.
 */
package com.dorvitor.zipline.classes;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefUtil {
    /**
     * The activity serves only as the Context for locating the default preferences file, and it is
     * held for the life of this object.
     */
    private Activity activity;

    public PrefUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * putBoolean takes a primitive, so passing null throws NullPointerException on unboxing and
     * nothing is stored.
     */
    public void setIsEnabled (Boolean isEnabled)    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("Enabled", isEnabled);
        editor.apply();
    }

    public Boolean getIsEnabled()   {
        // Returns false until setIsEnabled has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("Enabled", false);
    }


    /**
     * Reads the int under "state", which is 0 until setHackthonState runs, so a stored 0 cannot be
     * told from an unset value.
     */
    public int getHackthonState()   {
        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("state", 0);
    }

    public void setHackthonState(final int state)  {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("state", state);
        editor.apply();
    }

    /**
     * Has the same zero default as the other int markers; saveFirstTime writes this key.
     */
    public int getFirstTime()   {

        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("firsttime", 0);

    }

    /**
     * These three counters share the zero default and pair with savePlacesCount,
     * saveFavouritesCount and saveHistoryCount.
     */
    public int getMyPlacesCount()   {

        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("places", 0);

    }

    public int getMyFavouritesCount()   {

        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("favourites", 0);

    }

    public int getMyHistoryCount()   {

        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("history", 0);

    }




    public void savePlacesCount(final int places)   {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("places", places);
        editor.apply();
    }

    public void saveFavouritesCount(final int favourites)   {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("favourites", favourites);
        editor.apply();
    }

    public void saveHistoryCount(final int history)   {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("history", history);
        editor.apply();
    }

    /**
     * Terms acceptance is kept as an int rather than a boolean, and 0 comes back when nothing was
     * saved.
     */
    public int getIsTermsAccepted()   {

        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("termsAccepted", 0);

    }

    public void saveIsTermsAccepted(final int isTermsAccepted)   {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("termsAccepted", isTermsAccepted);
        editor.apply();
    }

    public void saveFirstTime(final int firstTime)   {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("firsttime", firstTime);
        editor.apply();
    }

    public int getTutorial()   {

        return PreferenceManager.getDefaultSharedPreferences(activity).getInt("tutorial", 0);

    }

    public void saveTutorial(final int tutorial)   {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("tutorial", tutorial);
        editor.apply();
    }


    /**
     * Stored under headername, the key that getName reads.
     */
    public void savename(final String name)   {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("headername", name);
        editor.apply();

    }

    public void saveemail(final String email){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("headeremail", email);
        editor.apply();

    }

    public void saveeuserId(final String userId)   {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userId", userId);
        editor.apply();
    }

    public String getUserId()   {
        // Returns null, not an empty string, when no id has been saved.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("userId", null);
    }

    public String getName() {  return PreferenceManager.getDefaultSharedPreferences(activity).getString("headername", null);  }

    public String getEmail(){ return PreferenceManager.getDefaultSharedPreferences(activity).getString("headeremail", null); }

    public void saveToken(final String token)   {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("Token", token);
        editor.apply();
    }

    /**
     * Unlike the other string getters, an unsaved token comes back as an empty string, so callers
     * must test for "" rather than null.
     */
    public String getToken()   {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("Token", "");
    }






    /**
     * Serialises the whole map into one JSON object string under My_map; for example, a map with
     * a=1 is stored as an object with key "a" and string value "1". The old entry is removed and
     * committed on its own first, then the new string is put and committed, so two synchronous
     * disk writes happen on the calling thread.
     */
    public void saveNotificationData(final HashMap<String,String> hash) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        JSONObject jsonObject = new JSONObject(hash);
        String jsonString = jsonObject.toString();
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("My_map").commit();
        editor.putString("My_map", jsonString);
        editor.commit();

    }


    /**
     * Rebuilds the map from the JSON under My_map. A missing key falls back to an empty object, so
     * an empty map is returned; on a parse error the trace is printed and whatever was collected
     * so far is returned.
     */
    public HashMap<String, String> getNotificationData(){
        HashMap<String,String> outputMap = new HashMap<>();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        String jsonString = sp.getString("My_map", (new JSONObject()).toString());
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            Iterator<String> keysItr = jsonObject.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                // Each value is cast to String; a JSON value of another type throws
                // ClassCastException, which the JSONException handler does not catch.
                String value = (String) jsonObject.get(key);
                outputMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return outputMap;
    }

}
