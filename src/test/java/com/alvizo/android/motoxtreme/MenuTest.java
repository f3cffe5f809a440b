package com.alvizo.android.motoxtreme;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	static String cardTexts(Gallery gallery) {
		Adapter adapter = gallery.getAdapter();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View card = adapter.getView(i, null, gallery);
			texts.append(i > 0 ? ", " : "").append(((TextView) card.findViewById(R.id.text1)).getText());
		}
		return texts.toString();
	}

	@Test
	public void launchShowsTheFourMenuCards() {
		MotoXtreme menu = Robolectric.buildActivity(MotoXtreme.class).setup().get();

		Gallery gallery = menu.findViewById(R.id.gallery);
		assertEquals("Training Levels, Levels, Records, Settings", cardTexts(gallery));
		assertEquals(View.VISIBLE, gallery.getVisibility());
	}
}
