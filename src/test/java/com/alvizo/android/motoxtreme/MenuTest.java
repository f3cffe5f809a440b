/*
 * Robolectric tests of the menu side of MotoXtreme. They cover the gallery of menu cards and level
 * cards with their lock, play and skip buttons, and skip tokens kept in shared preferences and won
 * by tapping the ad. They also cover the token message, the music toggle, the offer screen chosen
 * by locale, the record page, tablet layouts and score colours. Finish times are written straight
 * into the LevelFinshTimeDB table so that the cards have times to show. SetRandom replaces the
 * activity's rand field so that the ad odds and the message draw give known results.
 */
package com.alvizo.android.motoxtreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belmetix.mobile.sdk.activities.BelmetixSDKActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * The same preferences file that MotoXtreme reads, so tests can set and check tokens and
	 * toggles there.
	 */
	private final SharedPreferences settings = RuntimeEnvironment.getApplication()
			.getSharedPreferences(MotoXtreme.PREFS_NAME, 0);
	/**
	 * The default locale is kept and restored after each test, so the locale test does not leak
	 * into the others.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreTheLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Joins each card's text1 with ", ", for example "Training Levels, Levels, Records, Settings".
	 */
	static String cardTexts(Gallery gallery) {
		Adapter adapter = gallery.getAdapter();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View card = adapter.getView(i, null, gallery);
			texts.append(i > 0 ? ", " : "").append(((TextView) card.findViewById(R.id.text1)).getText());
		}
		return texts.toString();
	}

	private static MotoXtreme launch() {
		return Robolectric.buildActivity(MotoXtreme.class).setup().get();
	}

	/**
	 * A back press is a down and then an up.
	 */
	private static void back(MotoXtreme menu) {
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static boolean shows(View card, int id) {
		return card.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String time(View card) {
		return ((TextView) card.findViewById(R.id.text2)).getText().toString();
	}

	/**
	 * Inserts a finish time as if the level had been completed. The activity sees it on launch, or
	 * when it refreshes after a resume.
	 */
	private static void finished(int level, long time) {
		ContentValues row = new ContentValues();
		row.put("level", level);
		row.put("leveltime", time);
		new LevelFinshTimeDB(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("leveltimes", null, row);
	}

	@Test
	public void launchShowsTheFourMenuCardsAndBackReturnsToThemThenCloses() {
		MotoXtreme menu = launch();
		Gallery gallery = menu.findViewById(R.id.gallery);
		assertEquals("Training Levels, Levels, Records, Settings", cardTexts(gallery));
		assertTrue(gallery.getOnItemSelectedListener() instanceof AnimatedSelectionListener);
		View first = gallery.getSelectedView();
		assertTrue(first.getAnimation() instanceof ScaleAnimation);
		// Selecting another card takes the scale animation off the old card and gives it to the
		// new one. Idling the main looper runs the selection callback.
		gallery.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, first.getAnimation());
		assertTrue(gallery.getSelectedView().getAnimation() instanceof ScaleAnimation);

		// Card 1 opens 35 level cards and card 0 opens 10 training cards. Back returns to the four
		// cards, card 3 shows the settings, and back from the four cards finishes the activity.
		gallery.performItemClick(null, 1, 1);
		assertEquals(35, gallery.getAdapter().getCount());
		assertEquals("Level 35", ((TextView) gallery.getAdapter().getView(34, null, gallery).findViewById(R.id.text1)).getText());
		back(menu);
		assertEquals(4, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 0, 0);
		assertEquals(10, gallery.getAdapter().getCount());
		back(menu);
		gallery.performItemClick(null, 3, 3);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.settings).getVisibility());
		back(menu);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertFalse(menu.isFinishing());
		back(menu);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void trainingCardsAreOpenAndLevelCardsUnlockInTurnPlaySkipAndRefresh() {
		// 83456 ms must show as 01:23.456 on the first level card.
		finished(1, 83456);
		ActivityController<MotoXtreme> controller = Robolectric.buildActivity(MotoXtreme.class).setup();
		MotoXtreme menu = controller.get();
		Gallery gallery = menu.findViewById(R.id.gallery);
		gallery.performItemClick(null, 0, 0);
		View training = gallery.getAdapter().getView(4, null, gallery);
		assertEquals("Training 5", ((TextView) training.findViewById(R.id.text1)).getText());
		assertTrue("never locked", shows(training, R.id.buttonplay));
		// Training cards are never locked and never offer a skip.
		assertFalse("never skipped, even with a token", shows(training, R.id.lockimageview) || shows(training, R.id.buttonskip));
		training.findViewById(R.id.buttonplay).performClick();
		// Training 5 starts level 1000005, with training levels offset by 1000000.
		assertEquals(1000005, shadowOf(menu).getNextStartedActivity().getIntExtra("level", 0));
		back(menu);

		gallery.performItemClick(null, 1, 1);
		Adapter levels = gallery.getAdapter();
		View first = levels.getView(0, null, gallery);
		View second = levels.getView(1, null, gallery);
		View third = levels.getView(2, null, gallery);
		View fourth = levels.getView(3, null, gallery);
		// Level 1 is finished, so it shows its time and no skip. Level 2 is open and skippable,
		// and level 3 is locked.
		assertEquals("01:23.456", time(first));
		assertFalse(shows(first, R.id.buttonskip) || shows(first, R.id.lockimageview));
		assertEquals("--:--.---", time(second));
		assertTrue(shows(second, R.id.buttonplay) && shows(second, R.id.buttonskip));
		assertTrue(shows(third, R.id.lockimageview));
		assertFalse(shows(third, R.id.buttonplay) || shows(third, R.id.buttonskip));

		first.findViewById(R.id.buttonplay).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(MotoXtreme.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("level", 0));

		// The skip spends the one token that a fresh launch has. The count 0 is saved, skiptoken1
		// hides, the card reads "Skipped", and level 3 opens with no token left to skip it.
		second.findViewById(R.id.buttonskip).performClick();
		assertEquals(0, menu.GetSkipTokenCount());
		assertEquals(0, settings.getInt("SkipTokenCount", -1));
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.skiptoken1).getVisibility());
		assertEquals("Skipped", time(second));
		assertFalse(shows(second, R.id.buttonskip));
		assertTrue(shows(third, R.id.buttonplay));
		assertFalse("no token left to skip with", shows(third, R.id.buttonskip));

		// 5999999 ms is 99 minutes, 59 seconds and 999 ms. Resuming with window focus refreshes
		// the cards, and finishing level 3 opens level 4.
		finished(3, 5999999);
		controller.pause().resume().windowFocusChanged(true);
		assertEquals("99:59.999", time(third));
		assertTrue(shows(fourth, R.id.buttonplay));

	}

	@Test
	public void aSkipOnALockedSetWithAnOffsetSkipsThatSetsLevel() {
		MotoXtreme menu = launch();
		// Finishing 1000001, the first level of a set built with offset 1000000, makes the set's
		// second card skippable.
		LevelAdapter levels = new LevelAdapter(menu, new LevelFinshTimeDB(menu), 2, 1000000, true, "Training");
		finished(1000001, 1000);
		View second = levels.getView(1, null, menu.findViewById(R.id.gallery));
		assertTrue(shows(second, R.id.buttonskip));
		second.findViewById(R.id.buttonskip).performClick();
		assertEquals("Skipped", time(second));
	}

	/** A Random whose draws the test sets, and which keeps the bounds it is asked for. */
	static class SetRandom extends Random {
		/**
		 * Every nextFloat returns the value the test set. nextInt always returns 0 and records its
		 * bound.
		 */
		float nextFloat;
		final List<Integer> bounds = new ArrayList<Integer>();

		@Override
		public float nextFloat() {
			return nextFloat;
		}

		@Override
		public int nextInt(int bound) {
			bounds.add(bound);
			return 0;
		}
	}

	@Test
	public void aTapOnTheAdGivesATokenWithFallingOddsAtMostOnceIn15Minutes() {
		MotoXtreme menu = launch();
		SetRandom random = new SetRandom();
		ReflectionHelpers.setField(menu, "rand", random);
		View ad = menu.findViewById(R.id.ad);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.skiptoken1).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.skiptoken2).getVisibility());

		// Moving the clock 16 minutes clears the 15-minute wait between ad tokens.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(16));
		// The first ad token comes even with a draw of 0.99. A second tap within 15 minutes gives
		// none, even with 0.
		random.nextFloat = 0.99f;
		ad.performClick();
		assertEquals("the first always comes", 2, menu.GetSkipTokenCount());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.skiptoken2).getVisibility());
		random.nextFloat = 0f;
		ad.performClick();
		assertEquals("not twice in 15 minutes", 2, menu.GetSkipTokenCount());

		ShadowSystemClock.advanceBy(Duration.ofMinutes(16));
		// After the wait, the second token needs a draw below one in three: 0.34 misses and 0.33
		// wins. A miss does not start a new wait, since the 0.33 tap right after it still gives a
		// token.
		random.nextFloat = 0.34f;
		ad.performClick();
		assertEquals("one in three for the second", 2, menu.GetSkipTokenCount());
		random.nextFloat = 0.33f;
		ad.performClick();
		assertEquals(3, menu.GetSkipTokenCount());

		// A new launch reads the count of 3 from the preferences and shows the third token.
		MotoXtreme restarted = launch();
		ReflectionHelpers.setField(restarted, "rand", random);
		assertEquals(3, restarted.GetSkipTokenCount());
		assertEquals(View.VISIBLE, restarted.findViewById(R.id.skiptoken3).getVisibility());
		for (int i = 0; i < 3; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMinutes(16));
			// Each 0.099 draw succeeds, so the received count rises to 5, while the token count
			// stays capped at three.
			random.nextFloat = 0.099f;
			restarted.findViewById(R.id.ad).performClick();
		}
		assertEquals("at most three", 3, restarted.GetSkipTokenCount());
		assertEquals(5, settings.getInt("numAdTokenRecieved", 0));
		ShadowSystemClock.advanceBy(Duration.ofMinutes(16));
		// From the sixth token the odds are one in ten, so a draw of 0.1 gives nothing.
		random.nextFloat = 0.1f;
		restarted.findViewById(R.id.ad).performClick();
		assertEquals("one in ten from the sixth", 5, settings.getInt("numAdTokenRecieved", 0));
	}

	@Test
	public void withNoTokenLeftAFreshLaunchSometimesShowsTheTokenMessage() {
		// No tokens left and one already received from the ad.
		settings.edit().putInt("SkipTokenCount", 0).putInt("numAdTokenRecieved", 1).commit();
		for (int launch = 0; launch < 2; launch++) {
			ActivityController<MotoXtreme> controller = Robolectric.buildActivity(MotoXtreme.class);
			SetRandom random = new SetRandom();
			// rand is set before setup so that the launch draws from SetRandom.
			ReflectionHelpers.setField(controller.get(), "rand", random);
			controller.setup();
			// The first launch draws nextInt(10) and the second nextInt(60). Each draw returns 0,
			// and both launches start DialogActivity.
			assertEquals(List.of(launch == 0 ? 10 : 60), random.bounds);
			Intent started = shadowOf(controller.get()).getNextStartedActivity();
			assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
			DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started).setup().get();
			TextView message = (TextView) ((ViewGroup) dialog.findViewById(R.id.dialog_activity)).getChildAt(0);
			assertEquals(dialog.getString(R.string.dialog_activity_text), message.getText().toString());
		}
		settings.edit().putInt("SkipTokenCount", 1).commit();
		ActivityController<MotoXtreme> controller = Robolectric.buildActivity(MotoXtreme.class);
		SetRandom random = new SetRandom();
		ReflectionHelpers.setField(controller.get(), "rand", random);
		controller.setup();
		// With a token in hand the launch makes no draw at all.
		assertTrue(random.bounds.isEmpty());
	}

	@Test
	public void theMusicToggleIsKeptAndAGameStartedWhileMutedIsSilent() {
		MotoXtreme menu = launch();
		ToggleButton music = menu.findViewById(R.id.musicButton);
		assertTrue(music.isChecked());
		// Turning music off stores silentMode true and switches the background to the mute
		// drawable.
		music.performClick();
		assertTrue(settings.getBoolean("silentMode", false));
		assertEquals(R.drawable.mute, shadowOf(music.getBackground()).getCreatedFromResId());

		settings.edit().putBoolean("Tute", false).commit();
		GameTest.Game game = new GameTest.Game(1);
		game.start();
		// A game started while muted plays no countdown sound.
		assertFalse(game.sounds().wasResourcePlayed(R.raw.countdown));

		// A new launch reads the stored toggle and shows it off.
		assertFalse(((ToggleButton) launch().findViewById(R.id.musicButton)).isChecked());
		music.performClick();
		assertFalse(settings.getBoolean("silentMode", true));
		assertEquals(R.drawable.music, shadowOf(music.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aFreshLaunchShowsTheOfferScreenOnlyInTheUsOrWithNoCountry() {
		// The offer screen starts for the US locale and for a language-only locale, and not for
		// Germany.
		Locale[] locales = { Locale.US, new Locale("en"), Locale.GERMANY };
		boolean[] offered = { true, true, false };
		for (int i = 0; i < locales.length; i++) {
			Locale.setDefault(locales[i]);
			launch();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(offered[i], started != null && started.getComponent().getClassName().equals(BelmetixSDKActivity.class.getName()));
			if (offered[i]) {
				BelmetixSDKActivity offer = Robolectric.buildActivity(BelmetixSDKActivity.class, started).setup().get();
				// When the offer screen opens, it has an ad manager and an adview.
				assertTrue(offer.getAdManager() != null && offer.findViewById(R.id.adview) != null);
			}
		}
	}

	@Test
	public void theCheckInButtonAsksForACheckIn() {
		launch().findViewById(R.id.heyzap).performClick();
		// The button only shows a toast with this exact text.
		assertEquals("Check-in asked for", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordActivityShowsAPageOfRecords() {
		RecordActivity records = Robolectric.buildActivity(RecordActivity.class).setup().get();
		assertTrue(records.findViewById(R.id.record_heading) instanceof TextView);
		assertTrue(records.findViewById(R.id.record10).findViewById(R.id.record_time) instanceof TextView);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-mdpi")
	public void aScreenOfMoreThanSevenInchesUsesTheTabletLayouts() {
		MotoXtreme menu = launch();
		assertTrue(MotoXtreme.isScreenSizeXlarge(menu));
		assertEquals("Training Levels, Levels, Records, Settings", cardTexts(menu.findViewById(R.id.gallery)));
		assertTrue(new GameTest.Game(1).surface instanceof MyGLSurfaceView);
	}

	@Test
	public void scoresHighlightTheOwnTimeAndDrawMarkedLinesRed() {
		// "00:01.000" is the player's time, so its line takes the highlight colour YELLOW. The
		// line ending in "]" is red, and the others stay white.
		String[] scores = { "1)  00:01.000", "2)  00:02.000]", "3)  00:03.000" };
		ArrayAdapter<String> adapter = new ScoresAdapter(RuntimeEnvironment.getApplication(), R.layout.list_item,
				scores, "00:01.000", Color.YELLOW);
		int[] colours = { Color.YELLOW, Color.RED, Color.WHITE };
		for (int i = 0; i < scores.length; i++) {
			assertEquals(colours[i], ((TextView) adapter.getView(i, null, null)).getCurrentTextColor());
		}
	}
}
