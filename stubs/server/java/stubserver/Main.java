package stubserver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Starts the backend stand-in (see {@link StubServer}) from the command line:
 * {@code Main [port] [--sample]}. --sample puts in a few users, pictures, comments, a talk, a topic
 * and decoration packages through the seeding API, so the app has something to show.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 && args[0].matches("\\d+") ? Integer.parseInt(args[0]) : 8080;
        StubServer server = StubServer.start(port);
        if (java.util.Arrays.asList(args).contains("--sample")) {
            sample(server);
        }
        System.out.println("stub server: " + server.url() + "  (run the app with -Dprcm.server=" + server.url() + ")");
        Thread.currentThread().join();
    }

    public static void sample(StubServer s) throws Exception {
        int hana = s.addAccount("hana@example.com", "password", "はな");
        int ren = s.addUser("れん");
        s.setProfile(hana, "写真が好き", "2005-04-01", 1);
        long sky = s.addPicture(hana, "夕焼け", "帰り道の空", "空", "夕焼け");
        long cat = s.addPicture(ren, "ねこ", "うちのねこ", "ねこ", "動物");
        s.addPicture(ren, "海", "", "空", "海");
        s.addComment(sky, ren, "きれい!");
        s.like(ren, sky);
        s.follow(hana, ren);
        s.like(hana, cat);
        long talk = s.addTalk(ren, "ねこ好き集まれ", "ねこの写真を貼ろう", "ねこ");
        s.addTalkCategory("1", "趣味", "11:動物");
        s.setTalkCategories(talk, "動物");
        s.addTalkComment(talk, hana, "よろしく!");
        s.addTopic("1", "空", "空");
        s.addTopic("2", "ねこ", "ねこ");
        s.addTopic("3", "海", "海");
        s.addCarousel(0, "search_keyword", "ねこ", "ねこ");
        s.addStampPackage("ハート", 4);
        Path font = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
        if (Files.exists(font)) {
            s.addFontPackage("DejaVu Sans", Files.readAllBytes(font));
        }
    }
}
