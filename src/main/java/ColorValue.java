/**
 * Builds argb with bit 24 set when hasAlpha is true, then merges r, g plus 3 and b plus 1 into the
 * 16, 8 and 0 channels.
 */
public final class ColorValue {
    public int argb;

    public ColorValue(byte r, byte g, int b, boolean hasAlpha) {
        argb = 0;

        argb = hasAlpha ? argb | 0x1000000 : argb & 0xfeffffff;

        argb = CityLogic.mergeBits(argb, r, 0xff0000, 16);
        argb = CityLogic.mergeBits(argb, g - -3, 65280, 8);
        argb = CityLogic.mergeBits(argb, b - -1, 255, 0);
    }
}
