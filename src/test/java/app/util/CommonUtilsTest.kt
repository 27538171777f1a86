/*
 * Robolectric tests that fix the observable behaviour of CommonUtils' static helpers, including
 * their exact messages. The Parcel tests write fields, rewind to position 0 and read them back in
 * writing order, with readExtendedField and readItems asserting each field's header and size as
 * well as its value. Each test builds its own objects, so none relies on another's state.
 */
package app.util

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.GradientDrawable
import android.content.res.ColorStateList
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.ImageView.ScaleType
import androidx.activity.ComponentActivity
import config.ConfigHolder
import filters.DefaultFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import result.ResultFailure
import java.io.IOException
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {

    @Test
    fun onlyTheBuildsCityIsTrue() {
        val cities = CommonUtils::class.java.methods.filter {
            Modifier.isStatic(it.modifiers) && it.name.startsWith("is") && it.parameterCount == 0
        }
        assertEquals(35, cities.size)
        // Statics are invoked with a null receiver; exactly one of the 35 returns true, and a
        // non-Boolean result would fail the cast.
        assertEquals(listOf("isCuritiba"), cities.filter { it.invoke(null) as Boolean }.map { it.name })
    }

    @Test
    fun interleavesAndRejectsLengthsOffByMoreThanOne() {
        // Characters alternate starting with the first string, so a first string that is longer by
        // one supplies the last character: a, x, b, y, c.
        assertEquals("axbyc", CommonUtils.interleaveStrings("abc", "xy"))
        assertEquals("axby", CommonUtils.interleaveStrings("ab", "xy"))
        assertThrows(IllegalArgumentException::class.java) { CommonUtils.interleaveStrings("a", "xyz") }
        assertThrows(IllegalArgumentException::class.java) { CommonUtils.interleaveStrings("abc", "x") }
    }

    @Test
    fun drawableToColorStateListTakesColorDrawablesOnly() {
        assertEquals(Color.RED, CommonUtils.drawableToColorStateList(ColorDrawable(Color.RED))!!.defaultColor)
        val colors = ColorStateList.valueOf(Color.BLUE)
        assertSame(colors, CommonUtils.drawableToColorStateList(ColorStateListDrawable(colors)))
        assertNull(CommonUtils.drawableToColorStateList(GradientDrawable()))
        assertNull(CommonUtils.drawableToColorStateList(null))
    }

    @Test
    fun elementIndexMessages() {
        CommonUtils.checkElementIndex(0, 1)
        assertMessage("index (-1) must not be negative") { CommonUtils.checkElementIndex(-1, 5) }
        assertMessage("index (5) must be less than size (5)") { CommonUtils.checkElementIndex(5, 5) }
        // A negative size gives IllegalArgumentException rather than IndexOutOfBoundsException,
        // even with index 0.
        val negativeSize = assertThrows(IllegalArgumentException::class.java) { CommonUtils.checkElementIndex(0, -1) }
        assertEquals("negative size: -1", negativeSize.message)
    }

    @Test
    fun positionIndexMessages() {
        // Positions, unlike element indices, may equal the size: the range 0 to 5 in size 5
        // passes.
        CommonUtils.checkPositionIndexes(0, 5, 5)
        assertMessage("end index (1) must not be less than start index (2)") { CommonUtils.checkPositionIndexes(2, 1, 5) }
        assertMessage("start index (-1) must not be negative") { CommonUtils.checkPositionIndexes(-1, 2, 5) }
        assertMessage("end index (6) must not be greater than size (5)") { CommonUtils.checkPositionIndexes(0, 6, 5) }
        // badPositionIndex itself throws for a negative size, in the same message form as
        // checkElementIndex.
        val negativeSize = assertThrows(IllegalArgumentException::class.java) { CommonUtils.badPositionIndex(1, -2, "index") }
        assertEquals("negative size: -2", negativeSize.message)
    }

    @Test
    fun argumentAndNullChecks() {
        CommonUtils.checkArgumentWithMessage("unused", true)
        CommonUtils.checkNotNullWithMessage(Any(), "unused")
        // A null message becomes the text "null" rather than an absent message.
        assertEquals("null", assertThrows(IllegalArgumentException::class.java) {
            CommonUtils.checkArgumentWithMessage(null, false)
        }.message)
        assertEquals("no view", assertThrows(NullPointerException::class.java) {
            CommonUtils.checkNotNullWithMessage(null, "no view")
        }.message)
    }

    @Test
    fun rethrowsOnlyInterruptionsAndFatalErrors() {
        val interrupted = InterruptedException()
        // The very same instance must come back, so the helper rethrows the failure's error
        // without wrapping it.
        assertSame(interrupted, assertThrows(InterruptedException::class.java) {
            CommonUtils.rethrowIfInterrupted(ResultFailure(interrupted))
        })
        CommonUtils.rethrowIfInterrupted(ResultFailure(IOException()))
        CommonUtils.rethrowIfInterrupted(AppHelpers.completed(null))

        // Each fatal error propagates from the helper, while an ordinary IllegalStateException
        // returns normally.
        assertThrows(OutOfMemoryError::class.java) { CommonUtils.rethrowIfFatal(OutOfMemoryError()) }
        assertThrows(NoClassDefFoundError::class.java) { CommonUtils.rethrowIfFatal(NoClassDefFoundError()) }
        @Suppress("DEPRECATION")
        assertThrows(ThreadDeath::class.java) { CommonUtils.rethrowIfFatal(ThreadDeath()) }
        CommonUtils.rethrowIfFatal(IllegalStateException())
    }

    @Test
    fun scaleTypes() {
        // MATRIX never appears, and both 4 and 7 give CENTER.
        val expected = listOf(
            ScaleType.FIT_XY, ScaleType.FIT_START, ScaleType.FIT_CENTER, ScaleType.FIT_END,
            ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE, ScaleType.CENTER
        )
        assertEquals(expected, (0..7).map { CommonUtils.scaleTypeFromInt(it) })
    }

    @Test
    fun configuredBuilder() {
        // ConfigHolder has no members, so these are fixed defaults: code 26, disabled, and filter
        // DefaultFilter(0), which as a data class is compared by value.
        val builder = CommonUtils.newConfiguredBuilder(ConfigHolder())
        assertEquals(26, builder.code)
        assertEquals(false, builder.enabled)
        assertEquals(DefaultFilter(0), builder.filter)
    }

    @Test
    fun backPressedOwnerIsTheViewsTag() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val view = View(activity)
        // The activity itself is stored as a keyed tag on the view and must come back as the same
        // instance under that key.
        CommonUtils.setBackPressedOwnerTag(view, activity)
        assertSame(activity, view.getTag(2131363694))
    }

    @Test
    fun parcelFieldsCarryTheirHeaderAndSize() {
        val parcel = Parcel.obtain()
        // A string field is written with an extended header: the int 0xFFFF0000 combined with the
        // id, then a size int, then the payload.
        CommonUtils.writeStringField(parcel, 5, "hi")
        CommonUtils.writeFloatField(parcel, 3, 1.5f)
        val bundle = Bundle().apply { putInt("n", 7) }
        CommonUtils.writeBundleField(parcel, 6, bundle)
        val binder = Binder()
        CommonUtils.writeBinderField(parcel, 7, binder)
        CommonUtils.writeParcelableField(parcel, 8, Rect(1, 2, 3, 4), 0)
        parcel.setDataPosition(0)

        assertEquals("hi", readExtendedField(parcel, 5) { it.readString() })
        // The float has no size int: its single header int holds field id 3 in the low 16 bits and
        // 4, a float's byte count, in the high 16.
        assertEquals(0x00040003, parcel.readInt())
        assertEquals(1.5f, parcel.readFloat())
        assertEquals(7, readExtendedField(parcel, 6) { it.readBundle()!!.getInt("n") })
        // Read back in the same process, a strong binder is the Binder object itself, which
        // assertSame requires.
        assertSame(binder, readExtendedField(parcel, 7) { it.readStrongBinder() })
        assertEquals(Rect(1, 2, 3, 4), readExtendedField(parcel, 8) { Rect.CREATOR.createFromParcel(it) })
        // Ending exactly at the data size shows that no field wrote bytes beyond what was read.
        assertEquals(parcel.dataSize(), parcel.dataPosition())
        parcel.recycle()
    }

    @Test
    fun parcelableArraysAndListsPrefixEachItemWithItsSize() {
        val parcel = Parcel.obtain()
        // The array ends with null and the list starts with one, so a null item is checked in both
        // positions.
        CommonUtils.writeParcelableArrayField(parcel, 9, arrayOf<Parcelable?>(Rect(1, 2, 3, 4), null), 0)
        CommonUtils.writeParcelableListField(parcel, 10, listOf(null, Rect(5, 6, 7, 8)))
        parcel.setDataPosition(0)

        assertEquals(listOf(Rect(1, 2, 3, 4), null), readExtendedField(parcel, 9) { readItems(it) })
        assertEquals(listOf(null, Rect(5, 6, 7, 8)), readExtendedField(parcel, 10) { readItems(it) })
        parcel.recycle()
    }

    @Test
    fun nullFieldsWriteNothing() {
        val parcel = Parcel.obtain()
        // Every null value, whatever the field type, skips the field entirely, header included.
        CommonUtils.writeStringField(parcel, 1, null)
        CommonUtils.writeFloatField(parcel, 2, null)
        CommonUtils.writeBundleField(parcel, 3, null)
        CommonUtils.writeBinderField(parcel, 4, null)
        CommonUtils.writeParcelableField(parcel, 5, null, 0)
        CommonUtils.writeParcelableArrayField(parcel, 6, null, 0)
        CommonUtils.writeParcelableListField(parcel, 7, null)
        assertEquals(0, parcel.dataSize())
        parcel.recycle()
    }

    private fun assertMessage(message: String, check: () -> Unit) {
        assertEquals(message, assertThrows(IndexOutOfBoundsException::class.java, check).message)
    }

    /** Reads an 0xFFFF header and its size, then the field, checking that the size covers it. */
    private fun <T> readExtendedField(parcel: Parcel, fieldId: Int, read: (Parcel) -> T): T {
        // -0x10000 or fieldId sets the upper 16 bits to 0xFFFF, so field 5 is expected as
        // 0xFFFF0005, which is negative as an Int.
        assertEquals(-0x10000 or fieldId, parcel.readInt())
        val size = parcel.readInt()
        val start = parcel.dataPosition()
        val value = read(parcel)
        assertEquals(size, parcel.dataPosition() - start)
        return value
    }

    private fun readItems(parcel: Parcel): List<Rect?> = List(parcel.readInt()) {
        val size = parcel.readInt()
        // A size of 0 marks a null item with no payload; a present Rect must declare 16 bytes, its
        // four ints.
        if (size == 0) null else Rect.CREATOR.createFromParcel(parcel).also { assertEquals(16, size) }
    }
}
