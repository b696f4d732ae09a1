/*
 * Text message with an urgency flag, false by default, and an optional payload; each longer
 * constructor chains to the shorter one before setting its extra field.
 */
package app.model;

public final class Message {
	public final String text;
	public boolean urgent;
	public Object payload;
	/*
	 * common base settings 
	 */
	{
		this.urgent = false;
	}	
	public Message(final String text){
		this.text = text;
	}
	public Message(String text, boolean urgent) {
		this(text);
		this.urgent = urgent;
	}
	public Message(String text, boolean urgent, Object payload) {
		this(text, urgent);
		this.payload = payload;
	}
}
