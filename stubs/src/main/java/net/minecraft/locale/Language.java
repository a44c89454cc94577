// Stand-in for Minecraft 1.20.1 (net.minecraft.locale.Language): en_us translations read from every
// assets/<namespace>/lang/en_us.json on the class path (directories and jars) with gson.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Language instance;

    private final Map<String, String> translations;

    public Language(Map<String, String> translations) {
        this.translations = Collections.unmodifiableMap(new LinkedHashMap<>(translations));
    }

    public static Language m_128107_() {
        Language current = instance;
        if (current == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = new Language(loadClassPath());
                }
                current = instance;
            }
        }
        return current;
    }

    public String m_6834_(String key) {
        return translations.getOrDefault(key, key);
    }

    public boolean m_6722_(String key) {
        return translations.containsKey(key);
    }

    public Map<String, String> translations() {
        return translations;
    }

    /** The text's code points, each with its style, numbered from 0. */
    public FormattedCharSequence m_5536_(FormattedText text) {
        List<Style> styles = new ArrayList<>();
        List<String> pieces = new ArrayList<>();
        text.visitStyled((style, piece) -> {
            styles.add(style);
            pieces.add(piece);
        }, Style.f_131099_);
        // Each piece goes out one code point at a time with no treatment of section-sign
        // formatting codes, unlike the real default language, which passes pieces through
        // StringDecomposer's formatted iteration.
        return sink -> {
            int index = 0;
            for (int p = 0; p < pieces.size(); p++) {
                int[] codePoints = pieces.get(p).codePoints().toArray();
                for (int codePoint : codePoints) {
                    if (!sink.accept(index++, styles.get(p), codePoint)) {
                        return false;
                    }
                }
            }
            return true;
        };
    }

    private static Map<String, String> loadClassPath() {
        Map<String, String> out = new LinkedHashMap<>();
        for (Path root : classPathRoots()) {
            try {
                if (Files.isDirectory(root)) {
                    loadDirectory(root, out);
                } else if (Files.isRegularFile(root)) {
                    loadJar(root, out);
                }
            } catch (IOException | RuntimeException ignored) {
            }
        }
        return out;
    }

    /** Directories and jars of the class path: from java.class.path and from what the class loader can see. */
    private static Set<Path> classPathRoots() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                roots.add(Paths.get(entry).toAbsolutePath().normalize());
            }
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        addRoots(loader, "assets", 1, roots);
        addRoots(loader, "META-INF/MANIFEST.MF", 2, roots);
        return roots;
    }

    private static void addRoots(ClassLoader loader, String resource, int depth, Set<Path> roots) {
        try {
            Enumeration<URL> urls = loader.getResources(resource);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    roots.add(Paths.get(connection.getJarFileURL().toURI()).toAbsolutePath().normalize());
                } else if ("file".equals(url.getProtocol())) {
                    Path path = Paths.get(url.toURI());
                    for (int i = 0; i < depth && path != null; i++) {
                        path = path.getParent();
                    }
                    if (path != null) {
                        roots.add(path.toAbsolutePath().normalize());
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static void loadDirectory(Path root, Map<String, String> out) throws IOException {
        Path assets = root.resolve("assets");
        if (!Files.isDirectory(assets)) {
            return;
        }
        try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
            for (Path namespace : namespaces) {
                Path file = namespace.resolve("lang").resolve("en_us.json");
                if (Files.isRegularFile(file)) {
                    try (InputStream in = Files.newInputStream(file)) {
                        read(in, out);
                    }
                }
            }
        }
    }

    private static void loadJar(Path jar, Map<String, String> out) throws IOException {
        try (JarFile file = new JarFile(jar.toFile())) {
            Enumeration<JarEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                if (LANG_ENTRY.matcher(entry.getName()).matches()) {
                    try (InputStream in = file.getInputStream(entry)) {
                        read(in, out);
                    }
                }
            }
        }
    }

    private static void read(InputStream in, Map<String, String> out) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    // Values are stored exactly as written; the real loader rewrites %d and %f
                    // style placeholders to %s.
                    out.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
    }
}
