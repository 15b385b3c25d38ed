// Stand-in for the gomobile runtime class go.Seq and the Go "patricia" suggestion engine behind
// it, which are not available here: a FIFO of call values plus a small prefix-dictionary engine.
package go;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;

public class Seq {
    private final ArrayDeque<Object> values = new ArrayDeque<>();

    public void writeString(String s) { values.add(s == null ? "" : s); }
    public void writeInt(long v) { values.add(v); }
    public void writeBool(boolean b) { values.add(b); }
    public String readString() { return (String) next(); }
    public long readInt() { return (Long) next(); }
    public boolean readBool() { return (Boolean) next(); }

    private Object next() {
        if (values.isEmpty()) throw new NoSuchElementException("read past end of Seq");
        return values.poll();
    }

    private static final Map<String, Words> dicts = new HashMap<>();
    private static final Map<String, Words> users = new HashMap<>();

    /**
     * Calls are answered in Java inside this method, unlike gomobile, whose send is native and
     * passes the call across to Go. Only the descriptor "patricia" and the codes 1 to 4 are
     * handled, and anything else throws IllegalArgumentException.
     */
    public static synchronized void send(String descriptor, int code, Seq in, Seq out) {
        if (!"patricia".equals(descriptor)) throw new IllegalArgumentException("unknown descriptor " + descriptor);
        switch (code) {
            case 1: addUserWords(in.readString(), in.readString()); break;
            case 2: {
                String id = in.readString();
                users.remove(id);
                new File(id + ".user").delete();
                break;
            }
            case 3: dicts.clear(); users.clear(); break;
            case 4: {
                String text = in.readString(), id = in.readString();
                long max = in.readInt();
                boolean withUser = in.readBool();
                out.writeString(suggest(text, id, max, withUser));
                break;
            }
            default: throw new IllegalArgumentException("unknown call code " + code);
        }
    }

    private static void addUserWords(String id, String line) {
        Words user = user(id);
        StringBuilder added = new StringBuilder();
        for (String w : line.split(";")) {
            w = w.trim();
            if (!w.isEmpty() && user.add(w)) added.append(w).append('\n');
        }
        if (added.length() == 0) return;
        try (Writer wr = new OutputStreamWriter(new FileOutputStream(id + ".user", true), StandardCharsets.UTF_8)) {
            wr.write(added.toString());
        } catch (IOException e) {
            // kept in memory only
        }
    }

    private static String suggest(String text, String id, long max, boolean withUser) {
        Set<String> found = new LinkedHashSet<>();
        if (withUser) user(id).find(text, max, found);
        Words dict = dicts.get(id);
        File f = new File(id);
        if (dict == null || dict.modified != f.lastModified() || dict.length != f.length()) {
            dict = Words.load(f);
            dicts.put(id, dict);
        }
        dict.find(text, max, found);
        return found.isEmpty() ? "" : String.join(";", found) + ":";
    }

    private static Words user(String id) {
        Words w = users.get(id);
        if (w == null) users.put(id, w = Words.load(new File(id + ".user")));
        return w;
    }

    /** Words keyed by lower case for prefix lookup; the value is the rank (file order). */
    private static class Words {
        final TreeMap<String, Integer> ranks = new TreeMap<>();
        final List<String> words = new ArrayList<>();
        long modified, length;

        static Words load(File f) {
            Words w = new Words();
            w.modified = f.lastModified();
            w.length = f.length();
            try {
                if (f.isFile()) for (String s : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) w.add(s.trim());
            } catch (IOException e) {
                // unreadable file: no words
            }
            return w;
        }

        boolean add(String word) {
            if (word.isEmpty() || ranks.putIfAbsent(key(word), words.size()) != null) return false;
            words.add(word);
            return true;
        }

        void find(String text, long max, Set<String> out) {
            String p = key(text);
            List<Integer> hits = new ArrayList<>(ranks.subMap(p, false, p + '\uffff', true).values());
            Collections.sort(hits);
            Set<String> seen = new LinkedHashSet<>();
            for (String s : out) seen.add(key(s));
            for (int r : hits) {
                if (out.size() >= max) return;
                if (seen.add(key(words.get(r)))) out.add(words.get(r));
            }
        }

        static String key(String s) { return s.toLowerCase(Locale.ROOT); }
    }
}
