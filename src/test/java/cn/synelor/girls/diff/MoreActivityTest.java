/*
 * Exercises MoreActivity under Robolectric: the bundled game list, paging by horizontal flings,
 * the links each entry opens, the names chosen by locale, and a list read from external storage
 * whose picture names are checked against the card folder. The static helpers are shared with
 * StartActivityTest.
 */
package cn.synelor.girls.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrevex.finddiff.cat.jiuyi.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a view and returns the intent the activity then started, or null.
	 */
	static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	static void fling(Activity a, float from, float to) {
		// A horizontal swipe at y=400 over 40 ms, down, then move, then up; from > to swipes
		// toward the next page.
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 400, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 400, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 400, 0));
	}

	@Test
	public void moreGamesListsBundledGamesPagesAndOpensLinks() {
		// The first listed game is registered as installed with a launcher entry; its image is
		// expected to start it, while the second game's image opens a web link.
		ComponentName game1 = new ComponentName("com.games.example.game1", "com.games.example.game1.Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(game1);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(game1, launcher);

		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		// MoreActivity is opened with the intent from StartActivity's fourth button.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, click(start, R.id.imageButton4)).setup().get();
		assertEquals("Spot It: Garden", text(more, R.id.firstGameName));
		assertEquals("Spot It: Beach", text(more, R.id.thirdGameName));
		assertEquals(game1, click(more, R.id.firstGameImage).getComponent());
		Intent link = click(more, R.id.secondGameImage);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://www.games.example/game2", link.getDataString());
		assertEquals("https://play.google.com/store/apps/details?id=com.alrevex.finddiff.cat.jiuyi",
				click(more, R.id.btnRating).getDataString());

		// One swipe to the left moves on to the next page of three games.
		fling(more, 400, 100);
		assertEquals("Spot It: City", text(more, R.id.firstGameName));
		assertEquals("Spot It: Space", text(more, R.id.thirdGameName));

		Locale keep = Locale.getDefault();
		try {
			// Under a simplified Chinese locale the first name is the localized one; the default
			// locale is put back for the tests that follow.
			Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
			assertEquals("找不同：花园", text(Robolectric.setupActivity(MoreActivity.class), R.id.firstGameName));
		} finally {
			Locale.setDefault(keep);
		}
	}

	@Test
	public void pagingStopsAtLastAndFirstPage() {
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		// Swiping back on the first page and forward on the last page both change nothing, so two
		// forward swipes stop at City and two back return to Garden.
		fling(more, 100, 400);
		assertEquals("Spot It: Garden", text(more, R.id.firstGameName));
		fling(more, 400, 100);
		fling(more, 400, 100);
		assertEquals("Spot It: City", text(more, R.id.firstGameName));
		fling(more, 100, 400);
		fling(more, 100, 400);
		assertEquals("Spot It: Garden", text(more, R.id.firstGameName));
	}

	@Test
	public void cardImageOutsideCardFolderIsNotRead() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = Environment.getExternalStorageDirectory();
		String pkg = "com.alrevex.finddiff.cat.jiuyi";
		// A picture from the stubs is copied to all six card names, and once more to out.jpg in
		// the folder above the card.
		byte[] jpg = Files.readAllBytes(new File("stubs/ads/" + pkg + "_1.jpg").toPath());
		for (int m = 1; m <= 6; m++)
			Files.write(new File(card, pkg + "_" + m + ".jpg").toPath(), jpg);
		Files.write(new File(card.getParentFile(), "out.jpg").toPath(), jpg);
		String rest = "@@s@@u@@i@@l@@p;";
		// Three entries with the same tail: A names a picture outside the card folder, B one
		// inside it, and C a file that does not exist.
		Files.write(new File(card, pkg + ".txt").toPath(),
				("data=A@@../out.jpg" + rest + "B@@" + pkg + "_2.jpg" + rest + "C@@x.jpg" + rest + "&&").getBytes());
		MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
		// A's name is still shown, but its picture is not read, which leaves the drawable with no
		// bitmap; B's picture is loaded.
		assertEquals("A", text(more, R.id.firstGameName));
		assertNull(((BitmapDrawable) ((ImageView) more.findViewById(R.id.firstGameImage)).getDrawable()).getBitmap());
		assertNotNull(((BitmapDrawable) ((ImageView) more.findViewById(R.id.secondGameImage)).getDrawable()).getBitmap());
	}
}
