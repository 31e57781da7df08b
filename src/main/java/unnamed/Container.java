package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A widget holding other widgets, one of them selected. This base class is a row of tabs:
 * left/right change the tab and report it to the screen.
 */
class Container extends Item {

	Vector elements = new Vector();
	/**-1 for no selection.*/
	int selectedIndex = -1;
	int contentWidth;
	/**No background.*/
	boolean transparent;

	void setWidth(int width) {
		this.width = width;
		// Leaves room for the scroll bar.
		contentWidth = width - 6;
	}

	void setBounds(int x, int y, int width, int height) {
		left = x;
		top = y;
		setWidth(width);
		this.height = height;
		refresh();
	}

	void addItem(Item item) {
		elements.addElement(item);
	}

	Item getSelected() {
		if (selectedIndex < 0 || selectedIndex >= elements.size()) {
			return null;
		}
		return (Item) elements.elementAt(selectedIndex);
	}

	/**Sets the selection; -1 clears it. Indexes out of range are ignored.*/
	void select(int index) {
		if (index >= -1 && index < elements.size()) {
			selectedIndex = index;
			updateSelection();
		}
	}

	void removeSelected() {
		if (getSelected() != null) {
			elements.removeElementAt(selectedIndex);
			if (selectedIndex >= elements.size()) {
				selectedIndex = elements.size() - 1;
			}
			refresh();
		}
	}

	/**Re-applies the layout and the selection after a change.*/
	void refresh() {
		updateSelection();
	}

	void updateSelection() {
		if (selectedIndex >= elements.size()) {
			selectedIndex = elements.size() - 1;
		}
	}

	void update() {
		int index = selectedIndex;
		if (GameState.lastAction == 2 && index > 0) {
			index--;
		} else if (GameState.lastAction == 5 && index < elements.size() - 1) {
			index++;
		}
		if (index != selectedIndex) {
			selectedIndex = index;
			parent.onItemChanged(this, 0);
		}
	}

	void paint(Graphics g) {
		for (int i = 0; i < elements.size(); i++) {
			Item tab = (Item) elements.elementAt(i);
			int tabX = left + tab.left;
			g.setColor(i == selectedIndex ? 5876190 : 14540253);
			g.fillRect(tabX, top, tab.width, height);
			if (focused && i == selectedIndex) {
				g.setColor(0);
				g.drawRect(tabX, top, tab.width - 1, height - 1);
			}
			g.setFont(tab.font);
			g.setColor(i == selectedIndex ? 16777215 : 0);
			g.drawString(tab.text, tabX + tab.width / 2, top + (height - tab.font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
