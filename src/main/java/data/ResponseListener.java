package data;

/**
 * Marks the receiver of the protocol objects that a serializer reads.
 */
public interface ResponseListener {
}
