// Stand-in for Google Fit's Session: start and end in milliseconds, name, identifier (id), description,
// activity type, application and active time.
package E0;

public final class f_2 {
    public final long start, end;
    public final String name, id, description;
    public final int activity;
    public final Object application;
    public final Long activeTime;

    public f_2(long start, long end, String name, String id, String description, int activity, Object application, Long activeTime) {
        this.start = start;
        this.end = end;
        this.name = name;
        this.id = id;
        this.description = description;
        this.activity = activity;
        this.application = application;
        this.activeTime = activeTime;
    }
}
