/*
 * Draws a full-screen menu of GameCommand entries, moves a highlighted selection through them on
 * key presses and passes the chosen command to the owning Connector. paint stacks a cached title
 * bar, a greeting built from PlayerStore.getPlayerInfo, an optional logo and a cached image of all
 * rows, then redraws the selected row over that image in highlight colors. Key handlers change
 * selectedItem or scrollY and repaint; canScrollTo repeats paint's layout sums so the selection
 * moves only to a row that stays on screen, and otherwise the content scrolls by one row.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenuCanvas extends Canvas {

    private final GameCommand[] menuItems;
    private final Image imgLogo;
    private final Font titleFont;
    private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private final int fontHeight;

    private final int selectedBgColor;
    private final int textColor;
    private final int selectedColor;
    private final int backgroundColor;
    private final int selectedBorderColor;

    private int selectedItem;
    /**
     * Vertical offset for everything below the title bar; it starts at 0, drops by whole rows in
     * moveDown and is clamped back to 0 in moveUp, so it is never positive.
     */
    private int scrollY;

    /**
     * A strip of square frames, each iconSize wide, side by side; drawIcon clips one out. When the
     * image is missing, iconSize stays 0 and no icons are drawn.
     */
    private Image imgIcon;
    private int iconSize;
    /**
     * imgTitle and imgMenu are caches, rebuilt only when absent or when the screen width no longer
     * matches theirs.
     */
    private Image imgTitle;
    private Image imgMenu;

    private final int lineHeight;

    private final Connector owner;

    /**
     * Returns null instead of throwing when the resource is missing or cannot be decoded, so each
     * image field is null-checked before use.
     */
    private static Image loadImage(final String data) {
        try {
            return Image.createImage(data);
        } catch (final Exception ex) {
            return null;
        }
     }

    public GameMenuCanvas(final Connector owner, final GameCommand[] menuItems)
    {
        // buildTitleBar draws this title; with a null title the bar is skipped.
        setTitle("Game Menu");

        setFullScreenMode(true);

        this.owner = owner;

        this.menuItems = menuItems;

        titleFont = Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.fontHeight = titleFont.getHeight();
        backgroundColor = 0;
        textColor = 0x499bd5;
        selectedColor = 0x499bd5;

        // Packs the RGB bytes as 0xRRGGBB: 14, 40 and 58 give 0x0E283A; the border below comes to
        // 0x323232.
        selectedBgColor = (14<<16) | (40<<8) | 58; // background of the selected item
        selectedBorderColor = (50<<16) | (50<<8) | 50;

        imgLogo = loadImage("/hovr/hovr.png");
        imgIcon = loadImage("/hovr/icon.png");
        if (imgIcon != null)
            iconSize = imgIcon.getHeight();

        // Each row is 2 pixels of padding, the taller of font and icon, then 2 more; an 18-pixel
        // font with a 16-pixel icon gives 22. This runs after iconSize is set, and with no icon
        // iconSize is 0, so the font decides.
        lineHeight = 2 + ((fontHeight < iconSize) ? iconSize : fontHeight) + 2;
    }

    private void drawIcon(final Graphics g, final int col, final int x, final int y)
    {
        if (imgIcon != null)
        {
            // The clip is saved and restored so that narrowing it to one icon cell does not cut
            // off later drawing. Shifting the strip left by col * iconSize places frame col in the
            // cell: with iconSize 16, col 2 draws the strip at x - 32.
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();

            g.setClip(x, y, iconSize, iconSize);
            g.drawImage(imgIcon, x - col * iconSize, y, Graphics.LEFT|Graphics.TOP);
            g.setClip(cx, cy, cw, ch);
        }
    }

    private Image buildMenuImage()
    {
        final int screenWidth = getWidth();

        // Rebuilt only on the first call or after a width change; rows are drawn with background
        // and border 0, the unselected look.
        if ((imgMenu == null) || (imgMenu.getWidth() != screenWidth))
        {
            // drawing in an off-screen buffer, before pasting it back on the screen
            imgMenu = Image.createImage(screenWidth, menuItems.length * lineHeight);
            Graphics g = imgMenu.getGraphics();

            g.setFont(titleFont);

            for(int i = 0; i < menuItems.length; i++) {
                final GameCommand item = menuItems[i];
                drawMenuItem(item, g, screenWidth, i, 0, 0, 0, textColor);
            }
        }
        return imgMenu;
    }

    private void drawMenuItem(final GameCommand command, final Graphics g, final int screenWidth, final int i, int selectedY, 
                              final int selectedBg, final int selectedBorder, final int selectedColor)
{
        // selectedY is the top of the whole menu: 0 inside the cached image and the on-screen menu
        // top in paint. Row i starts lineHeight * i below it, so row 3 with lineHeight 22 starts
        // 66 pixels down.
        final int y = selectedY + lineHeight * i;
        g.setColor(selectedBg);
        g.fillRect(0, y, screenWidth, lineHeight);
        g.setColor(selectedBorder);
        g.drawRect(0, y, screenWidth, lineHeight);
        // pick the icon from the command's action id
        String action = command.getAction();
        int iconNumber;
        // Each action is compared by calling equals on the constant, so a null action reaches the
        // last case; unknown actions use frame 3, and frame 0 is left for the title bar.
        if ("cmd:start".equals(action))
        {
            iconNumber = 1;
        }
        else if ("cmd:login".equals(action))
        {
            iconNumber = 2;
        }
        else if ("cmd:exit".equals(action))
        {
            iconNumber = 6;
        }
        else if ("cmd:help".equals(action))
        {
            iconNumber = 4;
        }
        else if ("cmd:community".equals(action))
        {
            iconNumber = 5;
        }
        else
            iconNumber = 3;

        // Icon and label are centered vertically in the row; with lineHeight 22 and a 16-pixel
        // icon the icon sits 3 pixels below the row top, and the label starts 10 + iconSize pixels
        // from the left.
        drawIcon(g, iconNumber, 5, y + (lineHeight - iconSize) / 2);
        g.setColor(selectedColor);
        g.drawString(command.getLabel(), 10 + iconSize, y + (lineHeight - titleFont.getHeight()) / 2, Graphics.LEFT|Graphics.TOP);
    }

    private Image buildTitleBar()
    {
        // With no title there is no bar, so paint starts content at the very top and canScrollTo
        // adds no bar height.
        if (getTitle() == null)
            return null;
        final int screenWidth = getWidth();

        if ((imgTitle == null) || (imgTitle.getWidth() != screenWidth))
        {

            // Three pixels of padding above and below the taller of icon and font.
            final int titleHeight = 3 + ((iconSize > titleFont.getHeight()) ? iconSize : titleFont.getHeight()) + 3;
            imgTitle = Image.createImage(screenWidth, titleHeight);
            final Graphics g = imgTitle.getGraphics();

            // from top left
            g.setColor(0x282828);
            g.fillRect(0, 0, screenWidth, titleHeight);
            g.setColor(0x3b3b3b);
            g.drawLine(0, titleHeight - 1, screenWidth, titleHeight - 1);

            // Frame 0 of the icon strip sits in the title bar, left of the title text.
            drawIcon(g, 0, 4, 3);

            g.setFont(titleFont);
            g.setColor(0xff9905);
            g.drawString(getTitle(), 8 + iconSize, (titleHeight - titleFont.getHeight()) / 2, Graphics.LEFT|Graphics.TOP);
        }
        return imgTitle;
    }
    
     protected final void paint(final Graphics g)
    {
        final int screenWidth = getWidth();
        final int screenHeight = getHeight();
        int y;

        // Clear the screen
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        
        // Draw the title bar
        y = 0;
        final Image titleBar;
        if ((titleBar = buildTitleBar()) != null)
        {
            g.drawImage(titleBar, 0, 0, Graphics.LEFT|Graphics.TOP);
            y += titleBar.getHeight();
            // Clipping to the area under the bar stops scrolled content from painting over the bar
            // when scrollY moves rows upward.
            g.setClip(0, titleBar.getHeight(), screenWidth, getHeight() - titleBar.getHeight());
        }

        // Scroll the content below the title bar
        g.translate(0, scrollY);

        final String nickname;
        // Player info is read on every repaint; only a three-element array counts as registered,
        // and its first element is the nickname, while any other result, null included, shows the
        // unregistered label.
        final String record[] = PlayerStore.getPlayerInfo();
        if (record != null && record.length == 3)
            nickname = record[0];
        else
            nickname = null;

        g.setColor(textColor);
        g.setFont(smallFont);

        final String rightMenu;
        if (nickname == null)
            rightMenu = "Unregistered";
        else
            rightMenu = "Welcome " + nickname;
        // Right-aligned with a 5-pixel margin, measured with the small font's width of this exact
        // string.
        g.drawString(rightMenu, screenWidth - smallFont.stringWidth(rightMenu) - 5, y, Graphics.LEFT|Graphics.TOP);
        y += smallFont.getHeight();
                
        // Draw the logo
        final Image logo;
        if ((logo = imgLogo) != null)
        {
            // Centered horizontally; a missing logo adds no height, and canScrollTo skips it the
            // same way.
            g.drawImage(logo, (screenWidth - logo.getWidth()) / 2, y, Graphics.LEFT|Graphics.TOP);
            y += logo.getHeight();
        }

        // Draw the menu
        final Image menuItem;
        if ((menuItem = buildMenuImage()) != null)
        {
            g.drawImage(menuItem, 0, y, Graphics.LEFT|Graphics.TOP);

            // Draw the selected item
            g.setFont(titleFont);
            // The selected row is redrawn over the cached image at the same offset, now with the
            // highlight background, border and text color; the cache itself therefore holds only
            // unselected rows.
            drawMenuItem(menuItems[selectedItem], g, screenWidth, selectedItem, y, selectedBgColor, selectedBorderColor, selectedColor);

            y += menuItem.getHeight();
        }
    }

    protected final void keyPressed(final int keyCode)
    {
        // Game actions are tried first; keys that map to none fall back to number keys 2, 5 and 8,
        // so both a direction pad and a keypad work. LEFT moves up and RIGHT moves down, the same
        // as UP and DOWN.
        final int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case UP:
            case LEFT:
                {
                    moveUp();
                    return;
                }
            case RIGHT:
            case DOWN:
                {
                    moveDown();
                    return;
                }
            case FIRE:
                {
                    selectCurrent();
                    return;
                }
            default:
                switch (keyCode) {
                    case KEY_NUM2:
                        moveUp();
                        return;
                    case KEY_NUM5:
                        selectCurrent();
                        return;
                    case KEY_NUM8:
                        moveDown();
                        return;
                    default:
                        return;
                }
        }
    }

    private final void selectCurrent()
    {
        // The command at selectedItem is handed to the owner unchanged; what follows is up to
        // openCommand.
        final GameCommand currentObj = menuItems[selectedItem];
        if (menuItems != null)
        {
             owner.openCommand(currentObj);
        }
      }

    private final void moveDown()
    {
        // On the last row nothing happens, not even a repaint. Otherwise the selection moves only
        // if the next row fits on screen; if it does not, the content scrolls up one row and the
        // selection stays, so a later press can move it once the row is visible.
        if (selectedItem + 1 < menuItems.length)
        {
            if (canScrollTo(selectedItem + 1))
                selectedItem++;
            else
                scrollY -= lineHeight;
            repaint();
        }
    }

    private final void moveUp()
    {
        // Mirrors moveDown, but when the row above is off screen, or the first row is already
        // selected, the content scrolls down one row instead, clamped so scrollY never turns
        // positive; a repaint follows in every case.
        if (selectedItem - 1 >= 0)
        {
            if (canScrollTo(selectedItem - 1))
                selectedItem--;
            else
            {
                scrollY += lineHeight;
                if (scrollY > 0)
                    scrollY = 0;
            }
        }
        else
        {
            scrollY += lineHeight;
            if (scrollY > 0)
                scrollY = 0;
        }
        repaint();
    }

    private boolean canScrollTo(final int selected)
    {
        // Rebuilds paint's vertical layout from the current scrollY (greeting line, title bar,
        // logo) and adds selected * lineHeight to get the row's top. The row is reachable only if
        // that top is at least one row down and two more rows fit below it. With scrollY 0,
        // greeting 12, title 26, logo 60, row 5 and lineHeight 22 the top is 208; on a 240-pixel
        // screen 208 + 44 = 252 > 240, so the result is false.
        int y = scrollY;

        y += smallFont.getHeight();

        final Image titleBar;
        if ((titleBar = buildTitleBar()) != null)
            y += titleBar.getHeight();

        final Image logo;
        if ((logo = imgLogo) != null)
            y += logo.getHeight();

        if ((y += selected * lineHeight) < lineHeight)
            return false;
        if (y + 2 * lineHeight > getHeight())
            return false;

        return true;
    }

    protected final void showNotify()
    {
        // Full-screen mode is applied again each time the canvas is shown, so it is restored after
        // another displayable has been current.
        setFullScreenMode(true);
    }
}
