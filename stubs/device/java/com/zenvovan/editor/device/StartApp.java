// Stands in for launching the app on a phone: `mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
package com.zenvovan.editor.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import com.zenvovan.editor.activity.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Unlike a launch on a phone, it runs MainActivity once under Robolectric on a 360 by 640 dp xhdpi
 * screen, draws its window to target/home.png and prints that path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        Device.makeVideo(new File(root, "Movies/sample_clip_1.mp4"), 6, true);
        Device.makeVideo(new File(root, "Movies/sample_clip_2.mp4"), 4, true);
        Device.makeMusic(new File(root, "Music/sample_tune.mp3"), 8);
        Device.install();

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idleUntil(() -> false, 1000);

        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File png = new File("target/home.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png.getAbsolutePath());
    }
}
