// Stand-in for Firebase Realtime Database: com.google.firebase.database.FirebaseDatabase, holding one in-memory tree shared by the JVM.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    static final Object LOCK = new Object();

    // Realtime Database child order: keys that are 32-bit integers first, numerically; then the rest as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static TreeMap<String, Object> root = newRoot();
    private static final List<Registration> registrations = new ArrayList<>();
    private static long lastPushTime;
    private static long pushSeq;
    private static FirebaseDatabase instance;

    private FirebaseDatabase() {
    }

    /** Test hook: empty the tree (keeping .info) and drop every listener, including events not yet delivered. */
    public static void reset() {
        synchronized (LOCK) {
            for (Registration r : registrations) r.active = false;
            registrations.clear();
            root = newRoot();
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(child(new ArrayList<String>(), path));
    }

    // ---- the in-memory tree behind DatabaseReference ----

    private static final class Registration {
        final List<String> path;
        final Object listener; // ValueEventListener or ChildEventListener
        volatile boolean active = true;

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private static TreeMap<String, Object> newRoot() {
        TreeMap<String, Object> info = new TreeMap<>(KEY_ORDER);
        // Here .info/connected is always true and serverTimeOffset is always 0, while Firebase
        // updates both from the live connection.
        info.put("connected", Boolean.TRUE);
        info.put("serverTimeOffset", 0.0);
        TreeMap<String, Object> r = new TreeMap<>(KEY_ORDER);
        r.put(".info", info);
        return r;
    }

    private static Integer intKey(String key) {
        try {
            int v = Integer.parseInt(key);
            return Integer.toString(v).equals(key) ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<String> child(List<String> parent, String path) {
        List<String> p = new ArrayList<>(parent);
        for (String s : path.split("/")) {
            if (!s.isEmpty()) p.add(s);
        }
        return p;
    }

    static String key(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * The last 12 characters count up from zero within each millisecond. Firebase fills them at
     * random and only increments them within one millisecond, so keys here repeat across runs that
     * see the same clock.
     */
    static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            pushSeq++;
        } else {
            lastPushTime = now;
            pushSeq = 0;
        }
        char[] k = new char[20];
        for (int i = 7; i >= 0; i--) {
            k[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        long s = pushSeq;
        for (int i = 19; i >= 8; i--) {
            k[i] = PUSH_CHARS.charAt((int) (s % 64));
            s /= 64;
        }
        return new String(k);
    }

    /** Stored form of a value: whole numbers as Long, fractions as Double, maps as ordered maps; null or empty = absent. */
    static Object normalize(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = normalize(e.getValue());
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        return v;
    }

    /** What getValue hands out: maps as fresh HashMaps. */
    static Object toPlain(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), toPlain(e.getValue()));
            return m;
        }
        return v;
    }

    private static Object copy(Object v) {
        if (v instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
            return m;
        }
        return v;
    }

    private static Object get(List<String> path) {
        Object node = root;
        for (String s : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root = value instanceof TreeMap ? (TreeMap<String, Object>) value : new TreeMap<String, Object>(KEY_ORDER);
            return;
        }
        List<TreeMap<String, Object>> chain = new ArrayList<>();
        TreeMap<String, Object> node = root;
        chain.add(node);
        for (int i = 0; i < path.size() - 1; i++) {
            Object c = node.get(path.get(i));
            if (!(c instanceof TreeMap)) {
                if (value == null) return;
                c = new TreeMap<String, Object>(KEY_ORDER);
                node.put(path.get(i), c);
            }
            node = (TreeMap<String, Object>) c;
            chain.add(node);
        }
        String last = path.get(path.size() - 1);
        if (value == null) node.remove(last); else node.put(last, value);
        for (int i = chain.size() - 1; i > 0 && chain.get(i).isEmpty(); i--) {
            chain.get(i - 1).remove(path.get(i - 1));
        }
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    /** Applies updates (full path -> value) below base at once, then queues the events of every changed listener path. */
    static void write(List<String> base, Map<List<String>, Object> updates) {
        synchronized (LOCK) {
            List<Registration> affected = new ArrayList<>();
            List<Object> before = new ArrayList<>();
            for (Registration r : registrations) {
                if (related(r.path, base)) {
                    affected.add(r);
                    before.add(copy(get(r.path)));
                }
            }
            for (Map.Entry<List<String>, Object> e : updates.entrySet()) put(e.getKey(), normalize(e.getValue()));
            for (int i = 0; i < affected.size(); i++) {
                Registration r = affected.get(i);
                Object after = copy(get(r.path));
                if (!Objects.equals(before.get(i), after)) fire(r, before.get(i), after);
            }
        }
    }

    static void set(List<String> path, Object value) {
        Map<List<String>, Object> u = new LinkedHashMap<>();
        u.put(path, value);
        write(path, u);
    }

    private static void fire(final Registration r, Object before, Object after) {
        if (r.listener instanceof ValueEventListener) {
            final DataSnapshot snap = new DataSnapshot(key(r.path), after);
            deliver(r, () -> ((ValueEventListener) r.listener).onDataChange(snap));
            return;
        }
        final ChildEventListener l = (ChildEventListener) r.listener;
        Map<?, ?> oldC = before instanceof Map ? (Map<?, ?>) before : new TreeMap<String, Object>();
        Map<?, ?> newC = after instanceof Map ? (Map<?, ?>) after : new TreeMap<String, Object>();
        for (Map.Entry<?, ?> e : oldC.entrySet()) {
            if (!newC.containsKey(e.getKey())) {
                final DataSnapshot snap = new DataSnapshot((String) e.getKey(), e.getValue());
                deliver(r, () -> l.onChildRemoved(snap));
            }
        }
        String prev = null;
        for (Map.Entry<?, ?> e : newC.entrySet()) {
            final DataSnapshot snap = new DataSnapshot((String) e.getKey(), e.getValue());
            final String p = prev;
            if (!oldC.containsKey(e.getKey())) {
                deliver(r, () -> l.onChildAdded(snap, p));
            } else if (!Objects.equals(oldC.get(e.getKey()), e.getValue())) {
                deliver(r, () -> l.onChildChanged(snap, p));
            }
            prev = (String) e.getKey();
        }
    }

    /**
     * Listeners here never get onCancelled, while Firebase calls it when security rules deny the
     * read.
     */
    static void addListener(List<String> path, Object listener) {
        synchronized (LOCK) {
            Registration r = new Registration(path, listener);
            registrations.add(r);
            // first delivery: the current value, or onChildAdded for each existing child
            fire(r, null, copy(get(path)));
        }
    }

    static void removeListener(List<String> path, Object listener) {
        synchronized (LOCK) {
            for (int i = registrations.size() - 1; i >= 0; i--) {
                Registration r = registrations.get(i);
                if (r.listener == listener && r.path.equals(path)) {
                    r.active = false;
                    registrations.remove(i);
                }
            }
        }
    }

    static void readOnce(List<String> path, final ValueEventListener listener) {
        final DataSnapshot snap;
        synchronized (LOCK) {
            snap = new DataSnapshot(key(path), copy(get(path)));
        }
        post(() -> listener.onDataChange(snap));
    }

    /**
     * Here doTransaction runs once on the main looper with no retry, and onComplete always gets a
     * null error, while Firebase may call doTransaction several times as the server data changes.
     */
    static void runTransaction(final List<String> path, final Transaction.Handler handler) {
        post(() -> {
            final boolean committed;
            final DataSnapshot snap;
            synchronized (LOCK) {
                Transaction.Result result = handler.doTransaction(new MutableData(copy(get(path))));
                committed = result != null && result.success;
                if (committed) set(path, result.value);
                snap = new DataSnapshot(key(path), copy(get(path)));
            }
            post(() -> handler.onComplete(null, committed, snap));
        });
    }

    private static void deliver(final Registration r, final Runnable event) {
        post(() -> {
            if (r.active) event.run();
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
