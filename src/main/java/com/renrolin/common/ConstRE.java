package com.renrolin.common;

import android.os.Build;

public class ConstRE
{
    // SDK levels below 7 get engine type 1, all others (or an unreadable level) type 0
    public static int regexEngineType()
    {
	int sdk = -1;
	try
	{
	    // The level is read as a string, so a non-numeric value leaves sdk at -1.
	    sdk = Integer.parseInt(Build.VERSION.SDK);
	}
	catch (NumberFormatException e)
	{
	}

	return sdk < Build.VERSION_CODES.ECLAIR_MR1 && sdk > 0 ? 1 : 0;
    }

}
