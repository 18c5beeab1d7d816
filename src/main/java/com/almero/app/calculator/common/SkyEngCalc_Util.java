/*
 * Edits and formats a calculator expression held as a String. Each button handler takes the
 * current expression, or for the cursor variants the text left and right of the cursor, and
 * returns the new expression. Most handlers decide what may follow by calling getLastStringType on
 * the last character. getLastNum, cutBackString and cutBackNum find or remove the trailing
 * operand, and the memory, point, percent and bracket logic builds on them. delStrZero and
 * addComma format results, and two methods convert between decimal and hex. The memory keys share
 * mMemoryString, continueResultChange reads what setResultString stored, and showToast does
 * nothing until initToastPopup has created the static toast.
 */
package com.almero.app.calculator.common;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Toast;

import com.almero.app.calculator.CalcButtonItem;
import com.almero.app.calculator.CalcButtons;
import com.almero.app.calculator.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Each instance keeps its own memory string and continuation result, while mToast is static, so
 * every instance shows its messages through the same toast.
 */
public class SkyEngCalc_Util {
    
    /**
     * Text sizes returned by getFontSize: L up to 13 bytes of text, M for 14 or 15 bytes, S for
     * anything longer.
     */
    final static public int RES_TEXT_L = 43;
    final static public int RES_TEXT_M = 38;
    final static public int RES_TEXT_S = 30;
    
    /**
     * Created by initToastPopup and reused by showToast, which only changes its text before
     * showing it again.
     */
    public static Toast mToast;
    
    boolean mDispPopup=false;                                            //Popup message display flag
    
    /**
     * Stored memory value as plain decimal text. Empty means no memory, and funcMemPlus adds
     * nothing while it is empty.
     */
    public String mMemoryString    =   "";
    
 
    public void funcMemClear(){                                            //delete function of memory (M+, M-, MRC)
        mMemoryString   =   "";
    }   

    
    /**
     * Memory is inserted into the pending expression in only three positions: after '(', after an
     * operator or "(-", or in place of a lone trailing "0". In any other position, such as after a
     * non-zero number, ')' or π, mTempString stays equal to mInStr, so the input comes back
     * unchanged unless it is over the length limit.
     */
    public  String funcMemRestore(String mInStr, String mResStr){        //MR Function
        String  mReturnString   =   "";
        
        if( mInStr.length() == 0 || mResStr.length() > 0 ){                //No pending input or a result is shown: return the memory value itself
            mReturnString  =    mMemoryString;
        }
        else{
            String  mTempString     =   "";
            
            mTempString     =   mInStr;

            if( getLastStringType( mInStr ) == SkyEngCalc_Value.TYPE_LEFT_BRACKET ) {                    //When "(", add
                mTempString  =   mInStr + mMemoryString;
            }
            else if( getLastStringType( mInStr ) == SkyEngCalc_Value.TYPE_OP || getLastStringType( mInStr ) == SkyEngCalc_Value.TYPE_REVERSE_SIGN ){    //When "+(-), -(-)", connect with "(", ")".
                // A negative memory is wrapped in brackets so its sign does not sit against the
                // operator. "5+" with memory "-3" gives "5+(-3)", while memory "3" gives "5+3".
                if( mMemoryString.indexOf("-") == 0 ){
                    mTempString     =   mInStr + "(" + mMemoryString + ")";
                }
                else{
                    mTempString  =   mInStr + mMemoryString;
                }
            }
            else if( getLastStringType( mInStr ) == SkyEngCalc_Value.TYPE_NUM && getLastNum( mInStr ).equals( "0" ) ){
                mTempString  =   cutBackString( mInStr ); 
                mTempString	 +=   mMemoryString;	
            }

            // The limit applies to the whole combined expression, and overflow yields the literal
            // "Error" rather than a shortened string.
            if( mTempString.length() > SkyEngCalc_Value.INPUT_MAXCHAR )
                mReturnString   =   "Error";
            else
                mReturnString   =   mTempString;
        }
                
       return mReturnString;
    }

    
    /**
     * getMemSaveString supplies the value: the signed last operand of the result, or of the input
     * when no result is shown. If that text does not end in a digit, a letter from CHAR_A to
     * CHAR_F, or '.', memory is emptied. An example is "(", which getLastNum returns untouched.
     * The return value is the memory after that check; an empty string passes because it
     * classifies as a number.
     */
    public  String funcMemSave(String mInStr, String mResStr){            //MS Function
        mMemoryString    =   getMemSaveString( mInStr, mResStr );        //set memory string

        if(getLastStringType(mMemoryString) != SkyEngCalc_Value.TYPE_NUM && getLastStringType(mMemoryString)!=SkyEngCalc_Value.TYPE_EXPNUM && getLastStringType(mMemoryString)!=SkyEngCalc_Value.TYPE_POINT){    //When memory string is error value, delete memory string
        	funcMemClear();
        }  
        
        return mMemoryString;
    }

    
    /**
     * Adds the last operand, found as in funcMemSave, to the stored memory with BigDecimal, so the
     * sum is exact decimal arithmetic, and then formats it with delStrZero. With memory "10" and
     * input "3+4" the operand is "4", and both memory and the return value become "14". While
     * memory is empty, mInStr is returned as given.
     */
    public  String funcMemPlus(String mInStr, String mResStr){            // M+ Function

        if( mMemoryString.length() > 0 ){
            try{
                
                String mTempString  =   getMemSaveString( mInStr, mResStr );

                BigDecimal mBDValue1 = new BigDecimal(mMemoryString);
                BigDecimal mBDValue2 = new BigDecimal(mTempString);
                BigDecimal mBDAddedValue = mBDValue1.add(mBDValue2);
                
                mInStr =    delStrZero( mBDAddedValue.toString() );
                    
                // A formatted sum longer than MAX_LEN leaves memory unchanged and returns "Error".
                if( mInStr.length() <= SkyEngCalc_Value.MAX_LEN ){
                    mMemoryString=mInStr;
                }
                else{
                    mInStr = "Error";
                }    
                            
            }
            catch(NumberFormatException e){
                // An operand BigDecimal cannot parse, such as "FF" or "(", leaves memory
                // unchanged, and mInStr is returned exactly as passed in.
                e.printStackTrace();
            }
        }
        
        return mInStr;
    }

    
    /**
     * getLastNum splits at '-', so the operand arrives unsigned and the sign must be restored. For
     * a result, the sign comes from a leading '-': "-12.5" gives "12.5" and then "-12.5". For the
     * input, the operand is removed, and the sign is kept only when what remains ends in "(-" or
     * is just "-". So "7×(-3" gives "-3", "-3" gives "-3" and "7-3" gives "3".
     */
    private String getMemSaveString(String mInStr, String mResStr){        //extract memory save string
        String  mTempString =   "";
                
        if( mResStr.length() > 0 ){                                    //When result string exist, return tail number
            mTempString   =   getLastNum(mResStr);
            
            if( mResStr.indexOf("-") == 0 )                            //When result string is minus, add "-" mark     
                mTempString =SkyEngCalc_Value.CHAR_MINUS + mTempString;
        }
        else{
            mTempString  =   getLastNum( mInStr );                            
            String  mCutBackString      =   mInStr;
            
            // Trailing characters that are not decimal digits are stripped first, so cutBackNum
            // finds the operand at the end. "(-5.5)" becomes "(-5.5" and then "(-", which marks
            // the value as negative.
            while(mCutBackString.length() > 0 && getLastStringType( mCutBackString ) != SkyEngCalc_Value.TYPE_NUM){
            	mCutBackString     =   mCutBackString.substring(0,mCutBackString.length()-1);
            }
            
            mCutBackString   =  cutBackNum(mCutBackString);     //cut '-': 2-3-8=>off, 2-(-3)-8= > on
            
            if( ( mCutBackString.length() > 0 && getLastStringType( mCutBackString ) == SkyEngCalc_Value.TYPE_REVERSE_SIGN ) || 
               ( mCutBackString.length() == 1 && mCutBackString.indexOf("-") == 0 ) ){    //Judgement minus
                mTempString =   SkyEngCalc_Value.CHAR_MINUS + mTempString;
            }
        }

        return mTempString;    
    }

    
    public  String getMemoryString(){
        return mMemoryString;
    } 


