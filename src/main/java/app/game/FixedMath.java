/*
 * Signed fixed-point arithmetic on plain ints with one shared count of fractional bits, 12 by
 * default, so 4096 is 1.0. setPrecision changes that count for every method and shifts pi, e and
 * the 12-bit constants down to match, so values made at different precisions must not be mixed.
 */
package app.game;

public abstract class FixedMath
{
	private static int precision = 12;
	private static int decimals = 4;
	private static int ONE = 1 << precision;
	private static int fractionMask = ONE - 1;
	private static int decimalScale = 10000;
	private static int shift = 0;
	private static int PI = 12868;
	/**
	 * Entry k is the factor exp uses for a whole part of k, held at 12 bits and shifted down for
	 * lower precisions.
	 */
	private static int[] EXP_TABLE 	= new int[] 
	{ 
		(1 << precision), 
		11134, 
		30266, 
		82270, 
		223636 
	};
	
	public static int piValue = PI;
	public static int eValue = EXP_TABLE[1];
	
	public static final int MAX = 2147483647;
	public static final int MIN = -2147483647;
	
	public static int setPrecision(int x)
	{
		if (x <= 12 && x >= 0)
		{
			precision = x;
			ONE = 1 << x;
			
			shift = 12 - x;
			
			decimals = 0;
			decimalScale = 1;
			
			fractionMask = ONE - 1;
			piValue = PI >> shift;
			eValue = EXP_TABLE[1] >> shift;
			
			int one = ONE;
			
			// Counts the digits of ONE: 4096 goes 409, 40, 4, 0, giving 4 decimals and a scale of
			// 10000.
			while (one != 0)
			{
				one /= 10;
				
				decimals++;
				decimalScale *= 10;
			}
			
			return (decimals);
		}
		else
		{
			return (decimals);
		}
	}
	
	public static int getPrecision()
	{
		return (precision);
	}
	
	public static int toInt(int x)
	{
		// Adds one half first: 2.5 (10240) becomes 12288, giving 3; a negative value rounds as its
		// magnitude does, so -2.5 gives -3.
		return (x < 0 ? -(roundDecimals(-x, 0) >> precision) : roundDecimals(x, 0) >> precision);
	}
	
	public static int fromInt(int x)
	{
		return (x << precision);
	}
	
	/**
	 * Converts x from n fractional bits to the current precision, rounding when bits drop: at
	 * precision 8, n=12 turns 4096 into (4096+8)>>4 = 256, which is 1.0.
	 */
	public static int round(int x, int n)
	{
		final byte sign = (byte) (x >= 0 ? 1 : -1);
		
		if (abs(n) < 13)
		{
			if (precision < n)
				return ((x + (sign * (1 << (n - precision - 1)))) >> n - precision);
			else
				return (x << precision - n);
		}
		
		return (x);
	}
	
	/**
	 * Pads or cuts the fraction to the current decimal count; ".5" and "-.5" have no whole digits,
	 * so whole stays 0, and with no point the "-1" placeholder plus one gives a zero fraction.
	 */
	public static int parse(final String s)
	{
		final byte sign = (byte) (s.charAt(0) == '-' ? 1 : 0);
		String fraction = "-1";
		int point = s.indexOf('.');
		
		if (point >= 0)
		{
			fraction = s.substring(point + 1, s.length());

			while (fraction.length() < decimals)
				fraction = fraction + "0";

			if (fraction.length() > decimals)
				fraction = fraction.substring(0, decimals);
		}
		else
		{
			point = s.length();
		}

		int whole = 0;

		if (sign != point)
			whole = Integer.parseInt(s.substring(sign, point));

		final int fractionValue = Integer.parseInt(fraction) + 1;

		int result = (whole << precision) + ((fractionValue << precision) / decimalScale);

		if (sign == 1)
			result = -result;

		return (result);
	}
	
	/**
	 * At 12 bits 6144 gives whole 1 and 10000*2048>>12 = 5000, printing "1.5000"; 205 gives 500,
	 * padded to "0.0500".
	 */
	public static String formatFixed(int a)
	{
		int sign = 0;

		if (a < 0)
		{
			sign = 1;
			a = -a;
		}

		final int whole = a >> precision;
		String fraction = Integer.toString((decimalScale * (a & fractionMask)) >> precision);

		while (fraction.length() < decimals)
			fraction = "0" + fraction;

		return ((sign != 0 ? "-" : "") + Integer.toString(whole) + "." + fraction);
	}
	
	/**
	 * Rounds at the last shown place, then cuts surplus digits: "1.5000" with 2 shown prints
	 * "1.50", and with 0 shown 1.5 prints "2.".
	 */
	public static String formatFixedDigits(int a, int decimals_shown)
	{
		if (decimals_shown > decimals)
			decimals_shown = decimals;
		
		final String f = formatFixed(roundDecimals(a, decimals_shown));
		
		return (f.substring(0, f.length() - decimals + decimals_shown));
	}

