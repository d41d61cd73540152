/*
 * Robolectric tests of AnlzActivity running catalogue scripts that use the network. script fetches
 * a script's source over HTTP while the server is running and saves it as an .nka file. Each test
 * then opens that file with a VIEW intent inside Await.serverDown, so every network call the
 * screen makes is refused. The tests check the dialogs the screen shows for a failed remote model
 * and for a failed look-up.
 */
package com.renrolin.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.renrolin.android.util.AppConstants;
import com.renrolin.common.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Scripts that use the network, opened as Android opens a file (a VIEW intent of it), with the server down. */
@RunWith(RobolectricTestRunner.class)
public class NetworkScriptTest {

	/** The catalogue script whose text holds path, saved as a file on the device. */
	private static File script(String path) throws Exception {
		Start.launch(new Intent(Intent.ACTION_MAIN));
		HttpRequest http = HttpRequest.createDefault();
		// The search URL gets the URI-encoded path in place of [content]; the first listed id then
		// fills [id] of the detail URL, whose cclt.sourceCode is the script text.
		String id = new JSONObject(http.fetch(AppConstants.s_HOME_URL.replace("[content]", Uri.encode(path)), null, false).getBody())
				.getJSONArray("list").getJSONObject(0).getString("id");
		String source = new JSONObject(http.fetch(AppConstants.s_DETAIL_URL.replace("[id]", id), null, false).getBody())
				.getJSONObject("cclt").getString("sourceCode");
		// The id in the file name keeps the files of different scripts apart.
		File file = new File(Environment.getExternalStorageDirectory(), "script" + id + ".nka");
		Files.write(file.toPath(), source.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static AnlzActivity open(File file) throws Exception {
		AnlzActivity activity = Robolectric.buildActivity(AnlzActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
		// The calculate button appears only once the screen has built its form, so this wait
		// covers the screen's start-up work.
		Await.until(() -> activity.findViewById(R.id.calculate) != null);
		return activity;
	}

	private static String calculate(AnlzActivity activity) throws Exception {
		activity.findViewById(R.id.calculate).performClick();
		// ProgressDialog is itself an AlertDialog, so the wait skips it and stops at the answer
		// dialog, whose title is returned.
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void theRemoteModelShowsACalculationError() throws Exception {
		File file = script("/model/sum");
		Await.serverDown(() -> {
			assertEquals("Calculation error", calculate(open(file)));
			assertEquals("The calculation failed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		});
	}

	@Test
	public void aFailedLookUpLeavesItsFieldEmptyAndDisabledAndTheCalculationAsksForIt() throws Exception {
		File file = script("/lookup/rate");
		Await.serverDown(() -> {
			AnlzActivity activity = open(file);
			EditText rate = (EditText) activity.getViewMap().get("rate");
			// The field becomes disabled once its look-up has failed, and it stays empty.
			Await.until(() -> !rate.isEnabled());
			assertEquals("", rate.getText().toString());
			// With the field left empty, calculating stops with an input error that names the
			// Region field.
			assertEquals("Input error", calculate(activity));
			assertEquals("Region: A value is missing", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		});
	}
}
