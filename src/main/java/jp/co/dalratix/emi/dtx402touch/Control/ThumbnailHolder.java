/*
 * Keeps the CarouselElementBinding so ThumbnailAdapter can reach the root layout and the image
 * view.
 */
package jp.co.dalratix.emi.dtx402touch.Control;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.CarouselElementBinding;

class ThumbnailHolder extends RecyclerView.ViewHolder {
    final CarouselElementBinding binding;

    ThumbnailHolder(CarouselElementBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
