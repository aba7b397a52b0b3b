package com.nordaren.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Utility class to deep clone any object implementing Serializable.
 */
public class ObjectCopier {

    /**
     * Returns a copy of the object, or null if the object cannot
     * be serialized.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopyList(List<T> orig) {
        // Deep copy by serialization. The list and everything reachable from it must be
        // Serializable; otherwise the stack trace is printed and null is returned.
        if (orig == null)
            return null;
        List<T> obj = null;
        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(orig);

            // Make an input stream from the byte array and read
            // a copy of the object back in.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            // Unchecked cast: element types are not verified.
            obj = (List<T>) in.readObject();

        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return obj;
    }

    @SuppressWarnings("unchecked")
    public static <T> T deepCopy(T orig) {
        // Null input, or any failure to serialize, gives null. Transient fields come back with
        // default values.
        if (orig == null)
            return null;
        Object obj = null;
        try {
            // Write the object out to a byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(orig);

            // Make an input stream from the byte array and read
            // a copy of the object back in.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            obj = in.readObject();

        } catch (Exception e) {
            e.printStackTrace();
            obj = null;
        }
        return (T) obj;
    }
}
