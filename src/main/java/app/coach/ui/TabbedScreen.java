package app.coach.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.fitness.codes.WorkoutCodes;
import app.ui.theme.ThemeResources;
import app.widget.BadgeView;
import app.widget.FrameParams;
import app.widget.FramedView;
import app.widget.Point2;
import app.widget.TextParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base class for screens that show a row of tabs above a scrollable content area.
 */
public abstract class TabbedScreen extends ProfileFormBase
{
	public ArrayList tabs;
	public HashMap badges;
	public FramedView indicator;

	/**
	 * Adds a new tab to the screen using the specified name and lays out all tabs evenly across the screen width.
	 *
	 * @param txt name of the tab to display.
	 *
	 * @return the created tab.
	 *
	 * @see #selectTab(FramedView)
	 */
	public final FramedView addTab(String txt)
	{
		FramedView btn=new FramedView(getContext(),null,null);
		addView(btn);
		tabs.add(btn);
		TextParams p=new TextParams();
		p.text=txt;
		p.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		TextView label=addTextView(btn,p);
		label.setSingleLine(true);
		label.setEllipsize(TextUtils.TruncateAt.END);
		btn.setOnClickListener(this);
		// Every tab is resized whenever a tab is added. For example, a 360 px width with 16 px
		// side margins and 3 tabs gives (360-32)/3 = 109 px per tab. Integer division drops the 1
		// px remainder.
		int tabWidth=(getBounds().width-ThemeResources.sideMargin*2)/tabs.size();
		for(int i=0;i<tabs.size();i++)
		{
			FramedView bt=(FramedView)tabs.get(i);
			TextView child=(TextView)bt.getChildAt(0);
			// The label is measured at the tab width first, because the tab's height on the next
			// line is taken from the label's measured height.
			FrameParams.setViewFrame(child,new FrameParams(Point2.origin(),FramedView.measureSize(child,tabWidth)));
			bt.setFrameBounds(i*tabWidth+ThemeResources.sideMargin,ThemeResources.spacing,tabWidth,child.getLayoutParams().height);
			FrameParams.centerViewAtPoint(child,bt.getBounds().center());
		}
		// Adding a tab can move the tab row's bottom, so the content below is laid out again.
		layoutContent();
		return btn;
	}

	/**
	 * Selects the given tab and moves the tab indicator under that tab.
	 *
	 * @param btn the tab to select
	 */
	public final void selectTab(FramedView btn)
	{
		// Reselecting the current tab does nothing. The selected tab is also made unclickable
		// below, so clicks on it stop arriving.
		if(btn.isSelected())
			return;
		Iterator it=tabs.iterator();
		while(it.hasNext())
		{
			FramedView bt=(FramedView)it.next();
			((TextView)bt.getChildAt(0)).setTextColor(ThemeResources.colorWhiteAlpha80);
			bt.setSelected(false);
			bt.setClickable(true);
		}
		((TextView)btn.getChildAt(0)).setTextColor(ThemeResources.colorAccent);
		btn.setSelected(true);
		btn.setClickable(false);
		// The indicator is added in initListeners, before any tab. It is brought to the front so
		// tabs added later do not cover it.
		bringChildToFront(indicator);
		// The indicator keeps its own height. It takes the tab's left edge and width and sits half
		// a spacing below the tab.
		indicator.setFrameBounds(btn.getFrame().leftMargin,btn.getFrame().bottom()+ThemeResources.spacing/2,btn.getFrame().width,indicator.getFrame().height);
	}

	/**
	 * Adds, replaces, or hides a badge on the specified tab.
	 *
	 * @param tab the tab on which the badge shall be rendered
	 * @param text the text to display inside the badge: if it is <i>null</i> the badge will be hidden
	 *
	 * @see BadgeView
	 */
	public final void setBadge(FramedView tab,String text)
	{
		if(tab==null)
			return;
		// Tabs not created by addTab are ignored.
		if(!tabs.contains(tab))
			return;
		if(text==null)
		{
			// A null text only hides the badge. The view stays in the map and is reused by the
			// next non-null call.
			if(badges.containsKey(tab))
				((BadgeView)badges.get(tab)).setVisibility(View.GONE);
			return;
		}
		if(!badges.containsKey(tab))
		{
			BadgeView bv=new BadgeView(getContext());
			addView(bv);
			badges.put(tab,bv);
		}
		FrameParams tf=FrameParams.frameOf(((TextView)tab.getChildAt(0)));
		// The label frame is relative to its tab. Adding the tab's left edge gives the badge a
		// screen-level x, while the top stays the label's own.
		tf.leftMargin+=tab.getFrame().leftMargin;
		BadgeView badge=(BadgeView)badges.get(tab);
		badge.setBadge(text);
		badge.moveCenter(tf.right()+badge.getFrame().width/2,tf.topMargin);
		// A badge centred on the label's top can extend above zero. It is shifted down so its top
		// is at zero.
		if(badge.getFrame().topMargin<0)
			badge.setFrame(badge.getFrame().offset(0,-badge.getFrame().topMargin));
		badge.setVisibility(View.VISIBLE);
	}

	/**
	 * Re-layouts the controller's contents, placing the scroll view below the tabs.
	 */
	@Override
	public void layoutContent()
	{
		super.layoutContent();
		if(scrollView!=null&&tabs.size()>0)
		{
			FrameParams sf=FrameParams.frameOf(scrollView);
			sf.topMargin=((FramedView)WorkoutCodes.getFromEnd(1,tabs)).getFrame().bottom();
			sf.topMargin+=ThemeResources.spacing*2;
			sf.height=getBounds().height-sf.topMargin;
			FrameParams.setViewFrame(scrollView,sf);
		}
	}

	/**
	 * Initializes instance variables after parameters have been loaded.
	 *
	 * @param params view parameters passed to the controller
	 */
	@Override
	public void onData(Object params)
	{
		super.onData(params);
		// The tab and badge collections exist only after onData, so addTab and setBadge must not
		// run before it.
		this.tabs=new ArrayList();
		this.badges=new HashMap();
	}

	/**
	 * Sets up the controller and creates the tab indicator.
	 */
	@Override
	public void initListeners()
	{
		super.initListeners();
		addView(indicator=new FramedView(getContext(),null,null));
		indicator.setFrameBounds(0,0,0,(int)(ThemeResources.dpToPx(2)* ThemeResources.sizeScale));
		indicator.setBackgroundColor(ThemeResources.colorAccent);
	}

	/**
	 * Initializes the controller.
	 *
	 * @param context application context
	 * @param frame initial view frame
	 * @param params view parameters
	 */
	public TabbedScreen(Context context,FrameParams frame,Object params)
	{
		super(context,frame,params);
	}
}
