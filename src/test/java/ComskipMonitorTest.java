/*
 * Checks ComskipMonitor in-process. Each test writes csm.properties one folder above the working
 * folder, starting from the baseline that settings builds, and creates videos under a temporary
 * folder. It then runs execute once and inspects the cut lists, the daily log and the record of
 * pages shown. The stub program in comskip.location is expected to write its arguments, one per
 * line, into the video's .txt file, which is how the tests see what the monitor passed. Regular
 * files in the working folder are deleted before each test so logs and earlier records do not
 * carry over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the monitor as main does, from target/test-run/data (set in pom.xml), so
 * it reads target/test-run/csm.properties, with stubs/ on PATH.
 */
public class ComskipMonitorTest {

	/**
	 * The basedir system property must be set by the build.
	 */
	static final File STUBS = new File(System.getProperty("basedir"), "stubs");
	static final String EXE = new File(STUBS, "comskip.exe").getAbsolutePath();
	static final String INI = new File(STUBS, "comskip.ini").getAbsolutePath();
	/**
	 * Listing every hour from 0 to 23 makes the rule apply whenever the test happens to run.
	 */
	static final String ALL_HOURS = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void cleanWorkingFolder() {
		// Only regular files are deleted; subfolders such as messages stay.
		File[] files = new File(".").listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				files[i].delete();
			}
		}
	}

	/**
	 * Every key the monitor reads gets a value, so each test changes only the keys it is about.
	 * List values are separated by a comma and a space.
	 */
	static Properties settings(String dirs) {
		Properties props = new Properties();
		props.setProperty("file.directories", dirs);
		props.setProperty("process.file.extensions", ".mpg, .mpeg");
		props.setProperty("cleanup.file.extensions", ".txt, .edl");
		props.setProperty("related.file.extensions", "");
		props.setProperty("comskip.location", EXE);
		props.setProperty("comskip.config", INI);
		props.setProperty("comskip.parameters", "");
		props.setProperty("time.between.checks", "30");
		props.setProperty("execute.during.record", "yes");
		props.setProperty("exclude.hours", "");
		props.setProperty("slow.hours", "");
		props.setProperty("max.threads", "2");
		return props;
	}

	static void run(Properties props) throws IOException {
		// The relative path resolves against the working folder, target/test-run/data, so this is
		// the file the monitor loads.
		OutputStream out = new FileOutputStream("../csm.properties");
		props.store(out, null);
		out.close();
		new ComskipMonitor().execute();
	}

	File file(String path, String text) throws IOException {
		// Files live under the JUnit temporary folder, which is removed after each test; parent
		// folders are created as needed.
		File file = new File(tmp.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
		return file;
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}

	static String dailyLog(int daysAgo) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -daysAgo);
		// Calendar.MONTH counts from 0, hence the +1, and nothing is zero-padded: month index 2
		// and day 5 give a name starting ComSkip.3-5-.
		return "ComSkip." + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE) + "-" + cal.get(Calendar.YEAR) + ".log";
	}

	static String shown() throws IOException {
		// explorer.txt collects one line per page opened; the result is empty when nothing was
		// shown.
		File record = new File("explorer.txt");
		return record.exists() ? read(record) : "";
	}

	static String page(String name) {
		// First checks that the page exists in the project's data/messages. It then returns the
		// path the monitor is expected to record, resolved against the working folder, plus the
		// newline that ends each record line.
		assertTrue(new File(System.getProperty("basedir"), "data/messages/" + name).exists());
		return new File("messages/" + name).getAbsolutePath() + "\n";
	}

	@Test
	public void processesVideosOfEveryFolderInWorkerSlots() throws IOException {
		File one = file("a/one.mpg", "1");
		File two = file("a/two.mpeg", "2");
		File three = file("b/three.mpg", "3");
		file("b/notes.doc", "");
		Properties props = settings(one.getParent() + ", " + three.getParent());
		// The parameters are split at comma-space and passed after the --ini option and before the
		// video path.
		props.setProperty("comskip.parameters", "-q, --videoredo");
		run(props);

		File[] videos = { one, two, three };
		String log = read(new File(dailyLog(0)));
		for (int i = 0; i < videos.length; i++) {
			String path = videos[i].getAbsolutePath();
			String cutList = path.substring(0, path.lastIndexOf('.')) + ".txt";
			assertEquals("--ini=" + INI + "\n-q\n--videoredo\n" + path + "\n", read(new File(cutList)));
			// With max.threads at 2, each line names worker 1 or 2, and lines end in \r\n.
			assertTrue(log.matches("(?s).*Processing file: " + path + " in thread [12]\r\n.*"));
		}
		// .doc is not a process extension, so notes gets no cut list.
		assertFalse(new File(tmp.getRoot(), "b/notes.txt").exists());
		// There must be exactly one log line per video.
		assertEquals(3, log.split("\r\n").length);
	}

	@Test
	public void skipsProcessedAndStillRecordingVideos() throws Exception {
		file("done.mpg", "1");
		// An existing cut list marks done.mpg as processed, so its old content must survive.
		File doneCutList = file("done.txt", "old");
		file("stable.mpg", "2");
		final File recording = file("recording.mpg", "3");
		Thread recorder = new Thread() {
			public void run() {
				// Appends every 500 ms for up to 30 seconds so recording.mpg keeps growing while
				// the monitor checks it. An interrupt ends the loop, either through the flag or by
				// making sleep throw.
				for (int i = 0; i < 60 && !isInterrupted(); i++) {
					try {
						Files.write(recording.toPath(), "more".getBytes(), java.nio.file.StandardOpenOption.APPEND);
						Thread.sleep(500);
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		recorder.start();
		Properties props = settings(tmp.getRoot().getPath());
		// With no, the monitor must skip a file that is still growing.
		props.setProperty("execute.during.record", "no");
		try {
			run(props);
		} finally {
			// Stopping the writer in finally keeps it from outliving a failed run.
			recorder.interrupt();
		}

		assertEquals("old", read(doneCutList));
		assertFalse(new File(tmp.getRoot(), "recording.txt").exists());
		assertTrue(new File(tmp.getRoot(), "stable.txt").exists());
	}

	@Test
	public void excludedHourRunsNothing() throws IOException {
		file("one.mpg", "1");
		Properties props = settings(tmp.getRoot().getPath());
		props.setProperty("exclude.hours", ALL_HOURS);
		// With the current hour excluded, nothing runs and not even a daily log is created.
		run(props);

		assertFalse(new File(tmp.getRoot(), "one.txt").exists());
		assertFalse(new File(dailyLog(0)).exists());
	}

	@Test
	public void slowHourRunsEachProgramGently() throws IOException {
		File showAnalyzer = new File(tmp.getRoot(), "ShowAnalyzer.exe");
		File other = new File(tmp.getRoot(), "detect.sh");
		String[] programs = { EXE, showAnalyzer.getPath(), other.getPath() };
		// Expected fixed arguments per program: comskip.exe gets --playnice before --ini,
		// ShowAnalyzer.exe gets its throttle switches, and any other program gets nothing extra.
		// Of the user parameters -q, -n and --playnice, only -q reaches the program in every case.
		String[] fixedArgs = { "--playnice\n--ini=" + INI + "\n", "-throttleLimit 33\n-notrayIcon\n-invisible\n-close\n", "" };
		for (int i = 0; i < programs.length; i++) {
			File program = new File(programs[i]);
			if (!program.exists()) {
				// The other program names are copies of the stub, so they too write their
				// arguments to show.txt.
				Files.copy(new File(EXE).toPath(), program.toPath());
			}
			File video = file("dir" + i + "/show.mpg", "1");
			Properties props = settings(video.getParent());
			props.setProperty("comskip.location", programs[i]);
			props.setProperty("comskip.parameters", "-q, -n, --playnice");
			props.setProperty("slow.hours", ALL_HOURS);
			run(props);

			assertEquals(fixedArgs[i] + "-q\n" + video.getAbsolutePath() + "\n", read(new File(video.getParent(), "show.txt")));
		}
	}

	@Test
	public void cleanupDeletesOnlyOrphanedCleanupFiles() throws IOException {
		File orphanTxt = file("orphan.txt", "");
		File orphanEdl = file("orphan.edl", "");
		file("kept.mpg", "1");
		File keptTxt = file("kept.txt", "");
		file("converted.avi", "2");
		File convertedEdl = file("converted.edl", "");
		Properties props = settings(tmp.getRoot().getPath());
		// .avi counts as a source for cleanup, so converted.edl keeps its video and stays.
		props.setProperty("related.file.extensions", ".avi");
		run(props);

		// The orphans have no video with the same base name, so both cleanup files are deleted.
		assertFalse(orphanTxt.exists());
		assertFalse(orphanEdl.exists());
		assertTrue(keptTxt.exists());
		assertTrue(convertedEdl.exists());
	}

	@Test
	public void processingKeepsOnlyThreeDaysOfLogs() throws IOException {
		// Logs from one to three days ago are created empty.
		for (int daysAgo = 1; daysAgo <= 3; daysAgo++) {
			new File(dailyLog(daysAgo)).createNewFile();
		}
		new File("other.log").createNewFile();
		file("one.mpg", "1");
		run(settings(tmp.getRoot().getPath()));

		assertTrue(new File(dailyLog(0)).exists());
		assertTrue(new File(dailyLog(1)).exists());
		assertTrue(new File(dailyLog(2)).exists());
		// After a run, the logs for today and the two days before remain, while the three-day-old
		// log is deleted. other.log, which does not follow the daily name, is deleted too.
		assertFalse(new File(dailyLog(3)).exists());
		assertFalse(new File("other.log").exists());
	}

	@Test
	public void missingFolderOrPlainFileIsReportedAndSkipped() throws IOException {
		File video = file("a/one.mpg", "1");
		File plain = file("plain.mpg", "2");
		// A missing folder and a plain file each show invalidDir.htm once, and the valid folder
		// listed after them is still processed.
		run(settings(new File(tmp.getRoot(), "missing").getPath() + ", " + plain + ", " + video.getParent()));

		assertEquals(page("invalidDir.htm") + page("invalidDir.htm"), shown());
		assertTrue(new File(video.getParent(), "one.txt").exists());
	}

	@Test
	public void missingProgramConfigAndSettingsShowTheirPages() throws IOException {
		// An empty folder list plus a program and config that do not exist must record missingExe
		// and then missingIni, in that order.
		Properties props = settings("");
		props.setProperty("comskip.location", new File(tmp.getRoot(), "comskip.exe").getPath());
		props.setProperty("comskip.config", new File(tmp.getRoot(), "comskip.ini").getPath());
		run(props);
		assertEquals(page("missingExe.htm") + page("missingIni.htm"), shown());

		new File("../csm.properties").delete();
		// The constructor alone shows missingProps.htm when csm.properties is absent. endsWith is
		// used because the record still holds the earlier pages.
		new ComskipMonitor();
		assertTrue(shown().endsWith(page("missingProps.htm")));
	}
}
