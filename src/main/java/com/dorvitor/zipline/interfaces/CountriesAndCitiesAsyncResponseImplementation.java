/*
 * Fills two spinners from task results: countries arrive as Country objects and are reduced to
 * names, while cities arrive as plain name strings. Each call builds a fresh adapter, replacing
 * whatever the spinner showed before.
 */
package com.dorvitor.zipline.interfaces;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.dorvitor.zipline.constants.Country;

import java.util.ArrayList;

public class CountriesAndCitiesAsyncResponseImplementation implements CountriesAndCitiesAsyncResponse {
    Context context;
    Spinner countriesSpinner;
    Spinner citiesSpinner;

    public CountriesAndCitiesAsyncResponseImplementation(Context context, Spinner countriesSpinner, Spinner citiesSpinner) {
        this.context = context;
        this.countriesSpinner = countriesSpinner;
        this.citiesSpinner = citiesSpinner;
    }

    @Override
    public void displayCountriesInSpinner(Object output) {
        // The cast is unchecked, so a list holding anything but Country fails with
        // ClassCastException inside the loop.
        ArrayList<Country> countriesInfo = (ArrayList<Country>) output;
        ArrayList<String> countriesNames = new ArrayList<>();
        for (Country country : countriesInfo) {
            // Only names reach the adapter, so spinner position i matches element i of the passed
            // list, where the GeoNames id stays.
            countriesNames.add(country.getName());
        }
        ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, countriesNames);
        countriesSpinner.setAdapter(countriesAdapter);


    }

    @Override
    public void displayCitiesInSpinner(Object output) {
        ArrayList<String> citiesNames = (ArrayList<String>) output;
        ArrayAdapter<String> citiesAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, citiesNames);
        citiesSpinner.setAdapter(citiesAdapter);
    }
}
