/*
 * Runs one form-encoded POST request per execution, off the main thread. The first parameter names
 * an endpoint, which the switch maps to a URL, mostly from Utils; the second parameter supplies
 * the form fields. The fields are URL-encoded into the request body and sent with a Basic
 * Authorization header, and the response lines are joined into one string. The keyword is kept in
 * a field so onPostExecute can hand both it and the result to the delegate, which must be set
 * before execute is called.
 */
package com.dorvitor.zipline.WS;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.dorvitor.zipline.constants.Utils;
import com.dorvitor.zipline.interfaces.AsyncResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * This manager class to handle all backend APIs that communicate with the server through HTTP.
 */
public class BackendAPIs extends AsyncTask{
    /**
     * Must be assigned before execute, because onPostExecute calls it without a null check.
     */
    public AsyncResponse delegate = null;
    Utils utils;
    /**
     * Written in doInBackground and read in onPostExecute, which ties each instance to a single
     * call.
     */
    String  apiKeyword = null;
    @Override
    protected Object doInBackground(Object[] params) {
        String result = "";
        String link = "";
        utils = new Utils();

        // params[0] selects the endpoint, and params[1] must be a List of NameValuePair holding
        // the form fields.
        apiKeyword = params[0].toString();
        // A keyword that matches no case leaves link empty. new URL then throws
        // MalformedURLException, which is caught below, so an empty string is returned.
        switch(apiKeyword){
            case "Login":{
                link = utils.getLoginURL();
                break;
            }
            case "Register":{
                link = utils.getRegisterURL();
                break;
            }
            case "Search" : {
                link = utils.getSearchURL();
                 break;
            }
            case "GenearteZipline" :{
                link = utils.getGenearteZiplineURL();
                break;
            }
            case "RetrieveUserZiplines" : {
                link = utils.getRetrieveUserZiplinesURL();
                break;
            }
            case "RetrieveUserFavZiplines": {
                link = utils.getRetrieveUserFavZiplinesURL();
                break;
            }
            case "CheckAppVersionUpdateURL" : {
                link = utils.getCheckAppVersionUpdateURL();
                break;
            }
            case "UserFav" : {
                link = utils.getFavActionURL();
                break;
            }
            case "RetrieveHistroyZiplines" :{
                link = utils.getUserHistoryZiplineURL();
                break;
            }
            case "DeleteZipline" :{
                link = utils.geDeleteZiplineURL();
                break;
            }
            case "PreReservedCodes" :{
                link = utils.getPreReservedCodes();
                break;
            }
            case "LoginSocial" :{
                link = utils.getSocialLoginURl();
                break;
            }
            case "updatenotificationtoken" :{
                link = utils.getUpdateUserNotificationToken();
                break;
            }
            case "EmergencyCode" :{
                link = utils.getGetEmergencycodeUrl();
                break;
            }
            case "EditZipline" :{
                link = utils.getEditZiplinecodeURL();
                break;
            }
            case "Distance" : {
                link = "http://maps.googleapis.com/maps/api/directions/json?";
                break;
            }
            case "HistoryNotification" :{
                link = utils.getGetNotificationHistory();
                break;
            }
            case "AddNotification" :{
                link = utils.getAddNotificationUrl();
                break;
            }
            case "AddPromoCode" : {
                link = utils.getAddPromoCode();
                break;
            }
            case "GetUserPoints" : {
                link = utils.getUserPoints();
                break;
            }
            case "HackathonStst" : {
                link = utils.getHackathonStatsUrl();
                break;
            }
            case "HackathonRegisteration" :{
                link = utils.getHackathonRegisterationUrl();
                break;
            }
        }

        try {

            URL url = new URL(link);
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            String userCredentials = "YOUR_USERNAME:YOUR_PASSWORD";
            // NO_WRAP keeps Base64 from adding a line break, which would otherwise end up inside
            // the header value.
            String basicAuth = "Basic " + new String(Base64.encode(userCredentials.getBytes(),Base64.NO_WRAP));
            http.setRequestProperty("Authorization", basicAuth);

            http.setRequestMethod("POST");
            http.setDoInput(true);
            http.setDoOutput(true);

            // If the second parameter is not a List, this throws ClassCastException, which neither
            // catch block below handles.
            List<NameValuePair> nameValuePair = (List<NameValuePair>) params[1];

            StringBuilder resultpairs = new StringBuilder();
            // The flag puts & only between pairs, so fields a=1 and b=2 become a=1&b=2, with no
            // leading or trailing separator.
            boolean first = true;
            for (NameValuePair pair : nameValuePair) {
                if (first)
                    first = false;
                else
                    resultpairs.append("&");

                try {
                    Log.v("LINK",link);
                    Log.v("Data",pair.getName());
                    // Names and values are form-encoded in UTF-8, so a space becomes + and an &
                    // inside a value becomes %26 and cannot split a pair.
                    resultpairs.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                    resultpairs.append("=");
                    resultpairs.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }catch (RuntimeException e){
                    e.printStackTrace();
                }

            }

            // The body has to be written and the writer closed before the response is read.
            // getOutputStream already opens the connection, so the later connect call has no
            // further effect.
            OutputStream out = http.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            writer.write(resultpairs.toString());
            writer.flush();
            writer.close();

            http.connect();
            // For error status codes getInputStream throws an IOException, which the catch below
            // takes, so an empty string is returned.
            InputStream input = http.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuffer sb = new StringBuffer();
            String line;
            // readLine strips line breaks, so a multi-line reply is joined with no separators.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            // An empty reply body yields null, while a failed request yields an empty string; the
            // delegate receives either one.
            if(sb.length() == 0){
               result = null;
            }else{
                result = sb.toString();
            }
            reader.close();
            http.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        Log.v("User Ziplines",String.valueOf(o));
        delegate.processFinish(apiKeyword,o);
    }
}
