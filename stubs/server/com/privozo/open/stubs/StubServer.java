/*
 * Stub of the app's REST server: a small working replacement for tests and local runs, since the
 * real server can't be had. It serves the paths of the app's Retrofit interfaces (UserApi,
 * BusinessApi, ClassApi, ClassTypeApi, StudentsApi) on localhost, in the JSON
 * shapes the app's data classes read, and computes every answer from in-memory state
 * (StubState) seeded from seed.json; nothing is canned.
 *
 * Built on okhttp's MockWebServer with a Dispatcher that computes the answers, so error answers
 * carry the reason phrase Retrofit reports ("HTTP 422 Unprocessable Entity").
 *
 * Tests (same JVM): StubServer.start(18089); StubServer.reset(); ... StubServer.state().
 * Local run: main() listens on 18089 (or args[0]) until killed.
 *
 * Auth: login answers an auth_token; every call except login, signup, the invite check, forgot
 * and reset needs it, raw, in the Authorization header (401 without) and acts for its user.
 */
package com.privozo.open.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import com.privozo.open.stubs.StubState.Business;
import com.privozo.open.stubs.StubState.ClassType;
import com.privozo.open.stubs.StubState.Invite;
import com.privozo.open.stubs.StubState.Outcome;
import com.privozo.open.stubs.StubState.Problem;
import com.privozo.open.stubs.StubState.Room;
import com.privozo.open.stubs.StubState.Student;
import com.privozo.open.stubs.StubState.Teacher;
import com.privozo.open.stubs.StubState.Ticket;
import com.privozo.open.stubs.StubState.TicketType;
import com.privozo.open.stubs.StubState.User;
import com.privozo.open.stubs.StubState.YClass;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StubServer {

    public static final int DEFAULT_PORT = 18089;

    private static MockWebServer server;
    private static volatile StubState state;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Kept so the level set on it stays (java.util.logging holds loggers weakly). */
    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());
    /**
     * A JVM-wide handle to stop a server started by a copy of this class in another class loader
     * (e.g. another Robolectric sandbox), so start() can take the port over.
     */
    private static final String STOPPER_KEY = "com.privozo.open.stubs.StubServer.stopper";
    private static final Runnable STOPPER = StubServer::stop;

    private StubServer() {}

    // ------------------------------------------------------------------------ lifecycle API

    /** Starts listening on localhost:port with fresh seed state; does nothing if already running. */
    public static synchronized void start(int port) {
        if (server != null) return;
        if (state == null) state = StubState.loadSeed();
        Object other = System.getProperties().get(STOPPER_KEY);
        if (other instanceof Runnable && other != STOPPER) ((Runnable) other).run();
        MWS_LOG.setLevel(Level.WARNING);
        final MockWebServer s = new MockWebServer();
        s.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                MockResponse response = answer(request);
                s.takeRequest(0, TimeUnit.MILLISECONDS); // MockWebServer keeps every request otherwise
                return response;
            }
        });
        try {
            s.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on localhost:" + port, e);
        }
        server = s;
        System.getProperties().put(STOPPER_KEY, STOPPER);
    }

    /** Reloads the seed into fresh in-memory state (new ids, no tokens, no bookings). */
    public static synchronized void reset() {
        state = StubState.loadSeed();
    }

    public static synchronized void stop() {
        System.getProperties().remove(STOPPER_KEY, STOPPER);
        if (server == null) return;
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
        server = null;
    }

    /** The current state, for tests to read (see StubState's public accessors). */
    public static StubState state() {
        StubState current = state;
        if (current != null) return current;
        synchronized (StubServer.class) {
            if (state == null) state = StubState.loadSeed();
            return state;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stub REST server listening on http://localhost:" + port + "/ (Ctrl-C to stop)");
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------------------ routing

    private static final Pattern USER = Pattern.compile("/users/(-?\\d+)\\.json");
    private static final Pattern USER_LOCALE = Pattern.compile("/users/(-?\\d+)/update_locale\\.json");
    private static final Pattern USER_BOOKINGS = Pattern.compile("/users/(-?\\d+)/bookings\\.json");
    private static final Pattern BUSINESS = Pattern.compile("/businesses/(-?\\d+)\\.json");
    private static final Pattern CLASS_ACTION = Pattern.compile(
            "/yclasses/(-?\\d+)/(book_class|mass_booking|unbook_class|add_to_waiting|leave_waiting)\\.json");
    private static final Pattern STUDENT = Pattern.compile("/students/(-?\\d+)\\.json");
    private static final Pattern STUDENT_PHOTO = Pattern.compile("/students/(-?\\d+)/update_photo\\.json");

    private static MockResponse answer(RecordedRequest req) {
        StubState st = state();
        try {
            synchronized (st) {
                st.ensureClasses();
                return route(st, new Req(req));
            }
        } catch (Problem p) {
            return error(p.code, p.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return error(500, e.toString());
        }
    }

    private static MockResponse route(StubState st, Req r) {
        String p = r.path;
        Matcher m;
        // without token
        if (p.equals("/auth/login.json")) { r.method("POST"); return login(st, r); }
        if (p.equals("/signup.json")) { r.method("POST"); return signUp(st, r); }
        if (p.equals("/auth/auth_with_invite.json")) { r.method("GET"); return inviteCheck(st, r); }
        if (p.equals("/password/forgot.json")) { r.method("POST"); return forgot(st, r); }
        if (p.equals("/password/reset.json")) { r.method("POST"); return resetPassword(st, r); }
        // with token
        if (p.equals("/users/rem_account.json")) { r.method("POST"); return removeAccount(st, r, auth(st, r)); }
        if ((m = USER.matcher(p)).matches()) {
            User u = self(st, r, m);
            if (r.is("GET")) return ok(userResponse(st, u, null));
            r.method("PUT");
            return updateUser(st, r, u);
        }
        if ((m = USER_LOCALE.matcher(p)).matches()) {
            r.method("PUT");
            User u = self(st, r, m);
            String locale = r.query("locale");
            if (locale != null && !locale.isEmpty()) u.locale = locale;
            return ok(userResponse(st, u, "Language set to " + u.locale + "."));
        }
        if ((m = USER_BOOKINGS.matcher(p)).matches()) { r.method("GET"); return bookings(st, r, m); }
        if (p.equals("/businesses/create_account.json")) {
            r.method("POST");
            User u = auth(st, r);
            Business b = st.businessOr404(r.queryInt("business_id"));
            Outcome o = st.createAccount(b, u);
            return ok(businessJson(st, b, u, o.message, null));
        }
        if (p.equals("/businesses/create_ticket.json")) { r.method("POST"); return createTicket(st, r, auth(st, r)); }
        if ((m = BUSINESS.matcher(p)).matches()) {
            r.method("GET");
            User u = auth(st, r);
            return ok(businessJson(st, st.businessOr404(Integer.parseInt(m.group(1))), u, null, null));
        }
        if (p.equals("/yclasses/schedule.json") || p.equals("/yclasses/client_schedule.json")) {
            r.method("GET");
            auth(st, r);
            Business b = st.businessOr404(r.queryInt("business_id"));
            Integer shift = r.queryInt("shift");
            return ok(scheduleJson(st, b, shift == null ? 0 : shift));
        }
        if ((m = CLASS_ACTION.matcher(p)).matches()) { r.method("PUT"); return classAction(st, r, m); }
        if (p.equals("/class_types.json")) {
            r.method("GET");
            User u = auth(st, r);
            Business b = businessOfCaller(st, r, u);
            JsonArray a = new JsonArray();
            for (ClassType ct : b.classTypes) a.add(classTypeJson(st, b, ct));
            return ok(a);
        }
        if ((m = STUDENT.matcher(p)).matches()) {
            User u = auth(st, r);
            Business b = st.businessOr404(r.queryInt("business_id"));
            Student s = studentFor(st, b, u, Integer.parseInt(m.group(1)));
            if (r.is("GET")) return ok(studentJson(s));
            r.method("PUT");
            JsonObject body = r.json();
            String v;
            if ((v = str(body, "name")) != null) s.name = v;
            if ((v = str(body, "email")) != null) s.email = v;
            if ((v = str(body, "phone")) != null) s.phone = v;
            if ((v = str(body, "address")) != null) s.address = v;
            if ((v = str(body, "bd")) != null) s.bd = v;
            if ((v = str(body, "photo")) != null) s.photo = v;
            return ok(studentJson(s));
        }
        if ((m = STUDENT_PHOTO.matcher(p)).matches()) {
            r.method("PUT");
            User u = auth(st, r);
            Business b = st.businessOr404(r.queryInt("business_id"));
            Student s = studentFor(st, b, u, Integer.parseInt(m.group(1)));
            String photo = r.query("photo");
            if (photo == null) throw new Problem(422, "photo is missing");
            s.photo = photo;
            return ok(studentJson(s));
        }
        if (p.equals("/products/create_payment.json")) {
            r.method("POST");
            auth(st, r);
            Business b = st.businessOr404(r.queryInt("business_id"));
            int id = st.next.transaction++;
            st.transactions.put(id, b.id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            return ok(o);
        }
        throw new Problem(404, "no such path: " + r.method + " " + p);
    }

    // --------------------------------------------------------------------------------- auth

    private static User auth(StubState st, Req r) {
        User u = st.userByToken(r.header("Authorization"));
        if (u == null) throw new Problem(401, "a valid auth token is needed in the Authorization header");
        return u;
    }

    /** /users/{id}...: the caller's own account only. */
    private static User self(StubState st, Req r, Matcher m) {
        User u = auth(st, r);
        if (Integer.parseInt(m.group(1)) != u.id) throw new Problem(403, "that is not your account");
        return u;
    }

    /** The user a booking call acts for: the caller, or (for the business's own account) any user. */
    private static User actor(StubState st, User caller, Business b, Integer userId) {
        if (userId == null || userId == caller.id) return caller;
        User other = st.users.get(userId);
        if (other == null) throw new Problem(404, "no user " + userId);
        if (!Objects.equals(caller.businessId, b.id)) throw new Problem(403, "you can act only for yourself");
        return other;
    }

    /** The business named by business_id, else the caller's own business, else the first one (688). */
    private static Business businessOfCaller(StubState st, Req r, User u) {
        Integer id = r.queryInt("business_id");
        if (id == null) id = u.businessId;
        if (id == null && !st.businesses.isEmpty()) id = st.businesses.keySet().iterator().next();
        return st.businessOr404(id);
    }

    /** A client of the business that the caller may see: their own record, or any for the business account. */
    private static Student studentFor(StubState st, Business b, User caller, int studentId) {
        Student s = st.studentById(b, studentId);
        if (s == null) throw new Problem(404, "no student " + studentId + " in business " + b.id);
        if (!Objects.equals(s.userId, caller.id) && !Objects.equals(caller.businessId, b.id)) {
            throw new Problem(403, "that is not your client account");
        }
        return s;
    }

    // ------------------------------------------------------------------------- user account

    private static MockResponse login(StubState st, Req r) {
        JsonObject body = r.json();
        User u = st.userByEmail(str(body, "email"));
        if (u == null) throw new Problem(404, "no account with this email");
        if (!Objects.equals(u.password, str(body, "password"))) throw new Problem(401, "wrong password");
        String locale = str(body, "locale");
        if (locale != null && !locale.isEmpty()) u.locale = locale;
        JsonObject o = new JsonObject();
        o.add("user", userJson(st, u));
        o.addProperty("auth_token", st.issueToken(u));
        return ok(o);
    }

    private static MockResponse signUp(StubState st, Req r) {
        JsonObject body = r.json();
        String email = str(body, "email"), password = str(body, "password");
        String confirmation = str(body, "password_confirmation");
        if (email == null || !email.contains("@")) throw new Problem(422, "a valid email is needed");
        if (password == null || password.isEmpty()) throw new Problem(422, "a password is needed");
        if (confirmation != null && !confirmation.equals(password)) throw new Problem(422, "the passwords differ");
        if (st.userByEmail(email) != null) throw new Problem(422, "email has already been taken");
        User u = new User();
        u.id = st.next.user++;
        u.email = email.trim();
        u.password = password;
        String name = str(body, "name");
        u.name = name == null || name.isEmpty() ? u.email.substring(0, u.email.indexOf('@')) : name;
        u.bd = str(body, "birthday");
        u.locale = str(body, "local");
        u.photo = "";
        u.userType = "";
        st.users.put(u.id, u);
        // clients the businesses already have under this email become this user's
        for (Business b : st.businesses.values()) {
            for (Student s : b.students) {
                if (s.userId == null && u.email.equalsIgnoreCase(s.email)) s.userId = u.id;
            }
        }
        System.out.println("[stub server] signed up " + u.email + " as user " + u.id);
        return ok(userResponse(st, u, "Welcome, " + u.name + "!"));
    }

    private static MockResponse inviteCheck(StubState st, Req r) {
        String code = r.query("invite");
        Invite i = code == null ? null : st.invites.get(code.trim());
        JsonObject o = new JsonObject();
        o.addProperty("email", i == null || i.email == null ? "" : i.email);
        o.addProperty("name", i == null || i.name == null ? "" : i.name);
        return ok(o);
    }

    private static MockResponse forgot(StubState st, Req r) {
        User u = st.userByEmail(str(r.json(), "email"));
        if (u == null) throw new Problem(404, "no account with this email");
        String token = st.randomToken(4);
        st.resetTokens.put(u.email.toLowerCase(Locale.ROOT), token);
        st.setLastResetToken(token);
        System.out.println("[stub server] mail to " + u.email + "\n"
                + "  Subject: Reset your password\n"
                + "  Hello " + u.name + ", use this code to set a new password: " + token);
        return ok(new JsonObject());
    }

    private static MockResponse resetPassword(StubState st, Req r) {
        JsonObject body = r.json();
        String email = str(body, "email"), token = str(body, "token"), password = str(body, "password");
        User u = st.userByEmail(email);
        String expected = u == null ? null : st.resetTokens.get(u.email.toLowerCase(Locale.ROOT));
        if (expected == null || token == null || !expected.equals(token.trim())) {
            throw new Problem(422, "email and reset code don't match");
        }
        if (password == null || password.isEmpty()) throw new Problem(422, "a password is needed");
        u.password = password;
        st.resetTokens.remove(u.email.toLowerCase(Locale.ROOT));
        return ok(new JsonObject());
    }

    private static MockResponse removeAccount(StubState st, Req r, User u) {
        st.users.remove(u.id);
        st.tokens.values().removeIf(id -> id == u.id);
        if (u.email != null) st.resetTokens.remove(u.email.toLowerCase(Locale.ROOT));
        for (Business b : st.businesses.values()) {
            for (Student s : b.students) if (Objects.equals(s.userId, u.id)) s.userId = null;
        }
        return ok(new JsonObject());
    }

    /** PUT /users/{id}.json: ProfileData fields, or a map such as {"photo": url}. */
    private static MockResponse updateUser(StubState st, Req r, User u) {
        JsonObject body = r.json();
        String email = str(body, "email");
        if (email != null) {
            if (!email.contains("@")) throw new Problem(422, "a valid email is needed");
            User other = st.userByEmail(email);
            if (other != null && other != u) throw new Problem(422, "email has already been taken");
        }
        String v;
        if (email != null) u.email = email.trim();
        if ((v = str(body, "name")) != null) u.name = v;
        if ((v = str(body, "phone")) != null) u.phone = v;
        if ((v = str(body, "address")) != null) u.address = v;
        if ((v = str(body, "bd")) != null) u.bd = v;
        if ((v = str(body, "photo")) != null) u.photo = v;
        if ((v = str(body, "city")) != null) u.city = v;
        if ((v = str(body, "web")) != null) u.web = v;
        if ((v = str(body, "inj")) != null) u.inj = v;
        if ((v = str(body, "locale")) != null) u.locale = v;
        return ok(userResponse(st, u, "Profile saved."));
    }

    /** GET /users/{id}/bookings.json: the user's coming bookings in every business. */
    private static MockResponse bookings(StubState st, Req r, Matcher m) {
        User caller = auth(st, r);
        int userId = Integer.parseInt(m.group(1));
        if (userId != caller.id && caller.businessId == null) throw new Problem(403, "those are not your bookings");
        if (!st.users.containsKey(userId)) throw new Problem(404, "no user " + userId);
        JsonArray a = new JsonArray();
        for (Business b : st.businesses.values()) {
            Student s = st.studentOfUser(b, userId);
            if (s == null) continue;
            for (YClass c : st.comingClasses(b)) {
                if (!c.isBooked(s.id)) continue;
                JsonObject o = new JsonObject();
                put(o, "id", c.id);
                put(o, "name", c.name);
                put(o, "date", c.date);
                put(o, "start", c.start);
                put(o, "end", c.end);
                Teacher t = st.teacher(b, c.teacherId);
                Room room = st.room(b, c.roomId);
                put(o, "teacher_name", t == null ? null : t.name);
                put(o, "teacher_photo", t == null ? null : t.photo);
                put(o, "room", room == null ? null : room.name);
                put(o, "business_id", b.id);
                a.add(o);
            }
        }
        return ok(a);
    }

    // ------------------------------------------------------------------------------ booking

    private static MockResponse classAction(StubState st, Req r, Matcher m) {
        User caller = auth(st, r);
        YClass c = st.classOr404(Integer.parseInt(m.group(1)));
        String action = m.group(2);
        boolean unbook = action.equals("unbook_class");
        // unbook_class sends the business id as user_id and the user as student_user_id
        Integer businessId = r.queryInt(unbook ? "user_id" : "business_id");
        if (businessId != null && businessId != c.businessId) throw new Problem(404, "no class " + c.id + " in business " + businessId);
        Business b = st.businessOr404(c.businessId);
        User u = actor(st, caller, b, r.queryInt(unbook ? "student_user_id" : "user_student_id"));
        Outcome o;
        switch (action) {
            case "book_class": o = st.bookClass(b, c, u, r.queryInt("ticket_id")); break;
            case "mass_booking": o = st.massBooking(b, c, u); break;
            case "unbook_class": o = st.unbookClass(b, c, u); break;
            case "add_to_waiting": o = st.addToWaiting(b, c, u); break;
            default: o = st.leaveWaiting(b, c, u); break;
        }
        return ok(businessJson(st, b, u, o.message, o.availableTickets));
    }

    /** POST businesses/create_ticket.json: adds the bought ticket (the body, a TicketOpen) to the student. */
    private static MockResponse createTicket(StubState st, Req r, User caller) {
        Business b = st.businessOr404(r.queryInt("business_id"));
        Integer studentId = r.queryInt("student_id");
        Student s = studentId == null ? null : st.studentById(b, studentId);
        if (s != null) {
            if (!Objects.equals(s.userId, caller.id) && !Objects.equals(caller.businessId, b.id)) {
                throw new Problem(403, "that is not your client account");
            }
        } else {
            s = st.clientOf(b, actor(st, caller, b, r.queryInt("user_student_id")), true);
        }
        User viewer = s.userId != null && st.users.containsKey(s.userId) ? st.users.get(s.userId) : caller;
        JsonObject body = r.json();
        Integer transactionId = integer(body, "transaction_id");
        if (transactionId != null) {
            for (Student x : b.students) {
                for (Ticket t : x.tickets) {
                    if (transactionId.equals(t.transactionId)) {
                        return ok(businessJson(st, b, viewer, "This purchase was already added: " + t.name + ".", null));
                    }
                }
            }
        }
        TicketType tt = st.ticketType(b, integer(body, "tt_id"));
        Ticket t = new Ticket();
        t.id = st.next.ticket++;
        t.studentId = s.id;
        t.ttId = tt == null ? integer(body, "tt_id") : Integer.valueOf(tt.id);
        String name = str(body, "name");
        t.name = name != null && !name.isEmpty() ? name : tt != null ? tt.name : "Ticket";
        t.classesLeft = first(integer(body, "classes_left"), tt == null ? null : tt.classesLeft, StubState.UNLIMITED);
        t.totalClasses = first(integer(body, "total_classes"), t.classesLeft);
        String today = StubState.today().format(StubState.DB_DATE);
        t.start = first(StubState.parseAppDate(str(body, "start")), today);
        t.end = StubState.parseAppDate(str(body, "end"));
        if (t.end != null && t.end.compareTo(t.start) < 0) throw new Problem(422, "the ticket ends before it starts");
        t.purchaseDate = first(StubState.parseAppDate(str(body, "purchase_date")), today);
        t.price = first(dbl(body, "price"), tt == null ? null : tt.price, 0.0);
        t.duration = first(integer(body, "duration"), tt == null ? null : tt.duration);
        t.units = first(str(body, "units"), tt == null ? null : tt.units);
        t.startFirstDay = first(bool(body, "start_first_day"), tt == null ? null : tt.startFirstDay);
        t.isWorkshopTicket = first(bool(body, "is_workshop_ticket"), tt == null ? null : tt.isWorkshop, false);
        t.renewable = first(bool(body, "renewable"), tt == null ? null : tt.renewable, false);
        t.pt = first(str(body, "pt"), "n");
        t.note = str(body, "note");
        t.transactionId = transactionId;
        if (transactionId != null) st.transactions.remove(transactionId);
        s.tickets.add(t);
        String classes = t.classesLeft == StubState.UNLIMITED ? "unlimited classes" : t.classesLeft + " classes";
        String message = "Your ticket " + t.name + " (#" + t.id + ") is added: " + classes + ", valid from " + t.start
                + (t.end == null ? " without end" : " until " + t.end) + ".";
        return ok(businessJson(st, b, viewer, message, null));
    }

    // -------------------------------------------------------------------------------- JSON

    private static JsonObject userResponse(StubState st, User u, String message) {
        JsonObject o = new JsonObject();
        o.add("user", userJson(st, u));
        put(o, "message", message);
        return o;
    }

    private static JsonObject userJson(StubState st, User u) {
        JsonObject o = new JsonObject();
        put(o, "id", u.id);
        put(o, "name", u.name);
        put(o, "email", u.email);
        put(o, "address", u.address);
        put(o, "city", u.city);
        put(o, "phone", u.phone);
        put(o, "web", u.web);
        put(o, "bd", u.bd);
        put(o, "photo", u.photo);
        put(o, "inj", u.inj);
        put(o, "locale", u.locale);
        put(o, "user_type", u.userType == null ? "" : u.userType);
        put(o, "cur", u.cur);
        Business b = u.businessId == null ? null : st.businesses.get(u.businessId);
        if (b != null) {
            put(o, "b_email", b.bEmail);
            put(o, "logo", b.logo);
            put(o, "description", b.description);
            put(o, "can_policy", b.canPolicy);
            put(o, "b_type", b.bType);
            put(o, "allow_free_reg", b.allowFreeReg);
            put(o, "allow_overbooking", b.allowOverbooking);
            if (u.cur == null) put(o, "cur", b.cur);
            if (u.web == null) put(o, "web", b.web);
            if (u.photo == null) put(o, "photo", b.photo);
        }
        return o;
    }

    /** The business as the viewer sees it: their client id, tickets, and the classes from today on. */
    private static JsonObject businessJson(StubState st, Business b, User viewer, String message, List<Ticket> available) {
        Student s = viewer == null ? null : st.studentOfUser(b, viewer.id);
        JsonObject o = new JsonObject();
        put(o, "id", b.id);
        put(o, "name", b.name);
        put(o, "email", b.email);
        put(o, "address", b.address);
        put(o, "web", b.web);
        put(o, "city", b.city);
        put(o, "phone", b.phone);
        put(o, "b_email", b.bEmail);
        put(o, "logo", b.logo);
        put(o, "type", b.type);
        put(o, "cur", b.cur);
        put(o, "banner", b.banner);
        JsonArray tts = new JsonArray();
        for (TicketType tt : b.ticketTypes) tts.add(ticketTypeJson(tt));
        o.add("ticket_types", tts);
        JsonArray classes = new JsonArray();
        for (YClass c : st.comingClasses(b)) classes.add(classJson(st, b, c));
        o.add("classes", classes);
        JsonArray teachers = new JsonArray();
        for (Teacher t : b.teachers) {
            JsonObject x = new JsonObject();
            put(x, "id", t.id);
            put(x, "name", t.name);
            put(x, "photo", t.photo);
            put(x, "bio", t.bio);
            teachers.add(x);
        }
        o.add("teachers", teachers);
        put(o, "info", b.info);
        put(o, "hours", b.hours);
        if (s != null) put(o, "client_id", s.id);
        put(o, "photo", b.photo);
        put(o, "can_policy", b.canPolicy);
        put(o, "description", b.description);
        put(o, "b_type", b.bType);
        put(o, "allow_free_reg", b.allowFreeReg);
        put(o, "allow_overbooking", b.allowOverbooking);
        put(o, "return_message", message);
        put(o, "stripe_id", b.stripeId);
        JsonArray tickets = new JsonArray();
        if (s != null) for (Ticket t : s.tickets) if (!t.isArchived) tickets.add(ticketJson(t));
        o.add("cur_student_tickets", tickets);
        if (available != null) {
            JsonArray a = new JsonArray();
            for (Ticket t : available) a.add(ticketJson(t));
            o.add("available_tickets", a);
        }
        JsonArray cts = new JsonArray();
        for (ClassType ct : b.classTypes) cts.add(classTypeJson(st, b, ct));
        o.add("class_types", cts);
        put(o, "fb", b.fb);
        put(o, "insta", b.insta);
        put(o, "twitter", b.twitter);
        put(o, "max_canc", b.maxCanc);
        put(o, "max_canc_days", b.maxCancDays);
        put(o, "pub_key", b.pubKey);
        put(o, "accepted_terms", b.acceptedTerms);
        JsonArray required = new JsonArray();
        for (String f : b.requiredFields) required.add(f);
        o.add("required_fields", required);
        put(o, "terms_link", b.termsLink);
        put(o, "required_fields_completed", b.requiredFieldsCompleted);
        put(o, "show_book_all", b.showBookAll);
        JsonArray rooms = new JsonArray();
        for (Room room : b.rooms) {
            JsonObject x = new JsonObject();
            put(x, "id", room.id);
            put(x, "name", room.name);
            put(x, "main_room", room.mainRoom);
            rooms.add(x);
        }
        o.add("rooms", rooms);
        o.add("enrolments", new JsonArray());
        return o;
    }

    private static JsonObject scheduleJson(StubState st, Business b, int shift) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        for (YClass c : st.weekClasses(b, shift)) a.add(classJson(st, b, c));
        o.add("classes", a);
        put(o, "week_start", StubState.weekStart(shift).format(StubState.DB_DATE));
        put(o, "date_end", StubState.weekStart(shift).plusDays(6).format(StubState.DB_DATE));
        return o;
    }

    /** "[1, 2, 3]": the form ClassOpen's id lists are parsed from. */
    private static String ids(List<Integer> ids, String separator) {
        StringBuilder sb = new StringBuilder("[");
        for (Iterator<Integer> i = ids.iterator(); i.hasNext(); ) {
            sb.append(i.next());
            if (i.hasNext()) sb.append(separator);
        }
        return sb.append(']').toString();
    }

    private static JsonObject classJson(StubState st, Business b, YClass c) {
        Teacher t = st.teacher(b, c.teacherId);
        Room room = st.room(b, c.roomId);
        List<Integer> ticketIds = new ArrayList<>();
        for (Integer id : c.ticketByStudent.values()) if (id != null && !ticketIds.contains(id)) ticketIds.add(id);
        JsonObject o = new JsonObject();
        put(o, "id", c.id);
        put(o, "name", c.name);
        put(o, "date", c.date);
        put(o, "start", c.start);
        put(o, "end", c.end);
        put(o, "note", c.note);
        put(o, "isFree", false);
        put(o, "teacher_id", c.teacherId);
        put(o, "teacher_name", t == null ? null : t.name);
        put(o, "teacher_photo", t == null ? null : t.photo);
        put(o, "teacher", t == null ? null : t.name);
        put(o, "room", room == null ? null : room.name);
        put(o, "capacity", c.capacity);
        put(o, "description", c.description);
        put(o, "students", c.students());
        put(o, "clr", c.clr);
        put(o, "booking_ids", ids(c.bookingIds, ", "));
        put(o, "student_ids", ids(c.attendeeIds, ", "));
        put(o, "waiting_ids", ids(c.waitingIds, ", "));
        put(o, "cancelled_ids", ids(c.cancelledIds, ", "));
        put(o, "tickets", ids(ticketIds, ", "));
        put(o, "business_id", b.id);
        return o;
    }

    private static JsonObject ticketTypeJson(TicketType tt) {
        JsonObject o = new JsonObject();
        put(o, "id", tt.id);
        put(o, "name", tt.name);
        put(o, "duration", tt.duration);
        put(o, "units", tt.units);
        put(o, "price", tt.price);
        put(o, "class_types", tt.classTypes);
        put(o, "start_first_day", tt.startFirstDay);
        put(o, "classes_left", tt.classesLeft);
        put(o, "is_workshop", tt.isWorkshop);
        put(o, "renewable", tt.renewable);
        put(o, "whitelisted", tt.whitelisted);
        return o;
    }

    private static JsonObject classTypeJson(StubState st, Business b, ClassType ct) {
        JsonObject o = new JsonObject();
        put(o, "id", ct.id);
        put(o, "name", ct.name);
        JsonArray rules = new JsonArray();
        for (String rule : ct.rules) rules.add(rule);
        o.add("rules", rules);
        JsonArray special = new JsonArray();
        for (Integer id : ct.specialTickets) {
            TicketType tt = st.ticketType(b, id);
            if (tt != null) special.add(ticketTypeJson(tt));
        }
        o.add("special_tickets", special);
        return o;
    }

    private static JsonObject ticketJson(Ticket t) {
        JsonObject o = new JsonObject();
        put(o, "id", t.id);
        put(o, "name", t.name);
        put(o, "classes_left", t.classesLeft);
        put(o, "total_classes", t.totalClasses);
        put(o, "start", t.start);
        put(o, "end", t.end);
        put(o, "purchase_date", t.purchaseDate);
        put(o, "start_first_day", t.startFirstDay);
        put(o, "note", t.note);
        put(o, "is_workshop_ticket", t.isWorkshopTicket);
        put(o, "pt", t.pt);
        put(o, "student_id", t.studentId);
        put(o, "active", StubState.isActive(t));
        put(o, "is_archived", t.isArchived);
        put(o, "price", t.price);
        put(o, "duration", t.duration);
        put(o, "units", t.units);
        put(o, "tt_id", t.ttId);
        put(o, "renewable", t.renewable);
        put(o, "transaction_id", t.transactionId);
        return o;
    }

    private static JsonObject studentJson(Student s) {
        JsonObject o = new JsonObject();
        put(o, "id", s.id);
        put(o, "name", s.name);
        put(o, "email", s.email);
        put(o, "phone", s.phone);
        put(o, "address", s.address);
        put(o, "bd", s.bd);
        put(o, "photo", s.photo);
        put(o, "user_id", s.userId);
        return o;
    }

    // ------------------------------------------------------------------------------ helpers

    private static void put(JsonObject o, String key, Object value) {
        if (value == null) return;
        if (value instanceof Number) o.addProperty(key, (Number) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else o.addProperty(key, value.toString());
    }

    @SafeVarargs
    private static <T> T first(T... values) {
        for (T v : values) if (v != null) return v;
        return null;
    }

    private static JsonPrimitive prim(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsJsonPrimitive() : null;
    }

    private static String str(JsonObject o, String key) {
        JsonPrimitive p = prim(o, key);
        return p == null ? null : p.getAsString();
    }

    private static Integer integer(JsonObject o, String key) {
        Double d = dbl(o, key);
        return d == null ? null : d.intValue();
    }

    private static Double dbl(JsonObject o, String key) {
        JsonPrimitive p = prim(o, key);
        if (p == null || p.getAsString().trim().isEmpty()) return null;
        try {
            return Double.parseDouble(p.getAsString().trim());
        } catch (NumberFormatException e) {
            throw new Problem(422, key + " is not a number");
        }
    }

    private static Boolean bool(JsonObject o, String key) {
        JsonPrimitive p = prim(o, key);
        return p == null ? null : p.isBoolean() ? p.getAsBoolean() : Boolean.valueOf("true".equalsIgnoreCase(p.getAsString().trim()));
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 422: return "Unprocessable Entity";
            default: return "Internal Server Error";
        }
    }

    private static MockResponse respond(int code, JsonElement body) {
        return new MockResponse()
                .setStatus("HTTP/1.1 " + code + " " + reason(code))
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }

    private static MockResponse ok(JsonElement body) { return respond(200, body); }

    private static MockResponse error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message == null ? reason(code) : message);
        return respond(code, o);
    }

    /** One request: method, path, query, header and JSON body. */
    private static final class Req {
        final String method, path;
        final HttpUrl url;
        final RecordedRequest raw;

        Req(RecordedRequest raw) {
            this.raw = raw;
            this.method = raw.getMethod();
            this.url = raw.getRequestUrl();
            this.path = url.encodedPath();
        }

        boolean is(String m) { return method.equalsIgnoreCase(m); }

        void method(String m) {
            if (!is(m)) throw new Problem(405, method + " is not served on " + path + " (" + m + " is)");
        }

        String header(String name) { return raw.getHeader(name); }

        String query(String name) { return url.queryParameter(name); }

        Integer queryInt(String name) {
            String v = query(name);
            if (v == null || v.trim().isEmpty()) return null;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Problem(400, name + " is not a number: " + v);
            }
        }

        JsonObject json() {
            String body = raw.getBody().clone().readUtf8();
            if (body.trim().isEmpty()) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(body);
                if (!e.isJsonObject()) throw new Problem(422, "the body must be a JSON object");
                return e.getAsJsonObject();
            } catch (JsonSyntaxException e) {
                throw new Problem(422, "the body is not JSON");
            }
        }
    }
}
