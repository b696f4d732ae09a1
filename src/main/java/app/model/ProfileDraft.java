/*
 * Editable profile draft holding location, contact data, body measurements and status flags, plus
 * callbacks for save, failure and cancel, which stay null until assigned.
 */
package app.model;

import app.state.RunState;
import app.training.MeasureUnit;

public final class ProfileDraft{
	public String title;	
	public double latitude;
	public double longitude;
	public RunState kind;
	public boolean active;
	public String country;
	public String city;
	public String address;
	public String zip;
	public String code;
	public String phone;
	public String notes;
	public int mode;
	public MeasureUnit unit;
	public double weight;
	public double height;
	public boolean verified;
	public boolean locked;
	public boolean hidden;
	public boolean dirty;
	public String alias;
	public Action onSaved;
	public Action onFailed;
	public Action onCancel;

	/*
	 * set proper defaults for each field
	 */
	public ProfileDraft(){
		// Text fields start as empty strings rather than null.
		this.title = "";
		this.mode = 1;
		this.kind = RunState.beginTraining;
		this.notes = "";
		this.address = "";
		this.phone = "";
		this.city = "";
		this.country = "";
		this.zip = "";
		// NaN marks coordinates as not yet set, since 0.0 is a real position; test with
		// Double.isNaN because NaN never equals itself.
		this.latitude = Double.NaN;
		this.longitude = Double.NaN;
		this.active = false;
		this.unit = MeasureUnit.unknown;
		this.code = "";
		// Weight and height likewise use NaN for unknown, not 0.
		this.weight = Double.NaN;
		this.height = Double.NaN;
		this.verified = false;
		this.locked = false;
		this.hidden = false;
		this.dirty = false;
		this.alias = "";
	}
}
