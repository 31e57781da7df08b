package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base widget: a text label. Inside a container, left and top are relative to the container's
 * content origin; on a screen they are screen coordinates.
 */
class Item {

	int left, top, width, height;
	/**Row kind in lists: 0 record row, 1 pager row, 2 placeholder row.*/
	int kind;
	String text;
	int color;
	Font font;
	boolean focused;
	/**The screen that receives onItemChanged.*/
	MenuScreen parent;

	Item() {
	}

	/**
	 * @param color 0 for plain text, 5876190 for a clickable label
	 */
	Item(int color, String text, Font font) {
		this.color = color;
		this.text = text;
		this.font = font;
		if (text != null) {
			width = font.stringWidth(text);
		}
		height = font.getHeight();
	}

	void paint(Graphics g) {
		if (text != null) {
			g.setFont(font);
			g.setColor(color);
			g.drawString(text, left, top, Graphics.LEFT | Graphics.TOP);
		}
	}
}
