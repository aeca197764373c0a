/*
 * Answers every request from the in-memory Store, dispatching one request at a time under a lock
 * on the server object, so all state lasts only as long as the process. Each path's answer is sent
 * back as a JSON envelope, as a raw object, or as bytes. Where it imitates Aliyun OSS, its STS
 * credentials and the payment services, it checks less than those services do, as noted at the
 * upload, credential and order code.
 */
package com.raldato.plan.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stands in for the app's backend, which can't be had: the API host (data/Apis.kt), the account
 * host (AccountApis), the pay host (PayApis), the log host (LogApis), the place search (LbsApis),
 * the STS endpoint and the Aliyun OSS bucket, all on one 127.0.0.1 server and told apart by path. The app is pointed at it
 * with the system property plan.server = baseUrl(); this class sets nothing in the app.
 * Envelope read by BaseResult: {"recode":int (0 = success),"errmsg":string (errors only),"result":data};
 * clockin.jsp and getclockinbyplanidv2.jsp answer the raw objects Repository reads (recode plus
 * clockmessage, or result and deled). Error codes: 1 bad request / not found / not allowed,
 * 101 token unknown (kicked: a new login of the same user or deluser drops the old token),
 * 102 wrong SMS code, 201 group gone or left, 206 not in plan, 209 plan closed by its creator.
 * Uploads: PUT of any other path ("//key": OSS 2.9.5 leaves the bucket out on an IP endpoint) with an x-oss-security-token that
 * getuploadsts.jsp issued; stored under the path and served back by GET.
 */
public final class StubServer {

    /** Everything the server knows. Entities are the JSON objects it serves; read it between calls. */
    public static final class Store {
        public final Map<String, JsonObject> users = new LinkedHashMap<>();          // uid -> user
        public final Map<String, String> tokens = new LinkedHashMap<>();             // token -> uid
        public final Map<String, String> smsCodes = new LinkedHashMap<>();           // phone -> pending code
        public final Map<String, String> smsSent = new LinkedHashMap<>();            // phone -> last code sent
        public final Map<String, JsonObject> plans = new LinkedHashMap<>();          // planId -> plan
        public final Map<String, Map<String, JsonObject>> planMembers = new LinkedHashMap<>(); // planId -> uid -> member
        public final Map<String, Long> planModified = new HashMap<>();
        public final Set<String> forceClosed = new HashSet<>(), bbsPlans = new HashSet<>(), stsTokens = new HashSet<>();
        public final Set<String> removedMembers = new HashSet<>();                   // planId|uid the creator removed
        public final Map<String, Map<String, String>> closedPlans = new LinkedHashMap<>(); // uid -> planId -> time
        public final Map<String, JsonObject> records = new LinkedHashMap<>();        // id -> ApiRecordData
        public final Map<String, List<String>> deletedRecords = new HashMap<>();     // planId -> record ids
        public final Map<String, Long> seen = new HashMap<>();                       // uid|planId -> last fetch
        public final Map<String, JsonElement> categories = new HashMap<>();          // uid -> {"categories":[..]}
        public final Map<String, JsonElement> reminders = new HashMap<>();           // planId|uid -> [remind]
        public final Map<String, JsonObject> groups = new LinkedHashMap<>();         // gid -> GroupInfo
        public final Map<String, Map<String, JsonObject>> groupMembers = new LinkedHashMap<>(); // gid -> uid -> member
        public final Map<String, byte[]> uploads = new LinkedHashMap<>();            // path -> bytes
        public final Map<String, JsonArray> products = new HashMap<>();              // channel -> [Product]
        public final JsonArray agents = new JsonArray();
        public final Map<String, String> agentOf = new HashMap<>();                  // uid -> agent uid
        public final List<JsonObject> places = new ArrayList<>();                    // GeoSearchPoi plus its addressComponent
        public final Map<String, Integer> ac = new HashMap<>();
        public final Map<String, List<JsonObject>> acRecords = new HashMap<>();
        public final List<JsonObject> messages = new ArrayList<>(), reports = new ArrayList<>(),
                feedback = new ArrayList<>(), logs = new ArrayList<>(), orders = new ArrayList<>();
        public JsonObject appInit = defaultAppInit();
    }

    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private static final class Raw {
        final JsonObject o;
        Raw(JsonObject o) { this.o = o; }
    }

    private static final class Bytes {
        final int status; final String type; final byte[] b; final String[] headers;
        Bytes(int status, String type, byte[] b, String... headers) { this.status = status; this.type = type; this.b = b; this.headers = headers; }
    }

    private static final class Req {
        final String method, path, body; final byte[] raw; final com.sun.net.httpserver.Headers h;
        final Map<String, String> q = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            h = ex.getRequestHeaders();
            // read from the request line: getPath() would take "record" of "//record/.." (OSS uploads) for a host
            path = URI.create(ex.getRequestURI().toString().replaceFirst("^/+", "/")).getPath().substring(1);
            raw = ex.getRequestBody().readAllBytes();
            body = new String(raw, StandardCharsets.UTF_8);
            parse(ex.getRequestURI().getRawQuery());
            String ct = h.getFirst("Content-Type");
            if (ct != null && ct.contains("x-www-form-urlencoded")) parse(body);
        }

