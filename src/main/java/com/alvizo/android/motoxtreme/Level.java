/*
 * Builds and runs one playable level. The constructor reads a gzip-compressed level asset into
 * coin and mine positions plus world geometry. It then creates the bike rig (two wheels, body, two
 * springs), the finish, coin and mine tokens, three on-screen buttons and three text readouts, and
 * hands them to Physics and the renderer. Touch and tilt input becomes Runnables queued on the GL
 * thread with queueEvent, where they read the Physics state and drive the bike, camera and
 * buttons. EventManager handlers switch the render mode and refresh the buttons on each game
 * event, and COMPLETE also records the run in the database. Save and restore write the physics
 * state, the token count, each renderable and the camera into a Bundle under matching keys.
 */
package com.alvizo.android.motoxtreme;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;

import java.io.DataInputStream;
import java.util.zip.GZIPInputStream;

public class Level extends Screen {
	/**
	 * Tilt dead zone and limit. Tilts under minAngle (π/16) steer nothing, and tilts past maxAngle
	 * (π/4) add nothing more, so the usable span is diffAngle = 3π/16.
	 */
	static final double maxAngle = Math.PI/4;
	static final double minAngle = Math.PI/16;
	static final double diffAngle = maxAngle - minAngle;
	/**
	 * Holds -1 until the COMPLETE handler copies the finished run's physics time into it; Reset
	 * sets it back to -1.
	 */
	public long time;
	/**
	 * Scales the clamped tilt angle, in radians, into the value passed to Bike.SetRotation; a full
	 * 3π/16 gives about 78540.
	 */
	static final double springConst = 133333.3333333333;
	final boolean animate = true;
	private final EventManager eventManager;
	private Renderable[] renderableArray;
	private Bike bike;
	private Button[] buttons;
	private Physics simulationRuntime;
	/**
	 * Base size in world units for wheels, springs, tokens and buttons; the bike's width and
	 * height are four times this and its grid three times.
	 */
	private final static float SPRITE_HEIGHT = 0.75f;
	private final static float SPRITE_WIDTH = 0.75f;
	/**
	 * Any failure opening or parsing the asset is rethrown as a RuntimeException. levelIndex picks
	 * the asset name, e.g. 3 reads "level3.lvl".
	 */
	public Level(Resources resources, AssetManager asset, final MyGLSurfaceView mGLSurfaceView,
			final SimpleGLRenderer spriteRenderer, final int levelIndex, EventManager eventManager, SoundManager soundManager, final LevelFinshTimeDB db,
			double screenRatio, double timeMultiplier) {
		super(mGLSurfaceView, spriteRenderer);
		this.time = -1;
		this.eventManager = eventManager;
		int numTokens = 0;

			int numMines= 0;
			float[] tokenPositions = null;
			float[] minePositions = null;
			World world=null;
		try {
			String levelName = "level" + levelIndex + ".lvl";
			GZIPInputStream compressedInput = new GZIPInputStream(
					asset.open(levelName));
			DataInputStream input = new DataInputStream(compressedInput);
			// Stream layout, read in this order: int token count, that many x,y float pairs, int
			// mine count, the mine pairs, and World consumes whatever follows.
			numTokens = input.readInt();
			tokenPositions = new float[numTokens * 2];
			for (int i = 0; i < numTokens; i++) {
				tokenPositions[i * 2 + 0] = input.readFloat();
				tokenPositions[i * 2 + 1] = input.readFloat();
			}
			numMines = input.readInt();
			minePositions = new float[numMines * 2];
			for (int i = 0; i < numMines; i++) {
				minePositions[i * 2 + 0] = input.readFloat();
				minePositions[i * 2 + 1] = input.readFloat();
			}

			world = new World(new int[]{R.drawable.brick},
					input);
			input.close();
			compressedInput.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
		// Five fixed bodies (two wheels, bike, two springs) plus one sprite per token and mine
		// position; the first token position becomes the finish.
		int numtotalSprites = 5 + numTokens + numMines;
		simulationRuntime = new Physics(eventManager,soundManager,timeMultiplier);
		simulationRuntime.accumulativeTime = 0;
		// From here the renderer runs the physics step.
		spriteRenderer.SetRunnable(simulationRuntime);
		// Slots 0–2 hold the buttons, 3 the timer, 4 the countdown and 5 the fps readout.
		uiSpriteArray = new GLSprite[6];
		// Two extra slots hold the background (0) and the world (1), so renderable n lands at slot
		// n + 2.
		spriteArray = new GLSprite[numtotalSprites+2];
		
		
		GLSprite background = new GLSprite(new int[]{R.drawable.background});
		Bitmap backgoundBitmap = ((BitmapDrawable) resources
				.getDrawable(R.drawable.background)).getBitmap();
		background.width = backgoundBitmap.getWidth();
		background.height = backgoundBitmap.getHeight();
		if (useVerts) {
			// A 2000×2000 quad centred on the origin, with texture coordinates running up to 500.
			float hWidth = 1000;
			float texWidth = 0.5f * hWidth;
			float hHeight = 1000;
			float texHeight = 0.5f * hHeight;
			Grid backgroundGrid = new Grid(2, 2, false);
			backgroundGrid.set(0, 0, -hWidth, -hHeight, 0, 0, texWidth,
					null);
			backgroundGrid.set(1, 0, hWidth, -hHeight, 0, texHeight,
					texWidth, null);
			backgroundGrid.set(0, 1, -hWidth, hHeight, 0, 0,
					0, null);
			backgroundGrid.set(1, 1, hWidth, hHeight, 0, texHeight,
					0, null);
			background.setGrid(backgroundGrid);
		}
		spriteArray[0] = background;
		// Takes the inverse of the camera's default scale, e.g. a default of 0.5 gives 2.0.
		background.scaleX = 1.0 / spriteRenderer.mCamera.defaultScaleX;
		background.scaleY = 1.0 / spriteRenderer.mCamera.defaultScaleY;
		
		
		spriteArray[1] = world;

		
		
		float hWidth = SPRITE_WIDTH / 2;
		float hHeight = SPRITE_HEIGHT / 2;		
		// Without useVerts these grids stay null and setGrid receives null.
		Grid spriteGrid = null;
		if (useVerts) {
			spriteGrid = new Grid(2,2, false);
			spriteGrid.set(0, 0, -hWidth, -hHeight, 0, 0, 1,null);
			spriteGrid.set(1, 0, hWidth, -hHeight, 0, 1, 1,null);
			spriteGrid.set(0, 1, -hWidth, hHeight, 0, 0, 0,null);
			spriteGrid.set(1, 1, hWidth, hHeight, 0, 1, 0,null);
		}
		
		// Half-size 1.125, three times the token quad.
		float bikeHWidth = 3f*SPRITE_WIDTH / 2;
		float bikeHHeight = 3f*SPRITE_HEIGHT / 2;		
		Grid bikeGrid = null;
		if (useVerts) {
			bikeGrid = new Grid(2,2, false);
			bikeGrid.set(0, 0, -bikeHWidth, -bikeHHeight, 0, 0, 1,null);
			bikeGrid.set(1, 0, bikeHWidth, -bikeHHeight, 0, 1, 1,null);
			bikeGrid.set(0, 1, -bikeHWidth, bikeHHeight, 0, 0, 0,null);
			bikeGrid.set(1, 1, bikeHWidth, bikeHHeight, 0, 1, 0,null);
		}
		
		// Sized for every token and mine, the finish included.
		Token.init(numTokens+numMines);
		int sprite = 0;
		renderableArray = new Renderable[numtotalSprites];
		GLSprite spriteHolder;

		// Each pass stores the new sprite in both arrays before the next pass, so cases 2–4 can
		// read the wheels and bike already at renderableArray indices 0–2.
		while (sprite < numtotalSprites) {
			switch (sprite) {
			case 0:
				// Wheel 0 sits at x ≈ 0.714 (0.866025404 × 0.75 × 1.1) and y 0.375; wheel 1
				// mirrors it at x ≈ -0.714 and is the drive wheel.
				spriteHolder = new Wheel(new int[]{R.drawable.wheel}, -200,soundManager); 
				spriteHolder.x = 0 + 0.866025404 * SPRITE_WIDTH
						* 1.1;
				spriteHolder.y = SPRITE_HEIGHT
						- SPRITE_HEIGHT / 2;
				((Wheel)spriteHolder).collisionRadius = SPRITE_WIDTH/2;
				break;
			case 1:
				spriteHolder = new Wheel(new int[]{R.drawable.wheel}, 200,soundManager);
				((Wheel)spriteHolder).isDriveWheel=true;
				spriteHolder.x = 0 - 0.866025404 * SPRITE_WIDTH
						* 1.1;
				spriteHolder.y = SPRITE_HEIGHT
						- SPRITE_HEIGHT / 2;
				((Wheel)spriteHolder).collisionRadius = SPRITE_WIDTH/2;
				break;
			case 2:
				// The bike takes both wheels, so this case must follow cases 0 and 1.
				bike = new Bike(new int[]{R.drawable.bike}, (Wheel)renderableArray[0],(Wheel)renderableArray[1],
						simulationRuntime,soundManager);
				spriteHolder = bike;
				spriteHolder.x = 0;
				spriteHolder.y = SPRITE_HEIGHT;
				break;
			case 3:
				// The two springs join the bike (index 2) to wheel 0 and wheel 1 and differ only
				// in the last argument, 60 versus -60.
				spriteHolder = new Spring(new int[]{R.drawable.spring}, renderableArray[2],renderableArray[0], true, .55*1.5, 60);
				break;
			case 4:
				spriteHolder = new Spring(new int[]{R.drawable.spring}, renderableArray[2],renderableArray[1], true, .55*1.5, -60);
				break;
			case 5: {
				spriteHolder = new FinishToken(new int[]{R.drawable.finish},simulationRuntime,soundManager);			
				((Token)spriteHolder).collisionRadius = SPRITE_WIDTH/2;
	        	// The finish takes entry 0 of the combined token-then-mine list.
	        	int tokenPosition = sprite-5;
	        	if (tokenPosition < numTokens) {
	            	spriteHolder.x = tokenPositions[tokenPosition*2+0];
	            	spriteHolder.y = tokenPositions[tokenPosition*2+1];
	        	} else {
	        		// A level without coins places the finish at the first mine position.
	        		int minePosition = (tokenPosition-numTokens)*2;
	            	spriteHolder.x = minePositions[minePosition+0];
	            	spriteHolder.y = minePositions[minePosition+1];
	        	}
	            break;
			}
			default:
				// Index sprite - 5 runs through tokens first, then mines. With 2 tokens and 3
				// mines, sprite 6 is coin 1, and sprites 7 to 9 are mines 0 to 2.
				if(sprite < numTokens + 5){
					spriteHolder = new Token(new int[]{R.drawable.coin},true,soundManager);			
					((Token)spriteHolder).collisionRadius = SPRITE_WIDTH/2;
		        	int tokenPosition = sprite-5;
		            spriteHolder.x = tokenPositions[tokenPosition*2+0];
		            spriteHolder.y = tokenPositions[tokenPosition*2+1];
	            }
				else{
					spriteHolder = new MineToken(new int[]{R.drawable.mine},simulationRuntime,soundManager);			
					((Token)spriteHolder).collisionRadius = SPRITE_WIDTH/2;
					int tokenPosition = (sprite-5-numTokens)*2;
		            spriteHolder.x = minePositions[tokenPosition+0];
		            spriteHolder.y = minePositions[tokenPosition+1];
				}
				break;
			}
			spriteHolder.width = SPRITE_WIDTH;
			spriteHolder.height = SPRITE_HEIGHT;
			// The bike ends 3.0 wide and 3.0 high.
			if (sprite == 2) {
				spriteHolder.width *= 4;
				spriteHolder.height *= 4;
			}
			if (sprite == 2) {
				spriteHolder.setGrid(bikeGrid);
			} else {
				spriteHolder.setGrid(spriteGrid);
			}
			// The post-increment fills spriteArray[sprite + 2], and renderableArray then uses the
			// same sprite index through sprite - 1.
			spriteArray[sprite++ + 2] = spriteHolder;
			renderableArray[sprite - 1] = spriteHolder;
		}
		
		// The swap puts the second spring at slot 4 and the bike at slot 6, after both springs;
		// renderableArray keeps build order, which the save and restore keys depend on.
		GLSprite temp = spriteArray[4];
		spriteArray[4] = spriteArray[6];
		spriteArray[6] = temp;
		
		// Three buttons at y -2.3: left at -2.5×screenRatio, middle at 0, right at
		// +2.5×screenRatio, each with four images.
		buttons = new Button[3];
		int button = 0;
		while (button < 3) {
			spriteHolder = null;
			switch (button) {
			case 0:
				spriteHolder = new Button(new int[]{R.drawable.zoomout,R.drawable.zoomout,R.drawable.stop_off,R.drawable.stop_on},1,1);
				spriteHolder.x = -2.5*screenRatio;
				spriteHolder.y = -2.3;
				break;
			case 1:
				spriteHolder = new Button(new int[]{R.drawable.start,R.drawable.start,R.drawable.uturn,R.drawable.uturn},1,2);
				spriteHolder.x = 0;
				spriteHolder.y = -2.3;
				break;	
			case 2:
				spriteHolder = new Button(new int[]{R.drawable.zoomin,R.drawable.zoomin,R.drawable.go_off,R.drawable.go_on},1,1);
				spriteHolder.x = 2.5*screenRatio;
				spriteHolder.y = -2.3;
				break;
			}
			if (spriteHolder != null) {
				spriteHolder.width = SPRITE_WIDTH;
				spriteHolder.height = SPRITE_HEIGHT;
				spriteHolder.setGrid(spriteGrid);
				uiSpriteArray[button] = spriteHolder;
				buttons[button] = (Button) spriteHolder;
				((Button) spriteHolder).AltOff();
			}
			button++;
		}
		Grid textGrid = null; 
		if (useVerts) {
			textGrid	= new Grid(16, 2,false);
		}
		// Timer readout at the top left (-2.8×screenRatio, 2.3), seeded with "00:00.00" and handed
		// to Physics as timer.
		Text text = new Text(new int[]{R.drawable.font});
		text.setGrid(textGrid);
		// About 0.214 wide by 0.375 high.
		text.width = .15*10./7.;
		text.height = .15f*2.5f;
		text.SetText("00:00.00".getBytes());
		uiSpriteArray[3] = text;
		text.x = -2.8*screenRatio;
		text.y = 2.3;
		simulationRuntime.timer= text;
		textGrid = null; 
		if (useVerts) {
			textGrid	= new Grid(10, 2,false);
		}
		// Countdown readout 3 units high and about 1.714 wide (3/1.75), starting at "3".
		text = new Text(new int[]{R.drawable.font});
		text.setGrid(textGrid);
		text.height = 3;
		text.width = text.height/1.75;
		text.SetText("3".getBytes());
		uiSpriteArray[4] = text;
		text.x = -1.5;
		text.y = -1.5;
		simulationRuntime.countDown = text;

		textGrid = null; 
		if (useVerts) {
			textGrid	= new Grid(4, 2,false);
		}
		// The fps readout at the right starts hidden.
		text = new Text(new int[]{R.drawable.font});
		text.setGrid(textGrid);
		text.width = .15*10./7.;
		text.height = .15f*2.5f;
		text.SetText("30".getBytes());
		uiSpriteArray[5] = text;
		text.x = 2.5*screenRatio;
		text.y = 1.3;
		simulationRuntime.fps = text;
		text.visable = false;
		// START and COUNTDOWN also switch camera state. Every handler queues setButtonsRunnable on
		// the GL thread rather than touching buttons here.
		eventManager.addEventHandler(EventManager.START,
				new Runnable() {

					@Override
					public void run() {
						mGLSurfaceView
								.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
						spriteRenderer.mCamera.setState(Camera.SET_POS);
						mGLSurfaceView.queueEvent(setButtonsRunnable);
					}
				});
		eventManager.addEventHandler(EventManager.COUNTDOWN,
				new Runnable() {

					@Override
					public void run() {
						mGLSurfaceView
								.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
						spriteRenderer.mCamera.setState(Camera.BLEND_POS);
						mGLSurfaceView.queueEvent(setButtonsRunnable);
					}
				});
		eventManager.addEventHandler(EventManager.PAUSE,
				new Runnable() {

					@Override
					public void run() {
						mGLSurfaceView
								.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
						mGLSurfaceView.queueEvent(setButtonsRunnable);
					}
				});
		// COMPLETE stores the finished run in the "leveltimes" table and copies its time into the
		// time field, which is otherwise -1.
		eventManager.addEventHandler(EventManager.COMPLETE,
				new Runnable() {

					@Override
					public void run() {
						// With WHEN_DIRTY, frames are drawn only on request, hence the
						// requestRender at the end so the hidden buttons show.
						mGLSurfaceView
								.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
						ContentValues values = new ContentValues();
						values.put("level", levelIndex);
						values.put("time", System.currentTimeMillis());
						values.put("leveltime", Level.this.simulationRuntime.accumulativeTime);
						values.put("username", "");
						time = Level.this.simulationRuntime.accumulativeTime;
						db.getWritableDatabase().insert("leveltimes", null, values);
						mGLSurfaceView.queueEvent(setButtonsRunnable);
						mGLSurfaceView.requestRender();
					}
				});
		eventManager.addEventHandler(EventManager.FAIL,
				new Runnable() {

					@Override
					public void run() {
						// Same render switch and redraw as COMPLETE, without storing a row.
						mGLSurfaceView
								.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
						mGLSurfaceView.queueEvent(setButtonsRunnable);
						mGLSurfaceView.requestRender();
					}
				});
		// The camera starts out following the bike.
		cameraRenderable = bike;
	}
	
	/**
	 * Queued on the GL thread; retryRunnable is queued after it, so Physics is paused and the
	 * camera freed once the bodies and time are reset.
	 */
	public void Reset() {
		mGLSurfaceView.queueEvent(new Runnable() {
			
			@Override
			public void run() {
				bike.Reset();
				for (Renderable render : renderableArray) {
					render.Reset();
				}
				cameraRenderable.Reset();
				for (Button button : buttons)
					button.visable = true;
				time = -1;
				simulationRuntime.accumulativeTime=0;
			}
		});
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		mGLSurfaceView.queueEvent(retryRunnable);
	}

	@Override
	public void onPause() {
		// Queues the pause so it runs on the GL thread; in FAIL or COMPLETE it changes nothing.
		mGLSurfaceView.queueEvent(pauseRunnable);
	}

	@Override
	public void TouchEvent(MotionEvent event, int width, int height) {
		// The camera sees every touch before the button zones are tested.
		if (spriteRenderer != null)
			spriteRenderer.mCamera.TouchEvent(mGLSurfaceView, event, width,
					height);
		// The bottom fifth holds the buttons: left fifth brake, middle flip, right fifth accelerate.
		// The top-left corner pauses.
		double height4_5 = height * .8;
		// E.g. on 1000×600 the bottom band starts at y 480, and the side zones are x < 200 and x >
		// 800.
		double width1_5 = width * .2;
		double width4_5 = width * .8;
		double height1_5 = height * .2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The break stops a pause tap from falling through into the button checks.
			if(event.getY()<height1_5 && event.getX()<width1_5){
				ButtonPressed(3);
				break;
			}
			else if(event.getY()>height4_5 && event.getX()>width1_5 && event.getX()<width4_5){
				// Falling through, the same press in the middle zone also queues ButtonReleased
				// right after the flip, leaving the bike idle.
				ButtonPressed(1);
			}
			//$FALL-THROUGH$
		case MotionEvent.ACTION_MOVE:
			if (event.getY() > height4_5) {
				if (event.getX() < width1_5) {
					ButtonPressed(0);
				} else if (event.getX() > width4_5) {
					ButtonPressed(2);
				} else {
					ButtonReleased();
				}
			}
			break;
		// Any lift or exit releases every button at once.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_POINTER_3_UP:
			ButtonReleased();
			break;
		}
	}

