package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** The scrolling text block beside a stage's portraits, drawn on an image of its own. */
public class ScrollLayoutTest {

	@Test
	public void textThatOverflowsIsDrawnWithOnlyTheSecondPart() throws Exception {
		// The headless emulator's device gives images without a window.
		Headless headless = new Headless();
		Field emulator = Headless.class.getDeclaredField("emulator");
		emulator.setAccessible(true);
		((Common) emulator.get(headless)).initParams(new ArrayList(Arrays.asList("--rms", "memory")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		Image image = Image.createImage(240, 320);
		Display.screenGraphics = image.getGraphics();
		// 30 solid glyphs make 5 lines in 92 px, more than the 2 lines of the view
		byte[][] text = new byte[30][18];
		for (int i = 0; i < text.length; i++) {
			Arrays.fill(text[i], (byte) -1);
		}
		ScrollLayout.reset();
		ScrollLayout.drawTriple(Display.screenGraphics, null, text, text, 110, 100, 92, ScrollLayout.computeBottom(2), 1, 0xff0000);
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 115, 105, 1, 1);
		assertEquals(0xff0000, pixel[0] & 0xffffff);
	}
}
