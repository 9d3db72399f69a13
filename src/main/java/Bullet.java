/**
 * Holds a projectile's kind, facing and speed; speed is stored as the byte times 100.
 */
public final class Bullet
{
  public byte kind;
  
  public byte facing;
  
  public short speed;
  
  public Bullet(byte kind, byte facing, byte speed)
  {
    this.kind = kind;
    this.facing = facing;
    this.speed = ((short)(speed * 100));
  }
}