	/**
	 * Only queues work; the guard skips input before the bike exists, and unknown indices do
	 * nothing.
	 */
	public void ButtonPressed(int button) {
		if (bike == null) {
			return;
		}
		switch (button) {
		case 0:
			mGLSurfaceView.queueEvent(brakeRunnable);
			break;
		case 1:
			mGLSurfaceView.queueEvent(flipRunnable);
			break;
		case 2:
			mGLSurfaceView.queueEvent(accelerateRunnable);
			break;
		case 3:
			mGLSurfaceView.queueEvent(pauseRunnable);
			break;
		}
	}

	public void ButtonReleased() {
		mGLSurfaceView.queueEvent(buttonReleasedRunnable);
	}

	@Override
	public void ApplySensorEvents(SensorEvent event, int displayRotation) {
		double sensorX = event.values[0];
		double sensorY = event.values[1];
		double sensorZ = event.values[2];

		switch (displayRotation) {
		case Surface.ROTATION_0:
			sensorX = event.values[2];
			sensorY = -event.values[0];
			sensorZ = event.values[1];
			break;
		case Surface.ROTATION_90:
			sensorX = event.values[0];
			sensorY = event.values[1];
			sensorZ = event.values[2];
			break;
		case Surface.ROTATION_180:
			sensorX = event.values[2];
			sensorY = event.values[0];
			sensorZ = event.values[1];
			break;
		case Surface.ROTATION_270:
			sensorX = event.values[0];
			sensorY = -event.values[1];
			sensorZ = event.values[2];
			break;
		default:
			break;
		}
		// atan2 against the other two axes' magnitude gives a tilt between -π/2 and π/2.
		double phoneAngle = Math.atan2(sensorY,
				Math.sqrt(sensorX * sensorX + sensorZ * sensorZ));
		// E.g. 30° (0.5236) minus π/16 leaves 0.3272, giving a rotation of about -43633; 5° gives
		// 0; 60° is clamped to 3π/16, giving about -78540.
		if (phoneAngle > 0) {
			phoneAngle -= minAngle;
			if (phoneAngle < 0) {
				phoneAngle = 0;
			}
			if (phoneAngle > diffAngle) {
				phoneAngle = diffAngle;
			}
		} else {
			phoneAngle += minAngle;
			if (phoneAngle > 0) {
				phoneAngle = 0;
			}
			if (phoneAngle < -diffAngle) {
				phoneAngle = -diffAngle;
			}
		}
		// The minus sign makes rotation opposite in sign to the tilt.
		bike.SetRotation(-springConst * phoneAngle);
	}

