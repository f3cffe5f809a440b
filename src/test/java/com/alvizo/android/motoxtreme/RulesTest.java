/*
 * Robolectric unit tests of the game's building blocks, each put together by hand without loading
 * a level: the collision tree and its hit array, the camera, the coin, finish and mine tokens
 * together with Physics, the Physics event and timer rules, sprite save and restore, and loading
 * and drawing a MetaModel. Binary inputs are written into bytes through out and read back with
 * written(). JUnit builds a new instance for each test, so the buffer starts empty every time.
 * Drawing is checked with a GL10 proxy that records the calls made to it instead of rendering.
 */
package com.alvizo.android.motoxtreme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	private DataInputStream written() {
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	/**
	 * Writes one tree node: the sortIndex byte, the divide float, the segment count as a short,
	 * the left and right flags, then the segments' floats, four per segment (x1, y1, x2, y2), so
	 * lines.length should be a multiple of four.
	 */
	private void node(int sortIndex, float divide, boolean left, boolean right, float... lines) throws IOException {
		out.writeByte(sortIndex);
		out.writeFloat(divide);
		out.writeShort(lines.length / 4);
		out.writeBoolean(left);
		out.writeBoolean(right);
		for (float value : lines) {
			out.writeFloat(value);
		}
	}

	@Test
	public void collisionTreeFindsTheNearestPointOfASegmentAndPrunesByY() throws IOException {
		// The root divides at 0, has both children and holds no segments; the first child holds
		// (-5,-5)-(5,-5) and (10,5)-(12,5), and the second holds (0,5)-(4,5).
		node(1, 0f, true, true);
		node(2, 0f, false, false, -5, -5, 5, -5, 10, 5, 12, 5);
		node(2, 0f, false, false, 0, 5, 4, 5);
		CollisionTree tree = new CollisionTree(written());
		CollisionArray hits = new CollisionArray(4);

		// Point (2, 5.5) with radius 1: the nearest point on (0,5)-(4,5) is (2,5), 0.5 away, and
		// it is stored as one x, y pair, so the size is 2 doubles.
		assertTrue(tree.CheckCollision(2, 5.5, 1, hits));
		assertEquals(2, hits.GetSize());
		assertArrayEquals(new double[] { 2, 5 }, new double[] { hits.GetArray()[0], hits.GetArray()[1] }, 1e-6);

		hits.Clear();
		// (4.5, 5.2) lies past the segment's end, so the nearest point clamps to the endpoint
		// (4,5), about 0.54 away.
		assertTrue(tree.CheckCollision(4.5, 5.2, 1, hits));
		assertEquals(4, hits.GetArray()[0], 0);
		// (6,5) is 2 away from (4,5), outside radius 1; a null array is passed when only the yes
		// or no answer is wanted.
		assertFalse(tree.CheckCollision(6, 5, 1, null));
		// (0,-5.5) is 0.5 from the lower segment of the first child, which is searched for a point
		// below the divide.
		assertTrue(tree.CheckCollision(0, -5.5, 1, null));
		// Above the divide, the lower subtree is not searched.
		assertFalse(tree.CheckCollision(11, 5.5, 1, null));
	}

	@Test
	public void collisionArrayDropsPointsOnceFull() {
		// Capacity 2 means 4 doubles: the add that fills the last slot already returns false, yet
		// it is stored, as GetArray()[3] = 4 shows; the third point is dropped.
		CollisionArray array = new CollisionArray(2);
		assertTrue(array.add(1, 2));
		assertFalse(array.add(new double[] { 3, 4 }));
		assertFalse(array.add(5, 6));
		assertEquals(4, array.GetSize());
		assertEquals(4, array.GetArray()[3], 0);
	}

	@Test
	public void cameraFollowsBlendsZoomsWithinItsLimitsAndKeepsItsState() {
		// In its default state the camera follows the target exactly, so one update puts x on the
		// target's 4.
		Camera camera = new Camera(1.0);
		GLSprite target = new GLSprite(new int[] { 0 });
		target.x = 4;
		target.y = 2;
		camera.setRenderable(target);
		camera.update(0.1);
		assertEquals(4, camera.x, 0);

		camera.setState(Camera.BLEND_POS);
		camera.scaleX = 2;
		target.x = 6;
		// Blending over 0.25 moves x from 4 three quarters of the way to 6 (5.5) and scaleX from 2
		// to about sqrt(2), the geometric midpoint toward 1; a step of 10 lands on both targets.
		camera.update(0.25);
		assertEquals(5.5, camera.x, 1e-9);
		assertEquals(Math.sqrt(2), camera.scaleX, 0.01);
		camera.update(10);
		assertEquals(6, camera.x, 0);
		assertEquals(1, camera.scaleX, 0);

		// With no renderable, scaleStep alone drives the zoom; a long update clamps the scale to
		// 0.1 at the low end and to 2 at the high end.
		camera.setRenderable(null);
		camera.scaleStep = 0.5;
		camera.update(10);
		assertEquals(0.1, camera.scaleX, 0);
		camera.scaleStep = 2;
		camera.update(10);
		assertEquals(2, camera.scaleY, 0);

		Bundle state = new Bundle();
		// Values are saved under the key prefix "c" and read back into a new Camera with the same
		// prefix.
		camera.onSaveInstanceState(state, "c");
		Camera restored = new Camera(1.0);
		restored.RestoreInstanceState(state, "c");
		assertEquals(6, restored.x, 0);
		assertEquals(2, restored.scaleX, 0);
	}

	private final SoundManager sounds = new SoundManager(RuntimeEnvironment.getApplication());
	private final EventManager events = new EventManager();

	/**
	 * Builds a Physics with no level: the timer, countdown and fps fields get plain Text objects,
	 * and the renderables are an empty array.
	 */
	private Physics physics() {
		Physics physics = new Physics(events, sounds, 1);
		physics.timer = new Text(new int[] { 0 });
		physics.countDown = new Text(new int[] { 0 });
		physics.fps = new Text(new int[] { 0 });
		physics.setRenderables(new Renderable[0]);
		return physics;
	}

	@Test
	public void coinsCountDownAndTheFinishOnlyCountsWithNoCoinLeft() {
		Physics physics = physics();
		// After Token.init(3), only the coin made with true counts toward tokensLeft; the finish
		// and the mine leave it at 1.
		Token.init(3);
		Token coin = new Token(new int[] { 0 }, true, sounds);
		coin.x = 5;
		coin.collisionRadius = 0.375;
		Token finish = new FinishToken(new int[] { 0 }, physics, sounds);
		finish.x = 10;
		Token mine = new MineToken(new int[] { 0 }, physics, sounds);
		mine.x = -4;
		assertEquals(1, Token.tokensLeft);

		// The finish is touched while a coin is still left, so it doesn't complete the level.
		assertFalse(finish.CheckCollision(10, 0, 0.5));
		// Coin radius 0.375 plus probe radius 0.5 gives 0.875: at y 0.9 it misses, at 0.8 it is
		// collected, hidden and counted down, and a second touch no longer hits.
		assertFalse(coin.CheckCollision(5, 0.9, 0.5));
		assertTrue(coin.CheckCollision(5, 0.8, 0.5));
		assertFalse(coin.visable);
		assertEquals(0, Token.tokensLeft);
		assertFalse(coin.CheckCollision(5, 0, 0.5));
		assertTrue(shadowOf(sounds.soundPool).wasResourcePlayed(R.raw.pling));

		// Reset puts the coin back where it was, visible and counted again.
		coin.Reset();
		assertEquals(5, coin.x, 0);
		assertTrue(coin.visable);
		assertEquals(1, Token.tokensLeft);
		// Collecting it again brings tokensLeft back to 0, so the finish now counts.
		assertTrue(coin.CheckCollision(5, 0, 0.5));

		// The finish sets COMPLETE and stays visible; the mine then sets FAIL and plays its
		// explosion sound.
		assertTrue(finish.CheckCollision(10, 0, 0.5));
		assertTrue(finish.visable);
		assertEquals(Physics.COMPLETE, physics.state);
		assertTrue(mine.CheckCollision(-4, 0, 0.5));
		assertEquals(Physics.FAIL, physics.state);
		assertTrue(shadowOf(sounds.soundPool).wasResourcePlayed(R.raw.mine_explode));
	}

	@Test
	public void physicsStatesRaiseTheirEventsAndTheTimerCounts() {
		final List<Integer> raised = new ArrayList<Integer>();
		// Handlers for events 0 to 4 record the order in which the events are raised.
		for (int i = 0; i < 5; i++) {
			final int event = i;
			events.addEventHandler(i, new Runnable() {
				@Override
				public void run() {
					raised.add(event);
				}
			});
		}
		Physics physics = physics();
		physics.Pause();
		physics.Start();
		physics.run();
		// 3001 ms of looper time lets the countdown pass, so the next run() leaves the state at
		// RUNNING.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3001));
		physics.run();
		assertEquals(Physics.RUNNING, physics.state);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		physics.run();
		// After 30 ms more, the run has added at least that much to accumulativeTime.
		assertTrue(physics.accumulativeTime >= 30);
		physics.Pause();
		physics.setState(Physics.COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		// This sequence of calls raises events 1, 0, 2 and 4, in that order, and never raises
		// event 3.
		assertEquals(List.of(1, 0, 2, 4), raised);

		// 83456 ms is 1 minute 23.456 seconds, written as mm:ss.hh with the thousandths dropped.
		physics.setElapsedTimeString(83456);
		assertEquals("01:23.45", new String(physics.timeArray));
	}

	@Test
	public void aRenderableRestoresWhatItSavedAndIgnoresAnEmptyBundle() {
		GLSprite saved = new GLSprite(new int[] { 0 });
		saved.x = 1;
		saved.y = 2;
		saved.velocityX = 3;
		saved.scaleX = -1;
		saved.scaleY = 0.5;
		saved.rotation = 45;
		saved.visable = false;
		Bundle state = new Bundle();
		saved.onSaveInstanceState(state, "r0");

		GLSprite restored = new GLSprite(new int[] { 0 });
		// An empty Bundle has no "r0" keys, so restoring from it keeps the defaults: scale 1 and
		// visible.
		restored.RestoreInstanceState(new Bundle(), "r0");
		assertEquals(1, restored.scaleX, 0);
		assertTrue(restored.visable);
		restored.RestoreInstanceState(state, "r0");
		assertEquals(2, restored.y, 0);
		assertEquals(3, restored.velocityX, 0);
		assertEquals(-1, restored.scaleX, 0);
		assertEquals(0.5, restored.scaleY, 0);
		assertEquals(45, restored.rotation, 0);
		assertFalse(restored.visable);
	}

	@Test
	public void aMetaModelIsReadFromAStreamAndItsPartsDrawnInTheirColourAndVertexCount() throws IOException {
		// The stream for model id 77 starts with a part count of 2, then each part as runs that
		// begin with a short count; the first part has indices 0, 1, 2, nine vertex floats (three
		// vertices) and a four-float colour.
		out.writeInt(77);
		out.writeShort(2);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(3);
		out.writeShort(0);
		out.writeShort(1);
		out.writeShort(2);
		out.writeShort(9);
		for (int i = 0; i < 9; i++) {
			out.writeFloat(i);
		}
		out.writeShort(0);
		out.writeShort(4);
		out.writeFloat(0.25f);
		out.writeFloat(0.5f);
		out.writeFloat(0.75f);
		out.writeFloat(1f);
		out.writeShort(0);
		// A second part has no indices, so its three vertices are drawn as a strip.
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(9);
		for (int i = 0; i < 9; i++) {
			out.writeFloat(i);
		}
		out.writeShort(0);
		out.writeShort(0);
		out.writeShort(0);
		// Create reads the stream and registers the model under its id, which Get then looks up.
		MetaModel model = MetaModel.Create(written(), null);
		assertSame(model, MetaModel.Get(77));

		final List<String> calls = new ArrayList<String>();
		// Records each GL call by name, adding the first three arguments for glColor4f and the
		// draw calls; every call returns null.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					calls.add(method.getName() + (method.getName().equals("glColor4f") || method.getName().startsWith("glDraw")
							? " " + args[0] + " " + args[1] + " " + args[2] : ""));
					return null;
				});
		MetaModel.DrawAllTextures(gl, null, null);
		assertTrue(calls.contains("glColor4f 0.25 0.5 0.75"));
		// The indexed part is drawn as triangles from its three unsigned short indices, after its
		// vertex pointer has been set.
		String draw = "glDrawElements " + GL10.GL_TRIANGLES + " 3 " + GL10.GL_UNSIGNED_SHORT;
		assertTrue(calls.contains(draw));
		assertTrue(calls.indexOf("glVertexPointer") < calls.indexOf(draw));
		// The part with no colour is drawn in white, and its three vertices are drawn as a
		// triangle strip starting at 0.
		assertTrue(calls.contains("glColor4f 1.0 1.0 1.0"));
		assertTrue(calls.contains("glDrawArrays " + GL10.GL_TRIANGLE_STRIP + " 0 3"));
		// Remove unregisters the model, so id 77 no longer resolves.
		MetaModel.Remove(model);
		assertEquals(null, MetaModel.Get(77));
	}
}
