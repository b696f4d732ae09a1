// Stand-in for Play Billing's PendingPurchasesParams (built with kind 15 in the minified app): the
// billing client is told that pending one-time purchases are supported.
package app.controller;

public final class BaseController {
    public final int kind;

    public BaseController(int kind) {
        this.kind = kind;
    }
}
