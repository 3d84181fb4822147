// Stand-in for the conjugation web API the app calls, which cannot be had here: a small working
// server that conjugates the regular avoir verbs of the first (-er) and second (-ir) groups listed
// in verbs.txt beside it. Run from the project root: java stubs/server/ConjugationServer.java [port]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConjugationServer {

    private static final String[] SUBJECTS = {"je", "tu", "il", "nous", "vous", "ils"};
    private static final String[] AVOIR = {"ai", "as", "a", "avons", "avez", "ont"};
    private static final String[] IMPARFAIT = {"ais", "ais", "ait", "ions", "iez", "aient"};
    private static final String[] FUTUR = {"ai", "as", "a", "ons", "ez", "ont"};
    private static final String[] SUBJONCTIF = {"e", "es", "e", "ions", "iez", "ent"};

    private final List<String> verbs;
    private final Map<String, Integer> lookUps = new HashMap<>();

    ConjugationServer(List<String> verbs) {
        this.verbs = verbs;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        List<String> verbs = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/verbs.txt"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) verbs.add(line.trim());
        }
        ConjugationServer api = new ConjugationServer(verbs);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", api::handle);
        server.start();
        System.out.println("Conjugation server listening on port " + server.getAddress().getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body;
        if (path.equals("/api/list.php")) {
            body = listJson(verbs);
        } else if (path.equals("/api/most.php")) {
            List<String> most = new ArrayList<>(verbs);
            most.sort((a, b) -> lookUps.getOrDefault(b, 0) - lookUps.getOrDefault(a, 0));
            body = listJson(most.subList(0, Math.min(10, most.size())));
        } else if (path.equals("/api/conjugaison.php")) {
            body = conjugate(find(query(exchange.getRequestURI().getRawQuery(), "q")));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) return "";
        for (String pair : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return "";
    }

    private String find(String q) {
        for (String verb : verbs) {
            if (verb.equalsIgnoreCase(q.trim())) return verb;
        }
        return null;
    }

    private static String listJson(List<String> verbs) {
        StringBuilder json = new StringBuilder("[");
        for (String verb : verbs) {
            json.append(json.length() > 1 ? "," : "").append("{\"verbe\":\"").append(verb).append("\"}");
        }
        return json.append("]").toString();
    }

    /** The verb's six tenses as the app reads them, or "" when the file does not have it. */
    private String conjugate(String verb) {
        if (verb == null) return "";
        lookUps.merge(verb, 1, Integer::sum);
        boolean second = verb.endsWith("ir");
        String stem = verb.substring(0, verb.length() - 2);
        String longStem = second ? stem + "iss" : stem;
        String[] present = second
                ? new String[]{stem + "is", stem + "is", stem + "it", longStem + "ons", longStem + "ez", longStem + "ent"}
                : new String[]{stem + "e", stem + "es", stem + "e", stem + "ons", stem + "ez", stem + "ent"};
        String participle = stem + (second ? "i" : "é");
        return "[" + mode("Indicatif",
                tense("Présent", "", present, ""),
                tense("Imparfait", "", prefix(longStem, IMPARFAIT), ""),
                tense("Futur simple", "", prefix(verb, FUTUR), ""),
                tense("Passé composé", "", AVOIR, participle))
                + "," + mode("Conditionnel", tense("Présent", "", prefix(verb, IMPARFAIT), ""))
                + "," + mode("Subjonctif", tense("Présent", "que ", prefix(longStem, SUBJONCTIF), "")) + "]";
    }

    private static String[] prefix(String stem, String[] endings) {
        String[] forms = new String[endings.length];
        for (int i = 0; i < endings.length; i++) forms[i] = stem + endings[i];
        return forms;
    }

    private static String mode(String mode, String... tenses) {
        return "{\"mode\":\"" + mode + "\",\"conjuge\":[" + String.join(",", tenses) + "]}";
    }

    /** One tense: six rows [subject, form, participle], the subject elided before a vowel or h. */
    private static String tense(String temp, String que, String[] forms, String participle) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            String subject = que + SUBJECTS[i];
            boolean vowel = "aeiouhéèêâîôû".indexOf(Character.toLowerCase(forms[i].charAt(0))) >= 0;
            if (i == 0 && vowel) subject = que + "j'";
            if (que.length() > 0 && (i == 2 || i == 5)) subject = "qu'" + SUBJECTS[i];
            rows.add("[\"" + subject + "\",\"" + forms[i] + "\",\"" + participle + "\"]");
        }
        return "{\"temp\":\"" + temp + "\",\"list\":[" + String.join(",", rows) + "]}";
    }
}
