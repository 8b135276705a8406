/*
 * Frees device space by deleting local photos that already exist on an FTP server. On create,
 * CheckForPhotoDetails connects and logs in, then getPhotoDetails walks each subfolder of the
 * centre's photo directory. For each subfolder it compares file names with the server listing of
 * the folder of the same name, fills the shared list with the matches and sums their sizes. The
 * user ticks rows, or uses the select-all toggle, and taps the clear icon. DeletePhoto then
 * removes the selected files and their thumbnails and rescans over the same connection, which
 * stays open until onDestroy closes it.
 */
package org.pridefen.midh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class Activity_clearStorage extends Activity {

	ListView lstPhoto;
	Adapter_Clear_Storage adpClearStorage;
	List<Model_ClearStorage> listModelClearStorage;
	TextView tvPercentage, tvSize;
	ProgressBar pgb;
	FrameLayout relheader;
	FTPClient mftpclient;
	Button btnselectall;
	ProgressDialog pDialog;
	/**
	 * Server-side root; each local subfolder name is appended to it to find the matching server
	 * folder.
	 */
	String mRemoteDirectory = "MediaFiles" + File.separator + ClsDeclaration.projectName + File.separator+"PhotoCaptFiles"
	+ File.separator + ClsDeclaration.gcentreName;
	ImageView ivClear, ivClearSuccess;
	/**
	 * Byte sums filled by getPhotoDetails: one over every photo scanned, one over just those found
	 * on the server.
	 */
	double TotalPhotoSize = 0;
	double TotalPhotoSizeToBeDeleted = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_storage);

		pDialog = new ProgressDialog(this);
		listModelClearStorage = new ArrayList<Model_ClearStorage>();
		// The task's UI-thread callbacks run only after onCreate returns, so the adapter assigned
		// below is in place before the scan's results reach it.
		new CheckForPhotoDetails().execute("");
		
		lstPhoto = (ListView) findViewById(R.id.lstPhotoDetails);
		tvPercentage = (TextView) findViewById(R.id.tvPercentage);
		tvSize = (TextView) findViewById(R.id.tvSize);
		
		pgb = (ProgressBar) findViewById(R.id.progressBar);
		relheader = (FrameLayout) findViewById(R.id.relheader);
		btnselectall = (Button) findViewById(R.id.btnselectall);
		ivClearSuccess = (ImageView) findViewById(R.id.ivClearSuccess);
		ivClear = (ImageView) findViewById(R.id.ivClearStorage);
		ivClear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new DeletePhoto().execute("");
			}
		});
		
		btnselectall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				boolean selectAll = false;
				// The button's label doubles as the toggle state: "select all" selects every row
				// and flips the label; any other label clears every selection.
				if (btnselectall.getText().toString().equalsIgnoreCase("select all")) {
					selectAll = true;
				} else {
					selectAll = false;
				}
				for (int i = 0; i < listModelClearStorage.size(); i++) {
					listModelClearStorage.get(i).setSelected(selectAll);
				}

				if (selectAll) {
					btnselectall.setText("Deselect all");
				} else {
					btnselectall.setText("select all");
				}

				// The adapter holds this same list object, so the changed flags show after this
				// refresh.
				adpClearStorage.notifyDataSetChanged();
			}
		});

		adpClearStorage = new Adapter_Clear_Storage(this, listModelClearStorage);
		lstPhoto.setAdapter(adpClearStorage);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The connection stays open for the rescan after each deletion, until the screen closes.
		try {
			if (mftpclient != null && mftpclient.isConnected())
				mftpclient.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Lists local photos that already exist on the FTP server; only those can be deleted
	private void getPhotoDetails() {
		// Totals and list are reset so a rescan after deletion starts from zero. The rows are
		// gathered apart and replace the adapter's list on the UI thread.
		TotalPhotoSize = 0;
		TotalPhotoSizeToBeDeleted = 0;
		final List<Model_ClearStorage> foundModelClearStorage = new ArrayList<Model_ClearStorage>();
		String location = ClsDeclaration.PhotoDirectory + ClsDeclaration.gcentreName + "/";
		File f = new File(location);
		int count = 0;
		try {
			// Each subfolder maps to a server folder of the same name; plain files directly under
			// the location are ignored.
			File[] ff = f.listFiles();
			for (File folder : ff) {
				if (folder.isDirectory()) {
					String foldername = folder.getName();
					final String mRemoteDir = mRemoteDirectory + File.separator+foldername;
					// Fetched over the connection opened in CheckForPhotoDetails, one listing per
					// local folder.
					FTPFile[] serverfiles = mftpclient.listFiles(mRemoteDir);
					File[] filess = folder.listFiles();
					for (File fc : filess) {
						String fname = fc.getName();
						final String tmbName = fc.getName().replace(".jpg", ".tmb.jpg");
						// Thumbnails are skipped as rows; deletePhotos removes them together with
						// their photo.
						if (!fname.contains(".tmb")) {
							String filesize = "";
							String capturedon = "";
							boolean isOnServer = false;
							// A photo counts as on the server only on an exact name match, not on
							// size or content.
							for (int i = 0; i < serverfiles.length; i++) {
								if (serverfiles[i].getName().equals(fname)) {
									isOnServer = true;
									filesize = getFileSize(fc.length());
									TotalPhotoSizeToBeDeleted += fc.length();
									// Expects the second underscore-separated part to start with
									// eight digits, year then month then day, shown as
									// day-month-year. A name without that shape throws, the scan
									// stops in the catch, and the list is left as it was.
									String[] filename = fc.getName().split("_");
									String name = filename[1];
									String year = name.substring(0, 4);
									String month = name.substring(4, 6);
									String date = name.substring(6, 8);
									capturedon = "Captured On:"+ date + "-" + month + "-" + year;
									break;
								}
							}

							// Every photo adds to the total, found on the server or not, so the
							// percentage compares deletable bytes with all bytes.
							TotalPhotoSize += fc.length();
							
							if(isOnServer)
							{
								Model_ClearStorage modelClearStorage = new Model_ClearStorage(fc.getAbsolutePath(),
									fname, filesize, capturedon);
							modelClearStorage.setmImageRespPath(folder.getPath());
							// The thumbnail sits next to the photo as name.tmb.jpg; if it is
							// missing, the bitmap is null and the row shows no image.
							Bitmap bmp = BitmapFactory.decodeFile(folder.getPath() + "/" + tmbName);
							modelClearStorage.setBmp(bmp);
							foundModelClearStorage.add(count, modelClearStorage);
							count++;
							}
						}
					}
				}
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The list is refilled in place rather than reassigned, because the adapter
					// keeps a reference to this same object.
					listModelClearStorage.clear();
					listModelClearStorage.addAll(foundModelClearStorage);
					adpClearStorage.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class CheckForPhotoDetails extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// False when the server can't be reached or refuses the login.
			if (result) {
				if (pDialog.isShowing())
					pDialog.dismiss();

				// The rows were posted to the UI thread before doInBackground returned, so they
				// are already in the list when this runs.
				if(adpClearStorage.getCount()>0)
				{
				String totalsize = getFileSize(TotalPhotoSize);
				String todeletedsize = getFileSize(TotalPhotoSizeToBeDeleted);
				tvSize.setText(todeletedsize+"/"+totalsize);
				
				// Example: 300 MB deletable out of 1200 MB gives (300/1200)*100 = 25, shown as
				// "25%" and as the bar's progress.
				int percentage = getStorageToBeFreed(TotalPhotoSize, TotalPhotoSizeToBeDeleted);
				tvPercentage.setText(percentage+"%\n Storage to free");
				pgb.setProgress(percentage);
				
				tvSize.setVisibility(View.VISIBLE);
				tvPercentage.setVisibility(View.VISIBLE);
				pgb.setVisibility(View.INVISIBLE);
				}
				else
				{
					ivClear.setVisibility(View.INVISIBLE);
					btnselectall.setVisibility(View.INVISIBLE);
					pgb.setVisibility(View.INVISIBLE);
					tvPercentage.setText("");
					tvSize.setText("No photos can be deleted to free up space");
			
				}
			} else {
				pDialog.dismiss();
				ivClear.setVisibility(View.INVISIBLE);
				btnselectall.setVisibility(View.INVISIBLE);
				pgb.setVisibility(View.INVISIBLE);
				tvSize.setText("Could not connect to the photo server");
			}
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			try {
				mftpclient = new FTPClient();
				// Host and credentials come from ClsDeclaration. A failed connect throws, and a
				// refused login returns early; both paths return false and lead to the error
				// message.
				mftpclient.connect(InetAddress.getByName(ClsDeclaration.FTPVOPath));
				if (!mftpclient.login(ClsDeclaration.FTPVOUName, ClsDeclaration.FTPVOPwd))
					return false;
				getPhotoDetails();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPreExecute() {
			pDialog.setMessage("Checking for photos ....");
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setCancelable(false);
			pDialog.show();
			super.onPreExecute();
		}

	}

	/**
	 * Divides by 1024 per step and rounds to a whole number in the first unit whose value is below
	 * 1024. Example: 3,145,728 bytes is 3072 KB, so one more step gives "3 MB"; 1,536 bytes is 1.5
	 * KB and rounds to "2 KB". At 1024 GB or more, the number comes back without a unit.
	 */
	private String getFileSize(double size) {
		double temp = size / 1024;// kb
		String unit = "KB";
		if (temp < 1024.0) {
			return Math.round(temp) + " " + unit;
		}

		temp = temp / 1024;
		unit = "MB";
		if (temp < 1024.0) {
			return Math.round(temp) + " " + unit;
		}

		temp = temp / 1024;
		unit = "GB";
		if (temp < 1024.0) {
			return Math.round(temp) + " " + unit;
		} else {
			return "" + Math.round(temp);

		}

	}

	/**
	 * Runs on DeletePhoto's background thread and reads the selection flags straight from the
	 * adapter's list. For each selected row it deletes the photo and its thumbnail, whose name is
	 * built the same way as in getPhotoDetails. It then removes the folder once nothing is left in
	 * it.
	 */
	private void deletePhotos() {
		for (int i = 0; i < adpClearStorage.getCount(); i++) {
			Model_ClearStorage delStorage = adpClearStorage.pModelClearStorage.get(i);
			if (delStorage.isSelected()) {
				String filename = delStorage.getmFileName();
				File fileWithinMyDir = new File(delStorage.getmImageRespPath() + "/" + filename);
				fileWithinMyDir.delete();
				File ftbfileWithinMyDir = new File(delStorage.getmImageRespPath() + "/"
						+ filename.replace(".jpg", ".tmb") + ".jpg");
				ftbfileWithinMyDir.delete();
				
				File Dir = new File(delStorage.getmImageRespPath());
				if(Dir.isDirectory())
				{
					if(Dir.listFiles().length<1)
					{
						Dir.delete();
					}
				}
			}
		}
	}

	/**
	 * Deletion and rescan happen in one background pass; the clear icon spins from onPreExecute
	 * until onPostExecute clears the animation.
	 */
	class DeletePhoto extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The rescan in doInBackground rebuilt the list and totals from the files left on disk.
				adpClearStorage.notifyDataSetChanged();
				ivClear.clearAnimation();
				// When nothing deletable remains, the size line and bar give way to the success
				// image.
				if(adpClearStorage.getCount()==0)
				{
					tvSize.setVisibility(View.INVISIBLE);
					tvPercentage.setText("Storage cleared");
					pgb.setVisibility(View.INVISIBLE);
					ivClearSuccess.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			deletePhotos();
			getPhotoDetails();
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Animation animRotate = AnimationUtils.loadAnimation(Activity_clearStorage.this, R.anim.rotate);
			ivClear.startAnimation(animRotate);
		}

	}
	
	
	/**
	 * Depth first: children are removed before their directory, because File.delete removes only
	 * empty directories.
	 */
	void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}

	/**
	 * Truncates to a whole percentage: 1 byte out of 3 gives 33.
	 */
	private int getStorageToBeFreed(double totalsize, double deletedsize) {
		int perc = (int) ((deletedsize / totalsize) * 100);
		return perc;
	}

}
