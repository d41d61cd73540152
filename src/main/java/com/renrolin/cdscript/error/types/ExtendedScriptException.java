/*
 * Adds to BaseScriptException a mutable detail string; neither constructor sets it, so it stays
 * null until setDetail is called.
 */
package com.renrolin.cdscript.error.types;

public class ExtendedScriptException extends BaseScriptException
{
    private String detail = null;

    public ExtendedScriptException()
    {
        super();
    }

    public ExtendedScriptException( String message )
    {
        super( message );
    }

    public String getDetail()
    {
        return detail;
    }

    public void setDetail( String detail )
    {
        this.detail = detail;
    }

}
