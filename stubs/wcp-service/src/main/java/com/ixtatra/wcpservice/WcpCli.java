// Stand-in of the WCP command-line tool: answers wql:query and wql:datasources from the local WCP service's data folder.
package com.ixtatra.wcpservice;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.ixtatra.wcpservice.WcpService.JSON;

public class WcpCli {
    static final Pattern QUERY = Pattern.compile("(?is)^\\s*SELECT\\s+(.+?)\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.+?))?(?:\\s+ORDER\\s+BY\\s+(\\w+)(?:\\s+(ASC|DESC))?)?(?:\\s+LIMIT\\s+(\\d+))?\\s*;?\\s*$");
    static final Pattern COND = Pattern.compile("(?is)\\s*(\\w+)\\s*(=|!=|<>|<=|>=|<|>)\\s*('(?:[^']|'')*'|[^\\s']+)\\s*(?:AND\\b|$)");

    public static void main(String[] args) {
        Path data = Paths.get(System.getenv().getOrDefault("WCP_DATA", "wcp-data"));
        List<String> rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--data") && i + 1 < args.length) data = Paths.get(args[++i]);
            else rest.add(args[i]);
        }
        try {
            seedWql(data);
            if (rest.isEmpty()) throw new IllegalArgumentException("Usage: wcp wql:query <query> | wcp wql:datasources [list [text] | describe <alias>]");
            String arg = String.join(" ", rest.subList(1, rest.size())).trim();
            JsonNode out = switch (rest.get(0)) {
                case "wql:query" -> query(data.resolve("wql"), arg);
                case "wql:datasources" -> datasources(data.resolve("wql"), arg);
                default -> throw new IllegalArgumentException("Unknown command '" + rest.get(0) + "'. Commands: wql:query, wql:datasources");
            };
            System.out.println(JSON.writerWithDefaultPrettyPrinter().writeValueAsString(out));
        } catch (Exception e) {
            System.out.println("{\"error\":" + JSON.valueToTree(String.valueOf(e.getMessage())) + "}");
            System.exit(1);
        }
    }

    static void seedWql(Path data) throws IOException {
        Path wql = data.resolve("wql");
        Files.createDirectories(wql);
        seed(wql.resolve("datasources.json"), """
                [{"alias":"allWorkers","name":"All Workers","description":"Workers of the company","fields":["workerId","fullName","email","department","location","hireDate","active"]},
                 {"alias":"organizations","name":"Organizations","description":"Supervisory organizations","fields":["id","name","type","manager","headcount"]}]""");
        seed(wql.resolve("allWorkers.json"), """
                [{"workerId":"W-1001","fullName":"Ana Silva","email":"ana.silva@example.test","department":"Engineering","location":"Lisbon","hireDate":"2019-04-01","active":true},
                 {"workerId":"W-1002","fullName":"Ben Okafor","email":"ben.okafor@example.test","department":"Finance","location":"Dublin","hireDate":"2020-09-14","active":true},
                 {"workerId":"W-1003","fullName":"Chen Wei","email":"chen.wei@example.test","department":"Engineering","location":"Toronto","hireDate":"2021-01-11","active":true},
                 {"workerId":"W-1004","fullName":"Dora Nagy","email":"dora.nagy@example.test","department":"Sales","location":"Budapest","hireDate":"2018-06-25","active":false}]""");
        seed(wql.resolve("organizations.json"), """
                [{"id":"ORG-1","name":"Engineering","type":"Supervisory","manager":"Ana Silva","headcount":2},
                 {"id":"ORG-2","name":"Finance","type":"Supervisory","manager":"Ben Okafor","headcount":1},
                 {"id":"ORG-3","name":"Sales","type":"Supervisory","manager":"Dora Nagy","headcount":1}]""");
    }

    private static void seed(Path file, String json) throws IOException {
        if (!Files.exists(file)) Files.writeString(file, json + "\n");
    }

    private static ObjectNode result(List<? extends JsonNode> rows) {
        ObjectNode r = JSON.createObjectNode().put("total", rows.size());
        r.putArray("data").addAll(rows);
        return r;
    }

    private static ObjectNode source(Path wql, String alias) throws IOException {
        for (JsonNode d : JSON.readTree(wql.resolve("datasources.json").toFile()))
            if (d.path("alias").asText().equalsIgnoreCase(alias)) return (ObjectNode) d;
        throw new IllegalArgumentException("Unknown data source '" + alias + "'. Run 'datasources list' to see the data sources.");
    }

    static JsonNode datasources(Path wql, String arg) throws IOException {
        String[] w = arg.isEmpty() ? new String[]{"list"} : arg.split("\\s+", 2);
        if (w[0].equalsIgnoreCase("describe")) {
            if (w.length < 2) throw new IllegalArgumentException("Usage: datasources describe <alias>");
            List<JsonNode> fields = new ArrayList<>();
            for (JsonNode f : source(wql, w[1].trim()).path("fields")) fields.add(JSON.createObjectNode().put("field", f.asText()));
            return result(fields);
        }
        String filter = (w[0].equalsIgnoreCase("list") ? (w.length > 1 ? w[1] : "") : arg).trim().toLowerCase();
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode d : JSON.readTree(wql.resolve("datasources.json").toFile()))
            if ((d.path("alias").asText() + " " + d.path("name").asText() + " " + d.path("description").asText()).toLowerCase().contains(filter)) list.add(d);
        return result(list);
    }

    static JsonNode query(Path wql, String text) throws IOException {
        Matcher m = QUERY.matcher(text);
        if (!m.matches()) throw new IllegalArgumentException("Cannot parse query. Expected: SELECT a, b FROM <datasource> [WHERE x = 'y' [AND ...]] [ORDER BY x [ASC|DESC]] [LIMIT n]");
        ObjectNode src = source(wql, m.group(2));
        List<String> known = new ArrayList<>();
        src.path("fields").forEach(f -> known.add(f.asText()));
        List<String> select = new ArrayList<>();
        for (String f : m.group(1).split(",")) {
            String name = f.trim();
            if (name.equals("*")) select.addAll(known);
            else select.add(field(known, name, src));
        }
        List<String[]> conds = new ArrayList<>();
        if (m.group(3) != null) {
            Matcher c = COND.matcher(m.group(3));
            int end = 0;
            while (c.find() && c.start() == end) {
                String v = c.group(3);
                conds.add(new String[]{field(known, c.group(1), src), c.group(2), v.startsWith("'") ? v.substring(1, v.length() - 1).replace("''", "'") : v});
                end = c.end();
            }
            if (end != m.group(3).length()) throw new IllegalArgumentException("Cannot parse WHERE clause near '" + m.group(3).substring(end) + "'");
        }
        Path rowsFile = wql.resolve(src.path("alias").asText() + ".json");
        if (!Files.exists(rowsFile)) throw new IllegalArgumentException("Data source '" + src.path("alias").asText() + "' has no data");
        List<JsonNode> rows = new ArrayList<>();
        for (JsonNode row : (ArrayNode) JSON.readTree(rowsFile.toFile())) {
            boolean ok = true;
            for (String[] c : conds) ok &= matches(row.get(c[0]), c);
            if (ok) rows.add(row);
        }
        if (m.group(4) != null) {
            String key = field(known, m.group(4), src);
            Comparator<JsonNode> cmp = (a, b) -> compare(a.path(key), b.path(key).asText());
            rows.sort("DESC".equalsIgnoreCase(m.group(5)) ? cmp.reversed() : cmp);
        }
        if (m.group(6) != null) rows = rows.subList(0, Math.min(rows.size(), Integer.parseInt(m.group(6))));
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode row : rows) {
            ObjectNode o = JSON.createObjectNode();
            for (String f : select) o.set(f, row.has(f) ? row.get(f) : JSON.nullNode());
            out.add(o);
        }
        return result(out);
    }

    private static String field(List<String> known, String name, JsonNode src) {
        for (String k : known) if (k.equalsIgnoreCase(name)) return k;
        throw new IllegalArgumentException("Unknown field '" + name + "' in data source '" + src.path("alias").asText() + "'");
    }

    private static int compare(JsonNode value, String other) {
        if (value == null || value.isNull() || value.isMissingNode()) return -1;
        if (value.isNumber()) {
            try {
                return Double.compare(value.asDouble(), Double.parseDouble(other));
            } catch (NumberFormatException ignored) {
            }
        }
        return value.asText().compareTo(other);
    }

    private static boolean matches(JsonNode value, String[] c) {
        int r = compare(value, c[2]);
        if (value == null || value.isNull()) return c[1].equals("!=") || c[1].equals("<>");
        return switch (c[1]) {
            case "=" -> r == 0;
            case "!=", "<>" -> r != 0;
            case "<" -> r < 0;
            case ">" -> r > 0;
            case "<=" -> r <= 0;
            default -> r >= 0;
        };
    }
}
