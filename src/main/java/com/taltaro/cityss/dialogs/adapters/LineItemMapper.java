/*
 * Turns LineaNombre records into LineVariant rows for the line list. Each row gets the entry of
 * the shared ImageResources.images cache that is keyed by its code.
 */
package com.taltaro.cityss.dialogs.adapters;

import com.taltaro.cityss.model.LineaNombre;
import com.taltaro.cityss.util.CacheEntry;
import com.taltaro.cityss.util.ImageResources;

import java.util.ArrayList;

public class LineItemMapper
{
    public ArrayList<LineVariant> toItems( ArrayList<LineaNombre> lineas )
    {
        // Null input and empty input both give a new empty list.
        if (lineas == null || lineas.size()==0) {
            return new ArrayList<>();
        }
        
        ArrayList<LineVariant> ret = new ArrayList<>();

        for ( LineaNombre lineaNombre : lineas )
        {
            LineVariant lineVariant = createItem( lineaNombre.codigo, lineaNombre.nombre );
            lineVariant.setDirection(lineaNombre.tipo);
            lineVariant.setDestination(lineaNombre.descripcion);
            ret.add( lineVariant );
        }

        return ret;
    }

    public LineVariant createItem( String number, String line )
    {
        LineVariant result;

        // On a miss, a CacheEntry built with a null argument is stored and read back, so rows with
        // the same code share one entry. A null read-back makes this method return null.
        CacheEntry cacheEntry = ImageResources.images.get( number );
        if ( cacheEntry == null )
        {
            ImageResources.images.put( number, new CacheEntry( null ) );
            cacheEntry = ImageResources.images.get( number );

            if ( cacheEntry == null )
            {
                return null;
            }
        }

        result = new LineVariant( cacheEntry, number, line );

        return result;
    }
}
