package com.quavinix.cxtx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as its users see it (not part of the test run): the server stand-in, the splash, a location
 * fix, the home page's startup; prints the texts of the screen reached and writes its picture to
 * target/start-screen.png. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(MainLoadingActivity.class).setup().get();
		giveHomeLocation();
		idle(2000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		if (GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
			// 每个版本第一次打开: 引导页, 点"立即体验"
			Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
			guide.findViewById(R.id.btnGuideStart).performClick();
			next = shadowOf(guide).getNextStartedActivity();
		}
		final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor("home page with restaurants", () -> screenText(main).contains("起送"));
		idle(500);

		System.out.println("---- screen: " + main.getClass().getSimpleName());
		for (String t : texts(main.getWindow().getDecorView())) {
			System.out.println(t);
		}
		View root = main.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/start-screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("---- picture: " + png.getAbsolutePath());
	}
}
