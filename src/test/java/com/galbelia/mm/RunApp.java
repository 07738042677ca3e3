package com.galbelia.mm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Runs the app from its launcher in its host (`mvn test -Dtest=RunApp`): the backend replacement
 * runs in-process (AppTest), the device gives a fix in Beijing, and the manifest's launcher activity
 * starts; the guide is paged through and the located city picked until the main screen shows. It
 * prints each screen and saves a picture of the main screen to target/run-app.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp extends AppTest {

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StartScreensTest.feedFix(39.9042, 116.4074, "北京市");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(intent);
        while (!(screen instanceof MainActivity)) {
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            if (screen instanceof ActivityGuide) {
                ViewPager pager = screen.findViewById(R.id.guide_pager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                screen.findViewById(R.id.guide_start).performClick();
            } else if (screen instanceof ActivityCity) {
                ListView list = StartScreensTest.cityList((ActivityCity) screen);
                list.performItemClick(null, 1, 0); // the located city
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            screen = start(shadowOf(screen).getNextStartedActivity());
        }
        FragmentTabHost tabs = screen.findViewById(android.R.id.tabhost);
        long until = System.currentTimeMillis() + 2000; // the home lists and their pictures
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/run-app.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown: MainActivity, tab " + tabs.getCurrentTabTag() + "; picture: " + png.getAbsolutePath());
        assertTrue(picture.getPixel(5, 5) != picture.getPixel(root.getWidth() / 2, root.getHeight() - 5));
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }
}
