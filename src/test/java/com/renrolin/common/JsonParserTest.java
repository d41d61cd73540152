/*
 * Parser turns a JSON object into a Map and an array into a List, skipping leading whitespace and
 * keeping true as a Boolean, 1 equal to an Integer and null as null. Text that does not parse
 * gives null instead of an exception.
 */
package com.renrolin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void jsonBecomesMapsAndLists() {
        Map expected = new HashMap();
        expected.put("success", true);
        expected.put("items", Arrays.asList(1, "two", null));
        assertEquals(expected, Parser.getInstance().parse(" {\"success\":true,\"items\":[1,\"two\",null]}"));
        assertNull(Parser.getInstance().parse("{broken"));
    }
}
