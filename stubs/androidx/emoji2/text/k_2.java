// Stand-in for androidx.emoji2's EmojiCompatInitializer loader callback (emoji2 is not on the class
// path): the callback to report to and the executor the load runs on.
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

public final class k_2 {
    public final Object callback;
    public final ThreadPoolExecutor executor;

    public k_2(Object callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }
}
