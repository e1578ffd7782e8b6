package com.tordazo.lifelinebase.model;

//------------------------------------------------------------------------
// This class is a representation of a gallery item: its URL, its name
// and whether it can be downloaded
//------------------------------------------------------------------------
public class GalleryItem
{
    private String  mURL;
    private String  mName;
    private boolean canDowload;

    /**
     * Stores the values as given, with no null or empty checks; the flag's field and accessors
     * keep the spelling canDowload.
     */
    public GalleryItem(String URL, String name, boolean canDownload)
    {
        mURL = URL;
        mName = name;
        canDowload = canDownload;
    }

    public String getURL()
    {
        return mURL;
    }

    public void setURL(String URL)
    {
        mURL = URL;
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String name)
    {
        mName = name;
    }

    /**
     * Reports the flag passed to the constructor or the latest setter call.
     */
    public boolean isCanDowload()
    {
        return canDowload;
    }

    public void setCanDowload(boolean canDowload)
    {
        this.canDowload = canDowload;
    }
}
