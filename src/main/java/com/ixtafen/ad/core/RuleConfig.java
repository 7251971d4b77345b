/*
 * Picks a value for each named parameter from a JSON config by testing rules against facts about
 * the app and device, and keeps AB test assignments across launches. load runs four steps in
 * order: it restores saved AB test assignments, builds the variables (built-in facts plus random
 * integers), turns each named filter into a fixed boolean, then resolves each parameter by walking
 * its conditional values until one passes. All results live in static maps that later lookups
 * through getParameter read. load adds or replaces map entries without clearing them, so a name
 * that is absent from a later config keeps its earlier result.
 */
package com.ixtafen.ad.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.core.LibCore;
import com.ixtafen.lib.core.info.AppInfo;
import com.ixtafen.lib.core.storage.KeyValueStore;
import com.ixtafen.lib.log.IxtafenLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static methods, so every caller shares one set of variables,
 * filters, parameters and AB test records.
 */
class RuleConfig {

  /**
   * A variable's value paired with the type that decides how compareValue casts it and how
   * $between parses it.
   */
  @Keep
  private static class VariableInfo {

    Object value;
    ValueType type;

    VariableInfo(Object value, ValueType type) {
      this.value = value;
      this.type = type;
    }
  }
  /**
   * One AB test assignment, stored under the parameter name and written to the key-value store by
   * saveAbTestHistory.
   */
  @Keep
  private static class ABTestInfo {

    public String name;
    public String plan;
    public String filter;
  }

  /**
   * Read once when the class initializes, and used for the version and install-date variables.
   */
  private static final AppInfo appInfo = LibCore.getAppInfo();
  private static void logDebug(String msg) {
    if (IxtafenAdConfig.isDebug()) {
      IxtafenLog.logLibInfo("IxtafenAd", msg);
    }
  }

  /**
   * Selects the comparison branch in compareValue and the number parsing used by $between.
   */
  private enum ValueType {
    String, Integer, Date, Float, Boolean
  }

  /**
   * Values that condition keys are tested against, filled by initVariables.
   */
  private static final Map<String, VariableInfo> variables = new HashMap<>();
  /**
   * Filter name to its result, computed once per load and read by checkFilters.
   */
  private static final Map<String, Boolean> filters = new HashMap<>();
  /**
   * Resolved parameter values, returned by getParameter.
   */
  private static final Map<String, ValueInfo> parameters = new HashMap<>();
  /**
   * Parameter name to its AB test plan. At most one plan is kept per parameter.
   */
  private static final Map<String, ABTestInfo> abTests = new HashMap<>();

  /**
   * Formats the current date in the default time zone. initVariables passes the result through
   * parseDate, so the date variable holds epoch milliseconds of local midnight rather than the
   * current moment.
   */
  private static String getToday() {
    Date nowDate=new Date();
    String datetime;
    SimpleDateFormat format=(SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM,
          Locale.ENGLISH);
    format.applyPattern("yyyy-MM-dd");
    datetime=format.format(nowDate);
    return datetime;
  }

  private static String getRegion() {
    Locale locale = Locale.getDefault();
    return locale.getCountry().toLowerCase();
  }

