/*
 * Copies instance field values from one object to another by reflection, whatever their classes.
 * getAllFields gathers declared fields of a class and all its superclasses, doCopy compares each
 * source field with each destination field, and fieldMatch decides which pairs are assigned.
 */
package org.brivobex.crypto.eos.fc.helper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class ObjectUtils {

    /**
     * 从另一个对象中复制属性.实际赋值操作由src中的成员来操作到dest中
     *
     * @param src
     * @param dest
     */
    public static void copyProperties(Object src, Object dest) {
        // Fields are matched by name and exact type, so int and Integer do not match. Private and
        // inherited fields are included; static fields are not.
        if (src == null) {
            throw new NullPointerException("src");
        }
        if (dest == null) {
            throw new NullPointerException("dest");
        }

        doCopy(src, dest);
    }

    /**
     * Recurses to the top of the hierarchy first, so superclass fields come before subclass ones;
     * null is returned only for a null class.
     */
    public static List<Field> getAllFields(Class clazz) {
        if (clazz == null) {
            return null;
        }

        List<Field> list = getAllFields(clazz.getSuperclass());
        if (list == null) {
            list = new ArrayList<>(8);
        }

        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field declared : declaredFields) {
            list.add(declared);
        }

        return list;
    }

    private static void doCopy(Object src, Object dest) {
        Class clSrc = src.getClass();
        Class clDest = dest.getClass();

        List<Field> srcFields = getAllFields(clSrc);
        List<Field> destFields = getAllFields(clDest);

        try {
            // Every matching pair is assigned, so a name and type declared in both a class and its
            // superclass causes repeated assignment, the last source field visited winning.
            for (Field srcField : srcFields) {
                for (Field destField : destFields) {
                    if (fieldMatch(srcField, destField)) {
                        srcField.setAccessible(true);
                        destField.setAccessible(true);

                        Object val = srcField.get(src);
                        destField.set(dest, val);
                    }
                }
            }
        } catch (IllegalAccessException ex) {
            // IllegalAccessException is checked, so callers see it wrapped in a RuntimeException.
            throw new RuntimeException(ex);
        }
    }

    private static boolean fieldMatch(Field a, Field b) {
        if (a == null || b == null) {
            return false;
        }

        return Objects.equals(a.getName(), b.getName())
                && Objects.equals(a.getType(), b.getType())
                && !Modifier.isStatic(a.getModifiers()) && !Modifier.isStatic(b.getModifiers());
    }

}