    /**
     * Must run before showToast, which does nothing while mToast is null. The toast starts with
     * the invalid-format message, and later calls replace only its text.
     */
    public void initToastPopup(Context context){    //toast popup initialization
    	mToast = Toast.makeText(context, R.string.POPUP_INVALID_FORMAT, Toast.LENGTH_SHORT);
    }

    /**
     * msg is a string resource id; the one shared toast receives the new text and is shown again.
     */
    public void showToast(int msg){
    	if(mToast!=null){
	        mToast.setText(msg);      //toast message setting
	        mToast.show();
    	}
    }

    // For Continue
    public String mContinue_ResultString   =   "";
    public boolean mContinue_Result	= false;
    
    
    /**
     * The stored text is what continueResultChange later places at the front of the next
     * expression.
     */
    public void setResultString( String mResult ){
        mContinue_ResultString  =   mResult;
    }

    
    public  String getResultString(){
        return  mContinue_ResultString;
    }

    
    /**
     * Puts the stored result in place of the expression's leading number. The first token ending
     * in a digit or '.' decides how many characters are replaced, always counted from the start of
     * the string. With stored "42", "7+3" becomes "42+3". Only the token's length is used, not its
     * position. When no such token exists, the count is 0 and the stored result is simply
     * prefixed.
     */
    public  String continueResultChange( String mInputString ){
        StringTokenizer mToken;
        String          mTempString     =   "";
        String          mTokenString    =   "";
        
        mToken = new StringTokenizer(mInputString, "()+-×÷^", true);
        
        while(mToken.hasMoreTokens()){
            mTokenString = mToken.nextToken();
            // Tokens ending in '%', ')', a letter or π are passed over here.
            if( getLastStringType( mTokenString ) == SkyEngCalc_Value.TYPE_NUM || getLastStringType( mTokenString ) == SkyEngCalc_Value.TYPE_POINT ){
                mTempString =  mTokenString;
                break;
            }
        }
        
        int mLen    =   mTempString.length();
        
        mInputString    =   mContinue_ResultString
                            + mInputString.substring( mLen, mInputString.length() );
                            
        return mInputString;
    }

    
    /**
     * A '(' replaces an empty or "0" input and is appended after an operator, "(-" or another '('.
     * After a digit, '.', ')', π or '%' the input comes back unchanged, so no implicit
     * multiplication is added here.
     */
    public  String input_Left_Bracket( String mInputString ){                //when press left bracket, process
        if( mInputString.length()    == 0 || mInputString.equals( "0" ) ){
            mInputString    =   "(";
        }
        else if( getLastStringType( mInputString ) == SkyEngCalc_Value.TYPE_OP || getLastStringType( mInputString ) == SkyEngCalc_Value.TYPE_REVERSE_SIGN      //when input string is operator
                 || getLastStringType( mInputString ) == SkyEngCalc_Value.TYPE_LEFT_BRACKET ){
            mInputString    =   mInputString+"(";                       //press left bracket, input
        }
        
        return mInputString;
    }

    
    /**
     * A ')' is accepted only while brackets are open, counting every '(' including those in "sin("
     * or "^(". A trailing '.' is dropped first, so "(3." gives "(3)". After an operator or '('
     * nothing is added, so "()" and "(5+)" cannot be produced by this method.
     */
    public  String input_Right_Bracket( String mInputString ){                //when press right bracket, process
        if( countLeftBracket ( mInputString ) > countRightBracket( mInputString ) ){    //left bracket count is greater, add right bracket, input
                
            if( getLastStringType( mInputString ) == SkyEngCalc_Value.TYPE_POINT ){                //when last string is '.'
                mInputString    =   cutBackString( mInputString );        //last character's cut
                mInputString    =   mInputString+")";                    //right bracket add
            }
            else if( getLastStringType( mInputString ) == SkyEngCalc_Value.TYPE_NUM || getLastStringType( mInputString ) == SkyEngCalc_Value.TYPE_RIGHT_BRACKET
                    || getLastStringType( mInputString ) == SkyEngCalc_Value.TYPE_PI || getLastStringType( mInputString ) == SkyEngCalc_Value.TYPE_EXPNUM 
                    || getLastStringType( mInputString ) == SkyEngCalc_Value.TYPE_PERCENT){            //when last string is number, hex digit, '%', ')' or pi
                mInputString    =   mInputString+")";                    //right bracket add
            }
        }
        
        return mInputString;
    }

    
    /**
     * Returning delimiters makes each '(' its own token, so "((2)" yields 2 and an empty string
     * yields 0.
     */
    public  int countLeftBracket( String mInputString ){                    //left bracket counter
        StringTokenizer mToken      =   null;
        String          mTokenString=   "";
        int             nCnt        =   0;
                
        mToken  =   new StringTokenizer(mInputString, "(", true);
        
        while( mToken.hasMoreTokens() ){
            mTokenString = mToken.nextToken();
            
            if( mTokenString.equals( "(" ) )
                nCnt++;
        }
        
        return nCnt;
    }

    
    /**
     * Counts ')' in the same way as countLeftBracket; input_Right_Bracket compares the two counts.
     */
    public  int countRightBracket( String mInputString ){                    //right bracket counter
        StringTokenizer mToken      =   null;
        String          mTokenString=   "";
        int             nCnt        =   0;
                
        mToken = new StringTokenizer(mInputString, ")", true);
        
        while( mToken.hasMoreTokens() ){
            mTokenString = mToken.nextToken();
            
            if( mTokenString.equals( ")" ) )
                nCnt++;
        }
        
        return nCnt;
    }

    
    /**
     * Mode 2 is returned untouched. Each run of plain digits is grouped by a US NumberFormat, so
     * "1234567+8.5" gives "1,234,567+8.5" in every locale.
     */
    public  String addComma(String mInputString, int mMode ){    //Add ',' function, input argument(string, mMode:decimal calculating, programing calculating, hexadecimal conversion, programing conversion)
    	
    	if( mMode == SkyEngCalc_Value.CALC_HEX_MODE ){    //Add ',' to hexadecimal conversion mode, except
    		return mInputString;
    	}
    	
        StringTokenizer mToken;
        String          mTempString         =   "";
        String          mPrevString         =   "";
        StringBuffer    mTempBufStrBuf      =   new StringBuffer();
        NumberFormat    mCommaformat        =   NumberFormat.getInstance(Locale.US);
        
        // Only text that is exactly "Error" or "∞" is skipped here. A '∞' inside a longer
        // expression becomes its own token and is copied unchanged below.
        if(mInputString.equals("Error") || mInputString.equals("∞") ){ //Add ','function, except condition of "Error" or infinity
            return mInputString;
        }

        // Splitting on '.' and '%' as well as on operators isolates each run of digits.
        // mPrevString remembers the last separator, so the run after a '.' is recognized as a
        // fraction: "1234.5678" is rebuilt from "1,234", "." and "5678".
        mToken = new StringTokenizer(mInputString, "()+-×÷^.%", true);    //make/separate token
        
        while( mToken.hasMoreTokens() ){
            mTempString     =   mToken.nextToken();
            // Names such as "sin" or "π" match only as whole tokens, which happens when separators
            // surround them, as "sin" does in "sin(30)". Such a token is copied and also becomes
            // mPrevString.
            if( mTempString.equals("(") || mTempString.equals(")") || mTempString.equals("+")
                || mTempString.equals("-") || mTempString.equals("×") || mTempString.equals("÷")                
                || mTempString.equals("%") || mTempString.equals(".") || mTempString.equals("sin")
                || mTempString.equals("cos") || mTempString.equals("tan") || mTempString.equals("!")
                || mTempString.equals("ex") || mTempString.equals("π") || mTempString.equals("ln")
                || mTempString.equals("log") || mTempString.equals("√") || mTempString.equals("^")
             ){
                mPrevString     =   mTempString;
                mTempBufStrBuf.append(mTempString);
            } 
            else{
    			// Fraction digits and '∞' are copied untouched. Tokens that mix digits with
    			// letters or π fail checkDigitString and are copied untouched too.
    			if( !mPrevString.equals(".") && !mTempString.equals( "∞" )) { //When operator is "." or "infinity", no process ','.
    				if( checkDigitString( mTempString ) ){                    //check suitable {0,1,...,9}
						// The run is cut to DIGIT_MAXLEN characters and the user is warned, so the
						// displayed number loses its trailing digits.
						if( mTempString.length() > SkyEngCalc_Value.DIGIT_MAXLEN ) {                    //When length is over 15, cut character over 15.
							mTempString = mTempString.substring(0, SkyEngCalc_Value.DIGIT_MAXLEN);
                            showToast(R.string.POPUP_MAXLEN);                    
						}
    					// Formatting goes through a double and a US-locale NumberFormat, so
    					// grouping uses ',' on every device and leading zeros disappear: "007"
    					// prints as "7".
    					mTempString = mCommaformat.format(Double.parseDouble(mTempString));
    				}
                }
    			mTempBufStrBuf.append(mTempString);
            }
        }

        mInputString   =   mTempBufStrBuf.toString();
        
        return mInputString;    
    }
    
    
    /**
     * Returns false when the text is longer than MAX_LEN, or HEX_MAXLEN in hex mode, with one
     * extra character allowed for a leading '-'. On empty input substring throws, the exception is
     * logged, and the empty text then passes the check.
     */
    public boolean  checkLimitLen(String mInputString, int mCalcMode ){    //limit input length
    	
    	boolean mResult		=	true;
    	int   	mMaxLen 	=	SkyEngCalc_Value.MAX_LEN;
    	int   	mMinusLen 	=	0;
    	String	mTempStr	=	"";
    	
    	try{ 
    		mTempStr=mInputString.substring(0,1);
    	}catch(IndexOutOfBoundsException e){
    		Log.e("cal", e+"");
    		mTempStr=mInputString;
    	}  	
    	 
    	if( mCalcMode == SkyEngCalc_Value.CALC_HEX_MODE )                        //In HEX calculation mode, digit limit is 12
        	mMaxLen  =   SkyEngCalc_Value.HEX_MAXLEN;
               
        if("-".equals(mTempStr) || "-".equals(mTempStr))
        {                            //check first character
        	mMinusLen=1; 	                //When first character is "-", add it
        }
            
    	if( mInputString.length() > mMaxLen + mMinusLen ){
    		mResult	=  false;	    	
    	}
        
    	return mResult;    	
    }
    
    
    /**
     * Returns the first operand, or "" when there is none; tokens ending in '%', ')' or a function
     * name are skipped. "(12+3)" gives "12", and "12%+3" gives "3", because unlike getLastNum this
     * method does not accept '%' operands.
     */
    public  String  getFirstNum( String mInputString ){            //extract near number from operator
        StringTokenizer mToken;
        String          mTokenString    =   "";
        String          mTempString     =   "";
                
        mToken = new StringTokenizer(mInputString, "()+-×÷^", true);        //delimiter: "()+-×÷^"
        
        while(mToken.hasMoreTokens()){
            mTokenString = mToken.nextToken();
            if( getLastStringType( mTokenString ) == SkyEngCalc_Value.TYPE_NUM || getLastStringType( mTokenString ) == SkyEngCalc_Value.TYPE_EXPNUM
                    || getLastStringType( mTokenString ) == SkyEngCalc_Value.TYPE_POINT ){
                mTempString =  mTokenString;
                break;        
            }            
        }
        
        return mTempString;
    }

    
    /**
     * Each token ending in a digit, a letter from CHAR_A to CHAR_F, '.' or '%' overwrites the
     * result, so the last one wins: "3+4.5" gives "4.5" and "12×5%" gives "5%". That token need
     * not be at the end, so "5+" gives "5". With no such token the input itself is returned, so
     * "(" gives "(", not "". The sign is never included, because '-' is a separator.
     */
    public  String  getLastNum( String mInputString ){        
        StringTokenizer mToken;
        String          mTokenString;
                
        mToken = new StringTokenizer(mInputString, "()+-×÷^", true);        //delimiter: "()+-×÷^"
        
        while(mToken.hasMoreTokens()){
            mTokenString = mToken.nextToken();
            if( getLastStringType( mTokenString ) == SkyEngCalc_Value.TYPE_NUM || getLastStringType( mTokenString ) == SkyEngCalc_Value.TYPE_EXPNUM
                    || getLastStringType( mTokenString ) == SkyEngCalc_Value.TYPE_POINT || getLastStringType( mTokenString ) == SkyEngCalc_Value.TYPE_PERCENT ){
                mInputString =  mTokenString;                            
            }
            
        }
        
        return mInputString;
    }

    
    /**
     * Classifies only the final character, and callers throughout use it to decide what may
     * follow. An empty string is treated as "0" and reported as TYPE_NUM, so callers that do not
     * check the length first see empty input as ending in a number.
     */
    public  int getLastStringType(String mInputString){  
        int     mResult = SkyEngCalc_Value.TYPE_NON;
        String  mTempString;
        
        if( mInputString.length() > 0 )
            mTempString     =   mInputString.substring(mInputString.length()-1,mInputString.length());
        else
            mTempString     =   "0";
        
        if( ( mTempString.charAt(0) >= SkyEngCalc_Value.CHAR_0 ) && ( mTempString.charAt(0) <= SkyEngCalc_Value.CHAR_9 ) )
            mResult = SkyEngCalc_Value.TYPE_NUM;                                                                    //0~9
            
        else if( ( mTempString.charAt(0) >= SkyEngCalc_Value.CHAR_A ) && ( mTempString.charAt(0) <= SkyEngCalc_Value.CHAR_F ) ){        //A~F
            mResult = SkyEngCalc_Value.TYPE_EXPNUM;    
        } 
         
        else if( mTempString.charAt(0) == SkyEngCalc_Value.CHAR_MINUS && mInputString.length() >= 2 && 
        		mInputString.substring( mInputString.length()-2, mInputString.length()-1 ).charAt(0) == SkyEngCalc_Value.CHAR_LEFT_BRACKET     ) {    // "-( "
            // This test must come before the general operator test. A '-' directly after '(' marks
            // a negated operand, so "(-" reports TYPE_REVERSE_SIGN, while "5-" falls through to
            // TYPE_OP.
            mResult = SkyEngCalc_Value.TYPE_REVERSE_SIGN;        // "-"   
            
        } 
        else if( ( mTempString.charAt(0) == SkyEngCalc_Value.CHAR_PLUS)  || ( mTempString.charAt(0) == SkyEngCalc_Value.CHAR_MINUS ) ||        //'+'(43),'-'(45),'×'(215),'÷'(247)
                 ( mTempString.charAt(0)==SkyEngCalc_Value.CHAR_MULTI ) || ( mTempString.charAt(0)==SkyEngCalc_Value.CHAR_DIV ) ){
            mResult = SkyEngCalc_Value.TYPE_OP;                                                                    //Operation
            
        } else if( mTempString.charAt(0) == SkyEngCalc_Value.CHAR_PERCENT ){                                            //'%'(37)
            mResult = SkyEngCalc_Value.TYPE_PERCENT;        
            
        } else if( mTempString.charAt(0) == SkyEngCalc_Value.CHAR_POINT ){                                            // '.' (46)
            mResult = SkyEngCalc_Value.TYPE_POINT;    
            
        } else if( mTempString.charAt(0) == SkyEngCalc_Value.CHAR_LEFT_BRACKET ){                                            // '(' (40)
            mResult = SkyEngCalc_Value.TYPE_LEFT_BRACKET;            
            
        } else if( mTempString.charAt(0) == SkyEngCalc_Value.CHAR_RIGHT_BRACKET ){                                            // ')' (41)
            mResult = SkyEngCalc_Value.TYPE_RIGHT_BRACKET;            
            
        } else if( mTempString.charAt(0) == SkyEngCalc_Value.CHAR_PI ){                                            // 'pi' (960)
            mResult = SkyEngCalc_Value.TYPE_PI;    
            
        } else if( mTempString.charAt(0) == SkyEngCalc_Value.CHAR_POW ){                                            // '^' (94)
            mResult = SkyEngCalc_Value.TYPE_POW;    
            
        } else if( mTempString.charAt(0) == SkyEngCalc_Value.CHAR_NOLIMIT ){                                            // '∞' (8734)
            mResult = SkyEngCalc_Value.TYPE_NOLIMIT;
                    
        } else if( mTempString.charAt(0) == SkyEngCalc_Value.CHAR_COMMA ){                                            // ',' (44)
            mResult = SkyEngCalc_Value.TYPE_COMMA;    
            
        } else{
            // Any character not listed above, such as a letter of "sin", '√' or '!', is
            // TYPE_INCORRECT, which makes cutBackString delete more than one character.
            mResult = SkyEngCalc_Value.TYPE_INCORRECT;
        }
        return mResult;    
    }

    
    /**
     * Backspace on the expression. Normally one character is removed. When the last character is
     * '(' or unclassified, characters are removed until an operator, "(-" or '(' is last, and a
     * '^' reached on the way is removed before stopping. So "2+sin(" gives "2+", "3^(" gives "3",
     * "5×((" gives "5×(" and "(" gives "".
     */
    public  String  cutBackString( String mTempString){        //delete characters
        if( mTempString.length() > 0 ){
            if( getLastStringType( mTempString ) == SkyEngCalc_Value.TYPE_LEFT_BRACKET || getLastStringType( mTempString ) == SkyEngCalc_Value.TYPE_INCORRECT){//when last character is '(' or not classify
                while( mTempString.length() > 0 ){
                    mTempString =   mTempString.substring( 0, mTempString.length()-1 );
                    
                    if( getLastStringType( mTempString ) == SkyEngCalc_Value.TYPE_OP || getLastStringType( mTempString ) == SkyEngCalc_Value.TYPE_REVERSE_SIGN 
                        || getLastStringType( mTempString ) == SkyEngCalc_Value.TYPE_LEFT_BRACKET ){        //delete until last string is operator or '('    
                        break;    
                    }
                    else if( getLastStringType( mTempString ) == SkyEngCalc_Value.TYPE_POW){    //also remove the preceding '^'
                    	mTempString =   mTempString.substring( 0, mTempString.length()-1 );
                    	break;
                    }
                }
            }
            else{
                mTempString =   mTempString.substring( 0, mTempString.length()-1 );
                
                if( mTempString.length()==0 ) 
                    mTempString="";    
            }
        }
        else{
            mTempString="";    
        }
        
        return mTempString;
    }

    
    /**
     * Removes the trailing operand that getLastNum finds. Because the last character is numeric,
     * that token is exactly the suffix. "2-(-3" gives "2-(-" and "12×5%" gives "12×". Input that
     * ends in anything else, or is empty, is returned unchanged.
     */
    public  String  cutBackNum( String mTempString){        //delete characters until last digit
        if(mTempString.length() > 0 && (getLastStringType( mTempString ) == SkyEngCalc_Value.TYPE_NUM 
            || getLastStringType( mTempString ) == SkyEngCalc_Value.TYPE_EXPNUM || getLastStringType( mTempString ) == SkyEngCalc_Value.TYPE_POINT || getLastStringType( mTempString ) == SkyEngCalc_Value.TYPE_PERCENT)){
            String lastnum=  getLastNum(mTempString);                                    // when cut end characters is number
            mTempString =   mTempString.substring( 0, mTempString.length()-lastnum.length() );    //delete last number
        }
        
        return mTempString;
    }

    
    /**
     * Normalizes a numeric result for display. It rounds to POINT_MAXLEN decimals, writes the
     * value without an exponent, strips trailing fractional zeros and shortens the fraction when
     * the text is still over MAX_LEN. Non-numeric text becomes "Error", except "∞", which passes
     * through.
     */
    public  String  delStrZero( String mInputString ){    //string process of result format
        BigDecimal  mTempVar;
        int 		mMinusLen =0;

        
        if( mInputString.length() == 0 )                //forwarding no process of empty strings
            return mInputString;
        
        try{
            mTempVar =   new BigDecimal(mInputString);
        }        
        catch(Exception e){
            if( mInputString.equals( "∞" ) )   //judge infinite: 1/0 = infinity
                return mInputString;
                
            return "Error";
        }
        
        if(mInputString.indexOf("-")==0 || mInputString.indexOf("-")==0 )
        {                                                //check first character
        	mMinusLen=1; 			//When first character is "-", add it
        }
        
        // HALF_UP on the exact decimal value; at 2 places, 1.005 becomes 1.01 and -1.005 becomes
        // -1.01.
        mTempVar    =   mTempVar.setScale(SkyEngCalc_Value.POINT_MAXLEN,RoundingMode.HALF_UP); //Rounding decimal
        
        String          mNumString  =   String.valueOf( mTempVar );
        
        // BigDecimal.toString writes an exponent when the adjusted exponent is below -6. After
        // setScale this happens for small values and for zero, shown as "0E-" followed by the
        // scale. Such text is rewritten through a double with String.format, and Locale.US keeps
        // '.' as the decimal point.
        if( mNumString.indexOf("E") >= 0 ){                //expand exponent notation to plain decimal
            double      mVal        =   mTempVar.doubleValue();
            // Builds the pattern suffix; a scale of 10 gives "10f", used below as "%.10f".
            String      mTempString =   String.format("%df", SkyEngCalc_Value.POINT_MAXLEN);
            mNumString  =   String.format(Locale.US, "%."+mTempString, mVal);
        }
        
        int mPointIndex = mNumString.indexOf(".");
        
        if( mPointIndex > 0 ) {
            char    mTempChar;
            int     mIndex                      =   mNumString.length()-1;

            // Walks back from the end deleting '0's. Reaching the '.' deletes it and stops, so
            // "2.5000" gives "2.5" and "100.00" gives "100" without touching the integer zeros.
            while(  mIndex > 0
                    && ( mNumString.charAt(mIndex)==SkyEngCalc_Value.CHAR_0 || mNumString.charAt(mIndex)==SkyEngCalc_Value.CHAR_POINT )   //48(0), 46(.)
                 ){
                mTempChar   =   mNumString.charAt(mIndex);
                mNumString  =   mNumString.substring( 0, mIndex );
                if( mTempChar == SkyEngCalc_Value.CHAR_POINT  ){                                            // 46("."),
                	break;
                }

                mIndex--;
            }
            
            // The new scale is MAX_LEN minus the characters up to and including the point, counted
            // on the unstripped text with any leading '-' included. With a limit of 12,
            // "1234.56789012345" has its point at index 4 and is rounded to 7 places, giving
            // "1234.5678901".
            if( mNumString.length() > SkyEngCalc_Value.MAX_LEN+mMinusLen ){                               // when over result length limit( integer decimal)
        		  BigDecimal 	mTempVar1       =   new BigDecimal(mNumString);
        		  mNumString = String.valueOf(mTempVar1.setScale((SkyEngCalc_Value.MAX_LEN-(mPointIndex+1)), java.math.RoundingMode.HALF_UP));
        	 
        	}    		     	
        	
        }

        if( mNumString.indexOf("-") == 0 )
            mNumString  =   "-" + mNumString.substring(1);        
        
        return mNumString;
    }

    
    /**
     * Adds a point only when the input ends in a digit and the operand being typed has none yet.
     * The empty string classifies as a digit, so empty input becomes ".".
     */
    public  String inputPointString( String mInputString ){        //"." process 
        String  mTempString     =   "";
        boolean mOpCheck         =   false;
        
        if( getLastStringType( mInputString ) == SkyEngCalc_Value.TYPE_NUM ){        //cut string if previous string is operator
        	mTempString     =   mInputString;
            // Cuts back one character at a time until an operator, "(-" or '(' ends the text. For
            // these single-character cuts mTempString has mIndex+1 characters, so
            // substring(mIndex+1) is the operand after that separator. "12+34" yields "34", and
            // "12+3.4" yields "3.4", which already holds a point.
            for( int mIndex = mInputString.length()-1; mIndex > 0; --mIndex ) {
                if( getLastStringType(mTempString) == SkyEngCalc_Value.TYPE_OP || getLastStringType(mTempString) == SkyEngCalc_Value.TYPE_REVERSE_SIGN || 
                    getLastStringType(mTempString) == SkyEngCalc_Value.TYPE_LEFT_BRACKET ) {                
                    mOpCheck = true;
                    mTempString     =   mInputString.substring(mIndex+1,mInputString.length());
                    break;        
                }
                else{
                    mTempString     =   cutBackString(mTempString);    
                }            
            }
            
            // When no separator was found, as for "34" or "-5", the whole input is the operand;
            // index 0 is never examined by the loop.
            if(mOpCheck==false){
                mTempString =   mInputString;    
            }

            if( mTempString.indexOf(".") >= 0 ){            //according to one string, one "." format: ignore here
                return  mInputString;    
            }
            else{
                // An operand that already has MAX_LEN characters gets no point, and the user is
                // warned instead.
                if( mTempString.length() >= SkyEngCalc_Value.MAX_LEN ){            //checking maximum length
                    showToast(R.string.POPUP_MAXLEN);                    
                    return  mInputString;    
                }
                
                mInputString    =   mInputString+".";
            }
        }
        
        return mInputString;
    }

