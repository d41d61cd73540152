/*
 * Builds, for one locale, the built-in set of formula functions, operators and constants; each is
 * defined by a short JavaScript body that refers to its operands as $0, $1 and so on. Instances
 * come from getInstance, which goes through a shared LocaleCache backed by BuiltinLibraryFactory.
 * Each getter fills its inherited field on the first call and returns that same array on later
 * calls. Logical functions treat any nonzero value as true and return 1 or 0. Date functions treat
 * values as integer millisecond counts and read them with UTC getters.
 */
package com.renrolin.formula4j;

import com.renrolin.common.StringUtils;
import com.renrolin.common.locale.LocaleCache;
import com.renrolin.common.locale.LocaleFactory;
import com.renrolin.formula4j.config.FormulaGlobalConfig;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 内置公式库.
 */
public class BuiltinFormulaLibrary extends Library {
    /**
     * One cache for all locales; together with localeFactory it backs getInstance.
     */
    private static final LocaleCache cache = new LocaleCache();
    private static final LocaleFactory localeFactory = new BuiltinLibraryFactory();

    // 命名空间脚本，为null时不为函数、运算符和常量设置脚本
    private static final String nameSpace = null;

    /**
     * Passed to every function, operator and constant this instance creates, so they all share its
     * locale.
     */
    private Locale locale = null;

    /**
     * Package-private, so code outside the package gets instances through getInstance, which
     * builds them via BuiltinLibraryFactory.
     */
    BuiltinFormulaLibrary(Locale locale) {
        this.locale = locale;
    }

    /**
     * Synchronized on the class, so concurrent lookups run one at a time; the cast holds because
     * localeFactory only creates BuiltinFormulaLibrary objects.
     */
    public static synchronized BuiltinFormulaLibrary getInstance(Locale locale) {
        return (BuiltinFormulaLibrary) cache.get(locale, localeFactory);
    }

