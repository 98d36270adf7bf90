/*
 * Supplies the intro pages as images chosen by launch type. The constructor picks LaunchChecker's
 * first-launch or upgrade array. NONE leaves the array null, so the pager is empty. Each page is
 * an ImageView scaled by a matrix so that the image width matches the container width.
 */
package im.yixin.family.ui.welcome;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class WelcomeAdapter extends PagerAdapter {

    private LaunchType launchType;
    private int[] imageIds;

    public WelcomeAdapter(LaunchType launchType) {
        this.launchType = launchType;
        loadImages();
    }

    private void loadImages() {
        if (launchType == LaunchType.FIRST_LAUNCH) {
            imageIds = LaunchChecker.firstLaunchImages;
        } else if (launchType == LaunchType.UPGRADE) {
            imageIds = LaunchChecker.upgradeImages;
        }
    }

    @Override
    public int getCount() {
        return imageIds == null ? 0 : imageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its own ImageView, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        int imageId = imageIds[position];

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // With the MATRIX scale type, this matrix is the only scaling applied to the image.
        imageView.setImageMatrix(createMatrix(container, imageId));
        imageView.setImageResource(imageId);
        container.addView(imageView);
        return imageView;
    }

    private Matrix createMatrix(ViewGroup container, int imageId) {
        Matrix matrix = new Matrix();
        Context context = container.getContext();
        float containerWidth = container.getMeasuredWidth();
        float imageWidth = context.getResources().getDrawable(imageId).getMinimumWidth();

        // A 1080 px container and a 720 px wide drawable give a scale of 1.5 on both axes, keeping
        // the aspect ratio; an unmeasured container of width 0 gives a scale of 0.
        float scale = containerWidth * 1f / imageWidth;
        matrix.setScale(scale, scale);
        return matrix;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
