// Stand-in for androidx.emoji2's FontRequestEmojiCompatConfig (emoji2 is not on the class path):
// holds its metadata loader.
package androidx.emoji2.text;

public final class q_2 {
    public p_2 a;
}
