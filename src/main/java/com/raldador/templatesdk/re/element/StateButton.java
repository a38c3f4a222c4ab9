/*
 * Button made of a horizontal row holding an image and a text, whose title, text color, background
 * and image are stored separately for normal, disabled and selected states. Each setter stores its
 * value, then refreshes the matching child view from the current state. A state without its own
 * value falls back to the NORMAL one. setEnabled and setSelected derive the current state from
 * both flags and then refresh all three parts. setState only records the state and refreshes
 * nothing.
 */
package com.raldador.templatesdk.re.element;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldador.templatesdk.util.ThemeColor;

import java.util.HashMap;
import java.util.Map;

public class StateButton extends FrameLayout {
    public enum State {
        NORMAL, DISABLED, SELECTED
    }

    /**
     * The NORMAL entry in each map acts as the fallback for the other two states.
     */
    private final Map<State, String> titleMap = new HashMap<>();
    private final Map<State, ThemeColor> textColorMap = new HashMap<>();
    private final Map<State, ThemeColor> backgroundColorMap = new HashMap<>();
    private final Map<State, Integer> imageResMap = new HashMap<>();

    private ImageView imageView;
    private TextView textView;
    private YTNELinearLayout contentView;
    private State currentState = State.NORMAL;

    private void init() {
        // The row fills the button. Background colors are painted on this row, not on the frame.
        contentView = new YTNELinearLayout(getContext(), YTNELinearLayout.Orientation.Horizontal, YTNELinearLayout.Distribution.Fill, YTNELinearLayout.Alignment.Center, 0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(params);
        addView(contentView);

        imageView = new ImageView(getContext());
        contentView.addSubview(imageView);
        textView = new TextView(getContext());
        contentView.addSubview(textView);
    }

    /**
     * No view is updated here; the new state shows only after the next setter or enabled/selected
     * change.
     */
    public void setState(State state) {
        this.currentState = state;
    }

    public State getCurrentState() {
        return currentState;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTitle(String title) {
        setTitle(title, State.NORMAL);
    }

    public void setTitle(String title, State state) {
        titleMap.put(state, title);
        updateTextViewIfNeed();
    }

    public void setTitleColor(ThemeColor color) {
        setTitleColor(color, State.NORMAL);
    }

    public void setTitleColor(ThemeColor color, State state) {
        textColorMap.put(state, color);
        updateTextViewIfNeed();
    }

    public void setBackgroundColor(ThemeColor color) {
        setBackgroundColor(color, State.NORMAL);
    }

    public void setBackgroundColor(ThemeColor color, State state) {
        backgroundColorMap.put(state, color);
        updateBackgroundColorIfNeed();
    }

    public void setImageResource(int resId) {
        setImageResource(resId, State.NORMAL);
    }

    public void setImageResource(int image, State state) {
        imageResMap.put(state, image);
        updateImageIfNeed();
    }

    /**
     * Title and color fall back independently. A title still null after the fallback clears the
     * text, while a missing color leaves the current color unchanged.
     */
    private void updateTextViewIfNeed() {
        var title = titleMap.get(currentState);
        if (currentState != State.NORMAL && title == null) {
            title = titleMap.get(State.NORMAL);
        }
        textView.setText(title);

        var textColor = textColorMap.get(currentState);
        if (currentState != State.NORMAL && textColor == null) {
            textColor = textColorMap.get(State.NORMAL);
        }
        if (textColor != null) {
            textView.setTextColor(textColor.resolveColor());
        }
    }

    private void updateBackgroundColorIfNeed() {
        // When neither the current state nor NORMAL has a color, the previous background stays.
        var color = backgroundColorMap.get(currentState);
        if (color == null && currentState != State.NORMAL) {
            color = backgroundColorMap.get(State.NORMAL);
        }
        if (color != null) {
            contentView.setBackgroundColor(color.resolveColor());
        }
    }

    private void updateImageIfNeed() {
        var image = imageResMap.get(currentState);
        if (currentState != State.NORMAL && image == null) {
            image = imageResMap.get(State.NORMAL);
        }
        if (image != null) {
            imageView.setImageResource(image);
        }
    }

    /**
     * The button tracks enabled in its own field, and isEnabled returns it. This field drives the
     * state choice below.
     */
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Repeating the same value is a no-op and skips the refresh.
        if (this.enabled == enabled) {
            return;
        }
        // The base view's flag is what stops taps and click listeners. It goes first, because the
        // base compares with isEnabled(), which reads the field below.
        super.setEnabled(enabled);
        this.enabled = enabled;
        // Disabling always wins here, while re-enabling restores SELECTED if the selected flag is
        // set.
        if (!enabled) {
            currentState = State.DISABLED;
        } else if (selected) {
            currentState = State.SELECTED;
        } else {
            currentState = State.NORMAL;
        }

        // All three parts are refreshed, because any of them may differ between the old and new
        // state.
        updateImageIfNeed();
        updateTextViewIfNeed();
        updateBackgroundColorIfNeed();
    }

    /**
     * Selection lives only in this field. isSelected and setEnabled read it.
     */
    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        // Selecting wins over disabled here. Precedence therefore depends on the last call:
        // disable then select gives SELECTED, and select then disable gives DISABLED.
        if (selected) {
            currentState = State.SELECTED;
        } else if (enabled) {
            currentState = State.NORMAL;
        } else {
            currentState = State.DISABLED;
        }

        updateImageIfNeed();
        updateTextViewIfNeed();
        updateBackgroundColorIfNeed();
    }

    /**
     * Every constructor calls init, so the child views exist before any setter dereferences them.
     */
    public StateButton(Context context) {
        super(context);
        init();
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
}
