/*
 * Empty annotation with no members, kept in class files by default.
 */
package app.annotation;

public @interface Marker {}