    @Override
    public Function[] getFunctions() {
        // Built once per instance on the first call; later calls return the same array object, so
        // every caller sees any change made to it.
        if (functions == null) {
            // Entries are collected in a list first because the final array size is only known
            // after all of them are added.
            List<CustomFunction> list = new LinkedList<CustomFunction>();

            CustomFunction f;

            //数值函数
            f = new CustomFunction(locale);
            // Each entry gets a name, an operand count and a JavaScript body in which $0, $1 and
            // so on stand for the operands in call order.
            f.setName("pow");
            f.setOperandCount(2);
            f.setBody("return Math.pow($0,$1);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("exp");
            f.setOperandCount(1);
            f.setBody("return Math.exp($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("ln");
            f.setOperandCount(1);
            f.setBody("return Math.log($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("log");
            f.setOperandCount(2);
            // $0 is the base and $1 the value, so log(2,8) computes ln 8 / ln 2, about 3.
            f.setBody("return Math.log($1)/Math.log($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("log2");
            f.setOperandCount(1);
            f.setBody("return Math.log($0)/Math.log(2);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("log10");
            f.setOperandCount(1);
            f.setBody("return Math.log($0)/Math.log(10);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("sqrt");
            f.setOperandCount(1);
            f.setBody("return Math.sqrt($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("ceil");
            f.setOperandCount(1);
            f.setBody("return Math.ceil($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("floor");
            f.setOperandCount(1);
            f.setBody("return Math.floor($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("round");
            f.setOperandCount(1);
            // toFixed(0) gives a string rounded to a whole number and Number turns it back into a
            // number, so round(2.5) is 3 and round(2.4) is 2.
            f.setBody("return Number(Number($0).toFixed(0));");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("random");
            f.setOperandCount(0);
            // Takes no operands and returns a value in [0, 1), so the same formula can give a new
            // result on each evaluation.
            f.setBody("return Math.random();");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("abs");
            f.setOperandCount(1);
            f.setBody("return Math.abs($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("max");
            f.setOperandCount(2);
            f.setBody("return Math.max($0,$1);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("min");
            f.setOperandCount(2);
            f.setBody("return Math.min($0,$1);");
            list.add(f);

            // 三角函数
            f = new CustomFunction(locale);
            f.setName("toDegrees");
            f.setOperandCount(1);
            // Converts radians to degrees, so toDegrees(Math.PI) is 180.
            f.setBody("return $0*180.0/Math.PI;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("toRadians");
            f.setOperandCount(1);
            // Converts degrees to radians, so toRadians(180) is about 3.14159.
            f.setBody("return $0/180.0*Math.PI;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("sin");
            f.setOperandCount(1);
            f.setBody("return Math.sin($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("cos");
            f.setOperandCount(1);
            f.setBody("return Math.cos($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("tan");
            f.setOperandCount(1);
            f.setBody("return Math.tan($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("asin");
            f.setOperandCount(1);
            f.setBody("return Math.asin($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("acos");
            f.setOperandCount(1);
            f.setBody("return Math.acos($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("atan");
            f.setOperandCount(1);
            f.setBody("return Math.atan($0);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("atan2");
            f.setOperandCount(2);
            // $0 is the y coordinate and $1 the x, so atan2(1,0) is about 1.5708.
            f.setBody("return Math.atan2($0,$1);");
            list.add(f);

            //逻辑函数
            f = new CustomFunction(locale);
            f.setName("when");
            f.setOperandCount(3);
            // Any value other than exact zero picks $1, and this includes NaN: when(0,5,7) is 7,
            // and when(-2,5,7) is 5.
            f.setBody("return $0!=0?$1:$2;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("booleanAnd");
            f.setOperandCount(2);
            // Operands are tested against zero and the result is 1 or 0, so booleanAnd(3,-1) is 1.
            f.setBody("return $0!=0&&$1!=0?1:0;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("booleanOr");
            f.setOperandCount(2);
            f.setBody("return $0!=0||$1!=0?1:0;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("booleanXor");
            f.setOperandCount(2);
            // Each side is reduced to true or false first, so booleanXor(2,5) is 0 and
            // booleanXor(2,0) is 1.
            f.setBody("return ($0!=0)!=($1!=0)?1:0;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("booleanNot");
            f.setOperandCount(1);
            f.setBody("return $0==0?1:0;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("equal");
            f.setOperandCount(2);
            // Uses JavaScript number comparison, so equal(NaN,NaN) is 0 and notEqual(NaN,NaN) is
            // 1.
            f.setBody("return $0==$1?1:0;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("notEqual");
            f.setOperandCount(2);
            f.setBody("return $0!=$1?1:0;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("less");
            f.setOperandCount(2);
            f.setBody("return $0<$1?1:0;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("lessOrEqual");
            f.setOperandCount(2);
            f.setBody("return $0<=$1?1:0;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("greater");
            f.setOperandCount(2);
            f.setBody("return $0>$1?1:0;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("greaterOrEqual");
            f.setOperandCount(2);
            f.setBody("return $0>=$1?1:0;");
            list.add(f);

            // 处理日期

            // 【函数】当前时间毫秒数加上当地时区偏移（时区分钟数*60*1000）。
            f = new CustomFunction(locale);
            f.setName("now");
            f.setOperandCount(0);
            // getTimezoneOffset is UTC minus local time in minutes, for example -480 at UTC+8.
            // Subtracting it moves the epoch time 8 hours ahead to the local clock reading, which
            // the UTC getters below then read back.
            f.setBody("var d=new Date();return d.getTime()-d.getTimezoneOffset()*60*1000;");
            list.add(f);

            // 【函数】当前时间毫秒数加上参数给出的偏移小时数。
            f = new CustomFunction(locale);
            // Shares its name with the zero-operand now; the two are told apart only by operand
            // count.
            f.setName("now");
            f.setOperandCount(1);
            // Unlike the zero-operand form, this one uses no local offset. parseInt drops any
            // fraction of the millisecond count, so now(1.5) adds 5400000 and now(-8) subtracts
            // 28800000.
            f.setBody("return new Date().getTime()+parseInt($0*3600*1000);");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("toDate");
            f.setOperandCount(1);
            // The guard returns NaN for non-integers, such as 1.5 where parseInt gives 1.
            // Otherwise the UTC time of day is cleared, so 90061000 (one day plus 1 h 1 m 1 s)
            // becomes 86400000.
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}var d=new Date($0);d.setUTCHours(0,0,0,0);return d.getTime();");
            list.add(f);

            // 只保留时间部分（日期设为1970-01-01）并清除毫秒，表现为小于 86400000 的数。
            f = new CustomFunction(locale);
            f.setName("toTime");
            f.setOperandCount(1);
            // Example: 90061500 becomes 3661500 when the date is reset, then 3661000 when the
            // milliseconds are cleared.
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}var d=new Date($0);d.setUTCFullYear(1970,0,1);d.setUTCMilliseconds(0);return d.getTime();");
            list.add(f);

            // 清除毫秒数（变为0）。
            f = new CustomFunction(locale);
            f.setName("toDateTime");
            f.setOperandCount(1);
            // Example: 1500 becomes 1000.
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}var d=new Date($0);d.setUTCMilliseconds(0);return d.getTime();");
            list.add(f);

            // 只保留时间部分（日期设为1970-01-01），表现为小于 86400000 的整数毫秒数。
            f = new CustomFunction(locale);
            f.setName("toTimeMs");
            f.setOperandCount(1);
            // Like toTime but keeps the milliseconds, so 90061500 becomes 3661500.
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}var d=new Date($0);d.setUTCFullYear(1970,0,1);return d.getTime();");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("toDateTimeMs");
            f.setOperandCount(1);
            // 参数不是整数时返回NaN，否则原样返回
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}return $0;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("getYear");
            f.setOperandCount(1);
            // The getters read UTC fields, so getYear(0) is 1970 whatever the host time zone.
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}var d=new Date($0);return d.getUTCFullYear();");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("getMonth");
            f.setOperandCount(1);
            // getUTCMonth counts from 0, so 1 is added: getMonth(0) is 1, meaning January.
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}var d=new Date($0);return d.getUTCMonth()+1;");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("getDate");
            f.setOperandCount(1);
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}var d=new Date($0);return d.getUTCDate();");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("getHour");
            f.setOperandCount(1);
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}var d=new Date($0);return d.getUTCHours();");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("getMinute");
            f.setOperandCount(1);
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}var d=new Date($0);return d.getUTCMinutes();");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("getSecond");
            f.setOperandCount(1);
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}var d=new Date($0);return d.getUTCSeconds();");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("getMillisecond");
            f.setOperandCount(1);
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}var d=new Date($0);return d.getUTCMilliseconds();");
            list.add(f);

            f = new CustomFunction(locale);
            f.setName("getDay");
            f.setOperandCount(1);
            // The weekday counts from 0 for Sunday, so getDay(0) is 4, a Thursday.
            f.setBody("if(isNaN($0)||parseInt($0)!=$0){return NaN;}var d=new Date($0);return d.getUTCDay();");
            list.add(f);

            // 命名空间支持
            if (nameSpace != null && FormulaGlobalConfig.getInstance(locale).getSupportNameSpace()) {
                for (CustomFunction customFunction : list) {
                    customFunction.setNameSpace(nameSpace);
                }
            }

            // The list is copied into an array of exactly its size, and that array becomes the
            // cached field returned from now on.
            CustomFunction[] array = new CustomFunction[list.size()];
            list.toArray(array);
            StringUtils.clear(list);
            functions = array;
        }
        return functions;
    }

    @Override
    public Operator[] getOperators() {
        // Same lazy build as getFunctions, cached in the inherited operators field.
        if (operators == null) {
            List<ScriptOperator> list = new LinkedList<ScriptOperator>();

            ScriptOperator op = new ScriptOperator(locale);
            op.setOperandCount(2);
            op.setScript("return $0+$1;");
            // + and - share priority 100; *, / and % share 200; ^ has 300. The unary - and ! set a
            // position instead of a priority.
            op.setPriority(100);
            op.setSymbol("+");
            list.add(op);

            op = new ScriptOperator(locale);
            op.setOperandCount(2);
            op.setScript("return $0-$1;");
            op.setPriority(100);
            op.setSymbol("-");
            list.add(op);

            op = new ScriptOperator(locale);
            op.setOperandCount(2);
            op.setScript("return $0*$1;");
            op.setPriority(200);
            op.setSymbol("*");
            list.add(op);

            //除数为零时返回NaN
            op = new ScriptOperator(locale);
            op.setOperandCount(2);
            // Checked before dividing because JavaScript would otherwise give Infinity for 1/0.
            op.setScript("return $1==0?NaN:$0/$1;");
            op.setPriority(200);
            op.setSymbol("/");
            list.add(op);

            op = new ScriptOperator(locale);
            op.setOperandCount(2);
            // Same zero check for the remainder; JavaScript % keeps the sign of $0, so -7%3 is -1.
            op.setScript("return $1==0?NaN:$0%$1;");
            op.setPriority(200);
            op.setSymbol("%");
            list.add(op);

            //乘方
            op = new ScriptOperator(locale);
            op.setOperandCount(2);
            // Uses Math.pow, so 2^-1 is 0.5 and a negative base with a fractional exponent, such
            // as -8 raised to 1/3, gives NaN.
            op.setScript("return Math.pow($0,$1);");
            op.setPriority(300);
            op.setSymbol("^");
            list.add(op);

            //一元负号
            op = new ScriptOperator(locale);
            op.setOperandCount(1);
            op.setScript("return -$0;");
            // Shares the - symbol with binary minus; the two differ in operand count and in
            // position.
            op.setPosition(1);
            op.setSymbol("-");
            list.add(op);

            //阶乘
            op = new ScriptOperator(locale);
            op.setOperandCount(1);
            // Only the integers 0 to 20 are accepted, and anything else gives NaN. The loop
            // multiplies from $0 down to 2, so 5! is 120.
            op.setScript("if(parseInt($0)!=$0||$0<0||$0>20){return NaN;}if($0==0||$0==1){return 1;}var r=1;for(var i=$0;i>1;i--){r*=i;}return r;");
            op.setPosition(2);
            op.setSymbol("!");
            list.add(op);

            // 命名空间支持
            if (nameSpace != null && FormulaGlobalConfig.getInstance(locale).getSupportNameSpace()) {
                for (ScriptOperator scriptOperator : list) {
                    scriptOperator.setNameSpace(nameSpace);
                }
            }

            ScriptOperator[] array = new ScriptOperator[list.size()];
            list.toArray(array);
            StringUtils.clear(list);

            operators = array;
        }
        return operators;
    }

    /**
     * Same lazy build, with PI and E taken from Math.
     */
    public Constant[] getConstants() {
        if (constants == null) {
            List<DefaultConstant> list = new LinkedList<DefaultConstant>();

            DefaultConstant c = new DefaultConstant(locale);
            c.setName("PI");
            c.setValue(Math.PI);
            list.add(c);

            c = new DefaultConstant(locale);
            c.setName("E");
            c.setValue(Math.E);
            list.add(c);

            // 命名空间支持
            if (nameSpace != null && FormulaGlobalConfig.getInstance(locale).getSupportNameSpace()) {
                for (DefaultConstant defaultConstant : list) {
                    defaultConstant.setNameSpace(nameSpace);
                }
            }

            DefaultConstant[] array = new DefaultConstant[list.size()];
            list.toArray(array);
            StringUtils.clear(list);
            constants = array;
        }
        return constants;
    }
}
