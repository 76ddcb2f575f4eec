/**
 * Holds shared constants: two string keys, key codes stored as bytes, the 176 by 208 screen size
 * used for layout and clipping, and several numeric values.
 */
public class GameConstants
{
    public static final String SCORE_KEY = "SCORE";
    public static final String SOUND_KEY = "SOUND";

    public static final byte KEY_NONE = 0;
    public static final byte KEY_VALUE_ONE = 1;

    /**
     * Directional, fire and soft keys use negative codes, which keeps them apart from the positive
     * character codes below.
     */
    public static final byte KEY_UP = -1;
    public static final byte KEY_DOWN = -2;
    public static final byte KEY_LEFT = -3;
    public static final byte KEY_RIGHT = -4;

    public static final byte KEY_SOFT_LEFT = -6;
    public static final byte KEY_SOFT_RIGHT = -7;
    public static final byte KEY_FIRE = -5;

    /**
     * Digit, pound and star codes equal the characters' ASCII values, the same as MIDP Canvas
     * KEY_NUM0 to KEY_NUM9, KEY_POUND and KEY_STAR.
     */
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    public static final byte KEY_POUND = 35;
    public static final byte KEY_STAR = 42;

    public static final int SCREEN_WIDTH = 176;
    public static final int SCREEN_HEIGHT = 208;

    public static final int FRAME_STEP = 3;

    public static final int SAVE_MAGIC = 0x6699;
    public static final byte VALUE_16 = 16;
    /**
     * Same value as KEY_3, which is 51.
     */
    public static final byte KEY_3_ALIAS = KEY_3;
    public static final byte VALUE_58 = 58;
    public static final byte VALUE_2 = 2;
    public static final byte VALUE_20 = 20;
}
