/*
 * Holds the calculator's shared constants: operator, digit and symbol characters with their string
 * forms, and integer codes for token types, screens, edit states, modes, menu items and toast
 * messages. It also holds limits on length and count, and string keys. Every member is static, so
 * other classes read the values without creating an instance. DEBUG is the only member that is not
 * final, so it is the only one that can change at run time.
 */
package com.almero.app.calculator.common;

public class SkyEngCalc_Value
{
	// operator and bracket tokens
	public static final String CALC_TOKEN = "()+-×÷^";
	// operator tokens plus '.' and '%'
	public static final String COMMA_TOKEN = CALC_TOKEN + ".%";

	//Log print for debugging
	public static boolean DEBUG = true;
	public static final int SCROLL_MAX_Y = 150;
	
	public static final int HISTORY_MAXCOUNT = 50;
	public static final int LIST_MAXCOUNT = 100;

	/**
	 * Together with CHAR_0 and CHAR_9, the bounds 'A' to 'F' cover the sixteen hexadecimal digit
	 * characters.
	 */
	public static final char CHAR_A = 'A';
	public static final char CHAR_F = 'F';
	public static final char CHAR_0 = '0';
	public static final char CHAR_9 = '9';
	public static final char CHAR_POINT = '.';
	public static final char CHAR_COMMA = ',';
	public static final char CHAR_PLUS = '+';
	public static final char CHAR_MINUS = '-';
	/**
	 * Multiplication and division use the Unicode signs × and ÷, not ASCII '*' and '/'; MULTI and
	 * DIV hold the same characters as strings.
	 */
	public static final char CHAR_MULTI = '×';
	public static final char CHAR_DIV = '÷';

	public static final char CHAR_POW = '^';

	public static final char CHAR_SQRT = '√';
	public static final char CHAR_PERCENT = '%';

	public static final char CHAR_LEFT_BRACKET = '(';
	public static final char CHAR_RIGHT_BRACKET = ')';

	/**
	 * The Greek letter π; STRING_PI holds the same character as a string.
	 */
	public static final char CHAR_PI = '\u03c0';

	/**
	 * The infinity sign, shared with NOLIMIT and matched by TYPE_NOLIMIT.
	 */
	public static final char CHAR_NOLIMIT = '\u221e';

	/**
	 * Token type codes run from 0 to 14 and each value is distinct, so any two types can be told
	 * apart by value.
	 */
	public static final int TYPE_NON = 0;

	public static final int TYPE_OP = 1;
	public static final int TYPE_EXPOP = 2;
	public static final int TYPE_NUM = 3;
	public static final int TYPE_EXPNUM = 4;

	public static final int TYPE_PERCENT = 5;

	public static final int TYPE_POINT = 6;
	public static final int TYPE_LEFT_BRACKET = 7;
	public static final int TYPE_RIGHT_BRACKET = 8;

	public static final int TYPE_PI = 9;

	public static final int TYPE_POW = 10;

	public static final int TYPE_NOLIMIT = 11;

	public static final int TYPE_REVERSE_SIGN = 12;

	public static final int TYPE_COMMA = 13;

	public static final int TYPE_INCORRECT = 14;

	public static final String MULTI = "×";
	public static final String DIV = "÷";

	public static final String POW = "^";

	public static final String PLUS = "+";
	public static final String MINUS = "-";

	public static final String POINT = ".";
	public static final String PERCENT = "%";

	public static final String LEFT_BRACKET = "(";
	public static final String RIGHT_BRACKET = ")";
	/**
	 * Joins LEFT_BRACKET and MINUS into one two-character string.
	 */
	public static final String REVERSE_SIGN = "(-";

	public static final String NOLIMIT = "\u221e";

	/**
	 * Same value, 15, as MAX_LEN.
	 */
	public static final int DIGIT_MAXLEN = 15;

	public static final int POPUP_ANI_ENABLE_CNT = 50;
	public static final int POPUP_DISPTIME = 2000;

	public static final int INTENT_CALC_MAIN_ID = 0;
	public static final int INTENT_LIST_ID = 1;
	public static final int INTENT_LIST_DELETE_MODE_ID = 2;
	public static final int INTENT_EDIT_TITLE_ID = 3;
	public static final int INTENT_DETAIL_LIST_ID = 4;
	public static final int INTENT_HISTORY_ID = 5;
	public static final int INTENT_HISTORY_DELETE_MODE_ID = 5;

	public static final int CALC_NEW_STATE = 0;
	public static final int CALC_EDIT_STATE = 1;
	public static final int CALC_AOT_STATE = 2;
	public static final int CALC_HISTORY_EDIT_STATE = 3;

