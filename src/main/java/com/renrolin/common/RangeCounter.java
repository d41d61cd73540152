/*
 * Hands out a cycling sequence of longs: next returns the current value and then advances it,
 * wrapping from max back to start. With start 1 and max 3, calls return 1, 2, 3, 1.
 */
package com.renrolin.common;

public class RangeCounter
{
    private long start = 0L;
    /**
     * By default the counter wraps to start after Long.MAX_VALUE instead of overflowing.
     */
    private long max = Long.MAX_VALUE;
    private long current = 0L;

    public RangeCounter()
    {
	super();
    }

    public RangeCounter(long _start)
    {
	super();
	start = _start;
	current = _start;
    }

    public RangeCounter(long _start, long _max)
    {
	super();
	start = _start;
	max = _max;
	current = _start;
    }

    public String nextString()
    {
	return Long.toString(next());
    }

    public synchronized long next()
    {
	long ret = current;
	if (current == max)
	    current = start;
	else
	    current++;
	return ret;
    }

}