    /**
     * Drops a trailing '.' and then adds '%' only directly after a digit, so "12." gives "12%" and
     * "12%" stays as it is. Empty input also classifies as a digit and becomes "%".
     */
    public  String inputPercentString( String mInputString ){//"%" process

        if( getLastStringType(mInputString) == SkyEngCalc_Value.TYPE_POINT ){        //last character is ".", mark delete
            mInputString    =   cutBackString(mInputString);
        }
        
        if( getLastStringType(mInputString) == SkyEngCalc_Value.TYPE_NUM ){        // when last character is number, add "%";
            mInputString    =   mInputString+"%";        
        }
        
        return mInputString;
    }


    
    /**
     * Replaces each "n%" with n/100 written to 13 decimals, starting from the last '%' and
     * repeating until none is left. "50+20%" becomes "50+0.2000000000000". If the text before a
     * '%' does not parse as a number, as in "10%%", the user is warned and "" is returned.
     */
    public  String convertPercentString( String mInputString ){    //Percent calculation mode process
        
        String  mPercentString;
        String  mTempInputString;
        double  mPercentVal;
        
        boolean mGoLoop =   true;
        
        while( mGoLoop ){
            mTempInputString    =   mInputString;
            if( mTempInputString.lastIndexOf("%") >= 0 ){
                mTempInputString    =   mTempInputString.substring( 0, mTempInputString.lastIndexOf("%") ); 
                mPercentString      =   getLastNum( mTempInputString );
                                                                 
                mTempInputString    =   mTempInputString.substring( 0, mTempInputString.length()-mPercentString.length() );                
                                
                try{
                    mPercentVal         =   Double.parseDouble( mPercentString );
                }
                catch(NumberFormatException e){
                	showToast(R.string.POPUP_MAXLEN);
                    return "";
                }

                
                
                mPercentVal         =   mPercentVal * 0.01d; 
                // Locale.US keeps '.' as the decimal separator whatever the device locale.
                mPercentString      =   String.format(Locale.US, "%.13f", mPercentVal);
                
                mInputString        =   mTempInputString + mPercentString + mInputString.substring( mInputString.lastIndexOf("%")+1, mInputString.length() );                                    
            }
            else
                mGoLoop =   false;
        }
        
        return mInputString;
    }


    
    /**
     * Appends the pressed digit, except that a lone "0" is replaced rather than extended. So "0"
     * then 5 gives "5", and "0" then 0 stays "0". An id outside NUM_0 to NUM_9 maps to "", which
     * leaves other input unchanged but turns "0" into "".
     */
    public  String clickDecBtn(int nBtnId, String mInputBufString){    //Number button process
        String  mTempInputString    =   "";
        
        switch(nBtnId){
            case    CalcButtons.NUM_0:
                mTempInputString   = "0";
                break;
            case    CalcButtons.NUM_1:
                mTempInputString   = "1";
                break;
            case    CalcButtons.NUM_2:
                mTempInputString   =  "2";
                break;
            case    CalcButtons.NUM_3:
                mTempInputString   =  "3";
                break;
            case    CalcButtons.NUM_4:
                mTempInputString   =  "4";
                break;
            case    CalcButtons.NUM_5:
                mTempInputString   =  "5";
                break;
            case    CalcButtons.NUM_6:
                mTempInputString   =  "6";
                break;
            case    CalcButtons.NUM_7:
                mTempInputString   =  "7";
                break;
            case    CalcButtons.NUM_8:
                mTempInputString   =  "8";
                break;
            case    CalcButtons.NUM_9:
                mTempInputString   =  "9";
                break;
            default:
                break;
        }
        
        if( !mInputBufString.equals("0") ){                    //Input string addition except suitable '0'
            mInputBufString=mInputBufString+mTempInputString;
        }else{
            if(!mTempInputString.equals("00"))                //Converting from '0' to another number
                mInputBufString=mTempInputString;
        }

        return mInputBufString;
    }

    
    /**
     * Appends the operator text; SQUA adds a complete "^(2)", and POW opens "^(" for the exponent.
     * A trailing + - × ÷ is cut first so the new operator replaces it, and "5+" then × gives "5×".
     * "(-" is TYPE_REVERSE_SIGN, not TYPE_OP, so it is kept. Empty input counts as ending in a
     * number, so a lone "+" can result.
     */
    public  String clickOperatorBtn(int nBtnId, String mInputBufString){    //Operater button process 
        String  mTempInputString    =   "";
        
        switch(nBtnId){
            case    CalcButtons.PLUS:
                mTempInputString    =   "+";
                break;
            case    CalcButtons.MINUS:
                mTempInputString    =   "-";
                break;
            case    CalcButtons.DIV:
                mTempInputString    =   "÷";
                break;
            case    CalcButtons.MUL:
                mTempInputString    =   "×";
                break;
            case    CalcButtons.SQUA:
                mTempInputString    =   "^(2)";    //square
                break;            
            
            case    CalcButtons.POW:
                mTempInputString    =   "^(";  
                break;

            default:
                break;
        }
        
        if( getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_OP ){                        // Delete tail string as consecutive operator and input
            mInputBufString   =   cutBackString( mInputBufString );                
        }
        
        return mInputBufString+mTempInputString;
    }

