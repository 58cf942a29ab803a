/*
 * Builds one list row per date from the date list held by AppCommon. Each row shows that date's
 * pickup and drop routes as radio buttons, with a Book or Cancel button beside each route. Each
 * route's status and action strings set the labels, visibility and checked state. Radio selections
 * are stored in AppCommon's checked map, keyed by row position plus "P" or "D", and that map
 * re-checks buttons whenever rows are rebuilt. Book and Cancel clicks are passed to the
 * ListViewActionListener with a route or booking sequence, and Book is passed on only while
 * bEnableButton is still true.
 */
package com.norritia.app.employeeshuttleapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norritia.app.employeeshuttleapp.entities.DateObject;
import com.norritia.app.employeeshuttleapp.entities.RouteDetailObject;
import com.norritia.app.employeeshuttleapp.modal.AppCommon;
import com.norritia.app.employeeshuttleapp.utils.NorritiaUtils;

import java.util.ArrayList;

public class BookingListViewAdapter extends BaseAdapter {
	private Context context 												= null;
	/**
	 * Taken from the AppCommon singleton in the constructor; getCount and getView read rows from
	 * it by position.
	 */
	private ArrayList<DateObject> dateObjectsList						= null;
	/**
	 * Every row shares this flag; the first Book click from any row clears it, and nothing in this
	 * class sets it true again after construction.
	 */
	private boolean bEnableButton 										= true;
	private ListViewActionListener listener 							= null;
	
