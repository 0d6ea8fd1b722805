/*
 * Draws a tinted layer over the whole view with a transparent circle cut out of its middle, so
 * whatever lies underneath shows through the hole. The shape is drawn once into an offscreen
 * bitmap, and each onDraw copies that bitmap onto the canvas.
 */
package nl.solveza.socialcharging.ui.views.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import nl.solveza.socialcharging.R;

public class MapAddFavoriteOverlayView extends View {

    private Bitmap bitmap;

    public MapAddFavoriteOverlayView(Context context) {
        super(context);
    }

    public MapAddFavoriteOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapAddFavoriteOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // The bitmap is built once, on the first draw that has a real size. It is not rebuilt if
        // the view is resized later. A draw before that draws nothing.
        if (width > 0 && height > 0 && bitmap == null) {
            createBitmap();
        }

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    /**
     * The radius comes from the width alone: the hole spans the width minus a margin on each side.
     * With a width of 1000 and a margin of 40, the radius is (1000 - 80) / 2 = 460, centred at x
     * 500. The height plays no part, so in a view shorter than it is wide the circle runs past the
     * top and bottom edges.
     */
    private void createBitmap() {
        float margin = getResources().getDimensionPixelSize(R.dimen.map_add_favorite_circle_margin);
        float radius = (getWidth() - (2 * margin)) / 2;
        // getWidth() / 2 is integer division, done before widening to float. A width of 1001
        // therefore gives a centre of 500, not 500.5.
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;


        Canvas canvas;
        Paint paint;

        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        // In CLEAR mode the drawn circle sets its pixels to fully transparent instead of painting
        // them, and the white color has no visible effect.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas = new Canvas(bitmap);

        // The fill must come first. Cutting the circle after it punches the hole, whereas a fill
        // drawn afterwards would cover the hole again.
        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.map_add_favorite_bg));
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
