package com.renrolin.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import com.renrolin.android.AnlzActivity;
import com.renrolin.android.CcltActivity;
import com.renrolin.android.HtmActivity;
import com.renrolin.android.MainActivity;
import com.renrolin.android.R;
import com.renrolin.android.SearchActivity;
import com.renrolin.android.SettingsActivity;
import com.renrolin.android.OnTemplateChangedListener;
import com.renrolin.android.dialog.AboutDialog;
import com.renrolin.android.dialog.CheckboxCallback;
import com.renrolin.android.dialog.CheckboxDialog;
import com.renrolin.android.dialog.DialogCallback;
import com.renrolin.android.dialog.EditTextCallback;
import com.renrolin.android.dialog.GroupedCodeDialog;
import com.renrolin.android.dialog.InfoDialog;
import com.renrolin.android.dialog.InputCallback;
import com.renrolin.android.dialog.InputCallback2;
import com.renrolin.android.dialog.InputDialogFactory;
import com.renrolin.android.dialog.KeyValueDialog;
import com.renrolin.android.dialog.MessageDialogFactory;
import com.renrolin.android.dialog.SpinnerCallback;
import com.renrolin.android.dialog.SpinnerDialog;
import com.renrolin.android.dialog.SpinnerDialogFactory;
import com.renrolin.android.dialog.TextInputCallback;
import com.renrolin.android.dialog.TextInputDialog;
import com.renrolin.android.error.AppException;
import com.renrolin.android.reporting.ErrorReporter;
import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.LibraryFolder;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.storage.StorageStatus;
import com.renrolin.android.lifecycle.ActivityHelper;
import com.renrolin.cdscript.MarkupRenderer;
import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.eval.FormatConverter;
import com.renrolin.cdscript.error.types.ParseStateException;
import com.renrolin.common.RegexEngine;
import com.renrolin.common.RegexMatch;
import com.renrolin.common.RegexPattern;
import com.renrolin.common.SearchResult;
import com.renrolin.common.StringUtils;
import org.apache.commons.codec.binary.Base64;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.crypto.Cipher;

/**
 * Utilities used across the app's features
 */
public class AppUtil {

	/** Pattern matching all-zero IDs and asterisk fillers */
	private static final RegexPattern fakeIdPattern = RegexEngine.getInstance()
			.compile("0+|\\*+");

	/** UTC timezone */
	private static final TimeZone utcZone = new SimpleTimeZone(0,
			"GMT+00:00");

	/** Converts device-independent pixels to screen pixels. */
	public static int dpToPx(Context context, int dp) {
		// The density is read once from the first context and cached in a static field. Zero marks
		// it as not yet read, and later calls ignore their context.
		if (density == 0) {
			// Initialize once
			density = context.getResources().getDisplayMetrics().density;
		}

		// Adding 0.5 rounds positive results half up. At density 1.5, 10 dp gives 15.5, which
		// truncates to 15; 3 dp gives 5.0, which is 5. Negative input truncates toward zero.
		return (int) (dp * density + 0.5f);
	}

	/** The screen density factor */
	private static float density = 0f;

	/** Displays the default alert window */
	public static AlertDialog showDefaultAlert(Activity activity) {
		AlertDialog alert = InfoDialog.create(activity);
		// The owner is set before show so that getOwnerActivity() already returns the activity
		// once the dialog is visible.
		alert.setOwnerActivity(activity);
		alert.show();
		return alert;
	}

	/** Shows a choice dialog */
	public static AlertDialog showChoiceDialog(Activity activity,
			int titleId, int labelId, int promptId, String[] items,
			int selected, SpinnerCallback positiveCallback, SpinnerCallback negativeCallback) {
		AlertDialog alert = SpinnerDialog.create(activity, titleId, labelId,
				promptId, items, selected, positiveCallback, negativeCallback);
		alert.setOwnerActivity(activity);
		alert.show();
		return alert;
	}

