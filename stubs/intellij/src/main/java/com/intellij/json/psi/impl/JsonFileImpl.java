// Stand-in of the IntelliJ Platform: a JSON file's PSI, built by a small tolerant parser from the file text: objects,
// properties, arrays and literals with their offsets (comments allowed; parsing stops at the first error).
package com.intellij.json.psi.impl;

import com.intellij.json.psi.JsonArray;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonLiteral;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.PsiFileImpl;
import java.util.List;

/**
 * Parses the whole text in the constructor with a small hand-written parser; the platform builds
 * JSON PSI through its lexer and grammar-based parser, which recovers from errors instead of
 * stopping.
 */
public class JsonFileImpl extends PsiFileImpl implements JsonFile {
  private final String text;
  private int pos;

  public JsonFileImpl(Project project, VirtualFile file, String text, FileType fileType) {
    super(project, file, text, fileType);
    this.text = text;
    skipSpace();
    PsiElementBase value = parseValue(this);
    if (value != null) children.add(value);
  }

  @Override public JsonValue getTopLevelValue() { return children.isEmpty() ? null : (JsonValue) children.get(0); }

  private boolean at(char c) { return pos < text.length() && text.charAt(pos) == c; }

  private void skipSpace() {
    while (pos < text.length()) {
      char c = text.charAt(pos);
      if (Character.isWhitespace(c)) pos++;
      else if (text.startsWith("//", pos)) pos = text.indexOf('\n', pos) < 0 ? text.length() : text.indexOf('\n', pos);
      else if (text.startsWith("/*", pos)) pos = text.indexOf("*/", pos + 2) < 0 ? text.length() : text.indexOf("*/", pos + 2) + 2;
      else return;
    }
  }

  private PsiElementBase parseValue(PsiElement parent) {
    if (pos >= text.length()) return null;
    char c = text.charAt(pos);
    if (c == '{') return parseObject(parent);
    if (c == '[') return parseArray(parent);
    if (c == '"') return parseString(parent);
    int start = pos;
    while (pos < text.length() && "{}[],:\"".indexOf(text.charAt(pos)) < 0 && !Character.isWhitespace(text.charAt(pos))) pos++;
    if (pos == start) return null;
    // Every bare token, such as true, 12 or foo, becomes a plain JsonLiteral here, whereas the
    // platform makes number, boolean and null literals and parses unknown words as reference
    // expressions.
    JsonLiteralImpl literal = new JsonLiteralImpl(parent, start);
    literal.setEnd(pos);
    return literal;
  }

  private JsonStringLiteralImpl parseString(PsiElement parent) {
    JsonStringLiteralImpl s = new JsonStringLiteralImpl(parent, pos);
    for (pos++; pos < text.length() && text.charAt(pos) != '"' && text.charAt(pos) != '\n'; pos++) if (text.charAt(pos) == '\\') pos++;
    if (at('"')) pos++;
    s.setEnd(Math.min(pos, text.length()));
    return s;
  }

  private JsonObjectImpl parseObject(PsiElement parent) {
    JsonObjectImpl object = new JsonObjectImpl(parent, pos++);
    while (true) {
      skipSpace();
      if (at('}')) { pos++; break; }
      if (pos >= text.length() || "{[,:]".indexOf(text.charAt(pos)) >= 0) break;
      JsonPropertyImpl property = object.addChild(new JsonPropertyImpl(object, pos));
      // Any value, even an object or array, can become the name here; the platform's grammar
      // accepts only a string or a bare word.
      property.addChild(parseValue(property));
      property.setEnd(pos);
      skipSpace();
      if (!at(':')) break;
      pos++;
      skipSpace();
      PsiElementBase value = parseValue(property);
      if (value == null) break;
      property.addChild(value);
      property.setEnd(pos);
      skipSpace();
      if (at(',')) pos++;
      else if (!at('}')) break;
    }
    object.setEnd(pos);
    return object;
  }

  private JsonArrayImpl parseArray(PsiElement parent) {
    JsonArrayImpl array = new JsonArrayImpl(parent, pos++);
    while (true) {
      skipSpace();
      if (at(']')) { pos++; break; }
      PsiElementBase value = parseValue(array);
      if (value == null) break;
      array.addChild(value);
      skipSpace();
      if (at(',')) pos++;
      else if (!at(']')) break;
    }
    array.setEnd(pos);
    return array;
  }

  static final class JsonObjectImpl extends PsiElementBase implements JsonObject {
    JsonObjectImpl(PsiElement parent, int start) { super(parent, start); }

    @Override public List<JsonProperty> getPropertyList() { return children.stream().map(c -> (JsonProperty) c).toList(); }

    @Override public JsonProperty findProperty(String name) {
      return getPropertyList().stream().filter(p -> name.equals(p.getName())).findFirst().orElse(null);
    }
  }

  static final class JsonArrayImpl extends PsiElementBase implements JsonArray {
    JsonArrayImpl(PsiElement parent, int start) { super(parent, start); }
  }

  static final class JsonPropertyImpl extends PsiElementBase implements JsonProperty {
    JsonPropertyImpl(PsiElement parent, int start) { super(parent, start); }

    @Override public JsonValue getNameElement() { return (JsonValue) children.get(0); }

    @Override public String getName() {
      JsonValue name = getNameElement();
      return name instanceof JsonStringLiteral s ? s.getValue() : name.getText();
    }

    @Override public JsonValue getValue() { return children.size() > 1 ? (JsonValue) children.get(1) : null; }
  }

  static class JsonLiteralImpl extends PsiElementBase implements JsonLiteral {
    JsonLiteralImpl(PsiElement parent, int start) { super(parent, start); }
  }

  static final class JsonStringLiteralImpl extends JsonLiteralImpl implements JsonStringLiteral {
    JsonStringLiteralImpl(PsiElement parent, int start) { super(parent, start); }

    @Override public String getValue() {
      String raw = getText();
      int end = raw.length() > 1 && raw.endsWith("\"") ? raw.length() - 1 : raw.length();
      StringBuilder sb = new StringBuilder();
      for (int i = 1; i < end; i++) {
        char c = raw.charAt(i);
        if (c != '\\' || i + 1 >= end) { sb.append(c); continue; }
        char e = raw.charAt(++i);
        switch (e) {
          case 'n' -> sb.append('\n');
          case 't' -> sb.append('\t');
          case 'r' -> sb.append('\r');
          case 'b' -> sb.append('\b');
          case 'f' -> sb.append('\f');
          case 'u' -> {
            if (i + 4 < end && raw.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
              sb.append((char) Integer.parseInt(raw.substring(i + 1, i + 5), 16));
              i += 4;
            }
          }
          default -> sb.append(e);
        }
      }
      return sb.toString();
    }
  }
}
