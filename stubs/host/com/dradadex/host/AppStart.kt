/*
 * Stand-in for the Android device that hosts the app: Robolectric runs MainActivity here, against
 * the backend stand-in on 127.0.0.1, and saves what the screen shows as target/app-start.png.
 * Run by the README's start command; it is not one of the tests.
 */
package com.dradadex.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.dradadex.ai.MainActivity
import com.dradadex.backend.BackendStandIn
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val backend = BackendStandIn().start()
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.SETTINGS, 0).edit()
                .putString(MainActivity.BACKEND_ORIGIN, backend.origin).commit()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val screen = activity.window.decorView
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val png = File("target/app-start.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("MainActivity is showing; screen saved as ${png.absolutePath}")
        } finally {
            backend.stop()
        }
    }
}
