/*
 * Supplies image resource ids from items to a RecyclerView, showing each in an inflated
 * CarouselElementBinding. The item count is the size of genreIcons, not of items, so items must
 * hold at least that many ids. Binding sets the root layout width and the image only after
 * setItemWidth has been called.
 */
package jp.co.dalratix.emi.dtx402touch.Control;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.data.catalog.AppDataLists;
import app.ui.binding.CarouselElementBinding;

import java.util.List;

public final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailHolder> {
    /**
     * Read by position, up to itemCount, in onBindViewHolder.
     */
    private final List<Integer> items;
    private int itemCount;

    private RelativeLayout boundLayout = null;
    private boolean hasWidth = false;
    private int itemWidth = 0;

    public ThumbnailAdapter(List<Integer> items) {
        // The count is fixed when the adapter is constructed; later changes to genreIcons or items
        // do not change it.
        itemCount = AppDataLists.IconLists.genreIcons.size();
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    // Width感知
    public void setItemWidth(int width){
        // A width of 0 becomes 10 px; every other value, including a negative one, is stored as
        // given.
        if (width == 0 ) {
            width = 10;
        }
        itemWidth = width;
        hasWidth = true;
    }



    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {

        // Width感知
        boundLayout = holder.binding.rootLayout;
        // 変更したメンバーに値を設定
        if (hasWidth) {
            // Only the width is changed; the height from the inflated layout is kept. Before a
            // width is set, holders keep the image from inflation.
            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) boundLayout.getLayoutParams();
            layoutParams.width = itemWidth;
            boundLayout.setLayoutParams(layoutParams);
            holder.binding.itemImage.setImageResource(items.get(position));
        }
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailHolder(CarouselElementBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    // The carousel screens size their items by the carousel zone's height.
    public void setItemHeight(int height){
        // The height passed in becomes the item width.
        setItemWidth(height);
    }
}
