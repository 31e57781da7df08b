package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A flow layout of Items: add starts a new line, append continues the current one. Only the
 * entries of items can be selected; left/right move the selection and OK reports the Form to
 * its screen.
 */
final class Form extends Container {

	/**The selectable subset of elements, in selection order.*/
	Vector items = new Vector();
	/**Most items on a line; 0 for no limit.*/
	int columns;
	int padding = 2;
	/**Gap between items on a line.*/
	int spacing = 2;
	/**Gap between lines.*/
	int lineSpacing = 2;
	/**false draws only the children, not the frame.*/
	boolean visible = true;
	boolean showBorder = true;

	private int lineTop;
	private int lineHeight;
	private int lineCount;

	Form() {
		font = Utils.font;
	}

	/**A frameless Form holding msg word-wrapped to width.*/
	static Form createMessage(String msg, int width, Font font) {
		Form form = new Form();
		form.visible = false;
		form.font = font;
		form.setWidth(width + 2 * form.padding);
		Utils.addWrappedText(form, msg, width, 0);
		return form;
	}

	void setWidth(int width) {
		this.width = width;
		contentWidth = width - 2 * padding;
	}

	/**Places item at the start of a new line.*/
	void add(Item item) {
		if (elements.size() > 0) {
			lineTop += lineHeight + lineSpacing;
		}
		item.left = 0;
		item.top = lineTop;
		lineHeight = item.height;
		lineCount = 1;
		place(item);
	}

	/**Places item on the current line, or on a new line when it is full.*/
	void append(Item item) {
		if (elements.size() == 0) {
			add(item);
			return;
		}
		Item last = (Item) elements.lastElement();
		int x = last.left + last.width + spacing;
		if ((columns > 0 && lineCount >= columns) || x + item.width > contentWidth) {
			add(item);
			return;
		}
		item.left = x;
		item.top = lineTop;
		lineHeight = Math.max(lineHeight, item.height);
		lineCount++;
		place(item);
	}

	private void place(Item item) {
		elements.addElement(item);
		height = Math.max(height, lineTop + lineHeight + 2 * padding);
	}

	void addLabel(String text, int color, Font font) {
		append(new Item(color, text, font));
	}

	void appendLabel(String text, Font font) {
		append(new Item(5876190, text, font));
	}

	void addLine(String text, int color) {
		add(new Item(color, text, font));
	}

	/**Selects entry index of items; indexes out of range are ignored.*/
	void select(int index) {
		if (index >= 0 && index < items.size()) {
			selectedIndex = index;
		}
	}

	void update() {
		if (GameState.lastAction == 2) {
			select(selectedIndex - 1);
		} else if (GameState.lastAction == 5) {
			select(selectedIndex + 1);
		} else if (GameState.lastAction == 8) {
			parent.onItemChanged(this, 1);
		}
	}

	void paint(Graphics g) {
		if (visible) {
			g.setColor(16777215);
			g.fillRect(left, top, width, height);
			if (showBorder) {
				g.setColor(5876190);
				g.drawRect(left, top, width - 1, height - 1);
			}
		}
		int dx = left + padding;
		int dy = top + padding;
		g.translate(dx, dy);
		Object selected = focused && selectedIndex >= 0 && selectedIndex < items.size() ? items.elementAt(selectedIndex) : null;
		for (int i = 0; i < elements.size(); i++) {
			Item item = (Item) elements.elementAt(i);
			if (item == selected) {
				g.setColor(16769152);
				g.fillRect(item.left - 1, item.top - 1, item.width + 2, item.height + 2);
			}
			item.paint(g);
		}
		g.translate(-dx, -dy);
	}
}
