package br.com.cyroto.s7.models;

/**
 * A rental location as the service describes it. context is the CodeContext attribute, which
 * tells a pickup place from a return place in search and reservation answers.
 */
public class LocationDetails {

    public enum ContextType {
        PICKUP, RETURN, OTHER
    }

    private String context;
    private String name;
    private String code;
    private boolean atAirport;
    private Address address;
    private Telephone phone;
    private double latitude;
    private double longitude;

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    /**
     * PICKUP or RETURN when the context names one of them, in any case; OTHER otherwise.
     */
    public ContextType getContextType() {
        for (ContextType type : ContextType.values()) {
            if (type.name().equalsIgnoreCase(context)) return type;
        }
        return ContextType.OTHER;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isAtAirport() {
        return atAirport;
    }

    public void setAtAirport(boolean atAirport) {
        this.atAirport = atAirport;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public Telephone getPhone() {
        return phone;
    }

    public void setPhone(Telephone phone) {
        this.phone = phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The text a user picks a place by: its name, then its city and state when known, e.g.
     * "Aeroporto Afonso Pena - São José dos Pinhais/PR".
     */
    public String getInfo() {
        if (address == null || address.getCity() == null) return name;
        String info = name + " - " + address.getCity();
        if (address.getStateCode() != null) info += "/" + address.getStateCode();
        return info;
    }
}
