import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamGobbler extends Thread {

	private InputStream inStream;
	private String type;
	public boolean logOutput = true;

	public StreamGobbler(InputStream is, String streamType) {
		inStream = is;
		type = streamType;
	}

	/**
	 * Reads the child's stream to its end, so the child never blocks on a full pipe.
	 * Each line is printed tagged with the stream's type while logOutput is true.
	 */
	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
			String line;
			while ((line = reader.readLine()) != null) {
				if (logOutput) {
					System.out.println(type + ">" + line);
				}
			}
			reader.close();
		} catch (IOException e) {
			System.out.println("Unable to read " + type + " stream.");
		}
	}
}
