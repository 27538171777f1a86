/*
 * Ties the soft keyboard to one view's focus, fetching the InputMethodManager from that view's
 * context on every change.
 */
package focus

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows the soft keyboard for the view when it gains focus, with mode as the InputMethodManager
 * flags, and hides it when the view loses focus. kind tells which setter made it (0 for an
 * EditText, 1 for a TextInputEditText); both behave alike.
 */
class FocusChangeListener(
    private val view: View,
    private val mode: Int,
    val kind: Int,
) : View.OnFocusChangeListener {

    /**
     * Works on the view given at construction, not on the view passed to this callback.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val inputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (hasFocus) {
            inputMethodManager.showSoftInput(view, mode)
        } else {
            // Hiding passes flags 0, so mode only affects showing.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
