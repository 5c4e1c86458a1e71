/*
 * Draws two soft-key buttons along the bottom of a 128-pixel screen and a timed popup button at
 * the top, each using a half of ImageBank.images[19] behind BitmapFont text. The key handlers set
 * and clear pressed flags, which the draw methods read to choose the image's lower half instead of
 * its upper half. The popup stays in place for five seconds, timed only while drawPopup is being
 * called, then slides upward one pixel per call. Text drawing switches BitmapFont to alignment (1,
 * 3) and afterwards sets (3, 3), so later callers get middle-anchored, centered text.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SoftKeyBar 
{
	/**
	 * Empty means no popup: drawPopup draws nothing, and key 1 is not consumed.
	 */
	private static String popupText = "";
	private static boolean popupPressed = false;
	/**
	 * Milliseconds left before the popup slides, reduced by the time between drawPopup calls as
	 * measured from lastTick.
	 */
	private static long remainingMillis = 0;
	private static long lastTick = 0;
	
	private static String leftLabel = "";
	private static boolean leftPressed = false;
	
	private static String rightLabel = "";
	private static boolean rightPressed = false;
	
	private static String secondaryText;
	
	private static boolean disabled = false;
	
	/**
	 * Vertical shift of the popup: 0 when fully shown, down to minus half the image height once
	 * slid away.
	 */
	private static int slideOffset=0;
	
	public static void clearPopupPressed()
	{
		popupPressed = false;
	}
	
	public static void setLabels(String left, String right)
	{
		leftLabel = left;
		rightLabel = right;
	}
	
	public static void setRightLabel(String right)
	{
		rightLabel = right;
	}
	
	public static void showPopup(String text)
	{
		// Restarts the five-second countdown and brings the popup fully back into view.
		remainingMillis = 5*1000;
		lastTick = System.currentTimeMillis();
		slideOffset = 0;
		popupText = text;
	}
	
	public static void setDisabled(boolean disabling)
	{
		disabled = disabling;
		// Clearing both pressed flags keeps a button from staying drawn as pressed when input is
		// turned off or back on.
		leftPressed = false;
		rightPressed = false;
	}
	
	public static boolean isDisabled()
	{
		return disabled;
	}
	
	public static void clearLabels()
	{
		leftLabel = "";
		leftPressed = false;
		
		rightLabel = "";
		rightPressed = false;
	}
	
	public static void setLeftPressed()
	{
		leftPressed = true;
	}
	
	public static void clearLeftPressed()
	{
		leftPressed = false;
	}
	
	public static void drawPopup(Graphics graphics)
	{
		if (popupText == "")
			return;
		
		if (remainingMillis > 0)
		{
			remainingMillis -= System.currentTimeMillis() - lastTick;
			lastTick = System.currentTimeMillis();
		}
		else
		{
			// After the countdown ends, moves up one pixel per call until slideOffset reaches
			// minus half the image height; with a 20-pixel image it stops at -10.
			if (slideOffset > -ImageBank.images[19].getHeight()/2)
				slideOffset--;
		}
		
		if (popupPressed)
		{
			// The button is ten first-run widths plus 4 wide, taken from the right end of the
			// image: the lower half when pressed, the upper half otherwise.
			ImageBank.drawRegion(graphics, ImageBank.images[19], ImageBank.images[19].getWidth() - (BitmapFont.getSpaceWidth() * 10 + 4), ImageBank.images[19].getHeight() / 2, BitmapFont.getSpaceWidth() * 10 + 4, ImageBank.images[19].getHeight() / 2, 0, slideOffset, Sprite.TRANS_NONE);
		}
		else
		{
			ImageBank.drawRegion(graphics, ImageBank.images[19], ImageBank.images[19].getWidth() - (BitmapFont.getSpaceWidth() * 10 + 4), 0, BitmapFont.getSpaceWidth() * 10 + 4, ImageBank.images[19].getHeight() / 2, 0, slideOffset, Sprite.TRANS_NONE);
		}
		BitmapFont.setAlignment(1, 3);
		// Top-anchored and centered on the button, moving with the slide.
		BitmapFont.drawText(graphics, popupText, (BitmapFont.getSpaceWidth() * 10) / 2, -1+slideOffset);
		
		BitmapFont.setAlignment(3, 3);
		
		// The secondary text uses the image's left end placed at the right screen edge, like the
		// right soft key.
		if (secondaryText != null && secondaryText != "")
		{
			ImageBank.drawRegion(graphics, ImageBank.images[19], 0, 0, BitmapFont.getSpaceWidth() * 10 + 4, ImageBank.images[19].getHeight() / 2, 128 - (BitmapFont.getSpaceWidth() * 10 + 4), slideOffset, Sprite.TRANS_NONE);
		
			BitmapFont.setAlignment(1, 3);
		
			BitmapFont.drawText(graphics, secondaryText,128 - (BitmapFont.getSpaceWidth() * 10) / 2, slideOffset);
		
			BitmapFont.setAlignment(3, 3);
		}
	}
	
	private static void drawLeftLabel(Graphics graphics)
	{
		// The button sits at x 0 and y 128 minus lineHeight plus gap, drawn from the right end of
		// images[19]; nothing is drawn when the label is empty or the image is missing.
		if (leftLabel != "")
		{
			if (ImageBank.images[19] == null)
				return;
			
			if (leftPressed)
			{
				ImageBank.drawRegion(graphics, ImageBank.images[19],ImageBank.images[19].getWidth() - BitmapFont.getSpaceWidth() * 10 - 4, ImageBank.images[19].getHeight() / 2, BitmapFont.getSpaceWidth() * 10 + 4, ImageBank.images[19].getHeight() / 2, 0, 128 - BitmapFont.getLineHeight() + BitmapFont.getGap(), Sprite.TRANS_NONE);
			}
			else
			{
				ImageBank.drawRegion(graphics, ImageBank.images[19],ImageBank.images[19].getWidth() - BitmapFont.getSpaceWidth() * 10 - 4, 0, BitmapFont.getSpaceWidth() * 10 + 4, ImageBank.images[19].getHeight() / 2, 0, 128 - BitmapFont.getLineHeight() + BitmapFont.getGap(), Sprite.TRANS_NONE);
			}
			
			BitmapFont.setAlignment(1, 3);
			BitmapFont.drawText(graphics, leftLabel, (BitmapFont.getSpaceWidth() * 10) / 2,128 - BitmapFont.getLineHeight() + BitmapFont.getGap());
			BitmapFont.setAlignment(3, 3);
		}
	}

	private static void drawRightLabel(Graphics graphics)
	{	
		if (rightLabel != "")
		{
			if (ImageBank.images[19] == null)
				return;
			
			if (rightPressed)
			{
				// Mirrors the left button: taken from the left end of the image and placed flush
				// with the right edge, at 128 minus its width.
				ImageBank.drawRegion(graphics, ImageBank.images[19], 0, ImageBank.images[19].getHeight() / 2, BitmapFont.getSpaceWidth() * 10 + 4, ImageBank.images[19].getHeight() / 2, 128 - BitmapFont.getSpaceWidth() * 10 - 4, 128 - BitmapFont.getLineHeight() + BitmapFont.getGap(), Sprite.TRANS_NONE);
			}
			else
			{
				ImageBank.drawRegion(graphics, ImageBank.images[19], 0, 0, BitmapFont.getSpaceWidth() * 10 + 4, ImageBank.images[19].getHeight() / 2, 128 - BitmapFont.getSpaceWidth() * 10 - 4, 128 - BitmapFont.getLineHeight() + BitmapFont.getGap(), Sprite.TRANS_NONE);
			}
			
			BitmapFont.setAlignment(1, 3);
			BitmapFont.drawText(graphics, rightLabel, 128 - (BitmapFont.getSpaceWidth() * 10) / 2,128 - BitmapFont.getLineHeight() + BitmapFont.getGap());
			BitmapFont.setAlignment(3, 3);
		}
	}
	
	public static void draw(Graphics graphics)
	{
		// Disabling hides only the soft keys; drawPopup is called separately and is not affected.
		if (disabled)
			return;
		
		drawLeftLabel(graphics);
		drawRightLabel(graphics);
	}
	
	// returns true if it used the key
	public static boolean handleKeyPress(int keyCode)
	{
		// A key whose label or popup text is set counts as used even when disabled, but the
		// pressed state is recorded only when enabled.
		switch(keyCode)
		{
		    case Canvas.KEY_NUM1:
		    	if (popupText == "")
		    		return false;
		    	if (!disabled) popupPressed = true;
		    	return true;

			case -6: // left soft key
				if (leftLabel == "")
					return false;
				if (!disabled) leftPressed = true;
				return true;
			case -7: // right soft key
				if (rightLabel == "")
					return false;
				if (!disabled) rightPressed = true;
				return true;
		}
		return false;
	}
	
	public static boolean handleKeyRelease(int keyCode)
	{
		// A release is consumed only if the matching press was recorded, so a release after
		// setDisabled or clearLabels returns false.
		switch(keyCode)
		{
		    case Canvas.KEY_NUM1:
		    	if (!popupPressed)
		    		return false;
		    	popupPressed = false;
		    	return true;
			case -6: // left soft key
				if (!leftPressed)
					return false;
				leftPressed = false;
				return true;
			case -7: // right soft key
				if (!rightPressed)
					return false;
				rightPressed = false;
				return true;
		}
		return false;
	}
	
	public static void drawCenteredBanner(Graphics graphics,String text)
	{
		// Only the images[19] draw depends on the text; images[21] is drawn on every call, and the
		// text uses whatever alignment BitmapFont currently holds.
		if (text != null && text != "")
				graphics.drawImage(ImageBank.images[19], 64, 16, Graphics.HCENTER | Graphics.TOP);
			
			graphics.drawImage(ImageBank.images[21], 64, 25, Graphics.HCENTER | Graphics.TOP);		
			if (text != null && text != "")
			{
				BitmapFont.drawText(graphics, text, 64, 21);
			}
	}

	public static void drawAnimatedBanner(Graphics graphics,String text)
	{
		if (text != null && text != "")
			graphics.drawImage(ImageBank.images[19], 64, 17, Graphics.HCENTER | Graphics.TOP);
		
		// Draws images[21] twice, each time through a clip rectangle two thirds of its height.
		// With height 36 (thirds 12, twelfths 3), the first clip spans y 22 to 46 with the image
		// at 22, and the second spans 40 to 64 with the image at 28, showing rows from 12 down.
		graphics.setClip(64 - (ImageBank.images[21].getWidth() / 2), 25 - (ImageBank.images[21].getHeight() / 3) / 2 + ((ImageBank.images[21].getHeight() / 12)), ImageBank.images[21].getWidth(), (ImageBank.images[21].getHeight() / 3) + (ImageBank.images[21].getHeight() / 3));
		graphics.drawImage(ImageBank.images[21], 64, 25 - (ImageBank.images[21].getHeight() / 3) / 2 + ((ImageBank.images[21].getHeight() / 12)), Graphics.HCENTER | Graphics.TOP);
		
		graphics.setClip(64 - (ImageBank.images[21].getWidth() / 2), 25 + (ImageBank.images[21].getHeight() / 3) + ((ImageBank.images[21].getHeight() / 12)), ImageBank.images[21].getWidth(), (ImageBank.images[21].getHeight() / 3) + (ImageBank.images[21].getHeight() / 3));
		graphics.drawImage(ImageBank.images[21], 64, 25 + ((ImageBank.images[21].getHeight() / 12)), Graphics.HCENTER | Graphics.TOP);		
		// The second clip rectangle is still in effect when the text is drawn.
		if (text != null && text != "")
			BitmapFont.drawText(graphics, text, 64, 21);
	}	
}
