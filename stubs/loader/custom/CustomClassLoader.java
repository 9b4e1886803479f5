/* Stand-in for the host platform library (loader.custom): a class loader whose findClass callers may use directly. */
package loader.custom;

public abstract class CustomClassLoader extends ClassLoader {

    protected CustomClassLoader(ClassLoader parent) {
        super(parent);
    }

    /** Finds the class this loader itself defines. */
    @Override
    public abstract Class<?> findClass(String name) throws ClassNotFoundException;
}
