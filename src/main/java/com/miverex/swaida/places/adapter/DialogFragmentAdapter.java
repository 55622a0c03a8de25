/*
 * Shows the link items of the DetailsList popup and runs the action chosen for a row. getView maps
 * each item's link type to an action code, stores it as the row view's tag, and installs an
 * item-click listener on the shared DetailsList list. That listener switches on the clicked view's
 * tag, runs the matching handler with the clicked position, then dismisses the popup. Each handler
 * builds an Intent from the item's key and link fields, and several fall back to the item's web
 * URL when launching fails.
 */
package com.miverex.swaida.places.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miverex.swaida.places.DetailsList;
import com.miverex.swaida.places.DetailsList.DialogItems;
import com.miverex.swaida.places.MainActivity;
import com.miverex.swaida.places.PlacesFragment;
import com.miverex.swaida.places.PlayVideoActivity;
import com.miverex.swaida.places.R;
import com.miverex.swaida.places.SingleBranchFragment;
import com.miverex.swaida.places.SinglePlaceFragment;

import java.util.ArrayList;

public class DialogFragmentAdapter  extends BaseAdapter {

	/**
	 * Same object as activity; the FragmentActivity type is kept for the fragment manager and for
	 * the MainActivity cast in listingClick.
	 */
	private Context context;
	private ArrayList<DialogItems> items;
	private SinglePlaceFragment spf;

	private FragmentActivity activity;

	private DialogItems item;


