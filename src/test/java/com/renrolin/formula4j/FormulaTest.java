/*
 * Compiles formulas with the US-locale FormulaEngine and checks their variables, values, NaN
 * results, error codes and the names FormulaNames reports. Each failure must start with its code
 * and must not show the marker text used for a missing string resource.
 */
package com.renrolin.formula4j;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrolin.formula4j.error.FormulaException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Formulas as the app compiles them; the regex engine comes from CommonGlobalConfig (ConstRE). */
@RunWith(RobolectricTestRunner.class)
public class FormulaTest {

    private static Formula create(String text) {
        return Formula.create(FormulaEngine.getInstance(Locale.US), text);
    }

    /** -3! is -(3!) by oneOperandOperatorOrder=1; PI is a constant, a and b are variables. */
    @Test
    public void formulaWithVariablesFunctionsAndOperatorsEvaluates() {
        // Trace: max(5, 2) = 5 and b ^ 2 = 9, so 5 * 9 = 45. -3! is -6, and 45 - -6 = 51, while PI
        // * 0 adds nothing. Variable names are listed in order of first use, and a may be an
        // Integer while b is a Double.
        Formula f = create("max(a, 2) * b ^ 2 - -3! + PI * 0");
        assertArrayEquals(new String[] {"a", "b"}, f.getVariableNames());
        Map vars = new HashMap();
        vars.put("a", 5);
        vars.put("b", 3.0);
        f.setVariables(vars);
        assertEquals(5 * 9 + 6, f.evaluate(), 0);
    }

    /** basicAUThrowsException=false: a domain error gives NaN. */
    @Test
    public void divisionByZeroIsNaN() {
        assertTrue(Double.isNaN(create("1 / 0").evaluate()));
    }

    /** 1970-01-04 was a Sunday. */
    @Test
    public void getDayCountsFromSunday() {
        // 259200000 ms is exactly three days after the epoch, a Sunday, which getDay counts as 0.
        assertEquals(0, create("getDay(259200000)").evaluate(), 0);
    }

    @Test
    public void badFormulasGiveTheirErrorCodes() {
        assertError("FE20015", "1 + (2");
        assertError("FE20022", "max(1)");
        assertError("FE20013", "2 3");
        // x is never given a value, so evaluation fails with FE30065 rather than a parse code.
        assertError("FE30065", "x + 1");
    }

    /** getConstantNames lists the constants; InputClassifier keeps it as constantNames. */
    @Test
    public void namesListFunctionsAndConstants() {
        FormulaNames names = FormulaNames.getInstance(FormulaEngine.getInstance(Locale.US));
        assertTrue(names.getAllNames().containsAll(Arrays.asList("max", "getDay", "PI")));
        // The constants are exactly PI and E, while getAllNames also includes the functions.
        assertEquals(new HashSet(Arrays.asList("PI", "E")), names.getConstantNames());
    }

    private static void assertError(String code, String text) {
        try {
            create(text).evaluate();
            fail(text);
        } catch (FormulaException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(code + ": "));
            assertFalse(e.getMessage(), e.getMessage().contains("[String Resource Lost"));
        }
    }
}
