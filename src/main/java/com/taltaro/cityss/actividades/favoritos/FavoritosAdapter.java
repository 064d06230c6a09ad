/*
 * Binds the favorites list to RecyclerView rows, using one row layout for stops and another for
 * lines. Each entry's FavoritoType becomes a view type (0 for a stop, 1 for a line, -1 otherwise),
 * which picks the ViewHolder in onCreateViewHolder and the binding in onBindViewHolder. Taps
 * report the entry's data and view type to the FavoritoListener, and removals go through removeAt,
 * which edits the list shared with the activity.
 */
package com.taltaro.cityss.actividades.favoritos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltaro.cityss.actividades.mapa.MapMarkerLoader;
import com.taltaro.cityss.lineasjson.favoritos.LineaFavorita;
import com.taltaro.cityss.lineasjson.favoritos.ParadaFavorita;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.ColorUtils;
import com.taltaro.cityss.util.FavoritoListener;

import java.util.ArrayList;

class FavoritosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;

    /**
     * Same list instance that the activity fills; the adapter changes it only in removeAt.
     */
    private final ArrayList<FavoritoEntry> items;
    private final FavoritoListener listener;


    FavoritosAdapter(ArrayList<FavoritoEntry> items, FavoritoListener listener, Context context) {
        super();
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int id) {
        // Returns the position itself, so an id follows the row's place in the list rather than
        // the favorite.
        return id;
    }

    @Override
    public int getItemViewType(int position) {
        FavoritoEntry entry = items.get(position);
        switch (entry.type){
            case Parada:
                return 0;
            case Linea:
                return 1;
            // Route entries fall here and get type -1.
            default:
                return -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the holder's view type, which matches the entry at this position because
        // RecyclerView created the holder for that type.
        switch( holder.getItemViewType() ) {
            case 0:
                ParadaViewHolder paradaView = (ParadaViewHolder)holder;
                // The instanceof check leaves the name and icon unset when the data has another
                // type, while the click listener is still attached below.
                if( items.get(position).data instanceof ParadaFavorita) {
                    ParadaFavorita fav = (ParadaFavorita)items.get(position).data;
                    paradaView.nombre.setText( fav.getNombreParada() );

                    MapMarkerLoader.loadMarkerIcon(paradaView.imagen, fav.getCodigoParada(), context);

                }

                // A new listener is attached on every bind and replaces the previous one.
                paradaView.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A row being removed has no position any more.
                        if( listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION )
                            listener.onItemSelected(items.get(holder.getAdapterPosition()).data, holder.getItemViewType() );
                    }

                });

                break;

            case 1:
                VarianteViewHolder varianteView = (VarianteViewHolder) holder;
                if( items.get(position).data instanceof LineaFavorita) {
                    LineaFavorita fav = (LineaFavorita)items.get(position).data;
                    varianteView.texto.setText( fav.Linea_Descripcion );
                    varianteView.numero.setText( fav.Comercial_Codigo );
                    // Comercial_Color is stored without the leading hash, so for example "E30613"
                    // becomes "#E30613" before parsing.
                    varianteView.fondo.setBackgroundColor(ColorUtils.parseColor("#"+fav.Comercial_Color));
                    varianteView.fondoNumero.setBackgroundColor(ColorUtils.parseColor("#"+fav.Comercial_Color));

                }

                varianteView.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same guard as for stops: the position is read at click time, since
                        // removals can shift the list after binding.
                        if( listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION )
                            listener.onItemSelected( items.get(holder.getAdapterPosition()).data, holder.getItemViewType() );
                    }
                });

                break;

            default:
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        switch( type ) {
            case 0: {
                holder = new ParadaViewHolder(LayoutInflater.from(context).inflate(R.layout.filafavoritoparada_cityss, parent, false));
            }   break;

            case 1: {
                holder = new VarianteViewHolder(LayoutInflater.from(context).inflate(R.layout.filafavoritovariante, parent, false));
            }   break;
        }

        // Any type other than 0 or 1, such as -1 for routes, gets a stop row; onBindViewHolder
        // leaves that row unfilled and without a click listener.
        if( holder == null )
            holder = new ParadaViewHolder(LayoutInflater.from(context).inflate(R.layout.filafavoritoparada_cityss, parent, false));

        return holder;
    }

    /**
     * Changes the activity's items list directly, then tells RecyclerView that this single row
     * went away, so it animates the removal instead of redrawing everything.
     */
    void removeAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }


    /**********************************************************************************************/
    /** RecyclerView.ViewHolder Classes                                                          **/
    /**********************************************************************************************/


    static class VarianteViewHolder extends RecyclerView.ViewHolder {
        final TextView numero;
        final TextView texto;
        final RelativeLayout fondoNumero;
        final RelativeLayout foreground;
        final RelativeLayout fondo;

        VarianteViewHolder(View item) {
            super(item);
            this.texto = item.findViewById(R.id.filaFavoritoVariante_TextViewTexto);
            this.numero = item.findViewById(R.id.filaFavoritoVariante_TextViewNumero);
            this.fondoNumero = item.findViewById(R.id.filaFavoritoVariante_fondoNumero);
            this.foreground = item.findViewById(R.id.view_foreground);
            this.fondo = item.findViewById(R.id.filaFavoritoVariante_Fondo);
        }
    }



    static class ParadaViewHolder extends RecyclerView.ViewHolder {
        final TextView nombre;
        final ImageView imagen;
        final RelativeLayout foreground;

        ParadaViewHolder(View item) {
            super(item);
            this.nombre = item.findViewById(R.id.filaFavoritoParadaTextViewNombre);
            this.imagen = item.findViewById(R.id.filaFavoritoParadaImageViewParada);
            this.foreground = item.findViewById(R.id.view_foreground);
        }
    }


}
