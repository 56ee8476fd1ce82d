/*
 * Covers drawing on the picture grid, saving pictures and animations to the database and gallery,
 * and playing them to the bulb. Robolectric's native graphics mode is used so views draw real
 * bitmaps for thumbnails and previews. paint turns cell indexes into touches at each cell's
 * position, save fills in the popup the activity keeps in its pop field, and drawFrame repeats the
 * animation editor's round trip. Saved items are named by time stamps, so nextMillisecond keeps
 * frames drawn in a row apart.
 */
package com.renrelio.aurabulb.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrelio.aurabulb.AppTest;
import com.renrelio.aurabulb.R;
import com.renrelio.aurabulb.bluetooth.SppProc.CMD_TYPE;
import com.renrelio.aurabulb.sqlite.AnimationDao;
import com.renrelio.aurabulb.sqlite.DesignData;
import com.renrelio.aurabulb.sqlite.DesignDao;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Drawing a picture, the gallery, and animations. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest extends AppTest {

	/** Picks the swatch, then touches each cell as a finger does on the grid. */
	private static void paint(Activity activity, int swatchId, int... cells) {
		// The swatch is picked first, so the touches that follow paint in its colour.
		activity.findViewById(swatchId).performClick();
		GridView grid = (GridView) activity.findViewById(R.id.gridView1);
		for (int cell : cells) {
			int[] location = new int[2];
			grid.getChildAt(cell).getLocationInWindow(location);
			// Only ACTION_MOVE is sent, the event a dragging finger produces; the point sits 2
			// pixels in from the cell's corner so it stays off the cell's edge.
			MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, location[0] + 2, location[1] + 2, 0);
			grid.dispatchTouchEvent(touch);
			touch.recycle();
		}
	}

	private static int cellColour(Activity activity, int cell) {
		// Reads the cell's background as a ColorDrawable and returns its ARGB colour.
		return ((ColorDrawable) ((GridView) activity.findViewById(R.id.gridView1)).getChildAt(cell).getBackground()).getColor();
	}

	/** Types the name into the save popup that the activity opened, and presses the button. */
	private static void save(Activity activity, String name, int buttonId) {
		// The popup is read through reflection, and idle lets it lay out before assertInWindow
		// checks that Cancel and the chosen button can be reached.
		View popup = ((PopupWindow) ReflectionHelpers.getField(activity, "pop")).getContentView();
		idle();
		assertInWindow(popup.findViewById(R.id.pop_cancel));
		assertInWindow(popup.findViewById(buttonId));
		((EditText) popup.findViewById(R.id.pop_save_et)).setText(name);
		popup.findViewById(buttonId).performClick();
	}

	/** Keeps time stamps, which name the saved pictures, apart. */
	private static void nextMillisecond() throws InterruptedException {
		// Robolectric's SystemClock is a separate clock from the wall clock, so both are advanced
		// to give each item a new time stamp.
		Thread.sleep(5);
		SystemClock.sleep(5);
	}

	private static View gridCell(Activity activity, int position) {
		// Idle lets the adapter update after a tab switch. Every caller expects exactly one saved
		// entry, so a count other than 1 fails here.
		idle();
		GridView grid = (GridView) activity.findViewById(R.id.locat_grid_view);
		assertEquals(1, grid.getAdapter().getCount());
		return grid.getChildAt(position);
	}

	@Test
	public void paintedCellsArePlayedAndResetClears() throws InterruptedException {
		connect();
		DesignActivity design = Robolectric.buildActivity(DesignActivity.class).setup().get();

		// Paints cell 0 and cell 99 with COLOR4, plays, resets, and plays again, so two
		// SET_BOX_COLOR payloads reach the bulb.
		paint(design, R.id.color4, 0, 99);
		design.findViewById(R.id.play).performClick();
		design.findViewById(R.id.reset).performClick();
		design.findViewById(R.id.play).performClick();

		List<byte[]> pictures = bulb.awaitPayloads(CMD_TYPE.SPP_SET_BOX_COLOR.value(), 2);
		// A payload is 4 header bytes plus 50 cell bytes, two cells per byte: cell n goes to byte
		// 4 + n / 2, in the low nibble when n is even, so cell 99 is the high nibble of byte 53.
		byte[] expected = new byte[54];
		expected[1] = 10;
		expected[2] = 10;
		expected[3] = 4;
		// After the reset, only the header is left.
		byte[] cleared = expected.clone();
		expected[4] = 0x03; // cell 0, low nibble: COLOR4 is 0x03
		expected[53] = 0x30; // cell 99, high nibble
		assertArrayEquals(expected, pictures.get(0));
		assertArrayEquals(cleared, pictures.get(1));
	}

	@Test
	public void savedPictureShowsInItsGalleryTabAndOpensWithItsCells() throws InterruptedException {
		DesignActivity design = Robolectric.buildActivity(DesignActivity.class).setup().get();
		paint(design, R.id.color4, 0, 99);
		design.findViewById(R.id.save).performClick();
		// An empty name only shows a toast, and nothing goes into the database.
		save(design, "", R.id.pop_local);
		assertEquals(design.getString(R.string.pop_save_name_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, DesignDao.queryAll().getCount());
		save(design, "Heart", R.id.pop_local);

		ActivityController<GalleryActivity> shown = Robolectric.buildActivity(GalleryActivity.class).setup();
		// The gallery is recreated to check that the Local tab is still the first one shown.
		shown.recreate();
		GalleryActivity gallery = shown.get();
		assertTrue("the Local tab shows first", ((RadioButton) gallery.findViewById(R.id.local)).isChecked());
		gallery.findViewById(R.id.local).performClick();
		View cell = gridCell(gallery, 0);
		assertEquals("Heart", ((TextView) cell.findViewById(R.id.item_local_grid_tv)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.item_local_grid_iv)).getDrawable()).getBitmap());
		// The Popular tab has no entries, because the picture was saved as local.
		gallery.findViewById(R.id.popular).performClick();
		idle();
		assertEquals(0, ((GridView) gallery.findViewById(R.id.locat_grid_view)).getAdapter().getCount());

		gallery.findViewById(R.id.local).performClick();
		gridCell(gallery, 0);
		// Clicking the saved picture opens DesignActivity with an intent that loads its cells.
		shadowOf((GridView) gallery.findViewById(R.id.locat_grid_view)).performItemClick(0);
		Intent opened = shadowOf(gallery).getNextStartedActivity();
		assertEquals(DesignActivity.class.getName(), opened.getComponent().getClassName());
		DesignActivity reopened = Robolectric.buildActivity(DesignActivity.class, opened).setup().get();
		// The painted cells come back as 0xFFFFFF00 and an untouched cell as opaque black.
		assertEquals(0xFFFFFF00, cellColour(reopened, 0));
		assertEquals(0xFFFFFF00, cellColour(reopened, 99));
		assertEquals(0xFF000000, cellColour(reopened, 1));

		// The add button opens an empty DesignActivity.
		gallery.findViewById(R.id.add).performClick();
		assertEquals(DesignActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPictureIsSavedWhenItsThumbnailCannotBeWritten() throws Exception {
		// A plain file is placed where the picture folder should be, so the thumbnail can't be
		// written there.
		File folder = new File(Environment.getExternalStorageDirectory(), "AuraBulb");
		folder.getParentFile().mkdirs();
		assertTrue("a file stands where the folder goes", folder.createNewFile());
		DesignActivity design = Robolectric.buildActivity(DesignActivity.class).setup().get();
		design.findViewById(R.id.save).performClick();

		// pop_flag saves the picture under the FLAGS gallery type.
		save(design, "Heart", R.id.pop_flag);

		assertEquals(1, DesignDao.queryByGalleryType(DesignData.GALLERY_TYPE.FLAGS).getCount());
		// Saving must still store the row and close the popup even though the thumbnail failed.
		assertFalse(((PopupWindow) ReflectionHelpers.getField(design, "pop")).isShowing());
	}

	/** Draws one frame for the animation's slot in AnimationDesignActivity, as the slot opens it, and leaves by the button. */
	private static void drawFrame(AnimationActivity animation, int slotId, int swatchId, int cell, int buttonId) throws InterruptedException {
		// The pause comes first, so each frame gets its own time stamp.
		nextMillisecond();
		animation.findViewById(slotId).performClick();
		ShadowActivity.IntentForResult started = shadowOf(animation).getNextStartedActivityForResult();
		assertEquals(AnimationDesignActivity.class.getName(), started.intent.getComponent().getClassName());
		// The editor is built from the intent the slot started, painted, and closed with done or
		// cancel; its result then goes back to AnimationActivity.
		AnimationDesignActivity editor = Robolectric.buildActivity(AnimationDesignActivity.class, started.intent).setup().get();
		paint(editor, swatchId, cell);
		editor.findViewById(buttonId).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(animation).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void framesArePreviewedPlayedSavedAndOpenedFromTheGallery() throws InterruptedException {
		connect();
		AnimationActivity animation = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		Object placeholder = ((ImageView) animation.findViewById(R.id.imageView1)).getDrawable();
		// Frames one and two are kept with done; the third is left with cancel, so only two frames
		// exist.
		drawFrame(animation, R.id.imageView1, R.id.color1, 99, R.id.done);
		drawFrame(animation, R.id.imageView2, R.id.color2, 99, R.id.done);
		drawFrame(animation, R.id.imageView3, R.id.color3, 99, R.id.cancel);
		assertFalse("the slot shows its frame", placeholder == ((ImageView) animation.findViewById(R.id.imageView1)).getDrawable());

		animation.findViewById(R.id.reset).performClick();
		AnimationDrawable preview = (AnimationDrawable) animation.findViewById(R.id.ivAnimation).getBackground();
		// The preview holds the two kept frames at 500 ms each.
		assertEquals(2, preview.getNumberOfFrames());
		assertEquals(500, preview.getDuration(0));

		animation.findViewById(R.id.play).performClick();
		// Each frame payload is 56 bytes: byte 4 is the frame index and byte 5 the speed, 5 units
		// of 100 ms for the preview's 500 ms. The two extra bytes move cell 99 to byte 55, whose
		// high nibble gives (i + 1) << 4, 0x10 for COLOR1 and 0x20 for COLOR2.
		List<byte[]> frames = bulb.awaitPayloads(CMD_TYPE.SPP_SET_MUL_BOX_COLOR.value(), 2);
		assertEquals(2, frames.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(56, frames.get(i).length);
			assertEquals("index", i, frames.get(i)[4]);
			assertEquals("speed in 100 ms", 5, frames.get(i)[5]);
			assertEquals("cell 99", (i + 1) << 4, frames.get(i)[55]);
		}

		animation.findViewById(R.id.save).performClick();
		// An empty name gets the same toast as on the design screen.
		save(animation, "", R.id.pop_done);
		assertEquals(animation.getString(R.string.pop_save_name_empty), ShadowToast.getTextOfLatestToast());
		save(animation, "Blink", R.id.pop_done);
		assertEquals(1, AnimationDao.queryAll().getCount());
		// Saving stores one animation row, and one ANIMATION design row for each of the two
		// frames.
		assertEquals(2, DesignDao.queryByGalleryType(DesignData.GALLERY_TYPE.ANIMATION).getCount());

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		gallery.findViewById(R.id.animation).performClick();
		// Clears the started activities so the next one read comes from the item click.
		shadowOf(app).clearNextStartedActivities();
		View cell = gridCell(gallery, 0);
		assertEquals("Blink", ((TextView) cell.findViewById(R.id.item_local_grid_tv)).getText().toString());
		assertNotNull(((ImageView) cell.findViewById(R.id.item_local_grid_iv)).getDrawable());
		shadowOf((GridView) gallery.findViewById(R.id.locat_grid_view)).performItemClick(0);
		Intent opened = shadowOf(gallery).getNextStartedActivity();
		assertEquals(AnimationActivity.class.getName(), opened.getComponent().getClassName());
		AnimationActivity reopened = Robolectric.buildActivity(AnimationActivity.class, opened).setup().get();
		reopened.findViewById(R.id.play).performClick();
		// Playing the reopened animation sends its two frames again, which brings the total to 4.
		assertEquals(4, bulb.awaitPayloads(CMD_TYPE.SPP_SET_MUL_BOX_COLOR.value(), 4).size());
	}
}
