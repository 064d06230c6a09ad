/*
 * Lets a favorites row be swiped while only its foreground layout moves, then reports the finished
 * swipe to a listener. For `ParadaViewHolder` and `VarianteViewHolder` it takes the `foreground`
 * `RelativeLayout` and passes it to the default UI util, in turn, for selection, drawing,
 * drawing-over and reset. Views behind the foreground stay in place and are uncovered as it
 * slides. Any other holder type gets no visual handling from these overrides. The swipe itself is
 * passed on with the holder's adapter position, and the listener decides what happens to the item.
 */
package com.taltaro.cityss.actividades.favoritos;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

public class FavoritesTouchCallback extends ItemTouchHelper.SimpleCallback {

    /**
     * Receives every completed swipe from `onSwiped`; it is set once in the constructor and called
     * without a null check.
     */
    private final FavoritesTouchCallback.SwipeListener listener;

    public interface SwipeListener {
        void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }

    /**
     * The `dragDirs` and `swipeDirs` values are `ItemTouchHelper` direction flags, passed straight
     * to `SimpleCallback`, which reports them as the allowed movements.
     */
    FavoritesTouchCallback(int dragDirs, int swipeDirs, FavoritesTouchCallback.SwipeListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Reports any move as accepted without changing adapter data.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // `ItemTouchHelper` passes a null holder when a drag or swipe ends, so there is nothing to
        // select then.
        if (viewHolder != null) {
            if (viewHolder instanceof FavoritosAdapter.ParadaViewHolder) {
                RelativeLayout foreground = ((FavoritosAdapter.ParadaViewHolder) viewHolder).foreground;
                // Selecting the foreground instead of the whole item view keeps the selection
                // handling on the layer that slides.
                ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foreground);
            }
            if (viewHolder instanceof FavoritosAdapter.VarianteViewHolder) {
                RelativeLayout foreground = ((FavoritosAdapter.VarianteViewHolder) viewHolder).foreground;
                ItemTouchHelper.Callback.getDefaultUIUtil().onSelected(foreground);
            }
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // `getAdapterPosition` can return `RecyclerView.NO_POSITION` (-1) if the holder is no
        // longer bound; that value reaches the listener unchanged.
        listener.onItemSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }


    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof FavoritosAdapter.ParadaViewHolder) {
            RelativeLayout foreground = ((FavoritosAdapter.ParadaViewHolder) viewHolder).foreground;
            // Resets the translation left on the foreground after a swipe ends or is cancelled, so
            // a recycled row does not reappear shifted.
            ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foreground);
        }
        if (viewHolder instanceof FavoritosAdapter.VarianteViewHolder) {
            RelativeLayout foreground = ((FavoritosAdapter.VarianteViewHolder) viewHolder).foreground;
            ItemTouchHelper.Callback.getDefaultUIUtil().clearView(foreground);
        }
    }


    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Delegates unchanged to the base conversion of relative (start/end) flags into absolute
        // left/right directions.
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (viewHolder instanceof FavoritosAdapter.ParadaViewHolder) {
            RelativeLayout foreground = ((FavoritosAdapter.ParadaViewHolder) viewHolder).foreground;
            // Translates only the foreground by `dX` and `dY`, so the row's background views show
            // through as the swipe progresses.
            ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foreground, dX, dY,
                    actionState, isCurrentlyActive);
        }
        if (viewHolder instanceof FavoritosAdapter.VarianteViewHolder) {
            RelativeLayout foreground = ((FavoritosAdapter.VarianteViewHolder) viewHolder).foreground;
            ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, foreground, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (viewHolder instanceof FavoritosAdapter.ParadaViewHolder) {
            RelativeLayout foreground = ((FavoritosAdapter.ParadaViewHolder) viewHolder).foreground;
            // Draw-over pass for the same foreground, matching the `onChildDraw` handling so both
            // passes act on one view.
            ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, foreground, dX, dY,
                    actionState, isCurrentlyActive);
        }
        if (viewHolder instanceof FavoritosAdapter.VarianteViewHolder) {
            RelativeLayout foreground = ((FavoritosAdapter.VarianteViewHolder) viewHolder).foreground;
            ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(c, recyclerView, foreground, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }
}
