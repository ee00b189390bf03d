/*
 * Mutable public pair, a float percentage and an int color, both zero by default.
 */
package jalvolix.beans;

public class ProgressItem {

    public float progressItemPercentage;
    public int color;
}
