/*
 * Robolectric tests of the online score flow: registering a name, refreshing the records from the
 * score server, and uploading a finished run. Before each test a new ScoreServer is started, its
 * url is written into the game's shared preferences and "Tute" is set false, and after each test
 * the server is stopped. Tests seed the server through answer() with the same action maps the game
 * sends, and seed the local onlinetimes table directly through db. They then launch MotoXtreme or
 * a GameTest.Game and use waitFor to poll until background work shows up in the preferences, the
 * table or the server's names and times maps.
 */
package com.alvizo.android.motoxtreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private ScoreServer server;
	/**
	 * These are the preferences the activity reads, opened in mode 0 (private); the ScoreServer,
	 * ONLINE_ID, ONLINE_NAME and ONLINE_Last_update keys are set and checked through it.
	 */
	private final SharedPreferences settings = RuntimeEnvironment.getApplication()
			.getSharedPreferences(MotoXtreme.PREFS_NAME, 0);
	/**
	 * A writable handle on the game's own database, used to count and insert onlinetimes rows
	 * without going through the app.
	 */
	private final SQLiteDatabase db = new LevelFinshTimeDB(RuntimeEnvironment.getApplication()).getWritableDatabase();

	@Before
	public void startTheScoreServer() throws Exception {
		server = new ScoreServer();
		// commit() writes synchronously, so the url is in place before any test builds the
		// activity.
		settings.edit().putString("ScoreServer", server.url()).putBoolean("Tute", false).commit();
	}

	@After
	public void stopTheScoreServer() {
		server.stop();
	}

	/**
	 * Polls up to 500 times with 10 ms sleeps, about five seconds, and idles the main looper each
	 * time so callbacks posted by background work get to run; the final assert fails the test if
	 * the condition never became true.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * levelTimes is a flat list of level, time pairs: register("Ace", 1, 41000, 2, 50000) sends an
	 * ID request, then TIME for level 1 at 41000 and for level 2 at 50000; an odd count throws at
	 * levelTimes[i + 1]. The tests rely on ids being handed out in registration order, starting at
	 * 1.
	 */
	private void register(String name, int... levelTimes) {
		String id = server.answer(Map.of("action", "ID", "name", name));
		for (int i = 0; i < levelTimes.length; i += 2) {
			server.answer(Map.of("action", "TIME", "id", id, "level", "" + levelTimes[i], "time", "" + levelTimes[i + 1]));
		}
	}

	/**
	 * A null where counts every row of the table.
	 */
	private long onlineRows(String where) {
		return DatabaseUtils.queryNumEntries(db, "onlinetimes", where);
	}

	private void onlineRow(int level, int time, int userid, String username) {
		ContentValues row = new ContentValues();
		row.put("level", level);
		row.put("leveltime", time);
		row.put("userid", userid);
		row.put("username", username);
		db.insert("onlinetimes", null, row);
	}

	@Test
	public void aFreshLaunchRegistersTheNameAndSettingsRenameIt() throws Exception {
		MotoXtreme menu = Robolectric.buildActivity(MotoXtreme.class).setup().get();
		// A fresh launch has no ONLINE_ID, so it registers; the first id the server hands out is
		// 1, and the name defaults to anonymous.
		waitFor(() -> settings.getString("ONLINE_ID", null) != null);
		assertEquals("1", settings.getString("ONLINE_ID", null));
		assertEquals("anonymous", server.names.get(1L));

		Gallery gallery = menu.findViewById(R.id.gallery);
		// Position 3 is the Settings card, as the card order asserted below shows; opening it
		// hides the gallery.
		gallery.performItemClick(null, 3, 3);
		assertEquals(View.GONE, gallery.getVisibility());
		EditText name = menu.findViewById(R.id.setting_username);
		assertEquals("anonymous", name.getText().toString());
		name.setText("Rider");
		// Sending keeps id 1 and only renames it on the server, which leaves a single entry.
		menu.findViewById(R.id.setting_send).performClick();
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.settings).getVisibility());
		assertEquals("Training Levels, Levels, Records, Settings", MenuTest.cardTexts(gallery));
		waitFor(() -> "Rider".equals(settings.getString("ONLINE_NAME", null)));
		assertEquals("1", settings.getString("ONLINE_ID", null));
		assertEquals(Map.of(1L, "Rider"), server.names);
	}

	@Test
	public void aLaunchAnHourAfterTheLastRefreshReplacesTheRecordsWithTheServersTopTimes() throws Exception {
		register("Ace", 1, 41000, 2, 50000);
		register("Me", 1, 42000);
		register("two words", 1, 40000);
		// Me is the second registration, so it gets id 2; a last update two hours old is past the
		// hour after which a launch refreshes.
		settings.edit().putString("ONLINE_ID", "2").putString("ONLINE_NAME", "Me")
				.putLong("ONLINE_Last_update", System.currentTimeMillis() - 2 * 3600000L).commit();
		// A local row for a level the server holds no times for; the refresh has to remove it.
		onlineRow(5, 1000, 9, "stale");

		MotoXtreme menu = Robolectric.buildActivity(MotoXtreme.class).setup().get();
		// Polled rather than checked at once, because the refresh runs in the background.
		waitFor(() -> onlineRows(null) == 3 && onlineRows("level=5") == 0);
		long refreshed = settings.getLong("ONLINE_Last_update", 0);
		// The refresh stamps ONLINE_Last_update with the current time, checked here to within the
		// last minute.
		assertTrue(refreshed > System.currentTimeMillis() - 60000);

		Gallery gallery = menu.findViewById(R.id.gallery);
		// Position 2 is the Records card, and page 0 of its adapter shows level 1.
		gallery.performItemClick(null, 2, 2);
		View page = gallery.getAdapter().getView(0, null, gallery);
		assertEquals("Level 1", ((TextView) page.findViewById(R.id.record_heading)).getText().toString());
		TextView first = page.findViewById(R.id.record1).findViewById(R.id.record_name);
		TextView second = page.findViewById(R.id.record2).findViewById(R.id.record_name);
		TextView secondTime = page.findViewById(R.id.record2).findViewById(R.id.record_time);
		assertEquals("1) Ace", first.getText().toString());
		// Other riders are shown in white and the user's own id 2 in green, with 42000 ms
		// formatted as 00:42.000.
		assertEquals(Color.WHITE, first.getCurrentTextColor());
		assertEquals("2) Me", second.getText().toString());
		assertEquals("00:42.000", secondTime.getText().toString());
		assertEquals(Color.GREEN, second.getCurrentTextColor());
		assertEquals("", ((TextView) page.findViewById(R.id.record3).findViewById(R.id.record_name)).getText().toString());

		// A second launch comes within the hour of the stamp just made, so there is no refresh:
		// the stamp is unchanged and this row survives.
		onlineRow(5, 1000, 9, "kept");
		Robolectric.buildActivity(MotoXtreme.class).setup();
		assertEquals(refreshed, settings.getLong("ONLINE_Last_update", 0));
		assertEquals(1, onlineRows("level=5"));
	}

	@Test
	public void aFinishedRunIsUploadedAndTheWorldRecordIsTheBestOfTheServerAndTheRun() throws Exception {
		register("Ace", 1, 1000);
		register("Me");
		// Me (id 2) has no server times, so after the launch's fetch level 1 holds only Ace's 1000
		// ms.
		settings.edit().putString("ONLINE_ID", "2").putString("ONLINE_NAME", "Me").commit();
		Robolectric.buildActivity(MotoXtreme.class).setup();
		waitFor(() -> onlineRows("level=1") == 1);

		GameTest.Game game = new GameTest.Game(1);
		game.start();
		game.hold(game.right(), game.bottom(), 300);
		long time = game.level().time;
		// The run is slower than Ace's 1000 ms, so the server's time stays the world record.
		assertEquals("World Record\nAce\n00:01.000", game.text(R.id.textRecord));
		// The run is stored locally under the user's id and then uploaded; the server keys its
		// times by level, then by user id.
		assertEquals(1, onlineRows("level=1 and userid=2 and leveltime=" + time));
		waitFor(() -> server.times.get(1).containsKey(2L));
		assertEquals(time, (long) server.times.get(1).get(2L));

		// Slower than a local time: not uploaded.
		game.level().time = time + 1;
		game.activity.setUpTimes();
		assertEquals(1, onlineRows("userid=2"));
		// Faster than the server's best: the record is this run.
		game.level().time = 500;
		game.activity.setUpTimes();
		assertEquals("World Record\nMe\n00:00.500", game.text(R.id.textRecord));
		assertEquals(1, onlineRows("userid=2 and leveltime=500"));
		// Slower than the tenth stored time: not stored.
		for (int i = 0; i < 10; i++) {
			// Rows at 100 to 109 ms for user ids 20 to 29 are all faster than the 200 ms run tried
			// next.
			onlineRow(1, 100 + i, 20 + i, "fast");
		}
		game.level().time = 200;
		game.activity.setUpTimes();
		assertEquals(0, onlineRows("userid=2 and leveltime=200"));

		// Level 1000001 is a training level: no record is shown and nothing is stored for it.
		GameTest.Game training = new GameTest.Game(1000001);
		training.level().time = 300;
		training.activity.setUpTimes();
		assertEquals(View.GONE, training.activity.findViewById(R.id.textRecord).getVisibility());
		assertEquals(0, onlineRows("level=1000001"));
	}

	@Test
	public void withNoIdYetNothingIsUploaded() throws Exception {
		// The server is stopped at once and no ONLINE_ID was ever set; a finished run then stores
		// nothing and creates no id.
		server.stop();
		GameTest.Game game = new GameTest.Game(2);
		game.level().time = 300;
		game.activity.setUpTimes();
		assertEquals(0, onlineRows(null));
		assertEquals(null, settings.getString("ONLINE_ID", null));
	}
}
