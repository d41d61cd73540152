/*
 * Implements RegexEngine on the Jakarta ORO Perl5 classes. Patterns are compiled in single-line
 * mode, so '.' matches line breaks as in the JDK engine. match pairs a new Perl5Matcher with a
 * PatternMatcherInput, and that input remembers its offset. Each findNext therefore searches on
 * from the end of the previous match, and group, start and end read the matcher's last match. Each
 * one-shot operation creates a fresh matcher.
 */
package com.renrolin.common;

import org.apache.oro.text.regex.*;

import java.util.ArrayList;
import java.util.List;

public class OroRegexEngine extends RegexEngine
{
    @Override
    public RegexMatch match(RegexPattern pattern, String input)
    {
	Pattern p = (Pattern) pattern.getPattern();
	Perl5Matcher m = new Perl5Matcher();
	PatternMatcherInput cp = new PatternMatcherInput(input);
	RegexMatch match = new RegexMatch();
	match.setPattern(p);
	match.setMatcher(m);
	match.setInput(cp);
	return match;
    }

    @Override
    public RegexPattern compile(String regex)
    {
	PatternCompiler c = new Perl5Compiler();
	Pattern p = null;
	try
	{
	    // A syntax error surfaces as an unchecked RuntimeException wrapping the
	    // MalformedPatternException.
	    p = c.compile(regex, Perl5Compiler.SINGLELINE_MASK | Perl5Compiler.READ_ONLY_MASK);
	}
	catch (MalformedPatternException e)
	{
	    throw new RuntimeException(e);
	}
	RegexPattern pattern = new RegexPattern();
	pattern.setPattern(p);
	return pattern;
    }

    @Override
    public String group(RegexMatch match, int group)
    {
	return ((PatternMatcher) match.getMatcher()).getMatch().group(group);
    }

    @Override
    public String replaceAll(String input, RegexPattern pattern, String replacement)
    {
	Pattern p = (Pattern) pattern.getPattern();
	Perl5Matcher m = new Perl5Matcher();
	Perl5Substitution sp = new Perl5Substitution(replacement);
	// A limit of -1 substitutes every occurrence, and $1 in the replacement inserts group 1.
	return Util.substitute(m, p, sp, input, -1);
    }

    @Override
    public boolean findNext(RegexMatch match)
    {
	Pattern p = (Pattern) match.getPattern();
	PatternMatcher m = (PatternMatcher) match.getMatcher();
	PatternMatcherInput cp = (PatternMatcherInput) match.getInput();
	return m.contains(cp, p);
    }

    @Override
    public boolean matches(String input, RegexPattern pattern)
    {
	Pattern p = (Pattern) pattern.getPattern();
	Perl5Matcher m = new Perl5Matcher();
	PatternMatcherInput cp = new PatternMatcherInput(input);
	return m.matches(cp, p);
    }

    @Override
    public int start(RegexMatch match)
    {
	// Offsets are those of group 0, the whole match.
	return ((PatternMatcher) match.getMatcher()).getMatch().beginOffset(0);
    }

    @Override
    public boolean contains(String input, RegexPattern pattern)
    {
	Pattern p = (Pattern) pattern.getPattern();
	Perl5Matcher m = new Perl5Matcher();
	PatternMatcherInput cp = new PatternMatcherInput(input);
	return m.contains(cp, p);
    }

    @Override
    public int end(RegexMatch match)
    {
	return ((PatternMatcher) match.getMatcher()).getMatch().endOffset(0);
    }

    @Override
    public String[] split(String input, RegexPattern pattern)
    {
	Pattern p = (Pattern) pattern.getPattern();
	Perl5Matcher m = new Perl5Matcher();
	List li = new ArrayList();
	// A limit of 0 splits at every match.
	Util.split(li, m, p, input, 0);
	// Only the last piece is checked, so at most one empty trailing piece is dropped, whereas
	// Pattern.split in the JDK engine drops all of them.
	int ss = li.size();
	// drop a trailing empty piece
	if (ss != 0 && StringUtils.isEmpty((String) li.get(ss - 1)))
	    li.remove(ss - 1);
	String[] sa = new String[li.size()];
	li.toArray(sa);
	StringUtils.clear(li);
	return sa;
    }

}
