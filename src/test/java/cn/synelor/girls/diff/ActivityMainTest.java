/*
 * Plays ActivityMain under Robolectric, starting it from StartActivity's buttons as a player
 * would. Taps land on difference boxes that are computed the same way the game computes them. The
 * timer is pinned by pausing it and setting the time left. Scores, reminds, marks, dialogs and the
 * state read back through GameConfig and DBHelper are then checked, with the expected numbers
 * traced in the tests. A resume() call saves a game before launching, so a test can start at any
 * level and score.
 */
package cn.synelor.girls.diff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.synelor.find.diff.View.ImageViewEx;

import com.alrevex.finddiff.cat.jiuyi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	/**
	 * The controller is kept so a test can destroy the screen; game is the activity it built.
	 */
	ActivityController<ActivityMain> screen;
	ActivityMain game;

	/** Starts ActivityMain from the start screen's button, as a player does. */
	private void launch(int button) throws Exception {
		StartActivity start = Robolectric.setupActivity(StartActivity.class);
		start.findViewById(button).performClick();
		Intent intent = null;
		// The start of a new game can arrive from another thread through the main looper, so this
		// polls up to 500 times, about five seconds, until a started intent shows up.
		for (int i = 0; i < 500 && intent == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(start).getNextStartedActivity();
			Thread.sleep(10);
		}
		// The screen is built from StartActivity's own intent, so the GameType extra is exactly as
		// that screen set it.
		screen = Robolectric.buildActivity(ActivityMain.class, intent).setup();
		game = screen.get();
		idle();
	}

	/** Saves a game as ActivityMain does on Back, then resumes it. */
	private void resume(int clevel, int score) throws Exception {
		// finishLevels is set equal to clevel, the whole 60000 ms is left and no difference is
		// found yet, so the resumed level opens fresh with the given score.
		Score s = new Score();
		s.score = score;
		s.reminds = 3;
		s.finishLevels = clevel;
		s.clevel = clevel;
		s.clevelsRemain = 60000;
		s.clevelsGuidLis = new int[3];
		new GameConfig(RuntimeEnvironment.getApplication()).SaveGame(s);
		launch(R.id.imageButton2);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DiffData box(ImageViewEx iv, int i) {
		// The boxes of the current level (exGrList at clevel), scaled by the game's display
		// metrics and then mapped into the view's coordinates, so that a tap hits where the view
		// tests for it.
		List<DiffData> dds = new SysUtils(game).getDiffData(
				game.exGrList.get(game.aScore.clevel).xmlResId, game.dm);
		return iv.toImageDiffData(dds.get(i));
	}

	private void tap(ImageViewEx iv, float x, float y) {
		iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		idle();
	}

	private void find(ImageViewEx iv, int i) {
		DiffData cc = box(iv, i);
		tap(iv, cc.x + cc.width / 2f, cc.y + cc.height / 2f);
	}

	/** Stops the timer, and lets a tick that was under way end. */
	private void stopTimer() throws Exception {
		game.tvDownTimer.pause();
		// The 20 ms sleep lets a tick that was already running finish, so the time left no longer
		// moves once it has been read.
		Thread.sleep(20);
	}

	/** Finds all three differences with the timer stopped at the given time left. */
	private void finishLevel(long remain) throws Exception {
		stopTimer();
		find(game.ivtop, 0);
		find(game.ivbottom, 1);
		// The time left is set before the last find because the level bonus is taken when the
		// level ends; 37500 ms gives 37 points.
		game.tvDownTimer.setRemainTimer(remain);
		find(game.ivtop, 2);
	}

	private int ovals(int parent) {
		ViewGroup vg = (ViewGroup) game.findViewById(parent);
		int n = 0;
		for (int i = 0; i < vg.getChildCount(); i++) {
			// The marks for found or reminded differences are the children tagged "oval".
			if ("oval".equals(vg.getChildAt(i).getTag()))
				n++;
		}
		return n;
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** Back on the open dialog: the game leaves, and what it saved is read back. */
	private Score backOnDialog() {
		// Back on the dialog must finish the game, and the state it saved is read through a new
		// GameConfig.
		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
		Score s = new Score();
		new GameConfig(game).ReadGame(s);
		return s;
	}

	private void timeUp() throws Exception {
		int shown = ShadowDialog.getShownDialogs().size();
		// With 1 ms left, the next tick runs the time out; the loop then waits up to four seconds
		// for one more dialog to be shown.
		game.tvDownTimer.setRemainTimer(1);
		for (int i = 0; i < 200 && ShadowDialog.getShownDialogs().size() == shown; i++) {
			Thread.sleep(20);
			idle();
		}
	}

	@Test
	public void playMarksAHitOnBothImagesAndAMissCostsTime() throws Exception {
		launch(R.id.imageButton1);
		// Levels are shown one-based, out of 30.
		assertEquals("1/30", text(R.id.tvLevelInfo));
		find(game.ivbottom, 0);
		assertEquals(1, ovals(R.id.rltop));
		assertEquals(1, ovals(R.id.rlbottom));
		// Each find is worth 20 points.
		assertEquals("20", text(R.id.tvScore));

		stopTimer();
		long before = game.tvDownTimer.getRemainTimer();
		// (1, 1) is outside every box: a miss takes 6000 ms off the time, vibrates for 50 ms and
		// leaves the score alone.
		tap(game.ivtop, 1, 1);
		assertEquals(before - 6000, game.tvDownTimer.getRemainTimer());
		Vibrator v = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(50, shadowOf(v).getMilliseconds());
		assertEquals("20", text(R.id.tvScore));
	}

	@Test
	public void remindMarksTheFirstUnfoundDifferenceAndSpendsOne() throws Exception {
		launch(R.id.imageButton1);
		find(game.ivtop, 0);
		// After difference 0 is found, the remind marks difference 1, the first one still unfound,
		// with state 2 and spends one of the three reminds, which gives {1, 2, 0}.
		game.findViewById(R.id.ibremind).performClick();
		assertEquals(2, ovals(R.id.rltop));
		assertEquals(2, ovals(R.id.rlbottom));
		assertEquals("x2", text(R.id.tvReminds));
		assertArrayEquals(new int[] { 1, 2, 0 }, game.aScore.clevelsGuidLis);
	}

	@Test
	public void pauseStopsTheTimerUntilContinue() throws Exception {
		launch(R.id.imageButton1);
		game.findViewById(R.id.llPause).performClick();
		Dialog d = dialog();
		Thread.sleep(20);
		long paused = game.tvDownTimer.getRemainTimer();
		Thread.sleep(300);
		assertEquals(paused, game.tvDownTimer.getRemainTimer());

		// The rating button opens the app's store page.
		d.findViewById(R.id.ratingButton).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.alrevex.finddiff.cat.jiuyi",
				shadowOf(game).getNextStartedActivity().getDataString());
		d.findViewById(R.id.continueButton).performClick();
		assertTrue(!d.isShowing());
		Thread.sleep(300);
		assertTrue(game.tvDownTimer.getRemainTimer() < paused);

		// the timer's thread ends with the screen
		screen.destroy();
		game.tvDownTimer.restart();
		long left = game.tvDownTimer.getRemainTimer();
		Thread.sleep(300);
		assertEquals(left, game.tvDownTimer.getRemainTimer());
	}

	@Test
	public void levelDoneShowsTheSuccessDialogAndNextOpensTheNextLevel() throws Exception {
		launch(R.id.imageButton1);
		// 3 finds × 20 = 60, plus 37 for 37500 ms, gives 97; the next magnifier comes at 500,
		// which is 403 points away.
		finishLevel(37500);
		Dialog d = dialog();
		assertNotNull(d.findViewById(R.id.prompt));
		// 60 points for the finds, 37 for the time left
		assertEquals("Score: 97", ((TextView) d.findViewById(R.id.score)).getText().toString());
		assertEquals("403 points to the next magnifier",
				((TextView) d.findViewById(R.id.prompt)).getText().toString());
		d.findViewById(R.id.nextButton).performClick();
		assertEquals("2/30", text(R.id.tvLevelInfo));
		assertEquals(0, ovals(R.id.rltop));
	}

	@Test
	public void backOnTheSuccessDialogSavesTheNextLevelAndLeaves() throws Exception {
		launch(R.id.imageButton1);
		finishLevel(10000);
		// The next level is saved with no finds; the score is 60 + 10, since 10000 ms were left.
		Score s = backOnDialog();
		assertEquals(1, s.clevel);
		assertEquals(1, s.finishLevels);
		assertEquals(70, s.score);
		assertArrayEquals(new int[3], s.clevelsGuidLis);
	}

	@Test
	public void timeUpStoresTheRecordAndAgainReplaysTheLevel() throws Exception {
		launch(R.id.imageButton1);
		find(game.ivtop, 0);
		// One find, then time up: the score is 20, and the record of the run is stored in
		// DBHelper's table.
		timeUp();
		Dialog d = dialog();
		assertNotNull(d.findViewById(R.id.failText));
		// the two unfound differences are marked on both images
		assertEquals(3, ovals(R.id.rltop));
		assertEquals(3, ovals(R.id.rlbottom));
		List<Score> records = new DBHelper(game).getScoreList();
		assertEquals(1, records.size());
		assertEquals(20, records.get(0).score);

		// Again replays the same level with a full timer and no marks, so a Back right after it
		// saves three zero states.
		d.findViewById(R.id.again).performClick();
		assertEquals("1/30", text(R.id.tvLevelInfo));
		assertEquals(0, ovals(R.id.rltop));
		assertTrue(game.tvDownTimer.getRemainTimer() > 50000);
		// Back saves the replayed level without the failed attempt's find
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Score s = new Score();
		new GameConfig(game).ReadGame(s);
		assertArrayEquals(new int[3], s.clevelsGuidLis);
	}

	@Test
	public void timeUpRestartStartsANewRunAndBackClearsTheGame() throws Exception {
		// Resuming at clevel 4 shows "5/30"; Restart goes back to level 1 with a score of 0 and 3
		// reminds, and Back after a second time-up stores that cleared run.
		resume(4, 300);
		assertEquals("5/30", text(R.id.tvLevelInfo));
		timeUp();
		dialog().findViewById(R.id.restart).performClick();
		assertEquals("1/30", text(R.id.tvLevelInfo));
		assertEquals("0", text(R.id.tvScore));
		assertEquals("x3", text(R.id.tvReminds));

		timeUp();
		Score s = backOnDialog();
		assertEquals(0, s.clevel);
		assertEquals(0, s.score);
		assertEquals(0, s.finishLevels);
	}

	@Test
	public void allLevelsDoneShowsTheAlertAndRetryStartsANewRun() throws Exception {
		// clevel 29 is the last of the 30 levels; 1000 + 60 for the finds + 5 for 5000 ms gives
		// the 1065 on the final alert.
		resume(29, 1000);
		assertEquals("30/30", text(R.id.tvLevelInfo));
		finishLevel(5000);
		Dialog d = dialog();
		assertEquals("Your score: 1065", ((TextView) d.findViewById(R.id.score)).getText().toString());
		assertEquals(1045, new DBHelper(game).getScoreList().get(0).score);

		// Review opens a view intent and Retry starts a new run from level 1 with a score of 0.
		d.findViewById(R.id.ButtonReview).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
		d.findViewById(R.id.ButtonRetry).performClick();
		assertEquals("1/30", text(R.id.tvLevelInfo));
		assertEquals("0", text(R.id.tvScore));
	}

	@Test
	public void backKeySavesTheLevelAndResumeRestoresIt() throws Exception {
		launch(R.id.imageButton1);
		// Difference 1 is found and 42000 ms are set before Back saves the level; resuming must
		// restore the score, the time within 500 ms and the one mark on each image.
		find(game.ivtop, 1);
		stopTimer();
		game.tvDownTimer.setRemainTimer(42000);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		launch(R.id.imageButton2);
		assertEquals("20", text(R.id.tvScore));
		assertEquals(42000, game.tvDownTimer.getRemainTimer(), 500);
		assertEquals(1, ovals(R.id.rltop));
		assertEquals(1, ovals(R.id.rlbottom));
		// the restored find counts: finding the other two ends the level
		find(game.ivtop, 0);
		find(game.ivtop, 2);
		assertNotNull(dialog().findViewById(R.id.nextButton));
	}

	@Test
	public void aRemindIsEarnedWhenTheTotalPassesAMultipleOf500() throws Exception {
		// 460 + 20 = 480 earns nothing; 480 + 20 = 500 reaches a multiple of 500 and adds a
		// remind, from 3 to 4.
		resume(0, 460);
		find(game.ivtop, 0);
		assertEquals("x3", text(R.id.tvReminds));
		find(game.ivtop, 1);
		assertEquals("500", text(R.id.tvScore));
		assertEquals("x4", text(R.id.tvReminds));
	}

	@Test
	public void rewardDialogAtANewMultipleOf500AndPointsToGoAtAnExactOne() throws Exception {
		// 420 + 60 + 20 (for 20000 ms) = 500, a new multiple of 500, so the success dialog shows
		// the magnifier reward.
		resume(0, 420);
		finishLevel(20000);
		Dialog d = dialog();
		assertNotNull(d.findViewById(R.id.magnifier));
		assertEquals("Score: 500", ((TextView) d.findViewById(R.id.score)).getText().toString());
		d.findViewById(R.id.nextButton).performClick();

		// a new run starts from 0, but the reward for 500 was given already
		timeUp();
		dialog().findViewById(R.id.restart).performClick();
		// The new run gets 60 + 440 = 500 again, but that reward was already given, so the prompt
		// counts the 500 points to 1000.
		finishLevel(440000);
		d = dialog();
		assertEquals("500 points to the next magnifier",
				((TextView) d.findViewById(R.id.prompt)).getText().toString());
	}

	@Test
	public void tapsOnABoxEdgeOrAFoundBoxAreMisses() throws Exception {
		launch(R.id.imageButton1);
		stopTimer();
		// The time left is read after the first find, so only the misses that follow change it.
		find(game.ivtop, 0);
		long remain = game.tvDownTimer.getRemainTimer();
		// Box 0 is already found, so tapping it on the bottom image is a miss; so are taps on box
		// 1's left and bottom edges: 3 × 6000 = 18000 ms.
		find(game.ivbottom, 0);
		DiffData cc = box(game.ivtop, 1);
		tap(game.ivtop, cc.x, cc.y + cc.height / 2f);
		tap(game.ivtop, cc.x + cc.width / 2f, cc.y + cc.height);
		assertEquals(remain - 18000, game.tvDownTimer.getRemainTimer());
		assertEquals("20", text(R.id.tvScore));
		assertEquals(1, ovals(R.id.rltop));
	}
}
