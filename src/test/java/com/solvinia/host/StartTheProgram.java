/*
 * Starts the app's launcher activity under Robolectric with native graphics, then reports what it
 * shows. start() finds the launcher through the package manager and runs it from create to resume
 * with an intent that names it. It then drains the main looper so posted work runs, draws the
 * decor view into a PNG, and prints every visible, non-empty text in the view tree through
 * printTexts.
 */
package com.solvinia.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The host's part of a start: builds the manifest's launcher activity under the manifest's
 * Application, as Android does on a first start, lets its looper run, then saves a screenshot
 * (target/start.png) and prints the texts the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTheProgram {

	@Test
	public void start() throws Exception {
		// The intent is limited to this app's package, so queryIntentActivities returns only the
		// app's own launchers. The first one is taken, and an empty result would throw at get(0).
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String name = launchers.get(0).activityInfo.name;
		Class<? extends Activity> launcher = Class.forName(name).asSubclass(Activity.class);
		// The resolved class is set on that same intent, so the activity receives the
		// MAIN/LAUNCHER intent a real first start would hand it.
		main.setClassName(RuntimeEnvironment.getApplication(), name);

		Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
		// Runs the messages the activity posted during setup, so they land before the screen is
		// drawn.
		ShadowLooper.idleMainLooper();

		View root = activity.getWindow().getDecorView();
		// Math.max(1, …) keeps the bitmap at least 1x1, because createBitmap throws on a zero
		// width or height, which a view that was never laid out reports.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The start.screenshot system property overrides the default path, and mkdirs creates its
		// folder. The quality value of 100 has no effect, since PNG is lossless.
		File png = new File(System.getProperty("start.screenshot", "target/start.png"));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("Started " + name + " under " + activity.getApplication().getClass().getName());
		System.out.println("Screenshot: " + png.getAbsolutePath());
		System.out.println("Texts shown:");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// Returning on a view that is not shown also skips its whole subtree, because isShown is
		// true only when the view and all its ancestors are visible.
		if (!view.isShown()) {
			return;
		}
		// Traversal is depth-first: a text view's own text prints before its children's texts, and
		// empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
