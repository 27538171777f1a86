/*
 * Collects stateless static helpers for an Android app. They cover build-target city checks
 * against a fixed constant, index and argument validation that throws with formatted messages, and
 * tinting and clickability of text-field icons. Others handle bitmap downsampling, camera lookup,
 * and writing tagged fields into a Parcel. The Parcel writers share one layout: each field starts
 * with an int carrying its id, and beginParcelHeader and finishParcelHeader bracket
 * variable-length data so its byte length is backfilled after the data is written. The index
 * checks delegate message text to badPositionIndex and AppHelpers.formatMessage.
 */
package app.util

import encoding.ValueEncoder
import encoders.EncodingErrors
import encoders.ValueEncoderRegistry
import result.ResultFailure
import result.ResultSuccess
import result.ResultWrapper
import callbacks.NotificationCallback
import config.ConfigHolder
import encoded.EncodedValue
import filters.DefaultFilter
import focus.FocusChangeListener
import formats.MessageFormats
import requests.RequestBuilder
import camera.CameraCharacteristicsReader
import camera.CameraReaderException
import delegation.DelegationTask
import contracts.Encodable

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.hardware.camera2.CameraCharacteristics
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.activity.OnBackPressedDispatcherOwner
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat

import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import java.util.Arrays

@Suppress("unused")
abstract class CommonUtils : Encodable {

    companion object {

        // City this build was made for
        private const val CITY = "curitiba"

        /**
         * Each check compares the fixed CITY constant with a literal, so with the value shown only
         * isCuritiba returns true; changing CITY switches which single check is true, and a value
         * matching no literal makes all of them false.
         */
        @JvmStatic fun isIntegraufrj(): Boolean = CITY == "integraufrj"
        @JvmStatic fun isMarica(): Boolean = CITY == "marica"
        @JvmStatic fun isBicicletar(): Boolean = CITY == "bicicletar"
        @JvmStatic fun isBikebh(): Boolean = CITY == "bikebh"
        @JvmStatic fun isBikeniteroi(): Boolean = CITY == "bikeniteroi"
        @JvmStatic fun isBikes(): Boolean = CITY == "bikes"
        @JvmStatic fun isBikesanja(): Boolean = CITY == "bikesanja"
        @JvmStatic fun isBikesantos(): Boolean = CITY == "bikesantos"
        @JvmStatic fun isBikesjc(): Boolean = CITY == "bikesjc"
        @JvmStatic fun isBikevitoria(): Boolean = CITY == "bikevitoria"
        @JvmStatic fun isBraganca(): Boolean = CITY == "braganca"
        @JvmStatic fun isCaraguatatuba(): Boolean = CITY == "caraguatatuba"
        @JvmStatic fun isCaruaru(): Boolean = CITY == "caruaru"
        @JvmStatic fun isCrato(): Boolean = CITY == "crato"
        @JvmStatic fun isCuritiba(): Boolean = CITY == "curitiba"
        @JvmStatic fun isFortaleza(): Boolean = CITY == "fortaleza"
        @JvmStatic fun isMobfacil(): Boolean = CITY == "mobfacil"
        @JvmStatic fun isPelotas(): Boolean = CITY == "pelotas"
        @JvmStatic fun isPesqueira(): Boolean = CITY == "pesqueira"
        @JvmStatic fun isPetrolina(): Boolean = CITY == "petrolina"
        @JvmStatic fun isRecife(): Boolean = CITY == "recife"
        @JvmStatic fun isRioBranco(): Boolean = CITY == "riobranco"
        @JvmStatic fun isSantos(): Boolean = CITY == "santos"
        @JvmStatic fun isSaoJoseDosCampos(): Boolean = CITY == "saojosedoscampos"
        @JvmStatic fun isUfjf(): Boolean = CITY == "ufjf"
        @JvmStatic fun isZaebarbalha(): Boolean = CITY == "zaebarbalha"
        @JvmStatic fun isZaearacaju(): Boolean = CITY == "zaearacaju"
        @JvmStatic fun isZaebarueri(): Boolean = CITY == "zaebarueri"
        @JvmStatic fun isZaebarretos(): Boolean = CITY == "zaebarretos"
        @JvmStatic fun isZaecamacari(): Boolean = CITY == "zaecamacari"
        @JvmStatic fun isZaefozdoiguacu(): Boolean = CITY == "zaefozdoiguacu"
        @JvmStatic fun isZaepalmares(): Boolean = CITY == "zaepalmares"
        @JvmStatic fun isZaepiracicaba(): Boolean = CITY == "zaepiracicaba"
        @JvmStatic fun isZaeserra(): Boolean = CITY == "zaeserra"
        @JvmStatic fun isZaepelotas(): Boolean = CITY == "zaepelotas"

        /**
         * @param a String of the same length as @param b or 1 char longer
         */
        @JvmStatic
        fun interleaveStrings(a: String, b: String): String {
            // Accepts only a.length == b.length or a.length == b.length + 1; for example lengths 3
            // and 2 pass, while lengths 2 and 3, or 4 and 2, throw.
            if (a.length - b.length < 0 || a.length - b.length > 1) {
                throw IllegalArgumentException("Invalid input received")
            }

            val combinedString = StringBuilder(a.length + b.length)

            // Takes a[i] then b[i] for each index; when a is one longer, the last pass finds no
            // b[i] and appends only a's final char, so "abc" and "de" give "adbec".
            for (i in a.indices) {
                combinedString.append(a[i])
                if (b.length > i) {
                    combinedString.append(b[i])
                }
            }

            return combinedString.toString()
        }

        @JvmStatic
        fun drawableToColorStateList(drawable: Drawable?): ColorStateList? {
            if (drawable is ColorDrawable) {
                return ColorStateList.valueOf(drawable.color)
            }

            // ColorStateListDrawable exists only from API 29 (Q), so the version check guards the
            // type test; any other drawable type, or null, yields null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && drawable is ColorStateListDrawable) {
                return drawable.colorStateList
            }

            return null
        }

