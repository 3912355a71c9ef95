package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's two servers, which can't be had here: the learning platform (GET with
 * query parameters, answered {"code":0,"msg":...,...}) and the case system (POST with form
 * parameters, answered {"STATUS":1,"RESULT":...}, or STATUS 0 with the message). Their paths
 * don't collide, so one server on 127.0.0.1 answers both; the HTTP method picks the answer style.
 *
 * Everything is kept in memory, seeded from stubs/server/seed.json (or the file named by the
 * system property jinducon.seed):
 *   tables  the records of each table
 *   keys    each table's id field (default "id")
 *   joins   {field: table}: a record holding that field gets the named record's fields merged in
 *           (its own fields win, passwords are left out), e.g. ryid -> the person under control
 *   names   {table: {nameField: "codeField" or "DICTTYPE:codeField"}}: names looked up from the
 *           code/name pairs found in the seed (xxdm/xxmc, xxNo/xxName, dictionary rows)
 *   routes  {path: route}; a path segment "{name}" is taken as parameter "name"
 * A route holds:
 *   op      list, get, save (create, or update the record whose id is sent), update, delete,
 *           count, or one of the special ones in run()
 *   table   the table worked on
 *   key     "param" or "param>field": the parameter holding the id and the field it matches
 *   filter  ["param" or "param>field"]: rows must match each such parameter that is sent
 *   where   {field: value}: fixed conditions on rows
 *   search  {param: [fields]}: one of the fields must contain the parameter's value
 *   within  {param: [from, to]}: the record found by key must span the parameter's date, from its
 *           field from to its field to (a parameter not sent falls in no span)
 *   join    extra joins for this route; as {out: field} copies fields; fields [...] picks them
 *   init    fields of a new record; set: fields written on every write ($now, $ms, $code,
 *           "=param" for a parameter's value, or the literal)
 *   const   parameters added; rename {from: to} parameters renamed
 *   msg     the reply to a write; json: reply {"msg":...} instead; none: the not-found message
 *   wrap    GET only: the key holding the list (default "list") or the record (else merged)
 *   auth    check username/password first; user: the login parameter of op login
 *   proof   a parameter that must equal the found record's field of that name (not empty), e.g. an SMS code
 * A saved date sent unpadded ("2024-5-1 08:05") is kept as a date column keeps it ("2024-05-01 08:05").
 * Lists are paged when pageNo (or pageNum) is sent: from 0 for POST callers, from 1 for GET
 * callers, pageSize or 10 rows a page. New records come first.
 * Repeated slashes in a path count as one, but the JDK server itself refuses a request path that
 * starts with "//" (HttpClient 4.5 collapses the "//" that a path with a leading "/" gives).
 */
public class AppServer {

    private static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final JSONObject seed;
    private final JSONObject routes;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, JSONObject> weChatCodes = new HashMap<>();
    private int nextId = 10001;

    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private AppServer(int port) throws IOException, JSONException {
        String file = System.getProperty("jinducon.seed", "stubs/server/seed.json");
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        routes = seed.getJSONObject("routes");
        JSONObject data = seed.getJSONObject("tables");
        for (String t : keys(data)) {
            JSONArray rows = data.getJSONArray(t);
            for (int i = 0; i < rows.length(); i++) table(t).add(rows.getJSONObject(i));
        }
        collectNames(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the port (0 = any free port), seeded afresh. */
    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("seed.json: " + e.getMessage(), e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        AppServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AppServer " + server.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        boolean get = "GET".equalsIgnoreCase(exchange.getRequestMethod());
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|\\.json$", "");
        Map<String, String> params = new HashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        String posted = get ? "" : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] body;
        if (exchange.getRequestHeaders().containsKey("X-TC-Action")) {
            // the cloud face-recognition API (CompareFace), see FaceCompare
            body = FaceCompare.answer(posted).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("sns/oauth2/access_token")) synchronized (this) {
            body = weChatToken(params.get("code")).getBytes(StandardCharsets.UTF_8);
        } else synchronized (this) {
            readForm(posted, params);
            body = answer(path, params, get).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * WeChat's exchange of a sign-in code (WXEntryActivity, setting jinducon.wxUrl): each code gets an
     * openid and access token made for it and kept; a missing code gets WeChat's error form.
     */
    private String weChatToken(String code) {
        try {
            if (code == null || code.isEmpty()) return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code").toString();
            if (!weChatCodes.containsKey(code)) {
                weChatCodes.put(code, new JSONObject().put("openid", "o" + UUID.randomUUID().toString().replace("-", ""))
                        .put("access_token", UUID.randomUUID().toString().replace("-", "")).put("expires_in", 7200));
            }
            return weChatCodes.get(code).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private String answer(String path, Map<String, String> params, boolean get) {
        String message;
        try {
            JSONObject route = route(path, params);
            if (route == null) throw new Fail("接口不存在：" + path);
            Object result = run(route, params, get);
            if (result instanceof String && route.optBoolean("json")) result = new JSONObject().put("msg", result);
            if (!get) return new JSONObject().put("STATUS", 1).put("RESULT", result).toString();
            JSONObject reply = new JSONObject().put("code", 0).put("msg", result instanceof String ? result : route.optString("msg", "成功"));
            if (result instanceof JSONArray || result instanceof JSONObject && route.has("wrap")) reply.put(route.optString("wrap", "list"), result);
            else if (result instanceof JSONObject) merge(reply, (JSONObject) result, true);
            return reply.toString();
        } catch (Fail e) {
            message = e.getMessage();
        } catch (JSONException | RuntimeException e) {
            message = "请求有误：" + e;
        }
        String quoted = JSONObject.quote(message);
        return get ? "{\"code\":1,\"msg\":" + quoted + "}" : "{\"STATUS\":0,\"RESULT\":" + quoted + "}";
    }

    private JSONObject route(String path, Map<String, String> params) throws JSONException {
        if (routes.has(path)) return routes.getJSONObject(path);
        String[] got = path.split("/");
        for (String pattern : keys(routes)) {
            String[] want = pattern.split("/");
            if (!pattern.contains("{") || want.length != got.length) continue;
            Map<String, String> vars = new HashMap<>();
            boolean same = true;
            for (int i = 0; same && i < want.length; i++) {
                if (want[i].startsWith("{")) vars.put(want[i].substring(1, want[i].length() - 1), got[i]);
                else same = want[i].equals(got[i]);
            }
            if (same) {
                params.putAll(vars);
                return routes.getJSONObject(pattern);
            }
        }
        return null;
    }

    private Object run(JSONObject route, Map<String, String> p, boolean get) throws JSONException {
        String op = route.getString("op");
        String t = route.optString("table");
        JSONObject constants = route.optJSONObject("const");
        for (String k : keys(constants)) p.put(k, constants.getString(k));
        JSONObject rename = route.optJSONObject("rename");
        for (String k : keys(rename)) if (p.containsKey(k)) p.put(rename.getString(k), p.remove(k));
        JSONObject user = route.optBoolean("auth") ? login(p, "username") : null;
        if (user != null) p.remove("password");
        switch (op) {
            case "list":
                return list(route, t, p, get);
            case "get":
                return present(route, view(route, t, find(route, t, p, true)));
            case "save":
            case "update":
                return save(route, t, p, op.equals("save"));
            case "delete":
                table(t).remove(find(route, t, p, true));
                return route.optString("msg", "删除成功");
            case "count": {
                JSONObject counts = route.getJSONObject("counts"), result = new JSONObject();
                for (String name : keys(counts)) {
                    JSONArray spec = counts.getJSONArray(name);
                    JSONObject query = new JSONObject().put("filter", route.opt("filter")).put("where", spec.get(1));
                    result.put(name, select(query, spec.getString(0), p).size());
                }
                return result;
            }
            case "login": {
                JSONObject account = login(p, route.optString("user", "loginName"));
                write(account, route.optJSONObject("set"), p);
                return present(route, view(route, "user", account));
            }
            case "time":
                return new JSONObject().put("time", "" + System.currentTimeMillis());
            case "qrcheck": {
                // A scanned login code stays valid for five minutes.
                long age = System.currentTimeMillis() - Long.parseLong(p.get("erweimaTime"));
                return new JSONObject().put("overTimeFlag", Math.abs(age) <= 5 * 60 * 1000 ? 1 : 0);
            }
            case "distance": {
                double lat1 = Math.toRadians(Double.parseDouble(p.get("xdryLat1")));
                double lat2 = Math.toRadians(Double.parseDouble(p.get("sgLat1")));
                double dLng = Math.toRadians(Double.parseDouble(p.get("sgLng1")) - Double.parseDouble(p.get("xdryLng1")));
                double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng);
                long metres = Math.round(6371000 * Math.acos(Math.min(1, cos)));
                if (metres > route.optInt("max", 500)) throw new Fail("距离过远（" + metres + "米），请当面确认");
                return "距离验证通过";
            }
            case "bind":
            case "unbind":
                return bind(op.equals("bind"), user != null ? user : find(route, "user", p, true), p);
            case "follow": {
                JSONObject hit = follow(p.get("userId"), p.get("followUserId"));
                if ("1".equals(p.get("type"))) {
                    if (hit == null) {
                        table("follow").add(0, new JSONObject().put("userId", p.get("userId"))
                                .put("followUserId", p.get("followUserId")).put("followtime", value("$ms", p)));
                    }
                    return "关注成功";
                }
                if (hit == null) throw new Fail("尚未关注该用户");
                table("follow").remove(hit);
                return "已取消关注";
            }
            case "following":
            case "fans":
                return follows(op.equals("fans"), p.get("userId"));
            default:
                throw new Fail("未知操作：" + op);
        }
    }

    private JSONArray list(JSONObject route, String t, Map<String, String> p, boolean get) throws JSONException {
        List<JSONObject> rows = select(route, t, p);
        String pageNo = p.containsKey("pageNo") ? p.get("pageNo") : p.get("pageNum");
        if (pageNo != null) {
            int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : PAGE_SIZE;
            int from = Math.min(rows.size(), Math.max(0, (Integer.parseInt(pageNo) - (get ? 1 : 0)) * size));
            rows = rows.subList(from, Math.min(from + size, rows.size()));
        }
        JSONArray result = new JSONArray();
        for (JSONObject row : rows) result.put(present(route, row));
        return result;
    }

    /** The rows of table t, joined and named, that pass the route's filter, where and search. */
    private List<JSONObject> select(JSONObject route, String t, Map<String, String> p) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject where = route.optJSONObject("where");
        JSONObject search = route.optJSONObject("search");
        next:
        for (JSONObject record : table(t)) {
            JSONObject row = view(route, t, record);
            for (String filter : strings(route.optJSONArray("filter"))) {
                String[] k = (filter + ">" + filter).split(">");
                if (p.containsKey(k[0]) && !p.get(k[0]).equals(row.optString(k[1]))) continue next;
            }
            for (String f : keys(where)) if (!where.getString(f).equals(row.optString(f))) continue next;
            for (String param : keys(search)) {
                if (!p.containsKey(param)) continue;
                boolean hit = false;
                for (String f : strings(search.getJSONArray(param))) hit |= row.optString(f).contains(p.get(param));
                if (!hit) continue next;
            }
            rows.add(row);
        }
        return rows;
    }

    /** A copy of the record with the joined records' fields and the looked-up names added. */
    private JSONObject view(JSONObject route, String t, JSONObject record) throws JSONException {
        JSONObject row = merge(new JSONObject(), record, true);
        JSONObject joins = merge(merge(new JSONObject(), seed.optJSONObject("joins"), true), route.optJSONObject("join"), true);
        for (String f : keys(joins)) {
            JSONObject other = joins.getString(f).equals(t) ? null : byKey(joins.getString(f), row.optString(f));
            if (other != null) merge(row, other, false);
        }
        JSONObject named = seed.getJSONObject("names").optJSONObject(t);
        for (String f : keys(named)) {
            String[] source = named.getString(f).split(":");
            String code = row.optString(source[source.length - 1]);
            String name = names.get(source.length > 1 ? source[0] + ":" + code : code);
            if (name != null && row.optString(f).isEmpty()) row.put(f, name);
        }
        return row;
    }

    private static JSONObject present(JSONObject route, JSONObject row) throws JSONException {
        JSONObject as = route.optJSONObject("as");
        for (String f : keys(as)) row.put(f, row.opt(as.getString(f)));
        JSONArray fields = route.optJSONArray("fields");
        if (fields == null) return row;
        JSONObject picked = new JSONObject();
        for (String f : strings(fields)) picked.put(f, row.has(f) ? row.get(f) : "");
        return picked;
    }

    private Object save(JSONObject route, String t, Map<String, String> p, boolean create) throws JSONException {
        String[] key = (route.optString("key", keyOf(t)) + ">" + keyOf(t)).split(">");
        JSONObject record = find(route, t, p, !create);
        String proof = route.optString("proof");
        if (!proof.isEmpty() && record != null && (record.optString(proof).isEmpty() || !record.optString(proof).equals(p.get(proof)))) {
            throw new Fail("验证码错误");
        }
        if (record == null) {
            String id = p.get(key[0]);
            record = new JSONObject().put(key[1], id == null || id.isEmpty() ? "" + nextId++ : id);
            write(record, route.optJSONObject("init"), p);
            table(t).add(0, record);
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals(key[0])) record.put(e.getKey(), date(e.getValue()));
        }
        write(record, route.optJSONObject("set"), p);
        if (route.has("fields")) return present(route, view(route, t, record));
        return route.optString("msg", create ? "保存成功" : "操作成功");
    }

    /** A date sent unpadded by a picker ("2024-5-1 08:05") as a date column keeps it ("2024-05-01 08:05"). */
    private static String date(String v) {
        if (v == null || !v.matches("\\d{4}-\\d{1,2}-\\d{1,2}( [\\d:]+)?")) return v;
        String[] parts = v.split(" ", 2), d = parts[0].split("-");
        return String.format("%s-%02d-%02d", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2])) + (parts.length > 1 ? " " + parts[1] : "");
    }

    private JSONObject find(JSONObject route, String t, Map<String, String> p, boolean must) {
        String[] key = (route.optString("key", keyOf(t)) + ">" + keyOf(t)).split(">");
        String id = p.get(key[0]);
        for (JSONObject record : table(t)) {
            if (id != null && !id.isEmpty() && id.equals(record.optString(key[1])) && within(route, record, p)) return record;
        }
        if (must) throw new Fail(route.optString("none", "记录不存在"));
        return null;
    }

    /** Whether the record spans the date of each parameter of the route's within (dates compared padded). */
    private static boolean within(JSONObject route, JSONObject record, Map<String, String> p) {
        JSONObject within = route.optJSONObject("within");
        for (String param : keys(within)) {
            String day = date(p.get(param));
            JSONArray span = within.optJSONArray(param);
            if (day == null || day.compareTo(record.optString(span.optString(0))) < 0
                    || day.compareTo(record.optString(span.optString(1))) > 0) return false;
        }
        return true;
    }

    private JSONObject login(Map<String, String> p, String nameParam) {
        String name = p.get(nameParam);
        for (JSONObject u : table("user")) {
            if (name != null && name.equals(u.optString("loginName")) && u.optString("password").equals(p.get("password"))) {
                return u;
            }
        }
        throw new Fail("用户名或密码错误");
    }

    /** Links (bind) or unlinks a WeChat ("WX") or QQ account on the user's record. */
    private static String bind(boolean bind, JSONObject u, Map<String, String> p) throws JSONException {
        String kind = p.getOrDefault("loginType", "").toLowerCase();
        if (!kind.equals("wx") && !kind.equals("qq")) throw new Fail("不支持的账号类型");
        if (bind) {
            u.put(kind + "Openid", p.get("openid")).put(kind + "NickName", u.optString("userName")).put(kind + "HeadImgUrl", "");
            return "绑定成功";
        }
        if (!u.optString(kind + "Openid").equals(p.get("openid"))) throw new Fail("未绑定该账号");
        u.remove(kind + "Openid");
        u.remove(kind + "NickName");
        u.remove(kind + "HeadImgUrl");
        return "解除绑定成功";
    }

    /** The follow record of follower on target: in it userId is the one followed. */
    private JSONObject follow(String target, String follower) {
        for (JSONObject f : table("follow")) {
            if (f.optString("userId").equals(target) && f.optString("followUserId").equals(follower)) return f;
        }
        return null;
    }

    /** Whom the user follows, or (fans) who follows the user, with focusFlag "1" when followed back. */
    private JSONArray follows(boolean fans, String me) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject f : table("follow")) {
            if (!f.optString(fans ? "userId" : "followUserId").equals(me)) continue;
            String other = f.optString(fans ? "followUserId" : "userId");
            JSONObject u = byKey("user", other);
            JSONObject item = new JSONObject().put(fans ? "userId" : "followUserId", other)
                    .put("username", u == null ? "" : u.optString("userName")).put("followtime", f.optString("followtime"));
            if (fans) item.put("focusFlag", follow(other, me) == null ? "0" : "1");
            result.put(item);
        }
        return result;
    }

    private void write(JSONObject record, JSONObject fields, Map<String, String> p) throws JSONException {
        for (String f : keys(fields)) record.put(f, value(fields.getString(f), p));
    }

    private static String value(String spec, Map<String, String> p) {
        switch (spec) {
            case "$now":
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            case "$ms":
                return "" + System.currentTimeMillis();
            case "$code":
                return String.format("%06d", new Random().nextInt(1000000));
            default:
                return spec.startsWith("=") ? p.getOrDefault(spec.substring(1), "") : spec;
        }
    }

    private List<JSONObject> table(String t) {
        return tables.computeIfAbsent(t, k -> new ArrayList<>());
    }

    private String keyOf(String t) {
        return seed.optJSONObject("keys").optString(t, "id");
    }

    private JSONObject byKey(String t, String id) {
        for (JSONObject record : table(t)) if (!id.isEmpty() && id.equals(record.optString(keyOf(t)))) return record;
        return null;
    }

    /** Collects code -> name pairs: xxdm/xxmc, xxNo/xxName, and dictionary rows as TYPE:value. */
    private void collectNames(Object node) throws JSONException {
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) collectNames(((JSONArray) node).get(i));
        }
        if (!(node instanceof JSONObject)) return;
        JSONObject o = (JSONObject) node;
        for (String k : keys(o)) {
            String[][] pairs = {{"dm", "mc"}, {"No", "Name"}};
            for (String[] pair : pairs) {
                String name = k.endsWith(pair[0]) ? k.substring(0, k.length() - pair[0].length()) + pair[1] : null;
                if (name != null && o.has(name)) names.put(o.getString(k), o.getString(name));
            }
            collectNames(o.get(k));
        }
        if (o.has("type") && o.has("label") && o.has("value")) {
            names.put(o.getString("type") + ":" + o.getString("value"), o.getString("label"));
        }
    }

    private static JSONObject merge(JSONObject to, JSONObject from, boolean all) throws JSONException {
        for (String k : keys(from)) {
            if (all || !to.has(k) && !k.equals("password")) to.put(k, from.get(k));
        }
        return to;
    }

    private static List<String> keys(JSONObject o) {
        List<String> result = new ArrayList<>();
        if (o != null) for (Iterator<String> it = o.keys(); it.hasNext(); ) result.add(it.next());
        return result;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> result = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) result.add(a.getString(i));
        return result;
    }
}