    /**
     * Returns true when the text holds any character other than a space, and false for empty or
     * all-space text. Only ' ' counts as blank, not tabs or newlines.
     */
    public  boolean     checkTitleString( String mTitleString ){
        boolean         mResult         =   false;
        StringTokenizer mToken;
        String          mTokenString    =   "";
                
        mToken = new StringTokenizer(mTitleString, " ", true);
        
        while(mToken.hasMoreTokens()){
            mTokenString = mToken.nextToken();
            if( !mTokenString.equals(" ") ){
                mResult = true;    
            }   
        }
        
        return mResult;    
    }

    
  
    
    /**
     * Appends a function opener such as "sin(" unless the input ends in '.'. Empty or "0" input is
     * replaced outright. After a digit, π, '%' or ')' a '×' goes in front, so "2" with SIN gives
     * "2×sin(". Here SQUA and POW produce "SQUARE(" and "CUBE(", not the "^(2)" and "^(" that
     * clickOperatorBtn produces.
     */
    public  String clickExpOperatorBtn(int nBtnId, String mInputBufString){    //Scientific Calculation process
        String  mTempInputString    =   "";        

        if( mInputBufString.length()<=0 || getLastStringType(mInputBufString) != SkyEngCalc_Value.TYPE_POINT){
	        switch(nBtnId){            
	            case    CalcButtons.SIN:
	                mTempInputString =   "sin(";    
	                break;
	            case    CalcButtons.COS:
	                mTempInputString =   "cos(";    
	                break;
	            case    CalcButtons.TAN:
	                mTempInputString =   "tan(";    
	                break;            
	            case    CalcButtons.LOG:
	                mTempInputString =   "log(";    
	                break;
	            case    CalcButtons.LN:
	                mTempInputString =   "ln(";    
	                break;
	            case    CalcButtons.EX:
	                mTempInputString =   "ex(";    
	                break;

	            case    CalcButtons.SQRT:
	                mTempInputString =   "√(";    
	                break;
	            case    CalcButtons.FAC:
	                mTempInputString =   "!(";    
	                break;
	                    
	            case    CalcButtons.SQUA:
	                mTempInputString =   "SQUARE(";    
	                break;                    
	            case    CalcButtons.POW:
	                mTempInputString =   "CUBE(";    
	                break;
	            default:
	                break;
	        }
	 
	        if(mInputBufString.equals("0") || mInputBufString.length() == 0){  //a lone "0" or empty input is replaced        
	            return mTempInputString;
	        }    
	        
	        if(getLastStringType(mInputBufString)==SkyEngCalc_Value.TYPE_NUM || getLastStringType(mInputBufString)==SkyEngCalc_Value.TYPE_PI || getLastStringType(mInputBufString)==SkyEngCalc_Value.TYPE_PERCENT || getLastStringType(mInputBufString)==SkyEngCalc_Value.TYPE_RIGHT_BRACKET){  //after a number, pi, '%' or ')', insert multiplication       
	        	
	        	mTempInputString =   "×"+mTempInputString;    
	        }
	        
	        mInputBufString =   mInputBufString+mTempInputString;
        }
        
        return mInputBufString;
    }

    
    /**
     * π replaces empty or "0" input and is refused right after '.'. After a digit, π, '%' or ')' a
     * '×' goes in front, so "3" gives "3×π". In other cases π is appended as is, so "3+" gives
     * "3+π".
     */
    public  String clickPIBtn(String mInputBufString){    //Pi operation process
        String  mTempInputString    =   "π";
                
        if(mInputBufString.length()>0 && getLastStringType(mInputBufString)==SkyEngCalc_Value.TYPE_POINT) //no pi right after '.'
        	 return mInputBufString;       

        
        if(getLastStringType(mInputBufString)==SkyEngCalc_Value.TYPE_NUM || getLastStringType(mInputBufString)==SkyEngCalc_Value.TYPE_PI || getLastStringType(mInputBufString)==SkyEngCalc_Value.TYPE_PERCENT || getLastStringType(mInputBufString)==SkyEngCalc_Value.TYPE_RIGHT_BRACKET){    //after a number, pi, '%' or ')', insert multiplication   	
    		mTempInputString =   "×"+"π";
    	}
        
    	if( mInputBufString.equals("0") || mInputBufString.length()==0){  //case of zero input only       	
    		return "π";
        }
                
        mInputBufString =   mInputBufString+mTempInputString;
        
        return mInputBufString;
    }

    
    /**
     * A disabled button is also dimmed to alpha 50 out of 255. mEnable is a boxed Boolean, so null
     * throws NullPointerException when it is unboxed.
     */
    public  void setEnableBtn(CalcButtonItem mBtn, Boolean mEnable){    //Operation button enable setting
        if( mEnable ){
            mBtn.setEnabled(true);
            mBtn.setImageAlpha(255);
        }
        else{
            mBtn.setEnabled(false);
            mBtn.setImageAlpha(50);
        }
    }

    
    //-------hexadecimal processing function
    public  boolean checkDecToHex(String mInStr){            //Check valid input character in decimal calculation mode, decimal to hexadecimal conversion
        boolean mResult     =   true;                    //return value of judgment about valid/invalid input       
        
        if( mInStr.length() > 0 ){
            for( int mIndex=0; mIndex<mInStr.length(); ++mIndex ){
                if(    !( ( ( mInStr.charAt(mIndex) >= SkyEngCalc_Value.CHAR_0 ) && ( mInStr.charAt(mIndex) <= SkyEngCalc_Value.CHAR_9 ) ) ||        //0~9 (48~57)
                          ( ( mInStr.charAt(mIndex) >= SkyEngCalc_Value.CHAR_A ) && ( mInStr.charAt(mIndex) <= SkyEngCalc_Value.CHAR_F ) ) ||        //A~F (65~70)
                          
                          (mInStr.charAt(mIndex) == SkyEngCalc_Value.CHAR_PLUS) || (mInStr.charAt(mIndex) == SkyEngCalc_Value.CHAR_MINUS) ||                //'+'(43),'-'(45),'×'(215),'÷'(247)
                          (mInStr.charAt(mIndex) == SkyEngCalc_Value.CHAR_MULTI) || (mInStr.charAt(mIndex) == SkyEngCalc_Value.CHAR_DIV) ||
                          (mInStr.charAt(mIndex) == SkyEngCalc_Value.CHAR_LEFT_BRACKET) || (mInStr.charAt(mIndex) == SkyEngCalc_Value.CHAR_RIGHT_BRACKET) ||                //'('(40),')'(41)
                          (mInStr.charAt(mIndex) == SkyEngCalc_Value.CHAR_NOLIMIT) //'∞' (8734)
                         )
                      ){                                                                  // another character
                    return false;
                }
            }
        }
        
        return  mResult;
    }
    
    
    /**
     * Converts hex text to decimal and keeps a leading '-' as a sign, so "-1F" gives "-31".
     * "Error" is returned as is. Any other text that is not hex makes Long.parseLong throw
     * NumberFormatException, which is not caught here.
     */
    public  String getHexToDec(String mInStr){        //hex to dec 
        
        if(!mInStr.equals("Error")){
            if(mInStr.indexOf("-")==0 || mInStr.indexOf("-")==0){
                Long    mValue = Long.parseLong(mInStr.substring(1), 16);
                mInStr = "-" + String.valueOf(mValue);
            } else{
                Long    mValue = Long.parseLong(mInStr, 16);
                mInStr = String.valueOf(mValue);
            }
        }

        return mInStr;
    }
    
    
    /**
     * Converts a decimal number to hex written as sign and magnitude, not two's complement: 255
     * gives "FF" and -255 gives "-FF". 12.4 gives "C", because the fraction is cut off after
     * rounding. Too many decimal digits, or a hex result over the length limit, give "Error". Text
     * BigDecimal cannot parse throws NumberFormatException.
     */
    public  String getDecToHex(String mInStr){                //decimal to hex    
        Long            mValue;
        String          mNumString;
        String          mTempString;
        /*
         *  string:  less than 12-digit
         *  minus number: "-AFAFAFAFAFAF" (12-digit)
         *  positive number: "AFAFAFAFAFAF" (12-digit)
         * */
        String          mResultString   =   "Error";

        int mPointIndex;

        BigDecimal  mTempVar =   new BigDecimal(mInStr);
        mTempVar    =   mTempVar.setScale(SkyEngCalc_Value.POINT_MAXLEN,RoundingMode.HALF_UP); //Rounding decimal 


        
        mNumString  =   String.valueOf( mTempVar );
        // Small values and zero come out of BigDecimal.toString with an exponent; formatting
        // through a double restores plain digits before the fraction is dropped.
        if( mNumString.indexOf("E") >= 0 ){
            double      mVal        =   mTempVar.doubleValue();
            mTempString =   String.format("%df", SkyEngCalc_Value.POINT_MAXLEN);
            mNumString  =   String.format(Locale.US, "%."+mTempString, mVal);
        }    

        mPointIndex =   mNumString.indexOf(".");
        
        // Cutting the text at the point truncates toward zero, so -12.4 becomes "-12".
        if(mPointIndex >= 0){
            mNumString = mNumString.substring( 0, mPointIndex );
        }
                    
        if( mNumString.indexOf("-") == 0 || mNumString.indexOf("-") == 0 ){
            mTempString = mNumString.substring( 1 );
            // The magnitude's decimal digits are limited to MAX_LEN before parsing. The hex limit
            // of 13 below counts the '-' plus twelve hex digits.
            if( mTempString.length() > SkyEngCalc_Value.MAX_LEN ){    
            	mResultString   =   "Error";
            	showToast(R.string.POPUP_MAXLEN);
            }
            else{
                mValue = Long.parseLong(mTempString);
                mResultString   =   "-" + Long.toHexString(mValue).toUpperCase();
                if(mResultString.length() > 13){
                    mResultString = "Error";
                }                
            }
        }
        else{
            if( mNumString.length() > SkyEngCalc_Value.MAX_LEN ){    //maximum length degree
            	mResultString   =   "Error";
            	showToast(R.string.POPUP_MAXLEN);
            }
            else{
                mValue = Long.parseLong(mNumString);
                mResultString   =   Long.toHexString(mValue).toUpperCase();
                if(mResultString.length() > SkyEngCalc_Value.HEX_MAXLEN){
                    mResultString = "Error";
                }                
            }
        }
        
        return mResultString;
    }
    
