// Backend stand-in (the real backend is a server that cannot be had): the document store behind the
// DB proxy. Collections of JSON documents filled from seed.json; queries, sets, merges and atomic
// batches run on it in memory. Every stored document carries its "id".
package com.fenvano.standin;

import com.google.gson.*;

import java.security.SecureRandom;
import java.util.*;

final class Store {
    /** Top-level fields that a client may write as epoch seconds; they are stored as Timestamp objects. */
    static final Set<String> TIME_FIELDS = Set.of("createdAt", "publishedDate", "timestamp", "enrolledAt");
    static final Set<String> OPERATIONS = Set.of("==", "!=", "<", "<=", ">", ">=", "array-contains", "array-contains-any", "in", "not-in");
    private static final SecureRandom RND = new SecureRandom();
    private final Map<String, Map<String, JsonObject>> cols = new LinkedHashMap<>();

    static String randomId(int n) {
        String alnum = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder(n);
        for (int i = 0; i < n; i++) b.append(alnum.charAt(RND.nextInt(alnum.length())));
        return b.toString();
    }

    static long now() { return System.currentTimeMillis() / 1000; }

    static JsonObject timestamp(long seconds) { return StandInServer.obj("_seconds", seconds, "_nanoseconds", 0); }

    /** Replaces everything with the seed's collections; {"_secondsAgo":N}, {"_ref":"col/id"} and "media:<file>" are resolved. */
    synchronized void load(JsonObject collections) {
        cols.clear();
        for (String col : collections.keySet())
            for (Map.Entry<String, JsonElement> e : collections.getAsJsonObject(col).entrySet()) put(col, e.getKey(), e.getValue().getAsJsonObject());
        for (Map<String, JsonObject> docs : cols.values()) docs.replaceAll((id, d) -> resolve(d, 0).getAsJsonObject());
    }

