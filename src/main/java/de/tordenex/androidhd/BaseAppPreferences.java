/*
 * Persists single Bundle entries in SharedPreferences as JSON strings holding a "valueType" tag
 * and a "value", and reads them back into a Bundle. serializeKey maps each supported boxed type,
 * primitive array or string list to a tag and JSON value. It only puts the string into the given
 * editor and leaves the commit to the caller. deserializeKey reads the string from sharedPrefs and
 * uses the tag to pick the matching Bundle put method, so the tag strings on both sides must agree
 * for a round trip. The constructor opens the private store, the default store and one editor that
 * subclasses share.
 */
package de.tordenex.androidhd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import de.tordenex.androidhd.util.LOG;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class to represent application settings.
 *
 * Stores bundle values as JSON strings in SharedPreferences
 *
 */
public class BaseAppPreferences {
    private static final String TAG = BaseAppPreferences.class.getSimpleName();
    /**
     * The file name is the simple name of the subclass AppPreferences, so the private store is
     * called "AppPreferences" rather than the base class name.
     */
    protected static final String APP_SHARED_PREFS = AppPreferences.class.getSimpleName();
    protected SharedPreferences sharedPrefs;
    protected SharedPreferences defSharedPrefs;          // default system preferences
    protected SharedPreferences.Editor prefsEditor;