	@Override
	public void setActive() {
		// Hands the renderables to Physics and pauses it, then queues the GL-side pause, with
		// continuous rendering so the camera can move.
		super.setActive();
		simulationRuntime.setRenderables(renderableArray);
		simulationRuntime.Pause();
		onPause();
		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	private class PauseRunnable implements Runnable {
		@Override
		public void run() {
			// FAIL and COMPLETE are left alone. In those states SetButtonsRunnable hides every
			// button.
			if (simulationRuntime.state != Physics.COMPLETE
					&& simulationRuntime.state != Physics.FAIL) {
				// The camera blends and detaches from the bike so the player can pan and zoom, and
				// the bike's sounds stop.
				simulationRuntime.Pause();
				spriteRenderer.mCamera.setState(Camera.BLEND_POS);
				spriteRenderer.mCamera.setRenderable(null);
				bike.ResetSounds();
			}
		}
	}

	private class FlipRunnable implements Runnable {
		@Override
		public void run() {
			// While paused the first flip press starts the run and makes the camera follow the bike.
			// While running or counting down it flips the bike.
			switch (simulationRuntime.state) {
			case Physics.PAUSE:
				// The camera is attached to the bike before Start, so it follows from the first
				// frame.
				spriteRenderer.mCamera.setRenderable(bike);
				simulationRuntime.Start();
				break;
			case Physics.RUNNING:
			case Physics.COUNTDOWN:
				bike.FlipBike();
				break;
			}
		}
	}

	private class BrakeRunnable implements Runnable {
		@Override
		public void run() {
			// Before the start (PAUSE) this button zooms the free camera out by scaleStep 0.5
			// instead of braking. AccelerateRunnable zooms in with 2.
			switch (simulationRuntime.state) {
			case Physics.PAUSE:
				if (spriteRenderer != null) {
					spriteRenderer.mCamera.setRenderable(null);	
					spriteRenderer.mCamera.scaleStep=.5;				
					buttons[0].AltOn();
				}
				break;
			case Physics.RUNNING:
			case Physics.COUNTDOWN:
				// Braking sets the wheel state and lights button 0 until release.
				bike.SetState(Wheel.BREAK_STATE);
				buttons[0].On();
				break;
			}
		}
	}

	private class AccelerateRunnable implements Runnable {
		@Override
		public void run() {
			// Mirrors BrakeRunnable: zooms in while paused and accelerates while running or
			// counting down.
			switch (simulationRuntime.state) {
			case Physics.PAUSE:
				if (spriteRenderer != null) {	
					spriteRenderer.mCamera.setRenderable(null);	
					spriteRenderer.mCamera.scaleStep=2;				
					buttons[2].AltOn();
				}
				break;
			case Physics.RUNNING:
			case Physics.COUNTDOWN:
				bike.SetState(Wheel.ACCELERATE_STATE);
				buttons[2].On();
				break;
			// In FAIL and COMPLETE the press is ignored.
			default:
			}
		}
	}

	private class ButtonReleasedRunnable implements Runnable {
		@Override
		public void run() {
			if (spriteRenderer != null && simulationRuntime.state == Physics.PAUSE) {
				// Setting scaleStep back to 1 stops the zoom that a held side button started.
				spriteRenderer.mCamera.scaleStep = 1;	
			}
			if (bike != null) {
				// The bike goes idle in every state, and the buttons get the image set matching
				// the state.
				bike.SetState(Wheel.IDLE_STATE);
				switch (simulationRuntime.state) {
				case Physics.PAUSE:
				case Physics.FAIL:
				case Physics.COMPLETE:
					for (Button button : buttons) {
						button.AltOff();
					}
					break;
				case Physics.RUNNING:
				case Physics.COUNTDOWN:
					for (Button button : buttons) {
						button.Off();
					}
					break;
				}
			}
		}
	}
	
	private class RetryRunnable implements Runnable {
		@Override
		public void run() {
			// Same steps as PauseRunnable but without the state check, so a retry also leaves FAIL
			// or COMPLETE.
			simulationRuntime.Pause();
			spriteRenderer.mCamera.setState(Camera.BLEND_POS);
			spriteRenderer.mCamera.setRenderable(null);
			bike.ResetSounds();
		}
	}
	
	private class SetButtonsRunnable implements Runnable {
		@Override
		public void run() {
			// Shows the start and zoom images while paused and the driving images while running,
			// and hides the buttons once the run has ended.
			switch (simulationRuntime.state) {
			case Physics.PAUSE:
				for (Button button : buttons) {
					button.AltOff();
					button.visable=true;
				}
				break;
			case Physics.RUNNING:
			case Physics.COUNTDOWN:
				for (Button button : buttons) {
					button.Off();
					button.visable=true;
				}
				break;
			case Physics.FAIL:
			case Physics.COMPLETE:
				for (Button button : buttons) {
					button.visable=false;
				}
				break;
			}
		}
	}
	/**
	 * One instance of each is reused for every queue call; field initializers run before the
	 * constructor body, so the handlers registered there already see them.
	 */
	BrakeRunnable brakeRunnable = new BrakeRunnable();
	AccelerateRunnable accelerateRunnable = new AccelerateRunnable();
	FlipRunnable flipRunnable = new FlipRunnable();	
	PauseRunnable pauseRunnable = new PauseRunnable();
	RetryRunnable retryRunnable = new RetryRunnable();
	SetButtonsRunnable setButtonsRunnable = new SetButtonsRunnable();
	ButtonReleasedRunnable buttonReleasedRunnable = new ButtonReleasedRunnable();
	@Override
	public void RestoreInstanceState(Bundle savedInstanceState) {
		// A null or empty bundle leaves the freshly built level untouched.
		if(savedInstanceState==null || savedInstanceState.isEmpty())
			return;
		simulationRuntime.accumulativeTime = savedInstanceState.getLong("Time");
		bike.w1.isDriveWheel=savedInstanceState.getBoolean("w1.isDriveWheel");
		bike.w2.isDriveWheel=savedInstanceState.getBoolean("w2.isDriveWheel");
		// The state is restored before the renderables, and CLOSE is fired for FAIL and COMPLETE,
		// matching what the save wrote.
		simulationRuntime.state=savedInstanceState.getInt("State", 0);
		// tokensLeft is static, so it is shared by every Token.
		Token.tokensLeft=savedInstanceState.getInt("TokensLeft");
		if(simulationRuntime.state==Physics.FAIL || simulationRuntime.state==Physics.COMPLETE)
			eventManager.triggerEvent(EventManager.CLOSE);
		// Keys "r0", "r1", … follow the build order of renderableArray, so the restored level must
		// have the same token and mine counts as the saved one.
		for (int i=0; i<renderableArray.length;i++){
			renderableArray[i] .RestoreInstanceState(savedInstanceState,"r"+i);
		}	
		spriteRenderer.mCamera.RestoreInstanceState(savedInstanceState,"camera");
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Every key written here must match the ones RestoreInstanceState reads.
		savedInstanceState.putLong("Time", simulationRuntime.accumulativeTime);
		savedInstanceState.putBoolean("w1.isDriveWheel", bike.w1.isDriveWheel);
		savedInstanceState.putBoolean("w2.isDriveWheel", bike.w2.isDriveWheel);
		savedInstanceState.putInt("State", simulationRuntime.state);
		savedInstanceState.putInt("TokensLeft", Token.tokensLeft);
		for (int i=0; i<renderableArray.length;i++){
			renderableArray[i] .onSaveInstanceState(savedInstanceState,"r"+i);
		}	
		spriteRenderer.mCamera.onSaveInstanceState(savedInstanceState,"camera");
	}
}
