/*
 * Walks the app from its launcher activity through the screens it opens, one after another, and
 * prints what each screen shows. Devices from the start.devices property are saved first. Each
 * screen is built and resumed, and the services it started are created or re-started. The main
 * looper and background threads then get time to settle before the screen's texts and picture are
 * taken. The next screen is the next activity intent that the screen started. The walk stops after
 * five screens, or when no further activity is started.
 */
package hsl.p2pipcam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the test suite): launches the manifest's launcher activity as
 * Android would, follows each screen it hands over to, and prints every screen's class and visible texts,
 * with a PNG of it under target/screens/. The services a screen starts are started too.
 * -Dstart.devices=ID:name:password,... saves those devices first, as if they had been added before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// With the property unset, split gives one empty entry, which the empty-ID check skips.
		for (String entry : System.getProperty("start.devices", "").split(",")) {
			// Adding "::" and keeping trailing empty fields guarantees at least three fields. For
			// example, "CAM1" becomes ["CAM1", "", ""], so the name falls back to the ID and the
			// password is empty.
			String[] f = (entry + "::").split(":", -1);
			if (!f[0].isEmpty()) {
				hsl.p2pipcam.bean.DeviceModel model = new hsl.p2pipcam.bean.DeviceModel();
				model.setDevID(f[0]);
				model.setDevName(f[1].isEmpty() ? f[0] : f[1]);
				model.setUsername("admin");
				model.setPassword(f[2]);
				hsl.p2pipcam.store.DeviceDao.getInstance(app).saveDevice(model);
			}
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
		// The first activity that answers MAIN/LAUNCHER for this package is taken as the start
		// screen.
		String name = found.get(0).activityInfo.name;
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("The launcher " + name + " is not built yet (README: Not yet built).");
			return;
		}
		Intent intent = new Intent(launch).setClassName(app, name);
		// Started services are kept by class name across screens, so a later screen reuses the
		// instance an earlier one created.
		java.util.Map<String, ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
		for (int screen = 0; screen < 5 && intent != null; screen++) {
			// setup runs create, start, postCreate and resume, as a real launch does.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			Activity activity = controller.get();
			for (Intent service; (service = Shadows.shadowOf(activity).getNextStartedService()) != null;) {
				// as on Android, a service that runs already is only handed the new start
				String serviceName = service.getComponent().getClassName();
				if (!services.containsKey(serviceName)) {
					services.put(serviceName, Robolectric.buildService(Class.forName(serviceName).asSubclass(android.app.Service.class),
							service).create());
				}
				services.get(serviceName).withIntent(service).startCommand(0, 1);
			}
			// The 30 rounds move the main looper's clock on by 3 s in all. The 50 ms real sleeps
			// give background threads time to post their results.
			for (int i = 0; i < 30; i++) {
				ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
				Thread.sleep(50);
			}
			show(activity, screen);
			// Started intents are taken in order, and those whose component is not an activity (a
			// service, for example) are skipped.
			intent = Shadows.shadowOf(activity).getNextStartedActivity();
			while (intent != null && intent.getComponent() != null && !isActivity(intent)) {
				intent = Shadows.shadowOf(activity).getNextStartedActivity();
			}
			// An implicit intent has no component, so the walk stops there, just as it does when
			// nothing was started.
			if (intent == null || intent.getComponent() == null) {
				break;
			}
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		}
	}

	private static boolean isActivity(Intent intent) {
		try {
			return Activity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	private static void show(Activity activity, int index) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("Screen " + activity.getClass().getName() + ":" + texts);
		// Bitmap.createBitmap refuses a width or height of zero, so a root that was never laid out
		// is drawn on a 1x1 bitmap.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The screen's index leads the file name, so the pictures sort in the order they were
		// visited.
		File out = new File("target/screens", index + "_" + activity.getClass().getSimpleName() + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("  picture: " + out.getPath());
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not shown hides its whole subtree, so nothing under it is collected.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are visited depth-first, so texts appear in the order of the layout tree.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
