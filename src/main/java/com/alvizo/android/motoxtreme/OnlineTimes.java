/*
 * Keeps the player's online id and name in SharedPreferences and mirrors the server's best times
 * in the local "onlinetimes" table, talking to the score server with form-encoded HTTP POSTs on
 * background threads. The constructor loads url, ID and name, registers the player through SetName
 * when no id is stored, and at most once an hour calls getTopTimes, which replaces the whole table
 * with the server's list. uploadTime stores a new time locally only when it would reach the top
 * ten for its level, then posts it. Database work locks on db; id and name changes lock on this
 * instance, the same monitor uploadTime holds.
 */
package com.alvizo.android.motoxtreme;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OnlineTimes {
	/**
	 * Used when the preferences hold no "ScoreServer" entry.
	 */
	private static final String defaultUrl="http://scores.example/scoreserver";
	private final String url;
    private String ID;
    private String name;
    private final SharedPreferences  settings;
    public String GetName()
    {
    	return name;
    }
    public String GetID()
    {
    	return ID;
    }
    public void SetString(String name)
    {
    	this.name = name;
    }
   	final LevelFinshTimeDB db;  
    /**
     * Requests an id for the given name from the server; ID and name change only after a 200
     * reply, so until then GetID and GetName return the old values.
     */
    public void SetName(final String name)
    {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
				{
					final HttpClient hc =  new DefaultHttpClient();
					final  HttpPost post = new HttpPost(url);
			 		final  List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			 		nvps.add(new BasicNameValuePair("action", "ID"));	
			 		nvps.add(new BasicNameValuePair("name", name));
			 		// On first registration only the action and name are sent; once an id exists
			 		// it goes along with the request.
			 		if(ID != null)	 		
				 		nvps.add(new BasicNameValuePair("id", ID));
			 		post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			 		final HttpResponse rp = hc.execute(post);
			 		if(rp.getStatusLine().getStatusCode() == 200) 
			 		{
			 			String str = EntityUtils.toString(rp.getEntity()).trim();
			 			// The reply body must be a bare integer; if parsing fails the catch ends
			 			// the thread, so fields and preferences stay as they were.
			 			Long id = Long.parseLong(str);
			 			// Holding this monitor keeps uploadTime from reading a new ID paired with
			 			// the old name.
			 			synchronized (OnlineTimes.this) {
			 				ID = id.toString();
			 				OnlineTimes.this.name = name;
			 				SharedPreferences.Editor editor = settings.edit();
			 				editor.putString("ONLINE_ID", ID);   
			 				editor.putString("ONLINE_NAME", name);
			 		        editor.commit();	
			 			}
			 		}
				} catch(Exception e)
	 		    {}
			}
		}).start();
    	//Saves the name in SharedPrefs
    }
    public OnlineTimes(SharedPreferences settings, LevelFinshTimeDB db, boolean refreshDBScores)
    {
    	final long oneHour = 3600000L; 
       	this.db = db;
        this.settings = settings;
        url = settings.getString("ScoreServer", defaultUrl);
        ID = settings.getString("ONLINE_ID", null);
        name = settings.getString("ONLINE_NAME", "anonymous");
        // uploadTime returns immediately while ID is null, so nothing is stored or uploaded until
        // this registration succeeds.
        if(ID == null)
        	SetName(name);
        //Updates DB times if the last update is more than oneHour old 
		long lastUpdate = settings.getLong("ONLINE_Last_update", 0);
		long now = System.currentTimeMillis();   
        // lastUpdate defaults to 0, so the first run with refreshDBScores refreshes; with
        // lastUpdate 1000000, now must exceed 4600000 before the next refresh.
        if(refreshDBScores && oneHour + lastUpdate < now)
        {
	     	   // The stamp is saved before the fetch starts, so a failed fetch still waits a full
	     	   // hour.
	     	   SharedPreferences.Editor editor = settings.edit();
	     	   editor.putLong("ONLINE_Last_update", now);
				editor.commit();
			getTopTimes();
        }
    }
    
    /**
     * Runs while holding this instance's monitor, then the db lock; the server post happens on its
     * own thread after both are released.
     */
    public synchronized void uploadTime(final int level, final int time)
    {   
    	if(ID == null)
    		return;  	
        {
	    	// Shares the db lock with getTopTimes, so a table refresh cannot interleave with the
	    	// check and insert below.
	    	synchronized (db) {
	        	boolean exit = false;
	    		SQLiteDatabase sql =db.getWritableDatabase();   
	    		Cursor cursor = null;
	    		try
	    		{
	    			cursor = sql.query("onlinetimes", new String[]{"leveltime", "username","userid"}, "level=?",
	    					new String[]{""+level}, null,  null, "leveltime ASC", "10");
	    			int stop=0; 
	    			// The query returns at most 10 rows sorted fastest first; nine advances plus
	    			// the moveToNext below land on the tenth row, which exists only when the level
	    			// already has ten times.
	    			while((stop++ < 9) && cursor.moveToNext())
	    			{}
					if (cursor.moveToNext()){
						int tenthtime = cursor.getInt(0);
						// With a tenth-best time of 5000, a time of 6000 sets exit while 5000 or
						// less is inserted; fewer than ten rows always allow the insert.
						if (tenthtime < time){exit = true;}
					}
	    		
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    		finally
	    		{
	                if (cursor != null) {
	                	try{cursor.close();}
	                	catch(Exception e){e.printStackTrace();}
	                }
	    		}
				// Exiting here skips both the local insert and the upload.
				if(exit){
	            	try{sql.close();}catch(Exception e){}
					return;}
				sql.beginTransaction();
	    		
	            try
	            {
	            	// Removes this user's earlier rows for the level, whatever their times, so the
	            	// new time replaces them.
	            	sql.delete("onlinetimes", "level=? and userid=?", new String[]{""+level, ID});
	            	
	            	final DatabaseUtils.InsertHelper ih;    	
	            	ih = new DatabaseUtils.InsertHelper(sql,"onlinetimes");    	
	            	final int levelColumn = ih.getColumnIndex("level");
	            	final int timeColumn = ih.getColumnIndex("leveltime");
	            	final int idColumn = ih.getColumnIndex("userid");
	            	final int nameColumn = ih.getColumnIndex("username");
	            	ih.prepareForInsert();
	        		ih.bind(levelColumn, level);
	        		ih.bind(timeColumn, time); 
	        		ih.bind(idColumn, ID);
	        		ih.bind(nameColumn, name);
	        		ih.execute(); 
	            	// Only reached after the insert succeeds; endTransaction in the finally block
	            	// commits only when this was called, otherwise the delete is rolled back too.
	            	sql.setTransactionSuccessful();
	            	
	            }
	            catch (Exception e)
	            {
	            	e.printStackTrace();
	            }
	            finally
	            {
	            	try{sql.endTransaction();}catch(Exception e){}
	            	try{sql.close();}catch(Exception e){}
	            	
	            }
			}
        }
		 // The upload reads ID when the thread runs, not when uploadTime was called.
		 new Thread(new Runnable() {
				
				@Override
				public void run() {
					try
					{
						final HttpClient hc =  new DefaultHttpClient();
						final  HttpPost post = new HttpPost(url);
				 		final  List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				 		nvps.add(new BasicNameValuePair("action", "TIME"));		 		
				 		nvps.add(new BasicNameValuePair("id", ID));
				 		nvps.add(new BasicNameValuePair("level", ""+level));
				 		nvps.add(new BasicNameValuePair("time", ""+time));
				 		post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				 		final HttpResponse rp = hc.execute(post);
				 		rp.getStatusLine().getStatusCode();
					} catch(Exception e)
		 		    {}
				}
			}).start();
    }

    /**
     * Fetches the top-times list and rebuilds the local table from it on a low-priority background
     * thread.
     */
    private void getTopTimes() {
		final Thread thread = new Thread(new Runnable(){

			@Override
			public void run() {
				String amountStr = ""+GlobalDefines.nopublicAmount; 
				String amountRtn = ""+GlobalDefines.nopublicReturned;
				try
				{
				final HttpClient hc =  new DefaultHttpClient();
				final  HttpPost post = new HttpPost(url);
		 		final  List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		 		nvps.add(new BasicNameValuePair("action", "TOPTIME"));	
		 		nvps.add(new BasicNameValuePair("amount", amountStr));
		 		nvps.add(new BasicNameValuePair("number", amountRtn));
		 		post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		 		final HttpResponse rp = hc.execute(post);
		 		final int state = rp.getStatusLine().getStatusCode();
		 		if(state == 200) 
		 		{
		 				String str = EntityUtils.toString(rp.getEntity()).trim();
			 			String[] lines = str.split("\n");
			 			str = null;
			 			synchronized (db) {
			 			SQLiteDatabase sql =db.getWritableDatabase();
			 			if(sql == null)
			 				return;
			 			//delete
			 			sql.delete("onlinetimes", null,null);
			 			for(int i=0;i<lines.length;i++)
			 			{
			 				String[] tokens = lines[i].split(" ");
			 				lines[i] = null;
			 				// Each line must hold exactly four space-separated fields, e.g. "3
			 				// 45210 17 bob" gives level 3, leveltime 45210, userid 17, username
			 				// bob; a name containing spaces makes the line longer and it is
			 				// skipped.
			 				if(tokens.length==4){
			 				ContentValues values = new ContentValues();
			 				values.put("level", tokens[0]);
			 				values.put("leveltime", tokens[1]);
			 				values.put("userid", tokens[2]);
			 				values.put("username", tokens[3]);
			 				sql.insert("onlinetimes", "level", values);
			 				}
			 			}
			 			lines = null;
			 			sql.close();
			 			sql = null;
			 			}
		 		}
			} catch(Exception e)
	 		{
		
	 		}
				
			}
		});
		// NORM_PRIORITY-2 is priority 3, below the default of 5.
		thread.setPriority(Thread.NORM_PRIORITY-2);
    	thread.start();
		
	}
}
