/*
 * Checks that ItemView binds an ItemModel's title, icon and tint colour to its views. It also
 * checks that the view reports the model's ItemClick value to its listener, but only after bind.
 * The view is built on an AppCompat-themed context.
 */
package ui.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import game.buzzbreak.tileworld.bridge.R;
import items.ItemModel;

@RunWith(RobolectricTestRunner.class)
public class ItemViewTest {

    /**
     * A one-value enum implementing ItemModel.ItemClick serves as the click value, compared by
     * identity at the end.
     */
    private enum Share implements ItemModel.ItemClick { COPY_LINK }

    @Test
    public void bindsTitleIconAndTintAndReportsTheClick() {
        Context context = new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat);
        ItemView view = new ItemView(context);
        // A one-element array lets the lambda record the click, since a lambda can capture only
        // effectively final locals.
        ItemModel.ItemClick[] reported = new ItemModel.ItemClick[1];
        // The cast picks ItemView's own listener type, which receives the click value, over
        // View.OnClickListener.
        view.setOnClickListener((ItemView.OnItemClickListener) click -> reported[0] = click);
        view.findViewById(R.id.action_icon).performClick();
        assertNull("a click before bind is ignored", reported[0]);

        view.bind(context, new ItemModel("Copy link", android.R.drawable.ic_menu_share,
                R.color.color_primary, Share.COPY_LINK));
        android.widget.TextView title = view.findViewById(R.id.action_title);
        android.widget.ImageView icon = view.findViewById(R.id.action_icon);
        assertEquals("Copy link", title.getText().toString());
        // The drawable's shadow tells which resource id created it.
        assertEquals(android.R.drawable.ic_menu_share,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(context, R.color.color_primary),
                icon.getBackgroundTintList().getDefaultColor());
        icon.performClick();
        assertSame(Share.COPY_LINK, reported[0]);
    }
}
