/*
 * Turns JSON text into plain Java collections using org.json. parse trims the text and only
 * handles input starting with '{' or '['. Blank input, any other first character and malformed
 * JSON all yield null.
 */
package com.renrolin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser extends Parser
{

    /**
     * Recursively maps JSONObject to HashMap, JSONArray to ArrayList and JSONObject.NULL to null;
     * any other value is returned as it is.
     */
    private Object convert(Object x) throws JSONException
    {
	if (JSONObject.NULL.equals(x))
	{
	    x = null;
	}
	else if (x instanceof JSONObject)
	{
	    JSONObject o = (JSONObject) x;
	    Map map = new HashMap();
	    for (Iterator i = o.keys(); i.hasNext();)
	    {
		String key = (String) i.next();
		map.put(key, convert(o.get(key)));
	    }
	    x = map;
	}
	else if (x instanceof JSONArray)
	{
	    JSONArray a = (JSONArray) x;
	    List list = new ArrayList();
	    int n = a.length();
	    for (int i = 0; i < n; i += 1)
	    {
		list.add(convert(a.get(i)));
	    }
	    x = list;
	}

	return x;
    }

    @Override
    public Object parse(String jsonString)
    {
	Object ret = null;

	if (!StringUtils.isEmpty(jsonString))
	{
	    jsonString = jsonString.trim();
	    // Checked again after trim, because whitespace-only text becomes empty.
	    if (jsonString.length() != 0)
	    {
	    switch (jsonString.charAt(0))
	    {
		case '{':
		    try
		    {
			ret = convert(new JSONObject(jsonString));
		    }
		    catch (JSONException je)
		    {
		    }
		    break;
		case '[':
		    try
		    {
			ret = convert(new JSONArray(jsonString));
		    }
		    catch (JSONException je)
		    {
		    }
		    break;
	    }
	    }
	}

	return ret;
    }

}
