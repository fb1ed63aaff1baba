/*
 * Keeps four integer resource ids as named constants for code that refers to them by these names.
 */
package resourceids;

public abstract class ResourceIds
{
  public static final int firstResId = 2131951622;
  public static final int secondResId = 2131952181;
  public static final int thirdResId = 2131952193;
  public static final int fourthResId = 2131952194;
}
