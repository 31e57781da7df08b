/*
 * Dialog drawn in Resources.layers[1]. setMessage builds a form holding the message plus a confirm
 * and a cancel button, and update passes input to that form. onItemChanged records the choice in
 * result, calls the onDismiss hook and clears the layer. setMessage must run before update,
 * because content is null until then.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MessageBox extends MenuScreen {

	private Form content;
	
	public int result = 0;
	
	public String confirmText = "确定";
	public String cancelText = "取消";

	public MessageBox() {
		setWindowStyle((byte) 1);
		
		this.x = screenX;
		this.y = screenY;
		this.width = screenWidth;
		this.height = screenHeight;
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置弹出框中显示内容
	 * 根据内容大小,进行调整(收缩/放大)
	 * @param message 显示的内容
	 */
	public final void setMessage(String message) {
		
		// The text width is 10/11 of the window, for example 220 gives 200. A wider message
		// switches to window style 4.
		int contentWidth = width * 10 / 11;
		
		if (Utils.font.stringWidth(message) > contentWidth) {
			this.setWindowStyle((byte) 4);
		//若小于弹框默认宽度则弹框尺寸不变
		} else {
			this.setWindowStyle((byte) 1);
		}

		// The bounds are copied again from screenX to screenHeight after setWindowStyle, as the
		// constructor does.
		this.x = screenX;
		this.y = screenY;
		this.width = screenWidth;
		this.height = screenHeight;
		
		content = Form.createMessage(message, contentWidth, Utils.font);
		
		content.font = Utils.font;
		
		Item item = Button.create(confirmText, Utils.font);
	
		content.add(item);
 		content.items.addElement(content.elements.lastElement());
 		
		item = Button.create(cancelText, Utils.font);
 		
		content.append(item);
		item.left += 10;
 		// Both buttons go into items, so content.selectedIndex 0 is confirm and 1 is cancel, which
 		// onItemChanged turns into result 1 and 2.
 		content.items.addElement(content.elements.lastElement());

		content.focused = true;
		content.selectedIndex = 0;
		
		addWidget(content);
		content.setBounds(x + width >> 2, y + 20, width, height);
	}

	public final void paint(Graphics g) {
		
		g.setClip(screenX, screenY, screenWidth, screenHeight);
		g.setColor(16777215);// 背景色
		g.fillRect(screenX, screenY, screenWidth, screenHeight);
		
		g.setColor(5876190);// 边框色
		g.drawRect(screenX, screenY, screenWidth - 1, screenHeight - 1);
		g.setColor(0);
	}

	public final void update() {
		super.update();
		content.update();

		// Keys 8, 99 and 98 clear the layer directly. This branch itself neither sets result nor
		// calls onDismiss.
		if (GameState.lastKey == 8 
				|| GameState.lastKey == 99
				|| GameState.lastKey == 98) {
			Resources.layers[1] = null;
		}
	}	
	
	public final void onItemChanged(Object widget, int operation) {
		
		if (widget == content) {
			//确认按钮
			if(content.selectedIndex == 0) {
				result = 1;
			} else {
				result = 2;
			}
			onDismiss();
			Resources.layers[1] = null;
		}
	}
	
	public void onDismiss() {}
	
	public final void paintWidgets(Graphics g) {
		super.paintWidgets(g);
	}
}
