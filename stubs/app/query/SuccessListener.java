// Stand-in for Play Billing's QueryProductDetailsParams.Builder (kind 8 in the minified app): the
// products to query; build() gives the params the billing client's d() takes.
package app.query;

import java.util.List;

public final class SuccessListener {
    public final int kind;
    public final boolean built;
    public List products;

    public SuccessListener(int kind, boolean built) {
        this.kind = kind;
        this.built = built;
    }

    public final void setProducts(List products) {
        this.products = products;
    }

    public final Object build() {
        return this;
    }
}
