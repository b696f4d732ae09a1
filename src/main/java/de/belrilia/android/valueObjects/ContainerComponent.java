package de.belrilia.android.valueObjects;

import java.util.ArrayList;
import app.model.TrainingSession;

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

	// Set and read by the handlers and screens that use this container.
	public Integer color;
	public TrainingSession currentTest;
	public double fitness;
	public Integer id;
	public double percent;
	public int points;
	public Integer productId;
	public String rating;
	public final ArrayList<ContainerTest> tests = new ArrayList<>();
}
