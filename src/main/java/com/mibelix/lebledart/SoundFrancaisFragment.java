/*
 * Shows the French sounds as a grid and plays one on tap. onCreateView reads two parallel string
 * arrays, icon_array for resource names and text_array for captions, builds one Icon per name from
 * the drawable of the same name and hands the list to IconAdapter. The same name with a raw/
 * prefix picks the sound given to SoundManager on a tap or from the long-press menu, which can
 * also set it as notification sound or ringtone. onAttach must have stored the activity before
 * onCreateView runs, since context and package name come from it.
 */
package com.mibelix.lebledart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SoundFrancaisFragment extends Fragment {

	//liste contenant les images
	List<Icon> iconList;
	
	//tableau contenant le nom des fichiers sons
	String[] iconTab;
	
	//tableau contenant le texte associé à l'image
	String[] iconText;

	//tableau contenant les images
	Drawable[] iconImg;

	GridView gridView;
	IconAdapter adapter;
	Activity mactivity;
	
	//variables uiSetting
    ImageView stop;
    ImageView repeat;
    ImageView help;
	
	@Override
    public void onAttach(Activity activity) {
		
        super.onAttach(activity);
        mactivity = activity;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	    View rootView = inflater.inflate(R.layout.fragment_item, container, false);
	    	    
	    gridView = (GridView) rootView.findViewById(R.id.soundboxGrid);

		iconList = new ArrayList<Icon>();
		iconTab = getResources().getStringArray(R.array.icon_array);
		// iconText is read at each index of iconTab, so it needs at least as many entries; entry i
		// of both arrays describes the same cell.
		iconText = getResources().getStringArray(R.array.text_array);
		iconImg = new Drawable[iconTab.length];
	        
	    //ajout d'un menucontextuel sur le grid
		registerForContextMenu(gridView);

	    //création de la liste contenant les images et leur texte
	    for (int i = 0; i < iconTab.length; i++) {
	    	
	    	// A name with no matching drawable yields identifier 0, which getDrawable rejects with
	    	// Resources.NotFoundException, so each name must also exist as a drawable.
	    	int resID = getResources().getIdentifier("drawable/" + iconTab[i], null, mactivity.getPackageName());
	    	iconImg[i] =  getResources().getDrawable(resID);
	    	iconList.add(new Icon(iconImg[i], iconText[i]));
	    }
	    
	    adapter = new IconAdapter(mactivity, iconList);
	    gridView.setAdapter(adapter);
	    
	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        		
	    		// The grid position is the index into iconTab because the adapter list was built
	    		// in the same order.
	    		SoundManager.play(mactivity, mactivity.getResources().getIdentifier("raw/" + iconTab[position], null, mactivity.getPackageName()));
	    	}
	    });
	    
	    return rootView;
	}
	
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
	
		super.onCreateContextMenu(menu, v, menuInfo);
	    
		// The ids 1 to 3 given here are the cases matched in onContextItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.play_son);
	    menu.add(Menu.NONE, 2, Menu.NONE, R.string.notification_son);
	    menu.add(Menu.NONE, 3, Menu.NONE, R.string.sonnerie_son);	
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) { //choix item menucontextuel

	    // The cast holds because the menu was registered on a GridView, whose long press supplies
	    // AdapterContextMenuInfo; info.position is the pressed cell.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    
	    switch (item.getItemId()) {
        
	    	case 1:
        	
	    		SoundManager.play(mactivity, getResources().getIdentifier("raw/" + iconTab[info.position], null, mactivity.getPackageName()));
	    		return true;
        	
	    	case 2:
        	
	    		// Acts only when external storage is mounted; true is returned in both cases, so
	    		// the choice is consumed here either way.
	    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

	    			Log.i("raw resources notif**", "android.resource://" + mactivity.getPackageName() + "/raw/" + iconTab[info.position]);
	    			SoundManager.setNotificationSound(mactivity, "android.resource://" + mactivity.getPackageName() + "/raw/" + iconTab[info.position]);
	    		}
	    		return true;
        	
	    	case 3:
        	
	    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	
	    			Log.i("raw resources ringtone**", "android.resource://" + mactivity.getPackageName() + "/raw/" + iconTab[info.position]);
	    			SoundManager.setRingtone(mactivity, "android.resource://" + mactivity.getPackageName() + "/raw/" + iconTab[info.position]);
	    		}
	    		return true;

	    	default:
        	
	    		return super.onContextItemSelected(item);
        }
	 }
}
