// Stand-in for the shuttle backend that ServerConnector posts to: a small in-memory server, not the real one.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shuttle backend that the app's ServerConnector posts to: plain JDK, in memory,
 * seeded from stubs/shuttle-data.txt. It serves the ten actions of the app on one address, reads
 * form-encoded or multipart posts and answers {"ERROR_CODE": "SUCCESS" | code, "data": ...}. The
 * OTP of a registration is printed in place of an SMS.
 * Start: java -cp target/test-classes stubs.ShuttleServer [port], port 18080 by default.
 */
public class ShuttleServer implements HttpHandler {
    /** Days of grace after the first registration before booking needs a valid pass. */
    public int graceDays = 7;
    /** Days listed, from today. */
    public int bookingDays = 7;
    /** Bookings a trip takes beyond its seats, as WAITLIST. */
    public int waitlistLimit = 2;
    /** Hours before departure after which a trip can be neither booked nor cancelled. */
    public int cutoffHours = 1;
    public int minAppVersion;
    public final Map<String, Employee> employees = new LinkedHashMap<>();
    public final List<Trip> trips = new ArrayList<>();
    public final List<Booking> bookings = new ArrayList<>();
    public final Map<String, String> tripOtps = new HashMap<>();
    /** Days on which no trips run: they are listed with no routes. */
    public final List<LocalDate> holidays = new ArrayList<>();

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final Random random = new SecureRandom();
    private int nextBookingSeq = 1;
    private HttpServer server;

    public static class Employee {
        public String id, name, mobile, device, password, otp;
        public boolean verified;
        public LocalDate registeredOn, passFrom, passTo;
        public byte[] passImage;
        public YearMonth bulkMonth;
    }

    public static class Trip {
        public String from, time, name;
        public int seats;
    }

    public static class Booking {
        public int seq, trip;
        public String empId;
        public LocalDate date;
    }

