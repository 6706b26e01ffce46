// Stand-in for the Treasure Data SDK's logging switch, renamed class eb.i_2: a() turns verbose logging on,
// b says whether it is on.
package eb;

public class i_2 {
    public static boolean b;

    private i_2() {
    }

    public static synchronized void a() {
        b = true;
    }
}
