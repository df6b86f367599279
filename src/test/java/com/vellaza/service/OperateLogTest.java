package com.vellaza.service;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.google.gson.JsonObject;
import com.vellaza.activity.util.PathUtils;
import com.vellaza.activity.util.VellaZaUtils;
import com.vellaza.standin.State;
import com.vellaza.testing.AppTestCase;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class OperateLogTest extends AppTestCase {

	@Test
	public void loggedEventsAreWrittenToTheLogAndUploadedToTheService() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// logging in records operation 0004, which the log service writes with the device's details
		logIn(STUDENT, PASSWORD);
		// The login only queues the log service; it writes nothing until this call runs it.
		runStartedServices();
		File[] logs = new File(PathUtils.ROOT_PATH_LOG).listFiles();
		assertEquals(1, logs.length);

		VellaZaUtils.uploadUserOpertion(context);
		// The upload answers on other threads, so this polls until the file is gone and the row
		// exists.
		waitFor("uploaded", () -> !logs[0].exists() && row("operations", "event", "0004") != null);
		JsonObject login = row("operations", "event", "0004");
		assertEquals(STUDENT, State.s(login, "userName"));
		// content|Android version|device id|model|ip|area, ip and area from the lookup net_ip_address names
		String[] content = State.s(login, "content").split("\\|", -1);
		// The -1 limit keeps trailing empty fields, so an empty area still counts toward six.
		assertEquals(6, content.length);
		assertEquals(STUDENT, content[0]);
		assertEquals("Android " + android.os.Build.VERSION.RELEASE, content[1]);
		assertEquals("127.0.0.1", content[4]);
		assertEquals("局域网", content[5]);
	}
}