    /**
     * Recolors the title bar by setting a background resource on the parent of the view with id
     * android.R.id.title. If the window has no such view, or its parent is not a View, nothing
     * changes.
     */
    public void setTitleBgColor(Window window, int resid)
    {
		View titleview = window.findViewById(android.R.id.title);
		if(titleview != null)
    	{
			ViewParent parent = titleview.getParent();
			if(parent != null && (parent instanceof View))
        	{
				View parentview = (View)parent;
        		parentview.setBackgroundResource(resid);
            }
		}
	}  
 
    /**
     * Free space on external storage in whole megabytes: available blocks times the block size in
     * KB, divided by 1024. With 4096-byte blocks and 262144 free blocks this is 262144 × 4 / 1024
     * = 1024. The block size is divided by 1024 first, so any part of it below 1 KB is dropped.
     */
    public static long getFreeSpace()// Get free size in MB
    {
        String sDir = Environment.getExternalStorageDirectory().toString();
        StatFs sfs = new StatFs(sDir);
        return sfs.getAvailableBlocks()*(sfs.getBlockSize()/1024)/(1024);    
 
    }    
    
    /**
     * Character.isDigit also accepts non-ASCII Unicode digits, and an empty string returns true.
     */
    private boolean checkDigitString(String mInputString) {
    	boolean mResult = true;
    	
    	for (int mIndex = 0; mIndex < mInputString.length(); ++mIndex) {
    		if (!Character.isDigit(mInputString.charAt(mIndex))) {
    			mResult = false;
    			break;
    		}
    	}
    	
    	return mResult;
    }
    
