package in.cyvaza.smartnetwork;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wrapper over string
 * 
 */
public class StringWriter extends OutputStream {

	ByteArrayOutputStream m_byteBuffer = new ByteArrayOutputStream();

	@Override
	public void write(int oneByte) throws IOException {
		// The bytes are kept and decoded as UTF-8 together, so multi-byte characters survive.
		m_byteBuffer.write(oneByte);

	}

	/**
	 * Returns the content of stream as String
	 * 
	 * @return String
	 */
	public String getString() {
		try {
			return m_byteBuffer.toString("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return m_byteBuffer.toString();
		}
	}

}
