/*
 * HashMap from Integer to Integer under a shorter name, used by ImperialConverter.
 */
package app.training;

import java.util.HashMap;

public final class IntIntMap extends HashMap<Integer, Integer>
{
}
