/*
 * Binds each saved zipline to a folding card row for the list in MyZiplinesFragment. getView
 * reuses a ViewHolder stored in the row's tag, and sets fresh listeners on every call so that the
 * navigate, share, copy, delete and long-press actions act on the row's current item. Delete asks
 * for confirmation, then sends "DeleteZipline" through BackendAPIs with the fragment's
 * AsyncResponse as delegate, so the result and the reload happen there. Each row also starts a
 * DownloadImageTask that fetches a static map image for the item's coordinates. The task tags the
 * ImageView so that only its latest download sets the image.
 */
package com.dorvitor.zipline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ramotion.foldingcell.FoldingCell;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Rows are rendered from the list handed to the constructor. The adapter does not copy or sort it,
 * so the caller's list order is the display order.
 */
public class MyZiplinesListAdapter extends BaseAdapter {


    /**
     * Returns the same list object the adapter renders, not a copy.
     */
    public List<ZiplineListItemData> getListData() {
        return data;
    }


    /**
     * Set by the constructor from a non-null activity. New rows are inflated only while it is
     * non-null.
     */
    private LayoutInflater inflater = null;

    public List<ZiplineListItemData> data;
    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        FoldingCell fc;
        TextView zpCode;
        TextView homeZpCode;
        TextView zpTitle;
        TextView navigateDest;
        TextView zpAddress;
        ImageButton navigateImgBtn;
        ImageButton shareImgBtn;
        ImageButton copyImgBtn;
        ImageButton deleteImgBtn;
        RelativeLayout displayFavNameRelativeLayout;
    }

    private Activity mActivity;
    /**
     * Receives the reply of a delete sent from a row. MyZiplinesFragment passes itself here, so
     * its "2000" branch shows the toast and reloads.
     */
    private AsyncResponse mAsyncResponse;

    public MyZiplinesListAdapter(Activity activity, AsyncResponse asyncResponse, List<ZiplineListItemData> data) {
        mActivity = activity;
        mAsyncResponse = asyncResponse;
        this.data = data;

        if (activity != null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


    }


    @Override
    public int getCount() {
        // Matches the size of the list given at construction; later changes to that list show only
        // after notifyDataSetChanged.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than the list element; the element is
        // read through getListData().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The item and the position are captured as finals so the click listeners created below
        // can use them after getView returns.
        final ZiplineListItemData ziplineListItemData = data.get(position);
        final int positionT = position;
        final ViewHolder holder;






        // A new row is inflated only when there is no recycled row and an inflater exists.
        // Otherwise the holder stored in the row's tag is reused.
        if (view == null && inflater != null) {
            // inflate the layout
            view = inflater.inflate(R.layout.activity_test, null);

            // well set up the ViewHolder
            holder = new ViewHolder();
            holder.zpCode = (TextView) view.findViewById(R.id.textView_zpCode);
            holder.homeZpCode = (TextView) view.findViewById(R.id.textView_homeZpCode);
            holder.zpTitle = (TextView) view.findViewById(R.id.zpTitle_Textview);
            holder.navigateDest= (TextView) view.findViewById(R.id.navigatedest_textview);
            holder.zpAddress = (TextView) view.findViewById(R.id.textView_zpAddress);
            holder.navigateImgBtn = (ImageButton) view.findViewById(R.id.card_nav);
            holder.shareImgBtn = (ImageButton) view.findViewById(R.id.card_share);
            holder.copyImgBtn = (ImageButton) view.findViewById(R.id.card_copy);
            holder.deleteImgBtn = (ImageButton) view.findViewById(R.id.card_fav);
            // The layout's favorite button and its caption are used as a delete button here, and
            // the favorite-name block is hidden.
            holder.deleteImgBtn.setImageResource(R.drawable.btn_style_delete);
            ((TextView) view.findViewById(R.id.card_fav_caption)).setText(R.string.delete);
            holder.displayFavNameRelativeLayout = (RelativeLayout) view.findViewById(R.id.displayFavName_RelativeLayout);
            holder.displayFavNameRelativeLayout.setVisibility(View.GONE);

            holder.fc = (FoldingCell) view.findViewById(R.id.folding_cell);

            // store the holder with the view.
            view.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            holder = (ViewHolder) view.getTag();
        }

        // Listeners are set again on every call, because a recycled row still carries listeners
        // bound to the item it showed before.
        holder.fc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoldingCell fc = (FoldingCell) v;
                // Toggles the tapped card between its folded and unfolded states.
                fc.toggle(false);

            }
        });

        holder.navigateImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String itemLatit = ziplineListItemData.getLatitude();
                String itemLongit = ziplineListItemData.getLongtitude();
                // Opens a maps directions URI whose destination is the item's latitude and
                // longitude, in that order. The strings are inserted exactly as stored.
                Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr="+itemLatit+","+itemLongit));
                Log.i("ZPDEBUG","Position: "+ positionT + " "+"http://maps.google.com/maps?daddr="+itemLatit+","+itemLongit);
                mActivity.startActivity(intent2);


            }
        });

        holder.shareImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared text is the item's code followed by a download note. The copy button
                // below builds the same text.
                String shareStr ="GDA Code: "+ ziplineListItemData.getZiplineCode();
                shareStr += "\n\nTo Download GDA application please visit:\nhttp://gda.example";
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareStr);
                // The chooser lets the user pick which installed app sends the text.
                mActivity.startActivity(Intent.createChooser(shareIntent, "Share GDA"));
            }
        });

        holder.copyImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareStr ="GDA Code: "+ ziplineListItemData.getZiplineCode();
                shareStr += "\n\nTo Download GDA application please visit:\nhttp://gda.example";

                // Puts the same text on the clipboard under the label "GDA", then confirms with a
                // long toast.
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("GDA", shareStr);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mActivity.getApplicationContext(),
                        mActivity.getResources().getString(R.string.copied), Toast.LENGTH_LONG).show();
            }
        });

        holder.deleteImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Log.i("ZPDEBUG","Position: "+ positionT);



                // The code is read when the delete button is pressed, so the prompt names the item
                // this row is bound to at that moment.
                final String ziplineCode = ziplineListItemData.getZiplineCode();



                final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // The prompt is the R.string.sure text followed directly by the code and " ?".
                // Nothing is sent unless Yes is pressed.
                builder.setMessage(mActivity.getResources().getString(R.string.sure) + ziplineCode + " ?")
                        .setCancelable(false)
                        .setPositiveButton(mActivity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                BackendAPIs sAPI = new BackendAPIs();


                                // The reply goes to the fragment, not to this adapter, so the list
                                // updates only once that reply triggers the fragment's reload.
                                sAPI.delegate = mAsyncResponse;

                                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                                if (DefaultParameters.getDefaultParameters() != null) {
                                    nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_OS_TYPE, DefaultParameters.getDefaultParameters().getOsType()));
                                    nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_OS_VERSION, DefaultParameters.getDefaultParameters().getOsVersion()));
                                    nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_APP_VERSION, DefaultParameters.getDefaultParameters().getAppVersion()));
                                    nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_USER_ID, DefaultParameters.getDefaultParameters().getUserID()));
                                    nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_AUTH_STRING, DefaultParameters.getDefaultParameters().getAuthStr()));
                                    nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_MCC, DefaultParameters.getDefaultParameters().getMcc()));
                                    nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_MNC, DefaultParameters.getDefaultParameters().getMnc()));
                                    nameValuePair.add(new BasicNameValuePair(CommunicationParameters.COMMON_PARAM_IMEI, DefaultParameters.getDefaultParameters().getImei()));

                                }


                                // The common parameters are added only when DefaultParameters is
                                // set; the zipline code is always sent.
                                nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_FAV_ACTION_PARAM_ZIPLINE_CODE, ziplineCode));

                                sAPI.execute("DeleteZipline", nameValuePair);


                            }
                        })
                        .setNegativeButton(mActivity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                //  Action for 'NO' Button
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(mActivity.getResources().getString(R.string.delete));
                //Setting the title manually
                alert.show();




            }
        });





        // A long press opens ZiplineEditorActivity with this item's fields as extras. The extra
        // keys, such as "lat", "lang" and "ziplinecode", have to match the names the editor reads.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Intent i = new Intent(mActivity.getApplicationContext(), ZiplineEditorActivity.class);
                i.putExtra("lat",ziplineListItemData.getLatitude());
                i.putExtra("lang",ziplineListItemData.getLongtitude());
                i.putExtra("title",ziplineListItemData.getZiplineName());
                i.putExtra("ziplinecode",ziplineListItemData.getZiplineCode());
                i.putExtra("address",ziplineListItemData.getAddress());
                i.putExtra("area",ziplineListItemData.getArea());
                i.putExtra("flat",ziplineListItemData.getApartNo());
                i.putExtra("floor",ziplineListItemData.getFloorNo());
                mActivity.startActivity(i);
                return true;
            }
        });

        // set the views
        if (holder != null) {
            // zpCode and zpTitle both show the name; homeZpCode and the "GDA #" line show the
            // code.
            holder.zpCode.setText(ziplineListItemData.getZiplineName());
            holder.zpTitle.setText(ziplineListItemData.getZiplineName());
            holder.homeZpCode.setText(ziplineListItemData.getZiplineCode());
            holder.zpAddress.setText(ziplineListItemData.getZiplineAddress());
            holder.navigateDest.setText("GDA #"+ ziplineListItemData.getZiplineCode());

        }
        String API_KEY= "YOUR_API_KEY";
        // Builds a static map image URL with {lat} and {lon} placeholders: zoom 17, 600x600
        // pixels, a blue path and a marker.
        String imgUrl = "https://maps.googleapis.com/maps/api/staticmap?center={lat},{lon}" +
                "&zoom=17" +
                "&size=600x600"+
                "&path=weight:2%7Ccolor:blue%7Cenc:{coaHnetiVjM??_SkM??~R" +
                "&key="+API_KEY +
                "&markers=size:mid%7Ccolor:0xEC264A%7Clabel:%7C" +
                "{lat},{lon}" ;
        // String.replace swaps every occurrence of a placeholder. With latitude "31.5" and
        // longitude "34.4", both the center and the marker become "31.5,34.4".
        imgUrl = imgUrl.replace("{lat}",ziplineListItemData.getLatitude());
        imgUrl =imgUrl.replace("{lon}",ziplineListItemData.getLongtitude());
        // Each getView call starts a new download off the UI thread, and the bitmap is set in
        // onPostExecute unless the row has started a later download since.
        new DownloadImageTask((ImageView) view.findViewById(R.id.ziplinegenerationmapfrag))
                .execute(imgUrl);
        // return the view
        return view;
    }

    // Begin Download Map Image

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        /**
         * Tagging the ImageView with this task marks it as the row's latest download. A recycled
         * row that starts a new task replaces the tag, so the older task's result is ignored in
         * onPostExecute.
         */
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
            bmImage.setTag(this);
        }

        /**
         * Runs off the UI thread and decodes the first URL only. Any failure is logged and yields
         * null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // The stream is opened inside try-with-resources, so it is closed whether decoding
            // succeeds or throws.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // The identity check drops a result from a superseded task. A null result from a
            // failed download clears the image.
            if (bmImage.getTag() == this)
                bmImage.setImageBitmap(result);
        }
    }

}
