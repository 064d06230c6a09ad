package c.b.b.y.o;

/**
 * The Java 9+ choice; gson's own accessor picks its way itself.
 */
class c_2 extends a_2
{
}
