/*
 * Reads a stream to its end into an exact-length byte array, doubling a heap buffer so at least 8
 * KB is free before each read.
 */
package in.cyvaza.smartnetwork;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public class StreamReader {

	private static final int READ_BLOCK = 8 * 1024;

	public static byte[] readToEnd(InputStream in) throws Exception {

		ReadableByteChannel channel = Channels.newChannel(in);

		ByteBuffer buffer = ByteBuffer.allocate(READ_BLOCK);
		
		// Each read appends at the buffer position, so that position counts all bytes read; -1
		// means end of stream.
		while (channel.read(buffer) != -1) {
			buffer = resizeBuffer(buffer);
		}
		
		byte[] result = new byte[buffer.position()];

		buffer.position(0);

		buffer.get(result);

		return result;
	}

	// doubles the buffer when less than READ_BLOCK bytes are left in it
	private static ByteBuffer resizeBuffer(ByteBuffer in) {

		ByteBuffer result = in;

		if (in.remaining() < READ_BLOCK) {
			
			result = ByteBuffer.allocate(in.capacity() * 2);
			
			// Flip limits the copy to the bytes read so far; for example, 8000 bytes in an 8192
			// buffer move into a new 16384 one.
			in.flip();
			result.put(in);
		}
		return result;
	}

}
