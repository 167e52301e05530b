package com.ralrorio.baseproject.util;

import android.content.Context;

import com.ralrorio.baseproject.app.data.PropertyManager;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Types and arithmetic of property values: the modifiers of PropertyManager.processModifiers and the
 * functions multiply, divide, increase, reduce, round and regex. A value that isn't a number makes an
 * operation throw (the modifier then leaves the value as it was), except for sum, which joins the texts
 * as PropertyManager.calculateAdd does.
 */
public class ObjectUtil {

    private static final Pattern INTEGER = Pattern.compile("-?\\d+");
    private static final Pattern DECIMAL = Pattern.compile("-?\\d*\\.\\d+");
    private static final double EARTH_RADIUS_KM = 6371.0;

    private interface Operation {
        Object apply(Object value, String operand);
    }

    /**
     * Gives a literal its type: integer text a whole number, decimal text a Double, true/false a Boolean;
     * anything else comes back unchanged.
     */
    public static Object fixObjectType(String text) {
        if (INTEGER.matcher(text).matches()) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return Long.parseLong(text);
            }
        } else if (DECIMAL.matcher(text).matches()) {
            return Double.parseDouble(text);
        } else if (text.equals("true") || text.equals("false")) {
            return Boolean.parseBoolean(text);
        }
        return text;
    }

    private static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return Double.parseDouble(value.toString().trim());
    }

    /**
     * A whole result as an Integer (a Long when it is too large), any other as a Double.
     */
    private static Object number(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                return (int) value;
            }
            return (long) value;
        }
        return value;
    }

    public static String numberToString(Object value, String format) {
        if (format != null) {
            return new DecimalFormat(format).format(toDouble(value));
        }
        return String.valueOf(number(toDouble(value)));
    }

    public static Object sum(Object value, String operand) {
        try {
            return number(toDouble(value) + toDouble(operand));
        } catch (NumberFormatException e) {
            return value.toString() + operand;
        }
    }

    public static Object substract(Object value, String operand) {
        return number(toDouble(value) - toDouble(operand));
    }

    public static Object multiply(Object value, String operand) {
        return number(toDouble(value) * toDouble(operand));
    }

    public static Object divide(Object value, String operand) {
        return number(toDouble(value) / toDouble(operand));
    }

    public static Object rest(Object value, String operand) {
        return number(toDouble(value) % toDouble(operand));
    }

    /** that percent of the value */
    public static Object percent(Object value, String operand) {
        return number(toDouble(value) * toDouble(operand) / 100);
    }

    public static Object exp(Object value, String operand) {
        return number(Math.pow(toDouble(value), toDouble(operand)));
    }

    /** rounds to that many decimals (none when operand is empty) */
    public static Object round(Object value, String operand) {
        int decimals = operand == null || operand.trim().isEmpty() ? 0 : Integer.parseInt(operand.trim());
        return number(BigDecimal.valueOf(toDouble(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue());
    }

    public static Object abs(Object value) {
        return number(Math.abs(toDouble(value)));
    }

    // the trigonometric modifiers take no operand (their callers pass null); angles are in radians

    public static Object sin(Object value, String operand) {
        return number(Math.sin(toDouble(value)));
    }

    public static Object cos(Object value, String operand) {
        return number(Math.cos(toDouble(value)));
    }

    public static Object tan(Object value, String operand) {
        return number(Math.tan(toDouble(value)));
    }

    public static Object asin(Object value, String operand) {
        return number(Math.asin(toDouble(value)));
    }

    public static Object acos(Object value, String operand) {
        return number(Math.acos(toDouble(value)));
    }

    public static Object atan(Object value, String operand) {
        return number(Math.atan(toDouble(value)));
    }

    public static Object sqrt(Object value, String operand) {
        return number(Math.sqrt(toDouble(value)));
    }

    /**
     * Great-circle distance in kilometres from "lat,long" to "(lat,long)".
     */
    public static Object distance(String from, String to) {
        String[] a = from.split(",");
        String[] b = to.replace("(", "").replace(")", "").split(",");
        double lat1 = Math.toRadians(toDouble(a[0]));
        double lat2 = Math.toRadians(toDouble(b[0]));
        double dLat = lat2 - lat1;
        double dLong = Math.toRadians(toDouble(b[1]) - toDouble(a[1]));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLong / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
    }

    public static void multiply(Context context, JSONObject function) {
        apply(context, function, null, ObjectUtil::multiply);
    }

    public static void divide(Context context, JSONObject function) {
        apply(context, function, null, ObjectUtil::divide);
    }

    public static void increase(Context context, JSONObject function) {
        apply(context, function, 1, ObjectUtil::sum);
    }

    public static void reduce(Context context, JSONObject function) {
        apply(context, function, 1, ObjectUtil::substract);
    }

    public static void round(Context context, JSONObject function) {
        apply(context, function, 0, ObjectUtil::round);
    }

    /**
     * Stores into the property named by "to" the first match of the pattern "value" in the text of "what", or null.
     */
    public static void regex(final Context context, final JSONObject function) {
        PropertyManager.get(function.opt("what"), context, new PropertyManager.PropertyListener() {
            @Override
            public void onPropertyReady(String key, final Object text) {
                PropertyManager.get(function.opt("value"), context, new PropertyManager.PropertyListener() {
                    @Override
                    public void onPropertyReady(String key, final Object pattern) {
                        PropertyManager.getKey(function.optString("to"), context, new PropertyManager.PropertyListener() {
                            @Override
                            public void onPropertyReady(String key, Object to) {
                                Matcher matcher = Pattern.compile(String.valueOf(pattern)).matcher(String.valueOf(text));
                                PropertyManager.set(to.toString(), matcher.find() ? matcher.group() : null);
                            }
                        }, "to");
                    }
                }, "value");
            }
        }, "what");
    }

    /**
     * Reads the property named by "what" and the operand "value" (or defaultOperand), and stores the result into "what".
     */
    private static void apply(final Context context, final JSONObject function, Object defaultOperand, final Operation operation) {
        final Object operand = function.has("value") ? function.opt("value") : defaultOperand;
        PropertyManager.getKey(function.optString("what"), context, new PropertyManager.PropertyListener() {
            @Override
            public void onPropertyReady(String key, final Object what) {
                PropertyManager.get(operand, context, new PropertyManager.PropertyListener() {
                    @Override
                    public void onPropertyReady(String key, Object value) {
                        try {
                            String name = what.toString();
                            PropertyManager.set(name, operation.apply(PropertyManager.get(name), String.valueOf(value)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, "value");
            }
        }, "what");
    }
}
