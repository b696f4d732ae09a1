// Stand-in for Google Fit's DataSource: the data type (a), source type, device, application and
// stream name.
package E0;

import com.google.android.gms.fitness.data.DataType;

public final class a_2 {
    public final DataType a;
    public final int type;
    public final Object device;
    public final j_2 application;
    public final String streamName;

    public a_2(DataType a, int type, Object device, j_2 application, String streamName) {
        this.a = a;
        this.type = type;
        this.device = device;
        this.application = application;
        this.streamName = streamName;
    }
}
