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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.vellaza.R;
import com.vellaza.activity.MainActivity;
import com.vellaza.activity.login.VellaZaLogin;
import com.vellaza.activity.space.myprofile.profilesetup.LocationItemsActivity;
import com.vellaza.standin.StandInServer;
import com.vellaza.standin.State;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
		// the billing stand-ins answer unpaid unless a test says paid
		PayTask.resultStatusForTests = "6001";
		WXAPIFactory.payErrCodeForTests = -2;
	}

	/** Requests still under way when a test ends are cancelled, so that no answer reaches the next test. */
	@After
	public void cancelRequests() throws Exception {
		resetStatics();
	}

	/**
	 * The app keeps singletons in static fields, which outlive one test's application here: each
	 * test starts with them empty, as a new process would.
	 */
	protected static void resetStatics() throws Exception {
		Object queue = get("com.vellaza.volley.VellaZaQequest", "instance");
		if (queue != null) {
			Object requestQueue = get(queue, "requestQueue");
			if (requestQueue != null) {
				((com.android.volley.RequestQueue) requestQueue).cancelAll(request -> true);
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

	protected static void set(String className, String name, Object value) throws Exception {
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

	/** Waits until the activity starts another one and returns that intent (the latest one not yet taken). */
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

	/** Taps the view and opens the screen it starts. */
	public static <T extends Activity> T follow(Activity from, int id, Class<T> type) {
		click(from, id);
		return follow(from, type);
	}

	/** Hands the result of a finished screen back to the screen that started it for a result. */
	public static void returnResult(Activity from, Activity started) {
		shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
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

	/** Waits until the app starts a service of this type (with this handleType unless null) and returns its intent. */
	public static Intent waitForService(Class<?> type, String handleType) {
		final Intent[] found = new Intent[1];
		waitFor("service " + type.getSimpleName(), () -> {
			Intent i;
			while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (type.getName().equals(i.getComponent().getClassName()) && (handleType == null || handleType.equals(i.getStringExtra("handleType")))) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Stops the stand-in service, so requests fail while the phone is online; the next test starts a new one. */
	public static void serviceDown() {
		server.stop();
		server = null;
	}

	/** Adds a row (JSON) to a table of the stand-in service. */
	public static void seed(String table, String json) {
		synchronized (server) {
			server.state().table(table).add(JsonParser.parseString(json));
		}
	}

	/** Sets the student's learning coins on the stand-in service. */
	public static void coins(String money) {
		synchronized (server) {
			server.state().find("users", "userID", "1").addProperty("money", money);
		}
	}

	/** Copies of the stand-in service's rows whose fields equal the values (field, value, ...), read under its lock. */
	public static List<JsonObject> rows(String table, String... fieldValues) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		synchronized (server) {
			for (JsonElement element : server.state().table(table)) {
				boolean match = true;
				for (int k = 0; k < fieldValues.length; k += 2) {
					match &= fieldValues[k + 1].equals(State.s(element.getAsJsonObject(), fieldValues[k]));
				}
				if (match) {
					rows.add(element.getAsJsonObject().deepCopy());
				}
			}
		}
		return rows;
	}

	/** The first of those rows, or null. */
	public static JsonObject row(String table, String... fieldValues) {
		List<JsonObject> rows = rows(table, fieldValues);
		return rows.isEmpty() ? null : rows.get(0);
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

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps a row of a list or grid, as a finger on that row would. */
	public static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until a shown row of the list has this text in its TextView textId, and taps that row. */
	public static void clickRow(AdapterView<?> list, int textId, String text) {
		waitFor("row " + text, () -> shownRow(list, textId, text) != null);
		View row = shownRow(list, textId, text);
		int at = list.getPositionForView(row);
		list.performItemClick(row, at, at);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View shownRow(AdapterView<?> list, int textId, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(textId);
			if (view != null && view.getText().toString().contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Opens a place level (LocationItemsActivity) from the screen's row, picks the entry with this name and hands it back. */
	public static void pick(Activity screen, int row, String name) {
		click(screen, row);
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		// taken off the started screens too, so that waitForStarted does not find it later
		shadowOf(screen).getNextStartedActivity();
		LocationItemsActivity items = open(LocationItemsActivity.class, request.intent);
		clickRow((ListView) items.findViewById(R.id.profile_location_list), R.id.profile_location_datarow_name, name);
		returnResult(screen, items);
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

	/** Signs in with PASSWORD and taps a tab of the home screen (R.id.rbFour: the person space). */
	public static MainActivity signIn(String phone, int tab) {
		MainActivity home = signIn(phone, PASSWORD);
		click(home, tab);
		return home;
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
