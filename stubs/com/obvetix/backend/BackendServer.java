/*
 * Local replacement of the station's backend server (the real one can't be had). Plain JDK HTTP server
 * plus Gson. It serves one small station described by the data files in data/ (channels, start page,
 * podcasts, sleep aids, config, texts, alarm content, account fields) and keeps what the app changes in
 * memory: accounts, e-mail codes, tokens, profiles, favourites, alarms, contact and chat messages.
 * Audio (streams, episodes, tones) is generated WAV (PCM 16-bit sine tones), images are generated PNGs.
 * "{base}" in the data files becomes http://localhost:<port> when served.
 *
 * Start: BackendServer.start(port) (0 = free port), getPort(), getBaseUrl(), stop(); or main([port]).
 * A test reads the e-mail codes sent to an address like a user reads their mail: GET /_mail/{email}
 * (newest last), or mailbox(email) in-process; each mail is also printed as a "MAIL to ..." line.
 *
 * Paths (content, as RegiocastApi asks; auth, as AuthApi asks; legacy, as the app's ApiRequests asks):
 * see the route table in the constructor.
 */
package com.obvetix.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private interface Handler { Object handle(Call c) throws IOException; }

    /** An error answer: HTTP status, the code the app maps (ApiError.code), and a message. */
    static final class Fail extends RuntimeException {
        final int status; final int code;
        Fail(int status, int code, String message) { super(message); this.status = status; this.code = code; }
        Fail(int status, String message) { this(status, status, message); }
    }

    /** A non-JSON answer. */
    private static final class Raw {
        final String type; final byte[] bytes;
        Raw(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    // state the app changes
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();      // e-mail -> account
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();      // token -> e-mail
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();     // token -> e-mail
    private final Map<String, String> codes = new ConcurrentHashMap<>();             // e-mail -> last code
    private final Map<String, List<JsonObject>> mail = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> alarms = new ConcurrentHashMap<>();        // sequence id -> alarm
    private final List<JsonObject> messages = new ArrayList<>();                    // contact + chat
    private int nextId = 1;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        // content (RegiocastApi)
        route("GET", "/startpage", this::startPage);
        route("GET", "/settings", c -> c.data("config").getAsJsonObject().get("settings"));
        route("GET", "/mainconfig", c -> c.data("config").getAsJsonObject().get("main"));
        route("GET", "/catalog", c -> c.data("config").getAsJsonObject().get("catalog"));
        route("GET", "/displayads", c -> c.data("config").getAsJsonObject().get("ads"));
        route("GET", "/podcasts", this::podcastLibrary);
        route("GET", "/podcasts/([^/]+)", c -> series(c, c.group(1)));
        route("GET", "/sleepaids", this::sleepAids);
        route("GET", "/epg/([^/]+)", this::epg);
        route("POST", "/alarms", this::setAlarm);
        route("GET", "/vast.xml", this::vast);
        route("POST", "/post", this::post);
        // auth (AuthApi)
        route("POST", "/auth/register", this::register);
        route("POST", "/auth/email/code", this::sendEmailCode);
        route("POST", "/auth/email/verify", this::verifyEmail);
        route("POST", "/auth/login", this::login);
        route("POST", "/auth/facebook", c -> { throw new Fail(401, "Facebook login is not available at this station"); });
        route("POST", "/auth/refresh", this::refresh);
        route("GET", "/auth/session", c -> { JsonObject o = new JsonObject(); o.addProperty("valid", c.userOrNull() != null); return o; });
        route("POST", "/auth/logout", this::clearSession);
        route("GET", "/auth/profile", c -> profileResult(c.user()));
        route("POST", "/auth/profile", this::updateProfile);
        route("POST", "/auth/password/code", this::requestPasswordCode);
        route("POST", "/auth/password", this::resetPassword);
        route("GET", "/auth/account", c -> { JsonObject o = new JsonObject(); o.add("policy", c.data("account").getAsJsonObject().get("policy")); return o; });
        route("GET", "/auth/fields", c -> c.data("account").getAsJsonObject().get("fields"));
        route("POST", "/chat/messages", this::chat);
        // legacy (the app's own Volley requests, ApiRequests)
        route("GET", "/config.json", this::legacyConfig);
        route("GET", "/alarm/contenttypes", c -> wrap("items", c.data("alarm").getAsJsonObject().get("contentTypes")));
        route("GET", "/alarm/narrators", c -> wrap("narrators", c.data("alarm").getAsJsonObject().get("narrators")));
        route("GET", "/alarm/tones", c -> wrap("tones", c.data("alarm").getAsJsonObject().get("tones")));
        route("GET", "/alarm/delete", this::deleteAlarm);
        route("GET", "/texts", this::textsResponse);
        route("POST", "/contact", this::contact);
        // media, web pages, and the mailbox a test reads
        route("GET", "/audio/(.+)\\.wav", c -> new Raw("audio/wav", wav(c.group(1))));
        route("GET", "/img/(.+)\\.png", c -> new Raw("image/png", png(c.group(1))));
        route("GET", "/web/(.+)\\.html", this::page);
        route("GET", "/_mail/([^/]+)", c -> GSON.toJsonTree(mailbox(c.group(1))));
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://localhost:" + getPort(); }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    /** The mails sent to an address (each {to, subject, code, text}), oldest first. */
    public List<JsonObject> mailbox(String email) { return mail.getOrDefault(email.toLowerCase(Locale.ROOT), new ArrayList<>()); }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend listening on " + s.getBaseUrl() + "/ (port " + s.getPort() + ")");
    }

    // ---------------------------------------------------------------- plumbing

    private void route(String method, String regex, Handler h) { routes.add(new Object[]{method, Pattern.compile(regex), h}); }

    private void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Object result; int status = 200;
        try {
            result = null; boolean pathFound = false;
            for (Object[] r : routes) {
                Matcher m = ((Pattern) r[1]).matcher(path);
                if (!m.matches()) continue;
                pathFound = true;
                if (!r[0].equals(x.getRequestMethod())) continue;
                result = ((Handler) r[2]).handle(new Call(x, m));
                pathFound = false;
                break;
            }
            if (result == null) throw pathFound ? new Fail(405, "Method not allowed") : new Fail(404, "Not found: " + path);
        } catch (Fail f) {
            status = f.status;
            JsonObject e = new JsonObject();
            e.addProperty("code", f.code);
            e.addProperty("message", f.getMessage());
            result = e;
        } catch (RuntimeException e) {
            status = 400;
            JsonObject o = new JsonObject();
            o.addProperty("code", 400);
            o.addProperty("message", "Bad request: " + e);
            result = o;
        }
        Raw raw = result instanceof Raw ? (Raw) result
                : new Raw("application/json; charset=utf-8", GSON.toJson(result).replace("{base}", base(x)).getBytes(StandardCharsets.UTF_8));
        x.getResponseHeaders().set("Content-Type", raw.type);
        x.sendResponseHeaders(status, raw.bytes.length);
        x.getResponseBody().write(raw.bytes);
        x.close();
    }

    /** The base that the data's URLs point at: the host the client used (localhost:<port>). */
    private String base(HttpExchange x) {
        String host = x.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + getPort());
    }

    /** One request: path groups, query, body, the signed-in user. */
    private final class Call {
        final HttpExchange x; final Matcher m; final Map<String, String> query = new LinkedHashMap<>();
        private JsonObject body;
        Call(HttpExchange x, Matcher m) {
            this.x = x; this.m = m;
            String q = x.getRequestURI().getRawQuery();
            if (q != null) for (String p : q.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) query.put(dec(p.substring(0, i)), dec(p.substring(i + 1)));
            }
        }
        String group(int i) { return dec(m.group(i)); }
        JsonElement data(String name) { return BackendServer.this.data(name); }
        String bodyText() throws IOException { return new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8); }
        JsonObject body() throws IOException {
            if (body == null) {
                String t = bodyText();
                body = t.isBlank() ? new JsonObject() : JsonParser.parseString(t).getAsJsonObject();
            }
            return body;
        }
        String str(String key) throws IOException { return text(body(), key); }
        String need(String key) throws IOException {
            String v = str(key);
            if (v == null || v.isBlank()) throw new Fail(400, 100, "Missing field: " + key);
            return v;
        }
        JsonObject userOrNull() {
            String auth = x.getRequestHeaders().getFirst("Authorization");
            if (auth == null) return null;
            String email = accessTokens.get(auth.replaceFirst("(?i)^Bearer\\s+", "").trim());
            return email == null ? null : accounts.get(email);
        }
        JsonObject user() {
            JsonObject u = userOrNull();
            if (u == null) throw new Fail(401, "Not signed in or session expired");
            return u;
        }
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject inner = new JsonObject();
        inner.add(key, value.deepCopy());
        JsonObject o = new JsonObject();
        o.add("data", inner);
        return o;
    }

    /** A data file from the classpath (data/NAME.json), parsed once. */
    private JsonElement data(String name) {
        return data.computeIfAbsent(name, n -> {
            try (InputStream in = BackendServer.class.getResourceAsStream("data/" + n + ".json")) {
                if (in == null) throw new IllegalStateException("missing data file " + n);
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private JsonObject find(String file, String id) {
        for (JsonElement e : data(file).getAsJsonArray()) if (id.equals(text(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        throw new Fail(404, "Unknown " + file + " id: " + id);
    }

    private synchronized String newId(String prefix) { return prefix + (nextId++); }

    private static String token() {
        byte[] b = new byte[18];
        RANDOM.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---------------------------------------------------------------- content

    /** A channel as a start-page element; stream URLs per quality point at generated audio. */
    private JsonObject channelElement(String id) {
        JsonObject ch = find("channels", id), e = new JsonObject();
        e.addProperty("elementId", id);
        e.addProperty("name", text(ch, "name"));
        e.addProperty("elementType", "streamplay");
        e.addProperty("elementDescription", text(ch, "description"));
        e.addProperty("epgId", text(ch, "epgId"));
        e.addProperty("stationId", ch.get("stationId").getAsLong());
        e.addProperty("flowId", text(ch, "flowId"));
        for (String q : new String[]{"Hq", "Mq", "Lq"}) e.addProperty("streamUrl" + q, "{base}/audio/stream/" + id + "-" + q.toLowerCase(Locale.ROOT) + ".wav");
        e.addProperty("image", "{base}/img/" + id + ".png");
        e.addProperty("imageUrl", "{base}/img/" + id + ".png");
        e.addProperty("alarmEnabled", "true");
        e.addProperty("mustLogin", "false");
        e.addProperty("visible", "true");
        e.addProperty("faded", "false");
        JsonObject tax = new JsonObject();
        tax.addProperty("firstLevel", "radio");
        tax.addProperty("secondLevel", id);
        e.add("taxonomy", tax);
        return e;
    }

    /** A podcast series as a start-page element. */
    private JsonObject podcastElement(String id) {
        JsonObject p = find("podcasts", id), e = new JsonObject();
        e.addProperty("elementId", id);
        e.addProperty("name", text(p, "title"));
        e.addProperty("elementType", "podcast_series");
        e.addProperty("elementDescription", text(p, "description"));
        e.addProperty("image", "{base}/img/" + id + ".png");
        e.addProperty("imageUrl", "{base}/img/" + id + ".png");
        e.add("episodes", episodes(p));
        return e;
    }

    private JsonArray episodes(JsonObject series) {
        JsonArray out = new JsonArray();
        LocalDate day = LocalDate.now();
        int n = 0;
        for (JsonElement el : series.getAsJsonArray("episodes")) {
            JsonObject src = el.getAsJsonObject(), e = new JsonObject();
            String id = text(src, "id");
            e.addProperty("id", id);
            e.addProperty("title", text(src, "title"));
            e.addProperty("seriesId", text(series, "id"));
            e.addProperty("duration", src.get("seconds").getAsInt());
            e.addProperty("audioUrl", "{base}/audio/episode/" + id + ".wav");
            e.addProperty("image", "{base}/img/" + text(series, "id") + ".png");
            e.addProperty("publishedAt", day.minusDays(n++).toString());
            out.add(e);
        }
        return out;
    }

    /** Expands {"channel": id} / {"podcast": id} references of a list into full elements. */
    private JsonArray expand(JsonArray refs) {
        JsonArray out = new JsonArray();
        for (JsonElement r : refs) {
            JsonObject o = r.getAsJsonObject();
            out.add(o.has("channel") ? channelElement(text(o, "channel"))
                    : o.has("podcast") ? podcastElement(text(o, "podcast")) : o.deepCopy());
        }
        return out;
    }

    private Object startPage(Call c) {
        JsonObject page = data("startpage").getAsJsonObject().deepCopy();
        for (JsonElement s : page.getAsJsonArray("sections")) {
            JsonObject sec = s.getAsJsonObject();
            sec.add("elements", expand(sec.getAsJsonArray("elements")));
        }
        JsonArray channels = new JsonArray();
        for (JsonElement ch : data("channels").getAsJsonArray()) channels.add(channelElement(text(ch.getAsJsonObject(), "id")));
        page.add("channels", channels);
        return page;
    }

    private Object podcastLibrary(Call c) {
        JsonArray feeds = new JsonArray();
        for (JsonElement p : data("podcasts").getAsJsonArray()) feeds.add(series(c, text(p.getAsJsonObject(), "id")));
        JsonObject o = new JsonObject();
        o.add("feeds", feeds);
        return o;
    }

    private JsonObject series(Call c, String id) {
        JsonObject p = find("podcasts", id), s = podcastElement(id);
        s.addProperty("id", id);
        s.addProperty("title", text(p, "title"));
        s.addProperty("description", text(p, "description"));
        return s;
    }

    private Object sleepAids(Call c) {
        JsonObject o = data("sleepaids").getAsJsonObject().deepCopy();
        for (JsonElement e : o.getAsJsonArray("entries")) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.has("entries")) entry.add("entries", expand(entry.getAsJsonArray("entries")));
        }
        return o;
    }

    /**
     * The programme of a channel around now: the show on air by hour, the song on air from a 3-minute
     * rotation of the channel's songs (first entry = now playing), then the next two songs.
     */
    private Object epg(Call c) {
        String epgId = c.group(1);
        JsonObject ch = null;
        for (JsonElement e : data("channels").getAsJsonArray())
            if (epgId.equals(text(e.getAsJsonObject(), "epgId"))) ch = e.getAsJsonObject();
        if (ch == null) throw new Fail(404, "Unknown EPG: " + epgId);
        ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
        long slot = now.toEpochSecond() / 180;
        JsonArray songs = ch.getAsJsonArray("songs"), entries = new JsonArray();
        for (int i = 0; i < 3; i++) {
            JsonArray song = songs.get((int) ((slot + i) % songs.size())).getAsJsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("artist", song.get(0).getAsString());
            item.addProperty("songName", song.get(1).getAsString());
            item.addProperty("cover", "{base}/img/cover-" + Math.abs(song.get(1).getAsString().hashCode()) + ".png");
            JsonObject inner = new JsonObject(), group = new JsonObject(), entry = new JsonObject();
            JsonArray l1 = new JsonArray(), l2 = new JsonArray();
            l2.add(item);
            inner.add("list", l2);
            l1.add(inner);
            entry.addProperty("type", "music");
            entry.addProperty("startTime", DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
                    java.time.Instant.ofEpochSecond((slot + i) * 180).atZone(now.getZone())));
            entry.add("list", l1);
            entries.add(entry);
        }
        int hour = now.getHour();
        JsonArray shows = new JsonArray();
        for (JsonElement s : ch.getAsJsonArray("shows")) {
            JsonObject show = s.getAsJsonObject(), e = new JsonObject();
            int from = show.get("from").getAsInt(), to = show.get("to").getAsInt();
            e.addProperty("id", epgId + "-" + from);
            e.addProperty("title", text(show, "title"));
            e.addProperty("subtitle", text(show, "subtitle"));
            e.addProperty("imageUrl", "{base}/img/show-" + epgId + "-" + from + ".png");
            e.addProperty("onAir", hour >= from && hour < to || hour + 24 >= from && hour + 24 < to);
            shows.add(e);
        }
        JsonObject showSection = new JsonObject();
        showSection.add("entries", shows);
        JsonArray sections = new JsonArray();
        sections.add(showSection);
        entries.get(0).getAsJsonObject().add("sections", sections);
        JsonObject flow = new JsonObject(), response = new JsonObject(), epg = new JsonObject();
        flow.add("entries", entries);
        response.add("flowElements", flow);
        response.addProperty("epgId", epgId);
        response.addProperty("stationId", c.query.getOrDefault("stationId", text(ch, "flowId")));
        epg.add("response", response);
        return epg;
    }

    /** A VAST 2.0 answer with one linear ad (a generated 3 s tone). */
    private Object vast(Call c) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"><Ad id=\"preroll-1\"><InLine>"
                + "<AdSystem>local</AdSystem><AdTitle>Station promo</AdTitle><Impression><![CDATA[{base}/web/impression.html]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:03</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"audio/wav\">"
                + "<![CDATA[{base}/audio/ad-preroll.wav]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        return new Raw("application/xml", xml.replace("{base}", base(c.x)).getBytes(StandardCharsets.UTF_8));
    }

    /** A generic post (PostModel): stored with the messages, answered with its id. */
    private Object post(Call c) throws IOException {
        JsonObject m = c.body().deepCopy();
        m.addProperty("id", newId("post-"));
        m.addProperty("kind", "post");
        synchronized (messages) { messages.add(m); }
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        o.addProperty("id", text(m, "id"));
        return o;
    }

    // ---------------------------------------------------------------- alarms

    /**
     * Sets a narrated alarm: needs a time and a station/stream; the wake-up must be at least 20 minutes
     * ahead (the narration is produced in advance), else error 101.
     */
    private Object setAlarm(Call c) throws IOException {
        JsonObject b = c.body();
        JsonObject entry = new JsonObject();
        int hour = b.has("hour") ? b.get("hour").getAsInt() : -1, minute = b.has("minute") ? b.get("minute").getAsInt() : -1;
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || (text(b, "stationId") == null && text(b, "streamUrl") == null)) {
            entry.addProperty("status", "ERROR");
            entry.addProperty("errorCode", "100");
            entry.addProperty("message", "Alarm needs a valid time and a station");
        } else {
            LocalDateTime now = LocalDateTime.now(), at = now.withHour(hour).withMinute(minute).withSecond(0).withNano(0);
            if (at.isBefore(now)) at = at.plusDays(1);
            if (java.time.Duration.between(now, at).toMinutes() < 20) {
                entry.addProperty("status", "ERROR");
                entry.addProperty("errorCode", "101");
                entry.addProperty("message", "The alarm must be at least 20 minutes ahead");
            } else {
                String id = newId("alarm-");
                entry.addProperty("id", id);
                entry.addProperty("sequenceId", id);
                entry.addProperty("name", text(b, "label"));
                entry.addProperty("time", String.format(Locale.ROOT, "%02d:%02d", hour, minute));
                entry.addProperty("weekdays", text(b, "weekdays"));
                entry.addProperty("enabled", true);
                entry.addProperty("channelId", text(b, "stationId"));
                entry.add("volume", b.get("volume"));
                entry.addProperty("snooze", false);
                entry.addProperty("content", text(b, "soundName"));
                entry.addProperty("key", text(b, "key"));
                entry.addProperty("token", token());
                entry.addProperty("status", "OK");
                entry.addProperty("message", "Alarm set for " + text(entry, "time"));
                alarms.put(id, entry);
            }
        }
        JsonArray entries = new JsonArray();
        entries.add(entry);
        JsonObject result = new JsonObject(), o = new JsonObject();
        result.add("entries", entries);
        o.add("result", result);
        return o;
    }

    /** Deletes a server alarm by sequenceId; an unknown one answers code 103 (which the app accepts as gone). */
    private Object deleteAlarm(Call c) {
        JsonObject item = new JsonObject();
        String id = c.query.get("sequenceId");
        if (id != null && alarms.remove(id) != null) {
            item.addProperty("status", "OK");
            item.addProperty("message", "Alarm " + id + " deleted");
        } else {
            item.addProperty("status", "ERROR");
            item.addProperty("code", "103");
            item.addProperty("message", "No alarm " + id);
        }
        JsonArray options = new JsonArray();
        options.add(item);
        JsonObject d = new JsonObject(), o = new JsonObject();
        d.add("options", options);
        o.add("data", d);
        return o;
    }

    // ---------------------------------------------------------------- legacy (ApiRequests)

    /** The app config ("discover"): where the legacy requests go. */
    private Object legacyConfig(Call c) {
        JsonObject urls = new JsonObject();
        urls.addProperty("contentUrl", "{base}/alarm/contenttypes");
        urls.addProperty("settingsUrl", "{base}/alarm/narrators");
        urls.addProperty("tonesUrl", "{base}/alarm/tones");
        urls.addProperty("alarmUrl", "{base}/alarm/delete");
        urls.addProperty("setAlarmUrl", "{base}/alarms");
        urls.addProperty("contactUrl", "{base}/contact");
        urls.addProperty("textsUrl", "{base}/texts");
        JsonObject o = new JsonObject();
        o.add("urls", urls);
        return o;
    }

    private Object textsResponse(Call c) {
        JsonObject content = new JsonObject(), o = new JsonObject();
        content.add("texts", data("texts").deepCopy());
        o.add("content", content);
        return o;
    }

    /**
     * A contact message (JSON, or multipart with an attachment part): stored with its attachment;
     * answered {body:{entries:[{status, code}]}}; no text gives ERROR 110.
     */
    private Object contact(Call c) throws IOException {
        String type = c.x.getRequestHeaders().getFirst("Content-Type");
        JsonObject m = new JsonObject();
        if (type != null && type.startsWith("multipart/form-data")) {
            byte[] raw = c.x.getRequestBody().readAllBytes();
            String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String all = new String(raw, StandardCharsets.ISO_8859_1);
            for (String part : all.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split), value = part.substring(split + 4).replaceFirst("\r\n$", "");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (file.find()) {
                    m.addProperty("attachmentName", file.group(1));
                    m.addProperty("attachmentSize", value.length());
                } else {
                    m.addProperty(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            m = c.body().deepCopy();
            JsonElement att = m.remove("attachment");
            if (att != null && !att.isJsonNull()) {
                m.addProperty("attachmentName", att.isJsonPrimitive() ? "attachment" : text(att.getAsJsonObject(), "name"));
                m.addProperty("attachmentSize", att.toString().length());
            }
        }
        JsonObject entry = new JsonObject();
        String request = text(m, "request") != null ? text(m, "request") : text(m, "text");
        if (request == null || request.isBlank()) {
            entry.addProperty("status", "ERROR");
            entry.addProperty("code", "110");
        } else {
            m.addProperty("id", newId("msg-"));
            m.addProperty("kind", "contact");
            synchronized (messages) { messages.add(m); }
            entry.addProperty("status", "OK");
            entry.addProperty("code", "0");
            entry.addProperty("id", text(m, "id"));
        }
        JsonArray entries = new JsonArray();
        entries.add(entry);
        JsonObject body = new JsonObject(), o = new JsonObject();
        body.add("entries", entries);
        o.add("body", body);
        return o;
    }

    /** The stored contact and chat messages (for a test to check what arrived). */
    public List<JsonObject> messages() { synchronized (messages) { return new ArrayList<>(messages); } }

    // ---------------------------------------------------------------- accounts

    private void sendMail(String email, String subject, String code) {
        JsonObject m = new JsonObject();
        m.addProperty("to", email);
        m.addProperty("subject", subject);
        m.addProperty("code", code);
        m.addProperty("text", "Your code: " + code);
        codes.put(email, code);
        mail.computeIfAbsent(email, k -> new ArrayList<>()).add(m);
        System.out.println("MAIL to " + email + ": " + subject + " code " + code);
    }

    private static String code() { return String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000)); }

    private JsonObject account(String email) {
        JsonObject a = email == null ? null : accounts.get(email.toLowerCase(Locale.ROOT));
        if (a == null) throw new Fail(404, "No account for " + email);
        return a;
    }

    private static final String[] PROFILE_KEYS = {"firstName", "lastName", "email", "phone", "street", "address", "zip", "city",
            "birthday", "gender", "genderCode"};

    /** Registers an unconfirmed account and mails a confirmation code. */
    private Object register(Call c) throws IOException {
        String email = c.need("email").trim().toLowerCase(Locale.ROOT), password = c.need("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, 102, "Invalid e-mail address");
        JsonObject acc = data("account").getAsJsonObject();
        if (password.length() < acc.get("passwordMinLength").getAsInt()) throw new Fail(400, 104, "Password too short");
        for (JsonElement f : acc.getAsJsonArray("fields")) {
            JsonObject field = f.getAsJsonObject();
            if (field.get("required").getAsBoolean()) c.need(text(field, "name"));
        }
        if (accounts.containsKey(email)) throw new Fail(409, 106, "An account for this e-mail exists already");
        JsonObject a = new JsonObject(), profile = new JsonObject();
        for (String k : PROFILE_KEYS) if (c.str(k) != null) profile.addProperty(k, c.str(k));
        profile.addProperty("email", email);
        String userId = newId("user-");
        profile.addProperty("userId", userId);
        profile.addProperty("id", userId);
        profile.add("consent", c.body().has("consent") ? c.body().get("consent") : new JsonObject());
        profile.add("subscriptions", new JsonObject());
        a.add("profile", profile);
        a.addProperty("password", password);
        a.addProperty("confirmed", false);
        accounts.put(email, a);
        sendMail(email, "Confirm your account", code());
        return status("registered", email);
    }

    private static JsonObject status(String status, String email) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("email", email);
        return o;
    }

    /** Mails a fresh e-mail code (confirmation of a new account, or a login code). */
    private Object sendEmailCode(Call c) throws IOException {
        String email = c.need("email").trim().toLowerCase(Locale.ROOT);
        account(email);
        sendMail(email, "Your e-mail code", code());
        return status("sent", email);
    }

    private void checkCode(String email, String code) {
        if (code == null || !code.equals(codes.get(email))) throw new Fail(400, 107, "Wrong or expired code");
        codes.remove(email);
    }

    /** Confirms the account with the mailed code; answers a signed-in session like login. */
    private Object verifyEmail(Call c) throws IOException {
        String email = c.need("email").trim().toLowerCase(Locale.ROOT);
        JsonObject a = account(email);
        checkCode(email, c.need("code"));
        a.addProperty("confirmed", true);
        return session(a);
    }

    private Object login(Call c) throws IOException {
        String email = c.need("email").trim().toLowerCase(Locale.ROOT);
        JsonObject a = account(email);
        if (!a.get("password").getAsString().equals(c.need("password"))) throw new Fail(401, "Wrong e-mail or password");
        if (!a.get("confirmed").getAsBoolean()) throw new Fail(403, "Please confirm your e-mail address first: we have sent you a code");
        return session(a);
    }

    /** New access and refresh tokens plus the profile (LoginResponse). */
    private JsonObject session(JsonObject a) {
        String email = text(a.getAsJsonObject("profile"), "email"), access = token(), refresh = token();
        accessTokens.put(access, email);
        refreshTokens.put(refresh, email);
        JsonObject o = profileResult(a);
        o.addProperty("accessToken", access);
        o.addProperty("refreshToken", refresh);
        o.addProperty("sessionToken", access);
        return o;
    }

    private Object refresh(Call c) throws IOException {
        String email = refreshTokens.remove(String.valueOf(c.str("refreshToken")));
        if (email == null || !accounts.containsKey(email)) throw new Fail(409, "Session ended: please log in again");
        return session(accounts.get(email));
    }

    /** Ends every session of the signed-in user. */
    private Object clearSession(Call c) {
        String email = text(c.user().getAsJsonObject("profile"), "email");
        accessTokens.values().removeIf(email::equals);
        refreshTokens.values().removeIf(email::equals);
        return status("cleared", email);
    }

    private JsonObject profileResult(JsonObject a) {
        JsonObject o = new JsonObject();
        o.add("profile", a.getAsJsonObject("profile").deepCopy());
        o.add("data", a.getAsJsonObject("profile").deepCopy());
        o.add("profileFields", data("account").getAsJsonObject().get("fields").deepCopy());
        return o;
    }

    /** Changes the profile: given fields replace, subscriptions (favourites) replace as a whole, consent. */
    private Object updateProfile(Call c) throws IOException {
        JsonObject a = c.user(), p = a.getAsJsonObject("profile"), b = c.body();
        for (String k : PROFILE_KEYS) {
            if (k.equals("email")) continue;
            if (b.has(k) && !b.get(k).isJsonNull()) p.addProperty(k, c.str(k));
        }
        if (b.has("subscriptions") && b.get("subscriptions").isJsonObject()) p.add("subscriptions", b.get("subscriptions").deepCopy());
        if (b.has("consent") && !b.get("consent").isJsonNull()) p.add("consent", b.get("consent").deepCopy());
        if (b.has("newsletter")) p.add("consent", b.get("newsletter").deepCopy());
        return profileResult(a);
    }

    private Object requestPasswordCode(Call c) throws IOException {
        String email = c.need("email").trim().toLowerCase(Locale.ROOT);
        account(email);
        sendMail(email, "Reset your password", code());
        return status("sent", email);
    }

    private Object resetPassword(Call c) throws IOException {
        String email = c.need("email").trim().toLowerCase(Locale.ROOT), password = c.need("password");
        JsonObject a = account(email);
        checkCode(email, c.need("code"));
        if (password.length() < data("account").getAsJsonObject().get("passwordMinLength").getAsInt()) throw new Fail(400, 104, "Password too short");
        a.addProperty("password", password);
        a.addProperty("confirmed", true);
        accessTokens.values().removeIf(email::equals);
        refreshTokens.values().removeIf(email::equals);
        return status("changed", email);
    }

    /** A chat message to the studio: stored, answered with its id and the conversation. */
    private Object chat(Call c) throws IOException {
        JsonObject user = c.user(), m = c.body().deepCopy();
        String text = c.need("text");
        m.addProperty("id", newId("chat-"));
        m.addProperty("kind", "chat");
        m.addProperty("from", text(user.getAsJsonObject("profile"), "email"));
        synchronized (messages) { messages.add(m); }
        JsonObject o = new JsonObject();
        o.addProperty("id", text(m, "id"));
        o.addProperty("conversationId", text(m, "conversationId") != null ? text(m, "conversationId") : text(m, "id"));
        o.addProperty("text", text);
        o.addProperty("status", "sent");
        return o;
    }

    // ---------------------------------------------------------------- media

    private static int hash(String name) { return name.hashCode() & 0x7fffffff; }

    /**
     * A WAV (PCM 16-bit mono) sine tone. Channel streams: "stream/<id>-<hq|mq|lq>" at the channel's
     * pitch and 44.1/22.05/11.025 kHz, 5 s; episodes: "episode/<id>" for their length; else 3 s.
     */
    private byte[] wav(String name) {
        int rate = 44100, seconds = 3;
        double freq = 300 + hash(name) % 500;
        Matcher s = Pattern.compile("stream/(.+)-(hq|mq|lq)").matcher(name), e = Pattern.compile("episode/(.+)").matcher(name);
        if (s.matches()) {
            freq = find("channels", s.group(1)).get("tone").getAsDouble();
            rate = s.group(2).equals("hq") ? 44100 : s.group(2).equals("mq") ? 22050 : 11025;
            seconds = 5;
        } else if (e.matches()) {
            boolean found = false;
            for (JsonElement p : data("podcasts").getAsJsonArray())
                for (JsonElement ep : p.getAsJsonObject().getAsJsonArray("episodes"))
                    if (e.group(1).equals(text(ep.getAsJsonObject(), "id"))) {
                        seconds = ep.getAsJsonObject().get("seconds").getAsInt();
                        freq = p.getAsJsonObject().get("tone").getAsDouble();
                        found = true;
                    }
            if (!found) throw new Fail(404, "Unknown episode " + e.group(1));
        }
        int samples = rate * seconds, len = samples * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + len).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + len).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(len);
        for (int i = 0; i < samples; i++) b.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000));
        return b.array();
    }

    /** A small square PNG in a colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = (hash(name) * 0x9E3779B1) & 0xffffff | 0x202020;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A plain web page; the text pages (imprint, privacy, terms) carry their text. */
    private Object page(Call c) {
        String name = c.group(1), body = "<h1>" + name + "</h1>";
        for (JsonElement t : data("texts").getAsJsonArray())
            if (name.equals(text(t.getAsJsonObject(), "type"))) body = text(t.getAsJsonObject(), "text");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
