package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A vertical, scrolling list of ListItems. Up/down move the row, left/right move the button
 * inside the row, OK reports the list to its screen.
 */
final class ListScreen extends Container {

	/**Pixels scrolled off the top.*/
	private int scroll;

	void update() {
		int action = GameState.lastAction;
		if (action == 1 && selectedIndex > 0) {
			selectedIndex--;
		} else if (action == 6 && selectedIndex < elements.size() - 1) {
			selectedIndex++;
		} else if (action == 2 || action == 5) {
			ListItem row = (ListItem) getSelected();
			if (row != null) {
				row.content.select(row.content.selectedIndex + (action == 2 ? -1 : 1));
			}
		} else if (action == 8 && getSelected() != null) {
			parent.onItemChanged(this, 1);
			return;
		}
		updateSelection();
	}

	/**Selects the first row when the list has focus and no selection.*/
	void refresh() {
		if (focused && selectedIndex < 0 && elements.size() > 0) {
			selectedIndex = 0;
		}
		updateSelection();
	}

	/**Stacks the rows, scrolls the selected row into view and marks it.*/
	void updateSelection() {
		super.updateSelection();
		int rowTop = 0;
		for (int i = 0; i < elements.size(); i++) {
			ListItem row = (ListItem) elements.elementAt(i);
			row.top = rowTop;
			row.height = row.content.height;
			row.content.focused = focused && i == selectedIndex;
			if (i == selectedIndex) {
				if (rowTop < scroll) {
					scroll = rowTop;
				} else if (rowTop + row.height > scroll + height) {
					scroll = rowTop + row.height - height;
				}
			}
			rowTop += row.height + 1;
		}
		if (scroll > rowTop - height) {
			scroll = Math.max(0, rowTop - height);
		}
	}

	void paint(Graphics g) {
		updateSelection();
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(left, top, width, height);
		if (!transparent) {
			g.setColor(16777215);
			g.fillRect(left, top, width, height);
		}
		g.translate(left, top - scroll);
		int total = 0;
		for (int i = 0; i < elements.size(); i++) {
			ListItem row = (ListItem) elements.elementAt(i);
			if (focused && i == selectedIndex) {
				g.setColor(14215416);
				g.fillRect(0, row.top, contentWidth, row.height);
			}
			row.paint(g);
			g.setColor(13421772);
			g.drawLine(0, row.top + row.height, contentWidth, row.top + row.height);
			total = row.top + row.height;
		}
		g.translate(-left, scroll - top);
		if (total > height) {
			g.setColor(5876190);
			g.fillRect(left + width - 4, top + scroll * height / total, 3, height * height / total);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
