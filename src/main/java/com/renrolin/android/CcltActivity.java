/*
 * Evaluates a text taken from the launching intent and shows either its formatted result or its
 * error message. onCreate reads the mode from the intent, then either starts a worker-thread
 * evaluation behind a waiting layout or, after a configuration change, redraws the expression and
 * error held in savedState. The evaluation reports back through a Handler wrapping
 * ResultHandlerCallback. showResult fills the calc layout and wires its buttons according to
 * isNewCalculation and isNotSaved, which also steer the back key and the options menu.
 */
package com.renrolin.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrolin.android.dialog.OptionsMenuToggle;
import com.renrolin.android.lifecycle.ActivityHelper;
import com.renrolin.android.reporting.ErrorReporter;
import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.formula4j.error.FormulaException;

public class CcltActivity extends Activity implements OnTemplateChangedListener
{
	/**
	 * True only when the intent carries no PROCESS_EXTRA_TYPE extra (see readIntentMode); it
	 * changes the button labels and listeners, the back-key handling and which menu items are
	 * visible.
	 */
	private boolean isNewCalculation = false;
	/**
	 * Only meaningful when isNewCalculation is true: set when the intent's data path lies outside
	 * the SkeletonStorage root dir, which shows the save menu item and the reject button.
	 */
	private boolean isNotSaved = false;
	/**
	 * Carried across a rotation by onRetainNonConfigurationInstance; onCreate casts it to Object[]
	 * with the expression String at index 0 and the FormulaException (null on success) at index 1.
	 */
	Object savedState = null;
	/**
	 * Result of requestWindowFeatureIfSupported, passed to setupToggle when a retained result is
	 * redrawn.
	 */
	boolean darkTheme = false;

	@Override
	public void onTemplateChanged()
	{
	}
	
	/**
	 * Swaps in the waiting layout, reveals its container after 300 ms and starts the evaluation on
	 * a worker thread. The Handler is built here, on the UI thread, so ResultHandlerCallback
	 * receives the result there together with inputText.
	 */
	private void showLoading(final String inputText)
	{
		setContentView(R.layout.activity_waiting);
        
        final LinearLayout layout = ViewFinder.findLinearLayout(this, R.id.layoutContainer);
        
		layout.postDelayed(new ShowLayoutRunnable(this, layout), 300);
		
        final Button btn = ViewFinder.findButton(this, R.id.buttonClose);
        btn.setOnClickListener(new CloseClickListener(this));
        if (this.isNewCalculation) {
        	btn.setText(R.string.ccltCloseAgain);
        }

        final Handler handler = new Handler(new ResultHandlerCallback(this, inputText));
        Thread t = AppUtil.newWorkerThread(new EvaluateRunnable(this, inputText, handler));
        t.start();
	}
	 
