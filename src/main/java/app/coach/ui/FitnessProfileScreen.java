/*
 * Builds a vertical list of tappable rows, one for each entry in profile.options, each showing the
 * option's name, its code in smaller text and a check glyph that starts hidden. onData stores the
 * profile and creates three lists that initListeners fills in step with the options, so index i in
 * each list refers to option i; onData must therefore run before initListeners. A click on a row
 * stores that option as profile.selected and calls onUpdate, which restyles only the rows whose
 * selection state differs from what they show.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.model.RecordM;
import app.util.Strings;
import app.training.AppConfig;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.TextParams;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.ContainerProfileFitness;

import java.util.ArrayList;

/**
 * Profile editing screen that displays the available fitness levels as option rows, allowing the user to select one.
 *
 * @see ContainerProfileFitness
 */
public final class FitnessProfileScreen extends ProfileStartPage
{
	public ContainerProfileFitness profile;
	/**
	 * Rows in the same order as profile.options, so indexOf on a clicked row gives its option
	 * index.
	 */
	public ArrayList itemViews;
	public ArrayList labelViews;
	public ArrayList checkmarks;

	@Override
	public final String getHintText()
	{
		return Strings.get(R.string.profile_fitness_title);
	}

	@Override
	public final void onData(Object params)
	{
		super.onData(params);
		this.profile=(ContainerProfileFitness)params;
		this.itemViews=new ArrayList();
		this.labelViews=new ArrayList();
		this.checkmarks=new ArrayList();
	}

	@Override
	public final void initListeners()
	{
		super.initListeners();
		int y=getContentBottom();
		// A formFactor of 1 gives rows the full content width; any other value insets them by
		// defaultPadding on each side.
		int pad=AppConfig.formFactor==1?0:defaultPadding();
		for(int i=0;i<profile.options.size();i++)
		{
			RecordM option=(RecordM)profile.options.get(i);
			FramedView row=new FramedView(getContext(),null,null);
			contentView.addView(row);
			itemViews.add(row);
			// The 55dp height is only a starting value; it is replaced by the content-based height
			// set further down.
			row.setFrameBounds(pad,y,contentView.getBounds().width-pad*2,(int)(ThemeResources.dpToPx(55)* ThemeResources.sizeScale));
			row.setOnClickListener(this);
			TextParams iconParams=new TextParams();
			iconParams.text=IconTypefaces.glyphFor(IconName.check);
			iconParams.typeface=IconTypefaces.typefaceFor(IconName.check);
			iconParams.textSize=ThemeResources.textSizeIcon;
			iconParams.color=ThemeResources.colorWhite;
			View icon=FramedView.addText(getContext(),row,iconParams);
			checkmarks.add(icon);
			// Puts the glyph's center sideMargin in from the row's right edge, so its left edge
			// can limit the text width; the vertical position is fixed later.
			FrameParams.centerViewAt(icon,row.getBounds().width-ThemeResources.sideMargin-icon.getLayoutParams().width/2,0);
			icon.setVisibility(View.GONE);
			TextParams titleParams=new TextParams();
			titleParams.text=option.name;
			// The text column starts at sideMargin and ends 2*spacing short of the check glyph's
			// left edge.
			titleParams.frame=new FrameParams(ThemeResources.sideMargin,0,FrameParams.frameOf(icon).leftMargin-ThemeResources.spacing*2-ThemeResources.sideMargin,0);
			titleParams.color=ThemeResources.colorWhite;
			TextView title=FramedView.addText(getContext(),row,titleParams);
			labelViews.add(title);
			TextParams infoParams=new TextParams();
			infoParams.text=option.code;
			infoParams.frame=new FrameParams(ThemeResources.sideMargin,0,FrameParams.frameOf(icon).leftMargin-ThemeResources.spacing*2-ThemeResources.sideMargin,0);
			infoParams.textSize=ThemeResources.textSize10;
			infoParams.color=ThemeResources.colorWhite;
			TextView info=FramedView.addText(getContext(),row,infoParams);
			FrameParams f=FrameParams.frameOf(info);
			// Places the code line a quarter spacing below the name.
			FrameParams.setViewFrame(info,f.offset(0,FrameParams.frameOf(title).bottom()+ThemeResources.spacing/4));
			FrameParams rf=row.getFrame();
			// The row grows to the taller of the text block and the glyph, plus 3*spacing; for
			// example, a text bottom of 50, an icon height of 24 and a spacing of 8 give 74.
			rf.height=Math.max(FrameParams.frameOf(info).bottom(),icon.getLayoutParams().height);
			rf.height+=ThemeResources.spacing*3;
			row.setFrame(rf);
			// center the text block vertically within the row
			int yo=(row.getBounds().height-FrameParams.frameOf(info).bottom())/2;
			// Both text lines move down by the same amount; with a row height of 74 and a text
			// bottom of 50, yo is 12, which leaves 12 pixels above and below.
			FrameParams.setViewFrame(title,FrameParams.frameOf(title).offset(0,yo));
			FrameParams.setViewFrame(info,FrameParams.frameOf(info).offset(0,yo));
			// Keeps the glyph's x and centers it vertically in the final row height.
			FrameParams.centerViewAt(icon,FrameParams.centerOf(icon).x,row.getBounds().height/2);
			FramedView.addDividers(getContext(),row,i==0,true);
			// The next row starts at this row's bottom, so rows stack with no gap.
			y=row.getFrame().bottom();
		}
	}

	@Override
	public final void onUpdate()
	{
		super.onUpdate();
		for(int i=0;i<itemViews.size();i++)
		{
			FramedView row=(FramedView)itemViews.get(i);
			RecordM option=(RecordM)profile.options.get(i);
			// Compares by identity, so only the exact option object stored in profile.selected
			// counts as selected.
			boolean sel=profile.selected==option;
			// Skipping unchanged rows means a repeated call with no new selection touches no view.
			if(sel!=row.isSelected())
			{
				row.setSelected(sel);
				row.setBackgroundColor(sel ? ThemeResources.colorBlack : Color.TRANSPARENT);
				((TextView)labelViews.get(i)).setTextColor(sel?ThemeResources.colorAccent:ThemeResources.colorWhite);
				((View)checkmarks.get(i)).setVisibility(sel?View.VISIBLE:View.GONE);
			}
		}
	}

	@Override
	public final void onViewClick(View view)
	{
		super.onViewClick(view);
		// Clicks on other views get only the base handling.
		if(itemViews.contains(view))
		{
			this.profile.selected=(RecordM)profile.options.get(itemViews.indexOf(view));
			onUpdate();
		}
	}

	/**
	 * Initializes the controller.
	 *
	 * @param context application context
	 * @param bounds initial view dimensions
	 * @param params view parameters
	 */
	public FitnessProfileScreen(Context context,FrameParams bounds,Object params)
	{
		super(context,bounds,params);
	}
}
