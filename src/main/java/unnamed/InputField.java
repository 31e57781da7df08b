package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A read-only value box; the screen changes its text.
 */
class InputField extends Item {

	InputField(String text, Font font, int width) {
		super(0, text, font);
		setWidth(width);
		height += 4;
	}

	/**Sets the width of the value; the box adds 2 px on each side.*/
	void setWidth(int width) {
		this.width = width + 4;
	}

	void paint(Graphics g) {
		g.setColor(16777215);
		g.fillRect(left, top, width, height);
		g.setColor(5876190);
		g.drawRect(left, top, width - 1, height - 1);
		if (text != null) {
			g.setFont(font);
			g.setColor(0);
			g.drawString(text, left + width / 2, top + 2, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
