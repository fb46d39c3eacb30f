/*
 * Part of the stand-in for the vendor back-end (see StandInServer): JSON helpers on the Jackson 1.x
 * tree model the stand-in keeps its state in.
 */
package standin.backend;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

/** Small helpers for reading and changing Jackson trees. */
final class Json {

    static final ObjectMapper MAPPER = new ObjectMapper();
    static final JsonNodeFactory F = JsonNodeFactory.instance;

    private Json() {
    }

    static ObjectNode obj() {
        return F.objectNode();
    }

    static ArrayNode arr() {
        return F.arrayNode();
    }

    /** A deep copy (Jackson 1.x has no deepCopy). */
    static JsonNode copy(JsonNode node) {
        if (node == null) {
            return null;
        }
        try {
            return MAPPER.readTree(MAPPER.writeValueAsString(node));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String write(JsonNode node) {
        try {
            return MAPPER.writeValueAsString(node);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Parses text as JSON; null for empty or unparsable text. */
    static JsonNode parse(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return MAPPER.readTree(text);
        } catch (IOException e) {
            return null;
        }
    }

    /** The field as text ("" for null/missing; numbers and booleans as their text). */
    static String text(JsonNode node, String field) {
        if (node == null) {
            return "";
        }
        JsonNode v = node.get(field);
        if (v == null || v.isNull()) {
            return "";
        }
        return v.isValueNode() ? v.asText() : v.toString();
    }

    static boolean has(JsonNode node, String field) {
        return node != null && node.get(field) != null && !node.get(field).isNull();
    }

    /** The field as int, parsing text; def when missing or not a number. */
    static int intOf(JsonNode node, String field, int def) {
        if (node == null) {
            return def;
        }
        return toInt(node.get(field), def);
    }

    static int toInt(JsonNode v, int def) {
        if (v == null || v.isNull()) {
            return def;
        }
        if (v.isNumber()) {
            return v.asInt();
        }
        return parseInt(v.asText(), def);
    }

    static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    static double toDouble(JsonNode v, double def) {
        if (v == null || v.isNull()) {
            return def;
        }
        if (v.isNumber()) {
            return v.asDouble();
        }
        try {
            return Double.parseDouble(v.asText().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The object field, created empty when missing. */
    static ObjectNode objField(ObjectNode node, String field) {
        JsonNode v = node.get(field);
        if (v instanceof ObjectNode) {
            return (ObjectNode) v;
        }
        return node.putObject(field);
    }

    /** The array field, created empty when missing. */
    static ArrayNode arrField(ObjectNode node, String field) {
        JsonNode v = node.get(field);
        if (v instanceof ArrayNode) {
            return (ArrayNode) v;
        }
        return node.putArray(field);
    }

    /** Copies every field of src into dst; objects are merged field by field, the rest replaced. */
    static void merge(ObjectNode dst, JsonNode src) {
        if (src == null || !src.isObject()) {
            return;
        }
        Iterator<Map.Entry<String, JsonNode>> it = src.getFields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            JsonNode old = dst.get(e.getKey());
            if (e.getValue().isObject() && old instanceof ObjectNode) {
                merge((ObjectNode) old, e.getValue());
            } else {
                dst.put(e.getKey(), copy(e.getValue()));
            }
        }
    }

    /** The first element of array whose field equals value (compared as text), or null. */
    static ObjectNode find(ArrayNode array, String field, String value) {
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.size(); i++) {
            JsonNode n = array.get(i);
            if (n instanceof ObjectNode && value.equals(text(n, field))) {
                return (ObjectNode) n;
            }
        }
        return null;
    }

    /** Removes the elements whose field equals value; true when one was removed. */
    static boolean remove(ArrayNode array, String field, String value) {
        boolean removed = false;
        if (array == null) {
            return false;
        }
        for (int i = array.size() - 1; i >= 0; i--) {
            if (value.equals(text(array.get(i), field))) {
                array.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    /** The largest int value of field in array (0 when empty). */
    static int maxInt(ArrayNode array, String field) {
        int max = 0;
        if (array == null) {
            return 0;
        }
        for (int i = 0; i < array.size(); i++) {
            int v = toInt(array.get(i).get(field), 0);
            if (v > max) {
                max = v;
            }
        }
        return max;
    }

    /** Inserts node as the first element of array. */
    static void prepend(ArrayNode array, JsonNode node) {
        array.insert(0, node);
    }
}
