/*
 * Robolectric tests for CommonUtils' view helpers on Material widgets: uppercase input,
 * focus-driven keyboard control, icon tints that follow the layout's activated state and the
 * button's checked state, and clickability derived from listeners. JUnit creates a fresh test
 * instance per test, so each test gets its own activity, layout and button; tints are read back
 * from the drawable's internal state through reflection.
 */
package app.util

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WidgetHelpersTest {

    /**
     * Material widgets need an AppCompat theme, hence an AppCompatActivity as their context.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val layout = TextInputLayout(activity)
    private val button = CheckableImageButton(activity)

    @Test
    fun uppercaseInputCapitalisesAndCutsAtSevenCharacters() {
        val field = TextInputEditText(activity)
        CommonUtils.setUppercaseInput(field)
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, field.inputType)
        // setText runs through the field's input filters, so abc1234xyz is upper-cased and cut to
        // seven characters, giving ABC1234.
        field.setText("abc1234xyz")
        assertEquals("ABC1234", field.text.toString())
    }

    @Test
    fun focusShowsTheKeyboardAndLosingItHidesIt() {
        val edit = EditText(activity)
        val text = TextInputEditText(activity)
        // A focusable plain view gives focus somewhere to go, which drives the losing branch.
        val other = View(activity).apply { isFocusable = true }
        // The views must be in the activity's window so that requestFocus succeeds and hiding has
        // a window token.
        activity.setContentView(LinearLayout(activity).apply { addView(other); addView(edit); addView(text) })
        CommonUtils.setFocusChangeHandlerEdit(edit, InputMethodManager.SHOW_IMPLICIT)
        CommonUtils.setFocusChangeHandlerText(text, 0)
        val keyboard = shadowOf(activity.getSystemService(InputMethodManager::class.java))

        for (field in listOf(edit, text)) {
            assertTrue(field.requestFocus())
            assertTrue(keyboard.isSoftInputVisible)
            assertTrue(other.requestFocus())
            assertFalse(keyboard.isSoftInputVisible)
        }
    }

    @Test
    fun statefulTintTakesTheColourOfLayoutAndButtonState() {
        // The first matching state set wins, so checked beats activated and the empty set is the
        // fallback.
        val tints = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(android.R.attr.state_activated), intArrayOf()),
            intArrayOf(Color.GREEN, Color.BLUE, Color.RED)
        )
        button.setImageDrawable(ColorDrawable(Color.WHITE))
        CommonUtils.applyIconTint(layout, button, tints, PorterDuff.Mode.SRC_IN)
        // The stateful list is not stored as given: the icon gets a single-colour list for the
        // current state, red while neither state is on.
        assertEquals(single(Color.RED), tintOf(button.drawable).toString())

        layout.isActivated = true
        CommonUtils.applyStatefulTint(layout, button, tints)
        assertEquals(single(Color.BLUE), tintOf(button.drawable).toString())
        // Checked comes from the button and activated from the layout; with both on, green wins as
        // the first entry.
        button.isChecked = true
        CommonUtils.applyStatefulTint(layout, button, tints)
        assertEquals(single(Color.GREEN), tintOf(button.drawable).toString())
    }

    @Test
    fun plainTintListIsSetAsItIsAndMissingIconsStayMissing() {
        val blue = ColorStateList.valueOf(Color.BLUE)
        button.setImageDrawable(ColorDrawable(Color.WHITE))
        CommonUtils.applyIconTint(layout, button, blue, PorterDuff.Mode.SRC_IN)
        // A list that is not stateful is set unchanged, as the same instance.
        assertSame(blue, tintOf(button.drawable))
        // applyStatefulTint ignores a non-stateful list, so blue remains.
        CommonUtils.applyStatefulTint(layout, button, ColorStateList.valueOf(Color.RED))
        assertSame(blue, tintOf(button.drawable))

        button.setImageDrawable(null)
        // A null mode with no icon must not throw, and no icon is created.
        CommonUtils.applyIconTint(layout, button, blue, null)
        CommonUtils.applyStatefulTint(layout, button, ColorStateList.valueOf(Color.RED))
        assertNull(button.drawable)
    }

    @Test
    fun clickabilityFollowsTheListeners() {
        button.setOnClickListener {}
        CommonUtils.applyClickability(button, View.OnLongClickListener { true })
        assertClickability(focusable = true, clickable = true, longClickable = true)

        CommonUtils.applyClickability(button, null)
        assertClickability(focusable = true, clickable = true, longClickable = false)

        // setOnClickListener(null) leaves a view clickable, so the false values here come from
        // applyClickability recomputing them.
        button.setOnClickListener(null)
        CommonUtils.applyClickability(button, null)
        assertClickability(focusable = false, clickable = false, longClickable = false)

        // A long-click listener alone keeps the button focusable but neither clickable nor
        // pressable.
        CommonUtils.applyClickability(button, View.OnLongClickListener { true })
        assertClickability(focusable = true, clickable = false, longClickable = true)
    }

    private fun assertClickability(focusable: Boolean, clickable: Boolean, longClickable: Boolean) {
        assertEquals(focusable, button.isFocusable)
        assertEquals(clickable, button.isClickable)
        assertEquals(clickable, button.isPressable)
        assertEquals(longClickable, button.isLongClickable)
        // Accessibility importance follows focusability: YES when focusable and NO otherwise.
        val importance = if (focusable) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO
        assertEquals(importance, button.importantForAccessibility)
    }

    /**
     * ColorStateList does not override equals, so lists are compared by their toString.
     */
    private fun single(color: Int) = ColorStateList.valueOf(color).toString()

    /** The tint list the icon's ColorDrawable holds. */
    private fun tintOf(drawable: Drawable): ColorStateList? =
        ReflectionHelpers.getField(drawable.constantState, "mTint")
}
