/*
 * Feeds a grid of artists. Each cell shows the artist's name and its icon, read from the assets
 * folder under artists_images/ and then rounded by ImageHelper. A recycled cell keeps its child
 * views in a ViewHolder stored as the view's tag, so findViewById runs only when a cell is first
 * inflated.
 */
package com.beldatra.zikrehussain;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldatra.common.Utilities;

import de.starkling.islamicradio.Artist;

import java.util.List;

public class GridviewAdapter extends BaseAdapter {
	private List<Artist> listArtist;
	private Activity activity;
	
	public GridviewAdapter(Activity activity, List<Artist> listArtist){
		this.listArtist=listArtist;
		this.activity=activity;
	}
	
	@Override
	public int getCount() {
		return listArtist.size();
	}

	@Override
	public Artist getItem(int position) {
		return listArtist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the positions themselves, so they are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no cell is available for reuse, so a new one is inflated and
		// its holder is attached as the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.gridview_row, null);
			holder.txtViewTitle = convertView
					.findViewById(R.id.txtArtistName);
			holder.imgViewIcon = convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtViewTitle.setText(listArtist.get(position).getName());

		// The icon is decoded again on every bind. An icon value of "a.png" is read from
		// "artists_images/a.png".
		Bitmap bitmap =Utilities.getInstance(activity).getBitmapFromAsset("artists_images/"+listArtist.get(position)
                .getIcon());
        // The image view receives the rounded copy of the icon.
        bitmap = ImageHelper.getRoundedCornerBitmap(bitmap,100);
        holder.imgViewIcon.setImageBitmap(bitmap);
		return convertView;
	}

	/**
	 * Caches the two child views of a cell so that rebinding skips the lookups.
	 */
	public static class ViewHolder {
		public TextView txtViewTitle;
		public ImageView imgViewIcon;
		
	}
}
