package cn.synelor.girls.diff;

/**
 * One level's resources: its picture, the picture its differences are taken from, and its xml
 * data, all under the name resName.
 */
public class GameRes {
	public int firstRawResId;
	public int secondRawResId;
	public int xmlResId;
	/**
	 * resName is the key that DBHelper stores the level order by.
	 */
	public String resName;
}
