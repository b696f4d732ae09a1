/*
 * Edits one of two profile values through a two-option segmented switch, chosen by kind: 0 edits a
 * gender code and any other value edits the unit system. Each overridden method branches on kind;
 * onData casts params to the matching container, and initListeners builds a centered label under
 * the content bottom, then the switch, preselected from the stored value. When the user picks an
 * option, onOptionSelected writes that option's data back into the profile and calls onUpdate. The
 * unit-system layout also adds two small info labels, each centered under one half of the switch.
 */
package app.coach.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.fitness.codes.WorkoutCodes;
import app.util.Strings;
import app.training.UnitSystem;
import app.ui.theme.ThemeResources;
import app.widget.FrameParams;
import app.widget.SegmentedSwitch;
import app.widget.SwitchOption;
import app.widget.TextParams;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerProfileBase;
import de.belrilia.android.valueObjects.ContainerProfileGender;
import de.belrilia.android.valueObjects.ContainerProfileUnitSystem;

/**
 * Simple profile editor controller for binary values displayed in a segmented switch along with a short description.
 * This is used for gender and unit system selection.
 *
 * @see ContainerProfileGender
 * @see ContainerProfileUnitSystem
 */
public final class ProfileOptionScreen extends ProfileStartPage
{
	/** kind of profile value being edited: 0 for gender, any other value for the unit system */
	public final int kind;
	/** profile data being modified */
	public ContainerProfileBase profile;
	/**
	 * Created in initListeners; onOptionSelected compares against it so events from other switches
	 * are ignored.
	 */
	public SegmentedSwitch picker;

	@Override
	public final String getSubtitleText()
	{
		// Subtitle and hint texts follow the same kind rule as every other method here.
		switch(kind)
		{
			case 0:
				return Strings.get(R.string.profile_gender_text);
			default:
				return Strings.get(R.string.profile_units_text);
		}
	}

	@Override
	public final String getHintText()
	{
		switch(kind)
		{
			case 0:
				return Strings.get(R.string.profile_gender_title);
			default:
				return Strings.get(R.string.profile_units_title);
		}
	}

	@Override
	public final void onData(Object params)
	{
		// The cast makes a params object of the wrong container type fail at once with a
		// ClassCastException.
		switch(kind)
		{
			case 0:
				super.onData(params);
				this.profile=(ContainerProfileGender)params;
				break;
			default:
				super.onData(params);
				this.profile=(ContainerProfileUnitSystem)params;
				break;
		}
	}

