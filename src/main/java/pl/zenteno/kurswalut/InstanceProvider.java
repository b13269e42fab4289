/*
 * Creates one ProvidedInstance when the class is initialized and returns that same object from
 * every getInstance call.
 */
package pl.zenteno.kurswalut;

/**
 * Holds a shared instance.
 */
public final class InstanceProvider {
    public static final ProvidedInstance instance;

    static {
        instance = new ProvidedInstance();
    }

    public static ProvidedInstance getInstance() {
        return instance;
    }
}
