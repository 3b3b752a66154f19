/*
 * Prepares Android library archives and resources for a build that runs outside the Android Gradle
 * plugin, then generates R classes and a resource package with aapt. main reads --name value pairs
 * and the two AAR lists, and gives each archive its own unpack directory. Only when the lists
 * differ from the stamp of the last run does it wipe the old output and extract the class jars
 * into the main or test class directory, recording every written file so a later change can remove
 * them. It then copies the main AARs' resources with text rewrites, declares every @+id name in a
 * generated values file and runs aapt once over all of it. fail prints an error and exits the JVM
 * with status 1, so every check stops the build.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build step run by Maven (exec-maven-plugin, single-file source launch: java build/AndroidRes.java ...).
 *
 * <p>Input: two files written by maven-dependency-plugin:build-classpath, listing the AAR files of
 * the main (compile+runtime) and of the test scope. It then
 *
 * <ol>
 *   <li>unpacks every AAR under OUT/aars/NAME,
 *   <li>extracts classes.jar (and libs/*.jar) of main AARs into target/classes and of test-only
 *       AARs into target/test-classes, so that javac, kotlinc and surefire see them,
 *   <li>copies each AAR's res/ to OUT/res/NAME, rewriting what only aapt2 accepts into what
 *       Debian's aapt (aapt1) accepts,
 *   <li>runs aapt against the API 29 framework-res.apk: R.java for the app and for every AAR
 *       package (--extra-packages), and the resource APK (OUT/resources.ap_) that Robolectric
 *       loads through test_config.properties.
 * </ol>
 *
 * Options: --out DIR --gen DIR --classes DIR --test-classes DIR --manifest FILE --res DIR
 * [--assets DIR] [--aapt PATH] [--framework PATH] [--extra-packages P1:P2] (own packages that
 * import an R of their own) [--buildconfig PACKAGE] (writes BuildConfig.java with the git revision)
 */
public class AndroidRes {

