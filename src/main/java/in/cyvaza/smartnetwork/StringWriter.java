package in.cyvaza.smartnetwork;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wrapper over string
 * 
 */
public class StringWriter extends OutputStream {

	StringBuilder m_strStringBuff = new StringBuilder();

	@Override
	public void write(int oneByte) throws IOException {
		// Each byte becomes one char, so multi-byte UTF-8 text is not decoded correctly.
		m_strStringBuff.append((char) oneByte);

	}

	/**
	 * Returns the content of stream as String
	 * 
	 * @return String
	 */
	public String getString() {
		return m_strStringBuff.toString();
	}

}
