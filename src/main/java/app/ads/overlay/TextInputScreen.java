/*
 * Shows a native MIDP TextBox over the canvas and turns its result into a view change. onEnter
 * configures the box from the view node's ti- attributes and makes it current. The OK and Cancel
 * commands or the soft keys only set flags, and onFire later acts on them, storing the text as a
 * global and returning to the canvas. state is 0 before setup, 1 while waiting and 2 once done.
 */
package app.ads.overlay;

import app.xml.XmlNode;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * TextInputScreen
 * 
 *         MIDP <code>TextBox</code> wrapper
 */
public final class TextInputScreen implements AdRenderer,
		CommandListener {

	// variables
	private boolean okPressed;
	private boolean cancelPressed;
	private TextBox textBox = null;
	/**
	 * Each command is created on the first onEnter that has a non-empty matching soft-key label
	 * and is reused afterwards, so later label changes do not reach it.
	 */
	private Command okCommand = null;
	private Command cancelCommand = null;
	private String outputKey = null;
	private int state;

	// constructor
	public TextInputScreen() {
		okPressed = false;
		cancelPressed = false;
		state = 0;
	}

	public final void onEnter(int id, int mode, XmlNode node, boolean refresh) {
		state = 0;
		okPressed = false;
		cancelPressed = false;
		AppContext.setModal(true);
		String title = "";
		String content = "";
		int maxsize = 255;
		String okLabel = "";
		String cancelLabel = "";
		int inputMode = 0;
		String tmp = "";
		// loaded stays true while the box is up and is reset by onHide.
		AppContext.getMenu().loaded = true;
		okLabel = AppContext.getLeftLabel();
		cancelLabel = AppContext.getRightLabel();
		if ((tmp = AppContext.getAttribute(node, "ti-title")) != null)
			title = tmp;
		if ((tmp = AppContext.getAttribute(node, "ti-content")) != null)
			content = tmp;
		// A missing or non-numeric ti-maxchars keeps 255. A value of zero or less is also replaced
		// by 255.
		try {
			tmp = AppContext.getAttribute(node, "ti-maxchars");
			maxsize = Integer.valueOf(tmp);
		} catch (Exception x) {
		}
		if (maxsize <= 0)
			maxsize = 255;
		// Unknown input modes keep 0, the TextField.ANY constraint.
		if ((tmp = AppContext.getAttribute(node, "ti-inputmode")) != null) {
			if ((tmp = tmp.toLowerCase()).compareTo("any") == 0)
				inputMode = 0;
			else if (tmp.compareTo("numeric") == 0)
				inputMode = TextField.NUMERIC;
			else if (tmp.compareTo("phone") == 0)
				inputMode = TextField.PHONENUMBER;
		}
		outputKey = AppContext.getAttribute(node, "ti-output");
		if (outputKey == null)
			outputKey = "";
		// onHide drops the box, so the next entry after a hide builds a new one. Otherwise the
		// existing box is reconfigured.
		if (this.textBox == null) {
			this.textBox = new TextBox(title, content, maxsize, inputMode);
		} else {
			this.textBox.setTitle(title);
			this.textBox.setString(content);
			this.textBox.setMaxSize(maxsize);
			this.textBox.setConstraints(inputMode);
		}
		if (this.okCommand == null && okLabel != null
				&& okLabel.compareTo("") != 0) {
			this.okCommand = new Command(okLabel, Command.OK, 0);
		}
		if (this.cancelCommand == null && cancelLabel != null
				&& cancelLabel.compareTo("") != 0) {
			this.cancelCommand = new Command(cancelLabel, Command.CANCEL, 1);
		}
		if (this.textBox != null) {
			if (this.okCommand != null)
				this.textBox.addCommand(this.okCommand);
			if (this.cancelCommand != null)
				this.textBox.addCommand(this.cancelCommand);
			this.textBox.setCommandListener(this);
		}
		if (this.textBox != null)
			Display.getDisplay(AppContext.midlet).setCurrent(textBox);
		state = 1;
	}

	/**
	 * Only records which command was chosen; onFire does the work.
	 */
	public final void commandAction(Command command,
			Displayable displayable) {
		if (command == okCommand) {
			okPressed = true;
		} else if (command == cancelCommand) {
			cancelPressed = true;
		}
	}

	public final void onFire(){
		switch (state) {
		case 1:
			// OK with empty text only clears the flag, so the box stays up in state 1.
			if (okPressed) {
				okPressed = false;
				if (textBox != null
						&& textBox.getString().compareTo("") != 0) {
					// The text is stored under the ti-output key, which is the empty string when
					// that attribute is absent.
					AppContext.setGlobal(outputKey, textBox.getString());
					textBox.setConstraints(0);
					AppContext.showView(AppContext.getLeftView());
					Display.getDisplay(AppContext.midlet).setCurrent(AppContext.midlet.getCanvas());
						state = 2;
				}
			} else if (cancelPressed) {
				cancelPressed = false;
				textBox.setConstraints(0);
				// Cancel leads to the right soft key's view, and OK leads to the left one's.
				AppContext.showView(AppContext.getRightView());
				Display.getDisplay(AppContext.midlet).setCurrent(AppContext.midlet.getCanvas());
				state = 2;
			}
			break;
		case 2:
			break;
		}
	}

	// on hide
	public final void onHide(boolean soft) {
		textBox = null;
		AppContext.setModal(false);
		AppContext.getMenu().loaded = false;
	}

	public final void onBoundsChanged(int x, int y, int width, int height) {
	}

	// on key pressed
	public final void onKeyPressed(int keyCode, int gameAction) {
		// Soft keys set the same flags as the commands, so onFire acts on either path.
		if (keyCode == AppContext.leftSoftKey)
			okPressed = true;
		if (keyCode == AppContext.rightSoftKey)
			cancelPressed = true;
	}

	public final void onKeyReleased(int keyCode, int gameAction) {
	}

	public final void onKeyHeld(int keyCode, int gameAction) {
	}

	public final void onPointerPressed(int x, int y) {
	}

	public final void onPointerDragged(int x, int y) {
	}

	public final void onPointerReleased(int x, int y) {
	}


	public final void paint(Graphics g) {
	}

	public final void onBack(){}

	public final void onTick(){}
		
}
