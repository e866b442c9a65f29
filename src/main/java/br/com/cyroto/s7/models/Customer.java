/*
 * Holds a customer's name, e-mail, ID, landline and mobile number, and builds the nested
 * Customer/Primary XML fragment from them through generatePrefString. The landline object exists
 * from construction, while the mobile is created the first time it is read. The XML method reads
 * both telephones, so it depends on both being present.
 */
package br.com.cyroto.s7.models;

import android.text.TextUtils;

import br.com.cyroto.s7.util.GenerateXMLPref;

public class Customer implements GenerateXMLPref {
	private String name;
	private String email;
	private String customerID;
	/**
	 * Created eagerly because generatePrefString reads it without a null check; passing null to
	 * setTelephone would make that method throw.
	 */
	private Telephone telephone = new Telephone();
	private Telephone celular;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCustomerID() {
		return customerID;
	}

	public void setCustomerID(String customerID) {
		this.customerID = customerID;
	}

	public Telephone getTelephone() {
		return telephone;
	}

	public void setTelephone(Telephone telephone) {
		this.telephone = telephone;
	}

	public Telephone getCelular() {
		// Lazily creates an empty Telephone, so this getter, and therefore the XML method, never
		// sees a null mobile, even after setCelular(null).
		if (celular == null)
			celular = new Telephone();
		return celular;
	}

	public void setCelular(Telephone celular) {
		this.celular = celular;
	}

	/**
	 * Writes the landline with PhoneTechType 1 and the mobile with type 2. Null string fields are
	 * written as the text "null"; the text fields are escaped for XML.
	 */
	@Override
	public String generatePrefString() {
		return "<Customer>" + "<Primary>" + "<PersonName>" + "<GivenName>" + TextUtils.htmlEncode(String.valueOf(name)) + "</GivenName>" + "</PersonName>"
				+ "<Telephone PhoneTechType=\"1\" CountryAccessCode=\"" + telephone.getCountryCode()
				+ "\" AreaCityCode=\"" + telephone.getAreaCityCode() + "\" PhoneNumber=\"" + telephone.getPhoneNumber()
				+ "\" />" + "<Telephone PhoneTechType=\"2\" CountryAccessCode=\"" + getCelular().getCountryCode()
				+ "\" AreaCityCode=\"" + getCelular().getAreaCityCode() + "\" PhoneNumber=\"" + getCelular().getPhoneNumber()
				+ "\" />" + "<Email>" + TextUtils.htmlEncode(String.valueOf(email)) + "</Email>" + "<CustomerID ID=\"" + TextUtils.htmlEncode(String.valueOf(customerID)) + "\" />" + "</Primary>"
				+ "</Customer>";
	}
}
