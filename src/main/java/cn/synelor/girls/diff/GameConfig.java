package cn.synelor.girls.diff;

import android.content.Context;

import com.alrevex.finddiff.cat.jiuyi.R;

import java.util.Collections;
import java.util.List;

/**
 * The saved game, kept in the "game" store, and the screen size that the layouts scale by.
 */
public class GameConfig {
	/**
	 * Reminds that a new game starts with.
	 */
	private static final int START_REMINDS = 3;
	/**
	 * Time for one level, in milliseconds.
	 */
	private static final long LEVEL_TIME = 60000;

	// 480x800 is the reference layout that SysUtils scales from, until StartActivity sets the real
	// size.
	private static int screenWidth = 480, screenHeight = 800;
	public static boolean isStart = false;

	private KeepData kd;
	/**
	 * This is -1 until ReadGame finds a saved game.
	 */
	private int finishLevels = -1;

	public GameConfig(Context context) {
		kd = new KeepData(context, "game");
	}

	public static void set_ScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public static int screen_Width() {
		return screenWidth;
	}

	public static int screen_Height() {
		return screenHeight;
	}

	/**
	 * Reads only the finished level count, which stays -1 until a game is saved.
	 */
	public void ReadGame() {
		finishLevels = kd.getInt("finishLevels", -1);
	}

	public int getFinishLevels() {
		return finishLevels;
	}

	public void ReadGame(Score s) {
		s.score = kd.getInt("score", 0);
		s.reminds = kd.getInt("reminds", START_REMINDS);
		s.finishLevels = kd.getInt("finishLevels", -1);
		s.clevel = kd.getInt("clevel", 0);
		s.clevelsRemain = kd.getLong("clevelsRemain", LEVEL_TIME);
		s.clevelsScore = kd.getInt("clevelsScore", 0);
		// Missing data reads as three unfound marks. A stored list with fewer than three numbers
		// throws here.
		String[] marks = kd.getString("clevelsGuidLis", "0,0,0").split(",");
		s.clevelsGuidLis = new int[3];
		for (int i = 0; i < s.clevelsGuidLis.length; i++) {
			s.clevelsGuidLis[i] = Integer.parseInt(marks[i]);
		}
		// Keeps getFinishLevels in step with the full read.
		finishLevels = s.finishLevels;
	}

	public void SaveGame(Score s) {
		kd.putInt("score", s.score);
		kd.putInt("reminds", s.reminds);
		kd.putInt("finishLevels", s.finishLevels);
		kd.putInt("clevel", s.clevel);
		kd.putLong("clevelsRemain", s.clevelsRemain);
		kd.putInt("clevelsScore", s.clevelsScore);
		// Stored as comma-joined numbers, which the split in ReadGame(Score) reads back.
		kd.putString("clevelsGuidLis", SysUtils.join(s.clevelsGuidLis, ","));
	}

	/**
	 * This sets finishLevels to 0, not -1, so the store now counts as a saved game for ReadGame.
	 * The level fields are left as they are.
	 */
	public void CleanGameScore() {
		kd.putInt("score", 0);
		kd.putInt("reminds", START_REMINDS);
		kd.putInt("finishLevels", 0);
	}

	/**
	 * Resets only the current level's fields; score, reminds and finishLevels are kept.
	 */
	public void CleanLevelScore() {
		kd.putInt("clevel", 0);
		kd.putLong("clevelsRemain", LEVEL_TIME);
		kd.putInt("clevelsScore", 0);
		kd.putString("clevelsGuidLis", SysUtils.join(new int[3], ","));
	}

	/**
	 * Stores a new random order of all levels for the next run.
	 */
	public static void CreateNewGameData(Context context) {
		List<GameRes> grList = new SysUtils(context).getDumpAllResourceIDs(R.xml.class);
		// Shuffles the returned list in place before it is stored as the run's order.
		Collections.shuffle(grList);
		new DBHelper(context).saveGameSort(grList);
	}
}
