// A stand-in for the colour picker's view (the picker library is not served here): a row of colour
// swatches; a tap selects that colour and tells the colour-changed, then the colour-selected listeners.
package b.c.a;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends LinearLayout {
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    private final List<d_2> changedListeners = new ArrayList<>();
    private final List<e_2> selectedListeners = new ArrayList<>();
    private int selectedColor = Color.BLACK;

    public ColorPickerView(Context context) {
        super(context);
        for (int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> setSelectedColor(color));
            addView(swatch, new LayoutParams(0, 120, 1));
        }
    }

    public void addOnColorChangedListener(d_2 listener) {
        changedListeners.add(listener);
    }

    public void addOnColorSelectedListener(e_2 listener) {
        selectedListeners.add(listener);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        for (d_2 listener : changedListeners) {
            listener.a(color);
        }
        for (e_2 listener : selectedListeners) {
            listener.a(color);
        }
    }
}
