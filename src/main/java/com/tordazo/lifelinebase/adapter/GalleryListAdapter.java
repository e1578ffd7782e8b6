/*
 * Binds an array of GalleryItem to rows holding an image and a title, loading each image from its
 * URL through Glide, cropped to fit. Tapping a row opens ImageDialog with the item's URL and
 * whether it may be downloaded. setGalleryList replaces the array as a whole and notifies the
 * list.
 */
package com.tordazo.lifelinebase.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tordazo.lifelinebase.R;
import com.tordazo.lifelinebase.dialogs.ImageDialog;
import com.tordazo.lifelinebase.model.GalleryItem;

/**
 * One category's strip in the gallery: each image with its title; a tap opens it in ImageDialog.
 */
public class GalleryListAdapter extends RecyclerView.Adapter<GalleryListAdapter.ViewHolder> {
    private final Context context;
    /**
     * Starts empty so the list has no rows until setGalleryList runs.
     */
    private GalleryItem[] galleryList = new GalleryItem[0];

    public GalleryListAdapter(Context context) {
        this.context = context;
    }

    public void setGalleryList(GalleryItem[] galleryList) {
        this.galleryList = galleryList;
        // The whole set is reported as changed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.gallery_item_image);
            title = (TextView) view.findViewById(R.id.gallery_item_title);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GalleryItem item = galleryList[position];
        holder.title.setText(item.getName());
        // Glide ties the load to the context's lifecycle, and loading into a recycled ImageView
        // replaces the earlier request for it.
        Glide.with(context).load(item.getURL()).centerCrop().into(holder.image);
        // A new listener is set on each bind and captures this position's item, so a recycled row
        // never opens the image it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDialog imageDialog = new ImageDialog();
                imageDialog.setImageURL(item.getURL());
                imageDialog.setCanDownload(item.isCanDowload());
                // The cast requires the adapter's context to be a FragmentActivity; any other
                // context throws ClassCastException on the first tap.
                imageDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "imageDialog");
            }
        });
    }

    @Override
    public int getItemCount() {
        return galleryList.length;
    }
}