	public DialogFragmentAdapter(FragmentActivity context, ArrayList<DialogItems> items) {
		this.context = context;
		this.items = items;
		activity = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public DialogItems getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {	
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.adapter_dialog_fragment,null);
		}
		
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.dialog_image);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.dialog_title);
		TextView txtKey = (TextView) convertView.findViewById(R.id.dialog_key); 
		imgIcon.setImageResource(items.get(position).getImage());
		txtTitle.bringToFront();
		txtTitle.setText(items.get(position).getName());

		// Cleared first because a recycled row may hold an earlier key; only call, email and web
		// rows show one.
		txtKey.setText("");

		final int appType;
		// Call, Mobile and Fax map to 1, Email to 2, Web to 3, Video to 4, Branch to 5, Android to
		// 6, Classifieds to 7 and anything else to 0; a Fax row therefore dials its key through
		// callClick.
		if(items.get(position).getLinkType().equals("Call")|| items.get(position).getLinkType().equals("Mobile")|| items.get(position).getLinkType().equals("Fax"))
		{
			appType = 1;
			txtKey.setText(items.get(position).getKey());
		}
		else if(items.get(position).getLinkType().equals("Email"))
		{
			appType = 2;
			txtKey.setText(items.get(position).getKey());
		}
		else if(items.get(position).getLinkType().equals("Web"))
		{
			appType = 3;
			txtKey.setText(items.get(position).getKey());
		}
		else if(items.get(position).getLinkType().equals("Video"))
			appType = 4;
		else if(items.get(position).getLinkType().equals("Branch"))
			appType = 5;
		else if(items.get(position).getLinkType().equals("Android"))
			appType = 6;
		else if(items.get(position).getLinkType().equals("Classifieds"))
			appType = 7;
		else
			appType = 0;
		// Each row keeps its own action, so a click runs the clicked row's action.
		convertView.setTag(appType);

		// Both listeners are set on the shared list on every getView call, each replacing the
		// previous one; the selection listener does nothing.
		DetailsList.getList().setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		DetailsList.getList().setOnItemClickListener( new OnItemClickListener()  {

			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {


				// The tag unboxes to int, which relies on every shown row having passed through
				// getView and been tagged.
				switch ((Integer) v.getTag())  
				{
				case 1:
					callClick(pos);break;
				case 2:
					emailClick(pos);break;
				case 3:
					urlClick(pos);break;
				case 4:
					videoClick(pos);break;
				case 5:
					listingClick(pos);break;
				case 6:
					androidAppClick(pos);break;
				case 7:
					classifiedsAppClick(pos);break;


				default  :
					generalClick(pos);break;
				}
				
				// Runs after every branch, even when the handler only showed an error toast.
				DetailsList.dismissPopup();

			}

		});
		
		if(items.get(position).getImage() != -1)
		{
			imgIcon.setImageResource(items.get(position).getImage());
		
		}
		return convertView;
	}





	/**
	 * Opens the link package URL with the key appended, restricted to the named package; if
	 * starting it throws, for example when that package is absent, it opens the web URL instead.
	 */
	void generalClick(int pos){

		// Launch App 

		Uri uri = Uri.parse(items.get(pos).getLinkPackageUrl() + items.get(pos).getKey());
		Intent intent = new Intent(Intent.ACTION_VIEW , uri );    
		intent.setPackage(items.get (pos).getLinkPackageName());
		try {
			context.startActivity(intent);
		}
		catch (Exception e) {
			context.startActivity(new Intent (Intent. ACTION_VIEW , Uri.parse(items.get(pos).getLinkWebUrl())));
		}
	}

	/**
	 * Passes the video id, built as link package URL plus key, along with the item's name and
	 * details, to PlayVideoActivity.
	 */
	void videoClick(int pos){

		Intent intent = new Intent( context, PlayVideoActivity.class );
		intent.setPackage(items.get (pos).getLinkPackageName());

		Bundle b = new Bundle();
		b.putString("videoId", items.get(pos).getLinkPackageUrl()+items.get(pos).getKey());
		b.putString("videoTitle", items.get(pos).getName());
		b.putString("videoDetails", items.get(pos).getLinkDetails());
		intent.putExtras(b);

		context.startActivity(intent);

	}

	/**
	 * ACTION_CALL places the call directly and needs the CALL_PHONE permission; any exception from
	 * starting it becomes an Error toast.
	 */
	void callClick(int pos){
		Uri phoneNumber = Uri.parse("tel:" + items.get(pos).getKey());
		Intent intent = new Intent(Intent.ACTION_CALL, phoneNumber);
		try {
			context.startActivity(intent);
		} catch (Exception e) {

			Toast.makeText(context, "Error" , Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Addresses a plain-text message to the key with a fixed subject; unlike the call and URL
	 * handlers, it has no try block around startActivity.
	 */
	void emailClick(int pos){
		String emailAddress = items.get(pos).getKey();
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});
		i.putExtra(Intent.EXTRA_SUBJECT, "Hello");
		context.startActivity(i); 
	}

	void urlClick(int pos){
		Uri url = Uri.parse(items.get(pos).getKey());
		Intent intent = new Intent(Intent.ACTION_VIEW, url);

		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Reads PlacesFragment.listingCode before navigating and passes it to SinglePlaceFragment
	 * afterwards. MainActivity records the place fragment as current, while the branch fragment
	 * for the same code replaces frame_container with a back stack entry.
	 */
	void listingClick(int pos){
		String prevListingCode = PlacesFragment.listingCode;
		String lCode = items.get(pos).getKey();
		Fragment branchFragment = new SingleBranchFragment(lCode);
		Fragment placeFragment = new SinglePlaceFragment(lCode);
		((MainActivity) activity).setCurrentFragment(placeFragment);
		

		FragmentManager fragmentManager = activity.getSupportFragmentManager();
		fragmentManager.beginTransaction().remove(branchFragment).commit();
		fragmentManager.beginTransaction().commit();
		fragmentManager.beginTransaction().addToBackStack("SinglePlaceFragment").replace(R.id.frame_container, branchFragment).commit();
		SinglePlaceFragment.setPrevListingCode(prevListingCode);

	}

	/**
	 * Treats the key as a package name and launches that app; any exception while resolving or
	 * starting it opens the web URL.
	 */
	void androidAppClick(int pos){
		Uri uri = Uri.parse(items.get(pos).getLinkWebUrl());
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(items.get(pos).getKey());
			context.startActivity(intent);
		}
		catch (Exception e) {
			context.startActivity(new Intent (Intent.ACTION_VIEW , uri));
		}

	}


	void classifiedsAppClick(int pos){
		Uri uri = Uri.parse(items.get(pos).getLinkWebUrl());
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(items.get(pos).getLinkPackageName());

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The key must parse as an int, so key 42 gives itemID 42; a non-numeric key, or a
			// null launch intent when the package is absent, throws inside the try and falls back
			// to the web URL.
			intent.putExtra("itemID", Integer.parseInt(items.get(pos).getKey()));

			context.startActivity(intent);

		}
		catch (Exception e) { 
			context.startActivity(new Intent (Intent. ACTION_VIEW , uri));
		}

	}
}
