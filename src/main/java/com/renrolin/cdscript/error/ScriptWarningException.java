/*
 * ErrorFactory.createError builds this for type 0; it carries a code and message like its base.
 */
package com.renrolin.cdscript.error;

public class ScriptWarningException extends ScriptException
{
    public ScriptWarningException()
    {
        super();
    }

    public ScriptWarningException( String code, String message )
    {
        super( code, message );
    }


}
