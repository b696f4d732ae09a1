/*
 * Orders ContainerPin objects by where their sessionId sits in the order list given at
 * construction, for use in sorting.
 */
package app.api;

import de.belrilia.android.valueObjects.ContainerPin;

import java.util.ArrayList;
import java.util.Comparator;

public final class PinComparator implements Comparator {
	public final int mode;
	public final ArrayList order;

	public PinComparator(int mode, ArrayList order) {
		this.mode = mode;
		this.order = order;
	}

	@Override
	public int compare(Object o1, Object o2) {
		if (mode == 0) {
			// Both arguments must be ContainerPin, or the casts throw ClassCastException.
			ContainerPin c1 = (ContainerPin) o1;
			ContainerPin c2 = (ContainerPin) o2;

			// indexOf returns -1 for ids missing from order, so those pins sort ahead of every
			// listed one; e.g. with order [a, b], a pin with id c comes before a.
			return Integer.valueOf(order.indexOf(c1.sessionId)).compareTo(order.indexOf(c2.sessionId));
		} else if (mode == 1) {
			ContainerPin c1 = (ContainerPin) o1;
			ContainerPin c2 = (ContainerPin) o2;

			return Integer.valueOf(order.indexOf(c1.sessionId)).compareTo(order.indexOf(c2.sessionId));
		} else {
			ContainerPin c1 = (ContainerPin) o1;
			ContainerPin c2 = (ContainerPin) o2;

			return Integer.valueOf(order.indexOf(c1.sessionId)).compareTo(order.indexOf(c2.sessionId));
		}
	}

}
