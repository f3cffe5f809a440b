/*
 * Feeds a Gallery with one card per level, for levels offset+1 through offset+count, each holding
 * a play button, a skip button and the best recorded time. getView inflates a new card and stores
 * it in recordsView by position. updateRecord then reads the level-time table to decide whether
 * the card is locked, whether skip is offered and what time to show. The skip button writes a row
 * with the largest int as its time, calls UseSkipToken on the activity and refreshes every stored
 * card. updateRecord does nothing for a position whose card has not been built yet.
 */
package com.alvizo.android.motoxtreme;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

public class LevelAdapter extends BaseAdapter {
	int mGalleryItemBackground;
	final float pixelScale;
	/**
	 * Number of cards, and also the length of recordsView.
	 */
	protected final int count;
	/**
	 * Added to the 1-based position to get the level number stored in the database; with offset
	 * 10, position 0 is level 11.
	 */
	protected final int offset;

	protected final MotoXtreme motoXtreme;
	private final LevelFinshTimeDB db;
	private final LayoutInflater inflater;
	/**
	 * Last card built for each position; null until getView has run for that position.
	 */
	private final View[] recordsView;
	private final String prefix;
	/**
	 * When false, no card is ever locked and the skip button stays hidden.
	 */
	private final boolean useLocks;

	public LevelAdapter(MotoXtreme motoXtreme, LevelFinshTimeDB db,
			int count, int offset,boolean useLock,String prefix) {
		this.motoXtreme = motoXtreme;
		this.db = db;
		this.prefix=prefix;
		this.inflater = (LayoutInflater) motoXtreme
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		pixelScale = motoXtreme.getResources().getDisplayMetrics().density;
		useLocks=useLock;
		this.count = count;
		this.offset = offset;
		recordsView = new View[count];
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
		// Database level number for this card, which differs from the label below whenever offset
		// is not zero.
		final int levelIndex = pos + 1+offset;
		// The reuse view is ignored, so each call inflates a new card and replaces the stored one
		// for this position.
		View v = inflater.inflate(R.layout.level_view, parent, false);
		recordsView[pos] = v;
		// 200 by 160 dp rounded to whole pixels; at density 1.5 that is 300.5 and 240.5, truncated
		// to 300 by 240.
		v.setLayoutParams(new Gallery.LayoutParams((int) (200 * pixelScale + 0.5f),
				(int) (160 * pixelScale + 0.5f)));
		TextView tv = (TextView) v.findViewById(R.id.text1);
		tv.setText(prefix + " " + (pos + 1));
		Button buttonplay = (Button)v.findViewById(R.id.buttonplay);
		buttonplay.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				motoXtreme.LoadLevel(pos + 1+offset);
			}
		});
		
		Button buttonskip = (Button)v.findViewById(R.id.buttonskip);
		buttonskip.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//skip token
				ContentValues values = new ContentValues();
				values.put("level", levelIndex);
				values.put("time", System.currentTimeMillis()); 
				// Integer.MAX_VALUE is above the 5999999 cutoff in updateRecord, so this row marks
				// the level done and is shown as Skipped; any real finish sorts ahead of it in the
				// ASC query.
				values.put("leveltime", Integer.MAX_VALUE);
				values.put("username", "skip");
				db.getWritableDatabase().insert(LevelFinshTimeDB.LEVELTIME_TABLE_NAME, null, values);
				motoXtreme.UseSkipToken();
				// All cards are refreshed because the next card's lock depends on this level now
				// having a row.
				updateAllRecords();
			}
		});
		
		updateRecord(pos);


		return recordsView[pos];
	}

	public void updateAllRecords() {
		for (int i = 0; i < count; i++) {
			updateRecord(i);
		}
		this.notifyDataSetChanged();
	}

	public void updateRecord(final int pos) {
		final int levelIndex = pos + 1+offset;
		if (recordsView[pos] == null)
			return;
		String time_string = "--:--.---";
		// Locks on the helper so concurrent updates don't interleave their reads of the same
		// database.
		synchronized (db) {
			SQLiteDatabase sq = db.getReadableDatabase();
			boolean locked = false;
			// The first card of an adapter is never locked; every other card needs at least one
			// row for the level just before it.
			if(pos > 0 && useLocks)
			{
				Cursor cursor = sq
					.query(LevelFinshTimeDB.LEVELTIME_TABLE_NAME,
							new String[] { LevelFinshTimeDB.LEVELTIME_COL },
							LevelFinshTimeDB.LEVEL_COL + "=?",
							new String[] { ""+(levelIndex-1) }, null, null, "leveltime ASC", "1");
				if (cursor.isAfterLast()){
					// previous level has no record, so this one stays locked
					locked=true;
				}
				cursor.close();
			}
			if (locked) {
				recordsView[pos].findViewById(R.id.lockimageview).setVisibility(View.VISIBLE);
				recordsView[pos].findViewById(R.id.buttonplay).setVisibility(View.GONE);
				recordsView[pos].findViewById(R.id.buttonskip).setVisibility(View.GONE);
				recordsView[pos].findViewById(R.id.text2).setVisibility(View.GONE);
			}else
			{
				recordsView[pos].findViewById(R.id.lockimageview).setVisibility(View.GONE);
				recordsView[pos].findViewById(R.id.buttonplay).setVisibility(View.VISIBLE);
				// Fastest time for this level, limited to one row.
				Cursor cursor = sq
					.query(LevelFinshTimeDB.LEVELTIME_TABLE_NAME,
							new String[] { LevelFinshTimeDB.LEVELTIME_COL },
							LevelFinshTimeDB.LEVEL_COL + "=?",
							new String[] { ""+levelIndex }, null, null, "leveltime ASC", "1");
				if (cursor.isAfterLast()){
					//level not completed
					if(motoXtreme.GetSkipTokenCount()>0&&useLocks) 
						recordsView[pos].findViewById(R.id.buttonskip).setVisibility(View.VISIBLE);
					else
						recordsView[pos].findViewById(R.id.buttonskip).setVisibility(View.GONE);
				}else
				{
					//Level is completed
					recordsView[pos].findViewById(R.id.buttonskip).setVisibility(View.GONE);
					// Moves from before the first row onto the single fetched row.
					cursor.moveToNext();
					long time = cursor.getLong(0);
					if(time>5999999L)  //skipped with a token
					{
						time_string ="Skipped";
					}else
					{
						// For example 83456 ms gives 1 minute, 23 seconds and 456 ms, shown as
						// 01:23.456.
						long mins = time / 60000;
						long secs = (time / 1000) % 60;
						long ms = time % 1000;

						time_string = String.format("%02d:%02d.%03d", mins, secs,
							ms);
					}
				}
				try{
					cursor.close();
					sq.close();
				}catch(Exception ex){
				}
			}
			// Runs in both branches, so a locked card ends up showing the placeholder time in
			// text2.
			TextView tv_time = (TextView) recordsView[pos].findViewById(R.id.text2);
			tv_time.setText(time_string);
			tv_time.setVisibility(View.VISIBLE);

		}
	}

}
