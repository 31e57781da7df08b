package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts and helpers of the arena pages.
 */
final class Utils {

	static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static Font buttonFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	static void log(String msg) {
		System.out.println(msg);
	}

	/**Adds text to form as lines of at most width px, breaking at '\n' or where a line is full.*/
	static void addWrappedText(Form form, String text, int width, int color) {
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == '\n') {
				form.addLine(text.substring(start, i), color);
				start = i + 1;
			} else if (i > start && form.font.substringWidth(text, start, i - start + 1) > width) {
				form.addLine(text.substring(start, i), color);
				start = i;
			}
		}
	}

	/**The "no data" row of an empty list; its text is indented by indent px.*/
	static ListItem createEmptyItem(int width, byte indent) {
		ListItem row = new ListItem();
		row.kind = 2;
		row.width = width;
		Form form = new Form();
		form.visible = false;
		form.padding = indent;
		row.setContent(form);
		form.addLine("暂无记录", 0);
		return row;
	}

	/**
	 * Appends the pager row: "上一页" unless on the first page, "下一页" unless on the last. A
	 * single page gets no row.
	 */
	static void addPager(Container list, int screenWidth, int pageCount, int pageIndex) {
		if (pageCount <= 1) {
			return;
		}
		ListItem row = new ListItem();
		row.kind = 1;
		row.width = list.contentWidth;
		Form form = new Form();
		form.visible = false;
		form.spacing = screenWidth / 20;
		row.setContent(form);
		form.add(new Item(0, pageIndex + "/" + pageCount, font));
		if (pageIndex > 1) {
			form.append(new Item(5876190, "上一页", font));
			form.items.addElement(form.elements.lastElement());
		}
		if (pageIndex < pageCount) {
			form.append(new Item(5876190, "下一页", font));
			form.items.addElement(form.elements.lastElement());
		}
		form.select(0);
		list.addItem(row);
	}
}
