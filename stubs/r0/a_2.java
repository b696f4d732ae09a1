// Stand-in for Play services' ApiExceptionMapper, part of a GoogleApi's settings.
package r0;

public final class a_2 {
}