    /**
     * Cursor variant in which mInputString is the text left of the cursor and mRightString the
     * text right of it. A '.' is added only when the left side ends in a digit and neither the
     * digits running back from the cursor nor those running forward contain a point. Left "12+3"
     * with right "4×5" gives "12+3.", while left "1.2" with right "3" stays unchanged. No length
     * limit is checked here, unlike inputPointString.
     */
    public String inputPointStringOnCursorPosition(String mInputString, String mRightString) {
    	if (mInputString.length() == 0 || getLastStringType( mInputString ) != SkyEngCalc_Value.TYPE_NUM ) {
    		return  mInputString;
    	}
        
        // Scans back from the cursor over digits and stops at the first non-digit; a '.' within
        // that run means the operand already has a point.
        for (int mIndex = mInputString.length(); mIndex > 0; --mIndex) {
        	if (mInputString.charAt(mIndex - 1) == '.') {
        		return mInputString;
        	}
        	
        	if (!Character.isDigit(mInputString.charAt(mIndex - 1))) {
        		break;
        	}
        }
        
        // Runs the same scan forward through the right side; an empty right side skips it.
        for (int mIndex = 0; mIndex < mRightString.length(); ++mIndex) {
        	if (mRightString.charAt(mIndex) == '.') {
        		return mInputString;
        	}
        	
        	if (!Character.isDigit(mRightString.charAt(mIndex))) {
        		break;
        	}
        }

        mInputString    =   mInputString+".";
        
        return mInputString;
    }
    

