package com.renrolin.common;

import a.a.b.a.a.q;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine used when the configured regex engine type is 1. It follows the same contract as
 * JdkRegexEngine.
 */
public class OroRegexEngine extends RegexEngine
{
    @Override
    public RegexMatch match(RegexPattern pattern, String input)
    {
	a.a.b.a.a.e p = (a.a.b.a.a.e) pattern.getPattern();
	a.a.b.a.a.k m = new a.a.b.a.a.k();
	a.a.b.a.a.h cp = new a.a.b.a.a.h(input);
	RegexMatch match = new RegexMatch();
	match.setPattern(p);
	match.setMatcher(m);
	// The wrapped input object is stored so that each findNext call on this match is passed the
	// same object.
	match.setInput(cp);
	return match;
    }

    @Override
    public RegexPattern compile(String regex)
    {
	a.a.b.a.a.f c = new a.a.b.a.a.i();
	a.a.b.a.a.e p = null;
	try
	{
	    p = c.a(regex, 32784);
	}
	catch (a.a.b.a.a.b_2 e)
	{
	    // Compile errors surface as an unchecked RuntimeException, just as Pattern.compile throws
	    // unchecked.
	    throw new RuntimeException(e);
	}
	RegexPattern pattern = new RegexPattern();
	pattern.setPattern(p);
	return pattern;
    }

    @Override
    public String group2(RegexMatch match, int group)
    {
	return ((a.a.b.a.a.g) match.getMatcher()).a().a(group);
    }

    @Override
    public String replaceAll2(String input, RegexPattern pattern, String replacement)
    {
	a.a.b.a.a.e p = (a.a.b.a.a.e) pattern.getPattern();
	a.a.b.a.a.k m = new a.a.b.a.a.k();
	a.a.b.a.a.n sp = new a.a.b.a.a.n(replacement);
	// Each call builds its own matcher and replacement object, so calls share no state.
	return q.a(m, p, sp, input, -1);
    }

    @Override
    public boolean findNext(RegexMatch match)
    {
	a.a.b.a.a.e p = (a.a.b.a.a.e) match.getPattern();
	a.a.b.a.a.g m = (a.a.b.a.a.g) match.getMatcher();
	a.a.b.a.a.h cp = (a.a.b.a.a.h) match.getInput();
	return m.b(cp, p);
    }

    @Override
    public boolean matches2(String input, RegexPattern pattern)
    {
	a.a.b.a.a.e p = (a.a.b.a.a.e) pattern.getPattern();
	a.a.b.a.a.k m = new a.a.b.a.a.k();
	a.a.b.a.a.h cp = new a.a.b.a.a.h(input);
	return m.a(cp, p);
    }

    @Override
    public int start2(RegexMatch match)
    {
	return ((a.a.b.a.a.g) match.getMatcher()).a().d(0);
    }

    @Override
    public boolean contains(String input, RegexPattern pattern)
    {
	a.a.b.a.a.e p = (a.a.b.a.a.e) pattern.getPattern();
	a.a.b.a.a.k m = new a.a.b.a.a.k();
	a.a.b.a.a.h cp = new a.a.b.a.a.h(input);
	return m.b(cp, p);
    }

    @Override
    public int end2(RegexMatch match)
    {
	return ((a.a.b.a.a.g) match.getMatcher()).a().e(0);
    }

    @Override
    public String[] split2(String input, RegexPattern pattern)
    {
	a.a.b.a.a.e p = (a.a.b.a.a.e) pattern.getPattern();
	a.a.b.a.a.k m = new a.a.b.a.a.k();
	List li = new ArrayList();
	q.a(li, m, p, input, 0);
	// Only the last piece is checked, so pieces ["a", "b", "", ""] become ["a", "b", ""].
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
