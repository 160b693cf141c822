/*
 * Plain holder for tilt-shift settings that TiltView reads on each draw and changes in place.
 */
package app.tilt;

/**
 * Tilt-shift settings: the shape of the sharp region and where it sits, in fractions of the image.
 */
public class TiltConfig {

    public enum TiltType {
        NONE, RADIAL, LINEAR;

        /** The button index in TiltFragment: none 0, radial 1, linear 2. */
        public int getIndex() {
            // Follows declaration order, so reordering the constants changes the indices.
            return ordinal();
        }
    }

    public TiltType type = TiltType.NONE;
    /** Focus centre as fractions of the image's width and height. */
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    /** Radius of the sharp circle, or half the height of the sharp band, as a fraction of the shorter side. */
    public float radius = 0.3f;
}
