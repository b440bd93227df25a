/*
 * Stand-in for the app's backend, which can't be had here. It answers the app's app*.html
 * endpoints on whatever host the app names (the hosts file in stubs/ points them all at
 * 127.0.0.1), keeping users, chemicals and waybills in memory from seed.json, and serves the
 * plain pages that the app's WebViews load: the start page, the terms pages and the address page.
 * It speaks HTTPS on 127.0.0.1:443 with the key store that the build makes, the same file the test
 * JVM trusts (javax.net.ssl.trustStore). POST /reset reloads the seed data, for the tests.
 */
package backend;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String[] WAYBILL_FIELDS = {"chemical_name", "chemical_seq", "capacity",
            "start_location", "start_location_detail", "end_location", "end_location_detail"};
    private static final String[] USER_FIELDS = {"password", "org_name", "sector", "name", "cellphone",
            "manager_name", "manager_cellphone", "addr", "addr_detail"};
    private static HttpsServer server;

    private final SecureRandom random = new SecureRandom();
    private List<Map<String, String>> users;
    private List<Map<String, String>> chemicals;
    private List<Map<String, String>> waybills;
    private final Map<String, List<Map<String, String>>> traces = new HashMap<>();
    private final Map<String, List<Map<String, String>>> accidents = new HashMap<>();
    private final Map<String, String> certCodes = new HashMap<>();

    /** Starts the server once for this JVM; a port that is already bound means it runs. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        String store = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        BackendServer backend = new BackendServer();
        backend.reset();
        https.createContext("/", backend::handle);
        https.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        https.start();
        server = https;
    }

    private synchronized void reset() throws Exception {
        Map<String, List<Map<String, String>>> seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JSON.readValue(in, new TypeReference<Map<String, List<Map<String, String>>>>() { });
        }
        users = seed.get("users");
        chemicals = seed.get("chemicals");
        waybills = seed.get("waybills");
        traces.clear();
        accidents.clear();
        certCodes.clear();
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String body;
            String type = "text/html; charset=utf-8";
            if (path.equals("/reset")) {
                reset();
                body = "{\"state\":\"Y\"}";
            } else if (name.startsWith("app") && name.endsWith(".html")) {
                Object reply;
                synchronized (this) {
                    reply = answer(name.substring(0, name.length() - ".html".length()), params);
                }
                if (reply == null) {
                    send(exchange, 404, "unknown endpoint", type);
                    return;
                }
                body = JSON.writeValueAsString(reply);
                type = "application/json; charset=utf-8";
            } else {
                body = page(path, name);
                if (body == null) {
                    send(exchange, 404, "not found", type);
                    return;
                }
            }
            send(exchange, 200, body, type);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String body, String type) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private Object answer(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "appLogin": {
                Map<String, String> user = find(users, "user_id", p.get("user_id"));
                if (user == null || !user.get("password").equals(p.get("password"))) {
                    return failure("erorr", "아이디 또는 비밀번호가 일치하지 않습니다.");
                }
                Map<String, Object> reply = state("Y");
                for (String key : new String[]{"user_seq", "category", "manager_name", "manager_cellphone",
                        "org_name", "addr", "addr_detail", "sector"}) {
                    reply.put(key, user.get(key));
                }
                reply.put("ceo_name", user.get("name"));
                reply.put("ceo_cellphone", user.get("cellphone"));
                return reply;
            }
            case "appJoin":
                return join(p);
            case "appModifyUser": {
                Map<String, String> user = find(users, "user_seq", p.get("user_seq"));
                if (user == null || !"modify".equals(p.get("mode"))) {
                    return failure("erorr", "회원 정보를 찾을 수 없습니다.");
                }
                copy(p, user, USER_FIELDS);
                return state("Y");
            }
            case "appGetWBListbyTrans":
                return list(waybills, "transporter_seq", p.get("transporter_seq"));
            case "appWayBillList":
                return list(waybills, "org_seq", p.get("org_seq"));
            case "appGetWBbyWBcode": {
                Map<String, String> waybill = liveWaybill(p.get("waybill_code"));
                if (waybill == null) {
                    return failure("erorr", "운송장 번호를 확인해주세요.");
                }
                Map<String, Object> reply = state("Y");
                reply.putAll(waybill);
                reply.put("trace", traces.getOrDefault(waybill.get("waybill_code"), List.of()));
                reply.put("accidents", accidents.getOrDefault(waybill.get("waybill_code"), List.of()));
                return reply;
            }
            case "appRegWaybillbyTrans":
                return register(p);
            case "appModifybyWB": {
                Map<String, String> waybill = liveWaybill(p.get("waybill_code"));
                if (waybill == null) {
                    return failure("erorr", "운송장 번호를 확인해주세요.");
                }
                copy(p, waybill, WAYBILL_FIELDS);
                return state("Y");
            }
            case "appChangeStateWB": {
                Map<String, String> waybill = find(waybills, "waybill_code", p.get("waybill_code"));
                String newState = p.get("waybill_state");
                if (waybill == null || newState == null || !newState.matches("[RIDAC]")) {
                    return failure("erorr", "운송 상태를 변경할 수 없습니다.");
                }
                waybill.put("waybill_state", newState);
                if (p.containsKey("comment")) {
                    waybill.put("comment", p.get("comment"));
                }
                return state("Y");
            }
            case "appDelWB": {
                Map<String, String> waybill = liveWaybill(p.get("waybill_code"));
                if (waybill == null) {
                    return failure("erorr", "운송장 번호를 확인해주세요.");
                }
                waybill.put("db_state", "D");
                return state("Y");
            }
            case "appMatchTrans": {
                Map<String, String> waybill = liveWaybill(p.get("waybill_code"));
                Map<String, String> transporter = find(users, "user_seq", p.get("transporter_seq"));
                if (waybill == null || transporter == null || !"운송자".equals(transporter.get("category"))) {
                    return failure("error", "운송자를 배정할 수 없습니다.");
                }
                assign(waybill, transporter);
                return state("Y");
            }
            case "appGetTransbyName": {
                String word = p.getOrDefault("user_name", "");
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> user : users) {
                    if ("운송자".equals(user.get("category")) && user.get("manager_name").contains(word)) {
                        rows.add(Map.of("user_seq", user.get("user_seq"), "manager_name", user.get("manager_name"),
                                "manager_cellphone", user.get("manager_cellphone")));
                    }
                }
                return rows.isEmpty() ? failure("error", "검색된 운송자가 없습니다.") : rows(rows);
            }
            case "appSearchMaterial": {
                String word = p.getOrDefault("search_word", "").toLowerCase(Locale.ROOT);
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> chemical : chemicals) {
                    if (chemical.get("chemical_name").contains(word)
                            || chemical.get("chemical_name_en").toLowerCase(Locale.ROOT).contains(word)) {
                        rows.add(chemical);
                    }
                }
                return rows.isEmpty() ? failure("erorr", "검색된 화학물질이 없습니다.") : rows(rows);
            }
            case "appAccidentCall":
                return record(accidents, p, "transporter_seq", "accident_location", "longitude", "latitude");
            case "appTrace":
                return record(traces, p, "longitude", "latitude");
            default:
                return null;
        }
    }

    private Object join(Map<String, String> p) {
        String mode = String.valueOf(p.get("mode"));
        if (mode.equals("id_check")) {
            return state(find(users, "user_id", p.get("user_id")) != null ? "D" : "N");
        }
        if (mode.equals("cert")) {
            String code = String.format("%06d", random.nextInt(1_000_000));
            certCodes.put(p.get("check_cellphone"), code);
            Map<String, Object> reply = state("Y");
            reply.put("cno", code);
            return reply;
        }
        if (mode.equals("reg") && notBlank(p.get("user_id")) && notBlank(p.get("password"))
                && find(users, "user_id", p.get("user_id")) == null) {
            Map<String, String> user = new HashMap<>();
            user.put("user_seq", String.valueOf(nextSeq(users, "user_seq")));
            user.put("user_id", p.get("user_id"));
            user.put("category", p.get("category"));
            copy(p, user, USER_FIELDS);
            users.add(user);
            Map<String, Object> reply = state("Y");
            reply.put("user_seq", user.get("user_seq"));
            return reply;
        }
        return failure("erorr", "회원가입에 실패했습니다.");
    }

    private Object register(Map<String, String> p) {
        Map<String, String> creator = find(users, "user_seq", p.get("org_seq"));
        for (String field : WAYBILL_FIELDS) {
            if (!field.equals("chemical_seq") && !notBlank(p.get(field))) {
                creator = null;
            }
        }
        if (creator == null) {
            return failure("erorr", "운송정보를 등록할 수 없습니다.");
        }
        int seq = nextSeq(waybills, "waybill_seq");
        Map<String, String> waybill = new HashMap<>();
        waybill.put("waybill_seq", String.valueOf(seq));
        waybill.put("waybill_code", "WB" + (1000 + seq));
        waybill.put("creator_type", p.get("creator_type"));
        waybill.put("org_seq", p.get("org_seq"));
        waybill.put("org_name", p.get("org_name"));
        waybill.put("created_at", LocalDateTime.now().withNano(0).toString());
        copy(p, waybill, WAYBILL_FIELDS);
        waybill.put("waybill_state", "R");
        waybill.put("db_state", "Y");
        assign(waybill, creator);
        waybills.add(waybill);
        Map<String, Object> reply = state("Y");
        reply.put("waybill_code", waybill.get("waybill_code"));
        return reply;
    }

    private Object record(Map<String, List<Map<String, String>>> records, Map<String, String> p, String... fields) {
        Map<String, String> waybill = liveWaybill(p.get("waybill_code"));
        if (waybill == null) {
            return failure("erorr", "운송장 번호를 확인해주세요.");
        }
        Map<String, String> entry = new LinkedHashMap<>();
        copy(p, entry, fields);
        records.computeIfAbsent(waybill.get("waybill_code"), code -> new ArrayList<>()).add(entry);
        return state("Y");
    }

    private static void assign(Map<String, String> waybill, Map<String, String> transporter) {
        waybill.put("transporter_seq", transporter.get("user_seq"));
        waybill.put("transporter_name", transporter.get("manager_name"));
        waybill.put("transporter_cellphone", transporter.get("manager_cellphone"));
    }

    private Map<String, String> liveWaybill(String code) {
        Map<String, String> waybill = find(waybills, "waybill_code", code);
        return waybill == null || "D".equals(waybill.get("db_state")) ? null : waybill;
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows) {
            if (value != null && value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    private static Object list(List<Map<String, String>> all, String key, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : all) {
            if (value != null && value.equals(row.get(key))) {
                rows.add(row);
            }
        }
        return rows.isEmpty() ? failure("erorr", "조회된 운송장이 없습니다.") : rows(rows);
    }

    /** A list reply: its rows under "1" to "n" and nothing else. */
    private static Map<String, Object> rows(List<Map<String, String>> rows) {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            reply.put(String.valueOf(i + 1), rows.get(i));
        }
        return reply;
    }

    private static Map<String, Object> state(String state) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("state", state);
        return reply;
    }

    private static Map<String, Object> failure(String key, String message) {
        Map<String, Object> reply = state("N");
        reply.put(key, message);
        return reply;
    }

    private static void copy(Map<String, String> from, Map<String, String> to, String... fields) {
        for (String field : fields) {
            if (from.containsKey(field)) {
                to.put(field, from.get(field));
            }
        }
    }

    private static int nextSeq(List<Map<String, String>> rows, String key) {
        int max = 0;
        for (Map<String, String> row : rows) {
            max = Math.max(max, Integer.parseInt(row.get(key)));
        }
        return max + 1;
    }

    private static boolean notBlank(String value) {
        return value != null && !value.trim().isEmpty() && !value.equals("null");
    }

    private static String page(String path, String name) {
        String title;
        String body;
        if (path.equals("/city/app") || path.equals("/city/app/")) {
            title = "서산시 화학물질 운송 관리";
            body = "<p>화학물질 운송장을 등록하고 운송 경로를 기록하는 서비스입니다.</p>"
                    + "<p>운송 중에는 위치 정보가 수집되며, 사고 시 긴급호출을 할 수 있습니다.</p>";
        } else if (path.equals("/city/app/daum.html")) {
            title = "주소 검색";
            body = "<div id=\"wrap\"></div><script>"
                    + "function sample2_execDaumPostcode() { document.getElementById('wrap').innerHTML ="
                    + " '<input id=\"addr\" placeholder=\"도로명 주소\"> <button onclick=\"pick()\">선택</button>'; }"
                    + "function pick() { var a = document.getElementById('addr').value;"
                    + " if (a) { SeosanApp.processDATA(a); } }</script>";
        } else if (path.startsWith("/landing/city/") && name.matches("terms[1-3]?\\.jsp")) {
            String[] titles = {"이용약관", "서비스 이용약관", "위치정보 이용약관", "개인정보 처리방침"};
            String digit = name.substring(5, name.length() - 4);
            title = titles[digit.isEmpty() ? 0 : Integer.parseInt(digit)];
            body = "<p>" + title + "에 동의하시면 서산시 화학물질 운송 서비스를 이용할 수 있습니다.</p>";
        } else {
            return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\""
                + " content=\"width=device-width\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "</body></html>";
    }
}
