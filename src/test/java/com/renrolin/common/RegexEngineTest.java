/*
 * Runs the same assertions on the JDK engine and the ORO engine through RegexEngine, so both
 * engines must give identical results.
 */
package com.renrolin.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The JDK and the Jakarta ORO engine keep one contract (OroRegexEngine's doc). */
public class RegexEngineTest {

    private static final RegexEngine[] ENGINES = {new JdkRegexEngine(), new OroRegexEngine()};

    @Test
    public void bothEnginesFindTheSameMatches() {
        for (RegexEngine r : ENGINES) {
            RegexMatch m = r.match(r.compile("(\\w+)=(\\d+)"), "a=1, bc=22");
            StringBuffer found = new StringBuffer();
            while (r.findNext(m))
                found.append(r.group(m, 2)).append('@').append(r.start(m)).append('-').append(r.end(m)).append(' ');
            assertEquals("1@0-3 22@5-10 ", found.toString());
            assertEquals("a=<1>, bc=<22>", r.replaceAll("a=1, bc=22", r.compile("(\\d+)"), "<$1>"));
            // In both engines '.' also matches a newline. matches needs the whole string to match,
            // while contains only needs the pattern somewhere in it.
            assertTrue(r.matches("x\ny", r.compile("x.y")));
            assertTrue(!r.matches("ab1", r.compile("ab")) && r.contains("ab1", r.compile("b1")));
        }
    }

    /** Both drop a single trailing empty piece, and keep inner ones. */
    @Test
    public void bothEnginesSplitAlike() {
        for (RegexEngine r : ENGINES)
            assertArrayEquals(new String[] {"a", "", "b"}, r.split("a,,b,", r.compile(",")));
    }
}
