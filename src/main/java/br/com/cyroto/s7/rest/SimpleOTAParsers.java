/*
 * SAX handlers that turn XML replies into model objects and deliver them through callbacks. Each
 * handler keeps the current element's text in tmpValue: characters appends to it, and most
 * handlers clear it in startElement, so endElement reads the text of the element just closed.
 * Objects are created when their element opens, filled by child elements, and linked or reported
 * when they close. A callback can fire several times in one document, once per matching element.
 * Handler fields carry state between events, so child elements must arrive inside the parent that
 * creates the objects they write to.
 */
package br.com.cyroto.s7.rest;

import br.com.cyroto.s7.models.Address;
import br.com.cyroto.s7.models.Charge;
import br.com.cyroto.s7.models.ErrorRS;
import br.com.cyroto.s7.models.LocationDetails;
import br.com.cyroto.s7.models.PricedCoverage;
import br.com.cyroto.s7.models.PricedEquip;
import br.com.cyroto.s7.models.RateDistance;
import br.com.cyroto.s7.models.RentalRate;
import br.com.cyroto.s7.models.Telephone;
import br.com.cyroto.s7.models.VehAvail;
import br.com.cyroto.s7.models.VehAvailCore;
import br.com.cyroto.s7.models.VehAvailInfo;
import br.com.cyroto.s7.models.VehRentalCore;
import br.com.cyroto.s7.models.Vehicle;
import br.com.cyroto.s7.models.VehicleCharge;
import br.com.cyroto.s7.models.Vendor;
import br.com.cyroto.s7.rest.interfaces.OnParseResultCallback;
import br.com.cyroto.s7.rest.interfaces.OnParseResultCallbackWithError;
import br.com.obvotia.flyingturtle.SmarterLog;