  /**
   * Returns epoch milliseconds for the start of the given yyyy-MM-dd day in the default time zone,
   * or 0 when the text does not parse.
   */
  private static long parseDate(String date) {
    SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM,
          Locale.ENGLISH);
    format.applyPattern("yyyy-MM-dd");
    try {
      Date date1 = format.parse(date);
      if(date1 != null) {
        return date1.getTime();
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return 0;
  }

  /**
   * Whole days elapsed, truncated. For example, 36 hours ago is 129600000 ms, which gives 1.5 days
   * and then 1. If the install date failed to parse, msLong is 0 and the result counts days since
   * the epoch.
   */
  private static int daysSince(long msLong) {
    return (int)((System.currentTimeMillis() - msLong) / 1000 / 3600 / 24);
  }

  /**
   * Built-in variables are put first, so a config variable with the same name, such as "days",
   * replaces the built-in one. A JSONException stops the loop, but variables added before it stay.
   */
  private static void initVariables(@NonNull JSONObject json, boolean isTest) {
    variables.put("version", new VariableInfo(appInfo.getVersionName(), ValueType.String));
    variables.put("platform", new VariableInfo("android", ValueType.String));
    variables.put("channel", new VariableInfo(LibCore.getChannel(), ValueType.String));

    variables.put("date", new VariableInfo(parseDate(getToday()), ValueType.Date));
    variables.put("region", new VariableInfo(getRegion(), ValueType.String));
    // Compares two local-midnight-based values, so the count moves up only as whole days pass
    // since installation.
    variables.put("days", new VariableInfo(daysSince(parseDate(appInfo.getFirstInstallDate())), ValueType.Integer));
    variables.put("first_version", new VariableInfo(appInfo.getFirstVersionName(), ValueType.String));
    variables.put("isTest", new VariableInfo(isTest, ValueType.Boolean));
    if(json.has("variables")) {
      try {
        JSONObject variablesJson = json.getJSONObject("variables");
        Iterator<String> iterator = variablesJson.keys();
        while (iterator.hasNext()) {
          String variableName = iterator.next();
          JSONObject variableJson = variablesJson.getJSONObject(variableName);
          // Only entries with a two-element $random array create a variable. Entries in any other
          // form are ignored.
          if(variableJson.has("$random")) {
            JSONArray randomJson = variableJson.getJSONArray("$random");
            if(randomJson.length() == 2) {
              int random0 = randomJson.getInt(0);
              int random1= randomJson.getInt(1);
              double random0d = random0;
              // Math.random() is in [0,1), so for [0,100] randNum falls in [0,100), and the int
              // cast gives 0 to 99. The upper bound is therefore never produced when it is above
              // the lower bound.
              double randNum = Math.random() * (random1 - random0) + random0d;
              variables.put(variableName, new VariableInfo((int)randNum, ValueType.Integer));
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    logVariables();
  }


  /**
   * Reads storage only while the map is empty, so repeated load calls keep the in-memory
   * assignments. A malformed entry stops the remaining entries from loading.
   */
  private static void loadAbTestHistory() {
    if(abTests.isEmpty()) {
      String savedAbTests = KeyValueStore.getString("ixtafen_ad_ab_test_history", null);
      if(savedAbTests != null) {
        try {
          JSONObject json = new JSONObject(savedAbTests);
          Iterator<String> iterator = json.keys();
          while(iterator.hasNext()) {
            String key = iterator.next();
            JSONObject jsonObject = json.getJSONObject(key);
            String name = getStringOrNull(jsonObject, "name");
            String plan = getStringOrNull(jsonObject, "plan");
            String filter = getStringOrNull(jsonObject, "filter");
            ABTestInfo abTestInfo = new ABTestInfo();
            abTestInfo.name = name;
            abTestInfo.plan = plan;
            abTestInfo.filter = filter;
            abTests.put(key, abTestInfo);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Rewrites the whole map as one JSON object keyed by parameter name. org.json's put with a null
   * value leaves that key out, and getStringOrNull then reads it back as null.
   */
  private static void saveAbTestHistory() {
    if(!abTests.isEmpty()) {
      JSONObject record = new JSONObject();
      for (String key : abTests.keySet()) {
        ABTestInfo abTestInfo = abTests.get(key);
        if(abTestInfo != null) {
          try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", abTestInfo.name);
            jsonObject.put("plan", abTestInfo.plan);
            jsonObject.put("filter", abTestInfo.filter);
            record.put(key, jsonObject);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
      KeyValueStore.putString("ixtafen_ad_ab_test_history", record.toString());
    }
  }

  /**
   * Returns null when the key is missing or its value cannot be read as a string.
   */
  private static String getStringOrNull(JSONObject json, String key) {
    if(json.has(key)) {
      try {
        return json.getString(key);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }
  /**
   * Each filter is evaluated once here against the variables, so initVariables must run first. A
   * filter body can only use variables and $and/$or/$not, and cannot refer to other filters.
   */
  private static void parseFilters(@NonNull JSONObject json) {
    if(json.has("filters")) {
      try {
        final JSONObject filtersJson = json.getJSONObject("filters");
        Iterator<String> iterator = filtersJson.keys();
        while(iterator.hasNext()) {
          String filterName = iterator.next();
          JSONObject filterValue = filtersJson.getJSONObject(filterName);
          boolean checkResult = matchCondition(filterValue);
          filters.put(filterName, checkResult);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    logFilters();
  }


  /**
   * Output appears only when LibCore.isDebug() and IxtafenAdConfig.isDebug(), the check inside
   * logDebug, are both true.
   */
  private static void logVariables() {
    if(LibCore.isDebug()) {
      StringBuilder sb = new StringBuilder();
      sb.append("【内推广告变量】\n");
      for (String variableName : variables.keySet()) {
        VariableInfo variableInfo = variables.get(variableName);
        if (variableInfo != null) {
          sb.append("【变量】");
          sb.append(variableName);
          sb.append("=");
          sb.append(variableInfo.value);
          sb.append("\n");
        }
      }
      logDebug(sb.toString());
    }
  }

  private static void logFilters() {
    if(LibCore.isDebug()) {
      StringBuilder sb = new StringBuilder();
      sb.append("【内推广告条件】\n");
      for (String filterName : filters.keySet()) {
        Boolean filterValue = filters.get(filterName);
        if (filterValue != null) {
          sb.append("【条件】");
          sb.append(filterName);
          sb.append("=");
          sb.append(filterValue);
          sb.append("\n");
        }
      }
      logDebug(sb.toString());
    }
  }

  private static void logParameters() {
    if(LibCore.isDebug()) {
      StringBuilder sb = new StringBuilder();
      sb.append("【内推广告参数】\n");
      for (String parameterName : parameters.keySet()) {
        ValueInfo valueInfo = parameters.get(parameterName);
        if (valueInfo != null) {
          sb.append("【参数】【");
          sb.append(valueInfo.valueTitle);
          sb.append("】");
          sb.append(parameterName);
          sb.append("=");
          sb.append(valueInfo.getString());
          sb.append("\n");
        }
      }
      logDebug(sb.toString());
    }
  }

  @Nullable
  private static ABTestInfo getAbTest(String parameterName) {
    if(abTests.containsKey(parameterName)) {
      return abTests.get(parameterName);
    }
    return null;
  }

  /**
   * The try wraps the whole loop, so a parameter without valueType, defaultValue or
   * conditionalValues stops every parameter after it, and logParameters is skipped. remark uses
   * optString and may be absent.
   */
  private static void parseParameters(@NonNull JSONObject jsonObject) {
    if (jsonObject.has("parameters")) {
      try {
        JSONObject parametersJson = jsonObject.getJSONObject("parameters");
        Iterator<String> iterator = parametersJson.keys();
        while (iterator.hasNext()) {
          String parameterName = iterator.next();
          JSONObject parameter = parametersJson.getJSONObject(parameterName);
          String remark = parameter.optString("remark");
          String valueType = parameter.getString("valueType");
          Object defaultValue = parameter.get("defaultValue");
          JSONArray conditionalValues = parameter.getJSONArray("conditionalValues");
          // When no conditional value passes, resolveValue returns an empty ValueInfo.
          // defaultValue is attached to it below, not substituted for it.
          ValueInfo value = resolveValue(parameterName, conditionalValues);
          value.remark = remark;
          value.valueType = valueType;
          value.defaultValue = defaultValue;
          parameters.put(parameterName, value);
        }
        logParameters();
      } catch (JSONException e) {
        e.printStackTrace();
        IxtafenLog.e("解析在线参数", e);
      }
    }
  }

  /**
   * Walks conditional values in array order, and the first one that passes wins. For example, take
   * a parameter with entries [abtest exp "e1", variant "a", filters ["f1"]] and [plain, filters
   * ["f2"]]. With no history and f1 true, it enrolls "e1_a", saves it and returns the first value.
   * On a later load the history holds "e1_a", so that entry wins even if f1 has become false.
   */
  private static ValueInfo resolveValue(String parameterName, JSONArray conditionalValues) {
    try {
      final int len = conditionalValues.length();
      for (int i = 0; i < len; i++) {
        JSONObject jsonObject = conditionalValues.getJSONObject(i);
        String title = getStringOrNull(jsonObject, "title");
        Object value = jsonObject.get("value");
        boolean isAbTest = jsonObject.has("abtest") && jsonObject.getBoolean("abtest");
        if(isAbTest) {
          // ABTest
          String exp = jsonObject.getString("exp");
          String variant = jsonObject.getString("variant");
          // Plan key is exp and variant joined by an underscore, for example exp "e1" and variant
          // "a" give "e1_a".
          String plan = String.format("%s_%s", exp, variant);
          ABTestInfo abTest =  getAbTest(parameterName);
          if(abTest == null) {
            // Enrollment happens only when this entry's filters all pass. If they fail, the loop
            // goes on to later entries, which may enroll in a different plan.
            if(checkFilters(jsonObject)) {
              // 参与实验
              logDebug("条件检查通过，参与ABTest:" + plan);
              abTest = new ABTestInfo();
              abTest.plan = plan;
              abTest.name = parameterName;
              abTests.put(parameterName, abTest);
              // Saved at once so the assignment survives a restart before load finishes.
              saveAbTestHistory();
              ValueInfo valueInfo = new ValueInfo();
              valueInfo.valueTitle = title;
              valueInfo.exp = exp;
              valueInfo.variant = variant;
              valueInfo.isABTest = true;
              valueInfo.abTestName = plan;
              valueInfo.value = value;
              return valueInfo;
            } else {
              // 判断下一条件，看是否参与其它实验
              logDebug("条件检查不通过，继续判断下个ABTest:" + plan);
            }
          } else if(abTest.plan.equals(plan)) {
            // 已参与实验,且是同一实验
            logDebug("已参与ABTest:" + plan);
            // Filters are not checked again for an existing assignment, so an enrolled user keeps
            // the variant even when its conditions no longer hold.
            ValueInfo valueInfo = new ValueInfo();
            valueInfo.isABTest = true;
            valueInfo.valueTitle = title;
            valueInfo.abTestName = plan;
            valueInfo.exp = exp;
            valueInfo.variant = variant;
            valueInfo.abTestName = plan;
            valueInfo.value = value;
            return valueInfo;
          } else {
            // 已参与实验，且不是同一实验
            logDebug("拒绝参与ABTest:" + plan + "，因为已参与ABTest:" + abTest.plan);
          }
        } else {
          // 非ABTest流程
          if (checkFilters(jsonObject)) {
            // Matched
            logDebug("条件检查通过:" + title);
            // A plain entry returns only when its filters pass. Its exp, variant and abTestName
            // stay unset.
            ValueInfo valueInfo = new ValueInfo();
            valueInfo.isABTest = false;
            valueInfo.valueTitle = title;
            valueInfo.value = value;
            return valueInfo;
          } else {
            // not match
            logDebug("条件检查不通过，继续判断下个条件:" + title);
          }
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Also reached when a JSONException interrupts the walk, so later entries are not tried.
    return new ValueInfo();
  }

  /**
   * Every listed filter name must have a stored true result. An unknown name counts as false. An
   * empty array passes, and so does an entry with no "filters" array, because the JSONException is
   * caught and the method falls through to true.
   */
  private static boolean checkFilters(JSONObject jsonObject) {
    try {
      JSONArray filters = jsonObject.getJSONArray("filters");
      for(int i = 0; i < filters.length(); i++) {
        String filter = filters.getString(i);
        boolean matched;
        if(RuleConfig.filters.containsKey(filter)) {
          Boolean value = RuleConfig.filters.get(filter);
          matched = value != null && value;
        } else{
          matched = false;
        }
        if (!matched) {
          return false;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Used for $and. It gives the same result as matchCondition.
   */
  private static boolean matches(JSONObject condition) {
    if (matchCondition(condition)) {
      return true;
    }
    return false;
  }

  /**
   * Used for $or. It gives the same result as matchCondition.
   */
  private static boolean isMatch(JSONObject condition) {
    if (matchCondition(condition)) {
      return true;
    }
    return false;
  }

  /**
   * Used for $not, which makes the enclosing condition fail when the nested one matches.
   */
  private static boolean isNotMatch(JSONObject condition) {
    return !matchCondition(condition);
  }

  /**
   * The isTest check runs before anything else. When the condition has no isTest key, the isTest
   * variable must equal false, so a load with isTest true matches only conditions that set isTest
   * explicitly. For example, {"region":"us"} under a test load fails at once.
   */
  private static boolean matchCondition(@NonNull JSONObject condition) {
    Object isTestDefaultValue = false;
    if (condition.has("isTest")) {
      try {
        isTestDefaultValue = condition.get("isTest");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    if (!matchVariable("isTest", isTestDefaultValue)) {
      return false;
    }
    // Keys are read in the order keys() yields them. Every key that names a variable must match,
    // and keys that are neither variables nor $and/$or/$not are ignored.
    Iterator<String> iterator = condition.keys();
    while (iterator.hasNext()) {
      String key = iterator.next();
      if(hasVariable(key)) {
        try {
          Object rightOperand = condition.get(key);
          if (rightOperand instanceof JSONObject) {
              // An object value holds operators, for example {"days":{"$gte":3}}. A plain value or
              // array is an equality or membership test.
              if(!matchVariableOperators(key, (JSONObject) rightOperand)) {
                return false;
              }
            } else {
              if (!matchVariable(key, rightOperand)) {
              return false;
            }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        try {
          // each case is handled on its own
          switch (key) {
              // Each of $and, $or and $not takes a single JSON object, not an array of conditions.
              case "$and":
                if (!RuleConfig.matches(condition.getJSONObject(key))) {
                    return false;
                }
                break;
              case "$or":
                // A matching $or returns true at once and skips the keys after it. A non-matching
                // $or does not fail the condition by itself.
                if(RuleConfig.isMatch(condition.getJSONObject(key))) {
                  return true;
                }
                break;
              case "$not":
                if(!RuleConfig.isNotMatch(condition.getJSONObject(key))) {
                  return false;
                }
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    }
    return true;
  }

  /**
   * Returns false for an unknown variable. An array right operand means $in, and anything else
   * means $eq.
   */
  private static boolean matchVariable(String variableName, Object jsonRightOperator) {
    if(variables.containsKey(variableName)) {
      VariableInfo variableInfo = variables.get(variableName);
      if(variableInfo != null) {
        return matchValue(variableInfo.value, jsonRightOperator, variableInfo.type);
      }
    }
    return false;
  }

  private static boolean hasVariable(String variableName) {
    return variables.containsKey(variableName);
  }


  /**
   * Returns false for an unknown variable. Otherwise every operator in the object must hold.
   */
  private static boolean matchVariableOperators(String variableName, JSONObject operators) {
    if(variables.containsKey(variableName)) {
      VariableInfo variableInfo = variables.get(variableName);
      if(variableInfo != null) {
        return matchAllOperators(variableInfo.value, operators, variableInfo.type);
      }
    }
    return false;
  }

  private static boolean matchValue(Object value, Object jsonRightOperator, ValueType valueType) {
    if(jsonRightOperator instanceof JSONArray) {
      return matchArray(value, (JSONArray) jsonRightOperator, "$in", valueType);
    } else {
      return compareValue(value, jsonRightOperator, "$eq", valueType);
    }
  }

  /**
   * For example, days 5 with {"$gte":3,"$lt":10} gives compareInt(5,3,"$gte") true and
   * compareInt(5,10,"$lt") true, so it matches. Array values go to matchArray and scalars go to
   * compareValue, so a scalar under $in compares with an unknown operator and gives false.
   */
  private static boolean matchAllOperators(Object value, JSONObject jsonRightOperators, ValueType valueType) {
    Iterator<String> iterator = jsonRightOperators.keys();
    while(iterator.hasNext()) {
      String operator = iterator.next();
      try {
        Object jsonRightOperator = jsonRightOperators.get(operator);
        if(jsonRightOperator instanceof JSONArray) {
          if (!matchArray(value, (JSONArray) jsonRightOperator, operator, valueType)) {
            return false;
          }
        } else {
          if(!compareValue(value, jsonRightOperator, operator, valueType)) {
            return false;
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  /**
   * Membership tests use equals on the boxed JSON elements, so an element matches only if its
   * boxed type equals the variable's. Duplicate elements collapse into one.
   */
  private static boolean matchArray(Object value, JSONArray jsonRightOperators, @NonNull String operator, ValueType valueType) {
    final int len = jsonRightOperators.length();
    try {
      Set<Object> rightOperatorSet = new HashSet<>();
      for (int i = 0; i < len; i++) {
        rightOperatorSet.add(jsonRightOperators.get(i));
      }
      return matchSet(value, rightOperatorSet, operator, valueType);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * $between takes the first two set elements as bounds and orders them with min and max, so both
   * [3,10] and [10,3] accept days 5. A single element, or two equal ones that the set collapses,
   * requires exact equality. String and Boolean variables never pass $between, and any other
   * operator gives false.
   */
  private static <T> boolean matchSet(T value, Set<T> jsonRightOperators, @NonNull String operator, ValueType valueType) {
    switch (operator) {
        case "$in":
          return jsonRightOperators.contains(value);
        case "$notIn":
          return !jsonRightOperators.contains(value);
        case "$between":
          Object[] rightOperators = jsonRightOperators.toArray();
          Object min = rightOperators[0];
          Object max = rightOperators.length > 1 ? rightOperators[1] : min;
          switch (valueType) {
              case String:
                break;
              case Integer: {
                // Bounds go through String.valueOf before parsing, so Integer and Long JSON
                // numbers are both accepted here, unlike in compareValue.
                int rightMin = Integer.parseInt(String.valueOf(min));
                int rightMax = Integer.parseInt(String.valueOf(max));
                int realValue = Integer.parseInt(String.valueOf(value));
                return realValue >= Math.min(rightMin, rightMax) && realValue <= Math.max(rightMin, rightMax);
              }
              case Date: {
                long rightMin = Long.parseLong(String.valueOf(min));
                long rightMax = Long.parseLong(String.valueOf(max));
                long realValue = Long.parseLong(String.valueOf(value));
                return realValue >= Math.min(rightMin, rightMax) && realValue <= Math.max(rightMin, rightMax);
              }
              case Float: {
                float rightMin = Float.parseFloat(String.valueOf(min));
                float rightMax = Float.parseFloat(String.valueOf(max));
                float realValue = Float.parseFloat(String.valueOf(value));
                return realValue >= Math.min(rightMin, rightMax) && realValue <= Math.max(rightMin, rightMax);
              }
              case Boolean:
                break;
          }
          break;
    }
    return false;
  }

  /**
   * Casts the right operand straight to the variable's boxed type, so the config must supply a
   * matching JSON type, such as a Long for Date. Boolean compares references.
   */
  private static boolean compareValue(Object leftOperator, Object jsonRightOperator, String operator, ValueType valueType) {
    switch (valueType) {
        case String:
          return compareString((String) leftOperator, (String) jsonRightOperator, operator);
        case Integer:
          return compareInt((Integer) leftOperator, (Integer) jsonRightOperator, operator);
        case Date:
          return compareLong((Long) leftOperator, (Long) jsonRightOperator, operator);
        case Float:
          return compareFloat((Float) leftOperator, (Float) jsonRightOperator, operator);
        case Boolean:
          return leftOperator == jsonRightOperator;
      default:
        return true;
    }
  }

  /**
   * Only $eq and $ne apply to strings. Any other operator gives false.
   */
  private static boolean compareString(String leftOperator, String rightOperator, String operator) {
    switch (operator) {
        case "$eq":
          return leftOperator.equals(rightOperator);
        case "$ne":
          return !leftOperator.equals(rightOperator);
    }
    return false;
  }

  /**
   * Unknown operators give false. The same set of operators is used for long and float below.
   */
  private static boolean compareInt(int leftOperator, int rightOperator, String operator) {
    switch (operator) {
        case "$eq":
          return leftOperator == rightOperator;
        case "$ne":
          return leftOperator != rightOperator;
        case "$gt":
          return leftOperator > rightOperator;
        case "$lt":
          return leftOperator < rightOperator;
        case "$gte":
          return leftOperator >= rightOperator;
        case "$lte":
          return leftOperator <= rightOperator;
    }
    return false;
  }

  /**
   * Used for the date variable, whose value is epoch milliseconds.
   */
  private static boolean compareLong(long leftOperator, long rightOperator, String operator) {
    switch (operator) {
        case "$eq":
          return leftOperator == rightOperator;
        case "$ne":
          return leftOperator != rightOperator;
        case "$gt":
          return leftOperator > rightOperator;
        case "$lt":
          return leftOperator < rightOperator;
        case "$gte":
          return leftOperator >= rightOperator;
        case "$lte":
          return leftOperator <= rightOperator;
    }
    return false;
  }

  /**
   * Used only when a variable has the Float type.
   */
  private static boolean compareFloat(float leftOperator, float rightOperator, String operator) {
    switch (operator) {
        case "$eq":
          return leftOperator == rightOperator;
        case "$ne":
          return leftOperator != rightOperator;
        case "$gt":
          return leftOperator > rightOperator;
        case "$lt":
          return leftOperator < rightOperator;
        case "$gte":
          return leftOperator >= rightOperator;
        case "$lte":
          return leftOperator <= rightOperator;
    }
    return false;
  }

  /**
   * Returns null until a load has parsed this name, and also for any name missing from every
   * config loaded so far.
   */
  @Nullable
  public static ValueInfo getParameter(String parameterName) {
    if(parameters.containsKey(parameterName)) {
      return parameters.get(parameterName);
    }
    return null;
  }

  /**
   * The order is required: history must be loaded before AB tests are resolved, variables must
   * exist before filters use them, and filter results must exist before checkFilters reads them
   * while parsing parameters.
   */
  public static void load(@NonNull final JSONObject configJsonObject, boolean isTest) {
    loadAbTestHistory();
    initVariables(configJsonObject, isTest);
    parseFilters(configJsonObject);
    parseParameters(configJsonObject);
  }

}
