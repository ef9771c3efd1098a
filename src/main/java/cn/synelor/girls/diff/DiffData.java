package cn.synelor.girls.diff;

/**
 * One difference of a level: its box in picture pixels, its number in the level's xml data, and
 * its state (0 unfound, 1 found, 2 shown by a remind).
 */
public class DiffData {
	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * Guid starts at 0 for the first difference in the xml.
	 */
	public int Guid;
	public int isFinish;
}
