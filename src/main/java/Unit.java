/*
 * Builds a game unit in hundredths-of-a-pixel coordinates. The first constructor sets the
 * sub-state, point value and a start position from spawnType and state. The second builds state
 * 100 at (120, baseY). Both call loadUnitData, which fills the hit box, velocity, part offsets and
 * parts from per-state tables. fire() chooses a part by GameData.shotKind, and spawnShot puts a
 * Shot in the first empty GameCanvas.bullets slot.
 */
import javax.microedition.lcdui.Graphics;

public final class Unit extends Sprite
{
    public byte dismountFrame, shoutTimer, windUpTimer;
    public byte attackFrame, dizzyTimer, spawnType, facing, blinkTimer, frameIndex;
    public boolean placed = false , active = false;
    /**
     * Pixel position, set only when the unit is built with placeNow.
     */
    public int screenX, screenY;
    public boolean hit;
    public boolean hurt;
    private byte pathMode;
    Bullet[] parts;
    public short[] partOffsetX, partOffsetY;
    private short hitRadius;
    public short cooldown;
    public byte subState;
    public int points;

    public Unit( int spawnType , byte unitState , boolean placeNow ){
        cooldown = 0;
        this.spawnType = (byte)spawnType;
        state = unitState;
        status = 1;
        // Only states 4 and 5 start in sub-state 10; every other state starts at 0.
        if(state != 4 && state != 5)
        {
            subState = 0;
        }
        else
        {
            subState = 10;
        }
        hit = false;
        // loadUnitData reads state, so state must be assigned before this call.
        loadUnitData();
        switch(state)
        {
            case 0:
            case 1:
                points = 100;
                break;
            case 2:
            case 3:
                points = 300;
                break;
            case 4:
            case 5:
                points = 500;
                break;
            case 6:
            case 7:
                points = 400;
                break;
            default:
                points = 0;
       }
        // For spawnType -1 to 1, states 0, 2, 4 and 7 start off the right edge (260 or 265
        // pixels). States 1, 3, 5 and 6 start off the left (-20 or -25). y is random within a band
        // for each state, so state 2 gets x 26000 and y from randomRange(204, 220) times 100.
        switch(spawnType)
        {
        case -1:
        case 0:
        case 1:
            switch(state)
            {
            case 0:
                x = 260*100;
                y = GameCanvas.randomRange(243 , 268)*100;
                break;
            case 1:
                x = -20*100;
                y = GameCanvas.randomRange(243 , 268)*100;
                break;
            case 2:
                x = 260*100;
                y = GameCanvas.randomRange(204 , 220)*100;
                break;
            case 3:
                x = -20*100;
                y = GameCanvas.randomRange(204 , 220)*100;
                break;
            case 4:
                x = 265*100;
                y = GameCanvas.randomRange(108 , 128)*100;
                break;
            case 5:
                x = -25*100;
                y = GameCanvas.randomRange(108 , 128)*100;
                break;
            case 6:
                x = -20*100;
                y = GameCanvas.randomRange(140 , 160)*100;
                break;
            case 7:
                x = 260*100;
                y = GameCanvas.randomRange(140 , 160)*100;
                break;
            default:break;
            }
            break;
        case 10:
            x = 2000;
            y = -2000;
            // This overrides the state-based sub-state set above, so it must stay after that
            // assignment.
            subState = 6;
            facing = 0;
            break;
        case 11:
        case 13:
            x = 13500;
            y = 5500;
            break;
            
        case 12:
            x = 2000;
            y = 5000;
            break;
        // Other spawn types leave x and y as they were.
        default:break;
        }
        if(placeNow)
        {
            placed = true;
            // Fixed-point divided by 100 gives pixels, so x 26000 becomes screenX 260.
            screenX = x/100;
            screenY = y/100;
        }
    }

    /**
     * subState and points are not set here, so they keep the field default of 0.
     */
    public Unit( int unitCount , int baseY )
    {
        super();
        x = 120*100;
        y = baseY*100;
        // State 100 is the only state that builds two parts, which fire() needs when shotKind is
        // 1.
        state = 100;
        loadUnitData();
        status = 2;
        hurt = false;
    }

    // Returns the slot that received the shot, or bullets.length if none was free.
    private int spawnShot(int shotOffsetX , int partIndex , int degreeAngle, int shotParam){
        // bulletCount only counts shots that found a free slot.
        int projectileIndex;
        for(projectileIndex = 0; projectileIndex < GameCanvas.bullets.length; projectileIndex++)
            if(GameCanvas.bullets[projectileIndex] == null)
            {
                // The shot always starts from the first part offset. Each of GameData.shotPresses
                // raises it by 10 pixels (1000 fixed-point).
                GameCanvas.bullets[projectileIndex] = new Shot(x+partOffsetX[0], y+partOffsetY[0]-GameData.shotPresses*1000, parts[partIndex].kind, parts[partIndex].facing, parts[partIndex].speed, 270, true , 0);
                GameCanvas.bulletCount++;
                break;
            }

        // These reset even when no slot was free, so a press with a full array is dropped rather
        // than kept for later.
        GameCanvas.fireNow = false;
        GameData.shotPresses = 0;
        return projectileIndex;
    }

