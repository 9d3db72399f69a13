/*
 * Models a projectile in hundredths of a pixel. The constructor picks its velocity from
 * firingAngle and its hit box from kindId. update() moves it, applies hits and ends it off the
 * play area. draw() steps the animation phase and ends the shot after the last frame. update()
 * tests phase, which only draw() advances, so hits happen only when draws run between updates.
 */
import javax.microedition.lcdui.Graphics;

public final class Shot extends Sprite{

    private byte phase;
    private int travelDistance;
    private boolean hitsActors;
    private int damage;
    /**
     * status 1 is live and 0 is finished; 2 finishes at the next draw. Positions and velocities
     * are in hundredths of a pixel.
     */
    public Shot(int posX, int posY, byte kindId, byte facingDir, int speed, int firingAngle, boolean hitsActors, int damage)
    {
        phase = 0;
        travelDistance = 0;
        this.damage = 0;
        x = posX;
        y = posY;
        this.hitsActors = hitsActors;
        status = 1;
        // Angle -1 aims at the player's current spot at the given speed: dx 300 and dy 400 give
        // mag 500, so speed 100 yields vx 60 and vy 80.
        if(firingAngle == -1)
        {
            int dx = GameCanvas.player.x - x;
            int dy = GameCanvas.player.y - y;
            int mag = GameCanvas.isqrt(dx * dx + dy * dy);
            if(mag == 0)
            {
                // A shot spawned exactly on the player falls back to moving left at full speed.
                vx = (short)(-speed);
                vy = 0;
            } else
            {
                vx = (short)((speed * dx) / mag);
                vy = (short)((speed * dy) / mag);
            }
        }
        else if(firingAngle==-2){
            travelDistance = GameCanvas.isqrt((GameCanvas.player.x-x)*(GameCanvas.player.x-x)+(GameCanvas.player.y-y)*(GameCanvas.player.y-y));
            // Speed is a quarter of the distance, so the bullet reaches the player's spot in about
            // 4 updates. At 800 it moves 200 per tick; on the player's spot it stays put.
            if(travelDistance != 0){
                // travelDistance/4 is taken first, so the quarter is truncated: a distance of 10
                // gives 2, not 2.5.
                vx=(short)(travelDistance/4*(GameCanvas.player.x-x)/travelDistance);
                vy=(short)(travelDistance/4*(GameCanvas.player.y-y)/travelDistance);
            }
        } else
        {
            // Any other angle goes through GameData's trig tables, whose results are divided by
            // 10000 before they scale the speed.
            vx = (short)((speed * GameData.cosine(firingAngle)) / 10000);
            vy = (short)((speed * GameData.sine(firingAngle)) / 10000);
        }
        state = kindId;
        this.damage = damage;
        // Kinds other than 0 to 2 keep whatever half-size Sprite already holds.
        switch(kindId)
        {
            case 0:
                halfWidth = 4*100;
                halfHeight = 5*100;
                break;

            case 1:
                halfWidth = 9*100;
                halfHeight = 5*100;
                break;

            case 2:
                halfWidth = 4*100;
                halfHeight = 4*100;
                break;
        }
    }

    public final void draw(Graphics g , SpriteSheet spr)
    {
        // Status 2 draws nothing and just ends the shot; status 0 draws nothing.
        switch(status)
        {
            case 1:
                switch(state)
                {
                // Kinds outside 0 to 2 loop on the global frame counter, so they never end through
                // the animation, only by leaving the area in update().
                default:
                    spr.draw(g , x/100 , y/100);
                    break;

                case 0:
                    spr.drawFrame(phase , g , x/100 , y/100);
                    if(phase==3){
                        // Kind 0 raises the shot sound when frame 3 is drawn and kind 1 when frame
                        // 2 is; kind 2 plays none.
                        GameData.shotSound=true;
                    }
                    if(++phase == spr.frameCount)
                        status = 0;
                    break;
                case 1:
                    spr.drawFrame(phase , g , x/100 , y/100);
                    if(phase == 2)
                    {
                        GameData.shotSound=true;
                    }
                    if(++phase == spr.frameCount)
                        status = 0;
                    break;
                case 2:

                    spr.drawFrame(phase , g , x/100 , y/100);
                    if(++phase == spr.frameCount)
                        status = 0;
                    break;


                }
                break;

            case 2:
            status = 0;
            break;

                default: break;

        }
        return;
    }

    public final void update()
    {
        if(status != 1)
            return;
        // Kinds 0 and 1 never move; their position stays where they were spawned.
        switch(state)
        {
        case 0:
        case 1:
            break;
        default:
            x += vx;
            y += vy;
            break;
        }
        // Bullets that hit actors do so only on frame 2. Others hit the player only on frame 3, so
        // damage follows the animation.
        if(hitsActors)
        {
            byte collisionCount = 0;
            // Null slots are skipped, and the loop stops once it has seen actorCount live entries,
            // so it does not scan the rest of the array.
            for(int actorIndex = 0; actorIndex < GameCanvas.actors.length; actorIndex++)
            {
                if(GameCanvas.actors[actorIndex] != null)
                {
                    if(GameCanvas.actors[actorIndex].status == 1)
                    {
                        if(collidesWith(GameCanvas.actors[actorIndex])){
                            if(phase == 2)
                            {
                            GameCanvas.hitUnit(GameCanvas.actors[actorIndex] , state);
                            // The break stops after the first actor hit on phase 2, so one update
                            // damages at most one actor; an overlap on another phase is ignored
                            // and the scan goes on.
                            break;
                            }
                        }
                    }
                    collisionCount++;
                }

                if(collisionCount >= GameCanvas.actorCount)
                    break;
            }

        } else
        if(GameCanvas.player.status != 0)
        {
            if(collidesWith(GameCanvas.player))
                {
                    if(phase == 3)
                    {
                    // A hit does not end the shot; it still ends through draw() or by leaving the
                    // area.
                    GameCanvas.playerHit(damage);
                    GameData.hurtSound = true;
                    }
                }
            }
        // 24000 and 32000 are 240 and 320 pixels. The left and top edges use the half-size, the
        // right edge tests x alone, and the bottom tests the shot's top edge.
        if((x + halfWidth < 0) || (x > 24000) || (y + halfHeight < 0) || (y - halfHeight > 32000))
            status = 0;
    }

}
