package com.renrolin.cdscript;

import com.renrolin.cdscript.config.ScriptGlobalConfig;
import com.renrolin.cdscript.error.ScriptException;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexMatch;
import com.renrolin.common.RegexPattern;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * Title: Template Engine class
 * </p>
 * <p>
 * Description: Generates text from template and data. Template engine
 * supports locale so it needs locale parameter when it is created.
 * </p>
 * 
 */
public class TemplateEngine {
	private static final String TEMPLATE_EXT = ".template";

	/**
	 * One engine per locale, built by the factory on first request and reused afterwards.
	 */
	private static final LocaleCache instances = new LocaleCache();
	private static final LocaleFactory factory = new TemplateEngineFactory();

	// use simple placeholder ${key}
	// do not support placeholder with value like ${key:value}
	private static final RegexPattern placeholderPattern = RegexEngine
			.getInstance().compile("\\$\\{\\s*([a-zA-Z_][a-zA-Z_0-9]*)\\s*\\}");

	/**
	 * Singleton instances, one for every different locale.
	 * 
	 * @param context
	 *            script context
	 * @return template engine
	 */
	public static synchronized TemplateEngine getInstance(ScriptContext context) {
		// Synchronized so concurrent first requests for the same locale don't race inside the
		// cache.
		return (TemplateEngine) instances.get(context.getLocale(), factory);
	}

	/**
	 * Templates for every different template file name.
	 */
	private Map templates = null;

	/**
	 * Locale
	 */
	private Locale locale = null;

	/**
	 * Initialize template engine.
	 * 
	 * @param loc
	 *            Locale object
	 */
	TemplateEngine(Locale loc) {
		locale = loc;
	}

	/**
	 * Load template file with given name path.
	 * 
	 * @param path
	 *            template file name path
	 * @return template had been loaded
	 * @exception IOException
	 *                if reading the template fails
	 */
	private String loadTemplate(String path) throws IOException {

		if (path == null) {
			throw new ScriptException("Template path can't be null!");
		}

		// if template path ends with .template, remove it
		if (path.endsWith(TEMPLATE_EXT)) {
			// Strip the extension first so its dot isn't turned into a slash below; both
			// "a.b.page.template" and "a.b.page" resolve to "a/b/page.template".
			path = path.substring(0, path.length() - TEMPLATE_EXT.length());
		}

		// replace dots with slashes
		path = path.replace('.', '/');

		// add template ext name
		path = path + TEMPLATE_EXT;

		// The path is resolved through this class's loader, so it is relative to the classpath
		// root.
		InputStream istream = TemplateEngine.class.getClassLoader()
				.getResourceAsStream(path);
		if (istream == null) {
			throw new IOException("Template resource \"" + path + "\" not found");
		}

		StringBuffer buffer = new StringBuffer();

		BufferedReader reader = null;

		try {

			// Templates are always read as UTF-8, whatever the platform default is.
			reader = new BufferedReader(new InputStreamReader(istream, "UTF-8"));

			// read line by line
			for (; true;) {

				String line = reader.readLine();
				if (line == null)
					break;

				// Every line, including the last, ends with CRLF, whatever line ends the resource
				// used.
				buffer.append(line);
				buffer.append('\r');
				buffer.append('\n');
			}

		} catch (IOException e) {
			throw e;
		} finally {
			// close reader
			if (reader != null) {
				try {
					// A close failure is ignored so it doesn't replace the result of a complete
					// read.
					reader.close();
				} catch (IOException e) {
				}
			}
		}

		// return buffer value
		return buffer.toString();
	}

	/**
	 * Replace place holder with value in the template, and return a string.
	 * 
	 * @param template
	 *            template name
	 * @param data
	 *            AttributeCollector object contains primary and secondary data
	 * @return generated text as string
	 */
	public String renderToString(String template, AttributeCollector data) {

		StringWriter writer = new StringWriter();

		renderTo(template, data, writer);

		return writer.toString();
	}

	/**
	 * Replace place holder with value in the template, and output to writer.
	 * 
	 * @param template
	 *            template name
	 * @param data
	 *            AttributeCollector object contains primary and secondary data
	 * @param writer
	 *            Writer to receive output
	 */
	public void renderTo(String template, AttributeCollector data, Writer writer) {

		// use default template if no template given
		if (template == null) {
			// A null template name falls back to the default configured for this engine's locale.
			template = ScriptGlobalConfig.getInstance(locale)
					.getTemplateClassName();
		}

		// Get template for the template name
		String tmpl = null;

		// The cache is created on first render and keeps each template text for the life of this
		// engine, so later resource changes are not seen.
		synchronized (this) {
			if (templates != null) {
				tmpl = (String) templates.get(template);
			} else {
				templates = new HashMap();
			}

			// if template not exists, load it
			if (tmpl == null) {
				try {
					tmpl = loadTemplate(template);
				} catch (IOException e) {
					throw new ScriptException("Load template resource \""
							+ template + "\" failed!");
				}
				// put it to templates map
				templates.put(template, tmpl);
			}
		}

		// Get the attributes map (none set gives an empty map)
		Map map = data.getAttributes() == null ? new HashMap() : data.getAttributes();

		// get regex engine
		RegexEngine regex = RegexEngine.getInstance();

		// replace place holders in tmpl with values in map
		RegexMatch rm = regex.match(placeholderPattern, tmpl);

		// pos marks the end of the last copied placeholder. Example: "Hi ${ name }!" with name=Bob
		// gives "Hi Bob!", and with no name entry it gives "Hi !". Only ${identifier} with
		// optional inner spaces matches; ${key:value} is copied unchanged.
		int pos = 0;

		try {
			while (regex.findNext(rm)) {

				// do replace
				writer.write(tmpl.substring(pos, regex.start(rm)));

				Object value = map.get(regex.group(rm, 1));
				if (value != null) {
					// Map values must be Strings; a missing or null value writes nothing in place
					// of the placeholder.
					writer.write((String) value);
				}
				pos = regex.end(rm);
			}
			if (pos != tmpl.length()) {
				writer.write(tmpl.substring(pos, tmpl.length()));
			}
		} catch (IOException ex) {
			// A writer failure surfaces as a ScriptException.
			throw new ScriptException("Merge template and data failed!");
		}
	}
}
