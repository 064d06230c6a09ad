/*
 * Builds and shows the detail screen for one experience. onCreate reads the experience id and an
 * optional list of nearby ids from the fragment arguments, looks the experience up in
 * ExperienciaCache and turns each of its dayList ids into a cell item taken from
 * TransitData.expeditions, stored under consecutive grid positions in itemsByPosition.
 * onCreateView then fills the price header, attaches an adapter that reads that same map, and
 * opens ActivityExperienciasDetalle for the tapped cell. The Fragment lifecycle runs onCreate
 * before onCreateView, so the map is always filled before the grid reads it.
 */
package com.taltaro.cityss.actividades.experiencias;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltaro.cityss.DebugFlags;
import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.lineasjson.JsonCityData;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one experience from ExperienciaCache: a header with title and adult and child prices, then
 * a grid with one cell per entry of its dayList that has complete expedition data.
 */
public class ExperienciaDetailFragment extends Fragment {


    /**
     * Per-cell data built in onCreate from one expedition's JSON; it is a different type from
     * ExperienciaCache.ExperienciaItem, which holds the whole experience shown in the header.
     */
    class ExperienciaItem {
        String code;
        Bitmap image;
        String imageUrl;
        String title;
        String type; // 1 -> included, 0 -> offer
        /**
         * True when the code appears in the nearby ids passed as arguments; it stays false when no
         * such list was given.
         */
        boolean nearby;
    }



