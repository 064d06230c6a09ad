/*
 * Holds constant Boolean switches, each set by chaining to an earlier one; following the chain,
 * logEnabled ends up false.
 */
package com.taltaro.cityss;

final public class DebugFlags
{
  public static final Boolean disabled = false;
  public static final Boolean enabled = true;

  public static final Boolean debugOff = disabled;
  public static final Boolean debugOn = enabled;

  public static final Boolean verboseOff = debugOn;
  public static final Boolean verboseOn = debugOff;

  public static final Boolean traceOff = verboseOn;
  public static final Boolean traceOn = verboseOff;

  public static final Boolean profileOff = traceOn;
  public static final Boolean profileOn = profileOff;

  public static final Boolean mapsOff = traceOff;

  /**
   * Traced value: mapsOff is traceOff, which is verboseOn, which is debugOff, which is false.
   * MyApplication reads this flag to gate logging.
   */
  public static final Boolean logEnabled = mapsOff;
}
