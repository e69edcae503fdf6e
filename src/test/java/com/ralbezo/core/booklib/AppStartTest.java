/*
 * Resolves the package's launch intent and builds the activity it names through its whole startup.
 * It then draws the window by hand at the configured screen size and checks the labels of the two
 * buttons.
 */
package com.ralbezo.core.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.activity.ChooseSexActivity;
import com.ralbezo.core.booklib.utility.DisplayUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the launcher does: the activity the manifest declares for MAIN/LAUNCHER,
 * with the API server stand-in running, and writes the screen it shows to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest extends TestBase {
    @Test
    public void launcherShowsFirstRunScreen() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // A package with no launcher activity gives a null intent, and the test fails with an
        // exception here.
        assertEquals(ChooseSexActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(ChooseSexActivity.class, launch).setup().get();

        // The qualifiers give 360 by 640 dp at xhdpi, which is 720 by 1280 pixels. The decor view
        // is measured and laid out to exactly that size before drawing.
        int width = DisplayUtil.getWidth(activity), height = DisplayUtil.getHeight(activity);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode draws real pixels, so the PNG shows the actual layout.
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Checks only that some bytes were written; the picture itself is not compared.
        assertTrue(png.length() > 0);
        assertEquals("男生", ((Button) activity.findViewById(R.id.btn_man)).getText().toString());
        assertEquals("女生", ((Button) activity.findViewById(R.id.btn_girl)).getText().toString());
    }
}
