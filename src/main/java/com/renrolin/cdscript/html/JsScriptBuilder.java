/*
 * Generates the client-side JavaScript of a calculation form as text appended to a caller's
 * StringBuffer, one member function at a time on an object whose name the caller passes as
 * inLocalName. The emitted functions call each other by short names: e runs m, m reads inputs
 * through p (which parses each value with a) and then either calls s directly or hands a parameter
 * string to ar, whose callback calls s; s writes outputs through a, t and d. r, at and h handle
 * rendering, trigger variables and hiding result rows. Several methods write only the start or end
 * of a function, so their calls must be ordered: appendCollectInputs before appendSubmitHandler,
 * appendSetOutputs before appendStatusMessage, appendReadValue, appendFallbackBranch and
 * appendFormatEnd in that order, and appendSetValue before appendBlockEnd. Instances are obtained
 * per locale through a shared cache, and the locale only selects the localized texts escaped into
 * the script.
 */
package com.renrolin.cdscript.html;

import com.renrolin.cdscript.MarkupRenderer;
import com.renrolin.cdscript.ModelSpec;
import com.renrolin.cdscript.PlaceholderRegistry;
import com.renrolin.cdscript.StringEscaper;
import com.renrolin.cdscript.res.ScriptRes;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class JsScriptBuilder {
   /**
    * Static, so every caller of forLocale goes through the same cache and factory.
    */
   private static final LocaleCache cache = new LocaleCache();
   private static final LocaleFactory factory = new ScriptLocaleFactory();
   /**
    * Set once by the constructor and read only to pick the ScriptRes bundle for localized texts
    * and to pass to MarkupRenderer.
    */
   private Locale locale = null;
   /**
    * Package-private: code outside this package obtains instances through forLocale.
    */
   JsScriptBuilder(Locale locale) {
      this.locale = locale;
   }
   /**
    * Synchronized on the class, so concurrent lookups in the static cache are serialized; the cast
    * expects the cache to hold a JsScriptBuilder for the locale.
    */
   public static synchronized JsScriptBuilder forLocale(Locale inLocale) {
      return (JsScriptBuilder) cache.get(inLocale, factory);
   }
   /**
    * Emits the middle of function a opened by appendReadValue: in input mode a defined string is
    * parsed with n and stored in v[n], then the input branch closes and the output branch starts
    * by returning undefined for an undefined value. appendFormatEnd must follow to close the
    * branch and the function.
    */
   public void appendFallbackBranch(StringBuffer inBuffer) {
      inBuffer.append("v[n]=this.n(s);");
      inBuffer.append("}else{");
      inBuffer.append("if(s==undefined){return undefined;}");
   }
   /**
    * Emits the rest of function m after appendCollectInputs and closes it. Model type 0 computes
    * locally and passes v to s at once. Types 1 and 2 disable both buttons, send the numeric
    * inputs to the address from the model through ar and handle the reply in a callback; the third
    * argument of ar is true for type 2 and false for type 1. Any other type throws
    * RuntimeException after part of the script has already been appended to inBuffer.
    */
   public void appendSubmitHandler(StringBuffer inBuffer, PlaceholderRegistry inRegistry, String inRef, ModelSpec inModel) {
      Set fields = inRegistry.getNames();
      Set patterns = inRegistry.getPatternKeys();
      if(inModel.getType() == 0) {
         // Names that are pattern keys are left as they are; every other name joins one chained
         // assignment, so names a and b give v["a"]=v["b"]=undefined;, which s then sees as having
         // no output value.
         boolean assign = false;
         Iterator iterator = fields.iterator();
         while(iterator.hasNext()) {
            String field = (String)iterator.next();
            if(!patterns.contains(field)) {
               inBuffer.append("v[\"");
               inBuffer.append(field);
               inBuffer.append("\"]=");
               assign = true;
            }
         }
         // The closing value is only needed when a chain was written; if every name is a pattern
         // key nothing precedes it.
         if(assign) {
            inBuffer.append("undefined;");
         }
         // o is the same object as v, and s receives the raw inputs i alongside it.
         inBuffer.append("var o=v;");
         inBuffer.append("this.s(i,o);");
      }
      else {
         // disable the buttons while the request runs
         inBuffer.append("this.fz(this.g(\"");
         // Value -1 makes fz disable the element and show the text chosen for -1 in it; the
         // callback re-enables both with 0.
         inBuffer.append(inRef);
         inBuffer.append("_ok_bt\"),-1);");
         inBuffer.append("this.fz(this.g(\"");
         inBuffer.append(inRef);
         inBuffer.append("_rs_bt\"),-1);");
         // parameter assembly
         inBuffer.append("var p=[];");
         // Only keys not starting with & whose values are numbers or numeric strings are sent, and
         // the value stored under "&"+key is preferred when present, so i={x:3,"&x":"a b"} sends
         // x=a%20b. Inputs left NaN by p are not sent.
         inBuffer.append("for(var e in i){");
         inBuffer.append("if(e.charAt(0)!=\"&\"&&!isNaN(i[e])){");
         inBuffer.append("p.push(e+\"=\"+encodeURIComponent");
         inBuffer.append("(i[\"&\"+e]!=undefined?i[\"&\"+e]:i[e]));");
         inBuffer.append("}");
         inBuffer.append("}");
         // Joined into a string such as x=3&y=4, which is empty when no key qualifies.
         inBuffer.append("p=p.join(\"&\");");
         // ajax request
         inBuffer.append("var ts=this;");
         // ts keeps the object for the callback, where this no longer refers to it.
         inBuffer.append("this.ar(\"");
         inBuffer.append(inModel.getValue());
         inBuffer.append("\",p,");
         if(inModel.getType() == 2) {
            inBuffer.append("true");
         }
         else if(inModel.getType() == 1) {
            inBuffer.append("false");
         }
         else {
            throw new RuntimeException();
         }
         // The callback re-enables both buttons at its end whatever the outcome, because every
         // error inside is caught and alerted first.
         inBuffer.append(",function(r,t){");
         inBuffer.append("try{");
         // A status r of 0 counts as success; any other value throws the localized text followed
         // by r.
         inBuffer.append("if(r==0){");
         inBuffer.append("var j;");
         // The reply is parsed with JSON.parse when the browser provides it and with eval
         // otherwise; a parse failure or a non-object result leaves j as {}, which falls into the
         // failure branch and throws j.exception, then undefined.
         inBuffer.append("try{j=(!!JSON&&!!JSON.parse)?JSON.parse(t):eval(\"(\"+t+\")\");}");
         inBuffer.append("catch(e){}if(typeof j!=\"object\"){j={};}");
         inBuffer.append("if(j.success){");
         inBuffer.append("if(j.data){");
         // The output map of the reply becomes v, with the summary stored under "#sm", the key s
         // excludes from value routing. A success reply without data does nothing but re-enable
         // the buttons.
         inBuffer.append("var v=j.data.output;");
         inBuffer.append("if(!v){v={};}");
         inBuffer.append("v[\"#sm\"]=j.data.summary;");
         boolean assign = false;
         Iterator iterator = fields.iterator();
         while(iterator.hasNext()) {
            String field = (String)iterator.next();
            if(!patterns.contains(field)) {
               inBuffer.append("v[\"");
               inBuffer.append(field);
               inBuffer.append("\"]=");
               assign = true;
            }
         }
         if(assign) {
            inBuffer.append("undefined;");
         }
         inBuffer.append("var o=v;");
         inBuffer.append("ts.s(i,o);");
         inBuffer.append("}");
         // When success is false and the reply flags the model as outdated, od and odm are set, so
         // every later call of m throws odm before reading inputs.
         inBuffer.append("}else");
         inBuffer.append("{if(j.exception&&j.outdated)");
         inBuffer.append("{ts.od=true;ts.odm=j.exception;}throw j.exception;}");
         inBuffer.append("}else{throw ");
         StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS64"));
         inBuffer.append("+r;}");
         inBuffer.append("}catch(e){alert(e);}");
         inBuffer.append("ts.fz(ts.g(\"");
         inBuffer.append(inRef);
         inBuffer.append("_ok_bt\"),0);");
         inBuffer.append("ts.fz(ts.g(\"");
         inBuffer.append(inRef);
         inBuffer.append("_rs_bt\"),0);");
         inBuffer.append("});");
      }
      // Closes function m, opened by appendCollectInputs.
      inBuffer.append("};");
   }
   /**
    * g is the shorthand the other emitted functions use to look up elements by id.
    */
   public void appendGetElementById(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("g");
      inBuffer.append("=function(i){return document.getElementById(i);};");
   }
   /**
    * Opens function m, which appendSubmitHandler finishes. It first throws the stored odm once a
    * reply has marked the model outdated, then reads inputs with p (q left undefined, so a bad
    * input throws with its label) and passes them to v.
    */
   public void appendCollectInputs(StringBuffer inBuffer, String inLocalName, PlaceholderRegistry inRegistry, ModelSpec inModel) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("m");
      inBuffer.append("=function(){");
      inBuffer.append("if(this.od){throw this.odm;}");
      inBuffer.append("var i=this.p();this.v(i);");
      // For the local model only, v starts as a copy of each registered name's input, e.g. names x
      // and y give var v={"x":i["x"],"y":i["y"]};, and an empty registry gives var v={};.
      if(inModel.getType() == 0) {
         inBuffer.append("var v={");
         Iterator iterator = inRegistry.getNames().iterator();
         while(iterator.hasNext()) {
            String name = (String)iterator.next();
            inBuffer.append('"');
            inBuffer.append(name);
            inBuffer.append("\":i[\"");
            inBuffer.append(name);
            inBuffer.append("\"]");
            if(iterator.hasNext()) {
               inBuffer.append(',');
            }
         }
         inBuffer.append("};");
      }
   }
   /**
    * Continues function s after appendSetOutputs, using its s and h, and closes it. An empty s
    * hides the summary row; otherwise s is written as HTML, with its scripts run, into the _sm
    * element, and that row is shown and counts as a visible result. The _hr row always shows,
    * while _nr shows only when no output or summary row was made visible.
    */
   public void appendStatusMessage(StringBuffer inBuffer, String inLocalName, String inRef) {
      inBuffer.append("if(s==\"\"){");
      inBuffer.append("this.d(this.g(\"");
      inBuffer.append(inRef);
      inBuffer.append("_sm_tr\"),false);}");
      inBuffer.append("else{this.t(this.g(\"");
      inBuffer.append(inRef);
      inBuffer.append("_sm\"),s,true);");
      inBuffer.append("this.d(this.g(\"");
      inBuffer.append(inRef);
      inBuffer.append("_sm_tr\"),true);h=true;}");
      inBuffer.append("this.d(this.g(\"");
      inBuffer.append(inRef);
      inBuffer.append("_hr_tr\"),true);");
      inBuffer.append("this.d(this.g(\"");
      inBuffer.append(inRef);
      inBuffer.append("_nr_tr\"),!h);};");
   }
   /**
    * Opens function s(i,o), which merges inputs i with outputs o and writes each output named in
    * inIds into its element. It stops after declaring s as an empty string; appendStatusMessage
    * closes the function.
    */
   public void appendSetOutputs(StringBuffer inBuffer, String inLocalName, Map inIds, ModelSpec inModel, Set inAssociates) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("s");
      inBuffer.append("=function(i,o){");
      // For models other than type 0, names in inAssociates keep their text: the string goes to
      // o["&"+name] and its hash from s2n replaces o[name]. Every other output is kept only when
      // it is already a number and becomes NaN otherwise, so a reply value "12" turns into NaN
      // unless its name is an associate.
      if(inModel.getType() != 0) {
         // route associated outputs
         inBuffer.append("var l={");
         if(inAssociates != null && !inAssociates.isEmpty()) {
            Iterator iterator = inAssociates.iterator();
            while(iterator.hasNext()) {
               String name = (String)iterator.next();
               inBuffer.append("\"");
               inBuffer.append(name);
               inBuffer.append("\":true");
               if(iterator.hasNext()) {
                  inBuffer.append(",");
               }
            }
         }
         inBuffer.append("};");
         // Keys are copied into p first, skipping the summary, so the "&" keys the loop below adds
         // to o are never visited.
         inBuffer.append("var p={};");
         inBuffer.append("for(var e in o){");
         inBuffer.append("if(e!=\"#sm\"){");
         inBuffer.append("p[e]={};");
         inBuffer.append("}");
         inBuffer.append("}");
         inBuffer.append("for(var e in p){");
         // Undefined outputs are skipped and stay undefined.
         inBuffer.append("if(o[e]==undefined){continue;}");
         inBuffer.append("if(l[e]){");
         inBuffer.append("o[\"&\"+e]=String(o[e]);");
         inBuffer.append("o[e]=this.s2n(String(o[e]));");
         inBuffer.append("}else{");
         inBuffer.append("o[e]=(typeof o[e])==\"number\"?o[e]:NaN;");
         inBuffer.append("}");
         inBuffer.append("}");
      }
      // merge inputs and outputs
      inBuffer.append("var v={};");
      // Defined outputs override inputs of the same name; the merged v is passed to a for each
      // output.
      inBuffer.append("for(var e in i){if(i[e]!=undefined){v[e]=i[e];}}");
      inBuffer.append("for(var e in o){if(o[e]!=undefined){v[e]=o[e];}}");
      inBuffer.append("var h=false;var m={");
      // m maps each output name to its element id, in the key order of inIds.
      Iterator iterator = inIds.keySet().iterator();
      while(iterator.hasNext()) {
         String name = (String)iterator.next();
         String ref = (String)inIds.get(name);
         inBuffer.append('"');
         inBuffer.append(name);
         inBuffer.append("\":\"");
         inBuffer.append(ref);
         inBuffer.append('"');
         if(iterator.hasNext()) {
            inBuffer.append(',');
         }
      }
      inBuffer.append("};for(var e in m)");
      // In output mode a returns undefined for an undefined value, which hides the row id+"_tr";
      // any other result is written with t, with no third argument, so as text unless it is a
      // formatted number, and sets h.
      inBuffer.append("{var r=this.a(false,o[e],e,v);if(r==undefined){");
      inBuffer.append("this.d(this.g(m[e]+\"_tr\"),false);}");
      inBuffer.append("else{this.t(this.g(m[e]),r);");
      inBuffer.append("this.d(this.g(m[e]+\"_tr\"),true);h=true;}}");
      inBuffer.append("var s=\"\";");
   }
   /**
    * Emits r(z), which prepares the form after it is drawn: it writes inAutoVars into element
    * values, coordinates trigger scripts, shows and hides output rows and finally hides the result
    * rows with h. z gates each automatic submit.
    */
   public void appendRender(StringBuffer inBuffer, String inLocalName, Map inAutoVars, String inRef, Map inTriggers, boolean inSubmit, Set inShowIds, Set inHideIds) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("r");
      inBuffer.append("=function(z){var m={");
      // Values are written with String.valueOf and not quoted, so each must already be a script
      // literal; a Java null appears as the script value null.
      Iterator iterator = inAutoVars.keySet().iterator();
      while(iterator.hasNext()) {
         String id = (String)iterator.next();
         Object value = inAutoVars.get(id);
         inBuffer.append('"');
         inBuffer.append(id);
         inBuffer.append("\":");
         inBuffer.append(String.valueOf(value));
         if(iterator.hasNext()) {
            inBuffer.append(',');
         }
      }
      inBuffer.append("};for(var e in m){this.g(e).value=m[e];}");
      // With no triggers a submit is scheduled only when inSubmit and z both hold; setTimeout with
      // 0 runs it after r returns.
      if(inTriggers.isEmpty()) {
         if(inSubmit) {
            // auto submit
            inBuffer.append("var ts=this;");
            inBuffer.append("if(z){setTimeout(function(){ts.e();},0);}");
         }
      }
      else {
         // post-rendering trigger and auto submit
         inBuffer.append("var ts=this;");
         // In this branch arp starts as just the input parameter name, and both buttons stay
         // disabled until every trigger has reported through arf.
         inBuffer.append("var arp=\"nk_input_var=\";");
         inBuffer.append("this.fz(this.g(\"");
         inBuffer.append(inRef);
         inBuffer.append("_ok_bt\"),-1);");
         inBuffer.append("this.fz(this.g(\"");
         inBuffer.append(inRef);
         inBuffer.append("_rs_bt\"),-1);");
         inBuffer.append("var ns={");
         iterator = inTriggers.keySet().iterator();
         while(iterator.hasNext()) {
            String name = (String)iterator.next();
            inBuffer.append('"');
            inBuffer.append(name);
            inBuffer.append("\":null");
            if(iterator.hasNext()) {
               inBuffer.append(',');
            }
         }
         inBuffer.append("};");
         // arf(n,d) stores d; once no entry is null (undefined counts too) both buttons are
         // re-enabled. With inSubmit the auto submit also needs every entry truthy, so a trigger
         // reporting false or 0 re-enables the buttons but blocks the submit.
         inBuffer.append("var arf=function(n,d){");
         inBuffer.append("ns[n]=d;");
         inBuffer.append("var p=true;");
         inBuffer.append("for(var e in ns){if(ns[e]==null){p=false;break;}}");
         inBuffer.append("if(p){");
         inBuffer.append("ts.fz(ts.g(\"");
         inBuffer.append(inRef);
         inBuffer.append("_ok_bt\"),0);");
         inBuffer.append("ts.fz(ts.g(\"");
         inBuffer.append(inRef);
         inBuffer.append("_rs_bt\"),0);");
         inBuffer.append("}");
         if(inSubmit) {
            // auto submit
            inBuffer.append("var q=true;");
            inBuffer.append("for(var e in ns){if(!ns[e]){q=false;break;}}");
            inBuffer.append("if(q){if(z){setTimeout(function(){ts.e();},0);}}");
         }
         inBuffer.append("};");
         // The trigger scripts are appended verbatim after arp, ns and arf are declared, so they
         // run inside r with those in scope; they come from inTriggers.values() while ns uses
         // keySet().
         iterator = inTriggers.values().iterator();
         while(iterator.hasNext()) {
            String script = (String)iterator.next();
            inBuffer.append(script);
         }
      }
      // Rows in inShowIds are shown and those in inHideIds hidden through their id+"_tr" element;
      // a null or empty set emits nothing.
      if(inShowIds != null && !inShowIds.isEmpty()) {
         // show outputs
         inBuffer.append("var n=[");
         iterator = inShowIds.iterator();
         while(iterator.hasNext()) {
            String id = (String)iterator.next();
            inBuffer.append('"');
            inBuffer.append(id);
            inBuffer.append('"');
            if(iterator.hasNext()) {
               inBuffer.append(',');
            }
         }
         inBuffer.append("];");
         inBuffer.append("for(var i=0;i<n.length;i++){this.d(this.g(n[i]+\"_tr\"),true);}");
      }
      if(inHideIds != null && !inHideIds.isEmpty()) {
         // hide outputs
         inBuffer.append("var o=[");
         iterator = inHideIds.iterator();
         while(iterator.hasNext()) {
            String id = (String)iterator.next();
            inBuffer.append('"');
            inBuffer.append(id);
            inBuffer.append('"');
            if(iterator.hasNext()) {
               inBuffer.append(',');
            }
         }
         inBuffer.append("];");
         inBuffer.append("for(var i=0;i<o.length;i++){this.d(this.g(o[i]+\"_tr\"),false);}");
      }
      // hide result bars
      inBuffer.append("this.h();");
      // Closes r; the h() call before it runs after both lists, so rows h covers end hidden even
      // if listed in inShowIds.
      inBuffer.append("};");
   }
   /**
    * Emits at(n), called with a variable name n. It always hides the result rows first; with no
    * auto triggers that is all it does.
    */
   public void appendAutoTrigger(StringBuffer inBuffer, String inLocalName, Map inAutoTriggers, boolean inSubmit) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("at");
      inBuffer.append("=function(n){");
      inBuffer.append("this.h();");
      if(inAutoTriggers == null || inAutoTriggers.isEmpty()) {
         inBuffer.append("};");
         return;
      }
      // only react to the listed trigger variables
      Iterator iterator = inAutoTriggers.keySet().iterator();
      // Builds a guard that returns unless n is a trigger name, e.g. keys x and y give
      // if(n!="x"&&n!="y"){return;}.
      inBuffer.append("if(");
      while(iterator.hasNext()) {
         String id = (String)iterator.next();
         inBuffer.append("n!=\"");
         inBuffer.append(id);
         inBuffer.append("\"");
         if(iterator.hasNext()) {
            inBuffer.append("&&");
         }
      }
      inBuffer.append("){return;}");
      // variable trigger
      inBuffer.append("if(this.atc){if(this.atc==n){this.atm=true;}return;}");
      // While atc is set the call only notes in atm that the variable atc names changed again, and
      // stops. Otherwise inputs are read with p(true), so unreadable fields stay NaN instead of
      // throwing, and s takes the value of n.
      inBuffer.append("var v=this.p(true);");
      inBuffer.append("var s=v[n];");
      if(inSubmit) {
         // collect request parameters
         inBuffer.append("var p=[];");
         inBuffer.append("for(var e in v){");
         inBuffer.append("if(e.charAt(0)!=\"&\"&&!isNaN(v[e])){");
         inBuffer.append("p.push(e+\"=\"+encodeURIComponent");
         inBuffer.append("(v[\"&\"+e]!=undefined?v[\"&\"+e]:v[e]));");
         inBuffer.append("}");
         inBuffer.append("}");
         inBuffer.append("var ts=this;");
         // Same numeric filter and "&" preference as in the submit handler; p ["a=1"] with n "x"
         // gives a=1&nk_trigger_var=x&nk_input_var=, and an empty p gives
         // nk_trigger_var=x&nk_input_var=.
         inBuffer.append("var arp=p.join(\"&\")+(p.length==0?\"\":\"&\")");
         inBuffer.append("+\"nk_trigger_var=\"+n+\"&nk_input_var=\";");
      }
      // Each trigger script runs within at; without inSubmit, neither ts nor arp is declared
      // there.
      iterator = inAutoTriggers.values().iterator();
      while(iterator.hasNext()) {
         String script = (String)iterator.next();
         inBuffer.append(script);
      }
      inBuffer.append("};");
   }
   /**
    * Emits h(), which hides the row id+"_tr" of each id in inIds plus the _hr, _nr and _sm rows
    * for inRef.
    */
   public void appendHideResults(StringBuffer inBuffer, String inLocalName, Set inIds, String inRef) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("h");
      inBuffer.append("=function(){");
      inBuffer.append("var o=[");
      if(inIds != null) {
         Iterator iterator = inIds.iterator();
         while(iterator.hasNext()) {
            String token = (String)iterator.next();
            inBuffer.append('"');
            inBuffer.append(token);
            inBuffer.append('"');
            // Each id gets a trailing comma, which stays valid because the three fixed entries
            // always follow; a null inIds leaves just those three.
            inBuffer.append(',');
         }
      }
      inBuffer.append("\"");
      inBuffer.append(inRef);
      inBuffer.append("_hr\",\"");
      inBuffer.append(inRef);
      inBuffer.append("_nr\",\"");
      inBuffer.append(inRef);
      inBuffer.append("_sm\"];");
      inBuffer.append("for(var i=0;i<o.length;i++){this.d(this.g(o[i]+\"_tr\"),false);}");
      inBuffer.append("};");
   }
   /**
    * Emits p(q), which reads every input into a new object keyed by name. inNames fixes the order
    * of three parallel arrays, names l, element ids m from inIds and labels n from inLabels, so
    * index i is the same field in each. A name missing from either map is written as the text
    * null.
    */
   public void appendReadInputs(StringBuffer inBuffer, String inLocalName, String[] inNames, Map inIds, Map inLabels, Map inInputVars) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("p");
      inBuffer.append("=function(q){var r={};");
      inBuffer.append("var l=[");
      int size = inNames.length;
      for(int i = 0; i < size; i++) {
         inBuffer.append('"');
         inBuffer.append(inNames[i]);
         inBuffer.append('"');
         if(i != size - 1) {
            inBuffer.append(',');
         }
      }
      inBuffer.append("];");
      inBuffer.append("var m=[");
      for(int i = 0; i < size; i++) {
         String ref = (String)inIds.get(inNames[i]);
         inBuffer.append('"');
         inBuffer.append(ref);
         inBuffer.append('"');
         if(i != size - 1) {
            inBuffer.append(',');
         }
      }
      inBuffer.append("];");
      inBuffer.append("var n=[");
      for(int i = 0; i < size; i++) {
         String label = (String)inLabels.get(inNames[i]);
         inBuffer.append('"');
         inBuffer.append(label);
         inBuffer.append('"');
         if(i != size - 1) {
            inBuffer.append(',');
         }
      }
      inBuffer.append("];");
      // Each name is set to NaN first, so fields whose row is hidden, and fields that fail while q
      // is true, come back as NaN.
      inBuffer.append("for(var i=0;i<l.length;i++){");
      // reset variable
      inBuffer.append("r[l[i]]=NaN;");
      // collect input
      inBuffer.append("if(this.g(m[i]+\"_tr\").style.display==\"none\"){continue;}");
      inBuffer.append("try{var o=this.g(m[i]);");
      // A disabled input throws the localized text only when inInputVars is non-empty.
      if(!inInputVars.isEmpty()) {
         inBuffer.append("if(o.disabled){throw ");
         StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS48"));
         inBuffer.append(";}");
      }
      // In input mode a stores the parsed value in r; any throw is prefixed with the field's
      // label, unless q is true, when it is dropped.
      inBuffer.append("this.a(true,o.value,l[i],r);}");
      inBuffer.append("catch(e){if(!q){throw n[i]+e;}}");
      inBuffer.append("}return r;};");
   }
   /**
    * Ends function a: returns fmt of the value, then closes the output branch and the function
    * opened by appendReadValue.
    */
   public void appendFormatEnd(StringBuffer inBuffer) {
      inBuffer.append("return this.fmt(s);");
      inBuffer.append("}");
      inBuffer.append("};");
   }
   /**
    * Emits t(o,v,h), which writes v into element o.
    */
   public void appendSetHtml(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("t");
      inBuffer.append("=function(o,v,h){");
      // plain text unless it is a formatted number
      inBuffer.append("if(!h){");
      // Without h, only text shaped like the exponent output of fmt, such as
      // 1.5&#215;10<sup>21</sup>, goes in as HTML; anything else is added as a text node, so
      // markup in it shows literally.
      inBuffer.append("if(/^[-+\\d.]+&#215;10<sup>[-+\\d]+<\\/sup>$/.test(v)){o.innerHTML=v;}");
      inBuffer.append("else{o.innerHTML=\"\";o.appendChild(document.createTextNode(v));}");
      inBuffer.append("}else{");
      // Scripts inserted through innerHTML do not run, so the bodies of all script tags are joined
      // with newlines and passed to setTimeout to run once after the call.
      inBuffer.append("o.innerHTML=v;");
      // execute script
      inBuffer.append("var s=[];var r=/<script[^>]*>([\\S\\s]*?)<\\/script>/gi;var m;");
      inBuffer.append("while(m=r.exec(v)){s.push(m[1]);}");
      inBuffer.append("s=s.join(\"\\n\");if(s){window.setTimeout(s,0);}");
      inBuffer.append("}");
      inBuffer.append("};");
   }
   /**
    * Emits only the closing of a function, such as v opened by appendSetValue.
    */
   public void appendBlockEnd(StringBuffer inBuffer) {
      inBuffer.append("};");
   }
   public void appendInvokeSubmit(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("e");
      // e runs m and alerts any thrown value, including input errors and the outdated text.
      inBuffer.append("=function(){try{this.m();}catch(e){alert(e);}};");
   }
   /**
    * Opens a(p,s,n,v): p selects input mode, where an undefined s stores NaN under n and returns.
    * The function and this branch stay open for appendFallbackBranch and appendFormatEnd.
    */
   public void appendReadValue(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("a");
      inBuffer.append("=function(p,s,n,v){");
      inBuffer.append("if(p){");
      inBuffer.append("if(s==undefined){v[n]=NaN;return;}");
   }
   public void appendSetVisible(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("d");
      // An empty display value restores the element's default display, while none hides it.
      inBuffer.append("=function(e,s){e.style.display=s?\"\":\"none\";};");
   }
   /**
    * Emits fz(e,s): s 0 enables e, and any other value disables it and shows a localized text, one
    * for -1 and another for all other non-zero values.
    */
   public void appendSetDisabled(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("fz");
      inBuffer.append("=function(e,s){");
      inBuffer.append("e.disabled=(s!=0);");
      inBuffer.append("if(s!=0){");
      inBuffer.append("var m=(s==-1?\"");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS44"));
      inBuffer.append("\":\"");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS47"));
      inBuffer.append("\");");
      // show the message in the element
      inBuffer.append("if(e.nodeName==\"SELECT\"){");
      // A select with no options gets one so the text shows as its selected first option; a
      // non-button input shows it as its value, and buttons keep their label.
      inBuffer.append("if(e.options.length==0){");
      inBuffer.append("e.options.add(document.createElement(\"OPTION\"));}");
      inBuffer.append("e.options.item(0).text=m;e.selectedIndex=0;}");
      inBuffer.append("else if(e.nodeName==\"INPUT\"){");
      inBuffer.append("if(e.type!=\"button\"){e.value=m;}}}");
      inBuffer.append("};");
   }
   /**
    * Opens v(v) only; its body and closing come from later calls such as appendBlockEnd.
    */
   public void appendSetValue(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("v");
      inBuffer.append("=function(v){");
   }
   public void appendTimeToNumber(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("t2n");
      inBuffer.append("=function(t){");
      // Example: 01:02:03.004 gives (1*3600+2*60+3)*1000+4 = 3723004. The digits after the point
      // are a fraction of a second: 01:02:03.5 gives 3723500.
      inBuffer.append("if (!/^\\s*([01]?\\d|2[0-3])\\s*:\\s*[0-5]?\\d\\s*:");
      // The pattern allows spaces around each part, one- or two-digit fields, hours 0 to 23 and up
      // to three fraction digits; other text throws the localized message.
      inBuffer.append("\\s*[0-5]?\\d\\s*(\\.\\s*\\d{1,3}\\s*)?$/.test(t))");
      inBuffer.append("{throw ");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS33"));
      inBuffer.append(";}");
      inBuffer.append("var a=t.split(\":\");");
      inBuffer.append("var as=a[2].split(\".\");");
      inBuffer.append("return (parseInt(a[0],10)*3600+");
      inBuffer.append("parseInt(a[1],10)*60+parseInt(as[0],10))*1000+");
      // The fraction is trimmed and padded to three digits, so .04 becomes 040, that is 40;
      // parseInt skips the spaces left around the other parts.
      inBuffer.append("(as[1]!=undefined?parseInt((as[1].trim()+\"00\").substring(0,3),10):0);");
      inBuffer.append("};");
   }
   /**
    * Emits n2t, the inverse of t2n, for whole values from 0 to 86399999, the last millisecond of a
    * day; anything else gives Err.
    */
   public void appendNumberToTime(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("n2t");
      inBuffer.append("=function(n){");
      inBuffer.append("if(n!=parseInt(n)||n<0||n>86399999){return \"Err\";}");
      // Example: 3723004 gives ms 4, then 3723 seconds, so h 1, m 2, s 3 and 01:02:03.004; with ms
      // 0 the fraction is left out.
      inBuffer.append("var ms=n%1000;");
      inBuffer.append("n=Math.floor(n/1000);");
      inBuffer.append("var h=Math.floor(n/3600);");
      inBuffer.append("var m=Math.floor(n%3600/60);");
      inBuffer.append("var s=n%60;");
      inBuffer.append("return (h<10?\"0\"+h:h)+\":\"+(m<10?\"0\"+m:m)+\":\"+");
      inBuffer.append("(s<10?\"0\"+s:s)+(ms!=0?\".\"+(ms<100?\"0\":\"\")+");
      inBuffer.append("(ms<10?\"0\":\"\")+ms:\"\");");
      inBuffer.append("};");
   }
   /**
    * Emits d2n, which turns year-month-day text into milliseconds since 1970 at midnight UTC, e.g.
    * 1970-01-02 gives 86400000.
    */
   public void appendDateToNumber(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("d2n");
      inBuffer.append("=function(d){");
      inBuffer.append("if(!/^\\s*\\d{1,6}");
      inBuffer.append("\\s*-\\s*(0?[1-9]|1[0-2])");
      inBuffer.append("\\s*-\\s*(0?[1-9]|[12]\\d|3[01])\\s*$/.test(d))");
      inBuffer.append("{throw ");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS34"));
      inBuffer.append(";}");
      inBuffer.append("var a=d.split(\"-\");");
      inBuffer.append("var y=parseInt(a[0],10);");
      // Years before 1600 throw their own localized text.
      inBuffer.append("if(y<1600){throw ");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS42"));
      inBuffer.append(";}");
      inBuffer.append("var m=parseInt(a[1],10);");
      // A new Date carries the current time, hence setUTCHours(0,0,0,0); setUTCFullYear rolls an
      // impossible day into the next month, e.g. 2023-02-30 becomes March 2, so a month that no
      // longer matches throws another localized text.
      inBuffer.append("var t=new Date();");
      inBuffer.append("t.setUTCFullYear(y,m-1,parseInt(a[2],10));");
      inBuffer.append("t.setUTCHours(0,0,0,0);");
      inBuffer.append("if(t.getUTCMonth()!=m-1)");
      inBuffer.append("{throw ");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS35"));
      inBuffer.append(";}");
      inBuffer.append("return t.getTime();");
      inBuffer.append("};");
   }
   /**
    * Emits n2d, the inverse of d2n, for whole values not below the bound in its check; month and
    * day are padded to two digits, e.g. 86400000 gives 1970-01-02.
    */
   public void appendNumberToDate(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("n2d");
      inBuffer.append("=function(n){");
      inBuffer.append("if(n!=parseInt(n)||n<-11676096000000){return \"Err\";}");
      inBuffer.append("var t=new Date(n);");
      inBuffer.append("var y=t.getUTCFullYear();");
      inBuffer.append("var m=t.getUTCMonth()+1;");
      inBuffer.append("var d=t.getUTCDate();");
      inBuffer.append("return y+\"-\"+(m<10?\"0\"+m:m)+\"-\"+(d<10?\"0\"+d:d);");
      inBuffer.append("};");
   }
   /**
    * Emits dt2n for a date and time joined by spaces, checked like d2n and t2n together.
    */
   public void appendDateTimeToNumber(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("dt2n");
      inBuffer.append("=function(dt){");
      inBuffer.append("if(!/^\\s*\\d{1,6}\\s*-");
      inBuffer.append("\\s*(0?[1-9]|1[0-2])");
      inBuffer.append("\\s*-\\s*(0?[1-9]|[12]\\d|3[01])\\s+([01]?\\d|2[0-3])");
      inBuffer.append("\\s*:\\s*[0-5]?\\d\\s*:\\s*[0-5]?\\d\\s*(\\.\\s*\\d{1,3}");
      inBuffer.append("\\s*)?$/.test(dt))");
      inBuffer.append("{throw ");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS36"));
      inBuffer.append(";}");
      // Splitting on - leaves day and time in a[2]; splitting that on : and taking the digit runs
      // of its first part separates day and hour. Example: 2000-1-2 3:04:05.6 gives at ["2
      // 3","04","05.6"], dh ["2","3"], sm ["05","6"] and ms 600.
      inBuffer.append("var a=dt.split(\"-\");");
      inBuffer.append("var at=a[2].split(\":\");");
      inBuffer.append("var dh=at[0].match(/\\d+/g);");
      inBuffer.append("var sm=at[2].split(\".\");");
      inBuffer.append("var y=parseInt(a[0],10);");
      inBuffer.append("if(y<1600){throw ");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS42"));
      inBuffer.append(";}");
      inBuffer.append("var m=parseInt(a[1],10);");
      inBuffer.append("var ms=sm[1]!=undefined?parseInt((sm[1].trim()+\"00\").substring(0,3),10):0;");
      inBuffer.append("var t=new Date();");
      // The whole time is set in UTC before the month check, so an overflowing day throws just as
      // in d2n.
      inBuffer.append("t.setUTCFullYear(y,m-1,parseInt(dh[0],10));");
      inBuffer.append("t.setUTCHours(parseInt(dh[1],10),");
      inBuffer.append("parseInt(at[1],10),parseInt(sm[0],10),ms);");
      inBuffer.append("if(t.getUTCMonth()!=m-1)");
      inBuffer.append("{throw ");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS37"));
      inBuffer.append(";}");
      inBuffer.append("return t.getTime();");
      inBuffer.append("};");
   }
   /**
    * Emits n2dt, formatting like n2d with the UTC time appended, e.g. 3723004 gives 1970-01-01
    * 01:02:03.004; a zero millisecond part is left out.
    */
   public void appendNumberToDateTime(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("n2dt");
      inBuffer.append("=function(n){");
      inBuffer.append("if(n!=parseInt(n)||n<-11676096000000){return \"Err\";}");
      inBuffer.append("var t=new Date(n);");
      inBuffer.append("var y=t.getUTCFullYear();");
      inBuffer.append("var m=t.getUTCMonth()+1;");
      inBuffer.append("var d=t.getUTCDate();");
      inBuffer.append("var h=t.getUTCHours();");
      inBuffer.append("var mm=t.getUTCMinutes();");
      inBuffer.append("var s=t.getUTCSeconds();");
      inBuffer.append("var ms=t.getUTCMilliseconds();");
      inBuffer.append("return y+\"-\"+(m<10?\"0\"+m:m)+\"-\"+(d<10?\"0\"+d:d)+");
      inBuffer.append("\" \"+(h<10?\"0\"+h:h)+\":\"+(mm<10?\"0\"+mm:mm)+");
      inBuffer.append("\":\"+(s<10?\"0\"+s:s)+(ms!=0?\".\"+(ms<100?\"0\":\"\")+");
      inBuffer.append("(ms<10?\"0\":\"\")+ms:\"\");");
      inBuffer.append("};");
   }
   /**
    * Emits gp2n, which packs a position written like (1.5N,2.25W) into one number.
    */
   public void appendGeoPointToNumber(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("gp2n");
      inBuffer.append("=function(p){");
      // check for position form
      inBuffer.append("if(!/^\\s*\\(\\s*\\d+(\\.\\d+)?\\s*[NnSs]\\s*,");
      inBuffer.append("\\s*\\d+(\\.\\d+)?\\s*[EeWw]\\s*\\)\\s*$/.test(p))");
      inBuffer.append("{throw ");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS45"));
      inBuffer.append(";}");
      // parse value
      inBuffer.append("var v=p.match(/\\d+(\\.\\d+)?/g);");
      // Both parts are scaled by 1E5 and rounded; the return below packs latitude times 1E9 plus
      // 1E8 for west plus longitude, negated for south, so (1.5N,2.25W) gives
      // 150000*1E9+1E8+225000 = 150000100225000.
      inBuffer.append("var a=Number(Number(Number(v[0])*1E5).toFixed(0));");
      inBuffer.append("var n=Number(Number(Number(v[1])*1E5).toFixed(0));");
      // check for range
      inBuffer.append("if(isNaN(a)||a>90*1E5||isNaN(n)||n>180*1E5){throw ");
      // Latitude above 90 or longitude above 180 throws; scaled longitude tops out at 18000000,
      // below the 1E8 west flag, so the two never overlap.
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS46"));
      inBuffer.append(";}");
      // set components
      inBuffer.append("return (/[Ss]/.test(p)?-1:1)*(a*1E9+(/[Ww]/.test(p)?1E8:0)+n);");
      inBuffer.append("};");
   }
   /**
    * Emits n2gp, the inverse of gp2n; unreadable or out-of-range values give Err.
    */
   public void appendNumberToGeoPoint(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("n2gp");
      inBuffer.append("=function(p){");
      // check and adjust range
      inBuffer.append("var a=parseInt(parseInt(p)/1E9);var la=a/1E5;");
      inBuffer.append("if(isNaN(la)||la<-90||la>90){return \"Err\";}");
      // The whole part of p/1E9 is the signed latitude times 1E5, and the low nine digits of the
      // absolute value hold the west flag in the 1E8 place and the longitude below it. Example:
      // 150000100225000 gives a 150000, l 100225000, flag 1, so n -225000 and (1.50000N,2.25000W).
      inBuffer.append("var l=Math.abs(parseInt(p))%1E9;");
      inBuffer.append("var n=((parseInt(l/1E8)==0)?1:-1)*parseInt(l%1E8);");
      inBuffer.append("var ln=n/1E5;");
      inBuffer.append("if(isNaN(ln)||ln<-180||ln>180){return \"Err\";}");
      inBuffer.append("return \"(\"+Math.abs(la).toFixed(5)+(la<0?\"S\":\"N\")+\",\"");
      inBuffer.append("+Math.abs(ln).toFixed(5)+(ln<0?\"W\":\"E\")+\")\";");
      inBuffer.append("};");
   }
   /**
    * Emits s2n, a 32-bit hash of a string that s applies to associated outputs; an empty or
    * missing string gives -1, which n2s shows as Err.
    */
   public void appendHashToNumber(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("s2n");
      inBuffer.append("=function(s){if(!s){return -1;}");
      // For each character h is XORed with the char code, then multiplied by p modulo 2^32. The
      // product is built bit by bit because h*p can exceed 2^53 and lose low bits as a plain
      // number product.
      inBuffer.append("var p=16777619;var h=2166136261;");
      inBuffer.append("for(var i=0;i<s.length;i++){");
      inBuffer.append("h^=s.charCodeAt(i);var t=0;var o=0;");
      // For result bit j, b sums the products of bit k of p and bit j-k of h plus the carry o; bit
      // j of t is b&1 and the rest carries on. Bit 31 is read by subtracting the low 31 bits,
      // which is right whether h is the positive value of a previous round or the negative int32
      // the XOR yields.
      inBuffer.append("for(var j=0;j<32;j++){var b=0;");
      inBuffer.append("for(var k=0;k<=j;k++){");
      inBuffer.append("var pb=(k!=31)?(p>>k&1):((p-(p&0x7FFFFFFF)!=0)?1:0);");
      inBuffer.append("var hb=(j-k!=31)?(h>>j-k&1):((h-(h&0x7FFFFFFF)!=0)?1:0);b+=pb&hb;}");
      // t is built from powers of 2, so h stays between 0 and 4294967295.
      inBuffer.append("b+=o;t+=(b&1)*Math.pow(2,j);o=b>>1;}h=t;}return h;};");
   }
   /**
    * Emits n2s, which shows a whole value from 0 to 4294967295 as eight upper-case hex digits,
    * e.g. 255 gives [HASH:000000FF].
    */
   public void appendNumberToHash(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("n2s");
      inBuffer.append("=function(n){");
      inBuffer.append("if(n!=parseInt(n)||n<0||n>4294967295){return \"Err\";}");
      inBuffer.append("var v=parseInt(n,10);");
      inBuffer.append("var t=Number(v).toString(16).toUpperCase();");
      inBuffer.append("for(var i=t.length;i<8;i++){t=\"0\"+t;}");
      inBuffer.append("return \"[HASH:\"+t+\"]\";};");
   }
   /**
    * Emits n, which a uses for numeric inputs; blank text or text Number can't read throws the
    * localized text, and "0x10" gives 16.
    */
   public void appendNumberParser(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("n");
      inBuffer.append("=function(s){");
      // check form
      inBuffer.append("if(/^\\s*$/.test(s)||isNaN(s)){throw ");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS38"));
      inBuffer.append(";}");
      // parse
      inBuffer.append("return Number(s);");
      inBuffer.append("};");
   }
   /**
    * Emits f, which passes the same check as n but returns parseFloat, stopping at the first
    * unreadable character, so "0x10" passes the check and gives 0.
    */
   public void appendFloatParser(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("f");
      inBuffer.append("=function(s){");
      // check form
      inBuffer.append("if(/^\\s*$/.test(s)||isNaN(s)){throw ");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS39"));
      inBuffer.append(";}");
      // parse
      inBuffer.append("return parseFloat(s);");
      inBuffer.append("};");
   }
   /**
    * Emits i, which accepts only text whose number is whole: "1.0" gives 1, while "1.5", blank
    * text and non-numbers throw.
    */
   public void appendIntegerParser(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("i");
      inBuffer.append("=function(s){");
      // check form
      inBuffer.append("if(!/^\\s*$/.test(s)&&!isNaN(s)){");
      // parse
      inBuffer.append("var n=Number(s);");
      inBuffer.append("if(n==parseInt(n)){return n;}}");
      inBuffer.append("throw ");
      StringEscaper.appendAsciiEscaped(inBuffer, ScriptRes.getInstance(locale).getString("CS40"));
      inBuffer.append(";");
      inBuffer.append("};");
   }
   /**
    * Emits fmt, which turns a number into display text: its mantissa rounded to 11 decimals with
    * trailing zeros dropped, plain form where JavaScript prints one and HTML exponent form
    * otherwise.
    */
   public void appendNumberFormatter(StringBuffer inBuffer, String inLocalName) {
      inBuffer.append(inLocalName);
      inBuffer.append('.');
      inBuffer.append("fmt");
      inBuffer.append("=function(x){");
      inBuffer.append("if(x==undefined){return undefined;}");
      inBuffer.append("x=Number(x);");
      // rule out NaN, positive / negative infinity and zero
      inBuffer.append("if(isNaN(x)){return \"NaN\";}");
      inBuffer.append("if(!isFinite(x))");
      inBuffer.append("{if(x<0){return \"-Infinity\";}return \"Infinity\";}");
      inBuffer.append("if(x==0){return \"0\";}");
      // adjust significance to 10^-11 and remove trailing zeros from m
      inBuffer.append("var v=x.toExponential();");
      //parse mantissa m and exponent e recreating v from them
      inBuffer.append("var a=v.split(\"e\");");
      inBuffer.append("if(a.length!=2){a=v.split(\"E\");}");
      // Example: 0.1+0.2 gives 3.0000000000000004e-1; toFixed(11) gives 3.00000000000, the loop
      // trims it to 3, and Number("3e-1") prints 0.3.
      inBuffer.append("var n=Number(a[0]).toFixed(11);");
      inBuffer.append("var ed=n.length;");
      // Scanning from the end, ed moves left over zeros and stops at the first other digit;
      // reaching the point cuts it too, so 1.50000000000 becomes 1.5.
      inBuffer.append("for(var i=n.length-1;i>=0;i--){");
      inBuffer.append("var c=n.charAt(i);");
      inBuffer.append("if(c==\"0\"){ed=i;}");
      inBuffer.append("else if(c==\".\"){ed=i;break;}else{break;}");
      inBuffer.append("}");
      inBuffer.append("n=n.substring(0,ed);");
      // toString picks plain or exponent form again, so only very large or very small values reach
      // the E branch. For example, 1e21 becomes 1&#215;10<sup>21</sup>.
      inBuffer.append("v=Number(n+\"e\"+a[1]).toString();");
      // write exponent in form [-+]?[\d]
      inBuffer.append("v=v.replace(/[eE]\\+?/,\"E\");");
      // change to HTML
      inBuffer.append("if(v.indexOf(\"E\")!=-1)");
      // A + after the e is dropped and a minus kept, so 1e-7 becomes 1&#215;10<sup>-7</sup>, the
      // form t accepts as HTML.
      inBuffer.append("{v=v.replace(\"E\",\"&#215;10<sup>\")+\"</sup>\";}");
      // remove decimal for the sake of outputting integers
      inBuffer.append("var vl=v.length;");
      // Only text whose last two characters are .0 loses them.
      inBuffer.append("if(vl>2&&v.charAt(vl-2)==\".\"&&v.charAt(vl-1)==\"0\")");
      inBuffer.append("{v=v.substring(0,vl-2);}");
      inBuffer.append("return v;");
      inBuffer.append("};");
   }
   /**
    * Delegates with this builder's locale; appendText below passes none.
    */
   public void appendEscapedText(StringBuffer inBuffer, String inText) {
      MarkupRenderer.appendAjaxScript(locale, inBuffer, inText);
   }
   public void appendText(StringBuffer inBuffer, String inText) {
      MarkupRenderer.appendEscapeScript(inBuffer, inText);
   }
}
