/*
 * The start command (README "Start the app"): the app as its users start it, under Robolectric. Robolectric makes
 * the application (common.AppBean) from the real manifest and resources; this class does the host's part and no
 * more: it makes the manifest's providers, launches the manifest's launcher activity, starts, pauses, finishes and
 * returns results between the activities the app starts, passes the user's taps, drags, typing, back and rotation to
 * the windows, runs the clock, and
 * serves the app's servers through their stand-in (stubs.server.AppServer). After each step it writes a screenshot
 * of the window (native graphics) and prints the screen, its other windows (dialogs, popups) and toasts, and on the
 * play screen, whose cards the GPU stand-in does not draw, the board as the game holds it (the screenshot draws those
 * cards as plain rectangles where they lie).
 *
 * Steps, from -Dsteps: separated by ';' or new lines, or the name of a file that holds them.
 *   tap NAME | tap TEXT | tap X,Y   a view by its id name or by its text (waiting up to 10 s for it to show), or the
 *                                    point X,Y of the screen (pixels, as in the screenshots)
 *   drag X1,Y1 X2,Y2                 a drag on the screen from X1,Y1 to X2,Y2
 *   type NAME TEXT                   the text field with this id name takes TEXT (may be empty) as from the keyboard
 *   back | rotate | wait MS          the back key, a turn of the device, a wait of MS milliseconds
 *   link TEXT                        a tap on a shown page's link, by its text or its address
 *   dart CHANNEL METHOD [ARG]        a call from the Dart side on the top screen's Flutter channel
 * Each step is followed by a second of the app's time.
 * Screenshots go to -Dshots (default target/start), one NN-step.png a step.
 * Web views load their pages through the Browser shadow below, and the printout lists each shown page's links.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartApp.Browser.class)
public class StartApp {

	/** An activity of the app's task, the one that started it and the request code it gave. */
	static class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
		Activity caller;
		/** The orientation it last took: one below the top takes a turn of the device when it comes back, as on a device. */
		int orientation;
	}

	private final List<Screen> stack = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private File shots;
	private int toasts;
	private volatile long deadline = Long.MAX_VALUE;

	@Test
	public void start() throws Exception {
		String steps = System.getProperty("steps", "");
		if (new File(steps).isFile()) steps = new String(Files.readAllBytes(new File(steps).toPath()));
		shots = new File(System.getProperty("shots", "target/start")).getAbsoluteFile();
		shots.mkdirs();
		for (File old : shots.listFiles()) if (old.getName().matches("\\d\\d-.*\\.png")) old.delete();
		System.out.println("Screenshots: " + shots);
		AppServer server = null;
		try {
			server = AppServer.start(new File("../stubs/server-data"), Files.createTempDirectory("server-state").toFile());
		} catch (BindException e) {
			System.out.println("The servers' ports are taken: the app talks to the stand-in that holds them.");
		}
		watch(Thread.currentThread(), server);
		try {
			deadline = System.currentTimeMillis() + 60000;
			// the device's sound: each sound the app plays lasts a second, and a looping one starts again at its end
			// once (Robolectric's own end event restarts it and then schedules its next end twice: the ends doubled)
			ShadowMediaPlayer.setMediaInfoProvider(source -> {
				ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
				info.events.clear();
				info.scheduleEventAtOffset(1000, (mp, smp) -> {
					smp.doStop();
					if (!mp.isLooping()) {
						smp.invokeCompletionListener();
						return;
					}
					smp.setCurrentPosition(0);
					smp.getHandler().post(() -> {
						if (smp.getState() == ShadowMediaPlayer.State.STARTED) smp.doStart();
					});
				});
				return info;
			});
			// the Google account's storage (the backup) outlives the app's data, from one run to the next
			if (System.getProperty("firebase.storage.dir") == null) System.setProperty("firebase.storage.dir", new File("target/start-cloud").getAbsolutePath());
			// the device's part before the app's code: the providers that the manifest declares are made and started
			for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
				Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
			}
			// the display's frames come with the clock, one each 16 ms (Robolectric's own frames pushed the clock on at
			// each frame asked for, so an animation ran the time ahead and a tap became a long press)
			ShadowChoreographer.setPaused(true);
			ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
			open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
			System.out.println("== 0: start");
			run(3000);
			report(0, "start");
			int n = 0;
			for (String step : steps.split("[;\n]")) {
				if (step.trim().isEmpty() || stack.isEmpty()) continue;
				System.out.println("== " + ++n + ": " + step.trim());
				deadline = System.currentTimeMillis() + 60000 + (step.trim().matches("wait \\d+") ? Long.parseLong(step.trim().substring(5)) : 0);
				step(step.trim());
				run(1000);
				report(n, step.trim());
			}
		} finally {
			deadline = Long.MAX_VALUE;
			if (server != null) server.stop();
		}
	}

	/** Ends the run when a step takes a minute past its waits (the app hangs): prints where, frees the servers' ports. */
	private void watch(Thread main, AppServer server) {
		Thread watchdog = new Thread(() -> {
			while (System.currentTimeMillis() < deadline) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
			System.out.println("The app hangs; the main thread is at:");
			for (StackTraceElement e : main.getStackTrace()) System.out.println("    " + e);
			if (server != null) server.stop();
			Runtime.getRuntime().halt(1);
		});
		watchdog.setDaemon(true);
		watchdog.start();
	}

	private void step(String step) throws Exception {
		String[] w = step.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		if (w[0].equals("tap") && arg.matches("\\d+,\\d+")) {
			int[] p = point(arg);
			touch(p[0], p[1], p[0], p[1]);
		} else if (w[0].equals("tap")) {
			View v = find(arg);
			for (int t = 0; v == null && t < 100; t++) {
				run(100);
				v = find(arg);
			}
			if (v == null) {
				System.out.println("  no view " + arg + " on the screen");
				return;
			}
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			touch(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
		} else if (w[0].equals("type")) {
			String[] t = arg.split("\\s+", 2);
			View v = find(t[0]);
			InputConnection input = v == null ? null : v.onCreateInputConnection(new EditorInfo());
			if (input == null) {
				System.out.println("  no text field " + t[0] + " that takes typing on the screen");
				return;
			}
			// the keyboard: the field takes focus, then its text is replaced with the typed one
			v.requestFocus();
			input.setSelection(0, ((TextView) v).getText().length());
			input.commitText(t.length > 1 ? t[1] : "", 1);
		} else if (w[0].equals("drag")) {
			int[] a = point(arg.split("\\s+")[0]), b = point(arg.split("\\s+")[1]);
			touch(a[0], a[1], b[0], b[1]);
		} else if (w[0].equals("back")) {
			View root = null;
			for (View r : windows()) {
				if ((((WindowManager.LayoutParams) r.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) root = r;
			}
			// the key goes to the focused window, the top one that takes focus
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (w[0].equals("rotate")) {
			boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
			turned(stack.get(stack.size() - 1));
		} else if (w[0].equals("wait")) {
			run(Long.parseLong(arg));
		} else if (w[0].equals("link")) {
			follow(arg);
		} else if (w[0].equals("dart")) {
			// a call from the Dart side of the top screen's channel (the Flutter stand-in runs no Dart code)
			String[] m = arg.split("\\s+", 3);
			FlutterEngine engine = (FlutterEngine) field(FlutterActivity.class, "flutterEngine").get(top());
			engine.getDartExecutor().dispatch(m[0], new MethodCall(m[1], m.length > 2 ? m[2] : null), null);
		} else {
			System.out.println("  unknown step: " + step);
		}
	}

	private static int[] point(String xy) {
		String[] p = xy.split(",");
		return new int[] { Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()) };
	}

	/** A touch from (x1,y1) to (x2,y2) on the screen, given to the top window there: a tap when both are one. */
	private void touch(int x1, int y1, int x2, int y2) throws Exception {
		View root = null;
		int[] at = new int[2];
		for (View r : windows()) {
			r.getLocationOnScreen(at);
			if (x1 >= at[0] && y1 >= at[1] && x1 < at[0] + r.getWidth() && y1 < at[1] + r.getHeight()) root = r;
		}
		root.getLocationOnScreen(at);
		long down = SystemClock.uptimeMillis();
		int moves = x1 == x2 && y1 == y2 ? 0 : 10;
		for (int i = 0; i <= moves + 1; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = moves == 0 ? 1 : Math.min(1f, (float) i / moves);
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
					x1 + (x2 - x1) * f - at[0], y1 + (y2 - y1) * f - at[1], 0);
			root.dispatchTouchEvent(e);
			e.recycle();
			run(32);
		}
	}

	/** A shown view of the top windows with this id name, or else with this text (in any case, as buttons show it). */
	private View find(String name) {
		List<View> views = new ArrayList<>();
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) collect(roots.get(i), views);
		for (View v : views) if (name.equals(idName(v))) return v;
		for (View v : views) if (v instanceof TextView && name.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
		return null;
	}

	private static void collect(View v, List<View> into) {
		if (!v.isShown()) return;
		into.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), into);
		}
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID || (v.getId() >>> 24) != 0x7f) return null;
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The shown windows, bottom first: those of the activities under the top one are hidden, as on a device. */
	private List<View> windows() {
		List<Object> hidden = new ArrayList<>();
		for (int i = 0; i < stack.size() - 1; i++) {
			View decor = stack.get(i).controller.get().getWindow().getDecorView();
			hidden.add(decor);
			hidden.add(decor.getWindowToken());
			hidden.add(stack.get(i).controller.get().getWindow().getAttributes().token);
		}
		hidden.removeIf(o -> o == null);
		List<View> shown = new ArrayList<>();
		for (View r : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (r.isShown() && !hidden.contains(r) && !hidden.contains(((WindowManager.LayoutParams) r.getLayoutParams()).token)) shown.add(r);
		}
		return shown;
	}

	/** Runs the main looper for ms milliseconds, in frames, no faster than real time (the app's threads run in it). */
	private void run(long ms) throws Exception {
		long start = System.nanoTime();
		for (long t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			host();
			long ahead = t + 16 - (System.nanoTime() - start) / 1000000;
			if (ahead > 0) Thread.sleep(ahead);
		}
	}

	/** The host's part between frames: starts the activities asked for, ends the finished ones. */
	private void host() throws Exception {
		ShadowActivity.IntentForResult next;
		while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			open(next.intent, next.requestCode);
		}
		for (Screen s : new ArrayList<>(stack)) {
			if (s.controller.get().isFinishing()) close(s);
		}
	}

	private Activity top() {
		return stack.get(stack.size() - 1).controller.get();
	}

	private void open(Intent intent, int requestCode) throws Exception {
		ComponentName c = intent.getComponent();
		ResolveInfo r = c == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
		if (r != null) c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
		if (c == null || !c.getPackageName().equals(app.getPackageName())) {
			System.out.println("  (outside the app: " + intent + ")");
			return;
		}
		ActivityInfo info = app.getPackageManager().getActivityInfo(c, 0);
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
			while (!stack.isEmpty()) end(stack.get(stack.size() - 1));
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			// an instance that takes the intent: singleTask, clear top, reorder to front, single top
			Screen s = stack.get(i), top = stack.get(stack.size() - 1);
			if (!s.controller.get().getClass().getName().equals(c.getClassName())) continue;
			boolean clear = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
			if (!clear && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == 0 && !(s == top && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) break;
			if (s == top) {
				s.controller.pause();
			} else {
				if (clear) {
					while (stack.get(stack.size() - 1) != s) end(stack.get(stack.size() - 1));
				} else {
					top.controller.pause().stop();
					stack.remove(s);
					stack.add(s);
				}
				if (turned(s)) s.controller.pause();
				else s.controller.restart();
			}
			s.controller.newIntent(intent).resume();
			return;
		}
		Screen s = new Screen();
		s.intent = intent;
		s.requestCode = requestCode;
		Screen under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (under != null) {
			s.caller = under.controller.get();
			under.controller.pause();
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(c.getClassName());
		s.controller = Robolectric.buildActivity(type, intent).setup();
		s.orientation = app.getResources().getConfiguration().orientation;
		stack.add(s);
		if (under != null) under.controller.saveInstanceState(new Bundle()).stop();
	}

	/** Ends a finished activity: its result goes to the one that asked for it, the one under it comes back. */
	private void close(Screen s) {
		boolean top = stack.get(stack.size() - 1) == s;
		if (top) s.controller.pause();
		stack.remove(s);
		Activity a = s.controller.get();
		if (s.requestCode >= 0 && s.caller != null && !s.caller.isDestroyed()) {
			shadowOf(s.caller).receiveResult(s.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		}
		if (top && !stack.isEmpty() && !turned(stack.get(stack.size() - 1))) stack.get(stack.size() - 1).controller.restart().resume();
		s.controller.stop().destroy();
	}

	/**
	 * Gives the screen the device's orientation if it has not taken it yet; true when that made it anew (a screen that
	 * doesn't handle the change is made again and comes back resumed), false when it handled the change or had it.
	 */
	private boolean turned(Screen s) {
		int orientation = app.getResources().getConfiguration().orientation;
		if (s.orientation == orientation) return false;
		s.orientation = orientation;
		Activity before = s.controller.get();
		s.controller.configurationChange(app.getResources().getConfiguration());
		if (s.controller.get() == before) return false;
		s.controller.visible();
		return true;
	}

	private void end(Screen s) {
		if (stack.get(stack.size() - 1) == s) s.controller.pause();
		stack.remove(s);
		s.controller.stop().destroy();
	}

	/** The screenshot and the printout after a step. */
	private void report(int n, String step) throws Exception {
		File png = new File(shots, String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9]+", "_")));
		if (stack.isEmpty()) {
			System.out.println("  the app has closed");
			return;
		}
		System.out.println("  screen: " + top().getClass().getSimpleName());
		int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		Field field = field(top().getClass(), "game");
		Object game = field == null ? null : field.get(top());
		int[] at = new int[2];
		for (View r : windows()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) r.getLayoutParams();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			List<View> views = new ArrayList<>();
			collect(r, views);
			StringBuilder line = new StringBuilder(), links = new StringBuilder();
			int[] board = null;
			// the window over what the GL surface shows: the surface view punches its hole once it has drawn
			Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas window = new Canvas(layer);
			for (View v : views) if (v instanceof SurfaceView) ReflectionHelpers.setField(v, "mDrawFinished", true);
			r.getLocationOnScreen(at);
			window.translate(at[0], at[1]);
			r.draw(window);
			for (View v : views) {
				String id = idName(v);
				if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
					line.append(' ').append(id == null ? "" : id + "=").append('"').append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
				} else if (v instanceof WebView) {
					line.append(" [web ").append(((WebView) v).getUrl()).append(']');
					for (String[] link : links((WebView) v)) links.append("\n    link \"").append(link[0]).append("\" ").append(link[1]);
				} else if (v instanceof SurfaceView) {
					v.getLocationOnScreen(board = new int[2]);
					line.append(" [board " + board[0] + "," + board[1] + " " + v.getWidth() + "x" + v.getHeight() + "]");
				} else if (id != null && v.isClickable()) {
					line.append(" [").append(id).append(']');
				}
			}
			System.out.println("  " + (lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "window"
					: lp.type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog" : "popup") + ":" + line + links);
			if (board != null && game instanceof CardGame) board((CardGame) game, board, canvas);
			canvas.drawBitmap(layer, 0, 0, null);
		}
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + png.getName());
		List<Toast> shown = shadowOf(app).getShownToasts();
		if (shown.size() > toasts) System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		toasts = shown.size();
	}

	/**
	 * Prints the game's piles as it holds them: each card's face (rank and suit; in brackets face down) and the
	 * centre of the top card on the screen. The GPU stand-in draws no cards, so the screenshot gets each card here,
	 * where it lies: a white rectangle with its face, or a blue one face down.
	 */
	private static void board(CardGame game, int[] at, Canvas canvas) throws Exception {
		Method piles = CardGame.class.getDeclaredMethod("getStackArrays");
		piles.setAccessible(true);
		SparseArray<?> map = (SparseArray<?>) piles.invoke(game);
		System.out.println("  board (" + game.getClass().getSimpleName() + "; pile 2 reserve, 3 waste; top card's centre on the screen):");
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (int k = 0; k < map.size(); k++) {
			List<?> rows = (List<?>) map.valueAt(k);
			for (int row = 0; row < rows.size(); row++) {
				StringBuilder line = new StringBuilder();
				RectF last = null;
				for (Object o : (List<?>) rows.get(row)) {
					TCard card = (TCard) o;
					if (card.getStage() == null) continue;
					Vector2 a = card.getStage().stageToScreenCoordinates(card.localToStageCoordinates(new Vector2(0, 0)));
					Vector2 b = card.getStage().stageToScreenCoordinates(card.localToStageCoordinates(new Vector2(card.getWidth(), card.getHeight())));
					last = new RectF(at[0] + Math.min(a.x, b.x), at[1] + Math.min(a.y, b.y), at[0] + Math.max(a.x, b.x), at[1] + Math.max(a.y, b.y));
					// a space (type below 0) is an outline
					paint.setStyle(card.type < 0 ? Paint.Style.STROKE : Paint.Style.FILL);
					paint.setColor(card.type < 0 ? Color.GRAY : card.isOpen() ? Color.WHITE : Color.rgb(40, 70, 160));
					canvas.drawRoundRect(last, 6, 6, paint);
					if (card.type < 0) continue;
					String face = card.type > 3 ? "Jk" : "A23456789TJQK".charAt(card.no - 1) + "" + "shcd".charAt(card.type);
					line.append(' ').append(card.isOpen() ? face : "(" + face + ")");
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(Color.DKGRAY);
					canvas.drawRoundRect(last, 6, 6, paint);
					if (!card.isOpen()) continue;
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(card.type == 1 || card.type == 3 ? Color.RED : Color.BLACK);
					paint.setTextSize(last.width() / 3);
					canvas.drawText(face, last.left + 4, last.top + last.width() / 3, paint);
				}
				String where = last == null ? "" : " @" + (int) last.centerX() + "," + (int) last.centerY();
				System.out.println("    pile " + map.keyAt(k) + "." + row + where + ":" + line);
			}
		}
	}

	private static Field field(Class<?> type, String name) {
		for (; type != null; type = type.getSuperclass()) {
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// the superclass, then
			}
		}
		return null;
	}

	/** A tap on a link of a shown page, by its text or address: the page's client may take it, else the page loads it. */
	private void follow(String name) {
		List<View> views = new ArrayList<>();
		for (View r : windows()) collect(r, views);
		for (int i = views.size() - 1; i >= 0; i--) {
			if (!(views.get(i) instanceof WebView)) continue;
			WebView web = (WebView) views.get(i);
			for (String[] link : links(web)) {
				if (!name.equalsIgnoreCase(link[0]) && !name.equals(link[1])) continue;
				WebViewClient client = shadowOf(web).getWebViewClient();
				if (client == null || !client.shouldOverrideUrlLoading(web, link[1])) web.loadUrl(link[1]);
				return;
			}
		}
		System.out.println("  no link " + name + " on the screen");
	}

	private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href\\s*=\\s*\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** The links of the page that the web view shows: text and address (a relative one taken from the page's, as a browser does). */
	private static List<String[]> links(WebView web) {
		List<String[]> links = new ArrayList<>();
		Matcher m = LINK.matcher(((Browser) shadowOf(web)).page);
		while (m.find()) {
			String href = text(m.group(1));
			try {
				if (!href.matches("[A-Za-z][A-Za-z0-9+.-]*:.*")) href = new URL(new URL(web.getUrl()), href).toString();
			} catch (IOException e) {
				// left as the page gives it
			}
			links.add(new String[] { text(m.group(2).replaceAll("<[^>]*>", "")).replaceAll("\\s+", " ").trim(), href });
		}
		return links;
	}

	private static String text(String html) {
		return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	/**
	 * The browser behind each web view (Robolectric's loads nothing): a load fetches the page as a browser does (http
	 * and https through the JVM's URL connection, that is the servers' stand-in; file:///android_asset/ from the app's
	 * assets), enters it in the history and calls the client's onPageStarted and onPageFinished; going back shows the
	 * page before again. A javascript: load is printed, not run, and leaves the page as it is. No JavaScript engine and
	 * no renderer: the page is kept as text for its links.
	 */
	@Implements(WebView.class)
	public static class Browser extends ShadowWebView {
		@RealObject
		private WebView web;
		String page = "";

		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> headers) {
			if (url.startsWith("javascript:")) {
				System.out.println("  web: " + url + " (not run)");
				return;
			}
			super.loadUrl(url, headers);
			new Handler(Looper.getMainLooper()).post(() -> show(url, true));
		}

		/** The page's title, as a browser gives it; the address when the page has none. */
		@Implementation
		@Override
		protected String getTitle() {
			Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(page);
			return m.find() ? text(m.group(1)).trim() : getUrl();
		}

		@Implementation
		@Override
		protected void goBack() {
			String url = getUrl();
			super.goBack();
			if (!String.valueOf(url).equals(getUrl())) new Handler(Looper.getMainLooper()).post(() -> show(getUrl(), false));
		}

		private void show(String url, boolean load) {
			if (load) pushEntryToHistory(url);
			WebViewClient client = getWebViewClient();
			if (client != null) client.onPageStarted(web, url, null);
			try (InputStream in = url.startsWith("file:///android_asset/")
					? RuntimeEnvironment.getApplication().getAssets().open(url.substring(22).replaceFirst("[?#].*", ""))
					: open(url)) {
				page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				page = "";
				System.out.println("  web: " + url + " does not load (" + e.getMessage() + ")");
			}
			if (client != null) client.onPageFinished(web, url);
		}

		private InputStream open(String url) throws IOException {
			URLConnection c = new URL(url).openConnection();
			c.setRequestProperty("User-Agent", getSettings().getUserAgentString());
			if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400) {
				throw new IOException("HTTP " + ((HttpURLConnection) c).getResponseCode());
			}
			return c.getInputStream();
		}
	}
}
