/*
 * Lazily creates one shared JsonParser as the Parser instance; isMap tells parsed JSON objects,
 * which come back as Map, apart from lists and scalars.
 */
package com.renrolin.common;

import java.util.Map;

public abstract class Parser
{
    private static Parser instance = null;

    public static synchronized Parser getInstance()
    {
	if (instance == null)
	    instance = new JsonParser();

	return instance;
    }

    public abstract Object parse(String jsonString);

    public static boolean isMap(Object obj)
    {
	return obj != null && obj instanceof Map;
    }

}
