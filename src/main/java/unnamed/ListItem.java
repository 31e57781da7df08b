package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list row showing a Form; the row is as tall as its Form.
 */
final class ListItem extends Item {

	Form content;

	/**Attaches the row's Form and gives it the row width.*/
	void setContent(Form form) {
		content = form;
		form.left = 0;
		form.top = 0;
		form.setWidth(width);
		height = form.height;
	}

	void paint(Graphics g) {
		g.translate(left, top);
		content.paint(g);
		g.translate(-left, -top);
	}
}
