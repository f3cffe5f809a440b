package com.alvizo.android.motoxtreme;

import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;

/**
 * Keeps the animation running only on the most recently selected view, stopping it on the previous
 * one when the selection moves.
 */
public class AnimatedSelectionListener implements AdapterView.OnItemSelectedListener  {
	private final Animation animation;
	private int last;
	
	public AnimatedSelectionListener(Animation a) {
		animation=a;
		
		last=0;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		View l=parent.getChildAt(last-parent.getFirstVisiblePosition());
		
		if(l!=null) {
			if(last!=pos) {
				l.clearAnimation();
			}
		}

		// Restarts even when the same item is reselected. A gallery that has not laid out its items
		// since its data changed selects with no view.
		if(v!=null) {
			v.startAnimation(animation);
		}
		
		last=pos;
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		View l=parent.getChildAt(last-parent.getFirstVisiblePosition());
		
		if(l!=null) {
			l.clearAnimation();
		}
	}
}
