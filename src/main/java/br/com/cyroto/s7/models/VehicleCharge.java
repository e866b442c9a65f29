/*
 * Extends Charge with a list of Calculation entries and derives its figures from that list. The
 * daily rate is the unit charge of the first entry whose unit name is exactly "Day". The
 * calculation total sums unit charge times quantity, and the total charge adds the inherited tax
 * total to that sum.
 */
package br.com.cyroto.s7.models;

import java.util.ArrayList;

public class VehicleCharge extends Charge {

    private boolean includedInRate;
    private String purpose;

    private ArrayList<Calculation> calculations = new ArrayList<>();

    public ArrayList<Calculation> getCalculations() {
        return calculations;
    }

    @Override
    public Float getDailyRate() {
        for (Calculation calculation : calculations) {

            if (calculation.getUnitName().compareTo("Day") == 0)
                return calculation.getUnitCharge();
        }
        // Returns null, not zero, when no entry is named "Day", which includes an empty list.
        return null;
    }

    @Override
    public float getTotalCharge() {
        float _total = getTotalCalculation();
        _total += getTotalTaxes();
        return _total;
    }

    public float getTotalCalculation() {
        float _total = 0;
        for (Calculation calculation : calculations) {
            // For example, Day 3×50 plus Hour 2×10 gives 150 + 20 = 170.
            _total += calculation.getUnitCharge() * calculation.getQuantity();
        }
        return _total;
    }

    public int getTotalDailyNum() {
        int _total = 0;
        for (Calculation calculation : calculations) {
            // Counts the quantity of every entry whatever its unit, so the same Day 3 and Hour 2
            // entries give 5.
            _total += calculation.getQuantity();
        }
        return _total;
    }

    public void setCalculations(ArrayList<Calculation> calculations) {
        this.calculations = calculations;
    }

    public boolean isIncludedInRate() {
        return includedInRate;
    }

    public void setIncludedInRate(boolean includedInRate) {
        this.includedInRate = includedInRate;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }
}
