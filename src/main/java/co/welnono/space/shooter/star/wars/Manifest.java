/*
 * Holds one custom permission name as a constant under Manifest.permission.
 */
package co.welnono.space.shooter.star.wars;

public final class Manifest
{
  public final static class permission
  {
    public final static String C2D_MESSAGE = "co.welnono.space.shooter.star.wars.permission.C2D_MESSAGE";
  }
}
