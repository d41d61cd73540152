package com.renrolin.cdscript.html;

import com.renrolin.cdscript.StringEscaper;
import com.renrolin.cdscript.res.ScriptRes;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;

import java.util.Locale;

/**
 * Budowniczy fragmentów HTML formularza.<br>
 * Builder of form HTML fragments.
 */
public class HtmlBuilder {
    
    /**
     * One shared cache of builders per locale; getInstance is synchronized, so callers reach it
     * one at a time.
     */
    private static final LocaleCache instances = new LocaleCache();
    private static final LocaleFactory factory = new HtmlBuilderFactory();
    
    private Locale locale = null;
    private String okLabel;
    private String resetLabel;
    private String noRecordsMessage;
    
    
    /**
     * Package-private, so code outside this package obtains builders only through getInstance.
     */
    HtmlBuilder(Locale locale) {
        this.locale = locale;
        // Labels are loaded and HTML-escaped once per builder. The append methods then write them
        // as they are. The button labels and the no-records message use different escaping flags,
        // so keep each flag with its text.
        okLabel = ScriptRes.getInstance(locale).getString("CS30");
        okLabel = StringEscaper.toHtmlPlain(okLabel, true);
        resetLabel = ScriptRes.getInstance(locale).getString("CS31");
        resetLabel = StringEscaper.toHtmlPlain(resetLabel, true);
        noRecordsMessage = ScriptRes.getInstance(locale).getString("CS32");
        noRecordsMessage = StringEscaper.toHtmlPlain(noRecordsMessage, false);
    }
    
    
    /**
     * Zwraca globalną instancję dla podanego locale.<br>
     * Returns the global instance for a given locale.
     *
     * @param locale Locale dla którego należy zwrócić globalną instancję.<br>
     * Locale for which global instance is to be returned.
     * @return Globalna instancja.<br>
     * Global instance.
     */
    public static synchronized HtmlBuilder getInstance(Locale locale) {
        // The factory is handed to the cache together with the locale; all callers for one locale
        // share the returned builder.
        return (HtmlBuilder)instances.get(locale, factory);
    }
    
    /**
     * Appends separator line.
     *
     * @param b String builder.
     */
    public void appendHr(StringBuffer b) {
        b.append("<tr><td class=\"nk_hr_td\">");
        b.append("<hr class=\"nk_hr\" size=\"1\"></td></tr>");
    }
    
    /**
     * Appends hidden separator line.
     */
    public void appendHiddenHr(StringBuffer b, String id) {
        // The id is written without escaping, here and in the other methods taking an id, so it
        // must not contain a double quote.
        b.append("<tr id=\"");
        b.append(id);
        // For id "UID_3" the row id becomes "UID_3_hr_tr"; the row starts hidden.
        b.append("_hr_tr\" style=\"display:none;\">");
        b.append("<td class=\"nk_hr_td\" colspan=\"3\">");
        b.append("<hr class=\"nk_hr\" size=\"1\"></td></tr>");
    }
    
    /**
     * Starts new div block with given class and identifier.
     */
    public void appendDivWithId(StringBuffer b, String classN, String id) {
        b.append("<div id=\"");
        b.append(id);
        b.append("\" class=\"");
        b.append(classN);
        b.append("\">");
    }
    
    /**
     * Appends output label in single row.
     */
    public void appendOutputRow(StringBuffer b, String id, String label, String unit) {
        b.append("<tr id=\"");
        b.append(id);
        // The row gets id plus "_tr", and the empty span gets the bare id. For example, id "UID_5"
        // gives row "UID_5_tr" and span "UID_5". The row starts hidden.
        b.append("_tr\" valign=\"bottom\" style=\"display:none;\">");
        b.append("<td class=\"nk_ol_td\">");
        // Label and unit are escaped here, unlike id, value, target and name.
        StringEscaper.appendHtmlPlain(b, label, true);
        b.append("</td><td class=\"nk_os_td\">");
        b.append("<span id=\"");
        b.append(id);
        b.append("\" class=\"nk_os\"></span></td>");
        b.append("<td class=\"nk_ou_td\">");
        StringEscaper.appendHtmlPlain(b, unit, true);
        b.append("</td></tr>");
    }
    
    /**
     * Appends input row, containing text label and text input field.
     *
     * @param b String builder.
     */
    public void appendTextInputRow(StringBuffer b, String id, String label,
            String unit, String value, String target, String name) {
        b.append("<tr id=\"");
        b.append(id);
        b.append("_tr\"><td class=\"nk_il_td\">");
        StringEscaper.appendHtmlPlain(b, label, true);
        b.append("</td>");
        b.append("<td class=\"nk_ip_td\">");
        b.append("<div class=\"nk_ib\"><div class=\"nk_ih\">");
        // The value goes raw into a double-quoted attribute, and name goes raw into single quotes
        // inside a JavaScript call. Neither may contain its quote character.
        b.append("<input type=\"text\" id=\"");
        b.append(id);
        b.append("\" class=\"nk_ip\" value=\"");
        b.append(value);
        b.append("\"");
        // Both onchange and oninput call target.at(name). For example, target "f1" and name "x"
        // give f1.at('x').
        b.append(" onchange=\"");
        b.append(target);
        b.append(".at('");
        b.append(name);
        b.append("')\"");
        b.append(" oninput=\"");
        b.append(target);
        b.append(".at('");
        b.append(name);
        b.append("')\"");
        b.append("></div></div></td><td class=\"nk_iu_td\">");
        StringEscaper.appendHtmlPlain(b, unit, true);
        b.append("</td></tr>");
    }
    
