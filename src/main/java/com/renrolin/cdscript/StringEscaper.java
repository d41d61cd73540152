package com.renrolin.cdscript;

public class StringEscaper {

    public static String escapeString(CharSequence content) {
        StringBuffer out = new StringBuffer();

        StringEscaper.appendEscapedString(out, content);

        return out.toString();
    }

    public static void appendEscapedString(StringBuffer out, CharSequence content) {
        int c, i, len;

        len = content.length();

        for (i = 0; i < len; i++) {
            c = content.charAt(i);

            switch (c) {
            case '\n':
                out.append("\\n");
                break;
            case '\r':
                out.append("\\r");
                break;
            case '"':
                out.append("\\\"");
                break;
            case '\\':
                out.append("\\\\");
                break;
            case '\u0000':
                // skip null character
                break;
            default:
                out.append((char) c);
                break;
            }
        }
    }

    public static String escapeNewlines(CharSequence content) {
        StringBuffer out = new StringBuffer();

        StringEscaper.appendEscapedNewlines(out, content);

        return out.toString();
    }

    public static void appendEscapedNewlines(StringBuffer out, CharSequence content) {
        int c, i, len;

        len = content.length();

        for (i = 0; i < len; i++) {
            c = content.charAt(i);

            switch (c) {
            case '\n':
                out.append("\\n");
                break;
            case '\r':
                out.append("\\r");
                break;
            case '\u0000':
                // skip null character
                break;
            default:
                out.append((char) c);
                break;
            }
        }
    }

    // A string literal as written, quotes included: its text with the escapes resolved.
    public static String toUnescaped(CharSequence content) {
        StringBuffer out = new StringBuffer();

        StringEscaper.appendUnescaped(out, content);

        return out.toString();
    }

    // Text escaped for a JavaScript string literal.
    public static String toUnicodeEscaped(CharSequence content) {
        StringBuffer out = new StringBuffer();

        StringEscaper.appendUnicodeEscaped(out, content);

        return out.toString();
    }

    public static void appendUnicodeEscaped(StringBuffer out, CharSequence content) {
        int c, i, len;

        len = content.length();

        for (i = 0; i < len; i++) {
            c = content.charAt(i);

            if (c > 0x0fff)
                out.append("\\u" + Integer.toHexString(c).toUpperCase());
            else if (c > 0x00ff)
                out.append("\\u0" + Integer.toHexString(c).toUpperCase());
            else if (c > 0x007f)
                out.append("\\u00" + Integer.toHexString(c).toUpperCase());
            else if (c < 32) {
                switch (c) {
                case '\b':
                    out.append('\\');
                    out.append('b');
                    break;
                case '\n':
                    out.append('\\');
                    out.append('n');
                    break;
                case '\t':
                    out.append('\\');
                    out.append('t');
                    break;
                case '\f':
                    out.append('\\');
                    out.append('f');
                    break;
                case '\r':
                    out.append('\\');
                    out.append('r');
                    break;
                default:
                    if (c > 0xf)
                        out.append("\\u00" + Integer.toHexString(c).toUpperCase());
                    else
                        out.append("\\u000" + Integer.toHexString(c).toUpperCase());
                    break;
                }
            } else
                switch (c) {
                case '>':
                    out.append("\\u003E");
                    break;
                case '<':
                    out.append("\\u003C");
                    break;
                case '\"':
                    out.append('\\');
                    out.append('"');
                    break;
                case '\\':
                    out.append('\\');
                    out.append('\\');
                    break;
                default:
                    out.append((char) c);
                    break;
                }
        }
    }

    public static String toAsciiEscaped(CharSequence content) {
        StringBuffer out = new StringBuffer();

        StringEscaper.appendAsciiEscaped(out, content);

        return out.toString();
    }

    public static String toHtml(CharSequence content, boolean spaces) {
        StringBuffer out = new StringBuffer();

        StringEscaper.appendHtml(out, content, spaces);

        return out.toString();
    }

    public static void appendHtml(StringBuffer out, CharSequence content, boolean spaces) {
        StringEscaper.appendHtmlEntities(out, content, spaces, true);
    }

    public static void appendHtmlPlain(StringBuffer out, CharSequence content, boolean spaces) {
        StringEscaper.appendHtmlEntities(out, content, spaces, false);
    }

    public static String toHtmlPlain(CharSequence content, boolean spaces) {
        StringBuffer out = new StringBuffer();

        StringEscaper.appendHtmlPlain(out, content, spaces);

        return out.toString();
    }

    private static void appendHtmlEntities(StringBuffer out, CharSequence content, boolean spaces,
            boolean escapeTags) {
        int c, i, len;

        len = content.length();

        for (i = 0; i < len; i++) {
            c = content.charAt(i);

            switch (c) {
            case '&':
            case '>':
            case '<':
            case '\"':
                // with escapeTags set, an ampersand is kept as is
                if (escapeTags && c == '&')
                    out.append('&');
                else {
                    out.append("&#");
                    out.append(Integer.toString(c));
                    out.append(';');
                }
                break;
            case '\n':
                out.append("<br>");
                break;
            case ' ':
                if (spaces)
                    out.append("&nbsp;");
                else
                    out.append((char) c);
                break;
            case '\t':
                out.append("&nbsp;&nbsp;&nbsp;&nbsp;");
                break;
            case '\r':
            case '\u0000':
            case '\b':
            case '\f':
                // skip control characters
                break;
            default:
                if (c < 0x0020 || c > 0x007e) {
                    out.append("&#");
                    out.append(Integer.toString(c));
                    out.append(';');
                } else
                    out.append((char) c);
                break;
            }
        }
    }

    public static void appendUnescaped(StringBuffer out, CharSequence content) {
        char c;
        int i, len;

        len = content.length();

        if (len < 2)
            return;

        // 1 so as to skip the leading quotes
        // len - 1 so as to skip the trailing quotes
        len--;

        for (i = 1; i < len; i++) {
            if ((c = content.charAt(i)) == '\\') {
                if (i + 1 < len) {
                    c = content.charAt(i + 1);

                    if (c == '"' || c == '\\') {
                        out.append(c);
                        i++;
                    } else if (c == 'n') {
                        out.append('\n');
                        i++;
                    } else if (c == 't') {
                        out.append('\t');
                        i++;
                    }

                    // drop any other escape sequence entirely
                    else {
                        i++;
                    }
                }
            } else
                out.append(c);
        }
    }

    public static void appendAsciiEscaped(StringBuffer out, CharSequence content) {
        int c, i, len;

        len = content.length();

        for (i = 0; i < len; i++) {
            c = content.charAt(i);

            if (c > 0x0fff)
                out.append("\\u" + Integer.toHexString(c).toUpperCase());
            else if (c > 0x00ff)
                out.append("\\u0" + Integer.toHexString(c).toUpperCase());
            else if (c > 0x007f)
                out.append("\\u00" + Integer.toHexString(c).toUpperCase());
            else if (c < 32) {
                if (c > 0xf)
                    out.append("\\u00" + Integer.toHexString(c).toUpperCase());
                else
                    out.append("\\u000" + Integer.toHexString(c).toUpperCase());
            }
            else
                out.append((char) c);
        }
    }

}
