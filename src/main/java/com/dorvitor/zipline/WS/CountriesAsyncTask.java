package com.dorvitor.zipline.WS;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorvitor.zipline.constants.Country;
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

/**
 * Fetches the country list from the URL given to execute and hands it to interfaceRef for the
 * spinner.
 */
public class CountriesAsyncTask extends AsyncTask<String, Void, ArrayList<Country>> {

    /**
     * Must be set before execution, because it is called without a null check.
     */
    public CountriesAndCitiesAsyncResponse interfaceRef = null;
    Context context;

    ProgressDialog dialog;


    /**
     * The dialog is built from this context, so the context must be one that can show a dialog.
     */
    public CountriesAsyncTask(Context context) {
        dialog = new ProgressDialog(context);
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        dialog.setMessage("Loading...");
        dialog.show();
    }

    @Override
    protected ArrayList<Country> doInBackground(String... params) {

        String countriesUrl = params[0];
        ArrayList<Country> countries = new ArrayList<>();
        // The first entry is a placeholder. Its id -1 makes CityAsyncTask answer "City" without a
        // request.
        countries.add(new Country("Country", -1));

        CloseableHttpClient client = HttpClientBuilder.create().build();
        HttpGet request = new HttpGet(countriesUrl);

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

            JSONObject jsonObjectEntity = new JSONObject(stringResponse);

            // Without "geonames" only the placeholder is left. An entry lacking "countryName" or
            // "geonameId" raises JSONException, and the countries added before it are kept.
            if (jsonObjectEntity.has("geonames")) {
                Log.i("++countriesResponse", stringResponse);
                JSONArray countriesJsonArray = jsonObjectEntity.getJSONArray("geonames");
                for (int i = 0; i < countriesJsonArray.length(); i++) {
                    JSONObject countryJsonObject = countriesJsonArray.getJSONObject(i);
                    String countryName = countryJsonObject.getString("countryName");
                    int geonameId = countryJsonObject.getInt("geonameId");
                    countries.add(new Country(countryName, geonameId));
                    Log.i("++", countryName);
                }
            }


        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countries;
    }

    @Override
    protected void onPostExecute(ArrayList<Country> countries) {
        hideDialog();
        // The list always holds at least the placeholder, so the spinner is always filled.
        interfaceRef.displayCountriesInSpinner(countries);
    }

    /**
     * Nulling the dialog makes a second call a no-op.
     */
    private void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

}
