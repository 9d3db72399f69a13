/*
 * Draws frames from one image whose frames are stacked vertically, each unitHeight tall. The clip
 * is set to one frame's rectangle and the image is shifted up by frameIndex times unitHeight, so
 * only that frame shows. baseX and baseY offset the frame's top-left from the given screen point.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
	private byte baseX;
	public byte baseY;
	public byte frameCount;
	public short frameHeight;
	private short unitWidth;
	public short unitHeight;
	private Image image;
	
	public SpriteSheet( String spriteFile , int numFrames , int renderOffsetX , int renderOffsetY )
	{
		image = GameCanvas.loadImage(spriteFile);
        // The offsets and frame count are cast to byte, so they must lie within -128 to 127.
        baseX = (byte)renderOffsetX;
        baseY = (byte)renderOffsetY;
        frameCount = (byte)numFrames;
        unitWidth = (short)image.getWidth();
        // Integer division: a 100-pixel-tall image cut into 3 frames gives unitHeight 33 and
        // leaves one row unused.
        unitHeight = (short)(image.getHeight() / numFrames);
        frameHeight = (short)(unitHeight - baseY);

	}
	
	public final void drawFrame( int frameIndex , Graphics g , int screenX , int screenY )
	{
		// The clip limits drawing to one frame, and it stays set after return.
		g.setClip(screenX - baseX, screenY - baseY, unitWidth, unitHeight);
        g.drawImage(image, screenX - baseX, (screenY - baseY) - frameIndex * unitHeight, Graphics.LEFT | Graphics.TOP);
	}
	
	public final void draw( Graphics g , int screenX , int screenY )
	{

		g.setClip(screenX - baseX, screenY - baseY, unitWidth, unitHeight);
        switch(frameCount)
        {
        default:
            // The frame is frameCounter modulo frameCount, so it advances once per counter tick;
            // with 4 frames, tick 6 shows frame 2.
            g.drawImage(image, screenX - baseX, (screenY - baseY) - GameCanvas.frameCounter % frameCount * unitHeight, Graphics.LEFT | Graphics.TOP);
            break;
        case 1:
            g.drawImage(image, screenX - baseX, screenY - baseY, Graphics.LEFT | Graphics.TOP);
            break;
        }
	}
	
	public final void drawCycle( Graphics g , int screenX , int screenY , int cycleSpeed )
	{
		g.setClip(screenX - baseX, screenY - baseY, unitWidth, unitHeight);
        switch(frameCount)
        {
        default:
            // Dividing by cycleSpeed first holds each frame for that many ticks: with speed 3 and
            // 4 frames, tick 7 shows frame 2. cycleSpeed must not be zero.
            g.drawImage(image, screenX - baseX, (screenY - baseY) - GameCanvas.frameCounter / cycleSpeed % frameCount * unitHeight, Graphics.LEFT | Graphics.TOP);
            break;
        case 1:
            g.drawImage(image, screenX - baseX, screenY - baseY, Graphics.LEFT | Graphics.TOP);
            break;
        }
	}
}
