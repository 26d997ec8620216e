// Stand-in for the multi-select library's builder: mounts two side-by-side lists.
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

/**
 * build puts the left list, taking all leftover width, beside a right list withSidebarWidth dp
 * wide, so 100 dp on an xhdpi screen gives 200 px.
 */
public class MultiSelectBuilder<T> {
    private Context context;
    private ViewGroup container;
    private float sideWidthDp;
    private BaseLeftAdapter left;
    private BaseRightAdapter right;

    /**
     * itemClass is ignored.
     */
    public MultiSelectBuilder(Class<T> itemClass) {
    }

    public MultiSelectBuilder<T> withContext(Context context) { this.context = context; return this; }
    public MultiSelectBuilder<T> mountOn(ViewGroup container) { this.container = container; return this; }
    public MultiSelectBuilder<T> withSidebarWidth(float sideWidthDp) { this.sideWidthDp = sideWidthDp; return this; }
    public MultiSelectBuilder<T> withLeftAdapter(BaseLeftAdapter left) { this.left = left; return this; }
    public MultiSelectBuilder<T> withRightAdapter(BaseRightAdapter right) { this.right = right; return this; }

    public MultiSelect<T> build() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideWidthDp,
                context.getResources().getDisplayMetrics()));
        row.addView(list(context, left), new LinearLayout.LayoutParams(0, -1, 1f));
        row.addView(list(context, right), new LinearLayout.LayoutParams(px, -1));
        container.addView(row, new ViewGroup.LayoutParams(-1, -1));
        return new MultiSelect<>(left, right);
    }

    private static RecyclerView list(Context ctx, RecyclerView.Adapter<?> adapter) {
        RecyclerView rv = new RecyclerView(ctx);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        rv.setAdapter(adapter);
        return rv;
    }
}
