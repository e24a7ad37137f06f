package com.pollfish;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the survey service stand-in (stubs/SurveyServiceStub.java) as a process on this machine and
 * points the SDK at it through the pollfish.server setting.
 */
public final class StubServer {
	private static int port;
	private static Process process;

	private StubServer() {
	}

	/** Starts the stand-in once (or again after stop()) and resets what it serves and has received. */
	public static synchronized void start() throws Exception {
		// Launch only when there is no process or it has exited, for example after stop().
		// Otherwise reuse the running one and just reset it below.
		if (process == null || !process.isAlive()) {
			// The port is chosen once and kept, so a restart listens where the pollfish.server
			// setting already points. The probe socket is closed before the child process binds
			// the port.
			if (port == 0) {
				try (ServerSocket socket = new ServerSocket(0)) {
					port = socket.getLocalPort();
				}
			}
			// Runs the single-file source with the java of this JVM, passing the port and the
			// stubs directory. Its output is appended to survey-stub.log in the temp directory
			// across runs.
			process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SurveyServiceStub.java",
					String.valueOf(port), "stubs").redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.appendTo(new java.io.File(System.getProperty("java.io.tmpdir"), "survey-stub.log"))).start();
			// Kills the child process when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// Polls up to 200 × 100 ms = 20 s, until the child answers admin calls. If it never
			// answers, the mode() call below throws.
			for (int i = 0; i < 200; i++) {
				try {
					admin("mode");
					break;
				} catch (IOException notYet) {
					Thread.sleep(100);
				}
			}
		}
		// Each Robolectric sandbox has its own copy of this class, but the setting is the JVM's.
		System.setProperty("pollfish.server", "http://127.0.0.1:" + port);
		// Resets to the defaults: serve the survey and answer posts with 200.
		mode("survey", 200);
		admin("clear");
	}

	/** Takes the stand-in down, so that requests to it fail. */
	public static synchronized void stop() throws InterruptedException {
		// start() must have run first. waitFor() returns only once the process has exited, so
		// requests fail from here on.
		process.destroy();
		process.waitFor();
	}

	/** Chooses what the stand-in serves ("survey", "result", "lost" or "nothing") and the status of answer posts. */
	public static void mode(String serve, int answersStatus) throws IOException {
		mode(serve, answersStatus, -1);
	}

	/** The same, serving the JSON with the given "intrusion" (display mode) value; -1 keeps the file's. */
	public static void mode(String serve, int answersStatus, int intrusion) throws IOException {
		// The values are not URL-encoded, so serve must be a plain word.
		admin("mode?serve=" + serve + "&answers=" + answersStatus + "&intrusion=" + intrusion);
	}

	/** The requests received since the last start, one "METHOD path form-body" each. */
	public static List<String> requests() throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line : admin("requests").split("\n")) {
			// Drops blank lines, including the one left by a trailing newline or an empty reply.
			if (!line.isEmpty()) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** The received requests to the given path. */
	public static List<String> requests(String path) throws IOException {
		List<String> lines = new ArrayList<>();
		for (String line : requests()) {
			// The path must be followed by a space. So "/v1/device/award" does not match a request
			// to "/v1/device/award/email".
			if (line.startsWith("POST " + path + " ") || line.startsWith("GET " + path + " ")) {
				lines.add(line);
			}
		}
		return lines;
	}

	private static String admin(String call) throws IOException {
		// port is 0 until start() has run. A status of 400 or above makes getInputStream() throw
		// IOException.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/admin/" + call).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}
}
