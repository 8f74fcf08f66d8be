/*
 * Binds a list of notification history records to rows that show a type icon, title, relative time
 * and body, and turns a tap on a row into saving that notification's id and, for types 2, 3 and 4,
 * opening a detail screen. getView reads each record by position from the list held since
 * construction, picks the icon from the record's type string and formats the timestamp through
 * ConvertStringToDate. It then attaches a click listener tied to that position. Each tap adds to
 * one id map shared by all rows and saves the whole map through PrefUtil before any screen starts.
 */
package com.dorvitor.zipline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvitor.zipline.R;
import com.dorvitor.zipline.classes.PrefUtil;
import com.dorvitor.zipline.interfaces.AsyncResponse;
import com.dorvitor.zipline.model.HistoryNotificationData;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryNotificationAdapter extends BaseAdapter {
	String result[];
	Context context;
	/**
	 * Maps each notification id to itself. Every row's listener adds to this one map, so
	 * saveNotificationData always receives every id tapped through this adapter so far, and
	 * tapping a row twice leaves a single entry.
	 */
	HashMap<String, String> hmap = new HashMap<String, String>();
	AsyncResponse mAsyncResponse;
	List<HistoryNotificationData> objects;
	Activity mactivity;
	/**
	 * Static, so all adapter instances share it, and each constructor replaces it with one built
	 * from its own context.
	 */
	private static LayoutInflater inflater = null;
	private PrefUtil pref;

	public HistoryNotificationAdapter(Context context,
			List<HistoryNotificationData> objects, Activity mactivity, AsyncResponse asyncRespons) {
		super();
		this.context = context;
		this.mAsyncResponse = asyncRespons;
		this.objects = objects;
		this.mactivity = mactivity;
		// PrefUtil is built from the activity argument, while inflation and navigation use the
		// context argument.
		pref = new PrefUtil(mactivity);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	/**
	 * Every row gets its own view type, so any convertView handed back is always a view built
	 * earlier for this same position and never one from another row. An empty list still has
	 * the one type a list view needs.
	 */
	@Override
	public int getViewTypeCount() {
		return Math.max(1, getCount());
	}

	@Override
	public int getItemViewType(int position) {
		return (int) position;
	}

	@Override
	public Object getItem(int position) {
		// Returns the index boxed as an Integer, not the record, so a caller wanting the data must
		// index objects itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id names a slot in the list rather than a particular record.
		return (long) position;
	}

	public class Holder {
		TextView tv, tv2, tv3;
		ImageView img;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is made on every call and never stored as the view's tag, so the child
		// views are looked up again on each bind.
		Holder holder = new Holder();
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(
					R.layout.history_notification_list_item, null);
			// Inflating against the parent with attachToRoot false applies the layout root's
			// parameters for this list and still leaves the list to add the row itself.
			rowView = inflater.inflate(
					R.layout.history_notification_list_item, parent,
					false);

		}
		holder.tv = (TextView) rowView.findViewById(R.id.type);
		// Only read records (flag 1) get a colour set here. Other values leave the text colour as
		// the view already has it.
		if (objects.get(position).getIsRead() == 1) {
			holder.tv.setTextColor(context.getResources().getColor(
					R.color.colorAccent));
		}
		holder.img = (ImageView) rowView.findViewById(R.id.img1);
		holder.tv2 = (TextView) rowView.findViewById(R.id.time);
		holder.tv3 = (TextView) rowView.findViewById(R.id.body);

		// The type is compared with equals on its value, so each record needs a non-null type. A
		// type outside 1 to 4 keeps whatever image the row view already shows.
		if (objects.get(position).getType().equals("1")) {
			holder.img.setImageResource(R.mipmap.logo3);
		} else if (objects.get(position).getType().equals("2")
				|| objects.get(position).getType().equals("3")) {
			holder.img.setImageResource(R.mipmap.logo1);
		} else if (objects.get(position).getType().equals("4")) {
			holder.img.setImageResource(R.mipmap.log2);
		}

		holder.tv.setText(objects.get(position).getTitle());
		holder.tv2.setText(ConvertStringToDate(objects.get(position)
				.getNotificationtime()));
		holder.tv3.setText(objects.get(position).getBody());

		// The listener captures this position, so a tap acts on whatever record sits at that index
		// when it fires.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				objects.get(position).setIsSelected(true);
				if (objects.get(position).getType().equals("2")) {
					hmap.put(objects.get(position).getNotificationId(),
							objects.get(position).getNotificationId());
					// The id is saved before any navigation. For type 1 this save is the whole
					// effect of a tap.
					pref.saveNotificationData(hmap);
					Intent i = new Intent(context,
							SecondNotificationParser.class);
					i.putExtra("NotificationId", objects.get(position)
							.getNotificationId());
					i.putExtra("Name", objects.get(position).getName());
					i.putExtra("Company", objects.get(position)
							.getCompany_name());
					i.putExtra("Image_Path", objects.get(position)
							.getRunner_image_path());
					i.putExtra("Phone", objects.get(position)
							.getRunner_phone());
					i.putExtra("ETA", objects.get(position).getETA());
					i.putExtra("Company_Logo", objects.get(position)
							.getCompany_logo_path());
					i.putExtra("request_id", objects.get(position)
							.getRequest_id());
					// Starting an activity from a context that is not an Activity requires
					// FLAG_ACTIVITY_NEW_TASK, and the adapter only holds a plain Context here.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
						
				} else if (objects.get(position).getType().equals("1")) {
					hmap.put(objects.get(position).getNotificationId(),
							objects.get(position).getNotificationId());
					pref.saveNotificationData(hmap);

				} else if (objects.get(position).getType().equals("3")) {
					hmap.put(objects.get(position).getNotificationId(),
							objects.get(position).getNotificationId());
					pref.saveNotificationData(hmap);
					Intent i = new Intent(context,
							ThirdNotificationParser.class);
					i.putExtra("NotificationId", objects.get(position)
							.getNotificationId());
					i.putExtra("Name", objects.get(position).getName());
					i.putExtra("Company", objects.get(position)
							.getCompany_name());
					i.putExtra("Image_Path", objects.get(position)
							.getRunner_image_path());
					i.putExtra("ETA", objects.get(position).getETA());
					i.putExtra("Company_Logo", objects.get(position)
							.getCompany_logo_path());
					i.putExtra("request_id", objects.get(position)
							.getRequest_id());
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
						
				} else if (objects.get(position).getType().equals("4")) {
					hmap.put(objects.get(position).getNotificationId(),
							objects.get(position).getNotificationId());
					pref.saveNotificationData(hmap);
					Intent i = new Intent(context,
							FourthNotificationParser.class);
					i.putExtra("NotificationId", objects.get(position)
							.getNotificationId());
					// Type 4 sends the runner fields under driver keys, plus the bus plate, for
					// its own screen.
					i.putExtra("DriverImage", objects.get(position)
							.getRunner_image_path());
					i.putExtra("DriverName", objects.get(position).getName());
					i.putExtra("SchoolName", objects.get(position)
							.getCompany_name());
					i.putExtra("BusPlate", objects.get(position)
							.getBus_plate_no());
					i.putExtra("DriverPhone", objects.get(position)
							.getRunner_phone());
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
						
				}
			}
		});
		return rowView;
	}

	// Turns an epoch-milliseconds timestamp into a relative "... ago" text.
	public String ConvertStringToDate(String dateString) {

		// A non-numeric or null string makes parseLong throw NumberFormatException, which escapes
		// into getView.
		Long convertedDate = Long.parseLong(dateString);
		// Both times are cut to whole seconds before subtracting, so current is elapsed seconds. A
		// timestamp later than now gives a negative count.
		Long current = Long.parseLong(String.valueOf(TimeUnit.MILLISECONDS
				.toSeconds(new Date().getTime())
				- TimeUnit.MILLISECONDS.toSeconds(convertedDate)));

		// Example: 9000 elapsed seconds gives 150 minutes and 0 seconds, then 2 hours and 0 days,
		// so the text is "2 hours ago".
		Long minutes = (current / 60);
		Long seconds = current % 60;

		String time = seconds + " seconds ago";
		if (minutes != 0) {
			Long hours = minutes / 60;
			if (hours != 0) {
				Long days = (hours / 24);
				if (days != 0) {
					Long wks = (days / 7);
					if (wks != 0) {
						// A month is counted as 4 weeks and a year as 12 such months, or 336 days.
						// For example, 40 days gives 5 weeks, which becomes 1 month.
						Long months = wks / 4;
						if (months != 0) {
							Long years = months / 12;
							if (years != 0) {
								if (years == 1) {
									time = years + " year ago";
								} else {
									time = years + " years ago";
								}
							} else {
								if (months == 1) {
									time = months + " month ago";
								} else {
									time = months + " months ago";
								}
							}
						} else {
							if (wks == 1) {
								time = wks + " week ago";
							} else {
								time = wks + " weeks ago";
							}
						}
					} else {
						if (days == 1) {
							time = days + " day ago";
						} else {
							time = days + " days ago";
						}
					}
				} else {
					if (hours == 1) {
						time = hours + " hour ago";
					} else {
						time = hours + " hours ago";
					}
				}
			} else {
				// Under an hour only whole minutes are shown, and the leftover seconds are
				// dropped.
				time = minutes + " minutes ago";
			}
		}

		return time;
	}

}
