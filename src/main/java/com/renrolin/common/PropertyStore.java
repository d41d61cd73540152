/*
 * Wraps a Properties table; repeated load calls replace earlier values for the same key, and
 * getProperty returns null for absent keys.
 */
package com.renrolin.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyStore
{
    private Properties properties = new Properties();

    public String getProperty(String key)
    {
	return properties.getProperty(key);
    }

    public void load(InputStream inputStream) throws IOException
    {
	properties.load(inputStream);
    }

}
