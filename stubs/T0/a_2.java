// Stand-in for the Wearable CapabilityClient.OnCapabilityChangedListener.
package T0;

public interface a_2 {
    void a(b capabilityInfo);
}