    /**
     * Appends select row, containing text select label and selector.
     *
     * @param b String builder.
     */
    public void appendSelectRow(StringBuffer b, String id, String label,
            String unit, String[] options, int selected, String target, String name) {
        b.append("<tr id=\"");
        b.append(id);
        b.append("_tr\"><td class=\"nk_il_td\">");
        StringEscaper.appendHtmlPlain(b, label, true);
        b.append("</td>");
        b.append("<td class=\"nk_ip_td\">");
        b.append("<div class=\"nk_sb\"><div class=\"nk_sh\"><select id=\"");
        b.append(id);
        b.append("\" class=\"nk_ip\" size=\"1\"");
        b.append(" onchange=\"");
        b.append(target);
        b.append(".at('");
        b.append(name);
        b.append("')\"");
        b.append(">");
        // A null options array gives an empty select. Option values are the indices 0 to n-1, not
        // the texts. A selected index outside that range marks no option. Option end tags are left
        // out, which HTML permits.
        if(options != null) {
            for(int i = 0 ; i < options.length ; i++) {
                b.append("<option value=\"");
                b.append(i);
                b.append('\"');
                if(i == selected) {
                    b.append(" selected");
                }
                b.append('>');
                StringEscaper.appendHtmlPlain(b, options[i], true);
            }
        }
        b.append("</select><i></i></div></div></td><td class=\"nk_iu_td\">");
        StringEscaper.appendHtmlPlain(b, unit, true);
        b.append("</td></tr>");
    }
    
    /**
     * Appends submit button row.
     *
     * @param b String builder.
     * @param prefix Buttons identifier prefix.
     * @param hidden Whether submit buttons should be hidden.
     */
    public void appendButtonRow(StringBuffer b, String prefix, String target, boolean hidden) {
        // hidden hides the whole row, both buttons included.
        b.append("<tr");
        if(hidden) {
            b.append(" style=\"display:none\"");
        }
        b.append("><td class=\"nk_bts_td\">");
        // Button ids are prefix plus "_ok_bt" and "_rs_bt". OK calls target.e() and reset calls
        // target.r(). The labels were already escaped in the constructor.
        b.append("<input type=\"button\" id=\"");
        b.append(prefix);
        b.append("_ok_bt\" value=\"");
        b.append(okLabel);
        b.append("\" onclick=\"");
        b.append(target);
        b.append(".e()\">&nbsp;&nbsp;");
        b.append("<input type=\"button\" id=\"");
        b.append(prefix);
        b.append("_rs_bt\" value=\"");
        b.append(resetLabel);
        b.append("\" onclick=\"");
        b.append(target);
        b.append(".r()\">");
        b.append("</td></tr>");
    }
    
    /**
     * Starts new form table.
     *
     * @param b String builder.
     */
    public void appendTableStart(StringBuffer b) {
        b.append("<table>");
    }
    
    /**
     * Appends status message row.
     */
    public void appendStatusRow(StringBuffer b, String id) {
        b.append("<tr id=\"");
        b.append(id);
        // The row id is id plus "_sm_tr" and the span id is id plus "_sm"; the row starts hidden.
        b.append("_sm_tr\" style=\"display:none;\">");
        b.append("<td class=\"nk_sm_td\" colspan=\"3\">");
        b.append("<span id=\"");
        b.append(id);
        b.append("_sm\" class=\"nk_sm\"></span></td></tr>");
    }
    
    /**
     * Ends form table.
     *
     * @param b String builder.
     */
    public void appendTableEnd(StringBuffer b) {
        b.append("</table>");
    }
    
    /**
     * Appends no records row.
     */
    public void appendNoRecordsRow(StringBuffer b, String id) {
        b.append("<tr id=\"");
        b.append(id);
        b.append("_nr_tr\" style=\"display:none;\">");
        b.append("<td class=\"nk_nr_td\" colspan=\"3\">");
        // Already escaped in the constructor, so it is appended as is.
        b.append(noRecordsMessage);
        b.append("</td></tr>");
    }
    
    /**
     * Starts new div block.
     */
    public void appendDivStart(StringBuffer b) {
        b.append("<div>");
    }
    
    /**
     * Starts new div block with given class.
     */
    public void appendDivWithClass(StringBuffer b, String classN) {
        b.append("<div class=\"");
        b.append(classN);
        b.append("\">");
    }
    
    /**
     * Closes div block.
     */
    public void appendDivEnd(StringBuffer b) {
        b.append("</div>");
    }
    
    /**
     * Starts new span block.
     */
    public void appendSpanStart(StringBuffer b) {
        b.append("<span>");
    }
    
    /**
     * Closes span block.
     */
    public void appendSpanEnd(StringBuffer b) {
        b.append("</span>");
    }
    
    /**
     * Starts new script block.
     */
    public void appendScriptStart(StringBuffer b) {
        b.append("<script type=\"text/javascript\">");
    }
    
    /**
     * Closes script block.
     */
    public void appendScriptEnd(StringBuffer b) {
        b.append("</script>");
    }
    
    /**
     * Appends rounded corners of a form (top part).
     */
    public void appendRoundTop(StringBuffer b) {
        // The bottom part repeats these four classes in reverse order, so it mirrors the top.
        b.append("<div class=\"nk_rt\">");
        b.append("<div class=\"nk_r1\"></div><div class=\"nk_r2\"></div>");
        b.append("<div class=\"nk_r3\"></div><div class=\"nk_r4\"></div></div>");
    }
    
    /**
     * Appends rounded corners of a form (bottom part).
     */
    public void appendRoundBottom(StringBuffer b) {
        b.append("<div class=\"nk_rb\">");
        b.append("<div class=\"nk_r4\"></div><div class=\"nk_r3\"></div>");
        b.append("<div class=\"nk_r2\"></div><div class=\"nk_r1\"></div></div>");
    }
    
}
