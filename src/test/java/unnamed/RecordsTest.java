package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;

import org.junit.Test;

/** A bag record written to a stream that fails, and training rows read from one that comes in pieces. */
public class RecordsTest {

	@Test
	public void aFailedAmountReachesTheSave() throws Exception {
		// the drop's id and flag fit, the amount does not
		DataOutputStream out = new DataOutputStream(new OutputStream() {
			int room = 3;

			public void write(int b) throws IOException {
				if (room-- == 0) {
					throw new IOException("full");
				}
			}
		});
		Constructor drop = Drop.class.getDeclaredConstructor(new Class[0]);
		drop.setAccessible(true);
		try {
			new SaveRecord((Drop) drop.newInstance(new Object[0]), 5).write(out);
			fail("the write reported success");
		} catch (IOException e) {
			assertEquals(3, out.size());
		}
	}

	@Test
	public void trainingRowsReadWholeFromShortReads() throws Exception {
		// kind, tier, rank, 2 rows of 18 bytes
		byte[] data = new byte[4 + 36];
		data[3] = 2;
		for (int i = 4; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// the stream hands out at most 5 bytes a read
		DataInputStream in = new DataInputStream(new FilterInputStream(new ByteArrayInputStream(data)) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 5));
			}
		});
		Constructor c = TrainingEntry.class.getDeclaredConstructor(new Class[] {DataInputStream.class});
		c.setAccessible(true);
		TrainingEntry entry = (TrainingEntry) c.newInstance(new Object[] {in});
		assertEquals(21, entry.patterns[0][17]);
		assertEquals(22, entry.patterns[1][0]);
		assertEquals(39, entry.patterns[1][17]);
	}
}
