/*
 * Produces a multi-line text dump of an object by reading the instance fields that its runtime
 * class declares itself, one line per field. build makes those fields accessible and hands them to
 * appendFields. A null object gives an empty string, and inherited fields are not part of
 * getDeclaredFields.
 */
package de.tordenex.androidhd.util;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ToStringBuilder
{
    public static String build(Object object)
    {
        StringBuilder sb = new StringBuilder();

        if (object != null)
        {
            Field[] fields;

            fields = object.getClass().getDeclaredFields();
            if (fields != null)
            {
                try
                {
                    // If making the fields accessible throws, the trace is printed and the result
                    // stays empty.
                    AccessibleObject.setAccessible(fields, true);
                    appendFields(sb, fields, object);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    private static void appendFields(StringBuilder sb, Field[] fields, Object object)
    {
        Class<? extends Object> objectClass;

        objectClass = object.getClass();
        for (Field field : fields)
        {
            if (!Modifier.isStatic(field.getModifiers()))
            {
                Object fieldValueObject;

                try
                {
                    // A field whose read fails is skipped silently; the remaining fields are still
                    // appended.
                    fieldValueObject = field.get(object);

                    if (!field.getName().equalsIgnoreCase("class"))
                    {
                        // For a Point with x = 3, this gives "Point.x: 3". A null value prints as
                        // "null".
                        sb.append(objectClass.getSimpleName()).append(".").append(field.getName()).append(": ").append(String.valueOf(fieldValueObject)).append("\n");
                    }
                }
                catch (Exception ex)
                {
                    // ignore this.
                }
            }
        }
    }
}
