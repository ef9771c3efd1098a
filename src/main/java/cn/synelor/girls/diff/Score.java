package cn.synelor.girls.diff;

/**
 * Plain holder of one player's result; the fields are public and unchecked.
 */
public class Score {

	public String userName;//用户名
	public int score;//最高成绩
	public int reminds;//剩余时间
	public int finishLevels;//大关数
	
	public int clevel;//小关修改
	public long clevelsRemain;//小关剩余时间修改
	public int clevelsScore;//小关得分修改
	
	
	public int[] clevelsGuidLis;
}
