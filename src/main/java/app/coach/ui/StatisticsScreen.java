/*
 * Shows the values of a Statistics object as a two-column grid of icon, value and label cells, on
 * a tabbed screen whose title and subtitle subclasses supply. initListeners creates the optional
 * title and subtitle, a loading spinner and a retry button that stay for the screen's life.
 * markLoaded subscribes to the statistics, runs its onSkip action and lays out; from then on each
 * "isLoading" change reruns layoutStatistics, which removes the views of its last run and rebuilds
 * them for one of three states: loading, empty with a retry button, or loaded. unload removes the
 * subscription that markLoaded added.
 */
package app.coach.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.core.Action;
import app.model.Observable;
import app.model.ViewHolderSet;
import app.util.Strings;
import app.training.MeasureUnit;
import app.training.ProgressPeriod;
import app.training.UnitFormatter;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;
import app.widget.ButtonView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.LoadingView;
import app.widget.ShapeKind;
import app.widget.TextParams;
import app.widget.ViewSpec;

import de.belrilia.android.R;
import de.belrilia.android.valueObjects.Statistics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tabbed screen that shows statistics values which are loaded asynchronously, with a loading indicator
 * while loading and an error message with a retry button when no data could be loaded.
 */
public abstract class StatisticsScreen extends TabbedScreen
{
	/** the view holding the title of the screen */
	public TextView titleView;
	/** the view holding the subtitle of the screen */
	public TextView subtitleView;
	/**
	 * Created once and reused; layoutStatistics moves it and animates it only while the statistics
	 * are loading.
	 */
	public LoadingView loadingView2;
	/**
	 * Retry button, hidden except in the empty state; a click runs statistics.onSkip again.
	 */
	public ButtonView errorView;
	/**
	 * Holds only the views that layoutStatistics creates, so each run can detach them; the title,
	 * subtitle, spinner and button are not in it.
	 */
	public ArrayList views;
	/** the statistics data shown by the screen */
	public Statistics statistics;

	@Override
	public final void resetState()
	{
		// Nulls both fields of the onPause action before the base reset, so the action holds no
		// listener or payload afterwards.
		Action action=statistics.onPause;
		action.listener=null;
		action.payload=null;
		super.resetState();
	}

	/**
	 * @return the screen's title text or <i>null</i> if none is required
	 */
	public String getTitle()
	{
		// Subclasses override this to show a title; null means initListeners creates no title
		// view.
		return null;
	}

	/**
	 * @return the screen's subtitle text or <i>null</i> if none is required
	 */
	public String getSubtitle()
	{
		return null;
	}

