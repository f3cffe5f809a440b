/*
 * Runs the game's frame loop as a state machine: each run call dispatches on state, then writes
 * the elapsed-time digits into the timer text. Start enters COUNTDOWN with mLastTime three seconds
 * ahead; StateCountDown shows the remaining seconds and switches to RUNNING once that time passes,
 * after which StateRunning steps every renderable in fixed increments until mLastTime catches up
 * with the scaled clock. setState reports each real state change to the EventManager and starts,
 * mutes or stops sound 4. timer, countDown and fps must be assigned, and setRenderables called,
 * before run, Pause or Start.
 */
package com.alvizo.android.motoxtreme;

import android.os.SystemClock;

public class Physics implements Runnable{
	public static final int PAUSE = 0;
	public static final int RUNNING = 1;
	public static final int FAIL = 2;
	public static final int COMPLETE = 3;
	public static final int COUNTDOWN = 4;
	public int state;
	public long accumulativeTime;
    private long mLastTime;
	private final double timeMulti;
    private Renderable[] mRenderables; 
    public Text timer;
    public Text countDown;
    public Text fps;
    public byte[] timeArray;
    public byte[] countDownArray;
    public byte[] fpsArray;
    private final SoundManager soundManager;
    public boolean clearForces = true;
    
    private static final long maxStep = 50;
    /**
     * Length of the countdown in milliseconds, also the furthest mLastTime may run ahead of the
     * clock in StateRunning.
     */
    final int delayCount = 3000;
    final int MaxCount = 30;
    /**
     * Thirty frames times 1000 ms; dividing it by the summed frame time gives frames per second.
     */
    final long onesec=MaxCount*1000L;
    int fpsCount=0;
    long fpsTime=0;
    final EventManager eventManager;
    public Physics(EventManager eventManager, SoundManager soundManager, double timeMulti)
    {
    	//Initial setup 
    	this.eventManager = eventManager;    	
    	timeArray ="00:00.00".getBytes();
    	countDownArray = "Pause".getBytes();
    	fpsArray ="30".getBytes();
    	this.soundManager =soundManager;
    	this.timeMulti = timeMulti;
    	this.setState(Physics.PAUSE);
    }
    
    /**
     * Each loop step advances the game clock by 3 ms while objects integrate over 0.001 s.
     */
    static final long timeDeltaMilliSeconds = 3;
    static final double timeDeltaSeconds = 0.001;
	long lastCountDown;
	/**
	 * Calling with the current state does nothing, so events and sounds fire only on a change.
	 */
	public void setState(final int newState) {
		if (state != newState){
			state = newState;
			switch (state){
			case PAUSE:
				eventManager.triggerEvent(EventManager.PAUSE);
				soundManager.setVolume(4, 0.0f);
				break;
			case RUNNING:
				eventManager.triggerEvent(EventManager.START);
	    	break;
			case FAIL:
				eventManager.triggerEvent(EventManager.FAIL);
				soundManager.stopSound(4);
				break;
			case COMPLETE:
				eventManager.triggerEvent(EventManager.COMPLETE);
				soundManager.stopSound(4);
				break;
			case COUNTDOWN: 
				eventManager.triggerEvent(EventManager.COUNTDOWN);
				soundManager.playSound(4,-1,0f);
				break;
			}
		}
	}

    public void setRenderables(Renderable[] renderables) { 
        mRenderables = renderables;              	 
    }       
    
    
    
    
    public void Pause()
    {
    	setState(PAUSE);
		clearForces = true;
		for (Renderable r:mRenderables)
			r.Step(0);
    }
    
    public void Start()
    {
    	setState(COUNTDOWN);
        // mLastTime is an unscaled uptime here; StateCountDown counts down to it.
        mLastTime = SystemClock.uptimeMillis()+delayCount;
        clearForces = true;
        for (Renderable r:mRenderables)
			r.Step(0);
	 	Runtime.getRuntime().gc();
		
    }
    
    private void StatePaused()
    {
    	countDownArray[0]= 'P'; 
    	countDownArray[1]= 'a';
    	countDownArray[2]= 'u';
    	countDownArray[3]= 's';
    	countDownArray[4]= 'e';
    	countDown.scaleX=countDown.scaleY=0.5;
      	// Centers the five letters at half scale, e.g. glyph width 32 gives x = -(5*32)/2*0.5 =
      	// -40.
      	countDown.x = (-(5d*countDown.width))/2d*countDown.scaleX;
    	countDown.y = -countDown.height/2d*countDown.scaleY;
    	countDown.visable=true;
    	countDown.SetText(countDownArray);
    	countDown.visable=false;
    }
    
    private void StateCountDown()
    {
    	long renderTime = SystemClock.uptimeMillis();
    	long countDownMs=mLastTime- renderTime ;
    	// This interval is negative until the countdown ends, so setfpsString ignores it.
    	setfpsString(renderTime- mLastTime);
    	setCountDownString(countDownMs);	
        if (countDownMs<0)
        {
    		setState(RUNNING);
        }
    }
    
