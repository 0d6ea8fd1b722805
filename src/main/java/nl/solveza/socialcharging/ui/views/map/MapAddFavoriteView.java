/*
 * Panel that proposes a favourite location. It shows the address as the title, and the radius and
 * the number of charging points as the subtitle. It passes the stored data to a
 * MapAddFavoriteListener when the add or cancel button is tapped. setData stores the values that
 * addButtonClicked later hands on. After clearData, an add tap reports null address, centre and
 * list, and a radius of 0.
 */
package nl.solveza.socialcharging.ui.views.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import nl.solveza.socialcharging.R;
import nl.solveza.socialcharging.interfaces.MapAddFavoriteListener;
import nl.solveza.socialcharging.ui.views.lists.ChargingPointClusterItem;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_map_add_favorite)
public class MapAddFavoriteView extends RelativeLayout {

    @ViewById(R.id.title_text)
    protected TextView mTitleTextView;

    @ViewById(R.id.sub_title_text)
    protected TextView mSubTitleTextView;

    private MapAddFavoriteListener mMapAddFavoriteListener;

    private String mAddress;
    private LatLng mCenterLatLng;
    private float mRadius;
    private List<ChargingPointClusterItem> mList;

    public MapAddFavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resets both the stored data and the shown text, so the panel shows empty text.
     */
    public void clearData() {
        mAddress = null;
        mCenterLatLng = null;
        mRadius = 0;
        mList = null;

        mTitleTextView.setText("");
        mSubTitleTextView.setText("");
    }

    public void setData(String address, LatLng centerLatLng, float radius, List<ChargingPointClusterItem> list) {
        mAddress = address;
        mCenterLatLng = centerLatLng;
        mRadius = radius;
        mList = list;

        mTitleTextView.setText(address);
        // The radius is truncated to an int for display: 249.9 is shown as 249, while the full
        // float is still passed on by addButtonClicked. The list must not be null, since its size
        // is read here.
        mSubTitleTextView.setText(getContext().getString(R.string.map_add_favorite_sub_title, (int)radius, list.size()));
    }

    public void setMapAddFavoriteListener(MapAddFavoriteListener listener) {
        mMapAddFavoriteListener = listener;
    }

    /**
     * A tap is ignored when no listener has been set. The listener receives the values from the
     * latest setData or clearData.
     */
    @Click(R.id.add_button)
    protected void addButtonClicked() {
        if (mMapAddFavoriteListener != null) {
            mMapAddFavoriteListener.addFavoriteLocationClicked(mAddress, mCenterLatLng, mRadius, mList);
        }
    }

    @Click(R.id.cancel_button)
    protected void cancelButtonClicked() {
        if (mMapAddFavoriteListener != null) {
            mMapAddFavoriteListener.cancelFavoriteLocationClicked();
        }
    }
}
