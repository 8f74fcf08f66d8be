/*
 * Starts a new city lookup each time a country is picked in a spinner. The selected position
 * indexes the country list, and that country's getGeoNameId value goes as a string to a fresh
 * CityAsyncTask, which reports back through the stored response interface.
 */
package com.dorvitor.zipline.WS;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dorvitor.zipline.constants.Country;
import com.dorvitor.zipline.interfaces.CountriesAndCitiesAsyncResponse;

import java.util.ArrayList;

public class CountrySpinnerListener implements AdapterView.OnItemSelectedListener {

    Context context;
    ArrayList<Country> countriesInfo;
    CountriesAndCitiesAsyncResponse refrence;
    CityAsyncTask cityAsyncTask;

    public CountrySpinnerListener(Context context, CountriesAndCitiesAsyncResponse refrence, ArrayList<Country> countriesInfo) {
        this.context = context;
        this.countriesInfo = countriesInfo;
        this.refrence = refrence;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A new task is built for each selection because an AsyncTask can be executed only once.
        cityAsyncTask = new CityAsyncTask(context);
        cityAsyncTask.interfaceRef = refrence;
        connectToGetCitiesAsyncTask(countriesInfo, position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void connectToGetCitiesAsyncTask(ArrayList<Country> countriesInfo, int position) {
        // position must be a valid index into countriesInfo, so the list has to line up with the
        // spinner's items.
        int countryId = countriesInfo.get(position).getGeoNameId();
        cityAsyncTask.execute(String.valueOf(countryId));
    }

}
