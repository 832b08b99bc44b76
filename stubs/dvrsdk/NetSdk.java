/*
 * Stand-in for the DVR's network SDK and the recorder behind it (the real SDK is a native library
 * that cannot be had). It answers from the recorders described in a plain text file (system
 * property "dvr.standin", default stubs/dvr.conf; format in the shipped file) and reports streams,
 * searches and disconnects through the Callback on its own worker thread. Channels are 0-based.
 */
package dvrsdk;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class NetSdk {
	public static final int OK = 0, ERR_CONNECT = -1, ERR_USER = -2, ERR_PASSWORD = -3, ERR_SESSION = -4,
			ERR_RIGHT = -5, ERR_PARAM = -6;
	/** Callback events: (event, session, channel, value, flag). */
	public static final int EV_LIVE_CONNECTING = 1, EV_LIVE_START = 2, EV_LIVE_FAIL = 3, EV_LIVE_FRAME = 4,
			EV_PLAY_START = 5, EV_PLAY_FAIL = 6, EV_PLAY_FRAME = 7, EV_SEARCH_MONTH = 8, EV_SEARCH_DAY = 9,
			EV_DISCONNECT = 10;

	/**
	 * value: the frame timestamp (us) for frames, the error for fails, the day mask for a month
	 * search (channel then holds the first channel of the mask asked), the segment count for a day search.
	 */
	public interface Callback {
		void onEvent(int event, int session, int channel, long value, long flag);
	}

	private static final class Session {
		final Recorder rec;
		final boolean byId;
		/** Key channel * 2, +1 for playback. */
		final Map<Integer, Stream> streams = new HashMap<Integer, Stream>();
		final Map<Integer, List<int[]>> days = new HashMap<Integer, List<int[]>>();

		Session(Recorder rec, boolean byId) {
			this.rec = rec;
			this.byId = byId;
		}
	}

	/** One recorder of the file: its keys as written, its recordings and the PTZ commands it took. */
	static final class Recorder {
		final Map<String, String> keys = new HashMap<String, String>();
		/** By start: {channel (0-based), start, end (seconds, wall clock read as UTC), type}. */
		final List<long[]> recs = new ArrayList<long[]>();
		final Map<Integer, List<String>> log = new HashMap<Integer, List<String>>();
		/** Channel -> muted, as the last accepted live mute request left it. */
		final Map<Integer, Boolean> muted = new HashMap<Integer, Boolean>();

		/** Reads "key=value" lines (see stubs/dvr.conf); "dvr=name" starts a recorder. */
		static List<Recorder> load(String path) {
			List<Recorder> list = new ArrayList<Recorder>();
			try (BufferedReader in = new BufferedReader(new FileReader(path))) {
				for (String line; (line = in.readLine()) != null;) {
					String[] kv = line.replaceAll("#.*", "").trim().split("\\s*=\\s*", 2);
					if (kv.length < 2) {
						continue;
					}
					if (kv[0].equals("dvr")) {
						list.add(new Recorder());
					}
					Recorder r = list.get(list.size() - 1);
					if (kv[0].equals("rec")) { // channel date start end type
						String[] f = kv[1].split("\\s+");
						r.recs.add(new long[] { Integer.parseInt(f[0]) - 1, seconds(f[1], f[2]), seconds(f[1], f[3]),
								Integer.parseInt(f[4]) });
					} else {
						r.keys.put(kv[0], kv[1]);
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException("DVR stand-in file " + path, e);
			}
			for (Recorder r : list) {
				r.recs.sort((p, q) -> Long.compare(p[1], q[1]));
			}
			return list;
		}

		String text(String key) {
			return keys.getOrDefault(key, "");
		}

		/** A number key (masks may be hex), 0 when missing. */
		long num(String key) {
			return keys.containsKey(key) ? Long.decode(keys.get(key)) : 0;
		}

		int channels() {
			return (int) num("channels");
		}

		/** Bit n set when channel ch (0-based) offers stream type n; 0 = channel offline. */
		int streams(int ch) {
			int mask = 0;
			for (String t : text("stream." + (ch + 1)).split(",")) {
				mask |= t.isEmpty() ? 0 : 1 << Integer.parseInt(t.trim());
			}
			return mask;
		}

		static long seconds(String date, String time) {
			return LocalDateTime.parse(date + "T" + time).toEpochSecond(ZoneOffset.UTC);
		}
	}

	private static final List<Integer> SPEEDS = Arrays.asList(-16, -8, -4, -2, 1, 2, 4, 8, 16);
	private static List<Recorder> sRecorders;
	private static final Map<Integer, Session> sSessions = new HashMap<Integer, Session>();
	private static int sNextSession = 1, sCapture;
	private static ScheduledExecutorService sWorker;
	private static Callback sCallback;

	/** Loads the recorder file on first use; later calls only replace the callback. */
	public static synchronized void init(Callback cb) {
		sCallback = cb;
		if (sRecorders == null) {
			sRecorders = Recorder.load(System.getProperty("dvr.standin", "stubs/dvr.conf"));
			sWorker = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "dvr-sdk");
				t.setDaemon(true);
				return t;
			});
		}
	}

	/** Logs every session out and forgets the file; the next init reads it again. */
	public static synchronized void cleanup() {
		drop(s -> true, false);
		if (sWorker != null) {
			sWorker.shutdownNow();
		}
		sRecorders = null;
		sWorker = null;
	}

	/** Closes the sessions reached by DDNS id. */
	public static synchronized void deinitP2P() {
		drop(s -> s.byId, false);
	}

	/** A DDNS id, when not empty, is used instead of ip and port. Returns a session (> 0) or an error. */
	public static synchronized int login(String ip, int port, String id, String user, String password) {
		boolean byId = id != null && !id.isEmpty();
		for (Recorder r : sRecorders) {
			if (byId ? id.equals(r.text("id")) : !ip.isEmpty() && ip.equals(r.text("ip")) && port == r.num("port")) {
				if (!r.text("user").equals(user)) {
					return ERR_USER;
				}
				if (!r.text("password").equals(password)) {
					return ERR_PASSWORD;
				}
				sSessions.put(sNextSession, new Session(r, byId));
				return sNextSession++;
			}
		}
		return ERR_CONNECT;
	}

	public static synchronized void logout(int session) {
		Session s = sSessions.remove(session);
		if (s != null) {
			stopAll(s);
		}
	}

	/** {channels, analog channels, device type, 1 when reached through a relay}, or null. */
	public static synchronized int[] deviceInfo(int session) {
		Session s = sSessions.get(session);
		return s == null ? null
				: new int[] { s.rec.channels(), (int) s.rec.num("analog"), (int) s.rec.num("type"), s.byId ? (int) s.rec.num("relay") : 0 };
	}

	/** Per channel: bit n set when stream type n (0 main, 1 sub, 2 fluent) is offered; 0 = offline. */
	public static synchronized int[] channelStreams(int session) {
		Session s = sSessions.get(session);
		if (s == null) {
			return null;
		}
		int[] streams = new int[s.rec.channels()];
		for (int ch = 0; ch < streams.length; ch++) {
			streams[ch] = s.rec.streams(ch);
		}
		return streams;
	}

	/** {preview, playback, preview mask, playback mask, PTZ mask} of the user, or null. */
	public static synchronized long[] userRight(int session) {
		Session s = sSessions.get(session);
		return s == null ? null
				: new long[] { s.rec.num("preview"), s.rec.num("playback"), s.rec.num("preview.mask"),
						s.rec.num("playback.mask"), s.rec.num("ptz.mask") };
	}

	public static synchronized int liveStart(int session, int ch, int streamType, long flag) {
		Session s = sSessions.get(session);
		if (s == null) {
			return ERR_SESSION;
		}
		return start(s, new Stream(session, ch, false, flag, null, 0, 0),
				s.rec.num("preview") != 0 && bit(s.rec.num("preview.mask"), ch) && offers(s, ch, streamType));
	}

	/** Plays what channel ch recorded from the start to the end time (gaps skipped). */
	public static synchronized int playStart(int session, int ch, int streamType, int y, int m, int d, int sh,
			int sm, int ss, int eh, int em, int es, long flag) {
		Session s = sSessions.get(session);
		if (s == null) {
			return ERR_SESSION;
		}
		List<long[]> spans = new ArrayList<long[]>();
		for (long[] r : s.rec.recs) {
			if (r[0] == ch) {
				spans.add(new long[] { r[1] * 1000000, r[2] * 1000000 });
			}
		}
		return start(s, new Stream(session, ch, true, flag, spans, micros(y, m, d, sh, sm, ss), micros(y, m, d, eh, em, es)),
				s.rec.num("playback") != 0 && bit(s.rec.num("playback.mask"), ch) && !spans.isEmpty()
						&& offers(s, ch, streamType));
	}

	public static synchronized int playSeek(int session, int ch, int y, int m, int d, int h, int mi, int sec,
			int eh, int em, int es) {
		Stream st = stream(session, ch, true);
		if (st != null) {
			st.seek(micros(y, m, d, h, mi, sec), micros(y, m, d, eh, em, es));
		}
		return st == null ? ERR_PARAM : OK;
	}

	/** cmd: 0 pause, 1 resume, 2 single frame, 3 speed (value one of SPEEDS, see Stream.speed). */
	public static synchronized int playControl(int session, int ch, int cmd, int value) {
		Stream st = stream(session, ch, true);
		if (st == null || cmd == 3 && !SPEEDS.contains(value)) {
			return ERR_PARAM;
		}
		switch (cmd) {
		case 0: st.pause(); break;
		case 1: st.resume(); break;
		case 2: st.step(); break;
		default: st.speed(value);
		}
		return OK;
	}

	/** Timestamp (us) of the last playback frame, or -1. */
	public static synchronized long playTime(int session, int ch) {
		Stream st = stream(session, ch, true);
		return st == null ? -1 : st.last;
	}

	public static synchronized int stop(int session, int ch, boolean playback) {
		Session s = sSessions.get(session);
		Stream st = s == null ? null : s.streams.remove(ch * 2 + (playback ? 1 : 0));
		if (st == null) {
			return ERR_PARAM;
		}
		st.stop();
		return OK;
	}

	/** Appends every frame of the running stream to path until recordStop. */
	public static synchronized int recordStart(int session, int ch, boolean playback, String path) {
		Stream st = stream(session, ch, playback);
		return st == null ? ERR_PARAM : st.record(path);
	}

	public static synchronized int recordStop(int session, int ch, boolean playback) {
		Stream st = stream(session, ch, playback);
		return st == null ? ERR_PARAM : st.recordStop();
	}

	/** Begins (true) or ends a batch of snapshots. */
	public static synchronized void capture(boolean begin) {
		sCapture += begin ? 1 : -1;
	}

	/** Writes the channel's current frame as an image at path; mode 1 (batch) needs captureBegin. Returns 1 when saved. */
	public static synchronized int snapshot(int session, int ch, String path, int mode) {
		Stream st = stream(session, ch, false);
		if (st == null) {
			st = stream(session, ch, true);
		}
		if (st == null || st.last < 0 || mode == 1 && sCapture <= 0) {
			return ERR_PARAM;
		}
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.getHSBColor(ch / 8f, 0.6f, 0.8f));
		g.fillRect(0, 0, 64, 48);
		g.setColor(Color.WHITE);
		g.fillRect((int) (st.last / 1000000 % 60), 20, 4, 8); // moves with the frame time
		try {
			return ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", new File(path)) ? 1 : ERR_PARAM;
		} catch (IOException e) {
			return ERR_PARAM;
		}
	}

	/** PTZ command (e.g. "UP") with action 1 press / 0 release; logged as "UP 1 50" when accepted. */
	public static synchronized int ptz(int session, int ch, String cmd, int speed, int action) {
		return ptzLog(session, ch, cmd + " " + action + " " + speed);
	}

	/** Preset command "GOTO" or "SET"; logged as "GOTO 3" when accepted. */
	public static synchronized int preset(int session, int ch, String cmd, int point) {
		return ptzLog(session, ch, cmd + " " + point);
	}

	public static synchronized int mute(int session, int ch, boolean playback, boolean mute) {
		Session s = sSessions.get(session);
		int err = s == null ? ERR_SESSION : check(s, ch, true);
		if (err == OK && !playback) {
			s.rec.muted.put(ch, mute);
		}
		return err;
	}

	/** One bit per channel being watched. */
	public static synchronized int activeChannels(int session, long mask) {
		Session s = sSessions.get(session);
		return s == null ? ERR_SESSION : mask >>> s.rec.channels() == 0 ? OK : ERR_PARAM;
	}

	/** Event EV_SEARCH_MONTH: bit d-1 set for each day d with recordings of the types on the masked channels. */
	public static synchronized int searchMonth(int session, long chMask, int year, int month, int types, long flag) {
		Session s = sSessions.get(session);
		if (s == null) {
			return ERR_SESSION;
		}
		long days = 0;
		for (long[] r : s.rec.recs) {
			LocalDateTime t = LocalDateTime.ofEpochSecond(r[1], 0, ZoneOffset.UTC);
			if ((chMask >> r[0] & 1) != 0 && (types & r[3]) != 0 && t.getYear() == year
					&& t.getMonthValue() == month) {
				days |= 1L << (t.getDayOfMonth() - 1);
			}
		}
		post(EV_SEARCH_MONTH, session, Long.numberOfTrailingZeros(chMask), days, flag);
		return OK;
	}

	/** Event EV_SEARCH_DAY with the segment count; the segments are then read with dayResult. */
	public static synchronized int searchDay(int session, int ch, int y, int m, int d, int types, long flag) {
		Session s = sSessions.get(session);
		if (s == null) {
			return ERR_SESSION;
		}
		List<int[]> list = new ArrayList<int[]>();
		long from = micros(y, m, d, 0, 0, 0) / 1000000;
		for (long[] r : s.rec.recs) {
			if (r[0] == ch && (types & r[3]) != 0 && r[1] >= from && r[1] < from + 86400) {
				int a = (int) (r[1] - from), b = (int) (r[2] - from);
				list.add(new int[] { (int) r[3], a / 3600, a / 60 % 60, a % 60, b / 3600, b / 60 % 60, b % 60 });
			}
		}
		s.days.put(ch, list);
		post(EV_SEARCH_DAY, session, ch, list.size(), flag);
		return OK;
	}

	/** The last day search of the channel: {type, start h, m, s, end h, m, s} per segment, or null. */
	public static synchronized List<int[]> dayResult(int session, int ch) {
		Session s = sSessions.get(session);
		return s == null ? null : s.days.get(ch);
	}

	/** Test hook: the recorder named in the file drops every session (EV_DISCONNECT for each). */
	public static synchronized void disconnect(String dvr) {
		drop(s -> s.rec.text("dvr").equals(dvr), true);
	}

	/** Test hook: the PTZ and preset commands the recorder accepted for the channel, oldest first. */
	public static synchronized List<String> commands(String dvr, int ch) {
		List<String> list = new ArrayList<String>();
		for (Recorder r : sRecorders) {
			if (r.text("dvr").equals(dvr)) {
				list.addAll(r.log.getOrDefault(ch, Collections.<String>emptyList()));
			}
		}
		return list;
	}

	/** Test hook: whether the recorder's live sound of the channel is muted; null when never set. */
	public static synchronized Boolean muted(String dvr, int ch) {
		for (Recorder r : sRecorders) {
			if (r.text("dvr").equals(dvr)) {
				return r.muted.get(ch);
			}
		}
		return null;
	}

	static void event(int event, int session, int ch, long value, long flag) {
		Callback cb = sCallback;
		if (cb != null) {
			cb.onEvent(event, session, ch, value, flag);
		}
	}

	private static void post(int event, int session, int ch, long value, long flag) {
		sWorker.schedule(() -> event(event, session, ch, value, flag), 50, TimeUnit.MILLISECONDS);
	}

	/** Runs the stream, or reports it failed (asynchronously too) when not allowed. */
	private static int start(Session s, Stream st, boolean allowed) {
		int err = check(s, st.channel, allowed);
		if (err != OK) {
			post(st.playback ? EV_PLAY_FAIL : EV_LIVE_FAIL, st.session, st.channel, err, st.flag);
			return err;
		}
		Stream old = s.streams.put(st.channel * 2 + (st.playback ? 1 : 0), st);
		if (old != null) {
			old.stop();
		}
		st.task = sWorker.scheduleAtFixedRate(st, 100, Stream.FRAME_MS, TimeUnit.MILLISECONDS);
		return OK;
	}

	private static void drop(Predicate<Session> which, boolean notify) {
		for (Integer id : new ArrayList<Integer>(sSessions.keySet())) {
			if (which.test(sSessions.get(id))) {
				stopAll(sSessions.remove(id));
				if (notify) {
					post(EV_DISCONNECT, id, -1, 0, 0);
				}
			}
		}
	}

	private static void stopAll(Session s) {
		for (Stream st : s.streams.values()) {
			st.stop();
		}
		s.streams.clear();
	}

	private static Stream stream(int session, int ch, boolean playback) {
		Session s = sSessions.get(session);
		return s == null ? null : s.streams.get(ch * 2 + (playback ? 1 : 0));
	}

	private static int check(Session s, int ch, boolean allowed) {
		return ch < 0 || ch >= s.rec.channels() ? ERR_PARAM : allowed ? OK : ERR_RIGHT;
	}

	private static int ptzLog(int session, int ch, String entry) {
		Session s = sSessions.get(session);
		int err = s == null ? ERR_SESSION : check(s, ch, bit(s.rec.num("ptz.mask"), ch));
		if (err == OK) {
			s.rec.log.computeIfAbsent(ch, k -> new ArrayList<String>()).add(entry);
		}
		return err;
	}

	private static boolean offers(Session s, int ch, int streamType) {
		return (s.rec.streams(ch) >> streamType & 1) != 0;
	}

	private static boolean bit(long mask, int ch) {
		return (mask >> ch & 1) != 0;
	}

	private static long micros(int y, int m, int d, int h, int mi, int s) {
		return LocalDateTime.of(y, m, d, h, mi, s).toEpochSecond(ZoneOffset.UTC) * 1000000;
	}
}
