/*
 * Stores the pickup and return times as epoch milliseconds together with the two locations, and
 * renders them as a VehRentalCore XML element. Getters wrap the stored millis in a new Joda
 * DateTime on each call, and the XML method formats them to the hour. Both locations must be set
 * before generatePrefString is called.
 */
package br.com.cyroto.s7.models;

import br.com.cyroto.s7.util.GenerateXMLPref;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class VehRentalCore implements GenerateXMLPref {

    // pick up date
    private long pickupDateTime;
    // return date
    private long returnDateTime;
    // renting location
    private LocationDetails pickUpLocation;
    // renting location return
    private LocationDetails returnLocation;

    public VehRentalCore() {
        super();
    }

    public LocationDetails getPickUpLocation() {
        return pickUpLocation;
    }

    public void setPickUpLocation(LocationDetails pickUpLocation) {
        this.pickUpLocation = pickUpLocation;
    }

    public LocationDetails getReturnLocation() {
        return returnLocation;
    }

    public void setReturnLocation(LocationDetails returnLocation) {
        this.returnLocation = returnLocation;
    }

    public DateTime getPickupDateTime() {
        // Converts the stored millis in the default time zone; the unset value 0 yields the epoch
        // start.
        return new DateTime(pickupDateTime);
    }

    public void setPickupDateTime(long pickupDateTime) {
        this.pickupDateTime = pickupDateTime;
    }

    public DateTime getReturnDateTime() {
        return new DateTime(returnDateTime);
    }

    public void setReturnDateTime(long returnDateTime) {
        this.returnDateTime = returnDateTime;
    }

    @Override
    public String generatePrefString() {
        DateTimeFormatter fmt_date = DateTimeFormat.forPattern("yyyy-MM-dd");
        // The literal ":00:00" drops minutes and seconds: a pickup at 14:35 is written as
        // T14:00:00.
        DateTimeFormatter fmt_hour = DateTimeFormat.forPattern("HH:00:00");
        String temp = "<VehRentalCore PickUpDateTime=\"" + getPickupDateTime().toString(fmt_date) + "T" + getPickupDateTime().toString(fmt_hour) + "\" ReturnDateTime=\"" + getReturnDateTime().toString(fmt_date) + "T" + getReturnDateTime().toString(fmt_hour) + "\">";
        // Throws if either location is null; only each location's code is written.
        temp += "<PickUpLocation LocationCode=\"" + pickUpLocation.getCode() + "\"/>";
        temp += "<ReturnLocation LocationCode=\"" + returnLocation.getCode() + "\"/>";
        temp += "</VehRentalCore>";
        return temp;
    }
}
