/*
 * Builds localized script exceptions from error codes. getInstance asks a shared LocaleCache for
 * the factory of a locale, with ErrorFactoryProvider creating one when needed. Each newError
 * variant fetches the message text for its code from ScriptRes in the factory's locale.
 * createError then prefixes the code and chooses the exception subclass from a numeric type.
 * buildParseError turns a parser ParseException into a syntax error: it renders the expected token
 * sequences and the tokens actually found, localizing token names through messageKeys, and fills
 * them with the error position into message SE20001.
 */
package com.renrolin.cdscript.error;

import com.renrolin.cdscript.StringEscaper;
import com.renrolin.cdscript.parser.ParseException;
import com.renrolin.cdscript.parser.Token;
import com.renrolin.cdscript.res.ScriptRes;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ErrorFactory
{
    /**
     * Shared by every caller of getInstance, which is synchronized on the class so the cache is
     * read and filled by one thread at a time.
     */
    private static final LocaleCache factoryCache = new LocaleCache();
    private static final LocaleFactory localeFactory = new ErrorFactoryProvider();

    /**
     * Maps parser token images to resource keys so that token names in parse errors appear in the
     * factory's language; it is filled once in the static block below and afterwards only read.
     */
    private static Map messageKeys = null;
    static
    {
        messageKeys = new HashMap();
        // buildParseError treats token kind 0 as end of input and localizes tokenImage[0] for it.
        messageKeys.put( "<EOF>", "CS3" );

        messageKeys.put( "<IF>", "CS4" );
        messageKeys.put( "<BRACKET_START>", "CS5" );
        messageKeys.put( "<BRACKET_END>", "CS6" );
        messageKeys.put( "<ELSE>", "CS7" );
        messageKeys.put( "<SECTION_START>", "CS8" );
        messageKeys.put( "<SECTION_END>", "CS9" );
        messageKeys.put( "<IDENTIFIER>", "CS10" );
        messageKeys.put( "<ASSIGNMENT>", "CS11" );
        messageKeys.put( "<SEMICOLON>", "CS12" );
        messageKeys.put( "<COLON>", "CS13" );
        messageKeys.put( "<NUMBER>", "CS14" );
        messageKeys.put( "<STRING>", "CS15" );
        messageKeys.put( "<COMMA>", "CS16" );
        messageKeys.put( "<MAPPING_START>", "CS17" );
        messageKeys.put( "<MAPPING_END>", "CS18" );
        messageKeys.put( "<OR>", "CS19" );
        messageKeys.put( "<XOR>", "CS20" );
        messageKeys.put( "<AND>", "CS21" );
        messageKeys.put( "<NOT>", "CS22" );
        messageKeys.put( "<COMPARE_EQ>", "CS23" );
        messageKeys.put( "<COMPARE_NEQ>", "CS24" );
        messageKeys.put( "<COMPARE_GE>", "CS25" );
        messageKeys.put( "<COMPARE_LE>", "CS26" );
        messageKeys.put( "<COMPARE_GT>", "CS27" );
        messageKeys.put( "<COMPARE_LT>", "CS28" );
        messageKeys.put( "<OPERATOR>", "CS29" );
    }

    /**
     * Set once at construction and used for every ScriptRes lookup made by this factory.
     */
    private Locale locale = null;

    /**
     * Package-private, so outside code obtains factories only through getInstance.
     */
    ErrorFactory( Locale locale )
    {
        this.locale = locale;
    }

    /**
     * Returns whatever the cache holds for the locale, cast to ErrorFactory.
     */
    public static synchronized ErrorFactory getInstance( Locale locale )
    {
        return (ErrorFactory) factoryCache.get( locale, localeFactory );
    }

    /**
     * Two-step lookup: token image to resource key via messageKeys, then key to text in this
     * factory's locale.
     */
    private String localize( String image )
    {
        String key = (String) messageKeys.get( image );
        // Localize according to the factory's locale
        ScriptRes resource = ScriptRes.getInstance( this.locale );
        return resource.getString( key );
    }

    private ScriptException createError( int type, String errorCode, String message )
    {
        // For example, code "SE20030" with text "x" becomes the message "SE20030: x"; the code is
        // also stored separately on the exception.
        message = errorCode + ": " + message;
        ScriptException exception = null;
        // Type 0 gives a warning, 1 a runtime error and 2 a syntax error; any other value falls
        // back to the plain ScriptException.
        switch( type )
        {
            case 0:
                exception = new ScriptWarningException( errorCode, message );
                break;
            case 1:
                exception = new ScriptRuntimeException( errorCode, message );
                break;
            case 2:
                exception = new ScriptSyntaxException( errorCode, message );
                break;
            default:
                exception = new ScriptException( errorCode, message );
                break;
        }
        return exception;
    }

    /**
     * The resource text stored under errorCode itself is the message, so each error code must also
     * be a resource key.
     */
    public ScriptException newError( int type, String errorCode )
    {
        String message = ScriptRes.getInstance( this.locale ).getString( errorCode );
        return createError( type, errorCode, message );
    }

    /**
     * Same as newError, with arg filled into the resource text by ScriptRes.
     */
    public ScriptException newErrorWithArg( int type, String errorCode, String arg )
    {
        String message = ScriptRes.getInstance( this.locale ).getStringWithArg( errorCode, arg );
        return createError( type, errorCode, message );
    }

    public ScriptException newErrorWithArgs( int type, String errorCode, String arg1, String arg2 )
    {
        String message = ScriptRes.getInstance( this.locale ).getStringWithTwoArgs( errorCode, arg1, arg2 );
        return createError( type, errorCode, message );
    }

    /**
     * Variant that passes any number of arguments to the resource text as an array.
     */
    public ScriptException newErrorWithArray( int type, String errorCode, String[] args )
    {
        String message = ScriptRes.getInstance( this.locale ).getStringWithArray( errorCode, args );
        return createError( type, errorCode, message );
    }

    /**
     * Always produces a syntax error (type 2) with code SE20001.
     */
    public ScriptException buildParseError( ParseException cause )
    {
        // Reconstruct the most important details of the ParseException.
        int[][]  tokenSequences = cause.expectedTokenSequences;
        String[] tokenImage     = cause.tokenImage;
        Token    currentToken   = cause.currentToken;

        StringBuffer    expected    = new StringBuffer(  );
        // A set, so identical rendered alternatives appear once; HashSet iteration order is
        // unspecified, so alternatives may not follow the parser's order.
        Set             lines       = new HashSet(  );
        // Length of the longest expected sequence; it caps how many found tokens are reported.
        int             maxSize     = 0;

        for ( int i = 0; i < tokenSequences.length; i++ )
        {
            // Store the longest sequence for future use
            if ( maxSize < tokenSequences[ i ].length )
            {
                maxSize = tokenSequences[ i ].length;
            }

            StringBuffer line = new StringBuffer(  );

            for ( int j = 0; j < tokenSequences[ i ].length; j++ )
            {
                // Each entry is a token kind used as an index into tokenImage; its localized name
                // is followed by a space.
                line.append( localize( tokenImage[ tokenSequences[ i ][ j ] ] ) );
                line.append( ' ' );
            }

            // A sequence that does not end at end of input (kind 0) gets "..." to show that more
            // input would follow.
            if ( tokenSequences[ i ][ tokenSequences[ i ].length - 1 ] != 0 )
            {
                line.append( "..." );
            }

            lines.add( line.toString(  ) );
        }

        Iterator    lineIter    = lines.iterator(  );
        while ( lineIter.hasNext(  ) )
        {
            // Each alternative goes on its own line indented by four spaces, and one final newline
            // closes the list.
            expected.append( "\n    " );
            expected.append( (String) lineIter.next(  ) );
        }
        expected.append( '\n' );


        // Report the token that generated the error
        StringBuffer    found   = new StringBuffer(  );
        // Reporting starts at the token after currentToken, the same token whose line and column
        // go into the message.
        Token           next    = currentToken.next;

        // With maxSize 2 and found tokens a and ;, the text becomes " NAME1:\"a\"  NAME2:\";\""
        // (double space between entries). If there are no expected sequences, maxSize stays 0 and
        // found stays empty.
        for ( int idx = 0; idx < maxSize; idx++ )
        {
            if ( idx != 0 )
            {
                found.append( " " );
            }

            // End of input stops the walk and shows only the localized end name, with no image.
            if ( next.kind == 0 )
            {
                found.append( localize( tokenImage[ 0 ] ) );
                break;
            }

            found.append( " " );
            found.append( localize( tokenImage[ next.kind ] ) );
            found.append( ":\"" );
            // The raw image is escaped and quoted so control characters in the source cannot break
            // the message layout.
            found.append( StringEscaper.escapeString( next.image ) );
            found.append( "\"" );
            next = next.next;
        }

        // Generate the report
        int row     = currentToken.next.beginLine;
        int col     = currentToken.next.beginColumn;
        // Counted before duplicates are removed: exactly one expected sequence selects CS1, and
        // any other count selects CS2.
        String key  = ( tokenSequences.length == 1 ) ? "CS1" : "CS2";
        String type = ScriptRes.getInstance( this.locale ).getString( key );

        // Argument order matters: found, row, column, the CS1/CS2 text and the expected list fill
        // the SE20001 template positionally.
        String[] args   =
                           {
                                found.toString(  ),
                                String.valueOf( row ),
                                String.valueOf( col ),
                                type,
                                expected.toString(  )
                           };

        // createError still prefixes "SE20001: " to the filled template.
        return createError( 2, "SE20001",
                                  ScriptRes.getInstance( this.locale )
                                           .getStringWithArray( "SE20001", args ) );
    }
}
