/*
 * Turns one formula into JavaScript and checks the whole output text.
 */
package com.renrolin.formula4j;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsCodeGeneratorTest {

    /** Postfix elements; each function, operator and constant is defined once, after the formula. */
    @Test
    public void formulaBecomesPostfixJavaScript() {
        JsCodeGenerator generator = JsCodeGenerator.getInstance(Locale.US);
        StringBuffer js = new StringBuffer();
        String name = generator.generateFunction(new NameRegistry(), js, "f",
                Formula.create(FormulaEngine.getInstance(Locale.US), "max(a, 2.5) * PI + a + 1"));
        // Appends the call of the generated function on the object f with the argument v.
        generator.appendCall(js, "f", name, "v");
        // In each element, t:1 reads a variable by name, t:0 is a value, and t:2 calls the helper
        // p with c arguments taken from the stack. PI becomes the value of this.$2, and the two
        // additions both use the single helper $4.
        assertEquals("f.$0=function(v){return this.c([{t:1,n:\"a\"},{t:0,v:2.5},{t:2,p:this.$1,c:2},"
                + "{t:0,v:this.$2},{t:2,p:this.$3,c:2},{t:1,n:\"a\"},{t:2,p:this.$4,c:2},{t:0,v:1},{t:2,p:this.$4,c:2}],v);};"
                + "f.$1=function($0,$1){return Math.max($0,$1);};f.$2=3.141592653589793;"
                + "f.$3=function($0,$1){return $0*$1;};f.$4=function($0,$1){return $0+$1;};f.$0(v)", js.toString());
    }
}
