// Stand-in for Play Billing's BillingFlowParams.
package V;

import java.util.ArrayList;
import java.util.List;

public final class e_2 {
    public boolean a, g;
    public String b, c;
    public d d;
    public List e;
    public ArrayList f;
}
