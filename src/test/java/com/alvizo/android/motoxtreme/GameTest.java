/*
 * Robolectric tests that play MotoXtreme levels from start to end through the Game helper. Game
 * starts the activity with a level number in its intent, draws frames through the surface's shadow
 * and sends touches through dispatchTouchEvent. It reads the level, bike, physics, camera and
 * sound pool out of private fields by reflection. Each test checks what a player would meet:
 * Physics states, bike and wheel positions, sounds played, texts and buttons shown, and stored
 * finish times. The @Before marks the tutorial as seen, so most games begin straight at the level.
 */
package com.alvizo.android.motoxtreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** A game as a player meets it: MotoXtreme started with a level, its frames and touches. */
	static class Game {
		/**
		 * Kept so that a test can recreate the activity. After a recreate, bind must run again
		 * because the activity and the surface are new objects.
		 */
		final ActivityController<MotoXtreme> controller;
		MotoXtreme activity;
		View surface;

		Game(int level) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MotoXtreme.class);
			// setup drives the activity through create, start and resume, and makes it visible.
			controller = Robolectric.buildActivity(MotoXtreme.class, intent.putExtra("level", level)).setup();
			bind();
		}

		void bind() {
			activity = controller.get();
			surface = activity.findViewById(R.id.glsurfaceview);
		}

		Level level() {
			// The field names must match the private fields of MotoXtreme and of the level screen,
			// or the lookups fail.
			return ReflectionHelpers.getField(activity, "screen");
		}

		Bike bike() {
			return ReflectionHelpers.getField(level(), "bike");
		}

		Physics physics() {
			return ReflectionHelpers.getField(level(), "simulationRuntime");
		}

		Camera camera() {
			return ((SimpleGLRenderer) ReflectionHelpers.getField(activity, "spriteRenderer")).mCamera;
		}

		ShadowSoundPool sounds() {
			return shadowOf(((SoundManager) ReflectionHelpers.getField(activity, "soundManager")).soundPool);
		}

		/**
		 * The surface's shadow is cast to StandInGLSurfaceView so that it draws count frames on
		 * request.
		 */
		void frames(int count) {
			((StandInGLSurfaceView) Shadow.extract(surface)).drawFrames(count);
		}

		void touch(int action, float x, float y) {
			long now = SystemClock.uptimeMillis();
			// The down time and the event time are both now, with meta state 0.
			surface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		}

		/** Holds a place: down, then a move each frame. */
		void hold(float x, float y, int frames) {
			touch(MotionEvent.ACTION_DOWN, x, y);
			for (int i = 0; i < frames; i++) {
				frames(1);
				touch(MotionEvent.ACTION_MOVE, x, y);
			}
		}

		void release() {
			// One frame after the up lets the game act on the release.
			touch(MotionEvent.ACTION_UP, 0, 0);
			frames(1);
		}

		void tap(float x, float y) {
			touch(MotionEvent.ACTION_DOWN, x, y);
			touch(MotionEvent.ACTION_UP, x, y);
			frames(2);
		}

		float right() {
			// right and bottom sit 10 pixels in from the edge, so the touch falls inside the view.
			return surface.getWidth() - 10;
		}

		float middle() {
			return surface.getWidth() / 2f;
		}

		float bottom() {
			return surface.getHeight() - 10;
		}

		/** A tap on the bottom middle, then the three seconds of countdown. */
		void start() {
			// aRunCountsDown… shows that this tap starts COUNTDOWN. 200 frames must reach RUNNING,
			// or the assert fails.
			tap(middle(), bottom());
			frames(200);
			assertEquals(Physics.RUNNING, physics().state);
		}

		String text(int id) {
			return ((TextView) activity.findViewById(id)).getText().toString();
		}

		boolean shows(int id) {
			return activity.findViewById(id).getVisibility() == View.VISIBLE;
		}
	}

	@Before
	public void tutorialSeen() {
		// Tute set to false means the tutorial was seen. The first test clears the preferences to
		// bring it back.
		RuntimeEnvironment.getApplication().getSharedPreferences(MotoXtreme.PREFS_NAME, 0).edit()
				.putBoolean("Tute", false).commit();
	}

	@Test
	public void firstGameShowsTheTutorialThenTheTrainingText() {
		RuntimeEnvironment.getApplication().getSharedPreferences(MotoXtreme.PREFS_NAME, 0).edit().clear().commit();
		// Levels from 1000000 up are training levels: 1000003 is training 3 and shows entry 2 of
		// training_string_array.
		Game game = new Game(1000003);
		View overlay = game.activity.findViewById(R.id.menu_overlay);
		Context context = game.activity;
		int[] pages = { R.string.point_of_game, R.string.help_accelerate, R.string.help_brake,
				R.string.help_uturn, R.string.help_tilt, R.string.help_pause };
		// Each click on the overlay turns one page: six help pages, then the training text, then
		// the overlay goes away.
		for (int page : pages) {
			assertEquals(context.getString(page), game.text(R.id.text));
			overlay.performClick();
		}
		String training = context.getResources().getStringArray(R.array.training_string_array)[2];
		assertEquals(training, game.text(R.id.text));
		overlay.performClick();
		assertFalse(game.shows(R.id.text));
		assertFalse(overlay.isClickable());

		// Once the tutorial is seen, level 5 shows no text. Training 1 still shows its own text,
		// entry 0.
		Game later = new Game(5);
		assertFalse(later.shows(R.id.text));
		Game laterTraining = new Game(1000001);
		assertEquals(context.getResources().getStringArray(R.array.training_string_array)[0], laterTraining.text(R.id.text));
		laterTraining.activity.findViewById(R.id.menu_overlay).performClick();
		assertFalse(laterTraining.shows(R.id.text));
	}

	@Test
	public void aRunCountsDownDrivesOnTwoWheelsTakesTheCoinAndFinishes() {
		Game game = new Game(1);
		game.tap(game.middle(), game.bottom());
		assertEquals(Physics.COUNTDOWN, game.physics().state);
		game.frames(200);
		// The countdown sound plays three times, once for each second.
		assertEquals(3, game.sounds().getResourcePlaybacks(R.raw.countdown).size());
		assertEquals(Physics.RUNNING, game.physics().state);
		assertFalse(game.shows(R.id.menu_overlay));

		Bike bike = game.bike();
		// A touch held at the bottom right accelerates. The loop never releases it.
		game.touch(MotionEvent.ACTION_DOWN, game.right(), game.bottom());
		// The state is checked every 8 frames. The bike.x < 12 assert ends the test if the bike
		// passes the finish without completing.
		while (game.physics().state == Physics.RUNNING) {
			game.frames(8);
			assertTrue("rides upright", Math.abs(bike.rotation) < 10);
			for (Wheel wheel : new Wheel[] { bike.w1, bike.w2 }) {
				// The wheel centres stay at y 0.375 within 0.03, and about 0.83 from the bike's
				// centre.
				assertEquals("wheel on the ground", 0.375, wheel.y, 0.03);
				assertEquals("wheel sprung on the bike", 0.83, Math.hypot(wheel.x - bike.x, wheel.y - bike.y), 0.1);
			}
			assertTrue("reaches the finish", bike.x < 12);
		}
		assertEquals(Physics.COMPLETE, game.physics().state);
		// The coin was collected, so no counted token is left.
		assertEquals(0, Token.tokensLeft);
		assertTrue(game.sounds().wasResourcePlayed(R.raw.pling));
		assertTrue(game.sounds().wasResourcePlayed(R.raw.fanfare));

		long time = game.level().time;
		// Example: 83456 ms shows as 01:23.456, from 83456 / 60000 = 1, 83 % 60 = 23 and 456 ms.
		String shown = String.format("%02d:%02d.%03d", time / 60000, time / 1000 % 60, time % 1000);
		assertEquals("Level 1\n" + shown, game.text(R.id.text));
		assertEquals("World Record\nanonymous\n" + shown, game.text(R.id.textRecord));
		ListView scores = game.activity.findViewById(R.id.score_list);
		TextView row = (TextView) scores.getAdapter().getView(0, null, scores);
		assertEquals("1)  " + shown, row.getText().toString());
		// The player's own row in the score list takes the my_score colour.
		assertEquals(game.activity.getResources().getColor(R.color.my_score), row.getCurrentTextColor());
		assertTrue(game.shows(R.id.retrybutton) && game.shows(R.id.menubutton));

		Cursor cursor = new LevelFinshTimeDB(game.activity).getReadableDatabase().rawQuery(
				"SELECT leveltime FROM leveltimes WHERE level=1", null);
		assertTrue(cursor.moveToNext());
		assertEquals(time, cursor.getLong(0));
	}

	@Test
	public void aLevelWithoutItsFileFailsToStart() {
		RuntimeException failure = assertThrows(RuntimeException.class, () -> new Game(36));
		// Level 36 has no level file, and the error reaches the test as a RuntimeException whose
		// cause is FileNotFoundException.
		assertTrue(failure.getCause() instanceof FileNotFoundException);
	}

	@Test
	public void flippingAndRidingBackIntoTheMineFails() {
		Game game = new Game(1);
		game.start();
		// A second bottom-middle tap while running turns the bike round. scaleX becomes -1 and w1
		// becomes the drive wheel.
		game.tap(game.middle(), game.bottom());
		assertEquals(-1.0, game.bike().scaleX, 0);
		assertTrue(game.bike().w1.isDriveWheel);

		// Accelerating now drives the turned bike back past x -2 into the mine. The run fails with
		// the explosion sound.
		game.hold(game.right(), game.bottom(), 300);
		assertEquals(Physics.FAIL, game.physics().state);
		assertTrue(game.bike().x < -2);
		assertTrue(game.sounds().wasResourcePlayed(R.raw.mine_explode));
		// A failed run shows dashes in place of a time.
		assertEquals("Level 1\n--:--.---", game.text(R.id.text));
		assertTrue(game.shows(R.id.retrybutton) && game.shows(R.id.menubutton));
	}

	@Test
	public void tiltTurnsTheBikeMoreWithMoreTiltUntilItsHeadHitsTheGround() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before any Game is built, so MyGLSurfaceView.init finds an
		// accelerometer and registers.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		double[] turns = new double[3];
		// x readings of 3, 9 and -9 with z 9, each in a fresh game. More tilt turns the bike
		// further, and a negative x turns it the other way.
		float[] tilts = { 3, 9, -9 };
		Game game = null;
		for (int i = 0; i < 3; i++) {
			game = new Game(1);
			game.start();
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { tilts[i], 0, 9 }).build());
			game.frames(60);
			turns[i] = game.bike().rotation;
		}
		assertTrue(turns[1] > turns[0] && turns[0] > 0.2);
		assertTrue(turns[2] < -0.2);

		// The last game keeps the -9 tilt for 400 more frames. The bike tips until its head hits
		// the ground, which fails the run with the death sound.
		game.frames(400);
		assertEquals(Physics.FAIL, game.physics().state);
		assertTrue(game.sounds().wasResourcePlayed(R.raw.male_death));
		assertTrue(game.shows(R.id.retrybutton));
	}

	@Test
	public void brakeSlowsThePauseCornerPausesAndRetryAndMenuWork() {
		Game game = new Game(3);
		game.start();
		// 90 frames of throttle, then 30 frames held at the left edge. The speed must be above 5
		// and then drop below a quarter of itself.
		game.hold(game.right(), game.bottom(), 90);
		game.release();
		double speed = game.bike().velocityX;
		game.hold(10, game.bottom(), 30);
		game.release();
		assertTrue(speed > 5 && game.bike().velocityX < speed / 4);

		// A tap near the top-left corner, at (10, 80), pauses the game and shows the overlay with
		// "Pause".
		game.tap(10, 80);
		assertEquals(Physics.PAUSE, game.physics().state);
		assertTrue(game.shows(R.id.menu_overlay));
		assertEquals("Pause", game.text(R.id.text));

		game.start();
		game.hold(game.right(), game.bottom(), 300);
		assertEquals(Physics.COMPLETE, game.physics().state);
		game.release();
		// Retry puts the level back: bike x 0, w1 at 0.714, the coin back so one is left, time -1,
		// accumulated time 0, and the state PAUSE.
		game.activity.findViewById(R.id.retrybutton).performClick();
		game.frames(1);
		assertEquals(Physics.PAUSE, game.physics().state);
		assertEquals(0.0, game.bike().x, 0);
		assertEquals(0.714, game.bike().w1.x, 0.001);
		assertEquals(1, Token.tokensLeft);
		assertEquals(-1, game.level().time);
		assertEquals(0, game.physics().accumulativeTime);

		game.activity.findViewById(R.id.menubutton).performClick();
		// The menu button finishes the game activity.
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void beforeTheStartBrakeAndAccelerateZoomAndADragPans() {
		Game game = new Game(1);
		// Before the start, holding brake zooms out below 0.9, and holding throttle then zooms in
		// to more than 1.5 times that.
		game.hold(10, game.bottom(), 30);
		double zoomedOut = game.camera().scaleX;
		assertTrue(zoomedOut < 0.9);
		game.release();
		game.hold(game.right(), game.bottom(), 60);
		assertTrue(game.camera().scaleX > zoomedOut * 1.5);
		game.release();

		double x = game.camera().x;
		game.touch(MotionEvent.ACTION_DOWN, 100, 200);
		game.touch(MotionEvent.ACTION_MOVE, 164, 200);
		game.frames(1);
		// A drag pans against the finger. Example: 64 pixels on a 480-pixel-wide view at scale 1
		// moves the camera 64 / 480 * 6 = 0.8 units left, while the game stays paused.
		assertEquals(x - 64.0 / game.surface.getWidth() / game.camera().scaleX * 6, game.camera().x, 0.05);
		assertEquals(Physics.PAUSE, game.physics().state);
	}

	@Test
	public void aRecreatedGameGoesOnFromWhereItWas() {
		Game game = new Game(2);
		game.start();
		game.hold(game.right(), game.bottom(), 150);
		double x = game.bike().x;
		long time = game.physics().accumulativeTime;
		assertEquals(0, Token.tokensLeft);

		// recreate destroys the activity and builds it again through the saved instance state.
		game.controller.recreate();
		game.bind();
		game.frames(1);
		// The bike's position, the accumulated time and the collected coin all come back, and the
		// run can still be finished.
		assertEquals(x, game.bike().x, 0.01);
		assertEquals(time, game.physics().accumulativeTime);
		assertEquals(0, Token.tokensLeft);
		game.start();
		game.hold(game.right(), game.bottom(), 100);
		assertEquals(Physics.COMPLETE, game.physics().state);
	}

	@Test
	public void theLevelPickerLoadsTheLevelOfTheTouchedBand() {
		MotoXtreme menu = Robolectric.buildActivity(MotoXtreme.class).setup().get();
		// The picker is built directly on a fresh surface and renderer. Touches at x 50 go to a
		// 320 x 470 view.
		LevelSelectScreen picker = new LevelSelectScreen(menu, menu.getResources(),
				new MyGLSurfaceView(menu, null), new SimpleGLRenderer(menu, 1));
		int[] heights = { 100, 130, 200, 260, 400 };
		// y 100 and y 400 start nothing, which is read as 0. y 130, 200 and 260 start levels 1, 2
		// and 3.
		int[] levels = { 0, 1, 2, 3, 0 };
		for (int i = 0; i < heights.length; i++) {
			picker.TouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, heights[i], 0), 320, 470);
			Intent started = shadowOf(menu).getNextStartedActivity();
			// getNextStartedActivity is null when the touch started nothing.
			assertEquals(levels[i], started == null ? 0 : started.getIntExtra("level", 0));
		}
	}
}