    /**
     * Adds '%' at the cursor only between a digit on the left and + - × ÷ or ')' on the right.
     * When the left side ends in a digit, the right side must be non-empty, because its first
     * character is read. An empty left side classifies as a digit.
     */
    public String inputPercentStringOnCursorPosition(String mInputString, String mRightString) {
    	if (getLastStringType(mInputString) == SkyEngCalc_Value.TYPE_NUM && mRightString.charAt(0) != '%') {
    		if (isOperationType(mRightString.charAt(0)) || mRightString.charAt(0) == ')') {
    			mInputString = mInputString + "%";
    		}
    	}
    	
        return mInputString;
    }
    
    /**
     * Only the four basic operators count; '^' and brackets do not.
     */
    private boolean isOperationType(char chr) {
    	boolean mResult = chr == '+' ||
    					  chr == '-' ||
    					  chr == '÷' ||
    					  chr == '×';
    	return mResult;    	
    }
    
    /**
     * Inserts the digit at the cursor, with two refusals: a 0 at the very start of the expression,
     * and any digit right after '^'. After π a '×' is put in between, so left "2π" with 3 gives
     * "2π×3".
     */
    public String clickDecBtnOnCursorPosition(int nBtnId, String mInputString, String mRightString) {	
        String mTempInputString    =   "";
        switch(nBtnId){
            case    CalcButtons.NUM_0:
                mTempInputString   = "0";
                break;
            case    CalcButtons.NUM_1:
                mTempInputString   = "1";
                break;
            case    CalcButtons.NUM_2:
                mTempInputString   =  "2";
                break;
            case    CalcButtons.NUM_3:
                mTempInputString   =  "3";
                break;
            case    CalcButtons.NUM_4:
                mTempInputString   =  "4";
                break;
            case    CalcButtons.NUM_5:
                mTempInputString   =  "5";
                break;
            case    CalcButtons.NUM_6:
                mTempInputString   =  "6";
                break;
            case    CalcButtons.NUM_7:
                mTempInputString   =  "7";
                break;
            case    CalcButtons.NUM_8:
                mTempInputString   =  "8";
                break;
            case    CalcButtons.NUM_9:
                mTempInputString   =  "9";
                break;
            default:
                break;
        }
        
        if (!((mInputString.length() == 0) && (nBtnId == CalcButtons.NUM_0)) && (getLastStringType(mInputString) != SkyEngCalc_Value.TYPE_POW)) {
            if (getLastStringType(mInputString) == SkyEngCalc_Value.TYPE_PI) {
            	mTempInputString = "×" + mTempInputString;
            } 
            
            mInputString =   mInputString+mTempInputString;    
        }
        
        return mInputString;
    }
    
