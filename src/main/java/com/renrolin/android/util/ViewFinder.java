package com.renrolin.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Reduce boilerplate when searching for view components
 * around the UI hierarchy.
 * 
 */
public class ViewFinder {
	// Both Activity and View respond to findViewById,
	// so the finds for both are handled the same way.

	/**
	 * Look for a textview in an Activity's view hierarchy.
	 * 
	 * @param activity The activity to look in.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The TextView, or ClassCastException if
	 * 		the returned object is not a TextView.
	 */
	public static TextView findTextView(Activity activity, int id) {
		// findViewById returns null for an id not in the hierarchy. Casting null never throws, so
		// the caller gets null.
		View view = activity.findViewById(id);
		TextView result = (TextView)view;
		return result;
	}

	/**
	 * Look for a textview in a View's subtree.
	 * 
	 * @param view The root view to look from.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The TextView, or ClassCastException if
	 * 		the returned object is not a TextView.
	 */
	public static TextView findTextView(View view, int id) {
		// A missing id gives null here. Only a view of another type throws ClassCastException.
		View subView = view.findViewById(id);
		TextView result = (TextView)subView;
		return result;
	}
	
	/**
	 * Get a boolean resource from the context.
	 * 
	 * @param context The context to search in.
	 * 		May not be null.
	 * @param resid The id of the boolean resource to obtain.
	 * 
	 * @return The value of the resource.
	 */
	public static boolean getBoolean2(Context context, int resid) {
		Resources resources;
		boolean result;
		
		resources = context.getResources();
		// An unknown id throws Resources.NotFoundException, not false.
		result = resources.getBoolean(resid);
		return result;
	}
	
	/**
	 * Look for an imageview in an Activity's view hierarchy.
	 * 
	 * @param activity The activity to look in.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The ImageView, or ClassCastException if
	 * 		the returned object is not an ImageView.
	 */
	public static ImageView findImageView(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Null when the id is absent, and also before the activity has a content view.
		ImageView result = (ImageView)view;
		return result;
	}

	/**
	 * Look for an imageview in a View's subtree.
	 * 
	 * @param view The root view to look from.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The ImageView, or ClassCastException if
	 * 		the returned object is not an ImageView.
	 */
	public static ImageView findImageView(View view, int id) {
		View subView = view.findViewById(id);
		// A missing id gives null. A present view of another type throws ClassCastException.
		ImageView result = (ImageView)subView;
		return result;
	}
	
	/**
	 * Get a string resource from the context.
	 * 
	 * @param context The context to search in.
	 * 		May not be null.
	 * @param resid The id of the string resource to obtain.
	 * 
	 * @return The string (never null).
	 */
	public static String getString2(Context context, int resid) {
		Resources resources = context.getResources();
		// An unknown id throws Resources.NotFoundException, not null.
		String result = resources.getString(resid);
		return result;
	}

	/**
	 * Find an edittext in an Activity's view hierarchy.
	 * 
	 * @param activity The activity to look in.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The EditText, or ClassCastException if
	 * 		the returned object is not an EditText.
	 */
	public static EditText findEditText(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Null when the id is absent. Any other view type throws ClassCastException.
		EditText result = (EditText)view;
		return result;
	}

	/**
	 * Find an edittext in a View's subtree.
	 * 
	 * @param view The root view to look from.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The EditText, or ClassCastException if
	 * 		the returned object is not an EditText.
	 */
	public static EditText findEditText(View view, int id) {
		View subView = view.findViewById(id);
		// A missing id gives null. Only a wrong view type throws.
		EditText result = (EditText)subView;
		return result;
	}
	
	/**
	 * Get a string array resource from the context.
	 * 
	 * @param context The context to search in.
	 * 		May not be null.
	 * @param resid The id of the string array resource to obtain.
	 * 
	 * @return The string array (never null).
	 */
	public static String[] getStringArray2(Context context, int resid) {
		Resources resources = context.getResources();
		// An unknown id throws Resources.NotFoundException.
		String[] result = resources.getStringArray(resid);
		return result;
	}

	/**
	 * Find a button in an Activity's view hierarchy.
	 * 
	 * @param activity The activity to look in.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The button in, or ClassCastException if
	 * 		the returned object is not a Button.
	 */
	public static Button findButton(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Null when the id is absent. A non-Button view throws ClassCastException.
		Button result = (Button)view;
		return result;
	}

	/**
	 * Find a button in an View's subtree.
	 * 
	 * @param view The root view to look from.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The button in, or ClassCastException if
	 * 		the returned object is not a Button.
	 */
	public static Button findButton(View view, int id) {
		View subView = view.findViewById(id);
		// A missing id gives null; the cast passes null through.
		Button result = (Button)subView;
		return result;
	}

	/**
	 * Find a toggle button in an Activity's view hierarchy.
	 * 
	 * @param activity The activity to look in.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The ToggleButton in, or ClassCastException if
	 * 		the returned object is not a ToggleButton.
	 */
	public static ToggleButton findToggleButton(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Null when the id is absent. A plain Button or other view throws ClassCastException.
		ToggleButton result = (ToggleButton)view;
		return result;
	}

