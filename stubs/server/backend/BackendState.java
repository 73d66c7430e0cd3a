/*
 * Part of the project's stand-in backend for tests and the start command (not the real server):
 * the in-memory state seeded from stubs/server/seed.json and the reply to each request line.
 * See StubBackend for the API.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** All state and replies. Every public method is called with the StubBackend's lock held. */
class BackendState {
    static final double VERSION = 1.0;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern RELATIVE = Pattern.compile("@(dt|d|t)([+-])(\\d+)(?::(\\d+))?(.*)");
    /** Fields of each request after the command; the field that may hold '|' is the free one. */
    private static final Map<String, int[]> FIELDS = new HashMap<>();

    static {
        // {field count, index of the free field}
        FIELDS.put("V3AMBLOGIN", new int[]{6, 1});
        FIELDS.put("AMBDEVICE", new int[]{6, 3});
        FIELDS.put("SALARYREPORT", new int[]{3, 2});
        FIELDS.put("V3AMBATTEN", new int[]{2, 1});
        FIELDS.put("V2NEXTMOVE", new int[]{5, 4});
        FIELDS.put("NEWGENTICKET", new int[]{4, 3});
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    int httpPort;
    /** The day the goals are counted for; null for the real date. */
    LocalDate goalsDay;

    private final JsonObject seed;
    private final Map<String, Amb> ambs = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Set<String> docs = new HashSet<>();
    private final Map<String, Integer> pineRefs = new HashMap<>();
    private final List<String> forgotRequests = new ArrayList<>();
    private int nextPineRef = 700001;
    private int nextTicket = 9001;

    /** One ambassador: its seed entry (private data, report rows) and its public record. */
    static class Amb {
        final JsonObject e;
        final JsonObject rec;
        Task task;
        Task lastTask;
        String loginUuid;

        Amb(JsonObject e) {
            this.e = e;
            this.rec = e.getAsJsonObject("record");
        }

        String id() {
            return str(rec, "user_id");
        }

        JsonArray list(String key) {
            if (!e.has(key)) e.add(key, new JsonArray());
            return e.getAsJsonArray(key);
        }
    }

    BackendState(Path seedFile) throws IOException {
        seed = resolve(JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8))).getAsJsonObject();
        for (JsonElement a : seed.getAsJsonArray("ambassadors")) {
            Amb amb = new Amb(a.getAsJsonObject());
            ambs.put(amb.id(), amb);
        }
        for (JsonElement t : seed.getAsJsonArray("tasks")) tasks.add(new Task(t.getAsJsonObject()));
    }

    /** Resolves the seed's relative times (see its "_about") and collects the served image paths. */
    private JsonElement resolve(JsonElement el) {
        if (el.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : el.getAsJsonObject().entrySet()) en.setValue(resolve(en.getValue()));
        } else if (el.isJsonArray()) {
            JsonArray arr = el.getAsJsonArray();
            for (int i = 0; i < arr.size(); i++) arr.set(i, resolve(arr.get(i)));
        } else if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString()) {
            String s = el.getAsString();
            if (s.startsWith("/doc/")) docs.add(s);
            Matcher m = RELATIVE.matcher(s);
            if (!m.matches()) return el;
            int sign = m.group(2).equals("-") ? -1 : 1;
            long a = Long.parseLong(m.group(3)), b = m.group(4) == null ? 0 : Long.parseLong(m.group(4));
            LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
            String out;
            if (m.group(1).equals("d")) out = LocalDate.now().plusDays(sign * a).format(DATE);
            else {
                LocalDateTime t = now.plusMinutes(sign * (a * 60 + b));
                out = m.group(1).equals("t") ? t.format(TIME) : t.format(DATE_TIME);
            }
            return new JsonPrimitive(out + m.group(5));
        }
        return el;
    }

    // ---------------------------------------------------------------- request dispatch

    /**
     * Answers one request line. {@code user} is the session's ambassador (may be null);
     * {@code onLogin} receives the id of an ambassador who logs in on this connection.
     */
    String handle(String line, String user, Consumer<String> onLogin) {
        String text = line.trim();
        if (text.endsWith("|")) text = text.substring(0, text.length() - 1);
        int bar = text.indexOf('|');
        String cmd = bar < 0 ? text : text.substring(0, bar);
        String[] f = fields(cmd, bar < 0 ? null : text.substring(bar + 1));
        Amb a = user == null ? null : ambs.get(user);
        if (a != null) expire(a);
        JsonObject r;
        switch (cmd) {
            case "V3AMBLOGIN":
                r = login(f, onLogin);
                break;
            case "GETLANG":
                r = reply("GETLANG!");
                r.add("record0", seed.getAsJsonArray("languages").deepCopy());
                break;
            case "NEWAMBFORGOT":
                r = forgot(f[0]);
                break;
            case "PAYOUTSTRUCTURE":
                r = reply("PAYOUTSTRUCTURE!");
                for (Map.Entry<String, JsonElement> en : seed.getAsJsonObject("payout_structure").entrySet())
                    r.add(en.getKey(), en.getValue().deepCopy());
                break;
            case "GETAMBPAYOUTV2":
                Amb target = ambs.getOrDefault(f[0], a);
                r = target == null ? noSession() : goals(target);
                break;
            default:
                r = a == null ? (isKnown(cmd) ? noSession() : reply("UNKNOWN!")) : forAmbassador(a, cmd, f);
        }
        return gson.toJson(r);
    }

    private static boolean isKnown(String cmd) {
        return Arrays.asList("AMBDEVICE", "SETLANG", "V3AMBATTEN", "MARKMEBUSY", "V2AMBFREEME", "V1AMBPROFILE",
                "V2NEWAMBREPORT", "SALARYREPORT", "EDITADDRESS", "AMBVERIFYADDRESS", "V2NEXTMOVE", "NEWGENTICKET",
                "CUSTOMERCALL", "SETMSWIPE").contains(cmd);
    }

    private JsonObject forAmbassador(Amb a, String cmd, String[] f) {
        JsonObject r;
        switch (cmd) {
            case "AMBDEVICE":
                JsonObject dev = new JsonObject();
                dev.addProperty("sdk", f[1]);
                dev.addProperty("maker", f[2]);
                dev.addProperty("model", f[3]);
                if (!a.e.has("devices")) a.e.add("devices", new JsonObject());
                a.e.getAsJsonObject("devices").add(f[0], dev);
                return reply("AMBDEVICE!");
            case "SETLANG":
                for (JsonElement l : seed.getAsJsonArray("languages")) {
                    if (str(l.getAsJsonObject(), "id").equals(f[0])) {
                        a.rec.addProperty("user_lang_id", f[0]);
                        a.rec.addProperty("user_lang_locale", str(l.getAsJsonObject(), "locale"));
                    }
                }
                r = reply("SETLANG!");
                JsonObject lang = new JsonObject();
                lang.addProperty("user_lang_id", str(a.rec, "user_lang_id"));
                lang.addProperty("user_lang_locale", str(a.rec, "user_lang_locale"));
                r.add("record0", array(lang));
                return r;
            case "V3AMBATTEN":
                return checkIn(a, f);
            case "MARKMEBUSY":
                // 1 = end the shift (off-shift label), 0 = continue / back on shift
                boolean end = "1".equals(f[0]);
                a.rec.addProperty("amb_ended_shift", end ? "1" : "0");
                a.e.addProperty(end ? "shift_ended_at" : "shift_resumed_at", LocalDateTime.now().format(DATE_TIME));
                return payload(a, "USERID!");
            case "V2AMBFREEME":
                a.rec.addProperty("busy", "0");
                return payload(a, "USERID!");
            case "V1AMBPROFILE":
                r = reply("V1AMBPROFILE!");
                r.add("record0", array(details(a)));
                return r;
            case "V2NEWAMBREPORT":
                return report(a, f[0]);
            case "SALARYREPORT":
                return salary(a, f[0], f[1]);
            case "EDITADDRESS":
                a.rec.addProperty("new_address", f[0]);
                a.rec.addProperty("address_verified", "0");
                r = reply("EDITADDRESS!");
                r.add("record0", array(details(a)));
                return r;
            case "AMBVERIFYADDRESS":
                if (!str(a.rec, "new_address").isEmpty() && str(a.e, "address_pin").equals(f[0])) {
                    a.rec.addProperty("address", str(a.rec, "new_address"));
                    a.rec.addProperty("new_address", "");
                    a.rec.addProperty("address_verified", "1");
                    r = reply("AMBVERIFYADDRESS!");
                    r.add("record0", array(details(a)));
                    return r;
                }
                return error("AMBVERIFYADDRESSFAIL!", "Incorrect PIN");
            case "V2NEXTMOVE":
                return nextMove(a, f);
            case "NEWGENTICKET":
                return ticket(a, f);
            case "CUSTOMERCALL":
                return call(a, f[0]);
            case "SETMSWIPE":
                a.rec.addProperty("mswipe_device", f[0]);
                return reply("SETMSWIPE!");
            default:
                return reply("UNKNOWN!");
        }
    }

    /** Splits the fields after the command; extra '|' pieces are joined back into the free field. */
    private static String[] fields(String cmd, String rest) {
        int[] spec = FIELDS.getOrDefault(cmd, new int[]{1, 0});
        String[] out = new String[spec[0]];
        Arrays.fill(out, "");
        if (rest == null) return out;
        String[] p = rest.split("\\|", -1);
        int extra = Math.max(0, p.length - spec[0]);
        for (int i = 0, j = 0; i < spec[0] && j < p.length; i++) {
            int take = i == spec[1] ? extra + 1 : 1;
            out[i] = String.join("|", Arrays.copyOfRange(p, j, Math.min(p.length, j + take)));
            j += take;
        }
        return out;
    }

    // ---------------------------------------------------------------- login, check-in

    private JsonObject login(String[] f, Consumer<String> onLogin) {
        Amb a = null;
        for (Amb x : ambs.values()) if (str(x.e, "mobile").equals(f[0])) a = x;
        if (a == null || !str(a.e, "password").equals(f[1])) {
            JsonObject d = new JsonObject();
            d.addProperty("user_id", "0");
            d.addProperty("is_mobile_valid", a == null ? "0" : "1");
            d.addProperty("version", VERSION);
            JsonObject r = reply("USERID!");
            r.add("record0", array(d));
            r.add("record1", new JsonArray());
            return r;
        }
        if (str(a.rec, "active_device").isEmpty() || "1".equals(f[3])) {
            a.rec.addProperty("active_device", f[2]);
            a.rec.addProperty("active_from", LocalDateTime.now().format(DATE_TIME));
        }
        a.loginUuid = f[2];
        a.e.addProperty("last_position", f[4] + "," + f[5]);
        a.e.addProperty("last_login", LocalDateTime.now().format(DATE_TIME));
        onLogin.accept(a.id());
        expire(a);
        return payload(a, "USERID!");
    }

    /**
     * V3AMBATTEN: more than an hour before start_time is too early (early_late set, the screen
     * stays with the description); otherwise the check-in is recorded (on time up to 15 minutes
     * after start_time) and the reply carries no early_late, so the screen goes on.
     */
    private JsonObject checkIn(Amb a, String[] f) {
        if (a.rec.get("checkin").getAsBoolean()) return payload(a, "V3AMBATTEN!");
        LocalTime now = LocalTime.now();
        LocalTime start = str(a.rec, "start_time").isEmpty() ? now : LocalTime.parse(str(a.rec, "start_time"), TIME);
        long late = java.time.Duration.between(start, now).toMinutes();
        // A start time across midnight counts on the nearer day.
        if (late > 720) late -= 1440;
        else if (late < -720) late += 1440;
        if (late < -60) {
            JsonObject r = payload(a, "V3AMBATTEN!");
            JsonObject d = r.getAsJsonArray("record0").get(0).getAsJsonObject();
            d.addProperty("early_late", "early");
            d.addProperty("description", "Too early to check in: check-in opens at "
                    + start.minusHours(1).format(DateTimeFormatter.ofPattern("HH:mm")));
            return r;
        }
        boolean onTime = late <= 15;
        JsonObject row = new JsonObject();
        row.addProperty("login_date", LocalDate.now().format(DATE));
        row.addProperty("login_time", now.format(TIME));
        row.addProperty("on_time", onTime);
        row.addProperty("position", f[0] + "," + f[1]);
        a.list("attendance").asList().add(0, row);
        a.rec.addProperty("checkin", true);
        a.rec.addProperty("login_time", now.format(TIME));
        a.rec.addProperty("amb_ended_shift", "0");
        JsonObject r = payload(a, "V3AMBATTEN!");
        r.getAsJsonArray("record0").get(0).getAsJsonObject().addProperty("description",
                onTime ? "Checked in on time" : "Checked in " + late + " minutes late");
        return r;
    }

    private JsonObject forgot(String mobile) {
        forgotRequests.add(mobile);
        boolean known = false;
        for (Amb x : ambs.values()) known |= str(x.e, "mobile").equals(mobile);
        JsonObject r = reply("AMBFORGOT!");
        JsonObject d = new JsonObject();
        d.addProperty("is_mobile_valid", known ? "1" : "0");
        d.addProperty("message", known ? "Your password has been sent by SMS" : "Mobile number not registered");
        r.add("record0", array(d));
        return r;
    }

    // ---------------------------------------------------------------- payloads

    static JsonObject reply(String rproc) {
        JsonObject r = new JsonObject();
        r.addProperty("rproc", rproc);
        r.addProperty("version", VERSION);
        return r;
    }

    /** A refusal: the app reads the server's message from record0[0].error. */
    static JsonObject error(String rproc, String text) {
        JsonObject r = reply(rproc);
        JsonObject d = new JsonObject();
        d.addProperty("error", text);
        r.add("record0", array(d));
        return r;
    }

    private static JsonObject noSession() {
        return error("NOSESSION!", "Not logged in");
    }

    /** The ambassador's current record with the values computed from its state. */
    JsonObject details(Amb a) {
        JsonObject d = a.rec.deepCopy();
        LocalDate today = LocalDate.now();
        int missedToday = 0, missedMonth = 0;
        for (JsonElement m : a.list("missed_dates")) {
            LocalDate day = LocalDate.parse(m.getAsString(), DATE);
            if (day.equals(today)) missedToday++;
            if (day.getMonth() == today.getMonth() && day.getYear() == today.getYear()) missedMonth++;
        }
        d.addProperty("missed_today", String.valueOf(missedToday));
        d.addProperty("missed_month", String.valueOf(missedMonth));
        int devices = a.e.has("devices") ? a.e.getAsJsonObject("devices").size() : 0;
        d.addProperty("valid_device_count", String.valueOf(Math.max(devices, str(a.rec, "active_device").isEmpty() ? 0 : 1)));
        d.addProperty("is_valid_device", a.loginUuid == null || a.loginUuid.equals(str(a.rec, "active_device")) ? "1" : "0");
        d.addProperty("is_mobile_valid", "1");
        d.addProperty("dl_image", url(str(a.rec, "dl_image")));
        d.addProperty("version", VERSION);
        return d;
    }

    /** Ambassador shape: record0 details, record1 task, record2 tickets, record3/4 complaints. */
    JsonObject payload(Amb a, String rproc) {
        JsonObject r = reply(rproc);
        r.add("record0", array(details(a)));
        Task t = a.task;
        JsonArray tickets = new JsonArray(), heads = new JsonArray(), subs = new JsonArray();
        if (t != null) {
            r.add("record1", array(taskView(a, t)));
            for (JsonElement k : seed.getAsJsonArray("tickets")) {
                JsonObject ticket = k.getAsJsonObject().deepCopy();
                if (ticket.has("screens") && ticket.getAsJsonArray("screens").contains(new JsonPrimitive(t.screen())))
                    tickets.add(ticket);
                ticket.remove("screens");
            }
            if (t.screen() == Task.COMPLAINTS) {
                heads = seed.getAsJsonArray("complaint_heads").deepCopy();
                subs = seed.getAsJsonArray("complaint_subheads").deepCopy();
            }
        } else {
            r.add("record1", new JsonArray());
        }
        r.add("record2", tickets);
        r.add("record3", heads);
        r.add("record4", subs);
        return r;
    }

    private JsonObject taskView(Amb a, Task t) {
        JsonObject v = t.record.deepCopy();
        v.addProperty("screen_id_v3", String.valueOf(t.screen()));
        v.addProperty("queue_status", String.valueOf(t.status()));
        v.addProperty("ticket_id", t.openTicket == null ? "0" : str(t.openTicket, "code"));
        v.addProperty("ticket_time", t.openTicket == null ? "0"
                : String.valueOf((System.currentTimeMillis() - t.openTicket.get("opened").getAsLong()) / 1000));
        long left = t.offerSeconds - (System.currentTimeMillis() - t.offeredAt) / 1000;
        v.addProperty("time_left", String.valueOf(t.screen() == Task.OFFER ? Math.max(0, left) : 0));
        v.addProperty("task_count", String.valueOf(countHistory(a, LocalDate.now(), LocalDate.now())));
        JsonObject plan = seed.getAsJsonObject("payout_structure").getAsJsonArray("record1").get(0).getAsJsonObject();
        for (String k : new String[]{"4_tasks", "6_tasks", "8_tasks"}) v.addProperty(k, str(plan, k));
        v.addProperty("amb_id", a.id());
        v.addProperty("name", str(a.rec, "user_name"));
        v.addProperty("amb_mobile", str(a.e, "mobile"));
        v.addProperty("insurance_image", url(str(v, "insurance_image")));
        v.addProperty("rc_image", url(str(v, "rc_image")));
        if (t.payment != null) v.addProperty("payment_flag", "0");
        return v;
    }

    private String url(String path) {
        return path.startsWith("/") ? "http://127.0.0.1:" + httpPort + path : path;
    }

    // ---------------------------------------------------------------- task life

    /**
     * An offer not accepted within time_left (+2 s, the tail AcceptTaskActivity's countdown adds)
     * goes back to the queue; the ambassador counts a missed task and is marked busy.
     */
    private void expire(Amb a) {
        Task t = a.task;
        if (t != null && t.screen() == Task.OFFER
                && System.currentTimeMillis() - t.offeredAt > (t.offerSeconds + 2) * 1000L) {
            t.step = -1;
            t.ambId = null;
            a.task = null;
            a.list("missed_dates").asList().add(0, new JsonPrimitive(LocalDate.now().format(DATE)));
            a.rec.addProperty("busy", "1");
        }
    }

    /**
     * Test set-up: gives the queued task to the ambassador at the first step it has on that screen
     * (with that queue_status unless it is 0), as if the steps before were done; false when the
     * task or the ambassador is not free.
     */
    boolean place(String userId, String queueId, int screen, int status) {
        Amb a = ambs.get(userId);
        if (a == null || a.task != null) return false;
        for (Task t : tasks) {
            if (!t.id.equals(queueId) || t.step >= 0 || t.done) continue;
            for (int i = 0; i < t.steps.size(); i++) {
                if (t.steps.get(i)[0] == screen && (status == 0 || t.steps.get(i)[1] == status)) {
                    t.step = i;
                    t.ambId = a.id();
                    t.offeredAt = System.currentTimeMillis();
                    a.task = t;
                    return true;
                }
            }
        }
        return false;
    }

    /** What is kept of a task: screen, queue_status, done, complaints, review, payment, tickets; or null. */
    JsonObject taskRecord(String queueId) {
        Task t = task(queueId);
        if (t == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("screen", t.screen());
        o.addProperty("queue_status", t.status());
        o.addProperty("done", t.done);
        o.addProperty("complaints", t.complaints);
        o.addProperty("review", t.review);
        o.addProperty("payment", t.payment);
        o.add("tickets", t.tickets.deepCopy());
        return o;
    }

    /** Assigns the next queued task to a free, checked-in ambassador; the PUSHREFRESH! line or null. */
    String offer(String userId) {
        Amb a = ambs.get(userId);
        if (a == null) return null;
        expire(a);
        if (a.task != null || !a.rec.get("checkin").getAsBoolean() || !"0".equals(str(a.rec, "busy"))
                || !"0".equals(str(a.rec, "banned")) || "1".equals(str(a.rec, "amb_ended_shift"))
                || !"ambassadors".equals(str(a.rec, "use_case"))) return null;
        for (Task t : tasks) {
            if (t.step < 0 && !t.done) {
                t.step = 0;
                t.ambId = a.id();
                t.offeredAt = System.currentTimeMillis();
                a.task = t;
                return gson.toJson(payload(a, "PUSHREFRESH!"));
            }
        }
        return null;
    }

    /**
     * V2NEXTMOVE|latLong|move|queue_status|marker|json|: a request for another state than the
     * current one (a resend) only gets the current payload; move "3" (card sale) is the one move
     * of the payment step; the review step's move (sent by SignatureActivity) finishes the task.
     */
    private JsonObject nextMove(Amb a, String[] f) {
        Task t = a.task;
        a.e.addProperty("last_position", f[0]);
        if (t == null) return payload(a, "MOVENEXT!");
        boolean review = t.screen() == Task.REVIEW;
        if (!review && !String.valueOf(t.status()).equals(f[2])) return payload(a, "MOVENEXT!");
        if (t.screen() == Task.PAYMENT) {
            if (!"3".equals(f[1])) return payload(a, "MOVENEXT!");
            t.payment = "card:" + f[3];
        } else if (!"1".equals(f[1])) {
            return payload(a, "MOVENEXT!");
        }
        if (t.screen() == Task.COMPLAINTS) t.complaints = f[4];
        if (review) {
            t.review = f[4].equals("{}") ? f[3] : f[4];
            finish(a, t);
        } else {
            t.step++;
        }
        return payload(a, "MOVENEXT!");
    }

    private void finish(Amb a, Task t) {
        t.done = true;
        a.task = null;
        a.lastTask = t;
        String today = LocalDate.now().format(DATE);
        double amount = num(str(t.record, "appx_task_amount"));
        JsonObject h = new JsonObject();
        h.addProperty("creation_date", today);
        h.addProperty("veh_number", str(t.record, "vehicle_reg_no"));
        h.addProperty("queue_id", t.id);
        h.addProperty("task_desc", str(t.record, "service_sub_type"));
        h.addProperty("task_amount", amount(amount));
        a.list("history").asList().add(0, h);
        a.rec.addProperty("today_amount", amount(num(str(a.rec, "today_amount")) + amount));
        a.rec.addProperty("total_amount", amount(num(str(a.rec, "total_amount")) + amount));
        a.rec.addProperty("on_time_daily_tasks", amount(num(str(a.rec, "on_time_daily_tasks")) + 1));
        if (t.cash && t.amountDue() > 0) {
            JsonObject c = new JsonObject();
            c.addProperty("queue_id", t.id);
            c.addProperty("paid_date", today);
            c.addProperty("amount", amount(t.amountDue()));
            a.list("customer_cash").asList().add(0, c);
            a.rec.addProperty("cash_in_hand", amount(num(str(a.rec, "cash_in_hand")) + t.amountDue()));
            t.payment = "cash";
        }
    }

    /** NEWGENTICKET|queue id|code|input1|input2|: opens the ticket on the ambassador's task. */
    private JsonObject ticket(Amb a, String[] f) {
        Task t = a.task;
        JsonObject type = null;
        for (JsonElement k : seed.getAsJsonArray("tickets"))
            if (str(k.getAsJsonObject(), "ticket").equals(f[1])) type = k.getAsJsonObject();
        String error = t == null || !t.id.equals(f[0]) ? "No task " + f[0] + " for this ambassador"
                : t.openTicket != null ? "A ticket is already open on task " + t.id
                : type == null ? "Unknown ticket " + f[1] : null;
        if (error != null) return error("NEWGENTICKET!", error);
        JsonObject k = new JsonObject();
        k.addProperty("ticket_id", "T" + nextTicket++);
        k.addProperty("code", f[1]);
        k.addProperty("ticket_type", str(type, "ticket_type_lang"));
        k.addProperty("input1", f[2]);
        k.addProperty("input2", f[3]);
        k.addProperty("queue_status", String.valueOf(t.status()));
        k.addProperty("opened", System.currentTimeMillis());
        k.addProperty("status", "open");
        t.openTicket = k;
        t.tickets.add(k);
        return payload(a, "NEXTMOVE!");
    }

    /** Closes the open ticket of the ambassador's task; the PUSHREFRESH! line or null. */
    String resolveTicket(String userId) {
        Amb a = ambs.get(userId);
        if (a == null || a.task == null || a.task.openTicket == null) return null;
        JsonObject k = a.task.openTicket;
        k.addProperty("status", "resolved");
        if ("5".equals(str(k, "code")) && !"0".equals(str(k, "input1")))
            a.task.record.addProperty("vehicle_reg_no", str(k, "input1"));
        a.task.openTicket = null;
        return gson.toJson(payload(a, "PUSHREFRESH!"));
    }

    /**
     * A payment made outside the card reader (QR, terminal) moves the task past its payment step;
     * {ambassador id, PUSHREFRESH! line} or null.
     */
    String[] paymentReceived(String queueId) {
        for (Amb a : ambs.values()) {
            Task t = a.task;
            if (t != null && t.id.equals(queueId) && t.screen() == Task.PAYMENT) {
                Integer ref = pineRefs.get(queueId + "/1");
                t.payment = ref != null ? "terminal:" + ref : "qr";
                t.step++;
                return new String[]{a.id(), gson.toJson(payload(a, "PUSHREFRESH!"))};
            }
        }
        return null;
    }

    private JsonObject call(Amb a, String who) {
        Task t = a.task;
        String number = t == null ? "" : str(t.record, "1".equals(who) ? "cust_mob1" : "2".equals(who) ? "cust_mob2" : "svc_mobile");
        if (t != null) {
            JsonObject c = new JsonObject();
            c.addProperty("who", who);
            c.addProperty("number", number);
            c.addProperty("at", LocalDateTime.now().format(DATE_TIME));
            t.calls.add(c);
        }
        JsonObject d = new JsonObject();
        d.addProperty("call_processed", number.isEmpty() ? "0" : "1");
        JsonObject r = reply("CALLCUST!");
        r.add("record0", array(d));
        return r;
    }

    // ---------------------------------------------------------------- reports, goals, payout

    private JsonObject report(Amb a, String code) {
        JsonArray rows = new JsonArray();
        switch (code) {
            case "1": rows = a.list("history"); break;
            case "2": rows = a.list("customer_cash"); break;
            case "3": rows = a.list("conveyance"); break;
            case "22": rows.add(a.e.getAsJsonObject("bank")); break;
            case "23":
                for (JsonElement b : seed.getAsJsonArray("company_bank")) rows.add(b);
                break;
            case "24":
                for (JsonElement l : a.list("attendance")) {
                    JsonObject row = new JsonObject();
                    row.addProperty("login_date", str(l.getAsJsonObject(), "login_date"));
                    row.addProperty("login_time", str(l.getAsJsonObject(), "login_time"));
                    rows.add(row);
                }
                break;
            case "26": rows = a.list("mishaps"); break;
            case "27": rows = a.list("deductions"); break;
            case "28": rows = a.list("incentives"); break;
            case "29": rows = a.list("notifications"); break;
            case "16":
                Task t = a.task != null ? a.task : a.lastTask;
                if (t != null) {
                    for (JsonElement k : t.tickets) {
                        JsonObject row = new JsonObject();
                        String in1 = str(k.getAsJsonObject(), "input1"), in2 = str(k.getAsJsonObject(), "input2");
                        row.addProperty("ticket_id", str(k.getAsJsonObject(), "ticket_id"));
                        row.addProperty("ticket_type", str(k.getAsJsonObject(), "ticket_type"));
                        row.addProperty("ticket_message", "0".equals(in2) || in2.isEmpty() ? in1 : in1 + ", " + in2);
                        rows.add(row);
                    }
                }
                break;
            default:
                break;
        }
        JsonObject r = reply("AMBREPORT!");
        JsonObject type = new JsonObject();
        type.addProperty("typeofreport", code);
        r.add("record0", array(type));
        JsonObject titles = seed.getAsJsonObject("report_titles");
        r.add("record1", array(titles.has(code) ? titles.get(code).deepCopy() : new JsonObject()));
        r.add("record2", rows.deepCopy());
        return r;
    }

    private JsonObject salary(Amb a, String month, String year) {
        JsonArray rows = new JsonArray();
        for (JsonElement s : a.list("salary")) {
            JsonObject o = s.getAsJsonObject();
            if (str(o, "month").equals(month.trim()) && str(o, "year").equals(year.trim())) rows = o.getAsJsonArray("rows");
        }
        JsonObject r = reply("SALARYREPORT!");
        JsonObject period = new JsonObject();
        period.addProperty("month", month);
        period.addProperty("year", year);
        r.add("record0", array(period));
        r.add("record1", array(seed.getAsJsonObject("report_titles").get("salary").deepCopy()));
        r.add("record2", rows.deepCopy());
        return r;
    }

    private int countHistory(Amb a, LocalDate from, LocalDate to) {
        int n = 0;
        for (JsonElement h : a.list("history")) {
            LocalDate d = LocalDate.parse(str(h.getAsJsonObject(), "creation_date"), DATE);
            if (!d.isBefore(from) && !d.isAfter(to)) n++;
        }
        return n;
    }

    /**
     * GETAMBPAYOUT!: daily and weekly task counts from the finished tasks; four
     * consistency stages (days 1-7, 8-14, 15-21, 22-end of this month) from on-time check-ins and
     * missed offers; stage_status is true for the current stage only.
     */
    private JsonObject goals(Amb a) {
        LocalDate today = goalsDay != null ? goalsDay : LocalDate.now();
        JsonObject plan = seed.getAsJsonObject("payout_structure").getAsJsonArray("record1").get(0).getAsJsonObject();
        JsonObject g = seed.getAsJsonObject("goals");
        int min = (int) num(str(g, "min_login_ontime")), max = (int) num(str(g, "max_allowed_missed"));
        int current = Math.min(4, (today.getDayOfMonth() - 1) / 7 + 1);
        JsonArray stages = new JsonArray();
        for (int k = 1; k <= 4; k++) {
            LocalDate from = today.withDayOfMonth((k - 1) * 7 + 1);
            LocalDate to = k == 4 ? today.withDayOfMonth(today.lengthOfMonth()) : today.withDayOfMonth(k * 7);
            int logins = 0, missed = 0;
            for (JsonElement l : a.list("attendance")) {
                LocalDate d = LocalDate.parse(str(l.getAsJsonObject(), "login_date"), DATE);
                if (!d.isBefore(from) && !d.isAfter(to) && l.getAsJsonObject().get("on_time").getAsBoolean()) logins++;
            }
            for (JsonElement m : a.list("missed_dates")) {
                LocalDate d = LocalDate.parse(m.getAsString(), DATE);
                if (!d.isBefore(from) && !d.isAfter(to)) missed++;
            }
            boolean eligible = k <= current && logins >= min && missed <= max;
            String amount = g.getAsJsonArray("stage_amounts").get(k - 1).getAsString();
            JsonObject s = new JsonObject();
            s.addProperty("stage", "stage" + k);
            s.addProperty("stage_status", String.valueOf(k == current));
            s.addProperty("eligible", String.valueOf(eligible));
            s.addProperty("min_login_ontime", String.valueOf(min));
            s.addProperty("achieved_login_ontime", String.valueOf(logins));
            s.addProperty("max_allowed_missed", String.valueOf(max));
            s.addProperty("achived_missed_count", String.valueOf(missed));
            s.addProperty("achievable_amount", amount);
            s.addProperty("eligible_amount", eligible ? amount : "0");
            stages.add(s);
        }
        int day = countHistory(a, today, today);
        JsonObject daily = new JsonObject();
        daily.addProperty("taskcount", String.valueOf(day));
        for (int n : new int[]{4, 6, 8}) {
            daily.addProperty("task_amount_" + n, str(plan, n + "_tasks"));
            daily.addProperty("incentive_" + n, day >= n ? str(plan, n + "_tasks") : "0");
        }
        daily.addProperty("taskmessage", tierMessage(day, new int[]{4, 6, 8}, "today"));
        int week = countHistory(a, today.with(DayOfWeek.MONDAY), today);
        JsonObject weekly = new JsonObject();
        weekly.addProperty("taskcount", String.valueOf(week));
        for (int n : new int[]{36, 48}) {
            weekly.addProperty("task_amount_" + n, str(plan, "consistency_" + n));
            weekly.addProperty("incentive_" + n, week >= n ? str(plan, "consistency_" + n) : "0");
        }
        weekly.addProperty("taskmessage", tierMessage(week, new int[]{36, 48}, "this week"));
        int hour = LocalTime.now().getHour();
        String first = str(a.rec, "user_name").split(" ")[0];
        JsonObject greeting = new JsonObject();
        greeting.addProperty("greeting_state", hour < 12 ? "1" : hour < 17 ? "2" : "3");
        greeting.addProperty("greeting_message", (hour < 12 ? "Good morning, " : hour < 17 ? "Good afternoon, " : "Good evening, ") + first);
        JsonObject r = reply("GETAMBPAYOUT!");
        r.add("record0", stages);
        r.add("record1", array(daily));
        r.add("record2", array(weekly));
        r.add("record3", array(greeting));
        return r;
    }

    private static String tierMessage(int count, int[] tiers, String when) {
        for (int n : tiers)
            if (count < n) return (n - count) + " more task" + (n - count == 1 ? "" : "s") + " " + when + " to reach " + n;
        return "All goals reached " + when;
    }

    // ---------------------------------------------------------------- pushes, accessors, HTTP

    /** Adds a notification (report 29) and returns the PUSHREFRESH! line carrying it, or null. */
    String notification(String userId, String text) {
        Amb a = ambs.get(userId);
        if (a == null) return null;
        JsonObject n = new JsonObject();
        n.addProperty("created_date_time", LocalDateTime.now().format(DATE_TIME));
        n.addProperty("message", text);
        a.list("notifications").asList().add(0, n);
        JsonObject r = payload(a, "PUSHREFRESH!");
        JsonObject d = r.getAsJsonArray("record0").get(0).getAsJsonObject();
        d.addProperty("notification", text);
        d.addProperty("notification_type", "message");
        return gson.toJson(r);
    }

    /** A copy of what is kept for the ambassador under key (devices, attendance, ...), or null. */
    JsonElement kept(String userId, String key) {
        Amb a = ambs.get(userId);
        return a == null || !a.e.has(key) ? null : a.e.get(key).deepCopy();
    }

    void setShift(String userId, String start, String markBusy, String end) {
        Amb a = ambs.get(userId);
        a.rec.addProperty("start_time", start);
        a.rec.addProperty("mark_busy_time", markBusy);
        a.rec.addProperty("end_time", end);
    }

    JsonObject ambassador(String userId) {
        Amb a = ambs.get(userId);
        if (a == null) return null;
        expire(a);
        return details(a);
    }

    boolean knownQueue(String id) {
        return task(id) != null;
    }

    private Task task(String id) {
        for (Task t : tasks) if (t.id.equals(id)) return t;
        return null;
    }

    boolean knownDoc(String path) {
        return docs.contains(path);
    }

    /**
     * Pine Labs stand-in: a reference per transaction (queue id and sequence), kept; 0 for an unknown
     * queue or an Amount (paise) other than the task's bill.
     */
    String pineLabs(String body) {
        JsonObject r = new JsonObject();
        JsonObject in;
        try {
            in = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            in = new JsonObject();
        }
        String queue = str(in, "TransactionNumber");
        Task t = task(queue);
        long bill = t == null ? 0 : Math.round(num(str(t.record, "inv_amount")) * 100);
        String refusal = t == null ? "Invalid transaction number " + queue
                : num(str(in, "Amount")) != bill ? "Invalid amount " + str(in, "Amount") + ", the bill is " + bill + " paise" : null;
        if (refusal != null) {
            r.addProperty("PlutusTransactionReferenceID", 0);
            r.addProperty("ResponseCode", 1);
            r.addProperty("ResponseMessage", refusal);
            return gson.toJson(r);
        }
        String key = queue + "/" + str(in, "SequenceNumber");
        Integer ref = pineRefs.get(key);
        if (ref == null) pineRefs.put(key, ref = nextPineRef++);
        r.addProperty("PlutusTransactionReferenceID", ref);
        r.addProperty("ResponseCode", 0);
        r.addProperty("ResponseMessage", "Transaction " + ref + " for amount " + str(in, "Amount") + " sent to the terminal");
        return gson.toJson(r);
    }

    // ---------------------------------------------------------------- helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String amount(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }

    static JsonArray array(JsonElement e) {
        JsonArray arr = new JsonArray();
        arr.add(e);
        return arr;
    }
}
