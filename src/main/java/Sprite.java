/**
 * Base for game objects with a position and a bounding box.
 */
public abstract class Sprite {
    /** Horizontal position. */
    int x;

    /** Vertical position. */
    int y;

    short vx;

    short vy;

    /** Half width of the bounding box. */
    short halfWidth;

    /** Half height of the bounding box. */
    short halfHeight;

    byte status;

    byte state;

    /**
     * Determines whether this sprite's bounding box intersects another's.
     *
     * @param sprite the other sprite to test against
     * @return {@code true} if the rectangles intersect; {@code false} otherwise
     */
    public final boolean collidesWith(final Sprite sprite) {
        // Compares the distance between centres with the summed half sizes. Touching edges do not
        // count: x values 0 and 10 with half widths of 5 each give dx 10, which is not less than
        // 10.
        final int dx = Math.abs(x - sprite.x);
        final int dy = Math.abs(y - sprite.y);
        final int halfW = halfWidth + sprite.halfWidth;
        final int halfH = halfHeight + sprite.halfHeight;
        return (dx < halfW) && (dy < halfH);
    }

    /**
     * Checks whether this sprite is outside the play area for any enabled edge.
     * <p>
     * The {@code bounds} bit mask determines which edges are considered:
     * <ul>
     *     <li>bit 0: left edge (x + halfWidth &lt; 0)</li>
     *     <li>bit 1: top edge (y + halfHeight &lt; 0)</li>
     *     <li>bit 2: bottom edge (y - halfHeight &gt; 32000)</li>
     *     <li>bit 3: right edge (x &gt; 24000)</li>
     * </ul>
     *
     * @param bounds mask specifying which edges to consider
     * @return {@code true} if outside any considered edge; {@code false} otherwise
     */
    public final boolean isOutOfBounds(final int bounds) {
        // Left and top test the whole box beyond the edge, while bottom tests the box's top edge
        // and right tests only the centre. For example, a bounds value of 5 (bits 0 and 2) checks
        // only the left and bottom edges.
        if (((bounds & 1) == 1) && ((x + halfWidth) < 0)) {
            return true;
        }
        if ((((bounds >>> 1) & 1) == 1) && ((y + halfHeight) < 0)) {
            return true;
        }
        if ((((bounds >>> 2) & 1) == 1) && ((y - halfHeight) > 32000)) {
            return true;
        }
        if ((((bounds >>> 3) & 1) == 1) && (x > 24000)) {
            return true;
        }
        return false;
    }
}
