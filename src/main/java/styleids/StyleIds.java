/*
 * Keeps one integer theme resource id as a named constant.
 */
package styleids;

public abstract class StyleIds {
    public static final int themeResId = 2131886137;

    public StyleIds() {
    }
}
