/*
 * Tests the network client without any screens. RDCarClient's calls for places, search,
 * reservation and consult go to the service that App.service() starts, and their callbacks are
 * gathered in Collected lists. Results are read straight after each call returns, so these tests
 * rely on the callbacks having run by then. Other tests feed literal XML to the SAX parsers, and
 * the last two check SimpleWebClient's retry counting with a broken answer and an unresolvable
 * host. Each test starts and ends with App.service(), so the broken service that some tests set up
 * does not reach the others.
 */
package br.com.cyroto.s7.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import br.com.cyroto.s7.App;
import br.com.cyroto.s7.GlobalContext;
import br.com.cyroto.s7.models.Customer;
import br.com.cyroto.s7.models.ErrorRS;
import br.com.cyroto.s7.models.LocationDetails;
import br.com.cyroto.s7.models.PricedCoverage;
import br.com.cyroto.s7.models.PricedEquip;
import br.com.cyroto.s7.models.RentalRate;
import br.com.cyroto.s7.models.VehAvail;
import br.com.cyroto.s7.models.Vehicle;
import br.com.cyroto.s7.rest.interfaces.OnParseResultCallbackWithError;
import br.com.cyroto.s7.util.ReservationXMLWriter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/** The client as the app calls it, against the stand-in: places, search, reservation, equipment names, retries. */
@RunWith(RobolectricTestRunner.class)
public class RDCarClientTest {

    private Context context;

    @Before
    public void start() {
        // App.service() runs before the context is taken, so every test starts with the service
        // answering.
        App.service();
        context = GlobalContext.getInstance();
    }

    @After
    public void serviceBack() {
        App.service();
    }

    /** What an OnParseResultCallbackWithError received. */
    static class Collected<T> implements OnParseResultCallbackWithError<T, ErrorRS> {
        final List<T> results = new ArrayList<>();
        final List<ErrorRS> errors = new ArrayList<>();

        @Override public void onResult(T result) { results.add(result); }
        @Override public void onError(ErrorRS error) { errors.add(error); }
    }

    static String place(String code) {
        // Each place is sent as the JSON text of a LocationDetails with only its code set, stored
        // as a string property inside the parameters object.
        LocationDetails location = new LocationDetails();
        location.setCode(code);
        return new Gson().toJson(location, LocationDetails.class);
    }

