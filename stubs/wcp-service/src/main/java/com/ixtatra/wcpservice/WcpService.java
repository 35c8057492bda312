// Stand-in of the remote WCP service (sign-in, users and companies, App Hub, builds, deploys, tenants, telemetry, updates, developer-site resources), served on loopback from a data folder.
package com.ixtatra.wcpservice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class WcpService {
    static final ObjectMapper JSON = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);
    static final Set<String> TYPES = Set.of("presentation", "model", "orchestration", "attributes");
    static final Set<String> STATES = Set.of("DEVELOPMENT", "RELEASE_CANDIDATE", "PRODUCTION");
    static final Set<String> JSON_EXTS = Set.of("json", "amd", "smd", "pmd", "pod", "attributes", "orchestration", "yuca",
            "businessobject", "securitydomain", "businessprocess", "attachment", "task", "report");
    static final String EDIT_PROMOTED = "extend.model.alloweditpromoted";
    static final String LSP_PREFIX = "wcpui/pmd-ls/com-workday-wcpui/";
    static final String PRIMARY_ORG = "6f1d2a3c-0b7e-4c1a-9d5e-2a1b3c4d5e01", MEMBER_ORG = "6f1d2a3c-0b7e-4c1a-9d5e-2a1b3c4d5e02";

    private final Path data;
    private final int requestedPort;
    private final Path lspJarOption;
    private final Map<String, ObjectNode> codes = new HashMap<>();
    private final Map<String, Long> telemetryTokens = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private byte[] secret;

    public WcpService(Path dataDir, int port) {
        this(dataDir, port, null);
    }

    public WcpService(Path dataDir, int port, Path lspJar) {
        this.data = dataDir.toAbsolutePath();
        this.requestedPort = port;
        this.lspJarOption = lspJar;
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        Path dataDir = Paths.get("wcp-data"), jar = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--data" -> dataDir = Paths.get(args[i + 1]);
                case "--lsp-jar" -> jar = Paths.get(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        WcpService service = new WcpService(dataDir, port, jar).start();
        System.out.println("WCP service on http://127.0.0.1:" + service.port());
    }

    public WcpService start() throws IOException {
        Files.createDirectories(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        seed();
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private String host() {
        return "http://127.0.0.1:" + port();
    }

    // ---------------------------------------------------------------- data folder

    private void seed() throws IOException {
        Path key = data.resolve("jwt-secret");
        if (!Files.exists(key)) {
            byte[] b = new byte[32];
            new SecureRandom().nextBytes(b);
            Files.writeString(key, Base64.getEncoder().encodeToString(b));
        }
        secret = Base64.getDecoder().decode(Files.readString(key).trim());
        seedJson("users.json", "[{\"id\":\"user-1001\",\"username\":\"developer\",\"email\":\"developer@example.test\",\"firstName\":\"Dana\",\"lastName\":\"Developer\"}]");
        seedJson("organizations.json", "[{\"uuid\":\"" + PRIMARY_ORG + "\",\"shortId\":\"ixdev\",\"name\":\"Ixtatra Dev Company\",\"members\":{\"user-1001\":\"PRIMARY\"}},"
                + "{\"uuid\":\"" + MEMBER_ORG + "\",\"shortId\":\"partner\",\"name\":\"Partner Company\",\"members\":{\"user-1001\":\"MEMBER\"}}]");
        seedJson("permissions.json", "{\"" + PRIMARY_ORG + "\":[\"extend.app.read\",\"extend.app.write\",\"extend.app.deploy\",\"" + EDIT_PROMOTED + "\"],"
                + "\"" + MEMBER_ORG + "\":[\"extend.app.read\",\"extend.app.write\"]}");
        seedJson("tenants.json", "[{\"lookupAlias\":\"ixdev_tenant1\",\"tenantAlias\":\"tenant1\",\"organizationId\":\"" + PRIMARY_ORG + "\"},"
                + "{\"lookupAlias\":\"ixdev_tenant2\",\"tenantAlias\":\"tenant2\",\"organizationId\":\"" + PRIMARY_ORG + "\"}]");
        for (String f : List.of("apps.json", "versions.json", "builds.json", "deploys.json", "revoked.json")) seedJson(f, "[]");
        ArrayNode tenants = arr("tenants.json");
        for (JsonNode t : tenants) {
            String url = t.path("tenantBaseUrl").asText("");
            if (url.isEmpty() || url.startsWith("http://127.0.0.1:")) ((ObjectNode) t).put("tenantBaseUrl", host() + "/tenants");
        }
        save("tenants.json", tenants);
        Path updates = data.resolve("updates.xml");
        if (!Files.exists(updates)) {
            StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plugins>\n");
            for (String b : List.of("223", "231", "232", "233", "241", "242", "243", "251"))
                x.append("  <plugin id=\"com.ixtatra.sage\" version=\"1.0.0\" minVersion=\"1.0.0\"><idea-version since-build=\"").append(b).append("\"/></plugin>\n");
            Files.writeString(updates, x.append("</plugins>\n"));
        }
        WcpCli.seedWql(data);
    }

    private void seedJson(String file, String json) throws IOException {
        if (!Files.exists(data.resolve(file))) save(file, JSON.readTree(json));
    }

    private ArrayNode arr(String file) throws IOException {
        return (ArrayNode) JSON.readTree(data.resolve(file).toFile());
    }

    private void save(String file, JsonNode node) throws IOException {
        Files.write(data.resolve(file), JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(node));
    }

    private static ObjectNode find(ArrayNode a, String field, String value) {
        for (JsonNode n : a) if (value != null && value.equals(n.path(field).asText(null))) return (ObjectNode) n;
        return null;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    record Resp(int status, String type, byte[] body) {}

    static final class HttpError extends RuntimeException {
        final int status;
        final String advice;

        HttpError(int status, String error, String advice) {
            super(error);
            this.status = status;
            this.advice = advice;
        }
    }

    static final class Req {
        final HttpExchange ex;
        final String method, rid;
        final String[] seg;
        final Map<String, String> query;
        final byte[] body;

        Req(HttpExchange ex, String rid) throws IOException {
            this.ex = ex;
            this.rid = rid;
            method = ex.getRequestMethod();
            seg = Stream.of(ex.getRequestURI().getRawPath().split("/")).filter(s -> !s.isEmpty()).map(WcpService::dec).toArray(String[]::new);
            query = form(ex.getRequestURI().getRawQuery());
            body = ex.getRequestBody().readAllBytes();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String bearer() {
            String h = header("Authorization");
            return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
        }

        JsonNode json() {
            try {
                return body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
            } catch (IOException e) {
                throw new HttpError(400, "Request body is not valid JSON", "Send a JSON object.");
            }
        }

        boolean is(String m, String pattern, int from) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || seg.length - from != p.length) return false;
            for (int i = 0; i < p.length; i++) if (!p[i].equals("*") && !p[i].equals(seg[from + i])) return false;
            return true;
        }
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i < 0) m.put(dec(kv), "");
                else m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
        return m;
    }

    static Resp json(int status, Object value) {
        try {
            return new Resp(status, "application/json", JSON.writeValueAsBytes(value));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Resp html(int status, String title, String body) {
        String h = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
        return new Resp(status, "text/html; charset=utf-8", h.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static HttpError notFound(String what) {
        return new HttpError(404, what + " not found", null);
    }

    private void handle(HttpExchange ex) {
        String rid = UUID.randomUUID().toString();
        ex.getResponseHeaders().set("X-Request-Id", rid);
        Resp resp;
        try {
            Req r = new Req(ex, rid);
            synchronized (this) {
                resp = route(r);
            }
        } catch (HttpError e) {
            ObjectNode n = JSON.createObjectNode().put("error", e.getMessage()).put("userAdvice", e.advice);
            resp = json(e.status, n);
        } catch (Exception e) {
            resp = json(500, JSON.createObjectNode().put("error", String.valueOf(e)).put("userAdvice", "Try again later."));
        }
        try {
            if (resp.body == null) {
                ex.sendResponseHeaders(resp.status, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", resp.type);
                ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
                if (resp.body.length > 0) ex.getResponseBody().write(resp.body);
            }
        } catch (IOException ignored) {
        } finally {
            ex.close();
        }
    }

    private Resp route(Req r) throws Exception {
        String[] s = r.seg;
        if (s.length == 0) return html(200, "WCP service (local)", "<p><a href=\"/docs\">Documentation</a></p>");
        switch (s[0]) {
            case "auth":
                if (r.is("GET", "auth/authorize", 0)) return authorize(r);
                if (r.is("POST", "auth/token", 0)) return token(r);
                if (r.is("GET", "auth/regions", 0)) return json(200, JSON.createObjectNode().set("data", Files.exists(data.resolve("regions.json")) ? arr("regions.json")
                        : JSON.createArrayNode().add(JSON.createObjectNode().put("name", "local").put("fqdn", "127.0.0.1:" + port()).put("displayName", "Local"))));
                if (r.is("POST", "auth/logout", 0)) {
                    ObjectNode claims = claims(r.bearer());
                    if (claims == null) throw unauthorized();
                    ArrayNode revoked = arr("revoked.json");
                    revoked.add(claims.path("jti").asText());
                    save("revoked.json", revoked);
                    return json(200, JSON.createObjectNode().put("success", true));
                }
                break;
            case "telemetry":
                if (r.is("POST", "telemetry/token", 0)) {
                    user(r);
                    String t = UUID.randomUUID().toString();
                    long exp = System.currentTimeMillis() + 3_600_000L;
                    telemetryTokens.put(t, exp);
                    return json(200, JSON.createObjectNode().put("success", true).put("token", t).put("expirationTime", exp));
                }
                if (r.is("POST", "telemetry/metrics", 0)) {
                    Long exp = telemetryTokens.get(r.bearer());
                    if (exp == null || exp < System.currentTimeMillis()) throw unauthorized();
                    JsonNode body = r.json();
                    ObjectNode line = body.isObject() ? (ObjectNode) body : JSON.createObjectNode().set("value", body);
                    line.put("receivedAt", Instant.now().toString());
                    Files.writeString(data.resolve("metrics.jsonl"), JSON.writeValueAsString(line) + "\n", StandardCharsets.UTF_8,
                            java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
                    return new Resp(204, null, null);
                }
                break;
            case "plugins":
                if (r.is("GET", "plugins/updates.xml", 0)) return new Resp(200, "application/xml", Files.readAllBytes(data.resolve("updates.xml")));
                break;
            case "resources":
                if (r.method.equals("GET") && s.length > 1) return resource(String.join("/", List.of(s).subList(1, s.length)));
                break;
            case "docs":
                if (s.length == 1) return html(200, "WCP Developer Documentation", "<p>Local documentation of the WCP service stand-in.</p><p><a href=\"/docs/support-policy\">IntelliJ version support policy</a></p>");
                if (r.is("GET", "docs/support-policy", 0)) return html(200, "IntelliJ Version Support Policy", "<p>The plug-in supports the IntelliJ builds listed in <a href=\"/plugins/updates.xml\">updates.xml</a>.</p>");
                break;
            case "console":
                return console(r);
            case "tenants":
                if (s.length > 1) return tenantPage(r);
                break;
            case "api":
                if (s.length > 2 && s[1].equals("v1")) return api(r);
                break;
            default:
        }
        throw notFound("Route " + r.method + " /" + String.join("/", s));
    }

    // ---------------------------------------------------------------- sign-in and tokens

    private static boolean loopback(String uri) {
        try {
            URI u = new URI(uri);
            String h = u.getHost();
            return "http".equals(u.getScheme()) && h != null && (h.equals("127.0.0.1") || h.equals("localhost") || h.equals("[::1]"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Issues an authorization code immediately for the first user in users.json, with no sign-in
     * page or credential check. An OAuth authorization server instead authenticates the user
     * before it redirects back with a code.
     */
    private Resp authorize(Req r) throws IOException {
        Map<String, String> q = r.query;
        String redirect = q.get("redirect_uri"), clientId = q.get("client_id"), challenge = q.get("code_challenge"), tenant = q.get("tenant");
        if (redirect == null || !loopback(redirect)) return html(400, "Sign-in refused", "<p>redirect_uri must be an http address on 127.0.0.1 or localhost.</p>");
        if (!"code".equals(q.get("response_type")) || clientId == null || clientId.isEmpty() || challenge == null || !"S256".equals(q.get("code_challenge_method")))
            return html(400, "Sign-in refused", "<p>Expected response_type=code, client_id, code_challenge and code_challenge_method=S256.</p>");
        if (tenant != null && find(arr("tenants.json"), "lookupAlias", tenant) == null) return html(400, "Sign-in refused", "<p>Unknown tenant " + esc(tenant) + ".</p>");
        String code = UUID.randomUUID().toString().replace("-", "");
        ObjectNode c = JSON.createObjectNode().put("clientId", clientId).put("challenge", challenge).put("tenant", tenant)
                .put("user", arr("users.json").get(0).path("id").asText()).put("exp", System.currentTimeMillis() + 300_000L);
        codes.put(code, c);
        String loc = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + (q.containsKey("state") ? "&state=" + enc(q.get("state")) : "") + "&region=local";
        r.ex.getResponseHeaders().set("Location", loc);
        return html(302, "Signed in", "<p><a href=\"" + esc(loc) + "\">Continue</a></p>");
    }

    private static Resp grantError(String error, String description) {
        return json(400, JSON.createObjectNode().put("error", error).put("error_description", description));
    }

    private Resp token(Req r) throws Exception {
        Map<String, String> f = new HashMap<>(r.query);
        // Token parameters are taken from the query string as well as from the form body, and body
        // values replace query values of the same name. The OAuth token request carries these
        // parameters in the form-encoded body.
        f.putAll(form(new String(r.body, StandardCharsets.UTF_8)));
        if (!"authorization_code".equals(f.get("grant_type"))) return grantError("unsupported_grant_type", "grant_type must be authorization_code");
        ObjectNode c = f.get("code") == null ? null : codes.remove(f.get("code"));
        if (c == null || c.path("exp").asLong() < System.currentTimeMillis()) return grantError("invalid_grant", "Unknown, used or expired authorization code");
        if (!String.valueOf(f.get("client_id")).replace(' ', '+').equals(c.path("clientId").asText().replace(' ', '+')))
            return grantError("invalid_client", "client_id does not match the authorization request");
        String verifier = f.get("code_verifier");
        if (verifier == null || !b64(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII))).equals(c.path("challenge").asText()))
            return grantError("invalid_grant", "PKCE code_verifier does not match the code_challenge");
        String jwt = jwt(c.path("user").asText(), c.path("clientId").asText(), c.path("tenant").asText(null));
        return json(200, JSON.createObjectNode().put("access_token", jwt).put("token_type", "Bearer").put("expires_in", 3600));
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private byte[] hmac(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return mac.doFinal(s.getBytes(StandardCharsets.US_ASCII));
    }

    private String jwt(String sub, String clientId, String tenantAlias) throws Exception {
        long now = Instant.now().getEpochSecond();
        ObjectNode p = JSON.createObjectNode().put("sub", sub).put("iat", now).put("exp", now + 3600).put("region", "local")
                .put("region_fqdn", "127.0.0.1:" + port()).put("client_id", clientId).put("jti", UUID.randomUUID().toString());
        if (tenantAlias != null) p.put("tenant_alias", tenantAlias);
        String si = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + b64(JSON.writeValueAsBytes(p));
        return si + "." + b64(hmac(si));
    }

    private ObjectNode claims(String token) throws Exception {
        if (token == null) return null;
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !MessageDigest.isEqual(b64(hmac(parts[0] + "." + parts[1])).getBytes(StandardCharsets.US_ASCII), parts[2].getBytes(StandardCharsets.US_ASCII)))
            return null;
        JsonNode decoded = JSON.readTree(Base64.getUrlDecoder().decode(parts[1]));
        if (!(decoded instanceof ObjectNode c)) return null;
        if (c.path("exp").asLong() <= Instant.now().getEpochSecond()) return null;
        for (JsonNode j : arr("revoked.json")) if (j.asText().equals(c.path("jti").asText())) return null;
        return c;
    }

    static HttpError unauthorized() {
        return new HttpError(401, "unauthorized", "Sign in again.");
    }

    private ObjectNode user(Req r) throws Exception {
        ObjectNode c = claims(r.bearer());
        ObjectNode u = c == null ? null : find(arr("users.json"), "id", c.path("sub").asText());
        if (u == null) throw unauthorized();
        return u;
    }

    // ---------------------------------------------------------------- REST API

    private Resp api(Req r) throws Exception {
        ObjectNode user = user(r);
        String[] a = r.seg;
        if (r.is("GET", "users/me", 2)) return json(200, user);
        if (r.is("GET", "users/me/organizations", 2)) {
            ArrayNode out = JSON.createArrayNode();
            for (JsonNode o : arr("organizations.json")) if (o.path("members").has(user.path("id").asText())) out.add(orgJson(o, user));
            return json(200, out);
        }
        if (r.is("GET", "organizations/*/permissions", 2)) {
            org(user, a[3]);
            JsonNode p = JSON.readTree(data.resolve("permissions.json").toFile()).path(a[3]);
            return json(200, JSON.createObjectNode().set("permissions", p.isArray() ? p : JSON.createArrayNode()));
        }
        if (r.is("GET", "organizations/*/apps", 2)) {
            org(user, a[3]);
            List<JsonNode> list = new ArrayList<>();
            for (JsonNode app : arr("apps.json")) if (app.path("organizationId").asText().equals(a[3])) list.add(appJson(app));
            list.sort(Comparator.comparing(n -> n.path("referenceId").asText()));
            return json(200, list);
        }
        if (r.is("POST", "organizations/*/apps", 2)) return createApp(org(user, a[3]), r.json());
        if (r.is("GET", "organizations/*/tenants", 2)) {
            org(user, a[3]);
            ArrayNode out = JSON.createArrayNode();
            for (JsonNode t : arr("tenants.json"))
                if (t.path("organizationId").asText().equals(a[3])) out.add(JSON.createObjectNode().put("lookupAlias", t.path("lookupAlias").asText())
                        .put("tenantAlias", t.path("tenantAlias").asText()).put("tenantBaseUrl", t.path("tenantBaseUrl").asText()));
            return json(200, out);
        }
        if (r.is("GET", "apps/*", 2)) return json(200, appJson(app(user, a[3])));
        if (r.is("PUT", "apps/*", 2)) {
            ObjectNode app = app(user, a[3]);
            JsonNode b = r.json();
            String name = b.path("name").asText("").trim();
            if (name.isEmpty()) throw new HttpError(400, "name is required", "Give the app a name.");
            ArrayNode apps = arr("apps.json");
            find(apps, "id", app.path("id").asText()).put("name", name).put("description", b.path("description").asText(null));
            save("apps.json", apps);
            return json(200, appJson(find(apps, "id", a[3])));
        }
        if (r.is("GET", "apps/*/versions", 2)) {
            app(user, a[3]);
            ArrayNode out = JSON.createArrayNode();
            for (ObjectNode v : versions(a[3])) out.add(versionJson(v));
            return json(200, out);
        }
        if (r.is("PUT", "apps/*/bundle", 2)) {
            ObjectNode app = app(user, a[3]);
            writeArtifact(devVersion(app), "presentation", "bundle.zip", upload(r).body);
            return json(200, appJson(app));
        }
        if (r.is("GET", "apps/*/bundle", 2)) {
            app(user, a[3]);
            List<Path> files = files(latest(a[3]), "presentation");
            if (files.isEmpty()) throw notFound("Bundle of app " + a[3]);
            return new Resp(200, "application/octet-stream", Files.readAllBytes(files.get(0)));
        }
        if (r.is("GET", "apps/*/sources", 2)) {
            app(user, a[3]);
            return json(200, JSON.createObjectNode().set("data", JSON.valueToTree(sources(latest(a[3])).values())));
        }
        if (r.is("GET", "apps/*/sources/*", 2)) {
            app(user, a[3]);
            for (ObjectNode src : sources(latest(a[3])).values())
                if (a[5].equals(src.path("id").asText()) || a[5].equals(src.path("filename").asText()) || a[5].equals(src.path("name").asText()))
                    return new Resp(200, "text/plain; charset=utf-8", Files.readAllBytes(artifactDir(latest(a[3]), src.path("type").asText()).resolve(src.path("filename").asText())));
            throw notFound("Source " + a[5]);
        }
        if (r.is("POST", "apps/*/builds", 2)) return startBuild(app(user, a[3]));
        if (r.is("POST", "apps/*/deploys", 2)) return deploy(r, app(user, a[3]));
        if (r.is("GET", "builds/*", 2)) return json(200, JSON.createObjectNode().put("id", a[3]).put("status", pollBuild(user, a[3])));
        if (r.is("GET", "builds/*/logs", 2)) {
            String status = pollBuild(user, a[3]).equals("PROCESSING") ? "PROCESSING" : "COMPLETE";
            return json(200, JSON.createObjectNode().put("status", status).put("location", host() + "/api/v1/builds/" + a[3] + "/logs/text"));
        }
        if (r.is("GET", "builds/*/logs/text", 2)) {
            ObjectNode b = build(user, a[3]);
            StringBuilder t = new StringBuilder();
            for (JsonNode l : b.path("log")) t.append(l.asText()).append('\n');
            return new Resp(200, "text/plain; charset=utf-8", t.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (r.is("PUT", "versions/*", 2)) {
            ObjectNode v = version(user, a[3]);
            String state = r.json().path("promotionState").asText("");
            if (!STATES.contains(state)) throw new HttpError(400, "promotionState must be one of " + STATES, null);
            ArrayNode vs = arr("versions.json");
            find(vs, "id", v.path("id").asText()).put("promotionState", state);
            save("versions.json", vs);
            return json(200, versionJson(find(vs, "id", a[3])));
        }
        if (a.length == 6 && a[2].equals("versions") && a[4].equals("artifacts")) return artifact(r, user, version(user, a[3]), a[5]);
        throw notFound("Route " + r.method + " /" + String.join("/", a));
    }

    private static ObjectNode orgJson(JsonNode o, ObjectNode user) {
        return JSON.createObjectNode().put("uuid", o.path("uuid").asText()).put("shortId", o.path("shortId").asText()).put("name", o.path("name").asText())
                .put("associationType", o.path("members").path(user.path("id").asText()).asText());
    }

    private ObjectNode org(ObjectNode user, String uuid) throws IOException {
        ObjectNode o = find(arr("organizations.json"), "uuid", uuid);
        if (o == null || !o.path("members").has(user.path("id").asText())) throw new HttpError(404, "Company " + uuid + " not found", "Choose one of your companies.");
        return o;
    }

    private boolean permitted(String orgUuid, String permission) throws IOException {
        for (JsonNode p : JSON.readTree(data.resolve("permissions.json").toFile()).path(orgUuid)) if (p.asText().equals(permission)) return true;
        return false;
    }

    private ObjectNode app(ObjectNode user, String id) throws IOException {
        ObjectNode app = find(arr("apps.json"), "id", id);
        if (app == null) throw notFound("App " + id);
        org(user, app.path("organizationId").asText());
        return app;
    }

    private ObjectNode appJson(JsonNode app) throws IOException {
        ObjectNode v = latest(app.path("id").asText());
        return JSON.createObjectNode().put("id", app.path("id").asText()).put("referenceId", app.path("referenceId").asText()).put("name", app.path("name").asText())
                .put("description", app.path("description").asText(null)).put("latestVersion", v == null ? null : v.path("number").asText())
                .put("organizationId", app.path("organizationId").asText()).put("promotionLevel", v == null ? null : v.path("promotionState").asText());
    }

    private Resp createApp(ObjectNode org, JsonNode b) throws IOException {
        String ref = b.path("referenceId").asText("").trim(), name = b.path("name").asText("").trim(), suffix = "_" + org.path("shortId").asText();
        if (!ref.matches("[A-Za-z][A-Za-z0-9_]*")) throw new HttpError(400, "Invalid referenceId '" + ref + "'", "Use letters, digits and underscores, starting with a letter.");
        if (name.isEmpty()) throw new HttpError(400, "name is required", "Give the app a name.");
        if (!ref.endsWith(suffix)) ref += suffix;
        ArrayNode apps = arr("apps.json");
        if (find(apps, "referenceId", ref) != null) throw new HttpError(409, "App " + ref + " already exists", "Choose another reference id.");
        String id = UUID.randomUUID().toString();
        apps.add(JSON.createObjectNode().put("id", id).put("referenceId", ref).put("name", name).put("description", b.path("description").asText(null))
                .put("organizationId", org.path("uuid").asText()).put("created", Instant.now().toString()));
        save("apps.json", apps);
        addVersion(id, 1, null);
        return json(200, appJson(find(apps, "id", id)));
    }

    private List<ObjectNode> versions(String appId) throws IOException {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode v : arr("versions.json")) if (v.path("appId").asText().equals(appId)) list.add((ObjectNode) v);
        list.sort(Comparator.comparingInt(v -> v.path("number").asInt()));
        return list;
    }

    private ObjectNode latest(String appId) throws IOException {
        List<ObjectNode> vs = versions(appId);
        return vs.isEmpty() ? null : vs.get(vs.size() - 1);
    }

    private static ObjectNode versionJson(JsonNode v) {
        return JSON.createObjectNode().put("id", v.path("id").asText()).put("number", v.path("number").asText()).put("promotionState", v.path("promotionState").asText());
    }

    private ObjectNode addVersion(String appId, int number, ObjectNode copyFrom) throws IOException {
        ObjectNode v = JSON.createObjectNode().put("id", UUID.randomUUID().toString()).put("appId", appId).put("number", number).put("promotionState", "DEVELOPMENT");
        ArrayNode vs = arr("versions.json");
        vs.add(v);
        save("versions.json", vs);
        if (copyFrom != null) {
            Path from = data.resolve("artifacts").resolve(copyFrom.path("id").asText()), to = data.resolve("artifacts").resolve(v.path("id").asText());
            if (Files.isDirectory(from)) try (Stream<Path> w = Files.walk(from)) {
                for (Path p : w.toList()) {
                    Path t = to.resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(t);
                    else Files.copy(p, t);
                }
            }
        }
        return v;
    }

    private ObjectNode devVersion(ObjectNode app) throws IOException {
        ObjectNode v = latest(app.path("id").asText());
        if (v != null && v.path("promotionState").asText().equals("DEVELOPMENT")) return v;
        return addVersion(app.path("id").asText(), v == null ? 1 : v.path("number").asInt() + 1, v);
    }

    private ObjectNode version(ObjectNode user, String id) throws IOException {
        ObjectNode v = find(arr("versions.json"), "id", id);
        if (v == null) throw notFound("Version " + id);
        app(user, v.path("appId").asText());
        return v;
    }

    // ---------------------------------------------------------------- artifacts and sources

    private Path artifactDir(ObjectNode version, String type) {
        return data.resolve("artifacts").resolve(version.path("id").asText()).resolve(type);
    }

    private List<Path> files(ObjectNode version, String type) throws IOException {
        Path dir = version == null ? null : artifactDir(version, type);
        if (dir == null || !Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(Files::isRegularFile).sorted().toList();
        }
    }

    record Upload(byte[] body, String filename) {}

    static Upload upload(Req r) {
        String ct = String.valueOf(r.header("Content-Type"));
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!ct.toLowerCase().startsWith("multipart/") || !bm.find()) return new Upload(r.body, null);
        String body = new String(r.body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
        Upload first = null;
        for (String part : body.split(Pattern.quote(delim))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String headers = part.substring(0, sep), content = part.substring(sep + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Upload u = new Upload(content.getBytes(StandardCharsets.ISO_8859_1), fn.find() ? fn.group(1) : null);
            if (headers.matches("(?is).*name=\"file\".*")) return u;
            if (first == null) first = u;
        }
        if (first == null) throw new HttpError(400, "Multipart body has no file part", "Send the file in the field 'file'.");
        return first;
    }

    private static String fileName(String type, String name) {
        String n = name == null ? "" : name.replaceAll(".*[/\\\\]", "").trim();
        if (n.startsWith(".")) throw new HttpError(400, "Invalid file name '" + name + "'", null);
        return switch (type) {
            case "orchestration" -> (n.isEmpty() ? "orchestration" : n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n) + ".yuca";
            case "attributes" -> n.endsWith(".attributes") ? n : "default.attributes";
            case "model" -> n.isEmpty() ? "model.zip" : n;
            default -> n.isEmpty() ? "bundle.zip" : n;
        };
    }

    private void writeArtifact(ObjectNode version, String type, String name, byte[] bytes) throws IOException {
        Path dir = artifactDir(version, type);
        if (!type.equals("orchestration")) for (Path p : files(version, type)) Files.delete(p);
        Files.createDirectories(dir);
        Files.write(dir.resolve(fileName(type, name)), bytes);
    }

    private Resp artifact(Req r, ObjectNode user, ObjectNode version, String type) throws IOException {
        if (!TYPES.contains(type)) throw new HttpError(400, "Unknown artifact type '" + type + "'", "Use one of " + TYPES + ".");
        String name = r.query.get("name");
        ObjectNode app = app(user, version.path("appId").asText());
        if (r.method.equals("GET")) {
            List<Path> fs = files(version, type);
            Path f = name == null ? (fs.isEmpty() ? null : fs.get(0)) : artifactDir(version, type).resolve(fileName(type, name));
            if (f == null || !Files.isRegularFile(f)) throw notFound("Artifact " + type + (name == null ? "" : " " + name));
            boolean text = type.equals("orchestration") || type.equals("attributes");
            return new Resp(200, text ? "application/json" : "application/octet-stream", Files.readAllBytes(f));
        }
        if (!version.path("promotionState").asText().equals("DEVELOPMENT") && !permitted(app.path("organizationId").asText(), EDIT_PROMOTED))
            throw new HttpError(409, "Version " + version.path("number").asText() + " is " + version.path("promotionState").asText(), "Only development versions can be changed.");
        if (r.method.equals("PUT")) {
            Upload u = upload(r);
            writeArtifact(version, type, name != null ? name : u.filename, u.body);
            return json(200, appJson(app));
        }
        if (r.method.equals("DELETE")) {
            for (Path p : files(version, type)) if (name == null || p.getFileName().toString().equals(fileName(type, name))) Files.delete(p);
            return new Resp(204, null, null);
        }
        throw new HttpError(405, "Method " + r.method + " not allowed", null);
    }

    private Map<String, ObjectNode> sources(ObjectNode version) throws IOException {
        Map<String, ObjectNode> m = new LinkedHashMap<>();
        for (String type : List.of("orchestration", "attributes"))
            for (Path p : files(version, type)) {
                String fn = p.getFileName().toString();
                m.put(type + "." + fn, JSON.createObjectNode().put("id", type + "." + fn).put("name", fn.substring(0, fn.lastIndexOf('.'))).put("filename", fn).put("type", type));
            }
        return m;
    }

    // ---------------------------------------------------------------- builds and deploys

    private static boolean isZip(byte[] b) {
        return b.length >= 4 && b[0] == 'P' && b[1] == 'K' && (b[2] == 3 || b[2] == 5) && (b[3] == 4 || b[3] == 6);
    }

    private static String ext(String name) {
        int i = name.lastIndexOf('.');
        return i < 0 ? "" : name.substring(i + 1).toLowerCase();
    }

    private static void checkJson(String label, byte[] content, List<String> log) {
        try {
            JsonNode n = JSON.readTree(content);
            if (n == null || n.isMissingNode()) throw new IOException("empty file");
            log.add("[info] " + label + ": valid JSON");
        } catch (JsonProcessingException e) {
            log.add("[error] " + label + ": does not parse as JSON: " + e.getOriginalMessage() + (e.getLocation() == null ? "" : " (line " + e.getLocation().getLineNr() + ", column " + e.getLocation().getColumnNr() + ")"));
        } catch (IOException e) {
            log.add("[error] " + label + ": does not parse as JSON: " + e.getMessage());
        }
    }

    private static void checkZip(String label, byte[] bytes, String emptyWarning, List<String> log) {
        if (!isZip(bytes)) {
            log.add("[error] " + label + ": not a valid zip archive");
            return;
        }
        int count = 0;
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (e.isDirectory()) continue;
                count++;
                byte[] content = z.readAllBytes();
                if (JSON_EXTS.contains(ext(e.getName()))) checkJson(label + "!" + e.getName(), content, log);
                else log.add("[info] " + label + "!" + e.getName() + ": checked (" + content.length + " bytes)");
            }
        } catch (IOException e) {
            log.add("[error] " + label + ": broken zip archive: " + e.getMessage());
            return;
        }
        if (count == 0) log.add("[warning] " + label + ": " + emptyWarning);
    }

    private Resp startBuild(ObjectNode app) throws IOException {
        ObjectNode v = latest(app.path("id").asText());
        List<String> log = new ArrayList<>();
        log.add("[info] Building " + app.path("referenceId").asText() + " version " + (v == null ? "?" : v.path("number").asText()));
        List<Path> bundle = files(v, "presentation"), model = files(v, "model");
        if (bundle.isEmpty()) log.add("[error] bundle.zip: no presentation bundle was uploaded");
        for (Path p : bundle) checkZip(p.getFileName().toString(), Files.readAllBytes(p), "the bundle is empty", log);
        if (model.isEmpty()) log.add("[info] model: no model artifact uploaded");
        for (Path p : model) checkZip(p.getFileName().toString(), Files.readAllBytes(p), "the model is empty: no business objects", log);
        for (String type : List.of("orchestration", "attributes"))
            for (Path p : files(v, type)) checkJson(p.getFileName().toString(), Files.readAllBytes(p), log);
        long errors = log.stream().filter(l -> l.startsWith("[error]")).count(), warnings = log.stream().filter(l -> l.startsWith("[warning]")).count();
        String status = errors > 0 ? "FAILED" : "SUCCEEDED";
        log.add("[info] Build " + status + ": " + errors + " error(s), " + warnings + " warning(s)");
        String id = UUID.randomUUID().toString();
        ArrayNode builds = arr("builds.json");
        builds.add(JSON.createObjectNode().put("id", id).put("appId", app.path("id").asText()).put("versionId", v == null ? null : v.path("id").asText())
                .put("status", status).put("polls", 0).put("created", Instant.now().toString()).set("log", JSON.valueToTree(log)));
        save("builds.json", builds);
        return json(200, JSON.createObjectNode().put("id", id).put("status", "PROCESSING"));
    }

    private ObjectNode build(ObjectNode user, String id) throws IOException {
        ObjectNode b = find(arr("builds.json"), "id", id);
        if (b == null) throw notFound("Build " + id);
        app(user, b.path("appId").asText());
        return b;
    }

    private String pollBuild(ObjectNode user, String id) throws IOException {
        build(user, id);
        ArrayNode builds = arr("builds.json");
        ObjectNode b = find(builds, "id", id);
        int polls = b.path("polls").asInt() + 1;
        b.put("polls", polls);
        save("builds.json", builds);
        return polls <= 1 ? "PROCESSING" : b.path("status").asText();
    }

    private Resp deploy(Req r, ObjectNode app) throws Exception {
        JsonNode body = r.json();
        String alias = body.path("tenant").asText(""), buildId = body.path("buildId").asText(null);
        ObjectNode tenant = find(arr("tenants.json"), "lookupAlias", alias);
        String error = null;
        ObjectNode build = null;
        if (tenant == null || !tenant.path("organizationId").asText().equals(app.path("organizationId").asText())) error = "Tenant '" + alias + "' is not a tenant of this company.";
        else {
            ObjectNode claims = claims(r.header("X-Tenant-Token"));
            if (claims == null) error = "The tenant sign-in is missing, expired or revoked. Sign in to tenant " + alias + ".";
            else if (!alias.equals(claims.path("tenant_alias").asText())) error = "The tenant token is for '" + claims.path("tenant_alias").asText() + "', not '" + alias + "'.";
        }
        if (error == null) {
            for (JsonNode b : arr("builds.json"))
                if (b.path("appId").asText().equals(app.path("id").asText()) && (buildId == null || buildId.equals(b.path("id").asText()))) build = (ObjectNode) b;
            if (build == null) error = buildId == null ? "The app has no build." : "Build " + buildId + " not found for this app.";
            else if (!build.path("status").asText().equals("SUCCEEDED")) error = "Build " + build.path("id").asText() + " did not succeed (" + build.path("status").asText() + ").";
        }
        if (error == null) {
            ObjectNode v = find(arr("versions.json"), "id", build.path("versionId").asText());
            ArrayNode deploys = arr("deploys.json");
            deploys.add(JSON.createObjectNode().put("id", r.rid).put("tenant", alias).put("tenantAlias", tenant.path("tenantAlias").asText())
                    .put("appId", app.path("id").asText()).put("referenceId", app.path("referenceId").asText()).put("name", app.path("name").asText())
                    .put("buildId", build.path("id").asText()).put("version", v == null ? null : v.path("number").asText()).put("time", Instant.now().toString()));
            save("deploys.json", deploys);
        }
        return json(200, JSON.createObjectNode().put("success", error == null).put("commonRequestId", r.rid).put("errorMessage", error));
    }

    // ---------------------------------------------------------------- pages and resources

    private Resp tenantPage(Req r) throws IOException {
        String alias = r.seg[1];
        ObjectNode t = find(arr("tenants.json"), "tenantAlias", alias);
        if (t == null) t = find(arr("tenants.json"), "lookupAlias", alias);
        if (t == null) return html(404, "Unknown tenant", "<p>No tenant " + esc(alias) + ".</p>");
        Map<String, JsonNode> deployed = new LinkedHashMap<>();
        for (JsonNode d : arr("deploys.json")) if (d.path("tenant").asText().equals(t.path("lookupAlias").asText())) deployed.put(d.path("referenceId").asText(), d);
        String rest = String.join("/", List.of(r.seg).subList(2, r.seg.length));
        if (rest.isEmpty() || rest.equals("d/home.htmld")) {
            StringBuilder b = new StringBuilder("<p>Tenant " + esc(t.path("lookupAlias").asText()) + "</p><h2>Deployed apps</h2><ul>");
            for (JsonNode d : deployed.values())
                b.append("<li class=\"app\">").append(esc(d.path("name").asText())).append(" (").append(esc(d.path("referenceId").asText())).append(") version ")
                        .append(esc(d.path("version").asText())).append(", build ").append(esc(d.path("buildId").asText())).append(", ").append(esc(d.path("time").asText())).append("</li>");
            return html(200, "Home - " + alias, b.append(deployed.isEmpty() ? "<li>None</li>" : "").append("</ul>").toString());
        }
        for (String s : List.of(r.seg).subList(2, r.seg.length))
            for (JsonNode d : deployed.values()) {
                String ref = d.path("referenceId").asText();
                if (s.startsWith(ref))
                    return html(200, d.path("name").asText() + " - " + alias, "<p>App " + esc(ref) + " version " + esc(d.path("version").asText())
                            + " deployed " + esc(d.path("time").asText()) + ".</p><p>Page: " + esc(rest) + "</p><p>Query: " + esc(String.valueOf(r.query)) + "</p>");
            }
        return html(404, "Not found - " + alias, "<p>Nothing deployed at " + esc(rest) + ".</p>");
    }

    private Resp console(Req r) throws IOException {
        String[] s = r.seg;
        if (s.length == 3 && s[1].equals("apps")) {
            ObjectNode app = find(arr("apps.json"), "referenceId", s[2]);
            if (app == null) return html(404, "App not found", "<p>No app " + esc(s[2]) + ".</p>");
            StringBuilder b = new StringBuilder("<p>" + esc(app.path("name").asText()) + " (" + esc(s[2]) + ")</p><ul>");
            for (ObjectNode v : versions(app.path("id").asText())) b.append("<li>Version ").append(v.path("number").asText()).append(": ").append(v.path("promotionState").asText()).append("</li>");
            return html(200, "App Console - " + s[2], b.append("</ul>").toString());
        }
        if (s.length == 3 && s[1].equals("orchestrations"))
            return html(200, "Orchestration Builder - " + s[2], "<p>Level " + esc(r.query.get("level")) + ", orchestration " + esc(r.query.get("orchestration")) + ".</p>");
        return html(200, "Developer Console", "<p>" + esc(String.join("/", s)) + "</p>");
    }

    private Path lspJar() throws IOException {
        if (lspJarOption != null) return lspJarOption;
        Path res = data.resolve("resources");
        if (Files.isDirectory(res)) try (Stream<Path> w = Files.walk(res)) {
            Path jar = w.filter(p -> p.toString().endsWith(".jar")).sorted().findFirst().orElse(null);
            if (jar != null) return jar;
        }
        try {
            Path classes = Paths.get(WcpService.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path built = classes.getParent().getParent().resolveSibling("languageserver").resolve("target").resolve("languageserver-stub-1.0.0.jar");
            return Files.isRegularFile(built) ? built : null;
        } catch (Exception e) {
            return null;
        }
    }

    private Resp resource(String rel) throws Exception {
        Path jar = lspJar();
        if (jar != null && rel.startsWith(LSP_PREFIX)) {
            Matcher m = Pattern.compile("(.+?)-(\\d.*)\\.jar").matcher(jar.getFileName().toString());
            String name = m.matches() ? m.group(1) : jar.getFileName().toString().replace(".jar", ""), version = m.matches() ? m.group(2) : "1.0.0";
            byte[] bytes = Files.readAllBytes(jar);
            if (rel.equals(LSP_PREFIX + "lsp-manifest.json"))
                return json(200, JSON.createObjectNode().put("name", name).put("version", version).put("id", name)
                        .put("sha256CheckSum", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes))));
            if (rel.equals(LSP_PREFIX + version + "/" + name + "-" + version + ".jar")) return new Resp(200, "application/java-archive", bytes);
        }
        Path base = data.resolve("resources"), f = base.resolve(rel).normalize();
        if (!f.startsWith(base) || !Files.isRegularFile(f)) throw notFound("Resource " + rel);
        return new Resp(200, rel.endsWith(".json") ? "application/json" : "application/octet-stream", Files.readAllBytes(f));
    }
}
