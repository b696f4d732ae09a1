package de.belrilia.android.valueObjects;

import java.util.ArrayList;

/**
 * Container for displaying a single component
 */
public class ContainerComponent extends ContainerList {
	public int count;
	public double weight;
	public Integer minValue;
	public Integer maxValue;
	/**
	 * A final list created empty per instance. selected defaults to false.
	 */
	public final ArrayList items = new ArrayList();
	public boolean selected = false;
}
