// Fixed-point arithmetic with 24 fractional bits.
public abstract class FixedPoint {
   /**
    * Values are longs scaled by 2^24: ONE is 1.0 and FRACTION_MASK keeps the fractional bits;
    * parse and toString use eight decimal places.
    */
   private static int FRACTION_BITS = 24;
   private static int DECIMAL_DIGITS = 8;
   private static long ONE = 16777216L;
   private static long FRACTION_MASK = 16777215L;
   private static long DECIMAL_SCALE = 100000000L;
   private static long ZERO = 0L;
   private static long PI_RAW = 52707178L;
   private static long[] SIN_COEFFICIENTS;
   private static long PI;

   static {
      SIN_COEFFICIENTS = new long[]{ONE, 45605201L, 123967790L, 336979391L, 916004956L};
      PI = PI_RAW;
   }

   /**
    * Rounds half away from zero to a plain integer: 2.5 gives 3, 2.4 gives 2 and -2.5 gives -3,
    * because negatives are rounded as magnitudes and then negated.
    */
   public static long roundToInt(long value) {
      if (value < ZERO) {
         return -(roundHalf(-value, 0) >> FRACTION_BITS);
      } else {
         return roundHalf(value, 0) >> FRACTION_BITS;
      }
   }

   public static long fromInt(long value) {
      return value << FRACTION_BITS;
   }

   /**
    * text must be non-empty, since charAt(0) is read first. The fraction is right-padded with
    * zeros or cut to eight digits and scaled by 2^24 / 10^8. Without a dot, fractionText "-1" plus
    * 1 makes the fraction zero, so "7" gives 7 << 24.
    */
   public static long parse(String text) {
      int start = 0;
      if (text.charAt(0) == '-') {
         start = 1;
      }

      String fractionText = "-1";
      int dot;
      if ((dot = text.indexOf('.')) >= 0) {
         for(fractionText = text.substring(dot + 1, text.length()); fractionText.length() < DECIMAL_DIGITS; fractionText = (new StringBuffer()).append(fractionText).append("0").toString()) {
         }

         if (fractionText.length() > DECIMAL_DIGITS) {
            fractionText = fractionText.substring(0, DECIMAL_DIGITS);
         }
      } else {
         dot = text.length();
      }

      long intPart = 0L;
      if (start != dot) {
         intPart = Long.parseLong(text.substring(start, dot));
      }

      long fracPart = Long.parseLong(fractionText) + 1L;
      long result = (intPart << FRACTION_BITS) + (fracPart << FRACTION_BITS) / DECIMAL_SCALE;
      if (start == 1) {
         result = -result;
      }

      return result;
   }

   /**
    * The fraction prints as 10^8 * fraction >> 24, zero-padded to eight digits: 1.5 has fraction
    * 2^23 and gives "1.50000000".
    */
   public static String toString(long value) {
      int negative = 0;
      if (value < 0L) {
         negative = 1;
         value = -value;
      }

      long whole = value >> FRACTION_BITS;

      String s;
      for(s = Long.toString(DECIMAL_SCALE * (value & FRACTION_MASK) >> FRACTION_BITS); s.length() < DECIMAL_DIGITS; s = (new StringBuffer()).append("0").append(s).toString()) {
      }

      return (new StringBuffer()).append(negative != 0 ? "-" : "").append(Long.toString(whole)).append(".").append(s).toString();
   }

   private static long max(long a, long b) {
      if (a < b) {
         return b;
      } else {
         return a;
      }
   }

   private static long roundHalf(long value, int unused) {
      // adj is 5.0 / 10.0 = 0.5, computed through divide's whole-divisor path as (5 << 24) / 10.
      long half = 5L << FRACTION_BITS;
      long adj = divide(half, 10L << FRACTION_BITS);
      if (value < ZERO) {
         adj = -adj;
      }

      return value + adj;
   }

