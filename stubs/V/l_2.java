// Stand-in for Play Billing's QueryProductDetailsParams.Product, made from its builder.
package V;

public final class l_2 {
    public final Object builder;

    public l_2(Object builder) {
        this.builder = builder;
    }
}
