/*
 * Holds the priced coverages offered with a vehicle, starting as an empty list that callers may
 * fill or replace.
 */
package br.com.cyroto.s7.models;

import java.util.ArrayList;

public class VehAvailInfo {

    private ArrayList<PricedCoverage> pricedCoverages = new ArrayList<PricedCoverage>();

    public VehAvailInfo() {
        super();
    }

    public ArrayList<PricedCoverage> getPricedCoverages() {
        return pricedCoverages;
    }

    public void setPricedCoverages(ArrayList<PricedCoverage> pricedCoverages) {
        this.pricedCoverages = pricedCoverages;
    }

}
