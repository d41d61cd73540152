package com.renrolin.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renrolin.android.dialog.OptionsMenuToggle;
import com.renrolin.android.error.AppException;
import com.renrolin.android.geo.GeoPoint;
import com.renrolin.android.geo.MapResult;
import com.renrolin.android.geo.MapService;
import com.renrolin.android.lifecycle.ActivityHelper;
import com.renrolin.android.reporting.ErrorReporter;
import com.renrolin.android.storage.AppPreferences;
import com.renrolin.android.storage.InputClassifier;
import com.renrolin.android.storage.SkeletonStorage;
import com.renrolin.android.util.AppConstants;
import com.renrolin.android.util.AppUtil;
import com.renrolin.android.util.ViewFinder;
import com.renrolin.cdscript.BindingCollector;
import com.renrolin.cdscript.PlaceholderRegistry;
import com.renrolin.cdscript.ScriptContext;
import com.renrolin.cdscript.ScriptProgram;
import com.renrolin.cdscript.error.ScriptException;
import com.renrolin.cdscript.error.types.BaseScriptException;
import com.renrolin.cdscript.error.types.EvaluationException;
import com.renrolin.cdscript.error.types.ExtendedScriptException;
import com.renrolin.cdscript.error.types.ParseStateException;
import com.renrolin.cdscript.eval.ConditionRegistry;
import com.renrolin.cdscript.eval.DataField;
import com.renrolin.cdscript.eval.Executor;
import com.renrolin.cdscript.eval.FieldConfig;
import com.renrolin.cdscript.eval.FormatConverter;
import com.renrolin.cdscript.eval.SummaryBuilder;
import com.renrolin.cdscript.eval.ValidationChecker;
import com.renrolin.cdscript.eval.ValueFormatter;
import com.renrolin.cdscript.eval.VariableBinding;
import com.renrolin.cdscript.eval.VariableContext;
import com.renrolin.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnlzActivity 
  extends Activity
  implements OnTemplateChangedListener {

  private static int cachedTextColor = 0;

  private boolean isStandalone = false;
  boolean canShare = false;
  private PlaceholderRegistry scriptContext = null;
  private Executor analysisRunner = null;
  private FieldConfig analysisInfo = null;
  String focusedField = null;
  boolean focusChanged = false;
  private Map pendingValues = null;
  private Map viewMap = null;
  private Map rowMap = null;
  private Map initialValues = null;
  Object retainedState = null;

  private boolean themeFlag = false;


  /**
   * The colour is read once from R.id.text and kept in a static field for all later instances. 0
   * marks "not read yet", so a default colour that is itself 0 would be re-read on every call.
   */
  private static int getDefaultTextColor (Activity activity) {
    if (cachedTextColor == 0) {
      TextView tv = ViewFinder.findTextView(activity, R.id.text);
      ColorStateList colors = tv.getTextColors();
      cachedTextColor = colors.getDefaultColor();
    }
    return cachedTextColor;
  }


  /**
   * Static entry point that lets other classes in the package reach showResults.
   */
  static void showResults (AnlzActivity activity, VariableContext params) {
    activity.showResults(params);
  }


  static void showRunError (AnlzActivity activity, VariableContext params, RuntimeException e) {
    activity.showRunError(params, e);
  }


  static void validateField (AnlzActivity activity, String id) {
    activity.validateField(id);
  }


  static void applyControlState (AnlzActivity activity, String id, int state) {
    activity.applyControlState(id, state);
  }


  static void updateView (AnlzActivity activity, boolean saveAvailable) {
    activity.updateView(saveAvailable);
  }


  static void setRowsVisible (AnlzActivity activity, String[] ids, boolean visible) {
    activity.setRowsVisible(ids, visible);
  }


  static void setRowVisible (AnlzActivity activity, String id, boolean visible) {
    activity.setRowVisible(id, visible);
  }


  static void setSaveOptionsVisible (AnlzActivity activity, boolean visible) {
    activity.setSaveOptionsVisible(visible);
  }


  @Override
  public void onCreate (Bundle savedState) {
    super.onCreate(savedState);

    AppUtil.checkInstallIntegrity(this);

    // Runs before any setContentView call in startAnalysis, as window features must be requested
    // before content is set.
    themeFlag = OptionsMenuToggle.requestWindowFeatureIfSupported(this);

    readIntentFlags();

    retainedState = getLastNonConfigurationInstance();

    String rulesText = readRulesText();
    startAnalysis(rulesText);
  }


  /**
   * Kick off script parsing (or reuse the previously parsed script when the
   * activity has been recreated by a configuration change).
   */
  private void startAnalysis (final String rulesText) {
    if (retainedState == null) {
      showLoadingScreen();
      // The Handler is built on the main thread, so its callback runs there while the worker
      // thread parses rulesText.
      Handler handler = new Handler(new ResultMessageCallback(this, rulesText));
      Runnable task = new FetchMessageRunnable(this, rulesText, handler);
      Thread t = AppUtil.newWorkerThread(task);
      t.start();

    } else {
      // The retained object must be an Object[] holding the ScriptProgram at [0] and the
      // BindingCollector at [1]. Reusing it skips parsing after the activity is recreated.
      final Object[] retained = (Object[]) retainedState;
      final ScriptProgram program = (ScriptProgram) retained[0];
      final BindingCollector collector = (BindingCollector) retained[1];
      loadForm(rulesText, program, collector, false);
    }
  }


  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.anlz_menu, menu);
    return true;
  }


  @Override
  public Object onRetainNonConfigurationInstance() {
    return retainedState;
  }


  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    // All four ids must resolve to a WebView in the current layout. Their layout height is set to
    // 0 before the superclass applies the new configuration.
    int [] webViewIDs = new int [] {
      R.id.title,
      R.id.results1,
      R.id.results3,
      R.id.placeholder };
    for (int id : webViewIDs) {
      WebView wv = ViewFinder.findWebView(this, id);
      ViewGroup.LayoutParams parms = wv.getLayoutParams();
      parms.height = 0;
    }
    super.onConfigurationChanged(newConfig);
  }


  @Override
  public void onTemplateChanged() {
    // nothing to do here
  }


  /**
   * checkDirty hides shown results once any input differs from the snapshot taken with the last
   * results.
   */
  final void onValueChanged (String id, boolean clear) {
    checkDirty();
    if (clear) {
      validateField(id);
    }
  }


  /**
   * While a field evaluation with focus is pending (focusedField non-null), a change to that same
   * field only sets focusChanged and changes to other fields are ignored. Otherwise the validator
   * runs on leniently parsed parameters.
   */
  void validateField (String id) {
    if (id != null) {
      ConditionRegistry validator = analysisInfo.getValidator();
      if (validator != null) {
        if (focusedField != null) {
          if (focusedField.equals(id)) {
            focusChanged = true;
          }
        } else {
          validator.apply(id, buildParameters(true), new ActionListener(this));
        }
      }
    }
  }


  private void showLoadingScreen() {
    setContentView(R.layout.loading);
    LinearLayout layout = ViewFinder.findLinearLayout(this, R.id.loadingMessage);
    Runnable addLineRunnable = new DelayedLayoutTask(this, layout);
    // The delayed task runs 300 ms after the loading screen is set.
    layout.postDelayed(addLineRunnable, 300);

    Button button = ViewFinder.findButton(this, R.id.parseFinish);
    button.setOnClickListener(new FinishClickListener2(this));
    if (isStandalone) {
      button.setText(R.string.parseMessage_goBack);
    }
  }


  /**
   * Without a fatal error, a program for which containsHere is true waits for MapService to
   * initialize and reports back through the handler before the form is shown. Every other case
   * shows the form at once.
   */
  final void loadForm (final String rulesText,
                       final ScriptProgram program,
                       final BindingCollector collector,
                       final boolean skipLoadingScreen) {
    if (! collector.hasSecondaryItems()) {
      if (program.containsHere()) {
        if (! skipLoadingScreen) {
          showLoadingScreen();
        }

        MapService service = MapService.getInstance();
        service.initialize(getApplication(), true);
        Handler handler = new Handler(new MessageCallback(this, rulesText, program, collector));
        service.setCallback(new HandlerCallbackListener(this, handler));

        return;

      } else {
        showForm(rulesText, program, collector);
        return;
      }
    }

    showForm(rulesText, program, collector);
  }



  final void showForm (final String rulesText,
                       final ScriptProgram program,
                       final BindingCollector collector) {

    setContentView(R.layout.main);
    OptionsMenuToggle.setupToggle(this, themeFlag);

    TextView textView = ViewFinder.findTextView(this, R.id.text);
    // Texts of 80 chars or fewer keep the layout's size. Longer texts shrink by one sp per 80-char
    // band: 100 gives 17sp, 200 gives 16sp, 300 gives 15sp and 400 or more gives 14sp. Exactly 160
    // falls in the 16sp band.
    final int textLength = rulesText == null ? 0 : rulesText.length();
    if (textLength > 80) {
      if (textLength < 160) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
      } else if (textLength < 240) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
      } else if (textLength < 320) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
      } else {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
      }
    }
    textView.setText(rulesText);

    // Each warning is prefixed with the verbose text and joined by newlines, with no trailing
    // newline.
    if (collector.hasPrimaryItems()) {
      TextView errView = ViewFinder.findTextView(this, R.id.errList);

      StringBuffer buffer = new StringBuffer();
      List errors = collector.getPrimaryItems();
      if (errors != null && (! errors.isEmpty())) {
        String string = ViewFinder.getString2(this, R.string.parseMessage_verboseErr);

        Iterator it = errors.iterator();
        while (it.hasNext()) {
          buffer.append(string);
          Exception err = (Exception) it.next();
          buffer.append(err.getMessage());

          if (it.hasNext()) {
            buffer.append('\n');
          }
        }
      }
      errView.setText(buffer.toString());

      AppUtil.showView(this, R.id.warningWrapper);
    }

    Button finishButton = ViewFinder.findButton(this, R.id.finish);
    finishButton.setOnClickListener(new FinishOnClickListener(this));
    finishButton.requestFocus();

    boolean autoRun;

    // The stored flag is per source key. Null means unset, "1" forces auto-run on and "0" forces
    // it off; any other value raises AppException.
    String contentFlag = AppPreferences.getInstance(this).getContentFlag(getSourceKey());
    if (! collector.hasSecondaryItems()) {

      // When unset, auto-run is on if there are warnings, and otherwise only when the collector
      // has no display text.
      if (contentFlag == null) {
        if (collector.hasPrimaryItems()) {
          autoRun = true;
        } else {
          autoRun = ! InputClassifier.getInstance().hasDisplayText(collector);
        }

      } else {

        if ("1".equals(contentFlag)) {
          autoRun = true;
        } else if ("0".equals(contentFlag)) {
          autoRun = false;
        } else {
          throw new AppException();
        }
      }

      this.scriptContext = program.getOutput();
      this.analysisRunner = collector.getPrimaryRef();
      this.analysisInfo = collector.getSecondaryRef();

      // Per-form state is cleared so the maps are rebuilt from the new field set by buildFieldRows
      // and buildTableRows.
      this.focusedField = null;
      this.focusChanged = false;
      this.pendingValues = null;
      this.viewMap = null;
      this.rowMap = null;
      this.initialValues = null;

      String name = analysisInfo.getName();
      if (StringUtils.isNotEmpty(name)) {
        TextView inputName = ViewFinder.findTextView(this, R.id.input_name);
        inputName.setText(name);
      }

      String html = analysisInfo.getTitle();
      if (StringUtils.isNotEmpty(html)) {
        WebView title = ViewFinder.findWebView(this, R.id.title);
        int defaultColor = getDefaultTextColor(this);
        int titleSize = AppUtil.spToPx(this, 18);
        AppUtil.loadHtmlContent(title, html, defaultColor, titleSize);
        AppUtil.showViewVisible(title);
      }

      // Must run before updateView, which looks up input views in the view map. buildTableRows
      // must likewise run before any showResults, which reads the row map.
      buildFieldRows();

      Button calculate = ViewFinder.findButton(this, R.id.calculate);
      calculate.setOnClickListener(new ReloadOnClickListener(this));
      Button resetButton = ViewFinder.findButton(this, R.id.reset);
      resetButton.setOnClickListener(new ToggleOnClickListener(this));

      buildTableRows();

      String placeholder = analysisInfo.getPlaceholder();
      if (StringUtils.isNotEmpty(placeholder)) {
        WebView placeholderView = ViewFinder.findWebView(this, R.id.placeholder);
        int defaultColor = getDefaultTextColor(this);
        int titleSize = AppUtil.spToPx(this, 18);
        AppUtil.loadHtmlContent(placeholderView, placeholder, defaultColor, titleSize);
        AppUtil.showView(this, R.id.placeholderContainer);
      }

      AppUtil.showView(this, R.id.calculate_ctnr);

      updateView(true);

    } else {
      // A fatal error requires a non-empty error list whose first entry is a ScriptException;
      // anything else raises AppException.
      Object o = collector.getSecondaryItems().get(0);
      if (! (o instanceof ScriptException)) {
        throw new AppException();
      }
      ScriptException e = (ScriptException) o;

      AppUtil.showView(this, R.id.parseMessage);

      TextView messageText = ViewFinder.findTextView(this, R.id.parseMessage_text);
      messageText.setText(ViewFinder.getString2(this, R.string.parseMessage_err));

      String message = e.getMessage();
      if (message != null) {
        // After trimming, a single-line message gets one trailing newline, so "x\n" becomes "x"
        // and then "x\n" again. Multi-line messages are left unchanged.
        message = message.trim();
        int messageLength = message.length();
        int nl = 0;
        for (int i = 0; i < messageLength; i++) {
          char c = message.charAt(i);
          if (c == '\n') {
            nl++;
          }
        }
        if (nl == 0) {
          message = message + '\n';
        }
      }

      TextView bodyText = ViewFinder.findTextView(this, R.id.parseMessage_body);
      bodyText.setText(message);

      ScrollView sv = ViewFinder.findScrollView(this, R.id.scroller);
      // Posted so the scroll happens after the message has been laid out.
      sv.post(new ScrollDownRunnable(this, sv));

      // A fatal parse error always leaves the save check ticked and the save options visible.
      autoRun = true;
    }

    if (! autoRun) {
      AppUtil.hideView(this, R.id.saveOptions);
    }

    CheckBox saveCheck = ViewFinder.findCheckBox(this, R.id.saveCheck);
    saveCheck.setChecked(autoRun);

    saveCheck.setOnCheckedChangeListener(new AnalysisToggleListener(this));

    Button saveButton = ViewFinder.findButton(this, R.id.save);
    saveButton.setOnClickListener(new AnalyzeClickListener(this));

    // In standalone mode the finish button goes back, and the save button either shares or is
    // removed from the layout.
    if (isStandalone) {
      finishButton.setText(R.string.parseMessage_goBack);
      finishButton.setOnClickListener(new AnalyzeClickListener2(this));
      if (canShare) {
        saveButton.setText(R.string.parseMessage_shareAnalysis);
      } else {
        AppUtil.hideGone(saveButton);
      }
    }

    ActivityHelper.attach(this);
  }


  @Override
  protected void onPause() {
    // ErrorReporter sessions are paired with pause and resume.
    ErrorReporter.endSession(this);

    super.onPause();
  }


  @Override
  protected void onResume() {
    super.onResume();

    ErrorReporter.startSession(this);
  }


  @Override
  protected void onDestroy() {
    // Balances the initialize(…, true) made in loadForm; the instance may be null here.
    MapService service = MapService.getInstance();
    if (service != null) {
      service.initialize(getApplication(), false);
    }
    super.onDestroy();
  }


  @Override
  public boolean onKeyDown (int keyCode, KeyEvent event) {
    // In standalone mode Back is consumed and goes through the same confirm dialog as Quit.
    if (isStandalone && keyCode == KeyEvent.KEYCODE_BACK) {
      AppUtil.checkAndShowDialog(this);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }


  @Override
  public void onOptionsMenuClosed(final Menu menu) {
    OptionsMenuToggle.setToggleUnchecked(this);
    super.onOptionsMenuClosed(menu);
  }


  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    if (isStandalone) {
      menu.findItem(R.id.menu_share).setVisible(canShare);
      menu.findItem(R.id.menu_rename).setVisible(false);
      menu.findItem(R.id.menu_reset).setVisible(false);
      menu.findItem(R.id.menu_settings).setVisible(false);
    } else {
      menu.findItem(R.id.menu_share).setVisible(false);
      menu.findItem(R.id.menu_rename).setVisible(true);
      menu.findItem(R.id.menu_reset).setVisible(true);
      menu.findItem(R.id.menu_settings).setVisible(true);
    }
    OptionsMenuToggle.setToggleChecked(this);
    return true;
  }


  @Override
  public boolean onOptionsItemSelected (final MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_share:
        shareAnalysis();
        return true;
      case R.id.menu_rename:
        renameAnalysis();
        return true;
      case R.id.menu_settings:
        AppUtil.openSettings(this);
        return true;
      case R.id.menu_reset:
        resetState();
        return true;
      case R.id.menu_help:
        AppUtil.showHelp(this);
        return true;
      case R.id.menu_about:
        AppUtil.showAbout(this);
        return true;
      case R.id.menu_quit:
        AppUtil.checkAndShowDialog(this);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }


  /**
   * Every result area is hidden first and then only what has content is revealed. If neither the
   * summary nor any formatter row has content, the noResults view is shown instead.
   */
  void showResults (final VariableContext params) {
    AppUtil.hideView(this, R.id.results1);
    AppUtil.hideView(this, R.id.results2);
    AppUtil.hideView(this, R.id.results3);
    AppUtil.hideView(this, R.id.noResults);

    SummaryBuilder summary = analysisInfo.getSummary();
    String html;
    boolean shown;
    if (summary != null && StringUtils.isNotEmpty(html = summary.summarize(params))) {
      WebView summaryView;
      // Position 0 puts the summary above the table (results1); any other position puts it in
      // results3.
      if (summary.getPosition() == 0) {
        summaryView = ViewFinder.findWebView(this, R.id.results1);
      } else {
        summaryView = ViewFinder.findWebView(this, R.id.results3);
      }
      AppUtil.loadHtmlContent(summaryView, html, getDefaultTextColor(this), AppUtil.spToPx(this, 20));
      AppUtil.showViewVisible(summaryView);
      shown = true;
    } else {
      shown = false;
    }

    TableLayout layout = ViewFinder.findTableLayout(this, R.id.results2);
    int childCount = layout.getChildCount();
    // All three variants of every formatter are hidden here; only variant [0] of formatters with a
    // value is shown again below.
    for (int i = 0; i < childCount; i++) {
      AppUtil.hideGone(layout.getChildAt(i));
    }

    boolean hasRows = false;
    List titles = new ArrayList();
    List values = new ArrayList();
    Map highlights = new LinkedHashMap();
    List names = java.util.Arrays.asList(params.getCurrentNames());
    ValueFormatter[] formatters = analysisInfo.getFormatters();
    if (formatters != null && formatters.length != 0) {
      for (int i = 0; i < formatters.length; i++) {
        ValueFormatter f = formatters[i];
        String id = f.getName();
        if (names.contains(id)) {
          String value = f.formatValue(params);
          if (value != null) {
            CharSequence text;
            // Input types -1 to 2 get numeric formatting; all other types show the formatter's
            // string as is.
            switch (f.getFieldType()) {
              case -1:
              case 0:
              case 1:
              case 2:
                text = AppUtil.formatScientific(value);
                break;
              default:
                text = value;
                break;
            }

            // Each result owns three row variants, see buildTableRows().
            Object rows = getRowMap().get(id);
            ViewGroup row = ((ViewGroup[]) rows)[0];
            ((TextView) row.getChildAt(1)).setText(text);
            AppUtil.showViewVisible(row.getChildAt(1));
            AppUtil.showViewVisible(row.getChildAt(2));
            AppUtil.showViewVisible(row);
            hasRows = true;

            // The long-click list holds entries like "label:\nvalue", in formatter order.
            titles.add(resolveLabel(f) + ":\n" + value);
            values.add(value);
            highlights.put(rows, new Integer(10));
          }
        }
      }
    }

    if (hasRows) {
      String[] titleArray = new String [titles.size()];
      titles.toArray(titleArray);
      layout.setOnLongClickListener(new ListLongClickListener(this, titleArray, values));
      AppUtil.showViewVisible(layout);
      shown = true;
    }

    if (! shown) {
      AppUtil.showView(this, R.id.noResults);
    }

    AppUtil.showView(this, R.id.results);

    Handler handler = new Handler(new EllipsisCheckCallback(this, highlights));
    new Thread(new LayoutChecker(this, highlights, handler)).start();

    // This snapshot is what checkDirty compares against; until the first result it is null and
    // edits never hide results.
    initialValues = collectFieldValues();
  }


  /**
   * A null exception does nothing. EvaluationException (a failed request, without a message) shows
   * a generic message, BaseScriptException subtypes show their own message, and any other
   * RuntimeException is rethrown.
   */
  void showRunError (final VariableContext params, final RuntimeException e) {
    if (e != null) {
      String message;
      if (e instanceof EvaluationException) {
        message = ViewFinder.getString2(this, R.string.evalError_generic);
      } else {
        if (! (e instanceof BaseScriptException)) {
          throw e;
        }
        message = ((BaseScriptException) e).getMessage();
      }

      boolean hasField = false;
      String fieldId;
      if (e instanceof ExtendedScriptException) {
        fieldId = ((ExtendedScriptException) e).getDetail();
        if (StringUtils.isNotEmpty(fieldId)) {
          hasField = true;
        }
      } else {
        fieldId = null;
      }

      // Only an ExtendedScriptException with a non-empty detail (the address of the script's
      // update, sent with an outdated answer) gets the dialog whose action updates the script.
      if (hasField) {
        AppUtil.showTitledYesNoDialog(this, R.string.evalError_fieldTitle, message, new ConfirmClickListener(this, fieldId), null);
      } else {
        AppUtil.showTitledTextDialog(this, R.string.evalError_title, message, null);
      }
    }
  }


  /**
   * Enables (state 0) or disables an input control. The ids "%ok" and "%rs"
   * address the calculate and reset buttons.
   */
  void applyControlState (final String id, final int state) {
    if ("%ok".equals(id)) {
      ViewFinder.findButton(this, R.id.calculate).setEnabled(state == 0);

    } else if ("%rs".equals(id)) {
      ViewFinder.findButton(this, R.id.reset).setEnabled(state == 0);

    } else {
      View view = (View) getViewMap().get(id);
      if (view != null) {
        if (view instanceof EditText) {
          EditText editText = (EditText) view;
          boolean enabled = state == 0;
          // Focusability is changed only on an actual enabled/disabled transition, so repeated
          // calls with the same state leave focus settings alone.
          if (editText.isEnabled() != enabled) {
            editText.setEnabled(enabled);
            if (enabled) {
              editText.setFocusableInTouchMode(true);
            } else {
              editText.setFocusable(false);
            }
          }

          // The parent holds the pick button created by addFieldValueView, and that button follows
          // the field's enabled state. A plain EditText row has no Button siblings.
          ViewParent parent = editText.getParent();
          if (parent != null && parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
              View child = group.getChildAt(i);
              if (child != null && child instanceof Button) {
                child.setEnabled(state == 0);
              }
            }
          }

          if (state != 0) {
            AppUtil.setTextIfChanged(editText, ViewFinder.getString2(this, state == -1 ? R.string.i_waiting : R.string.i_unavailable));
          }

        } else if (view instanceof Spinner) {
          Spinner spinner = (Spinner) view;
          spinner.setEnabled(state == 0);
          if (state != 0) {
            String text = ViewFinder.getString2(this, state != -1 ? R.string.i_unavailable : R.string.i_waiting);
            // The adapter must be an ArrayAdapter, as created by addFieldValueView. Notifications
            // are turned off so clear and add cause only the single notifyDataSetChanged below.
            // The original choices are not kept here.
            ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.add(text);
            adapter.notifyDataSetChanged();
            spinner.setSelection(0);
          }
        }
      }
    }
  }


  private void setSaveOptionsVisible (final boolean visible) {
    LinearLayout layout = ViewFinder.findLinearLayout(this, R.id.saveOptions);
    if (visible) {
      AppUtil.showViewVisible(layout);
    } else {
      AppUtil.hideGone(layout);
    }
  }


  /**
   * Parameters are built strictly here, so the first unparsable field stops the run with a dialog.
   * The checker then validates the whole set before anything asynchronous starts.
   */
  final void submit() {

    VariableContext params = null;
    try {
      params = buildParameters(false);
    } catch (ParseStateException e) {
      AppUtil.showTitledTextDialog(this, R.string.runError_title, e.getMessage(), null);
      return;
    }

    try {
      ValidationChecker check = analysisInfo.getChecker();
      if (check != null) {
        check.validate(params);
      }
    } catch (ParseStateException e) {

      AppUtil.showTitledTextDialog(this, R.string.runError_title, e.getMessage(), null);
      return;
    }

    // Both buttons are disabled for the duration of the run.
    applyControlState("%ok", -1);
    applyControlState("%rs", -1);

    ProgressDialog pgd = new ProgressDialog(this);
    pgd.setMessage(ViewFinder.getString2(this, R.string.i_calculating));
    pgd.setIndeterminate(true);
    pgd.setCancelable(false);
    // The dialog sits in a one-element array shared by the delayed show task and the result
    // callback. It is shown only after a 300 ms delay.
    final ProgressDialog[] holder = new ProgressDialog [] { pgd };

    ScrollView sb = ViewFinder.findScrollView(this, R.id.scroller);
    Runnable r = new ShowDialogTask(this, holder);
    sb.postDelayed(r, 300);

    Handler handler = new Handler(new AnalysisResultCallback(this, holder));
    this.analysisRunner.execute(params, new AnalysisErrorHandler(this, handler));
  }


  /**
   * A null ids array selects all inputs. Otherwise the ids are matched in the given order; unknown
   * ids are skipped and a repeated id adds the field twice. When nothing matches, the only action
   * is submit, and only when giveFocus is set.
   */
  final void evaluateFields (final String[] ids,
                             final VariableContext params,
                             final String focusFirst,
                             final boolean giveFocus,
                             final boolean updatingAll) {

    List fields = new ArrayList();

    DataField[] inputs = analysisInfo.getInputs();
    if (inputs != null) {
      if (ids == null) {
        for (int i = 0; i < inputs.length; i++) {
          fields.add(inputs[i]);
        }

      } else {

        for (int i = 0; i < ids.length; i++) {
          String id = ids[i];
          for (int j = 0; j < inputs.length; j++) {

            DataField input = inputs[j];
            String inputId = input.getName();
            if (inputId.equals(id)) {
              fields.add(input);
              break;
            }
          }
        }
      }
    }

    if (fields.isEmpty()) {
      if (giveFocus) {
        submit();
      }

    } else {
      DataField[] allFields = new DataField [fields.size()];
      fields.toArray(allFields);

      boolean hasFocusField = focusFirst != null;
      if (hasFocusField) {
        this.focusedField = focusFirst;
      }

      boolean hasChoices = false;
      for (int i = 0; i < allFields.length; i++) {
        DataField f = allFields[i];
        int type = f.getValueType();
        // Fields of value type 3 or 4 are disabled with the waiting state while their value is
        // read. If all fields are being updated, calculate and reset are disabled too.
        if (type == 3 || type == 4) {
          applyControlState(f.getName(), -1);
          hasChoices = true;
        }
      }
      if (hasChoices && updatingAll) {
        applyControlState("%ok", -1);
        applyControlState("%rs", -1);
      }

      Handler handler = new Handler(new FieldUpdateHandler(this, allFields, hasChoices, updatingAll, hasFocusField, giveFocus));

      for (int i = 0; i < allFields.length; i++) {
        // The field's position in allFields is passed as an Integer tag, so the shared handler can
        // tell which field's value came back.
        Integer fieldID = new Integer(i);

        // All reads share one pendingValues map, which stays alive until showForm or resetState
        // clears it.
        allFields[i].readValue(params, focusFirst,
                               new ValueResultCallback(this, handler, fieldID),
                               getPendingValues());
      }
    }
  }


  /**
   * The view map always stores the inner EditText or Spinner, never the wrapper layout.
   * setRowVisible therefore walks up to the TableRow, and applyControlState finds the pick button
   * through the EditText's parent. An input type outside -1 to 8 raises AppException.
   */
  private View addFieldValueView (final DataField field) {
    View view = null;

    switch (field.getFieldType()) {
      case -1:
      case 0:
      case 1:
      case 2: {
        EditText editText = new EditText(this);
        editText.setSingleLine();
        editText.setKeyListener(new NumericKeyListener(this));
        getViewMap().put(field.getName(), editText);
        view = editText;
        break;
      }

      case 3: {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setGravity(Gravity.CENTER_VERTICAL);

        EditText editText = new EditText(this);
        editText.setSingleLine();
        editText.setKeyListener(new DigitKeyListener(this));
        LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(
                                                                  0,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);

        paramsValue.weight = 1;
        paramsValue.rightMargin = 2;
        editText.setLayoutParams(paramsValue);
        inputLayout.addView(editText);

        Button button = new Button(this);
        button.setText(R.string.i_pick);
        button.setOnClickListener(new PickTimeOnClickListener(this, editText));
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(paramsButton);
        inputLayout.addView(button);

        getViewMap().put(field.getName(), editText);
        view = inputLayout;
        break;
      }

      case 4: {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setGravity(Gravity.CENTER_VERTICAL);

        EditText editText = new EditText(this);
        editText.setSingleLine();
        editText.setKeyListener(new DateKeyListener(this));
        LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(
                                                                  0,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);

        paramsValue.weight = 1;
        paramsValue.rightMargin = 2;
        editText.setLayoutParams(paramsValue);
        inputLayout.addView(editText);

        Button button = new Button(this);
        button.setText(R.string.i_pick);
        button.setOnClickListener(new PickDateOnClickListener(this, editText));
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(paramsButton);
        inputLayout.addView(button);

        getViewMap().put(field.getName(), editText);
        view = inputLayout;
        break;
      }

      case 5: {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setGravity(Gravity.CENTER_VERTICAL);

        EditText editText = new EditText(this);
        editText.setSingleLine();
        editText.setKeyListener(new DateTimeKeyListener(this));
        LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(
                                                                  0,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);

        paramsValue.weight = 1;
        paramsValue.rightMargin = 2;
        editText.setLayoutParams(paramsValue);
        inputLayout.addView(editText);

        Button button = new Button(this);
        button.setText(R.string.i_pick);
        button.setOnClickListener(new PickDateTimeOnClickListener(this, editText));
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(paramsButton);
        inputLayout.addView(button);

        getViewMap().put(field.getName(), editText);
        view = inputLayout;
        break;
      }

      case 6: {
        LinearLayout inputLayout = new LinearLayout(this);
        inputLayout.setGravity(Gravity.CENTER_VERTICAL);

        EditText editText = new EditText(this);
        editText.setSingleLine();
        editText.setKeyListener(new TextKeyListener(this));
        LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(
                                                                  0,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);

        paramsValue.weight = 1;
        paramsValue.rightMargin = 2;
        editText.setLayoutParams(paramsValue);
        inputLayout.addView(editText);

        Button button = new Button(this);
        button.setText(R.string.i_pick);

        String fieldName = field.getName();

        button.setOnClickListener(new ParseAndSubmitOnClickListener(this, editText, fieldName));
        LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(paramsButton);
        inputLayout.addView(button);

        getViewMap().put(field.getName(), editText);
        view = inputLayout;
        break;
      }

      case 7: {
        EditText editText = new EditText(this);
        editText.setSingleLine();
        getViewMap().put(field.getName(), editText);
        view = editText;
        break;
      }

      case 8: {
        Spinner spinner = new Spinner(this);

        String prompt = field.getLabel();
        // An empty label makes the spinner prompt fall back to the field id.
        spinner.setPrompt(StringUtils.isEmpty(prompt) ? field.getName() : prompt);

        VariableBinding[] values = field.getOptions();
        List v = new ArrayList (values == null ? 0 : values.length);
        if (values != null) {
          for (int i = 0; i < values.length; i++) {
            v.add(values[i].getName());
          }
        }

        ArrayAdapter adapter = new ArrayAdapter (this, android.R.layout.simple_spinner_item, v);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        getViewMap().put(field.getName(), spinner);
        view = spinner;
        break;
      }

      default:
        throw new AppException();
    }
    return view;
  }


  private View newTitle (final ValueFormatter f) {
    TextView title = new TextView(this);

    title.setPadding(0, 0, 5, 0);

    title.setGravity(Gravity.RIGHT);

    title.setTypeface(null, Typeface.BOLD);
    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

    title.setText(resolveLabel(f));

    return title;
  }


  private View newValue (final ValueFormatter f) {
    TextView value = new TextView(this);

    value.setSingleLine();
    value.setEllipsize(TextUtils.TruncateAt.END);

    value.setGravity(Gravity.RIGHT);

    value.setTextSize(20);

    return value;
  }



  private View newConditionalTitle (final ValueFormatter f) {
    String conditionalTitle = f.getHint();

    TextView result = new TextView(this);
    result.setPadding(5, 0, 0, 0);

    result.setGravity(Gravity.LEFT);

    result.setTypeface(null, Typeface.BOLD);
    result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

    if (StringUtils.isNotEmpty(conditionalTitle)) {
      result.setText(conditionalTitle);
    }

    return result;
  }


  private Map getPendingValues() {
    if (this.pendingValues == null) {
      this.pendingValues = new HashMap();
    }
    return pendingValues;
  }


  final Map getViewMap() {
    if (this.viewMap == null) {
      this.viewMap = new HashMap();
    }
    return viewMap;
  }


  private Map getRowMap() {
    if (this.rowMap == null) {
      this.rowMap = new HashMap();
    }
    return rowMap;
  }


  /**
   * EditText values are stored as strings and Spinner values as Integer positions. Map equality in
   * checkDirty depends on these types. Inputs without a view are left out.
   */
  private Map collectFieldValues() {
    Map s = new HashMap();
    if (analysisInfo != null) {
      DataField[] inputs = analysisInfo.getInputs();
      if (inputs != null && inputs.length != 0) {
        for (int i = 0; i < inputs.length; i++) {
          DataField f = inputs[i];
          String id = f.getName();
          Object view = getViewMap().get(id);
          if (view instanceof EditText) {
            EditText editText = (EditText) view;
            String current = editText.getText().toString();
            s.put(id, current);

          } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            int idx = spinner.getSelectedItemPosition();
            s.put(id, new Integer(idx));
          }
        }
      }
    }
    return s;
  }


  /**
   * Nothing happens before the first results are shown, because initialValues is still null.
   */
  private void checkDirty() {
    if (initialValues != null) {
      Map currentValues = collectFieldValues();
      if (! currentValues.equals(initialValues)) {
        hideResults();
      }
    }
  }


  private void hideResults() {
    AppUtil.hideView(this, R.id.results);
  }


  /**
   * Each formatter gets three row variants, added to results2 in this order: [0] a TableRow with
   * title, value and unit; [1] a line with value and unit; [2] a right-aligned unit only.
   * showResults relies on this array order and hides every child before revealing a variant.
   */
  private void buildTableRows() {
    ValueFormatter[] exts = analysisInfo.getFormatters();
    if (exts != null && exts.length != 0) {

      TableLayout layout = ViewFinder.findTableLayout(this, R.id.results2);
      for (int i = 0; i < exts.length; i++) {
        ValueFormatter f = exts[i];

        TableRow row = new TableRow(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        View title = newTitle(f);
        row.addView(title);

        View value = newValue(f);
        TableRow.LayoutParams paramsValue = new TableRow.LayoutParams(
                                                                  0,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);

        paramsValue.weight = 1;
        value.setLayoutParams(paramsValue);
        row.addView(value);

        View conditionalTitle = newConditionalTitle(f);
        row.addView(conditionalTitle);

        layout.addView(row);


        LinearLayout wrapper2 = new LinearLayout(this);
        wrapper2.setGravity (Gravity.CENTER_VERTICAL);
        View value2 = newValue(f);
        LinearLayout.LayoutParams paramsValue2 = new LinearLayout.LayoutParams(
                                                                  0,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);

        paramsValue2.weight = 1;
        value2.setLayoutParams(paramsValue2);
        wrapper2.addView(value2);

        View conditionalTitle2 = newConditionalTitle(f);
        LinearLayout.LayoutParams paramsCond = new LinearLayout.LayoutParams(
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);

        conditionalTitle2.setLayoutParams(paramsCond);
        wrapper2.addView(conditionalTitle2);

        layout.addView(wrapper2);


        LinearLayout wrapper3 = new LinearLayout(this);
        wrapper3.setGravity (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        View conditionalTitle3 = newConditionalTitle(f);
        LinearLayout.LayoutParams paramsCond2 = new LinearLayout.LayoutParams(
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);

        conditionalTitle3.setLayoutParams(paramsCond2);
        wrapper3.addView(conditionalTitle3);

        layout.addView(wrapper3);

        ViewGroup [] rows = new ViewGroup [] { row, wrapper2, wrapper3 };

        // A duplicate formatter id replaces the earlier entry, so the earlier formatter's rows
        // stay hidden in showResults.
        this.getRowMap().put(f.getName(), rows);
      }
    }
  }


  /**
   * A field's label falls back to its id. Listeners are attached only after every input view
   * exists, and layout2 is shown only when there are inputs.
   */
  private void buildFieldRows() {
    DataField[] fields = analysisInfo.getInputs();
    if (fields != null && fields.length != 0) {

      TableLayout layout = ViewFinder.findTableLayout(this, R.id.layout2);
      for (int i = 0; i < fields.length; i++) {
        DataField f = fields[i];

        TableRow row = new TableRow(this);
        row.setGravity(Gravity.CENTER_VERTICAL);

        TextView title = new TextView(this);

        title.setPadding(0, 0, 5, 0);

        title.setGravity(Gravity.RIGHT);

        title.setTypeface(null, Typeface.BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        String conditionalTitle = f.getLabel();
        if (StringUtils.isEmpty(conditionalTitle)) {
          conditionalTitle = f.getName();
        }

        title.setText(conditionalTitle);
        row.addView(title);

        View value = addFieldValueView(f);
        TableRow.LayoutParams paramsValue = new TableRow.LayoutParams(
                                                                  0,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT);

        paramsValue.weight = 1;
        value.setLayoutParams(paramsValue);
        row.addView(value);

        String choiceTitle = f.getHint();
        TextView choices = new TextView(this);
        choices.setPadding(5, 0, 0, 0);

        choices.setGravity(Gravity.LEFT);

        choices.setTypeface(null, Typeface.BOLD);
        choices.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        if (StringUtils.isNotEmpty(choiceTitle)) {
          choices.setText(choiceTitle);
        }

        row.addView(choices);

        layout.addView(row);
      }

      attachListeners();

      AppUtil.showViewVisible(layout);
    }
  }


  /**
   * Must run only once per built form: addTextChangedListener adds listeners rather than replacing
   * them, so a second call would register duplicate watchers. A field counts as validated only if
   * the validator lists its id.
   */
  private void attachListeners() {
    ConditionRegistry validator = analysisInfo.getValidator();
    Set fields;
    if (validator == null) {
      fields = null;
    } else {
      fields = validator.keys();
    }

    Iterator it = getViewMap().entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry e = (Map.Entry) it.next();
      String id = (String) e.getKey();
      boolean isValidated;
      if (fields == null) {
        isValidated = false;
      } else {
        isValidated = fields.contains(id);
      }

      Object view = e.getValue();
      if (view instanceof EditText) {
        EditText editText = (EditText) view;
        TextChangeWatcher watcher = new TextChangeWatcher(this, id, isValidated);
        editText.addTextChangedListener(watcher);

      } else if (view instanceof Spinner) {
        Spinner spinner = (Spinner) view;
        SelectionListener listener = new SelectionListener(this, id, isValidated);
        spinner.setOnItemSelectedListener(listener);
      }
    }
  }


  /**
   * Walks up from the inner control to the nearest TableRow. Ids with no view, or views with no
   * TableRow ancestor, are ignored.
   */
  void setRowVisible (final String id, boolean visible) {
    View childView = (View) getViewMap().get(id);
    if (childView != null) {
      ViewParent parentView = childView.getParent();
      while (true) {
        if (parentView == null) {
          break;
        } else if (parentView instanceof TableRow) {
          break;
        } else {
          parentView = parentView.getParent();
        }
      }

      if (parentView != null) {
        TableRow tr = (TableRow) parentView;
        if (visible) {
          AppUtil.showViewVisible(tr);
        } else {
          AppUtil.hideGone(tr);
        }
      }
    }
  }


  /**
   * Applies to every input in the view map, not only the listed ids: listed ids get the given
   * visibility and all others get the opposite. For example, updateView passes the aliases with
   * false, which hides alias rows and shows every other row. With a null array every row gets the
   * opposite of visible.
   */
  void setRowsVisible (final String[] ids, boolean visible) {
    Iterator it = getViewMap().keySet().iterator();
    while (it.hasNext()) {
      String id = (String) it.next();

      boolean hasMatch = false;

      if (ids != null) {
        for (int i = 0; i < ids.length; i++) {
          String listedId = ids[i];
          if (id.equals(listedId)) {
            hasMatch = true;
            break;
          }
        }
      }

      if (hasMatch) {
        setRowVisible (id, visible);

      } else {
        setRowVisible (id, ! visible);
      }
    }
  }


  /**
   * Returns false when the id has no view or the view has no TableRow ancestor; buildParameters
   * then leaves that input as NaN.
   */
  private boolean isRowShown (final String id) {
    View childView = (View) getViewMap().get(id);
    if (childView != null) {
      ViewParent parentView = childView.getParent();
      while (true) {
        if (parentView == null) {
          break;
        } else if (parentView instanceof TableRow) {
          break;
        } else {
          parentView = parentView.getParent();
        }
      }

      if (parentView != null) {
        TableRow tr = (TableRow) parentView;
        return AppUtil.isVisible(tr);
      }
    }
    return false;
  }


  /**
   * Only a null label falls back to the id, and an empty label is kept. Ids starting with "$" are
   * localized through the script output.
   */
  private String resolveLabel (final ValueFormatter f) {
    String result = f.getLabel();
    if (result == null) {
      result = f.getName();
      if (result.startsWith("$")) {
        result = scriptContext.localize(result);
      }
    }
    return result;
  }


  /**
   * If a save is available and the info marks input as required, the input layout is hidden. When
   * the analysis is read-only and has no inputs, evaluateFields submits at once. Alias rows end up
   * hidden and all other input rows shown.
   */
  void updateView (boolean saveAvailable) {
    if (saveAvailable && analysisInfo.isRequired()) {
      AppUtil.hideView(this, R.id.layout);
    }

    evaluateFields(null, null, null, saveAvailable && analysisInfo.isReadOnly(), true);
    setRowsVisible(analysisInfo.getAliases(), false);
    hideResults();

    ScrollView sb = ViewFinder.findScrollView(this, R.id.scroller);
    Runnable r = new ScrollToTopRunnable(this, sb);
    sb.post(r);
  }


  /**
   * Every input is first defined as NaN, so a field that is hidden, has no view content, has no
   * spinner selection or fails to parse still exists in the context as NaN. Only rows whose
   * TableRow is shown are read. With ignoreErrors true, a ParseStateException from one field is
   * dropped and the loop goes on; with false, the first bad field's exception propagates to the
   * caller.
   */
  private VariableContext buildParameters (boolean ignoreErrors) {
    VariableContext params = new VariableContext(ScriptContext.forLocale(AppConstants.scriptLocale));

    final DataField[] inputs = analysisInfo.getInputs();
    if (inputs != null && inputs.length != 0) {
      for (int i = 0; i < inputs.length; i++) {
        DataField f = inputs[i];
        String id = f.getName();
        // Defined before any other check, so later steps can rely on every input id being present
        // in params.
        params.defineValue(id, new Double(Double.NaN));

        if (isRowShown(id)) {
          View childView = (View) getViewMap().get(id);
          String content = null;
          // The enabled state is passed on as inputAvailable, so a control disabled by
          // applyControlState still reaches applyInput but is flagged as unavailable.
          boolean inputAvailable = childView.isEnabled();
          if (childView instanceof EditText) {
            EditText editText = (EditText) childView;
            content = editText.getText().toString();

          } else if (childView instanceof Spinner) {
            Spinner spinner = (Spinner) childView;
            int idx = spinner.getSelectedItemPosition();
            // Position -1 means no selection; content then stays null and the field keeps its NaN
            // default.
            if (idx != -1) {
              content = String.valueOf(idx);
            }
          }

          if (content != null) {
            if (ignoreErrors) {
              try {
                f.applyInput(params, inputAvailable, content);
              } catch (ParseStateException einner) {
                // invalid input is skipped here
              }
            } else {
              f.applyInput(params, inputAvailable, content);
            }
          }
        }
      }
    }

    return params;
  }


  /**
   * A missing PROCESS_EXTRA_TYPE extra means the activity was opened with a data URI, which must
   * then be present. Sharing is offered only for paths outside the storage root directory.
   */
  private void readIntentFlags() {
    Intent it = getIntent();
    int startFrom = it.getIntExtra("PROCESS_EXTRA_TYPE", -1);
    if (startFrom == -1) {
      Uri data = it.getData();
      final String path = data.getPath();

      SkeletonStorage storage = SkeletonStorage.getInstance(this);
      isStandalone = true;
      canShare = ! storage.isInRootDir(path);

    } else {
      isStandalone = false;
      canShare = false;
    }
  }


  /**
   * Type 0 passes the rules text directly in an extra and type 1 passes a file name in an extra;
   * in both cases the extra's key comes from AppUtil.decryptRsa. Any other type reads the data
   * URI's path from storage.
   */
  private String readRulesText() {
    Intent it = getIntent();
    int startFrom = it.getIntExtra("PROCESS_EXTRA_TYPE", -1);

    if (startFrom == 0) {
      String extra = it.getStringExtra(
        AppUtil.decryptRsa(
          this,
          "R6qGy1yf5XMbINqQPjDuEI2Qo5Q/kAxWsAkga0yxwK04nYcCouUZ2FLcwGA6fz3G3n15G1ZoZfxR2z7Oi4d8A8P1TP44XPM/AN9fIs5OoXqRWP2BVNh3NQfaxOks40umjXZTngutl9qo83rx9+6qB0LMDFbd3hpiLnx7ipL/8mQH5YofUhzw/vAM6dcRyvoP8D7YovpJAt925fBT05HYtwRPFiHP0LNP44MGYQ/CxmiB9BlI03HbniqLagb7Y9Z91oVb7yRgLOeRkJAwZ9Mg5rCZu7GANxrfIIXWdorsHrg3HxdsKSxwWXcxQemSJm0xfUv2OJm7EiV1L9CG28x0vQ=="));
      return extra;

    } else if (startFrom == 1) {
      String name = it.getStringExtra(
        AppUtil.decryptRsa(
          this,
          "Yx7l3FohWJGA7/RDtZ2hTm31RiPUMecIDI0r/yFCBT+0JOHLrKWWhQsZo+goHyJQ0lprAQ5h88NttNDTNZQEEgwGZ8F+q6/E4lLoewVGsu3BgLkMGd5wTyDl8UEy3uWBZXOD0I/ubYgxw0+YolNY96f9ht94WwkaaB5fAbMJDDUIF2ESd6mOaAkXqpICI9CL8au9dhLqvQHgpzE0KKJvnCZRgzXR0EgwWM7ksOE0mFjQEkP9026wMyER+P8tNBmnTbk3Yw7KiglHIjK7hYwJt/jFeafkkgpgs9ZpbptjZJjLXhvjRFrlFeG8S3T9MuuHdDDkOgZCh8341ZFvQ+qjqQ=="));

      return SkeletonStorage.getInstance(this).readNormalizedText(name);

    } else {
      Uri data = it.getData();
      final String path = data.getPath();

      return SkeletonStorage.getInstance(this).readNormalizedText(path);
    }
  }


  /**
   * This key selects the per-source content flag; all type-0 text shares the single key
   * "EDIT_TEXT".
   */
  final String getSourceKey() {
    Intent it = getIntent();
    int startFrom = it.getIntExtra("PROCESS_EXTRA_TYPE", -1);
    if (startFrom == 0) {
      return "EDIT_TEXT";

    } else if (startFrom == 1) {
      return it.getStringExtra("file");

    } else {
      return it.getData().getPath();
    }
  }


  /**
   * Strips the directory and the last extension: "/a/b/calc.v2.txt" gives "calc.v2" and "notes"
   * gives "notes". A name starting with its only dot, such as ".cfg", gives "". Returns null only
   * for type 0.
   */
  private String getFileBaseName() {
    Intent it = getIntent();
    int startFrom = it.getIntExtra("PROCESS_EXTRA_TYPE", -1);
    if (startFrom == 0) {
      return null;

    } else {
      String path = null;
      if (startFrom == 1) {
        path = it.getStringExtra("file");

      } else {
        Uri uri = it.getData();
        path = uri.getPath();
      }

      int sep = path.lastIndexOf('/');
      if (sep != -1) {
        path = path.substring(sep + 1);
      }

      int dot = path.lastIndexOf('.');
      if (dot == -1) {
        return path;
      }
      return path.substring(0, dot);
    }
  }


  private void renameAnalysis() {
    TextView textView = ViewFinder.findTextView(this, R.id.text);
    String expr = textView.getText().toString();

    AppPreferences prefs = AppPreferences.getInstance(this);
    String latest = prefs.getLastCalculatorText();
    // Asks before replacing stored calculator text that differs from this text and has content.
    if (! expr.equals(latest) && AppUtil.isNotInList(this, latest)) {
      AppUtil.showYesNoDialog(this, R.string.main_replaceTitle, R.string.main_replaceBody, new CancelDialogListener(this, expr), null);

    } else {
      AppUtil.openMain(this, expr);
    }
  }


  /**
   * The category comes from the "startFrom" extra; a missing or unknown value falls back to
   * "_analyses".
   */
  final void shareAnalysis() {
    String rulesText = readRulesText();

    Intent it = getIntent();
    int startFrom = it.getIntExtra("startFrom", -1);
    String suggestDir;
    switch (startFrom) {
      case 0:
      default:
        suggestDir = "_analyses";
        break;
      case 1:
        suggestDir = "_downloaded";
        break;
      case 2:
        suggestDir = "_scanned";
        break;
    }

    String name = getFileBaseName();
    boolean hasName = false;
    // The file base name wins. Otherwise a non-blank analysis name is used, and failing both an
    // empty name is passed with hasName false.
    if (name == null) {
      if (analysisInfo != null) {
        String infoName = analysisInfo.getName();
        if (StringUtils.isNotEmpty(infoName) && infoName.trim().length() != 0) {
          name = infoName;
          hasName = true;
        }
      }
    } else {
      hasName = true;
    }

    if (name == null) {
      name = "";
    }

    AppUtil.showCategoryPickerWithRules(this, rulesText, suggestDir, name, hasName);
  }


  /**
   * retainedState is cleared as well, so startAnalysis reparses instead of reusing the previous
   * program.
   */
  private void resetState() {
    scriptContext = null;
    analysisRunner = null;
    analysisInfo = null;
    focusedField = null;
    focusChanged = false;
    pendingValues = null;
    viewMap = null;
    rowMap = null;
    initialValues = null;
    retainedState = null;

    final String rulesText = readRulesText();
    startAnalysis(rulesText);
  }


  @Override
  protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
    MapService service = MapService.getInstance();
    MapResult gpsResult = service == null ? null : service.parseActivityResult(requestCode, resultCode, intent);
    // A null result means the MapService is absent or the result belongs to another request, so it
    // goes to the superclass.
    if (gpsResult == null) {
      super.onActivityResult(requestCode, resultCode, intent);

    } else {
      GeoPoint point = gpsResult.getPoint();
      // A missing or zero point is ignored. The target field is the one named by the result and
      // must be an EditText.
      if (point != null && point.isNonZero()) {
        String name = gpsResult.getName();
        EditText editText = (EditText) getViewMap().get(name);
        if (editText != null) {
          final ScriptContext c = ScriptContext.forLocale(AppConstants.scriptLocale);
          FormatConverter format = FormatConverter.forSession(c);
          String value = format.formatGeo(GeoPoint.encode(point));
          AppUtil.setTextIfChanged(editText, value);
        }
      }
    }
  }
}
