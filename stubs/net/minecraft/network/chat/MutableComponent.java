// Stand-in for the game's MutableComponent: a literal, or a key translated from the en_us files.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.io.File;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
    private static Map<String, String> language;
    private final String text;
    private final Object[] args;

    // args is null for a literal; otherwise text is the key.
    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    @Override
    public String getString() {
        String format = args == null ? null : language().get(text);
        if (format == null) return text;
        Matcher m = FORMAT.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String part = "%";
            // Here any letter takes an argument, where the game fills only %s and shows the whole
            // text unfilled for any other letter.
            if (!m.group(2).equals("%")) {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // The game shows the text unfilled when an argument is missing.
                if (i < 0 || i >= args.length) return format;
                part = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(part));
        }
        return m.appendTail(out).toString();
    }

    // assets/<ns>/lang/en_us.json in every class path root, directory or jar. The roots come from
    // java.class.path and from the class loader, as Maven's plugins fill only one of them.
    private static synchronized Map<String, String> language() {
        if (language != null) return language;
        language = new HashMap<>();
        try {
            Set<Path> roots = new LinkedHashSet<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) roots.add(Path.of(entry));
            for (URL url : Collections.list(MutableComponent.class.getClassLoader().getResources("assets"))) {
                String s = url.toString();
                roots.add(s.startsWith("jar:") ? Path.of(URI.create(s.substring(4, s.indexOf("!/")))) : Path.of(url.toURI()).getParent());
            }
            for (Path root : roots) {
                if (Files.isDirectory(root)) read(root);
                else if (Files.isRegularFile(root)) try (FileSystem jar = FileSystems.newFileSystem(root)) { read(jar.getPath("/")); }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return language;
    }

    private static void read(Path root) throws Exception {
        if (!Files.isDirectory(root.resolve("assets"))) return;
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(root.resolve("assets"))) {
            for (Path ns : namespaces) {
                Path file = ns.resolve("lang/en_us.json");
                if (Files.isRegularFile(file)) JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && c.text.equals(text) && Arrays.equals(c.args, args);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
