package c.b.b.y;

/**
 * Hands on to gson's own {@link com.google.gson.internal.JavaVersion}.
 */
public final class e
{
  public static int c()
  {
    return com.google.gson.internal.JavaVersion.getMajorJavaVersion();
  }
}
