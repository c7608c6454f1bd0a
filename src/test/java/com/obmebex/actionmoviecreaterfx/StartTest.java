/*
 * Checks that the start screen's Go button opens the effects grid.
 */
package com.obmebex.actionmoviecreaterfx;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
	@Test
	public void goOpensTheEffectsGrid() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent next = click(main, R.id.btn_start_go);
		assertEquals(EffectsActivity.class.getName(), next.getComponent().getClassName());
	}
}
