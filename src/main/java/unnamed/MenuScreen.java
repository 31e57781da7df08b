package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the arena's pages and dialogs on the 240x320 screen: a title bar, the content area
 * (x, y, width, height) and a soft-key bar. The game calls update() once a frame after setting
 * GameState, then paint() and paintWidgets().
 */
class MenuScreen {

	/**Content area, between the 25 px title bar and the 25 px soft-key bar.*/
	int x = 4, y = 25, width = 232, height = 270;
	/**Frame rectangle: the whole screen for a page, the window for a dialog (see setWindowStyle).*/
	int screenX, screenY, screenWidth = 240, screenHeight = 320;
	String title;
	/**Soft keys shown: 1 the OK key, 2 the OK and back keys.*/
	int state;
	Font font = Utils.font;
	/**Child widgets, drawn in order.*/
	Vector widgets = new Vector();

	void addWidget(Item widget) {
		if (!widgets.contains(widget)) {
			widgets.addElement(widget);
		}
		widget.parent = this;
	}

	/**
	 * Builds and adds a row of two tabs at x, y, w, h with gap px around them. Tab 0 is
	 * selected; a tab change is reported to onItemChanged.
	 */
	Container createTabRow(String leftTab, String rightTab, int x, int y, int w, int h, int gap) {
		Container menu = new Container();
		int tabWidth = (w - 3 * gap) / 2;
		for (int i = 0; i < 2; i++) {
			Item tab = new Item(0, i == 0 ? leftTab : rightTab, font);
			tab.left = gap + i * (tabWidth + gap);
			tab.width = tabWidth;
			menu.addItem(tab);
		}
		menu.setBounds(x, y, w, h);
		menu.selectedIndex = 0;
		addWidget(menu);
		return menu;
	}

	/**Window style: 1 a small dialog, 4 a large dialog for long text, else the whole screen.*/
	void setWindowStyle(byte windowStyle) {
		if (windowStyle == 1) {
			screenX = 40;
			screenY = 110;
			screenWidth = 160;
			screenHeight = 100;
		} else if (windowStyle == 4) {
			screenX = 0;
			screenY = 80;
			screenWidth = 240;
			screenHeight = 160;
		} else {
			screenX = 0;
			screenY = 0;
			screenWidth = 240;
			screenHeight = 320;
		}
	}

	/**Turns the back soft key into onBack().*/
	void update() {
		if (GameState.lastKey == 99) {
			onBack();
		}
	}

	void onItemChanged(Object widget, int operation) {
	}

	void onBack() {
	}

	void onShow() {
	}

	void onHide() {
	}

	/**Background, title bar and soft keys.*/
	void paint(Graphics g) {
		g.setClip(screenX, screenY, screenWidth, screenHeight);
		g.setColor(15790320);
		g.fillRect(screenX, screenY, screenWidth, screenHeight);
		g.setColor(5876190);
		g.fillRect(screenX, screenY, screenWidth, y);
		g.fillRect(screenX, y + height, screenWidth, screenHeight - y - height);
		g.setColor(16777215);
		g.setFont(font);
		if (title != null) {
			g.drawString(title, screenWidth / 2, (y - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
		}
		int keyY = y + height + (screenHeight - y - height - font.getHeight()) / 2;
		if (state >= 1) {
			g.drawString("确定", x, keyY, Graphics.LEFT | Graphics.TOP);
		}
		if (state >= 2) {
			g.drawString("返回", x + width, keyY, Graphics.RIGHT | Graphics.TOP);
		}
	}

	/**The widgets.*/
	void paintWidgets(Graphics g) {
		for (int i = 0; i < widgets.size(); i++) {
			((Item) widgets.elementAt(i)).paint(g);
		}
	}
}
