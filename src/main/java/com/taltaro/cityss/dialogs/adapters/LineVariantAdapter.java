/*
 * Binds LineVariant rows to a ListView row layout, showing each row's code and label and tinting
 * it with its line's colour from TransitData.lines. getView inflates a row only when no recycled
 * view is passed in. It stores the row's three child views in a ViewHolder kept as the view's tag,
 * so recycled rows skip the view lookups.
 */
package com.taltaro.cityss.dialogs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltaro.cityss.TransitData;
import com.taltaro.cityss.turista.ae.R;
import com.taltaro.cityss.util.ColorUtils;

import java.util.ArrayList;

public class LineVariantAdapter extends ArrayAdapter<LineVariant>
{
    /**
     * The same list that is passed to the base adapter; getItem and getCount read it directly.
     */
    private final ArrayList<LineVariant> items;
    private final Context context;

    public LineVariantAdapter( Context context, ArrayList<LineVariant> values )
    {
        super( context, R.layout.filavariante_cityss, values );
        this.items = values;
        this.context = context;
    }

    @Override
    public LineVariant getItem( int position )
    {
        // A position past the end gives null, and getView then leaves the row unbound.
        if (position < items.size())
            return items.get( position );
        else
            return null;
    }

    @Override
    public int getCount()
    {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public long getItemId( int position )
    {
        // Each row's id is simply its list position.
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ViewHolder holder;

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

            convertView = inflater.inflate( R.layout.filavariante_cityss, parent, false );

            holder = new ViewHolder(
                            convertView.findViewById( R.id.filaVarianteTextViewNumero ),
                            convertView.findViewById( R.id.filaVarianteTextViewTexto ),
                            convertView.findViewById( R.id.relativeLayoutLinea)
            );

            convertView.setTag( holder );
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        LineVariant lineVariant = getItem( position );

        if ( lineVariant != null )
        {
            holder.textView.setText(lineVariant.getLabel());

            String lineCode = lineVariant.getNumber();
            // A code of "$" is shown as an empty number, but the colour lookup below still uses
            // the unchanged code.
            lineCode = lineCode.equals("$")?"":lineCode;
            holder.numberView.setText(lineCode);
            // Row colour is only looked up for items that have a destination. A row that gets no
            // colour is cleared, so a recycled one does not keep its previous item's colour.
            holder.rowLayout.setBackgroundColor(0);
            if (lineVariant.getDestination()!=null)
            {
                if (TransitData.lines.size()>0)
                {
                    // A code found in the table gets its colour string parsed and applied. A code
                    // missing from the table keeps the cleared background.
                    TransitData.Line l = TransitData.lines.get(lineVariant.getNumber());
                    if (l != null) {
                        holder.rowLayout.setBackgroundColor(ColorUtils.parseColor(l.color));
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Keeps the three views found at inflation so each rebind reuses them.
     */
    private class ViewHolder
    {
        TextView numberView;
        TextView textView;

        RelativeLayout rowLayout;

        ViewHolder(TextView numberView, TextView textView, RelativeLayout rowLayout )
        {
            this.numberView = numberView;
            this.textView = textView;
            this.rowLayout = rowLayout;
        }
    }
}
