package material_viewpager;

import android.content.Context;
import android.view.View;

import com.newstab.R;

/**
 * Empty cell as tall as the MaterialViewPager header, placed at the top of each list so that
 * its first rows start under the header.
 */
public class MaterialViewPagerHeaderView extends View {

    public MaterialViewPagerHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                getResources().getDimensionPixelSize(R.dimen.mvp_header_height));
    }
}
