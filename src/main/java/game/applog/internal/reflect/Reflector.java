package game.applog.internal.reflect;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls a static method of a class by name, for classes that may be missing at run time.
 */
public class Reflector {
    private static final String TAG = "Reflector";
    private final Class<?> cls;

    private Reflector(Class<?> cls) {
        this.cls = cls;
    }

    public static Reflector forName(String className) {
        try {
            return new Reflector(Class.forName(className));
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "no class " + className);
            return new Reflector(null);
        }
    }

    /**
     * Invokes the static method with this name and argument count; returns its result, or null
     * when there is no such class or method or the call fails.
     */
    public Object invoke(String methodName, Object... args) {
        if (cls == null) {
            return null;
        }
        for (Method method : cls.getDeclaredMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                try {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                } catch (Exception e) {
                    Log.w(TAG, "invoke " + methodName + " failed: " + e);
                    return null;
                }
            }
        }
        return null;
    }
}