    public static void main(String[] args) throws Exception {
        // Arguments are taken in pairs, and each name has its leading -- stripped. A trailing
        // argument without a value is dropped, and a repeated option keeps its last value.
        Map<String, String> o = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            o.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        // req exits the JVM when a required option is absent, so each of these paths is non-null
        // from here on.
        Path out = Paths.get(req(o, "out"));
        Path gen = Paths.get(req(o, "gen"));
        Path classes = Paths.get(req(o, "classes"));
        Path testClasses = Paths.get(req(o, "test-classes"));
        Path manifest = Paths.get(req(o, "manifest"));
        Path appRes = Paths.get(req(o, "res"));
        // A null assets path means no -A argument is passed to aapt further down.
        Path assets = o.containsKey("assets") ? Paths.get(o.get("assets")) : null;
        String aapt = o.getOrDefault("aapt", "aapt");
        String framework = o.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk");

        // This check runs before anything is deleted, so a missing framework stops the build with
        // the previous output still in place.
        if (!Files.isRegularFile(Paths.get(framework))) {
            fail("framework-res.apk not found at " + framework + " (apt-get install aapt android-framework-res)");
        }
        // mainSet decides where classes go: an AAR that appears only in the test list is extracted
        // into the test class directory.
        List<Path> mainAars = readList(out.resolve("aar-main.txt"));
        List<Path> allAars = readList(out.resolve("aar-test.txt"));
        Set<Path> mainSet = new LinkedHashSet<>(mainAars);

        // 1+2: unpack, extract classes (only when the AAR list changed)
        String stampText = mainAars + "\n" + allAars;
        // The stamp holds both lists as text, in order, as they were at the last extraction. A
        // reordered list counts as a change, and so does a missing classes directory even when the
        // stamp matches.
        Path stamp = out.resolve("aars.stamp");
        boolean fresh = Files.isRegularFile(stamp)
                && Files.readString(stamp).equals(stampText)
                && Files.isDirectory(classes);
        Path aarsDir = out.resolve("aars");
        // The unpack directories are computed on every run, fresh or not, because the resource
        // step below looks them up by AAR path.
        Map<Path, Path> unpacked = new LinkedHashMap<>();
        Set<String> usedNames = new TreeSet<>();
        for (Path aar : allAars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            String unique = name;
            // Duplicate file names get a numeric suffix in list order. With three AARs all named
            // core.aar, the directories are core, core-2 and core-3.
            for (int n = 2; !usedNames.add(unique); n++) {
                unique = name + "-" + n;
            }
            unpacked.put(aar, aarsDir.resolve(unique));
        }
        if (!fresh) {
            // drop what an earlier run extracted (the AAR set or versions changed)
            Path extractedList = out.resolve("extracted-files.txt");
            // Every file written by the last extraction is deleted by its absolute path, so
            // classes from a removed or older AAR do not stay in the class directories; emptied
            // directories remain.
            if (Files.isRegularFile(extractedList)) {
                for (String f : Files.readAllLines(extractedList)) {
                    if (!f.isBlank()) {
                        Files.deleteIfExists(Paths.get(f));
                    }
                }
            }
            List<String> extracted = new ArrayList<>();
            // The unpack root is wiped because unzip only overwrites entries and would leave files
            // of archives that have since gone.
            deleteTree(aarsDir);
            for (Map.Entry<Path, Path> e : unpacked.entrySet()) {
                unzip(e.getKey(), e.getValue(), null, null);
                Path target = mainSet.contains(e.getKey()) ? classes : testClasses;
                Path classesJar = e.getValue().resolve("classes.jar");
                if (Files.isRegularFile(classesJar)) {
                    // Each jar's META-INF/MANIFEST.MF is skipped, so no jar manifest lands in the
                    // class directory. Every other written file is added to extracted for the next
                    // cleanup.
                    unzip(classesJar, target, "META-INF/MANIFEST.MF", extracted);
                }
                Path libs = e.getValue().resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> s = Files.list(libs)) {
                        // Only .jar files in libs are extracted, into the same target as the AAR's
                        // classes.jar.
                        for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) {
                            unzip(jar, target, "META-INF/MANIFEST.MF", extracted);
                        }
                    }
                }
            }
            Files.createDirectories(out);
            Files.write(extractedList, extracted);
            // The stamp is written last. If any unzip throws first, the old stamp stays unequal to
            // stampText and the next run extracts again.
            Files.writeString(stamp, stampText);
        }

        // 3: resources of main AARs, rewritten for aapt1
        Path resOut = out.resolve("res");
        // The resource copies are rebuilt on every run, whether or not the classes were fresh.
        deleteTree(resOut);
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        String appPackage = manifestPackage(manifest);
        // Only main AARs take part here, so test-only AARs never contribute resources or R
        // packages.
        for (Path aar : mainAars) {
            Path dir = unpacked.get(aar);
            Path res = dir.resolve("res");
            boolean hasRes = Files.isDirectory(res) && !isEmpty(res);
            Path rTxt = dir.resolve("R.txt");
            boolean hasSymbols = Files.isRegularFile(rTxt) && Files.size(rTxt) > 0;
            // A package is added when the AAR has a non-empty res directory or a non-empty R.txt,
            // so an AAR with symbols but no resources of its own still gets an R class. An AAR
            // without a manifest adds no package.
            if (hasRes || hasSymbols) {
                Path m = dir.resolve("AndroidManifest.xml");
                if (Files.isRegularFile(m)) {
                    packages.add(manifestPackage(m));
                }
            }
            if (hasRes) {
                // The copy takes the unique unpack directory name, so two AARs with the same file
                // name do not overwrite each other's resources.
                Path copy = resOut.resolve(dir.getFileName());
                copyRes(res, copy);
                resDirs.add(copy);
            }
        }
        if (o.containsKey("extra-packages")) {
            // packages is a TreeSet, so names given both here and by an AAR appear once, sorted.
            packages.addAll(List.of(o.get("extra-packages").split(":")));
        }
        // The app's own package is kept out of --extra-packages, because its R comes from the -M
        // manifest.
        packages.remove(appPackage);

        // ids referenced before they are declared (aapt2 accepts that, aapt1 does not)
        Set<String> ids = new TreeSet<>();
        // The ids are collected from the app's sources and from the rewritten copies, and the set
        // keeps each name once.
        collectIds(appRes, ids);
        for (Path d : resDirs) {
            collectIds(d, ids);
        }
        Path idsRes = out.resolve("ids-res");
        deleteTree(idsRes);
        Files.createDirectories(idsRes.resolve("values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) {
            // Each name becomes one declaration, e.g. "@+id/title" in a layout yields <item
            // type="id" name="title"/>. No escaping is needed because PLUS_ID admits only letters,
            // digits, '_' and '.'.
            sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        Files.writeString(idsRes.resolve("values/ids.xml"), sb.append("</resources>\n").toString());

        // 4: aapt
        deleteTree(gen);
        // gen is emptied so R files of packages no longer listed do not survive into compilation.
        Files.createDirectories(gen);
        // -M gives the manifest, -I the framework to link against, -J the R.java output root and
        // -F the resource package file. -m puts each R.java under its package's directories.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", framework, "-J", gen.toString(),
                "-F", out.resolve("resources.ap_").toString()));
        if (Files.isDirectory(appRes)) {
            cmd.add("-S");
            cmd.add(appRes.toString()); // first -S wins: the app overrides its libraries
        }
        for (Path d : resDirs) {
            cmd.add("-S");
            cmd.add(d.toString());
        }
        // The generated ids directory comes last, after the app and every AAR directory.
        cmd.add("-S");
        cmd.add(idsRes.toString());
        if (assets != null && Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        if (o.containsKey("buildconfig")) {
            // BuildConfig is written after gen was emptied, so it is kept alongside the generated
            // R files.
            writeBuildConfig(gen, o.get("buildconfig"));
        }
        // The command is saved as one line so that the failure message can point to it.
        Files.writeString(out.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        // Errors are merged into the output, and the output is read to its end before waitFor, so
        // aapt cannot block on a full pipe while this process waits.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (!log.isBlank()) {
            System.out.print(log);
        }
        if (rc != 0) {
            fail("aapt failed with exit code " + rc + " (command in " + out.resolve("aapt-command.txt") + ")");
        }
        System.out.println("[AndroidRes] " + allAars.size() + " AARs (" + mainAars.size() + " main), "
                + resDirs.size() + " res dirs, R for " + appPackage + " + " + packages.size()
                + " library packages" + (fresh ? "; classes already extracted" : "; classes extracted"));
    }

    /** BuildConfig as the Android Gradle plugin writes it, with the fields the app reads. */
    private static void writeBuildConfig(Path gen, String pkg) throws IOException, InterruptedException {
        // The revision stays empty when git cannot be started or exits non-zero; on a non-zero
        // exit the captured text is not used.
        String revision = "";
        try {
            Process git = new ProcessBuilder("git", "rev-parse", "HEAD").redirectErrorStream(true).start();
            String text = new String(git.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (git.waitFor() == 0) {
                revision = text;
            }
        } catch (IOException e) {
            // no git: no revision
        }
        // The package name maps to its source directory, e.g. a.b.c becomes
        // gen/a/b/c/BuildConfig.java.
        Path dir = gen.resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        // APPLICATION_ID is the same string as the package, and the git revision is embedded as a
        // plain string literal.
        Files.writeString(dir.resolve("BuildConfig.java"), "package " + pkg + ";\n\n"
                + "public final class BuildConfig {\n"
                + "    public static final boolean DEBUG = false;\n"
                + "    public static final String APPLICATION_ID = \"" + pkg + "\";\n"
                + "    public static final String COMMIT_REVISION = \"" + revision + "\";\n"
                + "    public static final Integer BUILD_NUMBER = null;\n"
                + "}\n");
    }

    // --- aapt2 -> aapt1 rewrites -------------------------------------------------------------

    private static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * Two patterns cover both attribute orders: format before name and name before format. Only
     * attrs whose name starts with android: are matched, so an AAR's own attrs keep their format.
     */
    private static final Pattern ANDROID_ATTR_FORMAT_1 =
            Pattern.compile("<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"");
    private static final Pattern ANDROID_ATTR_FORMAT_2 =
            Pattern.compile("<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"");
    /**
     * Matches a quoted "@+id/name" anywhere in an XML file; group 1 is the bare name.
     */
    private static final Pattern PLUS_ID = Pattern.compile("\"@\\+id/([A-Za-z0-9_.]+)\"");

    /**
     * Files.walk yields each directory before its contents, so target directories exist before
     * files are written into them. Only .xml files whose parent directory name starts with
     * "values" are rewritten; everything else is copied byte for byte.
     */
    private static void copyRes(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else if (p.getParent().getFileName().toString().startsWith("values")
                        && p.toString().endsWith(".xml")) {
                    String x = Files.readString(p, StandardCharsets.UTF_8);
                    // <id name="x"/> (aapt2 only) -> <item type="id" name="x"/>
                    x = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
                    // a format on an android: attr inside declare-styleable: aapt1 says "already defined"
                    x = ANDROID_ATTR_FORMAT_1.matcher(x).replaceAll("<attr name=\"$1\"");
                    // e.g. <attr name="android:textSize" format="dimension" becomes <attr
                    // name="android:textSize", and the rest of the tag is left untouched.
                    x = ANDROID_ATTR_FORMAT_2.matcher(x).replaceAll("<attr name=\"$1\"");
                    Files.writeString(t, x, StandardCharsets.UTF_8);
                } else {
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void collectIds(Path res, Set<String> ids) throws IOException {
        // A missing res directory, such as an app without resources, adds no ids.
        if (!Files.isDirectory(res)) {
            return;
        }
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                // ISO-8859-1 maps every byte to a character, so reading never fails on malformed
                // bytes. The matched names are ASCII, so they come out the same as under UTF-8.
                Matcher m = PLUS_ID.matcher(Files.readString(p, StandardCharsets.ISO_8859_1));
                while (m.find()) {
                    ids.add(m.group(1));
                }
            }
        }
    }

    // --- helpers -----------------------------------------------------------------------------

    private static String manifestPackage(Path manifest) throws IOException {
        // DOTALL lets the attributes span lines, and [^>]*? keeps the match inside the opening
        // manifest tag. For <manifest xmlns:android="..."\n package="a.b">, group 1 is a.b.
        Matcher m = Pattern.compile("<manifest[^>]*?\\spackage=\"([^\"]+)\"", Pattern.DOTALL)
                .matcher(Files.readString(manifest, StandardCharsets.UTF_8));
        if (!m.find()) {
            fail("no package attribute in " + manifest);
        }
        // fail exits the JVM, so group(1) is read only after a successful find.
        return m.group(1);
    }

    private static List<Path> readList(Path f) throws IOException {
        if (!Files.isRegularFile(f)) {
            fail("missing " + f + " (written by maven-dependency-plugin:build-classpath)");
        }
        String s = Files.readString(f).trim();
        List<Path> r = new ArrayList<>();
        if (!s.isEmpty()) {
            // The file is one classpath line split on the platform path separator, ':' on Unix.
            // Plain jars are skipped, and an empty or blank file gives an empty list.
            for (String e : s.split(java.io.File.pathSeparator)) {
                if (e.endsWith(".aar")) {
                    r.add(Paths.get(e));
                }
            }
        }
        return r;
    }

    /**
     * A null skip matches no entry name, and a null written list records nothing. Entries that
     * already exist in dest are overwritten.
     */
    private static void unzip(Path zip, Path dest, String skip, List<String> written) throws IOException {
        Files.createDirectories(dest);
        // The root is absolute and normalized, so the paths added to written are absolute and can
        // be deleted later whatever the working directory is.
        Path root = dest.toAbsolutePath().normalize();
        try (ZipFile z = new ZipFile(zip.toFile())) {
            for (ZipEntry e : java.util.Collections.list(z.entries())) {
                if (e.getName().equals(skip)) {
                    continue;
                }
                Path t = root.resolve(e.getName()).normalize();
                // An entry such as ../x normalizes to a path outside root and stops the build
                // instead of being written.
                if (!t.startsWith(root)) {
                    fail("bad zip entry " + e.getName() + " in " + zip);
                }
                if (e.isDirectory()) {
                    Files.createDirectories(t);
                } else {
                    Files.createDirectories(t.getParent());
                    try (InputStream in = z.getInputStream(e)) {
                        Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
                    }
                    if (written != null) {
                        written.add(t.toString());
                    }
                }
            }
        }
    }

    private static boolean isEmpty(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.findAny().isEmpty();
        }
    }

    private static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) {
            return;
        }
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts a/b before a, so every file and subdirectory is deleted
            // before its parent. A missing path is left alone.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(x);
            }
        }
    }

    private static String req(Map<String, String> o, String k) {
        String v = o.get(k);
        if (v == null) {
            fail("missing option --" + k);
        }
        return v;
    }

    /**
     * Exits with status 1 after printing, so code after a call to fail runs only when its check
     * passed.
     */
    private static void fail(String msg) {
        System.err.println("[AndroidRes] ERROR: " + msg);
        System.exit(1);
    }
}