    public final void fire()
    {
        switch(GameData.shotKind)
        {
        // shotKind 0 fires part 0 and shotKind 1 fires part 1. Part 1 exists only for units built
        // in state 100; others have one part.
        case 0:
            spawnShot(0, 0, 270, 0);
            break;
        case 1:
            spawnShot(0, 1, 270, 0);
            break;
        default:
            break;
        }
    }

    public final void draw(Graphics g , SpriteSheet spr)
    {
        // Units animate on the global frame counter through SpriteSheet.draw.
        spr.draw(g , x/100 , y/100);
    }

    private void loadUnitData()
    {
        try
        {
            // Only state 4 gets pathMode 0; every other state, including 100, gets 1.
            if(state == 4)
            {
                pathMode = 0;
            }
            else
            {
                pathMode = 1;
            }
            // A state missing from this switch leaves unitData null. The next read then throws,
            // and the catch prints the message and leaves the fields from there on unset.
            int unitData[] = null;
            switch(state)
            {
                case 0:
                    unitData = new int[] {8 , 12 , 4 , 0 , 2 , 20 , 0 , 0};
                    break;
                case 1:
                    unitData = new int[] {8 , 12 , 4 , 0 , 5 , 20 , 0 , 0};
                    break;
                case 2:
                    unitData = new int[] {7 , 13 , 4 , 0 , 5 , 20 , 0 , 0};
                    break;
                case 3:
                    unitData = new int[] {7 , 13 , 4 , 0 , 5 , 20 , 0 , 0};
                    break;
                case 4:
                    unitData = new int[] {20 , 14 , 15 , 0 , 5 , 20 , 0 , 0};
                    break;
                case 5:
                    unitData = new int[] {20 , 14 , 15 , 0 , 5 , 20 , 0 , 5};
                    break;
                case 6:
                    unitData = new int[] {8 , 12 , 6 , 0 , 5 , 20 , 0 , 0};
                    break;
                case 7:
                    unitData = new int[] {8 , 12 , 6 , 0 , 5 , 20 , 0 , 0};
                    break;
                case 8:
                    unitData = new int[] {8 , 12 , 2 , 2 , 5 , 20 , 0 , 0};
                    break;
                case 9:
                    unitData = new int[] {8 , 12 , 3 , 0 , 5 , 20 , 0 , 0};
                    break;
                case 10:
                    unitData = new int[] {14 , 27 , 3 , 0 , 5 , 20 , -16 , -11};
                    break;
                case 100:
                    unitData = new int[] {20 , 19 , 15 , 0 , 5 , 100 , 30 , -15};
                    break;
            }
            halfWidth = (short)(unitData[0]*100);//Half-width 半宽
            halfHeight = (short)(unitData[1]*100);//Half-height 半高
            vx = (short)(unitData[2]*100);
            vy = (short)(unitData[3]*100);
            hitRadius = (short)unitData[5];
            // Entries after the first six are x/y offset pairs. Every table has 8 entries, so (8 -
            // 6) / 2 gives exactly one pair.
            partOffsetX = new short[(unitData.length - 6) / 2];
            partOffsetY = new short[(unitData.length - 6) / 2];
            for(byte offsetIndex = 0; offsetIndex < partOffsetX.length; offsetIndex++)
            {
                // offsetIndex << 1 is twice the index, so pair 0 reads entries 6 and 7.
                partOffsetX[offsetIndex] = (short)(unitData[6 + (offsetIndex << 1)]*100);
                partOffsetY[offsetIndex] = (short)(unitData[7 + (offsetIndex << 1)]*100);
            }
            byte partConfigs[][] = null;
            switch(state)
            {
            case 0:
                partConfigs = new byte[][] {{2 , 3 , 0}};
                break;
            case 1:
                partConfigs = new byte[][] {{2 , 2 , 0}};
                break;
            case 2:
                partConfigs = new byte[][] {{2 , 2 , 0}};
                break;
            case 3:
                partConfigs = new byte[][] {{2 , 2 , 0}};
                break;
            case 100:
                partConfigs = new byte[][] {{0 , 10 , 5} , {1 , 12 , 5}};
                break;
            default:
                // States 4 to 10 share this single part row.
                partConfigs = new byte[][] {{2 , 2 , 7}};
                break;
            }
            // Each row's three bytes go to the Bullet constructor in order. State 100 is the only
            // state with two rows, and so the only one with a part 1.
            parts = new Bullet[partConfigs.length];
            for(int arrVal = 0; arrVal < partConfigs.length; arrVal++)
                parts[arrVal] = new Bullet(partConfigs[arrVal][0], partConfigs[arrVal][1], partConfigs[arrVal][2]);

        }
        catch(Exception ex2)
        {
            // Any failure while building the tables ends up here and is only printed.
            System.out.println("Load unit data error.");
        }
    }
}