	public static int max(int a, int b)
	{
		return (a >= b ? a : b);
	}
	
	public static int min(int a, int b)
	{
		return (a < b ? a : b);
	}
	
	/**
	 * Adds half a unit in the last shown place, away from zero: 0 places adds 0.5, 2 places adds
	 * 5/1000 = 0.005.
	 */
	public static int roundDecimals(int a, int decimals_shown)
	{
		int b = 10;
    
		for (int i = 0; i < decimals_shown; i++)
			b *= 10;

		int roundVal = fromInt(5);
		roundVal = divide(roundVal, fromInt(b));
    
		if (a < 0)
			roundVal = -roundVal;

		return (a + roundVal);
	}

	/**
	 * A whole-number operand multiplies as an int: 2.0 (8192) times b returns 2*b.
	 */
	public static int multiply(int a, int b)
	{
		boolean negative = false;
		int tempPrec = precision;
		int tempMask = fractionMask;
		
		if ((a & tempMask) == 0)
			return ((a >> tempPrec) * b);
		else if ((b & tempMask) == 0)
			return (a * (b >> tempPrec));
		
		if (((a < 0) && (b > 0)) || ((a > 0) && (b < 0)))
			negative = true;
		
		if (a < 0)
			a = -a;
		
		if (b < 0)
			b = -b;

		// Halving both operands and the precision keeps their values but lets the partial products
		// fit an int, losing low bits.
		while (max(a, b) >= (1 << (31 - tempPrec)))
		{
			a >>= 1;
			b >>= 1;
			
			tempMask >>= 1;
			tempPrec--;
		}
		
		// Sums whole and fraction cross products, then shifts back to full precision: 1.5*2.5
		// gives 8192+1024+2048+4096 = 15360, which is 3.75.
		int result = ((a >> tempPrec) * (b >> tempPrec) << tempPrec) +
			(((a & tempMask) * (b & tempMask)) >> tempPrec) +
			(((a & (~tempMask)) * (b & tempMask)) >> tempPrec) + (((a & tempMask) * (b & (~tempMask))) >> tempPrec) << (precision - tempPrec);

		if (result < 0)
			throw new ArithmeticException("Overflow");
		
		if (negative)
			return -result;
		else
			return result;
	}
	
	/**
	 * A divisor of exactly one or with no fraction bits takes a shortcut; otherwise 1.0/0.5
	 * computes (4096<<12)/2048 = 8192, which is 2.0.
	 */
	public static int divide(int a, int b)
	{
		boolean negative = false;
		int tempPrec = precision;
		
		if (b == ONE)
			return (a);

		if ((b & fractionMask) == 0)
			return (a / (b >> tempPrec));
		
		if (((a < 0) && (b > 0)) || ((a > 0) && (b < 0)))
			negative = true;
		
		if (a < 0)
			a = -a;
		
		if (b < 0)
			b = -b;
		
		while (max(a, b) >= (1 << (31 - tempPrec)))
		{
			a >>= 1;
			b >>= 1;
			tempPrec--;
		}
		
		int result = ((a << tempPrec) / b) << (precision - tempPrec);
		
		if (negative)
			return -result;
		else
			return result;
	}
	
	public static int add(int a, int b)
	{
		return (a + b);
	}

	public static int subtract(int a, int b)
	{
		return (a - b);
	}
	
	public static int abs(int value)
	{
		return (value < 0 ? -value : value);
	}
	
	/**
	 * Square root by Newton's method: n counts refinement steps, each averaging result and
	 * x/result, starting from (x+1.0)/2.
	 */
	public static int root(int x, int n)
	{
		if (x < 0)
			throw new ArithmeticException("Bad Input");
		
		if (x != 0)
		{
			int result = (x + ONE) >> 1;
			
			for (int i = 0; i < n; i++)
				result = (result + divide(x, result)) >> 1;
			
			if (result < 0)
				throw new ArithmeticException("Overflow");
			
			return (result);
		}
		
		return (0);
	}
	
	public static int sqrt(int value)
	{
		return (root(value, 16));
	}
	
	public static int sin(final int radians)
	{	
		int x = multiply(radians, divide(fromInt(180), piValue)) % fromInt(360);
		
		if (x < 0)
			x = fromInt(360) + x;
		
		int slice_degree;
		
		// Folds degrees into -90 to 90 by symmetry: 120 becomes 60, 300 becomes -60.
		if (x >= fromInt(90) && x < fromInt(270))
			slice_degree = fromInt(180) - x;
		else if (x >= fromInt(270) && x < fromInt(360))
			slice_degree = -(fromInt(360) - x);
		else
			slice_degree = x;
		
		// An int divide keeps fixed-point form: 60 degrees (245760) becomes 2730, a quarter-turn
		// fraction between -1 and 1 for the polynomial below.
		slice_degree /= 90;
		
		final int r = multiply(slice_degree, slice_degree);
		final int t = multiply(-18 >> shift, r) + (326 >> shift);
		final int s = multiply(t, r) - (2646 >> shift);
		final int u = multiply(s, r) + (6434 >> shift);
		
		return (multiply(u, slice_degree));
	}
	
