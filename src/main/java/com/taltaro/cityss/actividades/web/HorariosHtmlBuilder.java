/*
 * Builds the schedule page HTML by filling placeholders in bundled text templates: a page
 * template, one listing block per schedule, one block per timetable type holding its departure
 * times as styled spans, and optional stop blocks. Text taken from the data is HTML-escaped before
 * insertion, while localized strings and the already built inner markup go in unescaped.
 * buildHorariosPage is the entry point, and the private methods nest from listing down to
 * individual times.
 */
package com.taltaro.cityss.actividades.web;

import android.content.Context;
import android.text.TextUtils;

import com.taltaro.cityss.lineasjson.obtenerhorarios.Horario;
import com.taltaro.cityss.lineasjson.obtenerhorarios.Tipologia;
import com.taltaro.cityss.lineasjson.obtenerlineasdetallepos.Parada;
import com.taltaro.cityss.model.LineaNombre;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.AssetLoader;

import java.util.List;
import java.util.Map;

class HorariosHtmlBuilder {

    /**
     * Concatenates one copy of the listing template per schedule, in list order; a schedule with
     * no entry in paradasPorHorario, looked up by its ID, gets an empty [PARADATXT]. An empty list
     * yields an empty string.
     */
    private String buildListado(List<Horario> horarios, Map<String, List<Parada>> paradasPorHorario, Context context) {
        AssetLoader assetLoader = new AssetLoader();
        String templateListado = assetLoader.readAsset(context, "www/listado.txt");
        StringBuilder listado = new StringBuilder();
        for(Horario horario : horarios) {
            // SalidasDesde is used as a format string, so it needs one string placeholder for the
            // escaped node name.
            String listadoChunk = templateListado
                    .replace("[NOMBRELINEA]", TextUtils.htmlEncode(horario.getLineaID()))
                    .replace("[TEXTONODOSALIDA]", String.format(context.getString(R.string.SalidasDesde), TextUtils.htmlEncode(horario.getNodo())))
                    .replace("[TIPOLOGIATXT]", buildTipologias(horario.getTipologias(), context));
            List<Parada> paradas = paradasPorHorario.get(horario.getID());
            if(paradas != null) {
                listadoChunk = listadoChunk.replace("[PARADATXT]", buildParadas(paradas, context));
            } else {
                listadoChunk = listadoChunk.replace("[PARADATXT]", "");
            }
            listado.append(listadoChunk);
        }
        return listado.toString();
    }

    /**
     * Each stop contributes one copy of the stop template holding its escaped name and
     * [PCOMERCIAL] value.
     */
    private String buildParadas(List<Parada> paradas, Context context) {
        AssetLoader assetLoader = new AssetLoader();
        String templateParada = assetLoader.readAsset(context, "www/parada.txt");
        StringBuilder chunk = new StringBuilder();
        for(Parada parada : paradas) {
            String paradaChunk = templateParada
                    .replace("[TEXTOPARADA]", TextUtils.htmlEncode(parada.getNombre()))
                    .replace("[PCOMERCIAL]", TextUtils.htmlEncode(parada.getPComercial()));
            chunk.append(paradaChunk);
        }
        return chunk.toString();
    }

    /**
     * For each timetable type, the times become spans: the first gets class primerasalida, then
     * classes alternate starting with par; e.g. 07:00, 07:30, 08:00, 08:30 give primerasalida,
     * par, impar, par.
     */
    private String buildTipologias(List<Tipologia> tipologias, Context context) {
        AssetLoader assetLoader = new AssetLoader();
        String tipologiaTemplate = assetLoader.readAsset(context, "www/tipologia.txt");
        StringBuilder chunk = new StringBuilder();
        for(Tipologia tipologia : tipologias) {
            String tipologiaChunk = tipologiaTemplate
                    .replace("[TEXTOTIPOLOGIA]", TextUtils.htmlEncode(tipologia.getTipologia()));

            StringBuilder horasChunk = new StringBuilder();
            boolean probablePrimeraSalida = true;
            boolean oddIsProbablePrimeraSalida = true;
            for(String salida : tipologia.getHora()) {
                if(probablePrimeraSalida) {
                    // la primera hora se marca como "primerasalida"
                    String horaChunk = TextUtils.htmlEncode(salida);
                    horasChunk.append(String.format("<span class=\"%1$s\">%2$s</span> ", "primerasalida", horaChunk));
                    probablePrimeraSalida = false;
                } else {
                    String horaChunk = TextUtils.htmlEncode(salida);
                    String color = oddIsProbablePrimeraSalida ? "impar" : "par";
                    horasChunk.append(String.format("<span class=\"%1$s\">%2$s</span> ", color, horaChunk));
                }
                // la paridad cuenta desde la primera hora, por eso se invierte siempre
                oddIsProbablePrimeraSalida = ! oddIsProbablePrimeraSalida;
            }
            chunk.append(tipologiaChunk.replace("[PARIMPAR]", horasChunk.toString()));
        }
        return chunk.toString();
    }

    String buildHorariosPage(List<Horario> horarios, Map<String, List<Parada>> paradasPorHorario, LineaNombre concesion, Context context) {
        AssetLoader assetLoader = new AssetLoader();
        String template = assetLoader.readAsset(context, "www/horarios.html");
        // Only these two background values get black text (000000), and every other value gets
        // white (FFFFFF); concesion and its descripcion must be non-null.
        String fontColor = concesion.descripcion.equals("BCE4F6") || concesion.descripcion.equals("FFDD00") ? "000000" : "FFFFFF";
        String listado = buildListado(horarios, paradasPorHorario, context);
        // String.replace substitutes every occurrence of each placeholder; the listing goes in
        // last and unescaped because it is already built HTML, so the earlier replacements never
        // touch it.
        return  template.replace("[NOMBRECONCESION]", TextUtils.htmlEncode(concesion.nombre))
                .replace("[COLORFONDO]", TextUtils.htmlEncode(concesion.descripcion))
                .replace("[COLORTEXTO]", fontColor)
                .replace("[CODIGOCONCESION]", TextUtils.htmlEncode(concesion.tipo))
                .replace("[INFORMACION_ADICIONAL]", context.getString(R.string.informacion_adicional))
                .replace("[NO_DISPONIBLE]", context.getString(R.string.no_disponible))
                .replace("[PLANO_LINEA]", context.getString(R.string.plano_linea))
                .replace("[LISTADOTXT]", listado);
    }

}