	/**
	 * This routine creates a dialog from the given parameters
	 * 
	 * @param title
	 *            Resource ID of title string
	 * @param msg
	 *            Resource ID of message string
	 * @param onClick
	 *            OnClickListener associated with good button
	 */
	public static AlertDialog showConfirmDialog(Activity act, int title,
			int msg, OnClickListener onClick) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(act);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		// Without a listener, OK uses NoOpClickListener.
		if (onClick == null) {
			onClick = new NoOpClickListener();
		}
		dlg.setPositiveButton(R.string.ok, onClick);
		AlertDialog alert = dlg.create();
		alert.setOwnerActivity(act);
		alert.show();
		return alert;
	}

	/**
	 * This routine creates a dialog from the given parameters
	 * 
	 * @param title
	 *            Resource ID of title string
	 * @param msg
	 *            Resource ID of message string
	 * @param onGood
	 *            OnClickListener associated with good button
	 * @param onBad
	 *            OnClickListener associated with bad button
	 */
	public static AlertDialog showYesNoDialog(Activity act, int title,
			int msg, OnClickListener onGood, OnClickListener onBad) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(act);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		dlg.setPositiveButton(R.string.yes, onGood);
		// Without a negative listener, No uses CloseClickListener. onGood may be null.
		if (onBad == null) {
			onBad = new CloseClickListener();
		}
		dlg.setNegativeButton(R.string.no, onBad);
		AlertDialog alert = dlg.create();
		alert.setOwnerActivity(act);
		alert.show();
		return alert;
	}

	/**
	 * Displays an alert window with text message and OK button.
	 * 
	 * @param act
	 *            the activity context
	 * @param title
	 *            the resource id of title string
	 * @param msg
	 *            the message string
	 * @param onClick
	 *            the ClickListener associated with OK button
	 */
	public static AlertDialog showTitledTextDialog(Activity act, int title,
			String msg, OnClickListener onClick) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(act);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		// Without a listener, OK uses CancelClickListener.
		if (onClick == null) {
			onClick = new CancelClickListener();
		}
		dlg.setPositiveButton(R.string.ok, onClick);
		AlertDialog alert = dlg.create();
		alert.setOwnerActivity(act);
		alert.show();
		return alert;
	}

	/**
	 * This routine creates a dialog from the given parameters
	 * 
	 * @param title
	 *            Resource ID of title string
	 * @param msg
	 *            the message string
	 * @param onGood
	 *            OnClickListener associated with good button
	 * @param onBad
	 *            OnClickListener associated with bad button
	 */
	public static AlertDialog showTitledYesNoDialog(Activity act, int title,
			String msg, OnClickListener onGood, OnClickListener onBad) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(act);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		dlg.setPositiveButton(R.string.yes, onGood);
		// Without a negative listener, No uses DismissClickListener.
		if (onBad == null) {
			onBad = new DismissClickListener();
		}
		dlg.setNegativeButton(R.string.no, onBad);
		AlertDialog alert = dlg.create();
		alert.setOwnerActivity(act);
		alert.show();
		return alert;
	}

	/**
	 * This routine creates a dialog from the given parameters
	 * 
	 * @param title
	 *            Resource ID of title string
	 * @param items
	 *            choice strings
	 * @param onClick
	 *            OnClickListener associated with the items
	 */
	public static AlertDialog showItemsDialog(Activity act, int title,
			CharSequence[] items, OnClickListener onClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle(title);
		builder.setItems(items, onClick);
		AlertDialog alert = builder.create();
		alert.setOwnerActivity(act);
		alert.show();
		return alert;
	}

	/**
	 * Shows a message in a dialog
	 * 
	 * @param activity
	 *            - the activity context
	 * @param msg
	 *            - text to show
	 * @param onClick
	 *            - the ClickListener associated with OK button
	 */
	public static AlertDialog showMessageDialog(Activity activity, String msg,
			OnClickListener onClick) {
		return showTitledTextDialog(activity, R.string.message_title, msg,
				onClick);
	}

	/** Shows a text input dialog */
	public static AlertDialog showCallbackDialog(Activity activity, String text,
			TextInputCallback positiveCallback, TextInputCallback negativeCallback) {
		AlertDialog alert = TextInputDialog.createInputDialog(activity,
				text, positiveCallback, negativeCallback, R.string.input_ok, R.string.cancel);
		alert.setOwnerActivity(activity);
		alert.show();
		return alert;
	}

	/** Shows a selection dialog */
	public static AlertDialog showSelectDialog(Activity act, String msg,
			EditTextCallback callback, EditTextCallback callback2) {
		AlertDialog alert = GroupedCodeDialog.create(act, msg, callback,
				callback2);
		alert.setOwnerActivity(act);
		alert.show();
		return alert;
	}

	/** Shows a prompt dialog */
	public static AlertDialog showPromptDialog(Activity activity, String text,
			InputCallback2 positiveCallback, InputCallback2 negativeCallback) {
		AlertDialog alert = InputDialogFactory.createInputDialog(activity,
				text, positiveCallback, negativeCallback);
		alert.setOwnerActivity(activity);
		alert.show();
		return alert;
	}

	/** Shows an input dialog with a checkbox */
	public static AlertDialog showInputDialog(Activity activity, String title,
			String label, CheckboxCallback positiveCallback, CheckboxCallback negativeCallback) {
		AlertDialog alert = CheckboxDialog.create(activity, title, label,
				1, positiveCallback, negativeCallback);
		alert.setOwnerActivity(activity);
		alert.show();
		return alert;
	}

	/** Shows a list dialog */
	public static AlertDialog showListDialog(Activity act, String msg,
			String[] names, String[] items, DialogCallback callback) {
		AlertDialog alert = KeyValueDialog.create(act, msg, names, items, callback);
		alert.setOwnerActivity(act);
		alert.show();
		return alert;
	}

	/** Launches the spinner dialog */
	public static AlertDialog showSingleChoiceDialog(Activity activity, String[] list,
			int selected, String text, InputCallback positiveCallback, InputCallback negativeCallback) {
		AlertDialog alert = SpinnerDialogFactory.createSpinnerDialog(activity,
				list, selected, text, positiveCallback, negativeCallback, R.string.ok_2);
		alert.setOwnerActivity(activity);
		alert.show();
		return alert;
	}

	/**
	 * Displays a date picker dialog
	 * 
	 * @param activity
	 *            - the activity context
	 * @param onDateSet
	 *            - the listener for date change
	 * @param year
	 *            the year value
	 * @param month
	 *            the month value
	 * @param day
	 *            the day-of-month value
	 * @return The DatePickerDialog that will be displayed
	 */
	public static DatePickerDialog showDatePicker(Activity activity,
			OnDateSetListener onDateSet, int year, int month, int day) {
		DatePickerDialog dlg = new DatePickerDialog(activity, onDateSet,
				year, month, day);
		dlg.setOwnerActivity(activity);
		dlg.show();
		return dlg;
	}

	/** Shows an indeterminate, non-cancelable progress dialog */
	public static ProgressDialog showProgressDialog(Activity act,
			String title, String msg) {
		// Indeterminate and not cancelable, so the back key does not dismiss it; the caller must
		// dismiss it.
		return ProgressDialog.show(act, title, msg, true, false);
	}

	/**
	 * Launches a time picker dialog
	 * 
	 * @param activity
	 *            - the activity context
	 * @param onTimeSet
	 *            - the listener for time change
	 * @param hour
	 *            - the hour value [0, 23]
	 * @param minute
	 *            - the minute value [0, 59]
	 * @return The TimePickerDialog that will be displayed
	 */
	public static TimePickerDialog showTimePicker(Activity activity,
			OnTimeSetListener onTimeSet, int hour, int minute) {
		// use 24-hour format by default
		TimePickerDialog dlg = new TimePickerDialog(activity, onTimeSet, hour,
				minute, true /* 24h */);
		dlg.setOwnerActivity(activity);
		dlg.show();
		return dlg;
	}

	/**
	 * Creates a scaled drawable instance
	 * 
	 * @param id
	 *            the drawable resource id
	 * @param sfId
	 *            the resource id of the string holding the scale factor
	 * @return the drawable, scaled when the factor is not 1
	 */
	public static BitmapDrawable loadScaledDrawable(Context ctx,
			int id, int sfId) {
		Resources res = ctx.getResources();
		BitmapDrawable icon = (BitmapDrawable) res.getDrawable(id);
		String u = res.getString(sfId); // may throw exception
		double factor = Double.parseDouble(u);
		// A factor of exactly 1.0 returns the resource drawable itself. A non-numeric scale string
		// throws NumberFormatException.
		if (factor != 1.0d) {
			// scale the icon using the factor
			Bitmap b = icon.getBitmap();
			// New sizes are truncated, so 45 × 0.5 gives 22. Filtering is off, so pixels are
			// copied without smoothing.
			Bitmap bScaled = Bitmap.createScaledBitmap(b,
					(int) (icon.getIntrinsicWidth() * factor),
					(int) (icon.getIntrinsicHeight() * factor), false);
			icon = new BitmapDrawable(bScaled);
		}
		return icon;
	}

	/**
	 * Removes the adapter wrappers and obtains the underlying adapter
	 */
	public static ListAdapter unwrapAdapter(ListView lh) {
		ListAdapter adapter = lh.getAdapter();
		// Nested wrappers, such as a header adapter around another wrapper, are all peeled off.
		// Returns null when the list has no adapter.
		while (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	/**
	 * Creates and shows a Toast message for a long time
	 * 
	 * @param context
	 *            the Context to use
	 * @param toText
	 *            the message to show
	 * @return the Toast
	 */
	private static Toast makeToast(Context context, CharSequence toText) {
		Toast toast = Toast
				.makeText(context, toText, Toast.LENGTH_LONG);
		toast.show();
		return toast;
	}

	/**
	 * Creates and shows a Toast message for a long time
	 * 
	 * @param ctx
	 *            the context
	 * @param text
	 *            the message to show
	 */
	public static Toast showToast(Context ctx, String text) {
		return makeToast(ctx, text);
	}

	/**
	 * Formats a date in 'yyyy-MM-dd' notation
	 */
	public static String formatDate(int year, int month, int day) {
		// The month is printed as passed, with no offset. A value below 10 gets one leading zero,
		// so (2024, 3, 7) gives "2024-03-07". Negative values also get the zero prefix.
		return year + "-" + (month < 10L ? "0" : "") + month + "-"
				+ (day < 10L ? "0" : "") + day;
	}

	/**
	 * Formats a time in 'HH:mm:ss.fff' notation
	 */
	public static String formatTime(int hour, int minute, int second, int ms) {
		// The fraction is omitted when ms is 0. Otherwise ms is padded to three digits: 5 gives
		// ".005" and 45 gives ".045". Values of 1000 or more print unpadded.
		return (hour < 10L ? "0" : "") + hour + ":"
				+ (minute < 10L ? "0" : "") + minute + ":"
				+ (second < 10L ? "0" : "") + second
				+ (ms == 0L ? "" : "." + (ms < 100L ? "0" : "") + (ms < 10L ? "0" : "") + ms);
	}

	/**
	 * Formats a date time in 'yyyy-MM-dd HH:mm:ss.fff' notation
	 */
	public static String formatDateTime(int year, int month, int day,
			int hour, int minute, int second, int ms) {
		// Padding follows the same rules as formatDate and formatTime, e.g. (2024, 1, 2, 3, 4, 5,
		// 60) gives "2024-01-02 03:04:05.060".
		return year + "-" + (month < 10L ? "0" : "") + month + "-"
				+ (day < 10L ? "0" : "") + day + " " + (hour < 10L ? "0" : "")
				+ hour + ":" + (minute < 10L ? "0" : "") + minute + ":"
				+ (second < 10L ? "0" : "") + second
				+ (ms == 0L ? "" : "." + (ms < 100L ? "0" : "") + (ms < 10L ? "0" : "") + ms);
	}

	/**
	 * Formats a date time in 'yyyy-MM-dd HH:mm:ss' notation
	 * 
	 * @param millis
	 *            the epoch milliseconds
	 */
	public static String formatMillis(long millis) {
		Date d = new Date(millis);
		// The formatter uses the default time zone and locale. A new instance per call avoids
		// sharing a SimpleDateFormat between threads.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.format(d);
	}

	/**
	 * Obtains an identifier string for this device. Tries to obtain IMEI
	 * number, falls back to ANDROID_ID.
	 */
	public static String getDeviceIdentifier(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The ID may be null or empty. An ID that fakeIdPattern matches (all zeros or all
		// asterisks) is treated as missing.
		String id = tm.getDeviceId(); // IMEI
		if (!StringUtils.hasText(id) || RegexEngine.getInstance().matches(id, fakeIdPattern)) {
			// fall back to ANDROID_ID
			String androidId = Settings.Secure.getString(
					ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (StringUtils.hasText(androidId)) {
				// mark that this is not IMEI
				id = "g" + androidId;
			} else {
				// use zero-padded 15 as unknown
				id = "000000000000000";
			}
		}
		return id;
	}

	/**
	 * Builds a status message from the given result
	 * 
	 * @param formatId
	 *            the resource id of the format string
	 * @param result
	 *            the result whose status is described
	 * @return the formatted message
	 * @throws AppException
	 *             if the status is unknown
	 */
	public static String buildStatusMessage(Context ctx, int formatId, SearchResult result) {
		// Only statuses -2, -1 and 1 are handled; any other value, including 0, throws
		// AppException. The formatId string must contain a single %s placeholder for the ID info.
		int status = result.getCode();

		// prepare the returned ID type info
		String idInfo;
		if (status == -2) {
			idInfo = ViewFinder.getString2(ctx, R.string.acc_error);
		} else if (status == -1) {
			idInfo = ViewFinder.getString2(ctx, R.string.acc_no_result);
		} else if (status == 1) {
			String detected = ViewFinder.getString2(ctx,
					R.string.acc_found_type);
			idInfo = String.format(detected, result.getBody());
		} else {
			throw new AppException();
		}

		// prepare final status message
		return String.format(
				ViewFinder.getString2(ctx, formatId), idInfo);
	}

	/** Converts the File object to a file URI */
	public static String toFileUri(File f) {
		return new StringBuilder().append("file").append("://").append(encodePath(f)).toString();
	}

	/** Converts the provided path to an asset URI, to use with HtmActivity */
	public static String toHtmlAssetUri(String assetPath) {
		StringBuilder b = new StringBuilder();
		b.append("content");
		b.append("://");
		b.append("com.renrolin.android.htmprovider");
		b.append('/');
		b.append("asset");
		b.append('/');
		b.append(assetPath);
		return b.toString();
	}

	/** Concatenates the base path to the child path */
	public static String joinPath(String base, String child) {

		// remove trailing / or \\ if exists
		char c = base.charAt(base.length() - 1);
		if (c == '/' || c == '\\') {
			base = base.substring(0, base.length() - 1);
		}

		c = child.charAt(0);
		if (c == '/' || c == '\\') {
			child = child.substring(1);
		}

		// The joiner is always '/', even when the inputs use '\'.
		return new StringBuilder(base).append('/').append(child).toString();
	}

	/**
	 * Constructs a thread with a large stack
	 * 
	 * @param r
	 *            the runnable worker
	 * @return the new thread ready to start
	 */
	public static Thread newWorkerThread(Runnable r) {
		// 128k stack
		return new Thread(null, r, StringUtils.uniqueName("big_work_"), 128 * 1024);
	}

	/**
	 * Completely hides the view given.
	 * 
	 * @see View#GONE
	 */
	public static void hideView(Activity activity, int viewId) {
		View v = activity.findViewById(viewId);
		// The view must exist in the activity, or findViewById returns null and this throws.
		if (v.getVisibility() != View.GONE) {
			v.setVisibility(View.GONE);
		}
	}

	/** Shows the view given */
	public static void showView(Activity activity, int viewId) {
		View v = activity.findViewById(viewId);
		if (v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the view given invisible while keeping its layout space.
	 * 
	 * @see View#INVISIBLE
	 */
	public static void hideViewInvisible(Activity activity, int viewId) {
		View v = activity.findViewById(viewId);
		if (v.getVisibility() != View.INVISIBLE) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	/** Checks whether the view given is visible */
	public static boolean isViewVisibleIn(Activity activity, int viewId) {
		View v = activity.findViewById(viewId);
		return v.getVisibility() == View.VISIBLE;
	}

	/** Opens the file in a browser application */
	public static void openFile(Activity activity, File f) {
		String url;
		// On SDK 4 and below, the file is exposed through the content provider instead of a file
		// URI.
		if (AppConstants.sdkVersion > Build.VERSION_CODES.DONUT) {
			url = toFileUri(f);
		} else {
			url = toContentUri(f);
		}

		openInBrowser(activity, url);
	}

	/** Shows the URL link in a browser application if possible */
	public static void openUrl(Activity act, String url) {
		// parse the string to be a valid URL
		Uri uriUrl = Uri.parse(url);
		try {
			// start an android-helped browsing
			act.startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));
		} catch (ActivityNotFoundException anf) {
			// display the message as a dialog
			showTitledTextDialog(act, R.string.error_title,
					String.format(ViewFinder.getString2(act, R.string.error_open_url), url), null);
		}
	}

	/**
	 * Starts the CcltActivity with the given content.
	 */
	public static void openContentActivity(Activity activity, String ccltData, int startFrom) {
		// Detaching comes before the start. PROCESS_EXTRA_TYPE 0 carries inline content, while 1
		// carries a file path.
		ActivityHelper.detach(activity);

		Intent subIntent = new Intent(activity, CcltActivity.class);
		subIntent.putExtra("PROCESS_EXTRA_TYPE", 0);
		subIntent.putExtra("content", ccltData);
		subIntent.putExtra("startFrom", startFrom);
		activity.startActivity(subIntent);
	}

	/** Opens the file in the HTML viewer */
	public static void sendFileUri(Activity activity, String title, File file) {
		openHtmlPage(activity, title, AppUtil.toFileUri(file));
	}

	/**
	 * Displays the category list dialog
	 */
	public static void showCategoryPicker(Activity activity, final String content,
			String currentName, String value) {
		SkeletonStorage st = SkeletonStorage.getInstance(activity);
		StorageStatus status = st.getWriteState();
		if (status.isSuccessful()) {
			// collect the display names
			LibraryFolder[] list = st.listCalculations();
			String[] names = new String[list.length];
			int hit = 0;
			for (int i = 0; i < list.length; i++) {
				// currentName must be non-null. If nothing matches, the first item is preselected;
				// if several match, the last one wins.
				if (currentName.equalsIgnoreCase(list[i].getName()))
					hit = i;
				// display values are either string resource ids or plain values
				Object dv = list[i].getDisplayValue();
				if (dv instanceof Integer) {
					int id = (Integer) dv;
					names[i] = ViewFinder.getString2(activity, id);
				} else {
					names[i] = String.valueOf(dv);
				}
			}
			// shorten the value to a single line
			RegexEngine re = RegexEngine.getInstance();
			String short_val = re.replaceAll(value, AppConstants.separatorPattern, " ");
			// Text longer than 36 chars is cut to 35 plus an ellipsis, giving 36 in total. A
			// 36-char value is kept as is.
			if (short_val.length() > 36) {
				short_val = new StringBuilder(short_val.substring(0, 35)).append('\u2026').toString();
			}
			// replace special characters
			if (re.contains(short_val, AppConstants.specialCharPattern)) {
				// Pairs are applied in order, so each replacement sees the output of the earlier
				// ones. Nothing is replaced unless specialCharPattern is found.
				for (int i = 0; i < AppConstants.replacements.length; i++) {
					short_val = short_val.replace(AppConstants.replacements[i][0], AppConstants.replacements[i][1]);
				}
			}
			if (content == null) {
				showCategoryChoice(activity, list, names, hit, short_val, "");
			} else {
				showCategoryChoice(activity, list, names, hit, short_val, content);
			}
		} else {
			showStatusAlert(activity, status, null);
		}
	}

	public static void showQrCode(Activity activity, String renrolinUri, String upperText,
			String lowerText, int ttlSeconds) {
		QrIntentIntegrator integrator = new QrIntentIntegrator(activity);
		if (upperText != null) {
			integrator.a("ZXINGLEGACY_ENCODE_INIT_UPPER_TEXT_KEY", upperText);
		}
		if (lowerText != null) {
			integrator.a("ZXINGLEGACY_ENCODE_INIT_LOWER_TEXT_KEY", lowerText);
		}
		// The time to live is passed boxed as an Integer.
		integrator.a("TIME_TO_LIVE_SECONDS_KEY", new Integer(ttlSeconds));
		integrator.a(renrolinUri);
	}

	/**
	 * Displays the category list dialog
	 * 
	 * @param content
	 *            the text saved into the chosen folder
	 * @param useAltTransforms
	 *            whether to use the alternative character replacements
	 */
	public static void showCategoryPickerWithRules(Activity activity, final String content,
			String currentName, String value, boolean useAltTransforms) {
		SkeletonStorage st = SkeletonStorage.getInstance(activity);
		StorageStatus status = st.getWriteState();
		if (status.isSuccessful()) {
			// collect the display names
			LibraryFolder[] list = st.listAnalyses();
			String[] names = new String[list.length];
			int hit = 0;
			for (int i = 0; i < list.length; i++) {
				if (currentName.equalsIgnoreCase(list[i].getName()))
					hit = i;
				// display values are either string resource ids or plain values
				Object dv = list[i].getDisplayValue();
				if (dv instanceof Integer) {
					int id = (Integer) dv;
					names[i] = ViewFinder.getString2(activity, id);
				} else {
					names[i] = String.valueOf(dv);
				}
			}
			RegexEngine re = RegexEngine.getInstance();

			// shorten the value to a single line
			String short_val = re.replaceAll(value, AppConstants.separatorPattern, " ");
			if (short_val.length() > 36) {
				short_val = new StringBuilder(short_val.substring(0, 35)).append('\u2026').toString();
			}
			// replace special characters
			if (re.contains(short_val, AppConstants.specialCharPattern)) {
				// Alternative pairs are used only when useAltTransforms is set; otherwise this
				// matches showCategoryPicker.
				char[][] replacements = useAltTransforms
						? AppConstants.altReplacements : AppConstants.replacements;
				for (int i = 0; i < replacements.length; i++) {
					short_val = short_val.replace(replacements[i][0], replacements[i][1]);
				}
			}
			if (content == null) {
				showCategoryChoice2(activity, list, names, hit, short_val, "");
			} else {
				showCategoryChoice2(activity, list, names, hit, short_val, content);
			}
		} else {
			showStatusAlert(activity, status, null);
		}
	}

	/** Cancels the dialog if it is showing, ignoring any failure */
	public static void cancelDialog(Dialog dialog) {
		try {
			// Every Throwable is swallowed, so cancelling a dialog whose window is already gone
			// does not propagate.
			if (dialog.isShowing()) {
				dialog.cancel();
			}
		} catch (Throwable e) {
			// ignored
		}
	}

	/** Completely hides the view given */
	public static void hideGone(View view) {
		if (view.getVisibility() != View.GONE) {
			view.setVisibility(View.GONE);
		}
	}

	/** Completely hides the child view given */
	public static void hideChildView(View parentView, int viewId) {
		View v = parentView.findViewById(viewId);
		if (v.getVisibility() != View.GONE) {
			v.setVisibility(View.GONE);
		}
	}

	/** Display a dialog indicating the status so that user does not ignore it */
	public static void showStatusAlert(Activity activity, StorageStatus status,
			OnClickListener onGood) {

		// lazy status or success
		if (status == null || status.isSuccessful()) {
			// A null status is treated like success and shows nothing.
			return;
		}

		// Code 0 selects the transient messages; permission 0 selects the read variant, and any
		// other value the write variant.
		if (status.getCode() == 0) {
			showConfirmDialog(activity, R.string.storage_transient_error_t,
					status.getPermission() == 0 ? R.string.storage_transient_error_read
							: R.string.storage_transient_error_write, onGood);
		} else {
			showConfirmDialog(activity, R.string.storage_problem_t,
					status.getPermission() == 0 ? R.string.storage_problem_read
							: R.string.storage_problem_write, onGood);
		}
	}

	/**
	 * Loads the HTML content into a web view.
	 * 
	 * @param content
	 *            the HTML markup to load
	 * @param textColor
	 *            the text color
	 * @param fontSize
	 *            the font size in pixels
	 */
	public static void loadHtmlContent(WebView view, String content, int textColor,
			int fontSize) {
		// extract textColor components
		int red = Color.red(textColor);
		int green = Color.green(textColor);
		int blue = Color.blue(textColor);
		// Alpha is mapped from 0–255 to 0–1 for CSS: 0xFF gives 1.0000 and 0x80 gives 0.5020.
		float alpha = (float) Color.alpha(textColor) / 255f;

		// prepare the stylesheet
		String rgba = String.format("rgba(%d,%d,%d,%.4f)", red, green, blue, alpha);
		String fontPx = String.format("%dpx", fontSize);
		String style = String.format("body{color:%s;font-size:%s}", rgba, fontPx);

		// enhance the HTML content
		String enhanced = MarkupRenderer.injectExtraStyle(content, style);

		// apply advanced settings
		android.webkit.WebSettings settings = view.getSettings();
		settings.setNeedInitialFocus(false);
		settings.setJavaScriptEnabled(true);

		// file pages may not access other file and universal URLs
		if (AppConstants.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
		view.setInitialScale(100); // normal
		settings.setSupportZoom(false); // disabled
		// disable hardware acceleration
		if (AppConstants.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
			view.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
		}
		// disable scroll bars
		view.setVerticalScrollBarEnabled(false);

		// the web view gets zero height at first
		view.getLayoutParams().height = 0;
		view.addJavascriptInterface(new WebViewHeightBridge(view), "com_renrolin_js_inf_obj");
		view.setPictureListener(new PageHeightListener());
		view.setWebViewClient(new UrlOverrideClient());

		settings.setDefaultTextEncodingName("UTF-8");
		// A null base URL means the page has no file or network origin of its own.
		view.loadDataWithBaseURL(null, enhanced, "text/html", // mimetype
				null, null);
		// Zero is fully transparent, so the page shows over the parent's background.
		view.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Updates the text only if the new content is different
	 */
	public static void setTextIfChanged(EditText textField, String tex) {
		// A null tex never equals the current text, so the field is cleared. The hasText check
		// then skips the append.
		if (!textField.getText().toString().equals(tex)) {
			textField.setText("");
			if (StringUtils.hasText(tex))
				textField.append(tex);
		}
	}

	/** Logs the exception */
	public static void logException(Throwable e) {
		try {
			Log.e("nkar", "LOGGED_EXCEPTION", e);
		} catch (Throwable e2) {
			// silent ignored
		}
	}

	/**
	 * Converts scaled pixels to screen pixels.
	 * 
	 * @param context
	 *            the current context
	 * @param sp
	 *            the pixels
	 * @return the scaled pixels taking font scaling into account
	 */
	public static int spToPx(Context context, int sp) {
		// Unlike dpToPx, nothing is cached here, so a font-scale change is picked up. At
		// scaledDensity 2.0, 14 sp gives 28.5, which becomes 28.
		return (int) (context.getResources().getDisplayMetrics().scaledDensity
				* sp + 0.5f);
	}

	/** This routine creates a dialog from the parameters given */
	public static AlertDialog showCancelableDialog(Activity activity, String text,
			InputCallback2 positiveCallback, InputCallback2 negativeCallback) {
		AlertDialog alert = InputDialogFactory.createAltInputDialog(activity,
				text, positiveCallback, negativeCallback);
		alert.setOwnerActivity(activity);
		alert.show();
		return alert;
	}

	/** Shows a text message dialog */
	public static AlertDialog showAlertText(Activity act, String msg, String title) {
		AlertDialog alert = MessageDialogFactory.createMessageDialog(act, msg, title);
		alert.setOwnerActivity(act);
		alert.show();
		return alert;
	}

	/** Shows a radio list dialog */
	public static AlertDialog showRadioListDialog(Activity act, String msg,
			String[] names, String[] items, DialogCallback callback) {
		AlertDialog alert = KeyValueDialog.createWithSecondTitle(act, msg, names, items, callback);
		alert.setOwnerActivity(act);
		alert.show();
		return alert;
	}

	/** Launches the spinner dialog */
	public static AlertDialog showCheckedDialog(Activity activity, String[] list,
			int selected, String text, InputCallback positiveCallback, InputCallback negativeCallback) {
		AlertDialog alert = SpinnerDialogFactory.createSpinnerDialog(activity,
				list, selected, text, positiveCallback, negativeCallback,
				R.string.assign);
		alert.setOwnerActivity(activity);
		alert.show();
		return alert;
	}

	/** Makes the specified view visible if currently not visible */
	public static void showViewVisible(View activityView) {
		if (activityView.getVisibility() != View.VISIBLE) {
			activityView.setVisibility(View.VISIBLE);
		}
	}

	/** Shows the view given */
	public static void showChildView(View parentView, int viewId) {
		View v = parentView.findViewById(viewId);
		if (v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
		}
	}

	/** Checks whether network is connected */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null
		// otherwise check if we are connected
		if (networkInfo == null) {
			return false;
		} else {
			// This reports isAvailable(), which can be true before a connection is established. A
			// missing active network gives false.
			return networkInfo.isAvailable();
		}
	}

	/**
	 * Checks whether given string not found in the known list.
	 * 
	 * @param value
	 *            value to check
	 * @return true if <code>value</code> is not blank and not found
	 */
	public static boolean isNotInList(Context context, String value) {
		// Null or blank values return false. Other values are trimmed and compared exactly and
		// case-sensitively against null_ids.
		if (value == null || value.trim().length() == 0) {
			return false;
		}

		value = value.trim();
		String[] blackList = ViewFinder.getStringArray2(context, R.array.null_ids);
		boolean found = false;

		for (int i = 0; i < blackList.length; i++) {
			if (blackList[i].equals(value)) {
				found = true;
				break;
			}
		}

		return !found;
	}

	/**
	 * Formats scientific notations:
	 * 
	 * <pre>
	 * 1.2345E-10 ==&gt; 1.2345 &#215; 10<sup><small>-10</small></sup>
	 * </pre>
	 * 
	 * @param scientific
	 *            the plain scientific notation string
	 * @return the html formatted scientific notation
	 */
	public static CharSequence formatScientific(String scientific) {
		// An uppercase 'E' is preferred over 'e'. Any string containing either is split there, and
		// the exponent is copied verbatim: "1.5e+3" becomes 1.5 × 10 with superscript "+3".
		int spot = scientific.indexOf('E');
		if (spot == -1) {
			spot = scientific.indexOf('e');
		}
		if (spot != -1) {
			// format scientific notation using HTML support
			StringBuffer b = new StringBuffer();
			b.append(scientific.substring(0, spot));
			b.append(" &#215; 10<sup><small>");
			b.append(scientific.substring(spot + 1, scientific.length()));
			b.append("</small></sup>");
			return Html.fromHtml(b.toString());
		}
		// Without an exponent, the input is returned unchanged rather than as a Spanned.
		return scientific;
	}

	/**
	 * Formats a string and returns the result
	 * 
	 * @param formatString
	 *            the format string, should have single '%s' placeholder
	 * @param resourceId
	 *            the id of resource string to replace in the placeholder
	 * @return the final formatted string with the underlying resource string
	 */
	public static String formatResourceString(Context context, int formatString, int resourceId) {
		return String.format(ViewFinder.getString2(context, formatString),
				ViewFinder.getString2(context, resourceId));
	}

	/** Converts the File object to a content URI */
	public static String toContentUri(File f) {
		return new StringBuilder().append("content").append("://")
				.append("com.renrolin.android.htmprovider").append("/file").append(encodePath(f)).toString();
	}

	static void restartAfterDelay(final int arg) {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		// allocate an array of the given size
		final int[] array = new int[arg];
		Thread t = new ShuffleThread(array);
		t.start();
		restartAfterDelay(arg);
	}

	public static void openSettings(Activity activity) {
		Intent i = new Intent(activity, SettingsActivity.class);
		activity.startActivity(i);
	}

	public static void openFileInEditor(Activity activity, File file) {
		ActivityHelper.detach(activity);
		Intent subIntent = new Intent(activity, CcltActivity.class);
		subIntent.putExtra("PROCESS_EXTRA_TYPE", 1);
		subIntent.putExtra("file", file.getAbsolutePath());
		activity.startActivity(subIntent);
	}

	/** Opens the specified URL in browser application */
	public static void openInBrowser(Activity act, String url) {
		// parse the string to be a valid URL
		Uri uriUrl = Uri.parse(url);
		try {
			// prepare an explicit browsing intent
			Intent i = new Intent(Intent.ACTION_VIEW, uriUrl);
			// The stock browser is targeted explicitly. When it is not installed, openUrl falls
			// back to an implicit intent and shows an error dialog if that also fails. openUrl
			// never calls back here, so there is no loop.
			i.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			// start an browsing intent now
			act.startActivity(i);
		} catch (ActivityNotFoundException anf) {
			// fallback to normal behaviour
			openUrl(act, url);
		}
	}

	/**
	 * Starts the AnlzActivity with the given content.
	 */
	public static void openAnalyzer(Activity activity, String calcData, int startFrom) {
		ActivityHelper.detach(activity);

		Intent subIntent = new Intent(activity, AnlzActivity.class);
		subIntent.putExtra("PROCESS_EXTRA_TYPE", 0);
		subIntent.putExtra("content", calcData);
		subIntent.putExtra("startFrom", startFrom);
		activity.startActivity(subIntent);
	}

	public static void openFileInAnalyzer(Activity activity, File file) {
		ActivityHelper.detach(activity);
		Intent subIntent = new Intent(activity, AnlzActivity.class);
		subIntent.putExtra("PROCESS_EXTRA_TYPE", 1);
		subIntent.putExtra("file", file.getAbsolutePath());
		activity.startActivity(subIntent);
	}

	public static void showHelp(Activity a) {
		String title = ViewFinder.getString2(a, R.string.help_s_title);
		AppUtil.openHtmlPage(a, title, AppUtil.toHtmlAssetUri("help-s/index.jet"));
	}

	/** Stores the entry with type 1 and notifies the user */
	static void recordWithType1(Activity activity, SkeletonStorage storage, String category,
			String name, String content, String label) {
		// The entry is saved as type 1. Only a MainActivity caller gets its list refreshed.
		storage.writeEntry(category, name, 1, content);
		showToast(activity, ViewFinder.getString2(activity, R.string.saved));
		if (activity instanceof MainActivity) {
			((MainActivity) activity).refreshList(null);
		}
	}

	/**
	 * This method starts a search process.
	 * 
	 * @param keyword
	 *            the search keyword
	 */
	public static void openSearch(Activity activity, String keyword) {
		ActivityHelper.detach(activity);
		Intent subIntent = new Intent(activity, SearchActivity.class);
		subIntent.putExtra("content", keyword);
		activity.startActivity(subIntent);
	}

	/**
	 * Shows a text input dialog with the given message
	 * 
	 * @param activity
	 *            the activity to hold the dialog
	 */
	public static void showListRetryDialog(Activity activity, String errorMessage,
			int operationType) {
		showSelectDialog(activity, errorMessage, new LicenseCodeCallback(activity,
						operationType), new DialogChoiceCallback(operationType, activity));
	}

	/**
	 * Loads an HTML page into the HTML viewer
	 * 
	 * @param a
	 *            the activity context
	 * @param title
	 *            the title to show
	 * @param fileUri
	 *            the uri of the file to load
	 */
	public static void openHtmlPage(Activity a, String title, String fileUri) {
		Intent browseIntent = new Intent(a, HtmActivity.class);
		browseIntent.putExtra("title", title);
		browseIntent.putExtra("url", fileUri);
		a.startActivity(browseIntent);
	}

	/** Shows the category choice dialog for the type 1 list */
	static void showCategoryChoice(Activity activity, LibraryFolder[] list,
			String[] names, int hit, String shortValue, String content) {
		showSingleChoiceDialog(activity, names, hit, shortValue,
				new CalculationSaveListener(activity, list, content, names), null);
	}

	/** Makes the specified view invisible (hide but leave room) if currently not invisible */
	public static void hideViewInvisibleView(View activityView) {
		if (activityView.getVisibility() != View.INVISIBLE) {
			activityView.setVisibility(View.INVISIBLE);
		}
	}

	/** Checks whether the view given is visible */
	public static boolean isViewVisibleAt(View v, int viewId) {
		View default_v = v.findViewById(viewId);
		return default_v.getVisibility() == View.VISIBLE;
	}

	public static AlertDialog showSelectionDialog(Activity act, String msg,
			String[] names, String[] items, DialogCallback callback) {
		AlertDialog alert = KeyValueDialog.createWithThirdTitle(act, msg, names, items, callback);
		alert.setOwnerActivity(act);
		alert.show();
		return alert;
	}

	/** Returns the current configuration orientation */
	public static int getOrientation(Context activity) {
		return activity.getResources().getConfiguration().orientation;
	}

	/**
	 * Inflates the given layout without a parent
	 */
	public static View inflateLayout(Context context, int layoutId) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the layout params on the XML root are not applied.
		return inflater.inflate(layoutId, null);
	}

	public static String decryptRsa(Context appContext, String text) {
		try {
			Key key = getSigningKey(appContext);
			// ISO-8859-1 maps each char from 0 to 255 to exactly one byte, so the text round-trips
			// byte for byte before it is passed to Base64.decodeBase64.
			byte[] bytes = Base64.decodeBase64(text.getBytes("ISO-8859-1"));
			Cipher pub = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			pub.init(Cipher.DECRYPT_MODE, key);
			// The cipher is initialised with the public signing key. The plaintext is then read as
			// UTF-8.
			bytes = pub.doFinal(bytes);
			return new String(bytes, "UTF-8");
		} catch (Throwable e) {
			// fail silently
		}
		// return random string
		return StringUtils.randomString(8);
	}

	private static String encodePath(File file) {
		String path = file.getAbsolutePath();
		// Empty segments are dropped, so repeated separators collapse and a root-only path yields
		// "". Each segment is encoded on its own so the separators stay literal.
		String[] parts = RegexEngine.getInstance().split(path, AppConstants.pathSplitPattern);
		StringBuffer b = new StringBuffer();
		if (parts != null) {
			for (int i = 0; i < parts.length; i++) {
				if (StringUtils.hasText(parts[i])) {
					b.append('/');
					b.append(Uri.encode(parts[i]));
				}
			}
		}
		return b.toString();
	}

	/**
	 * Parses the given time string into a UTC calendar.
	 * 
	 * @param text
	 *            the string to parse
	 * @return on parsing failure, the current instant is returned
	 */
	public static Calendar parseTime(String text) {
		Calendar c;

		try {
			FormatConverter converter = FormatConverter.forSession(
					ScriptContext.forLocale(AppConstants.defaultLocale));
			long value = converter.parseTime(text);

			// prepare the calendar to return from the epoch time millis
			GregorianCalendar gc = new GregorianCalendar(utcZone);
			c = gc;
			// Moving the Gregorian cutover to the earliest instant makes the calendar purely
			// Gregorian, so dates before 1582 are not shown in Julian form.
			gc.setGregorianChange(new Date(Long.MIN_VALUE));
			gc.setTimeInMillis(value);
		} catch (ParseStateException e) {
			// Only a parse error is caught. The fallback is the current instant in the default
			// zone, not in UTC.
			c = Calendar.getInstance();
		}

		return c;
	}

	/** Launches an about window */
	public static void showAbout(Activity act) {
		AlertDialog alert = AboutDialog.create(act);
		alert.setOwnerActivity(act);
		alert.show();
	}

	/** Stores the entry with type 2 and notifies the user */
	static void recordWithType2(Activity activity, SkeletonStorage storage, String category,
			String name, String content, String label) {
		// The entry is saved as type 2. Only a MainActivity caller gets its list refreshed.
		storage.writeEntry(category, name, 2, content);
		showToast(activity, ViewFinder.getString2(activity, R.string.saved));
		if (activity instanceof MainActivity) {
			((MainActivity) activity).refreshList(null);
		}
	}

	/** Brings the main activity to front with the given content */
	public static void openMain(Activity activity, String mainData) {
		Intent intent = new Intent(activity, MainActivity.class);
		// SINGLE_TOP combined with CLEAR_TOP reuses an existing MainActivity and removes the
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("MAIN_EXTRA_TYPE", 2);
		intent.putExtra("content", mainData);
		activity.startActivity(intent);
	}

	/** Shows the category choice dialog for the type 2 list */
	static void showCategoryChoice2(Activity activity, LibraryFolder[] list,
			String[] names, int hit, String shortValue, String content) {
		showSingleChoiceDialog(activity, names, hit, shortValue,
				new AnalysisSaveListener(activity, list, content, names), null);
	}

	/** Shows a list dialog */
	public static AlertDialog showDefaultListDialog(
			Activity act, String msg, String[] names, String[] items, DialogCallback callback) {
		AlertDialog alert = KeyValueDialog.createWithFourthTitle(act, msg, names, items, callback);
		alert.setOwnerActivity(act);
		alert.show();
		return alert;
	}

	/** Copies the text to clip board */
	public static boolean copyToClipboard(Context context, String text) {
		boolean copied = false;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				@SuppressWarnings("deprecation")
				android.text.ClipboardManager clipboard =
						(android.text.ClipboardManager) context.getSystemService(
								Context.CLIPBOARD_SERVICE);
				// Before Honeycomb, only the text-based clipboard exists.
				clipboard.setText(text);
			} else {
				android.content.ClipboardManager clipboard =
						(android.content.ClipboardManager) context.getSystemService(
								Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip =
						android.content.ClipData.newPlainText(text, text);
				clipboard.setPrimaryClip(clip);
			}
			copied = true;
		} catch (Exception e) {
			/* ignore */
		}
		// Any exception leaves the result false.
		return copied;
	}

	/**
	 * Creates and shows a Toast message for a long time
	 * 
	 * @param context
	 *            the Context to use
	 * @param toId
	 *            the message resource id
	 */
	public static Toast toastResource(Context context, int toId) {
		Resources res = context.getResources();
		CharSequence toText = res.getText(toId);
		return makeToast(context, toText);
	}

	/** Reads the application version name */
	public static String getAppVersion(Context ctx) {
		try {
			int flags = PackageManager.GET_META_DATA;
			PackageInfo pi = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), flags);
			// Returns null when the package lookup fails or gives no info.
			if (pi != null) {
				return pi.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * Parses the given date string into a UTC calendar.
	 * 
	 * @param text
	 *            the string to parse
	 * @return on parsing failure, the current instant is returned
	 */
	public static Calendar parseDate(String text) {
		Calendar c;

		try {
			FormatConverter converter = FormatConverter.forSession(
					ScriptContext.forLocale(AppConstants.defaultLocale));
			long value = converter.parseDate(text);

			// prepare the calendar to return from the epoch time millis
			GregorianCalendar gc = new GregorianCalendar(utcZone);
			c = gc;
			gc.setGregorianChange(new Date(Long.MIN_VALUE));
			gc.setTimeInMillis(value);
		} catch (ParseStateException e) {
			// Same fallback as parseTime: the current time in the default zone.
			c = Calendar.getInstance();
		}

		return c;
	}

	/** Checks whether the view given is visible */
	public static boolean isVisible(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/**
	 * Parses the given date-time string into a UTC calendar.
	 * 
	 * @param text
	 *            the string to parse
	 * @return on parsing failure, the current instant is returned
	 */
	public static Calendar parseDateTime(String text) {
		Calendar c;
		try {
			FormatConverter converter = FormatConverter.forSession(
					ScriptContext.forLocale(AppConstants.defaultLocale));
			long value = converter.parseDateTime(text);

			// prepare the calendar to return from the epoch time millis
			GregorianCalendar gc = new GregorianCalendar(utcZone);
			c = gc;
			gc.setGregorianChange(new Date(Long.MIN_VALUE));
			gc.setTimeInMillis(value);
		} catch (ParseStateException e) {
			// Same fallback as parseTime: the current time in the default zone.
			c = Calendar.getInstance();
		}

		return c;
	}

	/** Checks preference first and shows the dialog, otherwise exits */
	public static void checkAndShowDialog(Activity activity) {
		AppPreferences settings = AppPreferences.getInstance(activity);
		// With confirmation disabled, the method exits or returns to main directly.
		if (settings.isConfirmOnExit()) {
			showInputDialog(activity,
					ViewFinder.getString2(activity, R.string.license_agreement_d),
					ViewFinder.getString2(activity, R.string.agreement_switch_t),
					new OptOutCallback(settings, activity), new PreferenceToggleCallback(settings));
		} else {
			exitOrMain(activity);
		}
	}

	/**
	 * Compares the cached signing key with the key from the manifest entry
	 * certificates.
	 */
	public static void checkInstallIntegrity(Context context) {
		Key k1 = getSigningKey(context);
		ManifestSignatureReader t = new ManifestSignatureReader();
		Key k2 = t.getSigningKey(context);
		// A mismatch is reported as code 4096. Roughly 30% of the time the action runs on the
		// calling thread; otherwise it runs on a new large-stack worker thread.
		int code = k1.equals(k2) ? 0 : 4096;
		if (code != 0) {
			if (Math.random() < 0.3) {
				new PauseTask(code).sleep();
			} else {
				newWorkerThread(new DelayedDismissRunnable(code)).start();
			}
		}
	}

	/** Hides the soft keyboard */
	public static void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The application window token lets any view in the window hide the keyboard.
		imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}

	/** Removes spaces from given text */
	public static String removeSpaces(String text) {
		if (text == null) {
			return null;
		}
		return text.replace(" ", "");
	}

	public static void exitOrMain(Activity activity) {
		if (isRootActivity(activity)) {
			if (activity instanceof OnTemplateChangedListener) {
				((OnTemplateChangedListener) activity).onTemplateChanged();
			}
			// The application context is taken before finish(). It is used to flush the error
			// reporter, since nothing runs after System.exit(0).
			final Context applicationContext = activity.getApplicationContext();
			activity.finish();
			ErrorReporter.flush(applicationContext);
			System.exit(0);
		} else {
			// launch activity to update ui
			Intent intent = new Intent(activity, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// MAIN_EXTRA_TYPE is 0 for exit, 1 for restart and 2 for openMain content.
			intent.putExtra("MAIN_EXTRA_TYPE", 0);
			activity.startActivity(intent);
		}
	}

	/**
	 * Compares the cached signing key with the key from the certificate file.
	 */
	public static void checkIntegrityB(final Context ctx) {
		Key k1 = getSigningKey(ctx);
		Key k2 = new CertKeyReader().readPublicKey(ctx);
		int code = k1.equals(k2) ? 0 : 4096;
		if (code != 0) {
			if (Math.random() < 0.3) {
				new Pauser(code).pause();
			} else {
				newWorkerThread(new DelayedExitRunnable(code)).start();
			}
		}
	}

	public static String groupDigits(String input) {
		if (input == null)
			return null;
		// Spaces are inserted every four chars, counting from the left: "1234567890" becomes "1234
		// 5678 90". A null input returns null.
		StringBuffer b = new StringBuffer(24);
		int length = input.length();
		for (int i = 0; i < length; i++) {
			if (i != 0) {
				if (i % 4 == 0) {
					b.append(' ');
				}
			}
			b.append(input.charAt(i));
		}
		return b.toString();
	}

	public static void restartApp(Activity activity) {
		if (isRootActivity(activity)) {
			if (activity instanceof OnTemplateChangedListener) {
				((OnTemplateChangedListener) activity).onTemplateChanged();
			}
			// MainActivity is started before the process exits. Flushing and exiting then follow
			// the same order as in exitOrMain.
			activity.startActivity(new Intent(activity, MainActivity.class));
			final Context applicationContext = activity.getApplicationContext();
			activity.finish();
			ErrorReporter.flush(applicationContext);

			// finally exit app
			System.exit(0);
		} else {
			// launch activity to update ui
			Intent intent = new Intent(activity, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("MAIN_EXTRA_TYPE", 1);
			activity.startActivity(intent);
		}
	}

	/**
	 * Compares the serial number of the signing certificate with the expected one.
	 */
	public static void checkSignatureSerial(Context context) {
		String serialS = "1311513286";
		CertificateReader crh = new CertificateReader(context);
		X509Certificate cert = (X509Certificate) crh.readCertificate();
		String invalidSerialS = cert.getSerialNumber().toString();
		// The serial number is compared as its decimal string, so both sides must use the same
		// notation.
		int code = serialS.equals(invalidSerialS) ? 0 : 4096;
		if (code != 0) {
			if (Math.random() < 0.3) {
				new SleepTask(code).sleep();
			} else {
				newWorkerThread(new DelayedRetryRunnable(code)).start();
			}
		}
	}

	/** Resets the QR code integration state */
	public static void resetQrCode(Activity activity) {
		QrIntentIntegrator integrator = new QrIntentIntegrator(activity);
		integrator.c();
		integrator.d();
	}

	/**
	 * Compares the start of validity of the signing certificate with the expected one.
	 */
	public static void checkCertNotBefore(Context context) {
		String serialS2 = "1311513286000";
		ApkCertificateReader crh2 = new ApkCertificateReader(context);
		X509Certificate cert2 = (X509Certificate) crh2.getCertificate();
		// The notBefore instant is compared as epoch milliseconds in decimal, including the three
		// trailing millisecond digits.
		String invalidSerialS2 = String.valueOf(cert2.getNotBefore().getTime());
		int code2 = serialS2.equals(invalidSerialS2) ? 0 : 4096;
		if (code2 != 0) {
			if (Math.random() < 0.3) {
				new Sleeper(code2).sleep();
			} else {
				newWorkerThread(new IndexRunnable(code2)).start();
			}
		}
	}

	/** Validates the two trailing check digits of a 20-character code */
	public static boolean validateCheckDigit(String imei) {
		if (imei == null || imei.length() != 20) {
			return false;
		}

		String key = imei.substring(0, 18);
		int sum = 0;
		for (int index = 0; index < 18; index++) {
			// The loop computes the same rolling hash as String.hashCode over the first 18 chars,
			// wrapping on int overflow. If the sum ends at Integer.MIN_VALUE, Math.abs leaves it
			// negative and the check can never match.
			int c = key.charAt(index);
			sum = sum * 31 + c;
		}
		sum = Math.abs(sum) % 100;
		// Characters 19 and 20 must be digits; anything else throws NumberFormatException. For
		// example, a suffix "07" must equal a hash remainder of 7.
		int value = Integer.parseInt(imei.substring(18, 19));
		value = value * 10 + Integer.parseInt(imei.substring(19));
		return sum == value;
	}

	/** Analyzes the incoming URI */
	public static int parseUriType(String value) {
		// scan the uri syntax and find the url type
		URI uri;
		try {
			uri = new URI(value);
		} catch (Exception e) {
			// -2 means the value is not a URI or has no scheme, 0 means the renrolin scheme, and -1
			// means a valid URI outside the app's scheme.
			return -2; // not URI 
		}
		String scheme = uri.getScheme();
		if (StringUtils.isEmpty(scheme)) {
			// only URLs with scheme are eligible
			return -2; // not URI 
		} else if ("renrolin".equalsIgnoreCase(scheme)) {
			return 0;
		} else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
			RegexEngine re = RegexEngine.getInstance();
			RegexMatch match = re.match(AppConstants.urlPattern, value);
			if (re.findNext(match)) {
				String host = value.substring(0, re.start(match));
				if ((scheme + "://" + "www.vendor.example").equalsIgnoreCase(host)) {
					// Path types p, e, i and t map to 1 through 4. Any other type falls through to
					// -1.
					String type = re.group(match, 1);
					if ("p".equals(type)) {
						return 1;
					} else if ("e".equals(type)) {
						return 2;
					} else if ("i".equals(type)) {
						return 3;
					} else if ("t".equals(type)) {
						return 4;
					}
				}
			}
		}

		return -1; // valid URI but does not match app URL scheme
	}

	/**
	 * Compares the end of validity of the signing certificate with the expected one.
	 */
	public static void checkCertNotAfter(Context context) {
		String serialS3 = "2175513286000";
		ApkCertificateChecker crh3 = new ApkCertificateChecker(context);
		X509Certificate cert3 = (X509Certificate) crh3.getCertificate();
		// Compared the same way as the notBefore check: epoch milliseconds rendered in decimal.
		String invalidSerialS3 = String.valueOf(cert3.getNotAfter().getTime());
		int code3 = serialS3.equals(invalidSerialS3) ? 0 : 4096;
		if (code3 != 0) {
			if (Math.random() < 0.3) {
				new WaitTask(code3).sleep();
			} else {
				newWorkerThread(new ValueRunnable(code3)).start();
			}
		}
	}

	public static boolean isRootActivity(Activity activity) {
		if (activity instanceof MainActivity) {
			return true;
		} else if (activity instanceof AnlzActivity || activity instanceof CcltActivity) {
			// An AnlzActivity or CcltActivity counts as root only when it was started without
			// PROCESS_EXTRA_TYPE. Every open* method in this class sets that extra to 0 or 1, so
			// activities launched through them are never root.
			return activity.getIntent().getIntExtra("PROCESS_EXTRA_TYPE", -1) == -1;
		}
		return false;
	}

	private static Key cachedKey = null;

	/**
	 * The key is cached only once a loader returns non-null, so a null result is retried on the
	 * next call. The source is picked at random each time the cache is empty: the manifest entry's
	 * certificate or the META-INF/CERT.RSA file. Both must yield the same key for the integrity
	 * checks to pass.
	 */
	private static Key getSigningKey(Context context) {
		if (cachedKey == null) {
			cachedKey = Math.random() < .5 ?
					loadKeyFromJarCertificate(context) : loadKeyFromCertFile(context);
		}

		return cachedKey;
	}

	private static Key loadKeyFromJarCertificate(Context context) {
		final String packageName = context.getPackageName();
		ApplicationInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException nnfe) {
			return null;
		}

		JarFile jarFile = null;
		// open the installed package as a jar
		try {
			jarFile = new JarFile(packageInfo.sourceDir);
		} catch (IOException ioe) {
			return null;
		}

		// find the manifest entry
		JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
		if (jarEntry == null) {
			try {
				jarFile.close();
			} catch (IOException e) {
			}
			return null;
		}

		InputStream is;
		try {
			is = jarFile.getInputStream(jarEntry);
		} catch (IOException e) {
			try {
				jarFile.close();
			} catch (IOException e1) {
			}
			return null;
		}
		// the entry has to be read completely before its certificates are available
		BufferedInputStream bis = new BufferedInputStream(is);
		byte[] rb = new byte[1024];
		// JarEntry.getCertificates() returns null until the entry's data has been read to the end,
		// so this loop drains the stream and discards the bytes.
		try {
			int len;
			do {
				len = is.read(rb, 0, rb.length);
			} while (len != -1);
		} catch (IOException e) {
			return null;
		} finally {
			try {
				bis.close();
			} catch (IOException e) {
			}
			try {
				jarFile.close();
			} catch (IOException e) {
			}
		}
		// A null array, an empty array or a null first element all give null rather than an
		// exception.
		Certificate[] certs = jarEntry.getCertificates();
		if (certs == null || certs.length == 0 || certs[0] == null) {
			return null;
		}
		// return first certificate key
		return certs[0].getPublicKey();
	}

	private static Key loadKeyFromCertFile(Context context) {
		final String packageName = context.getPackageName();
		ApplicationInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException nnfe) {
			return null;
		}

		JarFile jarFile = null;
		// open the installed package as a jar without verification
		try {
			// The jar is opened without verification here because CERT.RSA is parsed directly
			// below. The other loader relies on the verifying constructor instead.
			jarFile = new JarFile(packageInfo.sourceDir, false /* verify */);
		} catch (IOException ioe) {
			return null;
		}

		// find the certificate entry
		JarEntry jarEntry = jarFile.getJarEntry("META-INF/CERT.RSA");
		if (jarEntry == null) {
			try {
				jarFile.close();
			} catch (IOException e) {
			}
			return null;
		}

		InputStream is;
		try {
			is = jarFile.getInputStream(jarEntry);
		} catch (IOException e) {
			try {
				jarFile.close();
			} catch (IOException e1) {
			}
			return null;
		}

		// read certificate to obtain public-key
		BufferedInputStream bis = new BufferedInputStream(is);
		Certificate cert = null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// The file holds a PKCS#7 block, which generateCertificates accepts. Only the first
			// certificate in the collection is used.
			Collection<? extends Certificate> c = cf.generateCertificates(bis);
			if (c != null) {
				Iterator<? extends Certificate> ci = c.iterator();
				if (ci.hasNext()) {
					cert = (Certificate) ci.next();
				}
			}
		} catch (CertificateException e) {
			return null;
		} finally {
			try {
				bis.close();
			} catch (IOException e) {
			}
			try {
				jarFile.close();
			} catch (IOException e) {
			}
		}

		return cert == null ? null : cert.getPublicKey();
	}

}
