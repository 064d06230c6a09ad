/*
 * Holds one row of the line list. The cache entry, code and label are fixed at construction;
 * direction, destination and note can be set afterwards.
 */
package com.taltaro.cityss.dialogs.adapters;

import com.taltaro.cityss.util.CacheEntry;

public class LineVariant
{
    private final CacheEntry cacheEntry;
    private final String label;
    private final String number;
    private String direction;
    private String destination;
    /**
     * LineItemMapper never sets this, so it stays null unless a caller sets it.
     */
    private String note;

    public LineVariant( CacheEntry cacheEntry, String number, String label)
    {
        this.cacheEntry = cacheEntry;
        this.label = label;
        this.number = number;
    }

    public String getDestination()
    {
        return destination;
    }

    public String getDirection()
    {
        return direction;
    }

    public String getNumber()
    {
        return number;
    }

    public String getNote()
    {
        return note;
    }

    public CacheEntry getCacheEntry()
    {
        return cacheEntry;
    }

    public String getLabel()
    {
        return label;
    }

    public void setDestination( String destination )
    {
        this.destination = destination;
    }

    public void setDirection( String direction )
    {
        this.direction = direction;
    }

    public void setNote( String note )
    {
        this.note = note;
    }

    @Override
    public String toString()
    {
        // Reads cacheEntry.resourceId, so it needs a non-null cache entry. For code 12 and label
        // Centro it gives "12 Centro" followed by the id in brackets.
        return number + " " + label + " [" + cacheEntry.resourceId + "]";
    }
}
