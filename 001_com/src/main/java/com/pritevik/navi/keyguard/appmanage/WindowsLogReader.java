/*
 * Runs `dumpsys window windows` on a background thread, parses its output line by line into
 * WindowState objects, and hands the list to a listener on the main thread. A window header line
 * starts a new WindowState. The property lines after it fill in pid, base layer, surface flag,
 * package and app op for that most recent window. The volatile running flag is shared by the
 * reader thread, stopReading and a three-second timeout posted to the main handler. A startReading
 * call while a read is active is ignored, and a slow dump is cut short, delivering whatever was
 * parsed so far.
 */
package com.pritevik.navi.keyguard.appmanage;

import android.os.Handler;
import android.os.Looper;

import com.pritevik.storylocker.debug.DebugLogUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class to read all windows info.
 * 
 */
public class WindowsLogReader {

	/**
	 * Called on the main looper once per startReading run that got past the running check, even
	 * when the dump was cut off or threw.
	 */
	public interface WindowLogListener {
		public void onWindowsParsed(List<WindowState> windowInfo);
	}

	private static final String TAG = "WindowsLogReaderClient";

	/**
	 * Static handler on the main looper, used both for the timeout and for delivering results to
	 * the listener.
	 */
	private static android.os.Handler mainHandler = new Handler(
			Looper.getMainLooper());

	// whether the reader thread is running
	private volatile boolean running = false;

	/**
	 * Posted by startReading as a timeout; it only clears the running flag, and the reader thread
	 * notices that at its next loop check.
	 */
	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			if (running) {
				DebugLogUtil.d(TAG, "stop windows log Delayed " + 3000);
				stopReading();
			}
		}
	};

	// close inputStreamReader
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				DebugLogUtil.e(TAG, e.getMessage());
			}
		}
	}

	// destroy process
	private static void destroyQuietly(Process process) {
		if (process != null) {
			try {
				process.destroy();
			} catch (Exception e) {
				DebugLogUtil.e(TAG, e.getMessage());
			}
		}
	}

	public void startReading(final WindowLogListener listener) {
		// already reading
		if (running) {
			return;
		}
		// Set before the thread starts, so a call right after this one already sees a read in
		// progress and returns early.
		running = true;

		new Thread() {
			public void run() {

				List<WindowState> windows = new ArrayList<WindowState>();
				Process process = null;
				InputStream inputStream = null;
				BufferedReader stdout = null;
				try {
					process = Runtime.getRuntime().exec(
							"dumpsys window windows");
					inputStream = process.getInputStream();
					stdout = new BufferedReader(new InputStreamReader(
							inputStream));
					String line;
					WindowState windowState = null;
					// The loop ends at end of output or when running is cleared by stopReading or
					// the timeout; a cleared flag is only seen once the current readLine returns.
					while (running) {
						// read one line for process.out
						if ((line = stdout.readLine()) == null) {
							break;
						}

						// a) window id & window name
						Pattern pattern = Pattern
								.compile("Window\\s#(\\d+)\\sWindow\\{\\w+\\s\\w+\\s(.*)\\}:$");
						Matcher matcher = pattern.matcher(line);
						// A header such as "Window #3 Window{abc def name}:" starts a new entry;
						// group 1 is the window number and group 2 the text after the first two
						// words inside the braces.
						if (matcher.find()) {
							windowState = new WindowState();
							windowState.windowId = Integer.parseInt(matcher
									.group(1));
							windowState.name = matcher.group(2);
							// add windowState into list
							windows.add(windowState);
							continue;
						}

						// b) windowState property
						if (windowState != null) {
							// get pid
							pattern = Pattern
									.compile("mDisplayId=\\d+.*mSession=Session\\{[0-9a-zA-Z_]+\\s(\\d+):.*\\}\\smClient=.*");
							// Group 1 is the number that follows the session token and ends at a
							// colon.
							matcher = pattern.matcher(line);
							if (matcher.find()) {
								windowState.pid = Integer.parseInt(matcher
										.group(1));
							}

							// get baseLayer
							pattern = Pattern
									.compile("mBaseLayer=(\\d+)\\smSubLayer=.*");
							matcher = pattern.matcher(line);
							if (matcher.find()) {
								windowState.baseLayer = Integer.parseInt(matcher
										.group(1));
							}

							// get hasSurface
							pattern = Pattern
									.compile("mHasSurface=(true|false)\\s.*\\sisReadyForDisplay\\(\\)=.*");
							matcher = pattern.matcher(line);
							if (matcher.find()) {
								windowState.hasSurface = Boolean
										.valueOf(matcher.group(1));
							}

							// get packageName , appOp
							pattern = Pattern
									.compile("package=([a-zA-Z]+[0-9a-zA-Z_]*(\\.[a-zA-Z]+[0-9a-zA-Z_]*)*)\\sappop=(.*)");
							// Group 1 is a dotted package name and group 3 the rest of the line
							// after "appop=".
							matcher = pattern.matcher(line);
							if (matcher.find()) {
								windowState.packageName = matcher.group(1);
								windowState.appOp = matcher.group(3);
							}
						}

					}

				} catch (Exception e) {
					// Any exception, such as a failed exec or an unparsable number, ends parsing,
					// but the partial list is still delivered below.
					DebugLogUtil.e(TAG, "Log reader Exception " + e.getMessage());
				}

				// stop reader
				mainHandler.removeCallbacks(stopRunnable);
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.onWindowsParsed(windows);
						}
					}
				});

				closeQuietly(stdout);
				closeQuietly(inputStream);
				destroyQuietly(process);

				// Cleared only after cleanup, so a new startReading is refused until this thread
				// has finished.
				running = false;
			};
		}.start();

		// stop windows log
		mainHandler.postDelayed(stopRunnable, 3000);

	}

	/**
	 * Only requests a stop; the reader thread exits at its next loop check and still delivers what
	 * it parsed.
	 */
	public void stopReading() {
		DebugLogUtil.d(TAG, "stopLogReader log : mIsRunning = " + running);
		if (!running) {
			return;
		}

		running = false;
	}
}
