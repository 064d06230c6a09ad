package c.b.b.y.o;

import java.lang.reflect.AccessibleObject;

/**
 * Hands on to gson's own {@link com.google.gson.internal.reflect.ReflectionAccessor}.
 */
class a_2 extends b_2
{
  @Override
  public void b(AccessibleObject accessibleobject)
  {
    com.google.gson.internal.reflect.ReflectionAccessor.getInstance().makeAccessible(accessibleobject);
  }
}