    private JsonElement resolve(JsonElement e, int depth) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("media:"))
            return new JsonPrimitive(StandInServer.MEDIA_BASE + e.getAsString().substring(6));
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(resolve(x, depth));
            return a;
        }
        if (!e.isJsonObject()) return e;
        JsonObject o = e.getAsJsonObject(), r = new JsonObject();
        if (o.has("_secondsAgo")) return timestamp(now() - o.get("_secondsAgo").getAsLong());
        if (o.has("_ref") && depth < 5) {
            String[] p = o.get("_ref").getAsString().split("/", 2);
            return resolve(Objects.requireNonNull(cols.getOrDefault(p[0], Map.of()).get(p[1]), "seed: no document " + o.get("_ref")), depth + 1);
        }
        for (String k : o.keySet()) r.add(k, resolve(o.get(k), depth));
        return r;
    }

    synchronized JsonObject get(String col, String id) {
        JsonObject d = cols.getOrDefault(col, Map.of()).get(id);
        return d == null ? null : d.deepCopy();
    }

    synchronized List<JsonObject> all(String col) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : cols.getOrDefault(col, Map.of()).values()) out.add(d.deepCopy());
        return out;
    }

    /** Creates or overwrites a document. */
    synchronized void put(String col, String id, JsonObject data) {
        JsonObject d = data.deepCopy();
        if (!d.has("id")) d.addProperty("id", id);
        for (String f : TIME_FIELDS)
            if (d.has(f) && d.get(f).isJsonPrimitive() && d.get(f).getAsJsonPrimitive().isNumber()) d.add(f, timestamp(d.get(f).getAsLong()));
        cols.computeIfAbsent(col, k -> new LinkedHashMap<>()).put(id, d);
    }

    /** Merges data's fields (dotted keys reach into nested objects) into an existing document; false when there is none. */
    synchronized boolean merge(String col, String id, JsonObject data) {
        JsonObject d = get(col, id);
        if (d == null) return false;
        for (String k : data.keySet()) {
            String[] path = k.split("\\.");
            JsonObject target = d;
            for (int i = 0; i < path.length - 1; i++) {
                if (!target.has(path[i]) || !target.get(path[i]).isJsonObject()) target.add(path[i], new JsonObject());
                target = target.getAsJsonObject(path[i]);
            }
            target.add(path[path.length - 1], data.get(k).deepCopy());
        }
        put(col, id, d);
        return true;
    }

    /** BatchWriteRequestBody.writes ("set" or "update"), all or none: null on success, else the reason. */
    synchronized String batch(JsonArray writes) {
        Set<String> created = new HashSet<>();
        for (JsonElement w : writes) {
            JsonObject o = w.getAsJsonObject();
            String col = StandInServer.str(o, "collection"), id = StandInServer.str(o, "id"), type = StandInServer.str(o, "type");
            if (col.isEmpty() || id.isEmpty() || !o.has("data") || !o.get("data").isJsonObject()) return "write needs collection, id and data";
            if (type.equals("set")) created.add(col + "/" + id);
            else if (!type.equals("update")) return "unknown write type " + type;
            else if (!created.contains(col + "/" + id) && get(col, id) == null) return "no document " + col + "/" + id;
        }
        for (JsonElement w : writes) {
            JsonObject o = w.getAsJsonObject();
            if (o.get("type").getAsString().equals("set")) put(o.get("collection").getAsString(), o.get("id").getAsString(), o.getAsJsonObject("data"));
            else merge(o.get("collection").getAsString(), o.get("id").getAsString(), o.getAsJsonObject("data"));
        }
        return null;
    }

    /** ConditionsRequestBody.conditions: AND-ed compares, then orderBy in list order, then limit (0 = none). */
    synchronized JsonArray query(String col, JsonObject conditions) {
        JsonArray compares = conditions.has("compares") ? conditions.getAsJsonArray("compares") : new JsonArray();
        for (JsonElement c : compares)
            if (!OPERATIONS.contains(StandInServer.str(c.getAsJsonObject(), "operation"))) throw new IllegalArgumentException("unsupported operation in " + c);
        List<JsonObject> hits = new ArrayList<>();
        docs:
        for (JsonObject d : cols.getOrDefault(col, Map.of()).values()) {
            for (JsonElement c : compares) {
                JsonObject co = c.getAsJsonObject();
                if (!matches(field(d, co.get("key").getAsString()), co.get("operation").getAsString(), co.get("value"))) continue docs;
            }
            hits.add(d.deepCopy());
        }
        Comparator<JsonObject> order = null;
        for (JsonElement o : conditions.has("orderBy") ? conditions.getAsJsonArray("orderBy") : new JsonArray()) {
            String key = o.getAsJsonObject().get("key").getAsString();
            hits.removeIf(d -> field(d, key) == null); // as Firestore: orderBy leaves out documents without the field
            Comparator<JsonObject> c = (a, b) -> sortCompare(field(a, key), field(b, key));
            if (StandInServer.str(o.getAsJsonObject(), "order").equalsIgnoreCase("desc")) c = c.reversed();
            order = order == null ? c : order.thenComparing(c);
        }
        if (order != null) hits.sort(order);
        int limit = conditions.has("limit") ? conditions.get("limit").getAsInt() : 0;
        JsonArray out = new JsonArray();
        for (JsonObject d : limit > 0 && hits.size() > limit ? hits.subList(0, limit) : hits) out.add(d);
        return out;
    }

    private static JsonElement field(JsonObject d, String key) {
        JsonElement e = d;
        for (String p : key.split("\\.")) e = e.isJsonObject() ? e.getAsJsonObject().get(p) : null;
        return e == null || e.isJsonNull() ? null : e;
    }

    /** Comparable form: a Timestamp object counts as its seconds, numbers as doubles. */
    private static Object value(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        // A Timestamp here becomes its seconds as a double, the same kind as a number, so filters
        // and sorting compare timestamps and plain numbers with each other; Firestore treats them
        // as separate types, matching range filters only within one type and ordering every number
        // before every timestamp.
        if (e.isJsonObject() && e.getAsJsonObject().has("_seconds")) {
            JsonObject t = e.getAsJsonObject();
            return t.get("_seconds").getAsDouble() + (t.has("_nanoseconds") ? t.get("_nanoseconds").getAsDouble() / 1e9 : 0);
        }
        if (!e.isJsonPrimitive()) return e;
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isNumber() ? (Object) p.getAsDouble() : p.isBoolean() ? (Object) p.getAsBoolean() : p.getAsString();
    }

    /** null when the two values are of different kinds (or not comparable). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Integer compare(JsonElement a, JsonElement b) {
        Object x = value(a), y = value(b);
        return x == null || y == null || x.getClass() != y.getClass() || !(x instanceof Comparable) ? null : ((Comparable) x).compareTo(y);
    }

    private static boolean equal(JsonElement a, JsonElement b) {
        Integer c = compare(a, b);
        return c != null ? c == 0 : a != null && a.equals(b);
    }

    private static int sortCompare(JsonElement a, JsonElement b) {
        Integer c = compare(a, b);
        List<Class<?>> kinds = List.of(Boolean.class, Double.class, String.class);
        // Booleans, numbers and timestamps, and strings sort in that order here, but an array or
        // an object that is not a Timestamp has a class outside the list, gets index -1 and so
        // sorts ahead of booleans, whereas Firestore orders arrays and maps after strings.
        return c != null ? c : Integer.compare(kinds.indexOf(value(a).getClass()), kinds.indexOf(value(b).getClass()));
    }

    private static boolean matches(JsonElement f, String op, JsonElement v) {
        if (f == null) return false; // as Firestore: a missing field matches no filter
        Integer c = compare(f, v);
        boolean fArr = f.isJsonArray(), vArr = v.isJsonArray();
        switch (op) {
            case "==": return equal(f, v);
            case "!=": return !equal(f, v);
            case "<": return c != null && c < 0;
            case "<=": return c != null && c <= 0;
            case ">": return c != null && c > 0;
            case ">=": return c != null && c >= 0;
            case "array-contains": return fArr && contains(f.getAsJsonArray(), v);
            case "in": return vArr && contains(v.getAsJsonArray(), f);
            case "not-in": return vArr && !contains(v.getAsJsonArray(), f);
            default: // array-contains-any
                if (fArr && vArr) for (JsonElement x : v.getAsJsonArray()) if (contains(f.getAsJsonArray(), x)) return true;
                return false;
        }
    }

    private static boolean contains(JsonArray a, JsonElement v) {
        for (JsonElement x : a) if (equal(x, v)) return true;
        return false;
    }
}
