/*
 * Wraps a remote rental web service for the app. Most methods append an operation name and query
 * parameters to BASE_URL, fetch the reply text through SimpleWebClient.getStringRetries, and feed
 * that XML to a SAX parser. The handlers, mostly from SimpleOTAParsers, report parsed items
 * through callbacks, which either fill a list or one-slot array that the method returns or pass
 * straight on to the caller's callback. The lookup methods return their result, while search,
 * reserve, view and cancel answer only through the caller's callback. Vendor and rental codes come
 * from string resources, and language-dependent choices read the configuration held by
 * GlobalContext.
 */
package br.com.cyroto.s7.rest;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import br.com.cyroto.jucar.R;
import br.com.cyroto.s7.GlobalContext;
import br.com.cyroto.s7.models.ErrorRS;
import br.com.cyroto.s7.models.LanguageEnum;
import br.com.cyroto.s7.models.LocationDetails;
import br.com.cyroto.s7.models.PricedCoverage;
import br.com.cyroto.s7.models.PricedEquip;
import br.com.cyroto.s7.models.VehAvail;
import br.com.cyroto.s7.models.Vehicle;
import br.com.cyroto.s7.models.Vendor;
import br.com.cyroto.s7.rest.interfaces.OnParseResultCallback;
import br.com.cyroto.s7.rest.interfaces.OnParseResultCallbackWithError;
import br.com.obvotia.flyingturtle.SmarterLog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RDCarClient {
    // Both service addresses can be pointed elsewhere (a stand-in on this machine) by a system property.
    private static final String BASE_URL = System.getProperty("rdcar.baseUrl", "http://services.rdcar.com.br/PesquisaService.asmx/");

    /**
     * Private so the class is used only through its static methods.
     */
    private RDCarClient() {
    }

    /**
     * Returns the cities for the codes in the vendorCode resource, in the order the parser reports
     * them. Returns null when the download gives null or parsing throws, while exhausted retries
     * propagate as RetriesExceeded. An empty list means a reply that parsed but held no cities.
     */
    public static ArrayList<LocationDetails> getCities(Context context) throws SimpleWebClient.RetriesExceeded {

        String rentalCodes = context.getString(R.string.vendorCode);
        // Uri.Builder percent-encodes the query value, so reserved characters in the code list
        // reach the server intact.
        String fullUrl = Uri.parse(BASE_URL + "Cities2").buildUpon()
                .appendQueryParameter("rentalCodes", rentalCodes)
                .build().toString();

        // The 2 is the attempt count handed to SimpleWebClient (Reserve passes 1). The callback
        // only logs before another try and does not change the request.
        String result = SimpleWebClient.getStringRetries(context, fullUrl, 2, new SimpleWebClient.RetryCallback() {
            @Override
            void onPreRetry(String fullUrl, int tries) {
                SmarterLog.i("Failed, going one more try. Will you change layout?");
            }
        });

        if (result != null) {
            try {
                // Final so the anonymous callback can add to it. SAXParser.parse runs
                // synchronously, so the list is complete when parse returns.
                final ArrayList<LocationDetails> cities = new ArrayList<>();
                InputSource inSource = new InputSource(new StringReader(result));
                DefaultHandler handler = new SimpleOTAParsers.CitiesParser(new OnParseResultCallback<LocationDetails>() {
                    @Override
                    public void onResult(LocationDetails location) {
                        cities.add(location);
                    }
                }, true);

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                // Blocks until the whole document is read, and each finished location arrives
                // through onResult before this returns.
                parser.parse(inSource, handler);

                return cities;
            } catch (ParserConfigurationException | SAXException | IOException e) {
                // Errors are only logged, so the caller sees null just as when nothing was
                // downloaded, and any cities parsed before the error are dropped.
                SmarterLog.e("Failed parsing", e);
            }
        }

        return null;
    }

    /**
     * Same flow as getCities, but it queries RentalLocations and parses with the same
     * CitiesParser, so callers get LocationDetails built the same way.
     */
    public static ArrayList<LocationDetails> getRentalLocations(Context context) throws SimpleWebClient.RetriesExceeded {

        // Uses the single code resource rather than the vendorCode list that getCities sends.
        String rentalCode = context.getString(R.string.code);

        String fullUrl = Uri.parse(BASE_URL + "RentalLocations").buildUpon()
                .appendQueryParameter("rentalCode", rentalCode)
                .build().toString();

        // Logs the full request address under the URL tag through android.util.Log rather than
        // SmarterLog.
        Log.i("URL", "url = " + fullUrl);


        String result = SimpleWebClient.getStringRetries(context, fullUrl, 2, new SimpleWebClient.RetryCallback() {
            @Override
            void onPreRetry(String fullUrl, int tries) {
                SmarterLog.i("Failed, going one more try. Will you change layout?");
            }
        });

        if (result != null) {
            try {
                final ArrayList<LocationDetails> cities = new ArrayList<>();

                InputSource inSource = new InputSource(new StringReader(result));
                DefaultHandler handler = new SimpleOTAParsers.CitiesParser(new OnParseResultCallback<LocationDetails>() {
                    @Override
                    public void onResult(LocationDetails location) {
                        cities.add(location);
                    }
                }, true);

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                parser.parse(inSource, handler);

                return cities;
            } catch (ParserConfigurationException | SAXException | IOException e) {
                SmarterLog.e("Failed parsing", e);
            }
        }

        return null;
    }

    /**
     * Runs an availability search and reports only through callback. searchData must hold
     * withdrawalCity and deliveryCity as strings containing serialized LocationDetails JSON, plus
     * startDate and endDate strings that are sent unchanged. A missing member throws before any
     * request is made. When the download gives null, neither callback method is called.
     */
    public static void simpleSearchReservable(Context context,
                                              JsonObject searchData, final OnParseResultCallbackWithError<ArrayList<VehAvail>, ErrorRS> callback) throws SimpleWebClient.RetriesExceeded {
        final DefaultHandler handler;
        final ArrayList<VehAvail> avails;
        String rentalCode = context.getString(R.string.code);
        String rentalCodes = context.getString(R.string.vendorCode);
        Gson gson = new Gson();

        // The city members are JSON text nested inside the JsonObject, so Gson decodes each into a
        // LocationDetails and only its code is sent. For example, a withdrawalCity string whose
        // getCode() yields X sends withdrawalLocation=X.
        String fullUrl = Uri.parse(BASE_URL + "RentalSearch").buildUpon()
                .appendQueryParameter("withdrawalLocation", gson.fromJson(searchData.get("withdrawalCity").getAsString(), LocationDetails.class).getCode())
                .appendQueryParameter("deliveryLocation", gson.fromJson(searchData.get("deliveryCity").getAsString(), LocationDetails.class).getCode())
                .appendQueryParameter("startDate", searchData.getAsJsonPrimitive("startDate").getAsString())
                .appendQueryParameter("endDate", searchData.getAsJsonPrimitive("endDate").getAsString())
                .appendQueryParameter("code", rentalCodes)
                .appendQueryParameter("rentalCode", rentalCode)
                .build().toString();


        // A RetriesExceeded thrown here leaves the method before the callback is ever touched.
        String result = SimpleWebClient.getStringRetries(context, fullUrl, 2, new SimpleWebClient.RetryCallback() {
            @Override
            void onPreRetry(String fullUrl, int tries) {
                SmarterLog.i("Failed, going one more try. Will you change layout?");
            }
        });

        if (result != null) {

            SmarterLog.i("Download result:\n" + result);

            try {
                avails = new ArrayList<>();
                InputSource inSource = new InputSource(new StringReader(result));


                // Vehicles are collected into avails, while server errors go straight to the
                // caller's onError during the parse.
                handler = new SimpleOTAParsers.SimpleSearchReservableParser(new OnParseResultCallbackWithError<VehAvail, ErrorRS>() {
                    @Override
                    public void onResult(VehAvail vehAvail) {
                        avails.add(vehAvail);
                    }

                    @Override
                    public void onError(ErrorRS errorRes) {
                        callback.onError(errorRes);
                    }
                });

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                parser.parse(inSource, handler);

                // Runs after any parse that did not throw, even when onError already fired for a
                // server error. A caller can therefore receive onError followed by onResult with
                // an empty or partial list.
                callback.onResult(avails);

            } catch (ParserConfigurationException | SAXException | IOException e) {
                // Setup and parse failures become an ErrorRS carrying the exception message, so
                // the caller sees them on the same onError path as server errors. onResult is not
                // called in this case.
                SmarterLog.e("Failed parsing", e);
                ErrorRS error = new ErrorRS();
                error.setErrorMessage(e.getMessage());
                callback.onError(error);
            }
        }

    }

    /**
     * Fills the group details of the given vehicle in place, looked up by its code in GroupsList,
     * and returns that same object. Unlike most methods here it catches RetriesExceeded itself, so
     * on a network or parse failure the vehicle comes back with its previous group rather than
     * with an exception.
     */
    public static Vehicle getVehGroup(Vehicle vehicle) {
        final DefaultHandler handler;

        String fullUrl = Uri.parse(BASE_URL + "GroupsList").buildUpon()
                .appendQueryParameter("codes", vehicle.getCode())
                .build().toString();

        String result = null;

        try {
            // Uses the application-wide GlobalContext because this method takes no Context.
            result = SimpleWebClient.getStringRetries(GlobalContext.getInstance(), fullUrl, 2, new SimpleWebClient.RetryCallback() {
                @Override
                void onPreRetry(String fullUrl, int tries) {
                    SmarterLog.i("Failed, going one more try. Will you change layout?");
                }
            });
        } catch (SimpleWebClient.RetriesExceeded retriesExceeded) {
            // Leaves result null, which skips parsing and returns the vehicle untouched.
            retriesExceeded.printStackTrace();
        }

        if (result != null) {

            SmarterLog.i("Download result:\n" + result);

            try {
                InputSource inSource = new InputSource(new StringReader(result));


                // Every field comes from attributes of Group elements; element text plays no part
                // in the values set.
                handler = new DefaultHandler() {

                    String tmpValue;

                    @Override
                    public void startElement(
                            String uri, String localName, String eleName,
                            Attributes attributes) throws SAXException {

                        // Matches on the qualified name, which a default, non-namespace-aware SAX
                        // parser supplies. A new Group replaces any earlier one, so with several
                        // Group elements the last one's attributes are what remain.
                        if (eleName.equals("Group")) {
                            vehicle.setGroup(new Vehicle.Group());

                            // Name and Models come from a language-specific attribute pair: BR
                            // reads Name/Models, US reads Name2/Models2 and ES reads
                            // Name3/Models3. The checks are independent, and any other language
                            // leaves name and models unset.
                            if (GlobalContext.getInstance().getConfig().getLanguage() == LanguageEnum.BR) {
                                String name = attributes.getValue("Name");
                                vehicle.getGroup().setName(name);
                                SmarterLog.i("Name: " + name);

                                String models = attributes.getValue("Models");
                                vehicle.getGroup().setModels(models);
                                SmarterLog.i("Models: " + models);
                            }

                            if (GlobalContext.getInstance().getConfig().getLanguage() == LanguageEnum.US) {
                                String name = attributes.getValue("Name2");
                                vehicle.getGroup().setName(name);
                                SmarterLog.i("Name2: " + name);

                                String models = attributes.getValue("Models2");
                                vehicle.getGroup().setModels(models);
                                SmarterLog.i("Models2: " + models);
                            }

                            if (GlobalContext.getInstance().getConfig().getLanguage() == LanguageEnum.ES) {
                                String name = attributes.getValue("Name3");
                                vehicle.getGroup().setName(name);
                                SmarterLog.i("Name3: " + name);

                                String models = attributes.getValue("Models3");
                                vehicle.getGroup().setModels(models);
                                SmarterLog.i("Models3: " + models);
                            }

                            // The remaining attributes do not depend on language. An absent
                            // attribute makes getValue return null, which is passed to the setter
                            // as is.
                            String transmissionType = attributes.getValue("TransmissionType");
                            vehicle.getGroup().setTransmissionType(transmissionType);
                            SmarterLog.i("transmissionType: " + transmissionType);

                            String passangers = attributes.getValue("Passangers");
                            vehicle.getGroup().setPassangers(passangers);
                            SmarterLog.i("passangers: " + passangers);

                            String description = attributes.getValue("Description");
                            vehicle.getGroup().setDescription(description);
                            SmarterLog.i("Description: " + description);

                            String transmissionAutomatic = attributes.getValue("TransmissionAutomatic");
                            // Boolean.parseBoolean gives true only for "true" in any letter case.
                            // "True" yields true, while "1", "yes" or a missing attribute yields
                            // false, and the same holds for the other flag attributes below.
                            vehicle.getGroup().setTransmissionAutomatic(Boolean.parseBoolean(transmissionAutomatic));
                            SmarterLog.i("TransmissionAutomatic: " + transmissionAutomatic);

                            String electricDoorLocks = attributes.getValue("ElectricDoorLocks");
                            vehicle.getGroup().setElectricDoorLocks(Boolean.parseBoolean(electricDoorLocks));
                            SmarterLog.i("ElectricDoorLocks: " + electricDoorLocks);

                            String doorCount = attributes.getValue("DoorCount");
                            vehicle.getGroup().setDoorCount(doorCount);
                            SmarterLog.i("DoorCount: " + doorCount);

                            String bags = attributes.getValue("Bags");
                            vehicle.getGroup().setBags(bags);
                            SmarterLog.i("Bags: " + bags);

                            String electricWindows = attributes.getValue("ElectricWindows");
                            vehicle.getGroup().setElectricWindows(Boolean.parseBoolean(electricWindows));
                            SmarterLog.i("ElectricWindows: " + electricWindows);

                            String classCar = attributes.getValue("Class");
                            vehicle.getGroup().setClassCar(classCar);
                            SmarterLog.i("Class: " + classCar);

                            String vehicleCategoryName = attributes.getValue("VehicleCategoryName");
                            vehicle.getGroup().setVehicleCategoryName(vehicleCategoryName);
                            SmarterLog.i("VehicleCategoryName: " + vehicleCategoryName);

                            String airConditionInd = attributes.getValue("AirConditionInd");
                            vehicle.getGroup().setAirConditionInd(Boolean.parseBoolean(airConditionInd));
                            SmarterLog.i("AirConditionInd: " + airConditionInd);


                        }
                    }

                    @Override
                    public void characters(char[] ch, int start, int length) throws SAXException {
                        tmpValue = new String(ch, start, length);
                    }
                };

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                parser.parse(inSource, handler);

            } catch (ParserConfigurationException | SAXException | IOException e) {
                SmarterLog.e("Failed parsing", e);
            }

        }
        return vehicle;
    }


    /**
     * Looks up one coverage type by its code in CoverageTypesList and returns the parsed Coverage.
     * It returns null when nothing was downloaded, the reply held no coverage, or parsing failed.
     * RetriesExceeded propagates to the caller.
     */
    public static PricedCoverage.Coverage getCoverage(String coverageType) throws SimpleWebClient.RetriesExceeded {

        final DefaultHandler handler;
        // A one-slot array lets the anonymous callback store its result, since a captured local
        // must be effectively final. If the parser reports several coverages, the last overwrites
        // the earlier ones.
        final PricedCoverage.Coverage[] cov = new PricedCoverage.Coverage[1];

        String fullUrl = Uri.parse(BASE_URL + "CoverageTypesList").buildUpon()
                .appendQueryParameter("codes", coverageType)
                .build().toString();

        String result = SimpleWebClient.getStringRetries(GlobalContext.getInstance(), fullUrl, 2, new SimpleWebClient.RetryCallback() {
            @Override
            void onPreRetry(String fullUrl, int tries) {
                SmarterLog.i("Failed, going one more try. Will you change layout?");
            }
        });


        if (result != null) {

            SmarterLog.i("Download result:\n" + result);

            try {
                InputSource inSource = new InputSource(new StringReader(result));


                handler = new SimpleOTAParsers.CoverageParser(new OnParseResultCallback<PricedCoverage.Coverage>() {

                    @Override
                    public void onResult(PricedCoverage.Coverage coverage) {

                        // Serializes the coverage to JSON only for the log line; the stored object
                        // is the parsed one itself.
                        Gson gson = new Gson();

                        String json = gson.toJson(coverage, PricedCoverage.Coverage.class);

                        SmarterLog.i(json);

                        cov[0] = coverage;
                    }

                });


                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                // The parse fills cov[0] synchronously through onResult, so the value is settled
                // before the return below reads it.
                parser.parse(inSource, handler);


            } catch (ParserConfigurationException | SAXException | IOException e) {
                SmarterLog.e("Failed parsing", e);
            }

        }
        return cov[0];
    }

    /**
     * Fetches the description of the equipment type named by equip.getEquipType() and returns the
     * PricedEquip built by the parser, not the argument. Of the argument's fields, only the
     * required flag is carried over. Returns null when nothing is downloaded or parsed.
     */
    public static PricedEquip getEquip(PricedEquip equip) throws SimpleWebClient.RetriesExceeded {

        final DefaultHandler handler;
        final PricedEquip[] eqp = new PricedEquip[1];

        String fullUrl = Uri.parse(BASE_URL + "EquipTypesList").buildUpon()
                .appendQueryParameter("codes", equip.getEquipType())
                .build().toString();

        String result = SimpleWebClient.getStringRetries(GlobalContext.getInstance(), fullUrl, 2, new SimpleWebClient.RetryCallback() {
            @Override
            void onPreRetry(String fullUrl, int tries) {
                SmarterLog.i("Failed, going one more try. Will you change layout?");
            }
        });

        if (result != null) {

            SmarterLog.i("Download result:\n" + result);

            try {
                InputSource inSource = new InputSource(new StringReader(result));


                handler = new SimpleOTAParsers.EquipParser(new OnParseResultCallback<PricedEquip>() {

                    @Override
                    public void onResult(PricedEquip result) {

                        Gson gson = new Gson();
                        String json = gson.toJson(result, PricedEquip.class);

                        SmarterLog.i(json);

                        // Copies the caller's required flag onto the fetched item, since this
                        // object is returned in place of the argument. With several items, each
                        // gets the flag and the last one is kept.
                        result.setRequired(equip.isRequired());
                        eqp[0] = result;
                    }

                });


                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                parser.parse(inSource, handler);


            } catch (ParserConfigurationException | SAXException | IOException e) {
                SmarterLog.e("Failed parsing", e);
            }

        }

        return eqp[0];
    }

    /**
     * Turns rental locations into Vendor contact records. It queries RentalLocations with the code
     * resource, parses with ContactLocationParser, then copies the address, name and three phone
     * parts of each location into a Vendor. Returns null on an empty download or a parse failure.
     */
    public static ArrayList<Vendor> getContact(Context context) throws SimpleWebClient.RetriesExceeded {

        String rentalCode = context.getString(R.string.code);
        String fullUrl = Uri.parse(BASE_URL + "RentalLocations").buildUpon()
                .appendQueryParameter("rentalcode", rentalCode)
                .build().toString();

        String result = SimpleWebClient.getStringRetries(GlobalContext.getInstance(), fullUrl, 2, new SimpleWebClient.RetryCallback() {
            @Override
            void onPreRetry(String fullUrl, int tries) {
                SmarterLog.i("Failed, going one more try. Will you change layout?");
            }
        });


        if (result != null) {

            try {

                // Locations are gathered first and converted only after parse returns, so a parse
                // error yields null rather than a partial contact list.
                final ArrayList<LocationDetails> locations = new ArrayList<>();
                ArrayList<Vendor> contacts = new ArrayList<>();


                InputSource inSource = new InputSource(new StringReader(result));
                DefaultHandler handler = new SimpleOTAParsers.ContactLocationParser(new OnParseResultCallback<LocationDetails>() {
                    @Override
                    public void onResult(LocationDetails location) {
                        locations.add(location);
                    }
                }, true);

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                parser.parse(inSource, handler);

                // Each location yields one Vendor, kept in parser order.
                for (LocationDetails l : locations) {
                    Vendor v = new Vendor();
                    v.setAddress(l.getAddress());
                    v.setCompanyShortName(l.getName());

                    // Each phone part goes through String.valueOf into its own text field; a
                    // numeric part 11, for example, is stored as "11".
                    v.setTelephone(String.valueOf(l.getPhone().getPhoneNumber()));
                    v.setAreaCodeTelephone(String.valueOf(l.getPhone().getAreaCityCode()));
                    v.setIntAreaCodeTelephone(String.valueOf(l.getPhone().getCountryCode()));
                    contacts.add(v);
                }

                return contacts;
            } catch (ParserConfigurationException | SAXException | IOException e) {
                SmarterLog.e("Failed parsing", e);
            }
        }
        return null;
    }

    /**
     * Returns the terms text for the location code in local, asking LocationInfoInternational for
     * infoType 2 with a country value chosen by the app language. Returns null when nothing was
     * downloaded or nothing was parsed. If TermsParser reports more than once, the last text wins.
     */
    public static String getTerms(String local, Context context) throws SimpleWebClient.RetriesExceeded {

        String rentalCode = context.getString(R.string.code);

        String fullUrl = Uri.parse(BASE_URL + "LocationInfoInternational").buildUpon()
                .appendQueryParameter("rentalCode", rentalCode)
                .build().toString();

        // locationCode is appended by hand after the builder's output, so it is encoded here with
        // Uri.encode; a local of "A B", for example, adds &locationCode=A%20B. The builder already
        // added the ? with rentalCode, so & is the right separator for the fixed values that
        // follow.
        fullUrl = fullUrl + "&locationCode=" + Uri.encode(local);

        fullUrl = fullUrl + "&infoType=2";

        // Independent checks on the configured language pick one country value, and any other
        // language sends no country parameter.
        if (GlobalContext.getInstance().getConfig().getLanguage() == LanguageEnum.BR) {
            fullUrl = fullUrl + "&country=76";
        }

        if (GlobalContext.getInstance().getConfig().getLanguage() == LanguageEnum.US) {
            fullUrl = fullUrl + "&country=840";
        }

        if (GlobalContext.getInstance().getConfig().getLanguage() == LanguageEnum.ES) {
            fullUrl = fullUrl + "&country=32";
        }

        String result = SimpleWebClient.getStringRetries(GlobalContext.getInstance(), fullUrl, 2, new SimpleWebClient.RetryCallback() {
            @Override
            void onPreRetry(String fullUrl, int tries) {
                SmarterLog.i("Failed, going one more try. Will you change layout?");
            }
        });


        // One-slot holder filled by the callback. It is also returned after a caught parse error,
        // so text reported before the error still reaches the caller.
        final String[] termos = new String[1];

        if (result != null) {

            SmarterLog.i("Download result:\n" + result);

            try {
                InputSource inSource = new InputSource(new StringReader(result));

                DefaultHandler handler = new SimpleOTAParsers.TermsParser(new OnParseResultCallback<String>() {
                    @Override
                    public void onResult(String result) {

                        // JSON-encoding a plain string only adds quotes and escapes for the log
                        // line; the text itself is stored unchanged.
                        Gson gson = new Gson();
                        String json = gson.toJson(result, String.class);

                        SmarterLog.i(json);

                        termos[0] = result ;
                    }
                });

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                parser.parse(inSource, handler);

                return termos[0];


            } catch (ParserConfigurationException | SAXException | IOException e) {
                SmarterLog.e("Failed parsing", e);
            }
        }
        return termos[0];
    }

    /**
     * Same as getTerms except that it sends infoType 101. Both use TermsParser, so the same null
     * and last-one-wins rules apply.
     */
    public static String getTermsPayment(String local, Context context) throws SimpleWebClient.RetriesExceeded {

        String rentalCode = context.getString(R.string.code);

        String fullUrl = Uri.parse(BASE_URL + "LocationInfoInternational").buildUpon()
                .appendQueryParameter("rentalCode", rentalCode)
                .build().toString();

        fullUrl = fullUrl + "&locationCode=" + Uri.encode(local);

        fullUrl = fullUrl + "&infoType=101";

        if (GlobalContext.getInstance().getConfig().getLanguage() == LanguageEnum.BR) {
            fullUrl = fullUrl + "&country=76";
        }

        if (GlobalContext.getInstance().getConfig().getLanguage() == LanguageEnum.US) {
            fullUrl = fullUrl + "&country=840";
        }

        if (GlobalContext.getInstance().getConfig().getLanguage() == LanguageEnum.ES) {
            fullUrl = fullUrl + "&country=32";
        }

        String result = SimpleWebClient.getStringRetries(GlobalContext.getInstance(), fullUrl, 2, new SimpleWebClient.RetryCallback() {
            @Override
            void onPreRetry(String fullUrl, int tries) {
                SmarterLog.i("Failed, going one more try. Will you change layout?");
            }
        });


        final String[] termos = new String[1];

        if (result != null) {

            SmarterLog.i("Download result:\n" + result);

            try {

                InputSource inSource = new InputSource(new StringReader(result));

                DefaultHandler handler = new SimpleOTAParsers.TermsParser(new OnParseResultCallback<String>() {
                    @Override
                    public void onResult(String result) {

                        Gson gson = new Gson();
                        String json = gson.toJson(result, String.class);

                        SmarterLog.i(json);

                        termos[0] = result ;
                    }
                });

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                parser.parse(inSource, handler);

                return termos[0];


            } catch (ParserConfigurationException | SAXException | IOException e) {
                SmarterLog.e("Failed parsing", e);
            }
        }
        return termos[0];
    }

    /**
     * Sends a reservation XML document to Reserve. Each VehAvail and each server error from
     * SimpleSearchReservableParser goes to callback while the parse runs. The XML travels as the
     * xml query parameter, so the builder percent-encodes its markup. A null download calls
     * nothing, and parse failures become an ErrorRS holding the exception message.
     */
    public static void doReservation(Context context, String reservationxmlStr,
                                          final OnParseResultCallbackWithError<VehAvail, ErrorRS> callback) throws SimpleWebClient.RetriesExceeded {
        final DefaultHandler handler;
        String rentalCodes = context.getString(R.string.vendorCode);

        String fullUrl = Uri.parse(BASE_URL + "Reserve").buildUpon()
                .appendQueryParameter("code", rentalCodes)
                .appendQueryParameter("xml", reservationxmlStr)
                .build().toString();


        // One attempt only: a reservation is not sent again, since a failed answer may follow a
        // reservation the server made.
        String result = SimpleWebClient.getStringRetries(GlobalContext.getInstance(), fullUrl, 1, new SimpleWebClient.RetryCallback() {
            @Override
            void onPreRetry(String fullUrl, int tries) {
                SmarterLog.i("Failed, going one more try. Will you change layout?");
            }
        });

        if (result != null) {

            SmarterLog.i("Download result:\n" + result);

            try {
                InputSource inSource = new InputSource(new StringReader(result));


                // Unlike simpleSearchReservable there is no list: each parsed VehAvail reaches
                // onResult at once. A reply with several results calls it several times, and a
                // reply with none never calls it.
                handler = new SimpleOTAParsers.SimpleSearchReservableParser(new OnParseResultCallbackWithError<VehAvail, ErrorRS>() {
                    @Override
                    public void onResult(VehAvail vehAvail) {
                        callback.onResult(vehAvail);
                    }

                    @Override
                    public void onError(ErrorRS errorRes) {
                        callback.onError(errorRes);
                    }
                });

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                parser.parse(inSource, handler);


            } catch (ParserConfigurationException | SAXException | IOException e) {
                SmarterLog.e("Failed parsing", e);
                ErrorRS error = new ErrorRS();
                error.setErrorMessage(e.getMessage());
                callback.onError(error);
            }
        }

    }

    /**
     * Reads an existing reservation from ViewReserve with the given XML, using the same parser and
     * callback wiring as doReservation. It passes 2 to the retry helper where Reserve passes 1.
     */
    public static void getReservation(Context context, String reservationxmlStr,
                                             final OnParseResultCallbackWithError<VehAvail, ErrorRS> callback) throws SimpleWebClient.RetriesExceeded {
        final DefaultHandler handler;
        String rentalCodes = context.getString(R.string.vendorCode);

        String fullUrl = Uri.parse(BASE_URL + "ViewReserve").buildUpon()
                .appendQueryParameter("code", rentalCodes)
                .appendQueryParameter("xml", reservationxmlStr)
                .build().toString();


        String result = SimpleWebClient.getStringRetries(GlobalContext.getInstance(), fullUrl, 2, new SimpleWebClient.RetryCallback() {
            @Override
            void onPreRetry(String fullUrl, int tries) {
                SmarterLog.i("Failed, going one more try. Will you change layout?");
            }
        });

        if (result != null) {

            SmarterLog.i("Download result:\n" + result);

            try {
                InputSource inSource = new InputSource(new StringReader(result));


                handler = new SimpleOTAParsers.SimpleSearchReservableParser(new OnParseResultCallbackWithError<VehAvail, ErrorRS>() {
                    @Override
                    public void onResult(VehAvail vehAvail) {
                        callback.onResult(vehAvail);
                    }

                    @Override
                    public void onError(ErrorRS errorRes) {
                        callback.onError(errorRes);
                    }
                });

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                parser.parse(inSource, handler);


            } catch (ParserConfigurationException | SAXException | IOException e) {
                SmarterLog.e("Failed parsing", e);
                ErrorRS error = new ErrorRS();
                error.setErrorMessage(e.getMessage());
                callback.onError(error);
            }
        }

    }

    /**
     * Sends a cancellation XML to CancelReserve and reports through CancelationParser, whose
     * String result goes unchanged to onResult. Unlike Reserve, it passes 2 to the retry helper.
     */
    public static void cancelReservation(Context context, String reservationxmlStr,
                                         final OnParseResultCallbackWithError<String, ErrorRS> callback) throws SimpleWebClient.RetriesExceeded {
        final DefaultHandler handler;
        String rentalCodes = context.getString(R.string.vendorCode);

        String fullUrl = Uri.parse(BASE_URL + "CancelReserve").buildUpon()
                .appendQueryParameter("code", rentalCodes)
                .appendQueryParameter("xml", reservationxmlStr)
                .build().toString();


        String result = SimpleWebClient.getStringRetries(GlobalContext.getInstance(), fullUrl, 2, new SimpleWebClient.RetryCallback() {
            @Override
            void onPreRetry(String fullUrl, int tries) {
                SmarterLog.i("Failed, going one more try. Will you change layout?");
            }
        });

        if (result != null) {

            SmarterLog.i("Download result:\n" + result);

            try {
                InputSource inSource = new InputSource(new StringReader(result));


                handler = new SimpleOTAParsers.CancelationParser(new OnParseResultCallbackWithError<String, ErrorRS>() {
                    @Override
                    public void onResult(String response) {
                        callback.onResult(response);
                    }

                    @Override
                    public void onError(ErrorRS errorRes) {
                        callback.onError(errorRes);
                    }
                });

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();

                parser.parse(inSource, handler);


            } catch (ParserConfigurationException | SAXException | IOException e) {
                // As in the other callback methods, parse failures reach onError with the
                // exception message, and a null download calls neither callback method.
                SmarterLog.e("Failed parsing", e);
                ErrorRS error = new ErrorRS();
                error.setErrorMessage(e.getMessage());
                callback.onError(error);
            }

        }

    }

    /**
     * Asks a separate notification service to act on reservation idReserva, sending both the
     * vendor and rental codes. The reply text is discarded, so the only failure the caller can see
     * is a RetriesExceeded from the helper.
     */
    public static void sendEmail(Context context,String idReserva) throws SimpleWebClient.RetriesExceeded {

        String rentalCode = context.getString(R.string.code);

        // The system property overrides this base address as well. Its value must end with a slash
        // because Send is appended directly.
        String urlEmail = System.getProperty("rdcar.notificationUrl", "http://www.rdcar.com.br/Services/NotificationService.asmx/");

        String fullUrl = Uri.parse(urlEmail + "Send").buildUpon()
                .appendQueryParameter("code", context.getString(R.string.vendorCode))
                .appendQueryParameter("rentalCode", rentalCode)
                .appendQueryParameter("uniqueId", idReserva)
                .build().toString();

        // Logs the full request address, including the reservation id, at warning level.
        SmarterLog.w("ENVIANDO EMAIL" + fullUrl);

        SimpleWebClient.getStringRetries(GlobalContext.getInstance(), fullUrl, 2, new SimpleWebClient.RetryCallback() {
            @Override
            void onPreRetry(String fullUrl, int tries) {
                SmarterLog.i("Failed, going one more try. Will you change layout?");
            }
        });

    }

}
