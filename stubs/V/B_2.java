// Stand-in for Play Billing's fixed results: h is SERVICE_DISCONNECTED.
package V;

public final class B_2 {
    public static final f_2 h = new f_2(-1);
}
