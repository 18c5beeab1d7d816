/*
 * Evaluates a calculator expression string and returns its result as text. resultCalculation
 * rewrites a leading or parenthesized minus as subtraction from 0 and replaces π with a numeric
 * constant. It then converts the infix tokens to postfix in queue, using stack for operators, and
 * calculation evaluates that postfix with BigDecimal, reusing the same stack for operands.
 * Non-numeric outcomes include "Error", "∞" and "OverNum". op_Init resets the shared fields at the
 * start of each resultCalculation, so one instance runs one evaluation at a time; two further
 * methods rewrite number tokens between hexadecimal and decimal.
 */
package com.almero.app.calculator.common;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class SkyEngCalc_Calculation {
	
	/**
	 * Scratch state: token, token_main and token_FirstChar belong to the infix-to-postfix pass,
	 * and operator holds the first character of the current queue head during evaluation.
	 */
	StringTokenizer token;
	String token_main;
	char token_FirstChar;
	char operator;
	/**
	 * Holds operators and '(' during conversion, which drains it fully, then holds operand values
	 * during evaluation; queue holds the postfix sequence.
	 */
	LinkedList<String> stack;
	LinkedList<String> queue;
	/**
	 * Cleared when a nonzero value is divided by zero, which makes resultCalculation report ∞.
	 */
	boolean isDivided;
	
	SkyEngCalc_Util PCalcUtil = new SkyEngCalc_Util();
	
	public void op_Init() {
		stack = new LinkedList<String>();
		queue = new LinkedList<String>();
		isDivided = true;
	}

	//음수는 연산이 안되므로 음수 앞에 0을붙여서 양수화 한다. 양수로 만들기 위해 수식 앞에 0을 붙인다.
	public String convertMinusVal(String calString) {
		StringBuffer mTempBufStrBuf = new StringBuffer();
		// Only a '-' at the very start or right after '(' gets a 0. For "-3×(-2)" the tokens are
		// "-", "3×", "(", "-", "2)", giving "0-3×(0-2)", while "5-2" is unchanged. An empty string
		// makes the first nextToken throw.
		StringTokenizer mToken = new StringTokenizer(calString, "(-", true);
		String mTempCurString = mToken.nextToken();
		String mTempNextString;
		if (mTempCurString.equals("-")) {
			mTempBufStrBuf.append("0-");
		} else if (mTempCurString.equals("(")) {
			mTempBufStrBuf.append("(");
		} else if(mTempCurString.length() > 0) {
			mTempBufStrBuf.append(mTempCurString);
		}
		while(mToken.hasMoreTokens()) {
			mTempNextString = mToken.nextToken();
			if (mTempCurString.equals("(") && mTempNextString.equals("-")) {
				mTempBufStrBuf.append("0-");
			} else {
				mTempBufStrBuf.append(mTempNextString);
			}
			mTempCurString = mTempNextString;
		}
		
		return mTempBufStrBuf.toString();
	}
	
	public String convertPIVal(String calString) {
		StringBuffer mTempBufStrBuf = new StringBuffer();
		// π is returned as its own token, so each occurrence is replaced with STRING_PI_NUM and
		// all other text is copied unchanged.
		StringTokenizer mToken = new StringTokenizer(calString, "π", true);
		
		while(mToken.hasMoreTokens()) {
			String mTempCurString = mToken.nextToken();
			if (mTempCurString.equals("π")) {
				mTempBufStrBuf.append(SkyEngCalc_Value.STRING_PI_NUM);
			} else {
				mTempBufStrBuf.append(mTempCurString);
			}
		}
		
		return mTempBufStrBuf.toString();
	}
	
	public String convertHexToDecInputString(String calString) {
		StringBuffer mTempBufStrBuf = new StringBuffer();
		
		// Operators and parentheses come back as tokens and are copied as they are. Only tokens
		// classed as TYPE_NUM or TYPE_EXPNUM are converted, and the first conversion that returns
		// "Error" makes the whole method return "Error".
		StringTokenizer mToken = new StringTokenizer(calString, "()+-×÷^", true);
		
		while(mToken.hasMoreTokens()) {
			String mTempCurString = mToken.nextToken();
			if (PCalcUtil.getLastStringType(mTempCurString) == SkyEngCalc_Value.TYPE_NUM || PCalcUtil.getLastStringType(mTempCurString) == SkyEngCalc_Value.TYPE_EXPNUM ) {
				String mChangeNum = PCalcUtil.getHexToDec(mTempCurString);
				if(mChangeNum.equals("Error")) return mChangeNum;
				mTempBufStrBuf.append(mChangeNum);
			} else {
				mTempBufStrBuf.append(mTempCurString);
			}
		}
		return mTempBufStrBuf.toString();
	}
	
	public String convertDecToHexInputString(String calString) {
		StringBuffer mTempBufStrBuf = new StringBuffer();
		
		// Same token walk as convertHexToDecInputString, converting in the other direction.
		StringTokenizer mToken = new StringTokenizer(calString, "()+-×÷^", true);
		
		while(mToken.hasMoreTokens()) {
			String mTempCurString = mToken.nextToken();
			if (PCalcUtil.getLastStringType(mTempCurString) == SkyEngCalc_Value.TYPE_NUM || PCalcUtil.getLastStringType(mTempCurString) == SkyEngCalc_Value.TYPE_EXPNUM ) {
				String mChangeNum = PCalcUtil.getDecToHex(mTempCurString);
				if(mChangeNum.equals("Error")) return mChangeNum;
				mTempBufStrBuf.append(mChangeNum);
			} else {
				mTempBufStrBuf.append(mTempCurString);
			}
		}
		
		
		return mTempBufStrBuf.toString();
	}
	
	//명령식 계산
	public String resultCalculation(String calString) {
		
		op_Init();
		calString = convertMinusVal(calString);
		calString = convertPIVal(calString);
		
		// Tokens starting with a digit go straight to queue and '(' is pushed. Any other token
		// first pops every stacked operator of equal or higher rank, so equal ranks associate
		// left. For "2+3×4" the queue becomes 2 3 4 × +.
		token = new StringTokenizer(calString, "()+-×÷^", true);	//중위수식 후위변환
		while(token.hasMoreTokens()) {
			token_main = token.nextToken();
			token_FirstChar = token_main.charAt(0);
			if(token_FirstChar >= '0' && token_FirstChar <= '9') {
				queue.addLast(token_main);
				continue;
			}
			if(token_FirstChar == '(') {
				stack.addLast(token_main);
				continue;
			}
			while(!stack.isEmpty() && (opRanking(token_FirstChar) <= opRanking(stackTop()))) {
				queue.addLast(stack.removeLast());
			}
			
			// ')' ranks 3, so the loop above has already moved everything down to the nearest '('
			// (rank 0); this pops up to that '(' and discards it. Parentheses must balance: an
			// unmatched ')' empties the stack, and getLast throws outside the try.
			if(token_FirstChar == ')') {
				while(stackTop() != '(') {
					queue.addLast(stack.removeLast());
				}
				stack.removeLast();
			} else {
				stack.addLast(token_main);}
		}
		
		// Operators still stacked at the end are appended top first.
		while(!stack.isEmpty()) {
			queue.addLast(stack.removeLast());
		}
		
		String resultString = "Error";
		// Any exception during evaluation, such as a BigDecimal built from a non-numeric stack
		// entry or a pop from an empty stack, is reported as "Error".
		try {
			calculation();
		} catch (Exception e) { return resultString; }
		if(isDivided == false) {
			resultString = "∞";
		} else {
			resultString = String.valueOf(stackLast());
		}
		return resultString;
	}
	
	
	/**
	 * Walks queue from the front and moves operands onto stack. Each operator pops its operands
	 * and pushes one result string, and the operator is then removed from queue at the bottom of
	 * the loop.
	 */
	public void calculation() {
		//계산
		BigDecimal mBDValue1, mBDValue2, mBDResult;
		
		while(!queue.isEmpty()) {
			operator = queueTop();
			
			if(operator >= '0' && operator <= '9') {
				stack.addLast(queue.removeFirst());
				continue;
			}
			
			switch(operator) {
			case '+':
				// The first pop is the right operand, so postfix 7 2 - gives 7 - 2 = 5.
				mBDValue1 = new BigDecimal(stackLast());
				mBDValue2 = new BigDecimal(stackLast());
				mBDResult = mBDValue2.add(mBDValue1);
				stack.addLast(String.valueOf(mBDResult));
				break;
			case '-':
				mBDValue1 = new BigDecimal(stackLast());
				mBDValue2 = new BigDecimal(stackLast());
				mBDResult = mBDValue2.subtract(mBDValue1);
				stack.addLast(String.valueOf(mBDResult));
				break;
			case '×':
				mBDValue1 = new BigDecimal(stackLast());
				mBDValue2 = new BigDecimal(stackLast());
				mBDResult = mBDValue2.multiply(mBDValue1);
				stack.addLast(String.valueOf(mBDResult));
				break;
			case '÷':
				mBDValue1 = new BigDecimal(stackLast());
				mBDValue2 = new BigDecimal(stackLast());
				if(mBDValue1.signum() != 0) {
					// Keeps the quotient to 300 decimal places, rounded toward negative infinity.
					mBDResult = mBDValue2.divide(mBDValue1, 300, RoundingMode.FLOOR);
					stack.addLast(String.valueOf(mBDResult));
				} else {
					// 0÷0 pushes "Error"; a nonzero value divided by 0 pushes nothing and clears
					// isDivided.
					if(mBDValue2.signum() == 0) {
						stack.addLast("Error");
					} else {
						isDivided = false;
					}
				}
				break;
			case '^':
				mBDValue1 = new BigDecimal(stackLast());
				mBDValue2 = new BigDecimal(stackLast());
				// Exponentiation goes through double and Math.pow, and an infinite result is
				// pushed as "OverNum". Because '^' also ranks 3 and associates left, 2^3^2
				// evaluates as (2^3)^2 = 64.
				double mVal1 = Double.valueOf(mBDValue1.toString());
				double mVal2 = Double.valueOf(mBDValue2.toString());
				double mValResult = Math.pow(mVal2, mVal1);
				if(String.valueOf(mValResult).equals("Infinity")) {
					stack.addLast("OverNum");
				} else {
					mBDResult = new BigDecimal(String.valueOf(mValResult));
					stack.addLast(String.valueOf(mBDResult));
				}
				break;
			default:
				{
					// Any other token is a one-argument function named by the whole queue head
					// string, such as "sin". An "OverNum" result ends evaluation at once and stays
					// on top of stack as the result.
					mBDValue1 = new BigDecimal(stackLast());
					String mResString = expCalculation(queue.getFirst(), mBDValue1);
					stack.addLast(mResString);
					if(mResString.equals("OverNum")) {
						return;
					}
				}
				break;
			}
			queue.removeFirst();
		}
	}
	
	public String expCalculation(String mOp, BigDecimal mVal) {
		String mResult;
		// Trigonometric arguments are taken in degrees through toRadians, so sin of 30 gives about
		// 0.5 as a double string.
		if(mOp.equals("sin")) {
			mResult = String.valueOf(Math.sin(Math.toRadians(Double.valueOf(String.valueOf(mVal)))));
		} else if(mOp.equals("cos")) {
			mResult = String.valueOf(Math.cos(Math.toRadians(Double.valueOf(String.valueOf(mVal)))));
		} else if(mOp.equals("tan")) {
			mResult = String.valueOf(Math.tan(Math.toRadians(Double.valueOf(String.valueOf(mVal)))));
		} else if(mOp.equals("ex")) {
			double mDVal = Double.valueOf(String.valueOf(mVal));
			// e^x is computed only for inputs up to INPUT_FUNC_MAX_VAL; larger inputs return
			// "OverNum".
			if(mDVal <= SkyEngCalc_Value.INPUT_FUNC_MAX_VAL) {
				mResult = String.valueOf(Math.exp(mDVal));
			} else {
				mResult = "OverNum";
			}
		} else if(mOp.equals("ln")) {
			if(Double.valueOf(String.valueOf(mVal)) > 0) {
				mResult = String.valueOf(Math.log(Double.valueOf(String.valueOf(mVal))));
			} else {
				mResult = "Error";
			}
		} else if(mOp.equals("log")) {
			if(Double.valueOf(String.valueOf(mVal)) > 0) {
				mResult = String.valueOf(Math.log10(Double.valueOf(String.valueOf(mVal))));
			} else {
				mResult = "Error";
			}
		} else if(mOp.equals("√")) {
			// Negative numbers give "Error".
			if(Double.valueOf(String.valueOf(mVal)) >= 0) {
				mResult = String.valueOf(Math.sqrt(Double.valueOf(String.valueOf(mVal))));
			} else {
				mResult = "Error";
			}
		} else if(mOp.equals("!")) {
			// The value passes through delStrZero and Integer.valueOf, so text that doesn't parse
			// as an int throws and ends as "Error". 5 gives 120, and 0 gives 1 because the loop
			// never runs.
			int mCnt = Integer.valueOf(PCalcUtil.delStrZero(String.valueOf(mVal)));
			if(mCnt < 0) {
				mResult = "Error";
			} else if(mCnt <= SkyEngCalc_Value.INPUT_FUNC_MAX_VAL) {
				BigDecimal mVal1, mBDResult;
				mVal1 = new BigDecimal("1");
				for(int mIndex = 1; mIndex <= mCnt; mIndex++) {
					mBDResult = new BigDecimal(String.valueOf(mIndex));
					mVal1 = mVal1.multiply(mBDResult);
				}
				mResult = String.valueOf(mVal1);
			} else {
				mResult = "OverNum";
			}
		} else if(mOp.equals("SQUARE")) {
			BigDecimal mBDResult = mVal.multiply(mVal);
			mResult = String.valueOf(mBDResult);
		} else if(mOp.equals("CUBE")) {
			BigDecimal mBDResult = mVal.multiply(mVal);
			mBDResult = mBDResult.multiply(mVal);
			mResult = String.valueOf(mBDResult);
		} else {
			// An unrecognized operator name yields an empty string.
			mResult = "";
		}
		return mResult;
	}
	
	
	
	
	//우선순위
	public int opRanking(char cOperator) {
		// '(' ranks lowest, so no incoming operator pops it. Every token not listed, including
		// '^', ')' and function names, ranks 3.
		if(cOperator == '+' || cOperator == '-') {
			return 1;
		}
		else if(cOperator == '×' || cOperator == '÷') {
			return 2;
		} else if(cOperator == '(') return 0;
		
		else {
			return 3;
		}
	}
	
	public char stackTop() {
		// Returns the first character of the top entry; LinkedList.getLast throws
		// NoSuchElementException on an empty stack.
		return stack.getLast().charAt(0);
	}
	
	public char queueTop() {
		return queue.getFirst().charAt(0);
	}
	
	public String stackLast() {
		// Pops the top entry and returns it.
		String mString = stack.getLast();
		stack.removeLast();
		return mString;
	}
	
	public String double_string(double value) {
		// Uses Java's default double-to-string form, so 0.5 becomes "0.5".
		String mString = value + "";
		return mString;
	}
}
