// Stand-in for the me.ibrahimsn smooth-bottom-bar library: only the members this app calls.
package me.ibrahimsn.lib;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A row of equal-width items (icon above title) built from the menu named by app:menu. */
public class SmoothBottomBar extends LinearLayout {

    private final List<TextView> items = new ArrayList<>();
    private OnItemSelectedListener listener;

    public SmoothBottomBar(Context context) {
        this(context, null);
    }

    /**
     * Only app:menu is read here; the library's bar also takes styling attributes such as its
     * indicator, text and icon tint colors, which this stub ignores.
     */
    public SmoothBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int menuRes = 0;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("menu".equals(attrs.getAttributeName(i))) {
                    menuRes = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
        if (menuRes != 0) {
            addItems(context, menuRes);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void addItems(Context context, int menuRes) {
        Menu menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(menuRes, menu);
        int padding = Math.round(6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            TextView item = new TextView(context);
            item.setText(menuItem.getTitle());
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setCompoundDrawablePadding(padding / 2);
            item.setCompoundDrawablesWithIntrinsicBounds(null, menuItem.getIcon(), null, null);
            item.setCompoundDrawableTintList(item.getTextColors());
            final int position = i;
            item.setOnClickListener(v -> {
                select(position);
                if (listener != null) {
                    listener.onItemSelect(position);
                }
            });
            addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            items.add(item);
        }
        select(0);
    }

    private void select(int position) {
        for (int i = 0; i < items.size(); i++) {
            TextView item = items.get(i);
            boolean selected = i == position;
            item.setAlpha(selected ? 1f : 0.5f);
            item.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
