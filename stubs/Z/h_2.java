// Stand-in for Firebase Messaging's GmsRpc, whose registration reply MultiTask reads.
package Z;

public final class h_2 {
}
