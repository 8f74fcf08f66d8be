/*
 * Shows a list of favourite zipline entries, inflating one folding-cell row per entry and binding
 * its code, name and address. getView reuses recycled rows through ViewHolder tags. It re-attaches
 * the click listeners on every bind so they act on the entry at the current position: share and
 * copy build the same text, navigate opens a maps intent, and unfavourite sends a "UserFav"
 * request through BackendAPIs whose result goes to the constructor's AsyncResponse. Each bind also
 * starts a DownloadImageTask for a static map image. The task tags its ImageView so only the
 * newest download for that view sets the bitmap.
 */
package com.dorvitor.zipline.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.WS.BackendAPIs;
import com.dorvitor.zipline.constants.CommunicationParameters;
import com.dorvitor.zipline.constants.DefaultParameters;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.model.ZiplineListItemData;
import com.dorvitor.zipline.util.UserLoginManager;
import com.ramotion.foldingcell.FoldingCell;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FavListAdapter extends BaseAdapter{

	private LayoutInflater inflater=null;
    /**
     * Public and returned as-is by getListData, so callers share this same list. getCount and
     * getView read it on every call.
     */
    public List<ZiplineListItemData> data;
    /**
     * Set as the delegate of each BackendAPIs task, so unfavourite results go to whoever built the
     * adapter.
     */
    private AsyncResponse mAsyncResponse = null;
    private Activity mActivity;

    public List<ZiplineListItemData> getListData() {
        return data;
    }


	/**
	 * The inflater stays null when activity is null, and getView inflates a row only when the
	 * inflater is set.
	 */
	public FavListAdapter(Activity activity, AsyncResponse asyncResponse, List<ZiplineListItemData> data) {
        mAsyncResponse = asyncResponse;
		mActivity = activity;
		this.data = data;
        if (activity != null) {
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the entry; callers wanting the entry read
	 * getListData().get(position).
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Ids equal positions, so an entry's id changes when earlier entries are removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// vi starts as the recycled row; a new row is inflated only when none is supplied.
		View vi=convertView;
		final ZiplineListItemData ziplineListItemData = data.get(position);
		ViewHolder holder;
        // On first use, each child is looked up once and cached in a holder stored as the row's
        // tag, so later rebinds skip findViewById.
        if (convertView == null && inflater != null) {
			vi = inflater.inflate(R.layout.activity_test, null);
			holder = new ViewHolder();
			
			holder.zpCode = (TextView) vi.findViewById(R.id.textView_zpCode);
			holder.homeZpCode = (TextView) vi.findViewById(R.id.textView_homeZpCode);
			holder.zpTitle = (TextView) vi.findViewById(R.id.zpTitle_Textview);
			holder.zpAddress = (TextView) vi.findViewById(R.id.textView_zpAddress);
			holder.navigateDest = (TextView) vi.findViewById(R.id.navigatedest_textview);
			
			holder.navigateImgBtn = (ImageButton) vi.findViewById(R.id.card_nav);
			holder.shareImgBtn = (ImageButton) vi.findViewById(R.id.card_share);
			holder.copyImgBtn = (ImageButton) vi.findViewById(R.id.card_copy);
			holder.unFavImgBtn = (ImageButton) vi.findViewById(R.id.card_fav);
			
			holder.editFavNameImgBtn = (ImageButton) vi.findViewById(R.id.imgview_editZpName);
			holder.displayFavNameRelativeLayout = (RelativeLayout)vi.findViewById(R.id.displayFavName_RelativeLayout);
			holder.editFavNameRelativeLayout = (RelativeLayout)vi.findViewById(R.id.editFavName_RelativeLayout);
			holder.cancelEditFavNameImgBtn = (ImageButton)vi.findViewById(R.id.imgbtn_cancelEditZpName);
			holder.confirmEditFavNameImgBtn = (ImageButton)vi.findViewById(R.id.imgbtn_confirmEditZpName);

			// Every row is a favourite, so the unfavourite button starts selected; this is set
			// again on reuse and on bind.
			holder.unFavImgBtn.setSelected(true);

			FoldingCell fc = (FoldingCell) vi.findViewById(R.id.folding_cell);

			// Tapping the cell toggles it between folded and unfolded. The listener is attached
			// once per inflated row, because the cell stays with that row through recycling.
			fc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fc.toggle(false);
				}

			});
			
			vi.setTag(holder);
			
        }
		else
		{
			// For a recycled row, reuse the holder cached by the inflation branch.
			holder = (ViewHolder)vi.getTag();
			holder.unFavImgBtn.setSelected(true);
		}

		// Listeners are set on every bind, not only at inflation, because each one captures this
		// position's entry; setting them replaces a recycled row's old listeners.
		holder.shareImgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// For example, code "AB12" gives "GDA Code: AB12", then two newlines and the
				// download line.
				String shareStr="GDA Code: " + ziplineListItemData.getZiplineCode();
				shareStr+="\n\nTo Download GDA application please visit:\nhttp://app-download.example";
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, shareStr);
				mActivity.startActivity(Intent.createChooser(share, "Share GDA"));
			}
		});
		
		holder.copyImgBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String shareStr="GDA Code: " + ziplineListItemData.getZiplineCode();
				shareStr+="\n\nTo Download GDA application please visit:\nhttp://app-download.example";
				// Puts the same text as share on the clipboard instead of sending it, then
				// confirms with a long toast.
				ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("GDA", shareStr);
				clipboard.setPrimaryClip(clip);
		        Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.copied), Toast.LENGTH_LONG).show();
			    
			}
		});
		
		holder.unFavImgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The request is built and sent only when requireUserLogin returns true.
				if (UserLoginManager.getUserLoginManager().requireUserLogin(mActivity, mActivity))
				{	
					String ziplineCode = ziplineListItemData.getZiplineCode();
					// Sent as the user action value alongside the zipline code; it is the same for
					// every row.
					String actionCode = "2";

					BackendAPIs sAPI = new BackendAPIs();
					// The task reports to the adapter's AsyncResponse; nothing here removes the
					// entry from data.
					sAPI.delegate = mAsyncResponse;

					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

					//add default parameters
					if (DefaultParameters.getDefaultParameters()!=null)
					{
						// Common parameters are added only when DefaultParameters has an instance;
						// otherwise the request carries just the two fav-action values.
						nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_OS_TYPE, DefaultParameters.getDefaultParameters().getOsType()));
						nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_OS_VERSION, DefaultParameters.getDefaultParameters().getOsVersion()));
						nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_APP_VERSION, DefaultParameters.getDefaultParameters().getAppVersion()));

						nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_USER_ID, DefaultParameters.getDefaultParameters().getUserID()));
						nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_AUTH_STRING, DefaultParameters.getDefaultParameters().getAuthStr()));
						nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_MCC, DefaultParameters.getDefaultParameters().getMcc()));
						nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_MNC, DefaultParameters.getDefaultParameters().getMnc()));
						nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_IMEI, DefaultParameters.getDefaultParameters().getImei()));

					}

					//add API fav action parameters
					nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_FAV_ACTION_PARAM_USER_ACTION, actionCode));
					nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_FAV_ACTION_PARAM_ZIPLINE_CODE, ziplineCode));

					sAPI.execute("UserFav",nameValuePair);
				}
			}
		});
		
		holder.navigateImgBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Coordinates stay strings and are joined unchanged into daddr, e.g. "32.1" and
				// "34.8" give daddr=32.1,34.8.
				String itemLatit = ziplineListItemData.getLatitude();
				String itemLongit = ziplineListItemData.getLongtitude();
				Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?daddr="+itemLatit+","+itemLongit+""));
				mActivity.startActivity(intent2);
			}
		});

		// A final copy, so the edit-name listeners use this bind's holder.
		final  ViewHolder boundHolder = holder;
		
		// Edit and cancel only swap which of the two name layouts is visible.
		holder.editFavNameImgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boundHolder.displayFavNameRelativeLayout.setVisibility(View.GONE);
				boundHolder.editFavNameRelativeLayout.setVisibility(View.VISIBLE);
			}
		});
		
		holder.cancelEditFavNameImgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boundHolder.displayFavNameRelativeLayout.setVisibility(View.VISIBLE);
				boundHolder.editFavNameRelativeLayout.setVisibility(View.GONE);
			}
		});

		if (holder != null) {
			// The same code fills two text views and the "GDA #" label.
			holder.zpCode.setText(ziplineListItemData.getZiplineCode());

			holder.homeZpCode.setText(ziplineListItemData.getZiplineCode());
			holder.zpAddress.setText(ziplineListItemData.getZiplineAddress());
			holder.navigateDest.setText("GDA #"+ziplineListItemData.getZiplineCode());
			holder.unFavImgBtn.setSelected(true);
			holder.zpTitle.setText(ziplineListItemData.getZiplineName());
		}

		//for static map
		String imgUrl = "https://maps.googleapis.com/maps/api/staticmap?center={lat},{lon}&zoom=17&size=600x600&path=weight:2%7Ccolor:blue%7Cenc:{coaHnetiVjM??_SkM??~R&key=YOUR_GOOGLE_MAPS_API_KEY&markers=size:mid%7Ccolor:0xEC264A%7Clabel:%7C{lat},{lon}";
		// Each placeholder appears twice, and replace swaps every occurrence, so the map centre
		// and the marker both use the entry's coordinates.
		imgUrl = imgUrl.replace("{lat}", ziplineListItemData.getLatitude());
		imgUrl = imgUrl.replace("{lon}", ziplineListItemData.getLongtitude());
		// A new download starts on every getView call, including for recycled views; only the
		// row's latest one sets its map.
		new DownloadImageTask((ImageView) vi.findViewById(R.id.ziplinegenerationmapfrag)).execute(imgUrl);
		
		return vi;
	}

	/**
	 * Downloads one bitmap off the UI thread and sets it on the ImageView only if this task is
	 * still that view's latest.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
			// Tagging in the constructor marks this task as the newest for the view; a later task
			// built for the same recycled view overwrites the tag.
			bmImage.setTag(this);
		}

		/**
		 * Only the first URL is read. Any failure, such as a malformed URL or a network error, is
		 * logged and yields null.
		 */
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			// try-with-resources closes the stream whether decoding succeeds or throws.
			try (InputStream in = new URL(urldisplay).openStream()) {
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			// Also null when decodeStream cannot decode the received data.
			return mIcon11;
		}

		/**
		 * Runs on the UI thread after doInBackground. A stale task leaves the view untouched, so
		 * the last-bound entry's map wins even if an older download finishes later. A null result
		 * from the current task clears the image.
		 */
		protected void onPostExecute(Bitmap result) {
			if (bmImage.getTag() == this)
				bmImage.setImageBitmap(result);
		}
	}


	/**
	 * Caches a row's child views; it is stored with setTag on the row and read back when the row
	 * is recycled.
	 */
	public static class ViewHolder {
		TextView zpCode;
		TextView homeZpCode;
		TextView zpTitle;
		TextView zpAddress;
		TextView navigateDest;
		
		RelativeLayout displayFavNameRelativeLayout;
		RelativeLayout editFavNameRelativeLayout;
		ImageButton navigateImgBtn;
		ImageButton shareImgBtn;
		ImageButton copyImgBtn;
		ImageButton unFavImgBtn;
		ImageButton editFavNameImgBtn;
		ImageButton cancelEditFavNameImgBtn;
		ImageButton confirmEditFavNameImgBtn;
	}
}
