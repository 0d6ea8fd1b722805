// Stand-in for Google's Directions API (beside the app's backend REST API): writes the encoded
// polyline format that routes[].overview_polyline.points carries.
package backend;

import java.util.List;

/**
 * Encoded polyline: each latitude and longitude is rounded to 1e-5 degrees and written as the
 * difference from the previous point. A difference is shifted left by one bit (inverted when
 * negative), cut into 5-bit chunks from the low end, each chunk but the last or-ed with 0x20, and
 * every chunk is written as the character chunk + 63.
 */
final class PolylineEncoder {

    private PolylineEncoder() {
    }

    /** Encodes points given as {latitude, longitude} pairs. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long previousLatitude = 0;
        long previousLongitude = 0;
        for (double[] point : points) {
            long latitude = Math.round(point[0] * 1e5);
            long longitude = Math.round(point[1] * 1e5);
            encodeValue(latitude - previousLatitude, out);
            encodeValue(longitude - previousLongitude, out);
            previousLatitude = latitude;
            previousLongitude = longitude;
        }
        return out.toString();
    }

    private static void encodeValue(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
