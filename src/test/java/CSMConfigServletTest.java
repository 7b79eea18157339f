/*
 * Drives the configuration web app end to end. Each test launches the app in a separate JVM, waits
 * until port 8181 answers, then sends GET and POST requests and checks fragments of the returned
 * HTML. Before each launch, fresh copies of csm.properties and data/wrapper.conf give every test
 * the same starting settings. The process is destroyed after each test so the port is free for the
 * next launch. The last test passes the saved settings to an in-process ComskipMonitor, which
 * finds them because the test JVM runs from target/test-run/data.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts the config web app as its main does, from target/test-run (the monitor
 * tests run from its data/), with stubs/ on PATH, and uses it over HTTP.
 */
public class CSMConfigServletTest {

	/**
	 * The basedir system property must be set by the build; every path below hangs off it.
	 */
	static final File ROOT = new File(System.getProperty("basedir"));
	static final File WORK = new File(ROOT, "target/test-run");
	static final String STUBS = new File(ROOT, "stubs").getAbsolutePath();
	/**
	 * This is the running app. startEndsWhenThePortIsTaken replaces it, so stopApp acts on
	 * whichever process was started last.
	 */
	Process app;

	@Before
	public void startApp() throws Exception {
		// mkdirs also creates WORK itself, which the copies below need as their target.
		new File(WORK, "data").mkdirs();
		copy("csm.properties");
		copy("data/wrapper.conf");
		app = start();
		// Polls up to 150 times with 200 ms pauses, about 30 seconds in all. A refused connection
		// throws IOException, meaning the server is not listening yet. If it never answers, the
		// loop just ends and the test's own requests then fail.
		for (int i = 0; i < 150; i++) {
			try {
				get("/");
				return;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
	}

	static Process start() throws IOException {
		// Uses the same java binary and classpath as the test run, so the child sees the same
		// classes while running in WORK.
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "CSMConfigServlet");
		// Stderr is merged into stdout and both go to a file, so the child never stalls on a full
		// pipe that nobody reads.
		builder.directory(WORK).redirectErrorStream(true).redirectOutput(new File(WORK, "servlet.out"));
		return builder.start();
	}

	@After
	public void stopApp() throws InterruptedException {
		// Waiting for the exit frees port 8181 before the next test launches another instance.
		app.destroy();
		app.waitFor();
	}

	static void copy(String path) throws IOException {
		// REPLACE_EXISTING resets any file that a previous test's app rewrote.
		Files.copy(new File(ROOT, path).toPath(), new File(WORK, path).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	static String get(String path) throws IOException {
		// read asserts a 200 status, so an error response fails the test instead of returning its
		// body.
		return read((HttpURLConnection) new URL("http://localhost:8181" + path).openConnection());
	}

	static String post(String path, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8181" + path).openConnection();
		// setDoOutput makes HttpURLConnection send a POST with the form as its body.
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return read(connection);
	}

	static String read(HttpURLConnection connection) throws IOException {
		assertEquals(200, connection.getResponseCode());
		InputStream in = connection.getInputStream();
		// The \A delimiter matches only at the start of input, so the single token is the whole
		// body. An empty body has no token and yields "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return body;
	}

	static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	static File folder(String path) {
		// The path is made absolute because pages are checked for the exact path text the app
		// prints.
		File dir = new File(WORK, path).getAbsoluteFile();
		dir.mkdirs();
		return dir;
	}

	@Test
	public void startWritesWrapperConfAndServesTheSettings() throws IOException {
		String wrapper = new String(Files.readAllBytes(new File(WORK, "data/wrapper.conf").toPath()));
		// On start the app rewrites the copied wrapper.conf as a single java.command line:
		// sun.boot.library.path with \java.exe appended.
		assertEquals("wrapper.java.command=" + System.getProperty("sun.boot.library.path") + "\\java.exe\n", wrapper);
		// .mpg is expected as the first process extension, taken from the starting settings.
		assertTrue(get("/configFileExtensions").contains("1) .mpg</strong>"));
	}

	@Test
	public void startEndsWhenThePortIsTaken() throws Exception {
		// Stops the instance @Before started and holds 8181 so the new one cannot bind. The new
		// instance must then exit within 20 seconds rather than keep running; stopApp later waits
		// on this already ended process.
		stopApp();
		ServerSocket taken = new ServerSocket(8181);
		try {
			app = start();
			assertTrue(app.waitFor(20, TimeUnit.SECONDS));
		} finally {
			taken.close();
		}
	}

	@Test
	public void videoFoldersBrowseAddAndRemove() throws IOException {
		File shows = folder("videos/shows");
		File news = folder("videos/shows/news");
		File videos = shows.getParentFile();
		String page = get("/");
		assertTrue(page.contains("<strong>Root</strong>"));
		assertTrue(page.contains("None Selected."));
		assertTrue(page.contains("value=\"/\""));
		assertTrue(get("/Config").contains("<strong>Root</strong>"));

		// Browsing a folder lists its subfolders as links whose text is the separator plus the
		// folder name.
		page = get("/SelectSubDirectory?index=" + encode(videos.getPath()));
		assertTrue(page.contains("<a href=\"SelectSubDirectory?index=" + shows + "\">" + File.separator + "shows</a>"));
		assertTrue(get("/SelectSubDirectory?index=" + encode(shows.getPath())).contains("value=\"" + news + "\"/>\n" + File.separator + "news"));
		assertTrue(get("/SelectParentDirectory").contains("<strong>" + videos + "</strong>"));
		assertTrue(get("/SelectRootDirectory").contains("<strong>Root</strong>"));

		// Adding shows makes it entry 1; posting it again together with news reports the duplicate
		// and adds only news, as entry 2.
		assertTrue(post("/AddVideoDir", "directory0=" + encode(shows.getPath())).contains("1) " + shows + "</strong>"));
		page = post("/AddVideoDir", "directory0=" + encode(shows.getPath()) + "&directory1=" + encode(news.getPath()));
		assertTrue(page.contains("already selected"));
		assertTrue(page.contains("2) " + news + "</strong>"));
		// Indices are 1-based, so removing 1 drops shows and renumbers news to 1.
		page = get("/RemoveVideoDir?index=1");
		assertTrue(page.contains("1) " + news + "</strong>"));
		assertFalse(get("/configVideoDirs").contains(shows + "</strong>"));
	}

	@Test
	public void fileExtensionsAddAndRemove() throws IOException {
		// The starting list already holds .mpg and .mpeg, so avi, given without a dot, is listed
		// third, with two spaces after the number.
		String page = post("/AddProcessExtension", "ext=avi");
		assertTrue(page.contains("3)  .avi</strong>"));
		// In form encoding + decodes to a space, so a blank extension is posted and no fourth
		// entry appears.
		assertFalse(post("/AddProcessExtension", "ext=+").contains("4)"));
		page = get("/RemoveProcessExtension?index=1");
		assertTrue(page.contains("1) .mpeg</strong>"));
		assertFalse(page.contains(".mpg<"));
	}

	@Test
	public void cleanupAndRelatedExtensionsAddAndRemove() throws IOException {
		// Cleanup entries print with a trailing space before </strong>. The related list starts
		// empty, so avi becomes its entry 1.
		assertTrue(post("/AddCleanupExtension", "ext=.log").contains("3)  .log </strong>"));
		assertTrue(post("/AddRelatedFileExtension", "ext=avi").contains("1) .avi</strong>"));
		// Removing cleanup entry 1 drops .txt and moves .edl up to first place.
		String page = get("/RemoveCleanupExtension?index=1");
		assertTrue(page.contains("1) .edl </strong>"));
		assertFalse(page.contains(".txt </strong>"));
		page = get("/RemoveRelatedExtension?index=1");
		assertFalse(page.contains(".avi</strong>"));
		assertTrue(page.contains("<strong>None Selected.</strong>"));
	}

	@Test
	public void comskipLocationAndParameters() throws IOException {
		// none.exe is expected not to exist in stubs, so that path is rejected.
		assertTrue(post("/SetComskipLocation", "realComskipLoc=" + encode(STUBS + "/none.exe")).contains("Invalid Comskip File"));
		assertTrue(post("/SetComskipLocation", "realComskipLoc=" + encode(STUBS + "/comskip.exe")).contains("<strong>" + STUBS + "/comskip.exe</strong>"));
		assertTrue(post("/AddComskipParam", "param=--videoredo").contains("1) --videoredo</strong>"));
		assertTrue(get("/RemoveComskipParam?index=1").contains("None Entered."));
	}

	@Test
	public void comskipConfigLocationOnlyForComskip() throws IOException {
		assertTrue(post("/SetConfigLocation", "realConfigLoc=" + encode(STUBS + "/none.ini")).contains("Invalid Comskip Config File"));
		assertTrue(post("/SetConfigLocation", "realConfigLoc=" + encode(STUBS + "/comskip.ini")).contains("<strong>" + STUBS + "/comskip.ini</strong>"));
		// With a program other than comskip.exe selected, the config page hides the config file
		// form.
		post("/SetComskipLocation", "realComskipLoc=" + encode(STUBS + "/explorer"));
		String page = get("/configComskipConfigLocation");
		assertTrue(page.contains("you do not need to specify a Comskip config file"));
		assertFalse(page.contains("SetConfigLocation"));
	}

	@Test
	public void checkTimeAndRecordingOption() throws IOException {
		// A non-numeric check time is rejected with a message.
		assertTrue(post("/SetCheckTime", "checkTime=soon").contains("Invalid number"));
		String page = post("/SetCheckTime", "checkTime=15&continuous=true");
		assertTrue(page.contains("Current Setting: 15 minutes"));
		assertTrue(page.contains("value=\"true\"  checked=\"checked\" />"));
		// Leaving out continuous means the true radio is no longer checked.
		assertFalse(post("/SetCheckTime", "checkTime=").contains("value=\"true\"  checked"));
	}

	@Test
	public void hoursSetOffAndSlow() throws IOException {
		// Each time_N field is the radio group for hour N with values on, off and slow; the page
		// echoes each posted choice as checked.
		String page = post("/SetExcludeHours", "time_3=off&time_4=slow&time_5=on");
		assertTrue(page.contains("name=\"time_3\" value=\"off\" checked=\"checked\"/>"));
		assertTrue(page.contains("name=\"time_4\" value=\"slow\" checked=\"checked\"/>"));
		assertTrue(page.contains("name=\"time_5\" value=\"on\" checked=\"checked\"/>"));
	}

	@Test
	public void finishSavesSettingsTheMonitorUses() throws Exception {
		// finish refuses to save while no video folder is selected.
		assertTrue(get("/finish").contains("You must specify at least one directory."));
		File shows = folder("finished");
		File video = new File(shows, "show.mpg");
		video.createNewFile();
		post("/AddVideoDir", "directory0=" + encode(shows.getPath()));
		post("/SetComskipLocation", "realComskipLoc=" + encode(STUBS + "/comskip.exe"));
		post("/SetConfigLocation", "realConfigLoc=" + encode(STUBS + "/comskip.ini"));
		post("/SetCheckTime", "checkTime=45&continuous=true");
		File saved = new File(WORK, "csm.properties");
		// A directory in place of csm.properties makes the save fail with the error page. Deleting
		// the empty directory afterwards lets the next finish write the file.
		saved.delete();
		saved.mkdir();
		assertTrue(get("/finish").contains("Unable to save csm.properties file."));
		saved.delete();

		assertTrue(get("/finish").contains("successfully configured"));
		// The Jetty thread that served Finish ends after its idle time (a minute)
		assertTrue(app.waitFor(100, TimeUnit.SECONDS));
		// The constructor reads the csm.properties the app just wrote, found through the working
		// folder this JVM runs in. execute then runs the stub on show.mpg, which leaves show.txt.
		ComskipMonitor monitor = new ComskipMonitor();
		assertEquals(45, monitor.getTimeBetweenChecks());
		monitor.execute();
		assertTrue(new File(shows, "show.txt").exists());
	}
}
