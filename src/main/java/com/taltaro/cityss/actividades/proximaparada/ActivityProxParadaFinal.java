/*
 * Builds a LineaFavorita from the intent extras and shows its code, over its colour, and its
 * description. It then fetches the line's stops for the "UltimoLat"/"UltimoLon" coordinates and
 * lists them, with the active stop in bold and its marker visible. The star shows whether
 * appState.favorites holds the line, and a tap toggles and saves it. A progress dialog covers the
 * request. A network error, or a response that parses to null, shows the communication error
 * dialog.
 */
package com.taltaro.cityss.actividades.proximaparada;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltaro.cityss.MyApplication;
import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.lineasjson.Convert_lineasjson2lineas;
import com.taltaro.cityss.lineasjson.favoritos.LineaFavorita;
import com.taltaro.cityss.lineasjson.obtenerlineasdetallepos.Parada;
import com.taltaro.cityss.network.ApiUrls;
import com.taltaro.cityss.network.JsonGetRequest;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.ColorUtils;
import com.taltaro.cityss.util.DialogHelper;

import org.json.JSONObject;

import java.util.List;

/**
 * The stops of one line, opened with the line's extras, the active stop marked; the star keeps the
 * line among the favourites.
 */
public class ActivityProxParadaFinal extends BaseLocaleActivity {

    /**
     * Filled from the extras; it feeds the header and is also the object toggled into the
     * favourites.
     */
    private final LineaFavorita line = new LineaFavorita();
    private ImageView favoriteImage;
    private ListView stopList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prox_parada_final);

        line.Comercial_Codigo = getIntent().getStringExtra("ComercialCodigo");
        line.Comercial_Color = getIntent().getStringExtra("ComercialColor");
        line.Linea_Codigo = getIntent().getStringExtra("LineaCodigo");
        line.Linea_Descripcion = getIntent().getStringExtra("LineaDescrp");

        TextView code = findViewById(R.id.textViewLineaCodigo);
        code.setText(line.Comercial_Codigo);
        // The colour extra is taken as hex digits and "#" is added here, so "FF0000" becomes
        // "#FF0000".
        code.setBackgroundColor(ColorUtils.parseColor("#" + line.Comercial_Color));
        ((TextView) findViewById(R.id.textViewLineaDescripcion)).setText(line.Linea_Descripcion);
        stopList = findViewById(R.id.listViewParadasLinea);

        favoriteImage = findViewById(R.id.ImgFavoritoLinea);
        // The initial icon depends on whether the line code is already a favourite.
        setFavoriteIcon(MyApplication.appState.favorites.isLineaFavorita(line.Linea_Codigo));
        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon follows the state toggleLinea returns, then the favourites are saved.
                setFavoriteIcon(MyApplication.appState.favorites.toggleLinea(line));
                MyApplication.appState.saveFavorites(true);
            }
        });

        requestStops();
    }

    private void setFavoriteIcon(boolean isFav) {
        favoriteImage.setImageResource(isFav ? R.drawable.favorito_si : R.drawable.favorito_no);
    }

    private void requestStops() {
        String url = ApiUrls.formatLinePosition(line.Linea_Codigo,
                getIntent().getStringExtra("UltimoLat"), getIntent().getStringExtra("UltimoLon"));
        final DialogHelper.ProgressDialogHelper loader = DialogHelper.getInstance().createProgressDialog(this);
        loader.show();
        final JsonGetRequest request = new JsonGetRequest(url);
        request.setResponseListener(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so the dialog never stays up whatever the parse gives.
                loader.dismiss();
                List<Parada> stops = Convert_lineasjson2lineas.DetalleLineaPos(response.toString());
                // Null means the response could not be read; the error dialog shows and the list
                // keeps what it had.
                if (stops == null) {
                    DialogHelper.getInstance().showCommunicationError(ActivityProxParadaFinal.this);
                    return;
                }
                showStops(stops);
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                request.logError(error);
                loader.dismiss();
                DialogHelper.getInstance().showCommunicationError(ActivityProxParadaFinal.this);
            }
        });
        request.sendGet(this, getClass().getName(), false);
    }

    private void showStops(List<Parada> stops) {
        // The base adapter fills the name view through toString; getView then overwrites it with
        // the stop name.
        stopList.setAdapter(new ArrayAdapter<Parada>(this, R.layout.fila_parada_linea, R.id.filaParadaLineaNombre, stops) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Parada stop = getItem(position);
                // Only the exact value "1" counts as active; any other value or null is treated as
                // inactive.
                boolean active = "1".equals(stop.getActivo());
                TextView name = row.findViewById(R.id.filaParadaLineaNombre);
                name.setText(stop.getNombre());
                // Both branches set the typeface because rows are recycled, and a reused row would
                // otherwise keep the bold of an earlier active stop.
                name.setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
                ((TextView) row.findViewById(R.id.filaParadaLineaComercial)).setText(stop.getPComercial());
                // INVISIBLE rather than GONE keeps the marker's space, so inactive rows stay
                // aligned with the active one.
                row.findViewById(R.id.filaParadaLineaActiva).setVisibility(active ? View.VISIBLE : View.INVISIBLE);
                return row;
            }
        });
    }
}
