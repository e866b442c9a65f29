/*
 * Carries one vehicle offer: status, vehicle, total charge, rental rate, priced equipment list and
 * the confirmation flag and ID. The equipment list starts empty, while every other reference stays
 * null until set.
 */
package br.com.cyroto.s7.models;

import java.util.ArrayList;

public class VehAvailCore {
    private String status;
    /**
     * Written by both setIsConfirmation and setConfirmation; the two setters are interchangeable.
     */
    private boolean isConfirmation;
    private Vehicle vehicle;
    private TotalCharge totalCharge;
    private RentalRate rentalRate;
    private String confID;
    
    /**
     * Starts as an empty list so callers can add to it without a null check; setPricedEquips
     * replaces the instance.
     */
    private ArrayList<PricedEquip> pricedEquips =  new ArrayList<PricedEquip>();

    public VehAvailCore(){
        super();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public TotalCharge getTotalCharge() {
        return totalCharge;
    }

    public void setTotalCharge(TotalCharge totalCharge) {
        this.totalCharge = totalCharge;
    }

    public RentalRate getRentalRate() {
        return rentalRate;
    }

    public void setRentalRate(RentalRate rentalRate) {
        this.rentalRate = rentalRate;
    }

    public ArrayList<PricedEquip> getPricedEquips() {
        return pricedEquips;
    }

    public void setPricedEquips(ArrayList<PricedEquip> pricedEquips) {
        this.pricedEquips = pricedEquips;
    }

    public void setIsConfirmation(boolean isConfirmation) {
        this.isConfirmation = isConfirmation;
    }

    public boolean isConfirmation() {
        return isConfirmation;
    }

    public void setConfirmation(boolean isConfirmation) {
        this.isConfirmation = isConfirmation;
    }

    public void setConfID(String confID) {
        this.confID = confID;
    }
    
    public String getConfID() {
        return confID;
    }


}