    public ShuttleServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] f = line.split("\\|");
            if (f[0].equals("MIN_APP_VERSION")) {
                minAppVersion = Integer.parseInt(f[1]);
            } else if (f[0].equals("EMPLOYEE")) {
                Employee e = new Employee();
                e.id = f[1];
                e.name = f[2];
                e.mobile = f[3];
                employees.put(e.id, e);
            } else if (f[0].equals("TRIP")) {
                Trip t = new Trip();
                t.from = f[1];
                t.time = f[2];
                t.name = f[3];
                t.seats = Integer.parseInt(f[4]);
                trips.add(t);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new ShuttleServer("stubs/shuttle-data.txt").start(port);
        System.out.println("Shuttle backend stand-in on http://localhost:" + port + "/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer;
        try {
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parse(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody().readAllBytes(), fields, files);
            answer = answer(fields, files);
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error("GENERIC_FAILURE");
        }
        byte[] out = json(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static void parse(String type, byte[] body, Map<String, String> fields, Map<String, byte[]> files) {
        if (type != null && type.startsWith("multipart/form-data")) {
            // ISO-8859-1 maps each byte to one char, so the file part comes back byte for byte.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (name.find()) {
                    byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    if (part.substring(0, split).contains("filename=")) {
                        files.put(name.group(1), content);
                    } else {
                        fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    private Map<String, Object> answer(Map<String, String> p, Map<String, byte[]> files) {
        String action = p.getOrDefault("_action_code", "");
        List<String> required = new ArrayList<>(List.of("emp_id", "device_imei", "emp_mobile", "app_version"));
        switch (action) {
            case "VALIDATE_OTP": required.add("otp"); break;
            case "SAVE_BOOKING": required.add("route_seq"); break;
            case "CANCEL_BOOKING": required.add("booking_seq"); break;
            case "DO_BULK_BOOKING": required.addAll(List.of("from_date", "to_date", "pick_time", "drop_time")); break;
            case "UPLOAD_METRO_PASS": required.addAll(List.of("valid_from", "valid_to")); break;
            default: break;
        }
        for (String field : required) {
            if (p.get(field) == null || p.get(field).isEmpty()) {
                return error("MISSING_INPUT");
            }
        }
        if (Integer.parseInt(p.get("app_version")) < minAppVersion) {
            return error("INVALID_APP_VERSION");
        }
        Employee e = employees.get(p.get("emp_id"));
        if (e == null || !e.mobile.equals(p.get("emp_mobile"))) {
            return error("INVALID_TRAVELLER");
        }
        if (action.equals("REGISTER_EMPLOYEE")) {
            e.device = p.get("device_imei");
            e.password = Long.toHexString(random.nextLong());
            e.otp = fourDigits();
            e.verified = false;
            if (e.registeredOn == null) {
                e.registeredOn = LocalDate.now();
            }
            System.out.println("SMS to " + e.mobile + ": your shuttle OTP is " + e.otp);
            return success(map("password", e.password, "traveller_name", e.name));
        }
        if (!p.get("device_imei").equals(e.device)) {
            return error("INVALID_TRAVELLER");
        }
        if (action.equals("VALIDATE_OTP")) {
            if (!p.get("otp").equals(e.otp)) {
                return error("INVALID_OTP");
            }
            e.verified = true;
            return success(map());
        }
        if (!e.verified || !e.password.equals(p.get("password"))) {
            return error("INVALID_TRAVELLER");
        }
        LocalDate today = LocalDate.now();
        switch (action) {
            case "GET_BOOKINGS_TRAVELLER": {
                List<Object> days = new ArrayList<>();
                for (LocalDate date = today; date.isBefore(today.plusDays(bookingDays)); date = date.plusDays(1)) {
                    List<Object> routes = new ArrayList<>();
                    for (int t = 0; t < trips.size() && !holidays.contains(date); t++) {
                        Trip trip = trips.get(t);
                        Booking own = find(e.id, date, trip.from);
                        boolean booked = own != null && own.trip == t;
                        String routeAction = booked ? (tooLate(date, trip) ? "DISABLED" : "CANCEL") : own != null || tooLate(date, trip) ? "NONE" : "BOOK";
                        routes.add(map("route_seq", String.valueOf(date.toEpochDay() * 100 + t), "route_time", trip.time,
                                "route_name", trip.name, "route_from", trip.from, "booked", booked ? "YES" : "NO",
                                "booking_seq", booked ? String.valueOf(own.seq) : "-1", "status", booked ? bookingType(own) : "-",
                                "action", routeAction));
                    }
                    days.add(map("date", date.toString(), "routes", routes));
                }
                return success(days);
            }
            case "GET_TRIP_OTP":
                return success(map("otp", tripOtps.computeIfAbsent(e.id + "|" + today, k -> fourDigits())));
            case "GET_PASS_STATUS":
                return success(map("days", passDays(e)));
            case "SAVE_BOOKING": {
                long routeSeq = Long.parseLong(p.get("route_seq"));
                LocalDate date = LocalDate.ofEpochDay(routeSeq / 100);
                int t = (int) (routeSeq % 100);
                Map<String, Object> data = map("date", date.toString(), "time", trips.get(t).time);
                String type = book(e, date, t);
                data.put(type.equals("CAPACITY_FILLED") ? "status" : "booking_type", type);
                return success(data);
            }
            case "CANCEL_BOOKING":
                for (Booking b : bookings) {
                    if (String.valueOf(b.seq).equals(p.get("booking_seq")) && b.empId.equals(e.id)) {
                        if (tooLate(b.date, trips.get(b.trip))) {
                            return error("CANCEL_NOT_ALLOWED");
                        }
                        bookings.remove(b);
                        return success(map());
                    }
                }
                return error("INVALID_BOOKING");
            case "UPLOAD_METRO_PASS":
                if (files.get("INPUT_FILE") == null) {
                    return error("MISSING_INPUT");
                }
                e.passFrom = LocalDate.parse(p.get("valid_from"));
                e.passTo = LocalDate.parse(p.get("valid_to"));
                e.passImage = files.get("INPUT_FILE");
                return success(map());
            case "GET_BULK_BOOKING_DETAILS":
                return success(map("status", YearMonth.now().equals(e.bulkMonth) ? "ALREADY_BOOKED" : "ALLOWED",
                        "from_date", today.plusDays(1).toString(), "to_date", today.plusDays(bookingDays - 1).toString(),
                        "pick_times", times("METRO_PICK"), "drop_times", times("METRO_DROP")));
            case "DO_BULK_BOOKING": {
                if (passDays(e).equals("-1")) {
                    return error("NO_VALID_PASS");
                }
                if (YearMonth.now().equals(e.bulkMonth)) {
                    return success(map("status", "FAILED", "msg", "A bulk booking was already made this month."));
                }
                LocalDate from = LocalDate.parse(p.get("from_date"));
                LocalDate to = LocalDate.parse(p.get("to_date"));
                int count = 0;
                for (LocalDate date = from; !date.isAfter(to); date = date.plusDays(1)) {
                    for (int t = 0; t < trips.size(); t++) {
                        Trip trip = trips.get(t);
                        if (trip.time.equals(p.get(trip.from.equals("METRO_PICK") ? "pick_time" : "drop_time"))
                                && List.of("CONFIRMED", "WAITLIST").contains(book(e, date, t))) {
                            count++;
                        }
                    }
                }
                if (count == 0) {
                    return success(map("status", "FAILED", "msg", "No trip could be booked from " + from + " to " + to + "."));
                }
                e.bulkMonth = YearMonth.now();
                return success(map("status", "SUCCESS", "msg", count + " trips booked from " + from + " to " + to + "."));
            }
            default:
                return error("GENERIC_FAILURE");
        }
    }

    /**
     * Books trip t on the date: CONFIRMED while seats remain, then WAITLIST up to the limit, then
     * CAPACITY_FILLED; "-" when the employee holds another trip of that group or it is too late.
     */
    private String book(Employee e, LocalDate date, int t) {
        Trip trip = trips.get(t);
        if (find(e.id, date, trip.from) != null || tooLate(date, trip)) {
            return "-";
        }
        if (travellers(date, t).size() >= trip.seats + waitlistLimit) {
            return "CAPACITY_FILLED";
        }
        Booking b = new Booking();
        b.seq = nextBookingSeq++;
        b.empId = e.id;
        b.date = date;
        b.trip = t;
        bookings.add(b);
        return bookingType(b);
    }

    /** The employee's booking on the date in the group (METRO_PICK or METRO_DROP). */
    private Booking find(String empId, LocalDate date, String from) {
        for (Booking b : bookings) {
            if (b.empId.equals(empId) && b.date.equals(date) && trips.get(b.trip).from.equals(from)) {
                return b;
            }
        }
        return null;
    }

    private List<Booking> travellers(LocalDate date, int t) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings) {
            if (b.date.equals(date) && b.trip == t) {
                list.add(b);
            }
        }
        return list;
    }

    /** The first bookings of a trip fill its seats; a cancel moves the next one up. */
    private String bookingType(Booking b) {
        return travellers(b.date, b.trip).indexOf(b) < trips.get(b.trip).seats ? "CONFIRMED" : "WAITLIST";
    }

    private boolean tooLate(LocalDate date, Trip trip) {
        return LocalDateTime.now().isAfter(date.atTime(LocalTime.parse(trip.time)).minusHours(cutoffHours));
    }

    /** "0" while an uploaded pass covers today, else the days of grace left, then "-1". */
    private String passDays(Employee e) {
        LocalDate today = LocalDate.now();
        if (e.passFrom != null && !today.isBefore(e.passFrom) && !today.isAfter(e.passTo)) {
            return "0";
        }
        long left = graceDays - ChronoUnit.DAYS.between(e.registeredOn, today);
        return left > 0 ? String.valueOf(left) : "-1";
    }

    private List<Object> times(String from) {
        List<Object> list = new ArrayList<>();
        for (Trip trip : trips) {
            if (trip.from.equals(from)) {
                list.add(map("route_time", trip.time));
            }
        }
        return list;
    }

    private String fourDigits() {
        return String.format("%04d", random.nextInt(10000));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> success(Object data) {
        return map("ERROR_CODE", "SUCCESS", "data", data);
    }

    private static Map<String, Object> error(String code) {
        return map("ERROR_CODE", code);
    }

    private static String json(Object value) {
        if (value instanceof Map || value instanceof List) {
            boolean isMap = value instanceof Map;
            StringJoiner joiner = new StringJoiner(",", isMap ? "{" : "[", isMap ? "}" : "]");
            for (Object item : isMap ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
                joiner.add(item instanceof Map.Entry
                        ? json(((Map.Entry<?, ?>) item).getKey()) + ":" + json(((Map.Entry<?, ?>) item).getValue()) : json(item));
            }
            return joiner.toString();
        }
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