	public static int asin(final int a)
	{
		if (abs(a) > ONE)
			throw new ArithmeticException("Bad Input");

		final boolean negated = (a < 0 ? true : false);
		final int x = (a < 0 ? -a : a);

		final int s = multiply(35 >> shift, x) - (146 >> shift);
		final int t = multiply(s, x) + (347 >> shift);
		final int u = multiply(t, x) - (877 >> shift);
		final int v = multiply(u, x) + (6434 >> shift);
		
		final int result = (piValue / 2) - (multiply(sqrt(ONE - x), v));

		// info: arcsin of -a = -arcsin(a)
		
		if (negated)
			return -result;
		else
			return result;
	}
	
	public static int cos(final int radians)
	{
		return (sin((piValue / 2) - radians));
	}
	
	public static int acos(final int x)
	{
		return ((piValue / 2) - asin(x));
	}
	
	public static int tan(final int radians)
	{
		return (divide(sin(radians), cos(radians)));
	}
	
	public static int cot(final int radians)
	{
		return (divide(cos(radians), sin(radians)));
	}
	
	public static int atan(final int x)
	{
		return (asin(divide(x, sqrt(ONE + multiply(x, x)))));
	}
	
	/**
	 * Whole parts use the table: 5.25 multiplies by entries 4 and 1, then a Taylor series covers
	 * 0.25; a negative p returns the reciprocal.
	 */
	public static int exp(final int p)
	{
		if (p == 0)
			return (ONE);
		
		final boolean negated = (p < 0 ? true : false);
		final int x = abs(p);
		
		final int xi;
		
		int i, result = ONE;
		
		xi = x >> precision;
		
		for (i = 0; i < xi / 4; i++)
			result = multiply(result, EXP_TABLE[4] >> shift);
		
		if (xi % 4 > 0)
			result = multiply(result, EXP_TABLE[xi % 4] >> shift);
		
		int xf = x & fractionMask;
		
		if (xf > 0)
		{
			int s, n, d;
			
			s = 0;
			n = ONE;
			d = 1;
			
			for (i = 0; i < 16; i++)
			{
				s += n / d;
				n = multiply(n, xf);
				d *= i + 1;
				
				if (d > n || n <= 0 || d <= 0)
					break;
			}
			
			result = multiply(result, s);
		}
		
		if (negated)
			result = divide(ONE, result);
		
		return (result);
	}
	
	/**
	 * Halves p below 2.0, adding a constant per halving; an input under 1.0 recurses on its
	 * reciprocal and negates, and the rest is the alternating series in x minus 1, up to 19 terms.
	 */
	public static int log(final int p)
	{
		if (p <= 0)
			throw new ArithmeticException("Bad Input");
		
		int i;
		int result;
		int s;
		int n;
		int x = p;
		int y = 0;
		
		for (i = 0; x >= (ONE << 1); i++)
			x >>= 1;
		
		result = i * (2839 >> shift);
		
		if (x < ONE)
			return (-log(divide(ONE, x)));
		
		x -= ONE;
		
		for (i = 1; i <20; i++)
		{
			if (y == 0)
				n = x;
			else
				n = multiply(y, x);
			
			if (n == 0)
				break;
			
			s = ((i % 2) != 0 ? 1 : -1);
			
			result += s * n / i;
			
			y = n;
		}
		
		return (result);
	}
	
	/**
	 * The whole part of |b| repeats multiply and the fraction uses exp(log(a)*fraction); a zero
	 * base gives 0, a negative base always ends in an ArithmeticException, and a negative b gives
	 * the reciprocal.
	 */
	public static int pow(final int a, final int b)
	{
		final boolean negative = b < 0 ? true : false;
		int res = ONE;
		
		for (int i = abs(b) >> precision; i-- > 0; )
			res = multiply(res, a);

		if (res < 0)
			throw new ArithmeticException("Overflow");

		final int k = (a != 0 ? multiply(res, exp(multiply(log(a), abs(b) & fractionMask))) : 0);

		if (negative)
			return divide(ONE, k);
		else
			return k;
	}
	
	/**
	 * Negative x adds or subtracts pi, zero x gives plus or minus pi/2, and both zero throws.
	 */
	public static int atan2(final int y, final int x)
	{
		int result = 0;
		
		if (x > 0)
			result = atan(divide(y, x));
		else if (x < 0)
			result = (y >= 0 ? piValue : -piValue) + atan(divide(y, x));
		else if (x == 0 && y == 0)
			throw new ArithmeticException("Bad Input");
		else
			result = (y >= 0 ? piValue : -piValue) / 2;
		
		return (result);
	}
}
