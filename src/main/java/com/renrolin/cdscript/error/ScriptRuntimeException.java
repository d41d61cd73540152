/*
 * ErrorFactory.createError builds this for type 1, passing both error code and message.
 */
package com.renrolin.cdscript.error;

public class ScriptRuntimeException extends ScriptException
{
    public ScriptRuntimeException()
    {
        super();
    }

    public ScriptRuntimeException( String code, String message )
    {
        super( code, message );
    }


}
