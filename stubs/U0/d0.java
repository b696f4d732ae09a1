// Stand-in for a Wearable Node: its id (a) and whether it is nearby (d).
package U0;

public final class d0 {
    public String a;
    public boolean d;
}
