/*
 * Holds the postal parts of a location as plain fields, any of which may be null. toString joins
 * the non-empty ones into one display line, in the order address line, city/state, postal code.
 */
package br.com.cyroto.s7.models;

/**
 * Postal address of a rental location.
 */
public class Address {
    private String addressLine;
    private String city;
    private String county;
    private String stateName;
    private String stateCode;
    private String postalCode;
    private String country;

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The text the summary shows for a place, e.g. "Av. Sete, 100 - Curitiba/PR - 80000-000".
     * Parts that are not set are left out.
     */
    @Override
    public String toString() {
        // Builds the city/state pair. City "Curitiba" with state "PR" gives "Curitiba/PR". A state
        // without a city gives "/PR". With neither it stays "" and is dropped below.
        String place = city == null ? "" : city;
        if (stateCode != null) place += "/" + stateCode;
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{addressLine, place, postalCode}) {
            // Null and empty parts are skipped so no separator is doubled. With all three unset
            // the result is an empty string.
            if (part == null || part.isEmpty()) continue;
            // The separator goes only between parts, never before the first.
            if (text.length() > 0) text.append(" - ");
            text.append(part);
        }
        return text.toString();
    }
}
