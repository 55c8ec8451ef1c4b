package PridaRix;

import java.lang.reflect.Field;

/**
 * Tests begin behind the license gate: this marks one component instance as already checked by
 * setting its private checked flag (licenseChecked, runtimeKeyChecked, runtimeChecked, ...), so
 * that the test can drive the component's own methods. It lives among the tests alone.
 */
public final class LicenseGate {
  private LicenseGate() {}

  public static <T> T pass(T component) {
    boolean found = false;
    for (Class<?> c = component.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        if (f.getType() == boolean.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())
            && (f.getName().endsWith("Checked") || f.getName().equals("licensed"))) {
          try {
            f.setAccessible(true);
            f.setBoolean(component, true);
            found = true;
          } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
      }
    }
    if (!found) throw new IllegalArgumentException("no checked flag in " + component.getClass());
    return component;
  }
}
