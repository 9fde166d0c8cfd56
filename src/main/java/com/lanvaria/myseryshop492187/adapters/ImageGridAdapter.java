package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid cells showing images by URL. An entry that is not an image URL (the activity starts with
 * one, "test") shows the add-image icon. A tap on any cell goes to the listener.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    private Activity activity;
    private ArrayList<String> images;
    private OnItemClickListener listener;
    private Drawable addImage;

    public ImageGridAdapter(Activity activity, ArrayList<String> images, OnItemClickListener listener) {
        this.activity = activity;
        this.images = images;
        this.listener = listener;
        addImage = new BitmapDrawable(activity.getResources(), new SharedMethods(activity).getCustomVectorDrawable(R.drawable.ic_add_image, 160, 100, R.style.NeutralScene));
    }

    /**
     * Adds an uploaded image to the end of the grid.
     */
    public void updateImages(String url) {
        images.add(url);
        notifyItemInserted(images.size() - 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_image_grid, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String item = images.get(position);
        Picasso.with(activity).load(item).placeholder(addImage).error(addImage).into(holder.imageViewGrid);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewGrid;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewGrid = (ImageView) itemView.findViewById(R.id.imageViewGrid);
        }
    }
}
