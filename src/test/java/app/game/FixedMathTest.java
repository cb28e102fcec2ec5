/*
 * Checks FixedMath.atan2 in the left half-plane and FixedMath.toInt rounding on halves of both
 * signs.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The fixed-point rules at 12 bits (ONE = 4096, pi = 12868) for values left of and below zero. */
public class FixedMathTest {
	@Test
	public void atan2LeftOfAndBelowTheOriginStaysWithinPi() {
		int left = FixedMath.atan2(FixedMath.fromInt(1), FixedMath.fromInt(-1));
		// atan2(1, -1) should land near 3·pi/4, which is 9651, within 40 either way.
		assertEquals(3 * 12868 / 4, left, 40);
		assertEquals(-left, FixedMath.atan2(FixedMath.fromInt(-1), FixedMath.fromInt(-1)));
		assertEquals(-12868 / 2, FixedMath.atan2(FixedMath.fromInt(-1), 0));
	}

	@Test
	public void toIntRoundsNegativesLikeTheirMagnitudes() {
		assertEquals(-2, FixedMath.toInt(FixedMath.fromInt(-2)));
		assertEquals(-2, FixedMath.toInt(FixedMath.parse("-2.3")));
		// Both -2.5 and 2.5 round away from zero, to -3 and 3.
		assertEquals(-3, FixedMath.toInt(FixedMath.parse("-2.5")));
		assertEquals(3, FixedMath.toInt(FixedMath.parse("2.5")));
	}
}
