/*
 * The start: a console that stands in for the device. It is the host's part, not the app's: it
 * boots the app under Robolectric, with the APN table and root-shell stand-ins, and lets a user
 * drive it by typed commands (see README.md). Started by ./run, which passes the device settings
 * (sim, simname, network, sdk, root) as arguments.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.privilia.apnisrael.ApnDBHandler;
import com.privilia.apnisrael.ApnIsraelActivity;
import com.privilia.apnisrael.R;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceConsole {

	private static final String[] SETTINGS = { "sim", "simname", "network", "sdk", "root", "shell" };

	/** Turns the settings into system properties, which the sandbox shares, and runs the session. */
	public static void main(String[] args) {
		for (String arg : args) {
			String[] pair = arg.split("=", 2);
			if (pair.length < 2 || !List.of(SETTINGS).contains(pair[0])) {
				System.err.println("unknown setting: " + arg + " (known: sim, simname, network, sdk, root, shell)");
				System.exit(2);
			}
			System.setProperty(pair[0].equals("root") ? "device.root" : "device." + pair[0], pair[1]);
		}
		Result result = new JUnitCore().run(Request.method(DeviceConsole.class, "session"));
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int rootLogged;
	private String clip;

	@Test
	public void session() throws Exception {
		ApnTableProvider table = Robolectric.setupContentProvider(ApnTableProvider.class, "telephony");
		String sim = System.getProperty("device.sim", "");
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator(sim);
		shadowOf(tm).setSimOperatorName(System.getProperty("device.simname", ""));
		shadowOf(tm).setNetworkOperator(System.getProperty("device.network", sim));
		// Only the reported level changes. The framework the app runs on keeps Robolectric's own
		// level, unlike a device, where the two always agree.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT",
				Integer.parseInt(System.getProperty("device.sdk", "35")));
		out.println("device: sim=" + sim + " network=" + tm.getNetworkOperator() + " sdk="
				+ Build.VERSION.SDK_INT + " root=" + ("yes".equals(System.getProperty("device.root")) ? "yes" : "no"));
		activities.add(Robolectric.buildActivity(ApnIsraelActivity.class).setup());
		screen();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		boolean typed = System.console() != null;
		while (true) {
			if (typed)
				out.print("> ");
			String line = in.readLine();
			if (line == null || line.trim().equals("quit"))
				break;
			if (line.isBlank())
				continue;
			if (!typed)
				out.println("> " + line);
			try {
				command(line.trim().split("\\s+"));
			} catch (RuntimeException e) {
				out.println("error: " + e.getMessage());
			}
			shadowOf(Looper.getMainLooper()).idle();
			screen();
		}
		table.shutdown();
	}

	private void command(String[] c) throws Exception {
		String arg = c.length > 1 ? c[1] : null;
		if (arg == null && List.of("tap", "dialog", "item", "wait", "shot").contains(c[0]))
			throw new IllegalArgumentException(c[0] + " needs an argument");
		switch (c[0]) {
		case "tap":
			tap(arg);
			break;
		case "dialog":
			int which = -1 - List.of("positive", "negative", "neutral").indexOf(arg);
			Dialog dialog = dialog();
			if (which == 0 || !(dialog instanceof AlertDialog))
				throw new IllegalArgumentException("usage: dialog positive|neutral|negative, with a dialog on top");
			View button = ((AlertDialog) dialog).getButton(which);
			if (button == null || button.getVisibility() != View.VISIBLE)
				throw new IllegalArgumentException("the dialog has no " + arg + " button");
			button.performClick();
			break;
		case "menu":
			if (arg == null) {
				RoboMenu menu = new RoboMenu(top());
				top().onCreateOptionsMenu(menu);
				for (int i = 0; i < menu.size(); i++)
					out.println("  menu " + menu.getItem(i).getItemId() + ": " + menu.getItem(i).getTitle());
			} else {
				shadowOf(top()).clickMenuItem(Integer.parseInt(arg));
			}
			break;
		case "item":
			ListView list = find(top().getWindow().getDecorView(), ListView.class);
			if (list == null)
				throw new IllegalArgumentException("no list on this screen");
			shadowOf(list).populateItems();
			shadowOf(list).performItemClick(Integer.parseInt(arg));
			break;
		case "back":
			if (dialog() != null)
				dialog().onBackPressed();
			else
				top().onBackPressed();
			break;
		case "wait":
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
			break;
		case "apns":
			apns();
			break;
		case "shot":
			shot(arg);
			break;
		default:
			throw new IllegalArgumentException("unknown command " + c[0]
					+ " (tap ID, dialog positive|neutral|negative, menu [N], item N, back, wait S, apns, shot FILE, quit)");
		}
	}

	private void tap(String name) throws Exception {
		int id;
		try {
			id = R.id.class.getField(name).getInt(null);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException("unknown id " + name);
		}
		View overlay = overlay();
		View view = overlay == null ? null : overlay.findViewById(id);
		if (view == null && dialog() != null)
			throw new IllegalArgumentException("a dialog is on top");
		if (view == null)
			view = top().findViewById(id);
		if (view == null || !view.isShown())
			throw new IllegalArgumentException(name + " is not on the screen");
		view.performClick();
	}

	/** Does what Android does with the activities and services that the app started or ended. */
	private void follow() throws Exception {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			// An intent that names no component or names another package, such as the system APN
			// settings action, is only printed. Android would open the matching activity.
			if (i.getComponent() == null || !i.getComponent().getPackageName().equals(app.getPackageName())) {
				out.println("** opens another app: " + (i.getAction() != null ? i.getAction() : i));
				continue;
			}
			ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
			// The activity below is paused and stopped before the new one is created, whereas
			// Android stops it only after the new one has resumed.
			if (below != null)
				below.pause().stop();
			activities.add(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup());
		}
		for (int n = activities.size() - 1; n >= 0; n--) {
			ActivityController<? extends Activity> controller = activities.get(n);
			if (controller.get().isFinishing()) {
				activities.remove(n);
				if (n == activities.size()) {
					controller.pause().stop();
					if (n > 0)
						activities.get(n - 1).restart().resume();
				}
				controller.destroy();
				out.println("** closed " + controller.get().getClass().getSimpleName());
			}
		}
		for (String name : new ArrayList<>(services.keySet()))
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				services.remove(name).destroy();
				out.println("** service stopped itself: " + name);
			}
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			String name = i.getComponent().getClassName();
			if (!services.containsKey(name))
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create());
			// Every start passes start id 1 and flags 0, whereas Android gives each start of a
			// running service the next start id.
			services.get(name).withIntent(i).startCommand(0, 1);
			out.println("** started service " + name);
		}
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
			ServiceController<? extends Service> service = services.remove(i.getComponent().getClassName());
			if (service != null) {
				service.destroy();
				out.println("** stopped service " + i.getComponent().getClassName());
			}
		}
	}

	private void screen() throws Exception {
		follow();
		shadowOf(Looper.getMainLooper()).idle();
		if (activities.isEmpty()) {
			out.println("[no activity: the app is closed]");
		} else {
			out.println("[" + top().getClass().getSimpleName() + "]");
			texts(top().getWindow().getDecorView());
		}
		if (dialog() != null) {
			out.println("[dialog]");
			texts(dialog().getWindow().getDecorView());
		}
		if (overlay() != null) {
			out.println("[overlay]");
			texts(overlay());
		}
		List<ShadowLog.LogItem> root = ShadowLog.getLogsForTag("RootShell");
		for (; rootLogged < root.size(); rootLogged++)
			out.println("** root shell: " + root.get(rootLogged).msg);
		ClipData data = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
		String now = data == null ? null : String.valueOf(data.getItemAt(0).getText());
		if (now != null && !now.equals(clip))
			out.println("** clipboard: " + now);
		clip = now;
	}

	private void texts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof ImageButton) {
			out.println("  [" + app.getResources().getResourceEntryName(view.getId()) + "]");
		} else if (view instanceof CompoundButton) {
			out.println("  [" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText());
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			String text = ((TextView) view).getText().toString();
			out.println(view.isClickable() ? "  [" + text + "]" : "  " + text.replace("\n", "\n  "));
		}
	}

	private Activity top() {
		if (activities.isEmpty())
			throw new IllegalStateException("the app is closed");
		return activities.get(activities.size() - 1).get();
	}

	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** The window that a service added over other apps, if any. */
	private View overlay() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
				return view;
		return null;
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private void apns() {
		Cursor preferred = app.getContentResolver().query(ApnDBHandler.PREFERRED_APN_URI, new String[] { "_id" }, null, null, null);
		long preferredId = preferred.moveToFirst() ? preferred.getLong(0) : -1;
		preferred.close();
		Cursor c = app.getContentResolver().query(ApnDBHandler.APN_TABLE_URI, null, null, null, "_id");
		out.println("  " + c.getCount() + " APN(s)");
		while (c.moveToNext()) {
			StringBuilder row = new StringBuilder(c.getLong(0) == preferredId ? "  * " : "    ");
			for (int i = 0; i < c.getColumnCount(); i++)
				if (!c.isNull(i))
					row.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
			out.println(row + (c.getLong(0) == preferredId ? "(preferred)" : ""));
		}
		c.close();
	}

	private void shot(String file) throws Exception {
		View view = dialog() != null ? dialog().getWindow().getDecorView()
				: overlay() != null ? overlay() : top().getWindow().getDecorView();
		if (view.getWidth() == 0) {
			int spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST);
			view.measure(spec, spec);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		out.println("** saved " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
	}
}
