/*
 * Shows a dialog listing the links of one type and closes when an entry is selected. newInstance
 * stores the title and type in the fragment's arguments. onCreateView inflates the layout, keeps
 * its ListView and the dialog in static fields, and calls fillDialogFragment, which builds
 * DialogItems rows from the static linkTypes and links lists and hands them to
 * DialogFragmentAdapter. Callers must set those static fields before the dialog is shown, because
 * the rows are built from them at that point.
 */
package com.miverex.swaida.places;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miverex.swaida.places.adapter.DialogFragmentAdapter;
import com.miverex.swaida.places.model.LinkTypesClass;
import com.miverex.swaida.places.model.LinksClass;

import java.util.ArrayList;
import java.util.List;

public class DetailsList extends DialogFragment 
{
	DialogFragmentAdapter dialogAdapter;
	/**
	 * Shared by all instances and set from outside: both fill methods read linkTypes,
	 * linkPackageName, linkWebUrl and linkPackageUrl; fillDialogFragment also reads links, and
	 * fillDialogFragment2 reads stringArray, stringArrayKey, linkType and linkDetails.
	 */
	public static String[] stringArray;
	public static String[] stringArrayKey;
	public static boolean isLanguage;
	/**
	 * One static list for all instances, replaced by each onCreateView, so any fill call writes to
	 * the newest dialog's list.
	 */
	private static ListView list;
	public static List<LinkTypesClass> linkTypes;
	public static List<LinksClass> links;
	public static String linkType;
	public static String linkWebUrl;
	public static String linkPackageName;
	public static String linkPackageUrl;
	public static String linkDetails;
	public static String displayName;
	FragmentActivity ac;
	ArrayList<DialogItems> items;
	DialogItems item;	
	static String Title;
	static String Type;
	static DialogFragment popupDialog;
	
