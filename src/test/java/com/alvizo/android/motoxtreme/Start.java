/*
 * Runs the real launch path once and leaves an image and a text dump of what it shows. The
 * ScoreServer url is committed to the preferences before the activity is built, so any online
 * calls go to it. The level is put in the intent only when non-zero. When a level is given, frames
 * are drawn before the decor view is captured at its laid-out size.
 */
package com.alvizo.android.motoxtreme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the game as Android would, in Robolectric: `-Dlevel=N` starts level N (0, the default,
 * is the main menu), against the score server stand-in on a loopback port. Writes
 * target/motoxtreme.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Integer.getInteger reads the "level" system property and falls back to 0 when it is
		// missing or not a number.
		int level = Integer.getInteger("level", 0);
		ScoreServer server = new ScoreServer();
		RuntimeEnvironment.getApplication().getSharedPreferences(MotoXtreme.PREFS_NAME, 0).edit()
				.putString("ScoreServer", server.url()).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MotoXtreme.class);
		if (level != 0) {
			intent.putExtra("level", level);
		}
		MotoXtreme activity = Robolectric.buildActivity(MotoXtreme.class, intent).setup().get();
		if (level != 0) {
			// The shadow attached to the GL surface view is a StandInGLSurfaceView, which draws
			// frames on demand; 200 of them are drawn so the level has something on screen.
			StandInGLSurfaceView surface = Shadow.extract(activity.findViewById(R.id.glsurfaceview));
			surface.drawFrames(200);
		}

		View window = activity.getWindow().getDecorView();
		// setup() has already laid out the window, so the decor view has a real width and height
		// to size the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/motoxtreme.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/motoxtreme.png; on screen:");
		printTexts(window);
		server.stop();
	}

	/**
	 * Walks the view tree depth first, printing only TextViews that are shown and have text, each
	 * indented by two spaces.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