import org.joda.time.DateTime;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SimpleOTAParsers {

    /**
     * Reports one LocationDetails per LocationDetails element, with an address and a phone taken
     * from its children; the Address is attached as soon as it opens, so its child elements write
     * straight into the reported object.
     */
    public static class ContactLocationParser extends DefaultHandler {

        private final OnParseResultCallback<LocationDetails> callback;
        private final boolean implicit;

        String tmpValue;

        private LocationDetails locationDetails;
        private Address address;

        public ContactLocationParser(OnParseResultCallback<LocationDetails> callback, boolean implicit) {
            this.callback = callback;
            this.implicit = implicit;
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // SAX may split one element's text across several calls, so the chunks are joined;
            // startElement clears them.
            tmpValue += new String(ch, start, length);
            SmarterLog.i("'" + tmpValue + "'");
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Cleared on every opening tag, so any parent text that comes before a child element
            // is dropped, and only leaf elements end with their own full text.
            tmpValue = "";

            switch (qName) {

                case "LocationDetails":
                    locationDetails = new LocationDetails();
                    locationDetails.setContext(attributes.getValue("CodeContext"));
                    locationDetails.setName(attributes.getValue("Name"));
                    // Boolean.parseBoolean gives true only for "true" in any case; a missing
                    // attribute gives false.
                    locationDetails.setAtAirport(Boolean.parseBoolean(attributes.getValue("AtAirport")));
                    locationDetails.setCode(attributes.getValue("Code"));
                    break;

                case "Address":
                    address = new Address();
                    // Needs a LocationDetails element opened earlier, or locationDetails is null
                    // here.
                    locationDetails.setAddress(address);
                    break;

                case "Telephone":
                    locationDetails.setPhone(new Telephone());
                    // A missing or non-numeric attribute makes Long.valueOf or Integer.valueOf
                    // throw NumberFormatException out of the handler.
                    locationDetails.getPhone().setPhoneNumber(Long.valueOf(attributes.getValue("PhoneNumber")));
                    locationDetails.getPhone().setAreaCityCode(Integer.valueOf(attributes.getValue("AreaCityCode")));
                    locationDetails.getPhone().setCountryCode(Integer.valueOf(attributes.getValue("CountryAccessCode")));
                    break;

                case "StateProv":
                    // tmpValue was just cleared, so the state name is empty until the closing
                    // StateProv tag sets the element's text.
                    address.setStateName(tmpValue);
                    break;

            }


        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {

            switch (qName) {
                case "PostalCode":
                    address.setPostalCode(tmpValue);
                    break;

                case "AddressLine":
                    // Repeated address lines are joined, so "Rua A" and then "Sala 2" give "Rua A
                    // | Sala 2".
                    String value = locationDetails.getAddress().getAddressLine();
                    if (value != null)
                        value += " | " + tmpValue;
                    else value = tmpValue;

                    locationDetails.getAddress().setAddressLine(value);
                    break;

                case "CityName":
                    address.setCity(tmpValue);
                    break;

                case "County":
                    address.setCounty(tmpValue);
                    break;

                case "StateProv":
                    address.setStateName(tmpValue);
                    break;

                case "CountryName":
                    address.setCountry(tmpValue);
                    break;

                case "LocationDetails":
                    // Fires once per LocationDetails element; the next one replaces the
                    // locationDetails and address fields with new objects.
                    callback.onResult(locationDetails);
                    break;

            }
        }

    }

    /**
     * Delivers the text of each string element. With no startElement override the buffer is never
     * cleared, so each delivered value holds all character data seen so far in the document,
     * including the text of earlier elements and the whitespace between tags.
     */
    public static class TermsParser extends DefaultHandler {

        private final OnParseResultCallback<String> callback;
        private String tmpValue = "";
        private String terms = "";

        public TermsParser(OnParseResultCallback<String> callback) {
            this.callback = callback;

        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            tmpValue += new String(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            SmarterLog.i("</" + qName + ">");

            switch (qName) {

                case "string":
                    SmarterLog.i("'" + tmpValue + "'");
                    terms = tmpValue;
                    // Called once for each closing string tag, each time with the text gathered up
                    // to that point.
                    callback.onResult(terms);
                    break;
            }
        }

    }

    /**
     * Reads the same location fields as ContactLocationParser but reads no telephone, takes the
     * state code from the StateProv attribute, and links the Address to its LocationDetails only
     * when the Address closes.
     */
    public static class CitiesParser extends DefaultHandler {
        private final OnParseResultCallback<LocationDetails> callback;
        private final boolean implicit;

        String tmpValue;

        private LocationDetails locationDetails;
        private Address address;

        public CitiesParser(OnParseResultCallback<LocationDetails> callback, boolean implicit) {
            this.callback = callback;
            this.implicit = implicit;
        }


        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            tmpValue = "";

            switch (qName) {

                case "LocationDetails":
                    locationDetails = new LocationDetails();
                    locationDetails.setContext(attributes.getValue("CodeContext"));
                    locationDetails.setName(attributes.getValue("Name"));
                    locationDetails.setAtAirport(Boolean.parseBoolean(attributes.getValue("AtAirport")));
                    locationDetails.setCode(attributes.getValue("Code"));
                    break;

                case "Address":
                    address = new Address();
                    break;

                case "StateProv":
                    // The attribute is read here when the tag opens, while the element's text
                    // becomes the state name at the closing tag.
                    address.setStateCode(attributes.getValue("StateCode"));

                    break;

            }


        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {

            switch (qName) {
                case "PostalCode":
                    address.setPostalCode(tmpValue);
                    break;

                case "AddressLine":
                    String value = address.getAddressLine();
                    if (value != null)
                        value += " | " + tmpValue;
                    else value = tmpValue;

                    address.setAddressLine(value);
                    break;

                case "CityName":
                    address.setCity(tmpValue);
                    break;

                case "County":
                    address.setCounty(tmpValue);
                    break;

                case "StateProv":
                    address.setStateName(tmpValue);
                    break;

                case "CountryName":
                    address.setCountry(tmpValue);
                    break;

                case "Address":
                    // After this the address field is null, so address-child elements must sit
                    // inside an Address element.
                    locationDetails.setAddress(address);
                    address = null;
                    break;

                case "LocationDetails":
                    // One callback per LocationDetails element, carrying the address linked when
                    // it closed.
                    callback.onResult(locationDetails);

                    break;

            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            tmpValue += new String(ch, start, length);
        }
    }


    /**
     * Builds VehAvail results from availability or reservation replies. Each VehAvail or
     * VehReservation element yields one onResult call with its rental core, availability core and
     * info attached. An OTA_ErrorRS element goes to onError as soon as it opens.
     */
    public static class SimpleSearchReservableParser extends DefaultHandler {

        private final OnParseResultCallbackWithError<VehAvail, ErrorRS> callback;

        String tmpValue;


        Vehicle vehicle;

        private VehAvail vehAvail;
        private VehRentalCore vehRentalCore;
        private VehAvailCore vehAvailCore;
        private VehAvailInfo vehAvailInfo;
        private Vendor vendor;
        private VehicleCharge vehCharge;
        /**
         * Non-null only between a Charge's opening and closing tags; TaxAmount and Calculation use
         * it to choose between this Charge and the open VehicleCharge.
         */
        private Charge charge;
        /**
         * Non-null only inside a PricedCoverage element; the closing Charge and Description tags
         * check it to pick their target.
         */
        private PricedCoverage pricedCoverage;
        /**
         * Non-null only inside a PricedEquip element, and checked first when a Description closes.
         */
        private PricedEquip pricedEquip;
        private LocationDetails locationDetails;
        private Address address;
        private ErrorRS error;

        public SimpleSearchReservableParser(OnParseResultCallbackWithError<VehAvail, ErrorRS> callback) {
            this.callback = callback;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            tmpValue = "";
            SmarterLog.i("</" + qName + ">");

            switch (qName) {

                // onError fires when the tag opens, and parsing goes on, so later elements in the
                // same document can still reach onResult.
                case "OTA_ErrorRS":
                    error = new ErrorRS();
                    error.setErrorMessage(attributes.getValue("ErrorMessage"));
                    error.setStatus(attributes.getValue("Status"));
                    callback.onError(error);
                    error = null;
                    break;

                case "VehRentalCore":
                    vehRentalCore = new VehRentalCore();
                    // Joda parses the attribute as an ISO date-time, and only its epoch
                    // milliseconds are kept.
                    vehRentalCore.setPickupDateTime(DateTime.parse(attributes.getValue("PickUpDateTime")).getMillis());
                    vehRentalCore.setReturnDateTime(DateTime.parse(attributes.getValue("ReturnDateTime")).getMillis());
                    break;

                case "LocationDetails":
                    locationDetails = new LocationDetails();
                    locationDetails.setContext(attributes.getValue("CodeContext"));
                    locationDetails.setName(attributes.getValue("Name"));
                    locationDetails.setAtAirport(Boolean.parseBoolean(attributes.getValue("AtAirport")));
                    locationDetails.setCode(attributes.getValue("Code"));
                    break;

                case "Address":
                    address = new Address();
                    break;

                case "Position":
                    // Needs an open LocationDetails; parseDouble throws if either attribute is
                    // missing or not a number.
                    locationDetails.setLatitude(Double.parseDouble(attributes.getValue("Latitude")));
                    locationDetails.setLongitude(Double.parseDouble(attributes.getValue("Longitude")));
                    break;

                case "VehAvail":
                case "VehReservation":
                    vehAvail = new VehAvail();
                    // Vendor may come before the VehAvail element or inside it. Here an earlier
                    // vendor is attached, and the Vendor case attaches a later one. The vendor field is
                    // never cleared, so later VehAvail elements without their own Vendor get the
                    // last one seen.
                    vehAvail.setVendor(vendor);
                    break;

                case "VehSegmentCore":
                    vehAvailCore = new VehAvailCore();
                    // Both core elements create a new core on the current vehAvail, and only the
                    // reservation form is flagged as a confirmation.
                    vehAvailCore.setIsConfirmation(true);
                    vehAvail.setVehAvailCore(vehAvailCore);
                    break;

                case "VehAvailCore":
                    vehAvailCore = new VehAvailCore();
                    vehAvail.setVehAvailCore(vehAvailCore);
                    break;

                case "ConfID":
                    // Writes to whichever core was created most recently.
                    vehAvailCore.setConfID(attributes.getValue("ID"));
                    break;

                case "VehAvailInfo":
                case "VehSegmentInfo":
                    // Availability and reservation replies share one info type.
                    vehAvailInfo = new VehAvailInfo();
                    vehAvail.setVehAvailInfo(vehAvailInfo);
                    break;

                case "PricedCoverage":
                    pricedCoverage = new PricedCoverage();
                    pricedCoverage.setRequired(Boolean.parseBoolean(attributes.getValue("Required")));
                    break;

                case "Coverage":
                    try {
                        // RDCarClient.getCoverage looks up the coverage type; if it throws
                        // RetriesExceeded the error is logged and the coverage stays unset, so a
                        // later Description adds no observation.
                        PricedCoverage.Coverage coverage = RDCarClient.getCoverage(attributes.getValue("CoverageType"));
                        pricedCoverage.setCoverage(coverage);
                    } catch (SimpleWebClient.RetriesExceeded retriesExceeded) {
                        SmarterLog.e(retriesExceeded.getMessage(), retriesExceeded);
                    }
                    break;

                case "Charge":
                    charge = new Charge();
                    charge.setCurrencyCode(attributes.getValue("CurrencyCode"));
                    charge.setTaxInclusive(Boolean.parseBoolean(attributes.getValue("TaxInclusive")));
                    // Float.parseFloat throws if Amount is missing or not a number.
                    charge.setAmount(Float.parseFloat(attributes.getValue("Amount")));
                    break;

                case "PricedEquip":
                    pricedEquip = new PricedEquip();
                    pricedEquip.setRequired(Boolean.parseBoolean(attributes.getValue("Required")));
                    break;

                case "Equipment":
                    pricedEquip.setEquipType(attributes.getValue("EquipType"));
                    pricedEquip.setEquipeNameUS(attributes.getValue("Name"));
                    break;

                case "RentalRate":
                    RentalRate rentalRate = new RentalRate();
                    // RentalRate is hung on the current core, and both RateDistance and the
                    // closing VehicleCharge tag reach it through vehAvailCore.
                    vehAvailCore.setRentalRate(rentalRate);
                    break;

                case "RateDistance":
                    RateDistance rateDistance = new RateDistance();
                    rateDistance.setUnlimited(Boolean.parseBoolean(attributes.getValue("Unlimited")));
                    try {
                        // A missing or non-numeric Quantity leaves the quantity unset, while
                        // Unlimited and the unit name are still stored.
                        rateDistance.setQuantity(Long.parseLong(attributes.getValue("Quantity")));
                    } catch (NumberFormatException nfe) {
                        // ignored
                    }
                    rateDistance.setDistUnitName(attributes.getValue("DistUnitName"));
                    vehAvailCore.getRentalRate().setRateDistance(rateDistance);
                    break;

                case "VehicleCharge":
                    vehCharge = new VehicleCharge();
                    vehCharge.setCurrencyCode(attributes.getValue("CurrencyCode"));
                    vehCharge.setTaxInclusive(Boolean.parseBoolean(attributes.getValue("TaxInclusive")));
                    vehCharge.setAmount(Float.parseFloat(attributes.getValue("Amount")));
                    vehCharge.setPurpose(attributes.getValue("Purpose"));
                    vehCharge.setIncludedInRate(Boolean.parseBoolean(attributes.getValue("IncludedInRate")));
                    break;

                case "TaxAmount":
                    Charge.TaxAmount taxAmount = new Charge.TaxAmount();
                    taxAmount.setDescription(attributes.getValue("Description"));
                    taxAmount.setPercentage(Float.parseFloat(attributes.getValue("Percentage")));
                    taxAmount.setTotal(Float.parseFloat(attributes.getValue("Total")));
                    // A tax belongs to the open Charge when there is one, otherwise to the current
                    // VehicleCharge, which must then exist.
                    if (charge != null)
                        charge.getTaxAmounts().add(taxAmount);
                    else vehCharge.getTaxAmounts().add(taxAmount);
                    break;

                case "Vendor":
                    vendor = new Vendor();
                    // parseLong throws if Code is missing or not a number.
                    vendor.setCode(Long.parseLong(attributes.getValue("Code")));
                    vendor.setCompanyShortName(attributes.getValue("CompanyShortName"));

                    if (vehAvail != null)
                        vehAvail.setVendor(vendor);

                    break;

                case "Calculation":
                    Charge.Calculation calculation = new Charge.Calculation();
                    calculation.setQuantity(Integer.parseInt(attributes.getValue("Quantity")));
                    calculation.setUnitCharge(Float.parseFloat(attributes.getValue("UnitCharge")));
                    calculation.setUnitName(attributes.getValue("UnitName"));

                    // A Charge holds a single calculation, so the last one wins, while a
                    // VehicleCharge keeps them all; for example, Day and Hour entries give a list
                    // of two. With neither open, the entry is dropped.
                    if (charge != null)
                        charge.setCalculation(calculation);
                    else if (vehCharge != null)
                        vehCharge.getCalculations().add(calculation);
                    break;

                case "Vehicle":
                    String code = attributes.getValue("Code");

                    // Filled in by the VehType, VehClass, VehMakeModel and PictureURL elements,
                    // and attached only when Vehicle closes.
                    vehicle = new Vehicle();
                    vehicle.setCode(code);

                    SmarterLog.i("Vehicle Code: " + code);
                    break;

                case "VehType":
                    vehicle.setCategory(attributes.getValue("VehicleCategory"));
                    break;

                case "VehClass":
                    vehicle.setClassSize(attributes.getValue("Size"));
                    break;

                case "VehMakeModel":
                    vehicle.setMakeModelCode(attributes.getValue("Code"));
                    vehicle.setMakeModelName(attributes.getValue("Name"));
                    break;

                case "StateProv":
                    address.setStateCode(attributes.getValue("StateCode"));
                    break;

            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {

            SmarterLog.i("</" + qName + ">");
            switch (qName) {

                case "PictureURL":
                    // Every ".jpg" in the text is swapped, so "img/car.jpg" becomes "img/car.png".
                    tmpValue = tmpValue.replace(".jpg", ".png");
                    SmarterLog.i("urlPicture: " + tmpValue);

                    vehicle.setPictureUrl(tmpValue);

                    break;


                case "Vehicle":
                    // RDCarClient.getVehGroup receives the vehicle before it is linked to the
                    // current core.
                    RDCarClient.getVehGroup(vehicle);
                    vehAvailCore.setVehicle(vehicle);

                    break;


                case "VehAvail":
                case "VehReservation":
                    // These fields are not cleared after use, so a VehAvail without its own
                    // VehRentalCore, core or info reuses the last ones parsed.
                    vehAvail.setVehRentalCore(vehRentalCore);
                    vehAvail.setVehAvailCore(vehAvailCore);
                    vehAvail.setVehAvailInfo(vehAvailInfo);

                    callback.onResult(vehAvail);
                    // Cleared once reported, so that a Vendor of the next vehicles does not
                    // replace this one's.
                    vehAvail = null;
                    break;

                case "PricedCoverage":
                    // Needs an open VehAvailInfo or VehSegmentInfo.
                    vehAvailInfo.getPricedCoverages().add(pricedCoverage);

                    pricedCoverage = null;
                    break;

                case "Charge":
                    // Coverage is checked first, so a Charge outside both a PricedCoverage and a
                    // PricedEquip leaves nothing to attach it to.
                    if (pricedCoverage != null)
                        pricedCoverage.setCharge(charge);
                    else pricedEquip.setCharge(charge);
                    charge = null;
                    break;

                case "PricedEquip":
                    // Equipment goes on the core, not on the info as coverages do.
                    vehAvailCore.getPricedEquips().add(pricedEquip);

                    pricedEquip = null;
                    break;

                case "Description":
                    if (pricedEquip != null) {
                        // The single description text is copied to all three language fields.
                        pricedEquip.setEquipeDescriptionBR(tmpValue);
                        pricedEquip.setEquipeDescriptionES(tmpValue);
                        pricedEquip.setEquipeDescriptionUS(tmpValue);
                    } else if (pricedCoverage != null && pricedCoverage.getCoverage() != null) {
                        pricedCoverage.getCoverage().setObservation(tmpValue);
                        pricedCoverage.getCoverage().setObservation(tmpValue);
                        pricedCoverage.getCoverage().setObservation(tmpValue);
                    }
                    break;

                case "VehicleCharge":
                    // Needs a RentalRate opened earlier on the current core.
                    vehAvailCore.getRentalRate().getVehicleCharges().add(vehCharge);
                    vehCharge = null;
                    break;

                case "PostalCode":
                    address.setPostalCode(tmpValue);
                    break;

                case "AddressLine":
                    // Repeated lines are joined with " | " as in the other parsers.
                    String value = address.getAddressLine();
                    if (value != null)
                        value += " | " + tmpValue;
                    else value = tmpValue;

                    address.setAddressLine(value);
                    break;

                case "CityName":
                    address.setCity(tmpValue);
                    break;

                case "County":
                    address.setCounty(tmpValue);
                    break;

                case "StateProv":
                    address.setStateName(tmpValue);
                    break;

                case "CountryName":
                    address.setCountry(tmpValue);
                    break;

                case "Address":
                    // Address is linked only on close, so its child elements need an open Address.
                    locationDetails.setAddress(address);
                    address = null;
                    break;

                case "LocationDetails":
                    // Uses the context type held by LocationDetails; a location that is neither
                    // PICKUP nor RETURN is parsed but not stored.
                    switch (locationDetails.getContextType()) {
                        case PICKUP:
                            vehRentalCore.setPickUpLocation(locationDetails);
                            break;

                        case RETURN:
                            vehRentalCore.setReturnLocation(locationDetails);
                            break;

                        default:
                            break;
                    }
                    break;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            tmpValue += new String(ch, start, length);
            // Logs the whole text gathered so far on each chunk, not only the new chunk.
            SmarterLog.i("'" + tmpValue + "'");

        }
    }

    /**
     * Reports one Coverage per CoverageType element. The code comes from its attribute, and the
     * Name, Description, Description2, Description3, Text, Text2 and Text3 children fill the name
     * and the US, BR and ES texts.
     */
    public static class CoverageParser extends DefaultHandler {

        private final OnParseResultCallback<PricedCoverage.Coverage> callback;
        private PricedCoverage.Coverage coverage;
        private String tmpValue;

        public CoverageParser(OnParseResultCallback<PricedCoverage.Coverage> callback) {
            this.callback = callback;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            tmpValue = "";

            switch (qName) {
                case "CoverageType":
                    // Child elements must follow this opening tag, since coverage is null until
                    // the first CoverageType.
                    coverage = new PricedCoverage.Coverage();
                    coverage.setCode(attributes.getValue("Code"));
                    break;
            }

        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            tmpValue += new String(ch, start, length);
            SmarterLog.i("'" + tmpValue + "'");
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {

            switch (qName) {

                case "Name":
                    coverage.setName(tmpValue);
                    break;

                case "Description":
                    coverage.setDescriptionUS(tmpValue);
                    break;

                case "Description2":
                    coverage.setDescriptionBR(tmpValue);
                    break;

                case "Description3":
                    coverage.setDescriptionES(tmpValue);
                    break;

                case "Text":
                    coverage.setTextUS(tmpValue);
                    break;

                case "Text2":
                    coverage.setTextBR(tmpValue);
                    break;

                case "Text3":
                    coverage.setTextES(tmpValue);
                    break;

                case "CoverageType":
                    // Fires once per CoverageType, after all its children have closed.
                    callback.onResult(coverage);

                    break;

            }

        }
    }

    /**
     * Reports one PricedEquip per EquipType element, taking the type from the Code attribute and
     * the US, BR and ES names from the Name, Name2 and Name3 children.
     */
    public static class EquipParser extends DefaultHandler {

        private final OnParseResultCallback<PricedEquip> callback;

        private String tmpValue;

        private PricedEquip pricedEquip;

        public EquipParser(OnParseResultCallback<PricedEquip> callback) {
            this.callback = callback;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            tmpValue = "";

            switch (qName) {
                case "EquipType":
                    // Name elements before the first EquipType would find pricedEquip null.
                    pricedEquip = new PricedEquip();
                    pricedEquip.setEquipType(attributes.getValue("Code"));
                    break;
            }

        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            tmpValue += new String(ch, start, length);
            SmarterLog.i("'" + tmpValue + "'");
        }


        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {

            switch (qName) {

                case "Name":
                    pricedEquip.setEquipeNameUS(tmpValue);
                    break;

                case "Name2":
                    pricedEquip.setEquipeNameBR(tmpValue);
                    break;

                case "Name3":
                    pricedEquip.setEquipeNameES(tmpValue);
                    break;

                case "EquipType":
                    callback.onResult(pricedEquip);
                    break;

            }
        }
    }

    /**
     * Reacts only to opening tags and reads no text: a Success element reports "Success" and an
     * OTA_ErrorRS element reports the error, and a reply holding both fires both callbacks.
     */
    public static class CancelationParser extends DefaultHandler {

        private final OnParseResultCallbackWithError<String, ErrorRS> callback;
        private ErrorRS error;

        public CancelationParser(OnParseResultCallbackWithError<String, ErrorRS> callback) {
            this.callback = callback;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

            switch (qName) {

                case "Success":
                    callback.onResult("Success");

                    break;

                case "OTA_ErrorRS":
                    error = new ErrorRS();
                    error.setErrorMessage(attributes.getValue("ErrorMessage"));
                    error.setStatus(attributes.getValue("Status"));
                    callback.onError(error);
                    error = null;
                    break;
            }

        }
    }
}
