package cn.synelor.girls.diff;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The scores of finished runs and the level order of the current run, in SQLite.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		// The tables are made only when the file is new; onUpgrade does nothing, so raising this
		// version leaves the existing tables as they are.
		super(context, "finddiff.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no key, so every submitted score is a new row, and the same userName may appear
		// many times.
		db.execSQL("CREATE TABLE score (userName TEXT, score INTEGER, finishLevels INTEGER)");
		db.execSQL("CREATE TABLE gamesort (resNames TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void submitScore(Score s) {
		ContentValues cv = new ContentValues();
		cv.put("userName", s.userName);
		cv.put("score", s.score);
		cv.put("finishLevels", s.finishLevels);
		SQLiteDatabase db = getWritableDatabase();
		db.insert("score", null, cv);
		// Each method opens and closes the database itself, so no handle is held between calls.
		db.close();
	}

	/**
	 * Best score first.
	 */
	public List<Score> getScoreList() {
		List<Score> list = new ArrayList<Score>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("score", new String[] { "userName", "score", "finishLevels" }, null,
				null, null, null, "score DESC, finishLevels DESC");
		while (c.moveToNext()) {
			Score s = new Score();
			s.userName = c.getString(0);
			s.score = c.getInt(1);
			s.finishLevels = c.getInt(2);
			list.add(s);
		}
		c.close();
		db.close();
		return list;
	}

	/**
	 * Keeps the level names, in order, as the one row of gamesort.
	 */
	public void saveGameSort(List<GameRes> grList) {
		List<String> names = new ArrayList<String>();
		for (GameRes gr : grList) {
			names.add(gr.resName);
		}
		ContentValues cv = new ContentValues();
		// The names are joined with commas and split on commas when read, so a resName must not
		// contain a comma.
		cv.put("resNames", SysUtils.join(names, ","));
		SQLiteDatabase db = getWritableDatabase();
		// Clearing first keeps gamesort at one row; getResumeGameSort reads only the first row.
		db.delete("gamesort", null, null);
		db.insert("gamesort", null, cv);
		db.close();
	}

	/**
	 * Orders the levels as stored, by resName; levels that the stored order lacks follow in the
	 * given order, which is also the result when no order is stored.
	 */
	public List<ExGameRes> getResumeGameSort(List<GameRes> grList) {
		String resNames = "";
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query("gamesort", new String[] { "resNames" }, null, null, null, null, null);
		if (c.moveToFirst()) {
			resNames = c.getString(0);
		}
		c.close();
		db.close();

		// This is a copy, so the caller's list is left untouched. Each level can be taken only
		// once, so a name stored twice places its level only once.
		List<GameRes> rest = new ArrayList<GameRes>(grList);
		List<ExGameRes> exGrList = new Vector<ExGameRes>();
		for (String name : resNames.split(",")) {
			for (GameRes gr : rest) {
				if (gr.resName.equals(name)) {
					exGrList.add(toExGameRes(gr));
					// Removing during the for-each is allowed only because the loop breaks right
					// after. Going on would throw ConcurrentModificationException.
					rest.remove(gr);
					break;
				}
			}
		}
		for (GameRes gr : rest) {
			exGrList.add(toExGameRes(gr));
		}
		return exGrList;
	}

	private ExGameRes toExGameRes(GameRes gr) {
		ExGameRes ex = new ExGameRes();
		ex.firstRawResId = gr.firstRawResId;
		ex.secondRawResId = gr.secondRawResId;
		ex.xmlResId = gr.xmlResId;
		ex.resName = gr.resName;
		return ex;
	}
}
