/*
 * Binds a list of ZiplineListItemData to folding-cell rows. Each row shows a code, an address, the
 * favourite state and a static map image, with buttons to navigate, share, copy and toggle the
 * favourite. getView reuses rows through a ViewHolder stored as the row tag, but it rebinds data
 * and listeners on every call. A favourite change goes through a title dialog and then AddFav,
 * which sends a UserFav request whose reply goes to the AsyncResponse given to the constructor.
 * Map images are fetched per row by DownloadImageTask.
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
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HistoryCustomAdapter extends BaseAdapter {

    /**
     * Returns the same list the adapter reads from, so changes made through it affect what
     * getCount and getView see.
     */
    public List<ZiplineListItemData> getListData() {
        return data;
    }
    private LayoutInflater inflater = null;
    private Activity mActivity;
    private AsyncResponse mAsyncResponse;
    public List<ZiplineListItemData> data;

    public HistoryCustomAdapter(Activity activity,  AsyncResponse asyncResponse, List<ZiplineListItemData> mainData) {
        mActivity = activity;
        mAsyncResponse=asyncResponse;
        data = mainData;
        // inflater is set only for a non-null activity; getView inflates new rows only when it is
        // set.
        if(activity != null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Both getItem and getItemId return the position itself; the data object is reached
        // through getListData().
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Caches the row's view lookups so a recycled row skips findViewById; it is stored as the
     * row's tag.
     */
    public static class ViewHolder {
        TextView zpCode;
        TextView zpAddress;

        ImageButton navigateImgBtn;
        ImageButton  shareImgBtn;
        ImageButton  copyImgBtn;
        ImageButton  favImgBtn;
        RelativeLayout displayFavNameRelativeLayout;
    }


    @Override
    public View getView(int i, View view, ViewGroup parent) {

        final ViewHolder holder;
        // Declared final so the click listeners below capture the item for this position.
        final ZiplineListItemData ziplineListItemData = data.get(i);
        View vi = view;

        if (view == null && inflater!=null) {


            vi = inflater.inflate(R.layout.activity_test, null);


            holder = new ViewHolder();
            holder.zpCode = (TextView) vi.findViewById(R.id.textView_zpCode);
            holder.zpAddress = (TextView) vi.findViewById(R.id.textView_zpAddress);

            holder.navigateImgBtn=(ImageButton)vi.findViewById(R.id.card_nav);
            holder.shareImgBtn=(ImageButton)vi.findViewById(R.id.card_share);
            holder.copyImgBtn=(ImageButton)vi.findViewById(R.id.card_copy);
            holder.favImgBtn=(ImageButton)vi.findViewById(R.id.card_fav);
            vi.setTag(holder);

            holder.displayFavNameRelativeLayout= (RelativeLayout) vi.findViewById(R.id.displayFavName_RelativeLayout);

            // get FoldingCell from your layout
            final FoldingCell fc = (FoldingCell) vi.findViewById(R.id.folding_cell);

            // attach click listener to folding cell
            fc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap on the cell folds or unfolds it.
                    fc.toggle(false);
                }
            });

            vi.setTag(holder);

        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // The check ignores case and matches only "1"; any other value, such as "0", shows the
        // button unselected.
        if(ziplineListItemData.getisFav().equalsIgnoreCase("1")) {

            holder.favImgBtn.setSelected(true);
        }
        else {
            holder.favImgBtn.setSelected(false);
        }


            // Listeners are set on every bind, replacing those of the item the recycled row showed
            // before, so each button acts on the current item.
            holder.navigateImgBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String itemLatit = ziplineListItemData.getLatitude();
                    String itemLongit = ziplineListItemData.getLongtitude();


                    // The item's coordinates become the route destination: latitude "31.5" and
                    // longitude "34.4" give daddr=31.5,34.4.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" + itemLatit + "," + itemLongit));
                    mActivity.startActivity(intent);


                }
            });


        holder.favImgBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                UserLoginManager userLoginManager = UserLoginManager.getUserLoginManager();
                // Continues only when requireUserLogin returns true.
                if (userLoginManager.requireUserLogin(mActivity, mActivity)) {
                    String ziplineCode = ziplineListItemData.getZiplineCode();

                    // A non-favourite item is sent with action "1"; an item whose isFav is "1" is
                    // sent with "2".
                    String actionCode = "1";
                    if (ziplineListItemData.getisFav().equalsIgnoreCase("1"))
                        actionCode = "2";


                    displayfavouriealert(ziplineCode, actionCode);

                }
            }
        });






        holder.shareImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share and copy buttons build the same text: a prefix, the item's code, then
                // the download line.
                String shareStr = "GDA Code: ";
                shareStr += ziplineListItemData.getZiplineCode();
                shareStr += "\n\nTo Download GDA application please visit:\n";
                shareStr += "http://download.example";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareStr);


                // The chooser lets the user pick which app receives the text.
                mActivity.startActivity(Intent.createChooser(sendIntent,"Share GDA"));
            }
        });

        holder.copyImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                String shareStr = "GDA Code: ";
                shareStr += ziplineListItemData.getZiplineCode();
                shareStr += "\n\nTo Download GDA application please visit:\n";
                shareStr += "http://download.example";

                // The copied text goes on the clipboard under the label "GDA", followed by a
                // confirmation toast.
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("GDA",shareStr);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(mActivity.getApplicationContext(),mActivity.getResources().getString(R.string.copied),Toast.LENGTH_LONG).show();
            }
        });

        if (holder != null){
            holder.zpCode.setText(ziplineListItemData.getZiplineCode());
            holder.zpAddress.setText(ziplineListItemData.getZiplineAddress());
        }



        // {lat} and {lon} each appear twice, for the map centre and for the marker; String.replace
        // replaces every occurrence, so both get the item's coordinates.
        String url2="https://maps.googleapis.com/maps/api/staticmap?center={lat},{lon}&zoom=17&size=600x600&path=weight:2%7Ccolor:blue%7Cenc:{coaHnetiVjM??_SkM??~R&key=YOUR_API_KEY&markers=size:mid%7Ccolor:0xEC264A%7Clabel:%7C{lat},{lon}";
        url2= url2.replace("{lat}", ziplineListItemData.getLatitude());
        url2= url2.replace("{lon}", ziplineListItemData.getLongtitude());
        // The map image loads off the UI thread and is set on this row's ImageView when the
        // download completes, unless the row has started a later one since.
        new DownloadImageTask((ImageView) vi.findViewById(R.id.ziplinegenerationmapfrag))
                .execute(url2);

        return vi;



    }


    /**
     * Both buttons call AddFav: Yes sends the typed title and No sends an empty one, so No still
     * changes the favourite. Cancelling the dialog without pressing a button sends nothing.
     */
    public void displayfavouriealert(final String ziplinecode,final String actioncode) {


        // display message frame
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);


        final EditText edittext = new EditText(mActivity.getApplicationContext());
        edittext.setTextColor(mActivity.getResources().getColor((R.color.textColor)));
        alert.setMessage("Enter Title For your Favourite Code");
        alert.setTitle(" Favourie Alert");

        alert.setView(edittext);

        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String Value = edittext.getText().toString();

                AddFav(ziplinecode, actioncode, Value);

            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                AddFav(ziplinecode, actioncode, "");

            }
        });

        alert.show();


    }


    public void AddFav(String ziplineCode, String actionCode, String value) {
        // The toast appears as soon as the request is built, before any reply arrives.
        Toast.makeText(mActivity.getApplicationContext(), "Favourites", Toast.LENGTH_LONG).show();
        BackendAPIs sAPI = new BackendAPIs();
        // The reply goes to the caller's AsyncResponse; this adapter does not update isFav itself.
        sAPI.delegate = mAsyncResponse;
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();


        // Without DefaultParameters the request carries only the three favourite parameters added
        // below.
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


        nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_FAV_ACTION_PARAM_USER_ACTION, actionCode));
        nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_FAV_ACTION_PARAM_ZIPLINE_CODE, ziplineCode));
        // value is the title from the dialog, or an empty string when No was pressed.
        nameValuePair.add(new BasicNameValuePair(CommunicationParameters.API_FAV_VALUE_ACTION_PARAM_ZIPLINE_CODE, value));

        sAPI.execute("UserFav", nameValuePair);

    }


    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
            // Tagging the view overwrites any earlier task's tag, so only the newest task for this
            // ImageView counts as current.
            bmImage.setTag(this);
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            // The stream is closed by try-with-resources; any failure is logged and the task
            // returns null.
            try (InputStream in = new URL(urldisplay).openStream()) {
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // A null result from a failed download is still set when the task is current, which
            // leaves the view without an image.
            if (bmImage.getTag() == this)
                bmImage.setImageBitmap(result);
        }
    }


}
