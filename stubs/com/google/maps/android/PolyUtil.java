// Stand-in for the Google Maps Android utility library's PolyUtil: decodes the encoded polyline
// format (each value is a delta from the previous point in 1e-5 degrees, zigzag-signed, written in
// 5-bit chunks plus 63, low chunk first, 0x20 marking that another chunk follows).
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolyUtil
{
    public static List<LatLng> decode(String encodedPath)
    {
        List<LatLng> path = new ArrayList<>();
        int[] index = {0};
        long latitude = 0;
        long longitude = 0;
        while (index[0] < encodedPath.length())
        {
            latitude += nextValue(encodedPath, index);
            longitude += nextValue(encodedPath, index);
            path.add(new LatLng(latitude * 1e-5, longitude * 1e-5));
        }
        return path;
    }

    private static long nextValue(String encoded, int[] index)
    {
        long result = 0;
        int shift = 0;
        int chunk;
        do
        {
            chunk = encoded.charAt(index[0]++) - 63;
            result |= (long) (chunk & 0x1f) << shift;
            shift += 5;
        }
        while (chunk >= 0x20);
        return (result & 1) != 0 ? ~(result >> 1) : result >> 1;
    }
}
