/*
 * Supplies one Gallery page per level, each listing up to ten online times for that level, lowest
 * first. getView inflates or reuses a record_view, sizes it in density-scaled pixels and titles it
 * with the level number (position plus one). It then queries the onlinetimes table while holding a
 * lock on the shared database helper, fills one row per result and blanks the unused rows. Rows
 * whose user id equals the id reported by OnlineTimes are drawn green, all others white. The level
 * count, database helper and OnlineTimes source are fixed at construction.
 */
package com.alvizo.android.motoxtreme;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

public class RecordAdapter extends BaseAdapter {
	    private final LayoutInflater inflater;
	    private final int count;
	    private final LevelFinshTimeDB db;
	    /**
	     * Row ids in display order; the query's limit of 10 equals this array's length, so the row
	     * index never runs past the end.
	     */
	    final static int RecordItemIds[] = { R.id.record1,
											 R.id.record2,
											 R.id.record3,
											 R.id.record4,
											 R.id.record5,
											 R.id.record6,
											 R.id.record7,
											 R.id.record8,
											 R.id.record9,
											 R.id.record10 };
	    /**
	     * Screen density factor, used to turn the 274 by 235 page size into pixels.
	     */
	    final float pixelScale;
	    final OnlineTimes onlinetimes;
	    
	    public RecordAdapter(MotoXtreme context, LevelFinshTimeDB inDB, int levelCount,OnlineTimes mOnlinetimes){
	    	super();
	    	
	    	onlinetimes = mOnlinetimes;
	    	count = levelCount;
	    	db = inDB;
	        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        Resources r = context.getResources();
	        pixelScale = r.getDisplayMetrics().density;            
	    }
	    
		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Items are just their position; the level shown is position plus one.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
				
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.record_view, parent, false);
            }
            
            // Converts dp to pixels with rounding: at density 1.5, 274 becomes (int)411.5 = 411
            // and 235 becomes (int)353.0 = 353.
            android.widget.Gallery.LayoutParams layout = new Gallery.LayoutParams((int) (274 * pixelScale + 0.5f),
                    (int) (235 * pixelScale + 0.5f));    
            v.setLayoutParams(layout);
            
            final TextView recordHeading =(TextView)v.findViewById(R.id.record_heading);
            recordHeading.setText("Level "+(position+1));
            
            // Serialises use of the helper across callers, since the connection is opened here and
            // closed at the end of this block.
            synchronized (db) {

                int level = position+1;
                SQLiteDatabase sql = db.getReadableDatabase();
                    
    	        Cursor timesLog = null;
    	        
	        	// On a query failure the trace is printed and timesLog stays null, so neither
	        	// filling nor clearing runs and a recycled view keeps its old rows.
	        	try {
    	            timesLog = sql.query("onlinetimes",
    	                    new String[] { "leveltime","username","userid" }, 
    	                    "level=?",
    	                    new String[] { "" + level }, 
    	                    null, 
    	                    null, 
    	                    "leveltime ASC", 
    	                    "10");
	        	} catch (Exception e) {
	        		e.printStackTrace();

	        	}
                
                if (timesLog != null) {
	                int recordItemIt=0;
	                
		            while (timesLog.moveToNext()) {
		            	
		            	View l = v.findViewById(RecordItemIds[recordItemIt]);

		            	TextView tv_name = (TextView)l.findViewById(R.id.record_name);
		            	TextView tv_time = (TextView)l.findViewById(R.id.record_time);
		            	
		            	int time = timesLog.getInt(0);
		            	// Splits the milliseconds: 83456 gives 1 minute, 83 % 60 = 23 seconds and
		            	// 456 ms, shown as 01:23.456.
		            	long minutes = (time) / (60 * 1000); 
		                long seconds = ((time) / 1000) % 60; 
		                long milseconds = (time) % 1000;
		                tv_time.setText(String.format("%02d:%02d.%03d", minutes, seconds, milseconds));
		                tv_name.setText(""+(recordItemIt+1)+") "+ timesLog.getString(1));
		                
		                String id = timesLog.getString(2);
		                
		                // Both ids must be non-null; compareTo returning 0 means the strings are
		                // equal, marking the player's own entry.
		                if (id != null && onlinetimes.GetID() != null && id.compareTo(onlinetimes.GetID())==0)
		                {
		                	tv_time .setTextColor(Color.GREEN);
		                	tv_name .setTextColor(Color.GREEN);
		                }
		                else
		                {
		                	// White is set explicitly because a recycled view may still be green
		                	// from another level.
		                	tv_time.setTextColor(Color.WHITE);
			                tv_name.setTextColor(Color.WHITE);
		                }
		                recordItemIt++;  
		            }
	                
	                // Clear the remaining slots of a recycled view
	                while (recordItemIt < RecordItemIds.length)
	                {
		            	View l = v.findViewById(RecordItemIds[recordItemIt]);
		               	TextView tv_name = (TextView)l.findViewById(R.id.record_name);
		            	TextView tv_time = (TextView)l.findViewById(R.id.record_time);

	                	tv_time.setText("");
		                tv_name.setText("");
	                	recordItemIt++;
	                }
	                // The cursor and the database are closed on every call, so each getView
	                // reopens them.
	                timesLog.close();
	            }
                sql.close();
            }
            return v;
		}
	}
