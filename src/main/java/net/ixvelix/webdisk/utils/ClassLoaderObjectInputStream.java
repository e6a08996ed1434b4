/*
 * Deserializes objects while resolving each class name through a class loader supplied by the
 * caller. When that loader cannot find a class, it falls back to ObjectInputStream's default
 * lookup.
 */
package net.ixvelix.webdisk.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

final class ClassLoaderObjectInputStream extends ObjectInputStream {

    ClassLoaderObjectInputStream(InputStream stream, ClassLoader classLoader) throws IOException {
        super(stream);
        this.loader = classLoader;
    }

    final ClassLoader loader;

    @Override
    @SuppressWarnings("rawtypes")
    public Class resolveClass(ObjectStreamClass streamClass) throws IOException, ClassNotFoundException {
        @SuppressWarnings("rawtypes")
        Class clazz;
        try {
            // Passing false loads the class without running its static initializers.
            clazz = Class.forName(streamClass.getName(), false, this.loader);
        } catch (ClassNotFoundException e) {
            // A miss is swallowed here so the default resolution below gets its turn and throws
            // its own ClassNotFoundException.
            clazz = null;
        }

        if (clazz != null) {
            return clazz;
        } else {
            return super.resolveClass(streamClass);
        }
    }
}
