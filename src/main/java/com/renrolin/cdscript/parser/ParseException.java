package com.renrolin.cdscript.parser;

/**
 * Thrown by the parser when an unexpected token is encountered.
 */
public class ParseException extends Exception
{
    /**
     * True only when token information was given. In that case getMessage builds its text from the
     * tokens.
     */
    protected boolean specialConstructor;

    /**
     * Creates an exception with the fields "currentToken",
     * "expectedTokenSequences", and "tokenImage" set. 
     */
    public ParseException(Token currentTokenVal,
                            int[][] expectedTokenSequencesVal,
                            String[] tokenImageVal
                           )
    {
        // The empty message is never shown, because getMessage builds its own.
        super(""); // Call the ordinary Exception constructor.
        specialConstructor = true;
        currentToken = currentTokenVal;
        expectedTokenSequences = expectedTokenSequencesVal;
        tokenImage = tokenImageVal;
    }

    /**
     * Creates an exception without token information.
     */
    public ParseException()
    {
        super();
        specialConstructor = false;
    }

    protected String addEscapes(String str)
    {
        StringBuffer retval = new StringBuffer();

        for (int i = 0; i < str.length(); i++)
            switch (str.charAt(i))
            {
               // NUL characters are dropped.
               case 0 :
                  continue;
               case '\b':
                  retval.append("\\b");
                  continue;
               case '\t':
                  retval.append("\\t");
                  continue;
               case '\n':
                  retval.append("\\n");
                  continue;
               case '\f':
                  retval.append("\\f");
                  continue;
               case '\r':
                  retval.append("\\r");
                  continue;
               case '\"':
                  retval.append("\\\"");
                  continue;
               case '\'':
                  retval.append("\\\'");
                  continue;
               case '\\':
                  retval.append("\\\\");
                  continue;
               default:
                  char ch;
                  if ((ch = str.charAt(i)) < 0x20 || ch > 0x7e)
                  {
                     // Padding with "0000" and keeping the last four characters gives exactly four
                     // digits.
                     String s = "0000" + Integer.toString(ch, 16);
                     retval.append("\\u" + s.substring(s.length() - 4, s.length()));
                  }
                  else
                  {
                     retval.append(ch);
                  }
                  continue;
            }
        return retval.toString();
    }

    /**
     * Returns the standard message when created with the parameterless
     * constructor.  Otherwise, uses "currentToken" and
     * "expectedTokenSequences" to build a parse error message.
     */
    @Override
    public String getMessage()
    {
        if (!specialConstructor)
        {
            return super.getMessage();
        }
        StringBuffer expected = new StringBuffer();
        int maxSize = 0;

        // maxSize becomes the longest expected sequence, and that many tokens are shown from the
        // error point.
        for (int i = 0; i < expectedTokenSequences.length; i++)
        {
            if (maxSize < expectedTokenSequences[i].length)
            {
                maxSize = expectedTokenSequences[i].length;
            }
            for (int j = 0; j < expectedTokenSequences[i].length; j++)
            {
                expected.append(tokenImage[expectedTokenSequences[i][j]]).append(' ');
            }
            // Sequences that do not end in kind 0, end of file, get "..." appended.
            if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0)
            {
                expected.append("...");
            }
            expected.append(lineSeparator).append("    ");
        }

        // The first token after the last consumed one is where the error starts.
        Token tok = currentToken.next;
        String retval = "Encountered \"";

        for (int i = 0; i < maxSize; i++)
        {
            if (i != 0) retval += " ";
            // Stops at end of file and shows its image instead of text.
            if (tok.kind == 0)
            {
                retval += tokenImage[0];
                break;
            }
            retval += " " + tokenImage[tok.kind];
            retval += " \"";
            retval += addEscapes(tok.image);
            retval += " \"";
            tok = tok.next; 
        }
        retval += "\" at line " + currentToken.next.beginLine + ", column " + currentToken.next.beginColumn; 
        retval += "." + lineSeparator; 
        if (expectedTokenSequences.length == 1)
        {
            retval += "Was expecting:" + lineSeparator + "    ";
        }
        else
        {
            retval += "Was expecting one of:" + lineSeparator + "    "; 
        }
        retval += expected.toString();
        return retval;
    }

    /**
     * The end of line string for this machine.
     */
    protected String lineSeparator = System.getProperty("line.separator", "\n");

    /**
     * The last token consumed successfully; the token following it is
     * the first error token.
     */
    public Token currentToken;

    /**
     * Each entry in this array is a sequence of token kinds that is
     * expected at this point of the parse. 
     */
    public int[][] expectedTokenSequences;

    /**
     * The images of the token kinds.
     */
    public String[] tokenImage;
}
