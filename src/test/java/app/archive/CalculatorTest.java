/*
 * Drives the calculator by key codes sent to the shared canvas: multiplication is worked out
 * before addition, dividing by zero shows a message, and the last result stays as the expression
 * when the calculator is opened again.
 */
package app.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import d.chen.AppController;

/**
 * The calculator of tools item 4, by its keys.
 */
public class CalculatorTest {

    @Test
    public void keysGiveResultAndDivisionByZeroShowsMessage() throws Exception {
        FileJobsTest.at("calc", new String[0]);
        FileJobsTest.menu("65");
        Calculator calc = (Calculator) MessageCanvas.handler;
        // * cycles + - * /, so 12+3*4 is 1 2 * 3 *** 4; * and / go first
        EmuBoot.keys(new int[] {'1', '2', '*', '3', '*', '*', '*', '4', -5});
        assertEquals("24", TextTest.get(calc, "result"));
        // Four presses of * cycle to /, and the new expression starts from the last result, so it
        // reads 24/0.
        EmuBoot.keys(new int[] {'*', '*', '*', '*', '0', -5});
        assertTrue(MessageCanvas.messageShown);
        assertEquals("24/0", TextTest.get(calc, "expression").toString());
        EmuBoot.keys(new int[] {-7, -7});
        assertEquals(AppController.browser, MessageCanvas.handler);
        // Reopening shows that the expression kept 24, not the failed 24/0.
        FileJobsTest.menu("65");
        assertEquals("24", TextTest.get(MessageCanvas.handler, "expression").toString());
    }
}
