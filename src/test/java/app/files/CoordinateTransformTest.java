/*
 * Checks that toWgs84 returns exactly {0, 0}, with zero tolerance, for points outside the area it
 * covers.
 */
package app.files;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class CoordinateTransformTest {
    @Test
    public void pointsOutsideTheCoveredAreaGiveZero() {
        assertArrayEquals(new double[]{0, 0}, CoordinateTransform.toWgs84(48.85, 2.35), 0);
        assertArrayEquals(new double[]{0, 0}, CoordinateTransform.toWgs84(-1, 116.4), 0);
    }
}
