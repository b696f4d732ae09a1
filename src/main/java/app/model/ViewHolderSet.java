/*
 * Collects views for a TrainingSession owner and holds two directly referenced views; addView
 * skips null.
 */
package app.model;

import android.view.View;

import java.util.ArrayList;

public final class ViewHolderSet {
	public final ArrayList views;
	public TrainingSession owner;
	public View first;
	public View second;

	public ViewHolderSet(){
		this.views = new ArrayList();
	}
	
	final public void addView(View v){
		if(v == null){
			return;
		}
		this.views.add(v);
	}
}
