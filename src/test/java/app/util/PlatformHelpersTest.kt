/*
 * Robolectric tests for CommonUtils helpers that touch platform services: encoding values through
 * ValueEncoderRegistry, sampled bitmap decoding from files, one-time notification delegation
 * driven by manifest meta-data and the preferences flag, and camera lookup by lens facing. All
 * tests share the Robolectric application and its NotificationManager; the Shape classes,
 * addCamera and decodedSize are their fixtures.
 */
package app.util

import android.app.NotificationManager
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import app.util.CommonUtils.Companion.initNotificationDelegation
import camera.CameraCharacteristicsReader
import encoded.EncodedValue
import encoders.ValueEncoderRegistry
import encoding.ValueEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowCameraCharacteristics
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlatformHelpersTest {

    private val context = RuntimeEnvironment.getApplication()
    private val notifications = context.getSystemService(NotificationManager::class.java)!!

    /**
     * Shape is open so the subclasses can extend it; only Triangle and Square get registered,
     * leaving Pentagon for the error path.
     */
    open class Shape(val sides: Int)
    class Triangle : Shape(3)
    class Square : Shape(4)
    class Pentagon : Shape(5)

    @Test
    fun encodesRegisteredSubclassesAndNamesUnregisteredOnes() {
        val registry = ValueEncoderRegistry(Shape::class, mapOf(Triangle::class to "triangle", Square::class to "square"))
        val encoder = ValueEncoder { "sides=" + (it as Shape).sides }
        assertEquals(EncodedValue("triangle", "sides=3"), CommonUtils.encodeValue(registry, encoder, Triangle()))
        assertEquals(EncodedValue("square", "sides=4"), CommonUtils.encodeValue(registry, encoder, Square()))
        /**
         * For an unregistered class, encodeValue throws instead of passing on the registry's null.
         */
        val error = assertThrows(IllegalArgumentException::class.java) {
            CommonUtils.encodeValue(registry, encoder, Pentagon())
        }
        /**
         * The message text doubles as the assertion message, so a failure prints what was actually
         * thrown.
         */
        assertTrue(error.message!!, error.message!!.contains("Pentagon") && error.message!!.contains("Shape"))
    }

    @Test
    fun decodesImagesHalvedPastFourHundredPixels() {
        // A 1600 by 1200 image comes back at exactly half size, while 300 by 200 stays at full
        // size.
        assertEquals(800 to 600, decodedSize(1600, 1200))
        assertEquals(300 to 200, decodedSize(300, 200))
        // Disallowing invalid image data makes Robolectric fail on the text file, so the helper
        // returns null.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val notAnImage = File.createTempFile("text", ".png").apply { writeText("not an image") }
        assertNull(CommonUtils.decodeSampledBitmap(notAnImage.path))
    }

    @Test
    fun notificationDelegationIsSetOnceAndRecorded() {
        // With no meta-data, delegation counts as enabled, so the first call installs the Google
        // Play services delegate and records the flag.
        context.initNotificationDelegation()
        assertEquals("com.google.android.gms", notifications.notificationDelegate)
        assertTrue(AppHelpers.getPreferences(context).getBoolean("proxy_notification_initialized", false))

        // Once the flag is recorded, a second call leaves another package's delegate in place.
        notifications.notificationDelegate = "other.delegate"
        context.initNotificationDelegation()
        assertEquals("other.delegate", notifications.notificationDelegate)
    }

    @Test
    fun disabledDelegationClearsOnlyGooglePlayServices() {
        // Meta-data set to false sends the run down the disabled branch.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo!!.metaData =
            Bundle().apply { putBoolean("firebase_messaging_notification_delegation_enabled", false) }
        notifications.notificationDelegate = "com.google.android.gms"
        context.initNotificationDelegation()
        assertNull(notifications.notificationDelegate)

        // Clearing preferences removes the flag recorded by the first call; without this, the
        // second call would be skipped and prove nothing.
        AppHelpers.getPreferences(context).edit().clear().commit()
        notifications.notificationDelegate = "other.delegate"
        context.initNotificationDelegation()
        assertEquals("other.delegate", notifications.notificationDelegate)
    }

    @Test
    fun findsCameraIdsByLensFacing() {
        val cameraManager = context.getSystemService(CameraManager::class.java)!!
        addCamera(cameraManager, "0", CameraCharacteristics.LENS_FACING_BACK)
        addCamera(cameraManager, "1", CameraCharacteristics.LENS_FACING_FRONT)
        val reader = CameraCharacteristicsReader(cameraManager)
        val both = listOf("0", "1")

        assertEquals("0", CommonUtils.findCameraIdByLensFacing(reader, CameraCharacteristics.LENS_FACING_BACK, both))
        assertEquals("1", CommonUtils.findCameraIdByLensFacing(reader, CameraCharacteristics.LENS_FACING_FRONT, both))
        assertNull(CommonUtils.findCameraIdByLensFacing(reader, CameraCharacteristics.LENS_FACING_EXTERNAL, both))
        assertNull(CommonUtils.findCameraIdByLensFacing(reader, null, both))
        // Even though camera 0 faces back, a list holding only "0" gives null.
        assertNull(CommonUtils.findCameraIdByLensFacing(reader, CameraCharacteristics.LENS_FACING_BACK, listOf("0")))
    }

    private fun addCamera(cameraManager: CameraManager, id: String, lensFacing: Int) {
        // CameraCharacteristics has no public constructor, so Robolectric's shadow builds one with
        // the wanted lens facing.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, lensFacing)
        shadowOf(cameraManager).addCamera(id, characteristics)
    }

    private fun decodedSize(width: Int, height: Int): Pair<Int, Int> {
        val file = File.createTempFile("image", ".png")
        file.outputStream().use {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val bitmap = CommonUtils.decodeSampledBitmap(file.path)!!
        return bitmap.width to bitmap.height
    }
}
