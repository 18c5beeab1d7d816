package com.almero.app.calculator;

public final class R {
    public static final class anim {
        public static final int push_left_in=0x7f040000;
        public static final int push_left_out=0x7f040001;
        public static final int push_right_in=0x7f040002;
        public static final int push_right_out=0x7f040003;
        public static final int scale1=0x7f040004;
        public static final int scale2=0x7f040005;
        public static final int scale3=0x7f040006;
        public static final int scale4=0x7f040007;
        public static final int scale5=0x7f040008;
        public static final int scale6=0x7f040009;
        public static final int slide_down=0x7f04000a;
        public static final int slide_left=0x7f04000b;
        public static final int slide_right=0x7f04000c;
        public static final int slide_up=0x7f04000d;
        public static final int slide_up_2=0x7f04000e;
        public static final int slide_up_3=0x7f04000f;
    }
    public static final class array {
        public static final int historylist_menu=0x7f080001;
        public static final int list_menu=0x7f080000;
        public static final int share_menu=0x7f080002;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int List_SplitLine=0x7f050004;
        public static final int colorChildText=0x7f050003;
        public static final int colorTextInfo=0x7f050001;
        public static final int colorTextItem=0x7f050000;
        public static final int colorTextTouch=0x7f050002;
        public static final int eng_default=0x7f05000c;
        public static final int eng_focused=0x7f05000b;
        public static final int eng_selected=0x7f05000a;
        public static final int function=0x7f050006;
        public static final int function_selected=0x7f050005;
        public static final int menu_default=0x7f050009;
        public static final int menu_focused=0x7f050008;
        public static final int menu_selected=0x7f050007;
    }
    public static final class drawable {
        public static final int calculator_ic_dial_ac=0x7f020000;
        public static final int calculator_ic_dial_clean=0x7f020001;
        public static final int calculator_ic_dial_divide=0x7f020002;
        public static final int calculator_ic_dial_equalsign=0x7f020003;
        public static final int calculator_ic_dial_factorial=0x7f020004;
        public static final int calculator_ic_dial_minus=0x7f020005;
        public static final int calculator_ic_dial_mplus=0x7f020006;
        public static final int calculator_ic_dial_multiply=0x7f020007;
        public static final int calculator_ic_dial_number_change=0x7f020008;
        public static final int calculator_ic_dial_parenthesis=0x7f020009;
        public static final int calculator_ic_dial_per=0x7f02000a;
        public static final int calculator_ic_dial_period=0x7f02000b;
        public static final int calculator_ic_dial_pi=0x7f02000c;
        public static final int calculator_ic_dial_plus=0x7f02000d;
        public static final int calculator_ic_dial_root=0x7f02000e;
        public static final int calculator_ic_dial_x2=0x7f02000f;
        public static final int calculator_ic_dial_x3=0x7f020010;
        public static final int calculator_ic_dropdown=0x7f020011;
        public static final int calculator_ic_up=0x7f020012;
        public static final int shortcut_ic_calculator=0x7f020013;
    }
    public static final class id {
        public static final int DisplayLayout=0x7f0a0001;
        public static final int DisplayLinearLayout=0x7f0a0002;
        public static final int DisplayTextView=0x7f0a0003;
        public static final int GeneralLinearLayout=0x7f0a0000;
        public static final int ResultLayout=0x7f0a0004;
        public static final int ResultTextView=0x7f0a0005;
        public static final int btnLayout=0x7f0a0008;
        public static final int button_scientific=0x7f0a0007;
        public static final int divide_line=0x7f0a0006;
        public static final int normalpad=0x7f0a0009;
        public static final int scientificpad=0x7f0a000a;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class plurals {
        public static final int selected_message_count=0x7f070000;
    }
    public static final class string {
        public static final int BUTTON_CANCEL=0x7f060012;
        public static final int BUTTON_DONE=0x7f06000f;
        public static final int BUTTON_HISTORY=0x7f06000e;
        public static final int BUTTON_OK=0x7f060010;
        public static final int BUTTON_SAVE=0x7f060011;
        public static final int CALCULATOR=0x7f060000;
        public static final int CLEAR=0x7f060022;
        public static final int CREATE_TITLE=0x7f06000c;
        public static final int EQUAL=0x7f060021;
        public static final int HISTORY_EMPTY=0x7f060014;
        public static final int LIST_EMPTY=0x7f060013;
        public static final int MENU_DEC=0x7f06001d;
        public static final int MENU_DELETE=0x7f060005;
        public static final int MENU_DESELECT_ALL=0x7f06000a;
        public static final int MENU_EDIT=0x7f060007;
        public static final int MENU_HEX=0x7f06001e;
        public static final int MENU_LIST=0x7f060008;
        public static final int MENU_RENAME=0x7f060006;
        public static final int MENU_SAVE=0x7f060004;
        public static final int MENU_SELECT_ALL=0x7f060009;
        public static final int NO=0x7f060026;
        public static final int NOTENOUGH_SPACE=0x7f060020;
        public static final int NO_RESULT=0x7f06000b;
        public static final int OPTION=0x7f060023;
        public static final int POPUP_CONVERT_FAIL=0x7f06001c;
        public static final int POPUP_DELETED=0x7f060018;
        public static final int POPUP_DELETING=0x7f060019;
        public static final int POPUP_INFOMATION=0x7f060015;
        public static final int POPUP_INVALID_FORMAT=0x7f06001b;
        public static final int POPUP_LIST_FULL=0x7f060003;
        public static final int POPUP_MAXLEN=0x7f060001;
        public static final int POPUP_NOTCHECK=0x7f06001a;
        public static final int POPUP_OUTMAXLEN=0x7f060002;
        public static final int POPUP_SAVE=0x7f060016;
        public static final int POPUP_SAVEQ=0x7f060017;
        public static final int RENAME_TITLE=0x7f06000d;
        public static final int TOAST_COPY=0x7f060027;
        public static final int TOTAL=0x7f06001f;
        public static final int UPDATE_DIALOG_MESSAGE=0x7f060024;
        public static final int YES=0x7f060025;
        public static final int menu_calculator=0x7f060028;
        public static final int menu_scientific=0x7f060029;
    }
    public static final class style {
        public static final int Theme_NoActionBar=0x7f090000;
    }
}
