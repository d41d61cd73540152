/*
 * Turns a small tag markup in script text into HTML or into plain text. The tags are
 * <line|left|right>, <text|url>, <image|url>, <link|url|label>, <phone|number> and
 * <email|address>, and buildMarkup builds problem messages for the locale for any tag it rejects.
 * renderMarkup and renderPage wrap buildMarkup's output. renderPage builds a whole page whose head
 * holds the ajax helper between marker comments, but only when a text tag needs it. mergeHtmlPages
 * joins such pages and keeps one helper block, and injectExtraStyle fills the style placeholder
 * that appendBaseStyle writes. The append*Script methods emit the JavaScript functions eh, ar and
 * pte as properties of a named object, and pte repeats the tag rules in the browser.
 */
package com.renrolin.cdscript;

import com.renrolin.cdscript.config.ScriptGlobalConfig;
import com.renrolin.cdscript.error.ErrorFactory;
import com.renrolin.cdscript.res.ScriptRes;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexMatch;
import com.renrolin.common.RegexPattern;
import com.renrolin.common.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MarkupRenderer {

    // Matches tags of the form <name|value> or <name|value|text>
    private static final RegexPattern TAG_PATTERN = RegexEngine.getInstance().compile(
        "<\\s*(\\w+)\\s*\\|\\s*([^>]+?)\\s*(\\|\\s*([^>]+)\\s*)?>");
    private static final RegexPattern EMAIL_PATTERN = RegexEngine.getInstance().compile(
        "[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,4})");
    /**
     * Phone check: an optional '+', then a digit followed by at least two more digits, each of
     * which may be preceded by spaces and one hyphen. So "+1 555-0100" fits, while "12" has only
     * two digits and fails.
     */
    private static final RegexPattern PHONE_PATTERN = RegexEngine.getInstance().compile(
        "\\+? *\\d( *-? *\\d){2,}");

    /**
     * Builds into a scratch buffer so the finished fragment reaches buf only through
     * StringEscaper.appendUnicodeEscaped. buf is appended to and never cleared. The returned
     * result carries buildMarkup's async flag and messages unchanged.
     */
    public static RenderResult renderMarkup(Locale locale, StringBuffer buf, String src,
        boolean lfToBr, String alternativesScriptVarName, String elementIdPrefix,
        String elementIdGroup) {

        StringBuffer subBuf = new StringBuffer();
        RenderResult ret = buildMarkup(locale, subBuf, src, lfToBr, alternativesScriptVarName,
            elementIdPrefix, elementIdGroup);
        StringEscaper.appendUnicodeEscaped(buf, subBuf);
        return ret;
    }

    /**
     * Uses the same acceptance rules as buildMarkup. An accepted tag becomes its readable content
     * padded with spaces, or " … " where its content is only a URL. Any other tag match stays in
     * the output verbatim. Null or empty input is returned as it is.
     */
    public static String toPlainText(String src) {
        if (!StringUtils.isEmpty(src)) {
            StringBuffer buf = new StringBuffer();
            RegexEngine regEng = RegexEngine.getInstance();
            RegexMatch regMat = regEng.match(TAG_PATTERN, src);
            // srcIdx is the first source character not yet copied; text between matches is copied
            // unchanged.
            int srcIdx = 0;
            while (regEng.findNext(regMat)) {
                buf.append(src.substring(srcIdx, regEng.start(regMat)));
                boolean handled = false;
                String tagName = regEng.group(regMat, 1);
                // Line tags are not validated, so they are always replaced. "<line|Total|12>"
                // becomes " " + cleaned "Total" + " " + cleaned "12" + " ", and a missing right
                // part drops the middle space and text.
                if (tagName.equalsIgnoreCase("line")) {
                    String left = regEng.group(regMat, 2);
                    String right = regEng.group(regMat, 4);
                    buf.append(" ");
                    buf.append(StringUtils.cleanText(left));
                    if (StringUtils.isNotEmpty(right)) {
                        buf.append(" ");
                        buf.append(StringUtils.cleanText(right));
                    }
                    buf.append(" ");
                    handled = true;

                } else if (tagName.equalsIgnoreCase("text")) {
                    String url = regEng.group(regMat, 2);
                    if (!StringUtils.isNotEmpty(regEng.group(regMat, 4))) {
                        if (StringUtils.isUrl(url)) {
                            buf.append(" \u2026 ");
                            handled = true;
                        }
                    }

                } else if (tagName.equalsIgnoreCase("image")) {
                    String url = regEng.group(regMat, 2);
                    if (!StringUtils.isNotEmpty(regEng.group(regMat, 4))) {
                        if (StringUtils.isUrl(url)) {
                            buf.append(" \u2026 ");
                            handled = true;
                        }
                    }

                } else if (tagName.equalsIgnoreCase("link")) {
                    // Link tags may carry a label. The label replaces the whole tag, and without
                    // one the tag shrinks to " … ".
                    String url = regEng.group(regMat, 2);
                    if (StringUtils.isUrl(url)) {
                        String text = regEng.group(regMat, 4);
                        if (StringUtils.isNotEmpty(text)) {
                            buf.append(" ");
                            buf.append(StringUtils.cleanText(text));
                            buf.append(" ");
                        } else {
                            buf.append(" \u2026 ");
                        }
                        handled = true;
                    }

                } else if (tagName.equalsIgnoreCase("phone")) {
                    String richText = regEng.group(regMat, 2);
                    if (!StringUtils.isNotEmpty(regEng.group(regMat, 4))) {
                        // The phone value is copied raw, with its spaces and hyphens as written.
                        if (regEng.matches(richText, PHONE_PATTERN)) {
                            buf.append(" ");
                            buf.append(richText);
                            buf.append(" ");
                            handled = true;
                        }
                    }

                } else if (tagName.equalsIgnoreCase("email")) {
                    String richText = regEng.group(regMat, 2);
                    if (!StringUtils.isNotEmpty(regEng.group(regMat, 4))) {
                        if (regEng.matches(richText, EMAIL_PATTERN)) {
                            buf.append(" ");
                            buf.append(richText);
                            buf.append(" ");
                            handled = true;
                        }
                    }
                }

                // Rejected and unknown tags keep their original characters, angle brackets
                // included.
                if (!handled) {
                    buf.append(src.substring(regEng.start(regMat), regEng.end(regMat)));
                }
                srcIdx = regEng.end(regMat);
            }
            // Copies whatever follows the last tag; with no tag at all, the whole source is copied
            // here.
            if (srcIdx < src.length()) {
                buf.append(src.substring(srcIdx, src.length()));
            }
            // src is reassigned so one return serves both the converted and the empty case.
            src = buf.toString();
        }
        return src;
    }

    public static String injectExtraStyle(String page, String extraStyle) {
        if (!StringUtils.isEmpty(page)) {
            int p = page.indexOf("/*[EXTRA_STYLE]*/");
            if (p != -1) {
                page = new StringBuffer()
                    .append(page.substring(0, p))
                    .append(extraStyle)
                    .append(page.substring(p + "/*[EXTRA_STYLE]*/".length()))
                    .toString();
            }
        }
        return page;
    }

    /**
     * A null or empty array yields null, and a single page is returned as it is. Otherwise the
     * body contents of the pages are concatenated in array order into a new page with a fresh base
     * style. Each element must be non-null, since indexOf is called on it, and a page lacking
     * "<body>" or "</body>" adds nothing.
     */
    public static String mergeHtmlPages(String[] pages) {
        String ret = null;
        if ((pages != null) && (pages.length != 0)) {
            if (pages.length == 1) {
                ret = pages[0];
            } else {
                int bodyStart;
                int bodyEnd;
                int scriptStart;
                int scriptEnd;
                StringBuffer subBuf = new StringBuffer();
                String tag = null;
                for (int i = 0; i < pages.length; i++) {
                    String page = pages[i];
                    bodyStart = page.indexOf("<body>");
                    if (bodyStart != -1) {
                        // The body runs from the first "<body>" to the last "</body>".
                        bodyEnd = page.lastIndexOf("</body>");
                        if (bodyEnd != -1) {
                            subBuf.append(page.substring(bodyStart +
                                "<body>".length(), bodyEnd));
                            // The head script block is taken from the first page that has one
                            if (tag == null) {
                                // The end marker is searched backwards from bodyStart, so only a
                                // block before the body counts. The start marker is the first one
                                // in the page. Pages from renderPage put both markers in the head.
                                scriptEnd = page.lastIndexOf("<!--[HEAD_JS_TOOL_AR_END]-->", bodyStart);
                                if (scriptEnd != -1) {
                                    scriptStart = page.indexOf("<!--[HEAD_JS_TOOL_AR_START]-->");
                                    if (scriptStart != -1) {
                                        tag = page.substring(scriptStart, scriptEnd +
                                            "<!--[HEAD_JS_TOOL_AR_END]-->".length());
                                    }
                                }
                            }
                        }
                    }
                }
                // One helper block is enough because every page from renderPage names its helper
                // object with the same fixed variable.
                StringBuffer pageBuf = new StringBuffer()
                    .append("<html><head>");
                appendBaseStyle(pageBuf);
                if (tag != null) {
                    pageBuf.append(tag);
                }
                pageBuf.append("</head><body><div>")
                    .append(subBuf)
                    .append("</div></body></html>");
                ret = pageBuf.toString();
            }
        }
        return ret;
    }

    /**
     * Writes a complete HTML document for src into buf without turning line feeds into <br>.
     * Returns the problem messages from buildMarkup, which are null when none were recorded.
     */
    public static List renderPage(Locale locale, StringBuffer buf, String src, String elementIdGroup) {

        // This fixed name is both the helper object's variable and the element id prefix. With
        // elementIdGroup "3", the first text or image element gets id "nk_00000000_te_3_0".
        // Distinct groups keep ids apart once pages are merged.
        final String scriptVarName = "nk_00000000";

        StringBuffer subBuf = new StringBuffer();
        // The body is built before the head is written, since whether the head needs the ajax
        // helper depends on hasAsyncScript.
        RenderResult ret = buildMarkup(locale, subBuf, src, false, scriptVarName, scriptVarName,
            elementIdGroup);

        buf.append("<html><head>");
        appendBaseStyle(buf);
        // mergeHtmlPages searches for exactly these two marker strings, so a change here must be
        // made there too.
        if (ret.hasAsyncScript()) {
            buf.append("<!--[HEAD_JS_TOOL_AR_START]-->");
            buf.append("<script type=\"text/javascript\">");
            buf.append("var ");
            buf.append(scriptVarName);
            // The helper is filled on a local object $ inside an immediately invoked function and
            // returned. As a result ar ends up as nk_00000000.ar, the name the text-tag scripts
            // call.
            buf.append("=(function(){var $={};");
            appendAjaxScript(locale, buf, "$");
            buf.append("return $;})();");
            buf.append("</script>");
            buf.append("<!--[HEAD_JS_TOOL_AR_END]-->");
        }
        buf.append("</head><body><div>")
            .append(subBuf)
            .append("</div></body></html>");
        return ret.getMessages();
    }

    /**
     * Shared by renderPage and mergeHtmlPages. The placeholder comment stays in the CSS, where it
     * is harmless, until injectExtraStyle replaces it.
     */
    private static void appendBaseStyle(StringBuffer buf) {
        buf.append("<style type=\"text/css\">");
        buf.append("html,body,div,p{padding:0;margin:0}img{border:0}");
        buf.append("/*[EXTRA_STYLE]*/");
        buf.append("</style>");
    }

    /**
     * Emits eh(s,n,a) for client-side escaping. It drops \b, \f and \r, turns \n into <br> and a
     * tab into four &nbsp;. A space becomes &nbsp; only when n is truthy. Quote, &, < and > become
     * numeric references, except that a truthy a lets '&' through so entity references survive.
     */
    public static void appendEscapeScript(StringBuffer buf, String alternativesScriptVarName) {
        // eh is a property of the named object so pte can reach it as this.eh. For example,
        // eh("a<b",false) returns "a&#60;b", and a double quote becomes "&#34;".
        buf.append(alternativesScriptVarName).append('.').append("eh")
            .append("=function(s,n,a){");
        buf.append("var r=\"\";");
        buf.append("for(var i=0;i<s.length;i++){");
        buf.append("var c=s.charAt(i);");
        buf.append("switch(c){");
        buf.append("case \"\\b\":case \"\\f\":case \"\\r\":break;");
        buf.append("case \"\\n\":r+=\"<br>\";break;");
        buf.append("case \"\\t\":r+=\"&nbsp;&nbsp;&nbsp;&nbsp;\";break;");
        buf.append("case \" \":if(n){r+=\"&nbsp;\";}else{r+=c;}break;");
        buf.append("case \"\\\"\":case \"&\":case \"<\":case \">\":");
        buf.append("if(!!a&&c==\"&\"){r+=\"&\";}");
        buf.append("else{r+=(\"&#\"+c.charCodeAt(0)+\";\");}");
        buf.append("break;");
        buf.append("default:r+=c;");
        buf.append("}");
        buf.append("}");
        buf.append("return r;");
        buf.append("};");
    }

    /**
     * ar(url,p,mp,h,b) reports through h(code,value): 0 with the response text on status 200 or
     * 304, 1 with the status otherwise, -1 after a timeout abort, and -2 when open throws. A
     * truthy b caches successful texts on the object under the key url|p|mp. A cache hit calls
     * h(0,text) at once and sends no request.
     */
    public static void appendAjaxScript(Locale locale, StringBuffer buf, String alternativesScriptVarName) {
        buf.append(alternativesScriptVarName).append('.').append("ar")
            .append("=function(url,p,mp,h,b){");
        {
            buf.append("var ts=this;var bk=url+\"|\"+p+\"|\"+mp;");
            buf.append("if(b){if(ts.arb){var t=ts.arb[bk];");
            buf.append("if(t!=undefined){h(0,t);return;}}}");
            buf.append("var r=undefined;");
            // Request factories are tried in order and the first that constructs wins. If none
            // does, the CS63 string from ScriptRes for the locale is thrown as a JavaScript string
            // literal.
            buf.append("var f=[function(){return new XMLHttpRequest();},");
            buf.append("function(){return new ActiveXObject(\"Msxml2.XMLHTTP\");},");
            buf.append("function(){return new ActiveXObject(\"Msxml3.XMLHTTP\");},");
            buf.append("function(){return new ActiveXObject(\"Microsoft.XMLHTTP\");}];");
            buf.append("for(var i=0;i<f.length;i++)");
            buf.append("{try{r=f[i]();}catch(e){continue;}break;}");
            buf.append("if(!r){throw ");
            StringEscaper.appendAsciiEscaped(buf, ScriptRes.getInstance(locale).getString("CS63"));
            buf.append(";}");
            // For GET, p is appended to the URL: "x.php" becomes "x.php?a=1", "x.php?k=2" becomes
            // "x.php?k=2&a=1", and "x.php?" becomes "x.php?a=1".
            buf.append("if(!mp&&p!=null){");
            buf.append("var l=url.substring(url.length-1);");
            buf.append("if(!(l==\"?\"||l==\"&\"))");
            buf.append("{url+=(url.indexOf(\"?\")==-1)?\"?\":\"&\";}");
            buf.append("url+=p;");
            buf.append("}");
            buf.append("try{r.open(mp?\"POST\":\"GET\",url,true);}catch(e){h(-2,null);return;}");
            buf.append("if(mp){r.setRequestHeader(\"Content-Type\",");
            buf.append("\"application/x-www-form-urlencoded\");}");
            buf.append("r.onreadystatechange=function(){");
            buf.append("if(r.readyState==4){");
            // r.a is set only by the timeout below. An abort also reaches readyState 4, so this
            // flag tells it apart from a failed status.
            buf.append("if(r.a){h(-1,null);return;}");
            buf.append("if(r.status==200||r.status==304){");
            // Only successful responses are cached, so failures are retried on the next call.
            buf.append("if(b){if(!ts.arb){ts.arb={};}");
            buf.append("ts.arb[bk]=r.responseText;}");
            buf.append("h(0,r.responseText);");
            buf.append("}");
            buf.append("else{h(1,r.status);}");
            buf.append("}};");
            // POST sends p, or an empty string when p is null, with the form content type set
            // above; GET sends no body.
            buf.append("r.send(mp?(p==null?\"\":p):null);");
            // The delay comes from ScriptGlobalConfig for the locale and is given to setTimeout,
            // which counts milliseconds.
            buf.append("setTimeout(function(){if(r.readyState!=4){r.a=true;r.abort();}},");
            buf.append(ScriptGlobalConfig.getInstance(locale).getHttpRequestTimeoutMs());
            buf.append(");");
        }
        buf.append("};");
    }

    /**
     * pte(s,n) is the browser-side twin of buildMarkup and returns an HTML string. It needs eh on
     * the same object and ar on the object named by alternativesScriptVarName2. Rejected tags are
     * escaped and kept as text, and no messages are produced.
     */
    public static void appendPreviewScript(Locale locale, StringBuffer buf,
        String alternativesScriptVarName, String alternativesScriptVarName2,
        String alternativesPreviewScriptIdVarName) {

        buf.append(alternativesScriptVarName).append('.').append("pte")
            .append("=function(s,n){");
        buf.append("var u=/^(");
        // u is the browser URL test used in place of StringUtils.isUrl. It takes an optional http
        // or https scheme, a dotted host ending in letters or a four-number address, then optional
        // port, path, query and fragment, ignoring case.
        buf.append("(https?:\\/\\/)?((([a-z\\d]([a-z\\d-]*[a-z\\d])?)\\.)+[a-z]{2,}|((\\d{1,3}\\.){3}\\d{1,3}))(\\:\\d+)?(\\/[-a-z\\d%_.~+]*)*(\\?[;&a-z\\d%_.~+=-]*)?(\\#[-a-z\\d_]*)?");
        buf.append(")$/i;");
        buf.append("var b=\"\";var t=0;var c=0;var r=/");
        // This is the same pattern as TAG_PATTERN. The g flag lets exec resume from r.lastIndex on
        // each loop.
        buf.append("<\\s*(\\w+)\\s*\\|\\s*([^>]+?)\\s*(\\|\\s*([^>]+)\\s*)?>");
        buf.append("/g;var m;");
        buf.append("while(m=r.exec(s)){");
        buf.append("b+=this.").append("eh");
        buf.append("(s.substring(c,m.index),n);");
        buf.append("var tts=false;var ts=m[1];");
        buf.append("if(ts.toLowerCase()==\"").append("line").append("\"){");
        {
            buf.append("var lt=m[2];var rt=m[4];");
            // Passing true to eh lets '&' through, so entity references in line parts survive.
            buf.append("b+=\"<div style=\\\"font-weight:bold;\\\"><div style=\\\"float:left;\\\">\"+this.").append("eh").append("(lt,n,true)+\"</div>\";");
            buf.append("if(!!rt){b+=\"<div style=\\\"float:right;\\\">\"+this.").append("eh").append("(rt,n,true)+\"</div>\";}");
            buf.append("b+=\"<div style=\\\"clear:both;height:0;\\\"></div></div>\";");
            buf.append("tts=true;");
        }
        buf.append("}else if(ts.toLowerCase()==\"").append("text").append("\"){");
        {
            buf.append("var tu=m[2];");
            buf.append("if(!m[4]&&u.test(tu)){");
            // Ids come from counter t, which restarts at 0 on each pte call, with the group fixed
            // at "2". With prefix "pv", the ids are "pv_te_2_0", "pv_te_2_1" and so on.
            buf.append("var i=\"").append(alternativesPreviewScriptIdVarName).append("_te_").append("2").append("_\"+(t++);");
            buf.append("b+=\"<span id=\\\"\"+i+\"\\\">");
            StringEscaper.appendUnicodeEscaped(buf, ScriptRes.getInstance(locale).getString("CS44"));
            buf.append("</span>\";");
            buf.append("b+=\"<script type=\\\"text/javascript\\\">");
            buf.append(alternativesScriptVarName2).append(".").append("ar");
            buf.append("(\\\"\"+tu+\"\\\",null,false,function(r,t){");
            buf.append("var o=document.getElementById(\\\"\"+i+\"\\\");o.innerHTML=\\\"\\\";");
            buf.append("if(r==0){o.appendChild(document.createTextNode(t));}});");
            // The closing tag is split into two literals so the emitted code contains no literal
            // closing script tag that would end an enclosing script element early.
            buf.append("</scr\"+\"ipt>\";");
            buf.append("tts=true;");
        }
        buf.append("}");
        buf.append("}else if(ts.toLowerCase()==\"").append("image").append("\"){");
        {
            buf.append("var iu=m[2];");
            buf.append("if(!m[4]&&u.test(iu)){");
            buf.append("var i=\"").append(alternativesPreviewScriptIdVarName).append("_te_").append("2").append("_\"+(t++);");
            // The image starts at width 0 and is widened to 100% only once it has loaded.
            buf.append("b+=\"<div><img id=\\\"\"+i+\"\\\" src=\\\"\\\" width=\\\"0\\\"></div>\";");
            buf.append("b+=\"<script type=\\\"text/javascript\\\">");
            buf.append("(function(){");
            buf.append("var o=document.getElementById(\\\"\"+i+\"\\\");");
            buf.append("o.onload=function(){");
            buf.append("o.style.width=\\\"100%\\\";");
            buf.append("};o.src=\\\"\"+iu+\"\\\";})();");
            buf.append("</scr\"+\"ipt>\";");
            buf.append("tts=true;");
        }
        buf.append("}");
        buf.append("}else if(ts.toLowerCase()==\"").append("link").append("\"){");
        {
            buf.append("var lu=m[2];");
            buf.append("if(u.test(lu)){");
            buf.append("var lt;var glt=m[4];");
            // A label is escaped with entities kept; without a label, the URL itself becomes the
            // link text.
            buf.append("if(!!glt){lt=this.").append("eh").append("(glt,n,true);}else{lt=lu;}");
            buf.append("b+=\"<a href=\\\"\"+lu+\"\\\" target=\\\"_blank\\\">\"+lt+\"</a>\";");
            buf.append("tts=true;");
        }
        buf.append("}");
        buf.append("}else if(ts.toLowerCase()==\"").append("phone").append("\"){");
        {
            buf.append("var pn=m[2];");
            // The phone and email tests repeat PHONE_PATTERN and EMAIL_PATTERN anchored with ^(
            // )$, so the three copies must change together.
            buf.append("if(!m[4]&&/^(");
            buf.append("\\+? *\\d( *-? *\\d){2,}");
            buf.append(")$/.test(pn)){");
            buf.append("b+=\"<a href=\\\"tel:\"+pn+\"\\\" target=\\\"_blank\\\">\"+pn+\"</a>\";");
            buf.append("tts=true;");
        }
        buf.append("}");
        buf.append("}else if(ts.toLowerCase()==\"").append("email").append("\"){");
        {
            buf.append("var ea=m[2];");
            buf.append("if(!m[4]&&/^(");
            buf.append("[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,4})");
            buf.append(")$/.test(ea)){");
            buf.append("b+=\"<a href=\\\"mailto:\"+ea+\"\\\" target=\\\"_blank\\\">\"+ea+\"</a>\";");
            buf.append("tts=true;");
        }
        buf.append("}");
        buf.append("}");
        buf.append("if(!tts){b+=this.").append("eh");
        buf.append("(s.substring(m.index,r.lastIndex),n);}");
        // c plays the role of srcIdx in buildMarkup.
        buf.append("c=r.lastIndex;");
        buf.append("}");
        buf.append("if(c<s.length){b+=this.").append("eh");
        buf.append("(s.substring(c,s.length),n);}");
        buf.append("return b;");
        buf.append("};");
    }

    /**
     * Escapes text between tags with appendHtmlPlain, honouring lfToBr, and turns accepted tags
     * into HTML. A rejected tag stays as escaped text and adds one message. For null or empty src,
     * buf is untouched and the result has no async flag and null messages.
     */
    public static RenderResult buildMarkup(Locale locale, StringBuffer buf, String src,
        boolean lfToBr, String alternativesScriptVarName, String elementIdPrefix,
        String elementIdGroup) {

        RenderResult ret = new RenderResult();

        if (!StringUtils.isEmpty(src)) {
            // Numbers text and image elements from 0 within this call. Together with the prefix
            // and group, this keeps their ids distinct.
            int asyncScriptUid = 0;
            List msgs = new ArrayList();
            int srcIdx = 0;
            RegexEngine regEng = RegexEngine.getInstance();
            RegexMatch regMat = regEng.match(TAG_PATTERN, src);
            while (regEng.findNext(regMat)) {
                StringEscaper.appendHtmlPlain(buf, src.substring(srcIdx, regEng.start(regMat)), lfToBr);
                boolean handled = false;
                String tagName = regEng.group(regMat, 1);
                if (tagName.equalsIgnoreCase("line")) {
                    String left = regEng.group(regMat, 2);
                    String right = regEng.group(regMat, 4);
                    buf.append("<div style=\"font-weight:bold;\">");
                    buf.append("<div style=\"float:left;\">");
                    buf.append(StringEscaper.toHtml(left, lfToBr));
                    buf.append("</div>");
                    if (StringUtils.isNotEmpty(right)) {
                        buf.append("<div style=\"float:right;\">");
                        buf.append(StringEscaper.toHtml(right, lfToBr));
                        buf.append("</div>");
                    }
                    buf.append("<div style=\"clear:both;height:0;\"></div>");
                    buf.append("</div>");
                    handled = true;

                } else if (tagName.equalsIgnoreCase("text")) {
                    String url = regEng.group(regMat, 2);
                    if (!StringUtils.isNotEmpty(regEng.group(regMat, 4))) {
                        if (StringUtils.isUrl(url)) {
                            // For example, prefix "p", group "g" and counter 0 give "p_te_g_0",
                            // and the counter then moves to 1.
                            String id = elementIdPrefix + "_te_" +
                                elementIdGroup + '_' + (asyncScriptUid++);
                            buf.append("<span id=\"");
                            buf.append(id);
                            buf.append("\">");
                            StringEscaper.appendHtmlPlain(buf, ScriptRes.getInstance(locale).getString("CS44"), true);
                            buf.append("</span>");
                            // Only text tags set the flag, because only they call ar; image tags
                            // load directly.
                            ret.setHasAsyncScript(true);
                            buf.append("<script type=\"text/javascript\">");
                            buf.append(alternativesScriptVarName).append(".")
                                .append("ar").append("(");
                            StringEscaper.appendAsciiEscaped(buf, url);
                            // The span first shows the CS44 string. The callback clears it and
                            // inserts the response as a text node only on code 0, so on failure
                            // the span is left empty.
                            buf.append(",null,false,function(r,t){");
                            buf.append("var o=document.getElementById(\"");
                            buf.append(id);
                            buf.append("\");o.innerHTML=\"\";");
                            buf.append("if(r==0){o.appendChild(document.createTextNode(t));}");
                            buf.append("});");
                            buf.append("</script>");
                            handled = true;
                        } else {
                            // SE20024 carries the tag name and the rejected URL; link and image
                            // use the same code.
                            msgs.add(ErrorFactory.getInstance(locale)
                                .newErrorWithArray(2, "SE20024", new String[] { tagName, url }));
                        }
                    } else {
                        // SE20029 is used wherever a tag that takes no third part has one.
                        msgs.add(ErrorFactory.getInstance(locale)
                            .newErrorWithArray(2, "SE20029", new String[] { tagName }));
                    }

                } else if (tagName.equalsIgnoreCase("image")) {
                    String url = regEng.group(regMat, 2);
                    if (!StringUtils.isNotEmpty(regEng.group(regMat, 4))) {
                        if (StringUtils.isUrl(url)) {
                            String id = elementIdPrefix + "_te_" +
                                elementIdGroup + '_' + (asyncScriptUid++);
                            buf.append("<div><img id=\"");
                            buf.append(id);
                            buf.append("\" src=\"\" width=\"0\"></div>");
                            buf.append("<script type=\"text/javascript\">");
                            buf.append("(function(){");
                            buf.append("var o=document.getElementById(\"");
                            buf.append(id);
                            buf.append("\");o.onload=function(){");
                            buf.append("o.style.width=\"100%\";");
                            buf.append("};o.src=");
                            StringEscaper.appendAsciiEscaped(buf, url);
                            buf.append(";");
                            buf.append("})();");
                            buf.append("</script>");
                            handled = true;
                        } else {
                            msgs.add(ErrorFactory.getInstance(locale)
                                .newErrorWithArray(2, "SE20024", new String[] { tagName, url }));
                        }
                    } else {
                        msgs.add(ErrorFactory.getInstance(locale)
                            .newErrorWithArray(2, "SE20029", new String[] { tagName }));
                    }

                } else if (tagName.equalsIgnoreCase("link")) {
                    String url = regEng.group(regMat, 2);
                    if (StringUtils.isUrl(url)) {
                        String text = regEng.group(regMat, 4);
                        if (StringUtils.isNotEmpty(text)) {
                            // The label is escaped honouring lfToBr. The URL is escaped without
                            // line-break conversion, both for href and as the fallback label.
                            text = StringEscaper.toHtml(text, lfToBr);
                        } else {
                            text = StringEscaper.toHtml(url, false);
                        }
                        buf.append("<a href=\"");
                        buf.append(StringEscaper.toHtml(url, false));
                        buf.append("\" target=\"_blank\">");
                        buf.append(text);
                        buf.append("</a>");
                        handled = true;
                    } else {
                        msgs.add(ErrorFactory.getInstance(locale)
                            .newErrorWithArray(2, "SE20024", new String[] { tagName, url }));
                    }

                } else if (tagName.equalsIgnoreCase("phone")) {
                    String richText = regEng.group(regMat, 2);
                    if (!StringUtils.isNotEmpty(regEng.group(regMat, 4))) {
                        if (regEng.matches(richText, PHONE_PATTERN)) {
                            buf.append("<a href=\"tel:");
                            buf.append(richText);
                            buf.append("\" target=\"_blank\">");
                            buf.append(richText);
                            buf.append("</a>");
                            handled = true;
                        } else {
                            // SE20025 carries the tag name and the phone value that failed
                            // PHONE_PATTERN.
                            msgs.add(ErrorFactory.getInstance(locale)
                                .newErrorWithArray(2, "SE20025", new String[] { tagName, richText }));
                        }
                    } else {
                        msgs.add(ErrorFactory.getInstance(locale)
                            .newErrorWithArray(2, "SE20029", new String[] { tagName }));
                    }

                } else if (tagName.equalsIgnoreCase("email")) {
                    String richText = regEng.group(regMat, 2);
                    if (!StringUtils.isNotEmpty(regEng.group(regMat, 4))) {
                        if (regEng.matches(richText, EMAIL_PATTERN)) {
                            buf.append("<a href=\"mailto:");
                            buf.append(richText);
                            buf.append("\" target=\"_blank\">");
                            buf.append(richText);
                            buf.append("</a>");
                            handled = true;
                        } else {
                            // SE20026 carries the tag name and the address that failed
                            // EMAIL_PATTERN.
                            msgs.add(ErrorFactory.getInstance(locale)
                                .newErrorWithArray(2, "SE20026", new String[] { tagName, richText }));
                        }
                    } else {
                        msgs.add(ErrorFactory.getInstance(locale)
                            .newErrorWithArray(2, "SE20029", new String[] { tagName }));
                    }

                } else {
                    // An unknown tag name gives SE20028 and is copied as escaped text below.
                    msgs.add(ErrorFactory.getInstance(locale)
                        .newErrorWithArray(2, "SE20028", new String[] { tagName }));
                }
                // A rejected tag is shown as escaped literal text, angle brackets included.
                if (!handled) {
                    String text = src.substring(regEng.start(regMat), regEng.end(regMat));
                    StringEscaper.appendHtmlPlain(buf, text, lfToBr);
                }
                srcIdx = regEng.end(regMat);
            }
            if (srcIdx < src.length()) {
                StringEscaper.appendHtmlPlain(buf, src.substring(srcIdx, src.length()), lfToBr);
            }
            // Messages are attached only when some were recorded, so callers see null rather than
            // an empty list.
            if (msgs.size() != 0) {
                ret.setMessages(msgs);
            }
        }

        return ret;
    }
}