   /**
    * If either operand has no fractional bits, one shift suffices: 3.0 * b is 3 * b. Otherwise
    * signs are stripped and precision is shed until both values fit below 2^(63 - bits). The
    * integer and fractional parts are then multiplied separately and recombined, and a negative
    * total throws ArithmeticException as overflow.
    */
   public static long multiply(long a, long b) {
      int negative = 0;
      int bits = FRACTION_BITS;
      long mask = FRACTION_MASK;
      if ((a & mask) == ZERO) {
         return (a >> bits) * b;
      } else if ((b & mask) == ZERO) {
         return a * (b >> bits);
      } else {
         if (a < ZERO && b > ZERO || a > ZERO && b < ZERO) {
            negative = 1;
         }

         if (a < ZERO) {
            a = -a;
         }

         if (b < ZERO) {
            b = -b;
         }

         // drop precision until the partial products cannot overflow
         for(; max(a, b) >= 1L << 63 - bits; mask >>= 1) {
            a >>= 1;
            b >>= 1;
            --bits;
         }

         long product;
         if ((product = ((a >> bits) * (b >> bits) << bits) + (((a & mask) * (b & mask) >> bits) + ((a & ~mask) * (b & mask) >> bits)) + ((a & mask) * (b & ~mask) >> bits) << FRACTION_BITS - bits) < ZERO) {
            throw new ArithmeticException("Overflow");
         } else if (negative != 0) {
            return -product;
         } else {
            return product;
         }
      }
   }

   /**
    * A divisor of exactly 1.0 returns a unchanged, and a whole divisor divides as a plain long,
    * where zero throws ArithmeticException. Otherwise a is shifted up before dividing and the
    * quotient is shifted back to 24 fractional bits.
    */
   public static long divide(long a, long b) {
      int negative = 0;
      int bits = FRACTION_BITS;
      if (b == ONE) {
         return a;
      } else if ((b & FRACTION_MASK) == ZERO) {
         return a / (b >> bits);
      } else {
         if (a < ZERO && b > ZERO || a > ZERO && b < ZERO) {
            negative = 1;
         }

         if (a < ZERO) {
            a = -a;
         }

         if (b < ZERO) {
            b = -b;
         }

         while(max(a, b) >= 1L << 63 - bits) {
            a >>= 1;
            b >>= 1;
            --bits;
         }

         long quotient = (a << bits) / b << FRACTION_BITS - bits;
         if (negative != 0) {
            return -quotient;
         } else {
            return quotient;
         }
      }
   }

   // Polynomial approximation of the sine, the angle reduced to -90..90 degrees
   public static long sin(long angle) {
      // angle is in radians; multiplying by 180 / PI converts it to degrees, which are folded into
      // 0..360 even when negative.
      long degrees = multiply(angle, divide(180L << FRACTION_BITS, PI));
      long wrapped = degrees % (360L << FRACTION_BITS);
      if (wrapped < ZERO) {
         wrapped = (360L << FRACTION_BITS) + wrapped;
      }

      long reduced = wrapped;
      // Angles from 90 to 270 are mirrored as 180 - angle, so 120 gives 60. Angles from 270 to 360
      // are shifted by -360, so 300 gives -60. Either way the polynomial sees -90..90.
      if (wrapped >= 90L << FRACTION_BITS) {
         if (wrapped < 270L << FRACTION_BITS) {
            reduced = (180L << FRACTION_BITS) - wrapped;
            // Dividing by 90 maps degrees onto -1.0..1.0 for an odd polynomial evaluated in Horner
            // form.
            long sq = reduced / 90L;
            long squared = multiply(sq, sq);
            return multiply(multiply(multiply(multiply(-73190L, squared) + 1333581L, squared) - 10836755L, squared) + 26353564, sq);
         }
      }

      if (wrapped >= 270L << FRACTION_BITS) {
         if (wrapped < 360L << FRACTION_BITS) {
            reduced = -((360L << FRACTION_BITS) - wrapped);
         }
      }

      long sq = reduced / 90L;
      long squared = multiply(sq, sq);
      return multiply(multiply(multiply(multiply(-73190L, squared) + 1333581L, squared) - 10836755L, squared) + 26353564, sq);
   }
}
