/*
 * Draws strings from a glyph strip image. toGlyphIndex turns each character code into a column
 * index, DrawOffsets.glyphs turns that index into a pixel width and an x position in the strip,
 * and drawText copies each glyph region through ImageBank.drawRegion. All state is static and
 * shared by every caller, so the image, alignment and highlight row persist between draws until
 * changed. configure should run before setAlignment, because setAlignment reads lineHeight to
 * compute the vertical offset. While drawText runs, the drawing flag makes the image, alignment
 * and highlight setters return without changing anything.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Height in pixels of one glyph row, and so the height of every drawn glyph; set by setImage.
     */
    private static int lineHeight;
    /**
     * Horizontal mode used by drawText: 3 centers the string on x, 1 ends it at x, and any other
     * value starts it at x.
     */
    private static int alignment;
    /**
     * Added to each glyph's destination; drawText ignores the stored offsetX for modes 1 and 3,
     * and setAlignment derives offsetY from lineHeight.
     */
    private static int offsetX;
    private static int offsetY;
    /**
     * Stored by configure and read in this class only through getGap; glyph drawing here does not
     * use it.
     */
    private static int gap;
    /**
     * Source y of the glyph row, either 0 for the first row or lineHeight for the second, so a
     * two-row image can hold a normal set and a highlighted set.
     */
    private static int highlightOffset;
    /**
     * True only while drawText runs; the setters check it so the state cannot change partway
     * through a string.
     */
    private static boolean drawing;
    private static boolean active;
    private static Image fontImage;

    static  {
        // Defaults: no image, horizontal mode 1 (string ends at x), no offsets and the first glyph
        // row.
        fontImage = null;
        BitmapFont.alignment = 1;
        BitmapFont.offsetX = 0;
        BitmapFont.offsetY = 0;
        BitmapFont.active = false;
        BitmapFont.highlightOffset = 0;
        BitmapFont.gap = 0;
        BitmapFont.drawing = false;
    }

    /**
     * When twoRows is true the image holds two rows of equal height, so one glyph row is half the
     * image height. Otherwise the whole height is one row.
     */
    private static void setImage(final Image image, final boolean twoRows) {
        // Ignored while drawText runs, so the image and lineHeight stay fixed for the string being
        // drawn.
        if (BitmapFont.drawing) {
            return;
        }
        BitmapFont.fontImage = image;
        if (twoRows) {
            // Example: an image 24 pixels high gives lineHeight 12, which leaves the second row
            // starting at source y 12.
            BitmapFont.lineHeight = BitmapFont.fontImage.getHeight() / 2;
            return;
        }
        BitmapFont.lineHeight = BitmapFont.fontImage.getHeight();
    }
    
    /**
     * The gap is stored even while drawText is running, when setImage leaves the image unchanged.
     */
    public static void configure(final Image image, final boolean twoRows, final int gap) {
        setImage(image, twoRows);
        BitmapFont.gap = gap;
    }
    
    /**
     * vertical picks the anchor: 2 puts y at the bottom of the line, 3 at its middle, anything else
     * at the top. horizontal is the mode read by drawText. Example: lineHeight 10 with vertical 3
     * gives offsetY -5.
     */
    public static void setAlignment(final int vertical, final int horizontal) {
        if (BitmapFont.drawing) {
            return;
        }
        BitmapFont.alignment = horizontal;
        // Mode 2 resets offsetX; any other mode keeps whatever offsetX already held.
        switch (BitmapFont.alignment) {
            case 2: {
                BitmapFont.offsetX = 0;
                break;
            }
        }
        // offsetY is computed from the current lineHeight, so after an image of another height is
        // set, setAlignment must be called again to match it.
        switch (vertical) {
            case 2: {
                BitmapFont.offsetY = -BitmapFont.lineHeight;
                break;
            }
            case 3: {
                BitmapFont.offsetY = -BitmapFont.lineHeight / 2;
                break;
            }
            default: {
                BitmapFont.offsetY = 0;
                break;
            }
        }
    }
    
    /**
     * Returns the state from before the call so the caller can restore it later; while drawing, it
     * returns the current state and changes nothing. Turning it on selects the second glyph row
     * through highlightOffset.
     */
    public static boolean setActive(final boolean active) {
        if (BitmapFont.drawing) {
            return BitmapFont.active;
        }
        final boolean previous = BitmapFont.active;
        BitmapFont.active = active;
        if (BitmapFont.active) {
            BitmapFont.highlightOffset = BitmapFont.lineHeight;
        }
        else {
            BitmapFont.highlightOffset = 0;
        }
        return previous;
    }
    
    /**
     * Picks the glyph row without touching active, so active and highlightOffset can disagree
     * after this call.
     */
    public static void setHighlightOffset(final boolean highlighted) {
        if (BitmapFont.drawing) {
            return;
        }
        if (highlighted) {
            BitmapFont.highlightOffset = BitmapFont.lineHeight;
        }
        else {
            BitmapFont.highlightOffset = 0;
        }
    }
    
    /**
     * Flips active and returns the new state, unlike setActive, which returns the old one.
     */
    public static boolean toggleActive() {
        if (BitmapFont.drawing) {
            return BitmapFont.active;
        }
        BitmapFont.active = !BitmapFont.active;
        if (BitmapFont.active) {
            BitmapFont.highlightOffset = BitmapFont.lineHeight;
        }
        else {
            BitmapFont.highlightOffset = 0;
        }
        return BitmapFont.active;
    }
    
    /**
     * Width of the first run in DrawOffsets.glyphs; drawText advances by this amount for
     * characters that have no glyph.
     */
    public static int getSpaceWidth() {
        return DrawOffsets.glyphs[0];
    }
    
    public static int getLineHeight() {
        return BitmapFont.lineHeight;
    }
    
    public static int getGap() {
        return BitmapFont.gap;
    }
    
    /**
     * Maps a character code to a column in the strip. A to Z (65 to 90) give 0 to 25, and digits
     * (48 to 57) give 26 to 35 by subtracting 22, so 'C' is 2 and '5' is 31.
     */
    private static int toGlyphIndex(int n) {
        if (n > 64 && n < 91) {
            n -= 'A';
        }
        else if (n > 47 && n < 58) {
            n -= 22;
        }
        else {
            // Other codes get fixed indices written as character literals, and several codes share
            // one glyph, for example 231 and 199. Any code not listed gives -1, meaning no glyph.
            switch (n) {
                case 191: {
                    n = '\'';
                    break;
                }
                case 161: {
                    n = '%';
                    break;
                }
                case 209: {
                    n = 'F';
                    break;
                }
                case 231: {
                    n = 'E';
                    break;
                }
                case 192: {
                    n = '0';
                    break;
                }
                case 193: {
                    n = '/';
                    break;
                }
                case 194: {
                    n = '1';
                    break;
                }
                case 195: {
                    n = '2';
                    break;
                }
                case 196: {
                    n = '3';
                    break;
                }
                case 200: {
                    n = '5';
                    break;
                }
                case 201: {
                    n = '4';
                    break;
                }
                case 202: {
                    n = '6';
                    break;
                }
                case 203: {
                    n = '7';
                    break;
                }
                case 204: {
                    n = '9';
                    break;
                }
                case 205: {
                    n = '8';
                    break;
                }
                case 206: {
                    n = ':';
                    break;
                }
                case 207: {
                    n = ';';
                    break;
                }
                case 210: {
                    n = '=';
                    break;
                }
                case 211: {
                    n = '<';
                    break;
                }
                case 212: {
                    n = '>';
                    break;
                }
                case 213: {
                    n = '?';
                    break;
                }
                case 214: {
                    n = '@';
                    break;
                }
                case 199: {
                    n = 'E';
                    break;
                }
                case 218: {
                    n = 'A';
                    break;
                }
                case 219: {
                    n = 'C';
                    break;
                }
                case 217: {
                    n = 'B';
                    break;
                }
                case 220: {
                    n = 'D';
                    break;
                }
                case 169: {
                    n = 'J';
                    break;
                }
                case 35: {
                    n = 'V';
                    break;
                }
                case 33: {
                    n = '$';
                    break;
                }
                case 39: {
                    n = '(';
                    break;
                }
                case 63: {
                    n = '&';
                    break;
                }
                case 45: {
                    n = ',';
                    break;
                }
                case 47: {
                    n = 'G';
                    break;
                }
                case 46: {
                    n = '*';
                    break;
                }
                case 178: {
                    n = 'U';
                    break;
                }
                case 40: {
                    n = '-';
                    break;
                }
                case 37: {
                    n = 'H';
                    break;
                }
                case 42: {
                    n = 'W';
                    break;
                }
                case 44: {
                    n = ')';
                    break;
                }
                case 58: {
                    n = '+';
                    break;
                }
                case 41: {
                    n = '.';
                    break;
                }
                case 64: {
                    n = 'I';
                    break;
                }
                case 97: {
                    n = 'K';
                    break;
                }
                case 98: {
                    n = 'L';
                    break;
                }
                case 99: {
                    n = 'M';
                    break;
                }
                case 100: {
                    n = 'N';
                    break;
                }
                case 101: {
                    n = 'O';
                    break;
                }
                case 102: {
                    n = 'P';
                    break;
                }
                case 103: {
                    n = 'Q';
                    break;
                }
                case 104: {
                    n = 'R';
                    break;
                }
                case 105: {
                    n = 'S';
                    break;
                }
                case 106: {
                    n = 'T';
                    break;
                }
                // Space is listed on its own but gives the same -1 as the default.
                case 32: {
                    n = -1;
                    break;
                }
                default: {
                    n = -1;
                    break;
                }
            }
        }
        return n;
    }
    
    // DrawOffsets.glyphs holds pairs of glyph width and the last glyph index using that width
    private static int getGlyphWidth(final char c) {
        final int glyphIndex = toGlyphIndex(c);
        // i walks the end indices at odd positions, and the first pair whose end is not below the
        // index supplies the width at i - 1. Example with glyphs {5, 9, 7, 20}: index 12 passes 9,
        // stops at 20 and returns 7. An index above every end returns -1.
        int i = 1;
        while (glyphIndex > DrawOffsets.glyphs[i]) {
            i += 2;
            if (i >= DrawOffsets.glyphs.length) {
                return -1;
            }
        }
        return DrawOffsets.glyphs[i - 1];
    }
    
    /**
     * Sums earlier runs, each counted as its end minus the previous end times its width, then adds
     * the offset inside the matching run. With glyphs {5, 9, 7, 20}, index 12 gives 9 * 5 = 45
     * plus (12 - 9) * 7 = 21, so x 66. An index past the last run gives -1.
     */
    private static int getGlyphPosition(final char c) {
        int x = 0;
        int runStart = 0;
        final int glyphIndex = toGlyphIndex(c);
        int i = 1;
        while (glyphIndex > DrawOffsets.glyphs[i]) {
            x += (DrawOffsets.glyphs[i] - runStart) * DrawOffsets.glyphs[i - 1];
            runStart = DrawOffsets.glyphs[i];
            i += 2;
            if (i >= DrawOffsets.glyphs.length) {
                return -1;
            }
        }
        return x + (glyphIndex - runStart) * DrawOffsets.glyphs[i - 1];
    }
    
    /**
     * Adds each character's width minus 1, matching the one-pixel overlap that drawText uses
     * between glyphs.
     */
    private static int measureText(String string) {
        int width = 0;
        for (int i = 0; i < string.length(); ++i) {
            width = width + getGlyphWidth(string.charAt(i)) - 1;
        }
        return width;
    }
    
    public static void drawText(final Graphics graphics, String string, int x, int y) {
        // Set first, so setter calls made during drawing leave the image, alignment and highlight
        // unchanged until the string is done.
        BitmapFont.drawing = true;
        // Local copies let the alignment cases drop offsetX for this call without changing the
        // stored value.
        int offsetX = BitmapFont.offsetX;
        int offsetY = BitmapFont.offsetY;
        // With no graphics, image or text, nothing is drawn, but the clip reset and the flag clear
        // below still run.
        if (graphics != null && BitmapFont.fontImage != null && (string != null && string != "")) {
            switch (BitmapFont.alignment) {
                case 3: {
                    // Example: a measured width of 40 with x 64 starts the string at 44.
                    x -= measureText(string) / 2;
                    offsetX = 0;
                    break;
                }
                case 1: {
                    x -= measureText(string);
                    offsetX = 0;
                    break;
                }
                default: {
                    // other alignments start at the given x, shifted by the stored horizontal offset
                    break;
                }
            }
            int i = 0;
            while (i < string.length()) {
                final int glyphIndex = toGlyphIndex(string.charAt(i));
                if (glyphIndex != -1) {
                    // Copies the glyph's column from the row at highlightOffset, one lineHeight
                    // tall, to the pen position plus the offsets.
                    ImageBank.drawRegion(graphics, BitmapFont.fontImage, getGlyphPosition(string.charAt(i)), BitmapFont.highlightOffset, getGlyphWidth(string.charAt(i)), BitmapFont.lineHeight, x + offsetX, y + offsetY, 0);
                    // Advances one pixel less than the glyph width, so neighbouring glyphs share a
                    // column.
                    x += getGlyphWidth(string.charAt(i)) - 1;
                }
                else {
                    // A character with no glyph draws nothing and advances by the first run's
                    // width.
                    x += getSpaceWidth();
                }
                ++i;
            }
        }
        ImageBank.resetClip(graphics);
        // Cleared last, so the setters take effect again after the string is drawn.
        BitmapFont.drawing = false;
    }
}
