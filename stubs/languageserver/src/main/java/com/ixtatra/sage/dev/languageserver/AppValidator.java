// Stand-in of the maker's presentation language server (pmd-ls): checks an app's presentation files for JSON syntax and id mismatches.
package com.ixtatra.sage.dev.languageserver;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;

final class AppValidator {
    private static final Set<String> EXTENSIONS = Set.of("pmd", "amd", "smd", "script", "pod", "card");
    private static final JsonFactory JSON = new JsonFactory();

    private record Field(String value, int line, int column) {}

    static List<PublishDiagnosticsParams> validate(Path app) {
        List<PublishDiagnosticsParams> out = new ArrayList<>();
        if (!Files.isDirectory(app)) return out;
        String appId = app.getFileName().toString();
        try (Stream<Path> files = Files.walk(app)) {
            files.filter(Files::isRegularFile).filter(f -> EXTENSIONS.contains(extension(f))).sorted().forEach(f -> {
                List<Diagnostic> d = check(f, appId);
                if (!d.isEmpty()) out.add(new PublishDiagnosticsParams(f.toFile().toURI().toString(), d));
            });
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read app folder " + app, e);
        }
        return out;
    }

    private static List<Diagnostic> check(Path file, String appId) {
        String ext = extension(file);
        List<Diagnostic> out = new ArrayList<>();
        if (ext.equals("script")) return out;
        String name = file.getFileName().toString();
        name = name.substring(0, name.length() - ext.length() - 1);
        Map<String, Field> fields = new HashMap<>();
        try (JsonParser p = JSON.createParser(file.toFile())) {
            JsonToken t = p.nextToken();
            if (t == null) {
                out.add(error(0, 0, 1, "The file is empty; expected a JSON object"));
                return out;
            }
            if (t == JsonToken.START_OBJECT) {
                while (p.nextToken() == JsonToken.FIELD_NAME) {
                    String key = p.currentName();
                    JsonToken v = p.nextToken();
                    JsonLocation l = p.currentTokenLocation();
                    if (v == JsonToken.VALUE_STRING) fields.put(key, new Field(p.getText(), l.getLineNr() - 1, l.getColumnNr() - 1));
                    else p.skipChildren();
                }
            } else {
                p.skipChildren();
                out.add(error(0, 0, 1, "Expected a JSON object at the top level"));
            }
            if (p.nextToken() != null) {
                JsonLocation l = p.currentTokenLocation();
                out.add(error(l.getLineNr() - 1, l.getColumnNr() - 1, 1, "Unexpected content after the JSON value"));
            }
        } catch (JsonProcessingException e) {
            JsonLocation l = e.getLocation();
            out.add(error(l == null ? 0 : l.getLineNr() - 1, l == null ? 0 : l.getColumnNr() - 1, 1, "Invalid JSON: " + e.getOriginalMessage()));
            return out;
        } catch (IOException e) {
            out.add(error(0, 0, 1, "Cannot read file: " + e.getMessage()));
            return out;
        }
        switch (ext) {
            case "pmd" -> mustEqual(out, fields.get("id"), name, "Page id {v} must match file name {e}");
            case "smd" -> {
                mustEqual(out, fields.get("siteId"), name, "Site Id {v} must match file name {e}");
                mustEqual(out, fields.get("applicationId"), appId, "applicationId {v} must match the app reference ID {e}");
            }
            case "amd" -> mustEqual(out, fields.get("applicationId"), appId, "applicationId {v} must match the app reference ID {e}");
            default -> { }
        }
        return out;
    }

    private static void mustEqual(List<Diagnostic> out, Field f, String expected, String message) {
        if (f != null && !f.value().equals(expected))
            out.add(error(f.line(), f.column(), f.value().length() + 2,
                    message.replace("{v}", '"' + f.value() + '"').replace("{e}", '"' + expected + '"')));
    }

    private static Diagnostic error(int line, int column, int length, String message) {
        int l = Math.max(0, line), c = Math.max(0, column);
        return new Diagnostic(new Range(new Position(l, c), new Position(l, c + length)), message, DiagnosticSeverity.Error, "sage-ls");
    }

    private static String extension(Path f) {
        String n = f.getFileName().toString();
        int dot = n.lastIndexOf('.');
        return dot < 0 ? "" : n.substring(dot + 1);
    }
}
