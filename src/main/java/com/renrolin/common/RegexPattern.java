/*
 * Carries the compiled pattern object of whichever engine compiled it.
 */
package com.renrolin.common;

public class RegexPattern
{
    private Object pattern = null;

    Object getPattern()
    {
	return pattern;
    }

    void setPattern(Object pattern_)
    {
	pattern = pattern_;
    }

}
