// Stand-in for Play Billing's check of each product entry of a purchase flow; the stand-in has
// nothing to check.
package V;

import java.util.function.Consumer;

public final class y_2 implements Consumer {
    @Override
    public void accept(Object productParams) {
    }
}