	/**
	 * Expects the calc layout to be set already, since every view is looked up by id. A null error
	 * takes the success path; any other value shows the error layout instead of the result.
	 */
	final void showResult(final String inputText, final String expr, final FormulaException error)
	{
		final TextView txtTitle = ViewFinder.findTextView(this, R.id.textViewTitle);
		
        txtTitle.setText(inputText);

        if (error == null)
        {
        	final CharSequence formattedExpr = AppUtil.formatScientific(expr);
        	final TextView tv2 = ViewFinder.findTextView(this, R.id.textViewText);
        	
            tv2.setGravity(Gravity.RIGHT);
            tv2.setTextSize(36.0f);
            tv2.setText(formattedExpr);
            AppUtil.hideViewInvisibleView(tv2);
            
            AppUtil.hideViewInvisible(this, R.id.viewStub);

            // the worker thread polls until the text view has been laid out
            final int[] layoutState = new int[1];
            final Handler h = new Handler(new LayoutCheckHandler(this, tv2, layoutState));
            
            new Thread(new LayoutPollRunnable(this, layoutState, tv2, h)).start();
        }
        else
        {
			final TextView viewByIdCcltErrors = ViewFinder.findTextView(this, R.id.textViewText);
			viewByIdCcltErrors.setGravity(Gravity.LEFT);
			viewByIdCcltErrors.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26.0f);
			viewByIdCcltErrors.setText(ViewFinder.getString2(this, R.string.ccltErrors));
            AppUtil.showView(this, R.id.errorLayout);

            // A null message skips the normalization and is passed to setText unchanged.
            String errorText = error.getMessage();
            if (errorText != null)
            {
	            errorText = errorText.trim();
	            final int len = errorText.length();
	            // Only whether the count is zero matters. Trimming first means "x\n" becomes "x"
	            // and then "x\n" again, while "a\nb" keeps its single break.
	            int lineBreaks = 0;
	            for (int i = 0; i < len; ++i)
	            {
	            	if (errorText.charAt(i) == '\n')
	            	{
	            		++lineBreaks;
	            	}
	            }
	            // a single-line message gets a trailing line break
	            if (lineBreaks == 0) errorText = errorText + '\n';
            }
            
            ViewFinder.findTextView(this, R.id.textViewError).setText(errorText);
            
            final ScrollView scr = ViewFinder.findScrollView(this, R.id.scrollViewError);
            // Posted so the scroll runs after the error text has been laid out.
            scr.post(new ScrollToBottomRunnable(this, scr));
        }
        
        
        // By default the action button saves and closes and takes focus; in new-calculation mode
        // its label and listener are replaced further down.
        final Button btnAction = ViewFinder.findButton(this, R.id.buttonAction);
        btnAction.setOnClickListener(new SaveAndCloseListener(this));
        btnAction.requestFocus();
        
        // The status button only appears on success, because it needs the evaluated expression.
        if (error == null) 
        {
            final Button btnCheckFormula = ViewFinder.findButton(this, R.id.buttonStatus);
            btnCheckFormula.setOnClickListener(new StatusCheckListener(this, expr));
            AppUtil.showViewVisible(btnCheckFormula);
        }
		
        final Button btnNothing = ViewFinder.findButton(this, R.id.buttonDoNothing);
        btnNothing.setOnClickListener(new ActionClickListener(this));
        // For a new calculation the action button exports instead. The do-nothing button becomes a
        // reject button when the file is not saved; otherwise it is removed from the layout.
        if (this.isNewCalculation)
        {
        	btnAction.setText(R.string.ccltCloseAgain);
        	btnAction.setOnClickListener(new ExportClickListener(this));
        	if (this.isNotSaved) {
        		btnNothing.setText(R.string.ccltReject);
        	} else {
        		AppUtil.hideGone(btnNothing);
        	}
        }
		
