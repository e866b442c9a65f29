/*
 * Checks the reservation XML that ReservationXMLWriter builds, and the charge totals of RentalRate
 * and Charge. Each test builds model objects by hand, serializes them and reads the result back
 * with a DOM parser. The parse and first helpers let each assertion look at one element anywhere
 * in the request. offer builds one fixed offer in which only the rate distance varies, so the two
 * reservation requests differ only where the test changes the inputs. Each writer test calls
 * App.launch() before generating.
 */
package br.com.cyroto.s7.util;

import static org.junit.Assert.assertEquals;

import br.com.cyroto.s7.App;
import br.com.cyroto.s7.models.Charge;
import br.com.cyroto.s7.models.Customer;
import br.com.cyroto.s7.models.LocationDetails;
import br.com.cyroto.s7.models.PricedCoverage;
import br.com.cyroto.s7.models.PricedEquip;
import br.com.cyroto.s7.models.RateDistance;
import br.com.cyroto.s7.models.RentalRate;
import br.com.cyroto.s7.models.VehAvail;
import br.com.cyroto.s7.models.VehAvailCore;
import br.com.cyroto.s7.models.VehRentalCore;
import br.com.cyroto.s7.models.Vehicle;
import br.com.cyroto.s7.models.VehicleCharge;
import br.com.cyroto.s7.models.Vendor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

