/*
 * Abstract regex facade whose single instance is chosen once from CommonGlobalConfig. Type 1 loads
 * the ORO engine class and type 0 the JDK engine class, by name through reflection. Callers
 * compile a RegexPattern, then either use the one-shot methods or call match followed by repeated
 * findNext. Patterns and matches hold engine-specific objects and only work with the engine that
 * made them.
 */
package com.renrolin.common;

import com.renrolin.common.config.CommonGlobalConfig;

public abstract class RegexEngine
{
    private static RegexEngine instance = null;

    public static synchronized RegexEngine getInstance()
    {
	if (instance == null)
	{
	    CommonGlobalConfig config = CommonGlobalConfig.getInstance();
	    String engineClass = null;
	    switch (config.getRegexEngine())
	    {
		case 1:
		    engineClass = config.getOroRegexEngineClass();
		    break;
		case 0:
		    engineClass = config.getJdkRegexEngineClass();
		    break;
		default:
		    throw new RuntimeException("Unexpected regex engine type!");
	    }
	    try
	    {
		Class engine = Class.forName(engineClass);
		instance = (RegexEngine) engine.newInstance();
	    }
	    catch (Exception e)
	    {
		// instance stays null on failure, so the next getInstance call tries again.
		throw new RuntimeException("Instantiate RegexEngine failed!", e);
	    }
	}

	return instance;
    }

    public abstract RegexMatch match(RegexPattern pattern, String input);

    public abstract RegexPattern compile(String regex);

    public abstract String group(RegexMatch match, int group);

    public abstract String replaceAll(String input, RegexPattern pattern, String replacement);

    /**
     * findNext advances a RegexMatch, and group, start and end read the match it found.
     */
    public abstract boolean findNext(RegexMatch match);

    public abstract boolean matches(String input, RegexPattern pattern);

    public abstract int start(RegexMatch match);

    public abstract boolean contains(String input, RegexPattern pattern);

    public abstract int end(RegexMatch match);

    public abstract String[] split(String input, RegexPattern pattern);

}
