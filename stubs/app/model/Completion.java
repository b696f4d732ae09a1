// Stand-in for a minified datatransport function (kind 13) that MultiTask's upload step hands to the
// event store. The app sends no events through datatransport.
package app.model;

public final class Completion {
    public final int kind;

    public Completion(int kind) {
        this.kind = kind;
    }
}
