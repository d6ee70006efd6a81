/*
 * Shows payment channels as rows, each with an image loaded from the channel's URL and its title
 * as text. Rows are built by the AdapterView generator. A ViewHolder keeps the row's two children
 * and is stored as the row's tag, so a recycled row reuses them without searching its children
 * again. setChannelCollection swaps in a new list, rejecting null, and asks the list to redraw.
 */
package com.welrenex.molpaysdk.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrenex.molpaysdk.component.AutoLoadImageView;
import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.view.generator.AdapterView;

import java.util.Collection;
import java.util.List;

public class ChannelAdapter extends BaseAdapter {

    private List<ChannelModel> channelCollection;
    AdapterView adapterView = new AdapterView();

    public ChannelAdapter(Collection<ChannelModel> channelModelCollection) {
        validateChannelsCollection(channelModelCollection);
        // The cast requires the collection passed in to actually be a List; any other Collection
        // throws ClassCastException here.
        this.channelCollection = (List<ChannelModel>) channelModelCollection;
    }

    private void validateChannelsCollection(Collection<ChannelModel> channelModelCollection) {
        if (channelModelCollection == null) {
            throw new IllegalArgumentException("The list cannot be null");
        }
    }

    @Override
    public int getCount() {
        // Treats a missing collection as zero rows instead of failing.
        return (this.channelCollection != null) ? this.channelCollection.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.channelCollection.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = adapterView.generateAdapterViewItem(parent.getContext());

            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            // Every recycled row was created by the branch above, so its tag is always a
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        // Image and title are both set on every call, so a recycled row never keeps the previous
        // channel's content.
        holder.imageView.setImageUrl(channelCollection.get(position).getUrl());
        holder.textView.setText(channelCollection.get(position).getTitle());

        return convertView;
    }

    public void setChannelCollection(List<ChannelModel> channelCollection) {
        validateChannelsCollection(channelCollection);
        this.channelCollection = channelCollection;
        notifyDataSetChanged();
    }

    /**
     * Depends on the generated row having the image view at child 0 and the text view at child 1;
     * any other order makes these casts fail.
     */
    static class ViewHolder {
        AutoLoadImageView imageView;
        TextView textView;

        public ViewHolder(View v) {
            imageView = (AutoLoadImageView) ((ViewGroup) v).getChildAt(0);
            textView = (TextView) ((ViewGroup) v).getChildAt(1);
        }
    }

}
