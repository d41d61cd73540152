/*
 * Holds one engine's matching state as untyped objects: the compiled pattern, the matcher and the
 * input. The input is a String for the JDK engine and a PatternMatcherInput for ORO.
 */
package com.renrolin.common;

public class RegexMatch
{
    private Object pattern = null;
    private Object matcher = null;
    private Object input = null;

    Object getPattern()
    {
	return pattern;
    }

    void setPattern(Object pattern_)
    {
	pattern = pattern_;
    }

    Object getMatcher()
    {
	return matcher;
    }

    void setMatcher(Object matcher_)
    {
	matcher = matcher_;
    }

    Object getInput()
    {
	return input;
    }

    void setInput(Object input_)
    {
	input = input_;
    }

}
