package camera

import android.hardware.camera2.CameraAccessException

/** A camera's characteristics could not be read; the CameraAccessException is its cause. */
class CameraReaderException(cause: CameraAccessException) : Exception(cause)
