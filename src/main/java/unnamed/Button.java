package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A push button: press() reports it to its screen.
 */
class Button extends Item {

	/**1 draws a frame.*/
	int style;

	Button(String label, Font f, int width) {
		super(0, label, f);
		this.width = width;
	}

	/**A framed dialog button, sized to its label.*/
	static Item create(String label, Font f) {
		Button button = new Button(label, f, f.stringWidth(label) + 8);
		button.style = 1;
		button.height += 4;
		return button;
	}

	void press() {
		parent.onItemChanged(this, 1);
	}

	void paint(Graphics g) {
		if (focused) {
			g.setColor(16769152);
			g.fillRect(left, top, width, height);
		}
		if (style == 1) {
			g.setColor(5876190);
			g.drawRect(left, top, width - 1, height - 1);
		}
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, left + width / 2, top + (height - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
	}
}
