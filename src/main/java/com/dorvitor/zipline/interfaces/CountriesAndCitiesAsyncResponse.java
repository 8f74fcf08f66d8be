/*
 * Callback pair delivering fetched country and city data for display.
 */
package com.dorvitor.zipline.interfaces;

public interface CountriesAndCitiesAsyncResponse {
    void displayCountriesInSpinner(Object output);
    void displayCitiesInSpinner(Object output);
}
