/*
 * A framed button whose look, children and size all depend on the ShapeKind in the ViewSpec it
 * receives as data. onData stores that spec. initListeners builds the children for the shape: a
 * title label, an image view, a circular container or an icon glyph. updateLayout sizes the frame
 * around the measured title and image, and relayout places the children inside it. Touch, enabled
 * and selected changes go through onUpdate, which sets the alpha and, for the border shape,
 * redraws the outline. Every method reads params.shape, so each relies on onData having stored the
 * spec first.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.ui.theme.IconName;
import app.ui.theme.IconTypefaces;
import app.ui.theme.ThemeResources;

import static app.ui.theme.ThemeResources.boldTypeface;
import static app.ui.theme.ThemeResources.colorAccent;
import static app.ui.theme.ThemeResources.colorBackgroundDark;
import static app.ui.theme.ThemeResources.colorBlack;
import static app.ui.theme.ThemeResources.colorWhite;
import static app.ui.theme.ThemeResources.colorWhiteAlpha80;
import static app.ui.theme.ThemeResources.spacing8;
import static app.ui.theme.ThemeResources.regularTypeface;
import static app.ui.theme.ThemeResources.sizeScale;
import static app.ui.theme.ThemeResources.dpToPx;
import static app.ui.theme.ThemeResources.textSize14;
import static app.ui.theme.ThemeResources.textSize16;
import static app.ui.theme.ThemeResources.textSize18;
import static app.ui.theme.ThemeResources.textSize22;
import static app.ui.theme.ThemeResources.textSize28;

public final class ButtonView extends FramedView {
	/**
	 * The spec from onData. Its shape chooses every branch below, and initListeners writes
	 * marginStart and marginTop into this same object, which updateLayout then reads as padding.
	 */
	public  ViewSpec params;
	public  ViewSpec getParameters(){return params;}
	
	public  ImageView viewImage;
	public  ImageView getViewImage(){return viewImage;}
	public  void setImageScaleType(ImageView.ScaleType scaleType){viewImage.setScaleType(scaleType);}
	
	// holds the image for the circle shape
	public  FramedView container;
	
	public  BitmapDrawable image;
	/**
	 * The cast means a resource that is not a BitmapDrawable throws ClassCastException.
	 */
	public  void setImage(int resId){ setImage((BitmapDrawable)getContext().getResources().getDrawable(resId)); } 
	/**
	 * Stores the image, lets updateImage create or retint the image view, then resizes the frame
	 * and places the children.
	 */
	public  void setImage(BitmapDrawable input){
		image=input;
		updateImage();
		updateLayout();
		relayout();
	}
	
	public  TextView labelTitle;
	public  TextView getLabelTitle(){return labelTitle;}
	
	/**
	 * A null resource id passes a null title through instead of failing the lookup.
	 */
	public  void setTitle(Integer input){setTitle(input!=null?getContext().getResources().getString(input):null);}
	public  void setTitle(String title){
		if(labelTitle != null)
			labelTitle.setText(title);
		
		// The icon shape fits its frame to the glyph once, when it is built.
		if(params.shape!=ShapeKind.icon)
			updateLayout();
	}
	
	@Override
	public void setEnabled(boolean input)               { super.setEnabled(input); onUpdate(); }
	@Override
	public void setSelected(boolean input)              { super.setSelected(input); updateImage(); onUpdate(); }
	public void setTitleColor(int input)                { labelTitle.setTextColor(input); }
	@Override
	public void setBackgroundColor(int input){
		if(params.shape==ShapeKind.rounded||params.shape==ShapeKind.roundedBorder||params.shape==ShapeKind.badge){
			GradientDrawable drawable=new GradientDrawable();
			if(params.shape==ShapeKind.badge) drawable.setCornerRadius(getBounds().height/4f);
			else                              drawable.setCornerRadius(getBounds().height/2f);
			drawable.setColor(input);
			
			if(params.shape==ShapeKind.roundedBorder)
				drawable.setStroke(dpToPx(1f), ThemeResources.colorAccent);
			
			setBackground(drawable);
		}
		else 
			super.setBackgroundColor(input);
	}
	public void setImageColor(int input)                { viewImage.setColorFilter(input); }
		
	public ShapeKind getType(){return params.shape;}
	
	// true while a touch is held down
	public boolean pressed;
	
	public ButtonView(Context context,
					  FrameParams frame,
					  Object data){
		super(context,frame,data);
	}
	
	@Override
	public final void onData(Object input){
		// Any input that is not a ViewSpec throws ClassCastException here.
		this.params=(ViewSpec)input;
	}
	
	@Override
	public final void initListeners(){
		super.initListeners();
		
		switch(params.shape){
		case image:
			// Only an image view is created; relayout stretches it over the bounds.
			addView(viewImage=new ImageView(getContext()));
			viewImage.setScaleType(ImageView.ScaleType.CENTER);
			break;
			
		case textDefault:{
			Context context=getContext();
			TextParams data=new TextParams();
			data.textColor=colorBlack;
			data.typeface =boldTypeface;
			data.gravity=Gravity.CENTER;
			
			// Height only, at 36 dp scaled; the width stays 0 until updateLayout measures the
			// title.
			setFrameBounds(0,0,0,dpToPx((int)(36* sizeScale)));
			setBackgroundColor(colorAccent);
			labelTitle=addText(context,this,data);
			
			// This reads the height set by setFrameBounds above, so that call must come first. A
			// 72 px height gives marginStart 36 + spacing8.
			params.marginStart=getBounds().height/2;
			params.marginStart+=spacing8;
			
			break;
		}
		
		case text:{
			Context context=getContext();
			TextParams data=new TextParams();
			data.textColor=colorAccent;
			data.typeface =boldTypeface;
			data.textSize =textSize18;
			data.gravity=Gravity.CENTER;
			labelTitle=addText(context,this,data);
			break;
		}
		
		case border:{
			setFrameBounds(0,0,0,dpToPx((int)(36* sizeScale)));
			setBackgroundColor(colorBackgroundDark);
			
			Context context=getContext();
			TextParams data=new TextParams();
			data.textColor=colorAccent;
			data.typeface =boldTypeface;
			data.gravity=Gravity.CENTER;
			labelTitle=addText(context,this,data);
			
			// Four spacing8 units of horizontal margin, which updateLayout applies around the
			// title.
			params.marginStart=spacing8*4;
			break;
		}
		
		case action:{
			// Height is 70 dp multiplied by sizeScale and truncated; the width comes from the
			// layout.
			setFrameBounds(0,0,0,(int)(dpToPx(70f) * sizeScale));
			
			GradientDrawable drawable=new GradientDrawable();
			drawable.setColor(colorAccent);
			drawable.setStroke(dpToPx(1f),colorBlack);
			setBackground(drawable);
			
			Context context=getContext();
			TextParams data=new TextParams();
			data.textColor=colorBlack;
			data.typeface =boldTypeface;
			data.textSize =textSize22;
			data.gravity=Gravity.CENTER;
			labelTitle=addText(context,this,data);
			break;
		}
							
		case maxImageWithItalicLabel:{
			Context context=getContext();
			TextParams data=new TextParams();
			data.textColor=colorAccent;
			data.typeface =regularTypeface;
			data.textSize =textSize16;
			data.gravity=Gravity.CENTER;
			labelTitle=addText(context,this,data);
			break;}	
		
		case circle:{
			// The container is a square whose side is 70 dp times the spec scale and sizeScale.
			addView(container=new FramedView(getContext(),null,null));
			container.setFrameBounds(0,0,
					dpToPx((int)(70*params.scale*sizeScale)),
					dpToPx(    70*params.scale*sizeScale));
			
			GradientDrawable drawable=new GradientDrawable();
			// Radius is half the width, which turns the square into a circle.
			drawable.setCornerRadius(container.getBounds().centerX());
			drawable.setColor(colorAccent);
			container.setBackground(drawable);
			
			container.addView(viewImage=new ImageView(getContext()));
			viewImage.setLayoutParams(container.getBounds());
			viewImage.setScaleType(ImageView.ScaleType.CENTER);
			
			Context context=getContext();
			TextParams data=new TextParams();
			data.textSize =textSize14;
			data.textColor=colorAccent;
			
			// Created with no parent; updateLayout attaches it only when it has text.
			labelTitle=addText(context,null,data);
			
			// When the spec names an icon, its glyph is drawn in black over the circle and centred
			// in it.
			if(params.alignment!=IconName.unknown){
				Context context1=getContext();
				TextParams data1=new TextParams();
				data1.text     =IconTypefaces.glyphFor(params.alignment);
				data1.typeface =IconTypefaces.typefaceFor(params.alignment);
				data1.textSize =textSize28*params.scale;
				data1.textColor=colorBlack;
				TextView glyph=addText(context1,container,data1);
				
				FrameParams.centerViewAtPoint(glyph,container.getBounds().center());
			}
			
			updateLayout();
			break;
		}
		
		case iconWithLabel:{
			this.labelTitle=addText(getContext(),this,new TextParams());
			params.marginTop=spacing8/2;
			params.marginStart=spacing8;
			break;
		}
		
		case badge:{
			Context context=getContext();
			TextParams data=new TextParams();
			data.gravity=Gravity.CENTER;
			data.textColor=colorWhite;
			labelTitle=addText(context,this,data);
			break;
		}
			
		case icon: case iconButton:{
			Context context=getContext();
			TextParams data=new TextParams();
			// For icons, the typeface comes from the spec alignment and the text size from
			// cornerRadius. The colour is fillColor, or white when that is null.
			data.typeface =IconTypefaces.typefaceFor(params.alignment);
			data.textSize =params.cornerRadius;
			data.gravity=Gravity.CENTER;
			data.textColor=params.fillColor!=null?params.fillColor:colorWhite;
			labelTitle=addText(context,this,data);
			
			setTitle(IconTypefaces.glyphFor(params.alignment));
			// setTitle skips sizing for the icon shape, so this call is its single sizing pass.
			updateLayout();
			
			break;
		}
			
		case rounded:
		case roundedBorder:{
			// A pill: the accent filled with dark text, or outlined in the accent with accent
			// text. Its height is set first, since the corner radius is half of it.
			Context context=getContext();
			TextParams data=new TextParams();
			data.textColor=params.shape==ShapeKind.rounded?colorBlack:colorAccent;
			data.typeface =boldTypeface;
			data.gravity=Gravity.CENTER;
			
			setFrameBounds(0,0,0,dpToPx((int)(36* sizeScale)));
			setBackgroundColor(params.shape==ShapeKind.rounded?colorAccent:colorBackgroundDark);
			labelTitle=addText(context,this,data);
			params.marginStart=getBounds().height/2;
			break;
		}
		default:      break;
		}
		
		// Children are made non-clickable so touches reach this view's onTouchEvent and its press
		// state.
		if(container!=null) container.setClickable(false);
		if(viewImage!=null){
			viewImage.setScaleType(ImageView.ScaleType.CENTER);
			viewImage.setClickable(false);
		}
	}

	@Override
	public final void onUpdate(){
		// Disabled gives 0.3 whatever the press state; enabled gives 0.75 while pressed and 1
		// otherwise.
		setAlpha(isEnabled()?(pressed?0.75f:1):0.3f);
		
		// Border buttons show selection with an accent outline and accent title; unselected ones
		// get a white outline and a white title at 80% alpha.
		if(params.shape == ShapeKind.border){
			GradientDrawable drawable=new GradientDrawable();
			drawable.setColor(colorBackgroundDark);
			drawable.setStroke(dpToPx(1f),isSelected()?colorAccent:colorWhite);
			setBackground(drawable);
			labelTitle.setTextColor(isSelected()?colorAccent:colorWhiteAlpha80);
		}
	}
	public final void updateImage(){
		// The image view is created lazily once an image exists; with neither, there is nothing to
		// do.
		if(viewImage==null&&image!=null) addView(viewImage=new ImageView(getContext()));
		if(viewImage==null) return;
		
		BitmapDrawable drawable=null;
		// Selection changes only the colour filter, not the bitmap shown.
		if(isSelected()){
			drawable=image;
			viewImage.setColorFilter(colorAccent);
		} else {
			drawable=image;
			viewImage.clearColorFilter();
		}
		
		// A null image shows a transparent fill instead of the previous bitmap.
		if(drawable==null) viewImage.setImageResource( android.R.color.transparent );
		else {
			viewImage.setImageBitmap(drawable.getBitmap());
			// Rounded buttons size just the image view to the bitmap. Other non-circle shapes
			// whose frame width is still 0 take the bitmap's intrinsic size as their whole frame.
			if(params.shape==ShapeKind.rounded)
				viewImage.setLayoutParams(new FrameParams(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight()));
			else if(params.shape!=ShapeKind.circle&&getFrame().width==0){
				setFrame(new FrameParams(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight()));
				viewImage.setLayoutParams(getBounds());
			}
		}
	}
	
	// sizes the frame to fit the title (and image) according to the shape
	public final void updateLayout(){
		if((   params.shape == ShapeKind.text
			 ||params.shape == ShapeKind.textDefault
		     ||params.shape==ShapeKind.rounded
			 ||params.shape==ShapeKind.roundedBorder
			 ||params.shape==ShapeKind.icon
			 ||params.shape==ShapeKind.border)){
			
			if((   params.shape == ShapeKind.text
				 ||params.shape == ShapeKind.textDefault
				 ||params.shape==ShapeKind.rounded
				 ||params.shape==ShapeKind.roundedBorder
				 ||params.shape==ShapeKind.icon
				 ||params.shape==ShapeKind.border)){
				
				// The title is measured against the parent's width, or 0 when not attached, and
				// placed at the origin.
				this.labelTitle.setLayoutParams(
						             new FrameParams(
									 Point2.origin(),
								     measureSize(labelTitle,getParent()!=null?FrameParams.fromView((View)getParent()).width:0)));
	
				// This local params is the view frame and hides the field, so the spec is reached
				// through this.params below.
				FrameParams params=getFrame();
				params.width=labelTitle.getLayoutParams().width;
				// With an image, width becomes title plus image plus two spacing8. For example, a
				// 100 px title and a 48 px image with spacing8 of 16 give 180.
				if(this.viewImage!=null&&this.viewImage.getDrawable()!=null){
					int width =params.width +=  FrameParams.frameOf(viewImage).width;
					params.width=width+spacing8*2;
				}
				
				// Rounded and roundedBorder keep the 36 dp height set in initListeners; the other
				// shapes take the title's height.
				if(this.params.shape==ShapeKind.text
				  ||this.params.shape==ShapeKind.textDefault
				  ||this.params.shape==ShapeKind.icon
			      ||this.params.shape==ShapeKind.border)
					params.height=labelTitle.getLayoutParams().height;
				
				// The spec margins set in initListeners are applied here, so changing them changes
				// the button's final size.
				setFrame(params.inset(-this.params.marginStart,-this.params.marginTop));
			}
			relayout();
		}
		
		if(params.shape==ShapeKind.circle){
			removeView(labelTitle);
				// An empty title is left detached so it takes no place in the circle layout.
				if(this.labelTitle.getText()!=null && this.labelTitle.getText().length()>0){
					addView(labelTitle);
				this.labelTitle.setLayoutParams(
						new FrameParams(
								new Point2(0,container.getFrame().bottom()+spacing8/2),
								measureSize(this.labelTitle,0)));
			}
			
			FrameParams params=getFrame();
			
			// Width is the larger of the circle plus two marginStart and the title width. Height
			// is two marginTop plus the lower of the two bottoms. For example, a 140 px circle and
			// a 180 px wide title ending at 188 with zero margins give 180 by 188.
			params.width=Math.max(container.getFrame().width+this.params.marginStart*2,
									   (labelTitle!=null
									   ?labelTitle.getLayoutParams().width:
									   0));
			
			params.height=this.params.marginTop*2+Math.max(container.getFrame().bottom(),
														   (labelTitle!=null
														   ?FrameParams.frameOf(labelTitle).bottom()
														   :0));
			setFrame(params);
			
			// The circle is centred horizontally below the top margin, and the title is centred
			// just above the bottom margin.
			container.moveCenter(getBounds().centerX(),container.getFrame().height/2+this.params.marginTop);
			FrameParams.centerViewAt(labelTitle,getBounds().centerX(),getBounds().height-labelTitle.getLayoutParams().height/2-this.params.marginTop);
		}
		
		if(params.shape == ShapeKind.badge){
			// The badge label is measured without a width limit, then adjusted by spacing8
			// fractions. The frame takes that label's width and height.
			this.labelTitle.setLayoutParams(new FrameParams(Point2.origin(),measureSize(labelTitle,0)).inset(-spacing8/2,-spacing8/4).offset(spacing8,spacing8/2));
			
			FrameParams params=getFrame();
			params.width =labelTitle.getLayoutParams().width;
			params.height=labelTitle.getLayoutParams().height;
			setFrame(params);
		}
		
		relayout();
	}
	
	@Override
	public final void relayout(){
		// Places the children inside the frame that updateLayout has already sized.
		switch(params.shape){
		case textDefault:{
			int marginStart=params.marginStart;
			// The image sits at marginStart, centred vertically, and the title starts two spacing8
			// after it. For example, marginStart 52, a 48 px image and spacing8 16 put the title's
			// left edge at 132; at a 72 px height the image's top margin is 12.
			if(viewImage!=null){
				FrameParams visible=FrameParams.frameOf(viewImage); 
				
				visible.leftMargin=marginStart;
				visible.topMargin =(getBounds().height-visible.height)/2;
				viewImage.setLayoutParams(visible);
				marginStart+=spacing8*2+visible.width;
				
				FrameParams.centerViewAt(labelTitle,
						     marginStart+labelTitle.getLayoutParams().width/2,
						     getLayoutParams().height/2);
			}
			else
				labelTitle.setLayoutParams(getBounds());
			break;
		}

		case border:
			labelTitle.setLayoutParams(getBounds());
			break;
		
		case action:
			// The title fills the bounds, inset by spacing8 on each side.
			labelTitle.setLayoutParams(new FrameParams(Point2.origin(),getBounds().toSize()).inset(spacing8,spacing8));
			break;
			
		case image:
			// Relies on initListeners having created the image view for this shape.
			viewImage.setLayoutParams(getBounds());
			break;
			
		// Circle children are placed by updateLayout instead.
		case circle:
			break;
			
		default:
			// centre the title in the view
			if(labelTitle!=null)
				FrameParams.centerViewAt(labelTitle,
							 getLayoutParams().width /2,
							 getLayoutParams().height/2);
			break;
		}
	}
	
	@Override
    public final boolean onTouchEvent(MotionEvent e){
		// Only clickable buttons track presses: down sets pressed and up or cancel clears it, each
		// refreshing the alpha. The event always goes on to the superclass, so click handling
		// still runs.
		if(isClickable()){
			switch(e.getAction()){
			case MotionEvent.ACTION_DOWN:
				pressed=true;
				onUpdate();
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressed=false;
				onUpdate();
				break;
				
			default: break;
			}
		}
		
		return super.onTouchEvent(e);
	}
}
