/*
 * Static int and long conversions from long, double and float, each forwarding to the matching
 * ConversionBase overload so callers can go through this class.
 */
package numeric;

public abstract class Conversions extends ConversionBase {
    public static int toInt(long j) {
        return ConversionBase.toInt(j);
    }

    public static int toInt(double d) {
        return ConversionBase.toInt(d);
    }

    public static int toInt(float f) {
        return ConversionBase.toInt(f);
    }

    public static long toLong(double d) {
        return ConversionBase.toLong(d);
    }

    public static long toLong(float f) {
        return ConversionBase.toLong(f);
    }
}