	/**
	 * Android re-creates fragments through a public no-argument constructor, so this one must
	 * stay.
	 */
	public DetailsList(){}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState ) 
	{
		View rootView = inflater.inflate(
				R.layout.change_language, container, false);

		 setList((ListView) rootView.findViewById(R.id.languages));
		 // Kept static so dismissPopup can close the latest instance.
		 popupDialog = this;
		 // Must exist before fillDialogFragment runs, since that method clears and fills it.
		 items =new ArrayList<DialogItems>();
		 ac = (FragmentActivity) this.getActivity();
		 this.getDialog().setTitle(getArguments().getString("title"));
		 // the type of this dialog's own arguments, not of the latest newInstance call
		 fillDialogFragment(getArguments().getString("type"));
		 getList().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view,
		        int position, long id) {
		        	// Any selection closes the dialog; the selected row is not passed anywhere.
		        	DetailsList.this.dismiss();
		        }



		        @Override
		        public void onNothingSelected(AdapterView<?> parent) {
		        }
		 });


		return rootView;
	}
	
	
	/**
	 * Row model for DialogFragmentAdapter; both fill methods pass -1 as the image.
	 */
	public class DialogItems 
	{
	    private String Name;
	    private int Image;
	    private String Key;
	    private String LinkType;
	    private String LinkWebUrl;
	    private String LinkPackageName;
	    private String LinkPackageUrl;
	    private String LinkDetails;
	    private String displayName;

	    /**
	     * Argument order puts linkPackageName before linkWebUrl, the reverse of the field order,
	     * and both fill methods pass them in this order.
	     */
	    public DialogItems(String displayName, String name, int image, String key, String linkType, String linkPackageName, String linkWebUrl, String linkPackageUrl, String linkDetails) 
	    {
	         setName(name);
	         setImage(image);
	         setKey(key);
	         setLinkType(linkType);
	         setLinkPackageName(linkPackageName);
	         setLinkWebUrl(linkWebUrl);
	         this.LinkWebUrl = linkWebUrl;
	         setLinkPackageUrl(linkPackageUrl);
	         setLinkDetails(linkDetails);
	         this.LinkDetails = linkDetails;
	         this.displayName = displayName;
	    }

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}


		public int getImage() {
			return Image;
		}


		public void setImage(int image) {
			Image = image;
		}


		public String getKey() {
			return Key;
		}


		public void setKey(String key) {
			Key = key;
		}
		
		
		public String getLinkType() {
			return LinkType;
		}


		public void setLinkType(String linkType) {
			LinkType = linkType;
		}


		public String getLinkWebUrl() {
			return LinkWebUrl;
		}


		public void setLinkWebUrl(String linkWebUrl) {
			LinkWebUrl = linkWebUrl;
		}


		public String getLinkPackageName() {
			return LinkPackageName;
		}


		public void setLinkPackageName(String linkPackageName) {
			LinkPackageName = linkPackageName;
		}


		public String getLinkPackageUrl() {
			return LinkPackageUrl;
		}


		public void setLinkPackageUrl(String linkPackageUrl) {
			LinkPackageUrl = linkPackageUrl;
		}


		public String getLinkDetails() {
			return LinkDetails;
		}


		public void setLinkDetails(String linkDetails) {
			LinkDetails = linkDetails;
		}
	    
	}
	 
	/**
	 * Callers use this instead of the constructor so the title and type survive re-creation in the
	 * arguments Bundle.
	 */
	public static DetailsList newInstance(String title, String type) 
	{
		DetailsList frag = new DetailsList();
        
	        Bundle args = new Bundle();
	        // Title and type go into the arguments, which onCreateView reads, and also into statics.
	        Title = title;
	        Type = type;
	    	args.putString("title", title);
	    	args.putString("type", type);
	        frag.setArguments(args);
        return frag;
    }
	
	public void fillDialogFragment(String type)
	{
		// Clearing first keeps a refill from appending duplicate rows.
		items.clear();
		// Each link type whose type matches adds its links again, so two entries of type "web" in
		// linkTypes add every "web" link twice.
		for (int i=0;i< linkTypes.size() ; i++)
		{
			if(type.equals(linkTypes.get(i).getType()))
			{
				for (int j=0;j< links.size() ; j++)
				{
					boolean is_display_name;
					// Links whose display name is blank after trimming are left out.
					if (!links.get(j).getDisplayName().trim().equals(""))
					{
						is_display_name = true;
						
					}else
					{
						is_display_name = false;
					}
					
					if ((type.equals(links.get(j).getType()) ) & is_display_name)
					{
						// Fall back to the link's own web URL when none is set globally
						String webURL;
						// linkWebUrl must be non-null; an empty string selects the link's own
						// getAccWebUrl.
						if (linkWebUrl.equals(""))
						{
							webURL = links.get(j).getAccWebUrl();
						}else
						{
							webURL = linkWebUrl;
						}
						// Row fields: the link type's display name, the link's display name, image
						// -1, the page id as key, and the shared package fields.
						items.add(new DialogItems(linkTypes.get(i).getDisplayName().trim(),links.get(j).getDisplayName().trim(), -1,links.get(j).getPageId().trim(),links.get(j).getType(), linkPackageName, webURL , linkPackageUrl, links.get(j).getDetails()));
					}
				}
			}
		}

		// A new adapter on each fill replaces the list's previous one.
		dialogAdapter=new DialogFragmentAdapter(ac, items);
		getList().setAdapter(dialogAdapter);
        
        
	}
	
	public void fillDialogFragment2()
	{
		items.clear();
		// stringArray and stringArrayKey are parallel, and linkTypes is read at the same index, so
		// linkTypes needs at least as many entries. Blank keys are skipped.
		for (int i=0;i< stringArrayKey.length ; i++)
		{
			if ((!stringArrayKey[i].trim().equals("")))
			{
				// Every row gets the same shared link fields; only the name, key and type display
				// name differ by index.
				items.add(new DialogItems(linkTypes.get(i).getDisplayName().trim(),stringArray[i], -1,stringArrayKey[i], linkType, linkPackageName, linkWebUrl , linkPackageUrl, linkDetails));
			}
		}

		dialogAdapter=new DialogFragmentAdapter(ac, items);
		getList().setAdapter(dialogAdapter);
        
        
	}
	
	public static ListView getList() {
		return list;
	}


	public static void setList(ListView list) {
		DetailsList.list = list;
	}
	
	 /**
	  * popupDialog is null until the first onCreateView and afterwards holds the newest instance,
	  * so only that dialog is closed.
	  */
	 public static void dismissPopup()
	 {
		 popupDialog.dismiss();
	 }
	 
	 
	 @Override
     public void onStop()
     {
         super.onStop();
     }
	 
	 @Override
	    public void onResume() {
	        super.onResume();
	    }
}
