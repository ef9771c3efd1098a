package cn.synelor.girls.diff;

/**
 * A level in the order of the current run, as DBHelper.getResumeGameSort returns it.
 */
public class ExGameRes extends GameRes {
}