    /**
     * Cursor variant of clickOperatorBtn. A basic operator is refused when the left side ends in +
     * - × ÷, '(', '.' or '^', when the right side starts with + - × ÷, '.', '%' or '^', or when
     * isEngOp holds, so both sides must be non-empty. Left "12" with right "3" and × gives "12×",
     * making "12×3", while right "+3" refuses it. SQUA and POW are inserted only when the right
     * side starts with + - × ÷.
     */
    public String clickOperatorBtnOnCursorPosition(int nBtnId, String mInputBufString, String mRightString) {
    	String mTempInputString = "";
    	
        switch(nBtnId){
        	case    CalcButtons.PLUS:
                mTempInputString    =   "+";
                break;
            case    CalcButtons.MINUS:
                mTempInputString    =   "-";
                break;
            case    CalcButtons.MUL:
                mTempInputString    =   "×";
                break;
            case    CalcButtons.DIV:
                mTempInputString    =   "÷";
                break;
            case    CalcButtons.SQUA:
            	mTempInputString    =   "^(2)";    //square
                break;
            case CalcButtons.POW:
                mTempInputString    =   "^(";  
                break;
            default:
                break;
        }
        
        if ((nBtnId == CalcButtons.PLUS) || (nBtnId == CalcButtons.MINUS) ||
        		(nBtnId == CalcButtons.MUL) || (nBtnId == CalcButtons.DIV)) {
        	if (!(isOperationType(mInputBufString.charAt(mInputBufString.length() - 1)) ||
        		(mInputBufString.charAt(mInputBufString.length() - 1) == '(') || (mInputBufString.charAt(mInputBufString.length() - 1) == '.') ||
        		isOperationType(mRightString.charAt(0)) || (mRightString.charAt(0) == '.') || (mRightString.charAt(0) == '%') ||
        		isEngOp(mInputBufString, mRightString) || (mInputBufString.charAt(mInputBufString.length() - 1) == '^') ||
        		(mRightString.charAt(0) == '^'))) {
        		mInputBufString =   mInputBufString+mTempInputString; 
        	}
        } else {
        	if ((nBtnId == CalcButtons.SQUA) || (nBtnId == CalcButtons.POW)) {
        		if (isOperationType(mRightString.charAt(0))) {
        			mInputBufString =   mInputBufString+mTempInputString; 	
        		}
        	} else {
        		mInputBufString =   mInputBufString+mTempInputString;     
        	}
        }
    	
        return mInputBufString;
    }
    
    /**
     * Compares code values and returns true when the last left character is at or above 'a' and
     * the first right character is at or below 'x'. A function name ending before "(" qualifies,
     * but so do '×', '÷' and π, whose codes exceed 'a'. Left "2π" with right "3" therefore gives
     * true. Both strings must be non-empty.
     */
    public boolean isEngOp(String mInputString, String mRightString) {
    	boolean mResult = (mInputString.charAt(mInputString.length() - 1) >= 'a') && (mRightString.charAt(0) <= 'x');
    	
    	return mResult;
    }
    
    /**
     * Cursor variant of clickExpOperatorBtn. An empty left side takes the opener alone, and after
     * + - × ÷ the opener is appended. After a digit, π, '%' or ',' a '×' comes first, except for
     * FAC, which is then refused. After '(', ')', '.' or "(-" nothing is inserted.
     */
    public String clickExpOperatorBtnOnCursorPosition(int nBtnId, String mInputBufString, String mRightString){    //Scientific Calculation process
        String  mTempInputString    =   "";        
       
        
        switch(nBtnId){            
            case    CalcButtons.SIN:
            	mTempInputString =   "sin(";    
                break;
            case    CalcButtons.COS:
                mTempInputString =   "cos(";    
                break;
            case    CalcButtons.TAN:
                mTempInputString =   "tan(";    
                break;            
            case    CalcButtons.LOG:
                mTempInputString =   "log(";    
                break;
            case    CalcButtons.LN:
                mTempInputString =   "ln(";    
                break;
            case    CalcButtons.EX:
                mTempInputString =   "ex(";
                break;

            case    CalcButtons.SQRT:
                mTempInputString =   "√(";    
                break;
            case    CalcButtons.FAC:
                mTempInputString =   "!(";    
                break;
            default:
                break;
        }
        
        if (mInputBufString.length() == 0) {
        	mInputBufString = mTempInputString;
        } else {
        	if (getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_OP) {
        		mInputBufString = mInputBufString+mTempInputString;
        	} else if ((nBtnId != CalcButtons.FAC) && ((getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_NUM) ||
        			(getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_PI) || (getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_PERCENT) ||
        			(getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_COMMA))) {
        		mInputBufString = mInputBufString + "×" + mTempInputString;
        	}
        }
        
        return mInputBufString;
    }
    
    /**
     * Cursor variant of clickPIBtn, in which mRightString must be non-empty and π is refused
     * before '%'. A '×' follows π when a digit or ')' comes next, and precedes it when the left
     * side ends in a digit, π, '%' or ','. Left "2" with right "3" gives "2×π×", so the whole
     * reads "2×π×3". When the left side is empty or ends in + - × ÷, π is inserted only before a
     * digit or ')', and after + - × ÷ also before another operator. After '(', ')' or '.', π is
     * not inserted.
     */
    public String clickPIBtnOnCursorPosition(String mInputBufString, String mRightString){    //Pi operation process
        
        if (mRightString.charAt(0) == '%') {
        	return mInputBufString;
        }
        
        if (mInputBufString.length() == 0) {
        	if (Character.isDigit(mRightString.charAt(0)) || (mRightString.charAt(0) == ')')) {
        		mInputBufString = mInputBufString + "π" + "×";
        	}
        } else if ((getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_OP) && (isOperationType(mRightString.charAt(0)))) {
        	mInputBufString = mInputBufString + "π";
        } else if ((getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_OP) && ((Character.isDigit(mRightString.charAt(0))) || (mRightString.charAt(0) == ')'))) {
        	mInputBufString = mInputBufString + "π" + "×";
        } else if (((getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_NUM) || (getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_PI) || (getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_PERCENT) ||
        		(getLastStringType(mInputBufString) == SkyEngCalc_Value.TYPE_COMMA))) {
        	if ((Character.isDigit(mRightString.charAt(0))) || (mRightString.charAt(0) == ')')) {
        		mInputBufString = mInputBufString + "×" + "π" + "×";
        	} else {
        		mInputBufString = mInputBufString + "×" + "π";
        	}
        }
        
    	return mInputBufString;
    }
    
	
    /**
     * Picks a text size from the byte length in the default charset, which on Android is UTF-8.
     * '×', '÷' and π count two bytes each and '∞' three, so "12×3" measures 5.
     */
    public int getFontSize(String phrase,Context context)
    {
    	int textlen = phrase.getBytes().length;
    	int fontsize;
    	if(textlen <= 13)
    	{
    		fontsize = RES_TEXT_L;
    	}
    	else if(textlen <= 15)
    	{
    		fontsize = RES_TEXT_M;
    	}
    	else
    	{
    		fontsize = RES_TEXT_S;
    	}
        return fontsize;
    }

}
