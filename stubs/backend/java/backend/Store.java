// The backend's stand-in (a replacement for the PHP server, which can't be had): the in-memory store.
// Tables of rows, each row a map of string fields; ids come from one counter shared by all tables.
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {
    static final Map<String, Table> TABLES = new HashMap<>();
    static final Map<String, byte[]> UPLOADS = new HashMap<>();
    private static int nextId = 1;

    static synchronized Table t(String name) {
        return TABLES.computeIfAbsent(name, n -> new Table());
    }

    static synchronized String newId() {
        return String.valueOf(nextId++);
    }

    // ---- small value helpers -------------------------------------------------------------------

    static LocalDate today() {
        return LocalDate.now();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The date at the start of a "yyyy-MM-dd..." text, or null. */
    static LocalDate date(String s) {
        if (s == null || s.length() < 10) return null;
        try {
            return LocalDate.parse(s.substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double num(String s) {
        if (s == null) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Numbers as the PHP side printed them: "250" for whole values, "12.5" otherwise. */
    static String fmt(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
        return String.valueOf(Math.round(d * 100) / 100.0);
    }

    static String s(String v) {
        return v == null ? "" : v;
    }

    static boolean blank(String v) {
        return v == null || v.trim().isEmpty() || v.equals("null");
    }

    static boolean containsIc(String hay, String needle) {
        return hay != null && hay.toLowerCase().contains(needle.toLowerCase());
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** A table: rows in insertion order, keyed by their "id". */
    static final class Table {
        final LinkedHashMap<String, Map<String, String>> rows = new LinkedHashMap<>();

        synchronized Map<String, String> insert(Map<String, String> fields) {
            Map<String, String> r = new LinkedHashMap<>();
            String id = newId();
            r.put("id", id);
            r.putAll(fields);
            r.put("id", id);
            rows.put(id, r);
            return r;
        }

        synchronized Map<String, String> get(String id) {
            return id == null ? null : rows.get(id);
        }

        synchronized boolean delete(String id) {
            return rows.remove(id) != null;
        }

        synchronized List<Map<String, String>> all() {
            return new ArrayList<>(rows.values());
        }

        /** Rows whose fields equal the given key/value pairs. */
        synchronized List<Map<String, String>> where(String... kv) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> r : rows.values()) {
                boolean ok = true;
                for (int i = 0; i + 1 < kv.length && ok; i += 2) ok = kv[i + 1].equals(s(r.get(kv[i])));
                if (ok) out.add(r);
            }
            return out;
        }

        synchronized List<Map<String, String>> filter(Predicate<Map<String, String>> p) {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> r : rows.values()) if (p.test(r)) out.add(r);
            return out;
        }

        synchronized Map<String, String> first(String... kv) {
            List<Map<String, String>> l = where(kv);
            return l.isEmpty() ? null : l.get(0);
        }

        synchronized void removeIf(Predicate<Map<String, String>> p) {
            rows.values().removeIf(p);
        }
    }
}
