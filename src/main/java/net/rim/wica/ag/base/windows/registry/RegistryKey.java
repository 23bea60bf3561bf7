/*
 * One key of the Windows registry, named by a root key and a path below it. On Windows the key is
 * read and written through the system's reg tool: exists asks whether the key is there, getValue
 * reads one named value with its type, and writeValue sets a DWORD value. Elsewhere there is no
 * registry: exists answers false, so callers take the fallbacks they have for a missing key, and
 * getValue and writeValue fail with RegistryException.
 */
package net.rim.wica.ag.base.windows.registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A key of the Windows registry.
 */
public class RegistryKey {

	private static final boolean WINDOWS = System.getProperty("os.name", "").startsWith("Windows");

	/**
	 * A value line printed by "reg query": indented name, type and data, separated by four spaces.
	 */
	private static final Pattern VALUE_LINE = Pattern.compile("^\\s+(.*?)\\s{4}(REG_[A-Z_]+)(?:\\s{4}(.*))?$");

	private final RootKey root;

	private final String path;

	/**
	 * Constructor
	 * 
	 * @param root
	 *            the root key the path starts from
	 * @param path
	 *            the path of the key below the root, with backslashes between its parts
	 */
	public RegistryKey(RootKey root, String path) {
		this.root = root;
		this.path = path;
	}

	/**
	 * Tells whether the key is in the registry.
	 * 
	 * @return true if the key exists, false if it does not or there is no registry
	 */
	public boolean exists() {
		if (!WINDOWS) {
			return false;
		}
		try {
			return run(new String[] { "query", toString() }) != null;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads a value of this key. DWORD data is given as an Integer, binary data as a byte[], and
	 * the string types as a String.
	 * 
	 * @param name
	 *            the name of the value
	 * @return the value
	 * @throws RegistryException
	 *             if the value cannot be read
	 */
	public RegistryValue getValue(String name) throws RegistryException {
		String output = runOrFail(new String[] { "query", toString(), "/v", name });
		String[] lines = output.split("\r?\n");
		for (int i = 0; i < lines.length; i++) {
			Matcher m = VALUE_LINE.matcher(lines[i]);
			if (m.matches() && m.group(1).equalsIgnoreCase(name)) {
				String data = m.group(3) == null ? "" : m.group(3).trim();
				for (int t = 0; t < ValueType.READABLE.length; t++) {
					ValueType type = ValueType.READABLE[t];
					if (type.toString().equals(m.group(2))) {
						return new RegistryValue(name, type, toData(type, data));
					}
				}
				throw new RegistryException("Unsupported type " + m.group(2) + " of " + this + "\\" + name);
			}
		}
		throw new RegistryException("No value " + name + " in " + this);
	}

	/**
	 * Writes a DWORD value to this key.
	 * 
	 * @param name
	 *            the name of the value
	 * @param value
	 *            the data of the value
	 * @return true once the value is written
	 * @throws RegistryException
	 *             if the value cannot be written
	 */
	public boolean writeValue(String name, int value) throws RegistryException {
		runOrFail(new String[] { "add", toString(), "/v", name, "/t", "REG_DWORD", "/d",
				Integer.toString(value), "/f" });
		return true;
	}

	/**
	 * Returns the full name of this key, e.g. HKEY_LOCAL_MACHINE\SOFTWARE.
	 * 
	 * @return the full name of this key
	 */
	public String toString() {
		return root + "\\" + path;
	}

	private static Object toData(ValueType type, String data) {
		if (type == ValueType.REG_DWORD || type == ValueType.REG_DWORD_BIG_ENDIAN) {
			return new Integer((int) Long.decode(data).longValue());
		}
		if (type == ValueType.REG_BINARY || type == ValueType.REG_NONE) {
			byte[] bytes = new byte[data.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
			}
			return bytes;
		}
		return data;
	}

	private static String runOrFail(String[] args) throws RegistryException {
		if (!WINDOWS) {
			throw new RegistryException("There is no Windows registry on this system");
		}
		try {
			String output = run(args);
			if (output == null) {
				throw new RegistryException("reg " + args[0] + " failed for " + args[1]);
			}
			return output;
		} catch (IOException e) {
			throw new RegistryException(e.toString());
		}
	}

	/**
	 * Runs the reg tool.
	 * 
	 * @return what it printed, or null if it failed
	 */
	private static String run(String[] args) throws IOException {
		String[] command = new String[args.length + 1];
		command[0] = "reg";
		System.arraycopy(args, 0, command, 1, args.length);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		try {
			InputStream in = process.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			try {
				return process.waitFor() == 0 ? out.toString() : null;
			} catch (InterruptedException e) {
				throw new IOException(e.toString());
			}
		} finally {
			closeQuietly(process.getOutputStream());
			closeQuietly(process.getInputStream());
			closeQuietly(process.getErrorStream());
			process.destroy();
		}
	}

	private static void closeQuietly(java.io.Closeable stream) {
		try {
			stream.close();
		} catch (IOException e) {
			// nothing more can be done with a pipe that will not close
		}
	}
}