		ActivityHelper.attach(this);
	}
	
	/**
	 * Any PROCESS_EXTRA_TYPE value other than -1 means an existing calculation. When the extra is
	 * absent, the intent's data URI must be non-null, because its path is checked against the
	 * storage root.
	 */
	private void readIntentMode()
	{
		final Intent intent = getIntent();
		final int startFrom = intent.getIntExtra("PROCESS_EXTRA_TYPE", -1);
		if (startFrom != -1) {
			
			this.isNewCalculation = false;
			this.isNotSaved = false;
			
		} else {
			final String uri = intent.getData().getPath();
			final SkeletonStorage store = SkeletonStorage.getInstance(this);
			
			this.isNewCalculation = true;
			this.isNotSaved = store.isInRootDir(uri) ? false : true;
		}
	}
	
	/**
	 * Mode 0 takes the text straight from an extra. Mode 1 reads a file named by an extra through
	 * readNormalizedText. Every other value, including a missing extra (-1), reads the file at the
	 * intent's data path.
	 */
	private String getInputText()
	{
		final Intent intent = getIntent();
		final int startFrom = intent.getIntExtra("PROCESS_EXTRA_TYPE", -1);
		final String text;
		switch(startFrom) {
		case 0:
			text = intent.getStringExtra(AppUtil.decryptRsa((Context) this, "R6qGy1yf5XMbINqQPjDuEI2Qo5Q/kAxWsAkga0yxwK04nYcCouUZ2FLcwGA6fz3G3n15G1ZoZfxR2z7Oi4d8A8P1TP44XPM/AN9fIs5OoXqRWP2BVNh3NQfaxOks40umjXZTngutl9qo83rx9+6qB0LMDFbd3hpiLnx7ipL/8mQH5YofUhzw/vAM6dcRyvoP8D7YovpJAt925fBT05HYtwRPFiHP0LNP44MGYQ/CxmiB9BlI03HbniqLagb7Y9Z91oVb7yRgLOeRkJAwZ9Mg5rCZu7GANxrfIIXWdorsHrg3HxdsKSxwWXcxQemSJm0xfUv2OJm7EiV1L9CG28x0vQ=="));
			break;
		case 1:
			final String startFile = intent.getStringExtra(AppUtil.decryptRsa((Context) this, "Yx7l3FohWJGA7/RDtZ2hTm31RiPUMecIDI0r/yFCBT+0JOHLrKWWhQsZo+goHyJQ0lprAQ5h88NttNDTNZQEEgwGZ8F+q6/E4lLoewVGsu3BgLkMGd5wTyDl8UEy3uWBZXOD0I/ubYgxw0+YolNY96f9ht94WwkaaB5fAbMJDDUIF2ESd6mOaAkXqpICI9CL8au9dhLqvQHgpzE0KKJvnCZRgzXR0EgwWM7ksOE0mFjQEkP9026wMyER+P8tNBmnTbk3Yw7KiglHIjK7hYwJt/jFeafkkgpgs9ZpbptjZJjLXhvjRFrlFeG8S3T9MuuHdDDkOgZCh8341ZFvQ+qjqQ=="));
			final SkeletonStorage store = SkeletonStorage.getInstance(this);
			text = store.readNormalizedText(startFile);
			break;
		default:
			final String uri = intent.getData().getPath();
			final SkeletonStorage store2 = SkeletonStorage.getInstance(this);
			text = store2.readNormalizedText(uri);
			break;
		}
		return text;
	}
	
	/**
	 * Returns null for mode 0; otherwise returns the base name without its last extension, e.g.
	 * "/sdcard/calc/tax.v1.txt" gives "tax.v1" and "notes" stays "notes".
	 */
	private String getFileName()
	{
		final Intent intent = getIntent();
		final int startFrom = intent.getIntExtra("PROCESS_EXTRA_TYPE", -1);
		final String path;
		switch(startFrom) {
		case 0:
			path = null;
			break;
		case 1:
			path = intent.getStringExtra("file");
			break;
		default:
			path = intent.getData().getPath();
			break;
		}
		if (startFrom == 0) {
			return null;
		} else {
			// strip the directory and the extension
			final int slash = path.lastIndexOf('/');
			final String title;
			if (slash != -1) {
				title = path.substring(slash + 1);
			} else {
				title = path;
			}
			final int dot = title.lastIndexOf('.');
			return dot != -1 ? title.substring(0, dot) : title;
		}
	}
	
	/**
	 * The suggested directory comes from the "startFrom" extra: 1 gives _downloaded, 2 gives
	 * _scanned, and 0, missing or any other value gives _calculations. A null file name is passed
	 * as an empty string.
	 */
	final void saveResult()
	{
		final String text = this.getInputText();
		final String suggestDir;
		switch(this.getIntent().getIntExtra("startFrom", -1)) {
		case 0:
			suggestDir = "_calculations";
			break;
		case 1:
			suggestDir = "_downloaded";
			break;
		case 2:
			suggestDir = "_scanned";
			break;
		default:
			suggestDir = "_calculations";
		}
		
		final String fileName = this.getFileName();
		
		AppUtil.showCategoryPicker(this, text, suggestDir, fileName == null ? "" : fileName);
	}

	/**
	 * Compares the shown title with the last calculator text in preferences. Only when they differ
	 * and isNotInList is true is a yes/no dialog shown, and ConfirmActionListener then receives
	 * the current text. Otherwise the main screen opens with it directly.
	 */
	private void confirmSave()
	{
		final TextView tv = ViewFinder.findTextView(this, R.id.textViewTitle);
		final String currentCalculation = tv.getText().toString();
		final AppPreferences pref = AppPreferences.getInstance(this);
		final String lastCalculation = pref.getLastCalculatorText();
		if (!currentCalculation.equals(lastCalculation) && AppUtil.isNotInList(this, lastCalculation)) {
			AppUtil.showYesNoDialog(this, R.string.mainSaveError1, R.string.mainSaveError2, new ConfirmActionListener(this, currentCalculation), null);
		} else {
			AppUtil.openMain(this, currentCalculation);
		}
	}
	
	private void reloadInput()
	{
		// Cleared first, so that a rotation before a new result is stored restarts the evaluation
		// instead of redrawing the old result.
		savedState = null;
		this.showLoading(getInputText());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppUtil.checkCertNotBefore((Context) this);
		this.darkTheme = OptionsMenuToggle.requestWindowFeatureIfSupported(this);
		
		this.readIntentMode();
		final String inputText = getInputText();
		
		// Non-null only when a previous instance returned a value from
		// onRetainNonConfigurationInstance.
		savedState = getLastNonConfigurationInstance();
		
		if (savedState  == null) {
			this.showLoading(inputText);
		} else {
			Object[] saved = (Object[]) savedState;
			String expr = (String) saved[0];
			FormulaException error = (FormulaException) saved[1];
	        // The layout has to be set before showResult, which looks up its views.
	        this.setContentView(R.layout.activity_calc);
	        OptionsMenuToggle.setupToggle(this, this.darkTheme);
	        this.showResult(inputText, expr, error);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ccltmenu, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean keyDownHandled = false;
		
		// For a new calculation the back key is consumed and shows the same dialog as the exit
		// menu item, instead of finishing.
		if (this.isNewCalculation && keyCode == KeyEvent.KEYCODE_BACK) {
			keyDownHandled = true;
			AppUtil.checkAndShowDialog(this);
		} 
		else
		{
			keyDownHandled = super.onKeyDown(keyCode, event);
		}
		
		return keyDownHandled;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// menu ccltmenu
		
		boolean result = true;
		switch(item.getItemId()) {
		case R.id.ccltMenuSaveCalc:
			this.saveResult();
			break;
		case R.id.ccltMenuRenameCalc:
			this.confirmSave();
			break;
		case R.id.ccltMenuReloadInput:
			this.reloadInput();
			break;
		case R.id.ccltMenuPreferences:
			AppUtil.openSettings(this);
			break;
		case R.id.ccltMenuHelp:
			AppUtil.showHelp(this);
			break;
		case R.id.ccltMenuAbout:
			AppUtil.showAbout(this);
			break;
		case R.id.ccltMenuExit:
			AppUtil.checkAndShowDialog(this);
			break;
		default: 
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu)
	{
		// Pairs with setToggleChecked in onPrepareOptionsMenu, so the toggle is checked only while
		// the menu is open.
		OptionsMenuToggle.setToggleUnchecked(this);
		super.onOptionsMenuClosed(menu);
	}

	@Override
	protected void onPause()
	{
		// Together with startSession in onResume, each error-reporting session spans exactly one
		// resumed period.
		ErrorReporter.endSession(this);
		super.onPause();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// A new calculation offers save (only when unsaved) plus the always-visible help, about
		// and exit items; an existing one hides save and shows rename, reload and preferences.
		if (isNewCalculation) {
			menu.findItem(R.id.ccltMenuSaveCalc).setVisible(this.isNotSaved);
			menu.findItem(R.id.ccltMenuRenameCalc).setVisible(false);
			menu.findItem(R.id.ccltMenuReloadInput).setVisible(false);
			menu.findItem(R.id.ccltMenuPreferences).setVisible(false);
		} else {
			menu.findItem(R.id.ccltMenuSaveCalc).setVisible(false);
			menu.findItem(R.id.ccltMenuRenameCalc).setVisible(true);
			menu.findItem(R.id.ccltMenuReloadInput).setVisible(true);
			menu.findItem(R.id.ccltMenuPreferences).setVisible(true);
		}
		OptionsMenuToggle.setToggleChecked(this);
		return true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		ErrorReporter.startSession(this);
	}

	// with screen rotation
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Returns whatever savedState holds, including null, which makes the next onCreate
		// evaluate again.
		return savedState;
	}
}
