/*
 * Wraps CameraManager's characteristics lookup so callers deal with one checked exception from
 * this package.
 */
package camera

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

/** Reads the characteristics of the cameras a CameraManager knows. */
class CameraCharacteristicsReader(private val cameraManager: CameraManager) {

    @Throws(CameraReaderException::class)
    fun characteristicsFor(cameraId: String): CameraCharacteristics {
        try {
            return cameraManager.getCameraCharacteristics(cameraId)
        } catch (e: CameraAccessException) {
            // Only CameraAccessException is converted; any other exception from the lookup passes
            // through unchanged.
            throw CameraReaderException(e)
        }
    }
}
