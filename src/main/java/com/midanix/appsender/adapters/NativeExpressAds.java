/*
 * Holds the container view, id ll, of an ad row, which AllAppAdapter empties on each bind.
 */
package com.midanix.appsender.adapters;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.midanix.appsender.R;

public class NativeExpressAds extends RecyclerView.ViewHolder {
    LinearLayout ll;

    public NativeExpressAds(View itemView) {
        super(itemView);
        ll = itemView.findViewById(R.id.ll);
    }

    public LinearLayout getLl() {
        // Looks the view up again on every call, replacing any value given to setLl.
        return ll = itemView.findViewById(R.id.ll);
    }

    public void setLl(LinearLayout ll) {
        this.ll = ll;
    }
}
