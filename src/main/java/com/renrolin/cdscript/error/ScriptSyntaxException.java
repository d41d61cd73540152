/*
 * ErrorFactory.createError builds this for type 2, including every error from buildParseError.
 */
package com.renrolin.cdscript.error;

public class ScriptSyntaxException extends ScriptException
{
    public ScriptSyntaxException()
    {
        super();
    }

    public ScriptSyntaxException( String code, String message )
    {
        super( code, message );
    }


}
