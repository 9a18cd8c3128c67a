/*
 * Feeds the messages RecyclerView from a list of string maps using the same list_item layout and
 * the keys "desc", "data", "id", "llegit", "remitent" and "resposta", without "demanaresposta".
 * For a row with a non-empty "remitent", the icon shows a reply when "resposta" is non-empty,
 * otherwise a double check when "llegit" is "1", and otherwise nothing. Row taps go to the
 * ItemClickListener with the adapter position, and getItem maps a position back to the row's "id".
 */
package com.sylavik.margaret;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyRecyclerViewAdapterMessages extends RecyclerView.Adapter<MyRecyclerViewAdapterMessages.ViewHolder> {

    /**
     * The caller's list is held by reference, so the activity must notify the adapter after
     * changing it.
     */
    private ArrayList<HashMap<String,String>> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    MyRecyclerViewAdapterMessages(Context context, ArrayList<HashMap<String,String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String desc = mData.get(position).get("desc");
        holder.desc.setText(desc);

        String data = mData.get(position).get("data");
        holder.data.setText(data);

        String id = mData.get(position).get("id");
        holder.com_PK.setText(id);

        String llegit = mData.get(position).get("llegit");
        holder.llegit.setText(llegit);

        String remitent = mData.get(position).get("remitent");
        holder.remitent.setText(remitent);

        String resposta = mData.get(position).get("resposta");
        holder.resposta.setText(resposta);

        //CUSTOMIZATION
        holder.pastilla.setBackgroundResource(0);
        // Clears decoration left over from the recycled row before applying this row's.
        holder.sobre.setImageDrawable(null);
        // "remitent" must be present in each map, because isEmpty on null throws.
        if(!remitent.isEmpty()) {
            holder.pastilla.setBackgroundResource(R.drawable.customshape2);

            // A reply takes precedence over read state. For example, a row with resposta "ok" and
            // llegit "1" shows the reply icon, and one with an empty resposta and llegit "0" shows
            // no icon.
            if(!resposta.isEmpty()) {
                holder.sobre.setImageResource(R.drawable.ico_resposta);
            }
            else if(llegit.equals("1")) {
                holder.sobre.setImageResource(R.drawable.ico_doblecheck);
            }

        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The count tracks the shared list's current size.
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView desc;
        TextView data;
        TextView com_PK;
        TextView llegit;
        ImageView sobre;
        LinearLayout pastilla;
        TextView remitent;
        TextView resposta;

        ViewHolder(View itemView) {
            super(itemView);
            data = itemView.findViewById(R.id.data);
            desc = itemView.findViewById(R.id.descripcio);
            com_PK = itemView.findViewById(R.id.com_PK);
            llegit = itemView.findViewById(R.id.llegit);
			sobre = itemView.findViewById(R.id.imatge_sobre);
            pastilla = itemView.findViewById(R.id.pastilla);
            remitent = itemView.findViewById(R.id.remitent);
            resposta = itemView.findViewById(R.id.resposta);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) if the row was unbound before the
            // tap was handled.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Takes a row position and returns that row's "id".
        return mData.get(id).get("id");
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Replaces any earlier listener; null turns row taps off.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
