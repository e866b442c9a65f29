package br.com.cyroto.s7.models;

/**
 * A phone number split into its parts. 0 stands for a part that is not set.
 */
public class Telephone {
    private int countryCode;
    private int areaCityCode;
    private long phoneNumber;

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public int getAreaCityCode() {
        return areaCityCode;
    }

    public void setAreaCityCode(int areaCityCode) {
        this.areaCityCode = areaCityCode;
    }

    public long getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
