package com.galdaria.thrdevice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdaria.androidcommon.utilities.EngineInterfaceUtils;
import com.galdaria.thrremote.StartedApp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/*
    Stands in for the Android tablet the app runs on and its home screen's launcher: Robolectric is the
    host. It starts the app from its launcher activity with the THR-II stand-in attached (StartedApp;
    the system properties thr.connection and thr.model choose the connection and the amp), accepts the
    EULA as a new user does, waits for the editor, writes the screen to target/app-start.png, prints
    the texts on it and ends. README: "Starting the app".
*/
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land")
public class AppLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves threads running
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StartedApp started = new StartedApp();
        System.out.println("THR Remote started from its launcher activity, the amp " + System.getProperty("thr.model", "THRII30W") + " attached over " + started.connection);
        started.acceptEula();
        System.out.println("EULA accepted; connected to the amp: " + EngineInterfaceUtils.Companion.isConnectedToDevice());

        // Only the activity's own window is drawn: on a tablet the status and navigation bars come
        // from the system, not from this view, so the picture lacks them.
        View screen = started.mainActivity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen (" + screen.getWidth() + "x" + screen.getHeight() + "): " + png.getPath());
        System.out.println("Texts on the screen:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
