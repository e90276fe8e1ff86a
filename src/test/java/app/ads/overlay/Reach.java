package app.ads.overlay;

import java.lang.reflect.Field;

/**
 * Reads a private field, for state that the code keeps to itself.
 */
public final class Reach {

    public static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The current view's handler. */
    public static Object handler() {
        return AppContext.handler;
    }
}