/** The reservation request the app sends, and the quote arithmetic it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ReservationXMLWriterTest {

    /**
     * Builds a DOM from the UTF-8 bytes of the generated text and returns its root. Text that is
     * not well-formed XML throws here and fails the test, for example an id whose characters were
     * left unescaped.
     */
    static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    /**
     * Searches the whole subtree in document order. When no element has that name, item(0) gives
     * null, and the caller's next call fails with a NullPointerException instead of an assertion
     * message.
     */
    static Element first(Element root, String name) {
        return (Element) root.getElementsByTagName(name).item(0);
    }

    static LocationDetails place(String code) {
        LocationDetails location = new LocationDetails();
        location.setCode(code);
        return location;
    }

    static Charge.Calculation calculation(String unit, int quantity, float unitCharge) {
        Charge.Calculation calculation = new Charge.Calculation();
        calculation.setUnitName(unit);
        calculation.setQuantity(quantity);
        calculation.setUnitCharge(unitCharge);
        return calculation;
    }

    /**
     * Everything except the rate distance is fixed. The pickup and return times carry minutes
     * (09:37 and 18:05) so that the assertions can show what the writer does with them.
     */
    static VehAvail offer(RateDistance distance) {
        VehAvail avail = new VehAvail();
        VehAvailCore core = new VehAvailCore();
        RentalRate rate = new RentalRate();
        rate.setRateDistance(distance);
        core.setRentalRate(rate);
        Vehicle vehicle = new Vehicle();
        vehicle.setCategory("1");
        vehicle.setClassSize("3");
        vehicle.setMakeModelCode("COR");
        vehicle.setMakeModelName("Toyota Corolla");
        vehicle.setGroup(new Vehicle.Group());
        vehicle.getGroup().setAirConditionInd(true);
        vehicle.getGroup().setTransmissionType("Automatic");
        core.setVehicle(vehicle);
        avail.setVehAvailCore(core);
        VehRentalCore rentalCore = new VehRentalCore();
        rentalCore.setPickupDateTime(new DateTime(2027, 1, 10, 9, 37).getMillis());
        rentalCore.setReturnDateTime(new DateTime(2027, 1, 12, 18, 5).getMillis());
        rentalCore.setPickUpLocation(place("cwb"));
        rentalCore.setReturnLocation(place("poa"));
        avail.setVehRentalCore(rentalCore);
        Vendor vendor = new Vendor();
        vendor.setCode(101);
        vendor.setCompanyShortName("Jucar");
        avail.setVendor(vendor);
        return avail;
    }

    @Test
    public void reservationRequestCarriesEveryChoice() throws Exception {
        App.launch();
        Customer customer = new Customer();
        customer.setName("Ana Souza");
        customer.setEmail("ana@example.com");
        customer.setCustomerID("123");
        // getTelephone and getCelular are called without being set first, so a new Customer
        // already holds both phone objects.
        customer.getTelephone().setAreaCityCode(41);
        customer.getCelular().setPhoneNumber(999998888L);
        PricedEquip seat = new PricedEquip();
        seat.setEquipType("7");
        seat.setCharge(new Charge());
        // Two days at 15 each. The request's Quantity checked below is expected to be this
        // calculation's 2, not the count of seats in the list, which is one.
        seat.getCharge().setCalculation(calculation("Day", 2, 15f));
        PricedCoverage protection = new PricedCoverage();
        protection.setCoverage(new PricedCoverage.Coverage());
        protection.getCoverage().setCode("LDW");
        ArrayList<PricedEquip> equips = new ArrayList<>();
        equips.add(seat);
        ArrayList<PricedCoverage> coverages = new ArrayList<>();
        coverages.add(protection);

        Element request = parse(ReservationXMLWriter.generate(offer(new RateDistance(false, 200, "km")), equips, coverages, customer));
        assertEquals("OTA_VehResRQ", request.getTagName());
        // The expected company name differs from the vendor short name set in offer, so it is not
        // a plain copy of that field.
        assertEquals("Jucar Locadora", first(request, "CompanyName").getTextContent());
        assertEquals("false", first(request, "RateDistance").getAttribute("Unlimited"));
        assertEquals("200", first(request, "RateDistance").getAttribute("Quantity"));
        assertEquals("km", first(request, "RateDistance").getAttribute("DistUnitName"));
        // Minutes are expected to be dropped: the 09:37 pickup is sent as 09:00:00 and the 18:05
        // return as 18:00:00, with no time zone in the text.
        assertEquals("2027-01-10T09:00:00", first(request, "VehRentalCore").getAttribute("PickUpDateTime"));
        assertEquals("2027-01-12T18:00:00", first(request, "VehRentalCore").getAttribute("ReturnDateTime"));
        assertEquals("cwb", first(request, "PickUpLocation").getAttribute("LocationCode"));
        assertEquals("poa", first(request, "ReturnLocation").getAttribute("LocationCode"));
        assertEquals("Ana Souza", first(request, "GivenName").getTextContent());
        // Both phones share the Telephone tag, so their order tells them apart: the first is the
        // landline with PhoneTechType 1 and the second is the mobile with type 2.
        Element landline = (Element) request.getElementsByTagName("Telephone").item(0);
        Element mobile = (Element) request.getElementsByTagName("Telephone").item(1);
        assertEquals("1", landline.getAttribute("PhoneTechType"));
        assertEquals("41", landline.getAttribute("AreaCityCode"));
        assertEquals("2", mobile.getAttribute("PhoneTechType"));
        assertEquals("999998888", mobile.getAttribute("PhoneNumber"));
        assertEquals("ana@example.com", first(request, "Email").getTextContent());
        assertEquals("123", first(request, "CustomerID").getAttribute("ID"));
        assertEquals("101", first(request, "VendorPref").getAttribute("Code"));
        assertEquals("true", first(request, "VehPref").getAttribute("AirConditionInd"));
        assertEquals("Automatic", first(request, "VehPref").getAttribute("TransmissionType"));
        assertEquals("COR", first(request, "VehMakeModel").getAttribute("Code"));
        assertEquals("7", first(request, "SpecialEquipPref").getAttribute("EquipType"));
        // 2 is the seat charge's quantity of two days, not a number of seats.
        assertEquals("2", first(request, "SpecialEquipPref").getAttribute("Quantity"));
        assertEquals("LDW", first(request, "Coverage").getAttribute("CoverageType"));

        // a customer whose mobile was never set
        Customer noMobile = new Customer();
        noMobile.setName("Rui Lima");
        // Empty lists and a customer with only a name must still produce a request that parses.
        // The unlimited distance is built with quantity 0 and a null unit.
        Element bare = parse(ReservationXMLWriter.generate(offer(new RateDistance(true, 0, null)), new ArrayList<>(), new ArrayList<>(), noMobile));
        // The mobile Telephone element is still written for a mobile that was never set, with the
        // number 0.
        assertEquals("0", ((Element) bare.getElementsByTagName("Telephone").item(1)).getAttribute("PhoneNumber"));
        // With Unlimited true, only that one attribute appears; the 0 quantity and the null unit
        // are left out.
        assertEquals(1, bare.getElementsByTagName("RateDistance").item(0).getAttributes().getLength());
        // No equipment means no SpecialEquipPrefs wrapper at all, rather than an empty one.
        assertEquals(0, bare.getElementsByTagName("SpecialEquipPrefs").getLength());
        // Zero child nodes means VehResRQInfo holds neither coverage elements nor whitespace text.
        assertEquals(0, first(bare, "VehResRQInfo").getChildNodes().getLength());
    }

    @Test
    public void consultAndCancelRequestsEscapeTheId() throws Exception {
        App.launch();
        // The id holds a quote, an ampersand and both angle brackets. It comes back equal from the
        // attribute only if the writer escapes each of them; unescaped, parse would throw.
        String id = "A\"1&<2>";
        Element consult = parse(ReservationXMLWriter.generateConsult(id));
        assertEquals(id, first(consult, "UniqueID").getAttribute("ID"));
        // The consult request is expected to carry a fixed letter vendor code, not the numeric 101
        // that reservation requests take from the offer.
        assertEquals("JUC", first(consult, "Vendor").getAttribute("Code"));
        Element cancel = parse(ReservationXMLWriter.generateCancelation(id));
        assertEquals("OTA_VehCancelRQ", cancel.getTagName());
        assertEquals(id, first(cancel, "UniqueID").getAttribute("ID"));
    }

    @Test
    public void quoteTotalsAddCalculationsAndTaxes() {
        VehicleCharge rental = new VehicleCharge();
        rental.setPurpose("1");
        // Purpose 1 is the rental itself: 2 days at 100 plus 3 hours at 10, 230 in all, with a tax
        // of 11.5 added below.
        rental.getCalculations().add(calculation("Day", 2, 100f));
        rental.getCalculations().add(calculation("Hour", 3, 10f));
        Charge.TaxAmount tax = new Charge.TaxAmount();
        tax.setTotal(11.5f);
        rental.getTaxAmounts().add(tax);
        VehicleCharge fee = new VehicleCharge();
        // Purpose 2 is the fee, one unit at 27.6.
        fee.setPurpose("2");
        fee.getCalculations().add(calculation("Rental", 1, 27.6f));
        RentalRate rate = new RentalRate();
        rate.getVehicleCharges().add(rental);
        rate.getVehicleCharges().add(fee);

        // The daily rate is the Day calculation's unit charge of 100, not 230 divided by the days.
        assertEquals(100f, rate.getDailyRate(), 0.001);
        // The calculations of every charge plus the taxes: 230 + 11.5 + 27.6 = 269.1. The 0.001
        // delta absorbs float rounding.
        assertEquals(230f + 11.5f + 27.6f, rate.getTotalVehicleCharges(), 0.001);
        assertEquals(11.5f, rate.getTotalTaxes(), 0.001);
        // Only the purpose 2 charge counts as a service fee.
        assertEquals(27.6f, rate.getTotalServiceFees(), 0.001);
        // 5 is the 2 days plus the 3 hours of the rental charge; the fee's quantity of 1 is not
        // counted.
        assertEquals(5, rate.getTotalDailyNum());

        Charge coverage = new Charge();
        coverage.setAmount(99f);
        // With no calculation set, the total equals the plain amount of 99.
        assertEquals(99f, coverage.getTotalCharge(), 0.001);
        coverage.setCalculation(calculation("Day", 3, 24.9f));
        coverage.getTaxAmounts().add(tax);
        // Once a calculation exists, the amount of 99 no longer counts: 3 × 24.9 + 11.5 = 86.2.
        // The same tax object is also in the rental charge's list, which is not read again after
        // this.
        assertEquals(3 * 24.9f + 11.5f, coverage.getTotalCharge(), 0.001);
    }
}
