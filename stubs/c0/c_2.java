// Stand-in for datatransport's LogEventDropped.Reason.
package c0;

public enum c_2 {
    MESSAGE_TOO_OLD
}
