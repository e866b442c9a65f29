/*
 * Builds OTA vehicle reservation requests as XML strings: a new reservation (OTA_VehResRQ), a
 * lookup (OTA_VehRetResRQ) and a cancellation (OTA_VehCancelRQ). Each message opens with the
 * shared POS block in BASE, then adds its core and info sections. Lookup and cancellation need
 * only an escaped reservation ID plus the vendor code from string resources. A new reservation
 * joins, in a fixed order, the generatePrefString output of the availability, customer, equipment
 * and coverage models.
 */
package br.com.cyroto.s7.util;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.GlobalContext;
import br.com.cyroto.s7.models.Customer;
import br.com.cyroto.s7.models.PricedCoverage;
import br.com.cyroto.s7.models.PricedEquip;
import br.com.cyroto.s7.models.VehAvail;

import java.util.ArrayList;

public class ReservationXMLWriter {

    /**
     * Built once, when the class is first initialised, from GlobalContext string resources, so
     * GlobalContext must already be able to return strings before any method here runs.
     */
    private static final String BASE = "<POS>" +
            "<Source>" +
            "<RequestorID>" +
            "<CompanyName CodeContext=\"" + GlobalContext.getInstance().getString(R.string.CNPJ_OPERADORA) + "\">"+
            GlobalContext.getInstance().getString(R.string.NOME_OPERADORA) +
            "</CompanyName>" +
            "</RequestorID>" +
            "</Source>" +
            "</POS>";

    // Escapes characters that would break out of an XML attribute value
    private static String escapeXmlAttribute(String value) {
        if (value == null) {
            return null;
        }
        // "&" is replaced first so the entities added afterwards are not escaped again. For
        // example, a&<b becomes a&amp;&lt;b.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Puts the ID in VehRetResRQCore/UniqueID. A null ID comes back as null from
     * escapeXmlAttribute, and concatenation writes it as the text null.
     */
    public static String generateConsult(String reservationID) {
        String prefFieldsString = "<OTA_VehRetResRQ Version=\"1.002\">";

        prefFieldsString += BASE;

        prefFieldsString += "<VehRetResRQCore>" +
                "<UniqueID ID=\"" + escapeXmlAttribute(reservationID) + "\" />" +
                "</VehRetResRQCore>";

        prefFieldsString += "<VehRetResRQInfo>" +
                "<Vendor Code=\"" + GlobalContext.getInstance().getString(R.string.code) + "\" />" +
                "</VehRetResRQInfo>";

        prefFieldsString += "</OTA_VehRetResRQ>";

        return prefFieldsString;
    }

    /**
     * Same layout as generateConsult, under the cancellation element names.
     */
    public static String generateCancelation(String reservationID) {
        String prefFieldsString = "<OTA_VehCancelRQ Version=\"1.002\">";

        prefFieldsString += BASE;

        prefFieldsString += "<VehCancelRQCore>" +
                "<UniqueID ID=\"" + escapeXmlAttribute(reservationID) + "\" />" +
                "</VehCancelRQCore>";

        prefFieldsString += "<VehCancelRQInfo>" +
                "<Vendor Code=\"" + GlobalContext.getInstance().getString(R.string.code) + "\" />" +
                "</VehCancelRQInfo>";

        prefFieldsString += "</OTA_VehCancelRQ>";

        return prefFieldsString;
    }

    /**
     * customer.generatePrefString() runs before generateCore, so the customer fragment is built
     * first but placed after the rental core.
     */
    public static String generate(VehAvail vehAvail, ArrayList<PricedEquip> pricedEquips,
                                  ArrayList<PricedCoverage> pricedCoverages, Customer customer) {
        String prefFieldsString = "<OTA_VehResRQ Version=\"1.002\">";

        prefFieldsString += BASE;

        prefFieldsString += generateCore(vehAvail, pricedEquips, customer.generatePrefString());

        prefFieldsString += generateInfo(pricedCoverages);

        prefFieldsString += "</OTA_VehResRQ>";

        return prefFieldsString;
    }

    /**
     * Children follow this order: rate distance, rental core, customer, vendor, vehicle, then
     * equipment.
     */
    private static String generateCore(VehAvail vehAvail, ArrayList<PricedEquip> pricedEquips, String customerString) {
        String prefFieldsString = "<VehResRQCore Status=\"Available\">";

        prefFieldsString += vehAvail.getVehAvailCore().getRentalRate().getRateDistance().generatePrefString();

        prefFieldsString += vehAvail.getVehRentalCore().generatePrefString();

        prefFieldsString += customerString;

        prefFieldsString += vehAvail.getVendor().generatePrefString();

        prefFieldsString += vehAvail.getVehAvailCore().getVehicle().generatePrefString();

        // An empty list leaves out SpecialEquipPrefs entirely. With two items the output is the
        // opening tag, both fragments in list order, then the closing tag.
        if(pricedEquips.size() != 0) {
            prefFieldsString += "<SpecialEquipPrefs>";

            for(PricedEquip item : pricedEquips) {
                prefFieldsString += item.generatePrefString();
            }

            prefFieldsString += "</SpecialEquipPrefs>";
        }

        prefFieldsString += "</VehResRQCore>";

        return prefFieldsString;
    }

    private static String generateInfo(ArrayList<PricedCoverage> pricedCoverages) {
        String prefFieldsString = "<VehResRQInfo>";

        // Same rule for coverages: an empty list leaves just <VehResRQInfo></VehResRQInfo>.
        if(pricedCoverages.size() != 0) {
            prefFieldsString += "<PricedCoverages>";

            for(PricedCoverage item : pricedCoverages) {
                prefFieldsString += item.generatePrefString();
            }

            prefFieldsString += "</PricedCoverages>";
        }

        prefFieldsString += "</VehResRQInfo>";

        return prefFieldsString;
    }
}
