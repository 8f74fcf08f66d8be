/*
 * Binds a list of ZiplineListItemData items to folding-card rows of a ListView-style widget.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag. On each bind it fills
 * the texts, marks the favourite button, attaches the navigate, copy, share and favourite click
 * handlers, and starts a static-map download for the row's coordinates. The favourite handler
 * requires a logged-in user, asks for a title in a dialog, and then sends a "UserFav" request
 * through BackendAPIs to the AsyncResponse given to the constructor. durationText and distanceText
 * are shared, so every row shows the same two values.
 */
package com.dorvitor.zipline.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.EditText;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserHistoryCustomAdapter extends BaseAdapter {
    private Activity mActivity;
    private LayoutInflater inflater = null;
    /**
     * getCount reads this list directly, so adding or removing items changes the row count the
     * next time the widget asks.
     */
    public List<ZiplineListItemData> data;
    double latitude;
    double longitude;
    private String origin;
    private String destination;
    /**
     * One value for the whole adapter, not one per item. getView reads them on every bind, so new
     * values appear only as rows are rebound.
     */
    public String durationText, distanceText;
    private AsyncResponse mAsyncResponse;


    public List<ZiplineListItemData> getListData() {
        return data;
    }

    /**
     * The inflater is obtained only when an activity is given. With a null activity, getView has
     * no way to create rows.
     */
    public UserHistoryCustomAdapter(Activity activity, AsyncResponse asyncResponse, List<ZiplineListItemData> d) {
        mActivity = activity;
        mAsyncResponse = asyncResponse;
        data = d;
        if (mActivity != null) {
            inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the index, not the item. Callers that need the data should use
     * getListData().get(position).
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ZiplineListItemData ziplineListItemData = data.get(position);
        final ViewHolder holder;

        // A new row is inflated only when no recycled view is offered. Its ViewHolder is stored as
        // the row's tag, and later binds read it back in the else branch.
        if (convertView == null && inflater != null) {
            convertView = inflater.inflate(R.layout.activity_test, null);

            holder = new ViewHolder();
            holder.zpCode = (TextView) convertView.findViewById(R.id.textView_zpCode);
            holder.homeZpCode = (TextView) convertView.findViewById(R.id.textView_homeZpCode);
            holder.zpTitle = (TextView) convertView.findViewById(R.id.zpTitle_Textview);
            // The title and the favourite-name layout are hidden once, at creation. Binding never
            // changes them, so recycled rows keep them hidden.
            holder.zpTitle.setVisibility(View.GONE);
            holder.navigateDest = (TextView) convertView.findViewById(R.id.navigatedest_textview);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.zpAddress = (TextView) convertView.findViewById(R.id.textView_zpAddress);
            holder.navigateImgBtn = (ImageButton) convertView.findViewById(R.id.card_nav);
            holder.shareImgBtn = (ImageButton) convertView.findViewById(R.id.card_share);
            holder.copyImgBtn = (ImageButton) convertView.findViewById(R.id.card_copy);
            holder.favImgBtn = (ImageButton) convertView.findViewById(R.id.card_fav);
            holder.displayFavNameRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.displayFavName_RelativeLayout);
            holder.displayFavNameRelativeLayout.setVisibility(View.GONE);


            FoldingCell fc = (FoldingCell) convertView.findViewById(R.id.folding_cell);
            // Tapping the cell toggles it between its folded and unfolded states. false asks the
            // library for the animated toggle.
            fc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fc.toggle(false);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The flag is compared with "1" ignoring case. Every other value, including "0", leaves
        // the button unselected. Both branches set the state because a recycled row may still show
        // the previous item's state.
        if (ziplineListItemData.getisFav().equalsIgnoreCase("1")) {
            holder.favImgBtn.setSelected(true);
        } else {
            holder.favImgBtn.setSelected(false);
        }

        // Listeners are replaced on every bind because each one captures this position's item. A
        // recycled row would otherwise act on the item it showed before.
        holder.navigateImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String itemLatit = ziplineListItemData.getLatitude();
                final String itemLongit = ziplineListItemData.getLongtitude();
                // Hands the raw latitude and longitude strings to a maps directions URL as the
                // destination. The system then picks an app that can view it.
                Intent intent2 = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr=" + itemLatit + "," + itemLongit));
                mActivity.startActivity(intent2);
            }
        });

        holder.copyImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Code = ziplineListItemData.getZiplineAddress();
                String messageBody = "";
                // The code text is built only when the address does not start with "zipline",
                // compared without case. For example, address "Main St" with code "AB12" copies
                // "GDA Code: AB12", while address "Zipline 12" copies an empty string.
                if(!Code.toLowerCase().startsWith("zipline")) {
                messageBody =  "GDA Code: " + ziplineListItemData.getZiplineCode();
                }
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("Zipline", messageBody);
                clipboard.setPrimaryClip(clip);
                // The confirmation toast appears even when the copied text is empty.
                Toast.makeText(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.copied), Toast.LENGTH_LONG).show();
            }
        });

        holder.shareImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String Code = ziplineListItemData.getZiplineAddress();
                String messageBody = "";
                // The same prefix rule as copy applies. The download text is then always appended,
                // so an address that starts with "zipline" shares only the download text.
                if(!Code.toLowerCase().startsWith("zipline")) {
                    messageBody =  "GDA Code: " + ziplineListItemData.getZiplineCode();
                }
                messageBody +=  "\n\nTo Download GDA application please visit:\nhttp://app-download.example";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
                sendIntent.setType("text/plain");
                mActivity.startActivity(Intent.createChooser(sendIntent, "Share GDA"));
            }
        });

        holder.favImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The method returns at once unless requireUserLogin reports that a user is logged
                // in, so no dialog opens and no request is sent.
                if (!UserLoginManager.getUserLoginManager().requireUserLogin(mActivity, mActivity)) {
                    return;
                }
                String ziplineCode = ziplineListItemData.getZiplineCode();
                String action = "1";
                // Sends action "2" for an item already flagged "1", and "1" otherwise. The choice
                // uses the flag as it was at this bind and does not re-read it after the request.
                if (ziplineListItemData.getisFav().equalsIgnoreCase("1")) {
                    action = "2";
                }
                displayfavouriealert(ziplineCode,action);

            }
        });


        // The view-holder fields are written only when a holder exists. Both branches above assign
        // one.
        if (holder != null) {

            holder.zpCode.setText(ziplineListItemData.getZiplineCode());
            holder.homeZpCode.setText(ziplineListItemData.getZiplineCode());
            holder.zpAddress.setText(ziplineListItemData.getZiplineAddress());
            holder.navigateDest.setText("GDA #" + ziplineListItemData.getZiplineCode());
            holder.distance.setText(distanceText);
            holder.duration.setText(durationText);
        }
        // The template holds {lat} and {lon} placeholders. String.replace substitutes every
        // occurrence, so lat "31.5" and lon "34.4" fill both the map center and the marker with
        // "31.5,34.4".
        String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?center={lat},{lon}&zoom=17&size=600x600&path=weight:2%7Ccolor:blue%7Cenc:{coaHnetiVjM??_SkM??~R&key=YOUR_API_KEY&markers=size:mid%7Ccolor:0xEC264A%7Clabel:%7C{lat},{lon}";
        mapUrl = mapUrl.replace("{lat}", ziplineListItemData.getLatitude());
        mapUrl = mapUrl.replace("{lon}", ziplineListItemData.getLongtitude());
        // A fresh download starts every time a row is bound; nothing caches the bitmap. Only the
        // row's latest download sets its map.
        new DownloadImageTask((ImageView) convertView.findViewById(R.id.ziplinegenerationmapfrag))
                .execute(mapUrl);

        return convertView;

    }

    /**
     * Downloads one bitmap off the main thread and shows it in the ImageView passed in.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
            // The task records itself in the ImageView's own tag. This is separate from the row
            // view's tag, which holds the ViewHolder.
            bmImage.setTag(this);
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // Any failure, such as a bad URL, a network error or an undecodable stream, is logged
            // and leaves the result null. The stream is closed by try-with-resources either way.
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A null result still reaches setImageBitmap when this is the latest task, so a failed
            // download clears the image.
            if (bmImage.getTag() == this)
                bmImage.setImageBitmap(result);
        }
    }



    /**
     * Shows a dialog with a text field for the favourite's title. "Yes" sends the typed text and
     * "No" sends an empty title, so both buttons send the request. Dismissing the dialog in any
     * other way sends nothing.
     */
    public void displayfavouriealert(final String ziplinecode, final String actioncode) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        // The field is built with the application context, so its text color is set explicitly.
        final EditText edittext = new EditText(mActivity.getApplicationContext());
        edittext.setTextColor(mActivity.getResources().getColor(R.color.textColor));
        alert.setMessage("Enter Title For your Favourite Code");
        alert.setTitle(" Favourie Alert");
        alert.setView(edittext);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String Value = edittext.getText().toString();
                AddFav(ziplinecode,actioncode, Value);
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AddFav(ziplinecode,actioncode,"");
            }
        });

        alert.show();
    }


    /**
     * Builds the parameter list and runs the "UserFav" call. The reply goes to the constructor's
     * AsyncResponse, not to this adapter.
     */
    public void AddFav(String ziplinecode,String action, String Value) {
        Toast.makeText(mActivity.getApplicationContext(), "Favourites", Toast.LENGTH_LONG).show();
        BackendAPIs sAPI = new BackendAPIs();
        sAPI.delegate = mAsyncResponse;
        List<NameValuePair> nameValuePair = new ArrayList<>();
        // The common parameters (OS type and version, app version, user id, auth string, MCC, MNC,
        // IMEI) are sent only when the shared DefaultParameters instance exists. Otherwise only
        // the three favourite fields are sent.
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
        // action, code and title are always added, even when the title is empty.
        nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_FAV_ACTION_PARAM_USER_ACTION, action));
        nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_FAV_ACTION_PARAM_ZIPLINE_CODE, ziplinecode));
        nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_FAV_VALUE_ACTION_PARAM_ZIPLINE_CODE, Value));
        sAPI.execute("UserFav", nameValuePair);

    }


    /**
     * Holds the row's looked-up views so a recycled row skips repeated findViewById calls.
     */
    public static class ViewHolder {
        TextView zpCode, zpTitle, zpAddress, navigateDest, homeZpCode, distance, duration;
        ImageButton navigateImgBtn, shareImgBtn, copyImgBtn, favImgBtn;
        RelativeLayout displayFavNameRelativeLayout;
    }
}
