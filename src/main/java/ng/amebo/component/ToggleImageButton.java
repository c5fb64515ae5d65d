/*
 * An ImageButton used as a two-state toggle: its checked state is stored as the View's selected
 * state, so state_selected drawables follow it. Each click flips the state before normal click
 * handling, and setChecked reports the value to an optional listener on every call, even when it
 * has not changed.
 */
package ng.amebo.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

import ng.amebo.Attrs;
import ng.amebo.R;

public class ToggleImageButton extends ImageButton implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ToggleImageButton toggleButton, boolean isChecked);
    }

    private OnCheckedChangeListener listener;

    public ToggleImageButton(Context context) {
        // No attributes are read here, so the button starts unselected, which means unchecked.
        super(context);
    }

    public ToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public ToggleImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        // The listener is still null during construction, so this initial setChecked fires no
        // callback.
        TypedArray a = getContext().obtainStyledAttributes(attrs, Attrs.Styleable.ToggleImageButton);
        // Initial checked state from the layout attributes
        setChecked(a.getBoolean(R.styleable.ToggleImageButton_tibChecked, false));
        a.recycle();
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means click listeners already see the new checked
        // state.
        toggle();
        return super.performClick();
    }
}