        void parse(String s) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        String q(String k) { String v = q.get(k); return v == null || v.isEmpty() ? null : v; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PAGE = 20;
    private final Store s = new Store();
    private final Random rnd = new SecureRandom();
    private HttpServer http;
    private long seq = 1000, last, uidSeq = 10000;

    public static StubServer start() { return start(0); }

    public static StubServer start(int port) {
        try {
            StubServer sv = new StubServer();
            sv.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            sv.http.createContext("/", sv::serve);
            sv.http.start();
            return sv;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public Store store() { return s; }

    public synchronized String lastSmsCode(String phone) { return s.smsSent.get(phone); }

    /** Starts the server (optional port argument) and prints its base URL. */
    public static void main(String[] a) throws InterruptedException {
        StubServer sv = start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println("StubServer " + sv.baseUrl());
        Thread.currentThread().join();
    }

    private StubServer() {
        s.products.put("android", arr(obj("product_id", "vip_month", "title", "VIP 1 month", "price", "12", "adddate", "30", "info", "VIP"),
                obj("product_id", "vip_year", "title", "VIP 1 year", "price", "98", "adddate", "365", "info", "VIP")));
        s.products.put("agent", arr(obj("product_id", "ac_100", "title", "100 points", "price", "6", "adddate", "0", "info", "supervisor")));
        s.agents.add(obj("uid", "agent1", "nickname", "Supervisor A", "icon", "", "botid", "bot1", "wxuserid", "wx_bot1", "message", "[\"Keep going!\"]"));
        s.agents.add(obj("uid", "agent2", "nickname", "Supervisor B", "icon", "", "botid", "bot2", "wxuserid", "wx_bot2", "message", "[\"Don't give up.\"]"));
        String[][] places = {{"人民广场", "黄浦区人民大道", "121.4737,31.2304", "黄浦区"}, {"外滩", "黄浦区中山东一路", "121.4903,31.2397", "黄浦区"},
                {"陆家嘴", "浦东新区陆家嘴环路", "121.5055,31.2397", "浦东新区"}, {"上海图书馆", "徐汇区淮海中路1555号", "121.4452,31.2070", "徐汇区"}};
        for (String[] pl : places) s.places.add(obj("id", "poi" + (s.places.size() + 1), "name", pl[0], "address", pl[1], "location", pl[2],
                "poiType", "place", "direction", "", "addressComponent", obj("province", "上海市", "city", "上海市", "district", pl[3])));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            Req r = new Req(ex);
            Object res;
            synchronized (this) { res = dispatch(r); }
            if (res instanceof Bytes) {
                Bytes b = (Bytes) res;
                status = b.status; type = b.type; out = b.b;
                for (int i = 0; i < b.headers.length; i += 2) ex.getResponseHeaders().set(b.headers[i], b.headers[i + 1]);
            } else {
                out = GSON.toJson(res instanceof Raw ? ((Raw) res).o : env(0, null, (JsonElement) res)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            if (f.code == 404) status = 404;
            out = GSON.toJson(env(f.code == 404 ? 1 : f.code, f.getMessage(), null)).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = GSON.toJson(env(1, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8);
        }
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) ex.getResponseBody().write(out);
        ex.close();
    }

    private static JsonObject env(int code, String msg, JsonElement data) {
        JsonObject o = obj("recode", code);
        if (msg != null) o.addProperty("errmsg", msg);
        if (data != null) o.add("result", data);
        return o;
    }

    private Object dispatch(Req r) {
        String me, pid = r.q("planid"), gid = r.q("gid");
        JsonObject p, rec, g;
        switch (r.path) {
            case "appinit_android.json":
                return s.appInit;
            case "pj/geo/v2/geocode/regeo": // LbsApis.poiSearch, location = "lng,lat"
                return new Raw(regeo(r.q("location")));
            // ---- account ----
            case "user/sendverifycode.jsp": {
                String phone = r.q("phone");
                if (phone == null || !phone.matches("\\+?\\d{5,15}")) throw new Fail(1, "invalid phone number");
                String code = String.format("%06d", rnd.nextInt(1000000));
                s.smsCodes.put(phone, code);
                s.smsSent.put(phone, code);
                System.out.println("[StubServer] SMS code for " + phone + ": " + code);
                return obj("state", "1");
            }
            case "user/login.jsp":
                return phoneLogin(r.q("phone"), r.q("code"), r.q("deviceid"));
            case "user/thirdpartylogin.jsp": {
                String lt = r.q("logintype"), key = r.q("keyinfo");
                if ("3".equals(lt)) return phoneLogin(key, r.q("additional"), r.q("deviceid"));
                String open = "2".equals(lt) && r.q("additional") != null ? r.q("additional") : key;
                if (open == null || lt == null) throw new Fail(1, "keyinfo and logintype required");
                return login(user("openid", lt + ":" + open, lt, r.q("deviceid")));
            }
            case "user/checkloginstate.jsp":
                me = me(r);
                if (!me.equals(r.q("uid"))) throw new Fail(101, "token does not belong to uid");
                return obj("token", r.q("token"), "userinfo", s.users.get(me).deepCopy());
            case "user/updateusermessage.jsp": {
                JsonObject u = s.users.get(me(r));
                for (String k : new String[]{"nickname", "img", "birthday"}) if (r.q(k) != null) u.addProperty(k, r.q(k));
                if (r.q("sex") != null) u.addProperty("sex", toInt(r.q("sex"), 0));
                return obj("userinfo", u.deepCopy());
            }
            case "user/getwxsdkticket.jsp":
                return obj("ticket", "ticket" + nextId(), "expires_in", 7200);
            case "user/updatealias.jsp":
                me = me(r);
                memberPlan(pid, me);
                members(pid).computeIfAbsent(me, k -> member(0)).addProperty("alias_in_plan", r.q("alias") == null ? "" : r.q("alias"));
                touch(pid);
                return obj("state", "1");
            case "user/getuserinfo.jsp": {
                me(r);
                JsonArray a = new JsonArray();
                for (String id : split(r.q("targetuid"))) if (s.users.containsKey(id)) a.add(s.users.get(id).deepCopy());
                if (a.size() == 0) throw new Fail(1, "user not found");
                return obj("userinfo", a);
            }
            case "user/deluser.jsp":
                me = me(r);
                s.users.remove(me);
                s.tokens.values().removeIf(me::equals);
                return obj();
            case "user/getuserplancategorize.jsp":
                return s.categories.getOrDefault(me(r), obj("categories", new JsonArray()));
            case "user/setuserplancategorize.jsp": {
                me = me(r);
                JsonElement c = parse(r.q("categorize"));
                if (c == null || !c.isJsonObject() || !c.getAsJsonObject().has("categories")) throw new Fail(1, "categorize must hold categories");
                s.categories.put(me, c);
                return obj();
            }
            // ---- pay (billing stand-ins answer unpaid, so orders stay unpaid) ----
            case "purchase/getconfig.jsp":
                me(r);
                return s.products.getOrDefault(r.q("channel"), new JsonArray());
            case "purchase/getorderstr_alipay.jsp":
            case "purchase/getprepayinfo_wxpay.jsp": {
                me = me(r);
                String prod = r.q("productid");
                boolean known = s.products.values().stream().anyMatch(a -> a.toString().contains("\"product_id\":\"" + prod + "\""));
                if (prod == null || !known) throw new Fail(1, "unknown product");
                String ticket = String.valueOf(nextId());
                s.orders.add(obj("ticketid", ticket, "uid", me, "product_id", prod, "channel", r.path.contains("alipay") ? "alipay" : "wxpay", "state", "unpaid"));
                // The sign and noncestr values are random hex rather than a signature computed
                // with a merchant key, and ordersrc is not a signed Alipay order string. This stub
                // answers with them where the payment services would need values they can verify,
                // so a real WeChat Pay or Alipay SDK call made with them would not complete.
                return r.path.contains("alipay") ? obj("product_id", prod, "ticketid", ticket, "ordersrc", "order_" + ticket)
                        : obj("product_id", prod, "ticketid", ticket, "prepayid", "prepay_" + ticket, "noncestr", hex(8),
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", hex(16));
            }
            // ---- log, system, upload credentials ----
            case "system/postlog.jsp": {
                JsonElement e = parse(r.body);
                if (e != null && e.isJsonPrimitive()) e = parse(e.getAsString());
                s.logs.add(obj("uid", r.q("uid"), "log", e == null ? r.body : e, "time", tick()));
                return obj();
            }
            case "system/getuploadsts.jsp":
                return "GET".equals(r.method) ? new Raw(sts("0", false)) : sts(me(r), true);
            case "system/report.jsp":
                s.reports.add(obj("uid", me(r), "type", r.q("type"), "postkey", r.q("postkey"), "postdetail", r.q("postdetail"), "time", now()));
                return obj();
            case "system/feedback.jsp":
                s.feedback.add(obj("uid", me(r), "phone", r.q("phone"), "feedback", r.q("feedback"), "time", now()));
                return obj();
            case "system/pushregister.jsp":
                s.users.get(me(r)).addProperty("pushid", r.q("pushid"));
                return obj();
            case "system/pushmsg.jsp":
                me = me(r);
                memberPlan(pid, me);
                s.messages.add(obj("from", me, "to", r.q("targetuid"), "planid", pid, "action", r.q("action"), "time", now()));
                return obj();
            // ---- plans ----
            case "plan/addorupdateplan.jsp": {
                me = me(r);
                JsonElement in = parse(r.q("plan_attributes"));
                if (pid == null || in == null || !in.isJsonObject()) throw new Fail(1, "planid and plan_attributes required");
                JsonObject old = s.plans.get(pid);
                if (old != null && (deleted(old) || !isMember(old, me))) throw new Fail(206, "not in plan");
                String creator = old == null ? me : str(old, "creatorId");
                p = old == null ? new JsonObject() : old;
                for (Map.Entry<String, JsonElement> e : in.getAsJsonObject().entrySet()) p.add(e.getKey(), e.getValue());
                String grp = str(p, "groupid");
                if (old == null && grp != null && !inGroup(grp, me)) throw new Fail(201, "group gone");
                p.addProperty("planId", pid);
                p.addProperty("creatorId", creator);
                p.addProperty("isUpload", true);
                if (r.q("plantype") != null) p.addProperty("type", toInt(r.q("plantype"), 0));
                if (old == null) {
                    s.plans.put(pid, p);
                    members(pid).put(me, member(0));
                }
                touch(pid);
                return obj();
            }
            case "plan/getsingleplan.jsp":
                if ((p = s.plans.get(pid)) == null) throw new Fail(1, "plan not found");
                return obj("plandetail", GSON.toJson(planOut(p)));
            case "plan/getsingleplan_v2.jsp":
                me = me(r);
                p = s.plans.get(pid);
                if (p != null && !deleted(p)) { // one invited to a plan of no team reads it before joining
                    if (str(p, "groupid") != null || s.removedMembers.contains(pid + "|" + me)) memberPlan(pid, me);
                    if (s.forceClosed.contains(pid) && !me.equals(str(p, "creatorId"))) throw new Fail(209, "plan closed by its creator");
                }
                if (p == null) throw new Fail(206, "not in plan");
                return obj("plandetail", GSON.toJson(planOut(p)));
            case "plan/getsingleplan_client.jsp":
                me(r);
                return obj("plandetail", GSON.toJson(planOut(livePlan(pid))));
            case "plan/getmyplan.jsp": {
                me = me(r);
                long off = toLong(r.q("lastrequestoffset"), 0);
                JsonArray ex = new JsonArray(), cr = new JsonArray();
                for (JsonObject pl : s.plans.values()) {
                    String id = str(pl, "planId"), grp = str(pl, "groupid");
                    if (deleted(pl) || (grp != null && s.groups.containsKey(grp)) || !members(id).containsKey(me)
                            || s.planModified.getOrDefault(id, 0L) <= off) continue;
                    (me.equals(str(pl, "creatorId")) ? cr : ex).add(GSON.toJson(planOut(pl)));
                }
                return obj("myexecutorplan", ex, "mycreateplan", cr, "lastrequestoffset", tick());
            }
            case "plan/delplan.jsp":
                me = me(r);
                p = s.plans.get(pid);
                if (p != null && !deleted(p)) {
                    if (me.equals(str(p, "creatorId"))) p.addProperty("planstate", 1);
                    else if (members(pid).remove(me) == null) throw new Fail(206, "not in plan");
                    touch(pid);
                }
                return obj();
            case "plan/closeplan.jsp": {
                me = me(r);
                p = s.plans.get(pid);
                if (p != null) memberPlan(pid, me);
                boolean creator = p != null && me.equals(str(p, "creatorId"));
                Map<String, String> c = s.closedPlans.computeIfAbsent(me, k -> new LinkedHashMap<>());
                if ("1".equals(r.q("type"))) {
                    c.remove(pid);
                    if (creator) s.forceClosed.remove(pid);
                } else {
                    c.put(pid, now());
                    if (creator && planUsers(p).size() > 1) s.forceClosed.add(pid);
                }
                return obj();
            }
            case "plan/getcloseplan.jsp": {
                JsonArray a = new JsonArray();
                s.closedPlans.getOrDefault(me(r), Map.of()).forEach((k, v) -> a.add(obj("plan_id", k, "create_time", v)));
                return a;
            }
            case "plan/getredpoint.jsp": {
                String u = me(r);
                JsonArray a = new JsonArray();
                for (JsonObject pl : s.plans.values()) {
                    String id = str(pl, "planId");
                    long seen = s.seen.getOrDefault(u + "|" + id, 0L);
                    if (!deleted(pl) && isMember(pl, u) && s.records.values().stream().anyMatch(o -> id.equals(str(o, "plan_id"))
                            && !u.equals(str(o, "user_id")) && o.get("update_time").getAsLong() > seen)) a.add(id);
                }
                return obj("list", a);
            }
            case "plan/getexecutorbyplanid.jsp":
                return executors(memberPlan(pid, me(r)), Integer.MAX_VALUE);
            case "plan/getexecutorbyplanid_client.jsp":
                me(r);
                return executors(livePlan(pid), 10);
            case "plan/removeexecutor.jsp":
                me = me(r);
                p = memberPlan(pid, me);
                if (!me.equals(str(p, "creatorId"))) throw new Fail(1, "only the creator removes members");
                for (String u : split(r.q("executor"))) if (!u.equals(me) && members(pid).remove(u) != null) s.removedMembers.add(pid + "|" + u);
                touch(pid);
                return executors(p, Integer.MAX_VALUE);
            case "plan/updateplanrequest.jsp":
                me = me(r);
                if ((p = s.plans.get(pid)) == null || deleted(p)) throw new Fail(1, "plan not found");
                if ("1".equals(r.q("state"))) members(pid).putIfAbsent(me, member(toInt(r.q("superviseFlag"), 0)));
                else members(pid).remove(me);
                touch(pid);
                return obj();
            case "plan/addorupdatereward.jsp": {
                p = memberPlan(pid, me(r));
                String rid = r.q("rid") != null ? r.q("rid") : "r" + nextId();
                p.add("reward", obj("rid", rid, "target", toInt(r.q("target"), 0), "rewardcontent", r.q("rewardcontent"),
                        "state", 0, "visible", toInt(r.q("visible"), 1))); // as the app reads it: 0 open, 1 reached
                touch(pid);
                return obj("rid", rid);
            }
            case "plan/updaterewardstate.jsp": {
                me = me(r);
                String rid = r.q("rid");
                p = s.plans.values().stream().filter(o -> o.has("reward") && rid != null && rid.equals(str(o.getAsJsonObject("reward"), "rid")))
                        .findFirst().orElseThrow(() -> new Fail(1, "reward not found"));
                memberPlan(str(p, "planId"), me);
                p.getAsJsonObject("reward").addProperty("state", 1);
                touch(str(p, "planId"));
                return obj();
            }
            case "plan/getremind.jsp":
                memberPlan(pid, me = me(r));
                return s.reminders.getOrDefault(pid + "|" + me, new JsonArray());
            case "plan/setremind.jsp": { // a plan made on the phone keeps its reminders before it is uploaded
                me = me(r);
                if (pid == null || s.plans.containsKey(pid)) memberPlan(pid, me);
                JsonElement a = parse(r.q("remindjson"));
                if (a == null || !a.isJsonArray()) throw new Fail(1, "remindjson must be an array");
                s.reminders.put(pid + "|" + me, a); // a reminder is set on one member's phone
                return obj();
            }
            // ---- records ----
            case "clockin/clockin.jsp": {
                me = me(r);
                p = memberPlan(pid, me);
                String date = r.q("clockin_date"), rid = r.q("rid");
                if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail(1, "clockin_date must be yyyy-MM-dd");
                rec = rid == null ? null : s.records.get(rid);
                if (rec != null && !me.equals(str(rec, "user_id"))) throw new Fail(1, "not your record");
                long t = tick();
                JsonElement at = parse(r.q("clockin_attributes"));
                if (rec == null) {
                    String id = rid != null ? rid : String.valueOf(nextId()), grp = str(p, "groupid");
                    rec = obj("gid", grp == null ? "" : grp, "id", id, "plan_id", pid, "user_id", me, "create_time", toLong(r.q("createtime"), t),
                            "zan", new JsonArray(), "ping", new JsonArray(), "state", 0);
                    s.records.put(id, rec);
                    if (grp != null && inGroup(grp, me)) { // the team plan's points per clock-in (1 when unset), answered as the record's addac
                        JsonElement pa = p.get("attributes");
                        int n = pa != null && pa.isJsonObject() ? toInt(str(pa.getAsJsonObject(), "accumulatePoints"), 1) : 1;
                        addPoints(gm(grp).get(me), n);
                        if (at instanceof JsonObject) at.getAsJsonObject().addProperty("addac", n);
                    }
                }
                rec.addProperty("clockin_date", date);
                rec.addProperty("clockin_attributes", at instanceof JsonObject ? GSON.toJson(at) : r.q("clockin_attributes") == null ? "" : r.q("clockin_attributes"));
                rec.addProperty("update_time", t);
                return new Raw(obj("recode", 0, "clockmessage", rec));
            }
            case "clockin/getclockinbyplanid.jsp": {
                me = me(r);
                memberPlan(pid, me);
                long lt = toLong(r.q("lasttime"), 0);
                seen(me, pid);
                if ("up".equals(r.q("action")))
                    return page(recs(o -> pid.equals(str(o, "plan_id")) && o.get("create_time").getAsLong() < lt), 1, PAGE);
                return arr(recs(o -> pid.equals(str(o, "plan_id")) && o.get("update_time").getAsLong() > lt).toArray());
            }
            case "clockin/getclockinbyplanidv2.jsp": {
                me = me(r);
                memberPlan(pid, me);
                seen(me, pid);
                String date = r.q("clockin_date");
                JsonArray del = new JsonArray();
                s.deletedRecords.getOrDefault(pid, List.of()).forEach(id -> del.add(obj("id", id)));
                return new Raw(obj("recode", 0, "result", page(recs(o -> pid.equals(str(o, "plan_id"))
                        && (date == null || date.equals(str(o, "clockin_date")))), toInt(r.q("page"), 1), PAGE), "deled", del));
            }
            case "clockin/getclockinbyplanid_client.jsp":
                me = me(r);
                livePlan(pid);
                seen(me, pid);
                return page(recs(o -> pid.equals(str(o, "plan_id"))), toInt(r.q("page"), 1), PAGE);
            case "clockin/getallmyclockin.jsp": {
                memberPlan(pid, me(r));
                String who = r.q("uid");
                long lt = toLong(r.q("lasttime"), -1);
                return arr(recs(o -> pid.equals(str(o, "plan_id")) && Objects.equals(who, str(o, "user_id"))
                        && o.get("update_time").getAsLong() > lt).toArray());
            }
            case "clockin/getmybbsclockin.jsp": {
                String u = me(r);
                return arr(recs(o -> u.equals(str(o, "user_id")) && s.bbsPlans.contains(str(o, "plan_id"))).toArray());
            }
            case "clockin/delclockin.jsp":
                me = me(r);
                rec = record(r.q("clockinid"));
                p = s.plans.get(str(rec, "plan_id"));
                if (!me.equals(str(rec, "user_id")) && (p == null || !me.equals(str(p, "creatorId")))) throw new Fail(1, "not allowed");
                s.records.remove(str(rec, "id"));
                s.deletedRecords.computeIfAbsent(str(rec, "plan_id"), k -> new ArrayList<>()).add(str(rec, "id"));
                return obj();
            case "clockin/getclockinuserlist.jsp": {
                memberPlan(pid, me(r));
                String date = r.q("clockin_date");
                JsonArray a = new JsonArray();
                recs(o -> pid.equals(str(o, "plan_id")) && (date == null || date.equals(str(o, "clockin_date"))))
                        .stream().map(o -> str(o, "user_id")).distinct().forEach(u -> a.add(obj("user_id", u)));
                return a;
            }
            case "clockin/publishtobbs.jsp":
                memberPlan(pid, me(r));
                s.bbsPlans.add(pid);
                return obj();
            case "clockin/plan_tongji.jsp":
                return tongji(memberPlan(pid, me(r)), toInt(r.q("days"), 7));
            case "clockin/clockin_zan.jsp": {
                me = me(r);
                rec = record(r.q("cid"));
                for (JsonElement z : rec.getAsJsonArray("zan"))
                    if (me.equals(str(z.getAsJsonObject(), "user_id"))) return new JsonPrimitive(toLong(str(z.getAsJsonObject(), "id"), 0));
                long id = nextId();
                rec.getAsJsonArray("zan").add(obj("id", String.valueOf(id), "cid", str(rec, "id"), "user_id", me, "create_time", now()));
                rec.addProperty("update_time", tick());
                return new JsonPrimitive(id);
            }
            case "clockin/clockin_del_zan.jsp": {
                String u = me(r), zid = r.q("zid");
                rec = record(r.q("cid"));
                if (!removeIf(rec.getAsJsonArray("zan"), z -> Objects.equals(zid, str(z, "id")) && u.equals(str(z, "user_id"))))
                    throw new Fail(1, "like not found");
                rec.addProperty("update_time", tick());
                return obj();
            }
            case "clockin/clockin_ping.jsp": {
                me = me(r);
                rec = record(r.q("cid"));
                if (r.q("comment") == null) throw new Fail(1, "comment required");
                long id = nextId();
                rec.getAsJsonArray("ping").add(obj("id", id, "cid", str(rec, "id"), "user_id", me, "to_user_id", r.q("touid"),
                        "clockin_ping", r.q("comment"), "create_time", now()));
                rec.addProperty("update_time", tick());
                return new JsonPrimitive(id);
            }
            case "clockin/clockin_del_ping.jsp": {
                String u = me(r), pidc = r.q("pid");
                JsonObject rc = record(r.q("cid"));
                if (!removeIf(rc.getAsJsonArray("ping"), c -> Objects.equals(pidc, str(c, "id"))
                        && (u.equals(str(c, "user_id")) || u.equals(str(rc, "user_id"))))) throw new Fail(1, "comment not found");
                rc.addProperty("update_time", tick());
                return obj();
            }
            case "clockin/getpz.jsp": {
                me(r);
                JsonArray a = new JsonArray();
                for (String id : split(r.q("cids")))
                    if ((rec = s.records.get(id)) != null) a.add(obj("cid", id, "zan", rec.get("zan"), "ping", rec.get("ping")));
                return a;
            }
            case "clockin/changestar.jsp": {
                me = me(r);
                p = memberPlan(pid, me);
                rec = record(r.q("cid"));
                int star = toInt(r.q("star"), 0);
                if (!pid.equals(str(rec, "plan_id")) || me.equals(str(rec, "user_id")) || star < 1 || star > 5)
                    throw new Fail(1, "cannot score this record");
                JsonObject at = parse(str(rec, "clockin_attributes")) instanceof JsonObject ? parse(str(rec, "clockin_attributes")).getAsJsonObject() : new JsonObject();
                int old = at.has("supervise") ? toInt(str(at.getAsJsonObject("supervise"), "supervise_star"), 0) : 0;
                at.add("supervise", obj("supervise_set", true, "supervise_score", 10, "supervise_star", star));
                rec.addProperty("clockin_attributes", GSON.toJson(at));
                rec.addProperty("update_time", tick());
                int total = recs(o -> pid.equals(str(o, "plan_id"))).stream().mapToInt(o -> {
                    JsonElement a = parse(str(o, "clockin_attributes"));
                    return a instanceof JsonObject && a.getAsJsonObject().has("supervise")
                            ? toInt(str(a.getAsJsonObject().getAsJsonObject("supervise"), "supervise_star"), 0) : 0;
                }).sum();
                p.addProperty("score", total);
                touch(pid);
                return obj("total", total, "star", star, "supervise_change", star - old);
            }
            // ---- groups ----
            case "group/operategroup.jsp":
                me = me(r);
                if (r.q("title") == null) throw new Fail(1, "title required");
                if (gid == null) {
                    gid = "g" + nextId();
                    g = obj("gid", gid, "title", r.q("title"), "icon", r.q("icon"), "state", "0",
                            "group_attributes", r.q("group_attributes") == null ? "" : r.q("group_attributes"), "create_time", now());
                    s.groups.put(gid, g);
                    gm(gid).put(me, obj("state", "2", "accumulate_points", 0, "member_attributes", ""));
                } else {
                    g = group(gid, me);
                    manager(gid, me);
                    g.addProperty("title", r.q("title"));
                    if (r.q("icon") != null) g.addProperty("icon", r.q("icon"));
                    if (r.q("group_attributes") != null) g.addProperty("group_attributes", r.q("group_attributes"));
                }
                return groupOut(gid);
            case "group/getmygroups.jsp": {
                String u = me(r);
                JsonArray a = new JsonArray();
                for (String id : s.groups.keySet()) {
                    if (!inGroup(id, u)) continue;
                    JsonArray gp = new JsonArray();
                    s.plans.values().stream().filter(o -> id.equals(str(o, "groupid")) && !deleted(o)).forEach(o -> gp.add(planOut(o)));
                    a.add(obj("groupplans", gp, "groupinfo", groupOut(id), "groupmembercount", gm(id).size(), "userinfo", memberOut(id, u)));
                }
                return a;
            }
            case "group/getgroupuser.jsp": {
                String id = r.q("groupid");
                me = me(r);
                group(id, me);
                JsonArray a = new JsonArray();
                ranking(id).forEach(u -> a.add(memberOut(id, u)));
                List<JsonObject> l = new ArrayList<>();
                a.forEach(e -> l.add(e.getAsJsonObject()));
                return obj("userlist", page(l, toInt(r.q("page"), 1), toInt(r.q("pagesize"), 10)), "myinfo", memberOut(id, me));
            }
            case "group/updatememberinfo.jsp":
                me = me(r);
                group(gid, me);
                gm(gid).get(me).addProperty("member_attributes", r.q("member_attributes") == null ? "" : r.q("member_attributes"));
                return obj();
            case "group/delgroup.jsp":
                me = me(r);
                g = group(gid, me);
                if (!"2".equals(str(gm(gid).get(me), "state"))) throw new Fail(1, "only the owner deletes the group");
                g.addProperty("state", "1");
                return obj();
            case "group/administrator.jsp": {
                me = me(r);
                group(gid, me);
                if (!"2".equals(str(gm(gid).get(me), "state"))) throw new Fail(1, "only the owner sets managers");
                JsonObject m = gm(gid).get(r.q("opuid"));
                if (m == null || "2".equals(str(m, "state"))) throw new Fail(1, "not a member");
                m.addProperty("state", "1".equals(r.q("state")) ? "1" : "0");
                return obj();
            }
            case "group/removemember.jsp": {
                me = me(r);
                group(gid, me);
                String who = r.q("removeuid");
                if (who != null && !who.equals(me)) {
                    manager(gid, me);
                    if (!gm(gid).containsKey(who) || "2".equals(str(gm(gid).get(who), "state"))) throw new Fail(1, "cannot remove this member");
                }
                gm(gid).remove(who == null ? me : who);
                return obj();
            }
            case "group/getclockinforgroup.jsp": {
                String id = gid, who = r.q("userid");
                group(id, me(r));
                return page(recs(o -> id.equals(groupOf(o)) && (who == null || who.equals(str(o, "user_id")))), toInt(r.q("page"), 1), PAGE);
            }
            case "group/operategrouprequest.jsp":
                me = me(r);
                if ((g = s.groups.get(gid)) == null || !"0".equals(str(g, "state"))) throw new Fail(201, "group gone");
                if ("1".equals(r.q("state"))) gm(gid).putIfAbsent(me, obj("state", "0", "accumulate_points", 0, "member_attributes", ""));
                return obj();
            case "group/resetac.jsp":
                me = me(r);
                group(gid, me);
                manager(gid, me);
                gm(gid).values().forEach(m -> m.addProperty("accumulate_points", 0));
                return obj();
            case "group/getsinglegroup.jsp": // an invitee reads the team before joining
                me(r);
                if ((g = s.groups.get(r.q("groupid"))) == null || !"0".equals(str(g, "state"))) throw new Fail(201, "group gone");
                return obj("groupdetail", groupOut(r.q("groupid")));
            case "clockin/getdownloadurl.jsp":
                return obj("url", export(r.q("groupid"), me(r), r.q("start"), r.q("end")));
            // ---- AI supervisor ----
            case "supervisor/ai_getallagent.jsp": {
                String u = me(r);
                JsonArray a = new JsonArray();
                s.agents.forEach(e -> {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    o.addProperty("isfollow", str(o, "uid").equals(s.agentOf.get(u)));
                    a.add(o);
                });
                return a;
            }
            case "supervisor/ai_getmyac.jsp":
                return new JsonPrimitive(String.valueOf(s.ac.getOrDefault(me(r), 0)));
            case "supervisor/ai_setagentbotid.jsp": {
                me = me(r);
                String agent = r.q("agentid"), bot = r.q("botid");
                boolean ok = false;
                for (JsonElement e : s.agents) ok |= Objects.equals(agent, str(e.getAsJsonObject(), "uid")) && Objects.equals(bot, str(e.getAsJsonObject(), "botid"));
                if (!ok) throw new Fail(1, "unknown supervisor");
                s.agentOf.put(me, agent);
                return obj();
            }
            case "supervisor/ai_getaclist.jsp":
                return page(s.acRecords.getOrDefault(me(r), List.of()), toInt(r.q("page"), 1), PAGE);
            default:
                return upload(r);
        }
    }

    // ---- uploads (Aliyun OSS PutObject, path style) ----
    private Object upload(Req r) {
        if ("PUT".equals(r.method)) {
            String reqId = hex(12), tok = r.h.getFirst("x-oss-security-token");
            // This stub checks only that the x-oss-security-token header holds a token that
            // getuploadsts.jsp issued. The Authorization header is ignored. Real OSS also verifies
            // the request signature against the AccessKeySecret issued with that token and refuses
            // a bad signature. So an upload that OSS would reject can still be stored here.
            if (tok == null || !s.stsTokens.contains(tok))
                return new Bytes(403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>InvalidAccessKeyId</Code>"
                        + "<Message>The security token you provided is invalid.</Message><RequestId>" + reqId
                        + "</RequestId><HostId>127.0.0.1</HostId></Error>").getBytes(StandardCharsets.UTF_8), "x-oss-request-id", reqId);
            s.uploads.put(r.path, r.raw);
            return new Bytes(200, null, new byte[0], "ETag", "\"" + md5(r.raw) + "\"", "x-oss-request-id", reqId,
                    "x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(r.raw)));
        }
        byte[] b = s.uploads.get(r.path);
        for (Map.Entry<String, byte[]> e : s.uploads.entrySet()) // virtual-host URLs carry the key without the bucket
            if (b == null && e.getKey().endsWith("/" + r.path) && e.getKey().indexOf('/') == e.getKey().length() - r.path.length() - 1) b = e.getValue();
        if ("GET".equals(r.method) && b != null) {
            String x = r.path.toLowerCase(Locale.ROOT);
            return new Bytes(200, x.endsWith(".png") ? "image/png" : x.endsWith(".jpg") || x.endsWith(".jpeg") ? "image/jpeg"
                    : x.endsWith(".aac") ? "audio/aac" : x.endsWith(".csv") ? "text/csv;charset=utf-8" : "application/octet-stream", b);
        }
        throw new Fail(404, "unknown path " + r.path);
    }

    private JsonObject sts(String uid, boolean swapped) {
        String real = hex(20);
        s.stsTokens.add(real);
        char[] t = real.toCharArray();
        if (swapped) { char c = t[16]; t[16] = t[29]; t[29] = c; } // the app swaps chars 16 and 29 back
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Nothing in this stub reads this Expiration value back. A token added to stsTokens is
        // accepted by upload for as long as the server runs, whereas OSS refuses an STS security
        // token once its expiration time has passed.
        return obj("StatusCode", 200, "AccessKeyId", "STS.stub" + nextId(), "AccessKeySecret", hex(16),
                "Expiration", f.format(new Date(System.currentTimeMillis() + 3600_000L)), "SecurityToken", new String(t),
                "FilePath", "record/" + uid + "/", "orgaks", "");
    }

    // ---- accounts ----
    private String me(Req r) {
        String t = r.q("token"), uid = t == null ? null : s.tokens.get(t);
        if (uid == null || !s.users.containsKey(uid)) throw new Fail(101, "token invalid, please log in again");
        return uid;
    }

    private JsonObject phoneLogin(String phone, String code, String device) {
        if (phone == null || code == null || !code.equals(s.smsCodes.get(phone))) throw new Fail(102, "wrong verify code");
        s.smsCodes.remove(phone);
        return login(user("phone", phone, "3", device));
    }

    private JsonObject user(String field, String value, String loginType, String device) {
        for (JsonObject u : s.users.values()) if (value.equals(str(u, field))) return u;
        String uid = String.valueOf(++uidSeq);
        JsonObject u = obj("id", uid, "nickname", "user" + uid, "img", "", "sex", 0, "state", 1, "phone", "", "birthday", "",
                "vip", 0, "vipdate", 0, "openid", "", "logintype", toInt(loginType, 0), "create_device", device, "create_time", now());
        u.addProperty(field, value);
        s.users.put(uid, u);
        return u;
    }

    private JsonObject login(JsonObject u) {
        String uid = str(u, "id"), t = hex(16);
        s.tokens.values().removeIf(uid::equals); // one device at a time: the older token now answers 101
        s.tokens.put(t, uid);
        return obj("token", t, "userinfo", u.deepCopy());
    }

    // ---- plans ----
    private boolean deleted(JsonObject p) { return toInt(str(p, "planstate"), 0) == 1; }

    private Map<String, JsonObject> members(String planId) { return s.planMembers.computeIfAbsent(planId, k -> new LinkedHashMap<>()); }

    private JsonObject member(int superviseFlag) {
        return obj("requeststate", 1, "superviseFlag", superviseFlag, "alias_in_plan", "", "join_time", now());
    }

    private boolean isMember(JsonObject p, String uid) {
        String grp = str(p, "groupid");
        return members(str(p, "planId")).containsKey(uid) || (grp != null && inGroup(grp, uid));
    }

    private JsonObject memberPlan(String id, String uid) {
        JsonObject p = id == null ? null : s.plans.get(id);
        if (p == null || deleted(p) || !isMember(p, uid)) throw new Fail(206, "not in plan");
        return p;
    }

    private JsonObject livePlan(String id) {
        JsonObject p = id == null ? null : s.plans.get(id);
        if (p == null || deleted(p)) throw new Fail(206, "plan not found");
        return p;
    }

    private List<String> planUsers(JsonObject p) {
        Set<String> l = new LinkedHashSet<>();
        l.add(str(p, "creatorId"));
        l.addAll(members(str(p, "planId")).keySet());
        String grp = str(p, "groupid");
        if (grp != null && inGroup(grp, str(p, "creatorId"))) l.addAll(gm(grp).keySet());
        return new ArrayList<>(l);
    }

    private JsonObject planOut(JsonObject p) {
        JsonObject o = p.deepCopy();
        String creator = str(p, "creatorId");
        JsonElement a = p.get("attributes");
        boolean creatorExecutes = a != null && a.isJsonObject() && toInt(str(a.getAsJsonObject(), "superviseFlag"), 0) == 1;
        List<String> ex = creatorExecutes ? List.of(creator) : planUsers(p).stream().filter(u -> !u.equals(creator)).collect(Collectors.toList());
        o.add("executorList", el(ex));
        return o;
    }

    private JsonObject executors(JsonObject p, int max) {
        JsonArray a = new JsonArray();
        List<String> us = planUsers(p);
        String grp = str(p, "groupid");
        for (String u : us) {
            JsonObject user = s.users.get(u), m = members(str(p, "planId")).get(u), gmem = grp == null ? null : gm(grp).get(u);
            if (user == null || a.size() >= max) continue;
            a.add(obj("uid", u, "img", strOr(user, "img"), "nickname", strOr(user, "nickname"), "alias_in_plan", m == null ? "" : strOr(m, "alias_in_plan"),
                    "alias_in_group", gmem == null ? "" : nameOf(gmem), "requeststate", m == null ? 1 : toInt(str(m, "requeststate"), 1),
                    "vip", user.get("vip"), "vipdate", user.get("vipdate")));
        }
        return obj("total", us.size(), "userinfos", a);
    }

    private JsonObject tongji(JsonObject p, int days) {
        String id = str(p, "planId");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -Math.max(days, 1) + 1);
        Map<String, Set<String>> byDate = new LinkedHashMap<>();
        for (int i = 0; i < Math.max(days, 1); i++, c.add(Calendar.DAY_OF_MONTH, 1)) byDate.put(f.format(c.getTime()), new HashSet<>());
        JsonObject uc = new JsonObject(), dc = new JsonObject();
        for (JsonObject o : recs(o -> id.equals(str(o, "plan_id")))) {
            Set<String> d = byDate.get(str(o, "clockin_date"));
            JsonElement at = parse(str(o, "clockin_attributes"));
            if (d == null || (at instanceof JsonObject && toInt(str(at.getAsJsonObject(), "type"), 0) != 0)) continue;
            d.add(str(o, "user_id"));
            uc.addProperty(str(o, "user_id"), (uc.has(str(o, "user_id")) ? uc.get(str(o, "user_id")).getAsInt() : 0) + 1);
        }
        byDate.forEach((k, v) -> dc.addProperty(k, v.size()));
        return obj("usercount", planUsers(p).size(), "date_clockinusercount", dc, "user_clockincount", uc);
    }

    private void touch(String planId) { s.planModified.put(planId, tick()); }

    private void seen(String uid, String planId) { s.seen.put(uid + "|" + planId, tick()); }

    // ---- records ----
    private JsonObject record(String id) {
        JsonObject r = id == null ? null : s.records.get(id);
        if (r == null) throw new Fail(1, "record not found");
        return r;
    }

    private List<JsonObject> recs(Predicate<JsonObject> f) {
        return s.records.values().stream().filter(f)
                .sorted(Comparator.comparingLong((JsonObject o) -> o.get("create_time").getAsLong()).reversed()).collect(Collectors.toList());
    }

    private static JsonArray page(List<JsonObject> l, int page, int size) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(page - 1, 0) * size; i < l.size() && a.size() < size; i++) a.add(l.get(i));
        return a;
    }

    private static boolean removeIf(JsonArray a, Predicate<JsonObject> f) {
        for (int i = 0; i < a.size(); i++) if (f.test(a.get(i).getAsJsonObject())) { a.remove(i); return true; }
        return false;
    }

    private String groupOf(JsonObject rec) {
        JsonObject p = s.plans.get(str(rec, "plan_id"));
        return p == null ? null : str(p, "groupid");
    }

    // ---- groups ----
    private Map<String, JsonObject> gm(String gid) { return s.groupMembers.computeIfAbsent(gid, k -> new LinkedHashMap<>()); }

    private boolean inGroup(String gid, String uid) {
        JsonObject g = s.groups.get(gid);
        return g != null && "0".equals(str(g, "state")) && gm(gid).containsKey(uid);
    }

    private JsonObject group(String gid, String uid) {
        if (gid == null || !inGroup(gid, uid)) throw new Fail(201, "group gone");
        return s.groups.get(gid);
    }

    private void manager(String gid, String uid) {
        String st = str(gm(gid).get(uid), "state");
        if (!"1".equals(st) && !"2".equals(st)) throw new Fail(1, "not a group manager");
    }

    private JsonObject groupOut(String gid) {
        JsonObject o = s.groups.get(gid).deepCopy();
        o.addProperty("memberCount", gm(gid).size());
        return o;
    }

    private List<String> ranking(String gid) {
        List<String> l = new ArrayList<>(gm(gid).keySet());
        l.sort(Comparator.comparingInt((String u) -> -gm(gid).get(u).get("accumulate_points").getAsInt()));
        return l;
    }

    private JsonObject memberOut(String gid, String uid) {
        JsonObject m = gm(gid).get(uid), u = s.users.getOrDefault(uid, new JsonObject());
        return obj("uid", uid, "nickname", strOr(u, "nickname"), "img", strOr(u, "img"), "state", str(m, "state"),
                "vip", toInt(str(u, "vip"), 0), "rank", ranking(gid).indexOf(uid) + 1,
                "accumulate_points", m.get("accumulate_points"), "member_attributes", strOr(m, "member_attributes"));
    }

    private static void addPoints(JsonObject m, int n) { m.addProperty("accumulate_points", m.get("accumulate_points").getAsInt() + n); }

    private static String nameOf(JsonObject member) {
        JsonElement a = parse(str(member, "member_attributes"));
        return a instanceof JsonObject ? strOr(a.getAsJsonObject(), "name") : "";
    }

    private String export(String gid, String uid, String start, String end) {
        group(gid, uid);
        StringBuilder b = new StringBuilder("date,uid,nickname,plan,content\n");
        for (JsonObject o : recs(o -> gid.equals(groupOf(o)))) {
            String d = str(o, "clockin_date");
            if (d == null || (start != null && d.compareTo(start) < 0) || (end != null && d.compareTo(end) > 0)) continue;
            JsonElement at = parse(str(o, "clockin_attributes"));
            String u = str(o, "user_id");
            b.append(String.join(",", csv(d), csv(u), csv(s.users.containsKey(u) ? str(s.users.get(u), "nickname") : ""),
                    csv(str(s.plans.get(str(o, "plan_id")), "planName")), csv(at instanceof JsonObject ? str(at.getAsJsonObject(), "content") : ""))).append('\n');
        }
        String path = "export/" + gid + "_" + nextId() + ".csv";
        s.uploads.put(path, b.toString().getBytes(StandardCharsets.UTF_8));
        return path; // the app prefixes its API host
    }

    // ---- places: the ones held, nearest to "lng,lat" first, with the nearest one's region ----
    private JsonObject regeo(String location) {
        String[] at = location == null ? new String[0] : location.split(",");
        if (at.length != 2) return obj("code", 1, "info", "location must be lng,lat");
        List<JsonObject> near = s.places.stream().sorted(Comparator.comparingDouble(pl -> meters(str(pl, "location"), at))).collect(Collectors.toList());
        JsonArray pois = new JsonArray();
        for (JsonObject pl : near) {
            JsonObject o = pl.deepCopy();
            o.remove("addressComponent");
            o.addProperty("distance", String.valueOf(Math.round(meters(str(pl, "location"), at))));
            pois.add(o);
        }
        return obj("code", 0, "info", "OK", "data", obj("poiCount", pois.size(), "addressComponent", near.isEmpty() ? null : near.get(0).get("addressComponent"), "pois", pois));
    }

    /** Great-circle distance in metres between "lng,lat" and {lng, lat}. */
    private static double meters(String lngLat, String[] to) {
        String[] a = lngLat.split(",");
        double la1 = Math.toRadians(Double.parseDouble(a[1])), la2 = Math.toRadians(Double.parseDouble(to[1]));
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2)
                * Math.pow(Math.sin(Math.toRadians(Double.parseDouble(to[0]) - Double.parseDouble(a[0])) / 2), 2);
        return 12_742_000 * Math.asin(Math.sqrt(h));
    }

    // ---- small helpers ----
    private long nextId() { return ++seq; }

    private long tick() { return last = Math.max(System.currentTimeMillis(), last + 1); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", rnd.nextInt(256)));
        return b.toString();
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02X", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-64/ECMA-182 as OSS reports it in x-oss-hash-crc64ecma. */
    static long crc64(byte[] b) {
        long c = -1L;
        for (byte x : b) {
            c ^= x & 0xff;
            for (int k = 0; k < 8; k++) c = (c >>> 1) ^ (0xC96C5795D7870F42L & -(c & 1));
        }
        return ~c;
    }

    private static String csv(String v) { return v == null ? "" : "\"" + v.replace("\"", "\"\"") + "\""; }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static List<String> split(String s) {
        return s == null ? List.of() : Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
    }

    private static int toInt(String s, int def) {
        try { return s == null ? def : (int) Double.parseDouble(s); } catch (NumberFormatException e) { return "true".equals(s) ? 1 : def; }
    }

    private static long toLong(String s, long def) {
        try { return s == null ? def : Long.parseLong(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    private static JsonElement parse(String s) {
        try { return s == null ? null : JsonParser.parseString(s); } catch (RuntimeException e) { return null; }
    }

    /** A member as text, null when absent, JSON null or empty. */
    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        String v = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        return v.isEmpty() ? null : v;
    }

    private static String strOr(JsonObject o, String k) { String v = str(o, k); return v == null ? "" : v; }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(el(x));
        return a;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return arr(((Collection<?>) v).toArray());
        return new JsonPrimitive(v.toString());
    }

    /** The appinit_android.json document served until a test replaces store().appInit. */
    static JsonObject defaultAppInit() {
        String[] colors = {"#FFF1E8,#FC5000,#FFD9C2", "#E8F1FF,#006BFF,#C2DAFF", "#FFF8E0,#FFBE00,#FFEBB0", "#F2ECFF,#925CFF,#DCCBFF"};
        String[] names = {"Drink water", "Read", "Run", "Sleep early", "Study", "Meditate", "Eat fruit", "Journal"};
        JsonObject cs = new JsonObject(), assets = new JsonObject();
        for (int i = 0; i < colors.length; i++) {
            String[] c = colors[i].split(",");
            cs.add(String.valueOf(i + 1), obj("background", c[0], "icon", c[1], "attach", c[2]));
        }
        JsonArray models = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            assets.add(String.valueOf(i + 1), obj("colorscheme", i % colors.length + 1, "url", "file:///android_asset/plan_icons/" + (i + 1) + ".png", "text", names[i]));
            models.add(obj("guideType", 0, "guideText", names[i], "categoryText", "Daily", "assetId", i + 1, "planList",
                    arr(obj("planName", names[i], "type", 0, "frequencyType", 0, "frequency", 127, "assetId", String.valueOf(i + 1)))));
        }
        JsonArray guide = new JsonArray();
        for (int i = 0; i < 3; i++) guide.add(models.get(i).deepCopy());
        return obj("planAssetDict", assets, "colorScheme", cs, "operationConfig", obj("purchaseEntry", false, "supervisorEntry", false),
                "adConfig", obj("feedAdEnable", false, "splashAdEnable", false), "newfunction", new JsonArray(), "guidePlan", guide,
                "createPlan", models, "androidExtInfo", obj("versionCode", "0", "versionName", "", "updateContent", "", "updateApkUrl", "",
                        "shieldPlazaVersionCode", "", "showDialog", false), "shareAssetsList", new JsonArray());
    }
}