    /**
     * The dates are given as yyyy-MM-dd HH:mm:ss text, which the client reads; the 08:00:00 start
     * comes back as hour 8.
     */
    Collected<ArrayList<VehAvail>> search(String from, String to, String start, String end) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("withdrawalCity", place(from));
        params.addProperty("deliveryCity", place(to));
        params.addProperty("startDate", start);
        params.addProperty("endDate", end);
        Collected<ArrayList<VehAvail>> collected = new Collected<>();
        RDCarClient.simpleSearchReservable(context, params, collected);
        return collected;
    }

    @Test
    public void listsTheRentalPlaces() throws Exception {
        // Unlike the search, this call returns its list directly.
        ArrayList<LocationDetails> places = RDCarClient.getRentalLocations(context);
        assertEquals(4, places.size());
        LocationDetails first = places.get(0);
        assertEquals("cwb", first.getCode());
        assertTrue(first.isAtAirport());
        assertEquals("São José dos Pinhais", first.getAddress().getCity());
        assertEquals("PR", first.getAddress().getStateCode());
        assertEquals("Paraná", first.getAddress().getStateName());
        // getCities gives 4 entries as well.
        assertEquals(4, RDCarClient.getCities(context).size());
    }

    @Test
    public void searchGivesEachGroupWithItsPricesCoveragesAndPlaces() throws Exception {
        // 3 days and 2 hours from Porto Alegre to Florianópolis
        Collected<ArrayList<VehAvail>> found = search("poa", "fln", "2027-03-01 08:00:00", "2027-03-04 10:00:00");
        assertTrue(found.errors.isEmpty());
        ArrayList<VehAvail> avails = found.results.get(0);
        assertEquals(3, avails.size());
        VehAvail intermediate = avails.get(1);
        assertEquals(101, intermediate.getVendor().getCode());
        assertEquals("poa", intermediate.getVehRentalCore().getPickUpLocation().getCode());
        assertEquals("fln", intermediate.getVehRentalCore().getReturnLocation().getCode());
        assertEquals(8, intermediate.getVehRentalCore().getPickupDateTime().getHourOfDay());
        Vehicle vehicle = intermediate.getVehAvailCore().getVehicle();
        assertEquals("Toyota Corolla", vehicle.getMakeModelName());
        assertEquals("Intermediate", vehicle.getGroup().getName());
        assertTrue(vehicle.getGroup().isTransmissionAutomatic());
        assertTrue(vehicle.getPictureUrl().endsWith("/images/C.png"));

        RentalRate rate = intermediate.getVehAvailCore().getRentalRate();
        // Floats are compared with a tolerance because 189.90 has no exact binary value.
        assertEquals(189.90f, rate.getDailyRate(), 0.001);
        assertEquals(5, rate.getTotalDailyNum()); // the quantities of the rental charge: 3 days and 2 hours
        // 3 x 189.90 + 2 x 25.00 = 619.70, so the taxes are 30.985 and the fees 74.364; the 0.01
        // tolerance accepts either one rounded to cents.
        double rental = 3 * 189.90 + 2 * 25.00;
        assertEquals(rental * 0.05, rate.getTotalTaxes(), 0.01);
        assertEquals(rental * 0.12, rate.getTotalServiceFees(), 0.01);
        assertEquals(600, rate.getRateDistance().getQuantity());
        assertFalse(rate.getRateDistance().isUnlimited());

        ArrayList<PricedCoverage> coverages = intermediate.getVehAvailInfo().getPricedCoverages();
        assertEquals(3, coverages.size());
        assertTrue(coverages.get(0).isRequired());
        assertEquals("Vehicle protection", coverages.get(0).getCoverage().getDescription());
        assertEquals("Deductible: R$ 1500.00", coverages.get(0).getCoverage().getObservation());
        // The coverage is charged for the 3 days only and the 2 extra hours add nothing, just as
        // the LDW is charged over 2 days and 6 hours in the screen tests.
        assertEquals(3 * 24.90, coverages.get(1).getCharge().getTotalCharge(), 0.001);
        ArrayList<PricedEquip> equips = intermediate.getVehAvailCore().getPricedEquips();
        assertEquals(3, equips.size());
        assertTrue(equips.get(0).isRequired());
        assertEquals("Child seat", equips.get(1).getName());
    }

    @Test
    public void anUnknownPlaceIsAnError() throws Exception {
        Collected<ArrayList<VehAvail>> found = search("xyz", "poa", "2027-03-01 08:00:00", "2027-03-02 08:00:00");
        assertEquals("Unknown rental location", found.errors.get(0).getErrorMessage());
        // An unknown place gives both an error and an empty list, not one or the other.
        assertTrue(found.results.get(0).isEmpty());
    }

    @Test
    public void reservationAnswersAreReadAsConfirmationsAndRefusalsAsErrors() throws Exception {
        // The offer reserved is the first group of a two-day search from one place to another.
        VehAvail offer = search("sao", "cwb", "2027-04-10 09:00:00", "2027-04-12 09:00:00").results.get(0).get(0);
        Customer customer = new Customer();
        customer.setName("Rui Lima");
        customer.setEmail("rui@example.com");
        customer.getCelular().setPhoneNumber(988887777L);
        ArrayList<PricedEquip> equips = new ArrayList<>(offer.getVehAvailCore().getPricedEquips());
        // The first two coverages are the required one and one more; the subList is copied into a
        // new list before being passed on.
        ArrayList<PricedCoverage> coverages = new ArrayList<>(offer.getVehAvailInfo().getPricedCoverages().subList(0, 2));

        Collected<VehAvail> made = new Collected<>();
        // The reservation XML is built from the offer, the chosen items and the customer.
        RDCarClient.doReservation(context, ReservationXMLWriter.generate(offer, equips, coverages, customer), made);
        assertTrue(made.errors.isEmpty());
        VehAvail reservation = made.results.get(0);
        assertTrue(reservation.getVehAvailCore().isConfirmation());
        String id = reservation.getVehAvailCore().getConfID();
        assertTrue(id.startsWith("JUC"));
        assertEquals(101, reservation.getVendor().getCode());
        assertEquals("sao", reservation.getVehRentalCore().getPickUpLocation().getCode());
        assertEquals("cwb", reservation.getVehRentalCore().getReturnLocation().getCode());
        // The answer lists back the three equipment items and the two coverages that were sent.
        assertEquals(3, reservation.getVehAvailCore().getPricedEquips().size());
        assertEquals(2, reservation.getVehAvailInfo().getPricedCoverages().size());
        assertEquals("VW Gol", reservation.getVehAvailCore().getVehicle().getMakeModelName());

        Collected<VehAvail> viewed = new Collected<>();
        // Consulting by the confirmation id returns the same reservation.
        RDCarClient.getReservation(context, ReservationXMLWriter.generateConsult(id), viewed);
        assertEquals(id, viewed.results.get(0).getVehAvailCore().getConfID());

        // A model code the service does not know makes it refuse the same request.
        offer.getVehAvailCore().getVehicle().setMakeModelCode("XYZ");
        Collected<VehAvail> refused = new Collected<>();
        RDCarClient.doReservation(context, ReservationXMLWriter.generate(offer, equips, coverages, customer), refused);
        assertEquals("Unknown vehicle", refused.errors.get(0).getErrorMessage());
        assertTrue(refused.results.isEmpty());
    }

    @Test
    public void equipmentNamesComeInTheThreeLanguagesKeepingTheRequiredFlag() throws Exception {
        PricedEquip asked = new PricedEquip();
        asked.setEquipType("7");
        asked.setRequired(true);
        // getEquip looks the item up by its type and keeps the required flag set on the item asked
        // for.
        PricedEquip equip = RDCarClient.getEquip(asked);
        assertEquals("Child seat", equip.getEquipeNameUS());
        assertEquals("Cadeirinha infantil", equip.getEquipeNameBR());
        assertEquals("Silla para niños", equip.getEquipeNameES());
        assertTrue(equip.isRequired());
    }

    @Test
    public void parsersKeepEachVehicleItsVendorAndJoinTextSplitAroundEntities() throws Exception {
        Collected<VehAvail> avails = new Collected<>();
        // There are two vendor blocks, each with an empty VehAvail, and each result must carry the
        // vendor of its own block, not the last one read.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(
                "<r><VehVendorAvail><Vendor Code=\"1\" CompanyShortName=\"A\"/><VehAvail/></VehVendorAvail>"
                        + "<VehVendorAvail><Vendor Code=\"2\" CompanyShortName=\"B\"/><VehAvail/></VehVendorAvail></r>")),
                new SimpleOTAParsers.SimpleSearchReservableParser(avails));
        assertEquals(1, avails.results.get(0).getVendor().getCode());
        assertEquals(2, avails.results.get(1).getVendor().getCode());

        List<LocationDetails> places = new ArrayList<>();
        // SAX may deliver the text around the &amp; entity in several characters calls, so the
        // parser must join them into one line.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(
                "<LocationDetails Code=\"x\"><Address><AddressLine>Rua A &amp; B</AddressLine></Address></LocationDetails>")),
                new SimpleOTAParsers.CitiesParser(places::add, true));
        assertEquals("Rua A & B", places.get(0).getAddress().getAddressLine());
    }

    @Test
    public void anAnswerThatIsNotXmlIsReportedAsAnError() throws Exception {
        // The service answers with plain text, not XML.
        App.brokenService("Service unavailable", -1);
        Collected<ArrayList<VehAvail>> found = search("cwb", "poa", "2027-03-01 08:00:00", "2027-03-02 08:00:00");
        assertTrue(found.results.isEmpty());
        assertEquals(1, found.errors.size());
        Collected<VehAvail> made = new Collected<>();
        // A reservation against the same answer reports one error through its callback instead of
        // throwing.
        RDCarClient.doReservation(context, "<OTA_VehResRQ/>", made);
        assertEquals(1, made.errors.size());
    }

    @Test
    public void anAnswerThatCannotBeReadIsRetriedAndAReservationIsSentOnce() throws Exception {
        List<Integer> retries = new ArrayList<>();
        SimpleWebClient.RetryCallback counting = new SimpleWebClient.RetryCallback() {
            // onPreRetry is called before each retry with the number of tries left.
            @Override void onPreRetry(String url, int left) { retries.add(left); }
        };
        try {
            SimpleWebClient.getJson(context, System.getProperty("rdcar.baseUrl") + "Cities2", counting);
            fail("the service's XML is not JSON");
        } catch (SimpleWebClient.RetriesExceeded expected) {
            // There are three retries, counting down from 3, before the exception.
            assertEquals(List.of(3, 2, 1), retries);
        }

        AtomicInteger requests = App.brokenService("<string>", 100);
        try {
            // Two tries are given, and the request counter from brokenService shows exactly two
            // were made.
            SimpleWebClient.getStringRetries(context, System.getProperty("rdcar.baseUrl") + "Cities2", 2, counting);
            fail("an answer cut short is a failure");
        } catch (SimpleWebClient.RetriesExceeded expected) {
            assertEquals(2, requests.get());
        }
        try {
            RDCarClient.doReservation(context, "<OTA_VehResRQ/>", new Collected<>());
            fail("an answer cut short is a failure");
        } catch (SimpleWebClient.RetriesExceeded expected) {
            // The reservation adds one request, taking the count from 2 to 3, so it is sent once
            // and then throws instead of being retried.
            assertEquals(3, requests.get());
        }
    }

    @Test
    public void aFailingAddressIsTriedTheGivenNumberOfTimes() {
        List<Integer> retries = new ArrayList<>();
        try {
            // The .invalid top-level name is reserved and never resolves, so every try fails.
            SimpleWebClient.getStringRetries(context, "http://service.invalid/", 3, new SimpleWebClient.RetryCallback() {
                @Override void onPreRetry(String url, int left) { retries.add(left); }
            });
            fail("no answer can come from an unresolvable host");
        } catch (SimpleWebClient.RetriesExceeded expected) {
            // Three tries give two retries, with 2 and 1 left; the first try has no callback.
            assertEquals(List.of(2, 1), retries);
        }
    }
}
