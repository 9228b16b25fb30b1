/*
 * Local replacement of the station's backend server (the real one can't be had): plain JDK HTTP server
 * plus Gson. It serves one small station described by the data files in data/ and keeps what the app
 * changes in memory: accounts, e-mail codes, tokens, profiles, favourites, alarms, contact and chat
 * messages. Audio (streams, episodes, tones, ad) is generated WAV (PCM 16-bit sine tones), images are
 * generated PNGs. "{base}" in the data becomes http://<host the client used>, so every URL points back here.
 *
 * Start: BackendServer.start(port) (0 = a free port), getPort(), getBaseUrl(), stop(); or main([port]).
 * E-mail codes: a test reads the mail sent to an address like a user does: GET /_mail/{email} (a JSON
 * list, newest last, each {to, subject, code, text}) or mailbox(email); each is also printed ("MAIL to ...").
 *
 * Paths (those of the API stand-in com.obvetix.regiocastapi, see RegiocastApi.kt; JSON keys = its model fields;
 * errors are an HTTP status with {code, message}):
 *   content   GET startpage[?id=] | settings | config | catalog | displayads[?url=] | podcasts | podcasts/{id} | podcasthome
 *             | sleepaids | epg/{epgId}[?station=];  POST alarm (AlarmBody; refused: entry status ERROR, errorCode 100/101)
 *   account   POST auth/register | auth/email/verify/code | auth/email/verify | auth/login (404/401/403)
 *             | auth/facebook (401) | auth/refresh (409 when refused) | auth/password/code | auth/password/reset;
 *             GET auth/account (the newsletter policy; the register form reads it before login);
 *             with "Authorization: Bearer <accessToken>": GET/PUT auth/profile,
 *             POST auth/email/change | auth/email/change/confirm | auth/clear (deletes the account) | .../chat;
 *             GET auth/registration-fields
 *   legacy    (the app's ApiRequests) GET 22/config.json | content[?postalCode=] ({data:{contentTypes,narrators}})
 *             | tones | alarm?sequenceId= (deletes it; unknown: code 103) | texts;
 *             POST contact (ContactRequest, base64 attachment; no text: code 110)
 *   media     GET audio/{name}.wav (stream/{channel}-{hq|mq|lq} live, episode/{id}, epg/{row} 30 s, others 3 s) | img/{name}.png
 *             | web/{name}.html;  test: GET _mail/{email}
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
        final String type; final byte[] bytes; final InputStream live;
        Raw(String type, byte[] bytes) { this.type = type; this.bytes = bytes; this.live = null; }
        /** An answer without an end, sent as it is read. */
        Raw(String type, InputStream live) { this.type = type; this.bytes = null; this.live = live; }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    private final Map<String, JsonElement> data = new ConcurrentHashMap<>();
    // state the app changes
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();      // e-mail -> {profile, password, confirmed}
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();      // token -> user id
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();     // token -> user id
    private final Map<String, String> webTokens = new ConcurrentHashMap<>();         // web-view session token -> user id
    private final Map<String, String> codes = new ConcurrentHashMap<>();             // purpose:e-mail -> last code
    private final Map<String, List<JsonObject>> mail = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> alarms = new ConcurrentHashMap<>();        // sequence id -> alarm
    private final List<JsonObject> messages = new ArrayList<>();                    // contact, chat
    private final Map<String, byte[]> attachments = new ConcurrentHashMap<>();       // file name -> bytes
    private int nextId = 1;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool()); // a live stream keeps its thread while it is heard
        http.createContext("/", this::serve);
        // content (RegiocastApi)
        route("GET", "/startpage", this::startPage);
        route("GET", "/settings", c -> c.data("config").getAsJsonObject().get("settings"));
        route("GET", "/config", c -> c.data("config").getAsJsonObject().get("main"));
        route("GET", "/catalog", c -> c.data("config").getAsJsonObject().get("catalog"));
        route("GET", "/displayads", c -> c.data("config").getAsJsonObject().get("ads"));
        route("GET", "/podcasts", this::podcastLibrary);
        route("GET", "/podcasts/([^/]+)", c -> series(c.group(1)));
        route("GET", "/podcasthome", this::podcastHome);
        route("GET", "/sleepaids", this::sleepAids);
        route("GET", "/epg/([^/]+)", this::epg);
        route("POST", "/alarm", this::setAlarm);
        // account (AuthApi, under auth/)
        route("POST", "/auth/register", this::register);
        route("GET", "/auth/registration-fields", c -> c.data("account").getAsJsonObject().get("fields"));
        route("POST", "/auth/email/verify/code", this::sendEmailCode);
        route("POST", "/auth/email/verify", this::verifyEmail);
        route("POST", "/auth/login", this::login);
        route("POST", "/auth/facebook", c -> { throw new Fail(401, "Die Anmeldung mit Facebook gibt es bei diesem Sender nicht"); });
        route("POST", "/auth/refresh", this::refresh);
        route("GET", "/auth/profile", c -> profileResult(c.user()));
        route("PUT", "/auth/profile", this::updateProfile);
        route("GET", "/auth/account", c -> { JsonObject o = new JsonObject(); o.add("policy", c.data("account").getAsJsonObject().get("policy")); return o; });
        route("POST", "/auth/email/change", this::requestEmailChange);
        route("POST", "/auth/email/change/confirm", this::confirmEmailChange);
        route("POST", "/auth/password/code", this::requestPasswordCode);
        route("POST", "/auth/password/reset", this::resetPassword);
        route("POST", "/auth/clear", this::clearAccount);
        route("POST", "(/.*)?/chat", this::chat);
        // legacy (the app's own Volley requests, ApiRequests; paths from 22/config.json)
        route("GET", "/22/config.json", this::legacyConfig);
        route("GET", "/content", this::alarmContent);
        route("GET", "/tones", c -> wrap("tones", c.data("alarm").getAsJsonObject().get("tones")));
        route("GET", "/alarm", this::legacyAlarm);
        route("GET", "/texts", this::textsResponse);
        route("POST", "/contact", this::contact);
        // media, web pages, and the mailbox a test reads
        route("GET", "/audio/(.+)\\.wav", c -> wav(c.group(1)));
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
        x.sendResponseHeaders(status, raw.live != null ? 0 : raw.bytes.length);
        try {
            if (raw.live != null) raw.live.transferTo(x.getResponseBody()); else x.getResponseBody().write(raw.bytes);
        } catch (IOException gone) {
            // A live answer ends when the listener goes.
        }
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
            if (v == null || v.isBlank()) throw new Fail(400, 100, "Pflichtfeld fehlt: " + key);
            return v;
        }
        JsonObject userOrNull() {
            String auth = x.getRequestHeaders().getFirst("Authorization");
            if (auth == null) return null;
            String userId = accessTokens.get(auth.replaceFirst("(?i)^Bearer\\s+", "").trim());
            return userId == null ? null : byUserId(userId);
        }
        JsonObject user() {
            JsonObject u = userOrNull();
            if (u == null) throw new Fail(401, "Nicht angemeldet oder Sitzung abgelaufen");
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

    /** A data file from the classpath (data/NAME.json; its "list" if it has one), parsed once. */
    private JsonElement data(String name) {
        return data.computeIfAbsent(name, n -> {
            try (InputStream in = BackendServer.class.getResourceAsStream("data/" + n + ".json")) {
                if (in == null) throw new IllegalStateException("missing data file " + n);
                JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                o.remove("_comment");
                return o.has("list") ? o.get("list") : o;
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

    private static JsonArray list(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    private static JsonObject taxonomy(String kind, String id) {
        JsonObject t = new JsonObject();
        t.add("firstLevel", list(kind));
        t.add("secondLevel", list(id));
        t.add("thirdLevel", list());
        t.add("fourthLevel", list());
        t.add("ids", list(id));
        return t;
    }

    private static JsonObject image(String name) {
        JsonObject i = new JsonObject();
        i.addProperty("url", "{base}/img/" + name + ".png");
        return i;
    }

    /** A channel as a start-page element; stream URLs per quality point at generated audio. */
    private JsonObject channelElement(String id) {
        JsonObject ch = find("channels", id), e = new JsonObject();
        e.addProperty("elementId", id);
        e.addProperty("name", text(ch, "name"));
        e.addProperty("elementType", "streamplay");
        e.addProperty("elementTag", "");
        e.addProperty("elementDescription", text(ch, "description"));
        e.addProperty("epgId", text(ch, "epgId"));
        e.addProperty("stationId", ch.get("stationId").getAsInt());
        e.addProperty("flowId", text(ch, "flowId"));
        for (String q : new String[]{"Hq", "Mq", "Lq"}) e.addProperty("streamUrl" + q, "{base}/audio/stream/" + id + "-" + q.toLowerCase(Locale.ROOT) + ".wav");
        e.addProperty("image", "{base}/img/" + id + ".png");
        e.addProperty("alarmEnabled", "true");
        e.addProperty("mustLogin", "false");
        e.addProperty("visible", "true");
        e.addProperty("faded", "false");
        e.add("taxonomy", taxonomy("radio", id));
        return e;
    }

    /** A podcast series as a start-page element. */
    private JsonObject podcastElement(String id) {
        JsonObject p = find("podcasts", id), e = new JsonObject();
        e.addProperty("elementId", id);
        e.addProperty("name", text(p, "title"));
        e.addProperty("elementType", "podcast_series");
        e.addProperty("elementTag", "");
        e.addProperty("elementDescription", text(p, "description"));
        e.addProperty("image", "{base}/img/" + id + ".png");
        e.addProperty("visible", "true");
        e.add("taxonomy", taxonomy("podcast", id));
        e.add("episodes", episodes(p));
        return e;
    }

    /** Episodes, newest first, one a day back from today. */
    private static JsonArray episodes(JsonObject series) {
        JsonArray out = new JsonArray();
        LocalDate day = LocalDate.now();
        int n = 0;
        for (JsonElement el : series.getAsJsonArray("episodes")) {
            JsonObject src = el.getAsJsonObject(), e = new JsonObject();
            e.addProperty("id", text(src, "id"));
            e.addProperty("title", text(src, "title"));
            e.addProperty("audioUrl", "{base}/audio/episode/" + text(src, "id") + ".wav");
            e.addProperty("duration", text(src, "seconds"));
            e.addProperty("date", day.minusDays(n++).toString());
            out.add(e);
        }
        return out;
    }

    /** Expands {"channel": id} / {"podcast": id} references of a list into full elements. */
    private JsonArray expand(JsonArray refs) {
        JsonArray out = new JsonArray();
        for (JsonElement r : refs) {
            JsonObject o = r.getAsJsonObject();
            JsonObject e = o.has("channel") ? channelElement(text(o, "channel"))
                    : o.has("podcast") ? podcastElement(text(o, "podcast")) : o.deepCopy();
            if (!e.has("elementTag")) e.addProperty("elementTag", ""); // the backend sends every element's tag, empty when untagged
            out.add(e);
        }
        return out;
    }

    /** The start page: its sections with elements expanded, every channel, and the app config. */
    private Object startPage(Call c) {
        JsonObject page = data("startpage").getAsJsonObject().deepCopy();
        for (JsonElement s : page.getAsJsonArray("sections")) {
            JsonObject sec = s.getAsJsonObject();
            sec.add("elements", expand(sec.getAsJsonArray("elements")));
        }
        JsonArray channels = new JsonArray();
        for (JsonElement ch : data("channels").getAsJsonArray()) channels.add(channelElement(text(ch.getAsJsonObject(), "id")));
        page.add("channels", channels);
        page.add("config", data("config").getAsJsonObject().getAsJsonObject("main").get("config").deepCopy());
        return page;
    }

    /** The podcasts home: the newest series as highlight, then each start-page section holding podcasts. */
    private Object podcastHome(Call c) {
        JsonObject o = new JsonObject(), first = data("podcasts").getAsJsonArray().get(0).getAsJsonObject();
        JsonObject highlight = new JsonObject();
        highlight.addProperty("flag", "Neu");
        highlight.addProperty("description", text(first, "description"));
        highlight.add("podcast", podcastRef(text(first, "id")));
        JsonArray highlights = new JsonArray(), sections = new JsonArray();
        highlights.add(highlight);
        for (JsonElement s : data("startpage").getAsJsonObject().getAsJsonArray("sections")) {
            JsonArray items = new JsonArray();
            for (JsonElement r : s.getAsJsonObject().getAsJsonArray("elements")) {
                if (!r.getAsJsonObject().has("podcast")) continue;
                JsonObject item = new JsonObject();
                item.add("podcast", podcastRef(text(r.getAsJsonObject(), "podcast")));
                items.add(item);
            }
            if (items.size() == 0) continue;
            JsonObject section = new JsonObject();
            section.addProperty("title", text(s.getAsJsonObject(), "title"));
            section.addProperty("layout", items.size() > 1 ? "two_rows" : "list");
            section.add("items", items);
            sections.add(section);
        }
        o.add("highlights", highlights);
        o.add("sections", sections);
        return o;
    }

    private JsonObject podcastRef(String id) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("title", text(find("podcasts", id), "title"));
        p.add("image", image(id));
        return p;
    }

    private Object podcastLibrary(Call c) {
        JsonArray feeds = new JsonArray();
        for (JsonElement p : data("podcasts").getAsJsonArray()) {
            JsonObject s = series(text(p.getAsJsonObject(), "id"));
            s.remove("description");
            s.remove("taxonomy");
            feeds.add(s);
        }
        JsonObject o = new JsonObject();
        o.add("feeds", feeds);
        return o;
    }

    private JsonObject series(String id) {
        JsonObject p = find("podcasts", id), s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("title", text(p, "title"));
        s.addProperty("description", text(p, "description"));
        s.add("image", image(id));
        s.add("taxonomy", taxonomy("podcast", id));
        s.add("episodes", episodes(p));
        return s;
    }

    /** Sleep aids; {"channel": id} entries become "stream" aids with the channel's HQ stream. */
    private Object sleepAids(Call c) {
        JsonObject o = data("sleepaids").getAsJsonObject().deepCopy();
        for (JsonElement e : o.getAsJsonArray("entries")) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject aid = x.getAsJsonObject();
                if (aid.has("channel")) {
                    JsonObject ch = channelElement(text(aid, "channel"));
                    aid = new JsonObject();
                    aid.addProperty("id", text(ch, "elementId"));
                    aid.addProperty("type", "stream");
                    aid.addProperty("title", text(ch, "name"));
                    aid.addProperty("subtitle", text(ch, "elementDescription"));
                    aid.addProperty("channelId", text(ch, "elementId"));
                    aid.addProperty("url", text(ch, "streamUrlHq"));
                    aid.addProperty("imageUrl", text(ch, "image"));
                }
                out.add(aid);
            }
            e.getAsJsonObject().add("entries", out);
        }
        return o;
    }

    /**
     * The programme of a channel around now: the song on air from a 3-minute rotation of the
     * channel's songs (first entry = now playing) and the next two; the first also lists the shows.
     */
    private Object epg(Call c) {
        String epgId = c.group(1);
        JsonObject ch = null;
        for (JsonElement e : data("channels").getAsJsonArray())
            if (epgId.equals(text(e.getAsJsonObject(), "epgId"))) ch = e.getAsJsonObject();
        if (ch == null) throw new Fail(404, "Unknown EPG: " + epgId);
        ZonedDateTime now = ZonedDateTime.now();
        long slot = now.toEpochSecond() / 180;
        JsonArray songs = ch.getAsJsonArray("songs"), entries = new JsonArray();
        for (int i = 0; i < 3; i++) {
            JsonArray song = songs.get((int) ((slot + i) % songs.size())).getAsJsonArray();
            JsonObject item = new JsonObject(), inner = new JsonObject(), entry = new JsonObject();
            item.addProperty("artist", song.get(0).getAsString());
            item.addProperty("songName", song.get(1).getAsString());
            item.addProperty("cover", "{base}/img/cover-" + hash(song.get(1).getAsString()) + ".png");
            JsonArray l1 = new JsonArray(), l2 = new JsonArray();
            l2.add(item);
            inner.add("list", l2);
            l1.add(inner);
            entry.addProperty("type", "music");
            entry.addProperty("startTime", (slot + i) * 180 * 1000);
            entry.add("list", l1);
            // The same song as a section entry (id, artist, song, cover), the shape the player's EPG rows read; a row
            // plays its id, the song's audio.
            JsonObject row = new JsonObject(), songSection = new JsonObject();
            row.addProperty("id", "{base}/audio/epg/" + epgId + "-" + (slot + i) + ".wav");
            row.addProperty("title", song.get(0).getAsString());
            row.addProperty("subtitle", song.get(1).getAsString());
            row.addProperty("imageUrl", text(item, "cover"));
            songSection.add("entries", list());
            songSection.getAsJsonArray("entries").add(row);
            JsonArray songSections = new JsonArray();
            songSections.add(songSection);
            entry.add("sections", songSections);
            entries.add(entry);
        }
        int hour = now.getHour();
        JsonArray shows = new JsonArray();
        for (JsonElement s : ch.getAsJsonArray("shows")) {
            JsonObject show = s.getAsJsonObject(), e = new JsonObject();
            int from = show.get("from").getAsInt(), to = show.get("to").getAsInt();
            boolean onAir = hour >= from && hour < to || hour + 24 >= from && hour + 24 < to;
            e.addProperty("id", epgId + "-" + from);
            e.addProperty("title", text(show, "title") + (onAir ? " (on air)" : ""));
            e.addProperty("subtitle", String.format(Locale.ROOT, "%02d:00-%02d:00 %s", from, to > 24 ? to - 24 : to, text(show, "subtitle")));
            e.addProperty("imageUrl", "{base}/img/show-" + epgId + "-" + from + ".png");
            shows.add(e);
        }
        JsonObject showSection = new JsonObject();
        showSection.add("entries", shows);
        entries.get(0).getAsJsonObject().getAsJsonArray("sections").add(showSection);
        JsonObject flow = new JsonObject(), response = new JsonObject(), epg = new JsonObject();
        flow.add("entries", entries);
        response.add("flowElements", flow);
        epg.add("responseEpg", response);
        return epg;
    }

    // ---------------------------------------------------------------- alarms

    /**
     * Sets a narrated alarm (AlarmBody) and answers its entry: the stored alarm with status OK, or a
     * refusal (status ERROR): errorCode 100 without a valid time and a station or stream, 101 when
     * the wake-up is less than 20 minutes ahead (the narration is made in advance).
     */
    private Object setAlarm(Call c) throws IOException {
        JsonObject b = c.body();
        int hour = b.has("hour") ? b.get("hour").getAsInt() : -1, minute = b.has("minute") ? b.get("minute").getAsInt() : -1;
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || (text(b, "stationId") == null && text(b, "streamUrl") == null))
            return alarmAnswer(refusal("100", "The alarm needs a valid time and a station"));
        LocalDateTime now = LocalDateTime.now(), at = now.withHour(hour).withMinute(minute).withSecond(0).withNano(0);
        if (at.isBefore(now)) at = at.plusDays(1);
        if (java.time.Duration.between(now, at).toMinutes() < 20) return alarmAnswer(refusal("101", "The alarm must be at least 20 minutes ahead"));
        String id = newId("alarm-");
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        entry.addProperty("name", text(b, "label"));
        entry.addProperty("time", String.format(Locale.ROOT, "%02d:%02d", hour, minute));
        entry.addProperty("weekdays", at.getDayOfWeek().getValue() % 7 + 1 + "");   // Calendar.DAY_OF_WEEK of the next ring
        entry.addProperty("enabled", true);
        entry.addProperty("channelId", text(b, "stationId"));
        if (b.has("volume")) entry.add("volume", b.get("volume"));
        entry.addProperty("snooze", false);
        entry.addProperty("content", text(b, "soundName"));
        entry.addProperty("status", "OK");
        entry.addProperty("message", "Alarm set for " + at);
        alarms.put(id, entry);
        return alarmAnswer(entry);
    }

    private static JsonObject refusal(String errorCode, String message) {
        JsonObject entry = new JsonObject();
        entry.addProperty("status", "ERROR");
        entry.addProperty("errorCode", errorCode);
        entry.addProperty("message", message);
        return entry;
    }

    /** {result:{entries:[entry]}} */
    private static JsonObject alarmAnswer(JsonObject entry) {
        JsonArray entries = new JsonArray();
        entries.add(entry);
        JsonObject result = new JsonObject(), o = new JsonObject();
        result.add("entries", entries);
        o.add("result", result);
        return o;
    }

    /**
     * The legacy alarm endpoint: removes the server alarm of the sequenceId; an unknown one answers
     * code 103 (which the app takes as already gone).
     */
    private Object legacyAlarm(Call c) {
        JsonArray options = new JsonArray();
        String id = c.query.get("sequenceId");
        JsonObject item = new JsonObject();
        if (id != null && alarms.remove(id) != null) {
            item.addProperty("status", "OK");
            item.addProperty("id", id);
            item.addProperty("message", "Alarm " + id + " deleted");
        } else {
            item.addProperty("status", "ERROR");
            item.addProperty("code", "103");
            item.addProperty("errorCode", "103");
            item.addProperty("message", "No alarm " + id);
        }
        options.add(item);
        return wrap("options", options);
    }

    // ---------------------------------------------------------------- legacy (ApiRequests)

    /** The legacy app config: the paths of the legacy endpoints, against the base URL. */
    private Object legacyConfig(Call c) {
        JsonObject urls = new JsonObject();
        for (String k : new String[]{"content", "settings", "tones", "alarm", "contact", "texts"}) urls.addProperty(k, k);
        urls.addProperty("setAlarm", "alarm");
        JsonObject o = new JsonObject();
        o.add("urls", urls);
        return o;
    }

    /**
     * The alarm content: the content types a narrated alarm can read out (only the ones available
     * for the postalCode's region when given: traffic needs one) and the narrators.
     */
    private Object alarmContent(Call c) {
        JsonObject alarm = data("alarm").getAsJsonObject(), d = new JsonObject(), o = new JsonObject();
        JsonArray types = alarm.getAsJsonArray("contentTypes").deepCopy();
        String zip = c.query.get("postalCode");
        for (JsonElement t : types)
            if ("traffic".equals(text(t.getAsJsonObject(), "contentType")) && (zip == null || zip.isEmpty()))
                t.getAsJsonObject().getAsJsonObject("content").getAsJsonArray("items").get(0).getAsJsonObject().addProperty("value", "false");
        d.add("contentTypes", types);
        d.add("narrators", alarm.get("narrators").deepCopy());
        o.add("data", d);
        return o;
    }

    private Object textsResponse(Call c) {
        JsonObject content = new JsonObject(), o = new JsonObject();
        content.add("texts", data("texts").deepCopy());
        o.add("content", content);
        return o;
    }

    /**
     * A contact message (ContactRequest; an attachment comes base64-encoded with its name): stored with
     * its decoded attachment; answered {body:{entries:[{status, code}]}}; no text gives ERROR 110.
     */
    private Object contact(Call c) throws IOException {
        JsonObject m = c.body().deepCopy(), entry = new JsonObject();
        JsonElement att = m.remove("attachment");
        if (att != null && !att.isJsonNull()) {
            byte[] file = java.util.Base64.getDecoder().decode(att.getAsString());
            m.addProperty("attachmentSize", file.length);
            attachments.put(text(m, "attachmentName") + "", file);
        }
        String request = text(m, "request");
        if (request == null || request.isBlank()) {
            entry.addProperty("status", "ERROR");
            entry.addProperty("code", "110");
        } else {
            m.addProperty("id", newId("msg-"));
            m.addProperty("kind", "contact");
            synchronized (messages) { messages.add(m); }
            entry.addProperty("status", "OK");
            entry.addProperty("code", "0");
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

    /** A received attachment by its file name. */
    public byte[] attachment(String name) { return attachments.get(name); }

    // ---------------------------------------------------------------- accounts

    /** Mails a fresh 6-digit code for purpose to email (the mailbox a test reads, and a printed line). */
    private void mailCode(String purpose, String email, String subject) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        codes.put(purpose + ":" + email, code);
        JsonObject m = new JsonObject();
        m.addProperty("to", email);
        m.addProperty("subject", subject);
        m.addProperty("code", code);
        m.addProperty("text", subject + ": your code is " + code);
        mail.computeIfAbsent(email, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(m);
        System.out.println("MAIL to " + email + ": " + subject + ", code " + code);
    }

    private void checkCode(String purpose, String email, String code) {
        if (code == null || !code.trim().equals(codes.get(purpose + ":" + email))) throw new Fail(400, 107, "Falscher oder abgelaufener Code");
        codes.remove(purpose + ":" + email);
    }

    private static String email(String raw) {
        String e = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, 102, "Ungültige E-Mail-Adresse");
        return e;
    }

    private JsonObject account(String email) {
        JsonObject a = accounts.get(email);
        if (a == null) throw new Fail(404, "Es gibt kein Konto für " + email);
        return a;
    }

    private static JsonObject profile(JsonObject account) { return account.getAsJsonObject("profile"); }

    private static String emailOf(JsonObject account) { return text(profile(account), "email"); }

    private void checkPassword(String password) {
        if (password.length() < data("account").getAsJsonObject().get("passwordMinLength").getAsInt())
            throw new Fail(400, 104, "Das Passwort ist zu kurz");
    }

    private static final String[] PROFILE_KEYS = {"firstName", "lastName", "phone", "street", "zip", "city", "birthday", "gender"};

    private static void newsletter(JsonObject profile, JsonElement consent) {
        if (consent == null || !consent.isJsonObject() || !consent.getAsJsonObject().has("newsletter")) return;
        JsonObject flag = new JsonObject();
        flag.addProperty("enabled", consent.getAsJsonObject().get("newsletter").getAsBoolean());
        profile.add("newsletterFlag", flag);
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    /** Registers an unconfirmed account (RegistrationRequest) and mails a confirmation code. */
    private Object register(Call c) throws IOException {
        String email = email(c.need("email")), password = c.need("password");
        for (JsonElement f : data("account").getAsJsonObject().getAsJsonArray("fields")) {
            JsonObject field = f.getAsJsonObject();
            if (field.get("required").getAsBoolean()) c.need(text(field, "name"));
        }
        checkPassword(password);
        JsonObject a = new JsonObject(), p = new JsonObject();
        p.addProperty("userId", newId("user-"));
        p.addProperty("email", email);
        for (String k : PROFILE_KEYS) if (c.str(k) != null) p.addProperty(k, c.str(k));
        if (c.str("address") != null) p.addProperty("street", c.str("address"));
        JsonObject off = new JsonObject();
        off.addProperty("enabled", false);
        p.add("newsletterFlag", off);
        newsletter(p, c.body().get("consent"));
        p.add("subscriptions", new JsonObject());
        a.add("profile", p);
        a.addProperty("password", password);
        a.addProperty("confirmed", false);
        if (accounts.putIfAbsent(email, a) != null) throw new Fail(409, 106, "Für diese E-Mail-Adresse gibt es schon ein Konto");
        mailCode("verify", email, "Confirm your e-mail address");
        return status("registered");
    }

    /** Mails a new confirmation code to a registered address. */
    private Object sendEmailCode(Call c) throws IOException {
        String email = email(c.need("email"));
        account(email);
        mailCode("verify", email, "Confirm your e-mail address");
        return status("sent");
    }

    /** Confirms a registered address with its mailed code; the account can then log in. */
    private Object verifyEmail(Call c) throws IOException {
        String email = email(c.need("email"));
        JsonObject a = account(email);
        checkCode("verify", email, c.need("code"));
        a.addProperty("confirmed", true);
        return status("confirmed");
    }

    /** Checks the stored password: unknown 404, wrong 401, not yet confirmed 403. */
    private Object login(Call c) throws IOException {
        String email = email(c.need("email"));
        JsonObject a = accounts.get(email);
        if (a == null) throw new Fail(404, "Es gibt kein Konto für " + email);
        if (!a.get("password").getAsString().equals(c.need("password"))) throw new Fail(401, "Falsche E-Mail-Adresse oder falsches Passwort");
        if (!a.get("confirmed").getAsBoolean()) throw new Fail(403, "Bitte bestätige zuerst deine E-Mail-Adresse");
        return session(a);
    }

    /** New access, refresh and web-view session tokens plus the profile (LoginResponse). */
    private JsonObject session(JsonObject a) {
        String userId = text(profile(a), "userId"), access = token(), refresh = token();
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        JsonObject o = profileResult(a);
        o.addProperty("accessToken", access);
        o.addProperty("refreshToken", refresh);
        String web = token();
        webTokens.put(web, userId);
        o.addProperty("sessionToken", web);
        return o;
    }

    /** A refresh token is good once; an unknown one ends the session (409). */
    private Object refresh(Call c) throws IOException {
        String userId = refreshTokens.remove(String.valueOf(c.str("refreshToken")));
        JsonObject a = userId == null ? null : byUserId(userId);
        if (a == null) throw new Fail(409, "Deine Sitzung ist abgelaufen: bitte melde dich neu an");
        return session(a);
    }

    private JsonObject byUserId(String userId) {
        for (JsonObject a : accounts.values()) if (userId.equals(text(profile(a), "userId"))) return a;
        return null;
    }

    private void endSessions(String userId) {
        accessTokens.values().removeIf(userId::equals);
        refreshTokens.values().removeIf(userId::equals);
        webTokens.values().removeIf(userId::equals);
    }

    /** Deletes the signed-in user's account and data and ends their sessions. */
    private Object clearAccount(Call c) {
        JsonObject a = c.user();
        accounts.remove(emailOf(a));
        endSessions(text(profile(a), "userId"));
        return status("deleted");
    }

    private JsonObject profileResult(JsonObject a) {
        JsonObject o = new JsonObject();
        o.add("profile", profile(a).deepCopy());
        o.add("profileFields", data("account").getAsJsonObject().get("fields").deepCopy());
        return o;
    }

    /** Changes the profile (ContentRequest): given fields replace, subscriptions (favourites) as a whole, consent. */
    private Object updateProfile(Call c) throws IOException {
        JsonObject a = c.user(), p = profile(a), b = c.body();
        for (String k : PROFILE_KEYS) if (b.has(k) && !b.get(k).isJsonNull()) p.addProperty(k, c.str(k));
        if (b.has("subscriptions") && b.get("subscriptions").isJsonObject()) p.add("subscriptions", b.get("subscriptions").deepCopy());
        newsletter(p, b.get("consent"));
        return profileResult(a);
    }

    /** Mails a code to the new address that the signed-in user wants. */
    private Object requestEmailChange(Call c) throws IOException {
        JsonObject a = c.user();
        String email = email(c.need("email"));
        if (accounts.containsKey(email) && accounts.get(email) != a) throw new Fail(409, 106, "Für diese E-Mail-Adresse gibt es schon ein Konto");
        mailCode("change-" + text(profile(a), "userId"), email, "Confirm your new e-mail address");
        return status("sent");
    }

    /** Moves the signed-in account to the new address once its code is given. */
    private Object confirmEmailChange(Call c) throws IOException {
        JsonObject a = c.user();
        String email = email(c.need("email"));
        checkCode("change-" + text(profile(a), "userId"), email, c.need("code"));
        accounts.remove(emailOf(a));
        profile(a).addProperty("email", email);
        accounts.put(email, a);
        return status("changed");
    }

    private Object requestPasswordCode(Call c) throws IOException {
        String email = email(c.need("email"));
        account(email);
        mailCode("reset", email, "Reset your password");
        return status("sent");
    }

    /** Sets a new password with the mailed code (which also confirms the address) and ends all sessions. */
    private Object resetPassword(Call c) throws IOException {
        String email = email(c.need("email")), password = c.need("password");
        JsonObject a = account(email);
        checkCode("reset", email, c.need("code"));
        checkPassword(password);
        a.addProperty("password", password);
        a.addProperty("confirmed", true);
        endSessions(text(profile(a), "userId"));
        return status("changed");
    }

    /** A chat message to the studio (ChatRequest): stored; answered with the conversation and a reply. */
    private Object chat(Call c) throws IOException {
        JsonObject user = c.user(), m = c.body().deepCopy();
        String text = c.need("text");
        String conversation = text(m, "conversationId") == null || text(m, "conversationId").isEmpty() ? newId("conv-") : text(m, "conversationId");
        m.addProperty("conversationId", conversation);
        m.addProperty("kind", "chat");
        m.addProperty("from", emailOf(user));
        synchronized (messages) { messages.add(m); }
        JsonObject o = new JsonObject();
        o.addProperty("conversationId", conversation);
        o.addProperty("text", "Thanks " + (text(profile(user), "firstName") != null ? text(profile(user), "firstName") : "")
                + ", the studio got your message: \"" + text + "\"");
        return o;
    }

    // ---------------------------------------------------------------- media

    private static int hash(String name) { return name.hashCode() & 0x7fffffff; }

    /**
     * A WAV (PCM 16-bit mono) sine tone. Channel streams: "stream/<id>-<hq|mq|lq>" at the channel's pitch and
     * 44.1/22.05/11.025 kHz, live: without an end, made as it is read (the header gives the largest size, as a
     * streamed WAV's does); episodes: "episode/<id>" for their length; an EPG row's song "epg/<id>" 30 s; else 3 s.
     */
    private Raw wav(String name) {
        int rate = 44100, seconds = name.startsWith("epg/") ? 30 : 3;
        double freq = 300 + hash(name) % 500;
        Matcher s = Pattern.compile("stream/(.+)-(hq|mq|lq)").matcher(name), e = Pattern.compile("episode/(.+)").matcher(name);
        if (s.matches()) {
            double tone = find("channels", s.group(1)).get("tone").getAsDouble();
            int streamRate = s.group(2).equals("hq") ? 44100 : s.group(2).equals("mq") ? 22050 : 11025;
            return new Raw("audio/wav", new InputStream() {
                private final byte[] header = wavHeader(streamRate, 0xFFFFFFFFL);
                private long at;

                @Override
                public int read() {
                    long i = at++ - header.length;
                    return i < 0 ? header[(int) (i + header.length)] & 0xff : (sample(tone, streamRate, i / 2) >> (i % 2 * 8)) & 0xff;
                }
            });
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
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + len).order(java.nio.ByteOrder.LITTLE_ENDIAN).put(wavHeader(rate, len));
        for (int i = 0; i < samples; i++) b.putShort(sample(freq, rate, i));
        return new Raw("audio/wav", b.array());
    }

    /** The 44-byte header of a WAV with len bytes of PCM 16-bit mono samples (sizes are unsigned 32 bit). */
    private static byte[] wavHeader(int rate, long len) {
        return java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) Math.min(36 + len, 0xFFFFFFFFL)).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) len).array();
    }

    private static short sample(double freq, int rate, long i) { return (short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000); }

    /** A small square PNG: a dark disc (white text on it stays readable) on a light ground, both of the colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = (hash(name) * 0x9E3779B1) & 0xffffff | 0x202020, disc = rgb >> 1 & 0x7f7f7f;
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, Math.hypot(x - 31.5, y - 31.5) < 26 ? disc : disc + 0x808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * A plain web page; the text pages (imprint, privacy, terms) carry their text. Opened with a valid
     * ?session= web-view token, it names the signed-in user.
     */
    private Object page(Call c) {
        String name = c.group(1), body = "<h1>" + name + "</h1>";
        for (JsonElement t : data("texts").getAsJsonArray())
            if (name.equals(text(t.getAsJsonObject(), "type"))) body = text(t.getAsJsonObject(), "text");
        String userId = webTokens.get(c.query.getOrDefault("session", ""));
        JsonObject user = userId == null ? null : byUserId(userId);
        if (user != null) body = "<p class=\"session\">Signed in as " + emailOf(user) + "</p>" + body;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
