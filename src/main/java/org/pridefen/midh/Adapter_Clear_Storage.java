/*
 * Binds the clear-storage photo list to rows showing name, size, capture date, thumbnail and a
 * checkbox, reusing row views through a holder kept in each view's tag. The list object is the one
 * Activity_clearStorage fills and reads, so checkbox clicks write the selection straight into the
 * models it later deletes from. Tapping a thumbnail opens it in a dialog.
 */
package org.pridefen.midh;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class Adapter_Clear_Storage extends BaseAdapter {

	Context pContext;
	/**
	 * The same list object the activity passes in, not a copy, so the activity's in-place changes
	 * show up after notifyDataSetChanged.
	 */
	List<Model_ClearStorage> pModelClearStorage;

	public Adapter_Clear_Storage(Context context,
			List<Model_ClearStorage> modelphotocap) {
		this.pContext = context;
		this.pModelClearStorage = modelphotocap;
	}

	@Override
	public int getCount() {
		return pModelClearStorage.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the model; the activity reads pModelClearStorage
		// directly instead.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	static class ViewHolderClearStorage {
		TextView tvFilename,tvFileSize,tvCapturedOn;
		ImageView ivPhoto;
		CheckBox chkSelect;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) pContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolderClearStorage viewHolder;
		// A row is inflated only when no recycled view is given; otherwise the holder stored in
		// its tag supplies the child views.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_clearstorage_row,
					null);
			viewHolder = new ViewHolderClearStorage();
			viewHolder.ivPhoto = (ImageView) convertView
					.findViewById(R.id.ivPhoto);
			viewHolder.tvFilename = (TextView) convertView
					.findViewById(R.id.filename);
			viewHolder.tvFileSize = (TextView) convertView
					.findViewById(R.id.filesize);
			viewHolder.tvCapturedOn = (TextView) convertView
					.findViewById(R.id.capturedon);
			viewHolder.chkSelect = (CheckBox) convertView
					.findViewById(R.id.chkselect);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolderClearStorage) convertView.getTag();

		final Model_ClearStorage model_clear_storage = pModelClearStorage.get(position);
		String filename = model_clear_storage.getmFileName();
		String capturedon = model_clear_storage.getmCapturedOn();
		String filesize = model_clear_storage.getmFileSize();
		final boolean ischecked = model_clear_storage.isSelected();
		viewHolder.tvFilename.setText(filename);
		viewHolder.tvCapturedOn.setText(capturedon);
		viewHolder.tvFileSize.setText(filesize);
		// The check is set from the model on every bind, because a recycled row still shows the
		// previous row's check.
		viewHolder.chkSelect.setChecked(ischecked);
		viewHolder.chkSelect.setTag( position );
		
		final Bitmap bmp = model_clear_storage.getBmp();
		// Clearing the image when there is no thumbnail stops a recycled row from showing another
		// row's photo.
		if(bmp!=null)
		viewHolder.ivPhoto.setImageBitmap(bmp);
		else
		viewHolder.ivPhoto.setImageDrawable(null);
		
		// Listeners are replaced on each bind, so they capture this row's position and bitmap
		// rather than those of the row the view showed before.
		viewHolder.ivPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupZoomedPhoto(bmp,pContext);
			}
		});
		
		viewHolder.chkSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
					Model_ClearStorage model_clear_storage = pModelClearStorage.get(position);
					// The model, not the checkbox, holds the selection; it is what select-all and
					// the delete pass read.
					model_clear_storage.setSelected(cb.isChecked());
					notifyDataSetChanged();
				
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * Shows the row's thumbnail bitmap, not the full photo file, in a dialog closed by its close
	 * icon.
	 */
	private void PopupZoomedPhoto(Bitmap bmp,Context pContext) {

		final Dialog dlgZoom = new Dialog(pContext);

		dlgZoom.setContentView(R.layout.layout_zoom_cart_popup);
		

		ImageView imgZoomImage = (ImageView) dlgZoom
				.findViewById(R.id.imgBrand);
		imgZoomImage.setImageBitmap(bmp);
		
		ImageView ivClose = (ImageView) dlgZoom
				.findViewById(R.id.close);
		
		ivClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlgZoom.dismiss();
			}
		});

		dlgZoom.show();



	}
}
