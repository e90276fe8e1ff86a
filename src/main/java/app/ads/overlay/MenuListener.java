/*
 * Routes a menu's renderer callbacks into MenuScreen's DesignView and ignores most of them unless
 * the owner is active. onEnter saves the soft-key labels, builds the list and marks the menu
 * active. Selection or the right soft key hides it again, and hiding restores the saved labels.
 */
package app.ads.overlay;

import app.xml.XmlNode;
import javax.microedition.lcdui.Graphics;

final class MenuListener implements AdRenderer {

	private final MenuScreen owner;

	MenuListener(MenuScreen owner) {
		this.owner = owner;
	}

	public final void paint(Graphics g) {
		
		if(!owner.active) return;
		
		if (owner.designView != null) {
			owner.designView.paint(g);
		}
	}

	public final void onHide(boolean soft) {
		
		if(!owner.active) return;
		
		if (owner.designView != null)
			owner.designView.onHide(false);
		owner.restoreSoftKeys();
	}

	public final void onFire() {
		
		if(!owner.active) return;
		
		if (owner.designView != null) {
			owner.designView.onFire();
		}
		// The selected list row, or -1 when none. itemIndices maps it back to its itemTypes
		// position, e.g. row 0 after a skipped type 1 entry at index 0 gives onItemSelected(1).
		int index = AppContext.getInt("sys.menu.select", -1);
		if (index >= 0) {
			// hide comes first, so the saved soft keys are restored before the selection handler
			// runs.
			owner.hide();
			owner.onItemSelected(((Integer) owner.itemIndices.elementAt(index)).intValue());
		}
	}

	public final void onEnter(int id, int mode, XmlNode node, boolean refresh) {
		owner.saveSoftKeys();
		// Items are built before the overwrite, so soft-key rows take the view's own labels.
		owner.parseItems();

		AppContext.setLeftLabel("");
		AppContext.setRightLabel(AppContext.getText("sys.str.cancel"));
		owner.active = true;

	}

	public final void onBack(){owner.hide();}

	public final void onTick() {

	}

	public final void onKeyPressed(int keyCode, int gameAction) {
		
		if(!owner.active) return;
		
		// Hiding does not consume the key: designView is still set, so the same key is forwarded
		// after the hide.
		if (AppContext.rightSoftKey == keyCode)
			owner.hide();
		if (owner.designView != null)
			owner.designView.onKeyPressed(keyCode, gameAction);

	}

	public final void onKeyReleased(int keyCode, int gameAction) {
		
		if(!owner.active) return;
		
		if (owner.designView != null) {
			owner.designView.onKeyReleased(keyCode, gameAction);
		}
	}

	public final void onKeyHeld(int keyCode, int gameAction) {
		
		if(!owner.active) return;
		
		if (owner.designView != null) {
			owner.designView.onKeyHeld(keyCode, gameAction);
		}
	}

	public final void onPointerPressed(int x, int y) {
		
		if(!owner.active) return;
		
		if (owner.designView != null) {
			owner.designView.onPointerPressed(x, y);
		}
	}

	public final void onPointerDragged(int x, int y) {
		
		if(!owner.active) return;
		
		if (owner.designView != null) {
			owner.designView.onPointerDragged(x, y);
		}
	}

	public final void onPointerReleased(int x, int y) {
		
		if(!owner.active) return;
		
		if (owner.designView != null) {
			owner.designView.onPointerReleased(x, y);
		}

	}

	public final void onBoundsChanged(int x, int y, int w, int h) {
	}

}
