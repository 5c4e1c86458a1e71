/*
 * Draws a loading bar on a 128-pixel-wide screen: an optional image centered above it, a border
 * rectangle in the fill color, the full track, then the filled part scaled to progress. All
 * settings are static, and setProgress and step clamp progress to 0..100 before drawProgressBar
 * reads it.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar 
{
	private static int barX = 8;
	private static int barY = 119;
	private static int barBorder = 1;
	private static int barWidth = 112;
	private static int barHeight = 4;
	
	private static int[] fillColor = {249,213,106};
	private static int[] trackColor = {187,54,36};
	private static int[] progressColor = {228,154,31};
	private static int progress = 0;
	private static Image barImage;
	
	public static Random random=new Random();
	
	public static void setBarImage(Image image)
	{
		barImage = image;
	}
	
	public static void setFillColor(int r,int g,int b)
	{
		fillColor[0] = r;
		fillColor[1] = g;
		fillColor[2] = b;
	}
	
	public static void setTrackColor(int r,int g,int b)
	{
		trackColor[0] = r;
		trackColor[1] = g;
		trackColor[2] = b;
	}
	
	public static void setProgressColor(int r,int g,int b)
	{
		progressColor[0] = r;
		progressColor[1] = g;
		progressColor[2] = b;
	}

	public static void setProgress(int percent)
	{
		if (percent < 0)
			progress = 0;
		else if (percent > 100)
			progress = 100;
		else progress = percent;
	}
	
	/**
	 * Advances the bar by that many percent.
	 */
	public static void step(int percent)
	{
		setProgress(progress + percent);
	}
	
	public static void drawProgressBar(Graphics graphics)
	{
		if (barImage != null)
		{
			// Centers the image horizontally and puts its bottom one pixel above the border.
			graphics.drawImage(barImage, (128 - barImage.getWidth())/2, barY - barImage.getHeight() - barBorder - 1, 0);
		}
		
		graphics.setColor(fillColor[0], fillColor[1], fillColor[2]);
		graphics.fillRect(barX - barBorder, barY - barBorder, barWidth + (barBorder * 2), barHeight + (barBorder * 2));

		graphics.setColor(trackColor[0], trackColor[1], trackColor[2]);
		graphics.fillRect(barX, barY, barWidth, barHeight);
		
		graphics.setColor(progressColor[0], progressColor[1], progressColor[2]);
		// Example: a width of 112 at 50 percent fills 56 pixels; multiplying before dividing keeps
		// integer precision.
		graphics.fillRect(barX, barY, (barWidth * progress) / 100, barHeight);
	}
	
	public static int randomUpTo(int end) 
	{
		// The remainder lies between -end and end, so abs gives 0..end; an end of -1 divides by
		// zero and throws ArithmeticException.
		return Math.abs( random.nextInt() % (end+1));
	}
}