	/**
	 * Rebuilds the statistics views according to the loading state and the loaded values.
	 */
	public final void layoutStatistics()
	{
		int pad=defaultPadding();
		int y=0;
		// Removing the views of the previous run first keeps repeated calls from stacking
		// duplicate cells.
		Iterator it=views.iterator();
		while(it.hasNext())
		{
			View v=(View)it.next();
			FramedView.detachFromParent(v);
		}
		views.clear();
		// The spinner is stopped and the button hidden here; only the matching branch below turns
		// one of them back on.
		loadingView2.setAnimating(false);
		errorView.setVisibility(View.GONE);
		// Finished loading without a duration counts as empty and shows the error text and
		// retry button.
		boolean isEmpty=!statistics.loading&&statistics.duration==null;
		// With no tabs, the content starts 2*spacing lower.
		if(tabs.isEmpty())
			y+=ThemeResources.spacing*2;
		if(titleView!=null)
		{
			// Measures the title at the content width minus padding on both sides, then moves it
			// to (pad, y).
			FramedView.measureSize(titleView,contentView.getBounds().width-pad*2);
			FrameParams.setViewFrame(titleView,FrameParams.fromView(titleView).offset(pad,y));
			y=FrameParams.frameOf(titleView).bottom()+ThemeResources.spacing;
		}
		if(subtitleView!=null)
		{
			FramedView.measureSize(subtitleView,contentView.getBounds().width-pad*2);
			FrameParams.setViewFrame(subtitleView,FrameParams.fromView(subtitleView).offset(pad,y));
			y=FrameParams.frameOf(subtitleView).bottom()+ThemeResources.spacing;
		}
		// Loading is checked first; isEmpty is false while loading anyway.
		if(statistics.loading)
		{
			y+=ThemeResources.spacing;
			loadingView2.moveCenter(contentView.getBounds().width/2,y+loadingView2.getLayoutParams().height/2);
			loadingView2.setAnimating(true);
			// Each early return still calls layoutContent, as the end of the method does.
			layoutContent();
			return;
		}
		else if(isEmpty)
		{
			y+=ThemeResources.spacing*2;
			TextParams p=new TextParams();
			p.text=Strings.get(R.string.statistics_error_text);
			p.top=y;
			p.typeface=ThemeResources.lightTypeface;
			p.color=ThemeResources.colorWhiteAlpha80;
			TextView label=createTextView(contentView,p);
			views.add(label);
			y=FrameParams.frameOf(label).bottom()+ThemeResources.spacing;
			// Puts the button's top at y and centers it horizontally.
			errorView.moveCenter(contentView.getBounds().width/2,y+errorView.getLayoutParams().height/2);
			errorView.setVisibility(View.VISIBLE);
			layoutContent();
			return;
		}
		y+=ThemeResources.spacing*2;
		ArrayList icons=new ArrayList();
		ArrayList labels=new ArrayList();
		ArrayList values=new ArrayList();
		// The cell count depends on the level: overall shows 9 cells, coach 8, week 7 and any
		// other level the 6 unconditional ones.
		if(statistics.level==ProgressPeriod.overall)
		{
			icons.add(IconName.calendar);
			labels.add(Strings.get(R.string.statistics_coaches_completed));
			values.add(UnitFormatter.formatInt(statistics.coachesCompleted));
		}
		if(statistics.level==ProgressPeriod.overall||statistics.level==ProgressPeriod.coach)
		{
			icons.add(IconName.calendarWeek);
			labels.add(Strings.get(R.string.statistics_weeks_completed));
			values.add(UnitFormatter.formatInt(statistics.weeksCompleted));
		}
		if(statistics.level==ProgressPeriod.overall||statistics.level==ProgressPeriod.coach||statistics.level==ProgressPeriod.week)
		{
			icons.add(IconName.calendarDays);
			labels.add(Strings.get(R.string.statistics_days_completed));
			values.add(UnitFormatter.formatInt(statistics.daysCompleted));
		}
		icons.add(IconName.boltLightning);
		labels.add(Strings.get(R.string.statistics_trainings_completed));
		values.add(UnitFormatter.formatInt(statistics.trainingsCompleted));
		icons.add(IconName.stopWatch);
		labels.add(Strings.get(R.string.statistics_duration));
		values.add(UnitFormatter.formatValue(statistics.duration,statistics.discipline,null));
		icons.add(IconName.fire);
		labels.add(Strings.get(R.string.statistics_energy));
		values.add(UnitFormatter.format(statistics.energy,MeasureUnit.energy,statistics.discipline));
		icons.add(IconName.arrowsRepeat);
		labels.add(Strings.get(R.string.statistics_reps));
		// A null repetitions value is shown as 0.
		values.add(UnitFormatter.formatInt(statistics.repetitions!=null?statistics.repetitions.value:0));
		icons.add(IconName.stopWatch);
		labels.add(Strings.get(R.string.statistics_hold));
		values.add(UnitFormatter.formatValue(statistics.hold,statistics.discipline,null));
		icons.add(IconName.personSimple);
		labels.add(Strings.get(R.string.statistics_weighting));
		// The upper, core and legs weightings are joined by slashes, for example "80/60/70".
		values.add(UnitFormatter.formatInt(statistics.weightingUpper!=null?statistics.weightingUpper:0)+"/"+UnitFormatter.formatInt(statistics.weightingCore!=null?statistics.weightingCore:0)+"/"+UnitFormatter.formatInt(statistics.weightingLegs!=null?statistics.weightingLegs:0));
		// A first pass creates every icon to find the widest, so all value and label columns line
		// up.
		ArrayList icontexts=new ArrayList();
		int width=0;
		for(int i=0;i<icons.size();i++)
		{
			TextParams p=new TextParams();
			p.text=IconTypefaces.glyphFor((IconName)icons.get(i));
			p.typeface=IconTypefaces.typefaceFor((IconName)icons.get(i));
			p.textSize=ThemeResources.textSize20;
			p.color=ThemeResources.colorWhiteAlpha80;
			View icont=addTextView(contentView,p);
			icontexts.add(icont);
			views.add(icont);
			width=Math.max(width,icont.getLayoutParams().width);
		}
		int iconPadding=ThemeResources.spacing;
		// Splits the padded width into two cells with one iconPadding gap; with a width of 400, a
		// pad of 16 and a gap of 8, cellWidth is 180, and an icon width of 24 leaves a textWidth
		// of 148.
		int cellWidth=(contentView.getBounds().width-pad*2-iconPadding)/2;
		int textWidth=cellWidth-width-iconPadding;
		int x=pad;
		int maxh=0;
		for(int i=0;i<icons.size();i++)
		{
			TextView icont=(TextView)icontexts.get(i);
			TextParams textParams=new TextParams();
			textParams.text=(String)values.get(i);
			textParams.typeface=ThemeResources.boldTypeface;
			textParams.textSize=ThemeResources.textSize20;
			textParams.color=ThemeResources.colorWhiteAlpha80;
			TextView text=addTextView(contentView,textParams);
			views.add(text);
			// The vertical position 0 is a placeholder; the view is centered once the cell height
			// is known.
			FrameParams.setViewFrame(text,new FrameParams(x+width+iconPadding,0,textWidth,text.getLayoutParams().height));
			// One line with an ellipsis keeps long values inside textWidth.
			text.setSingleLine();
			text.setEllipsize(TextUtils.TruncateAt.END);
			TextParams labelParams=new TextParams();
			labelParams.text=(String)labels.get(i);
			labelParams.textSize=ThemeResources.textSize10;
			labelParams.color=ThemeResources.colorWhiteAlpha80;
			TextView label=addTextView(contentView,labelParams);
			views.add(label);
			FrameParams.setViewFrame(label,new FrameParams(x+width+iconPadding,0,textWidth,label.getLayoutParams().height));
			label.setSingleLine();
			label.setEllipsize(TextUtils.TruncateAt.END);
			// tch is the value and label stacked; the cell height th is the taller of that and the
			// icon, and the text block is centered inside th.
			int tch=text.getLayoutParams().height+label.getLayoutParams().height;
			int th=Math.max(icont.getLayoutParams().height,tch);
			// maxh tracks the tallest cell in the current grid row, which sets how far y advances
			// on a wrap.
			maxh=Math.max(maxh,th);
			FrameParams.centerViewAt(icont,x+width/2,y+th/2);
			FrameParams.centerViewAt(text,FrameParams.centerOf(text).x,y+(th-tch)/2+text.getLayoutParams().height/2);
			// The label sits directly below the value, with no gap.
			FrameParams.centerViewAt(label,FrameParams.centerOf(label).x,FrameParams.frameOf(text).bottom()+label.getLayoutParams().height/2);
			// With the example numbers, x goes from 16 to 204 (204+180=384 fits), then to 392,
			// where 572 exceeds 384 and wraps, giving two columns.
			x+=cellWidth+iconPadding;
			// wrap to the next row when the following cell does not fit
			if(x+cellWidth>contentView.getBounds().width-pad)
			{
				x=pad;
				y+=maxh+iconPadding;
				maxh=0;
			}
		}
		layoutContent();
	}