	/**
	 * The history view and the list use the same numbering: 0 for delete mode and 1 for normal
	 * mode.
	 */
	public static final int HISTORYVIEW_DELETE_MODE = 0;
	public static final int HISTORYVIEW_NORMAL_MODE = 1;

	public static final int LIST_DELETE_MODE = 0;
	public static final int LIST_NORMAL_MODE = 1;

	/**
	 * POINT_MAXLEN, 13, is two below MAX_LEN, 15.
	 */
	public static final int MAX_LEN = 15;
	public static final int POINT_MAXLEN = 13;
	public static final int EXP_MAXLEN = 4;
	public static final int HEX_MAXLEN = 12;
	public static final int TITLE_MAXLEN = 15;
	public static final int INPUT_MAXLINE = 5;
	public static final int INPUT_MAXCHAR = 100;
	/**
	 * Twenty characters below INPUT_MAXCHAR.
	 */
	public static final int INPUT_HEXMAXCHAR = 80;

	public static final int INPUT_POW_MAX_VAL = 500;
	public static final int INPUT_FUNC_MAX_VAL = 40;

	//Calculator modes
	public static final int CALC_NOR_MODE = 0;
	/**
	 * The three calculator mode codes 0, 1 and 2 are distinct.
	 */
	public static final int CALC_ENG_MODE = 1;
	public static final int CALC_HEX_MODE = 2;

	/**
	 * Each key string is distinct, so values stored under these keys cannot overwrite one another.
	 */
	public static final String DATA_DISP_RESULT = "DispResult_Info";
	public static final String DATA_CURR_RESULT = "CurrResult_Info";
	public static final String DATA_PREV_RESULT = "PrevResult_Info";
	public static final String DATA_NUM_FUNC = "NumFunc_Info";
	public static final String DATA_EDIT_STATE = "Calculator.EditMode";
	
	public static final String DATA_ID = "ID_Info";
	public static final String DATA_NAME = "Name_Info";

	/**
	 * Toast codes run without gaps from 0 to 7.
	 */
	public static final int TOAST_OVERFLOW = 0;
	public static final int TOAST_MAXIMUM = 1;
	public static final int TOAST_INVALID = 2;
	public static final int TOAST_CONVERT = 3;
	public static final int TOAST_SAVE = 4;

	public static final int TOAST_DELETE = 5;

	public static final int TOAST_LISTFULL = 6;

	public static final int TOAST_NOSELECT = 7;

	public static final String ERROR = "Error";
	public static final String ERROR_OVERNUM = "OverNum";
	public static final String ERROR_INFINITY = "Infinity";

	/**
	 * STRING_0 through STRING_F are the sixteen hexadecimal digits as one-character strings.
	 */
	public static final String STRING_0 = "0";
	public static final String STRING_1 = "1";
	public static final String STRING_2 = "2";
	public static final String STRING_3 = "3";
	public static final String STRING_4 = "4";
	public static final String STRING_5 = "5";
	public static final String STRING_6 = "6";
	public static final String STRING_7 = "7";
	public static final String STRING_8 = "8";
	public static final String STRING_9 = "9";
	public static final String STRING_A = "A";
	public static final String STRING_B = "B";
	public static final String STRING_C = "C";
	public static final String STRING_D = "D";
	public static final String STRING_E = "E";
	public static final String STRING_F = "F";
	
	public static final String STRING_00 = "00";
	
	public static final String STRING_PI = "\u03c0";
	/**
	 * π written out with 13 digits after the point, 15 characters in all.
	 */
	public static final String STRING_PI_NUM = "3.1415926535898";
	public static final String STRING_FAC = "!";
	public static final String STRING_SQUARE = "SQUARE";
	public static final String STRING_CUBE = "CUBE";

	public static final String STRING_SQRT = "\u221a";

	public static final String STRING_SIN = "sin";
	public static final String STRING_COS = "cos";
	public static final String STRING_TAN = "tan";
	
	public static final String STRING_LN = "ln";
	public static final String STRING_LOG = "log";
	public static final String STRING_EXP = "ex";

	/**
	 * Menu item IDs run from 1 to 8 without gaps; LIST_ID takes 0, so all nine values are
	 * distinct.
	 */
	public static final int SAVE_ID = 1;
	public static final int RENAME_ID = 2;
	public static final int EDIT_ID = 3;
	public static final int DELETE_ID = 4;
	public static final int SELECT_ALL_ID = 5;
	public static final int DESELECT_ALL_ID = 6;
    public static final int DEC_ID = 7;
    public static final int HEX_ID = 8;
    public static final int LIST_ID = 0;
}
