/**
 * 定义主要游戏状态常量
 */
public interface StateConstants {
	/**
	 * The values run consecutively from 0 to 11, one per state, each fitting in a byte.
	 */
	byte STATE_INIT = 0;
	byte STATE_MENU = 1;
	byte STATE_TITLE = 2;
	byte STATE_PLAY = 3;
	byte STATE_PAUSE = 4;
	byte STATE_OPTIONS = 5;
	byte STATE_HELP = 6;
	byte STATE_SCORE = 7;
	byte STATE_OVER = 8;
	byte STATE_SOUND = 9;
	byte STATE_NAME = 10;
	byte STATE_EXIT = 11;
}
