/*
 * Binds a list of subscription SkuDetails to rows that show the description, the price and a buy
 * button. Each button is tagged with its own SkuDetails, and a single listener, the adapter
 * itself, handles every button. It reads the tag back and forwards it to PaymentActivity.payNow
 * when the context is that activity.
 */
package com.caltavio.caltavio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    Context context;
    List<SkuDetails> items;

    public PaymentAdapter(Context context, List<SkuDetails> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's params are resolved.
        View v = LayoutInflater.from(context).inflate(R.layout.custom_row_payment, parent,
                false);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        v.setLayoutParams(layoutParams);
        return new Item(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item viewHolder = (Item) holder;
        viewHolder.titleView.setText(items.get(position).getDescription());
        viewHolder.priceView.setText(items.get(position).getPrice());
        // Keeping the item in the tag lets the shared onClick know which product was tapped
        // without tracking adapter positions.
        viewHolder.buyButton.setTag(items.get(position));
        viewHolder.buyButton.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        SkuDetails skuDetail = (SkuDetails) v.getTag();
        // With any other context a tap does nothing, so the adapter must be built with the
        // PaymentActivity as context for purchases to start.
        if(context instanceof PaymentActivity) {
            ((PaymentActivity) context).payNow(skuDetail);
        }
    }

    /**
     * Holds the three row views, looked up once when the row is inflated.
     */
    public class Item extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView priceView;
        Button buyButton;

        public Item(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.item);
            priceView = (TextView) itemView.findViewById(R.id.price);
            buyButton = (Button) itemView.findViewById(R.id.buy);
        }

    }

}
