package app.coroutines;

public abstract class SystemProps {

    /**
     * Sets the system property name to "true" or "false".
     */
    public static void setBoolean(String name, boolean value) {
        System.setProperty(name, String.valueOf(value));
    }
}
