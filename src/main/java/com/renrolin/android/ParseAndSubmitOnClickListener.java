package com.renrolin.android;

import android.view.View;
import android.widget.EditText;

import com.renrolin.android.geo.GeoPoint;
import com.renrolin.android.geo.MapService;
import com.renrolin.android.util.AppConstants;
import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.error.types.ParseStateException;
import com.renrolin.cdscript.eval.FormatConverter;

/**
 * Click listener that shows the location of a field on the map.
 */
class ParseAndSubmitOnClickListener implements View.OnClickListener {
	/**
	 * The parent activity.
	 */
	final AnlzActivity activity;

	/**
	 * The searched EditText. 
	 */
	private final EditText text;

	/**
	 * The searched field name.
	 */
	private final String name;

	/**
	 * Creates a new reference location listener.
	 * 
	 * @param activity The parent activity.
	 * @param text The searched EditText.
	 * @param name The searched field name.
	 */
	ParseAndSubmitOnClickListener(
			final AnlzActivity activity, EditText text, String name) {
		super();
		this.activity = activity;
		this.text = text;
		this.name = name;
	}

	@Override
	public void onClick(final View view) {
		// If parsing throws ParseStateException, location stays 0 and the map still opens with
		// GeoPoint.decode(0).
		long location = 0l;
		try {
			location = FormatConverter.forSession(
					ScriptContext.forLocale(AppConstants.SCRIPT_LOCALE)).
				parseGeo(text.getText().toString());
		}
		catch (ParseStateException ignored) {
			// ignored
		}
		
		// name is passed as the label shown with the location.
		MapService.getInstance().showLocation(activity, name,
				GeoPoint.decode(location), null);
	}
}
