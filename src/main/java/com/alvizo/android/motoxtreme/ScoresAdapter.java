/*
 * Colours the lines of a string list. A line containing the given score string is drawn in the
 * given colour with a glow of that colour. A line ending in "]" is drawn red, and any other line
 * is white; both use a black shadow. The six constructors pass their arguments to ArrayAdapter and
 * store the score and colour. All styling happens in getView, which restyles the row built by the
 * superclass.
 */
package com.alvizo.android.motoxtreme;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ScoresAdapter extends ArrayAdapter<String> {
	
	/**
	 * Matched as a substring anywhere in a line, not as a whole line.
	 */
	final String myScore;
	final int color;
	
	/**
	 * The constructors mirror ArrayAdapter's and add the score to highlight and its colour.
	 */
	public ScoresAdapter(Context context, int textViewResourceId,
			String myScore, int mColor) {
		super(context, textViewResourceId);
		this.myScore=myScore;
		color=mColor;
	}

	public ScoresAdapter(Context context, int resource,
			int textViewResourceId, String myScore, int mColor) {
		super(context, resource, textViewResourceId);
		this.myScore=myScore;
		color=mColor;
	}

	public ScoresAdapter(Context context, int textViewResourceId,
			String[] objects, String myScore, int mColor) {
		super(context, textViewResourceId, objects);
		this.myScore=myScore;
		color=mColor;
	}

	public ScoresAdapter(Context context, int textViewResourceId,
			List<String> objects, String myScore, int mColor) {
		super(context, textViewResourceId, objects);
		this.myScore=myScore;
		color=mColor;

	}

	public ScoresAdapter(Context context, int resource,
			int textViewResourceId, String[] objects, String myScore, int mColor) {
		super(context, resource, textViewResourceId, objects);
		this.myScore=myScore;
		color=mColor;

	}

	public ScoresAdapter(Context context, int resource,
			int textViewResourceId, List<String> objects, String myScore, int mColor) {
		super(context, resource, textViewResourceId, objects);
		this.myScore=myScore;
		color=mColor;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// Each row is treated as a TextView itself.
		TextView tv2 = (TextView)v;
		if (tv2!=null)
		{
			// The own-score test runs first, so a line with the score wins even if it also ends in
			// "]".
			if (tv2.getText().toString().contains(myScore))
			{
				tv2.setTextColor(color);
				// Glow of radius 10 in the highlight colour, centred with no offset.
				tv2.setShadowLayer(10, 0, 0, color);
			}
			else
			{
				if (tv2.getText().toString().endsWith("]"))
				{
					tv2.setTextColor(Color.RED);
					tv2.setShadowLayer(10, 0, 0, Color.BLACK);
				}
				else
				{
					// Every branch sets both colour and shadow, so a recycled row never keeps an
					// earlier style.
					tv2.setTextColor(Color.WHITE);
					tv2.setShadowLayer(10, 0, 0, Color.BLACK);
				}
			}
		}
		return v;
	}
}
