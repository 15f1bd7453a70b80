/*
 * Static pass-throughs that set a SupportMenuItem's content description or tooltip text and return
 * the MenuItem that call returns.
 */
package ui.menu;

import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;

public abstract class MenuItemHelper {

    public static MenuItem setContentDescription(SupportMenuItem menuItem, CharSequence text) {
        return menuItem.setContentDescription(text);
    }

    public static MenuItem setTooltipText(SupportMenuItem menuItem, CharSequence text) {
        return menuItem.setTooltipText(text);
    }
}