	@Override
	public void onData(Object params)
	{
		super.onData(params);
		// layoutStatistics iterates and clears this list, so it must exist before the first
		// layout.
		views=new ArrayList();
	}

	@Override
	public final void onBind()
	{
		// Each bind runs the statistics' onPause action.
		statistics.onPause.execute();
	}

	@Override
	public final void markLoaded()
	{
		super.markLoaded();
		// The listener is registered before onSkip runs, so an isLoading change raised by that
		// action reaches onStateChanged; the layout call then shows the current state right away.
		statistics.addListener(this);
		statistics.onSkip.execute();
		layoutStatistics();
	}

	@Override
	public void initListeners()
	{
		super.initListeners();
		String text=getTitle();
		if(text!=null)
		{
			TextParams p=new TextParams();
			p.text=text;
			p.typeface=ThemeResources.titleTypeface;
			p.color=ThemeResources.colorWhiteAlpha80;
			titleView=addTextView(contentView,p);
		}
		text=getSubtitle();
		if(text!=null)
		{
			TextParams p=new TextParams();
			p.text=text;
			p.typeface=ThemeResources.lightTypeface;
			p.color=ThemeResources.colorWhiteAlpha80;
			subtitleView=createTextView(contentView,p);
		}
		// A single spinner is added here and repositioned by each layout instead of being
		// recreated.
		loadingView2=new LoadingView(getContext(),null,null);
		contentView.addView(loadingView2);
		loadingView2.setBackgroundColor(Color.TRANSPARENT);
		ViewSpec spec=new ViewSpec();
		spec.parent=contentView;
		spec.shape=ShapeKind.text;
		spec.text=Strings.get(R.string.statistics_error_button);
		// The button starts visible, but the first layoutStatistics hides it unless the data is
		// empty.
		errorView=addButton(spec);
	}

	@Override
	public final void unload()
	{
		super.unload();
		// Ends the subscription started in markLoaded, so later changes no longer trigger layouts.
		statistics.removeListener(this);
	}

	@Override
	public final void onStateChanged(Observable data,String attr,Object oldValue,Object newValue)
	{
		super.onStateChanged(data,attr,oldValue,newValue);
		// Only "isLoading" changes of this screen's statistics cause a rebuild; other attributes
		// get only the base handling.
		if(data==statistics&&attr.equals("isLoading"))
			layoutStatistics();
	}

	@Override
	public void onViewClick(View view)
	{
		super.onViewClick(view);
		if(view==errorView)
		{
			// Retry runs the same onSkip action that markLoaded runs.
			statistics.onSkip.execute();
		}
	}

	@Override
	public final ViewHolderSet createNavigationArgs()
	{
		// Adds the four persistent views to the base set; title and subtitle are null when
		// getTitle or getSubtitle return null.
		ViewHolderSet b=super.createNavigationArgs();
		b.addView(titleView);
		b.addView(subtitleView);
		b.addView(loadingView2);
		b.addView(errorView);
		return b;
	}

	/**
	 * Initializes the screen.
	 *
	 * @param context application context
	 * @param bounds initial view dimensions
	 * @param params view parameters
	 */
	public StatisticsScreen(Context context,FrameParams bounds,Object params)
	{
		super(context,bounds,params);
	}
}