    /**
     * Stays null unless the arguments carry "ExperienciasCercanas"; while it is null, no cell is
     * marked as nearby.
     */
    private ArrayList<String> nearbyExperienceIds = null;
    /**
     * Null when no "item_id" argument was given or the id is not in ExperienciaCache; onCreateView
     * then leaves the header unfilled and sets no adapter.
     */
    private ExperienciaCache.ExperienciaItem experience;
    /**
     * Keyed by grid position as a string, so the adapter and the click listener look items up by
     * it. dayList entries whose expedition data is missing or incomplete get no cell.
     */
    private final Map<String, ExperienciaItem> itemsByPosition = new HashMap<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( getArguments() != null )
        {
            if( getArguments().containsKey("ExperienciasCercanas") ) {
                nearbyExperienceIds = getArguments().getStringArrayList("ExperienciasCercanas");
            }

            if(getArguments().containsKey("item_id")){
                String itemId = getArguments().getString("item_id");
                experience = ExperienciaCache.itemsById.get(itemId);
                // Cleared before rebuilding so that a repeated onCreate starts the positions again
                // at "0".
                itemsByPosition.clear();

                if( experience != null ) {
                    // A JSONException skips only its own entry; the entries after it still get
                    // their items.
                    for(int i = 0; i< experience.dayList.length; i++) {
                        try {
                            String stringId = experience.dayList[i];
                            JSONObject data = TransitData.expeditions.get(stringId);

                            ExperienciaItem item = new ExperienciaItem();

                            // With dayList [a, b, c] and b absent from TransitData.expeditions, a
                            // gets key "0" and c gets "1", so grid position 1 shows c.
                            if( data != null ) {
                                // A missing "id" throws JSONException here and drops the entry.
                                item.code = data.getString("id");

                                item.image = null;
                                if( data.has("img") ) {
                                    item.imageUrl = data.getString("img");
                                    // An image is looked up only when the shared image cache has
                                    // content; otherwise the cell image stays null.
                                    if (TransitData.images.size() > 0)
                                        item.image = TransitData.images.get(item.imageUrl);
                                }

                                // Without "tipo" the cell counts as included ("1"); only "0" later
                                // shows the offer label.
                                item.type = data.has("tipo") ? data.getString("tipo") : "1";

                                // Falls back to the "exp_banner" image when the expedition has no
                                // "img" or its URL is not in the cache.
                                if (item.image == null && TransitData.images.size() > 0)
                                    item.image = TransitData.images.get("exp_banner");

                                if (nearbyExperienceIds != null) {
                                    item.nearby = nearbyExperienceIds.contains(item.code);
                                }

                                JSONArray titles = data.getJSONArray("d");
                                // Takes the first text of "d" in the current language. A missing
                                // "d" throws and skips this entry.
                                item.title = JsonCityData.getTextosIdiomaActual(titles).getString(0);

                                // Stored last, after every getter that can throw, so a failing
                                // entry never takes a position and the keys stay "0" to "n-1" in
                                // order.
                                itemsByPosition.put(String.valueOf(itemsByPosition.size()), item);
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.experiencia_detail,container,false);
        GridView grid = view.findViewById(R.id.expDetalleGridView);

        // Without an experience the grid gets no adapter and stays empty, but the click listener
        // and the buy button are still set up.
        if( experience != null ) {
            TextView title = view.findViewById(R.id.expDetalleCabeceraTitulo);
            title.setText(experience.title);

            TextView adultTitle = view.findViewById(R.id.expDetalleCabeceraDesde);
            adultTitle.setText(getString(R.string.adulto));

            TextView childTitle = view.findViewById(R.id.expDetalleCabeceraNino);
            childTitle.setText(getString(R.string.nino));

            SpannableString smaller = DialogHelper.getInstance().makeDecimalSmaller(String.format(getString(R.string.expPrecio), experience.adultPrice), 0.5f);
            TextView price = view.findViewById(R.id.expDetalleCabeceraEuros);
            price.setText(smaller);

            smaller = DialogHelper.getInstance().makeDecimalSmaller(String.format(getString(R.string.expPrecio), experience.childPrice), 0.75f);
            price = view.findViewById(R.id.expDetalleCabeceraNinoEuros);
            price.setText(smaller);

            // The adapter reads itemsByPosition, which onCreate has already filled for this
            // experience.
            grid.setAdapter(new ExperienciaCellAdapter( getActivity(), experience ));
        }

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Grid positions match the string keys because onCreate numbered the items
                // consecutively from "0".
                ExperienciaItem item = itemsByPosition.get( String.valueOf(position) );
                if( item != null ) {

                    Intent intent = new Intent(getActivity(), ActivityExperienciasDetalle.class );
                    intent.putExtra("ExpDetalleCodigo", item.code );
                    intent.putExtra("ExpDetalleTitulo", item.title );

                    // getActivity() returns null once the fragment is detached, so the start is
                    // skipped when a click arrives after that.
                    Activity activity = getActivity();
                    if( activity != null )
                        activity.startActivity(intent);
                }
            }
        });

        // The button is searched inside the inflated view, because that view is not yet attached
        // to the activity while onCreateView runs.
        if(DebugFlags.profileOff)
            TicketButtons.showBuyButtonInView(view, getActivity());

        return view;
    }


    /** show details **/
    private class ExperienciaCellAdapter extends BaseAdapter {

        private final Activity activity;
        final ExperienciaCache.ExperienciaItem experience;

        ExperienciaCellAdapter(Activity activity, ExperienciaCache.ExperienciaItem experience)
        {
            this.activity = activity;
            this.experience = experience;
        }

        @Override
        public int getCount() {
            // One cell for each stored item.
            return itemsByPosition.size();
        }

        @Override
        public Object getItem(int position) {
            return itemsByPosition.get( String.valueOf(position) );
        }

        /**
         * Each item code must parse as a long; a non-numeric "id" makes this throw
         * NumberFormatException.
         */
        @Override
        public long getItemId(int position) {
            ExperienciaItem item = (ExperienciaItem)getItem(position);
            return Long.parseLong(item.code);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Recycled cell views are reused; every field is set again below, so nothing from the
            // previous item stays visible.
            if( view == null ) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(R.layout.experiencia_detalle_celda, parent, false);
            }

            TextView title = view.findViewById(R.id.expDetalleCellTitulo);
            ImageView image = view.findViewById(R.id.expDetalleCellImage);
            ImageView icon  = view.findViewById(R.id.expDetalleCellIconCercano);
            TextView included = view.findViewById(R.id.expDetalleCellIncluido);

            ExperienciaItem item = (ExperienciaItem)getItem(position);
            title.setText(item.title);
            // INVISIBLE rather than GONE keeps the icon's space in the layout for every cell.
            icon.setVisibility(item.nearby?View.VISIBLE:View.INVISIBLE);
            image.setImageBitmap(item.image);

            // Any type other than "0", including unexpected values, shows the included label.
            included.setText( item.type.equals("0") ? activity.getString(R.string.oferta) : activity.getString(R.string.incluido) );

            return view;
        }
    }


}
