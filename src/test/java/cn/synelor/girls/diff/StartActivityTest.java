/*
 * Drives StartActivity under Robolectric: which buttons are enabled given what is stored, layout
 * sizes at a given density, the new-game and resume paths into ActivityMain, the records list and
 * the exit panel in MoreActivity. Each test stores what it needs through DBHelper or GameConfig
 * and then builds a new StartActivity, so the screen reads that state when it is created.
 */
package cn.synelor.girls.diff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.alrevex.finddiff.cat.jiuyi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void startScreenEnablesRecordsAndResumeOnlyWhenStored() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		for (int id : new int[] { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4 }) {
			assertNotNull(start.findViewById(id));
		}
		View resume = start.findViewById(R.id.imageButton2);
		View records = start.findViewById(R.id.imageButton3);
		// With nothing stored, both records and resume are off.
		assertFalse(records.isEnabled());
		assertFalse(resume.isEnabled());

		// One score record enables records; CleanGameScore sets finishLevels to 0 rather than the
		// unsaved -1, which enables resume.
		Score s = new Score();
		s.userName = "a";
		s.score = 120;
		new DBHelper(start).submitScore(s);
		new GameConfig(start).CleanGameScore();
		start = Robolectric.setupActivity(StartActivity.class);
		assertTrue(start.findViewById(R.id.imageButton3).isEnabled());
		assertTrue(start.findViewById(R.id.imageButton2).isEnabled());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void screenSizeAndButtonsFollowThePixelsAtAnyDensity() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		DisplayMetrics dm = start.getResources().getDisplayMetrics();
		// xhdpi gives density 2, yet GameConfig must hold the pixel size, and the button's width
		// (0.441 of the width) and left margin (the width / 3.5) are computed from pixels.
		assertEquals(2, dm.density, 0);
		assertEquals(dm.widthPixels, GameConfig.screen_Width());
		assertEquals(dm.heightPixels, GameConfig.screen_Height());
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) start.findViewById(R.id.imageButton1).getLayoutParams();
		assertEquals((int) (dm.widthPixels * 0.441), rlp.width);
		assertEquals((int) (dm.widthPixels / 3.5), rlp.leftMargin);
	}

	/** Waits for the activity that the new game's worker thread has the main thread start. */
	static Intent started(Activity a) throws InterruptedException {
		// The new game starts from another thread through the main looper, so this polls up to 300
		// times, 10 ms apart, and gives null if nothing started.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(10);
		}
		return null;
	}

	/**
	 * The level names, comma-joined in the order a resumed run would use.
	 */
	static String order(Activity a) {
		String names = "";
		for (GameRes gr : new DBHelper(a).getResumeGameSort(new SysUtils(a).getDumpAllResourceIDs(R.xml.class)))
			names += gr.resName + ",";
		return names;
	}

	static void assertGame(int type, Intent next) {
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		// GameType is 0 for a new game and 1 for a resumed one in these tests; -1 shows that the
		// extra is missing.
		assertEquals(type, next.getIntExtra("GameType", -1));
	}

	@Test
	public void newGameAsksFirstWhenSavedThenStoresOrderClearsScoresAndStarts() throws Exception {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		// With no saved game, a new game starts at once, with no dialog.
		start.findViewById(R.id.imageButton1).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertGame(0, started(start));

		Score s = new Score();
		s.score = 500;
		s.finishLevels = 3;
		s.clevel = 2;
		s.clevelsGuidLis = new int[] { 1, 1, 0 };
		GameConfig gc = new GameConfig(start);
		// finishLevels 3 marks a saved game, so a new game must ask first and start nothing until
		// it is answered.
		gc.SaveGame(s);
		String before = order(start);
		start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(R.id.imageButton1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(start).getNextStartedActivity());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertGame(0, started(start));
		// The positive answer stores a new shuffled level order.
		assertFalse(before.equals(order(start)));
		gc.ReadGame(s);
		// CleanGameScore zeroes the score and finishLevels, and CleanLevelScore the level and its
		// found states.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0 }, new int[] { s.score, s.finishLevels, s.clevel, s.clevelsGuidLis[0], s.clevelsGuidLis[1] });
	}

	@Test
	public void resumeStartsSavedGameAndIsOffWithoutOne() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		assertFalse(start.findViewById(R.id.imageButton2).isEnabled());
		// After CleanGameScore resume is enabled, and it starts ActivityMain directly with
		// GameType 1, with no polling needed.
		new GameConfig(start).CleanGameScore();
		start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(R.id.imageButton2).performClick();
		assertGame(1, shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void recordsListStoredScoresBestFirst() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		// Three records are stored out of order, each with levels = score / 100.
		for (int v : new int[] { 200, 500, 300 }) {
			Score s = new Score();
			s.score = v;
			s.finishLevels = v / 100;
			new DBHelper(start).submitScore(s);
		}
		start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(R.id.imageButton3).performClick();
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		assertEquals(3, items.getCount());
		// They are listed best score first, one line each as "Score: n, levels: m".
		assertEquals("Score: 500, levels: 5", items.getItem(0));
		assertEquals("Score: 300, levels: 3", items.getItem(1));
		assertEquals("Score: 200, levels: 2", items.getItem(2));
	}

	@Test
	public void backOpensExitPanelWithTwoGamesAndYesClosesBoth() {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		// Back does not close the screen; it opens MoreActivity with from=start, which shows the
		// exit panel.
		start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals("start", next.getStringExtra("from"));
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, next).setup().get();
		assertEquals(View.VISIBLE, more.findViewById(R.id.exit).getVisibility());
		// The exit panel holds two games, so the third name stays empty.
		assertEquals("Spot It: Kitchen", MoreActivityTest.text(more, R.id.secondGameName));
		assertEquals("", MoreActivityTest.text(more, R.id.thirdGameName));
		// Yes finishes both the panel and the start screen.
		more.findViewById(R.id.btnYes).performClick();
		assertTrue(more.isFinishing());
		assertTrue(start.isFinishing());
	}

	@Test
	public void newGameCancelStartsNothing() throws Exception {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		new GameConfig(start).CleanGameScore();
		start.findViewById(R.id.imageButton1).performClick();
		// The neutral button cancels: no game starts and nothing is stored.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertNull(started(start));
	}
}
