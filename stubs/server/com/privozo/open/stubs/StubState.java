/*
 * In-memory state of the stub REST server (StubServer), which stands in for the app's real REST
 * server in tests and local runs. Loaded from seed.json; every rule of the server (accounts,
 * clients, tickets, bookings, waiting lists) works on this state.
 *
 * Tests may read it through StubServer.state(): the entity fields are public for reading, the
 * accessors at the end of the class (user, business, student, yclass, classes,
 * lastResetToken) are the intended entry points. Don't change entities from a test.
 */
package com.privozo.open.stubs;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StubState {

    /** classes_left of a ticket (type) with no limit. */
    public static final int UNLIMITED = -5;

    static final DateTimeFormatter DB_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    /** The app's display format (DateTimeFormats.displayDate, "dd.MM.yyyy"), read leniently. */
    static final DateTimeFormatter DISPLAY_DATE = DateTimeFormatter.ofPattern("d.M.yyyy", Locale.US);

    // ------------------------------------------------------------------------------- entities
    // Field names follow the seed's JSON keys (snake_case through Gson's naming policy).

    public static final class User {
        public int id;
        public String email, password, name, phone, address, bd, photo, city, web, inj, locale, cur;
        /** "" for members, "b" for business accounts. */
        public String userType;
        /** Set on business accounts: the business they own. */
        public Integer businessId;
    }

    public static final class Teacher { public int id; public String name, photo, bio; }

    public static final class Room { public int id; public String name; public boolean mainRoom; }

    public static final class TicketType {
        public int id;
        public String name, units, classTypes;
        public Integer duration, classesLeft;
        public Double price;
        public Boolean startFirstDay, isWorkshop, renewable, whitelisted;
    }

    public static final class ClassType {
        public int id;
        public String name;
        public List<String> rules;
        /** Ticket type ids valid for this class type; empty means every ticket type. */
        public List<Integer> specialTickets;
    }

    /** One weekly entry of the timetable; weekday 1 = Monday .. 7 = Sunday. */
    public static final class Rule {
        public int weekday;
        public String start, end, name, clr, description, note;
        public Integer teacherId, roomId, capacity;
        public List<Integer> attendees, waiting;
    }

    public static final class Ticket {
        public int id;
        public Integer studentId, ttId, classesLeft, totalClasses, duration, transactionId;
        public String name, units, pt, note;
        /** yyyy-MM-dd; start and end may be null (no bound). */
        public String start, end, purchaseDate;
        public Double price;
        public Boolean startFirstDay, isWorkshopTicket, renewable;
        public boolean isArchived;
    }

    /** A client of one business. */
    public static final class Student {
        public int id;
        /** The app user behind this client, null for clients without an app account. */
        public Integer userId;
        public String name, email, phone, address, bd, photo;
        public List<Ticket> tickets;
    }

    /** One dated class. The id lists hold student ids. */
    public static final class YClass {
        public int id, businessId;
        public String name, date, start, end, clr, description, note;
        public Integer teacherId, roomId;
        public int capacity;
        /** Students booked through the app (book_class / mass_booking). */
        public List<Integer> bookingIds = new ArrayList<>();
        /** Students booked outside the app (seeded attendees). */
        public List<Integer> attendeeIds = new ArrayList<>();
        public List<Integer> waitingIds = new ArrayList<>();
        public List<Integer> cancelledIds = new ArrayList<>();
        /** Student id -> id of the ticket the booking used (null: booked without ticket). */
        public Map<Integer, Integer> ticketByStudent = new LinkedHashMap<>();

        public int students() { return bookingIds.size() + attendeeIds.size(); }

        public boolean isFull() { return capacity > 0 && students() >= capacity; }

        public boolean isBooked(int studentId) {
            return bookingIds.contains(studentId) || attendeeIds.contains(studentId);
        }
    }

    public static final class Business {
        public int id;
        public String name, email, bEmail, address, city, phone, web, fb, insta, twitter, logo, photo,
                banner, type, bType, cur, canPolicy, description, info, hours, termsLink, stripeId, pubKey;
        public Integer maxCanc, maxCancDays;
        public boolean allowFreeReg, allowOverbooking, showBookAll = true, acceptedTerms = true,
                requiredFieldsCompleted = true;
        public List<String> requiredFields;
        public List<Teacher> teachers;
        public List<Room> rooms;
        public List<TicketType> ticketTypes;
        public List<ClassType> classTypes;
        public List<Rule> timetable;
        public List<Student> students;
        /** Generated classes, ordered by date and start. */
        public List<YClass> classes = new ArrayList<>();
        /** Monday of the last generated week (null before the first). */
        transient LocalDate generatedUntil;
    }

    public static final class Invite { public String code, email, name; public Integer businessId; }

    static final class NextIds { int user = 2001, student = 601, ticket = 9101, yclass = 5001, transaction = 70001; }

    static final class Seed {
        int weeksAhead = 3;
        NextIds nextIds;
        List<User> users;
        List<Invite> invites;
        List<Business> businesses;
    }

    /** An HTTP error the server answers with (401, 403, 404, 422 ...). */
    static final class Problem extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Problem(int code, String message) { super(message); this.code = code; }
    }

    /** Outcome of a booking action: what to tell the user, and the tickets to choose from. */
    static final class Outcome {
        final String message;
        final List<Ticket> availableTickets;
        Outcome(String message) { this(message, null); }
        Outcome(String message, List<Ticket> availableTickets) {
            this.message = message;
            this.availableTickets = availableTickets;
        }
    }

    // ---------------------------------------------------------------------------------- state

    final int weeksAhead;
    final NextIds next;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Business> businesses = new LinkedHashMap<>();
    final Map<String, Invite> invites = new LinkedHashMap<>();
    /** auth token -> user id */
    final Map<String, Integer> tokens = new HashMap<>();
    /** lower-cased email -> reset token */
    final Map<String, String> resetTokens = new HashMap<>();
    /** transaction id -> business id, made by create_payment */
    final Map<Integer, Integer> transactions = new HashMap<>();
    private String lastResetToken;
    private final SecureRandom random = new SecureRandom();

    private StubState(Seed seed) {
        LocalDate today = today();
        weeksAhead = seed.weeksAhead;
        next = seed.nextIds != null ? seed.nextIds : new NextIds();
        for (User u : list(seed.users)) {
            if (u.userType == null) u.userType = "";
            users.put(u.id, u);
        }
        for (Invite i : list(seed.invites)) invites.put(i.code, i);
        for (Business b : list(seed.businesses)) {
            b.requiredFields = list(b.requiredFields);
            b.teachers = list(b.teachers);
            b.rooms = list(b.rooms);
            b.ticketTypes = list(b.ticketTypes);
            b.classTypes = list(b.classTypes);
            for (ClassType ct : b.classTypes) {
                ct.rules = list(ct.rules);
                ct.specialTickets = list(ct.specialTickets);
            }
            b.timetable = list(b.timetable);
            b.timetable.sort(Comparator.comparingInt((Rule r) -> r.weekday).thenComparing(r -> r.start));
            b.students = list(b.students);
            for (Student s : b.students) {
                s.tickets = list(s.tickets);
                for (Ticket t : s.tickets) {
                    t.studentId = s.id;
                    t.start = seedDate(t.start, today);
                    t.end = seedDate(t.end, today);
                    t.purchaseDate = seedDate(t.purchaseDate, today);
                    if (t.totalClasses == null) t.totalClasses = t.classesLeft;
                }
            }
            b.classes = new ArrayList<>();
            businesses.put(b.id, b);
        }
        ensureClasses();
    }

    /** Fresh state from the seed.json on the class path (next to this class's package root). */
    static StubState loadSeed() {
        InputStream in = StubState.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IllegalStateException("seed.json is not on the class path (stubs/server/seed.json)");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            return new StubState(gson.fromJson(r, Seed.class));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    private static <T> List<T> list(List<T> l) { return l == null ? new ArrayList<>() : l; }

    static LocalDate today() { return LocalDate.now(); }

    /** "today", "today+N", "today-N" or a date in yyyy-MM-dd; null stays null. */
    private static String seedDate(String s, LocalDate today) {
        if (s == null || s.isEmpty()) return null;
        if (s.startsWith("today")) {
            String rest = s.substring(5).trim();
            long days = rest.isEmpty() ? 0 : Long.parseLong(rest.startsWith("+") ? rest.substring(1) : rest);
            return today.plusDays(days).format(DB_DATE);
        }
        return LocalDate.parse(s, DB_DATE).format(DB_DATE);
    }

    /** A date as the app sends it ("dd.MM.yyyy" or "yyyy-MM-dd") in yyyy-MM-dd; 422 if neither. */
    static String parseAppDate(String s) {
        if (s == null || s.trim().isEmpty()) return null;
        String v = s.trim();
        try {
            return LocalDate.parse(v, DB_DATE).format(DB_DATE);
        } catch (DateTimeParseException e) {
            try {
                return LocalDate.parse(v, DISPLAY_DATE).format(DB_DATE);
            } catch (DateTimeParseException e2) {
                throw new Problem(422, "unreadable date: " + s);
            }
        }
    }

    static LocalDate weekStart(int shift) {
        return today().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(shift);
    }

    /** Generates the weekly classes up to weeksAhead weeks after the current one. */
    void ensureClasses() {
        LocalDate lastWeek = weekStart(weeksAhead);
        for (Business b : businesses.values()) {
            while (b.generatedUntil == null || b.generatedUntil.isBefore(lastWeek)) {
                LocalDate monday = b.generatedUntil == null ? weekStart(0) : b.generatedUntil.plusWeeks(1);
                for (Rule r : b.timetable) {
                    YClass c = new YClass();
                    c.id = next.yclass++;
                    c.businessId = b.id;
                    c.name = r.name;
                    c.date = monday.plusDays(r.weekday - 1).format(DB_DATE);
                    c.start = r.start;
                    c.end = r.end;
                    c.teacherId = r.teacherId;
                    c.roomId = r.roomId;
                    c.capacity = r.capacity == null ? 0 : r.capacity;
                    c.clr = r.clr;
                    c.description = r.description;
                    c.note = r.note;
                    c.attendeeIds.addAll(list(r.attendees));
                    c.waitingIds.addAll(list(r.waiting));
                    b.classes.add(c);
                }
                b.generatedUntil = monday;
            }
        }
    }

    // ------------------------------------------------------------------------------- lookups

    String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    User userByEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    User userByToken(String token) {
        if (token == null) return null;
        String t = token.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        Integer id = tokens.get(t);
        return id == null ? null : users.get(id);
    }

    String issueToken(User u) {
        String token = randomToken(20);
        tokens.put(token, u.id);
        return token;
    }

    Business businessOr404(Integer id) {
        Business b = id == null ? null : businesses.get(id);
        if (b == null) throw new Problem(404, "no business " + id);
        return b;
    }

    YClass classOr404(int id) {
        for (Business b : businesses.values()) for (YClass c : b.classes) if (c.id == id) return c;
        throw new Problem(404, "no class " + id);
    }

    Teacher teacher(Business b, Integer id) {
        if (id == null) return null;
        for (Teacher t : b.teachers) if (t.id == id) return t;
        return null;
    }

    Room room(Business b, Integer id) {
        if (id == null) return null;
        for (Room r : b.rooms) if (r.id == id) return r;
        return null;
    }

    TicketType ticketType(Business b, Integer id) {
        if (id == null) return null;
        for (TicketType t : b.ticketTypes) if (t.id == id) return t;
        return null;
    }

    /** The class type of a class: matched by name, ignoring case, as the app does. */
    ClassType classType(Business b, YClass c) {
        for (ClassType ct : b.classTypes) if (ct.name != null && ct.name.equalsIgnoreCase(c.name)) return ct;
        return null;
    }

    Student studentById(Business b, Integer id) {
        if (id == null) return null;
        for (Student s : b.students) if (s.id == id) return s;
        return null;
    }

    Student studentOfUser(Business b, int userId) {
        for (Student s : b.students) if (s.userId != null && s.userId == userId) return s;
        return null;
    }

    /**
     * The user's client record in the business; with create, makes one (taking over a client
     * record without app account that has the user's email, or a new one from the profile).
     */
    Student clientOf(Business b, User u, boolean create) {
        Student s = studentOfUser(b, u.id);
        if (s != null || !create) return s;
        for (Student x : b.students) {
            if (x.userId == null && x.email != null && x.email.equalsIgnoreCase(u.email)) {
                x.userId = u.id;
                return x;
            }
        }
        s = new Student();
        s.id = next.student++;
        s.userId = u.id;
        s.name = u.name;
        s.email = u.email;
        s.phone = u.phone;
        s.address = u.address;
        s.bd = u.bd;
        s.photo = u.photo;
        s.tickets = new ArrayList<>();
        b.students.add(s);
        return s;
    }

    /** Classes from today on, ordered by date and start. */
    List<YClass> comingClasses(Business b) {
        String today = today().format(DB_DATE);
        List<YClass> out = new ArrayList<>();
        for (YClass c : b.classes) if (c.date.compareTo(today) >= 0) out.add(c);
        out.sort(CLASS_ORDER);
        return out;
    }

    List<YClass> weekClasses(Business b, int shift) {
        String from = weekStart(shift).format(DB_DATE), to = weekStart(shift).plusDays(6).format(DB_DATE);
        List<YClass> out = new ArrayList<>();
        for (YClass c : b.classes) if (c.date.compareTo(from) >= 0 && c.date.compareTo(to) <= 0) out.add(c);
        out.sort(CLASS_ORDER);
        return out;
    }

    static final Comparator<YClass> CLASS_ORDER =
            Comparator.comparing((YClass c) -> c.date).thenComparing(c -> c.start).thenComparingInt(c -> c.id);

    // -------------------------------------------------------------------------------- tickets

    /** Currently usable: not archived, not ended, classes left. */
    static boolean isActive(Ticket t) {
        String today = today().format(DB_DATE);
        return !t.isArchived && (t.end == null || t.end.compareTo(today) >= 0) && hasClassesLeft(t);
    }

    static boolean hasClassesLeft(Ticket t) {
        return t.classesLeft == null || t.classesLeft == UNLIMITED || t.classesLeft > 0;
    }

    /** The student's tickets valid for the class: dates, classes left, the class type's special tickets. */
    List<Ticket> validTickets(Business b, Student s, YClass c) {
        ClassType ct = classType(b, c);
        List<Ticket> out = new ArrayList<>();
        for (Ticket t : s.tickets) {
            if (t.isArchived || !hasClassesLeft(t)) continue;
            if (t.start != null && c.date.compareTo(t.start) < 0) continue;
            if (t.end != null && c.date.compareTo(t.end) > 0) continue;
            if (ct != null && !ct.specialTickets.isEmpty() && (t.ttId == null || !ct.specialTickets.contains(t.ttId))) continue;
            out.add(t);
        }
        // the one that runs out first comes first
        out.sort(Comparator.comparing((Ticket t) -> t.end == null ? "9999-12-31" : t.end).thenComparingInt(t -> t.id));
        return out;
    }

    private static String describe(YClass c) { return c.name + " on " + c.date + " at " + c.start; }

    private static String ticketName(Ticket t) { return t.name + " (#" + t.id + ")"; }

    private static String leftText(Ticket t) {
        if (t.classesLeft == null || t.classesLeft == UNLIMITED) return "unlimited classes";
        return t.classesLeft + (t.classesLeft == 1 ? " class" : " classes") + " left";
    }

    private void doBook(YClass c, Student s, Ticket t) {
        c.bookingIds.add(s.id);
        c.ticketByStudent.put(s.id, t == null ? null : t.id);
        c.waitingIds.remove(Integer.valueOf(s.id));
        c.cancelledIds.remove(Integer.valueOf(s.id));
        if (t != null && t.classesLeft != null && t.classesLeft != UNLIMITED) t.classesLeft--;
    }

    // ------------------------------------------------------------------------------- bookings

    Outcome bookClass(Business b, YClass c, User u, Integer ticketId) {
        Student s = clientOf(b, u, true);
        if (c.isBooked(s.id)) return new Outcome("You are already booked for " + describe(c) + ".");
        if (c.date.compareTo(today().format(DB_DATE)) < 0) return new Outcome(describe(c) + " has already taken place.");
        if (c.isFull() && !b.allowOverbooking) {
            return new Outcome(describe(c) + " is full (" + c.students() + "/" + c.capacity + "). You can join the waiting list.");
        }
        List<Ticket> valid = validTickets(b, s, c);
        Ticket use;
        if (ticketId != null) {
            use = null;
            for (Ticket t : valid) if (t.id == ticketId) use = t;
            if (use == null) return new Outcome("Ticket #" + ticketId + " is not valid for " + describe(c) + ".");
        } else if (valid.isEmpty()) {
            if (b.allowFreeReg) {
                doBook(c, s, null);
                return new Outcome("You are booked for " + describe(c) + " (free registration).");
            }
            return new Outcome("You have no valid ticket for " + describe(c) + ". Buy a ticket to book it.");
        } else if (valid.size() > 1) {
            return new Outcome("You have " + valid.size() + " valid tickets for " + describe(c)
                    + ". Choose the ticket to book it with.", valid);
        } else {
            use = valid.get(0);
        }
        doBook(c, s, use);
        return new Outcome("You are booked for " + describe(c) + " with " + ticketName(use) + ", " + leftText(use) + ".");
    }

    /** Books every coming class with the same name as c (c included). */
    Outcome massBooking(Business b, YClass c, User u) {
        Student s = clientOf(b, u, true);
        List<String> booked = new ArrayList<>();
        int already = 0, full = 0, noTicket = 0;
        for (YClass x : comingClasses(b)) {
            if (x.name == null || !x.name.equalsIgnoreCase(c.name)) continue;
            if (x.isBooked(s.id)) { already++; continue; }
            if (x.isFull() && !b.allowOverbooking) { full++; continue; }
            List<Ticket> valid = validTickets(b, s, x);
            if (valid.isEmpty() && !b.allowFreeReg) { noTicket++; continue; }
            Ticket use = valid.isEmpty() ? null : valid.get(0);
            doBook(x, s, use);
            booked.add(x.date + " " + x.start);
        }
        StringBuilder m = new StringBuilder();
        if (booked.isEmpty()) m.append("No class of ").append(c.name).append(" was booked.");
        else m.append("You are booked for ").append(booked.size()).append(booked.size() == 1 ? " class" : " classes")
                .append(" of ").append(c.name).append(": ").append(String.join(", ", booked)).append(".");
        if (already > 0) m.append(" Already booked: ").append(already).append(".");
        if (full > 0) m.append(" Full: ").append(full).append(".");
        if (noTicket > 0) m.append(" Without a valid ticket: ").append(noTicket).append(".");
        return new Outcome(m.toString());
    }

    Outcome unbookClass(Business b, YClass c, User u) {
        Student s = clientOf(b, u, false);
        if (s == null || !c.bookingIds.contains(s.id)) return new Outcome("You are not booked for " + describe(c) + ".");
        c.bookingIds.remove(Integer.valueOf(s.id));
        Integer ticketId = c.ticketByStudent.remove(s.id);
        if (!c.cancelledIds.contains(s.id)) c.cancelledIds.add(s.id);
        Ticket t = null;
        if (ticketId != null) for (Ticket x : s.tickets) if (x.id == ticketId) t = x;
        if (t != null && t.classesLeft != null && t.classesLeft != UNLIMITED) t.classesLeft++;
        return new Outcome("Your booking for " + describe(c) + " is cancelled"
                + (t != null ? "; the class went back to " + ticketName(t) + ", " + leftText(t) + "." : "."));
    }

    Outcome addToWaiting(Business b, YClass c, User u) {
        Student s = clientOf(b, u, true);
        if (c.isBooked(s.id)) return new Outcome("You are already booked for " + describe(c) + ".");
        if (c.waitingIds.contains(s.id)) {
            return new Outcome("You are already on the waiting list for " + describe(c)
                    + ", position " + (c.waitingIds.indexOf(s.id) + 1) + ".");
        }
        if (!c.isFull()) return new Outcome(describe(c) + " still has free places; book it instead.");
        c.waitingIds.add(s.id);
        return new Outcome("You are on the waiting list for " + describe(c) + ", position " + c.waitingIds.size() + ".");
    }

    Outcome leaveWaiting(Business b, YClass c, User u) {
        Student s = clientOf(b, u, false);
        if (s == null || !c.waitingIds.remove(Integer.valueOf(s.id))) {
            return new Outcome("You are not on the waiting list for " + describe(c) + ".");
        }
        return new Outcome("You left the waiting list for " + describe(c) + ".");
    }

    Outcome createAccount(Business b, User u) {
        if (studentOfUser(b, u.id) != null) return new Outcome("You are already a client of " + b.name + ".");
        clientOf(b, u, true);
        return new Outcome("Welcome to " + b.name + "! You are now a client.");
    }

    // ----------------------------------------------------------------------- public read API

    /** The user with this email (any case), or null. */
    public synchronized User user(String email) { return userByEmail(email); }

    public synchronized Business business(int id) { return businesses.get(id); }

    /** The user's client record (with its tickets) in the business, or null if not a client. */
    public synchronized Student student(int businessId, int userId) {
        Business b = businesses.get(businessId);
        return b == null ? null : studentOfUser(b, userId);
    }

    /** The class with this id (bookingIds, attendeeIds, waitingIds ...), or null. */
    public synchronized YClass yclass(int classId) {
        for (Business b : businesses.values()) for (YClass c : b.classes) if (c.id == classId) return c;
        return null;
    }

    /** All generated classes of the business, by date and start (a copy of the list). */
    public synchronized List<YClass> classes(int businessId) {
        Business b = businesses.get(businessId);
        return b == null ? new ArrayList<>() : new ArrayList<>(b.classes);
    }

    /** The token made by the last password/forgot call, or null. */
    public synchronized String lastResetToken() { return lastResetToken; }

    synchronized void setLastResetToken(String token) { lastResetToken = token; }
}
