/*
 * Each AAR in the aars directory is unpacked and patched once, guarded by a stamp file. The
 * non-test res directories are then compiled with the app's own in one aapt run. The single merged
 * R.txt becomes the source of every generated R class, so the app and library R classes share one
 * set of ids. main runs these steps in a fixed order: unpack, aapt, read symbols, add lStar, write
 * the R classes, then write the Robolectric properties.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build (run by exec-maven-plugin in generate-sources):
 * unpacks the AARs that Maven copied to target/aars (classes into target/classes, or
 * target/test-classes for androidx.test), rewrites their resources where Debian's aapt (v1, API 29)
 * can't read them, compiles src/main/res with them into target/android/resources.ap_, generates
 * the R classes from aapt's R.txt (the app's packages get every symbol, each library its own),
 * and points Robolectric at the manifest and the compiled resources.
 *
 * Usage: java tools/AndroidBuild.java TARGET_DIR FRAMEWORK_RES_APK
 */
public class AndroidBuild {
    /**
     * Each of these packages gets an R holding every merged symbol, and a library whose manifest
     * package is one of them is skipped later so its filtered R does not replace the full one.
     */
    static final String[] APP_PACKAGES = {"jp.lanmezo.android.prcm", "jp.lanmezo.imagedecoration"};
    static final String MANIFEST = "src/main/AndroidManifest.xml";
    /**
     * addLStar adds this id to the ColorStateListItem styleable, and its value decides where the
     * attribute lands because that array is sorted by unsigned id.
     */
    static final int L_STAR = 0x01010647;

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        String frameworkRes = args[1];
        Path aars = target.resolve("aars");
        Path resRoot = target.resolve("aar-res");
        Path out = target.resolve("android");
        Files.createDirectories(out);
        Files.createDirectories(target.resolve("classes"));
        // Created up front so the properties file at the end can be written straight into it.
        Files.createDirectories(target.resolve("test-classes/com/android/tools"));
        Files.createDirectories(target.resolve("empty"));

        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libSymbols = new TreeMap<>();
        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorted so archives are unpacked, and their res directories passed to aapt, in a
            // stable name order.
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aarFiles) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            boolean test = name.startsWith("androidx.test.");
            Path dir = resRoot.resolve(name);
            Path stamp = dir.resolve(".unpacked");
            // The stamp is written only after unpack returns, so a failed unpack is retried on the
            // next run, while a finished one is never repatched unless its aar-res directory is
            // deleted.
            if (!Files.exists(stamp)) {
                unpack(aar, dir, target.resolve(test ? "test-classes" : "classes"));
                Files.writeString(stamp, "");
            }
            // Test archives give classes only: their resources are not compiled and they get no R
            // class.
            if (test) continue;
            // A res tree with no regular files is left out so aapt gets no -S for it.
            if (Files.isDirectory(dir.resolve("res")) && hasFiles(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // One R.txt per package: if two archives declare the same package, the one later in
            // sorted order wins.
            if (pkg != null && Files.exists(dir.resolve("R.txt"))) libSymbols.put(pkg, dir.resolve("R.txt"));
        }

        // -m with -J has aapt write its own R.java into aapt-gen, and --auto-add-overlay lets
        // library res add names that src/main/res does not declare.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", MANIFEST, "-I", frameworkRes, "-S", "src/main/res"));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        Path gen = out.resolve("aapt-gen");
        Files.createDirectories(gen);
        cmd.addAll(List.of("-J", gen.toString(), "--output-text-symbols", out.toString(),
                "-F", out.resolve("resources.ap_").toString()));
        // Any nonzero exit stops the build here, before the R classes are regenerated.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // --output-text-symbols left this R.txt in out, with ids for every resource directory
        // compiled together.
        Symbols merged = Symbols.read(out.resolve("R.txt"));
        merged.addLStar();
        Path rDir = target.resolve("generated-sources/r");
        // A null filter writes every symbol of every type.
        for (String pkg : APP_PACKAGES) merged.writeR(rDir, pkg, null);
        for (Map.Entry<String, Path> e : libSymbols.entrySet()) {
            if (Arrays.asList(APP_PACKAGES).contains(e.getKey())) continue;
            merged.writeR(rDir, e.getKey(), Symbols.readKeys(e.getValue()));
        }

        // Absolute paths let the tests find the manifest and resource package from any working
        // directory.
        Properties config = new Properties();
        config.setProperty("android_merged_manifest", Paths.get(MANIFEST).toAbsolutePath().toString());
        config.setProperty("android_resource_apk", out.resolve("resources.ap_").toAbsolutePath().toString());
        config.setProperty("android_custom_package", APP_PACKAGES[0]);
        try (Writer w = Files.newBufferedWriter(target.resolve("test-classes/com/android/tools/test_config.properties"))) {
            config.store(w, "written by tools/AndroidBuild.java");
        }
    }

    static boolean hasFiles(Path dir) throws IOException {
        // True as soon as a regular file is found at any depth.
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // A plain text search that returns the first package attribute anywhere in the file, or
        // null when the manifest is missing or has none.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** Classes (classes.jar, libs/*.jar) into classesDir; res/, R.txt and the manifest into dir. */
    static void unpack(Path aar, Path dir, Path classesDir) throws IOException {
        Files.createDirectories(dir);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                if (e.isDirectory()) continue;
                String n = e.getName();
                // classes.jar and every jar under libs/ are expanded into the shared classes
                // directory, where a later archive's class of the same name replaces an earlier
                // one; other entries are ignored unless they are res/, R.txt or the manifest.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unjar(in, classesDir); }
                } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    Path f = dir.resolve(n);
                    Files.createDirectories(f.getParent());
                    // REPLACE_EXISTING lets a retried unpack overwrite files left by a failed one.
                    try (InputStream in = zip.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
                }
            }
        }
        Path res = dir.resolve("res");
        // Patching happens only here, so with the stamp each archive's resources are rewritten
        // once.
        if (Files.isDirectory(res)) patchResources(res);
    }

    static void unjar(InputStream in, Path classesDir) throws IOException {
        // Not closed here, since the caller's try block closes the entry stream it reads.
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // META-INF and module-info.class are skipped so one jar's metadata or module
            // descriptor does not land in the merged classes directory.
            if (e.isDirectory() || n.startsWith("META-INF/") || n.equals("module-info.class")) continue;
            Path f = classesDir.resolve(n);
            Files.createDirectories(f.getParent());
            // Copies only up to the end of the current entry.
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Rewrites what aapt v1 against the API 29 framework rejects in resources written for aapt2. */
    static void patchResources(Path res) throws IOException {
        List<Path> files;
        // Only .xml files are rewritten, and other resource files are kept as unpacked.
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList()); }
        // Definitions are gathered from all files in a first pass so a reference can be replaced
        // even when its macro sits in another file; a name defined twice keeps the last one found.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : files) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String text = Files.readString(f);
            String orig = text;
            // Marks files in values folders (values, values-v21 and so on), whose @id references
            // must stay plain references.
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            text = macro.matcher(text).replaceAll("");
            if (!macros.isEmpty()) {
                // Each @macro/name is replaced by its trimmed text, for example a value " 16dp "
                // becomes "16dp"; an undefined name is kept as written, and quoteReplacement keeps
                // $ and backslashes literal.
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
                m.appendTail(sb);
                text = sb.toString();
            }
            // A bare <id name="x"/> becomes the equivalent item form.
            text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // A percentage dimen becomes a fraction item, for example <dimen name="w">50%</dimen>
            // turns into an item of type dimen and format fraction holding 50%.
            text = text.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            // Both attribute orders are handled, so an android: attr loses its format whether
            // format comes before or after the name.
            text = text.replaceAll("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
            text = text.replaceAll("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
            // Every lStar declaration, style item and attribute is removed for aapt, and addLStar
            // puts its styleable entry back afterwards.
            text = text.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "");
            text = text.replaceAll("\\s*<item name=\"android:lStar\">[^<]*</item>", "");
            text = text.replaceAll("\\s*android:lStar=\"[^\"]*\"", "");
            text = text.replaceAll("@android:color/system_[a-z_0-9]+", "#ff808080");
            // Outside values folders, @id/ becomes @+id/ so an id that is used before it is
            // declared gets created rather than rejected.
            if (!values) text = text.replace("\"@id/", "\"@+id/");
            // Unchanged files are not rewritten.
            if (!text.equals(orig)) Files.writeString(f, text);
        }
    }

    /** aapt's R.txt: "int TYPE NAME VALUE" and "int[] styleable NAME { ... }". */
    static class Symbols {
        /**
         * type to (name to "int VALUE" or "int[] { ... }"), both maps sorted, so the R classes
         * list their classes and fields alphabetically.
         */
        final Map<String, Map<String, String>> types = new TreeMap<>();

        static Symbols read(Path rTxt) throws IOException {
            Symbols s = new Symbols();
            for (String line : Files.readAllLines(rTxt)) {
                // A limit of four keeps the spaces of a styleable array inside its value, and
                // lines with fewer parts are skipped.
                String[] parts = line.trim().split(" ", 4);
                if (parts.length < 4) continue;
                s.types.computeIfAbsent(parts[1], k -> new TreeMap<>()).put(parts[2], parts[0] + " " + parts[3]);
            }
            return s;
        }

        static Set<String> readKeys(Path rTxt) throws IOException {
            Set<String> keys = new HashSet<>();
            for (String line : Files.readAllLines(rTxt)) {
                String[] parts = line.trim().split(" ", 4);
                // Keys use the type/name form that writeR checks.
                if (parts.length >= 3) keys.add(parts[1] + "/" + parts[2]);
            }
            return keys;
        }

        /** androidx.core reads ColorStateListItem_android_lStar: put the attribute (removed for aapt) back. */
        void addLStar() {
            Map<String, String> st = types.get("styleable");
            // Nothing is added when aapt produced no ColorStateListItem styleable.
            if (st == null || !st.containsKey("ColorStateListItem")) return;
            String arr = st.get("ColorStateListItem");
            List<Integer> ids = new ArrayList<>();
            for (String v : arr.substring(arr.indexOf('{') + 1, arr.indexOf('}')).split(",")) {
                if (!v.isBlank()) ids.add(Integer.decode(v.trim()));
            }
            String[] names = new String[ids.size()];
            for (Map.Entry<String, String> e : st.entrySet()) {
                // Each index field's value "int N" puts its name at slot N, so names line up with
                // the ids parsed above.
                if (e.getKey().startsWith("ColorStateListItem_")) names[Integer.parseInt(e.getValue().split(" ")[1])] = e.getKey();
            }
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) order.add(i);
            ids.add(L_STAR);
            List<String> nameList = new ArrayList<>(Arrays.asList(names));
            nameList.add("ColorStateListItem_android_lStar");
            order.add(ids.size() - 1);
            // Sorting positions by the unsigned id places L_STAR among the others, for example
            // {0x010101a5, 0x0101031f} plus 0x01010647 keeps that order and lStar gets index 2.
            order.sort(Comparator.comparingLong(i -> ids.get(i) & 0xffffffffL));
            StringBuilder sb = new StringBuilder("int[] {");
            for (int i = 0; i < order.size(); i++) {
                sb.append(i == 0 ? " " : ", ").append(String.format("0x%08x", ids.get(order.get(i))));
                // Every index field is rewritten with its new position, because inserting lStar
                // can shift the entries after it.
                st.put(nameList.get(order.get(i)), "int " + i);
            }
            st.put("ColorStateListItem", sb.append(" }").toString());
        }

        void writeR(Path root, String pkg, Set<String> only) throws IOException {
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\n/** Generated by tools/AndroidBuild.java from aapt's R.txt. */\npublic final class R {\n");
            for (Map.Entry<String, Map<String, String>> t : types.entrySet()) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : t.getValue().entrySet()) {
                    // With a set, a field is written only if its type/name appears there, and a
                    // type class left with no fields is omitted below.
                    if (only != null && !only.contains(t.getKey() + "/" + e.getKey())) continue;
                    String[] tv = e.getValue().split(" ", 2);
                    if (tv[0].equals("int[]")) {
                        body.append("    public static final int[] ").append(e.getKey()).append(" = ")
                                .append(tv[1].replace("{", "{").replace("}", "}")).append(";\n");
                    } else {
                        body.append("    public static final int ").append(e.getKey()).append(" = ").append(tv[1]).append(";\n");
                    }
                }
                if (body.length() > 0) {
                    sb.append("  public static final class ").append(t.getKey()).append(" {\n").append(body).append("  }\n");
                }
            }
            sb.append("}\n");
            // The file goes under the package's directory path, for example a.b becomes
            // root/a/b/R.java.
            Path f = root.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, sb.toString(), StandardCharsets.UTF_8);
        }
    }
}
