/*
 * Prompt actions with integer codes, from unknown (0) to linkStore (7).
 */
package app.training;

public enum PromptAction
{
    unknown(0),
    text(1),
    input(2),
    submit(3),
    cancel(4),
    never(5),
    linkExternal(6),
    linkStore(7);

    public final int code;

    PromptAction(int code) {
        this.code = code;
    }
}
