/*
 * Supplies the four cards of the main menu Gallery, each a text label over an image: training
 * levels, levels, records and settings. getView inflates a new card on every call, sizes it to 200
 * by 160 dp and picks the label and image from the position.
 */
package com.alvizo.android.motoxtreme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

public class MainSelectAdapter extends BaseAdapter {

	/**
	 * Fixed card count; positions 0 to 3 match the cases of the switch in getView.
	 */
	final private static int count = 4; 
	final float pixelScale;
	private final LayoutInflater inflater;
	private final View[] recordsView;
	MainSelectAdapter(Context motoXtreme){
		recordsView = new View[count];
		this.inflater = (LayoutInflater) motoXtreme
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	pixelScale = motoXtreme.getResources().getDisplayMetrics().density;
	}
	public int getCount() {
		return count;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int pos, View reuse, ViewGroup parent) {
		View v = inflater.inflate(R.layout.main_select_view, parent, false);
		recordsView[pos] = v;
		// Same rounding as LevelAdapter's cards, so both galleries use items of the same size.
		v.setLayoutParams(new Gallery.LayoutParams((int) (200 * pixelScale + 0.5f),
				(int) (160 * pixelScale + 0.5f)));
		TextView tv = (TextView) v.findViewById(R.id.text1);
		ImageView ib =  (ImageView)v.findViewById(R.id.buttonselect);
		switch(pos)
		{
		case 0:
			tv.setText("Training Levels");
			ib.setImageResource(R.drawable.trainingbike);
			break;
		case 1:
			tv.setText("Levels");
			ib.setImageResource(R.drawable.levelbike);			break;			
		case 2:
			tv.setText("Records");
			ib.setImageResource(R.drawable.trophy);
			break;		
		case 3:
			tv.setText("Settings");
			ib.setImageResource(R.drawable.setting);
			break;
		}
		// Keeps the image from taking focus inside the card.
		ib.setFocusable(false);
		return v;
	}
}
