/*
 * Sorts strings in descending order by negating compareTo, so "b" comes before "a"; other types
 * throw ClassCastException.
 */
package com.renrolin.common;

import java.util.Comparator;

final class ReverseOrderComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
	return -((String) o1).compareTo((String) o2);
    }
}
