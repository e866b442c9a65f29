/*
 * Holds a mileage allowance as either unlimited or a quantity with a distance unit name, and
 * renders it as a RateDistance XML element.
 */
package br.com.cyroto.s7.models;

import br.com.cyroto.s7.util.GenerateXMLPref;

public class RateDistance implements GenerateXMLPref {
    private boolean unlimited;
    private long quantity;
    private String distUnitName;
    
    public RateDistance(boolean unlimited,long quantity, String distName){
       setUnlimited(unlimited);
       setQuantity(quantity);
       setDistUnitName(distName);
    }
    /**
     * Leaves unlimited false, quantity 0 and the unit null, so the XML method would write
     * DistUnitName="null" Quantity="0" unless setters run first.
     */
    public RateDistance(){
        
    }
    public boolean isUnlimited() {
        return unlimited;
    }
    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }
    public long getQuantity() {
        return quantity;
    }
    public void setQuantity(long quantity) {
        this.quantity = quantity;
    }
    public String getDistUnitName() {
        return distUnitName;
    }
    public void setDistUnitName(String distUnitName) {
        this.distUnitName = distUnitName;
    }
    @Override
    public String generatePrefString() {
        String result = "";
        // Only the limited case writes unit and quantity: unlimited false, quantity 200, unit "Km"
        // gives <RateDistance Unlimited="false" DistUnitName="Km" Quantity="200" />; the unlimited
        // case writes just Unlimited="true".
        if(!unlimited){
            result += "<RateDistance Unlimited=\"false\" DistUnitName=\""+distUnitName+"\" Quantity=\""+quantity+"\" />";
        }else{
            result += "<RateDistance Unlimited=\"true\"/>";
        }
        return result;
    }

}