	public BookingListViewAdapter(Context context, ListViewActionListener listener){
		this.context 		 = context;
		this.dateObjectsList = AppCommon.getTheInstance().getDateObjectList(); 
		this.listener = listener;
		this.bEnableButton = true;
	}
	@Override
	public int getCount() {
		return this.dateObjectsList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Each call inflates a new row and fills it from scratch.
		View rootView = inflater.inflate(R.layout.row_day_layout, null);
		
		try{
			final DateObject dateObject = this.dateObjectsList.get(position);
			
			TextView dateTextView = rootView.findViewById(R.id.date_tv_row_date);
			// Reformats a yyyy-MM-dd date into day, short month, year and short weekday for the
			// row header.
			dateTextView.setText(NorritiaUtils.getInstance().changeDateFormat(dateObject.getDate(), "yyyy-MM-dd", "dd MMM, yyyy EE"));
			
			TextView pickUpStatusTv = rootView.findViewById(R.id.status_pick_tv_row_date);
			TextView dropStatusTv = rootView.findViewById(R.id.status_drop_tv_row_date);
			
			// Both labels start hidden and become visible only for a CONFIRMED or WAITLIST route,
			// or when a side has no routes.
			pickUpStatusTv.setVisibility(View.GONE);
			dropStatusTv.setVisibility(View.GONE);
			
			ArrayList<RouteDetailObject> routesList = dateObject.getRouteList();
			
			final RadioGroup pickupRouteContainer = rootView.findViewById(R.id.metro_pick_route_container);
			final RadioGroup dropRouteContainer = rootView.findViewById(R.id.metro_drop_route_container);
			
			final LinearLayout button_container_pick = rootView.findViewById(R.id.button_container_pick);
			final LinearLayout button_container_drop = rootView.findViewById(R.id.button_container_drop);
			
			// Each route adds a radio plus spacer to its side's group and a button plus spacer to
			// the matching button column, so radio i lines up with button i; a route whose
			// route_from is neither value is inflated but never added.
			for(RouteDetailObject routeObject:routesList){
				// get radio button for route details
				View radioLayoutView = inflater.inflate(R.layout.radio_row_trip, null);
				View buttonView = inflater.inflate(R.layout.text_view_book_cancel_button, null);
				View dummyView = inflater.inflate(R.layout.dummy_view, null);
				View dummyView1 = inflater.inflate(R.layout.dummy_layout_for_button, null);
				
				if(routeObject.getRoute_from().equals("METRO_PICK")){
					pickupRouteContainer.addView(radioLayoutView);
					pickupRouteContainer.addView(dummyView);
					
					button_container_pick.addView(buttonView);
					button_container_pick.addView(dummyView1);
					
					// The cast depends on radio_row_trip having a RadioButton as its root; the
					// route_seq tag is the value matched against the checked map.
					final RadioButton radioButton = (RadioButton)radioLayoutView;
					radioButton.setTag(routeObject.getRoute_seq());
					AppCommon.getTheInstance().addRadioButtonsInList(radioButton);
					
					String routeName = " (" + routeObject.getRoute_name() + ")";
					
					// A route time of 14:30:00 becomes "02:30 PM" followed by the route name in
					// brackets.
					radioButton.setText(NorritiaUtils.getInstance().changeDateFormat(routeObject.getRoute_time(), "HH:mm:ss", "hh:mm a") + routeName);
					
					final TextView book_cancel_button = (TextView)buttonView;	
					
					// The row has one status label per side, so when several routes set a status,
					// the last route processed decides the text.
					if(routeObject.getStatus().equals("CONFIRMED")){
						pickUpStatusTv.setVisibility(View.VISIBLE);
						pickUpStatusTv.setText("Confirmed");
						pickUpStatusTv.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
					}else if(routeObject.getStatus().equals("WAITLIST")){
						pickUpStatusTv.setVisibility(View.VISIBLE);
						pickUpStatusTv.setText("Waitlist");
						pickUpStatusTv.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
					}
					
					// CANCEL tags the button with booking_seq and BOOK tags it with route_seq, and
					// these tags are what the click handler sends out. NONE uses INVISIBLE rather
					// than GONE, so the button keeps its space and the columns stay aligned.
					if(routeObject.getAction().equals("CANCEL")){
						book_cancel_button.setVisibility(View.VISIBLE);
						book_cancel_button.setText("Cancel");
						book_cancel_button.setTag(routeObject.getBooking_seq());
						
						radioButton.setChecked(true);
					}else if(routeObject.getAction().equals("NONE")){
						book_cancel_button.setVisibility(View.INVISIBLE);
						radioButton.setEnabled(false);
					}else if(routeObject.getAction().equals("BOOK")){
						book_cancel_button.setVisibility(View.VISIBLE);
						book_cancel_button.setText("Book");
						book_cancel_button.setTag(routeObject.getRoute_seq());
					}else if(routeObject.getAction().equals("DISABLED")){
						book_cancel_button.setVisibility(View.VISIBLE);
						book_cancel_button.setText("Not Cancelable");
						radioButton.setChecked(true);
					}
					
					// Restores a selection made before this row was rebuilt; containsValue matches
					// the route_seq stored under any row key.
					if(AppCommon.getTheInstance().getRadioCheckedMap().containsValue(radioButton.getTag().toString())){
						radioButton.setChecked(true);
					}

					// The listener is attached after the setChecked calls above, so those initial
					// checks are not written into the map.
					radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {                   

					    @Override
					    public void onCheckedChanged(CompoundButton buttonView,
					            boolean isChecked) {
					        if (radioButton.isChecked()) {
					        	// Only checks are recorded; row 3 writes key "3P", and a later
					        	// pickup choice in the same row overwrites it.
					        	AppCommon.getTheInstance().getRadioCheckedMap().put(position + "P", radioButton.getTag().toString());
					        }
					    }
					});
					
					book_cancel_button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The action is chosen from the button's displayed text, so the label
							// set above decides which callback fires.
							if(book_cancel_button.getText().toString().equals("Cancel")){
								listener.onCancel((String)book_cancel_button.getTag());
								
							}else if(book_cancel_button.getText().toString().equals("Book")){
								if(bEnableButton){
									listener.onBookSingle((String)book_cancel_button.getTag());
									bEnableButton = false;
								}
							}else if(book_cancel_button.getText().toString().equals("Not Cancelable")){
								
							}
						}
					});
				}else if(routeObject.getRoute_from().equals("METRO_DROP")){

					// Mirrors the pickup branch, writing into the drop containers, the drop status
					// label and "D" map keys.
					dropRouteContainer.addView(radioLayoutView);
					dropRouteContainer.addView(dummyView);
					
					button_container_drop.addView(buttonView);
					button_container_drop.addView(dummyView1);
					
					
					final RadioButton radioButton = (RadioButton)radioLayoutView;
					radioButton.setTag(routeObject.getRoute_seq());
					AppCommon.getTheInstance().addRadioButtonsInList(radioButton);
					
					String routeName = " (" + routeObject.getRoute_name() + ")";
					radioButton.setText(NorritiaUtils.getInstance().changeDateFormat(routeObject.getRoute_time(), "HH:mm:ss", "hh:mm a") + routeName);
					
					final TextView book_cancel_button = (TextView)buttonView;
					
					if(routeObject.getStatus().equals("CONFIRMED")){
						dropStatusTv.setVisibility(View.VISIBLE);
						dropStatusTv.setText("Confirmed");
						dropStatusTv.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
					}else if(routeObject.getStatus().equals("WAITLIST")){
						dropStatusTv.setVisibility(View.VISIBLE);
						dropStatusTv.setText("Waitlist");
						dropStatusTv.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
					}
					
					if(routeObject.getAction().equals("CANCEL")){
						book_cancel_button.setVisibility(View.VISIBLE);
						book_cancel_button.setText("Cancel");
						book_cancel_button.setTag(routeObject.getBooking_seq());
						radioButton.setChecked(true);
					}else if(routeObject.getAction().equals("NONE")){
						book_cancel_button.setVisibility(View.INVISIBLE);
						radioButton.setEnabled(false);
					}else if(routeObject.getAction().equals("BOOK")){
						book_cancel_button.setVisibility(View.VISIBLE);
						book_cancel_button.setText("Book");
						book_cancel_button.setTag(routeObject.getRoute_seq());
					}else if(routeObject.getAction().equals("DISABLED")){
						book_cancel_button.setVisibility(View.VISIBLE);
						book_cancel_button.setText("Not Cancelable");
						radioButton.setChecked(true);
					}
					
					
					if(AppCommon.getTheInstance().getRadioCheckedMap().containsValue(radioButton.getTag().toString())){
						radioButton.setChecked(true);
					}
					
					radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					    @Override
					    public void onCheckedChanged(CompoundButton buttonView,
					            boolean isChecked) {
					        if (radioButton.isChecked()) {
					        	// Row 3 writes key "3D", kept separate from that row's pickup key.
					        	AppCommon.getTheInstance().getRadioCheckedMap().put(position + "D", radioButton.getTag().toString());
					        }
					    }
					});
					
					book_cancel_button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(book_cancel_button.getText().toString().equals("Cancel")){
								listener.onCancel((String)book_cancel_button.getTag());
								
							}else if(book_cancel_button.getText().toString().equals("Book")){
								if(bEnableButton){
									listener.onBookSingle((String)book_cancel_button.getTag());
									bEnableButton = false;
								}
							}else if(book_cancel_button.getText().toString().equals("Not Cancelable")){
								
							}
						}
					});
				}
			}
			
			// A second pass splits the routes by side only to find which side has none.
			ArrayList<RouteDetailObject> pickRoutes = new ArrayList<RouteDetailObject>();
			ArrayList<RouteDetailObject> dropRoutes = new ArrayList<RouteDetailObject>();
			
			for(RouteDetailObject routeObj:routesList){
				if(routeObj.getRoute_from().equals("METRO_PICK")){
					pickRoutes.add(routeObj);
				}else if(routeObj.getRoute_from().equals("METRO_DROP")){
					dropRoutes.add(routeObj);
				}
			}
			
			// With no pickup routes, "No routes" takes the place of the hidden status label.
			if(pickRoutes.size() < 1){
				pickUpStatusTv.setVisibility(View.VISIBLE);
				pickUpStatusTv.setText("No routes");
				pickUpStatusTv.setTextColor(context.getResources().getColor(android.R.color.holo_orange_light));
			}
			if(dropRoutes.size() < 1){
				dropStatusTv.setVisibility(View.VISIBLE);
				dropStatusTv.setText("No routes");
				dropStatusTv.setTextColor(context.getResources().getColor(android.R.color.holo_orange_light));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return rootView;
	}
}