    public BaseAppPreferences(Context context) {
        this.sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS,
                Context.MODE_PRIVATE);
        this.defSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context); // default system shared preferences
        // One editor serves the object's lifetime, so uncommitted puts on it accumulate until some
        // method calls commit.
        this.prefsEditor = sharedPrefs.edit();
    }

    protected void serializeKey(final String key, final Bundle bundle, final SharedPreferences.Editor editor) throws JSONException {
        // A missing key or null value leaves the editor untouched, so any string already stored
        // for the key survives.
        final Object object = bundle.get(key);

        if (object != null) {

            final JSONObject jsonObject = new JSONObject();
            String valueType = null; // used to indicate the type of the value
            JSONArray jsonArray = null; // used for arrays
            // determine type of bundle parameter and add
            if (object instanceof Byte) {
                // Byte and Short are widened to int for JSON and narrowed back by the matching
                // cast on read; Float is widened to double in the same way.
                jsonObject.put("value", (int) ((Byte) object).byteValue());
                valueType = "byte";
            } else if (object instanceof Short) {
                jsonObject.put("value", (int) ((Short) object).shortValue());
                valueType = "short";
            } else if (object instanceof Integer) {
                jsonObject.put("value", (int) object);
                valueType = "int";
            } else if (object instanceof Long) {
                jsonObject.put("value", (long) object);
                valueType = "long";
            } else if (object instanceof Float) {
                // JSONObject.put with a double throws JSONException for NaN or infinite values,
                // and that exception reaches the caller.
                jsonObject.put("value", (double) ((Float) object).floatValue());
                valueType = "float";
            } else if (object instanceof Double) {
                jsonObject.put("value", (double) object);
                valueType = "double";
            } else if (object instanceof Boolean) {
                jsonObject.put("value", (boolean) object);
                valueType = "bool";
            } else if (object instanceof Character) {
                // A char is stored as a one-character string, which is the only length
                // deserializeKey accepts.
                jsonObject.put("value", object.toString());
                valueType = "char";
            } else if (object instanceof String) {
                jsonObject.put("value", object);
                valueType = "string";
            } else {
                // Every array and list branch fills this JSONArray, which is attached as "value"
                // only once a type tag is known.
                jsonArray = new JSONArray();
                if (object instanceof byte[]) {
                    byte[] array = (byte[]) object;
                    for (byte element : array) jsonArray.put((int) element);
                    valueType = "byte[]";
                } else if (object instanceof short[]) {
                    short[] array = (short[]) object;
                    for (short element : array) jsonArray.put((int) element);
                    valueType = "short[]";
                } else if (object instanceof int[]) {
                    int[] array = (int[]) object;
                    for (int element : array) jsonArray.put(element);
                    valueType = "int[]";
                } else if (object instanceof long[]) {
                    long[] array = (long[]) object;
                    for (long element : array) jsonArray.put(element);
                    valueType = "long[]";
                } else if (object instanceof float[]) {
                    float[] array = (float[]) object;
                    for (float element : array) jsonArray.put((double) element);
                    valueType = "float[]";
                } else if (object instanceof double[]) {
                    double[] array = (double[]) object;
                    for (double element : array) jsonArray.put(element);
                    valueType = "double[]";
                } else if (object instanceof boolean[]) {
                    boolean[] array = (boolean[]) object;
                    for (boolean element : array) jsonArray.put(element);
                    valueType = "bool[]";
                } else if (object instanceof char[]) {
                    char[] array = (char[]) object;
                    // Each char becomes a one-character string, matching the scalar char case.
                    for (char element : array) jsonArray.put(String.valueOf(element));
                    valueType = "char[]";
                } else if (object instanceof List) {
                    List list = (List) object;
                    for (Object item : list) {
                        // Each element is cast to String, so a list holding another type throws
                        // ClassCastException. Null elements become JSONObject.NULL so they come
                        // back as nulls on read.
                        Object element = (String) item; // only string lists are supported
                        if (element == null) element = JSONObject.NULL;
                        jsonArray.put(element);
                    }
                    valueType = "stringList";
                }
            }
            // insert type and value into JSON string and place to editor
            if (valueType != null) {
                // Reached only for a recognised type. Any other value, such as a Parcelable,
                // leaves valueType null, so nothing is written and no error is raised.
                jsonObject.put("valueType", valueType);
                if (jsonArray != null) {
                    // For arrays and lists "value" is set here, since their branches did not put
                    // it earlier.
                    jsonObject.putOpt("value", jsonArray);
                }
                // Only the editor changes here; the string reaches storage when the caller
                // commits.
                editor.putString(key, jsonObject.toString());
            }
        }
    }

    protected void deserializeKey(final String key, final Bundle bundle) throws JSONException {
        // Reads from the private store. An unset key yields "{}", for which getString("valueType")
        // throws JSONException, so callers treat that exception as "not stored".
        final String jsonString = sharedPrefs.getString(key, "{}");

        // Malformed stored text also throws JSONException here.
        final JSONObject jsonObject = new JSONObject(jsonString);
        // The raw stored JSON is logged at verbose level on every read.
        LOG.v(TAG, "jsonString" + jsonString);
        final String valueType = jsonObject.getString("valueType");

        // An unknown tag matches no branch and leaves the bundle unchanged.
        if (valueType.equals("bool")) {
            bundle.putBoolean(key, jsonObject.getBoolean("value"));
        } else if (valueType.equals("bool[]")) {
            JSONArray jsonArray = jsonObject.getJSONArray("value");
            boolean[] array = new boolean[jsonArray.length()];
            for (int i = 0; i < array.length; i++) array[i] = jsonArray.getBoolean(i);
            bundle.putBooleanArray(key, array);
        } else if (valueType.equals("byte")) {
            // The cast keeps the low 8 bits, so a stored 300 would come back as 44. serializeKey
            // writes only values that came from a Byte, which are already in range.
            bundle.putByte(key, (byte) jsonObject.getInt("value"));
        } else if (valueType.equals("byte[]")) {
            JSONArray jsonArray = jsonObject.getJSONArray("value");
            byte[] array = new byte[jsonArray.length()];
            for (int i = 0; i < array.length; i++) array[i] = (byte) jsonArray.getInt(i);
            bundle.putByteArray(key, array);
        } else if (valueType.equals("short")) {
            // The cast keeps the low 16 bits, mirroring the widening done when writing.
            bundle.putShort(key, (short) jsonObject.getInt("value"));
        } else if (valueType.equals("short[]")) {
            JSONArray jsonArray = jsonObject.getJSONArray("value");
            short[] array = new short[jsonArray.length()];
            for (int i = 0; i < array.length; i++) array[i] = (short) jsonArray.getInt(i);
            bundle.putShortArray(key, array);
        } else if (valueType.equals("int")) {
            bundle.putInt(key, jsonObject.getInt("value"));
        } else if (valueType.equals("int[]")) {
            JSONArray jsonArray = jsonObject.getJSONArray("value");
            int[] array = new int[jsonArray.length()];
            for (int i = 0; i < array.length; i++) array[i] = jsonArray.getInt(i);
            bundle.putIntArray(key, array);
        } else if (valueType.equals("long")) {
            bundle.putLong(key, jsonObject.getLong("value"));
        } else if (valueType.equals("long[]")) {
            JSONArray jsonArray = jsonObject.getJSONArray("value");
            long[] array = new long[jsonArray.length()];
            for (int i = 0; i < array.length; i++) array[i] = jsonArray.getLong(i);
            bundle.putLongArray(key, array);
        } else if (valueType.equals("float")) {
            // Narrowed from double back to float, reversing the widening in serializeKey.
            bundle.putFloat(key, (float) jsonObject.getDouble("value"));
        } else if (valueType.equals("float[]")) {
            JSONArray jsonArray = jsonObject.getJSONArray("value");
            float[] array = new float[jsonArray.length()];
            for (int i = 0; i < array.length; i++) array[i] = (float) jsonArray.getDouble(i);
            bundle.putFloatArray(key, array);
        } else if (valueType.equals("double")) {
            bundle.putDouble(key, jsonObject.getDouble("value"));
        } else if (valueType.equals("double[]")) {
            JSONArray jsonArray = jsonObject.getJSONArray("value");
            double[] array = new double[jsonArray.length()];
            for (int i = 0; i < array.length; i++) array[i] = jsonArray.getDouble(i);
            bundle.putDoubleArray(key, array);
        } else if (valueType.equals("char")) {
            final String x = jsonObject.getString("value");
            // A value whose length is not 1 is skipped, and the bundle gets no entry for the key.
            if (x != null && x.length() == 1) {
                bundle.putChar(key, x.charAt(0));
            }
        } else if (valueType.equals("char[]")) {
            final JSONArray jsonArray = jsonObject.getJSONArray("value");
            final char[] array = new char[jsonArray.length()];

            for (int i = 0; i < array.length; i++) {
                final String x = jsonArray.getString(i);
                // Elements whose length is not 1 stay as the char zero, so the array keeps its
                // full length.
                if (x != null && x.length() == 1) {
                    array[i] = x.charAt(0);
                }
            }
            bundle.putCharArray(key, array);
        } else if (valueType.equals("string")) {
            bundle.putString(key, jsonObject.getString("value"));
        } else if (valueType.equals("stringList")) {
            final JSONArray jsonArray = jsonObject.getJSONArray("value");
            final int N = jsonArray.length();
            final ArrayList<String> arrayList = new ArrayList<String>(N);
            for (int i = 0; i < N; i++) {
                final Object x = jsonArray.get(i);
                // JSONObject.NULL, written by serializeKey for null list items, turns back into
                // null; every other element is cast to String.
                arrayList.add(i, x == JSONObject.NULL ? null : (String) x);
            }
            bundle.putStringArrayList(key, arrayList);
        }
    }

}
