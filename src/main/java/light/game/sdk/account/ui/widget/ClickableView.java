package light.game.sdk.account.ui.widget;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

/** A view found by name that the screens make clickable; text views can be styled as links. */
public class ClickableView {
    private final View view;

    public ClickableView(View view) {
        this.view = view;
    }

    public void setClickListener(View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public View getView() {
        return view;
    }

    /** Underlines a text view, as links are shown. */
    public void applyLinkStyle() {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setPaintFlags(text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}
