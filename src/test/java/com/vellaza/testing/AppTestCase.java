package com.vellaza.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;


import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.standin.StandInServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the stand-in web service on the port that R.string.server_id names,
 * reset to its seed before each test, and helpers that follow the app from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** Seeded users (stubs/server/.../seed-core.json); all use PASSWORD. */
	public static final String STUDENT = "13800000001";
	public static final String TEACHER = "13800000002";
	public static final String HEADMASTER = "13800000003";
	public static final String PASSWORD = "123456";

	protected static StandInServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		if (server == null) {
			server = StandInServer.start(URI.create(context.getString(R.string.server_id)).getPort());
		}
		server.reset();
		resetStatics();
	}

	/**
	 * The app keeps singletons in static fields, which outlive one test's application here: each
	 * test starts with them empty, as a new process would.
	 */
	private static void resetStatics() throws Exception {
		Object queue = get("com.vellaza.volley.VellaZaQequest", "instance");
		if (queue != null) {
			Object requestQueue = get(queue, "requestQueue");
			if (requestQueue != null) {
				((com.android.volley.RequestQueue) requestQueue).stop();
			}
		}
		set("com.vellaza.volley.VellaZaQequest", "instance", null);
		set("com.vellaza.activity.util.CookieUtils", "cookieUtils", null);
		set("com.vellaza.activity.util.TouchActivityManagerUtil", "instance", null);
		set("com.vellaza.activity.util.TouchActivityManagerUtil", "lastRequrestTime", 0L);
		set("com.vellaza.activity.util.TouchActivityManagerUtil", "lastClickTime", 0L);
		set("com.vellaza.db.DatabaseHelper", "instance", null);
		set("com.vellaza.activity.util.LoadingDialogUtil", "customProgressDialog", null);
		set("com.vellaza.activity.application.VellaZaApplication", "isActive", false);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static Object get(String className, String name) throws Exception {
		return field(Class.forName(className), name).get(null);
	}

	private static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	private static void set(String className, String name, Object value) throws Exception {
		Field f = field(Class.forName(className), name);
		if (!Modifier.isFinal(f.getModifiers())) {
			f.set(null, value);
		}
	}

	/** Runs the main looper until the condition holds; the web service answers on other threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the activity starts another one and returns that intent. */
	public static Intent waitForStarted(Activity activity) {
		final Intent[] started = new Intent[1];
		waitFor("an activity started from " + activity.getClass().getSimpleName(), () -> {
			started[0] = shadowOf(activity).getNextStartedActivity();
			return started[0] != null;
		});
		return started[0];
	}

	/** Waits until the activity starts the given screen and opens it. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = waitForStarted(from);
		while (!type.getName().equals(intent.getComponent().getClassName())) {
			intent = waitForStarted(from);
		}
		return open(type, intent);
	}

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	public static <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/**
	 * Runs the services the app has started since the last call, as the system would: an
	 * IntentService handles its intent (on this thread), others get onStartCommand. Returns how
	 * many ran.
	 */
	public static int runStartedServices() {
		int count = 0;
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<?> type = Class.forName(intent.getComponent().getClassName());
				android.app.Service service = (android.app.Service) Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().get();
				if (service instanceof android.app.IntentService) {
					java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
					handle.setAccessible(true);
					handle.invoke(service, intent);
				} else {
					service.onStartCommand(intent, 0, 1);
				}
				service.onDestroy();
			} catch (Exception e) {
				throw new AssertionError("service " + intent, e);
			}
			count++;
		}
		shadowOf(Looper.getMainLooper()).idle();
		return count;
	}

	/** Waits until a toast with this text shows. */
	public static void waitForToast(String text) {
		waitFor("toast " + text, () -> ShadowToast.showedToast(text));
	}

	public static void type(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		assertNotNull(edit);
		edit.setText(text);
	}

	/** Taps a view; as a user's taps, it is never a double click (TouchActivityManagerUtil). */
	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		click(view);
	}

	public static void click(View view) {
		try {
			set("com.vellaza.activity.util.TouchActivityManagerUtil", "lastClickTime", 0L);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login screen and opens the home screen it leads to. */
	public static MainActivity signIn(String phone, String password) {
		return open(MainActivity.class, logIn(phone, password));
	}

	/** Logs in through the login screen; returns the intent of the home screen it starts. */
	public static Intent logIn(String phone, String password) {
		VellaZaLogin login = open(VellaZaLogin.class);
		type(login, R.id.login_username, phone);
		type(login, R.id.login_password, password);
		click(login, R.id.login_submit);
		Intent home = waitForStarted(login);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		return home;
	}
}
