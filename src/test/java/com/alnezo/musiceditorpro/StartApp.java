/*
 * Builds the activity step by step and idles the looper. It then walks the view tree depth-first
 * in child order, printing each shown TextView, and renders the decor view into a PNG.
 */
package com.alnezo.musiceditorpro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start run, not a test: Robolectric, the host here, starts MainActivity with the MediaStore
 * stand-in registered, prints the texts of the main screen and writes its screenshot to
 * target/main-screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// visible() attaches the window so the decor view gets a measured size. Without it, width
		// and height stay 0 and createBitmap throws IllegalArgumentException.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class)
				.create().start().resume().visible().get();
		// Runs the layout and drawing work that was posted while the activity started.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		// The canvas gets real pixels only because the class runs in NATIVE graphics mode.
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, which is the project root under mvn.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/main-screen.png");
	}

	private static void printTexts(View view) {
		// isShown also checks ancestors, so text inside a hidden ViewGroup is skipped even though
		// that group is still walked.
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
