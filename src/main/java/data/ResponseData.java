package data;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of every backend protocol object (FTRequest, FTResponse and their records). Each
 * property lives in values under its JSON key; setters take the value first and the key second.
 */
public class ResponseData
{
	public Map<String,Object> values = new HashMap<>();

	public final void setValue(Object value, String key)
	{
		this.values.put(key, value);
	}

	public final Object getValue(String key)
	{
		return this.values == null ? null : this.values.get(key);
	}

	/**
	 * Numbers come from JSON as Double; the typed getters convert them and give null when absent.
	 */
	public final Integer getInteger(String key)
	{
		final Object value = this.getValue(key);
		return value instanceof Number ? Integer.valueOf(((Number)value).intValue()) : null;
	}

	public final Long getLong(String key)
	{
		final Object value = this.getValue(key);
		return value instanceof Number ? Long.valueOf(((Number)value).longValue()) : null;
	}

	public final Double getDouble(String key)
	{
		final Object value = this.getValue(key);
		return value instanceof Number ? Double.valueOf(((Number)value).doubleValue()) : null;
	}

	/**
	 * An absent flag reads as false.
	 */
	public final boolean getBoolean(String key)
	{
		return Boolean.TRUE.equals(this.getValue(key));
	}
}