	/**
	 * Find a LinearLayout in an View's subtree.
	 * 
	 * @param view The root view to look from.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The LinearLayout in, or ClassCastException if
	 * 		the returned object is not a LinearLayout.
	 */
	public static LinearLayout findLinearLayout(View view, int id) {
		View subView = view.findViewById(id);
		// A missing id gives null. Subclasses of LinearLayout pass the cast.
		LinearLayout result = (LinearLayout)subView;
		return result;
	}

	/**
	 * Find a LinearLayout in an Activity's view hierarchy.
	 * 
	 * @param activity The activity to look in.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The LinearLayout in, or ClassCastException if
	 * 		the returned object is not a LinearLayout.
	 */
	public static LinearLayout findLinearLayout(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Null when the id is absent. Subclasses of LinearLayout also pass.
		LinearLayout result = (LinearLayout)view;
		return result;
	}

	/**
	 * Find a CheckBox in an View's subtree.
	 * 
	 * @param view The root view to look from.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The CheckBox in, or ClassCastException if
	 * 		the returned object is not a CheckBox.
	 */
	public static CheckBox findCheckBox(View view, int id) {
		Object subView = view.findViewById(id);
		// Held as Object, the cast still gives null for a missing id and throws only for other
		// types.
		CheckBox result = (CheckBox)subView;
		return result;
	}

	/**
	 * Find a CheckBox in an Activity's view hierarchy.
	 * 
	 * @param activity The activity to look in.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The CheckBox in, or ClassCastException if
	 * 		the returned object is not a CheckBox.
	 */
	public static CheckBox findCheckBox(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Null when the id is absent. A non-CheckBox view throws ClassCastException.
		CheckBox result = (CheckBox)view;
		return result;
	}
	
	/**
	 * Find a ExpandableListView in an View's subtree.
	 * 
	 * @param view The root view to look from.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The ExpandableListView in, or ClassCastException if
	 * 		the returned object is not a ExpandableListView.
	 */
	public static ExpandableListView findExpandableListView(View view, int id) {
		View subView = view.findViewById(id);
		// A missing id gives null; the cast passes null through.
		ExpandableListView result = (ExpandableListView)subView;
		return result;
	}

	/**
	 * Find a ListView in an View's subtree.
	 * 
	 * @param view The root view to look from.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The ListView in, or ClassCastException if
	 * 		the returned object is not a ListView.
	 */
	public static ListView findListView(View view, int id) {
		View subView = view.findViewById(id);
		// A missing id gives null. An ExpandableListView also passes, since it extends ListView.
		ListView result = (ListView)subView;
		return result;
	}

	/**
	 * Find a TableLayout in an Activity's view hierarchy.
	 * 
	 * @param activity The activity to look in.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The TableLayout in, or ClassCastException if
	 * 		the returned object is not a TableLayout.
	 */
	public static TableLayout findTableLayout(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Null when the id is absent. Other view types throw ClassCastException.
		TableLayout result = (TableLayout)view;
		return result;
	}

	/**
	 * Find a ScrollView in an Activity's view hierarchy.
	 * 
	 * @param activity The activity to look in.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The ScrollView in, or ClassCastException if
	 * 		the returned object is not a ScrollView.
	 */
	public static ScrollView findScrollView(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Null when the id is absent. Other view types throw ClassCastException.
		ScrollView result = (ScrollView)view;
		return result;
	}

	/**
	 * Find a spinner in an View's subtree.
	 * 
	 * @param view The root view to look from.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The Spinner in, or ClassCastException if
	 * 		the returned object is not a Spinner.
	 */
	public static Spinner findSpinner(View view, int id) {
		View subView = view.findViewById(id);
		// A missing id gives null; the cast passes null through.
		Spinner result = (Spinner)subView;
		return result;
	}
	
	/**
	 * Find an ExpandableListView in an Activity's view hierarchy.
	 * 
	 * @param activity The activity to look in.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The ExpandableListView in, or ClassCastException if
	 * 		the returned object is not an ExpandableListView.
	 */
	public static ExpandableListView findExpandableListView(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Null when the id is absent. Other view types throw ClassCastException.
		ExpandableListView result = (ExpandableListView)view;
		return result;
	}

	/**
	 * Find a ListView in an Activity's view hierarchy.
	 * 
	 * @param activity The activity to look in.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The ListView in, or ClassCastException if
	 * 		the returned object is not a ListView.
	 */
	public static ListView findListView(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Null when the id is absent. An ExpandableListView also passes the cast.
		ListView result = (ListView)view;
		return result;
	}

	/**
	 * Find a WebView in an Activity's view hierarchy.
	 * 
	 * @param activity The activity to look in.
	 * @param id The id of the item to fetch.
	 * 
	 * @return The WebView in, or ClassCastException if
	 * 		the returned object is not a WebView.
	 */
	public static WebView findWebView(Activity activity, int id) {
		View view = activity.findViewById(id);
		// Null when the id is absent. Other view types throw ClassCastException.
		WebView result = (WebView)view;
		return result;
	}
}
