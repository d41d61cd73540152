/*
 * Implements RegexEngine on java.util.regex. compile always uses DOTALL, so '.' also matches line
 * breaks, as in the ORO engine's single-line mode. match only creates a Matcher; findNext advances
 * it with find. group, start and end then read the last match found and throw
 * IllegalStateException before any successful find.
 */
package com.renrolin.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdkRegexEngine extends RegexEngine
{
    @Override
    public RegexMatch match(RegexPattern pattern, String input)
    {
	Pattern p = (Pattern) pattern.getPattern();
	Matcher m = p.matcher(input);
	RegexMatch match = new RegexMatch();
	match.setPattern(p);
	match.setMatcher(m);
	match.setInput(input);
	return match;
    }

    @Override
    public RegexPattern compile(String regex)
    {
	Pattern p = Pattern.compile(regex, Pattern.DOTALL);
	RegexPattern pattern = new RegexPattern();
	pattern.setPattern(p);
	return pattern;
    }

    @Override
    public String group(RegexMatch match, int group)
    {
	return ((Matcher) match.getMatcher()).group(group);
    }

    @Override
    public String replaceAll(String input, RegexPattern pattern, String replacement)
    {
	// Replacement text follows Matcher rules, so $1 inserts group 1 and a literal $ or backslash
	// must be escaped.
	return ((Pattern) pattern.getPattern()).matcher(input).replaceAll(replacement);
    }

    @Override
    public boolean findNext(RegexMatch match)
    {
	return ((Matcher) match.getMatcher()).find();
    }

    @Override
    public boolean matches(String input, RegexPattern pattern)
    {
	// matches needs the whole input to match, while contains accepts a match anywhere.
	return ((Pattern) pattern.getPattern()).matcher(input).matches();
    }

    @Override
    public int start(RegexMatch match)
    {
	return ((Matcher) match.getMatcher()).start();
    }

    @Override
    public boolean contains(String input, RegexPattern pattern)
    {
	return ((Pattern) pattern.getPattern()).matcher(input).find();
    }

    @Override
    public int end(RegexMatch match)
    {
	return ((Matcher) match.getMatcher()).end();
    }

    @Override
    public String[] split(String input, RegexPattern pattern)
    {
	// Pattern.split drops every trailing empty string, e.g. "a,b,," split on "," gives [a, b].
	return ((Pattern) pattern.getPattern()).split(input);
    }

}
