/*
 * Runs the front-end menus as a small state machine: main menu, play menu, options, story and help
 * pages, a language list and three yes/no prompts, with -1 as the exit state. Input is handled in
 * two phases. The public keyPressed and softKeyPressed only raise a pressed or released flag on
 * the GameCanvas when the key matters to the current state. update later reads game.lastKeyCode
 * and acts on it through the private keyReleased or softKeyReleased. State changes are queued by
 * queueState and applied in update by applyPendingState, which runs the old state's leave routine
 * before the new state's show routine, so image requests and releases stay paired.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{
	/**
	 * Exit state. paint draws nothing for it and update returns false once it is reached. It is
	 * also the starting value, so the constructor's first switchState always sees a change.
	 */
	private static final byte STATE_NULL = -1;
	// Marks that no state change is queued
	private static final int UNKNOWN_STATE = -2;

	/**
	 * Canvas that supplies the language, the sound flag, key flags and repaint control. dispose
	 * sets it to null, so the screen must not be updated or painted after that.
	 */
	private GameCanvas game = null;
	/**
	 * Highlighted row in the current list menu: 0..4 in the main menu, 0..1 in the play and
	 * options menus.
	 */
	private byte cursor = 0;
	/**
	 * Main-menu cursor, stored by applyPendingState when state 0 is left and put back when state 0
	 * is entered again.
	 */
	private byte savedCursorMain = 0;
	/**
	 * Options cursor, stored and restored by applyPendingState in the same way for state 2.
	 */
	private byte savedCursorOptions = 0;
	/**
	 * Language highlighted in the language list. It starts at the game's language on entry and
	 * becomes the game language only when confirmed.
	 */
	private int selectedLanguage = 0;
	/**
	 * Set when FIRE is taken in a list menu and cleared once the choice is carried out. While it
	 * is set, the play, options and language lists draw no highlighted bar, and cursor moves in
	 * the main and play menus are ignored.
	 */
	private boolean inputLocked = false;
	/**
	 * Starts at -2, the value of UNKNOWN_STATE, so nothing is queued until a handler or the
	 * constructor sets it.
	 */
	private int pendingState = -2;

	/**
	 * Menu labels for the current language, rebuilt from Script.texts by loadLabels whenever the
	 * language changes.
	 */
	private final String[] mainLabels = new String[5];
	private final String[] playLabels = new String[2];
	private final String[] optionLabels = new String[2];

	/**
	 * Index of the first visible row of listItems. It moves in steps of 5, one page of five rows,
	 * so it is always a multiple of 5.
	 */
	private byte scrollOffset = 0;
	/**
	 * Rows of the story or help page, taken from Script for the current language when the page
	 * opens.
	 */
	private String[] listItems = null;
	/**
	 * Direction of the last page move: -1 for up, 1 for down.
	 */
	private byte scrollDirection = 0;
	/**
	 * Flipped on every update in the story and help states so the page arrows blink.
	 */
	private boolean arrowsVisible = true;
	/**
	 * Current state, one of -1..8 as dispatched in paint, update and the key handlers.
	 */
	private byte state = STATE_NULL;
	private String title;
	/**
	 * Countdown for the side arrows in the options menu and the language list. A key or entry sets
	 * it to 4, each update lowers it by one until it reaches 0, and drawArrow picks its frame from
	 * whether the value is odd or even.
	 */
	private byte animFrame = 0;

	/**
	 * Starts in the main menu, or directly on the help page when openHelpList is true. Labels are
	 * loaded first because the first state's drawing reads them. switchState applies the state at
	 * once instead of waiting for update.
	 */
	public MenuScreen(GameCanvas game, boolean openHelpList)
	{
		this.game = game;
		this.game.setBusy(true);
		this.loadLabels(game.getLanguage());

		if (!openHelpList)
		{
			this.switchState(0);
		}
		else
		{
			this.switchState(4);
		}
	}

	/**
	 * Entering the main menu restarts the menu music if sound is on, loads the menu's two images
	 * and clears the input lock so a new choice can be taken.
	 */
	private void showMainMenu()
	{
		if (this.game.isSoundOn())
		{
			this.game.soundPlayer.playTrack("/audio/ice_menu.mid", -1);
		}

		ImageBank.request(20);
		ImageBank.request(22);
		ImageBank.loadRequested();
		this.inputLocked = false;
		SoftKeyBar.setLabels("", Script.texts[this.game.getLanguage()][12]);
	}

	private void showPlayMenu()
	{
		ImageBank.request(32);
		ImageBank.loadRequested();
		SoftKeyBar.setLabels(Script.texts[this.game.getLanguage()][10], Script.texts[this.game.getLanguage()][12]);
	}

	/**
	 * The options menu and the language list both load image 32, the arrow strip, and start
	 * animFrame at 4 so the side arrows flicker briefly when the state opens.
	 */
	private void showOptionsMenu()
	{
		ImageBank.request(32);
		ImageBank.loadRequested();
		this.animFrame = 4;
		SoftKeyBar.setLabels(Script.texts[this.game.getLanguage()][10], Script.texts[this.game.getLanguage()][12]);
		this.game.setFrameDelay(200L);
	}

	/**
	 * The story and help pages differ only in their title and rows. Both open on the first page
	 * with the arrows visible.
	 */
	private void showStoryList()
	{
		ImageBank.request(21);
		ImageBank.request(20);
		ImageBank.loadRequested();
		this.scrollOffset = 0;
		this.arrowsVisible = true;
		this.title = Script.texts[this.game.getLanguage()][30];
		this.listItems = Script.episodeLines[this.game.getLanguage()];
		SoftKeyBar.setLabels(Script.texts[this.game.getLanguage()][10], "");
		this.game.setFrameDelay(200L);
	}

	private void showHelpList()
	{
		ImageBank.request(21);
		ImageBank.request(20);
		ImageBank.loadRequested();
		this.scrollOffset = 0;
		this.arrowsVisible = true;
		this.title = Script.texts[this.game.getLanguage()][31];
		this.listItems = Script.helpLines[this.game.getLanguage()];
		SoftKeyBar.setLabels(Script.texts[this.game.getLanguage()][10], "");
		this.game.setFrameDelay(200L);
	}

	private void showLanguageList()
	{
		ImageBank.request(32);
		ImageBank.loadRequested();
		this.animFrame = 4;
		// The highlight starts on the language in use.
		this.selectedLanguage = this.game.getLanguage();
		SoftKeyBar.setLabels(Script.texts[this.game.getLanguage()][10], Script.texts[this.game.getLanguage()][12]);
		this.game.setFrameDelay(200L);
	}

	/**
	 * All three prompts load image 21 and use texts 7 and 8 as their soft key labels.
	 */
	private void showSoundPrompt()
	{
		ImageBank.request(21);
		ImageBank.loadRequested();
		SoftKeyBar.setLabels(Script.texts[this.game.getLanguage()][7], Script.texts[this.game.getLanguage()][8]);
	}

	private void showQuitPrompt()
	{
		ImageBank.request(21);
		ImageBank.loadRequested();
		SoftKeyBar.setLabels(Script.texts[this.game.getLanguage()][7], Script.texts[this.game.getLanguage()][8]);
	}

	private void showNewGamePrompt()
	{
		ImageBank.request(21);
		ImageBank.loadRequested();
		SoftKeyBar.setLabels(Script.texts[this.game.getLanguage()][7], Script.texts[this.game.getLanguage()][8]);
	}

	/**
	 * Queues the exit state, which raises the canvas state-changing flag and flushes a repaint,
	 * and then drops the canvas reference.
	 */
	public final void dispose()
	{
		this.queueState(-1);
		this.game = null;
	}

	/**
	 * Each leave routine releases images its state loaded. It runs before the new state's show
	 * routine, so an image both states use is released and then requested again.
	 */
	private static void leaveMainMenu()
	{
		ImageBank.release(20);
		ImageBank.release(22);
	}

	private static void leavePlayMenu()
	{
		ImageBank.release(32);
	}

	/**
	 * Leaving options, whether for the main menu or the language list, restarts the menu track
	 * when sound is on, so a sound setting turned on in options takes effect on the way out.
	 */
	private void leaveOptionsMenu()
	{
		if (this.game.isSoundOn())
		{
			this.game.soundPlayer.playTrack("/audio/ice_menu.mid", -1);
		}

		ImageBank.release(21);
		ImageBank.release(32);
	}

	private static void leaveStoryList()
	{
		ImageBank.release(21);
		ImageBank.release(20);
	}

	private static void leaveHelpList()
	{
		ImageBank.release(21);
		ImageBank.release(20);
	}

	private static void leaveSoundPrompt()
	{
		ImageBank.release(21);
	}

	private static void leaveQuitPrompt()
	{
		ImageBank.release(21);
	}

	private static void leaveNewGamePrompt()
	{
		ImageBank.release(21);
	}

	/**
	 * Deferred change. The canvas is told a change is under way and pending is set, but the switch
	 * itself happens in the next update after the key step. The handler that called this therefore
	 * finishes against the old state.
	 */
	private void queueState(int newState)
	{
		this.game.setStateChanging(true);
		this.pendingState = newState;
		this.game.flushRepaint();
	}

	/**
	 * Immediate change, used only by the constructor.
	 */
	private void switchState(int newState)
	{
		this.pendingState = newState;
		this.applyPendingState();
	}

	/**
	 * Does nothing when pending equals the current state. This also covers the first update after
	 * the constructor, where pending still holds the starting state.
	 */
	private void applyPendingState()
	{
		if (this.state == this.pendingState)
		{
			return;
		}

		// Busy stays raised through the leave and show steps. It is lowered below only when the
		// new state is not -1.
		this.game.setBusy(true);
		switch (this.state)
		{
			// Only the main menu and options remember their cursor. The language list (5) has no
			// leave step and releases nothing.
			case 0:
				this.savedCursorMain = this.cursor;
				leaveMainMenu();
				break;
			case 1:
				leavePlayMenu();
				break;
			case 2:
				this.savedCursorOptions = this.cursor;
				this.leaveOptionsMenu();
				break;
			case 3:
				leaveStoryList();
				break;
			case 4:
				leaveHelpList();
				break;
			case 5:
			default:
				break;
			case 6:
				leaveSoundPrompt();
				break;
			case 7:
				leaveQuitPrompt();
				break;
			case 8:
				leaveNewGamePrompt();
				break;
		}

		// The cast is exact because pending is -1..8 here. update calls this only when pending is
		// not -2, and the constructor passes 0 or 4.
		this.state = (byte)this.pendingState;
		switch (this.state)
		{
			case 0:
				this.showMainMenu();
				// Restored after the show routine. On return to the main menu the cursor is the
				// one saved when the menu was left, whatever a handler set before queueing.
				this.cursor = this.savedCursorMain;
				break;
			case 1:
				this.showPlayMenu();
				break;
			case 2:
				this.showOptionsMenu();
				this.cursor = this.savedCursorOptions;
				break;
			case 3:
				this.showStoryList();
				break;
			case 4:
				this.showHelpList();
				break;
			case 5:
				this.showLanguageList();
				break;
			case 6:
				this.showSoundPrompt();
				break;
			case 7:
				this.showQuitPrompt();
				break;
			case 8:
				this.showNewGamePrompt();
		}

		// For the exit state, busy and the state-changing flag raised by queueState stay set.
		// Because state-changing is still set, the immediate flush below is skipped and only a
		// repaint is requested.
		if (this.state != -1)
		{
			this.game.setBusy(false);
			this.game.setStateChanging(false);
		}

		this.game.requestRepaint();
		if (!this.game.isStateChanging())
		{
			this.game.flushRepaint();
		}
	}

	/**
	 * Fills the three label arrays for one language. The sound entry joins text 23 with text 24
	 * when sound is on or text 25 when it is off. Its suffix reads the game's current language,
	 * which matches the argument in both callers because confirmLanguageSelection sets the
	 * language first.
	 */
	private void loadLabels(int language)
	{
		this.mainLabels[0] = Script.texts[language][20];
		this.mainLabels[1] = Script.texts[language][21];
		this.mainLabels[2] = Script.texts[language][26];
		this.mainLabels[3] = Script.texts[language][27];
		this.mainLabels[4] = Script.texts[language][22];
		this.playLabels[0] = Script.texts[language][33];
		this.playLabels[1] = Script.texts[language][32];
		this.optionLabels[0] = Script.texts[language][29];
		if (this.game.isSoundOn())
		{
			this.optionLabels[1] = Script.texts[language][23] + Script.texts[this.game.getLanguage()][24];
		}
		else
		{
			this.optionLabels[1] = Script.texts[language][23] + Script.texts[this.game.getLanguage()][25];
		}
	}

	/**
	 * Draws the current state. The exit state draws nothing.
	 */
	public final void paint(Graphics graphics)
	{
		switch (this.state)
		{
			case 0:
				this.drawMainMenu(graphics);
				break;
			case 1:
				this.drawPlayMenu(graphics);
				break;
			case 2:
				this.drawOptionsMenu(graphics);
				break;
			case 3:
				this.drawStoryList(graphics);
				break;
			case 4:
				this.drawHelpList(graphics);
				break;
			case 5:
				this.drawLanguageList(graphics);
				break;
			case 6:
				this.drawSoundPrompt(graphics);
				break;
			case 7:
				this.drawQuitPrompt(graphics);
				break;
			case 8:
				this.drawNewGamePrompt(graphics);
		}

	}

	/**
	 * Draws a bar from image 19, using the top half for the plain look and the bottom half for the
	 * highlighted look. It is built from a left cap, a right cap and six middle slices, each one
	 * space wide, cut from the image's centre column. The middle spans six spaces centred on x 64.
	 * With a space width of 4 it runs from 52 to 76, the left cap ends at 52 and the right cap
	 * starts at 76.
	 */
	private static void drawSelectionBar(Graphics graphics, boolean highlighted, int y)
	{
		if (highlighted)
		{
			ImageBank.drawRegion(graphics, ImageBank.images[19], 0, ImageBank.images[19].getHeight() / 2, ImageBank.images[19].getWidth() / 2 + 1, ImageBank.images[19].getHeight() / 2, 64 - 6 * BitmapFont.getSpaceWidth() / 2 - ImageBank.images[19].getWidth() / 2, y, 0);
			ImageBank.drawRegion(graphics, ImageBank.images[19], ImageBank.images[19].getWidth() / 2, ImageBank.images[19].getHeight() / 2, ImageBank.images[19].getWidth() / 2, ImageBank.images[19].getHeight() / 2, 64 + 6 * BitmapFont.getSpaceWidth() / 2, y, 0);

			for (int i = 0; i < 6; ++i)
			{
				ImageBank.drawRegion(graphics, ImageBank.images[19], ImageBank.images[19].getWidth() / 2 - BitmapFont.getSpaceWidth() / 2, ImageBank.images[19].getHeight() / 2, BitmapFont.getSpaceWidth(), ImageBank.images[19].getHeight() / 2, 64 - 6 * BitmapFont.getSpaceWidth() / 2 + i * BitmapFont.getSpaceWidth(), y, 0);
			}

		}
		else
		{
			ImageBank.drawRegion(graphics, ImageBank.images[19], 0, 0, ImageBank.images[19].getWidth() / 2, ImageBank.images[19].getHeight() / 2, 64 - 6 * BitmapFont.getSpaceWidth() / 2 - ImageBank.images[19].getWidth() / 2, y, 0);
			ImageBank.drawRegion(graphics, ImageBank.images[19], ImageBank.images[19].getWidth() / 2, 0, ImageBank.images[19].getWidth() / 2, ImageBank.images[19].getHeight() / 2, 64 + 6 * BitmapFont.getSpaceWidth() / 2, y, 0);

			for (int i = 0; i < 6; ++i)
			{
				ImageBank.drawRegion(graphics, ImageBank.images[19], ImageBank.images[19].getWidth() / 2 - BitmapFont.getSpaceWidth() / 2, 0, BitmapFont.getSpaceWidth(), ImageBank.images[19].getHeight() / 2, 64 - 6 * BitmapFont.getSpaceWidth() / 2 + i * BitmapFont.getSpaceWidth(), y, 0);
			}

		}
	}

	/**
	 * Image 32 holds two 18-pixel-wide frames side by side. An even animFrame draws the first and
	 * an odd one the second. As animFrame counts 4, 3, 2, 1, 0, the arrow alternates and then
	 * settles on the first frame.
	 */
	private void drawArrow(Graphics graphics, int x, int y)
	{
		if (this.animFrame % 2 == 0)
		{
			ImageBank.drawRegion(graphics, ImageBank.images[32], 0, 0, 18, ImageBank.images[32].getHeight(), x, y, 0);
		}
		else
		{
			ImageBank.drawRegion(graphics, ImageBank.images[32], 18, 0, 18, ImageBank.images[32].getHeight(), x, y, 0);
		}
	}

	/**
	 * Draws up to five rows starting at scrollOffset, from y 40, each line height plus 1 below the
	 * previous row. Page arrows come from the four-frame strip in image 20: one above when not on
	 * the first page, and one below while more than five rows remain from the offset. With 12 rows
	 * and offset 5, both arrows show and rows 5..9 are drawn. At offset 10 only the upper arrow
	 * shows and rows 10 and 11 are drawn.
	 */
	private void drawScrollList(Graphics graphics)
	{
		// arrowsVisible flips on each update, so the arrows blink while the rows stay in place.
		if (this.arrowsVisible)
		{
			if (this.scrollOffset != 0)
			{
				ImageBank.drawRegion(graphics, ImageBank.images[20], 1 * (ImageBank.images[20].getWidth() / 4), 0, ImageBank.images[20].getWidth() / 4, ImageBank.images[20].getHeight(), 64 - ImageBank.images[20].getWidth() / 8, 40 - ImageBank.images[20].getHeight() - 6, 0);
			}

			if (this.scrollOffset < this.listItems.length - 5)
			{
				int listHeight = (BitmapFont.getLineHeight() - 2) * 5;
				ImageBank.drawRegion(graphics, ImageBank.images[20], 0 * (ImageBank.images[20].getWidth() / 4), 0, ImageBank.images[20].getWidth() / 4, ImageBank.images[20].getHeight(), 64 - ImageBank.images[20].getWidth() / 8, 40 + listHeight + 11, 0);
			}
		}

		// The highlight offset is on only for the list rows and is switched off afterwards, so
		// later text is drawn without it.
		BitmapFont.setHighlightOffset(true);

		for (int index = this.scrollOffset; index < this.listItems.length && index < this.scrollOffset + 5; ++index)
		{
			BitmapFont.drawText(graphics, this.listItems[index], 64, 40 + (index - this.scrollOffset) * (BitmapFont.getLineHeight() + 1));
		}

		BitmapFont.setHighlightOffset(false);
	}

	/**
	 * Shows three rows of the five-item main menu: the previous item, the current item on the
	 * highlighted half of image 19, and the next item, wrapping at both ends. With cursor 0 the
	 * top row shows item 4 and the bottom row item 1. With cursor 4 the bottom row shows item 0.
	 */
	private void drawMainMenu(Graphics graphics)
	{
		GameCanvas.drawBackground(graphics);
		graphics.drawImage(ImageBank.images[22], 64, 2, Graphics.HCENTER | Graphics.TOP);
		ImageBank.drawRegion(graphics, ImageBank.images[19], 0, 0, ImageBank.images[19].getWidth(), ImageBank.images[19].getHeight() / 2, 64 - ImageBank.images[19].getWidth() / 2, 72 - ImageBank.images[19].getHeight() / 4 + 6, 0);
		if (this.cursor - 1 >= 0)
		{
			BitmapFont.drawText(graphics, this.mainLabels[this.cursor - 1], 64, 76);
		}
		else
		{
			BitmapFont.drawText(graphics, this.mainLabels[this.mainLabels.length - 1], 64, 76);
		}

		ImageBank.drawRegion(graphics, ImageBank.images[19], 0, ImageBank.images[19].getHeight() / 2, ImageBank.images[19].getWidth(), ImageBank.images[19].getHeight() / 2, 64 - ImageBank.images[19].getWidth() / 2, 89 - ImageBank.images[19].getHeight() / 4 + 4, 0);
		BitmapFont.drawText(graphics, this.mainLabels[this.cursor], 64, 91);
		ImageBank.drawRegion(graphics, ImageBank.images[19], 0, 0, ImageBank.images[19].getWidth(), ImageBank.images[19].getHeight() / 2, 64 - ImageBank.images[19].getWidth() / 2, 106 - ImageBank.images[19].getHeight() / 4 + 2, 0);
		if (this.cursor + 1 <= this.mainLabels.length - 1)
		{
			BitmapFont.drawText(graphics, this.mainLabels[this.cursor + 1], 64, 106);
		}
		else
		{
			BitmapFont.drawText(graphics, this.mainLabels[0], 64, 106);
		}

		// Arrow frames from image 20 mark the rows above and below: one at y 63 and one under the
		// lower row.
		ImageBank.drawRegion(graphics, ImageBank.images[20], ImageBank.images[20].getWidth() / 4, 0, ImageBank.images[20].getWidth() / 4, ImageBank.images[20].getHeight(), 64 - ImageBank.images[20].getWidth() / 8, 63, 0);
		ImageBank.drawRegion(graphics, ImageBank.images[20], 0, 0, ImageBank.images[20].getWidth() / 4, ImageBank.images[20].getHeight(), 64 - ImageBank.images[20].getWidth() / 8, 89 + 2 * (ImageBank.images[19].getHeight() / 2) - 2, 0);
		SoftKeyBar.draw(graphics);
	}

	/**
	 * Rows are 17 apart starting at y 57. The bar is lifted by a quarter of image 19's height and
	 * the text by 2, so each label sits on its bar. The highlight is withheld while input is
	 * locked.
	 */
	private void drawPlayMenu(Graphics graphics)
	{
		GameCanvas.drawBackground(graphics);

		for (byte index = 0; index < this.playLabels.length; ++index)
		{
			drawSelectionBar(graphics, index == this.cursor && !this.inputLocked, 57 + index * 17 - ImageBank.images[19].getHeight() / 4);
			BitmapFont.drawText(graphics, this.playLabels[index], 64, 57 + index * 17 - 2);
		}

		SoftKeyBar.draw(graphics);
	}

	/**
	 * Like the play menu, but draws the full-width bar and adds animated arrows 3 pixels outside
	 * each end of the cursor row. The arrows still show while input is locked.
	 */
	private void drawOptionsMenu(Graphics graphics)
	{
		GameCanvas.drawBackground(graphics);

		for (byte index = 0; index < this.optionLabels.length; ++index)
		{
			if (index == this.cursor && !this.inputLocked)
			{
				ImageBank.drawRegion(graphics, ImageBank.images[19], 0, ImageBank.images[19].getHeight() / 2, ImageBank.images[19].getWidth(), ImageBank.images[19].getHeight() / 2, 64 - ImageBank.images[19].getWidth() / 2, 57 + index * 17 - ImageBank.images[19].getHeight() / 4, 0);
			}
			else
			{
				ImageBank.drawRegion(graphics, ImageBank.images[19], 0, 0, ImageBank.images[19].getWidth(), ImageBank.images[19].getHeight() / 2, 64 - ImageBank.images[19].getWidth() / 2, 57 + index * 17 - ImageBank.images[19].getHeight() / 4, 0);
			}

			if (index == this.cursor)
			{
				this.drawArrow(graphics, 64 - ImageBank.images[19].getWidth() / 2 - 18 - 3, 57 + index * 17 - ImageBank.images[19].getHeight() / 4 - ImageBank.images[32].getHeight() / 2 + 4);
				this.drawArrow(graphics, 64 + ImageBank.images[19].getWidth() / 2 + 3, 57 + index * 17 - ImageBank.images[19].getHeight() / 4 - ImageBank.images[32].getHeight() / 2 + 4);
			}

			BitmapFont.drawText(graphics, this.optionLabels[index], 64, 57 + index * 17 - 2);
		}

		SoftKeyBar.draw(graphics);
	}

	private void drawStoryList(Graphics graphics)
	{
		GameCanvas.drawBackground(graphics);
		BitmapFont.setHighlightOffset(false);
		BitmapFont.setAlignment(3, 3);
		SoftKeyBar.drawCenteredBanner(graphics, this.title);
		BitmapFont.setAlignment(3, 3);
		this.drawScrollList(graphics);
		SoftKeyBar.draw(graphics);
	}

	private void drawHelpList(Graphics graphics)
	{
		GameCanvas.drawBackground(graphics);
		BitmapFont.setHighlightOffset(false);
		BitmapFont.setAlignment(3, 3);
		SoftKeyBar.drawCenteredBanner(graphics, this.title);
		BitmapFont.setAlignment(3, 3);
		this.drawScrollList(graphics);
		SoftKeyBar.draw(graphics);
	}

	/**
	 * Stacks one row per language name, 17 apart. The first bar's y is (128 - (n - 2) * 17 - n * h
	 * / 4) / 2, where n is the number of names and h is image 19's height. For example, with n = 2
	 * and h = 20 the bars are at y 59 and 76.
	 */
	private void drawLanguageList(Graphics graphics)
	{
		GameCanvas.drawBackground(graphics);

		for (byte index = 0; index < Script.languageNames.length; ++index)
		{
			if (index == this.selectedLanguage && !this.inputLocked)
			{
				ImageBank.drawRegion(graphics, ImageBank.images[19], 0, ImageBank.images[19].getHeight() / 2, ImageBank.images[19].getWidth(), ImageBank.images[19].getHeight() / 2, 64 - ImageBank.images[19].getWidth() / 2, (128 - (Script.languageNames.length - 2) * 17 - Script.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + index * 17, 0);
			}
			else
			{
				ImageBank.drawRegion(graphics, ImageBank.images[19], 0, 0, ImageBank.images[19].getWidth(), ImageBank.images[19].getHeight() / 2, 64 - ImageBank.images[19].getWidth() / 2, (128 - (Script.languageNames.length - 2) * 17 - Script.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + index * 17, 0);
			}

			if (index == this.selectedLanguage)
			{
				this.drawArrow(graphics, 64 - ImageBank.images[19].getWidth() / 2 - 18 - 3, (128 - (Script.languageNames.length - 2) * 17 - Script.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + index * 17 - ImageBank.images[32].getHeight() / 2 + 4);
				this.drawArrow(graphics, 64 + ImageBank.images[19].getWidth() / 2 + 3, (128 - (Script.languageNames.length - 2) * 17 - Script.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + index * 17 - ImageBank.images[32].getHeight() / 2 + 4);
			}

			// The text sits a quarter of h below the bar's y, less 2, which matches the offsets
			// the other menus use.
			BitmapFont.drawText(graphics, Script.languageNames[index], 64, (128 - (Script.languageNames.length - 2) * 17 - Script.languageNames.length * ImageBank.images[19].getHeight() / 4) / 2 + ImageBank.images[19].getHeight() / 4 + index * 17 - 2);
		}

		SoftKeyBar.draw(graphics);
	}

	/**
	 * The banner is drawn without a title. The question's y is computed from the height of image
	 * 21, the image this prompt loads.
	 */
	private void drawSoundPrompt(Graphics graphics)
	{
		GameCanvas.drawBackground(graphics);
		SoftKeyBar.drawCenteredBanner(graphics, null);
		BitmapFont.drawText(graphics, Script.texts[this.game.getLanguage()][0], 64, 64 - ImageBank.images[21].getHeight() / 3 + ImageBank.images[21].getHeight() / 2 - BitmapFont.getLineHeight() / 2);
		SoftKeyBar.draw(graphics);
	}

	/**
	 * toggleActive is called before and after the message, so the font is back in its earlier
	 * state when the soft key bar is drawn.
	 */
	private void drawQuitPrompt(Graphics graphics)
	{
		GameCanvas.drawBackground(graphics);
		SoftKeyBar.drawCenteredBanner(graphics, Script.texts[this.game.getLanguage()][22]);
		BitmapFont.toggleActive();
		BitmapFont.drawText(graphics, Script.texts[this.game.getLanguage()][1], 64, 64);
		BitmapFont.toggleActive();
		SoftKeyBar.draw(graphics);
	}

	/**
	 * Draws three message lines one line height apart, centred on y 64, with the same toggleActive
	 * pairing as the quit prompt.
	 */
	private void drawNewGamePrompt(Graphics graphics)
	{
		GameCanvas.drawBackground(graphics);
		SoftKeyBar.drawCenteredBanner(graphics, null);
		BitmapFont.toggleActive();
		BitmapFont.drawText(graphics, Script.texts[this.game.getLanguage()][34], 64, 64 - BitmapFont.getLineHeight());
		BitmapFont.drawText(graphics, Script.texts[this.game.getLanguage()][35], 64, 64);
		BitmapFont.drawText(graphics, Script.texts[this.game.getLanguage()][36], 64, 64 + BitmapFont.getLineHeight());
		BitmapFont.toggleActive();
		SoftKeyBar.draw(graphics);
	}

	/**
	 * Per-frame step. A raised pressed flag is handled first by the private keyReleased; otherwise
	 * a raised released flag is handled by softKeyReleased, both with the last key code. Then any
	 * queued state is applied and the state's own update runs. States 0 to 7 and unknown states
	 * return true. The exit state and the new-game prompt fall through, load requested images and
	 * return false.
	 */
	public final boolean update()
	{
		if (this.game.isKeyPressed())
		{
			this.keyReleased(this.game.lastKeyCode);
			this.game.requestRepaint();
		}
		else if (this.game.isKeyReleased())
		{
			this.softKeyReleased(this.game.lastKeyCode);
			this.game.requestRepaint();
		}

		// Applying after the key step means a state queued by a key takes effect in the same
		// update.
		if (this.pendingState != UNKNOWN_STATE)
		{
			this.applyPendingState();
			// Reset after applying, so later updates do no state work until a handler queues
			// again.
			this.pendingState = UNKNOWN_STATE;
		}

		switch (this.state)
		{
			case -1:
				break;
			case 0:
				this.updateMain();
				return true;
			case 1:
				this.updatePlayMenu();
				return true;
			case 2:
				this.updateOptionsMenu();
				return true;
			case 3:
				this.toggleStoryArrows();
				return true;
			case 4:
				this.toggleHelpArrows();
				return true;
			case 5:
				this.updateLanguageList();
				return true;
			case 6:
				this.updateSoundPrompt();
				return true;
			case 7:
				this.updateQuitPrompt();
				return true;
			case 8:
				this.updateNewGamePrompt();
				break;
			default:
				return true;
		}

		ImageBank.loadRequested();
		return false;
	}

	/**
	 * Requests a repaint every frame. It answers a raised released flag with setKeyReleased or a
	 * raised pressed flag with setKeyPressed. Only on a frame with neither flag does it clear the
	 * lock and let the canvas idle.
	 */
	private void updateMain()
	{
		this.game.requestRepaint();
		if (this.game.isKeyReleased())
		{
			this.game.setKeyReleased();
		}
		else if (this.game.isKeyPressed())
		{
			this.game.setKeyPressed();
		}
		else
		{
			this.inputLocked = false;
			this.game.idle();
		}
	}

	/**
	 * Same as updateMain, but without the idle call.
	 */
	private void updatePlayMenu()
	{
		this.game.requestRepaint();
		if (this.game.isKeyReleased())
		{
			this.game.setKeyReleased();
		}
		else if (this.game.isKeyPressed())
		{
			this.game.setKeyPressed();
		}
		else
		{
			this.inputLocked = false;
		}
	}

	/**
	 * Also counts animFrame down toward 0. The lock is not cleared here; toggleSound clears it.
	 */
	private void updateOptionsMenu()
	{
		this.game.requestRepaint();
		if (this.animFrame > 0)
		{
			--this.animFrame;
		}

		if (this.game.isKeyReleased())
		{
			this.game.setKeyReleased();
		}
		else if (this.game.isKeyPressed())
		{
			this.game.setKeyPressed();
		}

	}

	/**
	 * The story and help states only blink their page arrows here. Paging happens in the key
	 * handlers.
	 */
	private void toggleStoryArrows()
	{
		this.arrowsVisible = !this.arrowsVisible;
		this.game.requestRepaint();
	}

	private void toggleHelpArrows()
	{
		this.arrowsVisible = !this.arrowsVisible;
		this.game.requestRepaint();
	}

	/**
	 * Counts animFrame down and answers flags like the options menu. The lock is cleared by
	 * confirmLanguageSelection.
	 */
	private void updateLanguageList()
	{
		this.game.requestRepaint();
		if (this.animFrame > 0)
		{
			--this.animFrame;
		}

		if (this.game.isKeyReleased())
		{
			this.game.setKeyReleased();
		}
		else if (this.game.isKeyPressed())
		{
			this.game.setKeyPressed();
		}

	}

	private void updateSoundPrompt()
	{
		this.game.requestRepaint();
		if (this.game.isKeyReleased())
		{
			this.game.setKeyReleased();
		}
		else if (this.game.isKeyPressed())
		{
			this.game.setKeyPressed();
		}
	}

	/**
	 * The quit and new-game prompts idle the canvas on frames with no flag raised, like the main
	 * menu.
	 */
	private void updateQuitPrompt()
	{
		this.game.requestRepaint();
		if (this.game.isKeyReleased())
		{
			this.game.setKeyReleased();
		}
		else if (this.game.isKeyPressed())
		{
			this.game.setKeyPressed();
		}
		else
		{
			this.game.idle();
		}
	}

	private void updateNewGamePrompt()
	{
		this.game.requestRepaint();
		if (this.game.isKeyReleased())
		{
			this.game.setKeyReleased();
		}
		else if (this.game.isKeyPressed())
		{
			this.game.setKeyPressed();
		}
		else
		{
			this.game.idle();
		}
	}

	/**
	 * Clears the input lock and flushes a repaint, so a FIRE taken before the pause no longer
	 * blocks the cursor.
	 */
	public final void resume()
	{
		this.inputLocked = false;
		this.game.flushRepaint();
	}

	/**
	 * Entry point for key presses from the canvas. Only states 0 to 5 react, and none changes
	 * state here. Each raises the canvas pressed flag, except the language list, which adjusts the
	 * lock and arrow animation directly.
	 */
	public final void keyPressed(int keyCode)
	{
		switch (this.state)
		{
			case 0:
				this.pressMainKey(keyCode);
				return;
			case 1:
				this.pressPlayKey(keyCode);
				return;
			case 2:
				this.pressOptionsKey(keyCode);
				return;
			case 3:
				this.pressStoryKey(keyCode);
				break;
			case 4:
				this.pressHelpKey(keyCode);
				return;
			case 5:
				this.pressLanguageKey(keyCode);
				return;
			default:
				break;
		}
	}

	/**
	 * Runs from update for a raised pressed flag, with the last key code. The language list does
	 * nothing here because its moves go through confirmLanguageSelection.
	 */
	private void keyReleased(int keyCode)
	{
		switch (this.state)
		{
			case 0:
				this.releaseMainKey(keyCode);
				return;
			case 1:
				this.releasePlayKey(keyCode);
				return;
			case 2:
				this.releaseOptionsKey(keyCode);
				return;
			case 3:
				this.releaseStoryKey(keyCode);
				break;
			case 4:
				this.releaseHelpKey(keyCode);
				return;
			case 5:
				return;
			default:
				break;
		}
	}

	/**
	 * Key -6 is ignored in the main menu. FIRE, '5', -7 and the up and down keys raise the pressed
	 * flag for update.
	 */
	private void pressMainKey(int keyCode)
	{
		if (keyCode == -6)
		{
			return;
		}

		int gameAction = 0;

		// getGameAction throws IllegalArgumentException for a code that is not a valid key.
		// gameAction then stays 0, which matches none of the checks below.
		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode == -7 || keyCode == '5' || gameAction == Canvas.FIRE || keyCode == '2' || gameAction == Canvas.UP || keyCode == '8' || gameAction == Canvas.DOWN)
		{
			this.game.setKeyPressed();
		}
	}

	/**
	 * Runs from update. FIRE, '5' or -7 locks input, so further moves are ignored until
	 * confirmMainSelection clears it. Up and down rotate the cursor over the five items: up from 0
	 * gives (0 + 5 - 1) % 5 = 4, and down from 4 gives 5 % 5 = 0.
	 */
	private void releaseMainKey(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if ((keyCode == -7 || keyCode == '5' || gameAction == Canvas.FIRE) && !this.inputLocked)
		{
			this.inputLocked = true;
		}
		else if ((keyCode == '2' || gameAction == Canvas.UP) && !this.inputLocked)
		{
			this.cursor = (byte)((this.cursor + this.mainLabels.length - 1) % this.mainLabels.length);
		}
		else if ((keyCode == '8' || gameAction == Canvas.DOWN) && !this.inputLocked)
		{
			// The pre-increment stores cursor + 1 first, and the assignment then replaces it with
			// the wrapped value.
			this.cursor = (byte)(++this.cursor % this.mainLabels.length);
		}

	}

	private void pressPlayKey(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode == -7 || keyCode == '5' || gameAction == Canvas.FIRE || keyCode == '2' || gameAction == Canvas.UP || keyCode == '8' || gameAction == Canvas.DOWN)
		{
			this.game.setKeyPressed();
		}
	}

	/**
	 * Same scheme over the two play items: up from 0 gives (0 + 2 - 1) % 2 = 1, and down from 1
	 * gives 0.
	 */
	private void releasePlayKey(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if ((keyCode == -7 || keyCode == '5' || gameAction == Canvas.FIRE) && !this.inputLocked)
		{
			this.inputLocked = true;
		}
		else if ((keyCode == '2' || gameAction == Canvas.UP) && !this.inputLocked)
		{
			this.cursor = (byte)((this.cursor + this.playLabels.length - 1) % this.playLabels.length);
		}
		else if ((keyCode == '8' || gameAction == Canvas.DOWN) && !this.inputLocked)
		{
			this.cursor = (byte)(++this.cursor % this.playLabels.length);
		}

	}

	private void pressOptionsKey(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode == -7 || keyCode == '5' || gameAction == Canvas.FIRE || keyCode == '2' || gameAction == Canvas.UP || keyCode == '8' || gameAction == Canvas.DOWN)
		{
			this.game.setKeyPressed();
		}
	}

	/**
	 * Unlike the main and play menus, FIRE locks even when input is already locked, and every
	 * handled key restarts the arrow animation. Up and down move the cursor only while unlocked.
	 */
	private void releaseOptionsKey(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode == -7 || keyCode == '5' || gameAction == Canvas.FIRE)
		{
			this.inputLocked = true;
			this.animFrame = 4;
		}
		else if (keyCode == '2' || gameAction == Canvas.UP)
		{
			if (!this.inputLocked)
			{
				this.cursor = (byte)((this.cursor + this.optionLabels.length - 1) % this.optionLabels.length);
			}
			this.animFrame = 4;
		}
		else if (keyCode == '8' || gameAction == Canvas.DOWN)
		{
			if (!this.inputLocked)
			{
				this.cursor = (byte)(++this.cursor % this.optionLabels.length);
			}
			this.animFrame = 4;
		}

	}

	/**
	 * Only up and down matter on story pages. Key -6 is handled by softKeyStory.
	 */
	private void pressStoryKey(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode == '2' || keyCode == '8' || gameAction == Canvas.UP || gameAction == Canvas.DOWN)
		{
			this.game.setKeyPressed();
		}
	}

	/**
	 * Pages by five rows. Moving up at offset 0, or down when the offset is not below length - 5,
	 * changes nothing. With 12 rows the offset runs 0, 5, 10; with five rows or fewer it stays 0.
	 */
	private void releaseStoryKey(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		// Any key other than '2' or UP counts as down. pressStoryKey only flags '2', '8', UP and
		// DOWN.
		if (keyCode != '2' && gameAction != Canvas.UP)
		{
			this.scrollDirection = 1;
		}
		else
		{
			this.scrollDirection = -1;
		}

		if (this.scrollDirection == -1 && this.scrollOffset > 0)
		{
			this.scrollOffset -= 5;
		}

		if (this.scrollDirection == 1 && this.scrollOffset < this.listItems.length - 5)
		{
			this.scrollOffset += 5;
		}

	}

	private void pressHelpKey(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode == '2' || keyCode == '8' || gameAction == Canvas.UP || gameAction == Canvas.DOWN)
		{
			this.game.setKeyPressed();
		}
	}

	/**
	 * Same paging as releaseStoryKey, applied to the help rows.
	 */
	private void releaseHelpKey(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode != '2' && gameAction != Canvas.UP)
		{
			this.scrollDirection = 1;
		}
		else
		{
			this.scrollDirection = -1;
		}

		if (this.scrollDirection == -1 && this.scrollOffset > 0)
		{
			this.scrollOffset -= 5;
		}

		if (this.scrollDirection == 1 && this.scrollOffset < this.listItems.length - 5)
		{
			this.scrollOffset += 5;
		}

	}

	private void pressLanguageKey(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		// In the language list, selection moves through confirmLanguageSelection. This handler only
		// locks on FIRE and restarts the arrow animation.
		if ((keyCode == '5' || gameAction == Canvas.FIRE) && !this.inputLocked)
		{
			this.animFrame = 4;
			this.inputLocked = true;
		}

		if (keyCode == '2' || gameAction == Canvas.UP)
		{
			this.animFrame = 4;
		}

		if (keyCode == '8' || gameAction == Canvas.DOWN)
		{
			this.animFrame = 4;
		}

	}

	/**
	 * Entry point for soft key and FIRE events from the canvas. Each state's handler either acts
	 * at once, usually by queueing a state, or raises the released flag so update confirms later.
	 */
	public final void softKeyPressed(int keyCode)
	{
		switch (this.state)
		{
			case 0:
				this.softKeyMain(keyCode);
				return;
			case 1:
				this.softKeyPlay(keyCode);
				return;
			case 2:
				this.softKeyOptions(keyCode);
				return;
			case 3:
				this.softKeyStory(keyCode);
				return;
			case 4:
				this.softKeyHelp(keyCode);
				return;
			case 5:
				this.softKeyLanguage(keyCode);
				return;
			case 6:
				this.softKeySoundPrompt(keyCode);
				return;
			case 7:
				this.softKeyQuit(keyCode);
				return;
			case 8:
				this.softKeyNewGame(keyCode);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs from update for a raised released flag. Only the main, play, options and language
	 * states confirm anything here; the prompts and pages act directly in softKeyPressed.
	 */
	private void softKeyReleased(int keyCode)
	{
		switch (this.state)
		{
			case 0:
				this.confirmMainSelection();
				return;
			case 1:
				this.confirmPlaySelection();
				return;
			case 2:
				this.confirmOptionsSelection();
				break;
			case 4:
				return;
			case 5:
				this.confirmLanguageSelection(keyCode);
				return;
			case 7:
				return;
			default:
				break;
		}
	}

	/**
	 * Key -6 does nothing in the main menu. -7, '5' or FIRE raise the released flag so update
	 * reaches confirmMainSelection.
	 */
	private void softKeyMain(int keyCode)
	{
		if (keyCode == -6)
		{
			return;
		}

		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode == -7 || keyCode == '5' || gameAction == Canvas.FIRE)
		{
			this.game.setKeyReleased();
		}
	}

	private void confirmMainSelection()
	{
		this.inputLocked = false;
		this.activateMainItem();
	}

	/**
	 * Key -6 returns to the main menu. -7, '5' or FIRE raise the released flag for
	 * confirmPlaySelection.
	 */
	private void softKeyPlay(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode == -6)
		{
			this.cursor = 0;
			this.queueState(0);
		}
		else if (keyCode == -7 || keyCode == '5' || gameAction == Canvas.FIRE)
		{
			this.game.setKeyReleased();
		}
	}

	private void confirmPlaySelection()
	{
		this.inputLocked = false;
		this.activatePlayItem();
	}

	/**
	 * Key -6 saves the settings and returns to the main menu. -7, '5' or FIRE raise the released
	 * flag so update reaches toggleSound.
	 */
	private void softKeyOptions(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode == -6)
		{
			// The settings record is two bytes: the sound flag (1 on, 0 off), then the language
			// index. confirmLanguageSelection and softKeySoundPrompt build the same layout.
			byte[] settings = new byte[2];
			if (this.game.isSoundOn())
			{
				settings[0] = 1;
			}
			else
			{
				settings[0] = 0;
			}

			settings[1] = this.game.getLanguage();
			SaveStore.saveSettings(settings);
			this.cursor = 0;
			this.queueState(0);
		}
		else if (keyCode == -7 || keyCode == '5' || gameAction == Canvas.FIRE)
		{
			this.game.setKeyReleased();
		}
	}

	private void confirmOptionsSelection()
	{
		this.toggleSound();
	}

	/**
	 * Only -6 leaves the page. Paging keys go through pressStoryKey.
	 */
	private void softKeyStory(int keyCode)
	{
		if (keyCode == -6)
		{
			this.queueState(0);
		}
	}

	private void softKeyHelp(int keyCode)
	{
		if (keyCode == -6)
		{
			this.queueState(0);
		}
	}

	/**
	 * Key -6 returns to options without applying the highlighted language. The confirm and move
	 * keys raise the released flag so update passes the key to confirmLanguageSelection.
	 */
	private void softKeyLanguage(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode == -6)
		{
			this.queueState(2);
		}
		else if (keyCode == -7 || keyCode == '5' || gameAction == Canvas.FIRE || keyCode == '2' || gameAction == Canvas.UP || keyCode == '8' || gameAction == Canvas.DOWN)
		{
			this.game.setKeyReleased();
		}
	}

	/**
	 * Checks confirm first, then up, then down. Moving wraps: with three languages, down from 2
	 * gives 0 and up from 0 gives 2. Confirm makes the highlighted language current, rebuilds the
	 * labels, unlocks input, saves the settings and returns to options.
	 */
	private void confirmLanguageSelection(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode != -7 && keyCode != '5' && gameAction != Canvas.FIRE)
		{
			if (keyCode != '2' && gameAction != Canvas.UP)
			{
				if (keyCode == '8' || gameAction == Canvas.DOWN)
				{
					// Wraps over Script.languageCount, while drawLanguageList iterates
					// Script.languageNames, so the two must agree. The soft key labels switch to
					// the highlighted language as a preview.
					if (this.selectedLanguage + 1 == Script.languageCount)
					{
						this.selectedLanguage = 0;
					}
					else
					{
						++this.selectedLanguage;
					}

					SoftKeyBar.setLabels(Script.texts[this.selectedLanguage][10], Script.texts[this.selectedLanguage][12]);
				}
			}
			else
			{
				if (this.selectedLanguage - 1 == -1)
				{
					this.selectedLanguage = Script.languageCount - 1;
				}
				else
				{
					--this.selectedLanguage;
				}

				SoftKeyBar.setLabels(Script.texts[this.selectedLanguage][10], Script.texts[this.selectedLanguage][12]);
			}
		}
		else
		{
			this.game.setLanguage(this.selectedLanguage);
			this.loadLabels(this.selectedLanguage);
			this.inputLocked = false;
			byte[] settings = new byte[2];
			if (this.game.isSoundOn())
			{
				settings[0] = 1;
			}
			else
			{
				settings[0] = 0;
			}

			settings[1] = this.game.getLanguage();
			SaveStore.saveSettings(settings);
			this.queueState(2);
		}

	}

	/**
	 * Key -7 turns sound off and -6 turns it on. Both save the settings and queue the options
	 * menu; any other key returns without saving.
	 */
	private void softKeySoundPrompt(int keyCode)
	{
		switch (keyCode)
		{
			case -7:
				this.game.setSoundOn(false);
				break;
			case -6:
				this.game.setSoundOn(true);
				break;
			default:
				return;
		}

		byte[] settings = new byte[2];
		if (this.game.isSoundOn())
		{
			settings[0] = 1;
		}
		else
		{
			settings[0] = 0;
		}

		settings[1] = this.game.getLanguage();

		SaveStore.saveSettings(settings);
		this.queueState(2);
	}

	/**
	 * Key -6 confirms quitting by setting next mode -1 and the exit state. -7, '5' or FIRE cancel
	 * back to the main menu, with the cursor set to 0 before queueing.
	 */
	private void softKeyQuit(int keyCode)
	{
		int gameAction = 0;

		try
		{
			gameAction = this.game.getGameAction(keyCode);
		}
		catch (IllegalArgumentException ignored)
		{
		}

		if (keyCode != -6)
		{
			if (keyCode == -7 || keyCode == '5' || gameAction == Canvas.FIRE)
			{
				this.cursor = 0;
				this.queueState(0);
			}
		}
		else
		{
			this.game.setNextMode(-1);
			this.queueState(-1);
		}

	}

	/**
	 * Key -6 erases saved progress and leaves with next mode 3, but only while input is unlocked.
	 * Key -7 returns to the main menu.
	 */
	private void softKeyNewGame(int keyCode)
	{
		if (keyCode == -6)
		{
			if (!this.inputLocked)
			{
				SaveStore.clearProgress();
				this.game.setNextMode(3);
				this.queueState(-1);
			}
		}
		else if (keyCode == -7)
		{
			this.queueState(0);
		}

	}

	/**
	 * Carries out the main item under the cursor. Item 0 starts play. For a new game it writes a
	 * fresh 16-byte progress record (bytes 0 and 15 zero, bytes 1 to 14 set to -1) and leaves with
	 * next mode 3. Otherwise, a saved record whose first byte is 0 also leaves at once, and any
	 * other record opens the play menu. Items 1 to 4 open options, story, help and the quit
	 * prompt.
	 */
	private void activateMainItem()
	{
		switch (this.cursor)
		{
			case 0:
				this.cursor = 0;
				if (this.game.isNewGame())
				{
					this.game.setNewGame(false);
					byte[] progress = new byte[16];
					progress[0] = 0;

					for (byte index = 1; index < 15; ++index)
					{
						progress[index] = -1;
					}

					progress[15] = 0;
					SaveStore.saveProgress(progress);
					this.game.setNextMode(3);
					this.queueState(-1);
				}
				else
				{
					if (SaveStore.loadProgress()[0] == 0)
					{
						this.game.setNextMode(3);
						this.queueState(-1);
					}
					else
					{
						this.queueState(1);
					}
				}
				break;
			case 1:
				if (this.game.isSoundOn())
				{
					this.cursor = 1;
				}

				this.queueState(2);
				break;
			case 2:
				this.queueState(3);
				break;
			case 3:
				this.queueState(4);
				break;
			case 4:
				this.queueState(7);
				break;
			default:
				break;
		}

	}

	/**
	 * Item 0 leaves the menus with next mode 3. Item 1 opens the new-game prompt, which must be
	 * confirmed before progress is cleared.
	 */
	private void activatePlayItem()
	{
		switch (this.cursor)
		{
			case 0:
				this.game.setNextMode(3);
				this.queueState(-1);
				return;
			case 1:
				this.queueState(8);
				break;
			default:
				break;
		}

	}

	private void toggleSound()
	{
		// Acts only after FIRE has locked input in releaseOptionsKey. The lock is cleared first, so a
		// repeated soft-key flag does nothing.
		if (this.inputLocked)
		{
			this.inputLocked = false;
			switch (this.cursor)
			{
				case 0:
					// Option 0 opens the language list.
					this.queueState(5);
					return;
				case 1:
					// Flips sound and rewrites only the sound label. The menu track is restarted
					// when the options menu is left.
					this.game.setSoundOn(!this.game.isSoundOn());
					if (this.game.isSoundOn())
					{
						this.optionLabels[1] = Script.texts[this.game.getLanguage()][23] + Script.texts[this.game.getLanguage()][24];
					}
					else
					{
						this.optionLabels[1] = Script.texts[this.game.getLanguage()][23] + Script.texts[this.game.getLanguage()][25];
					}
					break;
				default:
					break;
			}

		}
	}
}
