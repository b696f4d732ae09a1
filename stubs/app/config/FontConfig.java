// Stand-in for androidx.core's FontRequest as held by emoji2's font loader (emoji2 is not on the
// class path). Nothing in the app builds one.
package app.config;

public final class FontConfig {
}
