/*
 * Fetches the first-level subdivision names of one country in the background, shows a progress
 * dialog meanwhile, and hands the names to a listener that fills a spinner. The country id arrives
 * as the only string parameter, and for "-1" no request is made and the list holds only "City".
 * Otherwise the URL from Utils is fetched with an HTTP GET, and each adminName1 in the reply's
 * geonames array is collected. A network or parse failure stops the collection; if no name was
 * gathered by then, the dialog closes and the listener is not called.
 */
package com.dorvitor.zipline.WS;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorvitor.zipline.constants.Utils;
import com.dorvitor.zipline.interfaces.CountriesAndCitiesAsyncResponse;
import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityAsyncTask extends AsyncTask<String, Void, ArrayList<String>> {

    /**
     * onPostExecute calls this without a null check whenever the list is non-empty, so it must be
     * set before execute.
     */
    public CountriesAndCitiesAsyncResponse interfaceRef = null;
    Context context;

    ProgressDialog dialog;


    /**
     * The dialog is created here and shown in onPreExecute, before the background work starts.
     */
    public CityAsyncTask(Context context) {
        dialog = new ProgressDialog(context);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Loading...");
        dialog.show();
    }

    @Override
    protected ArrayList<String> doInBackground(String... params) {

        String countryId = params[0];
        ArrayList<String> citiesNames = new ArrayList<>();
        if ("-1".equals(countryId)) {
            String cityName="City";
            citiesNames.add(cityName);
        } else {
            // Get Citites Of Specific Country
            String citiesOfCountryUrl = Utils.getCitiesOfCountry(countryId);

            CloseableHttpClient client = HttpClientBuilder.create().build();
            HttpGet request = new HttpGet(citiesOfCountryUrl);

            HttpResponse response;
            try {
                response = client.execute(request);

                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer stringBuffer = new StringBuffer("");
                String line;
                while ((line = rd.readLine()) != null) {
                    stringBuffer.append(line);
                }
                // Closing the client also closes the reply's connection.
                client.close();

                String stringResponse = stringBuffer.toString();

                // A reply that is not a JSON object throws JSONException, which is caught below; a
                // reply without geonames leaves the list empty.
                JSONObject jsonObjectEntity = new JSONObject(stringResponse);

                if (jsonObjectEntity.has("geonames")) {
                    Log.i("++citiesResponse", stringResponse);
                    JSONArray countriesJsonArray = jsonObjectEntity.getJSONArray("geonames");
                    for (int i = 0; i < countriesJsonArray.length(); i++) {
                        JSONObject countryJsonObject = countriesJsonArray.getJSONObject(i);
                        // getString throws if an entry has no adminName1, which ends the loop with
                        // only the names gathered before it.
                        String cityName = countryJsonObject.getString("adminName1");
                        citiesNames.add(cityName);
                        Log.i("++", cityName);
                    }
                }


            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return citiesNames;
    }

    @Override
    protected void onPostExecute(ArrayList<String> cities) {
        hideDialog();
        if (cities.isEmpty()) {
            Log.i("++error", "handle error here");
        } else {
            interfaceRef.displayCitiesInSpinner(cities);
        }
    }

    private void hideDialog() {
        // The field is nulled after dismissing, so a second call does nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
