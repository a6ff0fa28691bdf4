/*
 * Immutable name/value pair used for form and query parameters; the name is required and the value
 * may be null. Equality, hashing and toString each handle a null value explicitly, so two pairs
 * with the same name and null values are equal.
 */
package net.obderia;

import com.ss.union.gamecommon.util.HashUtil;

import java.io.Serializable;

public class BasicNameValue implements NameValue, Serializable, Cloneable {

    /**
     * Serial version.
     */
    private static final long serialVersionUID = -6437800749411518984L;
    private final String value;
    private final String name;

    /**
     *
     * @param name name may not be <code>null</code>
     * @param value value may be <code>null</code>
     */
    public BasicNameValue(final String name,
            final String value) {
        // Rejecting a null name up front lets equals and toString use the name without null
        // checks.
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(final Object object) {
        if (object == null)
            return false;
        if (this == object)
            return true;
        // Names are compared with equals, and values are compared by reference first so that two
        // nulls match. For example, (a, null) equals (a, null) but not (a, "").
        if (object instanceof BasicNameValue) {
            final BasicNameValue that = (BasicNameValue) object;
            return this.name.equals(that.name)
                    && (this.value == that.value || (this.value != null && this.value
                    .equals(that.value)));
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Starts from 17 and folds in the name and then the value through HashUtil; both fields
        // take part, as they do in equals.
        int hash = 17;
        hash = HashUtil.hash(hash, this.name);
        hash = HashUtil.hash(hash, this.value);
        return hash;
    }

    @Override
    public String toString() {
        // A null value prints just the name, e.g. "key", and a non-null value prints "key=value".
        if (value == null)
            return name;
        return name + "=" + value;
    }

}
