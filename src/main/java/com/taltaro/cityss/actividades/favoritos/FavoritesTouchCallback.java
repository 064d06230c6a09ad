package com.taltaro.cityss.actividades.favoritos;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.g;

/**
 * Swipe handler for favourite rows: only the foreground layout of stop and variant holders is
 * moved, so any background under it stays in place and shows through during the swipe.
 */
public class FavoritesTouchCallback extends g.i {

    private final FavoritesTouchCallback.SwipeListener listener;

    public interface SwipeListener {
        void onItemSwiped(RecyclerView.d0 viewHolder, int direction, int position);
    }

    FavoritesTouchCallback(int dragDirs, int swipeDirs, FavoritesTouchCallback.SwipeListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean z(RecyclerView recyclerView, RecyclerView.d0 viewHolder, RecyclerView.d0 target) {
        // Every move is accepted; the drag flags passed to the constructor decide whether dragging
        // can happen at all.
        return true;
    }

    @Override
    public void B(RecyclerView.d0 viewHolder, int actionState) {
        // The selected holder can be null when the selection ends, so it is checked before its
        // type.
        if (viewHolder != null) {
            if (viewHolder instanceof FavoritosAdapter.ParadaViewHolder) {
                RelativeLayout foreground = ((FavoritosAdapter.ParadaViewHolder) viewHolder).foreground;
                g.f.i().d(foreground);
            }
            if (viewHolder instanceof FavoritosAdapter.VarianteViewHolder) {
                RelativeLayout foreground = ((FavoritosAdapter.VarianteViewHolder) viewHolder).foreground;
                g.f.i().d(foreground);
            }
        }
    }

    @Override
    public void C(RecyclerView.d0 viewHolder, int direction) {

        // The adapter position is read at swipe time and passed on so the listener does not have
        // to look it up after the adapter changes.
        listener.onItemSwiped(viewHolder, direction, viewHolder.j());
    }


    @Override
    public void c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        if (viewHolder instanceof FavoritosAdapter.ParadaViewHolder) {
            RelativeLayout foreground = ((FavoritosAdapter.ParadaViewHolder) viewHolder).foreground;
            g.f.i().a(foreground);
        }
        if (viewHolder instanceof FavoritosAdapter.VarianteViewHolder) {
            RelativeLayout foreground = ((FavoritosAdapter.VarianteViewHolder) viewHolder).foreground;
            g.f.i().a(foreground);
        }
    }


    @Override
    public int d(int flags, int layoutDirection) {
        return super.d(flags, layoutDirection);
    }

    @Override
    public void v(Canvas c, RecyclerView recyclerView, RecyclerView.d0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (viewHolder instanceof FavoritosAdapter.ParadaViewHolder) {
            RelativeLayout foreground = ((FavoritosAdapter.ParadaViewHolder) viewHolder).foreground;
            g.f.i().c(c, recyclerView, foreground, dX, dY,
                    actionState, isCurrentlyActive);
        }
        if (viewHolder instanceof FavoritosAdapter.VarianteViewHolder) {
            RelativeLayout foreground = ((FavoritosAdapter.VarianteViewHolder) viewHolder).foreground;
            g.f.i().c(c, recyclerView, foreground, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }

    @Override
    public void w(Canvas c, RecyclerView recyclerView, RecyclerView.d0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (viewHolder instanceof FavoritosAdapter.ParadaViewHolder) {
            RelativeLayout foreground = ((FavoritosAdapter.ParadaViewHolder) viewHolder).foreground;
            g.f.i().b(c, recyclerView, foreground, dX, dY,
                    actionState, isCurrentlyActive);
        }
        if (viewHolder instanceof FavoritosAdapter.VarianteViewHolder) {
            RelativeLayout foreground = ((FavoritosAdapter.VarianteViewHolder) viewHolder).foreground;
            g.f.i().b(c, recyclerView, foreground, dX, dY,
                    actionState, isCurrentlyActive);
        }
    }
}
