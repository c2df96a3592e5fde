/*
 * Shows a fixed set of drawable resource ids as a grid of equal-sized image cells and returns the
 * one picked to the calling activity. onCreate reads the cell size, wires the Cancel button and
 * creates one ImageAdapter. That adapter both supplies the grid cells and receives item clicks, so
 * display and selection share the same position indexing into mThumbIds. The adapter also stores
 * its context in the outer activity's mContext and reads the outer icon_size.
 */
package com.telnelin.app.notificationnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Grid of bundled icons; a tap returns the chosen drawable resource id to the caller under
 * ICON_ID, Cancel returns RESULT_CANCELED with no data.
 */
public class IconChooser extends Activity {

	/**
	 * NotificationNotes.onActivityResult reads this key and falls back to its default icon if the
	 * extra is absent.
	 */
	public static final String ICON_ID = "icon_id";
	private GridView mGrid;
	/**
	 * Set by the ImageAdapter constructor and used only to build new cell views.
	 */
	private Context mContext;
	private ImageAdapter adapter;
	/**
	 * Pixel width and height of every grid cell; the cells are built with it, so it must be read
	 * before the grid is given its adapter.
	 */
	private int icon_size;
	private Button btnCancel;
	
	/**
	 * Only the Cancel button is registered here; passing null data means the caller receives no
	 * Intent at all.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btnCancel:
					setResult( Activity.RESULT_CANCELED, null );
					finish();
					break;
			}
		}
	};
	
	/**
	 * Array order is grid order: a tapped position indexes this array directly, so its 39 entries
	 * are the item count. NotificationNotes later stores the entry name of the chosen id, e.g.
	 * R.drawable.gift_box is saved as "gift_box".
	 */
	private Integer[] mThumbIds = { 
			R.drawable.alarm,
			R.drawable.attache_case,
			R.drawable.balloons,
			R.drawable.bells,
			R.drawable.bookmark,
			R.drawable.box,
			R.drawable.gift_box,
			R.drawable.brush,
			R.drawable.camera,
			R.drawable.candles,
			R.drawable.cart,
			R.drawable.christmas_tree,
			R.drawable.icon,
			R.drawable.truck,
			R.drawable.clocks,
			R.drawable.computer,
			R.drawable.diskete,
			R.drawable.dollar,
			R.drawable.film,
			R.drawable.gnome,
			R.drawable.hat,
			R.drawable.heart,
			R.drawable.info,
			R.drawable.key,
			R.drawable.label,
			R.drawable.mark,
			R.drawable.money_bag,
			R.drawable.note,
			R.drawable.page,
			R.drawable.pencil,
			R.drawable.picture,
			R.drawable.picture_board,
			R.drawable.sleigh,
			R.drawable.snowman,
			R.drawable.sock,
			R.drawable.star,
			R.drawable.stop,
			R.drawable.warning,
			R.drawable.x };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.icon_selector);
		
		// Read before the adapter is created because getView sizes every new cell from it.
		icon_size = getResources().getDimensionPixelSize(R.dimen.icon_size);
		
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(listener);
		
		adapter = new ImageAdapter(this);
		
        mGrid = (GridView) findViewById(R.id.gIcons);
        mGrid.setAdapter(adapter);
        
        // The same adapter handles clicks, so the click position indexes the same array that drew
        // the cell.
        mGrid.setOnItemClickListener(adapter);
	}
	
    public class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        
    	public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mThumbIds.length;
        }

        /**
         * Returns the position itself, not the resource id; onItemClick looks the id up in
         * mThumbIds on its own.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view already has its size and scale type, so only new views are
            // configured.
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(icon_size, icon_size));
                imageView.setAdjustViewBounds(false);
                // CENTER draws the icon unscaled inside the icon_size square; larger icons are
                // cropped and smaller ones centred.
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                imageView = (ImageView) convertView;
            }

            // Set on every call because a recycled view still shows the icon of its previous
            // position.
            imageView.setImageResource(mThumbIds[position]);
            return imageView;
        }

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent();
			intent.putExtra(ICON_ID, mThumbIds[position]);
			setResult( Activity.RESULT_OK, intent );
			finish();
		}
    }
}
