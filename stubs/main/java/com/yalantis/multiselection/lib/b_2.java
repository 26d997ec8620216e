// Stand-in for the multi-select library's builder: mounts two side-by-side lists.
package com.yalantis.multiselection.lib;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.yalantis.multiselection.lib.a.b;
import com.yalantis.multiselection.lib.a.c;

public class b_2<T> {
    private Activity activity;
    private ViewGroup container;
    private float sideWidthDp;
    private b left;
    private c right;

    public b_2(Class<T> itemClass) {
    }

    public b_2<T> a(Activity activity) { this.activity = activity; return this; }
    public b_2<T> a(ViewGroup container) { this.container = container; return this; }
    public b_2<T> a(float sideWidthDp) { this.sideWidthDp = sideWidthDp; return this; }
    public b_2<T> a(b left) { this.left = left; return this; }
    public b_2<T> a(c right) { this.right = right; return this; }

    public a_2<T> a() {
        Context ctx = container.getContext();
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideWidthDp,
                ctx.getResources().getDisplayMetrics()));
        row.addView(list(ctx, left), new LinearLayout.LayoutParams(0, -1, 1f));
        row.addView(list(ctx, right), new LinearLayout.LayoutParams(px, -1));
        container.addView(row, new ViewGroup.LayoutParams(-1, -1));
        return new a_2<>(left, right);
    }

    private static RecyclerView list(Context ctx, RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(ctx);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        rv.setAdapter(adapter);
        return rv;
    }
}
