/*
 * Lists the experiences that ExperienciaCache.load reads, which also refills
 * ExperienciaCache.itemsById. A tap replaces the detail container with an
 * ExperienciaDetailFragment. That fragment receives the item's id and, when the launching intent
 * had one, the "ExperienciasCercanas" list.
 */
package com.taltaro.cityss.actividades.experiencias;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taltaro.cityss.base.BaseLocaleActivity;
import com.taltaro.cityss.turista.ae.R;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of experiences; choosing one shows its detail below the list.
 */
public class ExperienciaListActivity extends BaseLocaleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.experiencia_list);
        final ArrayList<String> nearby = getIntent().getStringArrayListExtra("ExperienciasCercanas");

        // Starting from an empty list means a JSON failure in load still gives the adapter a list,
        // and the screen shows no rows.
        List<ExperienciaCache.ExperienciaItem> items = new ArrayList<>();
        try {
            items = ExperienciaCache.load();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final ListView list = findViewById(R.id.listViewExperiencias);
        // The ArrayAdapter shows each item through toString, which returns its title.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle arguments = new Bundle();
                // Only the id is placed in the arguments; the item object itself is not handed
                // over.
                arguments.putString("item_id", ((ExperienciaCache.ExperienciaItem) list.getItemAtPosition(position)).id);
                if (nearby != null) {
                    arguments.putStringArrayList("ExperienciasCercanas", nearby);
                }
                ExperienciaDetailFragment detail = new ExperienciaDetailFragment();
                detail.setArguments(arguments);
                // Replace removes whatever detail the container held, so taps swap the detail.
                // Nothing is added to the back stack, so back does not return to an earlier
                // detail.
                getSupportFragmentManager().beginTransaction().replace(R.id.experienciaDetalleContenedor, detail).commit();
            }
        });

        TicketButtons.showBuyButton(this);
    }
}
