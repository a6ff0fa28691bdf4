package net.obderia;

/** A name and its value, e.g. a form parameter or a header. */
public interface NameValue {

    String getName();

    String getValue();
}
