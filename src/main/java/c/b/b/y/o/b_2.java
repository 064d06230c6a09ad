package c.b.b.y.o;

import c.b.b.y.e;

import java.lang.reflect.AccessibleObject;

public abstract class b_2
{
  /**
   * Chosen once when the class loads and shared by every caller.
   */
  private static final b_2 a = e.c()<9 ? new a_2() : new c_2();

  public static b_2 a()
  {
    return a;
  }

  /**
   * Implementations act on the given reflected member.
   */
  public abstract void b(AccessibleObject accessibleobject);
}
