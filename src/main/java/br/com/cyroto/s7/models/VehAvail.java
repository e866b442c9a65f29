/*
 * Groups the vendor, the availability core, the availability info and the rental core of one
 * vehicle availability result into a single object. Each part is null until its setter is called,
 * and no getter creates a default.
 */
package br.com.cyroto.s7.models;

public class VehAvail {

    private Vendor vendor;
    private VehAvailCore vehAvailCore;
    private VehAvailInfo vehAvailInfo;
    private VehRentalCore vehRentalCore;

    public VehAvail() {
        super();
    }

    public Vendor getVendor() {
        return vendor;
    }

    public void setVendor(Vendor vendor) {
        this.vendor = vendor;
    }

    public VehAvailCore getVehAvailCore() {
        return vehAvailCore;
    }

    public void setVehAvailCore(VehAvailCore vehAvailCore) {
        this.vehAvailCore = vehAvailCore;
    }

    public VehAvailInfo getVehAvailInfo() {
        return vehAvailInfo;
    }

    public void setVehAvailInfo(VehAvailInfo vehAvailInfo) {
        this.vehAvailInfo = vehAvailInfo;
    }

    public void setVehRentalCore(VehRentalCore vehRentalCore) {
        this.vehRentalCore = vehRentalCore;
    }

    public VehRentalCore getVehRentalCore() {
        return vehRentalCore;
    }

}
