package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Data files of the stand-in server (stubs/data/<area>/...) and paging over lists. */
public final class Data {
    private static final File DIR = new File(System.getProperty("stub.data", "stubs/data"));

    /** Parses stubs/data/<path>, read afresh on each call, e.g. load("home/home_content.json"). */
    public static JsonElement load(String path) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(DIR, path).toPath()), StandardCharsets.UTF_8));
    }

    /** Parses stubs/data/<path> into type (a Class or a TypeToken's getType()). */
    public static <T> T load(String path, java.lang.reflect.Type type) throws Exception {
        return Reply.GSON.fromJson(load(path), type);
    }

    /** One page of a list: items, the offset after them (next) and whether more follow. */
    public static final class Page<T> {
        public final List<T> items;
        public final String next;
        public final boolean more;

        Page(List<T> items, int next, boolean more) {
            this.items = items;
            this.next = String.valueOf(next);
            this.more = more;
        }
    }

    /** The page of at most limit items from the index given by offset (null, "" or junk = 0). */
    public static <T> Page<T> page(List<T> all, String offset, int limit) {
        int from;
        try {
            from = Math.min(Math.max(Integer.parseInt(offset.trim()), 0), all.size());
        } catch (RuntimeException e) {
            from = 0;
        }
        int to = Math.min(from + Math.max(limit, 0), all.size());
        return new Page<T>(all.subList(from, to), to, to < all.size());
    }
}