    private void StateRunning()
    {
    	if (mRenderables == null) return;
        // timeMulti scales the clock, so a value of 0.5 runs the game at half speed.
        long now = (long)(SystemClock.uptimeMillis() * timeMulti);
        setfpsString(now - mLastTime);
        // Limits catch-up to 50 ms, about 17 steps of 3 ms per call; the first call after
        // mLastTime is 0 starts from now and takes no step.
        if (now - mLastTime > maxStep){
        	if (mLastTime == 0)
        		mLastTime  = now;
        	else
        		mLastTime = now - maxStep;
        }
        while (mLastTime < now) {
     	   if (clearForces)
     	   {
     	    clearForces = false;
	   		for (Renderable object: mRenderables)
         	{            		
    			object.ClearForces();
    		}
     	   }
     	   else
            for (Renderable object: mRenderables)
         	{            		
    			object.Step(timeDeltaSeconds);
    		} 
    		accumulativeTime = accumulativeTime + timeDeltaMilliSeconds;
     	   // Stops as soon as the state leaves RUNNING, so no further steps or time accrue after a
     	   // fail or finish.
     	   if (state != RUNNING) break;
     	   mLastTime += timeDeltaMilliSeconds;
        }
 	   // Start sets an unscaled time; with timeMulti 0.5 and uptime 10000, now is 5000 while
 	   // mLastTime could be 13000, so it is reset to now.
 	   if (mLastTime > now+delayCount) //never more then 3 seconds ahead
 		   mLastTime = now;
    }
    
    private void StateFail()
    {
    	
    	countDownArray[0]= 'F'; 
    	countDownArray[1]= 'a';
    	countDownArray[2]= 'i';
    	countDownArray[3]= 'l';
    	countDownArray[4]= ' ';
    	countDown.scaleX=countDown.scaleY=0.5;
      	countDown.x = (-(4d*countDown.width))/2d*countDown.scaleX;
    	countDown.y = -countDown.height/2d*countDown.scaleY;
    	countDown.visable=true;
    	countDown.SetText(countDownArray);
    	countDown.visable=false;
    }
    
    private void StateComplete()
    {
    	countDownArray[0]= 'P'; 
    	countDownArray[1]= 'a';
    	countDownArray[2]= 's';
    	countDownArray[3]= 's';
    	countDownArray[4]= ' ';
    	countDown.scaleX=countDown.scaleY=0.5f;
      	countDown.x = (-(4d*countDown.width))/2d*countDown.scaleX;
    	countDown.y = -countDown.height/2d*countDown.scaleY;
    	countDown.visable=true;
    	countDown.SetText(countDownArray);
    	countDown.visable=false;
    }

	@Override
	public void run() {
		switch (state)
		{
		case PAUSE:
			StatePaused();
			break;
		case RUNNING:
			StateRunning();
			break;
		case FAIL:
			StateFail();
			break;
		case COMPLETE:
			StateComplete();
			break;
		case COUNTDOWN:
			StateCountDown();
			break;
		}
		setElapsedTimeString(accumulativeTime);
	}
    public void setElapsedTimeString(long elapsedTimemili)
    {
    	// Fills "MM:SS.hh", leaving ':' and '.' untouched; 83450 ms gives hundredths 45, seconds
    	// 83%60 = 23 and minutes 1, shown as "01:23.45".
    	long tempTime = (elapsedTimemili/10)%100;
    	timeArray[7] = (byte) ((tempTime%10)+ 48); 
    	timeArray[6] = (byte) ((tempTime/10)+ 48);

    	tempTime = elapsedTimemili/1000;
    	tempTime %= (60*1);
    	timeArray[4] = (byte) ((tempTime%10)+ 48); 
    	timeArray[3] = (byte) ((tempTime/10)+ 48); 

    	tempTime = (elapsedTimemili/1000);
    	tempTime %= (60*60);
    	tempTime /= 60;
    	timeArray[1] = (byte) ((tempTime%10)+ 48); 
    	timeArray[0] = (byte) ((tempTime/10)+ 48); 
    	
    	timer.SetText(timeArray);
    }
    public void setCountDownString(long mTimeMiliSec)
    {
    	if(mTimeMiliSec >0)
    	{
    	// Rounds up to whole seconds: 3000 and 2001 ms both show '3', 2000 ms shows '2'.
    	long n = (mTimeMiliSec-1)/1000;

    	countDownArray[0] = (byte) (n +1 + 48);
    	countDown.SetText(countDownArray);    	
    	countDown.visable = true;
    	// Shrinks each digit from full size toward half as its second passes, e.g. 2500 ms gives 1
    	// - 500/2000 = 0.75.
    	double dv = 1d-(double)(mTimeMiliSec%1000)/2000f;
    	countDown.scaleX =countDown.scaleY = dv;  
      	countDown.x = -(countDown.width/2d)*countDown.scaleX;
    	countDown.y = -(countDown.height/2d)*countDown.scaleY;
    	for(int i =1;i<countDownArray.length;i++)
    		countDownArray[i]=' ';    	
    	countDown.SetText(countDownArray);
    	// lastCountDown changes once per displayed second, so sound 6 plays once for each new
    	// digit.
    	if(lastCountDown != n)
    		soundManager.playSound(6);
    	lastCountDown = n;
    	}
    	else
    		countDown.visable = false;
    }
    public void setfpsString(long mTimeMiliSec)
    {
     	if(fps.visable && mTimeMiliSec >= 0){
	    	fpsCount++;
	    	fpsTime+=mTimeMiliSec;	    	
	    	// Averages 31 intervals: 31 frames of 20 ms sum to 620, and 30000/620 = 48 shows "48";
	    	// only the tens and units digits are written.
	    	if(fpsCount> MaxCount && fpsTime >0)
	    	{
	    		mTimeMiliSec = onesec/fpsTime;    	
		    	fpsArray[0] = (byte) ((((mTimeMiliSec/10)%10)) + 48);
		    	fpsArray[1] = (byte) (((mTimeMiliSec%10)) + 48);
		    	fps.SetText(fpsArray);
		    	fpsCount = 0;
		    	fpsTime = 0;
	    	}
     	}
    }

}
