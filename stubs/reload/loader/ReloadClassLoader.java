/* Stand-in for the host platform library (reload.loader): defines classes afresh from their current .class files. */
package reload.loader;

import loader.custom.CustomClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link #findClass} defines a class from the bytes of its .class file as the parent sees it now,
 * once per loader. {@link #loadClass} stays parent-first, so types shared with the application
 * stay shared.
 */
public class ReloadClassLoader extends CustomClassLoader {

    private final Map<String, Class<?>> definedClasses = new HashMap<>();

    public ReloadClassLoader() {
        super(Thread.currentThread().getContextClassLoader());
    }

    @Override
    public synchronized Class<?> findClass(String name) throws ClassNotFoundException {
        Class<?> clazz = definedClasses.get(name);
        if (clazz != null) {
            return clazz;
        }
        String resource = name.replace('.', '/') + ".class";
        URL url = getParent() == null ? ClassLoader.getSystemResource(resource) : getParent().getResource(resource);
        if (url == null) {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes;
        try {
            bytes = readAll(url);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        clazz = defineClass(name, bytes, 0, bytes.length);
        definedClasses.put(name, clazz);
        return clazz;
    }

    private static byte[] readAll(URL url) throws IOException {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
