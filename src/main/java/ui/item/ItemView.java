/*
 * Row view that inflates an action layout into itself and fills it from an ItemModel in bind. Taps
 * on the icon are forwarded to a listener as the model's click value.
 */
package ui.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.ui.binding.ActionLayoutBinding;
import items.ItemModel;

public class ItemView extends LinearLayout {
    private ActionLayoutBinding binding;
    /**
     * Stays null until bind is called.
     */
    private ItemModel item;

    public ItemView(Context context) {
        super(context);
        inflate(context);
    }

    private void inflate(Context context) {
        // Passing this with attachToRoot true adds the inflated layout as a child of this view.
        this.binding = ActionLayoutBinding.inflate(LayoutInflater.from(context), this, true);
    }

    private void onItemClicked(OnItemClickListener onItemClickListener, View view) {
        // The model is read at tap time, so a later bind changes what a click reports. Taps that
        // arrive before any bind are ignored.
        ItemModel model = this.item;
        if (model != null) {
            onItemClickListener.onClick(model.getClick());
        }
    }

    public void bind(Context context, ItemModel model) {
        this.item = model;
        this.binding.actionTitle.setText(model.getTitle());
        this.binding.actionIcon.setImageResource(model.getIconRes());
        // The color resource is resolved against the given context and applied as the icon's
        // background tint.
        this.binding.actionIcon.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, model.getColorRes())));
    }

    /**
     * This is an overload, not an override of View.setOnClickListener. Only the icon gets the
     * listener, and calling this again replaces the previous one.
     */
    public void setOnClickListener(OnItemClickListener onItemClickListener) {
        this.binding.actionIcon.setOnClickListener(view -> onItemClicked(onItemClickListener, view));
    }

    public interface OnItemClickListener {
        void onClick(ItemModel.ItemClick click);
    }
}
