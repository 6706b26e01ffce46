// Stand-in for the Treasure Data SDK's settings, renamed class eb.d_2: o is the API key the client is made with.
package eb;

public class d_2 {
    public static volatile String o;

    private d_2() {
    }
}
