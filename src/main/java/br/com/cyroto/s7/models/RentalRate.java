/*
 * Aggregates a rate distance and a list of vehicle charges, and computes totals over that list.
 * The charge list starts empty, and every total except getTotalDailyNum returns null for an empty
 * list instead of zero. Charges are split by purpose: those with purpose "1" count as daily units,
 * all others as service fees.
 */
package br.com.cyroto.s7.models;

import java.util.ArrayList;

public class RentalRate {
    private RateDistance rateDistance;
    private ArrayList<VehicleCharge> vehicleCharges = new ArrayList<VehicleCharge>();

    public RentalRate(){
        super();
    }

    public RateDistance getRateDistance() {
        return rateDistance;
    }

    public void setRateDistance(RateDistance rateDistance) {
        this.rateDistance = rateDistance;
    }

    public ArrayList<VehicleCharge> getVehicleCharges() {
        return vehicleCharges;
    }

    public void setVehicleCharges(ArrayList<VehicleCharge> vehicleCharges) {
        this.vehicleCharges = vehicleCharges;
    }

    public Float getDailyRate(){
        if(vehicleCharges.size()!=0){
            // Takes the daily rate from the first charge only, ignoring the rest of the list.
            return vehicleCharges.get(0).getDailyRate();
        }
        return null;
    }

    public Float getTotalVehicleCharges(){
        if(vehicleCharges.size()!=0){
            float total = 0;
            for(VehicleCharge item : vehicleCharges){
                total += item.getTotalCharge();
            }
            return total;
        }
        return null;
    }

    public Float getTotalServiceFees(){
        if(vehicleCharges.size()!=0){
            float total = 0;
            for(VehicleCharge item : vehicleCharges){
                // Skips purpose "1" charges; a null purpose throws here. Purposes "1" and "2" with
                // calculations 10 and 5 give 5.
                if(item.getPurpose().compareTo("1")!=0)
                    total += item.getTotalCalculation();
            }
            return total;
        }
        return null;
    }

    public Float getTotalTaxes(){
        if(vehicleCharges.size()!=0){
            float total = 0;
            for(VehicleCharge item : vehicleCharges){
                total += item.getTotalTaxes();
            }
            return total;
        }
        return null;
    }

    /**
     * Unlike the other totals, returns 0 for an empty list; it sums daily counts of purpose "1"
     * charges only.
     */
    public int getTotalDailyNum() {
        int total = 0;
        for (VehicleCharge item : vehicleCharges) {
            if (item.getPurpose().compareTo("1") == 0)
                total += item.getTotalDailyNum();
        }
        return total;
    }

}
