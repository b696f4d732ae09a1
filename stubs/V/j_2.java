// Stand-in for Play Billing's subscription offer: offer token (a) and its pricing phases (b.a).
package V;

import java.util.ArrayList;
import java.util.List;

public final class j_2 {
    public static final class Phases {
        public List a = new ArrayList();
    }

    public String a;
    public Phases b = new Phases();
}
