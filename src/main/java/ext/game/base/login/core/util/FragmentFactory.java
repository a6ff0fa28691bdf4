/*
 * Builds a support Fragment by reflection: of() starts a Builder for a fragment class, put() adds
 * string arguments to one Bundle, and build() creates the instance through its no-argument
 * constructor and attaches that Bundle.
 */
package ext.game.base.login.core.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Creates a page fragment with its string arguments; the fragment always gets an arguments Bundle.
 */
public class FragmentFactory {
    public static Builder of(Class<? extends Fragment> cls) {
        return new Builder(cls);
    }

    public static class Builder {
        private final Class<? extends Fragment> cls;
        private final Bundle args = new Bundle();

        Builder(Class<? extends Fragment> cls) {
            this.cls = cls;
        }

        public Builder put(String key, String value) {
            args.putString(key, value);
            return this;
        }

        public Fragment build() {
            try {
                Fragment fragment = cls.getDeclaredConstructor().newInstance();
                fragment.setArguments(args);
                return fragment;
            } catch (ReflectiveOperationException e) {
                // An abstract class or one without an accessible no-argument constructor ends
                // here, wrapped with its reflective cause.
                throw new IllegalArgumentException("cannot create " + cls, e);
            }
        }
    }
}
