/*
 * Stand-in for the rental company's web service (PesquisaService and NotificationService), which
 * cannot be reached here. A small working server on the JDK's com.sun.net.httpserver: it answers
 * every call the app's RDCarClient makes, computing each answer from the request and the small data
 * set below (rental locations, vehicle groups, coverages, equipment, terms). Reservations live in
 * memory for the server's life; the e-mails that Send composes are kept in outbox (there is no mail
 * server). Run alone: java stubs/rentalservice/standin/RentalService.java [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RentalService {

    public static final String SEARCH_PATH = "/PesquisaService.asmx/";
    public static final String NOTIFICATION_PATH = "/Services/NotificationService.asmx/";

    static final String VENDOR_CODE = "101";
    static final String RENTAL_CODE = "JUC";
    static final String COMPANY = "Jucar";

    record Location(String code, String name, boolean airport, String street, String city, String postalCode,
                    String stateCode, String stateName, int areaCode, long phone, double lat, double lon) {}

    record Group(String code, String[] names, String[] models, String makeCode, String makeName, String category,
                 String size, String transmission, boolean automatic, int passengers, int doors, int bags,
                 BigDecimal daily, BigDecimal hourly, int kmPerDay) {}

    // texts are {pt, en, es}, matching how the app reads Name/Name2/Name3 of each list
    record Extra(String code, String[] names, String[] texts, BigDecimal daily, boolean required) {}

    record Reservation(String id, Location pickup, Location dropOff, LocalDateTime start, LocalDateTime end,
                       Group group, List<Extra> equips, List<Extra> coverages, String customer, String email) {}

    static final Map<String, Location> LOCATIONS = new LinkedHashMap<>();
    static final Map<String, Group> GROUPS = new LinkedHashMap<>();
    static final Map<String, Extra> COVERAGES = new LinkedHashMap<>();
    static final Map<String, Extra> EQUIPMENT = new LinkedHashMap<>();
    static final Map<String, String[]> TERMS = new HashMap<>();

    static {
        add(LOCATIONS, new Location("cwb", "Curitiba - Aeroporto Afonso Pena", true, "Av. Rocha Pombo, s/n", "São José dos Pinhais", "83010-900", "PR", "Paraná", 41, 33811234L, -25.5317, -49.1761));
        add(LOCATIONS, new Location("poa", "Porto Alegre - Centro", false, "Rua dos Andradas, 1000", "Porto Alegre", "90020-007", "RS", "Rio Grande do Sul", 51, 32211234L, -30.0277, -51.2287));
        add(LOCATIONS, new Location("sao", "São Paulo - Congonhas", true, "Av. Washington Luís, s/n", "São Paulo", "04626-911", "SP", "São Paulo", 11, 50901234L, -23.6273, -46.6566));
        add(LOCATIONS, new Location("fln", "Florianópolis - Centro", false, "Rua Felipe Schmidt, 500", "Florianópolis", "88010-001", "SC", "Santa Catarina", 48, 32221234L, -27.5969, -48.5495));

        GROUPS.put("A", new Group("A", new String[]{"Econômico", "Economy", "Económico"},
                new String[]{"Gol, Onix ou similar", "Gol, Onix or similar", "Gol, Onix o similar"},
                "GOL", "VW Gol", "1", "1", "Manual", false, 5, 4, 2, money("99.90"), money("15.00"), 0));
        GROUPS.put("C", new Group("C", new String[]{"Intermediário", "Intermediate", "Intermedio"},
                new String[]{"Corolla ou similar", "Corolla or similar", "Corolla o similar"},
                "COR", "Toyota Corolla", "1", "3", "Automatic", true, 5, 4, 3, money("189.90"), money("25.00"), 200));
        GROUPS.put("G", new Group("G", new String[]{"Utilitário esportivo", "Sport utility", "Utilitario deportivo"},
                new String[]{"Compass ou similar", "Compass or similar", "Compass o similar"},
                "CMP", "Jeep Compass", "2", "4", "Automatic", true, 5, 4, 4, money("289.90"), money("40.00"), 0));

        add(COVERAGES, new Extra("LDW", new String[]{"Proteção do veículo", "Vehicle protection", "Protección del vehículo"},
                new String[]{"Cobre danos e roubo do veículo", "Covers damage to and theft of the vehicle", "Cubre daños y robo del vehículo"}, money("39.90"), true));
        add(COVERAGES, new Extra("ALI", new String[]{"Proteção a terceiros", "Third party protection", "Protección a terceros"},
                new String[]{"Cobre danos a terceiros", "Covers damage to third parties", "Cubre daños a terceros"}, money("24.90"), false));
        add(COVERAGES, new Extra("PAI", new String[]{"Proteção de ocupantes", "Occupant protection", "Protección de ocupantes"},
                new String[]{"Cobre acidentes com os ocupantes", "Covers accidents to the occupants", "Cubre accidentes de los ocupantes"}, money("12.50"), false));

        add(EQUIPMENT, new Extra("55", new String[]{"Tag de pedágio", "Toll tag", "Telepeaje"}, null, money("5.00"), true));
        add(EQUIPMENT, new Extra("7", new String[]{"Cadeirinha infantil", "Child seat", "Silla para niños"}, null, money("15.00"), false));
        add(EQUIPMENT, new Extra("13", new String[]{"GPS", "GPS navigator", "Navegador GPS"}, null, money("12.00"), false));

        TERMS.put("2", new String[]{
                "Termos de locação: o condutor deve ter 21 anos ou mais e habilitação há pelo menos 2 anos.",
                "Rental terms: the driver must be 21 or older and have held a licence for at least 2 years.",
                "Términos de alquiler: el conductor debe tener 21 años o más y licencia desde hace al menos 2 años."});
        TERMS.put("101", new String[]{
                "Termos de pagamento: cartão de crédito em nome do condutor; caução bloqueada na retirada.",
                "Payment terms: credit card in the driver's name; a deposit is held at pickup.",
                "Términos de pago: tarjeta de crédito a nombre del conductor; depósito retenido en el retiro."});
    }

    private static <T> void add(Map<String, T> map, T value) {
        String code = value instanceof Location l ? l.code() : ((Extra) value).code();
        map.put(code, value);
    }

    private static BigDecimal money(String value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);
    }

    private final HttpServer server;
    private final Path images;
    private final Map<String, Reservation> reservations = new HashMap<>();
    /** E-mails composed by Send, newest last: "To: ...\nSubject: ...\n\nbody". */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    private int nextId = 1001;

    public RentalService(int port, Path images) throws IOException {
        this.images = images;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        RentalService service = new RentalService(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs/rentalservice/images"));
        System.out.println("Rental service stand-in on " + service.baseUrl() + SEARCH_PATH + " and " + service.baseUrl() + NOTIFICATION_PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            if (path.startsWith("/images/")) {
                Path file = images.resolve(path.substring("/images/".length())).normalize();
                if (file.startsWith(images) && Files.isRegularFile(file)) {
                    send(exchange, 200, "image/png", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            } else if (path.equals(NOTIFICATION_PATH + "Send")) {
                body = sendEmail(query.get("uniqueid"));
                if (body == null) {
                    status = 404;
                    body = "<string>Unknown reservation</string>";
                }
            } else if (path.startsWith(SEARCH_PATH)) {
                body = answer(path.substring(SEARCH_PATH.length()), query);
                if (body == null) {
                    status = 404;
                    body = error("Unknown operation");
                }
            } else {
                status = 404;
                body = error("Unknown operation");
            }
        } catch (RuntimeException e) {
            status = 500;
            body = error("Internal error: " + e.getMessage());
        }
        send(exchange, status, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key.toLowerCase(Locale.ROOT), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private String answer(String operation, Map<String, String> query) {
        switch (operation) {
            case "Cities2":
                return locationList(VENDOR_CODE.equals(query.get("rentalcodes")));
            case "RentalLocations":
                return locationList(RENTAL_CODE.equals(query.get("rentalcode")));
            case "RentalSearch":
                return search(query);
            case "GroupsList":
                return groups(query.get("codes"));
            case "CoverageTypesList":
                return coverageTypes(query.get("codes"));
            case "EquipTypesList":
                return equipTypes(query.get("codes"));
            case "LocationInfoInternational":
                return terms(query);
            case "Reserve":
                return reserve(query.get("xml"));
            case "ViewReserve":
                return view(query.get("xml"));
            case "CancelReserve":
                return cancel(query.get("xml"));
            default:
                return null;
        }
    }

    // ---- documents

    static String error(String message) {
        return "<OTA_ErrorRS ErrorMessage=\"" + esc(message) + "\" Status=\"NotProcessed\"/>";
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String locationList(boolean known) {
        StringBuilder xml = new StringBuilder("<OTA_VehLocSearchRS><VehMatchedLocs>");
        if (known) {
            for (Location location : LOCATIONS.values()) {
                xml.append("<VehMatchedLoc>").append(location(location, "RentalLocation")).append("</VehMatchedLoc>");
            }
        }
        return xml.append("</VehMatchedLocs></OTA_VehLocSearchRS>").toString();
    }

    private static String location(Location l, String context) {
        return "<LocationDetails Code=\"" + l.code() + "\" Name=\"" + esc(l.name()) + "\" CodeContext=\"" + context
                + "\" AtAirport=\"" + l.airport() + "\"><Address><AddressLine>" + esc(l.street()) + "</AddressLine><CityName>"
                + esc(l.city()) + "</CityName><PostalCode>" + l.postalCode() + "</PostalCode><StateProv StateCode=\""
                + l.stateCode() + "\">" + esc(l.stateName()) + "</StateProv><CountryName>Brasil</CountryName></Address>"
                + "<Telephone PhoneNumber=\"" + l.phone() + "\" AreaCityCode=\"" + l.areaCode() + "\" CountryAccessCode=\"55\"/>"
                + "<Position Latitude=\"" + l.lat() + "\" Longitude=\"" + l.lon() + "\"/></LocationDetails>";
    }

    private static String vendor() {
        return "<Vendor Code=\"" + VENDOR_CODE + "\" CompanyShortName=\"" + COMPANY + "\"/>";
    }

    private static String rentalCore(Location pickup, Location dropOff, LocalDateTime start, LocalDateTime end) {
        DateTimeFormatter iso = DateTimeFormatter.ISO_LOCAL_DATE_TIME;
        return "<VehRentalCore PickUpDateTime=\"" + start.format(iso) + "\" ReturnDateTime=\"" + end.format(iso) + "\">"
                + location(pickup, "PICKUP") + location(dropOff, "RETURN") + "</VehRentalCore>";
    }

    /** Whole days and the hours beyond them; a rental shorter than a day counts as one day. */
    static int[] daysAndHours(LocalDateTime start, LocalDateTime end) {
        long hours = (Duration.between(start, end).toMinutes() + 59) / 60;
        int days = (int) (hours / 24);
        return days == 0 ? new int[]{1, 0} : new int[]{days, (int) (hours % 24)};
    }

    private static String vehicle(Group group, String base) {
        return "<Vehicle Code=\"" + group.code() + "\"><VehType VehicleCategory=\"" + group.category() + "\"/><VehClass Size=\""
                + group.size() + "\"/><VehMakeModel Code=\"" + group.makeCode() + "\" Name=\"" + esc(group.makeName())
                + "\"/><PictureURL>" + base + "/images/" + group.code() + ".jpg</PictureURL></Vehicle>";
    }

    /** The vehicle's price: the rental (days and hours, with 5% ISS) and a 12% administration fee. */
    private static String rentalRate(Group group, int[] period) {
        BigDecimal rental = group.daily().multiply(BigDecimal.valueOf(period[0]))
                .add(group.hourly().multiply(BigDecimal.valueOf(period[1])));
        BigDecimal tax = rental.multiply(new BigDecimal("0.05")).setScale(2, RoundingMode.HALF_UP);
        BigDecimal fee = rental.multiply(new BigDecimal("0.12")).setScale(2, RoundingMode.HALF_UP);
        String distance = group.kmPerDay() == 0 ? "<RateDistance Unlimited=\"true\"/>"
                : "<RateDistance Unlimited=\"false\" DistUnitName=\"km\" Quantity=\"" + group.kmPerDay() * period[0] + "\"/>";
        return "<RentalRate>" + distance
                + "<VehicleCharge Purpose=\"1\" CurrencyCode=\"BRL\" Amount=\"" + rental + "\" TaxInclusive=\"false\" IncludedInRate=\"true\">"
                + "<TaxAmount Description=\"ISS\" Percentage=\"5\" Total=\"" + tax + "\"/>"
                + "<Calculation UnitName=\"Day\" Quantity=\"" + period[0] + "\" UnitCharge=\"" + group.daily() + "\"/>"
                + "<Calculation UnitName=\"Hour\" Quantity=\"" + period[1] + "\" UnitCharge=\"" + group.hourly() + "\"/>"
                + "</VehicleCharge>"
                + "<VehicleCharge Purpose=\"2\" CurrencyCode=\"BRL\" Amount=\"" + fee + "\" TaxInclusive=\"false\" IncludedInRate=\"false\">"
                + "<Calculation UnitName=\"Rental\" Quantity=\"1\" UnitCharge=\"" + fee + "\"/>"
                + "</VehicleCharge></RentalRate>";
    }

    private static String charge(Extra extra, int days) {
        return "<Charge CurrencyCode=\"BRL\" Amount=\"" + extra.daily().multiply(BigDecimal.valueOf(days)) + "\" TaxInclusive=\"false\">"
                + "<Calculation UnitName=\"Day\" Quantity=\"" + days + "\" UnitCharge=\"" + extra.daily() + "\"/></Charge>";
    }

    private static String pricedEquips(List<Extra> equips, int days) {
        StringBuilder xml = new StringBuilder("<PricedEquips>");
        for (Extra e : equips) {
            xml.append("<PricedEquip Required=\"").append(e.required()).append("\"><Equipment EquipType=\"").append(e.code())
                    .append("\" Name=\"").append(esc(e.names()[1])).append("\"/><Description>").append(esc(e.names()[1]))
                    .append(", per day</Description>").append(charge(e, days)).append("</PricedEquip>");
        }
        return xml.append("</PricedEquips>").toString();
    }

    private static String pricedCoverages(List<Extra> coverages, int days) {
        StringBuilder xml = new StringBuilder("<PricedCoverages>");
        for (Extra c : coverages) {
            xml.append("<PricedCoverage Required=\"").append(c.required()).append("\"><Coverage CoverageType=\"").append(c.code())
                    .append("\"/>");
            if (c.required()) xml.append("<Description>Deductible: R$ 1500.00</Description>");
            xml.append(charge(c, days)).append("</PricedCoverage>");
        }
        return xml.append("</PricedCoverages>").toString();
    }

    private String search(Map<String, String> query) {
        Location pickup = LOCATIONS.get(query.get("withdrawallocation"));
        Location dropOff = LOCATIONS.get(query.get("deliverylocation"));
        if (pickup == null || dropOff == null) return error("Unknown rental location");
        if (!VENDOR_CODE.equals(query.get("code"))) return error("Unknown vendor");
        LocalDateTime start = parseDate(query.get("startdate"));
        LocalDateTime end = parseDate(query.get("enddate"));
        if (start == null || end == null) return error("Invalid date");
        if (!end.isAfter(start)) return error("The return must be after the pickup");
        int[] period = daysAndHours(start, end);
        List<Extra> equips = new ArrayList<>(EQUIPMENT.values());
        List<Extra> coverages = new ArrayList<>(COVERAGES.values());
        StringBuilder xml = new StringBuilder("<OTA_VehAvailRateRS><VehAvailRSCore>")
                .append(rentalCore(pickup, dropOff, start, end))
                .append("<VehVendorAvails><VehVendorAvail>").append(vendor()).append("<VehAvails>");
        for (Group group : GROUPS.values()) {
            xml.append("<VehAvail><VehAvailCore Status=\"Available\">").append(vehicle(group, baseUrl()))
                    .append(rentalRate(group, period)).append(pricedEquips(equips, period[0]))
                    .append("</VehAvailCore><VehAvailInfo>").append(pricedCoverages(coverages, period[0]))
                    .append("</VehAvailInfo></VehAvail>");
        }
        return xml.append("</VehAvails></VehVendorAvail></VehVendorAvails></VehAvailRSCore></OTA_VehAvailRateRS>").toString();
    }

    private static LocalDateTime parseDate(String text) {
        if (text == null) return null;
        try {
            return LocalDateTime.parse(text.trim().replace(' ', 'T'));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String groups(String codes) {
        StringBuilder xml = new StringBuilder("<Groups>");
        for (String code : split(codes)) {
            Group g = GROUPS.get(code);
            if (g == null) continue;
            xml.append("<Group Code=\"").append(g.code()).append('"');
            for (int i = 0; i < 3; i++) {
                String n = i == 0 ? "" : String.valueOf(i + 1);
                xml.append(" Name").append(n).append("=\"").append(esc(g.names()[i])).append('"')
                        .append(" Models").append(n).append("=\"").append(esc(g.models()[i])).append('"');
            }
            xml.append(" TransmissionType=\"").append(g.transmission()).append("\" Passangers=\"").append(g.passengers())
                    .append("\" Description=\"").append(esc(g.names()[1])).append("\" TransmissionAutomatic=\"").append(g.automatic())
                    .append("\" ElectricDoorLocks=\"true\" DoorCount=\"").append(g.doors()).append("\" Bags=\"").append(g.bags())
                    .append("\" ElectricWindows=\"true\" Class=\"").append(g.size()).append("\" VehicleCategoryName=\"")
                    .append(g.category().equals("2") ? "SUV" : "Car").append("\" AirConditionInd=\"true\"/>");
        }
        return xml.append("</Groups>").toString();
    }

    // Coverage and equipment lists: the unnumbered element is English, 2 Portuguese, 3 Spanish.
    private static String coverageTypes(String codes) {
        StringBuilder xml = new StringBuilder("<CoverageTypes>");
        for (String code : split(codes)) {
            Extra c = COVERAGES.get(code);
            if (c == null) continue;
            xml.append("<CoverageType Code=\"").append(c.code()).append("\"><Name>").append(c.code()).append("</Name>")
                    .append(numbered("Description", c.names())).append(numbered("Text", c.texts())).append("</CoverageType>");
        }
        return xml.append("</CoverageTypes>").toString();
    }

    private static String equipTypes(String codes) {
        StringBuilder xml = new StringBuilder("<EquipTypes>");
        for (String code : split(codes)) {
            Extra e = EQUIPMENT.get(code);
            if (e == null) continue;
            xml.append("<EquipType Code=\"").append(e.code()).append("\">").append(numbered("Name", e.names())).append("</EquipType>");
        }
        return xml.append("</EquipTypes>").toString();
    }

    private static String numbered(String element, String[] ptEnEs) {
        return "<" + element + ">" + esc(ptEnEs[1]) + "</" + element + "><" + element + "2>" + esc(ptEnEs[0]) + "</" + element
                + "2><" + element + "3>" + esc(ptEnEs[2]) + "</" + element + "3>";
    }

    private static List<String> split(String codes) {
        List<String> list = new ArrayList<>();
        if (codes != null) for (String code : codes.split(",")) if (!code.isBlank()) list.add(code.trim());
        return list;
    }

    private static String terms(Map<String, String> query) {
        String[] texts = TERMS.get(query.get("infotype"));
        int language = switch (String.valueOf(query.get("country"))) {
            case "76" -> 0;
            case "32" -> 2;
            default -> 1;
        };
        boolean known = RENTAL_CODE.equals(query.get("rentalcode")) && LOCATIONS.containsKey(query.get("locationcode"));
        return "<string xmlns=\"http://tempuri.org/\">" + (known && texts != null ? esc(texts[language]) : "") + "</string>";
    }

    // ---- reservations

    private static Element parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            return document.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static Element first(Element root, String name) {
        NodeList list = root.getElementsByTagName(name);
        return list.getLength() == 0 ? null : (Element) list.item(0);
    }

    private static String text(Element root, String name) {
        Element element = first(root, name);
        return element == null ? "" : element.getTextContent().trim();
    }

    private static String attribute(Element root, String name, String attribute) {
        Element element = first(root, name);
        return element == null ? null : element.getAttribute(attribute);
    }

    private static List<Extra> chosen(Element root, String element, String attribute, Map<String, Extra> offered) {
        List<Extra> list = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName(element);
        for (int i = 0; i < nodes.getLength(); i++) {
            Extra extra = offered.get(((Element) nodes.item(i)).getAttribute(attribute));
            if (extra == null) return null;
            if (!list.contains(extra)) list.add(extra);
        }
        for (Extra extra : offered.values()) if (extra.required() && !list.contains(extra)) list.add(extra);
        return list;
    }

    private synchronized String reserve(String xml) {
        Element root = xml == null ? null : parse(xml);
        if (root == null || !root.getTagName().equals("OTA_VehResRQ")) return error("Invalid reservation request");
        Location pickup = LOCATIONS.get(attribute(root, "PickUpLocation", "LocationCode"));
        Location dropOff = LOCATIONS.get(attribute(root, "ReturnLocation", "LocationCode"));
        if (pickup == null || dropOff == null) return error("Unknown rental location");
        Group group = null;
        for (Group g : GROUPS.values()) if (g.makeCode().equals(attribute(root, "VehMakeModel", "Code"))) group = g;
        if (group == null) return error("Unknown vehicle");
        LocalDateTime start = parseDate(attribute(root, "VehRentalCore", "PickUpDateTime"));
        LocalDateTime end = parseDate(attribute(root, "VehRentalCore", "ReturnDateTime"));
        if (start == null || end == null || !end.isAfter(start)) return error("The return must be after the pickup");
        String name = text(root, "GivenName");
        String email = text(root, "Email");
        if (name.isBlank() || name.equals("null") || !email.contains("@")) return error("Customer name and e-mail are required");
        List<Extra> equips = chosen(root, "SpecialEquipPref", "EquipType", EQUIPMENT);
        List<Extra> coverages = chosen(root, "Coverage", "CoverageType", COVERAGES);
        if (equips == null || coverages == null) return error("Unknown equipment or coverage");
        Reservation r = new Reservation(RENTAL_CODE + nextId++, pickup, dropOff, start, end, group, equips, coverages, name, email);
        reservations.put(r.id(), r);
        return reservationDocument("OTA_VehResRS", r);
    }

    private String reservationDocument(String rootName, Reservation r) {
        int[] period = daysAndHours(r.start(), r.end());
        return "<" + rootName + "><VehResRSCore><VehReservation><VehSegmentCore><ConfID ID=\"" + r.id() + "\"/>" + vendor()
                + rentalCore(r.pickup(), r.dropOff(), r.start(), r.end()) + vehicle(r.group(), baseUrl())
                + rentalRate(r.group(), period) + pricedEquips(r.equips(), period[0]) + "</VehSegmentCore><VehSegmentInfo>"
                + pricedCoverages(r.coverages(), period[0]) + "</VehSegmentInfo></VehReservation></VehResRSCore></" + rootName + ">";
    }

    private String uniqueId(String xml, String rootName) {
        Element root = xml == null ? null : parse(xml);
        return root == null || !root.getTagName().equals(rootName) ? null : attribute(root, "UniqueID", "ID");
    }

    private synchronized String view(String xml) {
        Reservation r = reservations.get(uniqueId(xml, "OTA_VehRetResRQ"));
        return r == null ? error("Reservation not found") : reservationDocument("OTA_VehRetResRS", r);
    }

    private synchronized String cancel(String xml) {
        String id = uniqueId(xml, "OTA_VehCancelRQ");
        if (id == null || reservations.remove(id) == null) return error("Reservation not found or already cancelled");
        return "<OTA_VehCancelRS><Success/><VehCancelRSCore CancelStatus=\"Cancelled\"><UniqueID ID=\"" + esc(id) + "\"/></VehCancelRSCore></OTA_VehCancelRS>";
    }

    private synchronized String sendEmail(String id) {
        Reservation r = id == null ? null : reservations.get(id);
        if (r == null) return null;
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        outbox.add("To: " + r.email() + "\nSubject: " + COMPANY + " reservation " + r.id() + "\n\n"
                + "Dear " + r.customer() + ",\nyour reservation " + r.id() + " is confirmed.\n"
                + "Vehicle: " + r.group().makeName() + " (group " + r.group().code() + ")\n"
                + "Pickup: " + r.pickup().name() + ", " + r.start().format(shown) + "\n"
                + "Return: " + r.dropOff().name() + ", " + r.end().format(shown) + "\n");
        return "<string xmlns=\"http://tempuri.org/\">OK</string>";
    }
}
