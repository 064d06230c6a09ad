/*
 * Lists the user's favorite stops and lines, opens the matching arrival or line screen on tap and
 * removes a favorite on a left swipe. The activity owns the items list and hands the same instance
 * to FavoritosAdapter, so refilling it in onResume and removing from it through the adapter both
 * change what the RecyclerView shows. All favorite data lives in MyApplication.appState.favorites:
 * onResume rebuilds the list from it, and onItemSwiped toggles the entry there, removes the row
 * and saves.
 */
package com.taltaro.cityss.actividades.favoritos;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltaro.cityss.AppState;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.actividades.navigationmenu.BottomNavigationHelper;
import com.taltaro.cityss.actividades.proximaguagua.ActivityProxGuagua;
import com.taltaro.cityss.actividades.proximaparada.ActivityProxParadaFinal;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.lineasjson.favoritos.LineaFavorita;
import com.taltaro.cityss.lineasjson.favoritos.ParadaFavorita;
import com.taltaro.cityss.model.BusInfo;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.FavoritoListener;
import com.taltaro.cityss.util.DialogHelper;

import java.util.ArrayList;

public class ActivityFavoritos extends BaseLocaleActivity implements FavoritoListener, FavoritesTouchCallback.SwipeListener {

    private RecyclerView recyclerView;
    private FavoritosAdapter adapter;
    private View emptyView;

    private final ArrayList<FavoritoEntry> items = new ArrayList<>();
    private FavoritoListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favoritos);
        BottomNavigationHelper.setupBottomNavigation(this, R.id.action_bottom_mapa);

        this.listener = this;

        this.recyclerView = findViewById(R.id.listViewFavoritos);
        this.emptyView = findViewById(R.id.activityFavoritos_empty_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager( layoutManager );
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        this.recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter keeps this same list instance, so later changes to items made here reach it
        // once it is notified.
        this.adapter = new FavoritosAdapter(items, listener, this);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(adapter);

        // swipe left to remove a favourite
        FavoritesTouchCallback favoritesTouchCallback = new FavoritesTouchCallback(0, ItemTouchHelper.LEFT, this);
        // Drag directions are 0, so rows cannot be reordered; only a left swipe reaches
        // onItemSwiped.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(favoritesTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }

    @Override
    public void onDestroy() {
        this.listener = null;
        super.onDestroy();
    }

    /**********************************************************************************************/
    /** Inner events management                                                                  **/
    /**********************************************************************************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return DialogHelper.getInstance().onHomeItemSelected(item, this) || super.onOptionsItemSelected(item);
    }

    /**********************************************************************************************/
    /** START :: Protocol (FavoritoListener) Methods                                             **/
    /**********************************************************************************************/

    @Override
    public void onItemSelected(Object item, int type) {
        // type is the adapter's view type, 0 for stop rows and 1 for line rows; any other value
        // does nothing.
        switch( type ) {
            case 0: {
                    if( item instanceof ParadaFavorita ) {
                        // The stop reaches the next screen only through appState's location; the
                        // intent carries no extras.
                        BusInfo bus = MyApplication.appState.favorites.toStop((ParadaFavorita) item);
                        MyApplication.appState.setLocation(bus);

                        Intent intent = new Intent(ActivityFavoritos.this, ActivityProxGuagua.class);
                        startActivity(intent);
                    }
                }
                break;

            case 1: {
                    if( item instanceof LineaFavorita ) {
                        LineaFavorita fav = (LineaFavorita)item;

                        // The line is passed entirely through extras: commercial code, colour,
                        // line code and description.
                        Intent proxParadaIntent = new Intent(this, ActivityProxParadaFinal.class);
                        proxParadaIntent.putExtra("ComercialCodigo", fav.Comercial_Codigo);
                        proxParadaIntent.putExtra("ComercialColor", fav.Comercial_Color);
                        proxParadaIntent.putExtra("LineaCodigo",    fav.Linea_Codigo);
                        proxParadaIntent.putExtra("LineaDescrp",    fav.Linea_Descripcion);

                        startActivity(proxParadaIntent);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**********************************************************************************************/
    /** END :: Protocol (FavoritoListener) Methods                                               **/
    /**********************************************************************************************/


    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position){

        // The entry is read before removeAt shifts the list, and the current adapter position is
        // used rather than the position argument.
        FavoritoEntry entry = items.get(viewHolder.getAdapterPosition());

        if(entry.data instanceof ParadaFavorita){
            BusInfo bus = MyApplication.appState.favorites.toStop((ParadaFavorita) entry.data);
            if(null!=bus){
                // The stop is a favorite at this point, so toggling removes it from the manager;
                // the returned flag is not needed.
                MyApplication.appState.favorites.toggleParada(bus);
            }
        }
        if(entry.data instanceof LineaFavorita){
            MyApplication.appState.favorites.toggleLinea((LineaFavorita) entry.data);
        }

        // Removes the row from the shared items list and animates its removal.
        adapter.removeAt(viewHolder.getAdapterPosition());
        MyApplication.appState.saveFavorites(true);

        // Only the empty case switches views here, because a list with rows left is already
        // showing the RecyclerView.
        if( items.size() == 0 ) {
            recyclerView.setVisibility( View.GONE );
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {

        AppState appState = MyApplication.appState;
        // Favorites may not be loaded yet when this screen is the first to need them, so they are
        // loaded before the list is built.
        if( appState.favorites == null ) {
            appState.loadFavorites(this, true);
        }

        // Obtiene la lista de favoritos
        items.clear();
        // Rebuilt on every resume so that changes made on other screens appear; the order is
        // stops, then lines, then routes.
        items.addAll( MyApplication.appState.favorites.buildItems() );
        adapter.notifyDataSetChanged();

        if( items.size() == 0 ) {
            recyclerView.setVisibility( View.GONE );
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility( View.VISIBLE );
            emptyView.setVisibility(View.GONE);
        }

        super.onResume();
    }

}