	@Override
	public final void initListeners()
	{
		switch(kind)
		{
			case 0:
			{
				super.initListeners();
				int y=getContentBottom();
				TextParams labelParams=new TextParams();
				labelParams.text=Strings.get(R.string.profile_gender_gender);
				labelParams.top=y;
				labelParams.typeface=ThemeResources.lightTypeface;
				labelParams.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
				labelParams.color=ThemeResources.colorWhite;
				TextView label=createTextView(contentView,labelParams);
				// A null index leaves the switch with no preselected option; this happens when the
				// stored gender is neither 1 nor 2. For example, a stored gender of 2 gives an
				// index of 1, the female option.
				Integer idx=null;
				int gender=((ContainerProfileGender)profile).gender;
				if(gender==1)
					idx=0;
				else if(gender==2)
					idx=1;
				// The option data are the stored codes 1 and 2, which onOptionSelected writes back
				// unchanged.
				picker=addSwitchGroup(contentView,new SwitchOption[]{new SwitchOption(R.string.profile_gender_male,1),new SwitchOption(R.string.profile_gender_female,2)},idx);
				// The new frame is computed from the label's bottom edge and the switch's current
				// frame, so the label must exist first.
				picker.setFrame(WorkoutCodes.lookupAtIndex(ThemeResources.spacing,2,FrameParams.frameOf(label).bottom(),picker.getFrame(),0));
				break;
			}
			default:
			{
				super.initListeners();
				int y=getContentBottom();
				TextParams labelParams=new TextParams();
				labelParams.text=Strings.get(R.string.profile_units_units);
				labelParams.top=y;
				labelParams.typeface=ThemeResources.lightTypeface;
				labelParams.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
				labelParams.color=ThemeResources.colorWhite;
				TextView label=createTextView(contentView,labelParams);
				Integer idx=null;
				// pick the switch option by the stored unit system's ordinal
				int ordinal=((ContainerProfileUnitSystem)profile).unitSystem.ordinal();
				// Ordinal 1 selects the first option and ordinal 2 the second; any other ordinal,
				// such as 0, leaves no selection.
				if(ordinal==1)
					idx=0;
				else if(ordinal==2)
					idx=1;
				// Option data are UnitSystem values, which onOptionSelected casts back when
				// storing the choice.
				picker=addSwitchGroup(contentView,new SwitchOption[]{new SwitchOption(R.string.profile_units_metric,UnitSystem.metric),new SwitchOption(R.string.profile_units_imperial,UnitSystem.imperial)},idx);
				picker.setFrame(WorkoutCodes.lookupAtIndex(ThemeResources.spacing,2,FrameParams.frameOf(label).bottom(),picker.getFrame(),0));
				TextParams infoParams=new TextParams();
				infoParams.text=Strings.get(R.string.profile_units_metric_info);
				// The info labels sit one spacing below the switch.
				infoParams.top=picker.getFrame().bottom()+ThemeResources.spacing;
				infoParams.typeface=ThemeResources.boldTypeface;
				infoParams.textSize=ThemeResources.textSize9;
				infoParams.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
				infoParams.color=ThemeResources.colorWhite;
				TextView lb=createTextView(contentView,infoParams);
				FrameLayout.LayoutParams p=FrameParams.frameOf(lb);
				// Centers this label under the left half of the switch; for example, a left edge
				// of 20, a width of 320 and a label width of 80 give 20+80-40=60, putting its
				// center at 100, the middle of 20..180.
				p.leftMargin=picker.getFrame().leftMargin+picker.getFrame().width/4-p.width/2;
				lb.setLayoutParams(p);
				infoParams=new TextParams();
				infoParams.text=Strings.get(R.string.profile_units_imperial_info);
				// Reuses the first label's top so both info labels line up.
				infoParams.top=p.topMargin;
				infoParams.typeface=ThemeResources.boldTypeface;
				infoParams.textSize=ThemeResources.textSize9;
				infoParams.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
				infoParams.color=ThemeResources.colorWhite;
				lb=createTextView(contentView,infoParams);
				p=FrameParams.frameOf(lb);
				// Mirrors the left label under the right half; with a right edge of 340,
				// 340-80-40=220 puts its center at 260, the middle of 180..340.
				p.leftMargin=picker.getFrame().right()-picker.getFrame().width/4-p.width/2;
				lb.setLayoutParams(p);
				break;
			}
		}
	}

	@Override
	public final void onOptionSelected(SegmentedSwitch view,SwitchOption option)
	{
		switch(kind)
		{
			case 0:
				if(view==picker)
				{
					((ContainerProfileGender)profile).gender=(Integer)option.data;
					onUpdate();
				}
				break;
			default:
				if(view==picker)
				{
					((ContainerProfileUnitSystem)profile).unitSystem=(UnitSystem)option.data;
					onUpdate();
				}
				break;
		}
	}

	/**
	 * Initializes the screen.
	 *
	 * @param context application context
	 * @param bounds initial view dimensions
	 * @param params view parameters
	 * @param kind kind of profile value being edited
	 */
	public ProfileOptionScreen(Context context,FrameParams bounds,Object params,int kind)
	{
		// set before the base constructor runs, so overridden methods already see it
		this.kind=kind;
		super(context,bounds,params);
	}
}
