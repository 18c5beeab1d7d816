/*
 * Checks the string rules behind the keypad and the evaluator directly, without an activity.
 * SkyEngCalc_Util edits and formats input text and holds the memory value. SkyEngCalc_Calculation
 * turns a finished expression into a result string. JUnit builds a new instance for each test, so
 * memory starts empty in every test but carries across calls within one, and the order of calls in
 * the memory test matters.
 */
package com.almero.app.calculator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalculationRulesTest {
    private final SkyEngCalc_Util util = new SkyEngCalc_Util();
    private final SkyEngCalc_Calculation calculation = new SkyEngCalc_Calculation();

    @Test
    public void tokenTypesClassifyTheLastCharacter() {
        // Inputs and expected codes pair up by index; an empty string gets the same code as a
        // plain number.
        String[] inputs = {"12", "1A", "2-(-", "2-", "2×", "5%", "5.", "(", "2)", "2π", "2^", "∞", "1,", "sin", ""};
        int[] types = {3, 4, 12, 1, 1, 5, 6, 7, 8, 9, 10, 11, 13, 14, 3};
        for (int i = 0; i < inputs.length; i++) {
            assertEquals(inputs[i], types[i], util.getLastStringType(inputs[i]));
        }
    }

    @Test
    public void cutBackRemovesFunctionNamesWhole() {
        // Delete drops a function name with its bracket as one token, and cutBackNum removes the
        // last number but keeps its sign bracket.
        assertEquals("3×", util.cutBackString("3×sin("));
        assertEquals("2", util.cutBackString("2^("));
        assertEquals("1", util.cutBackString("12"));
        assertEquals("2-(-", util.cutBackNum("2-(-3"));
    }

    @Test
    public void delStrZeroRoundsAndTrims() {
        // Trailing zeros go and long fractions are rounded: 0.49999999999999994 becomes 0.5 and
        // 12345.1234567890123 becomes 12345.123456789. ∞ passes through, and text that is not a
        // number gives Error.
        assertEquals("3.5", util.delStrZero("3.5000"));
        assertEquals("3", util.delStrZero("3.000"));
        assertEquals("-2.5", util.delStrZero("-2.50"));
        assertEquals("0.5", util.delStrZero("0.49999999999999994"));
        assertEquals("0.0000001", util.delStrZero("0.0000001"));
        assertEquals("12345.123456789", util.delStrZero("12345.1234567890123"));
        assertEquals("∞", util.delStrZero("∞"));
        assertEquals("Error", util.delStrZero("abc"));
    }

    @Test
    public void addCommaGroupsWholeNumbersOnly() {
        // Mode 1 groups the whole part of each number, even inside a function, and leaves
        // fractions alone; mode 2 returns the text ungrouped.
        assertEquals("1,234,567+8.5", util.addComma("1234567+8.5", 1));
        assertEquals("1,234.5678", util.addComma("1234.5678", 1));
        assertEquals("sin(1,000)", util.addComma("sin(1000)", 1));
        assertEquals("1234", util.addComma("1234", 2));
        assertEquals("Error", util.addComma("Error", 1));
    }

    @Test
    public void lengthLimitAllowsFifteenDigitsAndASign() {
        // Mode 1 allows 15 digits and does not count a leading minus; mode 2 allows 12.
        assertTrue(util.checkLimitLen("123456789012345", 1));
        assertFalse(util.checkLimitLen("1234567890123456", 1));
        assertTrue(util.checkLimitLen("-123456789012345", 1));
        assertTrue(util.checkLimitLen("123456789012", 2));
        assertFalse(util.checkLimitLen("1234567890123", 2));
    }

    @Test
    public void pointAndPercentFollowOnlyDigits() {
        // A point or a percent only follows a digit; otherwise the text comes back unchanged. A
        // trailing point is replaced by %, and convertPercentString divides by 100 and writes 13
        // decimals.
        assertEquals("1.5", util.inputPointString("1.5"));
        assertEquals("2+", util.inputPointString("2+"));
        assertEquals("5%", util.inputPercentString("5."));
        assertEquals("5+", util.inputPercentString("5+"));
        assertEquals("200+0.5000000000000", util.convertPercentString("200+50%"));
    }

    @Test
    public void operatorsReplaceATrailingOperator() {
        // The numbers are button ids, a key's place in StartCalculator's KEYS: 5 is *, 10 is q, 26
        // is s and 12 is r. An operator replaces a trailing one, q appends ^(2), a function after
        // a number adds ×, and a lone 0 is replaced. The right bracket drops a trailing point
        // before it closes.
        assertEquals("5×", util.clickOperatorBtn(5, "5+"));
        assertEquals("2^(2)", util.clickOperatorBtn(10, "2"));
        assertEquals("2×sin(", util.clickExpOperatorBtn(26, "2"));
        assertEquals("√(", util.clickExpOperatorBtn(12, "0"));
        assertEquals("2×π", util.clickPIBtn("2"));
        assertEquals("(", util.input_Left_Bracket("0"));
        assertEquals("(2)", util.input_Right_Bracket("(2."));
    }

    @Test
    public void memoryKeepsTheSignOfTheLastNumber() {
        // Saving keeps "-3" from "2-(-3" but only "3" from "2-3", whose minus is an operator, and
        // recall after × wraps the negative value in brackets. An add that fails returns Error and
        // leaves 4.25 stored.
        util.funcMemSave("2-(-3", "");
        assertEquals("-3", util.getMemoryString());
        assertEquals("4×(-3)", util.funcMemRestore("4×", ""));
        util.funcMemSave("2-3", "");
        assertEquals("3", util.getMemoryString());
        util.funcMemPlus("1.25", "");
        assertEquals("4.25", util.getMemoryString());
        assertEquals("Error", util.funcMemPlus("999999999999999", ""));
        assertEquals("4.25", util.getMemoryString());
    }

    @Test
    public void multiplicationAndDivisionComeFirst() {
        // × binds tighter than +, brackets go first, and 2^3^2 comes back raw as "64.0", which
        // means powers group from the left here. convertMinusVal writes each leading minus as 0-.
        assertEquals("14", calculation.resultCalculation("2+3×4"));
        assertEquals("20", calculation.resultCalculation("(2+3)×4"));
        assertEquals("6", calculation.resultCalculation("8-2"));
        assertEquals("-5", calculation.resultCalculation("-3+(-2)"));
        assertEquals("64.0", calculation.resultCalculation("2^3^2"));
        assertEquals("0-3+(0-2)", calculation.convertMinusVal("-3+(-2)"));
    }

    @Test
    public void errorsComeBackAsText() {
        // Failures come back as strings, not exceptions: ∞ for division by zero, Error for
        // undefined or malformed input, and OverNum for !(41), ex(41) and 10^(400).
        assertEquals("∞", calculation.resultCalculation("5÷0"));
        assertEquals("Error", calculation.resultCalculation("0÷0"));
        assertEquals("Error", calculation.resultCalculation("ln(0)"));
        assertEquals("Error", calculation.resultCalculation("√(0-4)"));
        assertEquals("OverNum", calculation.resultCalculation("!(41)"));
        assertEquals("OverNum", calculation.resultCalculation("ex(41)"));
        assertEquals("OverNum", calculation.resultCalculation("10^(400)"));
        assertEquals("Error", calculation.resultCalculation("5×"));
    }

    @Test
    public void hexadecimalConversions() {
        // Conversion keeps the operators and converts each number, and the fraction of 26.9 is
        // dropped. FFFFFFFFFFFF is 2^48-1 = 281474976710655, the largest accepted; one more gives
        // Error, and a single number that is too large fails the whole expression.
        assertEquals("255+26", calculation.convertHexToDecInputString("FF+1A"));
        assertEquals("FF+1A", calculation.convertDecToHexInputString("255+26"));
        assertEquals("-31", util.getHexToDec("-1F"));
        assertEquals("1A", util.getDecToHex("26.9"));
        assertEquals("-FF", util.getDecToHex("-255"));
        assertEquals("FFFFFFFFFFFF", util.getDecToHex("281474976710655"));
        assertEquals("Error", util.getDecToHex("281474976710656"));
        assertEquals("Error", calculation.convertDecToHexInputString("1+281474976710656"));
    }
}
