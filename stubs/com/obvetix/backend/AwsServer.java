/*
 * Local replacement of the AWS hosts the app talks to for push registration (the real ones can't be had):
 * Cognito Identity (GetId, GetCredentialsForIdentity: an identity and short-lived credentials for a pool) and
 * SNS (CreatePlatformEndpoint, Subscribe), in the SDK's wire formats (JSON 1.1 and the Query/XML protocol).
 * It keeps the endpoints (one per device token and application, as SNS does) and the subscriptions in memory.
 * The app reaches it in AWS's place with AppSettings.awsEndpoint = getEndpoint() (http://127.0.0.1:<port>/).
 *
 * Start: AwsServer.start(port) (0 = a free port), getEndpoint(), endpoints(), subscriptions(), stop().
 */
package com.obvetix.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers Cognito and SNS calls from in-memory maps and never checks the request signature or
 * credentials, unlike AWS, which rejects a request whose signature does not verify.
 */
public class AwsServer {

    private final HttpServer http;
    /** endpoint ARN -> {arn, application, token} */
    private final Map<String, Map<String, String>> endpoints = new LinkedHashMap<>();
    /** subscription ARN -> {arn, topic, protocol, endpoint} */
    private final Map<String, Map<String, String>> subscriptions = new LinkedHashMap<>();

    private AwsServer(HttpServer http) {
        this.http = http;
        http.createContext("/", this::handle);
    }

    public static AwsServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AwsServer server = new AwsServer(http);
        http.start();
        return server;
    }

    public String getEndpoint() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public synchronized List<Map<String, String>> endpoints() { return new ArrayList<>(endpoints.values()); }

    public synchronized List<Map<String, String>> subscriptions() { return new ArrayList<>(subscriptions.values()); }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String target = ex.getRequestHeaders().getFirst("X-Amz-Target");
        try {
            if (target != null) {
                cognito(ex, target.substring(target.indexOf('.') + 1), JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject());
            } else {
                sns(ex, form(body));
            }
        } catch (RuntimeException e) {
            // Every failure, SNS ones included, is answered as a JSON 400
            // InvalidParameterException, unlike SNS, whose Query API answers errors in XML.
            send(ex, 400, "application/x-amz-json-1.1", "{\"__type\":\"InvalidParameterException\",\"message\":\"" + e.getMessage() + "\"}");
        }
    }

    private void cognito(HttpExchange ex, String action, JsonObject request) throws IOException {
        JsonObject out = new JsonObject();
        switch (action) {
            case "GetId": {
                String pool = request.get("IdentityPoolId").getAsString();
                out.addProperty("IdentityId", pool.substring(0, Math.max(0, pool.indexOf(':'))) + ":" + UUID.randomUUID());
                break;
            }
            // Hands out fresh credentials for any IdentityId it is sent, unlike Cognito, which
            // refuses an identity that the pool did not issue.
            case "GetCredentialsForIdentity": {
                JsonObject credentials = new JsonObject();
                credentials.addProperty("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
                credentials.addProperty("SecretKey", UUID.randomUUID().toString());
                credentials.addProperty("SessionToken", UUID.randomUUID().toString());
                credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
                out.add("IdentityId", request.get("IdentityId"));
                out.add("Credentials", credentials);
                break;
            }
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
        send(ex, 200, "application/x-amz-json-1.1", out.toString());
    }

    private void sns(HttpExchange ex, Map<String, String> p) throws IOException {
        String action = p.getOrDefault("Action", "");
        String result;
        synchronized (this) {
            switch (action) {
                case "CreatePlatformEndpoint": {
                    // Accepts any PlatformApplicationArn, unlike SNS, which answers NotFound for
                    // an application that does not exist.
                    String app = required(p, "PlatformApplicationArn"), token = required(p, "Token");
                    String arn = null;
                    for (Map<String, String> e : endpoints.values()) {
                        if (e.get("application").equals(app) && e.get("token").equals(token)) arn = e.get("arn");
                    }
                    if (arn == null) {
                        arn = app.replace(":app/", ":endpoint/") + "/" + UUID.randomUUID();
                        Map<String, String> e = new LinkedHashMap<>();
                        e.put("arn", arn);
                        e.put("application", app);
                        e.put("token", token);
                        endpoints.put(arn, e);
                    }
                    result = "<EndpointArn>" + arn + "</EndpointArn>";
                    break;
                }
                case "Subscribe": {
                    // Accepts any TopicArn, unlike SNS, which answers NotFound for a topic that
                    // does not exist.
                    String topic = required(p, "TopicArn"), endpoint = required(p, "Endpoint");
                    String protocol = required(p, "Protocol");
                    if (!endpoints.containsKey(endpoint)) throw new IllegalArgumentException("no endpoint " + endpoint);
                    String arn = null;
                    for (Map<String, String> s : subscriptions.values()) {
                        if (s.get("topic").equals(topic) && s.get("endpoint").equals(endpoint)) arn = s.get("arn");
                    }
                    if (arn == null) {
                        arn = topic + ":" + UUID.randomUUID();
                        Map<String, String> s = new LinkedHashMap<>();
                        s.put("arn", arn);
                        s.put("topic", topic);
                        s.put("protocol", protocol);
                        s.put("endpoint", endpoint);
                        subscriptions.put(arn, s);
                    }
                    result = "<SubscriptionArn>" + arn + "</SubscriptionArn>";
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown action " + action);
            }
        }
        String ns = "http://sns.amazonaws.com/doc/2010-03-31/";
        send(ex, 200, "text/xml", "<" + action + "Response xmlns=\"" + ns + "\"><" + action + "Result>" + result
                + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID()
                + "</RequestId></ResponseMetadata></" + action + "Response>");
    }

    private static String required(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException(name + " missing");
        return v;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
