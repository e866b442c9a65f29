package br.com.cyroto.s7.models;

import br.com.cyroto.s7.util.GenerateXMLPref;

/**
 * The rental company: its code and short name in search and reservation answers, and the address
 * and phone parts of a location in the contact list.
 */
public class Vendor implements GenerateXMLPref {
    private long code;
    private String companyShortName;
    private Address address;
    private String telephone;
    private String areaCodeTelephone;
    private String intAreaCodeTelephone;

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getCompanyShortName() {
        return companyShortName;
    }

    public void setCompanyShortName(String companyShortName) {
        this.companyShortName = companyShortName;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAreaCodeTelephone() {
        return areaCodeTelephone;
    }

    public void setAreaCodeTelephone(String areaCodeTelephone) {
        this.areaCodeTelephone = areaCodeTelephone;
    }

    public String getIntAreaCodeTelephone() {
        return intAreaCodeTelephone;
    }

    public void setIntAreaCodeTelephone(String intAreaCodeTelephone) {
        this.intAreaCodeTelephone = intAreaCodeTelephone;
    }

    /**
     * The vendor element of a reservation request.
     */
    @Override
    public String generatePrefString() {
        return "<VendorPref Code=\"" + code + "\" CompanyShortName=\"" + companyShortName + "\" />";
    }
}
