/*
 * Stand-in for the DVR's network SDK and the recorder behind it (the real SDK is a native library
 * that cannot be had). One live or playback stream: a frame event every FRAME_MS on the SDK's
 * worker thread, carrying the frame's timestamp in microseconds (wall clock read as UTC).
 */
package dvrsdk;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;

final class Stream implements Runnable {
	static final int FRAME_MS = 250;
	/** One frame at 25 fps: how far a single step moves playback (us). */
	private static final long STEP_US = 40000;

	final int session, channel;
	final boolean playback;
	final long flag;
	/** Playback: the recorded spans {start, end} in us, sorted; pos is the position at wall time base. */
	private final List<long[]> spans;
	private long end, pos, base;
	private int speed = 1;
	private boolean paused, step, started;
	/** Timestamp of the last frame sent, -1 before the first. */
	long last = -1;
	/** The file being recorded, or null. */
	private String rec;
	ScheduledFuture<?> task;

	Stream(int session, int channel, boolean playback, long flag, List<long[]> spans, long start, long end) {
		this.session = session;
		this.channel = channel;
		this.playback = playback;
		this.flag = flag;
		this.spans = spans;
		this.end = end;
		pos = start;
		base = System.currentTimeMillis();
	}

	@Override
	public synchronized void run() {
		if (!started) {
			started = true;
			if (!playback) {
				NetSdk.event(NetSdk.EV_LIVE_CONNECTING, session, channel, 0, flag);
			}
			NetSdk.event(playback ? NetSdk.EV_PLAY_START : NetSdk.EV_LIVE_START, session, channel, 0, flag);
		}
		long ts;
		if (playback) {
			if (paused && !step) {
				return;
			}
			step = false;
			ts = next(position());
			if (ts < 0) { // played to the end
				stop();
				return;
			}
		} else {
			long now = System.currentTimeMillis();
			ts = (now + TimeZone.getDefault().getOffset(now)) * 1000;
		}
		last = ts;
		if (rec != null) {
			write(ByteBuffer.allocate(64).putLong(ts).putInt(channel).array(), StandardOpenOption.APPEND);
		}
		NetSdk.event(playback ? NetSdk.EV_PLAY_FRAME : NetSdk.EV_LIVE_FRAME, session, channel, ts, flag);
	}

	/** The first recorded moment at or after t and before the end, or -1; gaps are skipped. */
	private long next(long t) {
		for (long[] s : spans) {
			if (t < s[1]) {
				if (t < s[0]) {
					t = pos = s[0];
					base = System.currentTimeMillis();
				}
				return t < end ? t : -1;
			}
		}
		return -1;
	}

	private long position() {
		if (paused) {
			return pos;
		}
		long us = (System.currentTimeMillis() - base) * 1000;
		return pos + (speed > 0 ? us * speed : us / -speed);
	}

	private void rebase() {
		pos = position();
		base = System.currentTimeMillis();
	}

	/** Pauses on a frame at the current position. */
	synchronized void pause() {
		rebase();
		paused = step = true;
	}

	synchronized void resume() {
		base = System.currentTimeMillis();
		paused = false;
	}

	/** Pauses and shows the next frame. */
	synchronized void step() {
		pos = position() + STEP_US;
		paused = step = true;
	}

	/** Speeds below 0 are slow: -2 is x1/2 ... -16 is x1/16. A speed change also resumes. */
	synchronized void speed(int v) {
		rebase();
		speed = v;
		paused = false;
	}

	synchronized void seek(long start, long end) {
		rebase();
		pos = start;
		this.end = end;
	}

	/** Starts the file at path; every frame sent until recordStop is appended to it. */
	synchronized int record(String path) {
		rec = path;
		return write(("DVRREC ch" + channel + "\n").getBytes(), StandardOpenOption.TRUNCATE_EXISTING);
	}

	synchronized int recordStop() {
		int ret = rec == null ? NetSdk.ERR_PARAM : NetSdk.OK;
		rec = null;
		return ret;
	}

	private int write(byte[] data, StandardOpenOption mode) {
		try {
			Files.write(Paths.get(rec), data, StandardOpenOption.CREATE, mode);
			return NetSdk.OK;
		} catch (IOException e) {
			rec = null;
			return NetSdk.ERR_PARAM;
		}
	}

	synchronized void stop() {
		task.cancel(false);
		recordStop();
	}
}