        @JvmStatic
        fun setUppercaseInput(editText: TextInputEditText) {
            // Set upper case input
            editText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
            // Set max length
            val maxLength = 7
            // These filters replace any already set on the field; AllCaps upper-cases typed or
            // pasted text even when the keyboard ignores the caps flag, and LengthFilter cuts
            // input at seven characters.
            editText.setFilters(arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(maxLength)))
        }

        @JvmStatic
        fun setFocusChangeHandlerEdit(view: EditText, mode: Int) {
            // Differs from setFocusChangeHandlerText only in the third constructor argument, 0
            // here and 1 there.
            view.onFocusChangeListener = FocusChangeListener(view, mode, 0)
        }

        @JvmStatic
        fun setFocusChangeHandlerText(view: TextInputEditText, mode: Int) {
            view.onFocusChangeListener = FocusChangeListener(view, mode, 1)
        }

        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            // Valid indexes run from 0 until size, so with size 3 both 3 and -1 fail. A negative
            // size is noticed only when the index is non-negative, and then
            // IllegalArgumentException escapes instead of IndexOutOfBoundsException.
            if (index < 0 || index >= size) {
                throw IndexOutOfBoundsException(
                    if (index >= 0) {
                        if (size < 0) {
                            throw IllegalArgumentException(MessageFormats.concat(size, "negative size: "))
                        }

                        AppHelpers.formatMessage("%s (%s) must be less than size (%s)", "index", index, size)
                    } else {
                        AppHelpers.formatMessage("%s (%s) must not be negative", "index", index)
                    }
                )
            }
        }

        @JvmStatic
        fun checkPositionIndexes(startIndex: Int, endIndex: Int, size: Int) {
            // A valid range satisfies 0 <= start <= end <= size, so an empty range with start ==
            // end passes, and so does end == size.
            if (startIndex < 0 || endIndex < startIndex || endIndex > size) {
                throw IndexOutOfBoundsException(
                    if (startIndex in 0..size) {
                        if (endIndex in 0..size) AppHelpers.formatMessage(
                            "end index (%s) must not be less than start index (%s)",
                            endIndex,
                            startIndex
                        ) else badPositionIndex(
                            endIndex,
                            size,
                            "end index"
                        )
                    } else {
                        badPositionIndex(
                            startIndex,
                            size,
                            "start index"
                        )
                    }
                )
            }
        }

        @JvmStatic
        fun checkArgumentWithMessage(message: String?, isTrue: Boolean) {
            // message.toString() turns a null message into the text "null" rather than failing.
            if (!isTrue) {
                throw IllegalArgumentException(message.toString())
            }
        }

        @JvmStatic
        fun checkNotNullWithMessage(reference: Any?, message: String) {
            if (reference == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * Tints the drawables of the passed CheckableImageButton with the color provided, following the
         * current drawable state of the TextInputLayout
         */
        @JvmStatic
        fun applyIconTint(
            textInputLayout: TextInputLayout,
            iconView: CheckableImageButton,
            iconTintList: ColorStateList?,
            iconTintMode: PorterDuff.Mode?,
        ) {
            // wrap plus mutate gives a drawable whose tint can change without affecting other
            // drawables that share the same resource state.
            var icon = iconView.drawable
            if (icon != null) {
                icon = DrawableCompat.wrap(icon).mutate()
                // A stateful list is resolved once against the layout's state followed by the
                // button's state. The single resulting color is set as a fixed tint, so the icon
                // reflects the layout's state even though the icon is not part of the layout's own
                // state.
                if (iconTintList != null && iconTintList.isStateful) {
                    val layoutState = textInputLayout.drawableState
                    val iconState = iconView.drawableState
                    // copyOf extends the layout state with room for the icon's state, and
                    // arraycopy then fills that room after the layout entries.
                    val newState = Arrays.copyOf(layoutState, layoutState.size + iconState.size)
                    System.arraycopy(iconState, 0, newState, layoutState.size, iconState.size)
                    DrawableCompat.setTintList(
                        icon,
                        ColorStateList.valueOf(iconTintList.getColorForState(newState, iconTintList.defaultColor))
                    )
                } else {
                    // A non-stateful list is applied as is, and a null list clears any tint.
                    DrawableCompat.setTintList(icon, iconTintList)
                }

                if (iconTintMode != null) {
                    DrawableCompat.setTintMode(icon, iconTintMode)
                }
            }

            // wrap may return a new object, and the view is updated only when it did; a null icon
            // equals the view's null drawable, so nothing is set then.
            if (iconView.drawable !== icon) {
                iconView.setImageDrawable(icon)
            }
        }

        /**
         * Re-tints the icon of the passed CheckableImageButton for the combined drawable state of the
         * TextInputLayout and the button, when the tint list is stateful
         */
        @JvmStatic
        fun applyStatefulTint(
            textInputLayout: TextInputLayout,
            iconView: CheckableImageButton,
            iconTintList: ColorStateList?,
        ) {
            val icon = iconView.drawable

            // Unlike applyIconTint, this does nothing for a null or non-stateful tint list and
            // sets no tint mode; when the conditions hold, the view's drawable is always replaced
            // with the newly tinted one.
            if (iconView.drawable != null && iconTintList != null && iconTintList.isStateful) {
                val layoutState = textInputLayout.drawableState
                val iconState = iconView.drawableState
                val newState = Arrays.copyOf(layoutState, layoutState.size + iconState.size)
                System.arraycopy(iconState, 0, newState, layoutState.size, iconState.size)
                val newColor = iconTintList.getColorForState(newState, iconTintList.defaultColor)
                val newIcon = DrawableCompat.wrap(icon).mutate()
                DrawableCompat.setTintList(newIcon, ColorStateList.valueOf(newColor))
                iconView.setImageDrawable(newIcon)
            }
        }

        @JvmStatic
        fun applyClickability(
            iconView: CheckableImageButton,
            onLongClickListener: View.OnLongClickListener?,
        ) {
            // Clickability follows whether a click listener is already attached to the view, so
            // that listener has to be set before this call; focusability and accessibility
            // importance follow either kind of listener.
            val clickable = ViewCompat.hasOnClickListeners(iconView)
            val hasOnLongClickListener = onLongClickListener != null
            val shouldBeFocusable = clickable || hasOnLongClickListener
            iconView.setFocusable(shouldBeFocusable)
            iconView.setClickable(clickable)
            iconView.isPressable = clickable
            iconView.isLongClickable = hasOnLongClickListener
            ViewCompat.setImportantForAccessibility(
                iconView,
                if (shouldBeFocusable) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO
            )
        }

        // Fails when no encoder is registered for the value's class
        @JvmStatic
        fun encodeValue(
            registry: ValueEncoderRegistry,
            encoder: ValueEncoder,
            value: Any
        ): EncodedValue {
            // A null result from the registry means no encoder matched. The name falls back to the
            // class's toString because simpleName is null for anonymous classes.
            return registry.encodedValueFor(encoder, value)
                ?: EncodingErrors.failUnregisteredSubclass(
                    value::class.simpleName ?: value::class.toString(),
                    registry.baseClass()
                )
        }

        @JvmStatic
        fun rethrowIfInterrupted(result: ResultWrapper<*>) {
            // Only a failure whose error is an InterruptedException is rethrown; other failures
            // and all successes return normally, leaving them to the caller.
            val error = when (result) {
                is ResultFailure -> result.error
                is ResultSuccess -> null
            }

            if (error != null && error is InterruptedException) {
                throw error
            }
        }

        /**
         * Decodes a bitmap from a path, scaled down by powers of two
         * when it is larger than 400 px
         *
         * @return the bitmap decoded, null if it could not be decoded
         */
        @JvmStatic
        fun decodeSampledBitmap(path: String): Bitmap? {
            // First decode with inJustDecodeBounds=true to check dimensions
            return BitmapFactory.Options().run {
                // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight
                // and allocates no pixels; the same Options object is then reused for the real
                // decode.
                inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, this)

                // Calculate inSampleSize
                inSampleSize = calculateInSampleSize(outWidth, outHeight)

                // Decode bitmap with inSampleSize set
                inJustDecodeBounds = false

                // Returns null when the file cannot be decoded; otherwise each side is divided by
                // the power-of-two sample size.
                BitmapFactory.decodeFile(path, this)
            }
        }

        private fun calculateInSampleSize(
            width: Int,
            height: Int,
            maxHeight: Int = 400,
            maxWidth: Int = 400,
        ): Int {
            // Example: 1600 wide by 1200 high halves to 800 and 600. Both 800/1 and 600/1 are at
            // least 400, so the size becomes 2. Then 600/2 = 300 stops the loop, giving 2 and an
            // 800 by 600 bitmap.
            var inSampleSize = 1

            // An image within 400 on both sides keeps 1, as does one where only a single side
            // exceeds its limit by less than double. The loop stops once either halved side would
            // drop below its limit.
            if (height > maxHeight || width > maxWidth) {
                val halfHeight: Int = height / 2
                val halfWidth: Int = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // halved height and width at least as large as the requested height and width.
                while (halfHeight / inSampleSize >= maxHeight && halfWidth / inSampleSize >= maxWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        @JvmStatic
        fun Context.initNotificationDelegation() {
            // The stored preference short-circuits the whole setup; this method reads it but does
            // not write it.
            if (AppHelpers.getPreferences(this).getBoolean("proxy_notification_initialized", false)) {
                return
            }

            // A boolean in the app's manifest metadata decides delegation; when the key is absent,
            // or the package lookup throws NameNotFoundException, the value defaults to true.
            val delegateToFirebase = try {
                val appContext = applicationContext
                val metadata = appContext.packageManager
                    ?.getApplicationInfo(
                        appContext.packageName,
                        PackageManager.GET_META_DATA
                    )
                    ?.metaData
                if (metadata?.containsKey("firebase_messaging_notification_delegation_enabled") == true) {
                    metadata.getBoolean("firebase_messaging_notification_delegation_enabled")
                } else {
                    true
                }
            } catch (e: PackageManager.NameNotFoundException) {
                true
            }

            // The delegation task runs only on Android 10 (Q) and later; older versions call
            // AppHelpers.completed(null) instead and run no task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DelegationTask(
                    this,
                    delegateToFirebase,
                    NotificationCallback()
                ).run()
            } else {
                AppHelpers.completed(null)
            }
        }

        @JvmStatic
        fun scaleTypeFromInt(value: Int): ImageView.ScaleType {
            // Values 0 to 3, 5 and 6 map to specific types; 4 and every other value, negatives
            // included, fall back to CENTER.
            return when (value) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }
        }

        @JvmStatic
        @Throws(CameraReaderException::class)
        fun findCameraIdByLensFacing(
            reader: CameraCharacteristicsReader,
            lensFacing: Int?,
            availableCameras: List<String>,
        ): String? {
            // A null facing returns null without reading any camera characteristics.
            if (lensFacing == null) {
                return null
            }

            var cameraId: String? = null

            // Only ids "0" and "1" are considered, and both must be listed. Back facing is matched
            // only against "0" and front only against "1", so a device whose back camera is "1"
            // yields null, as does any other facing value. Reading characteristics may throw
            // CameraReaderException.
            if (availableCameras.contains("0") && availableCameras.contains("1")) {
                if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    if (reader.characteristicsFor("0").get(CameraCharacteristics.LENS_FACING) ==
                        CameraCharacteristics.LENS_FACING_BACK) {
                        cameraId = "0"
                    }
                } else if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    if (reader.characteristicsFor("1").get(CameraCharacteristics.LENS_FACING) ==
                        CameraCharacteristics.LENS_FACING_FRONT) {
                        cameraId = "1"
                    }
                }
            }

            return cameraId
        }

        @JvmStatic
        fun newConfiguredBuilder(configHolder: ConfigHolder): RequestBuilder {
            val builder = RequestBuilder(26, false)
            // The builder's filter is replaced with DefaultFilter(0) before the builder is
            // returned.
            builder.filter = DefaultFilter(0)
            return builder
        }

        @JvmStatic
        fun setBackPressedOwnerTag(view: View, backPressedOwner: OnBackPressedDispatcherOwner) {
            // View tag id under which the back-pressed dispatcher owner is kept
            view.setTag(2131363694, backPressedOwner)
        }

        @JvmStatic
        fun badPositionIndex(index: Int, size: Int, desc: String): String? {
            return when {
                // The negative-index branch is checked first, so index -1 with size -1 yields a
                // message rather than the size exception.
                index < 0 -> {
                    AppHelpers.formatMessage("%s (%s) must not be negative", desc, index)
                }
                size < 0 -> {
                    throw IllegalArgumentException(MessageFormats.concat(size, "negative size: "))
                }
                else -> {
                    AppHelpers.formatMessage(
                        "%s (%s) must not be greater than size (%s)", desc, index, size
                    )
                }
            }
        }

        /**
         * Start operating on the field fieldId. The [finishParcelHeader] method must be
         * called when the field data has been written.
         *
         * @param parcel The parcel to write the header to.
         * @param fieldId The field id of the field to write the data to.
         * @return An integer that can be passed to [finishParcelHeader].
         */
        @JvmStatic
        fun beginParcelHeader(parcel: Parcel, fieldId: Int): Int {
            // The first int keeps fieldId in the low 16 bits and sets every high bit, where the
            // short writeTagAndSize form would store the size; the second int is a zero
            // placeholder for the data length.
            parcel.writeInt(-0x10000 or fieldId)
            parcel.writeInt(0)
            // The returned position lies just past the placeholder, where the field's data begins,
            // and must be handed unchanged to finishParcelHeader.
            return parcel.dataPosition()
        }

        @JvmStatic
        fun finishParcelHeader(parcel: Parcel, start: Int) {
            val end = parcel.dataPosition()
            // start - 4 is the placeholder written by beginParcelHeader. For example, start 108
            // with data ending at 140 writes 32 at position 104, then moves the cursor back to 140
            // so later writes append.
            parcel.setDataPosition(start - 4)
            parcel.writeInt(end - start)
            parcel.setDataPosition(end)
        }

        @JvmStatic
        fun writeBundleField(parcel: Parcel, fieldId: Int, bundle: Bundle?) {
            if (bundle != null) {
                // A null bundle writes nothing, not even a header, so the field is absent; the
                // binder, parcelable, string and float writers behave the same way.
                val start = beginParcelHeader(parcel, fieldId)
                parcel.writeBundle(bundle)
                finishParcelHeader(parcel, start)
            }
        }

        @JvmStatic
        fun writeFloatField(parcel: Parcel, fieldId: Int, value: Float?) {
            if (value == null) {
                return
            }
            // Fixed-size values use the one-int header: for field 3, 3 or (4 shl 16) gives 262147,
            // followed by the four float bytes.
            writeTagAndSize(parcel, fieldId, Float.SIZE_BYTES)
            parcel.writeFloat(value)
        }

        @JvmStatic
        fun writeBinderField(parcel: Parcel, fieldId: Int, binder: IBinder?) {
            if (binder != null) {
                val start = beginParcelHeader(parcel, fieldId)
                parcel.writeStrongBinder(binder)
                finishParcelHeader(parcel, start)
            }
        }

        @JvmStatic
        fun writeParcelableField(parcel: Parcel, fieldId: Int, value: Parcelable?, flags: Int) {
            if (value != null) {
                val start = beginParcelHeader(parcel, fieldId)
                value.writeToParcel(parcel, flags)
                finishParcelHeader(parcel, start)
            }
        }

        @JvmStatic
        fun writeStringField(parcel: Parcel, fieldId: Int, field: String?) {
            if (field != null) {
                val start = beginParcelHeader(parcel, fieldId)
                parcel.writeString(field)
                finishParcelHeader(parcel, start)
            }
        }

        @JvmStatic
        fun writeParcelableArrayField(
            parcel: Parcel,
            fieldId: Int,
            array: Array<Parcelable?>?,
            flags: Int
        ) {
            if (array == null) {
                return
            }
            val start = beginParcelHeader(parcel, fieldId)
            val length = array.size
            // Inside the field comes the element count, then for each element either 0 for null or
            // an int with the element's byte length followed by its data.
            parcel.writeInt(length)
            for (i in 0 until length) {
                val item = array[i]
                if (item == null) {
                    parcel.writeInt(0)
                } else {
                    val sizePosition = parcel.dataPosition()
                    // The 1 is a placeholder overwritten by the element's byte length once it is
                    // known; for an element that writes 12 bytes the int becomes 12.
                    parcel.writeInt(1)
                    val itemStart = parcel.dataPosition()
                    item.writeToParcel(parcel, flags)
                    val itemEnd = parcel.dataPosition()
                    parcel.setDataPosition(sizePosition)
                    parcel.writeInt(itemEnd - itemStart)
                    parcel.setDataPosition(itemEnd)
                }
            }
            finishParcelHeader(parcel, start)
        }

        @JvmStatic
        fun writeParcelableListField(parcel: Parcel, fieldId: Int, list: List<Parcelable?>?) {
            if (list == null) {
                return
            }
            val start = beginParcelHeader(parcel, fieldId)
            val length = list.size
            parcel.writeInt(length)
            for (i in 0 until length) {
                val item = list[i]
                if (item == null) {
                    parcel.writeInt(0)
                } else {
                    val sizePosition = parcel.dataPosition()
                    parcel.writeInt(1)
                    val itemStart = parcel.dataPosition()
                    // Elements are written with flags 0, whereas the array writer passes the
                    // caller's flags through.
                    item.writeToParcel(parcel, 0)
                    val itemEnd = parcel.dataPosition()
                    parcel.setDataPosition(sizePosition)
                    parcel.writeInt(itemEnd - itemStart)
                    parcel.setDataPosition(itemEnd)
                }
            }
            finishParcelHeader(parcel, start)
        }

        /**
         * Writes a field header with the field id in the low 16 bits and the
         * size of the data in the high 16 bits.
         *
         * @param parcel The parcel to write the tag and the size to
         * @param fieldId The field identifier of the header
         * @param size The size of data you are going to write
         */
        @JvmStatic
        fun writeTagAndSize(parcel: Parcel, fieldId: Int, size: Int) {
            // Example: field 2 with size 8 gives 2 or 524288 = 524290. The size has to fit in 16
            // bits, and fieldId has to stay below the high half, or the two values overlap.
            parcel.writeInt(fieldId or (size shl 16))
        }

        /**
         * Only VirtualMachineError, ThreadDeath and LinkageError propagate; every other Throwable
         * returns normally, so the caller can handle it.
         */
        @JvmStatic
        fun rethrowIfFatal(t: Throwable) {
            // A VirtualMachineError means the VM is broken
            if (t is VirtualMachineError){
                throw t
            }

            //Thrown by threads when they are aborted
            if (t is ThreadDeath) {
                throw t
            }

            // A LinkageError means a class could not be loaded or linked
            if (t is LinkageError) throw t

            //Any other Throwable should be treated as non fatal
        }
    }
}
