/*
 * Two render modes, component and full, with codes 1 and 2.
 */
package app.training;

public enum RenderMode
{
    component(1),
    full(2);

    public final int code;

    RenderMode(int code) {
        this.code = code;
    }
}
